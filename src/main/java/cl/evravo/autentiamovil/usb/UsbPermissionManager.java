/*
 * One process-wide instance, created lazily under the class lock in getInstance, maps
 * UsbDevice.getDeviceName() to a Permission; updateStatus overwrites that name's entry.
 */
package cl.evravo.autentiamovil.usb;

import android.hardware.usb.UsbDevice;

import java.util.HashMap;
import java.util.Map;

/**
 * Where the app stands on access to each USB device, by device name.
 */
public class UsbPermissionManager {

    /**
     * PENDING is the only value this enum has.
     */
    public enum Permission { PENDING }

    private static UsbPermissionManager sInstance;

    private final Map<String, Permission> mStatus = new HashMap<>();

    public static synchronized UsbPermissionManager getInstance() {
        if (sInstance == null) {
            sInstance = new UsbPermissionManager();
        }
        return sInstance;
    }

    /**
     * Synchronized on the instance, so concurrent calls never touch the HashMap at the same time.
     */
    public synchronized void updateStatus(UsbDevice device, Permission permission) {
        mStatus.put(device.getDeviceName(), permission);
    }
}
