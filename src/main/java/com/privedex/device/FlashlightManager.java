/*
 * Finds the first camera that reports a flash unit, caches its id and switches that camera's
 * torch. The on/off flag only records the last request made here that succeeded.
 */
package com.privedex.device;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.util.Log;

/**
 * Torch of the first camera with a flash unit, through CameraManager (Android 6 and later; on
 * older releases nothing happens).
 */
public class FlashlightManager {

    private CameraManager cameraManager;
    private String cameraId;
    /**
     * Torch changes made elsewhere are not tracked, so this can differ from the hardware.
     */
    private boolean flashlightOn;

    FlashlightManager(Context context) {
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
    }

    private String getCameraId() {
        // The id is cached once found; if no camera has a flash, the whole search runs again on
        // every call.
        if (cameraId == null && cameraManager != null) {
            try {
                for (String id : cameraManager.getCameraIdList()) {
                    Boolean hasFlash = cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                    // Boolean.TRUE.equals also treats a null characteristic as having no flash.
                    if (Boolean.TRUE.equals(hasFlash)) {
                        cameraId = id;
                        break;
                    }
                }
            } catch (CameraAccessException e) {
                Log.e("FlashlightManager", e.toString());
            }
        }
        return cameraId;
    }

    public void setFlashlight(boolean on) {
        String id = getCameraId();
        // The camera search above still runs below Android 6, but nothing is switched there.
        if (id == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        try {
            cameraManager.setTorchMode(id, on);
            // Updated only after setTorchMode returns without throwing.
            flashlightOn = on;
        } catch (CameraAccessException | IllegalArgumentException e) {
            Log.e("FlashlightManager", e.toString());
        }
    }

    public boolean isFlashlightOn() {
        return flashlightOn;
    }
}
