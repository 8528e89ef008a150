/*
 * Combines a draggable overlay with child buttons by splitting each touch stream.
 * dispatchTouchEvent records where the finger and the window were at the down,
 * onInterceptTouchEvent takes the stream from the children once the finger passes the touch slop,
 * and onTouchEvent moves the window by the offset from that down point. Taps that stay under the
 * slop reach the buttons wired in addView. The owner sets recordingState, which only gates quit
 * taps; the listener does the actual recording and closing.
 */
package com.privedex.screenrecording.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.center.controlcenter.R;
import com.privedex.recorder.RecordingState;

/**
 * The floating recorder's overlay window content. A drag anywhere moves the window; a tap on
 * iv_start_stop reports onRecordClick, a tap on iv_close or iv_close_container reports onQuitClick
 * (not while recording: the recording has to be stopped first).
 */
public class RecordingFloatingView extends FrameLayout {

    public interface OnItemClickListener {
        void onQuitClick(RecordingFloatingView view);

        void onRecordClick(RecordingFloatingView view);
    }

    /**
     * updateViewLayout works only once this view has been added as a window.
     */
    private final WindowManager windowManager;
    /**
     * The movement in pixels a gesture must exceed before it counts as a drag.
     */
    private final int touchSlop;
    private OnItemClickListener onItemClickListener;
    private RecordingState recordingState = RecordingState.STOPPED;
    /**
     * Raw screen coordinates are used, so the offset stays correct while the window itself moves
     * under the finger.
     */
    private float downRawX;
    private float downRawY;
    /**
     * The window position at the down. A drag sets the window to this position plus the finger
     * offset, rather than adding up small steps.
     */
    private int downX;
    private int downY;
    /**
     * Reset on every down; once true, it stays true until the next down.
     */
    private boolean dragging;

    public RecordingFloatingView(Context context) {
        super(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setRecordingState(RecordingState state) {
        recordingState = state;
    }

    public void setScale(float scale) {
        setScaleX(scale);
        setScaleY(scale);
    }

    /**
     * Every addView overload ends here: the controls' buttons are wired as they come in.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        View record = child.findViewById(R.id.iv_start_stop);
        if (record != null) {
            // Record taps are passed on in any state; the listener decides whether a tap starts or
            // stops recording.
            record.setOnClickListener(v -> {
                if (onItemClickListener != null) {
                    onItemClickListener.onRecordClick(this);
                }
            });
        }
        View.OnClickListener quit = v -> {
            // While recording, quit taps are dropped silently.
            if (onItemClickListener != null && recordingState != RecordingState.RECORDING) {
                onItemClickListener.onQuitClick(this);
            }
        };
        View close = child.findViewById(R.id.iv_close);
        if (close != null) {
            close.setOnClickListener(quit);
        }
        View closeContainer = child.findViewById(R.id.iv_close_container);
        if (closeContainer != null) {
            closeContainer.setOnClickListener(quit);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downRawX = event.getRawX();
            downRawY = event.getRawY();
            dragging = false;
            // Before the view is added as a window its params are not WindowManager params, and
            // downX and downY keep their old values.
            if (getLayoutParams() instanceof WindowManager.LayoutParams) {
                WindowManager.LayoutParams params = (WindowManager.LayoutParams) getLayoutParams();
                downX = params.x;
                downY = params.y;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Once the finger has moved past the touch slop the gesture is a drag, not a tap.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !dragging
                && (Math.abs(event.getRawX() - downRawX) > touchSlop || Math.abs(event.getRawY() - downRawY) > touchSlop)) {
            // Once this returns true, the touched child receives ACTION_CANCEL, so its click never
            // fires.
            dragging = true;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // This is the same test as in onInterceptTouchEvent, for downs that hit no button and
            // so arrive here directly.
            if (!dragging && (Math.abs(event.getRawX() - downRawX) > touchSlop || Math.abs(event.getRawY() - downRawY) > touchSlop)) {
                dragging = true;
            }
            if (dragging) {
                // For example, with the window at x 0 and a down at raw x 100, moving to raw x 160
                // sets x to 60.
                moveBy(event.getRawX() - downRawX, event.getRawY() - downRawY);
            }
        }
        // Taken from the down on, so a drag that starts between the buttons moves the window too.
        return true;
    }

    /**
     * Moves the window (gravity START|TOP, see RecordingFloatingManager) by the finger's offset
     * since the down.
     */
    private void moveBy(float dx, float dy) {
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) getLayoutParams();
        // The offset is cut to an int. Because every move starts again from downX, the lost
        // fractions do not add up.
        params.x = downX + (int) dx;
        params.y = downY + (int) dy;
        windowManager.updateViewLayout(this, params);
    }
}
