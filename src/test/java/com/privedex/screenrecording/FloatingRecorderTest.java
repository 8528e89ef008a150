/*
 * Tests the floating screen recorder along the chain of components it uses. The setup screen
 * starts the floating-touch service, whose overlay button opens ScreenRecordRequestActivity; that
 * screen asks for a grant with request code 1003 and, on success, starts RecorderService with
 * ACTION_START. Each hop is replayed by hand: the next started activity or service is taken from
 * the application shadow and built with that intent, so the queues must be read in the order
 * things were started. Further tests cover a denied grant, reuse of an earlier grant, refusal
 * while RecorderService is already running, a missing storage permission and a missing overlay
 * permission.
 */
package com.privedex.screenrecording;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.center.controlcenter.R;
import com.hbisoft.hbrecorder.b_2;
import com.privedex.AppTest;
import com.privedex.device.CaptureTest;
import com.privedex.device.ScreenCapture;
import com.privedex.activity.RecordActivityTest;
import com.privedex.screenrecording.activity.ScreenRecordRequestActivity;
import com.privedex.screenrecording.activity.ScreenRecordingSetupActivity;
import com.privedex.screenrecording.service.RecorderService;
import com.privedex.screenrecording.view.RecordingFloatingTouchService;
import com.privedex.screenrecording.view.RecordingFloatingView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.Collections;

/** J40: the floating recorder records through ScreenRecordRequestActivity and RecorderService. */
@Config(shadows = {CaptureTest.Grant.class, RecordActivityTest.Projection.class})
public class FloatingRecorderTest extends AppTest {

    @After
    public void stopRecording() {
        // Runs after every test, including those that never got as far as recording.
        new b_2(app(), null).e();
    }

    /** The floating recorder's overlay window, or null. */
    private static View overlay() {
        // Robolectric's window manager shadow keeps the views added through it; the first
        // RecordingFloatingView among them is the overlay.
        ShadowWindowManagerImpl windows = Shadow.extract(app().getSystemService(Context.WINDOW_SERVICE));
        for (View view : windows.getViews()) {
            if (view instanceof RecordingFloatingView) {
                return view;
            }
        }
        // Null once the floating service has been destroyed, which the first test checks at its
        // end.
        return null;
    }

    @Test
    public void recordStopAndQuit() {
        // The overlay grant and the runtime permissions are given up front, so the setup button
        // goes straight to starting the floating service.
        grantOverlayAndWriteSettings();
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity setup = Robolectric.buildActivity(ScreenRecordingSetupActivity.class).setup().get();
        setup.findViewById(R.id.setup_start_floating).performClick();
        ServiceController<RecordingFloatingTouchService> floating = Robolectric.buildService(
                RecordingFloatingTouchService.class, shadowOf(app()).getNextStartedService()).create().startCommand(0, 1);
        // Emptying the queue means the later getNextStartedService calls see only what the overlay
        // and the request screen start.
        shadowOf(app()).clearStartedServices();
        View overlay = overlay();
        TextView status = overlay.findViewById(R.id.tv_status);
        View close = overlay.findViewById(R.id.iv_close_container);

        // The start/stop button first opens the request screen rather than recording directly.
        overlay.findViewById(R.id.iv_start_stop).performClick();
        Intent request = shadowOf(app()).getNextStartedActivity();
        Activity requestActivity = Robolectric.buildActivity(ScreenRecordRequestActivity.class, request).setup().get();
        ShadowActivity.IntentForResult grant = shadowOf(requestActivity).getNextStartedActivityForResult();
        // The grant request carries code 1003, and its result is fed back using the same intent.
        assertEquals(1003, grant.requestCode);
        shadowOf(requestActivity).receiveResult(grant.intent, Activity.RESULT_OK, new Intent());
        // The request screen finishes as soon as it has a result.
        assertTrue(requestActivity.isFinishing());
        Intent start = shadowOf(app()).getNextStartedService();
        assertEquals(RecorderService.ACTION_START, start.getAction());
        // The result code travels to RecorderService as an extra. The fallback is 0, so a missing
        // extra fails this check.
        assertEquals(Activity.RESULT_OK, start.getIntExtra(RecorderService.EXTRA_RESULT, 0));
        ServiceController<RecorderService> recorder = Robolectric.buildService(RecorderService.class, start).create().startCommand(0, 1);
        // Idling lets the recorder's first tick reach the overlay: while recording, the close
        // button is hidden and the timer shows 00:01.
        idle();
        assertEquals(View.GONE, close.getVisibility());
        assertEquals("00:01", status.getText().toString());
        // One more second of looper time adds exactly one tick.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("00:02", status.getText().toString());

        overlay.findViewById(R.id.iv_start_stop).performClick();
        // The second click sends the recorder a new intent, run on the same service instance with
        // start id 2.
        recorder.withIntent(shadowOf(app()).getNextStartedService()).startCommand(0, 2);
        idle();
        // Stopping shows a success toast, stops the recorder itself and returns the overlay to its
        // idle state.
        assertEquals("Saved Successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(recorder.get()).isStoppedBySelf());
        assertEquals("Start", status.getText().toString());
        assertEquals(View.VISIBLE, close.getVisibility());

        // Close only stops the floating service; the window goes away on destroy, which overlay()
        // then confirms.
        overlay.findViewById(R.id.iv_close).performClick();
        assertTrue(shadowOf(floating.get()).isStoppedBySelf());
        floating.destroy();
        assertNull(overlay());
    }

    @Test
    public void requestScreenReportsADenialReusesTheGrantAndRefusesASecondRecording() {
        // Audio and storage are granted but no grant result is stored yet, so the first screen
        // must ask for one.
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The denied round runs first, so the second round must ask again; this shows a denial is
        // not kept as a grant.
        for (int result : new int[]{Activity.RESULT_CANCELED, Activity.RESULT_OK}) {
            Activity activity = Robolectric.buildActivity(ScreenRecordRequestActivity.class).setup().get();
            ShadowActivity.IntentForResult grant = shadowOf(activity).getNextStartedActivityForResult();
            shadowOf(activity).receiveResult(grant.intent, result, new Intent());
            assertTrue(activity.isFinishing());
        }
        // The OK round shows no toast of its own, so the latest toast is still the one from the
        // denial.
        assertEquals("Screen recording permission denied", ShadowToast.getTextOfLatestToast());
        // Only the OK round started the recorder.
        assertEquals(RecorderService.ACTION_START, shadowOf(app()).getNextStartedService().getAction());

        Activity again = Robolectric.buildActivity(ScreenRecordRequestActivity.class).setup().get();
        // A later screen makes no grant request and starts the recorder directly, reusing the
        // stored grant.
        assertNull(shadowOf(again).getNextStartedActivityForResult());
        assertEquals(RecorderService.ACTION_START, shadowOf(app()).getNextStartedService().getAction());

        // Listing RecorderService among the running services through the ActivityManager shadow
        // makes the screen see a recording in progress.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app(), RecorderService.class);
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        Robolectric.buildActivity(ScreenRecordRequestActivity.class).setup();
        assertEquals("Screen already recording", ShadowToast.getTextOfLatestToast());
        // In that case nothing is started.
        assertNull(shadowOf(app()).getNextStartedService());
    }

    @Test
    public void withoutStorageTheRequestScreenAsksForItBeforeRecording() {
        // Storing a grant result beforehand skips the grant request, so only the storage check
        // remains.
        ScreenCapture.getInstance(app()).setProjectionResult(Activity.RESULT_OK, new Intent());
        Activity activity = Robolectric.buildActivity(ScreenRecordRequestActivity.class).setup().get();
        // Without the storage permission the screen stays open and shows a dialog.
        assertFalse(activity.isFinishing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // The dialog's neutral button triggers the permission request that is read back below.
        idle();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        shadowOf(app()).grantPermissions(asked);
        // The result is delivered by hand with request code 1000, after the shadow has granted the
        // same permissions, so a recheck of the granted state also passes.
        activity.onRequestPermissionsResult(1000, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        assertEquals(RecorderService.ACTION_START, shadowOf(app()).getNextStartedService().getAction());
    }

    @Test
    public void withoutOverlayPermissionTheSetupScreenAsksForIt() {
        // Without grantOverlayAndWriteSettings the start button leads to the overlay settings
        // screen and starts no service.
        Activity setup = Robolectric.buildActivity(ScreenRecordingSetupActivity.class).setup().get();
        setup.findViewById(R.id.setup_start_floating).performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(app()).getNextStartedActivity().getAction());
        assertNull(shadowOf(app()).getNextStartedService());
    }
}
