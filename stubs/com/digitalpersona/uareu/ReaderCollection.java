// Stand-in for the DigitalPersona U.are.U SDK (not to be had): the readers attached over USB.
package com.digitalpersona.uareu;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;

public class ReaderCollection extends ArrayList<Reader> {
	private static final long serialVersionUID = 1L;

	private final Context mContext;

	ReaderCollection(Context context) {
		mContext = context;
	}

	/**
	 * Lists again the USB devices Android reports whose vendor is one the SDK drives:
	 * DigitalPersona U.are.U (0x05BA) and Eikon (0x147E).
	 */
	public void GetReaders() throws UareUException {
		clear();
		UsbManager usbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
		for (UsbDevice device : usbManager.getDeviceList().values()) {
			if (device.getVendorId() == 0x05BA || device.getVendorId() == 0x147E) {
				add(new Reader(mContext, device));
			}
		}
	}
}
