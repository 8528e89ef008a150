/*
 * Exercises the control panel that ControlCenterService builds, through its views. Before each
 * test the service starts with overlay, write-settings and notification access, and its panel, the
 * resolver and the audio manager are kept in fields. Tests set system state through Robolectric
 * shadows, open the panel with open(), then tap, long-press or drag tiles and sliders. Each checks
 * the system setting written, the tile icon's drawable level, and which settings screen was
 * started. Touch events are built by hand so sliders see exact coordinates, and advance moves the
 * main looper clock for long presses and animations.
 */
package com.privedex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.TextView;

import com.center.controlcenter.R;
import com.privedex.AppTest;
import com.privedex.service.ControlCenterService;
import com.privedex.util.DeviceUtil;
import com.privedex.view.AbsVerticalSeekBar;
import com.privedex.view.VerticalSeekBar;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** J22-J27, J31: the panel's tiles and sliders, driven through the panel the service builds. */
public class PanelTest extends AppTest {

    /**
     * Set fresh before every test; panel is the service's own view, so the tests touch exactly
     * what the service shows.
     */
    private ControlCenterService service;
    private ControlCenterView panel;
    private ContentResolver resolver;
    private AudioManager audio;

    @Before
    public void startService() {
        // StateLoadTask runs at once; its result is delivered when the main looper idles
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        grantOverlayAndWriteSettings();
        resolver = app().getContentResolver();
        audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        // Notification access is granted here too; without it, opening the panel starts the
        // listener settings instead of showing it, as the music card tests show.
        Settings.Secure.putString(resolver, "enabled_notification_listeners",
                "com.center.controlcenter/com.privedex.receiver.NotificationListener");
        service = Robolectric.buildService(ControlCenterService.class,
                new Intent("com.cc.foregroundservice.action.startforeground")).create().startCommand(0, 1).get();
        panel = service.getControlCenterView();
    }

    /** As the bar does: its press refreshes the panel, its swipe shows it. */
    private void open() {
        // Refresh first, then show, then idle, so the loaded state is drawn before any level is
        // read.
        panel.refreshContent(true);
        service.handleAction(1026);
        idle();
        assertTrue(panel.isShowing());
    }

    private View view(int id) {
        return panel.findViewById(id);
    }

    private int level(int id) {
        // The drawable level is how tiles show state in these tests: 1 for on, 0 for off.
        return ((ImageView) view(id)).getDrawable().getLevel();
    }

    private void touch(View v, int action, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are equal and x is the view's centre; only y matters to the
        // vertical sliders, and y 0 is the top edge.
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, v.getWidth() / 2f, y, 0));
    }

    /** Moves the clock on; idling also runs every started animation to its end. */
    private static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void longPress(View v) {
        touch(v, MotionEvent.ACTION_DOWN, 1);
        // No up follows, so the view sees a held press that has passed the long-press timeout.
        advance(ViewConfiguration.getLongPressTimeout());
    }

    /** Asserts that exactly one activity was started since the last check, with this action. */
    private void assertOpened(String action) {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        // Reading the queue consumes it; the null check that follows makes the check strict, so a
        // screen opened twice fails.
        assertEquals(action, intent == null ? null : intent.getAction());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    private String status() {
        return ((TextView) view(R.id.tv_status)).getText().toString();
    }

    private int system(String name) {
        // Returns -1 when the setting was never written, so a missing write cannot pass as 0.
        return Settings.System.getInt(resolver, name, -1);
    }

    @Test
    public void airplaneAndLocationTilesShowTheStateAndOpenTheirSettings() {
        Settings.Global.putInt(resolver, Settings.Global.AIRPLANE_MODE_ON, 1);
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        open();
        // Airplane mode on and location on both show as level 1.
        assertEquals(1, level(R.id.top_iv_11));
        assertEquals(1, level(R.id.top_iv_12));

        view(R.id.top_container_11).performClick();
        assertOpened(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
        // Opening a settings screen also closes the panel, so it is reopened before the next tile.
        assertFalse(panel.isShowing());

        open();
        view(R.id.top_container_12).performClick();
        assertOpened(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        assertFalse(panel.isShowing());
    }

    @Test
    public void wifiAndBluetoothTilesToggleAndShowTheNewState() {
        WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        wifi.setWifiEnabled(false);
        shadowOf(bluetooth).setEnabled(true);
        open();
        assertEquals(0, level(R.id.top_iv_13));
        assertEquals(1, level(R.id.top_iv_14));

        view(R.id.top_container_13).performClick();
        // Wi-Fi is switched directly and the icon follows at once; the panel then closes.
        assertTrue(wifi.isWifiEnabled());
        assertEquals(1, level(R.id.top_iv_13));
        assertFalse(panel.isShowing());

        open();
        view(R.id.top_container_14).performClick();
        assertFalse(bluetooth.isEnabled());
        assertEquals(0, level(R.id.top_iv_14));
        // Bluetooth toggles in place without starting any screen.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void longPressOnATopTileOnlyOpensItsSettings() {
        WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        wifi.setWifiEnabled(true);
        shadowOf(bluetooth).setEnabled(true);
        int[] tiles = {R.id.top_container_11, R.id.top_container_12, R.id.top_container_13, R.id.top_container_14};
        String[] screens = {Settings.ACTION_AIRPLANE_MODE_SETTINGS, Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                Settings.ACTION_WIFI_SETTINGS, Settings.ACTION_BLUETOOTH_SETTINGS};
        for (int i = 0; i < tiles.length; i++) {
            open();
            longPress(view(tiles[i]));
            assertFalse(panel.isShowing());
            // Released after the long press; the idle runs anything the release posted before the
            // check.
            touch(view(tiles[i]), MotionEvent.ACTION_UP, 1);
            idle();
            // the release after a long press is no tap: nothing toggles, nothing opens twice
            assertOpened(screens[i]);
        }
        // Both radios were on at the start and stay on, proving no long press fell through to a
        // toggle.
        assertTrue(wifi.isWifiEnabled());
        assertTrue(bluetooth.isEnabled());
    }

    @Test
    public void rotationTileFlipsAutoRotate() {
        Settings.System.putInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 1);
        open();
        // Auto-rotate on shows level 0, because the tile shows the portrait lock, which is the
        // inverse.
        assertEquals(0, level(R.id.center_iv_11));

        view(R.id.center_container_11).performClick();
        assertEquals(0, system(Settings.System.ACCELEROMETER_ROTATION));
        assertEquals(1, level(R.id.center_iv_11));
        // The first change is checked on the panel's status line and the second on the toast, so
        // both outputs are covered.
        assertEquals("Portrait orientation lock: On", status());

        open();
        view(R.id.center_container_11).performClick();
        assertEquals(1, system(Settings.System.ACCELEROMETER_ROTATION));
        assertEquals("Portrait orientation lock: Off", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void silentTileNeedsPolicyAccessThenTogglesSilentMode() {
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        open();
        view(R.id.center_container_12).performClick();
        // Without notification-policy access the tile opens that grant screen, leaves the ringer
        // alone and keeps the panel open, so the next tap works at once.
        assertOpened(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertTrue(panel.isShowing());

        shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationPolicyAccessGranted(true);
        view(R.id.center_container_12).performClick();
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        // With access the tap goes straight to silent and back; the status reads the feature name
        // followed by On or Off.
        assertEquals("Do not disturb: On", status());

        open();
        view(R.id.center_container_12).performClick();
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertEquals("Do not disturb: Off", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachTimeoutEntrySetsTheTimeoutAndIsMarked() {
        int[] entries = {R.id.tv_screen_timeout_1, R.id.tv_screen_timeout_2, R.id.tv_screen_timeout_3,
                R.id.tv_screen_timeout_4, R.id.tv_screen_timeout_5, R.id.tv_screen_timeout_6};
        // Values are in milliseconds, from 15 seconds up to 10 minutes, one per entry in the same
        // order.
        int[] timeouts = {15000, 30000, 60000, 120000, 300000, 600000};
        open();
        for (int i = 0; i < entries.length; i++) {
            // The tile reopens the timeout chooser each round, since a pick closes it.
            view(R.id.center_container_13).performClick();
            assertEquals(View.VISIBLE, view(R.id.screen_timeout_container).getVisibility());
            view(entries[i]).performClick();
            assertEquals(timeouts[i], system(Settings.System.SCREEN_OFF_TIMEOUT));
            for (int j = 0; j < entries.length; j++) {
                TextView entry = (TextView) view(entries[j]);
                // Text size is in pixels; dividing by scaledDensity gives sp. The picked entry
                // must read 20 sp and every other entry 17 sp, each with its matching typeface.
                float sp = entry.getTextSize() / app().getResources().getDisplayMetrics().scaledDensity;
                assertEquals(i == j ? 20f : 17f, sp, 0.01f);
                assertSame(i == j ? DeviceUtil.getSelectedTypeface(app()) : DeviceUtil.getNormalTypeface(app()),
                        entry.getTypeface());
            }
            // The chooser closes through an animation that only ends when the looper idles.
            idle();
            assertEquals(View.GONE, view(R.id.screen_timeout_container).getVisibility());
        }
    }

    @Test
    public void statusLineAndToastReadFeatureOnOffThenFade() {
        // Bluetooth starts off and Wi-Fi on, so the two taps produce On, then Off.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        ((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        open();
        view(R.id.top_container_14).performClick();
        assertEquals("Bluetooth: On", status());
        assertEquals("Bluetooth: On", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, view(R.id.tv_status).getVisibility());
        // The first status fades in with the panel's statusFadeIn animation, compared by identity.
        assertSame(panel.statusFadeIn, view(R.id.tv_status).getAnimation());

        // a second status while the first still shows takes its place with the longer animation
        service.handleAction(1026);
        // Wi-Fi turns off, and its text replaces Bluetooth's on both the status line and the
        // toast.
        view(R.id.top_container_13).performClick();
        assertEquals("Wi-Fi: Off", status());
        assertEquals("Wi-Fi: Off", ShadowToast.getTextOfLatestToast());
        assertSame(panel.statusFadeOut, view(R.id.tv_status).getAnimation());
        idle();
        // Once the animations finish, the status line is hidden and the arrow returns in its
        // place.
        assertEquals(View.GONE, view(R.id.tv_status).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.iv_arrow).getVisibility());
    }

    @Test
    public void brightnessSlidersSetBrightnessAndTurnAutoOff() {
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, 1);
        // Auto mode is on with brightness 100, so the first touch must switch auto off as well as
        // set a level.
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 100);
        open();
        View bar = view(R.id.sb_brightness);
        assertEquals(100, ((VerticalSeekBar) bar).getProgress());

        touch(bar, MotionEvent.ACTION_DOWN, 0);
        assertEquals(0, system(Settings.System.SCREEN_BRIGHTNESS_MODE));
        // A press at the very top writes 250 directly, and the same touch turns auto mode off.
        assertEquals(250, system(Settings.System.SCREEN_BRIGHTNESS));
        // held: the large slider opens and follows the same finger
        advance(ViewConfiguration.getLongPressTimeout());
        assertEquals(View.VISIBLE, view(R.id.brightness_expand_container).getVisibility());
        touch(bar, MotionEvent.ACTION_MOVE, bar.getHeight() / 2f);
        touch(bar, MotionEvent.ACTION_UP, bar.getHeight() / 2f);
        // The drag to mid-height on the small bar is applied through the large slider, writing
        // 120.
        assertEquals(120, system(Settings.System.SCREEN_BRIGHTNESS));

        assertEquals(0, level(R.id.iv_auto_brightness));
        view(R.id.iv_auto_brightness).performClick();
        assertEquals(1, system(Settings.System.SCREEN_BRIGHTNESS_MODE));
        assertEquals(1, level(R.id.iv_auto_brightness));

        // Idle runs pending animations before the large slider is touched.
        idle();
        View large = view(R.id.sb_brightness_expand);
        touch(large, MotionEvent.ACTION_DOWN, large.getHeight());
        touch(large, MotionEvent.ACTION_UP, large.getHeight());
        assertEquals(0, system(Settings.System.SCREEN_BRIGHTNESS_MODE));
        assertEquals(0, level(R.id.iv_auto_brightness));
        // A touch at the bottom of the large slider writes 0 and again switches auto off, so the
        // large slider does this as well as the small one.
        assertEquals(0, system(Settings.System.SCREEN_BRIGHTNESS));

        view(R.id.brightness_expand_container).performClick();
        assertEquals(View.VISIBLE, view(R.id.root_view).getVisibility());
        // Closing the large slider shows the main view again, with the small bar synced to the new
        // 0.
        assertEquals(0, ((VerticalSeekBar) bar).getProgress());
    }

    @Test
    public void volumeSlidersSetTheirStreams() {
        shadowOf(audio).setStreamMaxVolume(7);
        // Volumes start at 0, with a maximum of 7.
        shadowOf(audio).setStreamVolume(0);
        open();
        View bar = view(R.id.sb_volume);
        touch(bar, MotionEvent.ACTION_DOWN, 0);
        // The top of the bar is the stream maximum, 7.
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // held: the sound panel opens and its music slider follows the same finger
        advance(ViewConfiguration.getLongPressTimeout());
        assertEquals(View.VISIBLE, view(R.id.sound_expand_container).getVisibility());
        touch(bar, MotionEvent.ACTION_MOVE, bar.getHeight() / 2f);
        touch(bar, MotionEvent.ACTION_UP, bar.getHeight() / 2f);
        // Mid-height lands on 3 of 7.
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        idle();
        View notification = view(R.id.sb_sound_notification_expand);
        touch(notification, MotionEvent.ACTION_DOWN, 0);
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION));

        // the ring stream needs notification-policy access; without it, its screen opens
        View ring = view(R.id.sb_sound_ringtone_expand);
        touch(ring, MotionEvent.ACTION_DOWN, 0);
        // This screen opens on the first touch, and the ring level stays 0 until access is
        // granted.
        assertOpened(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_RING));
        shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationPolicyAccessGranted(true);
        // After the grant, a move within the same touch is enough; no new down is needed.
        touch(ring, MotionEvent.ACTION_MOVE, ring.getHeight() / 2f);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_RING));
    }

    @Test
    public void openingThePanelChangesNoVolumeNorBrightness() {
        shadowOf(audio).setStreamMaxVolume(7);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        audio.setStreamVolume(AudioManager.STREAM_RING, 3, 0);
        audio.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 5, 0);
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, 1);
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 100);
        // Three full open and close rounds, each with the sound panel, catch any slider that
        // writes its own starting position back.
        for (int i = 0; i < 3; i++) {
            open();
            panel.showSoundExpand();
            view(R.id.sound_expand_container).performClick();
            idle();
        }
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_RING));
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
        assertEquals(100, system(Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(1, system(Settings.System.SCREEN_BRIGHTNESS_MODE));
        // Nothing is started either, so no permission screen opened during the rounds.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void slidersWithoutWriteSettingsOpenThatSettingAndWriteNothing() {
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 100);
        open();
        // Write-settings is revoked only after the panel opened, so the check happens on touch,
        // not on open.
        shadowOf((AppOpsManager) app().getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app().getPackageName(), AppOpsManager.MODE_ERRORED);
        touch(view(R.id.sb_brightness), MotionEvent.ACTION_DOWN, 0);
        assertOpened(Settings.ACTION_MANAGE_WRITE_SETTINGS);
        // The brightness stays 100 although the touch was at the top.
        assertEquals(100, system(Settings.System.SCREEN_BRIGHTNESS));
    }

    @Test
    public void seekBarInflatedFromXmlTakesATouch() {
        // Built through the two-argument constructor used for XML inflation, with an empty
        // attribute set.
        AbsVerticalSeekBar bar = new AbsVerticalSeekBar(app(), Robolectric.buildAttributeSet().build());
        touch(bar, MotionEvent.ACTION_DOWN, 0);
        // The pressed state after the down event proves this constructor leaves the bar able to
        // take touches.
        assertTrue(bar.isPressed());
    }
}
