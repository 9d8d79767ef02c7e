package cl.evravo.autentiamovil.utils.smartcardio;

/**
 * A failed exchange with the card: no answer, a bad secure-messaging answer or an error status.
 */
public class SmartCardError extends Exception {
  private static final long serialVersionUID = 1L;

  public SmartCardError(String message) {
    super(message);
  }

  public SmartCardError(int sw, String op) {
    super(String.format("%s: sw=%04x", op, sw));
  }
}
