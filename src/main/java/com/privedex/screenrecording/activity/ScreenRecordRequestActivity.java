/*
 * Gathers audio and storage permissions, gets a screen capture grant and hands it to
 * RecorderService in a start intent. If storage is missing, onCreate stops; a later grant
 * recreates the activity. Otherwise it reuses a grant stored in ScreenCapture, asks the system for
 * one with request 1003, or reports that recording is already running. The grant returned in
 * onActivityResult is stored in ScreenCapture and passed to the service. Permission results also
 * go to permissionHelper when it is set.
 */
package com.privedex.screenrecording.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.center.controlcenter.R;
import com.privedex.device.ScreenCapture;
import com.privedex.recorder.PermissionResultListener;
import com.privedex.screenrecording.service.RecorderService;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ScreenRecordRequestActivity extends Activity {


    private PermissionResultListener permissionHelper;
    private MediaProjectionManager projectionManager;

    private MediaProjection mediaProjection;

    /**
     * Sends the result code and data Intent as extras with a start-recording action. The service
     * is started, not bound, so this activity can finish right afterward.
     */
    private void startRecording(int result, Intent intent){


        Intent serviceIntent = new Intent(this, RecorderService.class);
        serviceIntent.setAction("com.assistivetouch.screenrecorder.services.action.startrecording");
        serviceIntent.putExtra("recorder_intent_data", intent);
        serviceIntent.putExtra("recorder_intent_result", result);
        startService(serviceIntent);


    }
    /**
     * Scans the running services reported by ActivityManager and matches them by full class name.
     * Returns false when none match.
     */
    private boolean isServiceRunning(Class<?> serviceClass){
        ActivityManager manager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)){
            if (serviceClass.getName().equals(service.service.getClassName()))
                return true;
        }
        return false;
    }
    /**
     * Reports the overlay grant to permissionHelper as request 1002, with 0 for granted and -1 for
     * denied. Below API 23 overlays need no runtime grant, so 0 is reported.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void checkOverlayPermission(){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (permissionHelper != null)
                permissionHelper.onPermissionResult(1002, new String[]{"System Windows Permission"}, new int[]{0});
            return;
        }
        if (Settings.canDrawOverlays(this)) {
            if (permissionHelper != null)
                permissionHelper.onPermissionResult(1002, new String[]{"System Windows Permission"}, new int[]{0});
        }else {
            if (permissionHelper != null)
                permissionHelper.onPermissionResult(1002, new String[]{"System Windows Permission"}, new int[]{-1});
        }
    }
    /**
     * Asks for RECORD_AUDIO with request 1001 only when it is not granted. The answer is not
     * awaited, so setup goes on at once.
     */
    public void requestAudioPermission(){
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 1001);
        }
    }
    /**
     * Returns true at once when storage write is granted. Otherwise it shows a dialog that cannot
     * be cancelled, whose button requests the permission with code 1000, and returns false.
     */
    public boolean checkStoragePermission(){
        int storagePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (storagePermission == PackageManager.PERMISSION_GRANTED)
            return true;
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.storage_permission_request_title))
                .setMessage(getString(R.string.storage_permission_request_summary))
                .setNeutralButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(ScreenRecordRequestActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1000);
                    }
                }).setCancelable(false).create().show();
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
                // Request 1002 only reports the overlay state again and leaves the activity open.
                if (requestCode == 1002) {
                    checkOverlayPermission();
                } else {
                    // A cancelled 1003 request shows a toast. Any other result is stored and sent
                    // to the service, and then the activity ends either way.
                    if (resultCode == RESULT_CANCELED && requestCode == 1003){

                        Toast.makeText(this, getString(R.string.screen_recording_permission_denied), Toast.LENGTH_SHORT)
                                .show();

                    }else{
                        ScreenCapture.getInstance(this).setProjectionResult(resultCode, data);
                        startRecording(resultCode, data);
                    }
                    ScreenRecordRequestActivity.this.finish();
                }


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestAudioPermission();
        // Without storage the activity waits for the dialog's request; its answer goes on below.
        if (!checkStoragePermission())
            return;


        projectionManager = (MediaProjectionManager)getSystemService(MEDIA_PROJECTION_SERVICE);
        Log.e("XXXXXX",(mediaProjection == null) +" "+ isServiceRunning(RecorderService.class));
         // Reuse a stored projection grant if there is one, otherwise ask for it
         if (ScreenCapture.getInstance(this).getResultData() != null && !isServiceRunning(RecorderService.class)) {

            startRecording(Activity.RESULT_OK, ScreenCapture.getInstance(this).getResultData());


        } else if (ScreenCapture.getInstance(this).getResultData() == null && !isServiceRunning(RecorderService.class)) {
            startActivityForResult(projectionManager.createScreenCaptureIntent(), 1003);
            return;
            }else if (isServiceRunning(RecorderService.class)){
            Toast.makeText(this, "Screen already recording", Toast.LENGTH_SHORT).show();
        } else {
            return;
        }

        // Reached after the immediate start or the toast. The prompt path has already returned, so
        // the activity stays open for its result.
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (permissionHelper != null){
            permissionHelper.onPermissionResult(requestCode, permissions, grantResults);
        }
        // A storage grant starts the request over; a denial ends it.
        if (requestCode == 1000) {
            // An empty result array, as on a cancelled request, counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                recreate();
            else
                finish();
        }
    }
}
