/*
 * Flattens a bitmap into one grayscale byte per pixel, in row-major order, each byte being the
 * average of that pixel's red, green and blue channels.
 */
package cl.evravo;

import android.graphics.Bitmap;
import android.graphics.Color;

public class ImageUtils {

    public static byte[] bitmapToByteArray(Bitmap data){
        byte[] buffer = new byte[data.getHeight() * data.getWidth()];
        int index = 0;
        for(int y=0; y<data.getHeight(); y++){
            for(int x=0; x<data.getWidth(); x++){
                int px = data.getPixel(x, y);
                buffer[index++] = RGB2L(px);
            }
        }
        return buffer;
    }

    private static byte RGB2L(int color){
        // The average stays within 0–255, but values above 127 come out negative once cast to a
        // signed byte.
        return (byte)((Color.red(color)+Color.green(color)+Color.blue(color))/3);
    }
}
