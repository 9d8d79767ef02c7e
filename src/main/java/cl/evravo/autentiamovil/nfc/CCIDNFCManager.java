/*
 * Finds a USB contactless reader by matching each attached device against the CCID filters of an
 * XML resource, and reports its presence and USB permission to the NFC flow. The device is
 * searched again on every call and never cached, so plugging a reader in or out between calls is
 * noticed. Access is asked through UsbDeviceAccessRequestActivity with the device as an extra, and
 * processAccessGrant reads that extra back from the result.
 */
package cl.evravo.autentiamovil.nfc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import cl.evravo.autentiamovil.R;
import cl.evravo.autentiamovil.ui.activity.UsbDeviceAccessRequestActivity;
import cl.evravo.autentiamovil.usb.DeviceFilter;

import java.util.List;

/**
 * A contactless reader on USB (CCID class, e.g. HID OmniKey). Access is the USB permission, asked
 * through UsbDeviceAccessRequestActivity as the fingerprint readers do.
 */
public class CCIDNFCManager extends NFCManager {

    /** True when no such reader is attached. */
    @Override
    public boolean isAdapterMissing() {
        return findSuitableDevice() == null;
    }

    @Override
    public boolean isAdapterAccessible() {
        UsbDevice device = findSuitableDevice();
        return device != null && usbManager().hasPermission(device);
    }

    @Override
    public NFCReader getReader(Activity bindActivity) {
        return new CCIDNFCReader(usbManager(), findSuitableDevice());
    }

    @Override
    public void requestAccess(int requestCode) {
        Intent requestUsbAccess = new Intent(mActivity, UsbDeviceAccessRequestActivity.class);
        requestUsbAccess.putExtra("USB_DEVICE", findSuitableDevice());
        mActivity.startActivityForResult(requestUsbAccess, requestCode);
    }

    @Override
    public void processAccessGrant(int resultCode, Intent data, NFCAccessGrantReceiver receiver) {
        // A cancelled or failed request activity is an error; an OK result without the device
        // extra counts as a denial.
        if (resultCode != Activity.RESULT_OK) {
            receiver.onNFCAccessError();
        } else if (data != null && data.getParcelableExtra("USB_DEVICE") != null) {
            receiver.onNFCAccessGranted();
        } else {
            receiver.onNFCAccessDenied();
        }
    }

    private UsbManager usbManager() {
        return (UsbManager) mActivity.getSystemService(Context.USB_SERVICE);
    }

    /**
     * The first match wins, with devices walked in the UsbManager map's order and filters in
     * resource order. Returns null when nothing matches, and getReader passes that null to
     * CCIDNFCReader, whose open then throws.
     */
    private UsbDevice findSuitableDevice() {
        List<DeviceFilter> filters = DeviceFilter.getDeviceFilters(mActivity, R.xml.device_filter_ccid);
        for (UsbDevice device : usbManager().getDeviceList().values()) {
            for (DeviceFilter filter : filters) {
                if (filter.matches(device)) {
                    return device;
                }
            }
        }
        return null;
    }
}
