/*
 * Checks ads through the app's real screens. The ad and billing classes used here expose hooks
 * such as failNextShow and addTestPurchase. Free-user tests expect an AdView in every ad container
 * and a splash screen that waits on the app-open ad but carries on when showing fails or no
 * activity is available. They also expect that opening the settings screen records
 * "LAST_TIME_SHOW_ADS" in the "app_manager" preferences. The premium test records a purchase and
 * the "is_premium" flag first, then expects empty, gone containers, no recorded time and no held
 * launch. Most tests start with idle() so the app-open ad loaded at application start has arrived.
 */
package com.privedex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.android.billingclient.api.BillingClient;
import com.center.controlcenter.R;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.privedex.AppTest;
import com.privedex.RunApp;
import com.privedex.util.AppOpenAdUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J15: banner, native, interstitial and app-open ads for users who have not paid; none for premium. */
public class AdsTest extends AppTest {
    /**
     * For a free user each of these containers must hold an AdView as its first child. For premium
     * each must be GONE with no children.
     */
    static final int[] AD_CONTAINERS = {R.id.largeBannerAdView, R.id.adView_container,
            R.id.adView_container_2, R.id.native_big_ads};

    @Test
    public void freeUserSeesBannerAndThreeNativeAds() throws Exception {
        Activity main = RunApp.launch();

        for (int id : AD_CONTAINERS) {
            ViewGroup container = main.findViewById(id);
            assertEquals(View.VISIBLE, container.getVisibility());
            assertTrue(container.getChildAt(0) instanceof AdView);
        }
    }

    @Test
    public void appOpenAdHoldsTheLaunchUntilDismissed() {
        idle(); // the ad that SmartApplication asked for arrives

        Robolectric.buildActivity(SplashActivity.class).create().start();
        // No next activity yet: the splash is waiting for the shown app-open ad to close.
        assertNull(shadowOf(app()).getNextStartedActivity());
        idle(); // the ad is dismissed
        assertEquals(MainActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void appOpenAdThatFailsToShowLetsTheLaunchGoOn() {
        idle();
        // Makes the next show call fail with this error, so the splash must start MainActivity
        // without waiting for a dismissal.
        AppOpenAd.failNextShow(new AdError("not shown"));

        Robolectric.buildActivity(SplashActivity.class).create().start();
        assertEquals(MainActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void appOpenAdWithNoActivityToShowOnLetsTheCallerGoOn() {
        idle();
        boolean[] closed = {false};
        // No activity is running in this test, so there is nowhere to show the ad and the callback
        // must still run. The one-element array lets the lambda record the call.
        AppOpenAdUtils.getInstance().showAdIfAvailable(() -> closed[0] = true);
        assertTrue(closed[0]);
    }

    @Test
    public void interstitialShowsOnEnteringTheSettingsScreen() throws Exception {
        enterSettingsScreen(RunApp.launch());

        // The key's presence is the evidence that the interstitial path ran on entering settings.
        assertTrue(app().getSharedPreferences("app_manager", 0).contains("LAST_TIME_SHOW_ADS"));
    }

    @Test
    public void premiumUserSeesNoAds() {
        // The purchase and the premium flag are both in place, and idle lets the billing answer
        // arrive, before the splash decides whether to wait for an ad.
        BillingClient.addTestPurchase("download_1_year");
        prefs().putBoolean("is_premium", true);
        idle();

        Robolectric.buildActivity(SplashActivity.class).create().start();
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertNotNull("no app-open ad holds the launch", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // MainActivity is built from the very intent the splash started.
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle();
        for (int id : AD_CONTAINERS) {
            ViewGroup container = main.findViewById(id);
            assertEquals(View.GONE, container.getVisibility());
            assertEquals(0, container.getChildCount());
        }
        enterSettingsScreen(main);
        assertFalse(app().getSharedPreferences("app_manager", 0).contains("LAST_TIME_SHOW_ADS"));
    }

    /**
     * Clicks the settings row, checks that the started intent targets
     * ControlCenterSettingActivity, and builds that activity from it so its create-to-resume code,
     * where the interstitial is triggered, runs.
     */
    private static void enterSettingsScreen(Activity main) {
        main.findViewById(R.id.cc_action_setting_container).performClick();
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(ControlCenterSettingActivity.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildActivity(ControlCenterSettingActivity.class, intent).setup();
    }
}
