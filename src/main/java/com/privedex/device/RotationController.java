package com.privedex.device;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.privedex.util.PermissionUtils;

/**
 * Auto-rotate (Settings.System.ACCELEROMETER_ROTATION): 1 rotates with the device, 0 keeps the
 * orientation locked. Writing needs the write-settings permission; without it the display
 * settings screen opens.
 */
public class RotationController {

    private Context context;

    RotationController(Context context) {
        this.context = context;
    }

    public int getRotationState() {
        return Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
    }

    public void setRotationState(int state) {
        if (PermissionUtils.canWriteSettings(context)) {
            Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, state);
        } else {
            Intent intent = new Intent(Settings.ACTION_DISPLAY_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
