package cl.evravo.autentiamovil.utils.eid.crypto;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Two-key triple DES in CBC mode with a zero IV and no padding, as ICAO secure messaging uses it.
 * The data must already be a multiple of 8 bytes.
 */
public class DESede {

    private static final IvParameterSpec ZERO_IV = new IvParameterSpec(new byte[8]);

    private final SecretKeySpec mKey;

    /** key16: K1 followed by K2; the cipher runs with K1 K2 K1. */
    public DESede(byte[] key16) {
        byte[] key24 = new byte[24];
        System.arraycopy(key16, 0, key24, 0, 16);
        System.arraycopy(key16, 0, key24, 16, 8);
        mKey = new SecretKeySpec(key24, "DESede");
    }

    public byte[] encrypt(byte[] data) {
        return run(Cipher.ENCRYPT_MODE, data);
    }

    public byte[] decrypt(byte[] data) {
        return run(Cipher.DECRYPT_MODE, data);
    }

    private byte[] run(int mode, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("DESede/CBC/NoPadding");
            cipher.init(mode, mKey, ZERO_IV);
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
