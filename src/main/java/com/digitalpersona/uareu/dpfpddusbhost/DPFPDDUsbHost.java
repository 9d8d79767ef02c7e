package com.digitalpersona.uareu.dpfpddusbhost;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DPFPDDUsbHost extends Application {
	/**
	 * Read once at class load, so changing DPTRACE_ON later has no effect on logging.
	 */
	private final static boolean doLogs = IsLogEnabled();
	/**
	 * Revision cache keyed by "name:vid:pid". An entry is stored only after a successful
	 * descriptor read, so a device seen without permission is read again on a later call.
	 */
	static private Map<String, Integer> m5xBcdInfo = new HashMap<String, Integer>(); 
	
	//native function implemented in native code:
	public native static int DPFPDDUsbInit(Object Context);
	
	static private boolean IsLogEnabled(){
		try {
			// A missing or non-numeric property throws and falls through to false. Any non-zero
			// number turns logging on.
			int dwState = Integer.parseInt(System.getProperty("DPTRACE_ON"));
			if (dwState!=0){
				return true;
			}
        } catch (Exception e) {
        }
		return false;
	}
	
	static private void DTRACE(String msg){
		if (doLogs) Log.w("USBHost",msg);
	}
	
	/**
	 * Check and request access rights to device with specified name
	 * 
	 * @param context 
	 *            Application Context
	 * @param permissionIntent 
	 *            Activity Intent to process result of access request by user
	 * @param devname
	 *            Name of USB device (i.e /dev/bus/usb/002/018)
	 * @return *<i>true</i> - device may be used, *<i>false</i> - awaiting user's agreement
	 * @throws 
	 *            DPFPDDUsbException if the device is not found
	 */
	public static boolean DPFPDDUsbCheckAndRequestPermissions(Object context, Object permissionIntent, String devname)
			throws DPFPDDUsbException {
		DTRACE("==> DPFPDDUsbCheckAndRequestPermissions("+devname+")");
		UsbManager usbMngr = (UsbManager) ((Context) context).getSystemService(Context.USB_SERVICE);
		HashMap<String, UsbDevice> DeviceList = usbMngr.getDeviceList();
		Iterator<UsbDevice> DeviceIterator = DeviceList.values().iterator();
		
		// check specified device in the list, request access in foreground 
		UsbDevice usbDev;
		while (DeviceIterator.hasNext()) {
			usbDev = DeviceIterator.next();
			// Suffix match, so a name with extra leading text still matches. The first match
			// decides the result.
			if (devname.endsWith(usbDev.getDeviceName())) {
				if (usbMngr.hasPermission(usbDev)){ 
					DTRACE("<== DPFPDDUsbCheckAndRequestPermissions --> true");
					return true;
				} else { 
					// The request does not block. The user's answer arrives through
					// permissionIntent, so the caller must check again after it is granted.
					usbMngr.requestPermission(usbDev, (PendingIntent)permissionIntent);
					DTRACE("<== DPFPDDUsbCheckAndRequestPermissions --> false");
					return false; 
				}
			}
		}
		DTRACE("DPFPDDUsbCheckAndRequestPermissions: Device " + devname + " not found");
		throw new DPFPDDUsbException(96075807);
	}

	/**
	 * Get list of devices attached via USB port
	 * 
	 * @param context 
	 *            Application Context
	 * @return *<i>list of devices</i>, empty list if no devices are present
	 * @throws 
	 *            DPFPDDUsbException in case of incorrect parameters or unexpected situation
	 */
	public static String[] DPFPDDUsbEnumDevices(Context context) throws DPFPDDUsbException {
		DTRACE("==> DPFPDDUsbEnumDevices("+context.getPackageName()+")");
		UsbManager usbMngr = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		HashMap<String, UsbDevice> DeviceList = usbMngr.getDeviceList();
		Iterator<UsbDevice> DeviceIterator = DeviceList.values().iterator();
		List<String> fp_devs = new ArrayList<String>();
        
		// describe every USB device as a ';'-separated info string
		
		while (DeviceIterator.hasNext()) {
			UsbDevice usbDev =DeviceIterator.next();
			
			StringBuilder devinfo = new StringBuilder();
			devinfo.append("file:");
			
			String devname = usbDev.getDeviceName();
			String vid = String.valueOf(usbDev.getVendorId());
			String pid = String.valueOf(usbDev.getProductId());
			String key = devname +":"+ vid +":"+ pid;
			devinfo.append(devname);
			devinfo.append(";vid:");
			devinfo.append(vid);
			devinfo.append(";pid:");
			devinfo.append(pid);
			devinfo.append(";rev:");
			// read the revision from the raw descriptor and cache the result
			int ver = 0;			
			// Devices with other pids, without permission, or that cannot be opened report rev 0 and are not cached.
			if (m5xBcdInfo.containsKey(key)) {
				ver=m5xBcdInfo.get(key);
			} else {
				if  (  pid.equals("12") || pid.equals("13") || pid.equals("14") ) {
					UsbDeviceConnection tmp = usbMngr.hasPermission(usbDev) ? usbMngr.openDevice(usbDev) : null;
					if (tmp != null){ 
						byte[] raw = tmp.getRawDescriptors();
						// The revision is bytes 12 and 13 of the raw descriptors, high byte first.
						// For example, 1 and 2 give 1*256+2 = 258.
						ver = (raw[12]&0xff)*256+(raw[13]&0xff);
						// The connection is only needed for this read and is closed right away, so
						// the device stays free to open.
						tmp.close();
						m5xBcdInfo.put(key,ver);
					}
				}
			}
			devinfo.append(ver);
			devinfo.append(";serial:");
			String str = usbDev.getSerialNumber();
			// A null serial leaves the field empty rather than writing "null".
			if (str != null) devinfo.append(str);
			devinfo.append(";manufacturer:");
			devinfo.append(usbDev.getManufacturerName());
			devinfo.append(";product:");
			devinfo.append(usbDev.getProductName());
			devinfo.append(";configval:");
			devinfo.append(usbDev.getConfiguration(0).getId());
			devinfo.append(";interface_cnt:");
			devinfo.append(usbDev.getInterfaceCount());
			devinfo.append(';');
			// A null interface or endpoint is skipped but still counted in interface_cnt or
			// endp_cnt, so the counts can exceed the entries listed.
			for (int i=0; i<usbDev.getInterfaceCount(); i++){
				UsbInterface usbIfc = usbDev.getInterface(i);
				if (usbIfc!=null) {
					devinfo.append("interface:");
					devinfo.append(i);
					devinfo.append(";id:");
					devinfo.append(usbIfc.getId());
					devinfo.append(";altsettings:");
					devinfo.append(usbIfc.getAlternateSetting());
					devinfo.append(";class:");
					devinfo.append(usbIfc.getInterfaceClass());
					devinfo.append(";subcl:");
					devinfo.append(usbIfc.getInterfaceSubclass());
					devinfo.append(";proto:");
					devinfo.append(usbIfc.getInterfaceProtocol());
					devinfo.append(";endp_cnt:");
					devinfo.append(usbIfc.getEndpointCount());
					devinfo.append(';');
					for (int j=0; j<usbIfc.getEndpointCount(); j++) {
						UsbEndpoint usbEp=usbIfc.getEndpoint(j);
						if (usbEp!=null) {
							devinfo.append("endp:");
							devinfo.append(j);
							devinfo.append(";addr:");
							devinfo.append(usbEp.getAddress());
							devinfo.append(";attrs:");
							devinfo.append(usbEp.getAttributes());
							devinfo.append(";interval:");
							devinfo.append(usbEp.getInterval());
							devinfo.append(";maxpacksize:");
							devinfo.append(usbEp.getMaxPacketSize());
							devinfo.append(';');
						}
					}
				}
			}
			DTRACE("Device found: " + devinfo.toString());
			fp_devs.add(devinfo.toString());		
		} // DeviceIterator.hasNext()
		// An empty device list gives an empty array, never null.
		String[] ret = new String[fp_devs.size()];
		ret = fp_devs.toArray(ret);
		DTRACE("<== DPFPDDUsbEnumDevices()");
		return ret;
	}
	
    /**
     * Open specified USB device 
     * @param context 
     *            Application Context
     * @param devname
     *            Name of the device (i.e /dev/bus/usb/002/018)
     * @return DPFPDDUsbHandle usbHandle
     * @throws DPFPDDUsbException
     *            If the device is not found, not accessible or cannot be opened
     * @see
     *            DPFPDDUsbCloseDevice
     */
	public static DPFPDDUsbHandle DPFPDDUsbOpenDevice(Context context, String devname)
			throws DPFPDDUsbException {
		DTRACE("==> DPFPDDUsbOpenDevice(" + devname + ")");
		
		DPFPDDUsbHandle usbHandle = new DPFPDDUsbHandle();
		UsbManager usbMngr = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		
		UsbDevice usbDev = null;
		Iterator<UsbDevice> DeviceIterator = usbMngr.getDeviceList().values().iterator();
		boolean bFound=false;
		while (DeviceIterator.hasNext()) {
			UsbDevice d = DeviceIterator.next();
			// Exact match here, unlike the suffix match used when checking permissions.
			if (devname.equals(d.getDeviceName())) {
				DTRACE("Device found");
				usbDev = d;
				bFound = true;
				// A device that is present but not permitted fails with the same code as one that
				// is absent.
				if (!usbMngr.hasPermission(d)){
					DTRACE("DPFPDDUsbOpenDevice: Device " + devname + " - no access right");
					throw new DPFPDDUsbException(96075807);
				}
				break;
			}			
		} // DeviceIterator.hasNext()
		if (!bFound){
			DTRACE("DPFPDDUsbOpenDevice: Device " + devname + " - no device");
			throw new DPFPDDUsbException(96075807);		
		}
		
		DTRACE("openDevice()");
		// The handle now owns this connection. It stays open until DPFPDDUsbCloseDevice is called
		// on it.
		usbHandle.hConn = usbMngr.openDevice(usbDev);  
		
		if (null == usbHandle.hConn) {
			DTRACE("openDevice() --> null");
			throw new DPFPDDUsbException(96075807);
		}
		
		DTRACE("<== DPFPDDUsbOpenDevice() --> <handle>");
		return usbHandle;
	}
		

    /**
     * Close specified USB device
     * Be very careful to use right handle 
     * 
     * @param usbHandle
     *            - Handle of the opened device
     * @see
     *            DPFPDDUsbOpenDevice
     */
	public static void DPFPDDUsbCloseDevice(DPFPDDUsbHandle usbHandle) {
		// Clearing hConn makes a repeated close a no-op.
		if (usbHandle.hConn!=null) {
			usbHandle.hConn.close();
			usbHandle.hConn=null;
		}
	}
	
    /**
     * Return device file descriptor
     * 
     * @param usbHandle
     *            - Handle of the opened device
     * @return file descriptor to be used for communication with device
     * @see       DPFPDDUsbOpenDevice
     */
	public static int DPFPDDUsbGetFD(DPFPDDUsbHandle usbHandle) {
		// Valid only between open and close. After close, hConn is null.
		return usbHandle.hConn.getFileDescriptor();
	}

}
