/*
 * Reads BER-TLV items through a BinaryParser. readTaggedValue reads a tag, a length and that many
 * value bytes, and for constructed tags it parses the value again with a nested reader to build a
 * TaggedValue tree. Tags come back as their raw bytes packed big-endian, so 5F 1F is 0x5F1F. The
 * static helpers judge class and form from the first tag byte only.
 */
package cl.evravo.autentiamovil.utils.tlv;

import java.nio.ByteBuffer;

public class TLVReader {

    private BinaryParser m_bp;

    public TLVReader(ByteBuffer bytes) {
        m_bp = new BinaryParser(bytes);

    }

    public TLVReader(byte[] bytes) {
        m_bp = new BinaryParser(ByteBuffer.wrap(bytes));
    }

    /**
     * Returns true if the tag is primitive, false if it is structured
     */
    public static boolean tagIsPrimitive(long tag) {
        return !tagIsConstructed(tag);
    }

    public long readTag() throws ETLVError {
        long tag = m_bp.readUInt8();

        // When all five low bits are set, more tag bytes follow until one has a clear top bit;
        // tags longer than four bytes are rejected.
        if ((tag & TLVConst.LONG_TAG) == TLVConst.LONG_TAG) {
            int i = 1;
            long part;
            do {
                part = m_bp.readUInt8();
                i++;
                if (i > 4) {
                    throw new ETLVError("Tag value too long.");
                }
                tag = (tag << 8) | part;

            }
            while ((part & TLVConst.TAG_TAIL_MASK) != TLVConst.TAG_TAIL);
        }
        return tag;
    }

    public long readLength() throws ETLVError {
        int header = m_bp.readUInt8();
        int ret = 0;
        // When the top bit is set, the low seven bits count the length bytes that follow, up to
        // four; 82 01 2C gives 300.
        if (((long) header & TLVConst.EXT_LENGTH) != 0) {
            long bytes = header & (~TLVConst.EXT_LENGTH);
            if (bytes > 4)
                throw new ETLVError("TLV length to big: %d", bytes);

            while (bytes > 0) {
                ret = (ret << 8) | m_bp.readUInt8();
                bytes--;
            }

        } else {
            ret = header;
        }

        return ret;
    }

    public byte[] readBytes(long length) {
        return m_bp.readBytes(length);
    }

    public int readerPos() {
        return m_bp.getPosition();
    }

    public TaggedValue readTaggedValue() throws ETLVError {

        TaggedValue ret = new TaggedValue();
        ret.tag = readTag();

        ret.constructed = TLVReader.tagIsConstructed(ret.tag);
        ret.valueLength = readLength();
        ret.value = readBytes(ret.valueLength);
        if (ret.value == null)
            throw new ETLVError("buffer underflow");

        if (ret.constructed) {
            // The nested reader starts at 0 within the value, so its position compares directly
            // with valueLength.
            TLVReader reader = new TLVReader(ret.value);
            while (reader.readerPos() < ret.valueLength) {
                ret.tags.add(reader.readTaggedValue());
            }
        }

        return ret;
    }

    public static boolean tagIsApplicative(long tag) {
        // Shifts a multi-byte tag down to its first byte, where the class and constructed bits
        // sit.
        while (tag > 255L)
            tag >>= 8;

        return (tag & TLVConst.TAG_CLASS_MASK) == TLVConst.TAG_APPLICATIVE;
    }

    public static boolean tagIsConstructed(long tag) {
        while (tag > 255L)
            tag >>= 8;

        return (tag & TLVConst.TAG_STRUCT_MASK) == TLVConst.TAG_CONSTRUCTED;
    }

    public static boolean tagIsContextual(long tag) {
        while (tag > 255L)
            tag >>= 8;

        return (tag & TLVConst.TAG_CLASS_MASK) == TLVConst.TAG_CONTEXTUAL;
    }

    public static boolean tagIsPrivate(long tag) {
        while (tag > 255)
            tag >>= 8;

        return (tag & TLVConst.TAG_CLASS_MASK) == TLVConst.TAG_PRIVATE;
    }

    public static boolean tagIsUniversal(long tag) {
        while (tag > 255L)
            tag >>= 8;

        return (tag & TLVConst.TAG_CLASS_MASK) == 0L;
    }
}
