/*
 * Tracks what the current media player is playing and sends media key presses to it, on behalf of
 * the control center service. Before Lollipop it listens for the state and metadata broadcasts
 * that music players send. From Lollipop on it asks MediaSessionManager for active sessions
 * through the NotificationListener component, follows the first one, and switches whenever the
 * active list changes. The followed MediaController gets a single shared MediaControllerCallback
 * and is also where sendKeyEvent delivers keys. Results go into the service's data manager, and
 * the control center view is refreshed only while it is showing.
 */
package com.privedex.device;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;

import com.privedex.receiver.MediaControllerCallback;
import com.privedex.receiver.NotificationListener;
import com.privedex.service.ControlCenterService;
import com.privedex.settings.AppPreferences;

import java.util.List;

public class MusicController {
	/**
	 * One callback object, created in updateSessions on first use and reused for every followed
	 * session, so the same reference can be taken off the old session and off the current one in
	 * unregisterReceiver.
	 */
	private MediaControllerCallback callback;
	private ControlCenterService service;

	/**
	 * Guards startMonitoring so the receiver or the session listener is registered at most once.
	 */
	private boolean registered = false;

	/**
	 * Package of the session followed in updateSessions; it is handed to the data manager and used
	 * as the broadcast target in sendKeyEvent before Lollipop.
	 */
	private String packageName;

	public MusicController(ControlCenterService service) {

		AudioManager audioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);

		// The service is the only state kept here; every other method reaches system services, the
		// data manager and the view through it.
		this.service = service;
	}

    /**
     * Session currently followed; null until updateSessions sees at least one active session, and
     * sendKeyEvent and unregisterReceiver touch it only when set.
     */
    private MediaController controller;
    /**
     * Before Lollipop a single ACTION_DOWN goes out as an ordered ACTION_MEDIA_BUTTON broadcast;
     * from Lollipop on, a down and then an up event go straight to the followed session.
     */
    public void sendKeyEvent(int keyCode) {
		final long eventTime = SystemClock.uptimeMillis();
		final Intent mediaIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
		final KeyEvent keyEvent = new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_DOWN, keyCode, 0);
		mediaIntent.putExtra(Intent.EXTRA_KEY_EVENT, keyEvent);

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			// The target component comes from the saved music_app_package and music_app_activity
			// preferences, with empty strings when they are unset.
			mediaIntent.setComponent(
					new ComponentName(AppPreferences.getInstance(service).getString("music_app_package", ""),
							AppPreferences.getInstance(service).getString("music_app_activity", "")));
			mediaIntent.setPackage(packageName);
			service.sendOrderedBroadcast(mediaIntent, null);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// With no followed session the key press is dropped silently.
			if (controller != null) {
				long time = SystemClock.uptimeMillis();
				controller.dispatchMediaButtonEvent(new KeyEvent(time, time,
						KeyEvent.ACTION_DOWN, keyCode, 0));
				// The up event gets its own fresh timestamp so it is never earlier than the down
				// event, and the pair makes a complete press.
				time = SystemClock.uptimeMillis();
				controller.dispatchMediaButtonEvent(new KeyEvent(time, time,
						KeyEvent.ACTION_UP, keyCode, 0));
			}
		}
    }

	private MediaSessionManager sessionManager;
	private MediaSessionManager.OnActiveSessionsChangedListener sessionsListener;
	private ComponentName componentName;

	/**
	 * From Lollipop on the receiver argument is not used; session changes are tracked through the
	 * listener instead.
	 */
	public void startMonitoring(BroadcastReceiver receiver) {
		if (!registered) {
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {

				registerActions(receiver);

				registered = true;

			} else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {

				this.sessionManager = (MediaSessionManager) service.getSystemService(Context.MEDIA_SESSION_SERVICE);

				// Active sessions are returned only for a notification listener that has been
				// granted access, so this names the app's NotificationListener; without that
				// access the session manager throws a SecurityException.
				this.componentName = new ComponentName(service, NotificationListener.class);

				this.sessionsListener = new MediaSessionManager.OnActiveSessionsChangedListener() {

					@Override
					public void onActiveSessionsChanged(List<android.media.session.MediaController> mediaControllers) {
						// A null list is ignored, so the current session stays followed.
						if (mediaControllers != null) {
							updateSessions(mediaControllers);
						}
					}

				};

				this.sessionManager.addOnActiveSessionsChangedListener(this.sessionsListener, this.componentName);

				// The listener fires only on later changes, so the sessions active right now are
				// read once and followed immediately.
				List<MediaController> mediaControllers = sessionManager.getActiveSessions(this.componentName);

				updateSessions(mediaControllers);
			}
			// Set after either branch, so a second call returns without registering anything.
			registered = true;
		}
	}

	/**
	 * Also takes off the sessions listener and the followed session's callback. Leaves registered
	 * unchanged, so a later startMonitoring call will not register again.
	 */
	public void unregisterReceiver(Context context, BroadcastReceiver receiver) {
		if (sessionManager != null)
			sessionManager.removeOnActiveSessionsChangedListener(sessionsListener);
		if (controller != null)
			controller.unregisterCallback(callback);
		context.unregisterReceiver(receiver);
	}

	/**
	 * Null metadata changes nothing. A missing or empty title becomes "UNKNOWN" and a missing or
	 * empty artist becomes "Unknown" before both go to the data manager.
	 */
	public void updateMetadata(MediaMetadata metadata) {

		try {
			if (metadata != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			    String title = metadata.getString(MediaMetadata.METADATA_KEY_TITLE);
			    String artist = metadata.getString(MediaMetadata.METADATA_KEY_ARTIST);

			    if (title == null || title.isEmpty())
					title = "UNKNOWN";

			    if (artist == null || artist.isEmpty())
					artist = "Unknown";

			    Log.d("TEST", "Music getActiveSessions " +
						 title.toString() + " " + artist.toString());

			    service.getDataManager().setTrack(title.toString());
			    service.getDataManager().setArtist(artist.toString());

				// A hidden or absent view is left alone; the new values are still kept in the data
				// manager.
				if (service.getControlCenterView() != null && service.getControlCenterView().isShowing()) {
					service.getControlCenterView().updateMusicInfo();
				}
			}
		} catch (Throwable error) {
			// Any failure is swallowed, so values stored before it stay and the view may not be
			// refreshed.
			error.getMessage();
		}
	}

	/**
	 * Takes the first controller in the list and ignores the rest. An empty list leaves the
	 * current session, its callback and the stored state unchanged.
	 */
	public void updateSessions(List<MediaController> controllers) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			try {
				if (callback == null)
					callback = new MediaControllerCallback(this);

				// only the first active session is followed
				for (MediaController controller : controllers) {
					Log.d("TEST", "getActiveSessions " + controllers.size() + " " + controller.getPackageName());

					// The shared callback is taken off the previously followed session before the
					// new one is followed, so the old player stops updating the state.
					if (this.controller != null)
						this.controller.unregisterCallback(callback);

					this.controller = controller;

					// Only a playing state sets the flag. A paused or stopped session leaves the
					// earlier value in place.
					if (controller.getPlaybackState() != null && controller.getPlaybackState().getState() ==
							PlaybackState.STATE_PLAYING) {
						service.getDataManager().setPlaying(true);
					}

					if (this.controller != null) {
						packageName = this.controller.getPackageName();

						service.getDataManager().setPackageName(packageName);

						// Current metadata is pushed now because the callback reports only later
						// changes.
						updateMetadata(this.controller.getMetadata());

						// Registered last, after package, play state and metadata are stored.
						this.controller.registerCallback(callback);
					}
					break;
				}
			} catch (Throwable error) {
				// Errors are swallowed; fields already set before the failure, including
				// controller, keep their new values.
				error.getMessage();
			}
		}
	}

	/**
	 * Stores the play state and, while the panel is showing, refreshes only its play icon, not the
	 * track text.
	 */
	public void setPlaying(boolean playing) {
		service.getDataManager().setPlaying(playing);

		if (service.getControlCenterView() != null && service.getControlCenterView().isShowing()) {
			service.getControlCenterView().updateMusicPlayIcon();
		}
	}

	/**
	 * Builds one filter from the state, metadata and completion actions that various music players
	 * broadcast, and registers the receiver on the service for all of them. The receiver must
	 * later be unregistered with the same object.
	 */
	public void registerActions(BroadcastReceiver receiver) {
		IntentFilter commandFilter = new IntentFilter();
		commandFilter.addAction("com.android.music.metachanged");
		commandFilter.addAction("com.android.music.playstatechanged");
		commandFilter.addAction("com.android.music.playbackcomplete");
		commandFilter.addAction("com.android.music.queuechanged");

		commandFilter.addAction("com.htc.music.playstatechanged");
		commandFilter.addAction("com.htc.music.playbackcomplete");
		commandFilter.addAction("com.htc.music.metachanged");

		commandFilter.addAction("com.miui.player.playstatechanged");
		commandFilter.addAction("com.miui.player.playbackcomplete");
		commandFilter.addAction("com.miui.player.metachanged");

		commandFilter.addAction("com.rdio.android.metachanged");
		commandFilter.addAction("com.rdio.android.playstatechanged");

		commandFilter.addAction("com.rhapsody.playstatechanged");
		commandFilter.addAction("com.rhapsody.metachanged");

		commandFilter.addAction("com.tbig.playerpro.metachanged");
		commandFilter.addAction("com.tbig.playerpro.playstatechanged");

		commandFilter.addAction("com.tbig.playerprotrial.metachanged");
		commandFilter.addAction("com.tbig.playerprotrial.playstatechanged");

		commandFilter.addAction("com.samsung.sec.android.AppInfo.playstatechanged");
		commandFilter.addAction("com.samsung.sec.android.AppInfo.playbackcomplete");
		commandFilter.addAction("com.samsung.sec.android.AppInfo.metachanged");

		commandFilter.addAction("com.sec.android.app.music.playstatechanged");
		commandFilter.addAction("com.sec.android.app.music.playbackcomplete");
		commandFilter.addAction("com.sec.android.app.music.metachanged");

		commandFilter.addAction("com.samsung.music.metachanged");
		commandFilter.addAction("com.samsung.music.playbackcomplete");
		commandFilter.addAction("com.samsung.music.playstatechanged");

		commandFilter.addAction("com.samsung.sec.metachanged");
		commandFilter.addAction("com.samsung.sec.playbackcomplete");
		commandFilter.addAction("com.samsung.sec.playstatechanged");

		commandFilter.addAction("com.samsung.sec.android.metachanged");
		commandFilter.addAction("com.samsung.sec.android.playbackcomplete");
		commandFilter.addAction("com.samsung.sec.android.playstatechanged");

		commandFilter.addAction("com.samsung.AppInfo.metachanged");
		commandFilter.addAction("com.samsung.AppInfo.playstatechanged");
		commandFilter.addAction("com.samsung.AppInfo.playbackcomplete");

		commandFilter.addAction("com.jrtstudio.AnotherMusicPlayer.metachanged");
		commandFilter.addAction("com.jrtstudio.AnotherMusicPlayer.playstatechanged");

		commandFilter.addAction("com.jrtstudio.music.metachanged");
		commandFilter.addAction("com.jrtstudio.music.playstatechanged");

		commandFilter.addAction("com.doubleTwist.androidPlayer.metachanged");
		commandFilter.addAction("com.doubleTwist.androidPlayer.playstatechanged");

		commandFilter.addAction("com.pandora.android.metachanged");
		commandFilter.addAction("com.pandora.android.playstatechanged");

		commandFilter.addAction("com.nullsoft.winamp.playstatechanged");
		commandFilter.addAction("com.nullsoft.winamp.metachanged");

		commandFilter.addAction("com.e8tracks.playstatechanged");
		commandFilter.addAction("com.e8tracks.metachanged");

		commandFilter.addAction("com.jetappfactory.jetaudio.playstatechanged");
		commandFilter.addAction("com.jetappfactory.jetaudio.metachanged");

		commandFilter.addAction("com.jetappfactory.jetaudioplus.playstatechanged");
		commandFilter.addAction("com.jetappfactory.jetaudioplus.metachanged");

		commandFilter.addAction("com.soundcloud.android.playstatechanged");
		commandFilter.addAction("com.soundcloud.android.metachanged");

		commandFilter.addAction("com.apple.android.music.playstatechanged");
		commandFilter.addAction("com.apple.android.music.metachanged");

		// A few players use a playbackstatechanged suffix instead of playstatechanged, so both
		// spellings appear in the filter.
		commandFilter.addAction("com.spotify.music.playbackstatechanged");
		commandFilter.addAction("com.spotify.music.metachanged");

		commandFilter.addAction("fm.last.android.metachanged");

		commandFilter.addAction("com.amazon.mp3.metachanged");

		commandFilter.addAction("com.zing.mp3.metachanged");
		commandFilter.addAction("com.zing.mp3.playbackstatechanged");

		commandFilter.addAction("com.andrew.apollo.metachanged");

		commandFilter.addAction("com.real.IMP.playstatechanged");
		commandFilter.addAction("com.real.IMP.playbackcomplete");
		commandFilter.addAction("com.real.IMP.metachanged");

		commandFilter.addAction("com.sonyericsson.music.metachanged");
		// This player also contributes playback-control and track-completion actions, so the
		// receiver can see events beyond plain state and metadata changes.
		commandFilter.addAction("com.sonyericsson.music.playbackcontrol.ACTION_PLAYBACK_PLAY");
		commandFilter.addAction("com.sonyericsson.music.TRACK_COMPLETED");
		commandFilter.addAction("com.sonyericsson.music.playbackcomplete");
		commandFilter.addAction("com.sonyericsson.music.playstatechanged");
		commandFilter.addAction("com.sonyericsson.music.playbackcontrol.ACTION_TRACK_STARTED");
		commandFilter.addAction("com.sonyericsson.music.playbackcontrol.ACTION_PAUSED");
		commandFilter.addAction("com.amazon.mp3.playstatechanged");

		commandFilter.addAction("com.maxmpz.audioplayer.playstatechanged");

		commandFilter.addAction("fm.last.android.metachanged");
		commandFilter.addAction("fm.last.android.playbackpaused");
		commandFilter.addAction("fm.last.android.playbackcomplete");
		commandFilter.addAction("com.adam.aslfms.notify.playstatechanged");

		commandFilter.addAction("net.jjc1138.android.scrobbler.action.MUSIC_STATUS");

		// Registered on the service context, so unregisterReceiver must be called with that same
		// context.
		service.registerReceiver(receiver, commandFilter);

	}
}
