/*
 * Locates an attached USB device that matches the Eikon device filter resource and drives the
 * permission flow for it. It checks presence and permission, launches the request activity with
 * the device as an extra, and turns the activity result into a FingerprintGrantReceiver callback.
 * getReader hands out an EikonReader only while a matching device is attached.
 */
package cl.evravo.autentiamovil.reader.eikon;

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

import java.util.List;

public class EikonManager extends FingerprintManager {

	/**
	 * Presence is tested only through findSuitableDevice, which throws when nothing matches, so
	 * with no device this method throws instead of returning false.
	 */
	@Override
	public boolean isUsbPresent() throws Exception {
		return findSuitableDevice() != null;
	}

	@Override
	public boolean isUsbAccessible() {
		// A lookup failure is swallowed; with no device, access is reported as unavailable.
		UsbManager usbManager = (UsbManager) mActivity.getSystemService(Context.USB_SERVICE);
		UsbDevice device = null;
		try {
			device = findSuitableDevice();
		} catch (Exception e) {

		}
		return device != null && usbManager.hasPermission(device);
	}

	/**
	 * The device extra is null when nothing matched; processAccessGrant looks for the same
	 * USB_DEVICE key in the returned data.
	 */
	@Override
	public void requestAccess(int requestCode) {
		Intent intent = new Intent(mActivity, UsbDeviceAccessRequestActivity.class);
		UsbDevice device = null;
		try {
			device = findSuitableDevice();
		} catch (Exception e) {

		}
		intent.putExtra("USB_DEVICE", device);
		mActivity.startActivityForResult(intent, requestCode);
	}

	/**
	 * RESULT_OK with a USB_DEVICE extra means granted. RESULT_OK with no data or no extra means
	 * denied. Any other result code, including a cancelled activity, is reported as an error.
	 */
	@Override
	public void processAccessGrant(int resultCode, Intent data, FingerprintGrantReceiver callback) {
		if (resultCode == Activity.RESULT_OK) {
			if (data != null) {
				if (data.getParcelableExtra("USB_DEVICE") != null) {
					callback.onFingerprintAccessGranted();
				} else {
					callback.onFingerprintAccessDenied();
				}
			} else {
				callback.onFingerprintAccessDenied();
			}
		} else {
			callback.onFingerprintAccessError();
		}
	}

	/**
	 * The reader is built before the device check and dropped when no device matches, so callers
	 * must handle a null result.
	 */
	@Override
	public FingerprintReader getReader(Activity context) {
		UsbManager usbManager = (UsbManager) mActivity.getSystemService(Context.USB_SERVICE);
		EikonReader reader = new EikonReader(context, usbManager);
		UsbDevice device = null;
		try {
			device = findSuitableDevice();
		} catch (Exception e) {

		}
		if (device != null) { return reader; }
		return null;
	}

	/**
	 * Returns the first attached device that matches any filter from the device_filter_eikon
	 * resource; the filter list is reloaded for each device. It never returns null: with no match
	 * it throws.
	 */
	@Override
	public UsbDevice findSuitableDevice() throws Exception {
		UsbManager usbManager = (UsbManager) mActivity.getSystemService(Context.USB_SERVICE);
		// medir que el device sea Eikon compatible y no otro lector.
		for (UsbDevice device : usbManager.getDeviceList().values()) {
			List<DeviceFilter> deviceFilters = DeviceFilter.getDeviceFilters(mActivity, R.xml.device_filter_eikon);

			for (DeviceFilter filter : deviceFilters) {
				if (filter.matches(device)) {
					return device;
				}
			}
		}
		throw new Exception("Error en configuración del huellero");
	}
}
