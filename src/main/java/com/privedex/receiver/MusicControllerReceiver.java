/*
 * Fills the service's data manager with the track and artist from a music broadcast's extras, then
 * refreshes the control center view if it is showing. The "track"/"artist" keys are read first,
 * then the upper-case keys. A missing title falls back to the stored music app name, or "UNKNOWN",
 * but only when no track is stored yet. A missing artist becomes "Unknown". Below API 21, the
 * playing flag is later set from the service's premium status.
 */
package com.privedex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.privedex.service.ControlCenterService;
import com.privedex.settings.AppPreferences;

public class MusicControllerReceiver extends BroadcastReceiver {

	public ControlCenterService service;
	
	public MusicControllerReceiver(ControlCenterService service){
		
		this.service = service;
		
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null) {
			Log.d("TEST", "MusicControllerReceiver onReceive :"+intent.getAction());
			Bundle extras = intent.getExtras();
			if (extras != null) {
				try {
					String artist = extras.getString("artist");
					String track = extras.getString("track");
					Log.d("TEST", track +" " +artist);
					
					if(TextUtils.isEmpty(track))
						track = extras.getString("TRACK_NAME"); 
					if(TextUtils.isEmpty(artist))
						artist = extras.getString("ARTIST_NAME");
					// Without any track title, fall back to the stored music app name
					if (TextUtils.isEmpty(track) && (service.getDataManager().getTrack() == null || service.getDataManager().getTrack() == "")) {
						track = AppPreferences.getInstance(context).getString(
								"music_app_name", "");
						if (track == null || track.equals(""))
							track = "UNKNOWN";
						
					}
					// If a track is already stored and no title arrived, the stored track is kept
					// rather than overwritten with an empty value.
					if (!TextUtils.isEmpty(track))
						service.getDataManager().setTrack(track.toString());
					
					if(TextUtils.isEmpty(artist)) artist = "Unknown";
					
					service.getDataManager().setArtist(
							artist.toString());

					if (service.getControlCenterView() != null
							&& service.getControlCenterView().isShowing()) {
						service.getControlCenterView().updateMusicInfo();
					}

					// Runs 200 ms later through a Handler on the current thread's looper. It then
					// refreshes the play icon only if the view is still showing.
					if (android.os.Build.VERSION.SDK_INT < 21) {

						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {

								service.getDataManager().setPlaying(service.isPremium());

								if (service.getControlCenterView() != null
										&& service.getControlCenterView().isShowing()) {
									service.getControlCenterView().updateMusicPlayIcon();
								}
							}
						}, 200);
					}

				} catch (Exception e) {
					// Any exception while reading extras or updating is only printed, so one bad
					// broadcast ends quietly.
					e.printStackTrace();
				}
			}

		}        

	}

}
