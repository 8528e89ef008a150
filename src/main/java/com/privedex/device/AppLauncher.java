/*
 * Opens another app either by its package's default launch intent or by an explicit package and
 * activity name, always in a new task.
 */
package com.privedex.device;

import android.content.Context;
import android.content.Intent;

/**
 * Starts other apps from a service context, hence FLAG_ACTIVITY_NEW_TASK.
 */
public class AppLauncher {

    private Context context;

    AppLauncher(Context context) {
        this.context = context;
    }

    /**
     * Starts the package's launcher activity; a package without one is not started.
     */
    public void launchApp(String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // getLaunchIntentForPackage gives null for a package with no launcher activity or one that
        // is not installed.
        if (intent == null) {
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Starts the named launcher activity of the package.
     */
    public void launchApp(String packageName, String activityName) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Nothing is checked first, unlike the one-argument form, so a missing activity makes
        // startActivity throw ActivityNotFoundException.
        intent.setClassName(packageName, activityName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
