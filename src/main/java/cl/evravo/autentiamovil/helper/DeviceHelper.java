/*
 * Static helpers that read device identity, carrier, IP address and connectivity, plus one that
 * hides the soft keyboard. Each returns an empty string or false when a system service or
 * interface is missing, rather than throwing.
 */
package cl.evravo.autentiamovil.helper;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Facts about the device that go into the audits' traceability data.
 */
public class DeviceHelper {

    public static String getAndroidId(Context context) {
        // The per-device ANDROID_ID string from secure settings.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getOperator(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Empty when the device has no telephony service.
        return manager == null ? "" : manager.getNetworkOperatorName();
    }

    /**
     * @param useIPv4 true for the first IPv4 address, false for the first IPv6 one
     */
    public static String getIPAddress(boolean useIPv4) {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    // Skips loopback addresses and the other address family; the first remaining
                    // address in the system's interface order wins.
                    if (address.isLoopbackAddress() || (address instanceof Inet4Address) != useIPv4) continue;
                    String text = address.getHostAddress();
                    int zone = text.indexOf('%');
                    // Strips an IPv6 zone suffix, e.g. "fe80::1%wlan0" gives "fe80::1".
                    return zone < 0 ? text : text.substring(0, zone);
                }
            }
        } catch (Exception e) {
            // no interface can be read: no address
        }
        // Reached when no address matched or the interfaces could not be read.
        return "";
    }

    public static boolean hasConnection(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // True only when there is an active network and it reports itself connected.
        return info != null && info.isConnected();
    }

    public static void hideKeyboard(Activity activity, View view) {
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Does nothing when either the input method service or the view is missing.
        if (manager != null && view != null) manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
