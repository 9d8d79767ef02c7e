/*
 * Runs startup checks: it prints every stored preference to standard output, then looks at the
 * vendor id of an attached USB device to name the fingerprint reader type. The UsbManager is
 * fetched once in the constructor. init returns an empty string whatever the checks find.
 */
package cl.evravo.autentiamovil.configuration;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import cl.evravo.autentiamovil.preferences.EvravoPreferences;

import com.digitalpersona.uareu.Reader;

import java.util.Iterator;
import java.util.Map;

public class SetupApplication {
    public static final String SIN_DISPOSITIVOS_CONECTADOS = "Sin dispositivos conectados";
    private EvravoPreferences mPreferences;
    private UsbManager mManager;
    private Reader mReader = null;
    private Context mContext;

    public SetupApplication(Context context){
        this.mContext = context;
        this.mPreferences = new EvravoPreferences(context);
        mManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
    }

    /**
     * verificarProperties returns true in every case, so the reader check always runs, but its
     * result is not used here.
     */
    public String init(){
        if(verificarProperties())
            verificarHuellero();
        return "";
    }

    private boolean verificarProperties() {
        Map<String,?> properties = this.mPreferences.getAll();

        for (Map.Entry<String, ?> entry : properties.entrySet()) {
            System.out.println(entry.getKey() + " : " + entry.getValue());
        }

        return  true;
    }
    /**
     * Only the first value yielded by the device map is examined. Vendor id 5246 gives "Eikon" and
     * 1466 gives "UareU". Any other id gives SIN_DISPOSITIVOS_CONECTADOS, and an empty device list
     * gives "Empty data".
     */
    private String verificarHuellero(){
        Map<String, UsbDevice> deviceList = mManager.getDeviceList();
        Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
        if(deviceIterator.hasNext()){
            UsbDevice device = deviceIterator.next();
            switch (device.getVendorId()){
                case 5246:
                    return "Eikon";
                case 1466:
                    return "UareU";
                default:
                    return SIN_DISPOSITIVOS_CONECTADOS;
            }
        }
        return  "Empty data";
    }
}
