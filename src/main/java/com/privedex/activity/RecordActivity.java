/*
 * Screen for recording the display, with a start/stop button, a sound toggle and a wallpaper
 * backdrop. A start click first checks storage permission, then asks the system for screen capture
 * through MediaProjectionManager. onActivityResult prepares the output location and passes the
 * grant to recorder. On Android Q and later that location is a MediaStore video row; before that
 * it is a Movies/HBRecorder folder. The overridden a, c and d update the button and show toasts,
 * and d finishes the saved file by clearing IS_PENDING or running a media scan. The sound toggle
 * flips the audiorec preference, which configureRecorder passes to recorder when the next capture
 * is requested.
 */
package com.privedex.activity;

import android.Manifest;
import android.app.NotificationManager;
import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.center.controlcenter.R;
import com.hbisoft.hbrecorder.c_2;
import com.hbisoft.hbrecorder.d_2;
import com.privedex.device.ScreenCapture;
import com.privedex.settings.AppPreferences;
import com.privedex.settings.WallpaperStorage;
import com.privedex.util.ActivityHelper;
import com.privedex.datamodel.SwipeGestureDetector;
import com.privedex.util.InterstitialAdUtils;
import jp.wasabeef.blurry.Blurry;
import jp.wasabeef.blurry.Blurry.Composer;

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

public class RecordActivity extends AppCompatActivity implements d_2 {
    /**
     * Set true once the storage check passes or its request is granted, and never set back except
     * on a denied answer. The start button refuses to act while it is false.
     */
    public boolean hasPermission = false;
    com.hbisoft.hbrecorder.b_2 recorder;
    /**
     * Set only by the Android Q branch of prepareOutput; markVideoComplete updates this row.
     */
    Uri videoUri;
    ContentResolver contentResolver;
    /**
     * Reused: prepareOutput fills it for the insert and markVideoComplete clears it before writing
     * IS_PENDING.
     */
    ContentValues contentValues;
    /**
     * Holds the string WallpaperStorage.loadWallpaper returns, which loadWallpaperPaths hands to
     * decodeBase64. An empty string means no stored wallpaper.
     */
    public String wallpaperFilePath;
    public String wallpaperBlurPath;
    private SharedPreferences prefs;
    private Bitmap wallpaperBitmap;
    private Bitmap blurBitmap;

    private void ensureMoviesFolder() {
        // Ensure we store videos in the HBRecorder folder under Movies
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "HBRecorder");
        boolean success;
        // The mkdirs result only decides the log line; a failed creation is not reported beyond
        // that.
        if (!file.exists()) {
            success = file.mkdirs();
            if (success)
                Log.i("Folder ", "created");
        }
    }

    private String createFileName() {
        // The preference holds a SimpleDateFormat pattern; an invalid pattern makes the
        // constructor throw IllegalArgumentException. In the default, hh is the 12-hour field, so
        // names made at 03 and at 15 hours both show 03.
        String fileName = prefs.getString(getString(R.string.filename_key), "yyyyMMdd_hhmmss");
        SimpleDateFormat sdf = new SimpleDateFormat(fileName, Locale.getDefault());
        // java.sql.Date extends java.util.Date, so format accepts it. Spaces are stripped
        // afterwards, so a pattern containing spaces still yields a name without them.
        return sdf.format(new Date(System.currentTimeMillis())).replace(" ", "");
    }

    private void loadWallpaperPaths() {
        // The equals and length() calls below assume both loads return non-null strings.
        wallpaperFilePath = WallpaperStorage.loadWallpaper(this, false);
        wallpaperBlurPath = WallpaperStorage.loadWallpaper(this, true);

        // Bitmaps are decoded only when the plain string is non-empty; the blur string is decoded
        // alongside it without its own check.
        if (!wallpaperFilePath.equals("")) {
            wallpaperBitmap = BackgroundActivity.decodeBase64(wallpaperFilePath);
            blurBitmap = BackgroundActivity.decodeBase64(wallpaperBlurPath);
        }

        Log.d("BACKGROUND", "READ: " + wallpaperFilePath.length() + " " + wallpaperBlurPath.length());
    }

    /**
     * Must run after prefs is set in onCreate. Integer.parseInt throws NumberFormatException if a
     * stored bitrate or fps value is not numeric.
     */
    private void configureRecorder() {
        recorder.a(Integer.parseInt(prefs.getString(getString(R.string.bitrate_key), "7130317")));
        recorder.a((prefs.getBoolean(getString(R.string.audiorec_key), false)));
        recorder.b(Integer.parseInt(prefs.getString(getString(R.string.fps_key), "30")));
        recorder.c("Recording your screen");
        recorder.b("Drag down to stop the recording");
    }

    private void scanSavedFile() {
        // The path handed to scanFile is whatever recorder.c() returns; the completion callback
        // only logs.
        MediaScannerConnection.scanFile(this, new String[]{recorder.c()}, null, (path, uri) -> {
            Log.i("ExternalStorage", "Scanned " + path + ":");
            Log.i("ExternalStorage", "-> uri=" + uri);
        });
    }

    private void prepareOutput() {
        String fileName = createFileName();
        // From Android Q, output goes through MediaStore under Movies/<app name> with IS_PENDING
        // handled later in markVideoComplete. Earlier versions write straight into
        // Movies/HBRecorder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            contentResolver = getContentResolver();
            contentValues = new ContentValues();
            // replaceAll removes every whitespace run, so an app name like "My App" gives the
            // folder Movies/MyApp.
            String RELATIVE_PATH = "Movies/" + getString(com.karumi.dexter.R.string.app_name).replaceAll("\\s+","");
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, RELATIVE_PATH);
            contentValues.put(MediaStore.MediaColumns.TITLE, fileName);
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
            // insert may return null; videoUri is then passed on to recorder as is.
            videoUri = contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);
            recorder.a(fileName);
            recorder.a(videoUri);
        } else {
            ensureMoviesFolder();
            recorder.d(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES) + "/HBRecorder");
        }
    }

    /**
     * Settings are applied before the user is asked, so a change to the sound toggle counts from
     * the next start. Request code 1 is matched in onActivityResult.
     */
    private void requestScreenCapture() {
        Intent captureIntent = null;
        MediaProjectionManager mediaProjectionManager  = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        if (mediaProjectionManager != null) {
            captureIntent = mediaProjectionManager.createScreenCaptureIntent();
        }
        configureRecorder();

        // If the projection service is missing, captureIntent stays null and is passed on as is.
        startActivityForResult(captureIntent, 1);
    }

    private void markVideoComplete() {
        // Cleared first so only IS_PENDING is written, not the path and name columns from the
        // insert. Setting it to 0 makes the finished row visible to other apps. Needs videoUri
        // from the Android Q branch of prepareOutput.
        contentValues.clear();
        int IS_PENDING = 0;
        contentValues.put(MediaStore.MediaColumns.IS_PENDING, IS_PENDING);
        getContentResolver().update(videoUri, contentValues, null, null);
    }

    @Override
    public void a(int errorCode, String reason) {
        // Code 38 gets the unsupported-settings message; any other code shows a general error and
        // logs the reason. Both paths then cancel notifications and reset the button.
        if (errorCode == 38) {
            showMessage("Some settings are not supported by your device");
        } else {
            showMessage("There was an error while recording, please try again!");
            Log.e("HBRecorderOnError", reason);
        }
        cancelNotifications();
        updateRecordButton(false);
    }

    public void showMessage(String s) {
        // Every toast also cancels all notifications this app has posted.
        Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
        cancelNotifications();
    }

    /**
     * true shows the stop text in red, false the start text in white.
     */
    void updateRecordButton(boolean isPaused) {
        TextView tv = findViewById(R.id.btnStartRecord);
        tv.setText(isPaused ? R.string.stop_recording : R.string.start_recording);
        tv.setTextColor(isPaused ? Color.RED : Color.WHITE);
    }

    /**
     * Returns true only when the permission is already granted. Otherwise it starts an
     * asynchronous request and returns false, and the answer comes back in
     * onRequestPermissionsResult under the same requestCode.
     */
    public boolean requestPermissionIfNeeded(String permission, int requestCode) {
        int granted = ContextCompat.checkSelfPermission(this, permission);

        if (granted == PackageManager.PERMISSION_GRANTED) {
            return true;
        }

        ActivityCompat.requestPermissions(this, new String[]{permission},
                requestCode);
        return false;
    }

    void updateSoundState(boolean soundOn) {
        ImageView iv = findViewById(R.id.imgSoundState);
        iv.setImageResource(soundOn ? R.drawable.ic_baseline_record_voice_over_24 : R.drawable.ic_baseline_voice_over_off_24);
        TextView tv = findViewById(R.id.txtSoundState);
        tv.setText(soundOn ? R.string.on : R.string.off);
    }

    @Override
    public void c() {
        Log.e("HBRecorder", "HBRecorderOnStart called");
        // Shows the start_recording string as a toast, then switches the button to its stop look.
        showMessage(getString(R.string.start_recording));
        updateRecordButton(true);
    }

    @Override
    public void d() {
        Log.e("HBRecorder", "HBRecorderOnComplete called");

        showMessage("Saved Successfully");
        updateRecordButton(false);
        // markVideoComplete relies on videoUri and contentValues, which only the Android Q branch
        // of prepareOutput sets; the other branch scans the file path instead.
        if (recorder.f()) {
            markVideoComplete();
        } else {
            scanSavedFile();
        }
        cancelNotifications();
    }

    public void cancelNotifications() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    void setupWallpaper() {
        // wallpaper_type picks the backdrop: 2 shows the stored bitmap, or its blurred copy when
        // is_blur is set; 1 blurs the system wallpaper; 0 shows the bundled wallpaper; 4 starts a
        // screen capture; any other value shows a transparent drawable. Type 2 with no stored
        // bitmap falls through, and only the last branch matches it.
        ImageView wallpaperView = findViewById(R.id.iv_wallpaper_view);
        loadWallpaperPaths();

        int wallpaperType = AppPreferences.getInstance(this).getInt("wallpaper_type", 0);
        if (wallpaperType == 2 && wallpaperBitmap != null) {
            wallpaperView.setImageBitmap(AppPreferences.getInstance(this).getBoolean("is_blur", false) ? blurBitmap : wallpaperBitmap);
        } else if(wallpaperType == 1) {
            Composer blurRequest = Blurry.with(this);
            blurRequest.radius(20);
            blurRequest.sampling(7);
            // The cast expects getDrawable to return a BitmapDrawable; any other drawable type
            // throws ClassCastException.
            blurRequest.from(((BitmapDrawable) WallpaperManager.getInstance(this).getDrawable()).getBitmap()).into(wallpaperView);
        } else {
            if (wallpaperType == 0) {
                wallpaperView.setImageResource(R.drawable.wallpaper);
            } else if(wallpaperType == 4) {
                Log.d("TEST", "request start screenshot");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ScreenCapture.getInstance(this).startCapture();
                }
            } else {
                wallpaperView.setImageResource(R.drawable.transparent_wallpaper);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            // -1 is Activity.RESULT_OK. prepareOutput runs first so the file name and location are
            // set on recorder before recorder.a receives the capture grant.
            if (resultCode == -1) {
                prepareOutput();
                recorder.a(data, resultCode, this);
            }
        } else if (requestCode == 1001) {
            if (resultCode == RESULT_OK) {
                ActivityHelper.prepare(this);
                if (!recorder.d()) {
                    // Flips the stored audio flag, false to true and back; apply() writes it
                    // asynchronously, and the icon updates at once.
                    boolean finalState = !prefs.getBoolean(getString(R.string.audiorec_key), false);
                    prefs.edit().putBoolean(getString(R.string.audiorec_key), finalState).apply();
                    updateSoundState(finalState);
                } else {
                    showMessage("Can not change state while recording..");
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // finishAffinity also closes the activities below this one in the task that share its
        // affinity, not just this screen.
        finishAffinity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("RecordActivity", "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.record_acitivty);

        // setupWallpaper reads AppPreferences rather than prefs, so it can run before prefs is
        // assigned.
        InterstitialAdUtils.showInterstitial();
        setupWallpaper();

        // prefs must be set before the recorder settings and the sound state are read below.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        //Init the recorder class
        recorder = new com.hbisoft.hbrecorder.b_2(this, this);
        updateSoundState(prefs.getBoolean(getString(R.string.audiorec_key), false));
        updateRecordButton(recorder.d());

        // An empty click listener still makes the container clickable, so taps on it are consumed
        // there.
        findViewById(R.id.viewContainer).setOnClickListener(v -> {

        });

        //Start/Stop
        findViewById(R.id.btnStartRecord).setOnClickListener(v -> {
            ActivityHelper.prepare(RecordActivity.this);
            // If the request is denied, hasPermission stays false and this click ends below. A
            // later grant in onRequestPermissionsResult starts capture by itself.
            if (requestPermissionIfNeeded(Manifest.permission.WRITE_EXTERNAL_STORAGE, 23)) {
                hasPermission = true;
            }

            if (!hasPermission) {
                showMessage("no permission");
                return;
            }

            // When recorder.d() returns true the click calls recorder.e(); otherwise it asks for
            // screen capture.
            if (recorder.d()) {
                recorder.e();
            } else {
                requestScreenCapture();
            }
        });

        findViewById(R.id.recordRoot).setOnTouchListener(new SwipeGestureDetector(this) {
            @Override
            public void onSwipeDown() {
                super.onSwipeDown();
                // Both swipe directions leave through onBackPressed, which closes the whole task.
                RecordActivity.this.onBackPressed();
            }

            @Override
            public void onSwipeUp() {
                RecordActivity.this.onBackPressed();
            }
        });

        findViewById(R.id.btnSoundState).setOnClickListener(v -> {
            // Without microphone permission the click only asks for it. The toggle then happens
            // through case 1001 of onRequestPermissionsResult and onActivityResult.
            if (ContextCompat.checkSelfPermission(RecordActivity.this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(RecordActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, 1001);
            } else {
                ActivityHelper.prepare(RecordActivity.this);
                if (!recorder.d()) {
                    boolean finalState = !prefs.getBoolean(getString(R.string.audiorec_key), false);
                    prefs.edit().putBoolean(getString(R.string.audiorec_key), finalState).apply();
                    updateSoundState(finalState);
                } else {
                    showMessage("Can not change state while recording..");
                }
            }
        });

        //Check available encoders and other MediaCodecInfo
        c_2 codecInfo = new c_2();
        // Results here are only logged; nothing in this block changes recorder settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int width = recorder.b();
            int height = recorder.a();
            String videoMimeType = "video/avc";
            boolean videoCodecSet = codecInfo.c(videoMimeType);

            if (videoCodecSet) {
                String defaultVideoEncoder = codecInfo.a(videoMimeType);
                // Checks the recorder's width and height at a fixed 30 fps.
                boolean isSizeAndFramerateSupported = codecInfo.a(width, height, 30, videoMimeType, 1);

                Log.e("EXAMPLE", "THIS IS AN EXAMPLE OF HOW TO USE THE (HBRecorderCodecInfo) TO GET CODEC INFO:");
                Log.e("HBRecorderCodecInfo", "defaultVideoEncoder for (" + videoMimeType + ")" + " -> " + defaultVideoEncoder);
                Log.e("HBRecorderCodecInfo", "MaxSupportedFrameRate -> " + codecInfo.a(width, height, videoMimeType));
                Log.e("HBRecorderCodecInfo", "MaxSupportedBitrate -> " + codecInfo.b(videoMimeType));
                Log.e("HBRecorderCodecInfo", "isSizeAndFramerateSupported @ Width = " + width + " Height = " + height + " FPS = 30" + " -> " + isSizeAndFramerateSupported);
                Log.e("HBRecorderCodecInfo", "isSizeSupported @ Width = " + width + " Height = " + height + " -> " + codecInfo.b(width, height, videoMimeType));
                Log.e("HBRecorderCodecInfo", "Default Video Format = " + codecInfo.a());

                for (Map.Entry<String, String> entry : codecInfo.f().entrySet())
                    Log.e("HBRecorderCodecInfo", "Supported VIDEO encoders and mime types : " + entry.getKey() + " -> " + entry.getValue());

                for (Map.Entry<String, String> entry : codecInfo.d().entrySet())
                    Log.e("HBRecorderCodecInfo", "Supported AUDIO encoders and mime types : " + entry.getKey() + " -> " + entry.getValue());

                ArrayList availableFormats = codecInfo.e();
                for (int i = 0; i < availableFormats.size(); i++)
                    Log.e("HBRecorderCodecInfo", "Available Video Formats : " + availableFormats.get(i));

            } else {
                Log.e("HBRecorderCodecInfo", "MimeType not supported");
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 23:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    hasPermission = true;
                    //If recording has been selected and the WRITE_EXTERNAL_STORAGE permission has been granted, start recording
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // On Lollipop and later, a storage grant goes straight to the capture
                        // request, so the user does not have to press start again.
                        requestScreenCapture();
                    }
                } else {//Permission Denied
                    hasPermission = false;
                    showMessage("No permission for " + Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                break;
            case 22:
                //If the audio permission was approved, check for storage permission
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // On grant this chains to the storage request with code 23, whose answer then
                    // leads to the capture request.
                    requestPermissionIfNeeded(Manifest.permission.WRITE_EXTERNAL_STORAGE, 23);
                } else {
                    hasPermission = false;
                    showMessage("No permission for " + Manifest.permission.RECORD_AUDIO);
                }
                break;
            case 1001:
                // The microphone answer goes on to the sound toggle in onActivityResult.
                onActivityResult(requestCode, grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ? RESULT_OK : RESULT_CANCELED, null);
                break;
        }
    }
}
