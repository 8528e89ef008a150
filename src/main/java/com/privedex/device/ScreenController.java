/*
 * Reads screen settings straight from Settings.System and writes all of them through the one
 * static putSetting, which RotationController also uses, so every write checks the write-settings
 * permission first. The timeout passes between the panel and this class as an index into
 * SCREEN_TIMEOUTS, not in milliseconds, so setScreenTimeout and getScreenTimeout share that table
 * as their mapping. Nothing is cached, so each getter returns the current system value.
 */
package com.privedex.device;

import android.content.Context;
import android.provider.Settings;

import com.privedex.util.PermissionUtils;

/**
 * Brightness (raw 0-255), auto brightness and the screen-off timeout, written to Settings.System.
 * Writing needs the write-settings permission; without it the screen that grants it opens.
 */
public class ScreenController {

    // Screen-off timeouts in ms for the six choices of the panel, index 0-5
    private static final int[] SCREEN_TIMEOUTS = {15000, 30000, 60000, 120000, 300000, 600000};

    private Context context;

    ScreenController(Context context) {
        this.context = context;
    }

    public int getBrightness() {
        // This is the raw stored value, and 0 when the setting is missing.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0);
    }

    public void setBrightness(int brightness) {
        putSetting(context, Settings.System.SCREEN_BRIGHTNESS, brightness);
    }

    public boolean isAutoBrightness() {
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
    }

    public void setAutoBrightness(boolean auto) {
        putSetting(context, Settings.System.SCREEN_BRIGHTNESS_MODE,
                auto ? Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC
                        : Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
    }

    /**
     * Index 0-5 picks 15 s, 30 s, 1 min, 2 min, 5 min or 10 min.
     */
    public void setScreenTimeout(int index) {
        // An index outside 0-5 throws ArrayIndexOutOfBoundsException. Index 3, for example, writes
        // 120000 ms.
        putSetting(context, Settings.System.SCREEN_OFF_TIMEOUT, SCREEN_TIMEOUTS[index]);
    }

    /**
     * Returns the index 0-5 of the current timeout, or -1 when it is none of the six.
     */
    public int getScreenTimeout() {
        // A missing setting reads as -1, which matches no entry, so the method returns -1. A
        // timeout such as 45000 ms also gives -1.
        int timeout = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, -1);
        for (int i = 0; i < SCREEN_TIMEOUTS.length; i++) {
            if (SCREEN_TIMEOUTS[i] == timeout) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Writes a system setting, or opens the screen that grants the write-settings permission.
     */
    static void putSetting(Context context, String name, int value) {
        // Without the permission the value is dropped, not queued, so the caller has to write
        // again after the user grants it.
        if (PermissionUtils.canWriteSettings(context)) {
            Settings.System.putInt(context.getContentResolver(), name, value);
        } else {
            PermissionUtils.openWriteSettings(context);
        }
    }
}
