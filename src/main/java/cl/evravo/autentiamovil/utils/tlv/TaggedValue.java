/*
 * Holds one decoded TLV node and its children, built by TLVReader.readTaggedValue or assembled by
 * hand with the varargs constructor. Lookups scan only direct children by exact tag value, except
 * findObject, which walks the whole subtree depth-first. print writes an indented dump that
 * recurses into constructed nodes, names each tag through tagLabel, shows object identifiers in
 * dotted form, and shows primitive values as text or hex, capped at VALUE_SAMPLE_LENGTH bytes.
 */
package cl.evravo.autentiamovil.utils.tlv;

import cl.evravo.autentiamovil.utils.Utils;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TaggedValue {
    /**
     * The most value bytes print shows; longer values get a trailing ellipsis. The field is static
     * and not final, so changing it affects every instance.
     */
    static int VALUE_SAMPLE_LENGTH = 64;
    /**
     * Raw tag bytes packed big-endian as TLVReader reads them, such as 0x5F1F; every lookup
     * compares against this exact number.
     */
    public long tag;
    /**
     * When true, print and findObject recurse into tags rather than showing value.
     */
    public boolean constructed;
    /**
     * Length from the header, which equals value.length for parsed nodes; the varargs constructor
     * leaves it 0.
     */
    public long valueLength;
    /**
     * For parsed constructed nodes this still holds the encoded children, while hand-built nodes
     * keep it null.
     */
    public byte[] value;
    /**
     * Children in the order they were read or passed in; it stays empty for primitive nodes.
     */
    public List<TaggedValue> tags = new ArrayList<>();

    /**
     * Empty node that TLVReader fills field by field.
     */
    public TaggedValue() {
    }

    /**
     * Makes a constructed node from existing children without encoding them, so value stays null
     * and valueLength stays 0.
     */
    public TaggedValue(long tag, TaggedValue... tlvs) {
        this.tag = tag;
        constructed = true;
        value = null;
        valueLength = 0;
        for (TaggedValue t : tlvs)
            tags.add(t);

    }

    /**
     * Checks direct children only, not deeper levels.
     */
    public boolean exists(long tag) {
        for (TaggedValue t : tags)
            if (t.tag == tag)
                return true;

        return false;
    }

    public TaggedValue find(long tag) {
        return find(tag, 0);
    }

    /**
     * Counting starts at 1, so nth_match 0 and 1 both return the first match and 2 returns the
     * second; a count past the matches or a negative count returns null.
     */
    public TaggedValue find(long tag, int nth_match) {
        int cnt = 0;
        for (TaggedValue t : tags) {
            if (t.tag == tag) {
                if (++cnt == nth_match || nth_match == 0)
                    return t;
            }
        }

        return null;
    }


    /**
     * Returns a new list in child order, empty when nothing matches.
     */
    public List<TaggedValue> findAll(long tag) {
        ArrayList<TaggedValue> ret = new ArrayList<>();
        for (TaggedValue t : tags) {
            if (t.tag == tag)
                ret.add(t);
        }

        return ret;
    }

    /**
     * Any byte below 32 fails, and because Java bytes are signed, bytes 0x80 and above are
     * negative and fail too, so only values 32 to 127 pass; an empty array counts as text.
     */
    boolean isText(byte[] data) {
        for (byte c : data)
            if (c < 32)
                return false;
        return true;
    }

    /**
     * Depth-first search for a SEQUENCE whose first child is an OBJECT IDENTIFIER with exactly
     * these encoded bytes, as OID.encode produces them; it returns that SEQUENCE rather than the
     * identifier, or null.
     */
    public TaggedValue findObject(byte[] anOID) {
        for (TaggedValue t : tags) {
            if (t.tag == TLVConst.TAG_SEQUENCE) {
                if (!t.tags.isEmpty()) {
                    TaggedValue t1 = t.tags.get(0);
                    if (t1.tag == TLVConst.TAG_OBJECT_IDENTIFIER
                            && Arrays.equals(t1.value, anOID))
                        return t;
                }
            }

            // A SEQUENCE that does not match is still searched below, because 0x30 carries the
            // constructed bit.
            if (t.constructed) {
                TaggedValue t1 = t.findObject(anOID);
                if (t1 != null)
                    return t1;

            }
        }
        return null;
    }

    public void print(int depth, PrintStream ps) {
        String prefix = constructed ? " constructed" : "";

        // Only a node whose tag is exactly 6 gets a dotted identifier, and its value must be
        // non-empty, since OID.asString reads index 0.
        String oid = (tag == TLVConst.TAG_OBJECT_IDENTIFIER)
                ? OID.asString(value)
                : "";
        ps.printf("%sTag %x%s [%s] %s\n", margin(depth), tag, prefix, tagLabel(tag), oid);
        ps.printf("%sLength %d (0x%x)\n", margin(depth + 1), valueLength, valueLength);


        // Children are indented two columns deeper than the node, while its length line is only
        // one deeper.
        if (constructed) {
            for (TaggedValue tlv : tags)
                tlv.print(depth + 2, ps);
        } else {
            // A primitive node needs a non-null value here; a 100-byte value shows its first 64
            // bytes followed by "...".
            byte[] sample = Arrays.copyOf(value, Math.min(VALUE_SAMPLE_LENGTH, value.length));
            String tail = value.length > VALUE_SAMPLE_LENGTH ? "..." : "";
            // Text is decoded with new String, which uses the platform default charset.
            if (isText(sample))
                ps.printf("%sValue '%s'%s\n", margin(depth + 1), new String(sample), tail);
            else
                ps.printf("%shexValue %s%s\n", margin(depth + 1), Utils.asHex(sample), tail);
        }
    }

    /**
     * One space per depth level; depth must not be negative, since it is also the builder's
     * initial capacity.
     */
    private String margin(int depth) {
        StringBuilder buf = new StringBuilder(depth);
        while (depth > 0) {
            depth--;
            buf.append(" ");
        }
        return buf.toString();
    }


    /**
     * Maps a packed tag to a readable name for print. The long is cast to int, so cases use the
     * same packed big-endian form that TLVReader produces.
     */
    public static String tagLabel(long tag) {
        switch ((int) tag) {
            // Universal primitive types: boolean, integer, bit and octet strings, null,
            // identifier, character strings and time.
            case 0x01:
                return "BOOLEAN";
            case 0x02:
                return "INTEGER";
            case 0x03:
                return "BIT STRING";
            case 0x04:
                return "OCTET STRING";
            case 0x05:
                return "NULL";
            case 0x06:
                return "OBJECT IDENTIFIER";
            case 0x0C:
                return "UTF8String";
            case 0x13:
                return "PrintableString";
            case 0x14:
                return "T61String";
            case 0x16:
                return "IA5String";
            case 0x17:
                return "UTCTime";
            // Universal SEQUENCE and SET, whose tag bytes carry the constructed bit 0x20.
            case 0x30:
                return "SEQ or SEQ OF";
            case 0x31:
                return "SET or SET OF";
            // One-byte application-class tags for travel-document elements and data-group
            // templates; 0x6x and 0x7x also carry the constructed bit, so they are parsed with
            // children.
            case 0x53:
                return "Optional Data";
            case 0x59:
                return "Date of Expiry or valid Until Date";
            case 0x5A:
                return "Document Number";
            case 0x5B:
                return "Name of Holder";
            case 0x5C:
                return "Tag list";
            case 0x60:
                return "Common data elements";
            case 0x61:
                return "Template for MRZ data group";
            case 0x63:
                return "Template for Finger biometric data group";
            case 0x65:
                return "Template for digitized facial image";
            case 0x67:
                return "Template for digitized Signature or usual mark";
            case 0x68:
                return "Template for Machine Assisted Security - Encoded Data";
            case 0x69:
                return "Template for Machine Assisted Security - Structure";
            case 0x6A:
                return "Template for Machine Assisted Security - Substance";
            case 0x6B:
                return "Template for Additional Personal Details";
            case 0x6C:
                return "Template for Additional Document Details";
            case 0x6D:
                return "Optional details";
            case 0x6E:
                return "Reserved for future use";
            case 0x70:
                return "Person to Notify";
            case 0x71:
                return "Template for Electronic Visas";
            case 0x72:
                return "Template for Border Crossing Schemes";
            case 0x73:
                return "Template for Travel Record Data Group";
            case 0x75:
                return "Template for facial biometric data group";
            case 0x76:
                return "Template for Iris (eye) biometric template";
            case 0x77:
                return "EF.SOD (EF for security data)";
            // Context-specific primitive elements of a biometric header; 0x84 and 0x85 share one
            // label.
            case 0x80:
                return "ICAO header version";
            case 0x81:
                return "Biometric Type";
            case 0x82:
                return "Biometric subtype";
            case 0x83:
                return "Creation date and time";
            case 0x84:
            case 0x85:
                return "Validity period";
            case 0x86:
                return "Creator of biometric reference data";
            case 0x87:
                return "Format Owner";
            case 0x88:
                return "Format Type";
            case 0x90:
                return "Enciphered hash code";
            // 0xA0 is the context-specific constructed form of tag number 0.
            case 0xA0:
                return "Context specific constructed data objects";

            // Two-byte application tags: their first byte 0x5F has all five low bits set, so
            // TLVReader reads one more byte and packs both.
            case 0x5F01:
                return "LDS Version Number";
            case 0x5F02:
                return "Check digit - Optional data (ID-3 only)";
            case 0x5F03:
                return "Document Type";
            case 0x5F04:
                return "Check digit - Doc Number";
            case 0x5F05:
                return "Check digit - DOB";
            case 0x5F06:
                return "Expiry date";
            case 0x5F07:
                return "Composite";
            case 0x5F08:
                return "Date of birth (truncated)";
            case 0x5F09:
                return "Compressed image (ANSI/NIST-ITL 1-2000)";
            case 0x5F0A:
                return "Security features - Encoded Data";
            case 0x5F0B:
                return "Security features - Structure";
            case 0x5F0C:
                return "Security features";
            case 0x5F0E:
                return "Full name, in national characters";
            case 0x5F0F:
                return "Other names";
            case 0x5F10:
                return "Personal Number";
            case 0x5F11:
                return "Place of birth";
            case 0x5F12:
                return "Telephone";
            case 0x5F13:
                return "Profession";
            case 0x5F14:
                return "Title";
            case 0x5F15:
                return "Personal Summary";
            case 0x5F16:
                return "Proof of citizenship (10918 image)";
            case 0x5F17:
                return "Other valid TD Numbers";
            case 0x5F18:
                return "Custody information";
            case 0x5F19:
                return "Issuing Authority";
            case 0x5F1A:
                return "Other people on document";
            case 0x5F1B:
                return "Endorsement/Observations";
            case 0x5F1C:
                return "Tax/Exit requirements";
            case 0x5F1D:
                return "Image of document front";
            case 0x5F1E:
                return "Image of document rear";
            case 0x5F1F:
                return "MRZ data elements";
            case 0x5F20:
                return "Issuing State or Organization";
            case 0x5F26:
                return "Date of Issue";
            // Some labels repeat across tags, such as 0x5F20 and 0x5F28, or 0x5F12 and 0x5F52.
            case 0x5F28:
                return "Issuing State or Organization";
            case 0x5F2B:
                return "Date of birth (8 digit)";
            case 0x5F2C:
                return "Nationality";
            case 0x5F2E:
                return "Biometric data block";
            case 0x5F35:
                return "Sex";
            case 0x5F36:
                return "Unicode Version Level";
            case 0x5F40:
                return "Compressed image template";
            case 0x5F42:
                return "Address";
            case 0x5F43:
                return "Compressed image template";
            case 0x5F44:
                return "Country of entry/exit";
            case 0x5F45:
                return "Date of entry/exit";

            case 0x5F46:
                return "Port of entry/exit";

            case 0x5F47:
                return "Entry/Exit indicator";

            case 0x5F48:
                return "Length of stay";

            case 0x5F49:
                return "Category (classification)";

            case 0x5F4A:
                return "Inspector reference";

            case 0x5F4B:
                return "Entry/Exit indicator";

            case 0x5F50:
                return "Date data recorded";

            case 0x5F51:
                return "Name of person";
            case 0x5F52:
                return "Telephone";
            case 0x5F53:
                return "Address";

            case 0x5F55:
                return "Date and time document personalized";
            case 0x5F56:
                return "Serial number of personalization system";

            case 0x5F57:
                return "Date of birth (6 digit)";

            case 0x5F5B:
                return "Name of Holder";
            // The 0x7F first byte combines the application class, the constructed bit and the
            // long-tag marker, so these templates are parsed with children.
            case 0x7F2E:
                return "Biometric data block (enciphered)";
            case 0x7F60:
                return "Biometric Information Template";
            case 0x7F61:
                return "Biometric Information Group Template";

            // Context-specific constructed tags 0xA1 to 0xAF; the low nibble is the occurrence
            // number given in the label.
            case 0xA1:
                return "Repeating template, 1 occurrence Biometric header";

            case 0xA2:
                return "Repeating template, 2 occurrence Biometric header";

            case 0xA3:
                return "Repeating template, 3 occurrence Biometric header";

            case 0xA4:
                return "Repeating template, 4 occurrence Biometric header";

            case 0xA5:
                return "Repeating template, 5 occurrence Biometric header";

            case 0xA6:
                return "Repeating template, 6 occurrence Biometric header";

            case 0xA7:
                return "Repeating template, 7 occurrence Biometric header";

            case 0xA8:
                return "Repeating template, 8 occurrence Biometric header";

            case 0xA9:
                return "Repeating template, 9 occurrence Biometric header";

            case 0xAA:
                return "Repeating template, 10 occurrence Biometric header";

            case 0xAB:
                return "Repeating template, 11 occurrence Biometric header";

            case 0xAC:
                return "Repeating template, 12 occurrence Biometric header";

            case 0xAD:
                return "Repeating template, 13 occurrence Biometric header";

            case 0xAE:
                return "Repeating template, 14 occurrence Biometric header";

            case 0xAF:
                return "Repeating template, 15 occurrence Biometric header";
            // 0xB0 to 0xBF repeat the series, again using the low nibble as the occurrence and
            // starting at 0.
            case 0xB0:
                return "Repeating template, 0 occurrence Biometric header";

            case 0xB1:
                return "Repeating template, 1 occurrence Biometric header";

            case 0xB2:
                return "Repeating template, 2 occurrence Biometric header";

            case 0xB3:
                return "Repeating template, 3 occurrence Biometric header";

            case 0xB4:
                return "Repeating template, 4 occurrence Biometric header";

            case 0xB5:
                return "Repeating template, 5 occurrence Biometric header";

            case 0xB6:
                return "Repeating template, 6 occurrence Biometric header";

            case 0xB7:
                return "Repeating template, 7 occurrence Biometric header";

            case 0xB8:
                return "Repeating template, 8 occurrence Biometric header";

            case 0xB9:
                return "Repeating template, 9 occurrence Biometric header";

            case 0xBA:
                return "Repeating template, 10 occurrence Biometric header";

            case 0xBB:
                return "Repeating template, 11 occurrence Biometric header";

            case 0xBC:
                return "Repeating template, 12 occurrence Biometric header";

            case 0xBD:
                return "Repeating template, 13 occurrence Biometric header";

            case 0xBE:
                return "Repeating template, 14 occurrence Biometric header";

            case 0xBF:
                return "Repeating template, 15 occurrence Biometric header";
            // The remaining context-specific primitive tags, 0x89 to 0x8F, share one generic
            // label.
            case 0x89:
            case 0x8A:
            case 0x8B:
            case 0x8C:
            case 0x8D:
            case 0x8E:
            case 0x8F:
                return "Context specific tags";


        }
        // Reached for any tag without a case, so print shows empty brackets for it.
        return "";
    }
}
