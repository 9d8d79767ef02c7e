package cl.evravo.autentiamovil.utils.eid;

import cl.evravo.autentiamovil.utils.Utils;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class MRTDTools {

    /**
     * This is the all-zero starting value for the CBC chaining in desMac.
     */
    private static final byte[] DEFAULT_DES_IV = new byte[]{0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0};
    /**
     * The pad is 0x80 followed by zeros; padData copies between 1 and 8 bytes of it.
     */
    private static final byte[] DES_PAD = new byte[]{(byte) 0x80, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0};
    private static final int DESMAC_SIZE = 8;
    /**
     * 2^64 is both the upper bound and the marker bit used by uInt64Bytes.
     */
    private static final BigInteger ULONG_LIMIT = new BigInteger("2").pow(64);
    static final int MRZ_LENGTH = 24;
    static final byte[] MRZ_WEIGHT = new byte[]{7, 3, 1};

    /**
     * This sets odd parity per byte: it keeps the top 7 bits and sets bit 0 so the count of ones
     * is odd. For example, 0x00 becomes 0x01 and 0x03 becomes 0x02.
     */
    public static byte[] desParity(byte[] input) {
        byte[] output = new byte[input.length];

        for (int i = 0; i < input.length; i++) {
            byte b = (byte) (input[i] & (byte) 0xfe);
            int bits = 0;
            for (int j = 0; j < 8; j++) {
                // Sign extension of a negative byte does not matter, since only bits 0 to 7 are
                // read.
                bits += b >> j & 1;
            }
            output[i] = (byte) (b + (1 - (bits % 2)));
        }

        return output;
    }

    // Return an encryption key for symmetric cipher
    // derived from the key seed and the counter 'c'
    public static byte[] desKey(byte[] keyseed, byte[] c)
    {
        // The 16 bytes are read by desMac as two 8-byte keys. Arrays.copyOf zero-fills if the
        // digest is shorter.
        return Arrays.copyOf(desParity(Utils.sha(keyseed, c)), 16);
    }

    // Return the MAC of message 'msg' under key 'key'
    // (ISO 9797-1 MAC algorithm 3)
    public static byte[] desMac(final byte[] key, byte[] msg)
    {
        try
        {
            // The key needs at least 16 bytes: DESKeySpec reads bytes 0-7 here and bytes 8-15
            // below.
            SecretKeyFactory sk = SecretKeyFactory.getInstance("DES");
            SecretKey k1 = sk.generateSecret(new DESKeySpec(key));
            SecretKey k2 = sk.generateSecret(new DESKeySpec(key, DESMAC_SIZE));

            Cipher c1 = Cipher.getInstance("DES/ECB/NoPadding");
            c1.init(Cipher.ENCRYPT_MODE, k1);

            Cipher c2 = Cipher.getInstance("DES/ECB/NoPadding");
            c2.init(Cipher.DECRYPT_MODE, k2);

            byte[] r = DEFAULT_DES_IV;
            // msg is expected to be a multiple of 8 bytes, as padData produces; copyOfRange
            // zero-fills a short last block. An empty msg leaves r as the zero IV.
            for (int i = 0; i < msg.length; i += DESMAC_SIZE)
            {
                byte[] x = Arrays.copyOfRange(msg, i, i + DESMAC_SIZE);
                r = c1.update(Utils.xorBytes(r, x));
            }

            // Decrypting with the second key and re-encrypting with the first turns the last CBC
            // block into the 8-byte MAC.
            byte[] t2 = c2.update(r);
            return c1.update(t2);

        } catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    // round a length up to the next block size (always adds at least one byte)
    static int paddingSize(int dataLength, int blocksize)
    {
        // For example, (13, 8) gives 16 and (16, 8) gives 24.
        return dataLength + blocksize - (dataLength % blocksize);
    }

    // pad the data to the next multiple of the padding size
    public static byte[] padData(byte[] data)
    {
        byte[] pad = DES_PAD;
        int padded_len = MRTDTools.paddingSize(data.length, pad.length);
        ByteBuffer buffer = ByteBuffer.allocate(padded_len);
        buffer.put(data);
        // fill the rest with 0x80 followed by zeros
        buffer.put(pad, 0, buffer.capacity() - data.length);
        return buffer.array();
    }

    /**
     * This is the inverse of padData: it strips trailing zeros and then one 0x80. For example, 41
     * 80 00 00 becomes 41. It throws when the last non-zero byte is not 0x80.
     */
    public static byte[] unPadData(byte[] data) {
        int i = data.length - 1;

        // count trailing zero bytes
        int count = 0;
        while (i >= 0) {
            if (data[i] == 0) {
                count++;
                i--;
            } else {
                break;
            }
        }
        // check that the padding begins with 0x80
        if ((data[i] & 0xff) != 0x80) {
            throw new RuntimeException("unpadding error");
        }
        // inc the counter
        count++;
        // return copy of unpadded data
        return Arrays.copyOf(data, data.length - count);
    }

    // encode a length as asn1 length bytes
    // ldig: number of bytes needed for the length value
    public static byte[] toAsn1Length(int len) {
        // ldig counts the bytes in len and is only used for lengths above 127.
        int ldig = 0;
        for (int n = len; n > 0; n >>= 8) {
            ldig++;
        }
        byte[] out = new byte[len <= 127 ? 1 : ldig + 1];
        // For example, 100 gives 64, 200 gives 81 c8, and 300 gives 82 01 2c. A negative length or
        // one above 0xffff throws.
        if (len >= 0 && len <= 127) {
            out[0] = (byte) len;
        } else if (len >= 128 && len <= 255) {
            out[0] = (byte) 0x81;
            out[1] = (byte) len;
        } else if (len >= 256 && len <= 0xffff) {
            out[0] = (byte) 0x82;
            out[1] = (byte) (len >> 8);
            out[2] = (byte) (len & 0xff);
        } else {
            throw new RuntimeException("value is to big");
        }
        return out;
    }

    // len_of_len[0] receives the number of length bytes read
    public static int asn1Length(byte[] data, int[] len_of_len)
    {
        // All three bytes are read up front, so data needs at least three bytes even for a
        // one-byte length. len_of_len needs at least one element.
        int a = Utils.uint8(data[0]);
        short b = Utils.uint8(data[1]);
        short c = Utils.uint8(data[2]);
        if (a >= 0 && a <= 127) {
            len_of_len[0] = 1;
            return a;
        } else if (a == 0x81) {
            len_of_len[0] = 2;
            return b;
        } else if (a == 0x82) {
            len_of_len[0] = 3;
            return Utils.uint16(b, c);
        } else {
            throw new RuntimeException("bad asn1 length bytes");
        }
    }

    public static BigInteger bytes2UInt64(byte[] data) {
        if (data.length != 8) {
            throw new RuntimeException("wrong byte count");
        }
        // Signum 1 keeps the value non-negative when the top bit is set, so eight ff bytes give
        // 2^64-1.
        return new BigInteger(1, data);
    }

    public static byte[] uInt64Bytes(BigInteger number) {
        if (number.compareTo(ULONG_LIMIT) >= 0) {
            throw new RuntimeException("number too big");
        }

        // Setting bit 64 makes toByteArray return exactly 9 bytes starting with 0x01. Dropping
        // that byte keeps leading zeros: 5 becomes 00 00 00 00 00 00 00 05.
        BigInteger reduced = number.or(ULONG_LIMIT);
        byte[] ret = reduced.toByteArray();
        ret = Arrays.copyOfRange(ret, 1, ret.length);
        return ret;
    }

    // return big-endian unsigned value of the bytes
    public static long bytes2UInt32(byte[] data) {
        // Any length is accepted: empty input gives 0, and {01, 00} gives 256.
        int len = data.length;
        long out = 0;
        for (int i = 0; i < len; i++) {
            out <<= 8;
            out |= Utils.uint8(data[i]);
        }
        return out;
    }

    // return big-endian uint32 bytes
    public static byte[] uInt32Bytes(long out) {
        // Only the low 32 bits of out are written.
        byte[] bytes = new byte[4];
        bytes[0] = (byte) Utils.uint8(out >> 24);
        bytes[1] = (byte) Utils.uint8(out >> 16);
        bytes[2] = (byte) Utils.uint8(out >> 8);
        bytes[3] = (byte) Utils.uint8(out);
        return bytes;
    }

    // return big-endian int64 bytes
    public static byte[] int64Bytes(long out) {
        byte[] bytes = new byte[8];
        bytes[0] = (byte) Utils.uint8(out >> 56);
        bytes[1] = (byte) Utils.uint8(out >> 48);
        bytes[2] = (byte) Utils.uint8(out >> 40);
        bytes[3] = (byte) Utils.uint8(out >> 32);
        bytes[4] = (byte) Utils.uint8(out >> 24);
        bytes[5] = (byte) Utils.uint8(out >> 16);
        bytes[6] = (byte) Utils.uint8(out >> 8);
        bytes[7] = (byte) Utils.uint8(out);
        return bytes;
    }

    // Verify the cc field
    public static boolean macVerify(byte[] data, byte[] key) {
        // data is the message followed by an 8-byte MAC, and the MAC is computed over the padded
        // message. Input shorter than 8 bytes makes Arrays.copyOf throw
        // NegativeArraySizeException.
        byte[] msg = Arrays.copyOf(data, data.length - DESMAC_SIZE);
        byte[] cc = Arrays.copyOfRange(data, data.length - DESMAC_SIZE, data.length);
        return Arrays.equals(desMac(key, padData(msg)), cc);
    }

    // From a given mrz, build a key used to secure the mrtd access
    public static byte[] buildMRZKey(String mrz) throws MRTDError {
        // The length is checked in characters, while the bytes come from the platform default
        // charset.
        byte[] d = mrz.getBytes();
        if (mrz.length() != MRZ_LENGTH) {
            throw new MRTDError("bad mrz length");
        }
        // The check digits in the input at positions 9, 16 and 23 are skipped and recomputed. The
        // result is 9+1+6+1+6+1 = 24 bytes.
        byte[] mrtdkeyraw = Utils.concatArrays(
                Arrays.copyOfRange(d, 0, 9), // passport code
                checkDigit(Arrays.copyOfRange(d, 0, 9)), // passport_code checkdigit
                Arrays.copyOfRange(d, 10, 16), // birthday
                checkDigit(Arrays.copyOfRange(d, 10, 16)), // birthday check digit
                Arrays.copyOfRange(d, 17, 23), // expiration
                checkDigit(Arrays.copyOfRange(d, 17, 23))); // expiration check digit
        return mrtdkeyraw;
    }

    // compute the check digit of an mrz field
    // compute sum( weight(i)*value(i) for i in len(string))
    // modulo 10
    // return this as ascii number
    private static byte[] checkDigit(byte[] string) {
        int retval = 0;
        int value = 0;
        for (int i = 0; i < string.length; i++) {
            int b = Utils.uint8(string[i]);
            if (b >= 'A' && b <= 'Z') {
                value = b - 'A' + 10;
            }
            if (b == '<') {
                value = 0;
            }
            if (b >= '0' && b <= '9') {
                value = b - '0';
            }
            // Weights cycle 7, 3, 1. For "520727": 35+6+0+49+6+7 = 103, which gives '3'.
            retval += (MRZ_WEIGHT[i % MRZ_WEIGHT.length]) * value;
        }
        retval = retval % 10;
        byte[] resp = new byte[1];
        resp[0] = (byte) (retval + '0');
        return resp;
    }

}
