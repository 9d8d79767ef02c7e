package cl.evravo.autentiamovil.ui.utils;

import android.content.Intent;

public class ActivityUtils {

    public static String getStringWithDefaultValue(Intent intent, String key, String defaultValue) {
        String value = intent.getStringExtra(key);
        return value == null ? defaultValue : value;
    }

    public static char getCharValueFromIntent(Intent intent, String key, char defaultValue) {
        // Other apps may send the check digit as a char or as a one-letter String.
        Object value = intent.getExtras() == null ? null : intent.getExtras().get(key);
        if (value instanceof Character) return (Character) value;
        if (value instanceof String && !((String) value).isEmpty()) return ((String) value).charAt(0);
        return defaultValue;
    }
}
