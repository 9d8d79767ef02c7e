package cl.evravo.autentiamovil.nfc;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.provider.Settings;

/**
 * The phone's own NFC. It needs no runtime permission: access means NFC switched on, and asking for
 * it opens the NFC settings.
 */
public class NativeNFCManager extends NFCManager {

    @Override
    public boolean isAdapterMissing() {
        return NfcAdapter.getDefaultAdapter(mActivity) == null;
    }

    @Override
    public boolean isAdapterAccessible() {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(mActivity);
        return adapter != null && adapter.isEnabled();
    }

    @Override
    public NFCReader getReader(Activity bindActivity) {
        return new NativeNFCReader(bindActivity, NfcAdapter.getDefaultAdapter(bindActivity));
    }

    @Override
    public void requestAccess(int requestCode) {
        mActivity.startActivityForResult(new Intent(Settings.ACTION_NFC_SETTINGS), requestCode);
    }

    /** The settings screen gives no result of its own: what counts is whether NFC is on now. */
    @Override
    public void processAccessGrant(int resultCode, Intent data, NFCAccessGrantReceiver receiver) {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(mActivity);
        if (adapter == null) {
            receiver.onNFCAccessError();
        } else if (adapter.isEnabled()) {
            receiver.onNFCAccessGranted();
        } else {
            receiver.onNFCAccessDenied();
        }
    }
}
