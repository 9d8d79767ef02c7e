package cl.evravo.autentiamovil.http;

import android.content.Context;

import cl.evravo.autentiamovil.helper.DeviceHelper;

public class HttpUtil {

    /**
     * @return true when the device has no connection (callers treat true as offline)
     */
    public static boolean checkInternetConnection(Context context) {
        return !DeviceHelper.hasConnection(context);
    }
}
