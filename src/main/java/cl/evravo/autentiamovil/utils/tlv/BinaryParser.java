package cl.evravo.autentiamovil.utils.tlv;

import java.nio.ByteBuffer;

public class BinaryParser {

    /**
     * Shifting this right by (32 - bitCount) leaves the low bitCount bits set. For example,
     * bitCount 4 gives 0xf.
     */
    private static final long BASE_MASK = 0xffffffffL;
    private final ByteBuffer m_buffer;

    public BinaryParser(ByteBuffer bytes) {
        m_buffer = bytes;
    }

    public short readUInt8() {
        // The 0xff mask returns bytes 0x80..0xff as 128..255 instead of negative values.
        return (short) (0xff & m_buffer.get());
    }

    public byte[] readBytes(long length) {
        // Returns null rather than throwing when too few bytes remain, and then the buffer
        // position is left unchanged.
        if (m_buffer.remaining() < length) return null;
        int l = (int) length;
        byte[] ret = new byte[l];
        m_buffer.get(ret, 0, l);
        return ret;
    }

    public int getPosition() {
        return m_buffer.position();
    }

    public long readUInt32() {
        long b0 = readUInt8();
        long b1 = readUInt8();
        long b2 = readUInt8();
        long b3 = readUInt8();
        // Big-endian: bytes 12 34 56 78 give 0x12345678. A long keeps values above 0x7fffffff
        // positive.
        return (b0 << 24) | (b1 << 16) | (b2 << 8) | b3;
    }

    public int readUInt16() {
        return (readUInt8() << 8) | readUInt8();
    }


    /**
     * Sets bitCount bits of value starting at bitPos in place of the same in original.
     *
     * @param original the source of value when bits are not being set
     */
    public static long setBits(long original, int bitsPos, int bitCount, long value) {
        long mask = BASE_MASK >> (32 - bitCount);
        return (original & (~(mask << bitsPos)))
                | ((value & mask) << bitsPos);
    }

    /**
     * returns bitCount number of bits starting at bitPos. LSB is bit 0.
     */
    public long getBits(long value, int bitsPos, int bitCount) {
        long mask = BASE_MASK >> (32 - bitCount);
        return ((value >> bitsPos) & mask);
    }
}
