/*
 * Stateless helpers apart from the typeface cache. The version checks compare
 * Build.VERSION.SDK_INT with fixed levels, and the size helpers scale by the current configuration
 * or display metrics. All named Roboto getters go through getTypeface, which loads each asset file
 * once per process and shares the same Typeface afterwards. getNormalTypeface and
 * getSelectedTypeface are aliases, so the list fonts can be changed in one place.
 */
package com.privedex.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.MediaStore;

import java.util.HashMap;

/**
 * Platform checks, sizes, app icons and the typefaces the app ships in assets/fonts.
 */
public class DeviceUtil {
    /**
     * Keyed by asset path and touched only inside the synchronized getTypeface. Entries are never
     * removed, so each loaded font stays in memory for the life of the process.
     */
    private static final HashMap<String, Typeface> typefaces = new HashMap<>();

    /**
     * The icon of the given activity of an installed app; the app's own icon when that activity
     * is not found, and the system default icon when the app is not found either.
     */
    public static Drawable getAppIcon(Context context, String packageName, String activityName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            // Each fallback catches only NameNotFoundException, so a missing activity or package
            // never reaches the caller as that exception.
            return packageManager.getActivityIcon(new ComponentName(packageName, activityName));
        } catch (PackageManager.NameNotFoundException e) {
            try {
                return packageManager.getApplicationIcon(packageName);
            } catch (PackageManager.NameNotFoundException e2) {
                return packageManager.getDefaultActivityIcon();
            }
        }
    }

    public static boolean isAtLeastMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Oreo brings notification channels and the application-overlay window type.
     */
    public static boolean isOreoOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * Screenshot and recording capture the screen through MediaProjection (Lollipop).
     */
    public static boolean supportsScreenCapture() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * The last two background choices (transparent and screen capture) take the panel's
     * background from the screen itself.
     */
    public static boolean supportsAllWallpaperTypes() {
        return supportsScreenCapture();
    }

    public static boolean isTablet(Context context) {
        // LARGE and XLARGE both count, because the masked size values are ordered SMALL, NORMAL,
        // LARGE, XLARGE.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * A size made for a 360 dp wide phone, scaled to this screen's smallest width.
     */
    public static int adjustSize(Context context, int size) {
        // Integer arithmetic with the multiplication first. Size 100 on a 411 dp screen gives
        // 41100 / 360 = 114, and on a 320 dp screen it gives 88.
        return size * context.getResources().getConfiguration().smallestScreenWidthDp / 360;
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the cast rounds positive values half up. For example, 10 dp at density
        // 2.625 gives 26.25 + 0.5 = 26.75, so 26.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Opens the camera app; NEW_TASK because the panel calls this from its service.
     */
    public static void openCamera(Context context) {
        Intent intent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
        // A service context has no task of its own, so without NEW_TASK startActivity throws. When
        // no app handles the action, ActivityNotFoundException is thrown and not caught here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static Typeface getRobotoThin(Context context) {
        return getTypeface(context, "fonts/Roboto-Thin.ttf");
    }

    public static Typeface getRobotoLight(Context context) {
        return getTypeface(context, "fonts/Roboto-Light.ttf");
    }

    public static Typeface getRobotoRegular(Context context) {
        return getTypeface(context, "fonts/Roboto-Regular.ttf");
    }

    public static Typeface getRobotoMedium(Context context) {
        return getTypeface(context, "fonts/Roboto-Medium.ttf");
    }

    public static Typeface getRobotoBold(Context context) {
        return getTypeface(context, "fonts/Roboto-Bold.ttf");
    }

    public static Typeface getRobotoCondensed(Context context) {
        return getTypeface(context, "fonts/RobotoCondensed-Regular.ttf");
    }

    /**
     * Face of an unchosen entry in a list; getSelectedTypeface marks the chosen one.
     */
    public static Typeface getNormalTypeface(Context context) {
        return getRobotoLight(context);
    }

    public static Typeface getSelectedTypeface(Context context) {
        return getRobotoBold(context);
    }

    /**
     * Each font file is read once and then served from the cache.
     */
    private static synchronized Typeface getTypeface(Context context, String path) {
        Typeface typeface = typefaces.get(path);
        if (typeface == null) {
            // createFromAsset throws a RuntimeException when the file is missing. Nothing is
            // cached in that case, so the next call tries again.
            typeface = Typeface.createFromAsset(context.getAssets(), path);
            typefaces.put(path, typeface);
        }
        return typeface;
    }
}
