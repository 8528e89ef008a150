/*
 * Reads the ringer mode and switches between silent and normal, but only once notification-policy
 * access is confirmed.
 */
package com.privedex.device;

import android.content.Context;
import android.media.AudioManager;

import com.privedex.util.PermissionUtils;

/**
 * Silent mode is the silent ringer mode. From Android 6 on, switching it also switches do not
 * disturb, which needs notification-policy access; without it the access screen opens.
 */
public class RingerController {

    private Context context;
    private AudioManager audioManager;

    RingerController(Context context) {
        this.context = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public boolean isSilentMode() {
        return audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT;
    }

    /**
     * Silent becomes normal; normal or vibrate becomes silent.
     */
    public void toggleSilentMode() {
        // Leaves the ringer unchanged whenever the access check returns false.
        if (!PermissionUtils.ensureNotificationPolicyAccess(context)) {
            return;
        }
        // Example: vibrate is not silent, so a toggle from vibrate sets silent, and the next
        // toggle sets normal.
        audioManager.setRingerMode(isSilentMode() ? AudioManager.RINGER_MODE_NORMAL : AudioManager.RINGER_MODE_SILENT);
    }
}
