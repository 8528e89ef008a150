package com.privedex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaScannerConnection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import com.center.controlcenter.R;
import com.privedex.device.ScreenCapture;
import com.privedex.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Takes one screenshot. Uses the screen-capture grant ScreenCapture holds, or asks for one (and
 * stores it there), grabs the first frame the screen sends, saves it as a PNG in the pictures
 * folder (through MediaStore from Q, as a file under Pictures before), tells the user and
 * finishes.
 */
public class ScreenShotActivity extends Activity implements ImageReader.OnImageAvailableListener {
    private static final int REQUEST_SCREEN_CAPTURE = 1005;

    private MediaProjectionManager projectionManager;
    private MediaProjection mediaProjection;
    private VirtualDisplay virtualDisplay;
    private ImageReader imageReader;
    private int width;
    private int height;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        projectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        // A grant held by ScreenCapture is reused, as ScreenRecordRequestActivity does.
        Intent resultData = ScreenCapture.getInstance(this).getResultData();
        if (resultData == null || !startCapture(Activity.RESULT_OK, resultData)) {
            startActivityForResult(projectionManager.createScreenCaptureIntent(), REQUEST_SCREEN_CAPTURE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_SCREEN_CAPTURE) {
            return;
        }
        if (resultCode == RESULT_OK && data != null) {
            ScreenCapture.getInstance(this).setProjectionResult(resultCode, data);
            if (startCapture(resultCode, data)) {
                return;
            }
        }
        finish();
    }

    /**
     * Mirrors the whole screen into an ImageReader; onImageAvailable takes the first frame. Returns
     * false when the grant gives no projection.
     */
    private boolean startCapture(int resultCode, Intent resultData) {
        try {
            mediaProjection = projectionManager.getMediaProjection(resultCode, resultData);
            if (mediaProjection == null) {
                return false;
            }
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            width = metrics.widthPixels;
            height = metrics.heightPixels;
            imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
            imageReader.setOnImageAvailableListener(this, new Handler(Looper.getMainLooper()));
            virtualDisplay = mediaProjection.createVirtualDisplay("ScreenShot", width, height, metrics.densityDpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC | DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                    imageReader.getSurface(), null, null);
            return true;
        } catch (SecurityException e) {
            // A grant that can no longer be used: ask again.
            release();
            return false;
        }
    }

    @Override
    public void onImageAvailable(ImageReader reader) {
        Image image = reader.acquireLatestImage();
        if (image == null) {
            return;
        }
        // Only the first frame is wanted; later ones are dropped.
        if (virtualDisplay == null) {
            image.close();
            return;
        }
        Image.Plane plane = image.getPlanes()[0];
        ByteBuffer buffer = plane.getBuffer();
        int pixelStride = plane.getPixelStride();
        int rowStride = plane.getRowStride();
        // Rows are rowStride bytes long, padding included: copy the padded rows, then crop.
        Bitmap padded = Bitmap.createBitmap(width + (rowStride - pixelStride * width) / pixelStride, height, Bitmap.Config.ARGB_8888);
        padded.copyPixelsFromBuffer(buffer);
        image.close();
        release();
        new SaveTask().execute(Bitmap.createBitmap(padded, 0, 0, width, height));
    }

    /**
     * Writes the bitmap as a PNG named Screenshot_<date>.png in the pictures folder. Returns false
     * when it could not be written.
     */
    boolean saveScreenshot(Bitmap bitmap) {
        String fileName = "Screenshot_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".png";
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                if (uri == null) {
                    return false;
                }
                try (OutputStream out = getContentResolver().openOutputStream(uri)) {
                    return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
            }
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            dir.mkdirs();
            File file = new File(dir, fileName);
            boolean written;
            try (OutputStream out = new FileOutputStream(file)) {
                written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // Lets the gallery see the new file.
            MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, new String[]{"image/png"}, null);
            return written;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    @SuppressLint("StaticFieldLeak")
    class SaveTask extends AsyncTask<Bitmap, Void, Boolean> {
        @Override
        public Boolean doInBackground(Bitmap... bitmaps) {
            return saveScreenshot(bitmaps[0]);
        }

        @Override
        public void onPostExecute(Boolean saved) {
            ToastUtil.show(ScreenShotActivity.this, getString(saved ? R.string.str_screenshot_saved : R.string.str_screenshot_failed), 0);
            finish();
        }
    }

    private void release() {
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (imageReader != null) {
            imageReader.setOnImageAvailableListener(null, null);
            imageReader.close();
            imageReader = null;
        }
        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }
    }

    @Override
    public void onDestroy() {
        release();
        super.onDestroy();
    }
}
