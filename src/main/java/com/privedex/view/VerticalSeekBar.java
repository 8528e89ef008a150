/*
 * Adds one listener to AbsVerticalSeekBar by hooking three of its callbacks: positionThumb for
 * value changes, onStartTracking for the start of a touch, and the end of onTouchEvent for
 * release.
 */
package com.privedex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Vertical seek bar that reports to one SeekBarChangeListener: every progress change with whether
 * a touch or key made it, the start of a touch and its end (up or cancel).
 */
public class VerticalSeekBar extends AbsVerticalSeekBar {

    private SeekBarChangeListener seekBarChangeListener;

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    // Only the three-argument AbsVerticalSeekBar constructor creates the long-press handler that
    // every touch uses.
    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnSeekBarChangeListener(SeekBarChangeListener listener) {
        seekBarChangeListener = listener;
    }

    @Override
    public void positionThumb(float scale, boolean fromUser) {
        // The base class places the thumb first, so the listener sees it already moved;
        // getProgress gives the clamped value, not the scale.
        super.positionThumb(scale, fromUser);
        if (seekBarChangeListener != null) {
            // Also fires for changes made through setProgress and setMax, with fromUser false.
            seekBarChangeListener.onProgressChanged(this, getProgress(), fromUser);
        }
    }

    @Override
    public void onStartTracking() {
        super.onStartTracking();
        if (seekBarChangeListener != null) {
            seekBarChangeListener.onStartTracking(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Stop is reported only after the base class has handled the event, and only when it
        // returned true.
        boolean handled = super.onTouchEvent(event);
        int action = event.getAction();
        if (handled && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                && seekBarChangeListener != null) {
            seekBarChangeListener.onStopTracking(this);
        }
        return handled;
    }

    /**
     * Progress changes may also arrive with no start before them, from code or keys.
     */
    public interface SeekBarChangeListener {
        void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser);

        void onStartTracking(VerticalSeekBar seekBar);

        void onStopTracking(VerticalSeekBar seekBar);
    }
}
