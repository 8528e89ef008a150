/*
 * Checks and asks for READ_EXTERNAL_STORAGE, the one permission the wallpaper background needs;
 * hasPermission is checked before reading, requestPermission opens the system dialog.
 */
package com.privedex.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;

import androidx.core.app.ActivityCompat;

/**
 * The system-wallpaper background reads the wallpaper through WallpaperManager.getDrawable, which
 * needs storage read access.
 */
public class WallpaperPermissionUtils {
    /**
     * Request code of the runtime request. MainActivity answers only code 1000 (the recording
     * storage request), so after a grant the user picks the wallpaper choice again.
     */
    private static final int REQUEST_CODE = 1001;

    public static boolean hasPermission(Context context) {
        // Granted means PermissionUtils does not report the permission as denied.
        return !PermissionUtils.isPermissionDenied(context, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public static void requestPermission(Activity activity) {
        // Returns at once; the answer arrives later in the activity's onRequestPermissionsResult
        // with this request code.
        ActivityCompat.requestPermissions(activity, new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE
        }, REQUEST_CODE);
    }
}
