package cl.evravo.autentiamovil.nfc;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import cl.evravo.autentiamovil.preferences.EvravoPreferences;
import cl.evravo.autentiamovil.preferences.KeyPreferences;

/**
 * Picks the NFC controller by the class named in the preference NFC_CONTROLLER_CLASS (the phone's
 * own NFC when none is set). The preference is read on every call, so a reader chosen in the
 * settings applies to the next screen.
 */
public abstract class NFCManager {

    private static final String TAG = "NFCManager";

    private static final String DEFAULT_NFC_CLASS = NativeNFCManager.class.getName();

    protected Activity mActivity;

    public static NFCManager getInstance(Activity activity) {
        try {
            String conf = new EvravoPreferences(activity).getString(KeyPreferences.NFC_CONTROLLER_CLASS);
            if (TextUtils.isEmpty(conf)) {
                conf = DEFAULT_NFC_CLASS;
            }
            Log.i(TAG, "NFC_CONTROLLER_CLASS = " + conf);
            NFCManager nfcManager = (NFCManager) Class.forName(conf).newInstance();
            nfcManager.mActivity = activity;
            return nfcManager;
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException | ClassCastException e) {
            throw new RuntimeException("Error en configuración de NFC");
        }
    }

    /** True when there is no reader to use (true ends the verification with DISPOSITIVO_SIN_NFC). */
    public abstract boolean isAdapterMissing();

    /** True when the reader can be used now (NFC on, or USB access granted). */
    public abstract boolean isAdapterAccessible();

    public abstract NFCReader getReader(Activity bindActivity);

    /** Starts whatever gives access; its result goes, through onActivityResult, to processAccessGrant. */
    public abstract void requestAccess(int requestCode);

    public abstract void processAccessGrant(int resultCode, Intent data, NFCAccessGrantReceiver receiver);
}
