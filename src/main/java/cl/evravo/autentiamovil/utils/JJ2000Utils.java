/*
 * Passes JPEG input straight back; otherwise it runs JJ2000's decoding chain by hand, from header
 * and bitstream through the inverse wavelet and component transforms, plus colour mapping for JP2
 * files. It then scales each tile's samples to 8 bits in whole-image planes, packs them as ARGB
 * and compresses a Bitmap to JPEG.
 */
package cl.evravo.autentiamovil.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import colorspace.ColorSpace;
import jj2000.j2k.codestream.HeaderInfo;
import jj2000.j2k.codestream.reader.BitstreamReaderAgent;
import jj2000.j2k.codestream.reader.HeaderDecoder;
import jj2000.j2k.decoder.DecoderSpecs;
import jj2000.j2k.fileformat.reader.FileFormatReader;
import jj2000.j2k.image.BlkImgDataSrc;
import jj2000.j2k.image.Coord;
import jj2000.j2k.image.DataBlkInt;
import jj2000.j2k.image.ImgDataConverter;
import jj2000.j2k.image.invcomptransf.InvCompTransf;
import jj2000.j2k.io.RandomAccessIO;
import jj2000.j2k.util.ISRandomAccessIO;
import jj2000.j2k.util.ParameterList;
import jj2000.j2k.wavelet.synthesis.InverseWT;

/**
 * JPEG 2000 images of the ID card (portrait, signature) to JPEG, with the pure-Java JJ2000 decoder.
 */
public class JJ2000Utils {

    /**
     * Quality passed to Bitmap.compress, on its 0 to 100 scale.
     */
    private static final int JPEG_QUALITY = 90;

    /** The defaults of JJ2000's own decoder, with its messages off. */
    private static final String[] DECODER_DEFAULTS = {
            "rate", "-1", "nbytes", "-1", "parsing", "on", "ncb_quit", "-1", "l_quit", "-1", "m_quit", "-1",
            "poc_quit", "off", "one_tp", "off", "comp_transf", "on", "debug", "off", "cdstr_info", "off",
            "nocolorspace", "off", "colorspace_debug", "off", "Cer", "on", "Cverber", "on", "verbose", "off"};

    /**
     * Decodes a JP2 file or a bare codestream (gray or the first three components as RGB, 8 bits)
     * and encodes it as JPEG. Data that already is JPEG comes back unchanged.
     */
    public static byte[] jp2ToJpeg(byte[] jp2) throws Exception {
        // FF D8 is the JPEG start-of-image marker; the length check keeps shorter input from
        // indexing past its end, and such input goes on to the decoder.
        if (jp2.length > 1 && (jp2[0] & 0xFF) == 0xFF && (jp2[1] & 0xFF) == 0xD8) {
            return jp2;
        }
        ParameterList defaults = new ParameterList();
        // The array holds name, value pairs, so it is stepped two at a time and its length must
        // stay even.
        for (int i = 0; i < DECODER_DEFAULTS.length; i += 2) {
            defaults.put(DECODER_DEFAULTS[i], DECODER_DEFAULTS[i + 1]);
        }
        // the decoder's parts read some values from the list of defaults itself
        ParameterList pl = new ParameterList(defaults);

        RandomAccessIO in = new ISRandomAccessIO(new ByteArrayInputStream(jp2));
        FileFormatReader ff = new FileFormatReader(in);
        // readFileFormat tells a JP2 file from a bare codestream; only for JP2 must the stream be
        // moved to the first codestream before the header decoder reads it.
        ff.readFileFormat();
        if (ff.JP2FFUsed) {
            in.seek(ff.getFirstCodeStreamPos());
        }
        HeaderInfo hi = new HeaderInfo();
        HeaderDecoder hd = new HeaderDecoder(in, pl, hi);
        DecoderSpecs specs = hd.getDecoderSpecs();
        int[] depth = new int[hd.getNumComps()];
        for (int c = 0; c < depth.length; c++) {
            depth[c] = hd.getOriginalBitDepth(c);
        }
        BitstreamReaderAgent reader = BitstreamReaderAgent.createInstance(in, hd, pl, specs, false, hi);
        InverseWT wavelet = InverseWT.createInstance(
                hd.createDequantizer(hd.createROIDeScaler(hd.createEntropyDecoder(reader, pl), pl, specs), depth, specs), specs);
        wavelet.setImgResLevel(reader.getImgRes());
        BlkImgDataSrc src = new InvCompTransf(new ImgDataConverter(wavelet, 0), specs, depth, pl);
        // Only JP2 files carry colour boxes; they apply channel definitions first, then
        // resampling, palette expansion and colour-space mapping.
        if (ff.JP2FFUsed) {
            ColorSpace cs = new ColorSpace(in, hd, pl);
            src = hd.createColorSpaceMapper(hd.createPalettizedColorSpaceMapper(
                    hd.createResampler(hd.createChannelDefinitionMapper(src, cs), cs), cs), cs);
        }

        int w = src.getImgWidth();
        int h = src.getImgHeight();
        // Three or more components become RGB from the first three; one or two become gray from
        // the first.
        int nc = src.getNumComps() >= 3 ? 3 : 1;
        int[][] planes = new int[nc][w * h];
        Coord tiles = src.getNumTiles(null);
        DataBlkInt blk = new DataBlkInt();
        for (int ty = 0; ty < tiles.y; ty++) {
            for (int tx = 0; tx < tiles.x; tx++) {
                src.setTile(tx, ty);
                int tile = src.getTileIdx();
                for (int c = 0; c < nc; c++) {
                    blk.ulx = 0;
                    blk.uly = 0;
                    blk.w = src.getTileCompWidth(tile, c);
                    blk.h = src.getTileCompHeight(tile, c);
                    // getInternCompData may return a progressive block; asking again until
                    // progressive is false gives the final samples.
                    do {
                        blk = (DataBlkInt) src.getInternCompData(blk, c);
                    } while (blk.progressive);
                    int ox = src.getCompULX(c) - src.getImgULX();
                    int oy = src.getCompULY(c) - src.getImgULY();
                    int bits = src.getNomRangeBits(c);
                    int fb = src.getFixedPoint(c);
                    int max = (1 << bits) - 1;
                    for (int y = 0; y < blk.h; y++) {
                        for (int x = 0; x < blk.w; x++) {
                            // Samples come signed with fb fraction bits; dropping those bits and
                            // adding half the range undoes the level shift, e.g. with 8 bits and
                            // fb 0, -128 becomes 0 and 127 becomes 255.
                            int v = (blk.data[blk.offset + y * blk.scanw + x] >> fb) + (1 << (bits - 1));
                            v = v < 0 ? 0 : Math.min(v, max);
                            // Scales to 8 bits: a 12-bit 4095 becomes 4095 >> 4 = 255, and a 1-bit
                            // 1 becomes 1 << 7 = 128.
                            planes[c][(oy + y) * w + ox + x] = bits > 8 ? v >> (bits - 8) : v << (8 - bits);
                        }
                    }
                }
            }
        }

        int[] argb = new int[w * h];
        for (int i = 0; i < argb.length; i++) {
            // With one plane, nc - 1 is 0, so gray 200 gives 0xFFC8C8C8; with three, planes 0, 1
            // and 2 fill red, green and blue.
            argb[i] = 0xFF000000 | planes[0][i] << 16 | planes[nc == 3 ? 1 : 0][i] << 8 | planes[nc - 1][i];
        }
        Bitmap bitmap = Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        // Once compressed the pixels are no longer needed, so the bitmap's memory is released
        // right away.
        bitmap.recycle();
        return out.toByteArray();
    }
}
