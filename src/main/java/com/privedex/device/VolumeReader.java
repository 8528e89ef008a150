/*
 * Reads the current volume index of an audio stream from AudioManager.
 */
package com.privedex.device;

import android.content.Context;
import android.media.AudioManager;

public class VolumeReader {

    private AudioManager audioManager;

    public VolumeReader(Context context) {

        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
    }




    /**
     * Returns the raw index, from 0 to that stream's maximum, not a percentage.
     */
    public int getVolume(int stream) {
        return audioManager.getStreamVolume(stream);
    }

}
