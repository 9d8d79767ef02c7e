// Stand-in for the Ralletix SDK's HostUsb (not to be had): the USB side of FPAPI's native callbacks,
// over Android's UsbManager and bulk transfers.
package com.RALLETIX;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.SystemClock;

public class HostUsb {
    private static final String ACTION_USB_PERMISSION = "com.RALLETIX.USB_PERMISSION";
    private static final int WAIT_MS = 10000;
    private static final int POLL_MS = 100;

    private UsbManager mManager;
    private UsbDevice mDevice;
    private UsbDeviceConnection mConnection;
    private UsbInterface mInterface;
    private UsbEndpoint mIn;
    private UsbEndpoint mOut;

    /** Finds the device and asks for access to it when the app has none; false when it is absent. */
    public boolean AuthorizeDevice(Activity activity, int vid, int pid) {
        mManager = (UsbManager) activity.getSystemService(Context.USB_SERVICE);
        for (UsbDevice device : mManager.getDeviceList().values()) {
            if (device.getVendorId() == vid && device.getProductId() == pid) {
                mDevice = device;
            }
        }
        if (mDevice == null) {
            return false;
        }
        if (!mManager.hasPermission(mDevice)) {
            mManager.requestPermission(mDevice, PendingIntent.getBroadcast(activity, 0,
                    new Intent(ACTION_USB_PERMISSION).setPackage(activity.getPackageName()), PendingIntent.FLAG_IMMUTABLE));
        }
        return true;
    }

    /** Waits up to 10 s for the user to grant the access asked for. */
    public void WaitForInterfaces() {
        for (int waited = 0; waited < WAIT_MS && !mManager.hasPermission(mDevice); waited += POLL_MS) {
            SystemClock.sleep(POLL_MS);
        }
    }

    /** Opens the device and claims its first interface with bulk endpoints both ways: the file descriptor, or -1. */
    public int OpenDeviceInterfaces() {
        if (!mManager.hasPermission(mDevice) || (mConnection = mManager.openDevice(mDevice)) == null) {
            return -1;
        }
        for (int i = 0; i < mDevice.getInterfaceCount() && mInterface == null; i++) {
            UsbInterface usbInterface = mDevice.getInterface(i);
            UsbEndpoint in = null, out = null;
            for (int e = 0; e < usbInterface.getEndpointCount(); e++) {
                UsbEndpoint endpoint = usbInterface.getEndpoint(e);
                if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                        in = endpoint;
                    } else {
                        out = endpoint;
                    }
                }
            }
            if (in != null && out != null && mConnection.claimInterface(usbInterface, true)) {
                mInterface = usbInterface;
                mIn = in;
                mOut = out;
            }
        }
        if (mInterface == null) {
            CloseDeviceInterface();
            return -1;
        }
        return mConnection.getFileDescriptor();
    }

    public void CloseDeviceInterface() {
        if (mConnection != null) {
            if (mInterface != null) {
                mConnection.releaseInterface(mInterface);
            }
            mConnection.close();
        }
        mConnection = null;
        mInterface = null;
    }

    public boolean USBBulkReceive(byte[] buffer, int length, int timeout) {
        return transfer(mIn, buffer, length, timeout);
    }

    public boolean USBBulkSend(byte[] buffer, int length, int timeout) {
        return transfer(mOut, buffer, length, timeout);
    }

    /** Transfers until all length bytes went through; false on an error or a timeout. */
    private boolean transfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        for (int done = 0, n; done < length; done += n) {
            n = mConnection.bulkTransfer(endpoint, buffer, done, length - done, timeout);
            if (n <= 0) {
                return false;
            }
        }
        return true;
    }
}
