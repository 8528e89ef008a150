/*
 * Links the four gesture rows on the main screen to stored action ids. Every table here is indexed
 * by gesture type minus one, so types 1 to 4 pick the same slot in the keys, defaults, unlock
 * flags and view ids. A row click either records the gesture in pendingActionType and opens the
 * reward dialog, or opens a single-choice list; the picked id is stored and every row's label is
 * refreshed. Lock icons only match premium status after updateEnabledStates runs.
 */
package com.privedex.activity;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.center.controlcenter.R;
import com.privedex.dialog.RewardVideoDialog;
import com.privedex.settings.AppPreferences;
import com.privedex.settings.QuickActions;
import com.privedex.util.DeviceUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The gesture rows of MainActivity: what a swipe up, tap, double tap and long press on the bar do.
 * Each row shows the stored action's label and picks a new one from QuickActions. ControlCenterService
 * reads the stored ids. A gesture is locked while the user is not premium and its unlock flag is
 * false; a rewarded video unlocks it (RewardedVideoUtils, through pendingActionType).
 */
public class ActionSettingsPanel {
    /**
     * Gesture waiting for the reward: 1 swipe up, 2 tap, 3 double tap, 4 long press.
     */
    public static int pendingActionType;

    // Indexed by gesture type - 1.
    private static final String[] ACTION_KEYS = {"action_up", "action_down", "action_left", "action_long_click"};
    // The defaults ControlCenterService uses when nothing is stored.
    private static final int[] DEFAULT_ACTIONS = {1026, 1029, 1029, 1029};
    /**
     * Read with default false, so a gesture that was never unlocked stays locked for a user who is
     * not premium.
     */
    private static final String[] UNLOCK_KEYS = {"is_swipe_up", "is_one_click", "is_double_click", "is_long_press"};
    /**
     * The view-id tables follow the same order as the key tables, so a new gesture needs a new
     * entry in every array.
     */
    private static final int[] ROW_IDS = {R.id.gesture_swipe_up_container, R.id.gesture_tap_container,
            R.id.gesture_double_tap_container, R.id.gesture_long_press_container};
    private static final int[] LABEL_IDS = {R.id.gesture_swipe_up_tv_action, R.id.gesture_tap_tv_action,
            R.id.gesture_double_tap_tv_action, R.id.gesture_long_press_tv_action};
    private static final int[] LOCK_IDS = {R.id.gesture_swipe_up_iv_lock, R.id.gesture_tap_iv_lock,
            R.id.gesture_double_tap_iv_lock, R.id.gesture_long_press_iv_lock};
    private static final int[] TITLE_IDS = {R.string.str_gesture_swipe_up, R.string.str_gesture_tap,
            R.string.str_gesture_double_tap, R.string.str_gesture_long_press};

    private final MainActivity activity;
    /**
     * False until updateEnabledStates is called, so clicks before that treat the user as not
     * premium.
     */
    private boolean isPremium;

    public ActionSettingsPanel(MainActivity activity) {
        this.activity = activity;
    }

    public void init() {
        for (int i = 0; i < ROW_IDS.length; i++) {
            // Type is 1-based; for example i = 2 gives type 3, the double tap, whose stored id is
            // read from ACTION_KEYS[2].
            final int type = i + 1;
            activity.findViewById(ROW_IDS[i]).setOnClickListener(v -> onGestureClicked(type));
        }
        // Fills labels only; lock icons are left to updateEnabledStates.
        updateLabels();
    }

    /**
     * Shows which gestures are locked for the given premium state.
     */
    public void updateEnabledStates(boolean isPremium) {
        this.isPremium = isPremium;
        for (int i = 0; i < LOCK_IDS.length; i++) {
            activity.findViewById(LOCK_IDS[i]).setVisibility(isLocked(i + 1) ? View.VISIBLE : View.GONE);
        }
    }

    private boolean isLocked(int type) {
        return !isPremium && !AppPreferences.getInstance(activity).getBoolean(UNLOCK_KEYS[type - 1], false);
    }

    private void onGestureClicked(int type) {
        if (isLocked(type)) {
            // Overwritten by the next locked click, so only the last requested gesture is pending.
            pendingActionType = type;
            new RewardVideoDialog(activity).show();
        } else {
            showActionDialog(type);
        }
    }

    /**
     * QuickActions.actionIds, plus screenshot where the device can capture the screen.
     */
    private static ArrayList<Integer> getActionChoices() {
        ArrayList<Integer> ids = new ArrayList<>();
        for (int id : QuickActions.actionIds) {
            ids.add(id);
        }
        // 1021 is appended last, so it is the final choice and appears only where capture is
        // supported.
        if (DeviceUtil.supportsScreenCapture()) {
            ids.add(1021);
        }
        return ids;
    }

    private int getStoredAction(int type) {
        return AppPreferences.getInstance(activity).getInt(ACTION_KEYS[type - 1], DEFAULT_ACTIONS[type - 1]);
    }

    private void showActionDialog(int type) {
        final ArrayList<Integer> ids = getActionChoices();
        HashMap<Integer, String> labels = QuickActions.getActionLabels();
        String[] items = new String[ids.size()];
        for (int i = 0; i < items.length; i++) {
            // An id that has no entry in the label map leaves a null in items.
            items[i] = labels.get(ids.get(i));
        }
        new AlertDialog.Builder(activity)
                .setTitle(TITLE_IDS[type - 1])
                .setSingleChoiceItems(items, ids.indexOf(getStoredAction(type)), (dialog, which) -> {
                    dialog.dismiss();
                    // which indexes ids directly because items was built in the same order.
                    AppPreferences.getInstance(activity).putInt(ACTION_KEYS[type - 1], ids.get(which));
                    // Refreshes all four labels, not only this gesture's.
                    updateLabels();
                })
                .create().show();
    }

    private void updateLabels() {
        HashMap<Integer, String> labels = QuickActions.getActionLabels();
        for (int i = 0; i < LABEL_IDS.length; i++) {
            ((TextView) activity.findViewById(LABEL_IDS[i])).setText(labels.get(getStoredAction(i + 1)));
        }
    }
}
