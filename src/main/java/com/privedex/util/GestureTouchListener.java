package com.privedex.util;

import android.content.Context;

import com.privedex.datamodel.SwipeGestureDetector;

/**
 * Swipe touch listener for screens: override onSwipeUp() / onSwipeDown() (and the other hooks of
 * SwipeGestureDetector, which does the detection). Its onDown returns false, so the view it is set
 * on must be clickable for the fling to arrive.
 */
public class GestureTouchListener extends SwipeGestureDetector {

    public GestureTouchListener(Context context) {
        super(context);
    }
}
