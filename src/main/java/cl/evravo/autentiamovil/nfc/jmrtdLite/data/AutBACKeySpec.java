package cl.evravo.autentiamovil.nfc.jmrtdLite.data;

import org.jmrtd.BACKey;

/**
 * The MRZ access key: document number, birth date and expiry date (YYMMDD).
 */
public class AutBACKeySpec extends BACKey {

    public AutBACKeySpec(String documentNumber, String dateOfBirth, String dateOfExpiry) {
        super(documentNumber, dateOfBirth, dateOfExpiry);
    }
}
