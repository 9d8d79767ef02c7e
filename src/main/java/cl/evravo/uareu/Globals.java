/*
 * A lazily created singleton that lists the DigitalPersona readers attached now through
 * UareUGlobal and finds one by the name in its description. A static helper reads a reader's first
 * supported resolution.
 */
package cl.evravo.uareu;

import android.content.Context;

import com.digitalpersona.uareu.Reader;
import com.digitalpersona.uareu.ReaderCollection;
import com.digitalpersona.uareu.UareUException;
import com.digitalpersona.uareu.UareUGlobal;

/**
 * Shared access to the DigitalPersona readers.
 */
public class Globals {

    /**
     * Mutable and static, so any caller can change the image processing that other users of this
     * field read.
     */
    public static Reader.ImageProcessing DefaultImageProcessing = Reader.ImageProcessing.IMG_PROC_DEFAULT;

    private static Globals sInstance;

    /**
     * Synchronized on the class, so two threads asking at once still get the same single instance.
     */
    public static synchronized Globals getInstance() {
        if (sInstance == null) {
            sInstance = new Globals();
        }
        return sInstance;
    }

    /** The readers attached now; each call lists them again. */
    public ReaderCollection getReaders(Context context) throws UareUException {
        ReaderCollection readers = UareUGlobal.GetReaderCollection(context);
        readers.GetReaders();
        return readers;
    }

    /** The attached reader with this name, or null. */
    public Reader getReader(String name, Context context) throws UareUException {
        // Returns the first reader whose name matches exactly (case-sensitive); later readers with
        // the same name are never reached.
        for (Reader reader : getReaders(context)) {
            if (reader.GetDescription().name.equals(name)) {
                return reader;
            }
        }
        return null;
    }

    /**
     * Indexing position 0 throws ArrayIndexOutOfBoundsException if the reader reports no
     * resolutions.
     */
    public static int GetFirstDPI(Reader reader) {
        return reader.GetCapabilities().resolutions[0];
    }
}
