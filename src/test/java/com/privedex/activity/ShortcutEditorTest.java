/*
 * Exercises the shortcut editor, ControlCenterSettingActivity, by opening it from the main screen
 * and then clicking or dragging rows of its RecyclerView. Each row click enables or disables a
 * tile. The enabled order is saved as JSON under list_key_app, sent to ControlCenterService as an
 * update intent and shown on the panel. Because a change can leave rows unbound, every row lookup
 * lays the list out again first. AsyncTask work runs inline, so the list is filled by the time the
 * editor is built and idled.
 */
package com.privedex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.center.controlcenter.R;
import com.privedex.AppTest;
import com.privedex.RunApp;
import com.privedex.service.ControlCenterService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * J32: the shortcut editor. Rows: the enabled tiles (flashlight, clock, calculator, camera), the
 * separator, then the others by name: Screen Recording, Screenshot, then the installed apps.
 */
public class ShortcutEditorTest extends AppTest {
    /**
     * Set by openEditor, so row(), title() and drag() work only after it has run.
     */
    private RecyclerView rows;

    private ControlCenterSettingActivity openEditor() throws Exception {
        // Installed before launch so Notes appears among the rows after the separator.
        MusicCardTest.installApp("com.notes", "com.notes.Main", "Notes");
        // AsyncTask work now runs on the calling thread, so the app list loads synchronously.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Activity main = RunApp.launch();
        main.findViewById(R.id.cc_action_setting_container).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        // Built from the Intent the main screen started, then idled so posted list updates land.
        ControlCenterSettingActivity editor = Robolectric.buildActivity(ControlCenterSettingActivity.class, open).setup().get();
        idle();
        rows = editor.findViewById(R.id.cc_setting_recyclerview);
        return editor;
    }

    /** The row at this position, after laying the list out again (a change leaves it unbound). */
    private View row(int position) {
        // An exact 480 by 4000 pixels is tall enough for every row to get a bound holder;
        // findViewHolderForAdapterPosition returns null for rows outside the laid-out area.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 4000);
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    private String title(int position) {
        return ((TextView) row(position).findViewById(R.id.reorder_title)).getText().toString();
    }

    private static String saved() {
        // An empty string when nothing has been saved yet.
        return prefs().getString("list_key_app", "");
    }

    @Test
    public void addedTilesAreSavedSentToTheServiceAndShownOnThePanel() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The panel is opened first so its service exists to receive the update intent.
        ControlCenterView panel = MusicCardTest.openPanel();
        ControlCenterService service = (ControlCenterService) panel.getContext();
        ControlCenterSettingActivity editor = openEditor();
        assertEquals("Screen Recording", title(5));

        // Clears earlier service starts so that getNextStartedService below returns the editor's
        // update.
        shadowOf(app()).clearStartedServices();
        // Each click moves a row above the separator and shifts the later rows, so the title at
        // the next index is checked before it is clicked.
        row(5).performClick();
        assertEquals("Screenshot", title(6));
        row(6).performClick();
        assertEquals("Notes", title(8));
        row(8).performClick();
        // Four default tiles plus the three added ones.
        assertEquals(7, editor.getEnabledCount());

        Intent update = shadowOf(app()).getNextStartedService();
        assertEquals("com.cc.foregroundservice.action.updatedata", update.getAction());
        // The update is delivered by hand, with start id 2, for the service to pick up the new
        // list.
        service.onStartCommand(update, 0, 2);
        panel.refreshContent(true); // as a press on the bar does
        // Slots 21 to 23 hold the three added tiles in the order they were clicked.
        assertEquals(View.VISIBLE, panel.findViewById(R.id.bottom_container_23).getVisibility());
        shadowOf(app()).clearNextStartedActivities();
        panel.findViewById(R.id.bottom_container_21).performClick();
        assertEquals(RecordActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        panel.findViewById(R.id.bottom_container_22).performClick();
        assertEquals(ScreenShotActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        panel.findViewById(R.id.bottom_container_23).performClick();
        assertEquals("com.notes.Main", shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    /** 4 to 8 tiles stay enabled; a drag by the handle reorders them but never crosses the separator. */
    @Test
    public void keepsFourToEightEnabledAndDragsWithinTheEnabledTiles() throws Exception {
        MusicCardTest.installApp("com.maps", "com.maps.Main", "Maps");
        ControlCenterSettingActivity editor = openEditor();
        // Clicking an enabled tile while only four are enabled leaves the count at four.
        row(0).performClick();
        assertEquals(4, editor.getEnabledCount());
        while (editor.getEnabledCount() < 8) {
            // The separator sits at index getEnabledCount(), so the row after it is the first
            // disabled one: with 4 enabled that is row 5, then row 6, and so on until 8 are
            // enabled.
            row(editor.getEnabledCount() + 1).performClick();
        }
        // With 8 enabled, the separator is row 8 and row 9 is the first disabled row; its click is
        // refused and its checkbox stays clear.
        row(9).performClick();
        assertEquals(8, editor.getEnabledCount());
        assertFalse(((CheckBox) row(9).findViewById(R.id.reorder_check)).isChecked());

        drag(0, 1);
        assertEquals("Clock", title(0));
        assertEquals("Flashlight", title(1));
        // The saved JSON must now list id 1000 ahead of id 1010, matching the new row order.
        assertTrue(saved().indexOf("\"id\":1000") < saved().indexOf("\"id\":1010"));
        String before = saved();
        String last = title(7);
        // Dragging the last enabled row down by one row, onto the separator, or by three, into the
        // disabled rows, must change nothing: the same saved list, count and last title.
        drag(7, 1);
        drag(7, 3);
        assertEquals(before, saved());
        assertEquals(8, editor.getEnabledCount());
        assertEquals(last, title(7));
        assertTrue(((CheckBox) row(7).findViewById(R.id.reorder_check)).isChecked());
        assertFalse(((CheckBox) row(9).findViewById(R.id.reorder_check)).isChecked());
    }

    /** Presses the row's handle, moves down by the given number of rows and lets go. */
    private void drag(int position, int down) {
        // The handle's coordinates are relative to its row, so the row's top is added to reach
        // list coordinates.
        View handle = row(position).findViewById(R.id.reorder_handle);
        float x = handle.getLeft() + 1;
        float y = row(position).getTop() + handle.getTop() + 1;
        // A step of 1.25 rows, for example 100 pixels for 80-pixel rows, so each move carries the
        // dragged row past its neighbour.
        int step = row(position).getHeight() * 5 / 4;
        long now = SystemClock.uptimeMillis();
        rows.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The list takes the gesture over from the row at the first move.
        for (int i = 0; i <= down; i++) {
            // Lays the list out again between moves so holders moved by the last step are bound
            // before the next event.
            row(0);
            rows.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, y + i * step, 0));
        }
        rows.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y + down * step, 0));
        // Lets go at the final offset, then idles so the drop's save and any posted updates run.
        idle();
    }
}
