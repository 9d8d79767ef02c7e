/*
 * Finds an attached fingerprint reader by matching the USB devices the system reports against the
 * filters in the uareu device-filter resource, and builds the FingerprintManager steps on that
 * search. Presence checks, permission checks, access requests and reader creation all go through
 * findSuitableDevice, which throws when nothing matches. isUsbAccessible also asks UsbManager
 * whether the app already holds permission for the matched device. An access request launches
 * UsbDeviceAccessRequestActivity, and processAccessGrant maps its result to granted, denied or
 * error on a FingerprintGrantReceiver.
 */
package cl.evravo.autentiamovil.reader.uareu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import cl.evravo.autentiamovil.R;
import cl.evravo.autentiamovil.reader.FingerprintGrantReceiver;
import cl.evravo.autentiamovil.reader.FingerprintManager;
import cl.evravo.autentiamovil.reader.FingerprintReader;
import cl.evravo.autentiamovil.ui.activity.UsbDeviceAccessRequestActivity;
import cl.evravo.autentiamovil.usb.DeviceFilter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class UareUManager extends FingerprintManager {

    @Override
    public boolean isUsbPresent() throws Exception {
        // Returns true or throws, because the search never returns null.
        return findSuitableDevice() != null;
    }

    @Override
    public boolean isUsbAccessible() {
        UsbManager manager = (UsbManager) mActivity.getSystemService(Context.USB_SERVICE);
        UsbDevice device = null;
        try {
            device = findSuitableDevice();
        }catch (Exception e){
        }

        // False when no device matched, since the swallowed exception leaves device null, or when
        // permission has not been granted yet.
        return device != null && manager.hasPermission(device);
    }

    @Override
    public void requestAccess(int targetResultCode) {
        Intent requestUsbAccess = new Intent(this.mActivity, UsbDeviceAccessRequestActivity.class);

        UsbDevice device = null;
        try {
            device = findSuitableDevice();
        }catch (Exception e){
        }

        // The extra is null when no device matched.
        requestUsbAccess.putExtra("USB_DEVICE", device);
        this.mActivity.startActivityForResult(requestUsbAccess, targetResultCode);
    }

    @Override
    public void processAccessGrant(int resultCode, Intent data, FingerprintGrantReceiver receiver) {
        // Granted only for RESULT_OK with a USB_DEVICE extra present; a null intent or a missing
        // extra is denied, and other result codes are errors.
        if (resultCode == Activity.RESULT_OK) {
            // check if we got permission for the device
            if(data == null){
                receiver.onFingerprintAccessDenied();
            }else {
                boolean granted = data.getParcelableExtra("USB_DEVICE")!=null;
                if (granted) {
                    receiver.onFingerprintAccessGranted();
                } else{
                    receiver.onFingerprintAccessDenied();
                }
            }
        } else {
            receiver.onFingerprintAccessError();
        }
    }

    @Override
    public FingerprintReader getReader(Activity activity) {
        UsbManager manager = (UsbManager) mActivity.getSystemService(Context.USB_SERVICE);

        FingerprintReader fr = new UareUReader(activity,manager);
        UsbDevice device = null;
        try{
            device = findSuitableDevice();
        }catch (Exception e){
        }

        // Null when no matching device is attached, even though a reader object was created above.
        if(device != null) {
            return fr;
        }
        else{
            return null;
        }

    }


    @Override
    public UsbDevice findSuitableDevice() throws Exception{

        UsbManager manager = (UsbManager) mActivity.getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> deviceList = manager.getDeviceList();
        Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
        while (deviceIterator.hasNext()) {
            UsbDevice device = deviceIterator.next();

            // The filter list is loaded again for each attached device, and the first device that
            // matches any filter is returned.
            List<DeviceFilter> devFilterList = DeviceFilter.getDeviceFilters(mActivity, R.xml.device_filter_uareu);
            Iterator<DeviceFilter> iterator = devFilterList.iterator();
            while (iterator.hasNext()) {
                DeviceFilter filter = iterator.next();
                if (filter.matches(device)) {
                    return device;
                }
            }
        }

        throw new Exception("Error en configuración del huellero");
    }

}
