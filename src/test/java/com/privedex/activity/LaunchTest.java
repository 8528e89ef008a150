/*
 * Starts the app the way the launcher does and checks that stored size and opacity reach the main
 * screen's labels and slider. It also checks that the application's start-up keeps uncaught
 * exceptions flowing to the handler that was in place before it. RunApp.launch returns the
 * activity the launch ends on.
 */
package com.privedex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.SeekBar;
import android.widget.TextView;

import com.center.controlcenter.R;
import com.privedex.AppTest;
import com.privedex.RunApp;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** J1: the app, started from its launcher intent, reaches MainActivity with the stored settings. */
public class LaunchTest extends AppTest {

    @Test
    public void launcherOpensMainActivityWithStoredSettings() throws Exception {
        // A stored 70 shows as "70%" and puts the slider at 70 / 5 = 14, the same five-times scale
        // that j4 checks from the other side.
        prefs().putInt("floatingview_width", 70);
        prefs().putInt("floatingview_opacity", 35);

        Activity activity = RunApp.launch();

        assertTrue(activity instanceof MainActivity);
        assertEquals("70%", ((TextView) activity.findViewById(R.id.main_setting_tv_second_width)).getText().toString());
        assertEquals(14, ((SeekBar) activity.findViewById(R.id.main_seekbar_width)).getProgress());
        assertEquals("35%", ((TextView) activity.findViewById(R.id.main_setting_tv_second_transparent)).getText().toString());
    }

    /** Issue 28, find 8: a crash on any thread still reaches the handler the app found at start. */
    @Test
    public void uncaughtExceptionReachesThePlatformHandler() throws Exception {
        List<Throwable> seen = new ArrayList<>();
        // The recording handler is installed before onCreate runs, so it is the handler onCreate
        // finds and must pass crashes on to.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> seen.add(e));
        app().onCreate();
        RuntimeException crash = new RuntimeException("crash");
        Thread thread = new Thread(() -> { throw crash; });
        thread.start();
        // join waits until the thread has died, so its uncaught exception has already been handled
        // when the list is checked.
        thread.join();
        // The default handler is cleared so later tests in the same JVM do not report into this
        // list.
        Thread.setDefaultUncaughtExceptionHandler(null);
        assertEquals(List.of(crash), seen);
    }
}
