/*
 * Opens the lock screen activity in a new task when power is connected. This happens only for
 * non-premium users whose is_lock_screen preference is on (the default) and only when one
 * particular other package is not installed.
 */
package com.privedex.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.privedex.lockscreen.LockScreenActivity;
import com.privedex.settings.PreferenceStore;
import com.privedex.util.PermissionUtils;

public class PlugInControlReceiver extends BroadcastReceiver {

    @Override
    public void onReceive (Context context, Intent intent) {
        PreferenceStore preferenceStore = PreferenceStore.getInstance(context);

        String action = intent.getAction();
        // For premium users the method does nothing, whatever the action is.
        boolean isActive = PreferenceStore.getInstance(context).getBoolean("is_premium", false);
        if (!isActive) {
            boolean assitiveInstalled = PermissionUtils.isPackageInstalled(context, "com.att.assistivetouch2");
            if(action.equals("android.intent.action.ACTION_POWER_CONNECTED") && !assitiveInstalled) {
                if (preferenceStore.getBoolean("is_lock_screen", true)) {
                    Intent intent1 = new Intent(context, LockScreenActivity.class);
                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent1);
                }
            }
        }
    }
}
