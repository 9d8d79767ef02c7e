/*
 * Builds BER header bytes. encodeLength uses the one-byte short form below 128 and the long form
 * otherwise, and encodeTag writes a packed tag big-endian in its minimal byte count.
 */
package cl.evravo.autentiamovil.utils.tlv;

public class TLVEncoder {

    public static byte[] encodeLength(long len) {
        if (len < TLVConst.EXT_LENGTH)
            return new byte[]{(byte) len};

        long l = 0;
        byte cnt = 0;
        while (len > 0) {
            l = (l << 8) | (len & 0x00ff);
            len = len >> 8;
            cnt++;
        }

        // Bytes were pushed in reverse, so the count byte ends up lowest; 300 gives l = 0x2C0182,
        // which is written low-first as 82 01 2C.
        l = (l << 8) | (cnt | TLVConst.EXT_LENGTH);


        byte[] ret = new byte[cnt + 1];
        cnt = 0;
        while (l > 0) {
            ret[cnt++] = ((byte) (l & 0x00ff));
            l = l >> 8;

        }

        return ret;
    }

    public static byte[] encodeTag(long tag) {
        byte[] ret = new byte[tagLength(tag)];
        int i = (ret.length - 1);
        while (tag > 0) {
            ret[i--] = (byte) (tag & 0x00ff);
            tag = tag >> 8;
        }
        return ret;
    }

    private static int tagLength(long tag) {
        int cnt = 0;
        while (tag > 0) {
            cnt++;
            tag = tag >> 8;
        }

        // A zero tag still takes one byte, which encodeTag leaves as 0.
        return cnt == 0 ? 1 : cnt;
    }


}
