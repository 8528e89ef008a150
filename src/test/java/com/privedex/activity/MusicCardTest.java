/*
 * Checks the panel's music card against Robolectric media sessions. player builds a controller for
 * a fresh session with a package, metadata and playback state, and the session manager shadow
 * offers it as active. openPanel grants notification access, starts the service and shows the
 * panel. The card must show title, artist and a play or pause icon, and send media keys through
 * the controller. It must also open the stored music app, switch to a newer session and let go of
 * the old one, and ask for notification access before following any player.
 */
package com.privedex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.center.controlcenter.R;
import com.privedex.AppTest;
import com.privedex.service.ControlCenterService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaSessionManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J28: the panel's music card follows the active media session and drives the player. */
@Config(shadows = MusicCardTest.KeyRecorder.class)
public class MusicCardTest extends AppTest {
    /**
     * Shared by every test through the static shadow, so a test that reads it clears it first.
     */
    static final List<Integer> keys = new ArrayList<>();

    /** A real session's controller drops media keys under Robolectric: record them instead. */
    @Implements(MediaController.class)
    public static class KeyRecorder extends ShadowMediaController {
        @Implementation
        protected boolean dispatchMediaButtonEvent(KeyEvent event) {
            // A down event is recorded as its key code and any other action as the negated code,
            // so one press shows up as a positive then negative pair.
            keys.add(event.getAction() == KeyEvent.ACTION_DOWN ? event.getKeyCode() : -event.getKeyCode());
            return true;
        }
    }

    private static MediaController player(String pkg, String title, String artist, int state) {
        // Each call makes a new session, so every controller gets its own token; the shadow then
        // sets package, metadata and state directly.
        MediaController controller = new MediaController(app(), new MediaSession(app(), pkg).getSessionToken());
        shadowOf(controller).setPackageName(pkg);
        shadowOf(controller).setMetadata(metadata(title, artist));
        shadowOf(controller).setPlaybackState(state(state));
        return controller;
    }

    private static MediaMetadata metadata(String title, String artist) {
        return new MediaMetadata.Builder().putString(MediaMetadata.METADATA_KEY_TITLE, title)
                .putString(MediaMetadata.METADATA_KEY_ARTIST, artist).build();
    }

    private static PlaybackState state(int state) {
        // Position 0 and speed 1 are fixed; only the state code varies between players.
        return new PlaybackState.Builder().setState(state, 0, 1f).build();
    }

    private static ShadowMediaSessionManager sessions() {
        return shadowOf((MediaSessionManager) app().getSystemService(Context.MEDIA_SESSION_SERVICE));
    }

    private static void allowNotificationAccess() {
        // The panel checks this secure setting for the listed listener component; the third test
        // shows what happens when it is missing.
        Settings.Secure.putString(app().getContentResolver(), "enabled_notification_listeners",
                "com.center.controlcenter/com.privedex.receiver.NotificationListener");
    }

    /** Starts the service as the app does. */
    private static ControlCenterService startService() {
        grantOverlayAndWriteSettings();
        return Robolectric.buildService(ControlCenterService.class,
                new Intent("com.cc.foregroundservice.action.startforeground")).create().startCommand(0, 1).get();
    }

    /** Starts the service with notification access and opens the panel. */
    static ControlCenterView openPanel() {
        allowNotificationAccess();
        ControlCenterService service = startService();
        // The action code the tests use to show the panel; idle then drains the main looper before
        // the view is read.
        service.handleAction(1026);
        idle();
        return service.getControlCenterView();
    }

    private static String text(ControlCenterView view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int playIcon(ControlCenterView view) {
        // Compares the resource id the drawable was created from, so the check names a resource
        // rather than a drawable instance.
        return shadowOf(((ImageView) view.findViewById(R.id.iv_play)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void cardShowsThePlayerAndSendsKeysAndOpensTheChosenApp() throws Exception {
        keys.clear();
        sessions().addController(player("com.player", "Song", "Band", PlaybackState.STATE_PLAYING));
        ControlCenterView view = openPanel();

        assertEquals("Song", text(view, R.id.music_tv_first));
        assertEquals("Band", text(view, R.id.music_tv_second));
        // A playing session shows the pause icon; a paused one shows the play icon, as the second
        // test checks.
        assertEquals(R.drawable.ic_pause, playIcon(view));

        view.findViewById(R.id.iv_play_container).performClick();
        view.findViewById(R.id.iv_previous_container).performClick();
        view.findViewById(R.id.iv_next_container).performClick();
        // Each click sends one down and one up, in click order: play, previous, next.
        assertEquals(Arrays.asList(85, -85, 88, -88, 87, -87), keys);

        installApp("com.player", "com.player.Main", "Player");
        // The card opens the stored package's launcher activity, so the app is installed with one
        // first.
        prefs().putString("music_app_package", "com.player");
        view.findViewById(R.id.music_top_cotainer).performClick();
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals("com.player", started.getComponent().getPackageName());
    }

    /** Issue 9: a new player takes over; the old one's later changes no longer reach the card. */
    @Test
    public void aNewSessionReplacesTheOldPlayer() {
        MediaController old = player("com.old", "Old song", "Old band", PlaybackState.STATE_PLAYING);
        sessions().addController(old);
        ControlCenterView view = openPanel();

        MediaController next = player("com.next", "New song", "New band", PlaybackState.STATE_PAUSED);
        // Replacing the active list leaves only the new player. The old controller must then have
        // no callbacks left, so its later changes cannot touch the card.
        sessions().clearControllers();
        sessions().addController(next);
        assertTrue(shadowOf(old).getCallbacks().isEmpty());
        // The new player's state change must reach the card: the title comes from its metadata and
        // a paused state shows the play icon.
        shadowOf(next).executeOnPlaybackStateChanged(state(PlaybackState.STATE_PAUSED));
        idle();
        assertEquals("New song", text(view, R.id.music_tv_first));
        assertEquals(R.drawable.ic_play, playIcon(view));
    }

    /** Without notification access the panel asks for it; once granted it follows the player. */
    @Test
    public void withoutNotificationAccessThePanelAsksForIt() {
        MediaController player = player("com.player", "Song", "Band", PlaybackState.STATE_PLAYING);
        sessions().addController(player);
        ControlCenterService service = startService();
        // Drops anything started while the service came up, so the next check sees only what the
        // open attempt starts.
        shadowOf(app()).clearNextStartedActivities();

        service.handleAction(1026);
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(app()).getNextStartedActivity().getAction());
        assertFalse(service.getControlCenterView().isShowing());

        allowNotificationAccess();
        service.handleAction(1026);
        assertTrue(service.getControlCenterView().isShowing());
        // Exactly one callback on the controller: the card registers once, when the panel finally
        // shows.
        assertEquals(1, shadowOf(player).getCallbacks().size());
    }

    /** Installs an app with one launcher activity. */
    static void installApp(String pkg, String activity, String label) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app().getPackageManager()).installPackage(info);
        ComponentName component = new ComponentName(pkg, activity);
        // The component must exist before a MAIN/LAUNCHER filter is added to it, so a launch
        // lookup for the package finds this activity.
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(component);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(component, launcher);
    }
}
