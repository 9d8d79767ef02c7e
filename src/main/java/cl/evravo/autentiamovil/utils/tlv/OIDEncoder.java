/*
 * Packs integer OID components into DER bytes by appending each component's base-128 bytes to one
 * output stream; that stream grows across calls, so OID.encode makes a new encoder every time.
 */
package cl.evravo.autentiamovil.utils.tlv;

import java.io.ByteArrayOutputStream;

class OIDEncoder {

    ByteArrayOutputStream m_encoded = new ByteArrayOutputStream();
    byte[] m_part = new byte[8];

    public OIDEncoder() {
    }

    byte[] encode(Integer[] anOID) {

        if (anOID.length < 2)
            return null;

        // The first two components share one value, so 1.2 becomes 42.
        encodePart(anOID[0] * 40 + anOID[1]);

        for (int i = 2; i < anOID.length; i++)
            encodePart(anOID[i]);

        return m_encoded.toByteArray();
    }

    private void encodePart(int aPart) {
        int len = length(aPart);

        // Fills from the last byte backward with the continuation bit set, then clears it on the
        // final byte; 840 gives 0x86 0x48.
        for (int i = len - 1; i >= 0; i--) {
            m_part[i] = (byte) (aPart % 128 | 0x80);
            aPart /= 128;
        }

        m_part[len - 1] &= 0x7f;
        m_encoded.write(m_part, 0, len);
    }

    private int length(int aPart) {
        int s = 0;
        while (aPart > 0) {
            s++;
            aPart /= 128;
        }

        // a zero component still takes one byte
        return s == 0 ? 1 : s;
    }
}
