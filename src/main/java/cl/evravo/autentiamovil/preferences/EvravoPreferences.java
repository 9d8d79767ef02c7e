/*
 * Wraps one private SharedPreferences file whose name comes from a string resource. The
 * constructor seeds an empty file with every entry of default.properties, stored as strings.
 * Values stored with setLong or setBoolean sit beside the string ones, and getString reads any of
 * them as text through getAll. getBoolean therefore accepts both a stored boolean and the text
 * "true".
 */
package cl.evravo.autentiamovil.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

import cl.evravo.autentiamovil.R;

/**
 * The app's settings, kept in one SharedPreferences file. A fresh install starts from the initial
 * settings of the asset default.properties. A missing string reads as "".
 */
public class EvravoPreferences {
    private final SharedPreferences mPreferences;

    public EvravoPreferences(Context context) {
        mPreferences = context.getSharedPreferences(context.getString(R.string.preferences_file_key), Context.MODE_PRIVATE);
        // Only an empty file is seeded, so defaults never overwrite saved settings. A missing
        // asset leaves the file empty, and the next construction tries again.
        if (mPreferences.getAll().isEmpty()) {
            Properties defaults = new Properties();
            try (InputStream in = context.getAssets().open("default.properties")) {
                defaults.load(in);
            } catch (IOException e) {
                return;
            }
            SharedPreferences.Editor editor = mPreferences.edit();
            for (String key : defaults.stringPropertyNames()) editor.putString(key, defaults.getProperty(key));
            // apply writes to disk in the background, but reads through this file see the new
            // values at once.
            editor.apply();
        }
    }

    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String defaultValue) {
        // Reading through getAll avoids the ClassCastException that getString throws on a long or
        // boolean; for example, a stored long 30000 comes back as "30000".
        Object value = mPreferences.getAll().get(key);
        return value == null ? defaultValue : String.valueOf(value);
    }

    public void setString(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }

    public void setLong(String key, long value) {
        mPreferences.edit().putLong(key, value).apply();
    }

    public void setBoolean(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key) {
        // Anything but "true" (case ignored) reads as false, and so does a missing key.
        return Boolean.parseBoolean(getString(key, "false"));
    }

    public boolean containsKey(String key) {
        return mPreferences.contains(key);
    }

    public void deleteKey(String key) {
        mPreferences.edit().remove(key).apply();
    }

    public void deleteAll() {
        mPreferences.edit().clear().apply();
    }

    public Map<String, ?> getAll() {
        return mPreferences.getAll();
    }
}
