/*
 * Asks the user for access to the USB device passed under the "USB_DEVICE" extra, then finishes
 * with that device as the result. onCreate reads the device. onResume then does one of three
 * things: it cancels when there is no device, returns at once when access is already held, or
 * registers mUsbReceiver and calls UsbManager.requestPermission. The receiver hands the answer to
 * processDevicePermit, which sets the result and finishes. mCurrentState records whether the
 * request has been issued and survives recreation through the saved instance state, so a rebuilt
 * activity re-registers the receiver instead of asking again.
 */
package cl.evravo.autentiamovil.ui.activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.util.Log;

import androidx.core.content.ContextCompat;

import cl.evravo.autentiamovil.usb.CheckUtils;

/**
 * Utility activity that requests access to the USB device passed in the intent
 * and returns it as the activity result once permission is granted.
 */
public class UsbDeviceAccessRequestActivity extends Activity {
    private static final String TAG = "USB_DEV_ACC_REQ";
    private static final String ACTION_USB_PERMISSION = "evravo.usb.ACTION_USB_PERMISSION";

    /**
     * Progress of the request, stored by its name() in onSaveInstanceState and read back with
     * valueOf in onCreate.
     */
    enum InternalState {
        JUST_STARTED(0), WAITING_FOR_PERMISSION(1);
        // variable to hold the value of the enum:
        private final int mCode;

        private InternalState(int code) {
            mCode = code;
        }
    }

    InternalState mCurrentState = InternalState.JUST_STARTED;
    UsbDevice mUsbDevice = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            final String state = savedInstanceState.getString("CURRENT_STATE");
            mCurrentState = InternalState.valueOf(state);
            // A recreated instance has no registered receiver, and onResume does not ask again in
            // this state, so the receiver must be registered here or the answer would be lost.
            if (mCurrentState == InternalState.WAITING_FOR_PERMISSION) {
                ContextCompat.registerReceiver(this, mUsbReceiver,
                        new IntentFilter(ACTION_USB_PERMISSION), ContextCompat.RECEIVER_NOT_EXPORTED);
            }
        }

        Intent intent = getIntent();
        CheckUtils.isTrue(intent != null).orThrow("intent is null");

        Bundle b = intent.getExtras();
        CheckUtils.isTrue(b != null).orThrow("extras is null");

        // Any other value, or a missing key, leaves mUsbDevice null, which onResume answers with
        // RESULT_CANCELED.
        final Object usbDevice = b.get("USB_DEVICE");
        if (usbDevice instanceof UsbDevice) {
            mUsbDevice = (UsbDevice) usbDevice;
            Log.d(TAG, "device access requested: " + usbDevice);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("CURRENT_STATE", mCurrentState.name());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Only the first resume acts; later resumes, such as the one after the system permission
        // dialog closes, just log, since the answer arrives through the receiver.
        if (mCurrentState.equals(InternalState.JUST_STARTED)) {
            if (mUsbDevice == null) {
                setResult(Activity.RESULT_CANCELED);
                finish();
                return;
            }

            UsbManager mUsbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
            boolean permitted = mUsbManager.hasPermission(mUsbDevice);

            if (permitted) {
                processDevicePermit(mUsbDevice);
            } else {
                // The broadcast is limited to this package so it reaches the not-exported
                // receiver, and FLAG_MUTABLE lets the system add EXTRA_DEVICE and
                // EXTRA_PERMISSION_GRANTED to it.
                PendingIntent mPermissionIntent = PendingIntent.getBroadcast(
                        this, 0, new Intent(ACTION_USB_PERMISSION).setPackage(getPackageName()),
                        PendingIntent.FLAG_MUTABLE);

                // create the intent filter for the permission answer
                IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
                ContextCompat.registerReceiver(this, mUsbReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

                // The state switches before the request, so a save while the system dialog is up
                // records the waiting state.
                mCurrentState = InternalState.WAITING_FOR_PERMISSION;
                mUsbManager.requestPermission(mUsbDevice, mPermissionIntent);
            }
        } else {
            Log.d(TAG, "resuming from request...");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // the receiver is only registered while waiting for permission
        try {
            unregisterReceiver(mUsbReceiver);
        } catch (Exception ignore) {}
    }

    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_USB_PERMISSION.equals(action)) {
                synchronized (this) {
                    // A granted answer must carry the device; a refusal passes null, which
                    // processDevicePermit turns into a result without data.
                    UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        CheckUtils.isTrue(usbDevice != null).orThrow("UsbDevice object is null");
                        processDevicePermit(usbDevice);
                    } else {
                        processDevicePermit(null);
                    }
                }
            }
        }
    };

    /**
     * Always reports RESULT_OK. When access is granted, the data intent carries the device under
     * "USB_DEVICE"; when it is refused, the data is null. Callers must therefore check for the
     * extra rather than the result code.
     */
    protected void processDevicePermit(UsbDevice usbDevice) {
        Intent resultIntent = null;
        if (usbDevice != null) {
            Log.d(TAG, "permission granted for device " + usbDevice);

            resultIntent = new Intent();
            resultIntent.putExtra("USB_DEVICE", usbDevice);
        }

        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }
}
