package cl.evravo.autentiamovil.utils.iso19794_2;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * An ISO/IEC 19794-2:2005 finger minutiae record, and its first view in the compact card format
 * used for match-on-card.
 */
public class ISOFMR {

    public static class View {
        public Minutia[] minutiae;
    }

    /** Position in pixels, type 1 ridge ending / 2 bifurcation, angle in 256ths of a turn, quality 0-100. */
    public static class Minutia {
        public int type;
        public int x;
        public int y;
        public int angle;
        public int quality;
    }

    public View[] views;
    /** Set by convertToCC. */
    public byte[] ccStraight;

    /** Resolution in pixels per centimetre. */
    private int mXResolution;
    private int mYResolution;

    public ISOFMR(byte[] data) throws ISOError {
        try {
            ByteBuffer record = ByteBuffer.wrap(data);
            if (record.getInt() != 0x464D5200 || record.getInt() != 0x20323000) {
                throw new ISOError("not an ISO/IEC 19794-2:2005 finger minutiae record");
            }
            // record length, capture equipment, image size
            record.position(record.position() + 10);
            mXResolution = record.getShort() & 0xffff;
            mYResolution = record.getShort() & 0xffff;
            if (mXResolution == 0 || mYResolution == 0) {
                throw new ISOError("record without resolution");
            }
            views = new View[record.get() & 0xff];
            record.get();
            for (int v = 0; v < views.length; v++) {
                // finger position, view number and impression type, finger quality
                record.position(record.position() + 3);
                views[v] = new View();
                views[v].minutiae = new Minutia[record.get() & 0xff];
                for (int i = 0; i < views[v].minutiae.length; i++) {
                    Minutia minutia = new Minutia();
                    int typeAndX = record.getShort() & 0xffff;
                    minutia.type = typeAndX >> 14;
                    minutia.x = typeAndX & 0x3fff;
                    minutia.y = record.getShort() & 0x3fff;
                    minutia.angle = record.get() & 0xff;
                    minutia.quality = record.get() & 0xff;
                    views[v].minutiae[i] = minutia;
                }
                // extended data
                int extended = record.getShort() & 0xffff;
                record.position(record.position() + extended);
            }
        } catch (BufferUnderflowException | IllegalArgumentException e) {
            throw new ISOError("truncated finger minutiae record");
        }
    }

    /**
     * Compact card format of the first view: 3 bytes per minutia, x and y in 0.1 mm (at most 255)
     * and type in the top 2 bits over the angle in 64ths of a turn.
     */
    public void convertToCC() {
        Minutia[] minutiae = views.length > 0 ? views[0].minutiae : new Minutia[0];
        ccStraight = new byte[3 * minutiae.length];
        for (int i = 0; i < minutiae.length; i++) {
            ccStraight[3 * i] = (byte) Math.min(255, Math.round(minutiae[i].x * 100f / mXResolution));
            ccStraight[3 * i + 1] = (byte) Math.min(255, Math.round(minutiae[i].y * 100f / mYResolution));
            ccStraight[3 * i + 2] = (byte) (minutiae[i].type << 6 | ((minutiae[i].angle + 2) >> 2) & 0x3f);
        }
    }
}
