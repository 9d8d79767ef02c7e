/*
 * Converts fingerprint images between grey-scale raw bytes (one byte per pixel, row-major), WSQ,
 * PNG and Android bitmaps, and offers histogram equalisation and resizing. The WSQ methods wrap
 * the U.are.U Compression object in Start/Finish pairs. The grey methods index pixels as y * width
 * + x and read each byte with & 0xFF so values run 0..255. decompressKCA unpacks a 3-bit delta
 * stream into a fixed 256x360 grey buffer.
 */
package cl.evravo.autentiamovil.utils.wsq;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Log;

import com.digitalpersona.uareu.Compression;
import com.digitalpersona.uareu.UareUException;
import com.digitalpersona.uareu.UareUGlobal;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.Arrays;

public class ImageUtil {

    /**
     * Start must come before the bitrate and compress calls, and the finally block runs Finish
     * even when compression throws. The bitrate arguments 200 and 1 are passed to the library as
     * given.
     */
    public static byte[] rawToWSQ(byte[] image, int width, int height, int dpi, int nbits) throws UareUException {
        Compression comp = UareUGlobal.GetCompression();

        try {
            comp.Start();
            int bitrate_level = 200;
            int q = 1;
            comp.SetWsqBitrate(bitrate_level, q);
            return comp.CompressRaw(image, width, height, dpi, nbits,
                    Compression.CompressionAlgorithm.COMPRESSION_WSQ_NIST);
        } finally {
            comp.Finish();
        }
    }

    /**
     * Any expansion error is printed and rethrown, so raw is only read after ExpandRaw succeeded;
     * Finish runs on both paths.
     */
    public static byte[] wsqToRAW(byte[] imagewsq) throws UareUException {

        Compression comp = UareUGlobal.GetCompression();
        Compression.RawImage raw = null;

        try {
            comp.Start();
            raw = comp.ExpandRaw(imagewsq, Compression.CompressionAlgorithm.COMPRESSION_WSQ_NIST);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            comp.Finish();
        }
        return raw.data;
    }

    /**
     * Builds four bytes per pixel in R, G, B, A memory order, the layout copyPixelsFromBuffer
     * expects for ARGB_8888, with alpha -1 (0xFF) so every pixel is opaque. rawImage must hold at
     * least width*height bytes. The result is PNG data, not a bitmap.
     */
    public static byte[] rawToBitmapByte(byte[] rawImage, int mWidth, int mHeight) {
        byte[] bitData = new byte[mWidth * mHeight * 4];
        int i = 0;
        for (int pix = 0; pix < mWidth * mHeight; ++pix) {
            bitData[i++] = rawImage[pix];
            bitData[i++] = rawImage[pix];
            bitData[i++] = rawImage[pix];
            bitData[i++] = -1;
        }
        Bitmap resultado = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        resultado.copyPixelsFromBuffer(ByteBuffer.wrap(bitData));

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        resultado.compress(Bitmap.CompressFormat.PNG, 100, bos);
        return bos.toByteArray();
    }

    /**
     * Takes grey bytes, not a bitmap, and writes four bytes per pixel: a constant 1 followed by
     * the grey value three times. The result is the array that was filled.
     */
    public static byte[] BitmapToRaw(byte[] rawImage, int mWidth, int mHeight) {
        byte[] bitData = new byte[mWidth * mHeight * 4];
        int i = 0;
        for (int pix = 0; pix < mWidth * mHeight; ++pix) {
            bitData[i++] = (byte) 1;
            bitData[i++] = rawImage[pix];
            bitData[i++] = rawImage[pix];
            bitData[i++] = rawImage[pix];
        }
        return ByteBuffer.wrap(bitData).array();
    }

    /**
     * The & 0xFF maps signed bytes onto bins 0..255, so byte -1 counts in bin 255.
     */
    public static int[] imageHistogram(byte[] greyImage, int width, int height) {
        final int greyLevels = 256;
        int[] histogram = new int[greyLevels];
        int x, y, cor;
        Arrays.fill(histogram, 0);
        for (x = 0; x < width; x++) {
            for (y = 0; y < height; y++) {
                cor = greyImage[y * width + x] & 0xFF;
                histogram[cor]++;
            }
        }
        return histogram;
    }

    /**
     * The output has the input's length; bytes beyond width*height stay 0.
     */
    public static byte[] greyHistogramEqualization(byte[] greyImage, int width, int height) {
        int lut[] = histogramEqualizationLUT(greyImage, width, height);
        byte imageEqualizada[] = new byte[greyImage.length];

        for (int x = 0; x < width; x = x + 1) {
            for (int y = 0; y < height; y = y + 1) {
                imageEqualizada[y * width + x] = (byte)(lut[(greyImage[y * width + x] & 0xff)]);
            }
        }
        return imageEqualizada;
    }

    /**
     * Each grey level maps to the cumulative pixel count up to that level, times 255/n. Example
     * with four pixels, two at 0 and two at 255: lut[0] = 2 * 63.75 = 127 and lut[255] = 4 * 63.75
     * = 255. If width*height is 0, sum * scale is NaN and the cast gives 0 for every level.
     */
    private static int[] histogramEqualizationLUT(byte[] greyImage, int width, int height) {
        int[] histogram = imageHistogram(greyImage, width, height);
        int lut[] = new int[256];

        for(int i = 0; i < 256; i++) {
            lut[i] = 0;
        }

        long sum = 0;
        int n = width * height;
        float scale = (float)(255.0 / n);

        for(int i = 0; i < 256; i++) {
            sum+= histogram[i];
            int valor = (int)(sum * scale);
            // Clamps in case float rounding pushes the full cumulative count above 255.
            if(valor > 255) {
                lut[i] = 255;
            }
            else lut[i] = valor;
        }
        return lut;
    }

    /**
     * Pixels stay in row-major order, with aux as the start index of the current row.
     */
    public static Bitmap grayByteToBitmap(byte[] data, int width, int height){

        int aux = 0;
        int[] pixels = new int[width*height];
        try{
            for(int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Multiplying by 0x010101 copies the grey byte into all three colour bytes,
                    // and 0xFF000000 makes the pixel opaque. For example, 0x80 becomes 0xFF808080.
                    pixels[aux + x] = ((data[aux + x] & 0xFF )*0x010101)|0xFF000000;
                }
                aux += width;
            }
        }catch (Exception ex){
            if(ex.getMessage() != null){
                Log.e("grayByteToBitmap",ex.getMessage());
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * The buffer holds one int per pixel. Each grey value is the truncated mean of the bytes at
     * bit offsets 16, 8 and 0; for example, (30 + 60 + 90) / 3 = 60.
     */
    public static byte[] bitmapToGrayByte(Bitmap bitmap){
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        IntBuffer buffer = IntBuffer.allocate(width * height);
        bitmap.copyPixelsToBuffer(buffer);
        int[] pixels = buffer.array();
        byte[] grayPixels = new byte[pixels.length];
        int red,green, blue;

        for(int x = 0; x < width; x++){
            for(int y = 0; y < height; y++){
                red = (pixels[y*width+x] >> 16) & 0xFF;
                green = (pixels[y*width+x] >> 8) & 0xFF;
                blue = pixels[y*width+x] & 0xFF;
                grayPixels[y*(width)+x] = (byte)((red+green+blue)/3);
            }
        }
        return grayPixels;
    }

    public static  byte[] BitmapToPNG(Bitmap bitmap){
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so Android ignores the quality value 70.
        bitmap.compress(Bitmap.CompressFormat.PNG, 70, stream);

        return stream.toByteArray();
    }


    /**
     * The output is always 256*360 = 92160 bytes. The input is read three bytes at a time with no
     * bounds check, so its length must be a non-zero multiple of 3.
     */
    public static byte[] decompressKCA(byte[] dataRaw) {
        byte[] dataRSL = new byte[256 * 360];

        int n = 0, source = 0, ultimo = 0, data=0, pixel = 128;
        byte escribir = 0x00;
        int[] bytes = new int[8];

        do {
            int b = 8, c = 16;
            // three packed bytes hold eight 3-bit delta codes
            source = (dataRaw[n++] & 0xFF) | (dataRaw[n++] & 0xFF) << b | (dataRaw[n++] & 0xFF) << c;

            // Codes come out lowest bits first, and dividing a non-negative value by 8 matches a
            // right shift by 3.
            for (int i = 0; i < 8; i++) {
                bytes[i] = source & 0x07;
                source /= 8;
            }
            for (int i = 0; i < 8; i++) {
                // Codes 0..3 subtract 64, 22, 8 or 3 and codes 4..7 add them, starting from 128.
                // Codes 7 then 4 give 192, then 195. The sum is never clamped, so only its low
                // byte is stored.
                switch (bytes[i]) {
                    case 0:
                        pixel -= 64;
                        ultimo = pixel;
                        break;
                    case 1:
                        pixel -= 22;
                        ultimo = pixel;
                        break;
                    case 2:
                        pixel -= 8;
                        ultimo = pixel;
                        break;
                    case 3:
                        pixel -= 3;
                        ultimo = pixel;
                        break;
                    case 4:
                        pixel += 3;
                        ultimo = pixel;
                        break;
                    case 5:
                        pixel += 8;
                        ultimo = pixel;
                        break;
                    case 6:
                        pixel += 22;
                        ultimo = pixel;
                        break;
                    case 7:
                        pixel += 64;
                        ultimo = pixel;
                        break;
                    default:
                        break;
                }

                // Once the buffer is full, the extra codes in this group are dropped, but later
                // input bytes are still read.
                if(data == (256*360)){
                    break;
                }

                escribir = (byte) (ultimo & 0xFF);
                dataRSL[data++] = escribir;
            }
        } while (n < dataRaw.length);
        return dataRSL;
    }

    /**
     * Height comes before width in the parameters. Each axis is scaled on its own, so the aspect
     * ratio may change: for 400x200 to 200x200, the scales are 0.5 and 1.0. Filtering is off.
     */
    public static Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
        return resizedBitmap;
    }

    public static Bitmap getResizedBitmap(Bitmap bm, float scale){
        int width = bm.getWidth();
        int height = bm.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(scale,scale);

        Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
        return resizedBitmap;
    }
}
