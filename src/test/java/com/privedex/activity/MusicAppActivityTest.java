/*
 * Checks the music-app chooser end to end. Two media-button receivers are registered with the
 * package manager, and one package is stored as the current choice. The chooser is reached from
 * the main screen's music setting. Its list must show both apps and check only the stored one. A
 * tap must write the picked app's label, package and receiver class to preferences, then finish
 * the chooser.
 */
package com.privedex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.center.controlcenter.R;
import com.privedex.AppTest;
import com.privedex.RunApp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** J34: the music-app picker lists media-button apps, marks the stored one and stores a pick. */
public class MusicAppActivityTest extends AppTest {

    /**
     * Registers a receiver that answers ACTION_MEDIA_BUTTON. The label comes from
     * nonLocalizedLabel, so no resources are needed, and the package is set on both the activity
     * and its application info.
     */
    private static void addPlayer(String pkg, String receiver, String label) {
        ResolveInfo info = new ResolveInfo();
        info.nonLocalizedLabel = label;
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = receiver;
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = pkg;
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MEDIA_BUTTON), info);
    }

    @Test
    public void listsPlayersMarksTheStoredOneAndStoresThePick() throws Exception {
        addPlayer("com.b", "com.b.MediaReceiver", "Beta");
        addPlayer("com.a", "com.a.ButtonReceiver", "Alpha");
        prefs().putString("music_app_package", "com.b");
        // Background loading runs inline, so the list is filled once the main looper idles below.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        Activity main = RunApp.launch();
        main.findViewById(R.id.cc_music_setting_container).performClick();
        // The chooser is built from the intent the main screen started, so the test also proves
        // the click opens it.
        Intent open = shadowOf(main).getNextStartedActivity();
        MusicAppActivity activity = Robolectric.buildActivity(MusicAppActivity.class, open).setup().get();
        idle();

        ListView list = activity.findViewById(R.id.app_app_gv_icon);
        assertEquals(View.GONE, activity.findViewById(R.id.loading_container).getVisibility());
        // Alpha sits at position 0 though it was registered after Beta, so the list is not in
        // registration order.
        assertEquals(2, list.getAdapter().getCount());
        View alpha = list.getAdapter().getView(0, null, list);
        View beta = list.getAdapter().getView(1, null, list);
        assertEquals("Alpha", ((TextView) alpha.findViewById(R.id.music_app_name)).getText().toString());
        assertFalse(((RadioButton) alpha.findViewById(R.id.music_app_selected)).isChecked());
        assertTrue(((RadioButton) beta.findViewById(R.id.music_app_selected)).isChecked());

        list.performItemClick(alpha, 0, 0);
        assertEquals("Alpha", prefs().getString("music_app_name", ""));
        assertEquals("com.a", prefs().getString("music_app_package", ""));
        assertEquals("com.a.ButtonReceiver", prefs().getString("music_app_activity", ""));
        assertTrue(activity.isFinishing());
    }
}
