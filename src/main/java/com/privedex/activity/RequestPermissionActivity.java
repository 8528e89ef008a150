/*
 * Asks for one runtime permission, named by the permission_extra intent extra, and finishes after
 * any answer. finish is overridden so each call also opens ShowIconActivity. A granted
 * WRITE_EXTERNAL_STORAGE starts ScreenShotActivity in a new task first. With a missing or empty
 * extra nothing is requested and the activity stays open.
 */
package com.privedex.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import com.privedex.util.ToastUtil;

public class RequestPermissionActivity extends Activity {

    @Override
    public void finish() {
        super.finish();
        // Runs on every finish, including the one after a denied request.
        Intent intent = new Intent(this, ShowIconActivity.class);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Intent intent = getIntent();
        if (intent != null) {
            String permission = intent.getStringExtra("permission_extra");
            if (permission != null && !permission.equals("")) {
                ActivityCompat.requestPermissions(this, new String[]{permission}, 15);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permission, int[] grantResults) {
        boolean granted = true;
        // 15 matches the request sent in onCreate; any other code only finishes.
        if (requestCode == 15) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                granted = true;
            } else {
                granted = false;
            }

            if (granted) {
                // permission[0] is the single name requested in onCreate; other granted
                // permissions open nothing extra.
                if (permission[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Intent intent = new Intent(this, ScreenShotActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            } else {
                ToastUtil.show(this, "Permission request was denied", 0);
            }

            finish();
        } else {
            finish();
        }
    }
}
