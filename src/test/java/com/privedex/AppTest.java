/*
 * Subclasses inherit the Robolectric runner, shortcuts to the application, its preferences and the
 * main looper, and a permission helper; the @After hook resets the statics the app keeps between
 * tests, including the premium flag and test purchases.
 */
package com.privedex;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.privedex.activity.MainActivity;
import com.privedex.settings.AppPreferences;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Field;

/**
 * Base of the app's tests. Robolectric gives each test a fresh application but keeps static
 * fields, so the app's singletons, which hold the previous application, are dropped after each
 * test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Each class listed must declare a static field named instance; otherwise getDeclaredField
     * throws and the test fails in cleanup.
     */
    private static final String[] SINGLETONS = {
            "com.privedex.settings.AppPreferences", "com.privedex.settings.PreferenceStore",
            "com.privedex.util.InterstitialAdUtils", "com.privedex.util.AppOpenAdUtils",
            "com.privedex.util.AppManager", "com.privedex.util.BillingUtils",
            "com.privedex.lockscreen.ScreenOnOffReceiver", "com.privedex.device.ScreenCapture",
            "com.privedex.device.ToggleManager", "com.privedex.service.NavigationService"};

    @After
    public void dropAppState() throws Exception {
        for (String name : SINGLETONS) {
            Field field = Class.forName(name).getDeclaredField("instance");
            field.setAccessible(true);
            // A null target works because the field is static; setAccessible lets a private field
            // be written.
            field.set(null, null);
        }
        MainActivity.isPremium = false;
        BillingClient.clearTestPurchases();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static AppPreferences prefs() {
        return AppPreferences.getInstance(app());
    }

    protected static void idle() {
        // Runs the tasks posted to the main looper, which Robolectric's paused looper leaves
        // queued until then.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The overlay and write-settings permissions that the bar needs. */
    protected static void grantOverlayAndWriteSettings() {
        // Overlay access is read through Settings.canDrawOverlays, which ShadowSettings controls,
        // so it is set apart from the granted permissions.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app()).grantPermissions(Manifest.permission.SYSTEM_ALERT_WINDOW,
                Manifest.permission.WRITE_SETTINGS);
    }
}
