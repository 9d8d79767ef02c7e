/*
 * Drives a fingerprint device through the Libapi wrapper. open obtains a device handle, capture
 * polls images into one buffer until one reaches the quality threshold, and close releases the
 * handle. capture and getInfo open the device on demand, and cancelCapture stops polling by
 * clearing isflag and closing the device. getInfo reports the static SERIAL_NUMBER, which stays
 * empty until RalletixManager has found a matching device.
 */
package cl.evravo.autentiamovil.reader.ralletix;

import android.app.Activity;
import android.hardware.usb.UsbManager;
import android.util.Log;

import cl.evravo.autentiamovil.reader.FingerprintImage;
import cl.evravo.autentiamovil.reader.FingerprintInfo;
import cl.evravo.autentiamovil.reader.FingerprintReader;
import cl.evravo.autentiamovil.ralletix.Libapi;

import com.RALLETIX.FPAPI;
import com.digitalpersona.uareu.Reader;

public class RalletixReader extends FingerprintReader {


    private Activity activity;
    private static final String TAG = "RalletixJava";
    private Reader mReader = null;
    private int mDpi = 500;
    /**
     * Handle returned by OpenDevice; 0 means no device is open, and close relies on this.
     */
    private int m_hDevice = 0;

    private Libapi m_cFPAPI = null;
    /**
     * Holds 1 while capture is polling; clearing it ends the loop after the current iteration.
     */
    private int isflag = 0;
    /**
     * Buffer sized by FPAPI.IMAGE_SIZE that GetImage fills on each iteration and
     * createFingerprintImage passes on.
     */
    private byte[] m_image = new byte[FPAPI.IMAGE_SIZE];

    public static String SERIAL_NUMBER = "";

    public RalletixReader(Activity activity, UsbManager manager) {

        super(activity, manager);
        this.activity = activity;
        m_cFPAPI = new Libapi(activity);
    }

    @Override
    public void open() throws Exception {

        m_hDevice = m_cFPAPI.OpenDevice();
        if (m_hDevice == 0) {
            Log.e("INIT_DEVICE", "Ralletix FAIL");
            throw new Exception("Ralletix FAIL");
        }else{
        Log.e("INIT_DEVICE", "Ralletix OK");
        isOpen = true;
    }
    }
    @Override
    public void close() {
        if (m_hDevice != 0) {
            m_cFPAPI.CloseDevice(m_hDevice);
            m_hDevice = 0;
            isOpen = false;
        }
    }

    @Override
    public void cancelCapture() {
        try {
            isflag = 0;
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        } finally {
            this.close();
        }
    }

    @Override
    public void capture(ScanCallback callback) throws Exception{
        if( !isOpen ) {
            open( );
        }
        // Set before polling so that cancelCapture can end the loop by clearing it; if the device
        // stops delivering images, capture returns without calling the callback.
        isflag = 1;

        // stops as soon as the device fails to deliver an image
        while (isflag == 1 && m_cFPAPI.GetImage(m_hDevice, m_image) == 1) {
            // A score of 50 or more accepts the image: 49 polls again, while 50 delivers the image
            // to the callback once and stops.
            int nFakeIndex = m_cFPAPI.GetImageQuality(m_hDevice, m_image);
            if (nFakeIndex >= 50) {
                isflag = 0;
                callback.scanResult(createFingerprintImage());
                break;
            }
        }
    }


    private FingerprintImage createFingerprintImage() {
        return new FingerprintImage(m_image, FPAPI.WIDTH, FPAPI.HEIGHT, this.mDpi);
    }




    @Override
    public void getInfo(InfoCallback callback) throws Exception {
        if( !isOpen ) {
            open( );
        }


            // The version part is built by joining three fixed strings with dots, not from values
            // read from the device.
            FingerprintInfo fi =  new FingerprintInfo(SERIAL_NUMBER, String.format("%s.%s.%s",
                    "description.version.hardware_version.major","description.version.hardware_version.minor","description.version.hardware_version.maintenance"),
                    "reader.ralletix");

            callback.infoResult(fi);
    }

}
