/*
 * Drives an NFC identity card through two card applications: an MRTD application for reading
 * data-group files and running internal authentication, and a MOC application for the fingerprint
 * slot commands. The selected application is tracked in m_activeApp, and each operation checks it
 * with requiresApp. openSecureChannel derives session keys from the MRZ and hands them to the
 * SmartCard base class. checkFile then reads files through mrtd_readFile, parses them with
 * DataGroupReader and caches them in m_mrtdFiles, and the get*Info methods turn selected tags into
 * JSON. Certification methods switch from MOC to MRTD, have the card authenticate hashed data, and
 * switch back to MOC.
 */
package cl.evravo.autentiamovil.utils.eid;

import android.nfc.tech.IsoDep;
import android.util.Base64;
import android.util.Log;

import cl.evravo.autentiamovil.utils.JJ2000Utils;
import cl.evravo.autentiamovil.utils.JSON;
import cl.evravo.autentiamovil.utils.Utils;
import cl.evravo.autentiamovil.utils.eid.crypto.DESede;
import cl.evravo.autentiamovil.utils.smartcardio.APDU;
import cl.evravo.autentiamovil.utils.smartcardio.RespAPDU;
import cl.evravo.autentiamovil.utils.smartcardio.SmartCard;
import cl.evravo.autentiamovil.utils.smartcardio.SmartCardConnection;
import cl.evravo.autentiamovil.utils.smartcardio.SmartCardError;
import cl.evravo.autentiamovil.utils.tlv.TaggedValue;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.xmlpull.v1.XmlSerializer;

/**
 * sendCommand, checkSuccess, CMD_SELECT_AID, _sendCommandMoc, setSecureChannelParams and the
 * iso7816_* helpers used below are inherited, not defined in this class.
 */
public class EID extends SmartCard {

    /**
     * getDocumentInfo writes these literal strings under the bit1/bit2 keys, not values obtained
     * from getBIT.
     */
    public static final String BIT1_VALUE = "BIT1_VALUE";
    public static final String BIT2_VALUE = "BIT2_VALUE";
    private static final String EID_2 = "EID";
    public static final String RUN_KEY = "run";
    public static final String TYPE_KEY = "tipo";
    public static final String MRZ_KEY = "mrz";
    public static final String DOC_TYPE_KEY = "tipo_doc";
    public static final String COUNTRY_KEY = "pais_emi";
    public static final String SERIAL_KEY = "serie";
    public static final String DOB_KEY = "fch_nac";
    public static final String GENDER_KEY = "sexo";
    public static final String EXPIRATION_DATE_KEY = "fch_exp";
    public static final String NATIONALITY_KEY = "nacionalidad";
    public static final String SURNAMES_KEY = "apellidos";
    public static final String NAMES_KEY = "nombres";
    public static final String BIRTH_PLACE_KEY = "nacio_en";
    public static final String PROFESSION_KEY = "profesion";
    public static final String FACE_KEY = "retrato";
    public static final String SIGN_KEY = "firma";
    public static final String BIT_ONE_KEY = "bit1";
    public static final String BIT_TWO_KEY = "bit2";

    /**
     * TLV tags looked up with TaggedValue.find inside the parsed DG1 file.
     */
    public static final long DG1_DOC_TYPE = (0x5f03);
    public static final long DG1_COUNTRY = (0x5f28);
    public static final long DG1_NATIONALITY = (0x5f2c);
    public static final long DG1_RUT = (0x53);
    public static final long DG1_SERIAL_NUMBER = (0x5a);
    public static final long DG1_DOB = (0x5f57);
    public static final long DG1_GENDER = (0x5f35);
    public static final long DG1_EXP_DATE = (0x59);
    public static final long DG1_MRZ_TAG = (0x5f1f);
    /**
     * Passed as the occurrence argument of find, so the RUN comes from a repeated 0x53 tag rather
     * than its first match.
     */
    public static final int DG1_RUT_NTH_MATCH = 2;
    public static final int DG2_FACE = 0xa1;
    public static final int DG7_SIGN = 0x5f43;
    public static final int DG11_FULL_NAME = 0x5f0e;
    public static final int DG11_BORN_PLACE = 0x5f11;
    public static final int DG11_PROFESSION = 0x5f13;

    public static boolean mTagNfcA = false;

    /**
     * UNKNOWN until the first successful select, so every method gated by requiresApp fails before
     * then.
     */
    public enum Application  {UNKNOWN,MOC,MRTD};

    static final byte[]  ATR_CHeID = {
        0x3B,(byte)0x88,(byte)0x80,0x01,0x31,(byte)0xCC,(byte)0xCC,0x01,
        0x77,(byte)0x81,(byte)0xC1,0x00,0x0E
    };

    /**
     * Bare AID that selectMOC tries first through CMD_SELECT_AID.
     */
    static final byte [] AID_MOC_CHILE = new byte[] { // Todo esto debería obtenerse desde el chip, no hardcodearse
        (byte) 0xE8, 0x28, (byte) 0xBD, 0x08, 0x0F, (byte) 0xD2, 0x50, 0x43, 0x68, 0x6C, 0x43, 0x43, 0x2D, 0x65, 0x49, 0x44
    };;

    /**
     * A complete SELECT command (CLA 00, INS A4, P1 04, P2 0C, Lc 0x10 = 16) followed by the same
     * 16 AID bytes, sent raw by selectMOC's fallback path.
     */
    protected byte [] AID_MOC = new byte[] { // Todo esto debería obtenerse desde el chip, no hardcodearse
            0, (byte) 0xA4, 0x04, 0x0C, 0x10, (byte) 0xE8, 0x28, (byte) 0xBD, 0x08, 0x0F, (byte) 0xD2, 0x50, 0x43, 0x68, 0x6C, 0x43, 0x43, 0x2D, 0x65, 0x49, 0x44
    };


    static final byte [] AID_MRTD = new byte[] { // Todo esto debería obtenerse desde el chip, no hardcodearse
        (byte) 0xA0, 0x00, 0x00, 0x02, 0x47, 0x10, 0x01
    };;


    /**
     * getBIT ORs the slot number into byte 6 of CMD_GET_BIT_DATA, which is 0x10, so slot 1 sends
     * 0x11 and slot 2 sends 0x12.
     */
    static final APDU CMD_GET_BIT = new APDU(0, 0xCB, 0x3F, 0xFF, 3);

    static final byte[] CMD_GET_BIT_DATA = new byte[] {
            0x4D, 0x0C, 0x70, 0x0A, (byte)0xBF, (byte)0x82,0x10, 0x06,
            0x7F, 0x50, 0x03, 0x7F, 0x60, (byte)0x80
    };

    static final byte[] CMD_GET_BIT_RESPONSE = new byte[] {
            0x70, 0x1D, (byte)0xBF, (byte)0x82, 0x00, 0x19, 0x7F, 0x50, 0x16, (byte)0x80, 0x01, 0x03,
            0x7F, 0x60, 0x10, (byte)0xA1, 0x0E, (byte)0x81, 0x01, 0x08, (byte)0x82, 0x01, 0x06, (byte)0x87, 0x02, 0x01, 0x01,
            (byte)0x88, 0x02, 0x00, 0x05, (byte)0x90, 0x00
    };

    /**
     * 31 bytes, the template's length without its trailing 90 00; the zero bytes sit at indexes 4
     * and 19, the same as CMD_GET_BIT_RESP_SLOT_POS and CMD_GET_BIT_RESP_FINGER_POS.
     */
    static final byte[] CMD_GET_BIT_RESPONSE_MASK = new byte[] {
            (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF, 0x00, (byte)0xFF, (byte)0xFF, (byte)0xFF,
            (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF,
            (byte)0xFF, (byte)0xFF, (byte)0xFF, 0x00, (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF,
            (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF
    };

    /**
     * verifyBIR ORs the slot into P2, so slot 1 gives P2 0x91.
     */
    static final APDU CMD_VERIFY_BIR = new APDU(0, 0x21, 0, 0x90, 1);

    /**
     * Counters given to MRTDTools.desKey to derive the encryption key (1) and MAC key (2) from one
     * 16-byte seed, both for the MRZ-based keys and for the session keys.
     */
    static final byte[] KENC_SEED = new byte[] { 0x00, 0x00, 0x00, 0x01 };
    static final byte[] KMAC_SEED = new byte[] { 0x00, 0x00, 0x00, 0x02 };

    /**
     * One tag byte plus up to three length bytes, enough for mrtd_readFile to learn the file size.
     */
    static final int FIRST_READ_SIZE = 4;
    /**
     * Upper bound on each READ BINARY issued by mrtd_readFile's loop.
     */
    static final int MAX_READ_CHUNK = 223;
    /**
     * getBIT reads the fingerprint byte at index 22 when the response is longer than this,
     * otherwise at index 19.
     */
    static final public int NEW_SIZE_BIT = 28;

    static final int CMD_GET_BIT_SLOT_POS = 6;
    static final int CMD_GET_BIT_RESP_SLOT_POS = 4;
    static final int CMD_GET_BIT_RESP_FINGER_POS = 19;
    static final int CMD_GET_BIT_RESP_FINGER_POS_NEW_IDENT = 22;

    //--------------------------------------------------------------------

    private Map<byte[], TaggedValue> m_mrtdFiles = new HashMap<>();
    /**
     * Set by openSecureChannel; certifyData passes it on, so it is null until a secure channel has
     * been opened.
     */
    private byte[] m_mrzKey = null;
    private Application m_activeApp;
    /**
     * Cached getBIT results for slots 1 and 2 at index pos - 1; MAX_VALUE means not read yet, and
     * it can never be a real value because results are single bytes.
     */
    private int m_bit[] = new int[]{Integer.MAX_VALUE, Integer.MAX_VALUE};

    //--------------------------------------------------------------------
    private IsoDep tag;

    public EID(SmartCardConnection sccon) {

        super(sccon);
        m_activeApp = Application.UNKNOWN;


    }

    //--------------------------------------------------------------------

    private void requiresApp (Application...required) throws EIDError {

        // Passes when the active application matches any listed one; otherwise throws with the
        // whole required list.
        for (Application app : required) {

            if (m_activeApp.equals(app)) {

                return;
            }
        }

        throw new EIDError("required app not activate: %s, found: %s", JSON.toString(required), m_activeApp);
    }

    //--------------------------------------------------------------------

    public void selectMRTD () {
        RespAPDU resp;
        APDU cmd = CMD_SELECT_AID.withData(AID_MRTD);
        cmd.flags |= 0x20000; // Eso debería ser obtenido desde ISO_CAPABILITES

        // Failures are caught and printed, so this method never throws, and m_activeApp keeps its
        // previous value; callers follow it with requiresApp(MRTD) to detect that.
        try {
            resp = sendCommand(cmd);
            checkSuccess("selectMRTD", resp);

            // Set only after checkSuccess accepted the response.
            m_activeApp =  Application.MRTD;

            Log.d(EID_2, String.format("MRTD selected, time = %d ms", resp.time));
        } catch (SmartCardError smartCardError) {
            smartCardError.printStackTrace();
        }
    }

    /**
     * Runs a BAC-style mutual authentication: MRZ-derived keys protect the exchange of random
     * values, and the session keys plus send sequence counter come from both sides' key material.
     */
    public void openSecureChannel (String mrz) throws SmartCardError, EIDError {

        try {
            // MRTDError is wrapped so callers only see EIDError or SmartCardError.
            m_mrzKey = MRTDTools.buildMRZKey(mrz);
        } catch (MRTDError mrtdError) {
            throw new EIDError(mrtdError);
        }

        // The seed is the first 16 bytes of the MRZ key's hash.
        final byte [] k_seed = Arrays.copyOf(Utils.sha(m_mrzKey), 16);
        final byte [] k_enc = MRTDTools.desKey(k_seed, KENC_SEED);
        final byte [] k_mac = MRTDTools.desKey(k_seed, KMAC_SEED);

        // Mutual authentication: card challenge, terminal random and key material
        final byte [] rnd_icc = iso7816_getChallenge(8);
        final byte [] rnd_ifd = Utils.randomBytes(8);
        final byte [] k_ifd   = Utils.randomBytes(16);

        // 8 + 8 + 16 = 32 bytes: terminal random, card challenge, terminal key material.
        final byte [] plain = Utils.concatArrays(rnd_ifd, rnd_icc, k_ifd);

        DESede des = new DESede(k_enc);
        // Despite the names, mac_plain holds the 3DES ciphertext of plain and enc_plain holds the
        // MAC over the padded ciphertext; together they form the EXTERNAL AUTHENTICATE data.
        final byte [] mac_plain = des.encrypt(plain);
        final byte [] enc_plain = MRTDTools.desMac(k_mac, MRTDTools.padData(mac_plain));
        // The card's answer is decrypted with the same k_enc, giving the card's own 32-byte block.
        final byte [] rec_plain = des.decrypt(iso7816_externalAuthenticate(Utils.concatArrays(mac_plain, enc_plain), k_mac));

        final byte [] rec_rnd_ifd = Arrays.copyOf(rec_plain, 8);

        // Bytes 8 to 16 of the card's block must echo this terminal's random; otherwise the card
        // did not derive the same keys.
        if (!Arrays.equals(rnd_ifd, Arrays.copyOfRange(rec_plain, 8, 16))) {
            throw new EIDError("rnd_ifd != rec_ifd");
        }

        // Bytes 16 to 32 are the card's key material; XOR with k_ifd gives the 16-byte session
        // seed.
        final byte [] k_ssc_seed = Utils.xorBytes(k_ifd, Arrays.copyOfRange(rec_plain, 16, 32));
        // The counter is the last 4 bytes of rnd_icc followed by the last 4 of rnd_ifd, read as an
        // 8-byte unsigned value.
        final byte [] ssc = Utils.concatArrays(
                Arrays.copyOfRange(rnd_icc, 4, 8),
                Arrays.copyOfRange(rnd_ifd, 4, 8));

        setSecureChannelParams (
                MRTDTools.desKey(k_ssc_seed, KENC_SEED),
                MRTDTools.desKey(k_ssc_seed, KMAC_SEED),
                MRTDTools.bytes2UInt64(ssc)
        );
    }

    private ByteBuffer mrtd_readFile (byte [] file_id) throws SmartCardError {

        int [] res_length = new int[1];
        long timestamp = System.currentTimeMillis();

        iso7816_selectFile(file_id);
        byte [] first_data = iso7816_readBinary(0, FIRST_READ_SIZE);

        // With res_length[0] = n, total_read becomes 1 + n, the tag plus length bytes; e.g. length
        // bytes 82 01 00 give n = 3, file_len 256 and a 260-byte buffer.
        int file_len = MRTDTools.asn1Length(Utils.copySlice(first_data, 1, 3), res_length);
        int total_read = FIRST_READ_SIZE - (3 - res_length[0]);

        ByteBuffer br = ByteBuffer.allocate(file_len + total_read);
        // All 4 bytes are stored; when the header is shorter than 4, the extra bytes are already
        // content, and the loop continues from offset 4.
        br.put(first_data);

        // Each READ BINARY starts at the buffer position and asks for at most 223 bytes; a
        // 500-byte file reads 223 at 4, 223 at 227, then 50 at 450.
        while (br.position() < br.capacity()) {

            int chunk_size = MAX_READ_CHUNK;
            int remaining = br.capacity() - br.position();

            if (remaining < MAX_READ_CHUNK) {
                chunk_size = remaining;
            }

            byte [] chunk = iso7816_readBinary(br.position(), chunk_size);
            br.put(chunk);
        }

        Log.d(EID_2, String.format("%s: file %s of %d bytes read in %d ms.",
                "mrtd_readFile", Utils.bytesAsHex(file_id), br.position(),
                System.currentTimeMillis() - timestamp));

        // Rewound so DataGroupReader parses from the tag byte; array() callers get the whole
        // backing array either way.
        br.rewind();
        return br;
    }

    private void addInfoTag(XmlSerializer serializer, String tag, TaggedValue tlv, long subTag) throws IllegalArgumentException, IllegalStateException, IOException {
        serializer.startTag("", tag);
        serializer.text(new String(tlv.find(subTag).value, "UTF-8"));
        serializer.endTag("", tag);
    }

    private void addInfoTag(XmlSerializer serializer, String tag, String text) throws IllegalArgumentException, IllegalStateException, IOException {
        serializer.startTag("", tag);
        serializer.text(text);
        serializer.endTag("", tag);
    }

    public InternalAuthenticatedData certifyData(final byte[] data) throws SmartCardError, EIDError, NoSuchAlgorithmException {
        // Reads the raw COM, SOD and DG15 files under MRTD, then returns to MOC, because
        // certifyTimestampedDataSHA256 requires MOC on entry.
        selectMRTD ();
        requiresApp (Application.MRTD);
        final byte[] ef_com = mrtd_readFile(MRTDConst.EF_COM).array();
        final byte[] ef_sod = mrtd_readFile(MRTDConst.EF_SOD).array();
        final byte[] ef_dg15 = mrtd_readFile(MRTDConst.EF_DG15).array();
        selectMOC ();
        // The caller's data becomes the single element of the data varargs; the current time is
        // the timestamp.
        return certifyTimestampedDataSHA256 (
                ef_com,
                ef_sod,
                ef_dg15,
                System.currentTimeMillis(),
                m_mrzKey,
                data
        );
    }

    public InternalAuthenticatedData certifyTimestampedDataSHA256(
            final byte[] ef_com,
            final byte[] ef_sod,
            final byte[] ef_dg15,
            long internalTime,
            final byte[] mrz,
            final byte[]...data) throws SmartCardError, EIDError, NoSuchAlgorithmException {

        // Start time for running_millis, which covers the application switches too.
        long timestamp = System.currentTimeMillis();

        // This needs MOC active, because selectMOC at the end requires MRTD. If selectMRTD fails,
        // it only logs, so the app stays MOC and the MRTD check below throws EIDError.
        requiresApp (Application.MOC);
        selectMRTD (); // move to mrtd to try internal authenticate
        requiresApp (Application.MRTD);

        InternalAuthenticatedData resp = new InternalAuthenticatedData ();
        // The timestamp bytes are hashed first, then each data array in order, so the verifier
        // must rebuild the same sequence.
        resp.timestamp = MRTDTools.int64Bytes(internalTime);
        resp.data = data ;

        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.update(resp.timestamp);
        for (int i = 0; i < resp.data.length; i++) {
            digest.update(resp.data[i]);
        }

        byte[] h = digest.digest();
        resp.signature = new byte[4][];

        // The 32-byte SHA-256 digest is split into four 8-byte blocks, and each block gets its own
        // INTERNAL AUTHENTICATE; signature[i] is the card's answer for block i.
        resp.signature[0] = iso7816_internalAuthenticate(Arrays.copyOfRange(h,  0,  8));
        resp.signature[1] = iso7816_internalAuthenticate(Arrays.copyOfRange(h,  8, 16));
        resp.signature[2] = iso7816_internalAuthenticate(Arrays.copyOfRange(h, 16, 24));
        resp.signature[3] = iso7816_internalAuthenticate(Arrays.copyOfRange(h, 24, 32));

        selectMOC ();
        resp.running_millis = System.currentTimeMillis() - timestamp;

        return resp ;
    }


    public String getDocumentInfo() throws SmartCardError, EIDError {

        // Each file is read and parsed only on first use; later calls reuse m_mrtdFiles.
        checkFile(MRTDConst.EF_COM);
        checkFile(MRTDConst.EF_DG1);
        checkFile(MRTDConst.EF_DG11);
        checkFile(MRTDConst.EF_SOD);

        JSONObject response = new JSONObject();

        // Any failure inside, including a JSON error or a malformed name, is wrapped in EIDError.
        try {
            response.put(TYPE_KEY, EID_2);
            response.put(MRZ_KEY, getStringValueFromDgTag(MRTDConst.EF_DG1, DG1_MRZ_TAG));
            response.put(DOC_TYPE_KEY, getStringValueFromDgTag(MRTDConst.EF_DG1, DG1_DOC_TYPE));
            response.put(COUNTRY_KEY, getStringValueFromDgTag(MRTDConst.EF_DG1, DG1_COUNTRY));
            response.put(SERIAL_KEY, getStringValueFromDgTag(MRTDConst.EF_DG1, DG1_SERIAL_NUMBER));
            response.put(DOB_KEY, getStringValueFromDgTag(MRTDConst.EF_DG1, DG1_DOB));
            response.put(GENDER_KEY, getStringValueFromDgTag(MRTDConst.EF_DG1, DG1_GENDER));
            response.put(EXPIRATION_DATE_KEY, getStringValueFromDgTag(MRTDConst.EF_DG1, DG1_EXP_DATE));
            response.put(NATIONALITY_KEY, getStringValueFromDgTag(MRTDConst.EF_DG1, DG1_NATIONALITY));
            // formatted = false decodes with the platform default charset instead of UTF-8.
            response.put(RUN_KEY, getStringValueFromDgTagWithNthMatch(MRTDConst.EF_DG1, DG1_RUT, DG1_RUT_NTH_MATCH, false));

            // Surnames come before the first "<<" and given names after it, with each '<' turned
            // into a space: "PEREZ<SOTO<<JUAN<PABLO" gives "PEREZ SOTO" and "JUAN PABLO"; a value
            // without "<<" makes name[1] throw.
            String[] name = getStringValueFromDgTag(MRTDConst.EF_DG11, DG11_FULL_NAME).split("<<");
            response.put(SURNAMES_KEY, name[0].replace("<", " "));
            response.put(NAMES_KEY, name[1].replace("<", " "));
            response.put(BIRTH_PLACE_KEY, getStringValueFromDgTag(MRTDConst.EF_DG11, DG11_BORN_PLACE));
            response.put(PROFESSION_KEY, getStringValueFromDgTag(MRTDConst.EF_DG11, DG11_PROFESSION));

            response.put(BIT_ONE_KEY, BIT1_VALUE);
            response.put(BIT_TWO_KEY, BIT2_VALUE);

            return response.toString();

        } catch (Exception e) {
            throw new EIDError(e);
        }
    }

    /**
     * Returns an empty string when the file is not cached or the tag occurrence is absent.
     */
    public String getStringValueFromDgTagWithNthMatch(byte[] dg, long tag, int nTime, boolean formatted) {
        String value = "";
        TaggedValue taggedValue = m_mrtdFiles.get(dg);

        if (taggedValue != null && taggedValue.find(tag, nTime) != null) {
            if (formatted) {
                value = new String (taggedValue.find(tag, nTime).value, StandardCharsets.UTF_8);
            } else {
                value = new String (taggedValue.find(tag, nTime).value);
            }
        }

        return value;
    }


    /**
     * Returns an empty string when the file is not cached or the tag is absent, so a missing field
     * shows up as "" in the JSON.
     */
    public String getStringValueFromDgTag(byte[] dg, long tag) {
        String value = "";
        TaggedValue taggedValue = m_mrtdFiles.get(dg);
        if (taggedValue != null && taggedValue.find(tag) != null) {
            value = new String (taggedValue.find(tag).value, StandardCharsets.UTF_8);
        }

        return value;
    }

    /**
     * Returns null when missing, otherwise the tag's own value array.
     */
    public byte[] getByteArrayValueFromDgTag(byte[] dg, long tag) {
        byte[] result = null ;
        TaggedValue taggedValue = m_mrtdFiles.get(dg);

        if (taggedValue != null && taggedValue.find(tag) != null) {
            result = taggedValue.find(tag).value;
        }

        return result ;
    }

    public String getExtendedDocumentInfo() throws SmartCardError, EIDError {
        Log.i(EID_2, "getExtendedDocumentInfo");
        // DG2 holds the face image under tag 0xA1 and DG7 holds the signature image under tag
        // 0x5F43.
        checkFile(MRTDConst.EF_DG2);
        checkFile(MRTDConst.EF_DG7);

        try {
            JSONObject response = new JSONObject();

            byte[] imgRawData = getByteArrayValueFromDgTag(MRTDConst.EF_DG2, DG2_FACE);
            byte[] signRawData = getByteArrayValueFromDgTag(MRTDConst.EF_DG7, DG7_SIGN);

            // Both images are converted from JPEG 2000 to JPEG and Base64-encoded; the newlines
            // that Base64.DEFAULT inserts are stripped so each fits on one JSON string.
            String face = Base64.encodeToString(JJ2000Utils.jp2ToJpeg(imgRawData), Base64.DEFAULT).replaceAll("\n", "");
            String sign = Base64.encodeToString(JJ2000Utils.jp2ToJpeg(signRawData), Base64.DEFAULT).replaceAll("\n", "");

            response.put(FACE_KEY, face);
            response.put(SIGN_KEY, sign);

            return response.toString();
        } catch (Exception e) {
            throw new EIDError(e);
        }
    }
    public HashMap<String, byte[]> getFullDocumentInfo() throws SmartCardError {
        Log.i(EID_2, "getAllDocumentInfo");
        HashMap<String, byte[]> dgList = new HashMap<>();
        // Raw file bytes, header included, are read again on every call, bypassing the parse
        // cache.
        dgList.put("EF_DG1", getFileChunk(MRTDConst.EF_DG1));
        dgList.put("EF_DG11", getFileChunk(MRTDConst.EF_DG11));

        return dgList;
    }

    private byte[] getFileChunk(byte[] option) throws SmartCardError {
        final ByteBuffer br = mrtd_readFile(option);
        return br.array();
    }

    public boolean selectMOC () throws SmartCardError, EIDError {

        APDU cmd;
        RespAPDU resp;

        // Only reachable from MRTD, so callers must switch to MRTD first.
        requiresApp (Application.MRTD);

        cmd = CMD_SELECT_AID.withData(AID_MOC_CHILE);
        cmd.flags |= 0x30000; // Eso debería ser obtenido desde ISO_CAPABILITES

        resp = sendCommand(cmd);

        // Returns false when the bare AID select succeeds, and true when the raw fallback command
        // was needed.
        if (resp.sw == 0x9000) {
            m_activeApp = Application.MOC;
            Log.d(EID_2, String.format("MOC selected, time = %d ms", resp.time));
            return false;
        } else {
            // The fallback marks MOC active without checking this response's status.
            resp = _sendCommandMoc (AID_MOC);
            m_activeApp = Application.MOC;

            Log.d(EID_2, String.format("MOC selected, time = %d ms", resp.time));
            return true;
        }
    }

    public int getBIT(int pos) throws EIDError, SmartCardError {
        APDU cmd;
        RespAPDU resp;
        int result;
        requiresApp(Application.MOC);
        // pos must be 1 or 2; other values throw ArrayIndexOutOfBoundsException from m_bit.
        result = m_bit[pos - 1];

        if (result == Integer.MAX_VALUE) {

            cmd = CMD_GET_BIT.withData(CMD_GET_BIT_DATA, true);
            cmd.data[CMD_GET_BIT_SLOT_POS] |= Utils.uint8(pos);
            resp = sendCommand(cmd);

            checkSuccess("getBIT", resp);

            if (resp.data.length > NEW_SIZE_BIT) {
                // The stored value is the signed byte at that index, so results are read from the
                // card once per slot and per instance.
                result = resp.data[CMD_GET_BIT_RESP_FINGER_POS_NEW_IDENT];
            } else {
                result = resp.data[CMD_GET_BIT_RESP_FINGER_POS];
            }
            m_bit[pos - 1] = result;
        }

        return result;
    }

    public byte[] [] certifyBIR (byte[] isocc) throws EIDError, SmartCardError {

        // All six values are returned, intermediate ones included, so the receiver can recompute
        // and check each step.
        final byte[] [] resp = new byte[6][];

        requiresApp (Application.MOC);

        selectMRTD ();
        requiresApp (Application.MRTD);

        // The current time in whole minutes since the epoch, as 4 bytes.
        resp[0] = MRTDTools.uInt32Bytes(System.currentTimeMillis() / (60 * 1000));
        resp[1] = Utils.concatArrays(
                resp[0],
                isocc);

        // Seed = first 16 bytes of the hash of (minutes || isocc); the MAC key comes from it via
        // KMAC_SEED.
        resp[2] = Arrays.copyOf(Utils.sha(resp[1]), 16);
        resp[3] = MRTDTools.desKey(resp[2], KMAC_SEED);
        resp[4] = MRTDTools.desMac(resp[3], resp[1]);
        // The card authenticates the 8-byte MAC over resp[1].
        resp[5] = iso7816_internalAuthenticate(resp[4]);

        selectMOC ();

        return resp;
    }

    // Verifica por cedula y posición.
    public String verifyBIR (int pos, byte[] cedula) throws SmartCardError, EIDError {

        RespAPDU resp;
        boolean result = true;

        requiresApp (Application.MOC);

        // Trailing zero bytes are dropped before the number is sent as command data.
        cedula = trim(cedula);

        APDU cmd = CMD_VERIFY_BIR.withData(cedula);
        cmd.p2 |= pos;

        resp  =sendCommand(cmd);

        // Status words listed by checkVerifyFingerResp are results, not errors; every other status
        // goes to checkSuccess.
        if (!checkVerifyFingerResp(resp.sw)) {
            checkSuccess("verifyBIR", resp);
        }

        // Only 0x9000 counts as a match; 0x63Cx and the other accepted codes count as no match.
        if(resp.sw == 0x9000) {
            result = true ;
        } else {
            result = false;
        }

        Log.d(EID_2, String.format("verifyBIR slot %d -> %s, %d ms", pos, result, resp.time));

        // Returns "true" on a match, otherwise the status word in decimal, e.g. 0x63C2 gives
        // "25538".
        if (result) {
            return  "true";
        } else {
            return String.valueOf(resp.sw);
        }
    }

    /**
     * {1, 2, 0, 0} becomes {1, 2}; an all-zero array becomes empty; zeros in the middle stay.
     */
    static byte[] trim(byte[] cedula) {
        int i = cedula.length - 1;
        while (i >= 0 && cedula[i] == 0) {
            --i;
        }
        return Arrays.copyOf(cedula, i + 1);
    }

    private void dumpFile (byte [] file_id) {
        Log.d(EID_2, Utils.bytesAsHex(m_mrtdFiles.get(file_id).value));
    }

    //--------------------------------------------------------------------

    private void checkFile (byte [] file_id) throws EIDError, SmartCardError {

        // Files are read and parsed at most once per instance, keyed by the same array instance.
        if (!m_mrtdFiles.containsKey(file_id)) {
            m_mrtdFiles.put(file_id, DataGroupReader.read(mrtd_readFile(file_id)));
        }
    }

    // Status words that are a verification result rather than a communication error
    public boolean checkVerifyFingerResp (int response) {
        // Any other status, including 0x63C0, returns false.
        switch (response) {
            case (0x6300):
            case (0x6700):
            case (0x9000):
            case (0x63C1):
            case (0x63C2):
            case (0x63C3):
            case (0x63C4):
            case (0x63C5):
            case (0x63C6):
            case (0x63C7):
            case (0x63C8):
            case (0x63C9):
            case (0x63CA):
            case (0x63CB):
            case (0x63CC):
            case (0x63CD):
            case (0x63CE):
            case (0x63CF):
                return true;

            default:
                return false;

        }
    }
}
