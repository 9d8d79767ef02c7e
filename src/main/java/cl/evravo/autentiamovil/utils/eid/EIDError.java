package cl.evravo.autentiamovil.utils.eid;

/**
 * An error reading the ID card's applications or files.
 */
public class EIDError extends Exception {
    private static final long serialVersionUID = 1L;

    public EIDError(String message) {
        super(message);
    }

    public EIDError(String format, Object... args) {
        super(String.format(format, args));
    }

    public EIDError(Throwable cause) {
        super(cause);
    }
}
