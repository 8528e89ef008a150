/*
 * Reads and writes the system auto-rotate flag through the context ToggleManager hands in. Writes
 * go through ScreenController.putSetting, so without the write-settings permission nothing changes
 * and the grant screen opens instead.
 */
package com.privedex.device;

import android.content.Context;
import android.provider.Settings;

/**
 * Auto-rotate (Settings.System.ACCELEROMETER_ROTATION): 1 rotates with the device, 0 keeps the
 * orientation locked. Writing needs the write-settings permission; without it the screen that grants
 * it opens.
 */
public class RotationController {

    private Context context;

    RotationController(Context context) {
        this.context = context;
    }

    public int getRotationState() {
        // A device where the setting is missing reads as 0, locked.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
    }

    public void setRotationState(int state) {
        ScreenController.putSetting(context, Settings.System.ACCELEROMETER_ROTATION, state);
    }
}
