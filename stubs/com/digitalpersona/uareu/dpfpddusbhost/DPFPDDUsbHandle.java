// Stand-in for the DigitalPersona U.are.U SDK (not to be had): an open USB device of the host layer.
package com.digitalpersona.uareu.dpfpddusbhost;

import android.hardware.usb.UsbDeviceConnection;

public class DPFPDDUsbHandle {
	public UsbDeviceConnection hConn;
}
