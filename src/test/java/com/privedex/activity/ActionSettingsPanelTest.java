/*
 * Drives the gesture rows of the main screen and the floating bar together under Robolectric. The
 * first test opens each row's chooser and picks the last item. It checks the stored preference and
 * the row label, then replays the matching gesture on the bar found among the service's windows
 * and expects the screenshot screen to start exactly once. The second test clears the
 * "is_one_click" flag so the tap row shows a lock, then goes through the reward dialog's button
 * and checks that the flag is set and that the row's chooser opens instead.
 */
package com.privedex.activity;

import static com.privedex.activity.MainActivityTest.advance;
import static com.privedex.activity.MainActivityTest.click;
import static com.privedex.activity.MainActivityTest.latestAlert;
import static com.privedex.activity.MainActivityTest.nextActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.center.controlcenter.R;
import com.privedex.AppTest;
import com.privedex.dialog.RewardVideoDialog;
import com.privedex.service.ControlCenterService;
import com.privedex.xhomebarview.floatingview.FloatingView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** J9: the gesture rows store the bar's actions; a locked gesture is unlocked by a rewarded video. */
public class ActionSettingsPanelTest extends AppTest {
    /**
     * Row containers in gesture order: 0 swipe up, 1 tap, 2 double tap, 3 long press. LABELS and
     * KEYS use the same index, and perform uses the same numbers, so reordering one array breaks
     * the pairing.
     */
    private static final int[] ROWS = {R.id.gesture_swipe_up_container, R.id.gesture_tap_container,
            R.id.gesture_double_tap_container, R.id.gesture_long_press_container};
    private static final int[] LABELS = {R.id.gesture_swipe_up_tv_action, R.id.gesture_tap_tv_action,
            R.id.gesture_double_tap_tv_action, R.id.gesture_long_press_tv_action};
    private static final String[] KEYS = {"action_up", "action_down", "action_left", "action_long_click"};
    private static final int SCREENSHOT_ITEM = 8; // after QuickActions.actionIds

    /**
     * Sends one event at x 10, y 10 + dy, stamped with the given down time and the current uptime.
     * Events that share a down time form one gesture for the bar.
     */
    private static void touch(View view, int action, long down, float dy) {
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 10, 10 + dy, 0));
    }

    /** Performs gesture i (swipe up, tap, double tap, long press) on the bar as a finger would. */
    private static void perform(FloatingView bar, int gesture) {
        // One down time is used for the whole press, so the move and up below belong to the same
        // gesture as this down.
        long down = SystemClock.uptimeMillis();
        touch(bar, MotionEvent.ACTION_DOWN, down, 0);
        if (gesture == 0) {
            // A swipe up moves 200 px above the start, and the up below lands at the same offset
            // so the release agrees with the move.
            touch(bar, MotionEvent.ACTION_MOVE, down, -200);
        } else if (gesture == 3) {
            // A long press holds the finger for 1000 ms of main-looper time before lifting,
            // letting any delayed long-press callback the bar posted run while the finger is still
            // down.
            advance(1000);
        }
        touch(bar, MotionEvent.ACTION_UP, down, gesture == 0 ? -200 : 0);
        // A double tap adds a second down/up pair with a fresh down time straight after the first
        // release.
        if (gesture == 2) {
            down = SystemClock.uptimeMillis();
            touch(bar, MotionEvent.ACTION_DOWN, down, 0);
            touch(bar, MotionEvent.ACTION_UP, down, 0);
        }
        // Runs main-looper work due within the next 300 ms, so an action the bar schedules after
        // the last touch fires before the caller checks what started.
        advance(300);
    }

    @Test
    public void chosenActionIsStoredShownAndRunByTheBar() {
        MainActivity activity = MainActivityTest.startEnabled();
        // The service is started with the START action so it adds the bar window. The bar is then
        // picked by type from the views the shadow window manager holds, and findFirst().get()
        // throws if no bar was added.
        ControlCenterService service = Robolectric.buildService(ControlCenterService.class,
                new Intent(MainActivityTest.START)).create().startCommand(0, 1).get();
        ShadowWindowManagerImpl windows = Shadow.extract(service.getSystemService(WindowManager.class));
        FloatingView bar = (FloatingView) windows.getViews().stream()
                .filter(v -> v instanceof FloatingView).findFirst().get();
        // Throws away the service and activity starts made so far, so nextActivity below sees only
        // what the gesture launched.
        MainActivityTest.drain();

        for (int i = 0; i < ROWS.length; i++) {
            click(activity, ROWS[i]);
            // Screenshot is the last choice: only actions the bar runs are offered
            assertEquals(SCREENSHOT_ITEM + 1, shadowOf(latestAlert()).getItems().length);
            shadowOf(latestAlert()).clickOnItem(SCREENSHOT_ITEM);
            // Picking the screenshot item stores 1021 under the row's key; the label must show the
            // same choice at once.
            assertEquals(1021, prefs().getInt(KEYS[i], 0));
            assertEquals("Screenshot", ((TextView) activity.findViewById(LABELS[i])).getText().toString());

            perform(bar, i);
            Intent started = nextActivity();
            assertEquals(KEYS[i], ScreenShotActivity.class.getName(), started.getComponent().getClassName());
            // A second start would mean one gesture ran more than one action.
            assertNull(nextActivity());
            prefs().putInt(KEYS[i], 1029); // so that the next gesture runs only its own choice
        }
    }

    @Test
    public void lockedGestureOffersTheRewardedVideoThatUnlocksIt() {
        // start, not startEnabled: the lock check needs only the screen, not the bar's
        // permissions.
        MainActivity activity = MainActivityTest.start();
        prefs().putBoolean("is_one_click", false);
        // updateTitle re-reads the flag. With "is_one_click" false, the tap row shows its lock
        // while the long-press row keeps its lock hidden.
        activity.updateTitle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gesture_tap_iv_lock).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.gesture_long_press_iv_lock).getVisibility());

        click(activity, R.id.gesture_tap_container);
        RewardVideoDialog dialog = (RewardVideoDialog) ShadowDialog.getLatestDialog();
        // The reward dialog's btRate button is pressed, and idle lets the resulting reward reach
        // the preferences and the row before the checks.
        dialog.findViewById(R.id.btRate).performClick();
        idle();

        assertTrue(prefs().getBoolean("is_one_click", false));
        assertEquals(View.GONE, activity.findViewById(R.id.gesture_tap_iv_lock).getVisibility());
        // With the gesture unlocked, the same row now opens the action chooser instead of the
        // reward dialog.
        click(activity, R.id.gesture_tap_container);
        assertTrue(latestAlert().isShowing());
    }
}
