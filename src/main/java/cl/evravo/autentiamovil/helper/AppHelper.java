/*
 * Returns the installed app's versionName, throwing NameNotFoundException if its own package can't
 * be found.
 */
package cl.evravo.autentiamovil.helper;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppHelper {

    public static String getCurrentVersion(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }
}
