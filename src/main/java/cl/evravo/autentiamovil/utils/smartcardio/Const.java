/*
 * Shared constants, including a reusable zero-length byte array.
 */
package cl.evravo.autentiamovil.utils.smartcardio;

public final class Const {

  public static final byte[] EMPTY_BYTE_ARRAY = new byte[0];

  private Const() {
  }
}
