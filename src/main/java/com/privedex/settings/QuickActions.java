/*
 * Static catalogue of quick-action entries. initialize must run first: it stores the context,
 * loads each icon through it and builds six ControlItem fields, which getActions then returns as a
 * list. Calling getActions before initialize yields null entries. Separately, actionIds lists
 * eight action codes in a fixed order, and getActionLabels maps each of them to a display name.
 */
package com.privedex.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.center.controlcenter.R;
import com.privedex.datamodel.ControlItem;
import com.privedex.util.DeviceUtil;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("UseSparseArrays")
public class QuickActions {

    private static Context context;

    /**
     * Each of these eight ids has an entry in getActionLabels.
     */
    public static int[] actionIds = {

            1029,
            1026,
            1030,
            1019,
            1022,
            1018,
            1031,
            1023 };

    public static ControlItem
            flashlight,
            clock,
            calculator,
            camera,
            screenshot,
            screenRecording;

    private static Drawable loadIcon(int icon) {
        // Uses the stored context, so this works only after initialize has set it.
        return ContextCompat.getDrawable(context, icon);
    }

    public static ArrayList<ControlItem> getActions(){

        ArrayList<ControlItem> actions = new ArrayList<>();

        actions.add(flashlight);
        actions.add(clock);
        actions.add(calculator);
        actions.add(camera);

        // Screenshot and screen recording are added only when DeviceUtil.supportsScreenCapture
        // returns true, so the list holds either four or six items.
        if(DeviceUtil.supportsScreenCapture()) {
            actions.add(screenshot);
            actions.add(screenRecording);
        }

        return actions;
    }

    public static void initialize(Context context) {

        QuickActions.context = context;

        flashlight = new ControlItem(1010, "Flashlight", loadIcon(R.drawable.level_list_flashlight));
        clock = new ControlItem(1000, "Clock", loadIcon(R.drawable.ic_clock));
        calculator = new ControlItem(1001, "Calculator", loadIcon(R.drawable.ic_calculator));
        camera = new ControlItem(1028, "Camera", loadIcon(R.drawable.ic_camera));
        screenshot = new ControlItem(1021, "Screenshot", loadIcon(R.drawable.ic_screenshot));
        screenRecording = new ControlItem(1032, "Screen Recording", loadIcon(R.drawable.ic_action_screen_recording));
    }

    public static HashMap<Integer, String> getActionLabels() {

        // A new map is built on each call, so callers may change it freely. It holds ten ids: the
        // eight from actionIds plus 1021 and 1032, which match the screenshot and screenRecording
        // item ids.
        HashMap<Integer, String> labels = new HashMap<>();

        labels.put(1029, "None");
        labels.put(1026, "Show Control Center");
        labels.put(1030, "Home");
        labels.put(1019, "Recent");
        labels.put(1022, "Back");
        labels.put(1018, "Pull down notification");
        labels.put(1031, "Quick setting");
        labels.put(1023, "Power menu");
        labels.put(1021, "Screenshot");
        labels.put(1032, "Screen Recording");

        return labels;
    }
}
