/*
 * Turns a vertical progress bar into a draggable seek bar whose progress grows upward, with a
 * thumb drawable, D-pad stepping and a long-press callback. onMeasure and onSizeChanged fix the
 * track bounds and the thumb's horizontal place; layoutThumb then sets its vertical place from the
 * progress fraction, and onDraw paints it shifted by the padding. A touch maps the finger's height
 * to progress in steps of 10 and snaps again on release or cancel. A handler message queued on
 * touch-down fires the long-press listener unless a release, a cancel or a continued drag removes
 * it first. The touch code and that handler share the dragging flag.
 */
package com.privedex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import seekbar.res.Styleable;

import com.privedex.util.DeviceUtil;

import java.lang.ref.WeakReference;

public class AbsVerticalSeekBar extends VerticalProgressBar {

    /**
     * Delay in milliseconds before the long-press message fires; it equals the system long-press
     * timeout.
     */
    private static final int LONG_PRESS_TIMEOUT = (int) (ViewConfiguration.getLongPressTimeout() * 1.0f);

    private Drawable thumb;
    /**
     * How far the thumb may overhang each end of the track: layoutThumb adds it twice to the
     * travel range and onDraw raises the canvas by it.
     */
    private int thumbOffset;
    private int keyProgressIncrement = 1;

    /**
     * When false, onTouchEvent ignores every touch and returns false.
     */
    boolean touchEnabled = true;

    // Added to the touched progress before it is snapped to a multiple of 10
    float shadowShift;

    private float disabledAlpha;
    private float rawTouchY;
    private float rawTouchX;
    /**
     * Set once a move passes the touch slop or the long-press message fires; cleared on each down.
     */
    public boolean dragging;
    private float downRawX;
    private float downRawY;
    public boolean longPressPending;
    public LongPressListener longPressListener;
    private LongPressHandler longPressHandler;

    public AbsVerticalSeekBar(Context context) {
        this(context, null);
    }

    public AbsVerticalSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Styled attribute 0 gives the thumb and 1 its offset; setThumb must run first because it
     * resets thumbOffset, which then serves as the offset's fallback.
     */
    public AbsVerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        longPressHandler = new LongPressHandler(this);
        TypedArray a = context.obtainStyledAttributes(attrs, Styleable.SeekBar, defStyle, 0);
        setThumb(a.getDrawable(0));
        setThumbOffset(a.getDimensionPixelOffset(1, getThumbOffset()));
        a.recycle();

        a = context.obtainStyledAttributes(attrs, Styleable.Theme, 0, 0);
        disabledAlpha = a.getFloat(0, 0.5f);
        a.recycle();
    }

    /**
     * Places the thumb for a fraction scale from 0 (bottom) to 1 (top), relative to the padded
     * area. Example: height 300, padding 10 each, thumb 40 high, offset 20: travel is 280 + 40 -
     * 40 = 280, so scale 0.25 gives top 210; onDraw raises it by 10 to 200..240, centred on 220, a
     * quarter of the way up a track running from 290 to 10.
     */
    private void layoutThumb(int h, Drawable thumb, float scale, int gap) {
        int available = h - paddingTop - paddingBottom;
        final int thumbWidth = thumb.getIntrinsicWidth();
        final int thumbHeight = thumb.getIntrinsicHeight();
        available += thumbOffset * 2 - thumbHeight;
        int top = (int) ((1 - scale) * available);
        int right, left;
        // Integer.MIN_VALUE means keep the current horizontal bounds, so only the vertical
        // position changes; any other value is the new left edge.
        if (gap == Integer.MIN_VALUE) {
            Rect oldBounds = thumb.getBounds();
            left = oldBounds.left;
            right = oldBounds.right;
        } else {
            left = gap;
            right = left + thumbWidth;
        }
        thumb.setBounds(left, top, right, top + thumbHeight);
    }

    @Override
    public void positionThumb(float scale, boolean isDragging) {
        Drawable thumb = this.thumb;
        if (thumb != null) {
            final int h = getHeight();
            layoutThumb(h, thumb, scale, Integer.MIN_VALUE);
            invalidate();
        }
    }

    /**
     * Integer division rounds progress down to a multiple of 10, e.g. 67 becomes 60.
     */
    public void snapProgress() {
        setProgress((getProgress() / 10) * 10);
        refreshDrawableState();
        System.out.println(getProgress());
    }

    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();

        Drawable progressDrawable = getProgressDrawable();
        if (progressDrawable != null) {
            // A disabled bar draws progress at 255 × disabledAlpha, e.g. 127 for the 0.5 default.
            progressDrawable.setAlpha(isEnabled() ? 0xFF : (int) (0xFF * disabledAlpha));
        }

        Drawable thumb = this.thumb;
        if (thumb != null && thumb.isStateful()) {
            thumb.setState(getDrawableState());
        }
    }

    public int getKeyProgressIncrement() {
        return keyProgressIncrement;
    }

    public int getThumbOffset() {
        return thumbOffset;
    }

    @Override
    public synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (thumb != null) {
            canvas.save();
            // Thumb bounds are relative to the padded area, so the canvas moves by the padding and
            // up by thumbOffset; save/restore keeps the shift from leaking into later drawing.
            canvas.translate(paddingLeft, paddingTop - thumbOffset);
            thumb.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int progress = getProgress();
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                // Keys change progress by keyProgressIncrement only while not already at max or 0;
                // at a limit the key goes to the superclass.
                if (progress < getMax()) {
                    setProgress(progress + keyProgressIncrement, true);
                    onKeyProgressChanged();
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (progress > 0) {
                    setProgress(progress - keyProgressIncrement, true);
                    onKeyProgressChanged();
                    return true;
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    // Hook called after a key press changed the progress
    public void onKeyProgressChanged() {
    }

    @Override
    public synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getCurrentDrawable();
        Drawable thumb = this.thumb;

        int dw = 0;
        int dh = 0;
        int thumbWidth = thumb == null ? 0 : thumb.getIntrinsicWidth();
        if (d != null) {
            dw = Math.max(minWidth, Math.min(maxWidth, d.getIntrinsicWidth()));
            // Width is at least the thumb width so the thumb fits; both sides are otherwise
            // clamped between min and max, and with no drawable only padding is asked for.
            dw = Math.max(thumbWidth, dw);
            dh = Math.max(minHeight, Math.min(maxHeight, d.getIntrinsicHeight()));
        }
        dw += paddingLeft + paddingRight;
        dh += paddingTop + paddingBottom;
        setMeasuredDimension(resolveSize(dw, widthMeasureSpec),
                resolveSize(dh, heightMeasureSpec));
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        Drawable d = getCurrentDrawable();
        Drawable thumb = this.thumb;
        final int thumbWidth = thumb == null ? 0 : thumb.getIntrinsicWidth();
        final int widthWithoutPadding = w - paddingRight - paddingLeft;
        int thumbWidth2 = Math.min(maxWidth, widthWithoutPadding);
        int max = getMax();
        float scale = max > 0 ? (float) getProgress() / (float) max : 0;
        // A thumb wider than the track (padded width capped at maxWidth) insets the track by half
        // the difference per side and puts the thumb's left edge at minus that amount. Example:
        // thumb 40, track 20 gives gap 10, thumb from -10 to 30, track from 10 to padded width
        // minus 10.
        if (thumbWidth > thumbWidth2) {
            int gapForCenteringTrack = (thumbWidth - thumbWidth2) / 2;
            if (thumb != null) {
                layoutThumb(h, thumb, scale, gapForCenteringTrack * -1);
            }
            if (d != null) {
                d.setBounds(gapForCenteringTrack, 0, w - paddingRight - paddingLeft - gapForCenteringTrack, h - paddingBottom - paddingTop);
            }
        } else {
            if (d != null) {
                d.setBounds(0, 0, w - paddingRight - paddingLeft, h - paddingBottom - paddingTop);
            }
            // Otherwise the thumb is centred in the track width, e.g. track 60 and thumb 40 give
            // left edge 10.
            int gap = (thumbWidth2 - thumbWidth) / 2;
            if (thumb != null) {
                layoutThumb(h, thumb, scale, gap);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || !isEnabled()) {
            return false;
        }

        rawTouchX = event.getRawX();
        rawTouchY = event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                setPressed(true);
                onStartTracking();
                updateProgressFromTouch(event);

                downRawX = rawTouchX;
                downRawY = rawTouchY;
                dragging = false;
                longPressHandler.removeMessages(0);
                longPressHandler.sendEmptyMessageDelayed(0, LONG_PRESS_TIMEOUT);
                break;
            }
            case MotionEvent.ACTION_MOVE:
                updateProgressFromTouch(event);
                requestDisallowParentIntercept();

                // The queued long press is removed only on a move that comes after dragging was
                // already set, so the move that first crosses the slop leaves it queued until the
                // next move.
                if (dragging) {
                    longPressHandler.removeMessages(0);
                }
                // A shift of 8 dp on either axis from the down point counts as a drag.
                float touchSlop = DeviceUtil.dpToPx(getContext(), 8.0f);
                if (dragging || Math.abs(rawTouchX - downRawX) >= touchSlop ||
                        Math.abs(rawTouchY - downRawY) >= touchSlop) {
                    dragging = true;
                    break;
                }

                break;
            // Cancel does not read the event's position; it only snaps the progress the last move
            // set.
            case MotionEvent.ACTION_CANCEL:
                snapProgress();
                setPressed(false);
                invalidate();
                longPressHandler.removeMessages(0);
                break;
            case MotionEvent.ACTION_UP:
                updateProgressFromTouch(event);
                snapProgress();
                setPressed(false);
                invalidate();
                longPressHandler.removeMessages(0);
                break;
        }
        return true;
    }

    /**
     * Maps the finger's height above the view's bottom to progress, rounded down to a multiple of
     * 10. Example: height 300, padding 10 each, getY 100, max 100: y = 200, localY = 190, scale
     * 190/280 ≈ 0.679, progress ≈ 67.9, stored as 60.
     */
    private void updateProgressFromTouch(MotionEvent event) {
        float shift = 0.0f;
        final int h = getHeight();
        final int available = h - paddingTop - paddingBottom;
        final int y = h - (int) event.getY();
        int localY = y - paddingBottom;
        float scale;
        // Touches in the bottom or top padding clamp to 0 or 1 without shadowShift; with max 95 a
        // top touch stores 90.
        if (y < paddingBottom) { //bottom
            scale = 0.0f;
        } else if (y > h - paddingTop) { //top
            scale = 1.0f;
        } else {
            scale = (float) localY / (float) available;
            shift = shadowShift;
        }

        final int max = getMax();
        final float progress = scale * max;
        setProgress(((int) ((progress + shift) / 10)) * 10, true);
    }

    private void requestDisallowParentIntercept() {
        if (viewParent != null) {
            viewParent.requestDisallowInterceptTouchEvent(true);
        }
    }

    // Hook called when a touch starts
    public void onStartTracking() {
    }

    public void setKeyProgressIncrement(int keyProgressIncrement) {
        this.keyProgressIncrement = keyProgressIncrement < 0 ? -keyProgressIncrement : keyProgressIncrement;
    }

    /**
     * An increment of 0, or one needing more than 20 presses to span max, becomes max / 20
     * rounded, at least 1: max 1000 with increment 1 gives 50, max 10 keeps 1.
     */
    @Override
    public synchronized void setMax(int max) {
        super.setMax(max);
        if (keyProgressIncrement == 0 || getMax() / keyProgressIncrement > 20) {
            setKeyProgressIncrement(Math.max(1, Math.round(getMax() / 20f)));
        }
    }

    public void setOnLongPressListener(LongPressListener listener) {
        longPressListener = listener;
    }

    /**
     * The callback lets the thumb's own invalidations redraw this view, since verifyDrawable
     * accepts it; a null thumb keeps the old offset and stops the thumb from drawing.
     */
    public void setThumb(Drawable thumb) {
        if (thumb != null) {
            thumb.setCallback(this);
            thumbOffset = thumb.getIntrinsicHeight() / 2;
        }
        this.thumb = thumb;
        invalidate();
    }

    public void setThumbOffset(int thumbOffset) {
        this.thumbOffset = thumbOffset;
        invalidate();
    }

    @Override
    public boolean verifyDrawable(Drawable who) {
        return who == thumb || super.verifyDrawable(who);
    }

    public interface LongPressListener {
        public void onLongPress(AbsVerticalSeekBar seekBar);
    }

    static class LongPressHandler extends Handler {

        /**
         * Weak reference so a queued message does not keep a discarded bar alive; if it was
         * collected, pending messages are dropped.
         */
        private WeakReference<AbsVerticalSeekBar> barRef;

        LongPressHandler(AbsVerticalSeekBar slider) {
            barRef = new WeakReference<AbsVerticalSeekBar>(slider);
        }

        @Override
        public void handleMessage(Message msg) {
            AbsVerticalSeekBar slider = barRef.get();
            if (slider == null) {
                removeMessages(0);
                return;
            }
            slider.dragging = true;
            slider.longPressPending = false;
            if (slider.longPressListener != null) {
                slider.longPressListener.onLongPress(slider);
            }
        }
    }

}
