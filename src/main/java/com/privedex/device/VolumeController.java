/*
 * Wraps AudioManager to read stream volumes, set them from a scaled input and report whether music
 * is playing.
 */
package com.privedex.device;

import android.content.Context;
import android.media.AudioManager;

public class VolumeController {

    private AudioManager audioManager;



    VolumeController(Context context) {

        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        if (audioManager != null) {
            audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
        }

    }

    public int getVolume(int stream) {
        return audioManager.getStreamVolume(stream);
    }

    public void setVolume(int stream, int percent){

        int max_volume = audioManager.getStreamMaxVolume(stream);
        // Computes max × percent / 200, truncated toward zero: with a maximum of 15 and an input
        // of 150, 15 × 150 / 200 = 11.25, which gives 11.
        int volume = (int) (max_volume * percent / 200f);

        // Flags 0 changes the level without showing the system volume panel.
        audioManager.setStreamVolume(stream,volume,0);
    }

    public boolean isMusicActive(){
        // This is the only method that checks for a missing AudioManager.
        return audioManager != null && audioManager.isMusicActive();
    }

    public int getMaxVolume(int stream){
        return audioManager.getStreamMaxVolume(stream);
    }


    /**
     * Same scaling as setVolume, fixed to STREAM_MUSIC.
     */
    public void setMusicVolume(int percent){

        int max_volume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int volume = (int) (max_volume * percent / 200f);

        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,volume,0);
    }

}
