/*
 * Checked exception for malformed BER-TLV input; the varargs constructor builds its message with
 * String.format.
 */
package cl.evravo.autentiamovil.utils.tlv;

/**
 * Malformed BER-TLV data.
 */
public class ETLVError extends Exception {
    private static final long serialVersionUID = 1L;

    public ETLVError(String message) {
        super(message);
    }

    public ETLVError(String format, Object... args) {
        super(String.format(format, args));
    }
}
