/*
 * A lazily created singleton over the private app_manager preferences file. Only long values can
 * be written through it.
 */
package com.privedex.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App-wide store of values, kept across starts. init must run first (SmartApplication.onCreate).
 */
public class AppManager {
    private static AppManager instance;
    private SharedPreferences prefs;

    public static AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void init(Context context) {
        // The application context is used, so the preferences do not hold on to an activity.
        prefs = context.getApplicationContext().getSharedPreferences("app_manager", Context.MODE_PRIVATE);
    }

    public void put(String key, long value) {
        // apply() writes in the background and returns at once. A put before init throws
        // NullPointerException.
        prefs.edit().putLong(key, value).apply();
    }
}
