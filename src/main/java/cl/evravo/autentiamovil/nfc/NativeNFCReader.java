/*
 * Wraps the adapter's reader mode: open enables it for the activity with this object as callback,
 * and Android then calls onTagDiscovered on its own thread for each tag. A tag that supports
 * IsoDep is connected with a long timeout and passed on as an IsoDepConnection. Other tags and
 * failed connects are only logged. close turns reader mode off again.
 */
package cl.evravo.autentiamovil.nfc;

import android.app.Activity;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.util.Log;

import cl.evravo.autentiamovil.utils.smartcardio.SmartCardConnection;
import cl.evravo.autentiamovil.utils.smartcardio.SmartCardError;

import java.io.IOException;
import java.util.Arrays;

/**
 * Reader mode of the phone's NFC, for ISO 14443 A and B cards; each card found is connected as
 * IsoDep and handed over on the NFC thread.
 */
public class NativeNFCReader extends NFCReader implements NfcAdapter.ReaderCallback {

    private static final String TAG = "NativeNFCReader";

    /** Match on card and PACE take seconds on the card. */
    private static final int TIMEOUT_MS = 10000;

    /**
     * Skipping the NDEF check stops Android from probing the card for NDEF content before the
     * callback gets it.
     */
    private static final int READER_FLAGS = NfcAdapter.FLAG_READER_NFC_A | NfcAdapter.FLAG_READER_NFC_B
            | NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK;

    private final Activity mActivity;
    private final NfcAdapter mAdapter;
    /**
     * Set by open before reader mode is enabled, so it is in place by the first onTagDiscovered.
     */
    private ReaderCallback mCallback;

    public NativeNFCReader(Activity activity, NfcAdapter adapter) {
        mActivity = activity;
        mAdapter = adapter;
    }

    @Override
    public void open(ReaderCallback callback) throws IOException {
        if (mAdapter == null) {
            throw new IOException("sin NFC");
        }
        mCallback = callback;
        try {
            // The null extras Bundle leaves reader-mode options, such as the presence-check delay,
            // at the platform defaults.
            mAdapter.enableReaderMode(mActivity, this, READER_FLAGS, null);
        } catch (IllegalStateException e) {
            // reader mode needs the activity in the foreground
            throw new IOException(e);
        }
    }

    @Override
    public void close() {
        if (mAdapter != null) {
            mAdapter.disableReaderMode(mActivity);
        }
    }

    @Override
    public void onTagDiscovered(Tag tag) {
        IsoDep isoDep = IsoDep.get(tag);
        if (isoDep == null) {
            Log.d(TAG, "tag sin IsoDep");
            return;
        }
        try {
            isoDep.connect();
            isoDep.setTimeout(TIMEOUT_MS);
        } catch (IOException e) {
            Log.d(TAG, "connect: " + e.getMessage());
            return;
        }
        // The connection stays open after this; closing it is left to whoever receives it.
        mCallback.onNewConnection(new IsoDepConnection(isoDep));
    }

    static class IsoDepConnection extends SmartCardConnection {

        private final IsoDep mIsoDep;

        IsoDepConnection(IsoDep isoDep) {
            mIsoDep = isoDep;
        }

        @Override
        public byte[] transmit(byte[] frame, int max) throws SmartCardError {
            try {
                // As with the CCID reader, sends the first max bytes, zero-padded; the answer
                // returned includes the card's status word.
                return mIsoDep.transceive(Arrays.copyOf(frame, max));
            } catch (IOException e) {
                throw new SmartCardError("transceive: " + e.getMessage());
            }
        }

        @Override
        public boolean close() {
            try {
                mIsoDep.close();
                return true;
            } catch (IOException e) {
                // A failed close is reported as false rather than thrown.
                return false;
            }
        }

        @Override
        public IsoDep getIsoDep() {
            return mIsoDep;
        }
    }
}
