/*
 * Draws a progress drawable inside its padding and keeps the drawable's level in step with
 * progress and max. The constructor reads sizes, max, progress and the drawable from framework
 * attributes; setMax and setProgress clamp their input and, on a real change, call
 * refreshProgress, which sets the level, calls positionThumb and redraws. A subclass overrides
 * positionThumb to follow the value.
 */
package com.privedex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;

/**
 * Vertical progress bar: the progress drawable gets the level progress / max * 10000, so a clip
 * drawable with vertical orientation and bottom gravity fills from the bottom up. Every progress
 * change calls positionThumb with the new scale and whether the user made the change.
 */
public class VerticalProgressBar extends View {

    // Framework attrs in ascending id order, as obtainStyledAttributes needs them
    private static final int[] ATTRS = {
            android.R.attr.maxWidth,
            android.R.attr.maxHeight,
            android.R.attr.max,
            android.R.attr.progress,
            android.R.attr.progressDrawable,
            android.R.attr.minWidth,
            android.R.attr.minHeight
    };

    /**
     * Padding as it stood at construction; onDraw translates by these values rather than asking
     * the view again.
     */
    int paddingLeft;
    int paddingTop;
    int paddingRight;
    int paddingBottom;
    int minWidth = 24;
    int maxWidth = 48;
    int minHeight = 24;
    int maxHeight = 48;
    /**
     * Parent while attached to a window, null otherwise.
     */
    ViewParent viewParent;

    private int progress;
    private int max = 100;
    private Drawable progressDrawable;

    public VerticalProgressBar(Context context) {
        this(context, null);
    }

    public VerticalProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paddingLeft = getPaddingLeft();
        paddingTop = getPaddingTop();
        paddingRight = getPaddingRight();
        paddingBottom = getPaddingBottom();

        // The indexes passed to the getters below are positions in ATTRS, not attribute ids.
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS, defStyle, 0);
        maxWidth = a.getDimensionPixelSize(0, maxWidth);
        maxHeight = a.getDimensionPixelSize(1, maxHeight);
        minWidth = a.getDimensionPixelSize(5, minWidth);
        minHeight = a.getDimensionPixelSize(6, minHeight);
        Drawable drawable = a.getDrawable(4);
        if (drawable != null) {
            // The callback lets the drawable ask this view to redraw; verifyDrawable accepts it.
            drawable.setCallback(this);
            progressDrawable = drawable;
        }
        // max is set before progress so the attribute progress is clamped against the attribute
        // max, e.g. max 50 with progress 80 keeps 50. Both setters act only on a change, so
        // attributes equal to the defaults 100 and 0 leave the drawable's level untouched.
        setMax(a.getInt(2, max));
        setProgress(a.getInt(3, progress));
        // The TypedArray is shared and must be returned once read.
        a.recycle();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        viewParent = getParent();
    }

    @Override
    protected void onDetachedFromWindow() {
        viewParent = null;
        super.onDetachedFromWindow();
    }

    public Drawable getProgressDrawable() {
        return progressDrawable;
    }

    public Drawable getCurrentDrawable() {
        return progressDrawable;
    }

    public synchronized int getProgress() {
        return progress;
    }

    public synchronized int getMax() {
        return max;
    }

    /**
     * A negative max becomes 0; a progress above the new max is lowered to it.
     */
    public synchronized void setMax(int max) {
        if (max < 0) {
            max = 0;
        }
        if (max != this.max) {
            this.max = max;
            // When progress is lowered here, refreshProgress reports the change as not from the
            // user.
            if (progress > max) {
                progress = max;
            }
            refreshProgress(false);
        }
    }

    public synchronized void setProgress(int progress) {
        setProgress(progress, false);
    }

    /**
     * Clamps to 0..max. An unchanged value does nothing, so listeners hear only real changes.
     */
    public synchronized void setProgress(int progress, boolean fromUser) {
        if (progress < 0) {
            progress = 0;
        }
        if (progress > max) {
            progress = max;
        }
        if (progress != this.progress) {
            this.progress = progress;
            refreshProgress(fromUser);
        }
    }

    private void refreshProgress(boolean fromUser) {
        // Example: progress 30 of max 120 gives scale 0.25 and level 2500; max 0 gives scale 0 and
        // level 0, with no division by zero.
        float scale = max > 0 ? (float) progress / (float) max : 0;
        if (progressDrawable != null) {
            progressDrawable.setLevel((int) (scale * 10000));
        }
        // Runs on every change, including those made by this constructor, which happen before a
        // subclass constructor body has run.
        positionThumb(scale, fromUser);
        invalidate();
    }

    /**
     * Hook called after each progress change with scale 0..1; subclasses place the thumb here.
     */
    public void positionThumb(float scale, boolean fromUser) {
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Without this the view would ignore invalidation requests from the progress drawable.
        return who == progressDrawable || super.verifyDrawable(who);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (progressDrawable != null && progressDrawable.isStateful()) {
            // Passes the view's pressed, focused and enabled states on, so a state-list drawable
            // can change its look.
            progressDrawable.setState(getDrawableState());
        }
    }

    /**
     * The drawable's bounds are relative to the padded area, so the canvas is moved by the
     * padding first.
     */
    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Drawable d = progressDrawable;
        if (d != null) {
            // save and restore keep the translation from affecting anything drawn afterwards.
            canvas.save();
            canvas.translate(paddingLeft, paddingTop);
            d.draw(canvas);
            canvas.restore();
        }
    }
}
