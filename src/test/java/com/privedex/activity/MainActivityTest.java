/*
 * Taps the rows of the main settings screen on its real layout and checks what each one stores,
 * shows and starts. The static helpers are shared with the other activity tests. start builds and
 * idles the screen, startEnabled also grants the bar's permissions and drains the starts, and
 * click performs a click and then idles. nextServiceAction and nextActivity each pop one start
 * recorded by the application's shadow. Most rows end by sending START to the service again, so
 * each assertion on nextServiceAction consumes exactly one start, and drain must run first so
 * earlier starts are not taken for the row's own.
 */
package com.privedex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.center.controlcenter.R;
import com.privedex.AppTest;
import com.privedex.dialog.DeactivateDialog;
import com.privedex.dialog.RateDialog;
import com.privedex.dialog.RateStarDialog;
import com.privedex.settings.LanguageOptions;
import com.privedex.settings.PreferenceStore;
import com.privedex.view.colorpicker.ColorPickerDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Set;

/** J2-J8 and J10-J14: the rows of the settings screen, tapped on the real layout. */
public class MainActivityTest extends AppTest {
    /**
     * The service action the screen sends to start or refresh the bar; ActionSettingsPanelTest
     * also uses it to start the service directly.
     */
    static final String START = "com.cc.foregroundservice.action.startforeground";

    static MainActivity start() {
        // setup runs the screen through create, start and resume; idle then runs the main-looper
        // work those steps posted.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Starts the screen with the bar's permissions, the switch on, and forgets what it started. */
    static MainActivity startEnabled() {
        grantOverlayAndWriteSettings();
        MainActivity activity = start();
        // The switch must come up on once the overlay and write-settings grants are in place;
        // every enabled test depends on this.
        assertTrue(activity.mainSwitch.isChecked());
        drain();
        return activity;
    }

    /**
     * Pops recorded service starts, then activity starts, until each queue reports null, leaving
     * both empty for the next assertion.
     */
    static void drain() {
        while (shadowOf(app()).getNextStartedService() != null) ;
        while (shadowOf(app()).getNextStartedActivity() != null) ;
    }

    static void advance(long millis) {
        // Moves the main looper's clock forward and runs everything due within that span; used for
        // gesture timing and the back-press window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * Returns null when nothing was started, so assertNull on it means the step sent no service
     * command.
     */
    static String nextServiceAction() {
        Intent intent = shadowOf(app()).getNextStartedService();
        return intent == null ? null : intent.getAction();
    }

    static Intent nextActivity() {
        return shadowOf(app()).getNextStartedActivity();
    }

    static AlertDialog latestAlert() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void j2MasterSwitchStartsAndStopsTheBarAndIsRemembered() {
        MainActivity activity = startEnabled();

        click(activity, R.id.main_switch_container);
        // Turning the switch off sends the stop action and stores is_enable false.
        assertEquals("com.cc.foregroundservice.action.stopforeground", nextServiceAction());
        assertFalse(prefs().getBoolean("is_enable", true));

        click(activity, R.id.main_switch_container);
        assertEquals(START, nextServiceAction());
        assertTrue(prefs().getBoolean("is_enable", false));

        // The off state survives a new start of the screen.
        click(activity, R.id.main_switch_container);
        // The starts from turning off are dropped, so the null check below concerns only the new
        // screen. A fresh screen reads is_enable false, shows the switch off and sends nothing.
        drain();
        assertFalse(start().mainSwitch.isChecked());
        assertNull(nextServiceAction());
    }

    @Test
    public void j2WithoutPermissionsAsksForThemAndRemindsOnRefusal() {
        // Write-settings follows the WRITE_SETTINGS grant, as for an app the user never allowed.
        shadowOf(app().getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app().getPackageName(), AppOpsManager.MODE_DEFAULT);
        MainActivity activity = start();
        while (shadowOf(activity).getNextStartedActivityForResult() != null) ;

        click(activity, R.id.main_switch_container);
        assertFalse(activity.mainSwitch.isChecked());
        Intent overlay = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent write = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The two settings screens are asked for in an order the test does not rely on, so their
        // actions are compared as a set.
        assertEquals(Set.of(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Settings.ACTION_MANAGE_WRITE_SETTINGS),
                Set.of(overlay.getAction(), write.getAction()));
        assertNull(nextServiceAction());

        // Refusing the overlay screen shows the DeactivateDialog reminder and leaves the bar
        // disabled.
        shadowOf(activity).receiveResult(overlay, Activity.RESULT_CANCELED, null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DeactivateDialog && dialog.isShowing());
        assertFalse(prefs().getBoolean("is_enable", true));

        // Granted on the second screen: the reminder goes, the switch turns on, the bar starts.
        grantOverlayAndWriteSettings();
        // The answer from the write-settings screen re-checks the grants, which now pass: the
        // reminder closes, the switch turns on and START is sent.
        shadowOf(activity).receiveResult(write, Activity.RESULT_OK, null);
        assertFalse(dialog.isShowing());
        assertTrue(activity.mainSwitch.isChecked());
        assertTrue(prefs().getBoolean("is_enable", false));
        assertEquals(START, nextServiceAction());
    }

    /** Issue 28, find 10: the storage answer does not start a bar the user switched off. */
    @Test
    public void j2StorageAnswerLeavesASwitchedOffBarOff() {
        MainActivity activity = startEnabled();
        click(activity, R.id.main_switch_container);
        // The switch is turned off first, then the screen-recording row is clicked and its starts
        // drained. A denied storage answer arriving afterwards must not send a start.
        click(activity, R.id.cc_screen_recording_setting_container);
        drain();
        activity.onRequestPermissionsResult(1000, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(nextServiceAction());
    }

    /** The check-box rows and the notification row flip their control, which stores the setting. */
    @Test
    public void j3SettingRowsStoreAndResendTheStart() {
        MainActivity activity = startEnabled();
        click(activity, R.id.main_vibration_container);
        assertFalse(prefs().getBoolean("vibration", true));
        assertEquals(START, nextServiceAction());
        click(activity, R.id.main_hide_fullscreen_container);
        assertTrue(prefs().getBoolean("hide_in_full_screen", false));
        assertEquals(START, nextServiceAction());
        click(activity, R.id.main_notification_switch_container);
        assertFalse(prefs().getBoolean("is_notification", true));
        assertEquals(START, nextServiceAction());
    }

    @Test
    public void j4SlidersStoreFiveTimesTheProgressAndShowIt() {
        MainActivity activity = startEnabled();
        int[][] rows = {{R.id.main_seekbar_width, R.id.main_setting_tv_second_width},
                {R.id.main_seekbar_height, R.id.main_setting_tv_second_height},
                {R.id.main_seekbar_margin, R.id.main_setting_tv_second_margin},
                {R.id.main_seekbar_transparent, R.id.main_setting_tv_second_transparent}};
        String[] keys = {"floatingview_width", "floatingview_height", "floatingview_margin", "floatingview_opacity"};
        for (int i = 0; i < rows.length; i++) {
            SeekBar seekBar = activity.findViewById(rows[i][0]);
            seekBar.setProgress(3 + i);
            // setProgress alone stores nothing; the listener's onStopTrackingTouch is what saves
            // and shows the value.
            shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
            // The stored value is five times the progress: i = 0 sets 3 and stores 15, and i = 3
            // sets 6 and stores 30. The label shows the same number with "%".
            assertEquals(15 + 5 * i, prefs().getInt(keys[i], 0));
            assertEquals((15 + 5 * i) + "%", ((TextView) activity.findViewById(rows[i][1])).getText().toString());
            assertEquals(START, nextServiceAction());
        }
    }

    @Test
    public void j5PositionRowsStoreAndMoveTheMarker() {
        MainActivity activity = startEnabled();
        // Each row is container, marker and the stored bar_position: left 1, right 2, bottom 0.
        int[][] rows = {{R.id.cc_pos_left_container, R.id.cc_pos_left_iv, 1},
                {R.id.cc_pos_right_container, R.id.cc_pos_right_iv, 2},
                {R.id.cc_pos_bottom_container, R.id.cc_pos_bottom_iv, 0}};
        for (int[] row : rows) {
            click(activity, row[0]);
            assertEquals(row[2], prefs().getInt("bar_position", -1));
            for (int[] other : rows) {
                // Only the chosen row's marker stays visible; the other two are GONE.
                assertEquals(other == row ? View.VISIBLE : View.GONE, activity.findViewById(other[1]).getVisibility());
            }
            assertEquals(START, nextServiceAction());
        }
    }

    @Test
    public void j6PickedColourIsStoredAndTintsThePreview() {
        MainActivity activity = startEnabled();
        click(activity, R.id.main_color_setting_container);
        ColorPickerDialog dialog = (ColorPickerDialog) latestAlert();
        View picker = dialog.colorPicker;
        // The stored grey has hue 0; a touch at the top right of the square gives full saturation
        // and brightness: red.
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // DOWN then UP at the same point, one pixel inside the top-right corner of the picker
            // square.
            picker.dispatchTouchEvent(MotionEvent.obtain(now, now, action, picker.getWidth() - 1, 1, 0));
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The colour is stored and shown as opaque red, 0xFFFF0000.
        assertEquals(0xFFFF0000, prefs().getInt("color", 0));
        assertEquals(0xFFFF0000, activity.colorPreviewCard.getCardBackgroundColor().getDefaultColor());
        assertEquals(START, nextServiceAction());
    }

    /**
     * Opens the background chooser and clicks the given item.
     */
    private static void pickWallpaper(MainActivity activity, int item) {
        click(activity, R.id.cc_bg_setting_container);
        shadowOf(latestAlert()).clickOnItem(item);
        idle();
    }

    @Test
    public void j7BackgroundTypes() {
        MainActivity activity = start();
        drain();
        // A value of 3 is set first, so item 0 storing 0 shows as a visible change.
        prefs().putInt("wallpaper_type", 3);
        pickWallpaper(activity, 0);
        assertEquals(0, prefs().getInt("wallpaper_type", -1));

        // The system wallpaper needs the storage grant first; the user picks it again after it.
        pickWallpaper(activity, 1);
        // Without the read-storage grant, item 1 asks for it, leaves the chooser open and keeps
        // type 0.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(latestAlert().isShowing());
        assertEquals(0, prefs().getInt("wallpaper_type", -1));
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Once the grant is in place, clicking item 1 again stores 1 and closes the chooser.
        shadowOf(latestAlert()).clickOnItem(1);
        assertEquals(1, prefs().getInt("wallpaper_type", -1));
        assertFalse(latestAlert().isShowing());

        pickWallpaper(activity, 2);
        // Item 2 opens the custom background screen; the type check for it lives in
        // BackgroundActivityTest.
        assertEquals(BackgroundActivity.class.getName(), nextActivity().getComponent().getClassName());
        pickWallpaper(activity, 3);
        assertEquals(3, prefs().getInt("wallpaper_type", -1));
        pickWallpaper(activity, 4);
        assertEquals(4, prefs().getInt("wallpaper_type", -1));
        // Item 4 both stores 4 and opens the screenshot wallpaper screen.
        assertEquals(ScreenShotWallpaperActivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    /** Follows the screens the app opens from the given intent; returns the last. */
    static Activity follow(Intent intent) throws Exception {
        Activity activity = null;
        // The walk stops when nothing was started or the start names no component, and the last
        // screen built is returned. It returns null if the first intent qualifies for neither.
        while (intent != null && intent.getComponent() != null) {
            // Class.forName loads the named class, and asSubclass throws if it is not an Activity.
            activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            idle();
            intent = nextActivity();
        }
        return activity;
    }

    private static Activity chooseLanguage(MainActivity activity, String key) throws Exception {
        click(activity, R.id.main_language_container);
        // The item index comes from the iteration order of LanguageOptions.languageNames, so the
        // dialog must list languages in that same key order.
        shadowOf(latestAlert()).clickOnItem(new ArrayList<>(LanguageOptions.languageNames.keySet()).indexOf(key));
        idle();
        assertEquals(key, PreferenceStore.getInstance(app()).getString("language_key", null));
        // Choosing a language finishes this screen and starts exactly one SplashActivity, which
        // follow then runs through to the screen it ends on.
        assertTrue(activity.isFinishing());
        Intent splash = nextActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertNull(nextActivity());
        return follow(splash);
    }

    @Test
    public void j8LanguageRestartsOnceInTheNewLocale() throws Exception {
        MainActivity activity = start();
        drain();
        Activity back = chooseLanguage(activity, "fr");
        assertTrue(back instanceof MainActivity);
        // The restarted screen's resources use the French locale, and the row label shows the
        // language's own name.
        assertEquals("fr", back.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("Français", ((TextView) back.findViewById(R.id.main_language_tv)).getText().toString());

        // Auto: one restart too, back to the default resources.
        back = chooseLanguage((MainActivity) back, "");
        // The empty key selects the automatic choice and yields a locale with an empty language.
        assertEquals("", back.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void j10RateStars() {
        MainActivity activity = start();
        drain();
        click(activity, R.id.main_other_rate_container);
        RateStarDialog dialog = (RateStarDialog) ShadowDialog.getLatestDialog();
        // Five stars lead to a store page (ACTION_VIEW ending in id= plus the package), set
        // "is_rate" and close the dialog.
        dialog.findViewById(R.id.iv_star_5).performClick();
        dialog.findViewById(R.id.btRate).performClick();
        Intent store = nextActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getData().toString().endsWith("id=" + app().getPackageName()));
        assertTrue(prefs().getBoolean("is_rate", false));
        assertFalse(dialog.isShowing());

        click(activity, R.id.main_iv_rate_container);
        dialog = (RateStarDialog) ShadowDialog.getLatestDialog();
        // Three stars lead instead to a chooser wrapping an ACTION_SENDTO intent.
        dialog.findViewById(R.id.iv_star_3).performClick();
        dialog.findViewById(R.id.btRate).performClick();
        Intent chooser = nextActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SENDTO, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    @Test
    public void j11VipRowOffersUpgradeOrThanks() {
        MainActivity activity = start();
        drain();
        click(activity, R.id.main_other_vip_container);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RateDialog);
        // For a free user the VIP row shows a RateDialog, whose button opens PurchaseActivity.
        dialog.findViewById(R.id.btRate).performClick();
        assertEquals(PurchaseActivity.class.getName(), nextActivity().getComponent().getClassName());

        // Once premium, the same row shows an alert titled with the thanks string instead.
        prefs().putBoolean("is_premium", true);
        click(activity, R.id.main_other_vip_container);
        assertTrue(latestAlert().isShowing());
        assertEquals(activity.getString(R.string.dialog_show_tittle_thanks), shadowOf(latestAlert()).getTitle().toString());
    }

    @Test
    public void j12ShareMoreAndPolicyOpenTheirIntents() {
        MainActivity activity = start();
        drain();
        // The more row opens a chooser around ACTION_SEND, while the share and policy rows each
        // open a plain ACTION_VIEW intent.
        click(activity, R.id.main_iv_more_container);
        Intent chooser = nextActivity();
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        click(activity, R.id.main_other_share_container);
        assertEquals(Intent.ACTION_VIEW, nextActivity().getAction());
        click(activity, R.id.main_other_policy_container);
        assertEquals(Intent.ACTION_VIEW, nextActivity().getAction());
    }

    @Test
    public void j13TutorialOnceAndBackTwiceToExit() {
        MainActivity activity = start();
        View tutor = activity.findViewById(R.id.tutor_container);
        // On the first start the tutorial overlay is shown, and clicking it hides it.
        assertEquals(View.VISIBLE, tutor.getVisibility());
        tutor.performClick();
        assertEquals(View.GONE, tutor.getVisibility());
        // With "lauch_time" (the key as the code names it) set true, the next start hides the
        // tutorial, and the first back press does not close the screen.
        prefs().putBoolean("lauch_time", true);
        activity = start();
        activity.onBackPressed();
        assertEquals(View.GONE, activity.findViewById(R.id.tutor_container).getVisibility());
        assertFalse(activity.isFinishing());

        activity = start();
        assertEquals(View.GONE, activity.findViewById(R.id.tutor_container).getVisibility());
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // The first back press only shows the exit toast.
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        advance(2200);
        // 2200 ms later a second press still does not finish the screen, so that gap is past the
        // window. A third press 1000 ms after that does finish it.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        advance(1000);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void j14LockScreenRowTurnsItOn() {
        // With the lock screen off, its row is visible. Clicking it stores true, and a fresh
        // screen then hides the row.
        PreferenceStore.getInstance(app()).putBoolean("is_lock_screen", false);
        MainActivity activity = start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lockscreen_switch_container).getVisibility());
        click(activity, R.id.lockscreen_switch_container);
        assertTrue(PreferenceStore.getInstance(app()).getBoolean("is_lock_screen", false));
        assertEquals(View.GONE, start().findViewById(R.id.lockscreen_switch_container).getVisibility());
    }
}
