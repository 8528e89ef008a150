/*
 * Drives ControlCenterService through its intents and its floating bar, with touch events placed
 * on Robolectric's 320 x 470 screen. start() grants overlay and write-settings access, sends the
 * startforeground action and idles for a second. send() and clickShowOrHide() then reuse the same
 * controller with later start ids, so they must come after start(). The bar and the panel are
 * found through the window manager shadow and checked by their window layout params: the bar's
 * position, size and alpha, and the panel's y offset and focus flag. Gestures are timed by hand:
 * touch() moves the clock 10 ms per event without running queued tasks, and idleFor() runs them.
 */
package com.privedex.service;

import static android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_BACK;
import static android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS;
import static android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_POWER_DIALOG;
import static android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_QUICK_SETTINGS;
import static android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_RECENTS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.center.controlcenter.R;
import com.privedex.AppTest;
import com.privedex.activity.BackgroundActivity;
import com.privedex.activity.MainActivity;
import com.privedex.activity.ScreenShotActivity;
import com.privedex.datamodel.ControlItem;
import com.privedex.settings.WallpaperStorage;
import com.privedex.xhomebarview.floatingview.FloatingView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * J18-J21: ControlCenterService started as MainActivity starts it, its bar driven with touches.
 * Robolectric's screen is 320 x 470 px at density 1.
 */
public class ControlCenterServiceTest extends AppTest {
    /**
     * Prefix of every action sent to the service; the tests append startforeground, updatedata,
     * updatewallapper or stopforeground.
     */
    private static final String ACTION = "com.cc.foregroundservice.action.";
    /**
     * Set by start() and reused by send() and clickShowOrHide(), so those two need start() to run
     * first.
     */
    private ServiceController<ControlCenterService> controller;
    /**
     * Down time of the gesture in progress, kept so that every later event of that gesture carries
     * it.
     */
    private long downTime;

    private ControlCenterService start() {
        grantOverlayAndWriteSettings();
        controller = Robolectric.buildService(ControlCenterService.class,
                new Intent(app(), ControlCenterService.class).setAction(ACTION + "startforeground"));
        controller.create().startCommand(0, 1);
        // A second of looper time lets the service's posted setup work run before the tests
        // inspect its windows.
        idleFor(1000);
        return controller.get();
    }

    private void send(String action) {
        // Runs on the same service instance with start id 2.
        controller.withIntent(new Intent(app(), ControlCenterService.class).setAction(ACTION + action))
                .startCommand(0, 2);
    }

    private static void idleFor(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** The bar's window, if it is on screen (the shadow's list keeps entries of failed adds). */
    private static FloatingView bar() {
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(
                app().getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (view instanceof FloatingView && view.isAttachedToWindow()) {
                return (FloatingView) view;
            }
        }
        return null;
    }

    private static WindowManager.LayoutParams panelWindow(ControlCenterService service) {
        // The panel view's layout params are its window params because the view is itself the root
        // of a window.
        return (WindowManager.LayoutParams) service.getControlCenterView().getLayoutParams();
    }

    /** A touch event at the current time; the clock then moves 10 ms on without running tasks. */
    private void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = now;
        }
        // x 160 is the middle of the 320 px screen; obtain() sets both the local and raw positions
        // to these values.
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, now, action, 160, y, 0));
        // Each event gets its own time this way, so a tap's down and up are 10 ms apart and the
        // first down of a second tap follows 20 ms after the first.
        SystemClock.setCurrentTimeMillis(now + 10);
    }

    private void tap(View view) {
        // y 465 is 5 px above the bottom of the 470 px screen, inside the bar.
        touch(view, MotionEvent.ACTION_DOWN, 465);
        touch(view, MotionEvent.ACTION_UP, 465);
    }

    private void longPress(View view) {
        touch(view, MotionEvent.ACTION_DOWN, 465);
        // Holding for a full second passes the long-press timeout before the finger lifts; the 300
        // ms afterwards lets the resulting action run.
        idleFor(1000);
        touch(view, MotionEvent.ACTION_UP, 465);
        idleFor(300);
    }

    /** Drags from the bar at the bottom edge up to y 100 and lets go slowly. */
    private void swipeUp(View bar) {
        touch(bar, MotionEvent.ACTION_DOWN, 465);
        // Moves to y 400, 300, 200 and 100, 10 ms apart.
        for (int y = 400; y >= 100; y -= 100) {
            touch(bar, MotionEvent.ACTION_MOVE, y);
        }
        touch(bar, MotionEvent.ACTION_UP, 100);
        // Gives the panel's animation time to finish before its window is checked.
        idleFor(1000);
    }

    /** Clicks a button of the foreground notification; returns the activity intent it sends. */
    private Intent clickNotification(int buttonId) {
        // Applying the notification's RemoteViews into a throwaway parent inflates real views, and
        // clicking one of them sends that button's pending intent.
        shadowOf(controller.get()).getLastForegroundNotification().contentView
                .apply(app(), new FrameLayout(app())).findViewById(buttonId).performClick();
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Clicks the show or hide button and runs what it starts, as the platform would. */
    private void clickShowOrHide(int buttonId) throws Exception {
        Intent activity = clickNotification(buttonId);
        // The started activity is built from its class name so one helper serves both the show and
        // the hide button; its create() is what forwards the request to the service.
        Robolectric.buildActivity(Class.forName(activity.getComponent().getClassName())
                .asSubclass(Activity.class), activity).create();
        Intent service;
        // Skips any other services started along the way until the one for ControlCenterService.
        do {
            service = shadowOf(app()).getNextStartedService();
        } while (!service.getComponent().getClassName().equals(ControlCenterService.class.getName()));
        // Runs on the same service instance with start id 3.
        controller.withIntent(service).startCommand(0, 3);
        idleFor(1000);
    }

    private static void assertBarShown(int x, int y, int width, int height, float alpha) {
        WindowManager.LayoutParams params = bar().getWindowLayoutParams();
        assertEquals(x, params.x);
        assertEquals(y, params.y);
        assertEquals(width, params.width);
        assertEquals(height, params.height);
        assertEquals(alpha, params.alpha, 0.001f);
    }

    @Test
    public void startShowsStoredBarAndNotificationButtonsHideAndShowIt() throws Exception {
        // Position 2 is the right edge; the width, height and opacity values are percentages.
        prefs().putInt("bar_position", 2);
        prefs().putInt("floatingview_width", 80);
        prefs().putInt("floatingview_height", 50);
        prefs().putInt("floatingview_opacity", 35);
        prefs().putInt("color", 0xFF00C853);

        // Traced on the 320 x 470 screen: length 140 × 0.8 = 112, thickness 8 × 0.5 + 16 = 20, x =
        // 320 − 20 + 8 = 308, y = (470 − 112) / 2 = 179, alpha 35 / 100 = 0.35.
        start();

        // right edge: 140 dp * 80 % long, 8 dp * 50 % + 2 * 8 dp thick, 8 dp past the edge,
        // centred vertically; the opacity still holds 1 s after the start
        assertBarShown(308, 179, 20, 112, 0.35f);
        ImageView icon = bar().findViewById(R.id.floatingview_icon);
        // The stored colour reaches the icon's GradientDrawable as its fill colour.
        assertEquals(0xFF00C853, ((GradientDrawable) icon.getDrawable()).getColor().getDefaultColor());
        // The notification's main button opens MainActivity.
        assertEquals(MainActivity.class.getName(), clickNotification(
                R.id.notification_layout_main_container).getComponent().getClassName());

        // show while shown: the second add fails and the service re-adds the bar
        clickShowOrHide(R.id.notification_layout_show_container);
        assertBarShown(308, 179, 20, 112, 0.35f);
        clickShowOrHide(R.id.notification_layout_hide_container);
        // Hide removes the bar but leaves the service running.
        assertNull(bar());
        assertFalse(shadowOf(controller.get()).isStoppedBySelf());
        clickShowOrHide(R.id.notification_layout_show_container);
        assertBarShown(308, 179, 20, 112, 0.35f);
    }

    @Test
    public void updateActionsReloadShortcutsAndBackgroundAndStopRemovesBar() {
        ControlCenterService service = start();

        // Shortcuts are stored as a JSON list; after updatedata the items come back with these
        // ids, in the stored order.
        prefs().putString("list_key_app", "[{\"id\":1000},{\"id\":1028}]");
        send("updatedata");
        List<Integer> ids = new ArrayList<>();
        for (ControlItem item : service.getItems()) {
            ids.add(item.getId());
        }
        assertEquals(List.of(1000, 1028), ids);

        // Both wallpaper slots get the same 30 x 20 image, so the width is 30 whichever slot the
        // service reads.
        String image = BackgroundActivity.encodeBase64(Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888));
        WallpaperStorage.saveWallpaper(app(), image, false);
        WallpaperStorage.saveWallpaper(app(), image, true);
        send("updatewallapper");
        assertEquals(30, service.getBackgroundBitmap().getWidth());

        // Stopping sets both stop flags on the shadow, but the bar is only removed when the
        // service is destroyed.
        send("stopforeground");
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(shadowOf(service).isForegroundStopped());
        controller.destroy();
        assertNull(bar());
    }

    /** Issue 28, find 7: destroying the service takes the panel's window away with the bar. */
    @Test
    public void destroyRemovesThePanelWindow() {
        // The panel is a window of its own, so the service must remove it as well as the bar on
        // destroy.
        View panel = start().getControlCenterView();
        controller.destroy();
        idle();
        assertFalse(panel.isAttachedToWindow());
    }

    @Test
    public void withoutOverlayPermissionTheServiceStopsWithoutBar() {
        // Built without grantOverlayAndWriteSettings, so the overlay permission is missing.
        ControlCenterService service = Robolectric.buildService(ControlCenterService.class,
                new Intent(app(), ControlCenterService.class).setAction(ACTION + "startforeground"))
                .create().startCommand(0, 1).get();
        idle();
        // The service stops itself and never adds the bar.
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(bar());
    }

    private static void grantNotificationAccess() {
        // Lists the app's notification listener as enabled; a swipe on the bar opens the panel
        // only when this is set.
        Settings.Secure.putString(app().getContentResolver(), "enabled_notification_listeners",
                "com.center.controlcenter/com.privedex.receiver.NotificationListener");
    }

    private static void assertPanelOpen(ControlCenterService service, boolean open) {
        // open: on screen and focusable (for back); closed: parked 1.2 screen heights down
        assertEquals(open ? 0 : 564, panelWindow(service).y);
        assertEquals(open, (panelWindow(service).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0);
    }

    @Test
    public void swipeOnBarOpensPanelAndTapOutsideBackOrFlingClosesIt() {
        grantNotificationAccess();
        ControlCenterService service = start();
        FloatingView bar = bar();
        View panel = service.getControlCenterView();
        assertPanelOpen(service, false);

        swipeUp(bar);
        assertPanelOpen(service, true);
        // A tap at y 5 closes the open panel; the two seconds cover the closing animation.
        touch(panel, MotionEvent.ACTION_DOWN, 5);
        touch(panel, MotionEvent.ACTION_UP, 5);
        idleFor(2000);
        assertPanelOpen(service, false);

        swipeUp(bar);
        assertPanelOpen(service, true);
        // Back reaches the panel because it is focusable while open.
        panel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idleFor(2000);
        assertPanelOpen(service, false);

        // drag the panel up, hold, then fling it down and let go
        touch(bar, MotionEvent.ACTION_DOWN, 465);
        // After dragging up to 100 and holding for 200 ms, the moves back down to 200, 300 and
        // 400, each 10 ms apart, form the downward fling.
        touch(bar, MotionEvent.ACTION_MOVE, 100);
        idleFor(200);
        for (int y = 200; y <= 465; y += 100) {
            touch(bar, MotionEvent.ACTION_MOVE, y);
        }
        touch(bar, MotionEvent.ACTION_UP, 465);
        idleFor(2000);
        assertPanelOpen(service, false);
        // the bar keeps its opacity through all this
        assertEquals(0.5f, bar.getWindowLayoutParams().alpha, 0.001f);
    }

    @Test
    public void swipeWithoutNotificationAccessOpensItsSettingsInstead() {
        ControlCenterService service = start();
        swipeUp(bar());
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS,
                shadowOf(app()).getNextStartedActivity().getAction());
        assertPanelOpen(service, false);
    }

    private static NavigationService connectNavigationService() {
        // Turns accessibility on and lists NavigationService as an enabled service.
        Settings.Secure.putInt(app().getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "com.center.controlcenter/com.privedex.service.NavigationService");
        NavigationService navigation = Robolectric.buildService(NavigationService.class).create().get();
        // Robolectric does not bind accessibility services, so the connection callback is called
        // by hand.
        navigation.onServiceConnected();
        return navigation;
    }

    @Test
    public void tapDoubleTapAndLongPressRunTheirStoredActions() {
        NavigationService navigation = connectNavigationService();
        // The shadow's list of performed global actions, read again at the end of the test.
        List<Integer> performed = shadowOf(navigation).getGlobalActionsPerformed();
        prefs().putInt("action_down", 1018);
        prefs().putInt("action_left", 1019);
        prefs().putInt("action_long_click", 1022);
        start();
        FloatingView bar = bar();

        // tap and double tap act only once unlocked (or for VIP users)
        tap(bar);
        // Waiting 300 ms lets the double-tap window run out, so the tap counts as a single tap;
        // the next two taps, 20 ms apart, form a double tap.
        idleFor(300);
        tap(bar);
        tap(bar);
        idleFor(300);
        assertEquals(List.of(), performed);

        // Unlocks both tap gestures; the long press is tried only in this second round.
        prefs().putBoolean("is_one_click", true);
        prefs().putBoolean("is_double_click", true);
        tap(bar);
        idleFor(300);
        tap(bar);
        tap(bar);
        idleFor(300);
        longPress(bar);
        // Actions are listed in gesture order: tap, double tap, long press.
        assertEquals(List.of(GLOBAL_ACTION_NOTIFICATIONS,
                GLOBAL_ACTION_RECENTS, GLOBAL_ACTION_BACK), performed);
    }

    @Test
    public void longPressRunsEachOtherAction() {
        NavigationService navigation = connectNavigationService();
        grantNotificationAccess();
        ControlCenterService service = start();
        FloatingView bar = bar();

        // the first opening by a gesture stays open through the window's first configuration
        // report; a rotation rebuilds the layout and closes it
        prefs().putInt("action_long_click", 1026);
        longPress(bar);
        View panel = service.getControlCenterView();
        Configuration config = new Configuration(app().getResources().getConfiguration());
        // The unchanged configuration stands for the window's first report, which must not close
        // the panel.
        panel.dispatchConfigurationChanged(config);
        assertPanelOpen(service, true);
        // Keeps the current layout so the test can show it is replaced after the rotation.
        View layout = ((ViewGroup) panel).getChildAt(0);
        config.orientation = Configuration.ORIENTATION_LANDSCAPE;
        panel.dispatchConfigurationChanged(config);
        assertPanelOpen(service, false);
        assertNotSame(layout, ((ViewGroup) panel).getChildAt(0));
        // The panel reopens with the rebuilt layout.
        longPress(bar);
        assertPanelOpen(service, true);

        // Each long press uses the code stored just before it, so the two global actions are
        // asserted in this order.
        prefs().putInt("action_long_click", 1023);
        longPress(bar);
        prefs().putInt("action_long_click", 1031);
        longPress(bar);
        assertEquals(List.of(GLOBAL_ACTION_POWER_DIALOG,
                GLOBAL_ACTION_QUICK_SETTINGS), shadowOf(navigation).getGlobalActionsPerformed());

        prefs().putInt("action_long_click", 1021);
        // This code starts ScreenShotActivity rather than performing a global action.
        longPress(bar);
        assertEquals(ScreenShotActivity.class.getName(),
                shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

        prefs().putInt("action_long_click", 1030);
        // This code launches the home screen with an ACTION_MAIN intent in CATEGORY_HOME.
        longPress(bar);
        Intent home = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void withoutAccessibilityServiceActionsOpenItsSettingsWithToast() {
        // A code whose action needs the accessibility service, which is never connected in this
        // test.
        prefs().putInt("action_long_click", 1019);
        start();
        longPress(bar());
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS,
                shadowOf(app()).getNextStartedActivity().getAction());
        assertEquals("Turn on accessibility for Control Center to use this function",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void hideInFullScreenTakesBarOffWhileAnotherAppIsFullScreen() {
        // With this option on, the service also adds a watcher window that follows system UI
        // visibility changes.
        prefs().putBoolean("hide_in_full_screen", true);
        start();
        FloatingView bar = bar();
        View watcher = null;
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(
                app().getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            // The watcher is picked out by its 1 px width; if several windows match, the last one
            // wins.
            if (view.getLayoutParams().width == 1) {
                watcher = view;
            }
        }

        // Reporting full screen detaches the bar at once.
        watcher.dispatchSystemUiVisibilityChanged(View.SYSTEM_UI_FLAG_FULLSCREEN);
        idle();
        assertFalse(bar.isAttachedToWindow());
        watcher.dispatchSystemUiVisibilityChanged(0);
        // Clearing the flag re-adds the bar after a delay, which the second of idle covers.
        idleFor(1000);
        assertTrue(bar.isAttachedToWindow());
        // With no stored opacity, the bar's alpha is 0.5, and it is back at that value after the
        // re-add.
        assertEquals(0.5f, bar.getWindowLayoutParams().alpha, 0.001f);
    }

    @Test
    public void barHiddenMidDragSnapsToTheNearEdgeWhereItIs() {
        start();
        FloatingView bar = bar();
        // a finger 5 px into the bar (window at 125, top 460) dragged 10 px up; the bar stays put
        for (int rawY : new int[]{465, 455}) {
            // Times of 0 are enough here because no timeout is involved; the DOWN event is at raw
            // y 465 and the MOVE at raw y 455.
            MotionEvent event = MotionEvent.obtain(0, 0, rawY == 465 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 160, rawY, 0);
            // The offset moves the event into the bar's own frame, so its local y is 5 and then
            // −5, as for a window at 125, 460.
            event.offsetLocation(-125, -460);
            bar.dispatchTouchEvent(event);
        }
        // Hiding the bar mid-drag must leave it where it is rather than where the finger has
        // moved.
        bar.setVisibility(View.GONE);
        assertEquals(125, bar.getWindowLayoutParams().x);
        // y stays 0 even though the finger moved 10 px up.
        assertEquals(0, bar.getWindowLayoutParams().y);
    }
}
