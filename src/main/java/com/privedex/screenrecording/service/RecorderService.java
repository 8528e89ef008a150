/*
 * Runs one screen recording per start. onStartCommand dispatches on the intent action,
 * startRecording configures a b_2 from the saved settings and starts it, and the d_2 callbacks c,
 * d and a report back. Every way of ending, whether a normal end, an error or an unmatched
 * command, goes through finishRecording, which broadcasts ACTION_STOP within this package and
 * stops the service. videoUri links the MediaStore row created at the start to the callbacks that
 * publish or delete it.
 */
package com.privedex.screenrecording.service;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.center.controlcenter.R;
import com.hbisoft.hbrecorder.b_2;
import com.hbisoft.hbrecorder.d_2;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The floating recorder's recording. ScreenRecordRequestActivity starts it with ACTION_START and the
 * capture grant (EXTRA_DATA, EXTRA_RESULT); it records with the settings RecordActivity uses and
 * broadcasts ACTION_START once recording runs. ACTION_STOP (from the floating recorder) stops it;
 * when recording ends it broadcasts ACTION_STOP and stops itself.
 */
public class RecorderService extends Service implements d_2 {
    /**
     * These strings are used both as command actions and as the broadcast actions sent by c and
     * finishRecording.
     */
    public static final String ACTION_START = "com.assistivetouch.screenrecorder.services.action.startrecording";
    public static final String ACTION_STOP = "com.assistivetouch.screenrecorder.services.action.stoprecording";
    public static final String EXTRA_DATA = "recorder_intent_data";
    public static final String EXTRA_RESULT = "recorder_intent_result";

    /**
     * Created anew for each recording, and null until the first ACTION_START.
     */
    private b_2 recorder;
    /**
     * Set only from Q on; on older versions it stays null.
     */
    private Uri videoUri;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent gives a null action and falls through to the last branch.
        String action = intent != null ? intent.getAction() : null;
        if (ACTION_START.equals(action)) {
            // A second start while recorder.d() returns true is ignored, so this service runs only
            // one recording at a time.
            if (recorder == null || !recorder.d()) {
                // EXTRA_RESULT defaults to 0 when it is absent.
                startRecording(intent.getParcelableExtra(EXTRA_DATA), intent.getIntExtra(EXTRA_RESULT, 0));
            }
        } else if (ACTION_STOP.equals(action) && recorder != null && recorder.d()) {
            recorder.e();
        } else {
            // Nothing is recording here (a stop without a start, or a restart by the system).
            finishRecording();
        }
        // NOT_STICKY means the system does not restart the service without the capture grant that
        // an ACTION_START carries.
        return START_NOT_STICKY;
    }

    /**
     * The same settings and output as RecordActivity: bitrate, audio, frame rate and file-name
     * pattern from the default preferences; a MediaStore row under Movies/<app name> from Q, the
     * public Movies/HBRecorder folder before.
     */
    private void startRecording(Intent data, int resultCode) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        recorder = new b_2(this, this);
        // Integer.parseInt throws NumberFormatException if the stored text is not a number. The
        // setup screen stores only values from its array.
        recorder.a(Integer.parseInt(prefs.getString(getString(R.string.bitrate_key), "7130317")));
        recorder.a(prefs.getBoolean(getString(R.string.audiorec_key), false));
        recorder.b(Integer.parseInt(prefs.getString(getString(R.string.fps_key), "30")));
        recorder.c("Recording your screen");
        recorder.b("Stop it from the floating recorder");

        String pattern = prefs.getString(getString(R.string.filename_key), "yyyyMMdd_hhmmss");
        // Spaces are removed from the formatted name. In the default pattern hh is the 12-hour
        // field, so 14:05 and 02:05 give the same time part.
        String fileName = new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date()).replace(" ", "");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues values = new ContentValues();
            // Whitespace is stripped from the app name so the folder name contains none.
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, "Movies/" + getString(R.string.app_name).replaceAll("\\s+", ""));
            values.put(MediaStore.MediaColumns.TITLE, fileName);
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
            // The row is created before recording starts. The d callback later publishes it, and
            // the a callback deletes it.
            videoUri = getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            recorder.a(fileName);
            recorder.a(videoUri);
        } else {
            File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "HBRecorder");
            // mkdirs returns false when the folder already exists, so its result is not a failure
            // signal here.
            folder.mkdirs();
            recorder.a(fileName);
            recorder.d(folder.getAbsolutePath());
        }
        // Recording starts only here, after every setting above has been applied.
        recorder.a(data, resultCode, null);
    }

    @Override
    public void c() {
        // The broadcast is limited to this app's package, so other apps do not receive it.
        sendBroadcast(new Intent(ACTION_START).setPackage(getPackageName()));
    }

    @Override
    public void d() {
        // The true branch clears IS_PENDING on the row inserted in startRecording. The false
        // branch asks the media scanner to index the path that recorder.c() returns.
        if (recorder.f()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.IS_PENDING, 0);
            getContentResolver().update(videoUri, values, null, null);
        } else {
            MediaScannerConnection.scanFile(this, new String[]{recorder.c()}, null, null);
        }
        Toast.makeText(this, "Saved Successfully", Toast.LENGTH_SHORT).show();
        finishRecording();
    }

    @Override
    public void a(int errorCode, String reason) {
        Log.e("RecorderService", errorCode + " " + reason);
        Toast.makeText(this, errorCode == b_2.SETTINGS_NOT_SUPPORTED
                ? "Some settings are not supported by your device"
                : "There was an error while recording, please try again!", Toast.LENGTH_SHORT).show();
        if (videoUri != null) {
            // The MediaStore row made at the start is removed, so a failed recording leaves no
            // empty entry behind.
            getContentResolver().delete(videoUri, null, null);
            videoUri = null;
        }
        finishRecording();
    }

    private void finishRecording() {
        // ACTION_STOP goes out on every ending, so each start is followed by a stop broadcast.
        sendBroadcast(new Intent(ACTION_STOP).setPackage(getPackageName()));
        stopSelf();
    }
}
