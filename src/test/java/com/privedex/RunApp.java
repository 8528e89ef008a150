/*
 * launch starts from the package's launcher intent and keeps building activities while each one
 * opens another activity of this package; start then prints the final screen and any dialog on top
 * of it. print walks the view tree depth first, one line per visible view with class, id,
 * position, size and text.
 */
package com.privedex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start under Robolectric: not a test (Surefire excludes it), run with
 * {@code mvn -q test -Dtest=RunApp}. It starts the manifest's launcher intent, follows the
 * activities the app opens in turn, and prints the view tree of the screen that shows.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    /** Starts the launcher activity and each activity of this app it opens; returns the last. */
    public static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        // Stops at an intent without an explicit component or aimed at another package, since only
        // this app's classes can be built.
        while (intent != null && intent.getComponent() != null
                && intent.getComponent().getPackageName().equals(app.getPackageName())) {
            Class<? extends Activity> type =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup runs create, start, post-create and resume and makes the activity visible, so
            // its views are attached to a window.
            activity = Robolectric.buildActivity(type, intent).setup().get();
            // Posted work, such as a delayed startActivity, runs before the next intent is read.
            shadowOf(Looper.getMainLooper()).idle();
            // Takes the next started activity off the queue; null ends the loop.
            intent = shadowOf(app).getNextStartedActivity();
        }
        // Null when the package has no launcher activity.
        return activity;
    }

    @Test
    public void start() throws Exception {
        Activity activity = launch();
        System.out.println("Screen: " + activity.getClass().getName());
        print(activity.getWindow().getDecorView(), "");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            print(dialog.getWindow().getDecorView(), "");
        }
    }

    private static void print(View view, String indent) {
        // An invisible or gone view is skipped along with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException e) {
                // Ids that are not resources, such as generated ones, have no entry name; the raw
                // number is printed instead.
                line.append(" #").append(view.getId());
            }
        }
        // Left and top are relative to the parent, not the screen.
        line.append(" [").append(view.getLeft()).append(',').append(view.getTop()).append(' ')
                .append(view.getWidth()).append('x').append(view.getHeight()).append(']');
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Each level adds two spaces of indent.
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
