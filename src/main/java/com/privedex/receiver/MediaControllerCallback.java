/*
 * Forwards media session callbacks to a MusicController. Each metadata change is passed on as it
 * is, and playback state changes are reduced to a playing flag.
 */
package com.privedex.receiver;

import android.annotation.SuppressLint;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.PlaybackState;

import com.privedex.device.MusicController;

@SuppressLint("NewApi")
public class MediaControllerCallback extends MediaController.Callback{
	
	private MusicController listener;
	
	public MediaControllerCallback(MusicController player){
		listener = player;
	}

	@Override
	public void onMetadataChanged(MediaMetadata metadata) {
		super.onMetadataChanged(metadata);
		listener.updateMetadata(metadata);
		
	}

	@Override
	public void onPlaybackStateChanged(PlaybackState state) {
		super.onPlaybackStateChanged(state);
		// Only the paused and playing states change the flag. Buffering, stopped and all other
		// states leave it as it was.
		if(state.getState() == PlaybackState.STATE_PAUSED)
			listener.setPlaying(false);
		else if(state.getState() == PlaybackState.STATE_PLAYING)
			listener.setPlaying(true);
		
	}
	
	

}
