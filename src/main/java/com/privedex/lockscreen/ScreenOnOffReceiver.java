/*
 * Starts LockScreenActivity after a short delay when a broadcast arrives. It does this only for
 * non-VIP users who have the lock screen enabled, whose device is plugged in, and who lack one
 * package named in the code. getInstance hands out one lazily created shared instance, and
 * isCharging reads the battery state without a real receiver.
 */
package com.privedex.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.privedex.settings.AppPreferences;
import com.privedex.util.PermissionUtils;

public class ScreenOnOffReceiver extends BroadcastReceiver {
    public static ScreenOnOffReceiver instance;

    public static ScreenOnOffReceiver getInstance() {
        if (instance == null) {
            instance = new ScreenOnOffReceiver();
        }
        return instance;
    }

    public static boolean isCharging(Context context) {
        // With a null receiver, registerReceiver just returns the last sticky battery-changed
        // intent. A missing plugged extra reads as -1, which matches none of the three sources and
        // counts as not charging.
        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int chargePlug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        return chargePlug == BatteryManager.BATTERY_PLUGGED_USB
                || chargePlug == BatteryManager.BATTERY_PLUGGED_AC
                || chargePlug == BatteryManager.BATTERY_PLUGGED_WIRELESS;
    }

    /**
     * The intent's action is not checked, so every broadcast this receiver gets runs the same
     * test.
     */
    @Override
    public void onReceive(final Context context, Intent intent) {
        PreferenceManager.getDefaultSharedPreferences(context).edit();

        if(!AppPreferences.isVip()){
            boolean isTouchInstalled = PermissionUtils.isPackageInstalled(context, "com.att.assistivetouch2");
            if (AppPreferences.isLockScreen(context) && isCharging(context) && !isTouchInstalled) {
                // The launch waits 200 ms on a Handler bound to the current thread's looper. The
                // new-task flag is needed because a receiver's context is not an activity.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent lockIntent = new Intent(context, LockScreenActivity.class);
                        lockIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                        context.startActivity(lockIntent);
                    }
                }, 200);
            }
        }
    }
}
