package cl.evravo.autentiamovil.utils.eid;

import android.util.Log;

import cl.evravo.autentiamovil.utils.tlv.BinaryParser;
import cl.evravo.autentiamovil.utils.tlv.ETLVError;
import cl.evravo.autentiamovil.utils.tlv.OID;
import cl.evravo.autentiamovil.utils.tlv.TLVReader;
import cl.evravo.autentiamovil.utils.tlv.TaggedValue;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Class to read a datagroup from a buffer.
 */
public class DataGroupReader {

    private static final String TAG = "DG_READER";
    /* Tag, LDS file and name of each data group */
    final DGInfo[] DG_INFO_TABLE = new DGInfo[] {
            new DGInfo(0x60L, MRTDConst.EF_COM, "Common"),
            new DGInfo(0x61L, MRTDConst.EF_DG1, "DG1"),
            new DGInfo(0x75L, MRTDConst.EF_DG2, "DG2"),
            new DGInfo(0x63L, MRTDConst.EF_DG3, "DG3"),
            new DGInfo(0x76L, MRTDConst.EF_DG4, "DG4"),
            new DGInfo(0x65L, MRTDConst.EF_DG5, "DG5"),
            new DGInfo(0x66L, MRTDConst.EF_DG6, "DG6"),
            new DGInfo(0x67L, MRTDConst.EF_DG7, "DG7"),
            new DGInfo(0x68L, MRTDConst.EF_DG8, "DG8"),
            new DGInfo(0x69L, MRTDConst.EF_DG9, "DG9"),
            new DGInfo(0x6aL, MRTDConst.EF_DG10, "DG10"),
            new DGInfo(0x6bL, MRTDConst.EF_DG11, "DG11"),
            new DGInfo(0x6cL, MRTDConst.EF_DG12, "DG12"),
            new DGInfo(0x6dL, MRTDConst.EF_DG13, "DG13"),
            new DGInfo(0x6eL, MRTDConst.EF_DG14, "DG14"),
            new DGInfo(0x6fL, MRTDConst.EF_DG15, "DG15"),
            new DGInfo(0x70L, MRTDConst.EF_DG16, "DG16"),
            new DGInfo(0x77L, MRTDConst.EF_SOD, "SecurityData"),
    };

    /**
     * Read a datagroup from the input.
     *
     * @param bytes buffer
     * @return a combination of tag and value
     * @exception EIDError
     */
    public static TaggedValue read(ByteBuffer bytes) throws EIDError {
        TLVReader reader = new TLVReader(bytes);
        TaggedValue tlv;
        try {
            tlv = reader.readTaggedValue();
        } catch (ETLVError e) {
            throw new EIDError(e);
        }

        // Parse each DG to add custom fields and make it convenient for extracting values.
        if (tlv.tag == 0x61L) {
            parseDG1(tlv);
        }
        else if (tlv.tag == 0x75L) {
            parseDG2(tlv);
        }
        else if (tlv.tag == 0x67L) {
            parseDG7(tlv);
        }
        else if (tlv.tag == 0x6bL) {
            parseDG11(tlv);
        }
        else if (tlv.tag == 0x77L) {
            parseDGSOD(tlv);
        }
        return tlv;
    }

    private static final long PRIVATE_TAG_SOD_HASH_LIST = 0;

    /**
     * Find the datagroup info by tag.
     *
     * @param tag datagroup tag
     * @return a DGInfo object
     * @exception EIDError when the tag isn't recognized
     */
    private DGInfo infoForTag(long tag) throws EIDError {
        // This is a linear scan, and the first entry whose tag matches wins.
        for (DGInfo info : DG_INFO_TABLE) {
            if (info.tag == tag) {
                return info;
            }
        }
        // The tag is shown in lowercase hex, without leading zeros.
        throw new EIDError(String.format("bad tag: %x", tag));
    }
    /**
     * Decode the Security Data (SOD) of the passport.
     *
     * @param tlv data group encoded in TLV
     * @exception EIDError when the SOD isn't found
     */
    private static void parseDGSOD(TaggedValue tlv) throws EIDError {
        Log.i(TAG,"DGSOD parsing");

        // The PKCS#7 signedData content type must be present, or the SOD is rejected.
        TaggedValue signedData = tlv.findObject(OID.encode("1.2.840.113549.1.7.2"));
        if (signedData == null) {
            throw new EIDError("SOD signedData not found");
        }
        TaggedValue hashAlgo = tlv.findObject(OID.encode("2.23.136.1.1.1"));
        if (hashAlgo == null) {
            throw new EIDError("SOD hash list not found");
        }
        // This steps into the [0] wrapper (0xa0) and then into its OCTET STRING (0x04), which
        // holds the encoded hash list.
        hashAlgo = hashAlgo.find(0xa0L);
        hashAlgo = hashAlgo.find(0x04L);
        if (hashAlgo == null) {
            throw new EIDError("SOD hash list octets not found");
        }
        // The octets are parsed as a fresh TLV stream, and only the first tagged value is read
        // from it.
        TLVReader reader = new TLVReader(hashAlgo.value);

        // This node uses tag 0 and holds the parsed hash list, so it can be found under
        // PRIVATE_TAG_SOD_HASH_LIST on the SOD node.
        TaggedValue otherTaggedValue = new TaggedValue();
        otherTaggedValue.tag = PRIVATE_TAG_SOD_HASH_LIST;
        try {
            otherTaggedValue.tags.add(reader.readTaggedValue());
        }
        catch (ETLVError e) {
            throw new EIDError(e);
        }
        tlv.tags.add(otherTaggedValue);
        Log.i(TAG,"DGSOD parsed OK");
    }

    /**
     * Decode the Eleventh Data Group (DG11).
     *
     * @param tlv data group encoded in TLV
     */
    private static void parseDG11(TaggedValue tlv) {
        Log.i(TAG,"DG11 parsing");
        Log.i(TAG,"DG11 parsed OK");
    }

    /**
     * Decode the Seventh Data Group (DG7).
     *
     * @param tlv data group encoded in TLV
     */
    private static void parseDG7(TaggedValue tlv) {
        Log.i(TAG,"DG7 parsing");
        Log.i(TAG,"DG7 parsed OK");
    }

    /**
     * Decode the Second Data Group (DG2).
     *
     * @param tlv data group encoded in TLV
     */
    private static void parseDG2(TaggedValue tlv) throws EIDError {
        Log.i(TAG,"DG2 parsing");
        // This follows the nested path 7F61 → 7F60 → 5F2E down to the face image data block.
        byte[] photo = tlv.find(0x7f61).find(0x7f60).find(0x5f2e).value;
        int offset;
        try {
            offset = get5F2EHeaderLength(photo);
        } catch (MRTDError e) {
            throw new EIDError(e);
        }
        // Image data without the face record header, stored under tag 0xa1
        TaggedValue photoValue = new TaggedValue();
        photoValue.tag = 0xa1;
        // Only the bytes after the face record header are kept, from the computed offset to the
        // end of the 5F2E value.
        photoValue.value = Arrays.copyOfRange(photo, offset, photo.length);
        // The new 0xa1 node is added at the top level of DG2, not inside 5F2E.
        tlv.tags.add(photoValue);
        Log.i(TAG,"DG2 parsed OK");
    }

    /**
     * Get the length of the face image header in the 5F2E value.
     *
     * @param original value of the 5F2E tag
     * @return the length of the header
     * @exception MRTDError if the magic isn't found
     */
    private static int get5F2EHeaderLength(byte[] original) throws MRTDError {
        BinaryParser parser = new BinaryParser(ByteBuffer.wrap(original));
        // The image data must start with this four-byte magic; any other value fails the whole DG2
        // parse.
        if (parser.readUInt32() != 0x46414300L) {
            throw new MRTDError("Face Image Data magic not found");
        }
        parser.readUInt32();
        parser.readUInt32();
        parser.readUInt16();
        parser.readUInt32();
        // Only the feature-point count is kept. Every other field is read just to move the
        // position past it.
        int nrFeatures = parser.readUInt16();
        parser.readUInt8();
        parser.readUInt8();
        parser.readUInt8();
        parser.readBytes(3);
        parser.readUInt16();
        parser.readBytes(3);
        parser.readBytes(3);
        int i = 0;
        // Feature points
        while (i < nrFeatures) {
            parser.readUInt8();
            parser.readUInt8();
            parser.readUInt16();
            parser.readUInt16();
            parser.readUInt16();
            i += 1;
        }

        parser.readUInt8();
        parser.readUInt8();
        parser.readUInt16();
        parser.readUInt16();
        parser.readUInt8();
        parser.readUInt8();
        parser.readUInt16();
        parser.readUInt16();

        // The position after the last field is the header length. It is 46 bytes with no feature
        // points, and with 2 points it is 46 + 2 × 8 = 62.
        return parser.getPosition();
    }

    /**
     * Decode the First Data Group (DG1).
     *
     * @param tlv data group encoded in TLV
     */
    private static void parseDG1(TaggedValue tlv) {
        Log.i(TAG,"DG1 parsing");

        // Split the MRZ into its fields according to its length.
        byte[] value = tlv.find(0x5f1f).value;
        // The MRZ layout is chosen from the byte count alone. Any length other than 72 or 90 is
        // sliced as the 88-character layout.
        int len = value.length;
        if (len == 72) { // 2 lines of 36 characters
            // Ranges are half-open [start, end), so 2..5 gives a 3-character field.
            addMrzField(tlv, value, 0x5f03, 0, 2);
            addMrzField(tlv, value, 0x5f28, 2, 5);
            addMrzField(tlv, value, 0x5b, 5, 36);
            addMrzField(tlv, value, 0x5a, 36, 45);
            addMrzField(tlv, value, 0x5f04, 45, 46);
            addMrzField(tlv, value, 0x5f2c, 46, 49);
            addMrzField(tlv, value, 0x5f57, 49, 55);
            addMrzField(tlv, value, 0x5f05, 55, 56);
            addMrzField(tlv, value, 0x5f35, 56, 57);
            addMrzField(tlv, value, 0x59, 57, 63);
            addMrzField(tlv, value, 0x5f06, 63, 64);
            addMrzField(tlv, value, 0x53, 64, 71);
            addMrzField(tlv, value, 0x5f07, 71, 72);
        }
        else if (len == 90) { // 3 lines of 30 characters
            addMrzField(tlv, value, 0x5f03, 0, 2);
            addMrzField(tlv, value, 0x5f28, 2, 5);
            addMrzField(tlv, value, 0x5a, 5, 14);
            addMrzField(tlv, value, 0x5f04, 14, 15);
            addMrzField(tlv, value, 0x53, 15, 30);
            addMrzField(tlv, value, 0x5f57, 30, 36);
            addMrzField(tlv, value, 0x5f05, 36, 37);
            addMrzField(tlv, value, 0x5f35, 37, 38);
            addMrzField(tlv, value, 0x59, 38, 44);
            addMrzField(tlv, value, 0x5f06, 44, 45);
            addMrzField(tlv, value, 0x5f2c, 45, 48);
            addMrzField(tlv, value, 0x53, 48, 59);
            addMrzField(tlv, value, 0x5f07, 59, 60);
            // With no end given, the last field runs to the end of the MRZ, which is 30 characters
            // for a 90-byte value.
            addMrzField(tlv, value, 0x5b, 60);
        }
        else { // 2 lines of 44 characters
            addMrzField(tlv, value, 0x5f03, 0, 2);
            addMrzField(tlv, value, 0x5f28, 2, 5);
            addMrzField(tlv, value, 0x5f5b, 5, 44);
            addMrzField(tlv, value, 0x5a, 44, 53);
            addMrzField(tlv, value, 0x5f04, 53, 54);
            addMrzField(tlv, value, 0x5f2c, 54, 57);
            addMrzField(tlv, value, 0x5f57, 57, 63);
            addMrzField(tlv, value, 0x5f05, 63, 64);
            addMrzField(tlv, value, 0x5f35, 64, 65);
            addMrzField(tlv, value, 0x59, 65, 71);
            addMrzField(tlv, value, 0x5f06, 71, 72);
            addMrzField(tlv, value, 0x53, 72, 86);
            addMrzField(tlv, value, 0x5f02, 86, 87);
            addMrzField(tlv, value, 0x5f07, 87, 88);
        }

        Log.i(TAG,"DG1 parsed OK");
    }

    /**
     * Add the MRZ value to the data group.
     *
     * @param tlv the data group to put the value in
     * @param value MRZ
     * @param tag tag of the field
     * @param start of the MRZ buffer
     * @param end of the MRZ buffer
     */
    private static void addMrzField(TaggedValue tlv, byte[] value, int tag, int start, int end) {
        TaggedValue f = new TaggedValue();
        f.tag = tag;
        f.value = Arrays.copyOfRange(value, start, end);
        tlv.tags.add(f);
    }

    /**
     * Add the MRZ value to the data group, up to the end of the MRZ.
     *
     * @param tlv the data group to put the value in
     * @param value MRZ
     * @param tag tag of the field
     * @param start of the MRZ buffer
     */
    private static void addMrzField(TaggedValue tlv, byte[] value, int tag, int start) {
        // The end defaults to the MRZ length, so this field takes whatever remains.
        addMrzField(tlv, value, tag, start, value.length);
    }

    /**
     * Compute the length of the ASN1 field.
     *
     * @param input hex string of the field
     * @return the length of the field
     */
    private static int asn1fieldlength(String input) {
        // The input is a hex string starting at the length octets. The result counts hex
        // characters, not bytes. For example, "8201F4" gives 6. Length forms other than short,
        // 0x81 and 0x82 give 0.
        int len1 = Integer.parseInt(input.substring(0, 2), 16);
        if (len1 <= 0x7f) {
            return 2;         // small definite length form (single byte)
        }
        if (len1 == 0x81) {
            return 4;           // long definite length form (two bytes)
        }
        if (len1 == 0x82) {
            return 6;           // long definite length form (three bytes)
        }
        return 0;
    }

    /**
     * Compute the data length of the ASN1 field.
     *
     * @param input hex string of the field
     * @return the data length of the field
     */
    private static int asn1datalength(String input) {
        // This reads the same length octets and returns the decoded value. "8201F4" gives 0x01F4 =
        // 500, and "7F" gives 127. Unsupported forms give 0.
        int len1 = Integer.parseInt(input.substring(0, 2), 16);
        if (len1 <= 0x7f) {
            return len1;
        }
        if (len1 == 0x81) {
            return Integer.parseInt(input.substring(2, 4), 16);
        }
        if (len1 == 0x82) {
            return Integer.parseInt(input.substring(2, 6), 16);
        }
        return 0;
    }
}
