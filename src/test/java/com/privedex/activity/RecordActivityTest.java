/*
 * Drives RecordActivity and the recording settings screen through Robolectric, with
 * MediaProjection and MediaRecorder replaced by shadows so that a capture grant yields a
 * projection and each started recorder can be inspected. A test grants storage, builds the
 * activity, then calls startRecording to click the button and answer the capture request. The
 * Recorder shadow keeps the started recorder in a static field, which the @After method clears.
 * Settings tests write through the setup screen's widgets into the default SharedPreferences, then
 * check that the next recording reads those keys from the recorder and the MediaStore row.
 */
package com.privedex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.center.controlcenter.R;
import com.hbisoft.hbrecorder.b_2;
import com.privedex.AppTest;
import com.privedex.device.CaptureTest;
import com.privedex.RunApp;
import com.privedex.screenrecording.activity.ScreenRecordingSetupActivity;
import com.privedex.settings.WallpaperStorage;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

/** J38: RecordActivity records the screen; J39: the settings screen and RecordActivity using it. */
@Config(shadows = {CaptureTest.Grant.class, RecordActivityTest.Projection.class, RecordActivityTest.Recorder.class})
public class RecordActivityTest extends AppTest {

    /** A projection that makes no display. */
    @Implements(MediaProjection.class)
    public static class Projection {
        /**
         * Does nothing, so recording can start without a real projection behind it.
         */
        @Implementation
        protected void registerCallback(MediaProjection.Callback callback, Handler handler) {
        }

        @Implementation
        protected VirtualDisplay createVirtualDisplay(String name, int width, int height, int dpi, int flags,
                                                      Surface surface, VirtualDisplay.Callback callback, Handler handler) {
            // Returns no display at all; the recording tests below still expect the recorder to
            // start with this null display.
            return null;
        }

        /**
         * Does nothing, so the stop path runs without touching the projection.
         */
        @Implementation
        protected void stop() {
        }
    }

    /** Keeps the last recorder that started, to read its settings. */
    @Implements(MediaRecorder.class)
    public static class Recorder extends ShadowMediaRecorder {
        /**
         * Static so tests can read it after the activity created the recorder; it is null until
         * some recorder starts and is reset after each test.
         */
        public static Recorder started;

        @Implementation
        @Override
        protected void start() {
            super.start();
            // Set after super.start() so the kept recorder already reports STATE_RECORDING when a
            // test reads it.
            started = this;
        }
    }

    @After
    public void stopRecording() {
        new b_2(app(), null).e();
        // Clearing it after every test matters because the cancelled-grant test asserts it is
        // null, which a recorder left over from an earlier test would break.
        Recorder.started = null;
    }

    static String text(Activity activity, int id) {
        // The cast fails if the id is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A column of the MediaStore row. */
    static String column(Uri row, String name) {
        // Queries the row behind the Uri with no projection, so every column is available;
        // try-with-resources closes the cursor even when an assertion fails.
        try (Cursor cursor = app().getContentResolver().query(row, null, null, null, null)) {
            // Fails the test if no row exists, rather than reading from an empty cursor.
            assertTrue(cursor.moveToFirst());
            // getColumnIndexOrThrow makes an absent column fail at once instead of yielding -1.
            return cursor.getString(cursor.getColumnIndexOrThrow(name));
        }
    }

    /** Clicks start and gives the capture grant. */
    static void startRecording(RecordActivity activity) {
        activity.findViewById(R.id.btnStartRecord).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // Request code 1 is the capture request; a different code means the click took another
        // path, such as the storage request with code 23.
        assertEquals(1, request.requestCode);
        // RESULT_OK with an empty Intent is enough, because the Grant shadow looks only at the
        // result code before returning a projection.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
    }

    @Test
    public void startStopSwipeAwayAndStopOnReturn() {
        // Storage is granted up front so the click goes straight to the capture request instead of
        // the permission path.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RecordActivity activity = Robolectric.buildActivity(RecordActivity.class).setup().get();
        TextView button = activity.findViewById(R.id.btnStartRecord);

        startRecording(activity);
        assertEquals("Stop recording", button.getText().toString());
        assertEquals(Color.RED, button.getCurrentTextColor());
        // The video's MediaStore row must sit under Movies/.
        assertTrue(column(activity.videoUri, MediaStore.MediaColumns.RELATIVE_PATH).startsWith("Movies/"));
        // Recorder.started was set by the shadow's start(), so this proves a MediaRecorder really
        // started.
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, Recorder.started.getState());

        // A second click on the same button stops and saves.
        button.performClick();
        assertEquals("Saved Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("Start recording", button.getText().toString());
        assertEquals(Color.WHITE, button.getCurrentTextColor());

        // Recording goes on after a swipe leaves; the screen opened again stops it.
        startRecording(activity);
        View root = activity.findViewById(R.id.recordRoot);
        long t = SystemClock.uptimeMillis();
        // An upward swipe on the root at x 100: down at y 800, move to 500, up at 200, so 600
        // pixels over 20 ms.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 800, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 500, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 200, 0));
        // The swipe finishes the activity while the recording itself goes on.
        assertTrue(activity.isFinishing());
        Activity reopened = Robolectric.buildActivity(RecordActivity.class).setup().get();
        // A fresh instance shows the stop label without any click, so the recording state outlives
        // the first activity.
        assertEquals("Stop recording", text(reopened, R.id.btnStartRecord));
        // Without this reset the earlier Saved Successfully toast would let the next assertion
        // pass even if this click saved nothing.
        ShadowToast.reset();
        reopened.findViewById(R.id.btnStartRecord).performClick();
        assertEquals("Saved Successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storageIsAskedFirstAndACancelledGrantRecordsNothing() {
        // No storage permission is granted here, so the first click takes the permission path.
        RecordActivity activity = Robolectric.buildActivity(RecordActivity.class).setup().get();
        activity.findViewById(R.id.btnStartRecord).performClick();
        assertEquals("no permission", ShadowToast.getTextOfLatestToast());
        // Request code 23 is the storage request; no capture request has been made yet.
        assertEquals(23, shadowOf(activity).getNextStartedActivityForResult().requestCode);

        // Calling the callback directly stands in for the system dialog; a denial shows a toast
        // naming the permission and starts no capture request.
        activity.onRequestPermissionsResult(23, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("No permission for " + Manifest.permission.WRITE_EXTERNAL_STORAGE, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // The permission is granted in the shadow before the GRANTED result is delivered, so the
        // app's state matches what the callback reports.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(23, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, request.requestCode);
        // A cancelled capture with null data: the Grant shadow returns no projection, so no
        // recorder may start.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertNull(Recorder.started);
        // The button keeps its idle label after the cancelled grant.
        assertEquals("Start recording", text(activity, R.id.btnStartRecord));
    }

    @Test
    public void soundTogglesOnceTheMicrophoneIsGrantedButNotWhileRecording() {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RecordActivity activity = Robolectric.buildActivity(RecordActivity.class).setup().get();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app());
        String[] microphone = {Manifest.permission.RECORD_AUDIO};
        View sound = activity.findViewById(R.id.btnSoundState);

        sound.performClick();
        // Without RECORD_AUDIO the sound button asks for it with request code 1001 instead of
        // toggling.
        assertEquals(1001, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(1001, microphone, new int[]{PackageManager.PERMISSION_DENIED});
        // Default false: a denial must leave audiorec_key unset or false.
        assertFalse(prefs.getBoolean("audiorec_key", false));

        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Delivering the grant alone turns sound on and sets the label to On.
        activity.onRequestPermissionsResult(1001, microphone, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(prefs.getBoolean("audiorec_key", false));
        assertEquals("On", text(activity, R.id.txtSoundState));

        startRecording(activity);
        // While a recording runs, the toggle is refused with a toast.
        sound.performClick();
        assertEquals("Can not change state while recording..", ShadowToast.getTextOfLatestToast());
        // The start button now stops the recording, which lets the sound button toggle again.
        activity.findViewById(R.id.btnStartRecord).performClick();
        sound.performClick();
        // Default true, so only an explicitly stored false passes; a click after stopping turns
        // sound off.
        assertFalse(prefs.getBoolean("audiorec_key", true));
        assertEquals("Off", text(activity, R.id.txtSoundState));
    }

    @Test
    public void settingsScreenStoresEachValueAndRecordingUsesThem() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Opens the main screen and follows its recording-settings entry, building
        // ScreenRecordingSetupActivity from the Intent that was actually started.
        Activity main = RunApp.launch();
        main.findViewById(R.id.cc_screen_recording_setting_container).performClick();
        Intent open = shadowOf(app()).getNextStartedActivity();
        assertEquals(ScreenRecordingSetupActivity.class.getName(), open.getComponent().getClassName());
        Activity setup = Robolectric.buildActivity(ScreenRecordingSetupActivity.class, open).setup().get();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app());

        ((Spinner) setup.findViewById(R.id.setup_bitrate)).setSelection(4);
        ((Spinner) setup.findViewById(R.id.setup_fps)).setSelection(4);
        // Spinner selection callbacks are posted to the main looper, so idle() must run before the
        // preferences are read.
        idle();
        // Index 4 in each spinner stores its value as a String: 12000000 for the bit rate and 60
        // for the frame rate.
        assertEquals("12000000", prefs.getString("bitrate_key", null));
        assertEquals("60", prefs.getString("fps_key", null));

        Switch audio = setup.findViewById(R.id.setup_audio);
        audio.setChecked(true);
        // Checking the switch without RECORD_AUDIO asks for it with request code 1001.
        assertEquals(1001, shadowOf(setup).getLastRequestedPermission().requestCode);
        // A denial must both uncheck the switch and store false; the default of true makes an
        // absent key fail.
        setup.onRequestPermissionsResult(1001, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(audio.isChecked());
        assertFalse(prefs.getBoolean("audiorec_key", true));
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // With the grant in place, checking again stores true.
        audio.setChecked(true);
        assertTrue(prefs.getBoolean("audiorec_key", false));

        ((EditText) setup.findViewById(R.id.setup_filename)).setText("'clip'_yyyy");
        // The pattern is stored as typed; below, its quoted part appears literally, so the file
        // name starts with clip_.
        assertEquals("'clip'_yyyy", prefs.getString("filename_key", null));

        RecordActivity record = Robolectric.buildActivity(RecordActivity.class).setup().get();
        // A new RecordActivity reads the stored strings as numbers when it sets up the recorder:
        // 12000000 bit/s, 60 fps, and the microphone as audio source.
        startRecording(record);
        assertEquals(12000000, Recorder.started.getVideoEncodingBitRate());
        assertEquals(60, Recorder.started.getVideoFrameRate());
        assertEquals(MediaRecorder.AudioSource.MIC, Recorder.started.getAudioSource());
        assertTrue(column(record.videoUri, MediaStore.MediaColumns.DISPLAY_NAME).startsWith("clip_"));
    }

    @Test
    public void backgroundIsTheStoredImageBlurredWhenAsked() {
        // Type 2 with is_blur set.
        prefs().putInt("wallpaper_type", 2);
        prefs().putBoolean("is_blur", true);
        // The two saves use distinct sizes, 8 and 2 pixels wide, so the width read back tells
        // which image the background shows.
        WallpaperStorage.saveWallpaper(app(), BackgroundActivity.encodeBase64(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)), false);
        WallpaperStorage.saveWallpaper(app(), BackgroundActivity.encodeBase64(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888)), true);
        Activity activity = Robolectric.buildActivity(RecordActivity.class).setup().get();
        ImageView background = activity.findViewById(R.id.iv_wallpaper_view);
        // Width 2 means the image saved with the true flag is the one displayed.
        assertEquals(2, ((BitmapDrawable) background.getDrawable()).getBitmap().getWidth());
    }
}
