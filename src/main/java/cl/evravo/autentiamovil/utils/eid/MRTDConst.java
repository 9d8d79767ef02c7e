/*
 * Holds the fixed tag values, two-byte file identifiers and read-only lookup tables used to label
 * and classify fields read from eid data groups. The DG2 tables share hex-string tag keys:
 * DG2_ELEMENTS gives a readable label and DG2_TYPE marks the tag TEMPLATE or SUB, so a parser can
 * query both with the same key. The ISO19794_5 tables turn facial record header codes into text,
 * and DG7_ELEMENTS labels DG7 tags. Every map is filled in a static block at class initialisation
 * and then wrapped unmodifiable, so calling put on any of them throws
 * UnsupportedOperationException.
 */
package cl.evravo.autentiamovil.utils.eid;

import cl.evravo.autentiamovil.utils.Utils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Constant mapping tables and lists for Passport/eid related operations
 */
public class MRTDConst {

	/**
	 * SUB and TEMPLATE are the two values stored in DG2_TYPE. A tag missing from that map makes
	 * get return null, and unboxing that into an int throws NullPointerException, so check for
	 * null before comparing.
	 */
	public static final int SUB   = 0x01;
	public static final int TEMPLATE = 0x00;
	/**
	 * BDB and BDB1 are two tags for the biometric data block; the DG2 tables give both the same
	 * label and the TEMPLATE class, so either one is handled alike.
	 */
	public static final String BDB = "5f2e";
	public static final String BDB1 = "7f2e";
	public static final String FAC = "46414300"; // hex of ASCII FAC and a 0x00 byte

    /**
     * Most data group tags follow 0x60 + n (DG1 is 0x61, DG3 is 0x63, DG16 is 0x70), but DG2
     * (0x75), DG4 (0x76) and the SOD tag (0x77) do not, so look these up by name rather than
     * computing them from a group number.
     */
    public static final long TAG_DGCOM = 0x60;
    public static final long TAG_DG1   = 0x61;
    public static final long TAG_DG2   = 0x75;
    public static final long TAG_DG3   = 0x63;
    public static final long TAG_DG4   = 0x76;
    public static final long TAG_DG5   = 0x65;
    public static final long TAG_DG6   = 0x66;
    public static final long TAG_DG7   = 0x67;
    public static final long TAG_DG8   = 0x68;
    public static final long TAG_DG9   = 0x69;
    public static final long TAG_DG10  = 0x6a;
    public static final long TAG_DG11  = 0x6b;
    public static final long TAG_DG12  = 0x6c;
    public static final long TAG_DG13  = 0x6d;
    public static final long TAG_DG14  = 0x6e;
    public static final long TAG_DG15  = 0x6f;
    public static final long TAG_DG16  = 0x70;
    public static final long TAG_DGSOD = 0x77;

    /**
     * These are two-byte file identifiers with high byte 0x01. EF_DGn has low byte n; EF_COM and
     * EF_SOD use 0x1e and 0x1d. They must stay above the static blocks below, which read EF_DG2
     * and EF_DG7 during class initialisation; declared later, those blocks would see null.
     */
    public static final byte[] EF_COM  = new byte[]{0x01, 0x1e};
    public static final byte[] EF_DG1  = new byte[]{0x01, 0x01};
    public static final byte[] EF_DG2  = new byte[]{0x01, 0x02};
    public static final byte[] EF_DG3  = new byte[]{0x01, 0x03};
    public static final byte[] EF_DG4  = new byte[]{0x01, 0x04};
    public static final byte[] EF_DG5  = new byte[]{0x01, 0x05};
    public static final byte[] EF_DG6  = new byte[]{0x01, 0x06};
    public static final byte[] EF_DG7  = new byte[]{0x01, 0x07};
    public static final byte[] EF_DG8  = new byte[]{0x01, 0x08};
    public static final byte[] EF_DG9  = new byte[]{0x01, 0x09};
    public static final byte[] EF_DG10 = new byte[]{0x01, 0x0a};
    public static final byte[] EF_DG11 = new byte[]{0x01, 0x0b};
    public static final byte[] EF_DG12 = new byte[]{0x01, 0x0c};
    public static final byte[] EF_DG13 = new byte[]{0x01, 0x0d};
    public static final byte[] EF_DG14 = new byte[]{0x01, 0x0e};
    public static final byte[] EF_DG15 = new byte[]{0x01, 0x0f};
    public static final byte[] EF_DG16 = new byte[]{0x01, 0x10};
    public static final byte[] EF_SOD  = new byte[]{0x01, 0x1d};
    
    /**
     * Holds the same four bytes as the FAC string, as a number: reading 46 41 43 00 high byte
     * first gives 0x46414300, so it matches a big-endian 32-bit read of that field.
     */
    public static final long FACE_IMAGE_DATA_MAGIC = 0x46414300L;
    

    /**
     * Keys are tags as lowercase hex strings; String keys are case-sensitive, so a lookup with
     * "7F61" instead of "7f61" finds nothing.
     */
    public static final Map<String, String> DG2_ELEMENTS;
    static {
        Map<String, String> m = new HashMap<String, String>();
        // This key is whatever Utils.bytesAsHex returns for EF_DG2, so lookups of the file
        // identifier only hit if they are built with the same helper.
        m.put(Utils.bytesAsHex(MRTDConst.EF_DG2), "EF.DG2");
        m.put("7f61", "Biometric Information Group Template");
        m.put("02", "Integer - Number of instances of this type of biometric");
        m.put("7f60", "1st Biometric Information Template");
        m.put("a1", "Biometric Header Template (BHT)");
        m.put("80", "ICAO header version [01 00] (Optional) - Version of the CBEFF patron header format");
        m.put("81", "Biometric type (Optional)");
        m.put("82", "Biometric feature (Optional for DG2, mandatory for DG3, DG4.)");
        m.put("83", "Creation date and time (Optional)");
        m.put("84", "Validity period (from through) (Optional)");
        m.put("86", "Creator of the biometric reference data (PID) (Optional)");
        m.put("87", "Format owner (Mandatory)");
        m.put("88", "Format type (Mandatory)");
        m.put(MRTDConst.BDB, "Biometric data (encoded according to Format Owner) also called the biometric data block (BDB).");
        m.put(MRTDConst.BDB1, "Biometric data (encoded according to Format Owner) also called the biometric data block (BDB).");
        // "7f60" was already put above; HashMap keeps the later value, so get("7f60") returns this
        // second-template label for every occurrence of the tag.
        m.put("7f60", "2nd Biometric Information Template");
        // FAC has a label here but no entry in DG2_TYPE, so it reads as null there.
        m.put(MRTDConst.FAC, "Format Identifier ASCII FAC");
        DG2_ELEMENTS = Collections.unmodifiableMap(m);
    }

    /**
     * Classifies each DG2 tag as TEMPLATE or SUB using the same keys as DG2_ELEMENTS; the repeated
     * "7f60" put stores the same value twice and changes nothing.
     */
    public static final Map<String, Integer> DG2_TYPE;
    static {
        Map<String, Integer> m = new HashMap<String, Integer>();
        m.put(Utils.bytesAsHex(MRTDConst.EF_DG2), MRTDConst.TEMPLATE);
        m.put("7f61", MRTDConst.TEMPLATE);
        m.put("02", MRTDConst.SUB);
        m.put("7f60", MRTDConst.TEMPLATE);
        m.put("a1", MRTDConst.TEMPLATE);
        m.put("80", MRTDConst.SUB);
        m.put("81", MRTDConst.SUB);
        m.put("82", MRTDConst.SUB);
        m.put("83", MRTDConst.SUB);
        m.put("84", MRTDConst.SUB);
        m.put("86", MRTDConst.SUB);
        m.put("87", MRTDConst.SUB);
        m.put("88", MRTDConst.SUB);
        m.put(MRTDConst.BDB, MRTDConst.TEMPLATE);
        m.put(MRTDConst.BDB1, MRTDConst.TEMPLATE);
        m.put("7f60", MRTDConst.TEMPLATE);
        DG2_TYPE = Collections.unmodifiableMap(m);
    }

    // ISO/IEC 19794-5 facial record header values
    public static final Map<String, String> ISO19794_5_GENDER;
    static {
        // Keys are one header byte as two lowercase hex digits, e.g. byte 0x02 as "02" and 0xff as
        // "ff"; unlisted bytes give null.
        Map<String, String> m = new HashMap<String, String>();
        m.put("00", "Unpecified");
        m.put("01", "Male");
        m.put("02", "Female");
        m.put("03", "Unknown");
        m.put("ff", "Other");
        ISO19794_5_GENDER = Collections.unmodifiableMap(m);
    }

    public static final Map<String, String> ISO19794_5_EYECOLOUR;
    static {
        // Unlike the hair colour table there is no "ff" key here, so a byte of 0xff maps to null.
        Map<String, String> m = new HashMap<String, String>();
        m.put("00", "Unspecified");
        m.put("01", "Black");
        m.put("02", "Blue");
        m.put("03", "Brown");
        m.put("04", "Grey");
        m.put("05", "Green");
        m.put("06", "Multi");
        m.put("07", "Pink");
        m.put("08", "Other");
        ISO19794_5_EYECOLOUR = Collections.unmodifiableMap(m);
    }

    public static final Map<String, String> ISO19794_5_HAIRCOLOUR;
    static {
        Map<String, String> m = new HashMap<String, String>();
        m.put("00", "Unspecified");
        m.put("01", "Bald");
        m.put("02", "Black");
        m.put("03", "Blonde");
        m.put("04", "Brown");
        m.put("05", "Grey");
        m.put("06", "White");
        m.put("07", "Red");
        m.put("08", "Green");
        m.put("09", "Blue");
        m.put("ff", "Other");
        ISO19794_5_HAIRCOLOUR = Collections.unmodifiableMap(m);
    }

    // feature bit mask values
    public static final Map<Integer, String> ISO19794_5_FEATURE;
    static
    {
        // Keys are single bits, not whole field values: a feature field of 0x0B is 0x1 | 0x2 |
        // 0x8, so testing each key with (field & key) != 0 yields Specified, Glasses and Beard,
        // while get(0x0B) returns null.
        Map<Integer, String> m = new HashMap<Integer, String>();
        m.put(0x1,    "Specified");
        m.put(0x2,    "Glasses");
        m.put(0x4,    "Moustache");
        m.put(0x8,    "Beard");
        m.put(0x10,   "Teeth Visible");
        m.put(0x20,   "Blink");
        m.put(0x40,   "Mouth Open");
        m.put(0x80,   "Left Eyepatch");
        m.put(0x100,  "Right Eyepatch");
        m.put(0x200,  "Dark Glasses");
        m.put(0x400,  "Distorted");
        ISO19794_5_FEATURE = Collections.unmodifiableMap(m);
    }

    public static final Map<String, String> ISO19794_5_EXPRESSION;
    static {
        // Keys have four hex digits because this header field spans two bytes, e.g. a value of 3
        // is looked up as "0003".
        Map<String, String> m = new HashMap<String, String>();
        m.put("0000", "Unspecified");
        m.put("0001", "Neutral");
        m.put("0002", "Smile Closed");
        m.put("0003", "Smile Open");
        m.put("0004", "Raised Eyebrow");
        m.put("0005", "Looking Away");
        m.put("0006", "Squinting");
        m.put("0007", "Frowning");
        ISO19794_5_EXPRESSION = Collections.unmodifiableMap(m);
    }

    public static final Map<String, String> ISO19794_5_IMG_TYPE;
    static {
        Map<String, String> m = new HashMap<String, String>();
        m.put("00", "Unspecified (Front)");
        m.put("01", "Basic");
        m.put("02", "Full Front");
        m.put("03", "Token Front");
        m.put("04", "Other");
        ISO19794_5_IMG_TYPE = Collections.unmodifiableMap(m);
    }

    /**
     * This table and the next are keyed by the same codes; this one gives the format name, the
     * next the short file type label.
     */
    public static final Map<String, String> ISO19794_5_IMG_DTYPE;
    static {
        Map<String, String> m = new HashMap<String, String>();
        m.put("00", "JPEG");
        m.put("01", "JPEG 2000");
        ISO19794_5_IMG_DTYPE = Collections.unmodifiableMap(m);
    }

    public static final Map<String, String> ISO19794_5_IMG_FTYPE;
    static {
        Map<String, String> m = new HashMap<String, String>();
        m.put("00", "JPG");
        m.put("01", "JP2");
        ISO19794_5_IMG_FTYPE = Collections.unmodifiableMap(m);
    }

    public static final Map<String, String> ISO19794_5_IMG_CSPACE;
    static {
        Map<String, String> m = new HashMap<String, String>();
        m.put("00", "Unspecified");
        m.put("01", "RGB24");
        m.put("02", "YUV422");
        m.put("03", "GREY8BIT");
        m.put("04", "Other");
        ISO19794_5_IMG_CSPACE = Collections.unmodifiableMap(m);
    }

    public static final Map<String, String> ISO19794_5_IMG_SOURCE;
    static {
        Map<String, String> m = new HashMap<String, String>();
        m.put("00", "Unspecified");
        m.put("01", "Static Unspecified");
        m.put("02", "Static Digital");
        m.put("03", "Static Scan");
        m.put("04", "Video Unknown");
        m.put("05", "Video Analogue");
        m.put("06", "Video Digital");
        m.put("07", "Other");
        ISO19794_5_IMG_SOURCE = Collections.unmodifiableMap(m);
    }

    public static final Map<String, String> ISO19794_5_IMG_QUALITY;
    static {
        // Only code 00 is listed, so any other quality byte gives null.
        Map<String, String> m = new HashMap<String, String>();
        m.put("00", "Unspecified");
        ISO19794_5_IMG_QUALITY = Collections.unmodifiableMap(m);
    }

    public static final Map<String, String> DG7_ELEMENTS;
    static {
        // "02" is also a key in DG2_ELEMENTS with different text, so the map must be chosen by
        // data group before the tag is looked up.
        Map<String, String> m = new HashMap<String, String>();
        m.put(Utils.bytesAsHex(MRTDConst.EF_DG7), "EF.DG7");
        m.put("5f43", "Displayed signature or mark");
        m.put("02", "Integer - Number of instances of this type of displayed image");
        DG7_ELEMENTS = Collections.unmodifiableMap(m);
    }
}
