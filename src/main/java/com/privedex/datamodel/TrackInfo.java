/*
 * Mutable record of a playing track, holding its title, artist, package name and a playing flag,
 * each set one at a time; setTrack also logs every new title under the debug tag "TEST".
 */
package com.privedex.datamodel;

import android.util.Log;

public class TrackInfo {

    private boolean playing;
    private String track;
    private String artist;
    private String packageName;

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public String getTrack() {
        return track;
    }

    public void setTrack(String track) {
        Log.d("TEST", "Music set track " + track);
        this.track = track;
    }

    public void onPlaybackChanged(String s) {

    }
}
