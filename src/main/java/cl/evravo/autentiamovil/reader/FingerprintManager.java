/*
 * Chooses a fingerprint reader driver class, which is a subclass of this abstract type, then
 * creates an instance and binds it to an Activity. Both factories share the chosen Class through a
 * static cache. getInstance fills the cache once from the class name saved in preferences.
 * getFingerprintManagerInstanceFromVendorId overwrites the cache from the vendor IDs of attached
 * USB devices, and when the saved class changes it clears stored audits and evidences and rewrites
 * the preference. Each call returns a new instance, and subclasses supply device discovery,
 * permission handling and reader access.
 */
package cl.evravo.autentiamovil.reader;

import android.app.Activity;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Log;

import cl.evravo.autentiamovil.preferences.EvravoPreferences;
import cl.evravo.autentiamovil.preferences.KeyPreferences;
import cl.evravo.autentiamovil.reader.eikon.EikonManager;
import cl.evravo.autentiamovil.reader.uareu.UareUManager;
import cl.evravo.autentiamovil.reader.ralletix.RalletixManager;
import cl.evravo.autentiamovil.realmObjects.Auditoria_;
import cl.evravo.autentiamovil.realmObjects.Evidence_;

import java.util.Collection;

public abstract class FingerprintManager {

    private static final String TAG = "USBManager";

    /**
     * Process-wide cache of the selected driver class. It is null until a factory resolves it, and
     * once it is set getInstance no longer reads preferences.
     */
    private static Class<?> mUsbFingerprintClass;

    private static final Class<?> UAREU_FINGERPRINT_CLASS = UareUManager.class;
    private static final Class<?> EIKON_FINGERPRINT_CLASS = EikonManager.class;
    private static final Class<?> RALLETIX_FINGERPRINT_CLASS = RalletixManager.class;

    /**
     * Set by both factories right after construction and before the instance is returned, so
     * subclasses can rely on it once they are handed out.
     */
    protected Activity mActivity;

    public static FingerprintManager getInstance(Activity activity){
        FingerprintManager fingerprintManager;
        try {

            // The unsynchronized check skips the lock once the cache is filled. The re-check
            // inside the lock keeps two racing threads from both resolving the class.
            if(mUsbFingerprintClass == null) {
                synchronized (FingerprintManager.class) {

                    EvravoPreferences mEvravoPreferences = new EvravoPreferences(activity);


                    if (mUsbFingerprintClass == null) {

                        String conf = mEvravoPreferences.getString(KeyPreferences.FINGERPRINT_READER_CONTROLLER_CLASS);

                        // The preference must hold the fully qualified name of a subclass with a
                        // no-argument constructor. An unknown name ends in the RuntimeException
                        // below.
                        mUsbFingerprintClass = Class.forName(conf);
                        Log.i(TAG, "USB_CONTROLLER_CLASS = " + conf);
                    }

                }
            }
            // Instantiation happens outside the lock, so every caller gets its own object from the
            // no-argument constructor.
            fingerprintManager = (FingerprintManager) mUsbFingerprintClass.newInstance();
            fingerprintManager.setActivity(activity);
            return fingerprintManager;
        } catch ( ClassNotFoundException | InstantiationException | IllegalAccessException e ) {
            // All three reflection failures become one unchecked exception with a fixed message.
            throw new RuntimeException("Error en configuración de huellero");
        }
    }

    public static FingerprintManager getFingerprintManagerInstanceFromVendorId(UsbManager usbManager, Activity activity) {
        boolean update = false;

        Collection<UsbDevice> deviceList = usbManager.getDeviceList().values();

        EvravoPreferences mEvravoPreferences = new EvravoPreferences(activity);

        // The saved name is read only while nothing is cached. If a class is already cached,
        // storedClass stays null, so any update below counts as a change and rewrites preferences.
        String storedClass = mUsbFingerprintClass == null ? mEvravoPreferences.getString(KeyPreferences.FINGERPRINT_READER_CONTROLLER_CLASS) : null;

        // Every attached device is scanned, and a later match overwrites an earlier one, so with
        // several known readers attached the last match in iteration order wins.
        for (UsbDevice device : deviceList) {

            // Other vendor IDs fall to default and leave the cache untouched. If nothing matches,
            // update stays false and the cache keeps its old value, possibly null.
            switch (device.getVendorId()) {

                case 0x147E:
                    //EIKON
                    if (mUsbFingerprintClass == null || mUsbFingerprintClass != EIKON_FINGERPRINT_CLASS){
                        mUsbFingerprintClass = EIKON_FINGERPRINT_CLASS;
                        update = true;
                    }
                    break;
                case 0x05BA:
                    //UAREU
                    if(mUsbFingerprintClass == null || mUsbFingerprintClass != UAREU_FINGERPRINT_CLASS){
                        mUsbFingerprintClass = UAREU_FINGERPRINT_CLASS;
                        update = true;
                    }
                    break;
                case 0x28E9:
                    //RALLETIX
                    if(mUsbFingerprintClass == null || mUsbFingerprintClass != RALLETIX_FINGERPRINT_CLASS){
                        mUsbFingerprintClass = RALLETIX_FINGERPRINT_CLASS;
                        update = true;
                    }
                    break;
                default:
                    break;
            }
        }

        // Switching to a different class deletes all stored audits and evidences, saves the new
        // class name, and resets DATA_CONFIGURATION and FIRST_START to fixed values. Example: the
        // cache is empty, EikonManager is saved, and a device with vendor 0x05BA is attached. Then
        // update is true and the names differ, so the data is wiped.
        if(update && !mUsbFingerprintClass.getName().equals(storedClass)){
            Auditoria_.deleteAllAudit();
            Evidence_.deleteAllEvidences();
            mEvravoPreferences.setString(KeyPreferences.FINGERPRINT_READER_CONTROLLER_CLASS, mUsbFingerprintClass.getName());
            mEvravoPreferences.setString(KeyPreferences.DATA_CONFIGURATION, "00001");
            mEvravoPreferences.setString(KeyPreferences.FIRST_START, "false");

        }

        try {

            FingerprintManager fingerprintManager = null;

            // With no cached class and no recognized device this returns null, so callers must
            // handle a null manager.
            if (mUsbFingerprintClass != null) {
                fingerprintManager = (FingerprintManager) mUsbFingerprintClass.newInstance();
                fingerprintManager.setActivity(activity);
            }

            return fingerprintManager;

        } catch (IllegalAccessException | InstantiationException e) {
            throw new RuntimeException("Error en configuración de huellero");
        }
    }

    public abstract UsbDevice findSuitableDevice() throws Exception;

    public abstract void requestAccess(int resultCode);

    public abstract void processAccessGrant(int resultCode, Intent intent, FingerprintGrantReceiver grantReceiver);

    public abstract boolean isUsbPresent() throws Exception;

    public abstract boolean isUsbAccessible();

    public abstract FingerprintReader getReader(Activity bindActivity);

    private void setActivity(Activity activity){
        mActivity = activity;
    }
}
