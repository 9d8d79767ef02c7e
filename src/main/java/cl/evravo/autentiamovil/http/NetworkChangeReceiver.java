/*
 * Keeps the last known connection state in this receiver instance and constructs SyncNow only when
 * a broadcast finds a connection after a disconnected or initial state.
 */
package cl.evravo.autentiamovil.http;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cl.evravo.autentiamovil.helper.DeviceHelper;
import cl.evravo.autentiamovil.sync.onrequest.SyncNow;

/**
 * Watches the connection; when the device comes back online, pending evidence is synchronised.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {
    private static final String TAG = "NetworkChangeReceiver";
    /**
     * Starts false, so the first connected broadcast this instance sees also triggers a sync.
     */
    private boolean isConnected = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (DeviceHelper.hasConnection(context)) {
            if (!isConnected) {
                Log.v(TAG, "Now you are connected to Internet!");
                isConnected = true;
                // Created once per offline-to-online change; later connected broadcasts are
                // ignored until a disconnect resets the flag.
                new SyncNow(context);
            }
        } else {
            isConnected = false;
        }
    }
}
