/*
 * Copies the key bytes and key reference of JMRTD's MRZ-derived PACE key into this subclass. The
 * private constructor leaves createMRZKey as the only way to build one.
 */
package cl.evravo.autentiamovil.nfc.jmrtdLite.data;

import org.jmrtd.PACEKeySpec;

import java.security.GeneralSecurityException;

/**
 * The PACE password taken from the MRZ access key.
 */
public class AutPACEKeySpec extends PACEKeySpec {

    private AutPACEKeySpec(byte[] key, byte keyReference) {
        super(key, keyReference);
    }

    public static AutPACEKeySpec createMRZKey(AutBACKeySpec bacKey) throws GeneralSecurityException {
        PACEKeySpec spec = PACEKeySpec.createMRZKey(bacKey);
        return new AutPACEKeySpec(spec.getKey(), spec.getKeyReference());
    }
}
