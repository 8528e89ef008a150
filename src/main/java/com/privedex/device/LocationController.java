/*
 * Reports whether location is on as 1 or 0 and opens the location settings screen to change it.
 */
package com.privedex.device;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;

/**
 * Apps may read whether location is on but not switch it, so toggling opens the location
 * settings screen.
 */
public class LocationController {

    private Context context;

    LocationController(Context context) {
        this.context = context;
    }

    /**
     * Returns 1 when location is on and 0 otherwise, the tile's icon level.
     */
    public int getLocationState() {
        // From Android 9 the answer comes from LocationManager; a missing service counts as off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            return locationManager != null && locationManager.isLocationEnabled() ? 1 : 0;
        }
        // Before Android 9 it comes from LOCATION_MODE, read as off when absent; any other mode,
        // such as sensors only or high accuracy, gives 1.
        return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_OFF) != Settings.Secure.LOCATION_MODE_OFF ? 1 : 0;
    }

    public void toggleLocation() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
