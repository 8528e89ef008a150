/*
 * Reads airplane mode from the global setting and sends the user to the system screen to change
 * it.
 */
package com.privedex.device;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

/**
 * Apps may read airplane mode but not change it (Settings.Global is written only by the system),
 * so toggling opens the airplane-mode settings screen.
 */
public class AirplaneModeController {

    private Context context;

    AirplaneModeController(Context context) {
        this.context = context;
    }

    public boolean isAirplaneModeOn() {
        // Reads 0 when the setting is absent, so a missing value counts as off; any non-zero value
        // means on.
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because the context is not an activity.
     */
    public void toggleAirplaneMode() {
        Intent intent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
