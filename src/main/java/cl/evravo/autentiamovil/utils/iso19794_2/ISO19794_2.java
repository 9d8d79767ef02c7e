package cl.evravo.autentiamovil.utils.iso19794_2;

/**
 * Finger positions: ISO/IEC 19794-2 numbers them 1 (right thumb) to 5 (right little finger) and 6
 * (left thumb) to 10 (left little finger).
 */
public class ISO19794_2 {

    /**
     * The finger of a match-on-card template: its ISO/IEC 19785-3 subtype (bit 0 right, bit 1 left,
     * bits 2-4 thumb 1 to little finger 5) as a finger position, or 0 when it names no finger.
     */
    public static int decodeMOCFingerPos(int subtype) {
        int hand = subtype & 0x03;
        int finger = (subtype >> 2) & 0x07;
        if (finger < 1 || finger > 5 || (hand != 1 && hand != 2)) {
            return 0;
        }
        return hand == 1 ? finger : finger + 5;
    }

    /** Flags indexed by finger position (index 0 unused), set for the two fingers given. */
    public static boolean[] traslateIsoToBooleanArray(int finger1, int finger2) {
        boolean[] fingers = new boolean[11];
        for (int finger : new int[] { finger1, finger2 }) {
            if (finger >= 1 && finger <= 10) {
                fingers[finger] = true;
            }
        }
        return fingers;
    }
}
