/*
 * Tests the charging lock screen under Robolectric. A sticky charging broadcast is posted before
 * every test. ControlCenterService is then started so that it launches ScreenOnOffService, and
 * that service's receiver is fed screen and power broadcasts. Each broadcast is followed by 200 ms
 * of main-looper time, after which the activity it started, if any, is built and inspected. The
 * tests check the lock screen's pages and battery readout, when it appears at all (setting on, not
 * VIP, service alive), and the settings screen that switches it off.
 */
package com.privedex.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.center.controlcenter.R;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.privedex.AppTest;
import com.privedex.RunApp;
import com.privedex.service.ControlCenterService;
import com.privedex.settings.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.Locale;

/** J41 charging lock screen, J42 its setting. */
public class LockScreenTest extends AppTest {

    @Before
    public void charging() {
        // The first test expects these values back: level 57 as "57%", temperature 325 as "32°C"
        // with the tenth dropped, and voltage 4200 as 4.20 V, all while the device is plugged to
        // AC and charging.
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC)
                .putExtra(BatteryManager.EXTRA_LEVEL, 57)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 325)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 4200)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING);
        // Sticky, so code that registers for ACTION_BATTERY_CHANGED after this setup still
        // receives this intent at once.
        app().sendStickyBroadcast(battery);
    }

    /** ScreenOnOffService as ControlCenterService starts it. */
    private static ServiceController<ScreenOnOffService> startLockScreenService() {
        // Starting ControlCenterService with start id 1 is what asks for ScreenOnOffService. The
        // request is then taken from the started-services queue, so the service is built with
        // exactly the intent that was sent.
        Robolectric.buildService(ControlCenterService.class).create().startCommand(0, 1);
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(ScreenOnOffService.class.getName(), started.getComponent().getClassName());
        // Only create() runs. The returned controller lets a test destroy the service and check
        // that the receiver goes quiet.
        return Robolectric.buildService(ScreenOnOffService.class, started).create();
    }

    /** Sends the broadcast, lets the receiver's 200 ms delay pass, returns the next activity. */
    private static Intent broadcast(String action) {
        // Clearing first makes a null result mean this broadcast started nothing, rather than
        // reading a start left over from an earlier call.
        shadowOf(app()).clearNextStartedActivities();
        app().sendBroadcast(new Intent(action));
        // Advancing exactly 200 ms runs the receiver's delayed start. The result is null when no
        // activity was started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return shadowOf(app()).getNextStartedActivity();
    }

    @Test
    public void screenOffWhileChargingShowsLockScreenAndSwipeCloses() {
        startLockScreenService();
        Intent intent = broadcast(Intent.ACTION_SCREEN_OFF);
        assertEquals(LockScreenActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<LockScreenActivity> controller = Robolectric.buildActivity(LockScreenActivity.class, intent).create();
        LockScreenActivity activity = controller.get();
        View page = activity.lockscreenView;
        // Checked before the first frame: Robolectric ends an endless animation after one round.
        assertTrue(((ShimmerFrameLayout) page.findViewById(R.id.shimmer_view_container)).isShimmerStarted());
        assertTrue(((ShimmerFrameLayout) page.findViewById(R.id.shimmer_view_container_1)).isShimmerStarted());
        // The rest of the lifecycle plus an idle lays out the pager and fills the time, date and
        // battery views.
        controller.start().postCreate(null).resume().visible();
        idle();

        // The lock page is item 1 of two pages, so item 0 is the one a swipe moves to.
        assertEquals(1, activity.viewPager.getCurrentItem());
        assertEquals(2, activity.viewPager.getChildCount());
        for (int id : new int[]{R.id.fragment_lockscreen_tvTime, R.id.fragment_lockscreen_tvDate}) {
            assertTrue(((TextView) page.findViewById(id)).length() > 0);
        }
        assertEquals("57%", activity.batteryText.getText().toString());
        assertEquals("32\u00b0C", activity.tempText.getText().toString());
        // Formatted with the default locale so the decimal separator matches the display: 4200 mV
        // gives "4.20V" in an English locale.
        assertEquals(String.format(Locale.getDefault(), "%.2fV", 4.2f), activity.voltageText.getText().toString());

        // Selecting page 0, as a swipe would, must finish the activity.
        activity.viewPager.setCurrentItem(0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void onlyForNonPremiumWithTheSettingOnWhileServiceRuns() {
        ServiceController<ScreenOnOffService> service = startLockScreenService();
        // Each action must open the lock screen while charging, and is then checked against the
        // two blocking conditions in turn.
        for (String action : new String[]{Intent.ACTION_SCREEN_ON, Intent.ACTION_POWER_CONNECTED}) {
            assertEquals(LockScreenActivity.class.getName(), broadcast(action).getComponent().getClassName());
            // Turning the setting off, with VIP still off, blocks the lock screen on its own.
            AppPreferences.setLockScreen(app(), false);
            assertNull(broadcast(action));
            // The setting is back on before VIP is set, so the next null is due to VIP alone. VIP
            // is reset so the second action starts from the same state.
            AppPreferences.setLockScreen(app(), true);
            AppPreferences.setVip(true);
            assertNull(broadcast(action));
            AppPreferences.setVip(false);
        }
        // After destroy the receiver no longer reacts, not even to screen off, which opens the
        // lock screen in the first test.
        service.destroy();
        assertNull(broadcast(Intent.ACTION_SCREEN_OFF));
        assertNull(broadcast(Intent.ACTION_POWER_CONNECTED));
    }

    @Test
    public void settingButtonOpensSettingThatFlipsTheLockScreen() throws Exception {
        startLockScreenService();
        LockScreenActivity lockScreen = Robolectric.buildActivity(LockScreenActivity.class,
                broadcast(Intent.ACTION_SCREEN_OFF)).setup().get();
        // Clicking the container view is what opens the setting screen.
        lockScreen.lockscreenView.findViewById(R.id.fragment_lockscreen_bt_setting_container).performClick();
        Intent intent = shadowOf(lockScreen).getNextStartedActivity();
        assertEquals(SettingLockScreenActivity.class.getName(), intent.getComponent().getClassName());

        SettingLockScreenActivity setting = Robolectric.buildActivity(SettingLockScreenActivity.class, intent).setup().get();
        CheckBox checkBox = setting.findViewById(R.id.activity_setting_lockscreen_checkbox);
        // The box mirrors the stored setting, which is on at this point.
        assertTrue(checkBox.isChecked());
        // Clicking the row's container, not the box itself, flips both the box and the stored
        // setting.
        setting.findViewById(R.id.activity_setting_lockscreen_container).performClick();
        assertFalse(checkBox.isChecked());
        assertFalse(AppPreferences.isLockScreen(app()));

        // The main screen's lock screen switch row stays visible after the setting has been turned
        // off here.
        assertEquals(View.VISIBLE, RunApp.launch().findViewById(R.id.lockscreen_switch_container).getVisibility());
    }
}
