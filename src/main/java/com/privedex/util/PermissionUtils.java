/*
 * Static helpers for permission checks, settings screens, the notification channel and nudging
 * ControlCenterService. The check methods only read state. The open and request methods start
 * activities with FLAG_ACTIVITY_NEW_TASK, so they work from non-activity contexts.
 * requestServiceDataUpdate and requestWallpaperUpdate start the service only when both the overlay
 * check in MainActivity and the write-settings check pass; otherwise they do nothing.
 */
package com.privedex.util;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.karumi.dexter.R;
import com.privedex.activity.MainActivity;
import com.privedex.activity.RequestPermissionActivity;
import com.privedex.service.ControlCenterService;

public class PermissionUtils {
    /**
     * The permission name travels under the extra key permission_extra; NEW_TASK is needed because
     * a service has no task to start an activity in.
     */
    public static void startPermissionRequest(ControlCenterService context, String permission) {
        Intent i = new Intent(context, RequestPermissionActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("permission_extra", permission);
        context.startActivity(i);
    }

    @TargetApi(23)
    public static boolean ensureNotificationPolicyAccess(Context context) {
        if (DeviceUtil.isAtLeastMarshmallow()) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (!notificationManager.isNotificationPolicyAccessGranted()) {
                Intent intent = new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    // No settings screen to grant the access; treat it as granted
                    return true;
                }
                return false;
            }
        }
        return true;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // Only the lookup's success matters; NameNotFoundException means not installed.
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    /**
     * Compares the full physical display size with the area available to the app; any shortfall in
     * width or height counts. For example, real 1080x2340 against 1080x2214 gives a 126 px height
     * difference, so this returns true.
     */
    public static boolean hasNavigationBar(WindowManager windowManager) {
        Display d = windowManager.getDefaultDisplay();

        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        d.getRealMetrics(realDisplayMetrics);

        int realHeight = realDisplayMetrics.heightPixels;
        int realWidth = realDisplayMetrics.widthPixels;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        d.getMetrics(displayMetrics);

        int displayHeight = displayMetrics.heightPixels;
        int displayWidth = displayMetrics.widthPixels;

        return (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;
    }

    public static boolean canWriteSettings(Context context) {
        // Below API 23 this permission is granted at install, so the check is skipped.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(context);
    }

    public static boolean isPermissionDenied(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Checks if the app has permission to access notifications
     */
    public static boolean isNotificationListenerEnabled(Context context) {
        String notificationListeners = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        // Plain substring test on the secure setting that lists enabled listener components; the
        // setting is null when none are configured, giving false.
        return notificationListeners != null && notificationListeners.contains(context.getPackageName());
    }

    /**
     * Creates the low-importance notification channel used by the app
     */
    @TargetApi(26)
    public static void createNotificationChannel(Context context) {
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Both the channel name and its description use the app_name string.
        CharSequence name = context.getString(R.string.app_name);
        String description = context.getString(R.string.app_name);
        int importance = NotificationManager.IMPORTANCE_LOW;
        // Posted notifications must use the id cc_channel_01 to land in this channel; low
        // importance means no sound.
        NotificationChannel mChannel = new NotificationChannel("cc_channel_01", name, importance);
        mChannel.setDescription(description);
        mChannel.enableLights(true);
        mChannel.setLightColor(Color.RED);
        mChannel.enableVibration(true);
        mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
        if (mNotificationManager != null) {
            mNotificationManager.createNotificationChannel(mChannel);
        }
    }

    public static void openWriteSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
        // The package: URI opens the write-settings screen for this app specifically.
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openNotificationListenerSettings(Context context) {
        Intent i = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    public static void requestServiceDataUpdate(Context context) {
        // Both checks must pass before the service is started; otherwise the request is silently
        // dropped.
        if (MainActivity.hasOverlayPermission(context)) {
            if (PermissionUtils.canWriteSettings(context)) {
                Log.e("TEST", "XXXXXXXXXX update Service");
                Intent updateData = new Intent(context, ControlCenterService.class);
                updateData.setAction("com.cc.foregroundservice.action.updatedata");
                context.startService(updateData);
            }
        }
    }

    /**
     * Same guard as requestServiceDataUpdate, sending the wallpaper action string instead of the
     * data-update one.
     */
    public static void requestWallpaperUpdate(Context context) {
        if (MainActivity.hasOverlayPermission(context)) {
            if (PermissionUtils.canWriteSettings(context)) {
                Intent updateData = new Intent(context, ControlCenterService.class);
                updateData.setAction("com.cc.foregroundservice.action.updatewallapper");
                context.startService(updateData);
            }
        }
    }
}
