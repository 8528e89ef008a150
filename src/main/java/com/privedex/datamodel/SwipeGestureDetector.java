/*
 * Touch listener that passes every event to an Android GestureDetector and turns its callbacks
 * into overridable hooks: onPress on each touch down, onScrolled on each scroll step, and one of
 * four swipe hooks on a fling. Subclasses override only the hooks they need, and the defaults do
 * nothing.
 */
package com.privedex.datamodel;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class SwipeGestureDetector implements View.OnTouchListener {
    private final GestureDetector gestureDetector;

    public SwipeGestureDetector(Context mContext) {
        gestureDetector = new GestureDetector(mContext, new GestureListener());
    }

    public void onSwipeLeft() {}
    public void onSwipeRight() {}
    public void onSwipeUp() {}
    public void onSwipeDown() {}
    public void onScrolled(MotionEvent e1, MotionEvent e2, float v, float v1) {}
    public void onPress() {}

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Distance is in pixels and velocity in pixels per second, compared directly against the
         * raw MotionEvent and fling values.
         */
        private static final int SWIPE_THRESHOLD = 60;
        private static final int SWIPE_VELOCITY_THRESHOLD = 60;

        @Override
        public boolean onDown(MotionEvent e) {
            onPress();
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean result = false;
            try {
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();
                // The vertical test runs first and wins even when the horizontal move is larger,
                // while a horizontal swipe also needs |dx| > |dy|. Example: dx = 200, dy = -80, vy
                // = -500 gives onSwipeUp, because 80 > 60 and 500 > 60.
                if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                    if (diffY > 0) {
                        onSwipeDown();
                    } else {
                        onSwipeUp();
                    }
                } else if (Math.abs(diffX) > Math.abs(diffY) && Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                    if (diffX > 0) {
                        onSwipeRight();
                    } else {
                        onSwipeLeft();
                    }
                } else {
                    // Neither direction passed its thresholds, so the fling is reported as
                    // unhandled.
                    return false;
                }

                result = true;
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return result;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            onScrolled(e1, e2, distanceX, distanceY);
            // The hook only observes the scroll, and the superclass result is still returned.
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }
}
