/*
 * Thin wrappers over Toast.makeText that pick the duration, short for ordinary messages and long
 * for errors, and show the toast at once.
 */
package com.privedex.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toasts from activities, dialogs and services.
 */
public class ToastUtil {
    /**
     * duration is Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1).
     */
    public static void show(Context context, String message, int duration) {
        // Each call builds a new Toast; one still on screen is not cancelled.
        Toast.makeText(context, message, duration).show();
    }

    public static void showToast(Context context, String message) {
        show(context, message, Toast.LENGTH_SHORT);
    }

    /**
     * Errors stay on screen longer.
     */
    public static void showErrorToast(Context context, String message) {
        show(context, message, Toast.LENGTH_LONG);
    }
}
