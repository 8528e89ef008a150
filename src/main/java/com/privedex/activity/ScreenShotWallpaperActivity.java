/*
 * Asks for a new screen-capture grant on every launch, even when ScreenCapture already holds one.
 * A granted result is stored in ScreenCapture before the capture can start, so startCapture always
 * sees the grant it needs.
 */
package com.privedex.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;

import com.privedex.device.ScreenCapture;

/**
 * Asks for the screen-capture grant and stores it in ScreenCapture. Started with the boolean extra
 * "ScreenShotWallpaperActivity" true (by ScreenCapture itself), it then runs the pending capture.
 * Finishes after the answer, granted or not.
 */
public class ScreenShotWallpaperActivity extends Activity {
    /**
     * Checked in onActivityResult so results from any other request are not taken as a grant.
     */
    private static final int REQUEST_SCREEN_CAPTURE = 1004;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MediaProjectionManager projectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        startActivityForResult(projectionManager.createScreenCaptureIntent(), REQUEST_SCREEN_CAPTURE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A refusal, a cancel or another request code skips storing, but the activity still
        // finishes.
        if (requestCode == REQUEST_SCREEN_CAPTURE && resultCode == RESULT_OK && data != null) {
            ScreenCapture.getInstance(this).setProjectionResult(resultCode, data);
            // The flag comes from the intent that launched this activity, not from the result
            // data.
            if (getIntent().getBooleanExtra("ScreenShotWallpaperActivity", false)) {
                ScreenCapture.getInstance(this).startCapture();
            }
        }
        finish();
    }
}
