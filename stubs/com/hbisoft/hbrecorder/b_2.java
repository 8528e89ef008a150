/*
 * Stands in for the recorder class of the HBRecorder screen-recorder library (com.hbisoft.hbrecorder,
 * served only by JitPack), under the shrunk name the app calls. Written from its callers
 * (RecordActivity, RecorderService): it records the screen from the capture grant through
 * MediaProjection, a VirtualDisplay and MediaRecorder into the file path or Uri given, with the
 * bitrate, frame rate and audio set, and reports to its d_2 listener.
 *
 * The recording in progress is held statically, so every instance (a new RecordActivity, the
 * floating recorder's service) sees it as busy and can stop it; it reports to the listener that
 * started it.
 */
package com.hbisoft.hbrecorder;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class b_2 {
    /** Error code for a device that refuses the size, bitrate, frame rate or audio settings. */
    public static final int SETTINGS_NOT_SUPPORTED = 38;
    /** Error code for any other failure (output, projection, recorder). */
    public static final int RECORDING_FAILED = 1;

    private static final String CHANNEL_ID = "hbrecorder";
    private static final int NOTIFICATION_ID = 3838;

    private static MediaRecorder mediaRecorder;
    private static VirtualDisplay virtualDisplay;
    private static MediaProjection mediaProjection;
    private static ParcelFileDescriptor outputDescriptor;
    private static d_2 activeListener;
    private static Context activeContext;

    private final Context context;
    private final d_2 listener;
    private int bitrate = 8000000;
    private int frameRate = 30;
    private boolean audio;
    private String notificationTitle;
    private String notificationDescription;
    private String fileName;
    private String outputPath;
    private Uri outputUri;
    private String filePath;

    public b_2(Context context, d_2 listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    /** Video bitrate in bits per second. */
    public void a(int bitrate) {
        this.bitrate = bitrate;
    }

    /** Records the microphone as well. */
    public void a(boolean audio) {
        this.audio = audio;
    }

    /** Video frame rate. */
    public void b(int frameRate) {
        this.frameRate = frameRate;
    }

    /** Title of the notification shown while recording. */
    public void c(String title) {
        this.notificationTitle = title;
    }

    /** Text of the notification shown while recording. */
    public void b(String description) {
        this.notificationDescription = description;
    }

    /** File name without extension; a date-time name is made when none is set. */
    public void a(String fileName) {
        this.fileName = fileName;
    }

    /** Writes into this content Uri (a MediaStore row) instead of a file. */
    public void a(Uri uri) {
        this.outputUri = uri;
    }

    /** Folder the .mp4 file is written to when no Uri is set; public Movies when neither is. */
    public void d(String path) {
        this.outputPath = path;
    }

    /** Path of the file written by the last recording started here; null when a Uri was used. */
    public String c() {
        return filePath;
    }

    /** Whether the output is the Uri given with a(Uri). */
    public boolean f() {
        return outputUri != null;
    }

    /** Screen width in pixels, the recorded width. */
    public int b() {
        return screenMetrics().widthPixels;
    }

    /** Screen height in pixels, the recorded height. */
    public int a() {
        return screenMetrics().heightPixels;
    }

    /** Whether a recording is in progress (started by any instance). */
    public boolean d() {
        return mediaRecorder != null;
    }

    private DisplayMetrics screenMetrics() {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getRealMetrics(metrics);
        return metrics;
    }

    /**
     * Starts recording with the capture grant (the Intent and result code the screen-capture
     * request returned). The listener hears c() once recording runs, or a(code, reason).
     */
    public void a(Intent data, int resultCode, Activity activity) {
        DisplayMetrics metrics = screenMetrics();
        // Video encoders want even sizes.
        int width = metrics.widthPixels / 2 * 2;
        int height = metrics.heightPixels / 2 * 2;

        MediaRecorder recorder = new MediaRecorder();
        ParcelFileDescriptor descriptor = null;
        try {
            if (audio) {
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            }
            recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            if (outputUri != null) {
                filePath = null;
                descriptor = context.getContentResolver().openFileDescriptor(outputUri, "rw");
                recorder.setOutputFile(descriptor.getFileDescriptor());
            } else {
                String name = fileName != null ? fileName
                        : new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US).format(new Date());
                File folder = outputPath != null ? new File(outputPath)
                        : Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
                filePath = new File(folder, name + ".mp4").getAbsolutePath();
                recorder.setOutputFile(filePath);
            }
        } catch (Exception e) {
            recorder.release();
            closeQuietly(descriptor);
            listener.a(RECORDING_FAILED, "Cannot open the output: " + e);
            return;
        }
        try {
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            if (audio) {
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                recorder.setAudioEncodingBitRate(128000);
                recorder.setAudioSamplingRate(44100);
            }
            recorder.setVideoSize(width, height);
            recorder.setVideoFrameRate(frameRate);
            recorder.setVideoEncodingBitRate(bitrate);
            recorder.prepare();
        } catch (Exception e) {
            recorder.release();
            closeQuietly(descriptor);
            listener.a(SETTINGS_NOT_SUPPORTED, "The recorder refused the settings: " + e);
            return;
        }

        MediaProjection projection = null;
        VirtualDisplay display = null;
        try {
            MediaProjectionManager manager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            projection = manager.getMediaProjection(resultCode, data);
            if (projection == null) {
                throw new IllegalStateException("no screen-capture grant");
            }
            final MediaProjection started = projection;
            // Recording ends when the system or the user revokes the capture.
            projection.registerCallback(new MediaProjection.Callback() {
                @Override
                public void onStop() {
                    if (mediaProjection == started) {
                        finish();
                    }
                }
            }, new Handler(Looper.getMainLooper()));
            display = projection.createVirtualDisplay("HBRecorder", width, height, metrics.densityDpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, recorder.getSurface(), null, null);
            recorder.start();
        } catch (Exception e) {
            recorder.release();
            closeQuietly(descriptor);
            if (display != null) {
                display.release();
            }
            if (projection != null) {
                projection.stop();
            }
            listener.a(RECORDING_FAILED, "Cannot start recording: " + e);
            return;
        }

        mediaRecorder = recorder;
        virtualDisplay = display;
        mediaProjection = projection;
        outputDescriptor = descriptor;
        activeListener = listener;
        activeContext = context;
        recorder.setOnErrorListener((mr, what, extra) -> {
            if (mediaRecorder == mr) {
                d_2 target = activeListener;
                release();
                target.a(what, "MediaRecorder error " + what + " / " + extra);
            }
        });
        showNotification();
        listener.c();
    }

    /** Stops the recording in progress; its listener hears d() or, if nothing was recorded, a(). */
    public void e() {
        if (mediaRecorder != null) {
            finish();
        }
    }

    private static void finish() {
        d_2 target = activeListener;
        String error = release();
        if (error == null) {
            target.d();
        } else {
            target.a(RECORDING_FAILED, error);
        }
    }

    /** Stops and frees everything; returns the reason when the file could not be completed. */
    private static String release() {
        MediaRecorder recorder = mediaRecorder;
        VirtualDisplay display = virtualDisplay;
        MediaProjection projection = mediaProjection;
        ParcelFileDescriptor descriptor = outputDescriptor;
        Context context = activeContext;
        mediaRecorder = null;
        virtualDisplay = null;
        mediaProjection = null;
        outputDescriptor = null;
        activeListener = null;
        activeContext = null;

        String error = null;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // Thrown when no frame reached the recorder: the file holds nothing playable.
            error = "Nothing was recorded: " + e;
        }
        recorder.reset();
        recorder.release();
        if (display != null) {
            display.release();
        }
        projection.stop();
        closeQuietly(descriptor);
        cancelNotification(context);
        return error;
    }

    private static void closeQuietly(ParcelFileDescriptor descriptor) {
        if (descriptor != null) {
            try {
                descriptor.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * The library records from a foreground service; here the projection and recorder run in the
     * caller's process, and this is a plain ongoing notification rather than one tied to a
     * service.
     */
    private void showNotification() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Screen recording", NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(android.R.drawable.presence_video_online)
                .setContentTitle(notificationTitle)
                .setContentText(notificationDescription)
                .setOngoing(true);
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    private static void cancelNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(NOTIFICATION_ID);
    }
}
