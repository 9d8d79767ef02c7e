/*
 * Converts object identifiers between dotted text and their DER byte form. asString decodes
 * encoded bytes into dotted text, and encode splits dotted text into integers that a new
 * OIDEncoder packs.
 */
package cl.evravo.autentiamovil.utils.tlv;

public class OID {

    private static void addPart(StringBuilder sb, int part) {
        if (sb.length() > 0) sb.append('.');
        sb.append(part);
    }

    public static String asString(byte anOID[]) {
        StringBuilder sb = new StringBuilder();

        // The first byte holds the first two components as 40*a+b, so 0x2A (42) gives 1 and 2.
        addPart(sb, (anOID[0] & 0xff) / 40);
        addPart(sb, (anOID[0] & 0xff) % 40);
        int part = 0;

        for (int i = 1; i < anOID.length; i++) {
            int c = anOID[i];
            // Each byte adds seven bits, and a clear top bit ends the component; for example 0x86
            // 0x48 gives 6*128+72=840.
            part = part * 128 + (c & 0x7f);
            if ((c & 0x80) == 0) {
                addPart(sb, part);
                part = 0;
            }
        }

        return sb.toString();
    }

    public static byte[] encode(String anOID) {
        String[] parts = anOID.split("[.]");
        Integer[] values = new Integer[parts.length];
        for (int i = 0; i < values.length; i++)
            values[i] = Integer.parseInt(parts[i]);

        return encode(values);
    }

    public static byte[] encode(Integer... anOID) {
        OIDEncoder enc = new OIDEncoder();
        return enc.encode(anOID);
    }

}
