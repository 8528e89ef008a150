/*
 * Wraps overridePendingTransition with one fixed pair of slide animations for each direction, so
 * callers do not repeat the resource ids.
 */
package com.privedex.animation;

import android.app.Activity;

import com.center.controlcenter.R;

/**
 * Slide animations between screens, applied right after startActivity or finish.
 */
public class ActivityTransitions {
    /**
     * Going forward: the new screen slides in from the right, the old one out to the left.
     */
    public static void applyEnterTransition(Activity activity) {
        // The first id animates the incoming screen, the second the outgoing one.
        activity.overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_left);
    }

    /**
     * Going back: the previous screen slides in from the left, the closing one out to the right.
     */
    public static void applyExitTransition(Activity activity) {
        activity.overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_right);
    }
}
