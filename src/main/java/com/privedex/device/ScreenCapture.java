package com.privedex.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.privedex.activity.ScreenShotWallpaperActivity;
import com.privedex.service.ControlCenterService;

import java.nio.ByteBuffer;

/**
 * Singleton that grabs one screen frame through MediaProjection and hands it to the control center
 * as wallpaper. A capture needs the projection result from ScreenShotWallpaperActivity. Until that
 * result is present, startCapture opens the activity instead. captureFrame hands a frame to a
 * screenshot instead of the panel.
 */
public class ScreenCapture {
    private Intent resultData;
    private int resultCode;
    private ControlCenterService service;
    private final Context context;

    private static ScreenCapture instance = null;

    private final MediaProjectionManager projectionManager;

    private MediaProjection mediaProjection;

    private ImageReader imageReader;

    private VirtualDisplay virtualDisplay;

    private ScreenCapture(Context context) {
        this.context = context.getApplicationContext();
        this.projectionManager = (MediaProjectionManager)context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
    }

    @SuppressLint("StaticFieldLeak")
    class CaptureTask extends AsyncTask<Void, Void, Bitmap> {
        // Set for a screenshot: gets the frame, or null, instead of the panel.
        FrameCallback callback;

        @Override
        public Bitmap doInBackground(Void... voids) {
            // Built lazily from the stored result and reused. release() clears it after each
            // frame, so the next capture builds it again.
            if (mediaProjection == null && projectionManager != null)
                mediaProjection = projectionManager.getMediaProjection(resultCode, resultData);

            Bitmap bitmap = null;
            DisplayMetrics displayMetrics  = new DisplayMetrics();
            WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            int width = displayMetrics.widthPixels;
            int height = displayMetrics.heightPixels;
            int rowPadding = 0, pixelPadding = 0;

            // Holds up to two images so acquireLatestImage can drop an older frame in favour of a
            // newer one. The previous capture's reader is closed first.
            if (imageReader != null)
                imageReader.close();
            imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);

            try {
                virtualDisplay = mediaProjection.createVirtualDisplay("Wallpaper", width, height, context.getResources().
                        getDisplayMetrics().densityDpi,
                        DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC | DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                        imageReader.getSurface(), null, null);

            } catch (SecurityException securityException) {
                if (projectionManager != null)
                    mediaProjection = projectionManager.getMediaProjection(resultCode, resultData);

                virtualDisplay = mediaProjection.createVirtualDisplay("Wallpaper", width, height, context.getResources().
                        getDisplayMetrics().densityDpi,
                        DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC | DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                        imageReader.getSurface(), null, null);
            }

            Image image = null;
            try {
                // the virtual display may not have delivered a frame yet, so retry after short pauses
                image = imageReader.acquireLatestImage();
                if (image == null)
                    try {
                        image = imageReader.acquireNextImage();
                    } catch (Exception ignored) {}

                if (image == null) {
                    // The total wait for a frame is at most 68 + 36 = 104 ms before giving up.
                    Thread.sleep(68L);
                    image = imageReader.acquireLatestImage();
                    if (image == null)
                        try {
                            image = imageReader.acquireNextImage();
                        } catch (Throwable ignored) {}

                    if (image == null) {
                        Thread.sleep(36L);
                        image = imageReader.acquireLatestImage();
                        if (image == null)
                            image = imageReader.acquireNextImage();
                    }
                }

                if (image != null) {
                    final Image.Plane[] planes = image.getPlanes();
                    final ByteBuffer buffer = planes[0].getBuffer();

                    pixelPadding = planes[0].getPixelStride();
                    rowPadding = planes[0].getRowStride();

                    // Each row is rowStride bytes, padding included. The bitmap is widened so one
                    // copy takes every padded row, then it is cropped back. Example: width 1080,
                    // pixelStride 4 and rowStride 4352 give 1080 + (4352 − 4320) / 4 = 1088
                    // pixels.
                    int bitmapWidth = width + (rowPadding - pixelPadding * width) / pixelPadding;
                    bitmap =  Bitmap.createBitmap(bitmapWidth, height, Bitmap.Config.ARGB_8888);

                    bitmap.copyPixelsFromBuffer(buffer);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height);

                    // The display and projection are released after one frame, so each capture is
                    // a single shot.
                    release();
                    image.close();

                    return bitmap;
                }
            }catch (Throwable ignored) {  }
            // On any failure the display and projection are released too, the task returns null,
            // and onPostExecute then leaves the wallpaper unchanged.
            release();
            return null;
        }

        @Override
        public void onPostExecute(Bitmap wallpaperBitmap) {
            super.onPostExecute(wallpaperBitmap);

            if (callback != null) {
                callback.onFrame(wallpaperBitmap);
            } else if (wallpaperBitmap != null) {

                service.getControlCenterView().setWallpaper(wallpaperBitmap);
            }
        }
    }

    private void setService(ControlCenterService service) { this.service = service; }

    public interface FrameCallback {
        void onFrame(Bitmap bitmap);
    }

    /** Grabs one frame with the stored grant and hands it, or null when none came, to callback. */
    public void captureFrame(FrameCallback callback) {
        CaptureTask captureTask = new CaptureTask();
        captureTask.callback = callback;
        captureTask.execute();
    }

    /**
     * Creates the instance on the first call. Any ControlCenterService passed later replaces the
     * stored service. A service must be set before a capture for the panel runs, because the task
     * hands the frame to its panel.
     */
    public static ScreenCapture getInstance(Context context) {
        if (instance == null)
            instance = new ScreenCapture(context);

        if (context instanceof ControlCenterService)
            instance.setService((ControlCenterService) context);

        return instance;
    }

    private void launchPermissionActivity() {
        if (resultData == null) {
            Intent intent = new Intent(service, ScreenShotWallpaperActivity.class);
            intent.putExtra("ScreenShotWallpaperActivity", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            service.startActivity(intent);
        }
    }

    private void captureScreen() {
        if (resultData != null) {
            CaptureTask captureTask = new CaptureTask();
            captureTask.execute();
        }
    }

    /**
     * Acts only while a virtual display exists, and the projection is stopped together with it.
     */
    private void release() {
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;

            if (imageReader != null)
                imageReader.setOnImageAvailableListener(null, null);

            if (mediaProjection != null) {
                mediaProjection.stop();
                mediaProjection = null;
            }
        }
    }

    public Intent getResultData() { return resultData; }

    /**
     * A non-null resultData is what lets startCapture capture instead of asking for permission
     * again.
     */
    public void setProjectionResult(int resultCode, Intent resultData) {
        this.resultCode = resultCode;
        this.resultData = resultData;
    }

    public void requestPermission(Context context) {
        if (resultData == null) {
            Intent intent = new Intent(context, ScreenShotWallpaperActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public void startCapture() {
        if (resultData == null)
            launchPermissionActivity();
        else
            captureScreen();
    }
}
