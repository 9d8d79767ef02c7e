package cl.evravo.autentiamovil.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import cl.evravo.autentiamovil.R;

/**
 * Fingers are numbered as in ISO/IEC 19794-2: 0 unknown, 1..5 right thumb..little,
 * 6..10 left thumb..little. The drawable arrays are indexed that way.
 */
public class Utils {

    /** Overlays for the two-hands image (R.drawable.hands). */
    public static final int[] dedosDrawables = {R.drawable.hands,
            R.drawable.d01_left, R.drawable.d02_left, R.drawable.d03_left, R.drawable.d04_left, R.drawable.d05_left,
            R.drawable.d06_right, R.drawable.d07_right, R.drawable.d08_right, R.drawable.d09_right, R.drawable.d10_right};

    /** Overlays for the one-hand images (mano_derecha, mano_izquierda); 0 draws no finger. */
    public static final int[] dedosDrawablesNfc = {R.drawable.mano_derecha,
            R.drawable.green_finger_01, R.drawable.green_finger_02, R.drawable.green_finger_03, R.drawable.green_finger_04,
            R.drawable.green_finger_05, R.drawable.green_finger_06, R.drawable.green_finger_07, R.drawable.green_finger_08,
            R.drawable.green_finger_09, R.drawable.green_finger_10};

    /** Overlays for the enrolment image (R.drawable.enrollment_hands). */
    public static final int[] fingersForEnrollment = {R.drawable.enrollment_hands,
            R.drawable.enroll_right_thumb_finger, R.drawable.enroll_right_index_finger, R.drawable.enroll_right_middle_finger,
            R.drawable.enroll_right_ring_finger, R.drawable.enroll_right_little_finger,
            R.drawable.enroll_left_thumb_finger, R.drawable.enroll_left_index_finger, R.drawable.enroll_left_middle_finger,
            R.drawable.enroll_left_ring_finger, R.drawable.enroll_left_little_finger};

    private static final String[] NOMBRES_DEDOS = {"desconocido",
            "pulgar derecho", "índice derecho", "medio derecho", "anular derecho", "meñique derecho",
            "pulgar izquierdo", "índice izquierdo", "medio izquierdo", "anular izquierdo", "meñique izquierdo"};

    private static final char[] HEX = "0123456789abcdef".toCharArray();
    private static final SecureRandom RANDOM = new SecureRandom();

    /** Chilean RUT check digit (modulo 11); 'k' counts as 'K'. */
    public static boolean validaRutDV(int rut, char dv) {
        int suma = 0;
        int factor = 2;
        for (int r = rut; r > 0; r /= 10) {
            suma += (r % 10) * factor;
            factor = factor == 7 ? 2 : factor + 1;
        }
        int resto = 11 - (suma % 11);
        char esperado = resto == 11 ? '0' : resto == 10 ? 'K' : (char) ('0' + resto);
        return Character.toUpperCase(dv) == esperado;
    }

    public static String convertStreamToString(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = is.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        is.close();
        return out.toString("UTF-8");
    }

    /** PNG bytes of the bitmap. */
    public static byte[] bitmapToByteArray(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Tries left from a verify status word 63Cx; 0 for any other. */
    public static int returnCurrentAttempt(int sw) {
        return (sw & 0xFFF0) == 0x63C0 ? sw & 0x0F : 0;
    }

    /** The card refused the verification: blocked (6983) or no tries left (63C0). */
    public static boolean checkBlocked(int sw) {
        return sw == 0x6983 || sw == 0x63C0;
    }

    /**
     * Turns a matcher dissimilarity score (0 best, Integer.MAX_VALUE no match) into the number of
     * decimal digits of its false match rate: 5 means a rate of 1 in 100000 or better.
     */
    public static int simpleScore(int score) {
        if (score <= 0) {
            return 10;
        }
        return (int) Math.floor(Math.log10((double) Integer.MAX_VALUE / score));
    }

    public static String getTrackID() {
        return UUID.randomUUID().toString();
    }

    public static byte[] readByteFile(String path) throws IOException {
        File file = new File(path);
        byte[] data = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(data);
        }
        return data;
    }

    /** A zip holding files.get(i) under names[i]. */
    public static byte[] zipBytes(String[] names, List<byte[]> files) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (int i = 0; i < names.length; i++) {
                zip.putNextEntry(new ZipEntry(names[i]));
                zip.write(files.get(i));
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }

    public static String traslateFingerIdToFingerDescription(int dedo) {
        return dedo >= 1 && dedo <= 10 ? NOMBRES_DEDOS[dedo] : NOMBRES_DEDOS[0];
    }

    /**
     * ISO/IEC 19785-3 finger subtype (bit 0 right, bit 1 left, bits 2-4: 1 thumb .. 5 little)
     * to the finger number 1..10, or 0 when it names no finger.
     */
    public static int convertFingerIndexFromISO19785_3ToFingerImagesIndex(int subtype) {
        int mano = subtype & 0x03;
        int dedo = (subtype >> 2) & 0x07;
        if (dedo < 1 || dedo > 5 || (mano != 1 && mano != 2)) {
            return 0;
        }
        return mano == 1 ? dedo : dedo + 5;
    }

    /** The finger byte of a CI 2025 template holds the ISO/IEC 19785-3 subtype. */
    public static int decodeMOCFingerForCI2025(byte finger) {
        return finger & 0xFF;
    }

    public static String SHA1(String text) throws UnsupportedEncodingException {
        return asHex(sha(text.getBytes("UTF-8")));
    }

    /** SHA-1 of the parts, in order. */
    public static byte[] sha(byte[]... parts) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            for (byte[] part : parts) {
                md.update(part);
            }
            return md.digest();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Null arrays are skipped. */
    public static byte[] concatArrays(byte[]... arrays) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] a : arrays) {
            if (a != null) {
                out.write(a, 0, a.length);
            }
        }
        return out.toByteArray();
    }

    public static byte[] xorBytes(byte[] a, byte[] b) {
        byte[] r = new byte[a.length];
        for (int i = 0; i < a.length; i++) {
            r[i] = (byte) (a[i] ^ b[i]);
        }
        return r;
    }

    public static byte[] randomBytes(int n) {
        byte[] r = new byte[n];
        RANDOM.nextBytes(r);
        return r;
    }

    public static byte[] copySlice(byte[] src, int offset, int length) {
        return Arrays.copyOfRange(src, offset, offset + length);
    }

    /** Lowercase hex, two digits a byte. */
    public static String bytesAsHex(byte[] bytes) {
        char[] r = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            r[2 * i] = HEX[(bytes[i] >> 4) & 0x0F];
            r[2 * i + 1] = HEX[bytes[i] & 0x0F];
        }
        return new String(r);
    }

    public static String asHex(byte[] bytes) {
        return bytesAsHex(bytes);
    }

    public static short uint8(byte b) {
        return (short) (b & 0xFF);
    }

    /** The low byte, unsigned. */
    public static short uint8(long v) {
        return (short) (v & 0xFF);
    }

    /** Big-endian value of two bytes; each argument is masked to its low byte. */
    public static int uint16(int hi, int lo) {
        return ((hi & 0xFF) << 8) | (lo & 0xFF);
    }
}
