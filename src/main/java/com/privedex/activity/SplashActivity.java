/*
 * Routes each launch to MainActivity, either directly for VIP users or as the callback given to
 * the app-open ad.
 */
package com.privedex.activity;

import android.app.Activity;
import android.content.Intent;

import com.privedex.settings.AppPreferences;
import com.privedex.util.AppOpenAdUtils;

/**
 * Launcher: offers the app-open ad (not to premium users), then opens MainActivity, which applies
 * the stored language, and closes.
 */
public class SplashActivity extends Activity {
    private boolean adOffered;

    /**
     * AppOpenAdUtils shows its ad on the activity that started last, so the offer waits for
     * onStart; it is made once, not again when the ad's own screen closes.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (adOffered) {
            return;
        }
        // Set before the ad is requested, so any onStart while the ad is up finds it true.
        adOffered = true;
        if (AppPreferences.isVip()) {
            openMain();
        } else {
            AppOpenAdUtils.getInstance().showAdIfAvailable(this::openMain);
        }
    }

    private void openMain() {
        startActivity(new Intent(this, MainActivity.class));
        // Keeps the splash out of the back stack, so Back from MainActivity does not land here.
        finish();
    }
}
