/*
 * Saves one screenshot per launch. onCreate either captures at once with a projection grant that
 * ScreenCapture already holds, or asks for a grant. The result handler stores a granted result in
 * ScreenCapture before capturing, and finishes without a message if the user refuses. The captured
 * bitmap goes to SaveTask, which writes it off the main thread, then shows a toast for success or
 * failure and finishes.
 */
package com.privedex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import com.center.controlcenter.R;
import com.privedex.device.ScreenCapture;
import com.privedex.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Takes one screenshot. Uses the screen-capture grant ScreenCapture holds, or asks for one (and
 * stores it there), lets ScreenCapture grab one frame, saves it as a PNG in the pictures folder
 * (through MediaStore from Q, as a file under Pictures before), tells the user and finishes.
 */
public class ScreenShotActivity extends Activity {
    /**
     * Lets onActivityResult tell this request apart from any other result.
     */
    private static final int REQUEST_SCREEN_CAPTURE = 1005;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A grant held by ScreenCapture is reused, as ScreenRecordRequestActivity does.
        if (ScreenCapture.getInstance(this).getResultData() != null) {
            capture();
        } else {
            MediaProjectionManager projectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
            startActivityForResult(projectionManager.createScreenCaptureIntent(), REQUEST_SCREEN_CAPTURE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes are ignored and do not finish the activity.
        if (requestCode != REQUEST_SCREEN_CAPTURE) {
            return;
        }
        // A cancel or missing data ends the activity without a toast.
        if (resultCode == RESULT_OK && data != null) {
            // Stored before capturing so captureFrame and later launches can use the grant.
            ScreenCapture.getInstance(this).setProjectionResult(resultCode, data);
            capture();
        } else {
            finish();
        }
    }

    private void capture() {
        // The file is written in SaveTask, not in this callback, so disk work stays off the main
        // thread.
        ScreenCapture.getInstance(this).captureFrame(bitmap -> new SaveTask().execute(bitmap));
    }

    /**
     * Writes the bitmap as a PNG named Screenshot_<date>.png in the pictures folder. Returns false
     * when there is no frame or it could not be written.
     */
    boolean saveScreenshot(Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }
        // Names have one-second resolution, so two saves in the same second get the same name, and
        // before Q the later write truncates the earlier file.
        String fileName = "Screenshot_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".png";
        try {
            // The Q branch always returns from inside, so it never reaches the file path below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                // insert gives null when the media provider refuses the row; nothing is written
                // then.
                if (uri == null) {
                    return false;
                }
                try (OutputStream out = getContentResolver().openOutputStream(uri)) {
                    // PNG is lossless, so the quality value 100 has no effect on the output.
                    return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
            }
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            // The result of mkdirs is ignored; if the folder still does not exist,
            // FileOutputStream throws and the method returns false.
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

    /**
     * Non-static inner class, so the task keeps the activity reachable until it finishes.
     */
    @SuppressLint("StaticFieldLeak")
    class SaveTask extends AsyncTask<Bitmap, Void, Boolean> {
        @Override
        public Boolean doInBackground(Bitmap... bitmaps) {
            // Runs on a background thread and saves only the first bitmap passed in.
            return saveScreenshot(bitmaps[0]);
        }

        @Override
        public void onPostExecute(Boolean saved) {
            // Runs on the main thread after the save, whatever the result, and always ends the
            // activity.
            ToastUtil.show(ScreenShotActivity.this, getString(saved ? R.string.str_screenshot_saved : R.string.str_screenshot_failed), 0);
            finish();
        }
    }
}
