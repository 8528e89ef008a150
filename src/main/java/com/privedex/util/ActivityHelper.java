/*
 * A single static step run before an action starts. It does nothing when no view has focus.
 */
package com.privedex.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Gets an activity ready for an action started from its screen (recording, sound toggle): the
 * focused view loses focus and the soft keyboard is hidden, so neither shows in what follows.
 */
public class ActivityHelper {

    public static void prepare(Activity activity) {
        View focused = activity.getCurrentFocus();
        if (focused != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The window token is taken from the focused view, so the keyboard is hidden before
            // that view loses focus.
            imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
            focused.clearFocus();
        }
    }
}
