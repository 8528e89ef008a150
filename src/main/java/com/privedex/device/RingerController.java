package com.privedex.device;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.provider.Settings;

/**
 * Silent mode is the silent ringer mode. From Android 7 on, switching it also switches do not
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
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && !((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).isNotificationPolicyAccessGranted()) {
            Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return;
        }
        audioManager.setRingerMode(isSilentMode() ? AudioManager.RINGER_MODE_NORMAL : AudioManager.RINGER_MODE_SILENT);
    }
}
