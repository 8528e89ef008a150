/*
 * Lazily created singleton that wraps one private SharedPreferences file. Reads go straight to it.
 * Each put goes through a single shared Editor and commits at once, so the value is written to
 * storage before the call returns.
 */
package com.privedex.settings;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {

    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    private static PreferenceStore instance;

    private PreferenceStore(Context context) {
        prefs = context.getSharedPreferences("SharedPreferenceUtils", Context.MODE_PRIVATE);
        // One editor is created here and reused by every put, instead of a new one for each write.
        editor = prefs.edit();
    }

    /**
     * The context passed on the first call opens the file, and later contexts are ignored.
     */
    public static PreferenceStore getInstance(Context context) {
        if (instance == null) {
            instance = new PreferenceStore(context);
        }

        return instance;
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public void putString(String key, String value) {
        editor.putString(key, value);
        editor.commit();
    }

    public void putBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
        editor.commit();
    }

    public void putInt(String key, int value) {
        editor.putInt(key, value);
        editor.commit();
    }
}
