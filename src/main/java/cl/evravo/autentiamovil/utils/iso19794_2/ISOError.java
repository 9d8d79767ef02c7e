package cl.evravo.autentiamovil.utils.iso19794_2;

/**
 * A finger minutiae record that is not a valid ISO/IEC 19794-2:2005 record.
 */
public class ISOError extends Exception {
    private static final long serialVersionUID = 1L;

    public ISOError(String message) {
        super(message);
    }
}
