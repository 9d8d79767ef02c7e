package cl.evravo.autentiamovil.nfc.jmrtdLite.utils;

import android.util.Log;

import cl.evravo.autentiamovil.nfc.jmrtdLite.data.AutBACKeySpec;
import cl.evravo.autentiamovil.nfc.jmrtdLite.service.AutPassportService;

import net.sf.scuba.smartcards.CardServiceException;
import net.sf.scuba.smartcards.CommandAPDU;
import net.sf.scuba.smartcards.ResponseAPDU;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Helpers of the match on card over PACE.
 */
public final class AutMOCUtil {

    /** SELECT by AID, no answer data, of the card's match-on-card application; PACE runs in it. */
    public static final byte[] CUSTOM_INITIAL_SELECT_APDU = new byte[]{
            0x00, (byte) 0xA4, 0x04, 0x0C, 0x10,
            (byte) 0xE8, 0x28, (byte) 0xBD, 0x08, 0x0F, (byte) 0xD2, 0x50, 0x43, 0x68, 0x6C, 0x43, 0x43, 0x2D, 0x65, 0x49, 0x44
    };

    /** The status word a failed exchange is reported with (6F00: no precise diagnosis). */
    private static final byte[] SW_NO_DIAGNOSIS = new byte[]{0x6F, 0x00};

    private AutMOCUtil() {
    }

    /** Sends the command bytes as they are; a failed exchange comes back as status 6F00. */
    public static ResponseAPDU sendAPDUCommand(String tag, AutPassportService service, byte[] apdu) {
        try {
            return service.transmit(new CommandAPDU(apdu));
        } catch (CardServiceException | IllegalArgumentException e) {
            Log.e(tag, "APDU: " + e.getMessage());
            return new ResponseAPDU(SW_NO_DIAGNOSIS);
        }
    }

    /** True when the status word is 9000. */
    public static boolean checkAPDUResponse(String tag, ResponseAPDU response) {
        return checkAPDUResponse(tag, 0x90, 0x00, response);
    }

    public static boolean checkAPDUResponse(String tag, int sw1, int sw2, ResponseAPDU response) {
        boolean match = response != null && response.getSW1() == sw1 && response.getSW2() == sw2;
        Log.d(tag, String.format("SW %s, esperado %02X%02X", response == null ? "-" : Integer.toHexString(response.getSW()), sw1, sw2));
        return match;
    }

    /** mrz: the 24-character key of the QR (document number, birth date, expiry, each with its check digit). */
    public static AutBACKeySpec convertMRZToAutBACKey(String mrz) {
        return new AutBACKeySpec(mrz.substring(0, 9), mrz.substring(10, 16), mrz.substring(17, 23));
    }

    /**
     * The pieces that follow each occurrence of the delimiter, each up to the next one or the end;
     * the bytes before the first occurrence are left out.
     */
    public static List<byte[]> splitByteArrayByDelimiter(byte[] data, byte[] delimiter) {
        List<byte[]> pieces = new ArrayList<>();
        int start = -1;
        for (int i = 0; i <= data.length - delimiter.length; i++) {
            if (Arrays.equals(Arrays.copyOfRange(data, i, i + delimiter.length), delimiter)) {
                if (start >= 0) {
                    pieces.add(Arrays.copyOfRange(data, start, i));
                }
                start = i + delimiter.length;
                i = start - 1;
            }
        }
        if (start >= 0) {
            pieces.add(Arrays.copyOfRange(data, start, data.length));
        }
        return pieces;
    }
}
