package cl.evravo.autentiamovil.http;

import android.content.Context;

import cl.evravo.autentiamovil.helper.DeviceHelper;

public class HttpUtil {

    /**
     * @return true when the device has no connection
     */
    public static boolean isOffline(Context context) {
        return !DeviceHelper.hasConnection(context);
    }
}
