/*
 * Gives typed reads and writes that each forward to PreferenceStore, plus static helpers for a
 * premium flag and a lock-screen flag. Values written through this class and values written
 * through PreferenceStore end up in the same store, because both go through the same
 * PreferenceStore singleton.
 */
package com.privedex.settings;

import android.content.Context;
import android.util.Log;

import com.privedex.SmartApplication;

/**
 * Lazy singleton over PreferenceStore. The context passed on the first call is the one used; later context
 * arguments are ignored.
 */
public class AppPreferences {

    private PreferenceStore prefs;
    private static AppPreferences instance;

    private AppPreferences(Context context) {
        this.prefs = PreferenceStore.getInstance(context);
    }

    public static AppPreferences getInstance(Context context) {
        if (instance == null)
            instance = new AppPreferences(context);
        return instance;
    }

    /**
     * Lock-screen calls go to PreferenceStore directly instead of using this singleton.
     */
    public static void setLockScreen(Context context, boolean value) {
        PreferenceStore.getInstance(context).putBoolean("is_lock_screen", value);
    }

    public static void setVip(boolean value) {
        Log.d("LOG_AppPreferencesUtils", "setVIP: "+value);
        if(instance == null) {
            // When no instance exists yet, the application-wide context from SmartApplication is
            // used, so this works before any caller has passed a context.
            instance = AppPreferences.getInstance(SmartApplication.getInstance());
        }
        // Writes through PreferenceStore, which commits synchronously.
        instance.putBoolean("is_premium",value);
    }

    public static boolean isVip() {
        if(instance == null) {
            // Same fallback as setVip; a missing key reads as false, so the premium flag is off
            // until it is written.
            return AppPreferences.getInstance(SmartApplication.getInstance()).getBoolean("is_premium",false);
        }
        return instance.getBoolean("is_premium",false);
    }

    public static boolean isLockScreen(Context context) {
        // Unlike the premium flag, a missing lock-screen key defaults to true.
        return PreferenceStore.getInstance(context).getBoolean("is_lock_screen", true);
    }

    public int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public void putInt(String key, int value) {
        prefs.putInt(key, value);
    }

    public void putString(String key, String value) {
        prefs.putString(key, value);
    }

    public void putBoolean(String key, boolean value) {
        prefs.putBoolean(key, value);
    }
}
