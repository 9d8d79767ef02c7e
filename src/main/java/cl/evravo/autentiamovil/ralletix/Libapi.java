package cl.evravo.autentiamovil.ralletix;

import android.app.Activity;
import android.util.Log;

import com.RALLETIX.FPAPI;

/**
 * The Ralletix reader calls, through the vendor's FPAPI wrapper. When its native library (the
 * device driver) is not there, each call fails as it does with no device: 0.
 */
public class Libapi {
    private static final String TAG = "Libapi";

    private final FPAPI mFPAPI;

    public Libapi(Activity activity) {
        mFPAPI = new FPAPI(activity);
    }

    /** A device handle, or 0. */
    public int OpenDevice() {
        try {
            return mFPAPI.OpenDevice();
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "OpenDevice: no driver", e);
            return 0;
        }
    }

    public int CloseDevice(int hDevice) {
        try {
            return mFPAPI.CloseDevice(hDevice);
        } catch (UnsatisfiedLinkError e) {
            return 0;
        }
    }

    /** 1 when a 256x360 image was read into pImage. */
    public int GetImage(int hDevice, byte[] pImage) {
        try {
            return mFPAPI.GetImage(hDevice, pImage);
        } catch (UnsatisfiedLinkError e) {
            return 0;
        }
    }

    /** 0 to 100. */
    public int GetImageQuality(int hDevice, byte[] pImage) {
        try {
            return mFPAPI.GetImageQuality(hDevice, pImage);
        } catch (UnsatisfiedLinkError e) {
            return 0;
        }
    }
}
