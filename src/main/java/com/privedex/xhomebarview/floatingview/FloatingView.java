/*
 * Keeps a small overlay window, added through WindowManager and positioned purely by its layout
 * params, that the user can drag. dispatchTouchEvent tracks each gesture: it arms a delayed
 * long-press message, decides when movement becomes a drag, and feeds the window position under
 * the finger to MoveHandler, whose self-reposting messages ease the window toward that target or
 * toward a dock point. applyConfig and refreshLayout size and place the window according to
 * positionMode and rebuild the bounds and limitRect clamps from the display metrics. When the view
 * is hidden mid-drag, snapToEdge and moveTo settle it inside limitRect, and scheduleHide applies
 * the alpha field after a short delay.
 */
package com.privedex.xhomebarview.floatingview;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.center.controlcenter.R;
import com.privedex.util.DeviceUtil;

import java.lang.ref.WeakReference;

public class FloatingView extends FrameLayout implements ViewTreeObserver.OnPreDrawListener {
    /**
     * 1.5 times the system long-press timeout; if the system value is 400 ms, LongPressHandler
     * fires after 600 ms.
     */
    private static final int LONG_PRESS_TIMEOUT = (int) (ViewConfiguration.getLongPressTimeout() * 1.5f);
    /**
     * Clamp rectangle for MoveHandler drag targets, set by refreshLayout to run from minus the
     * view width to the display width plus the view width, and from minus twice the view height to
     * the display height plus the view height.
     */
    public final Rect bounds;
    /**
     * Window alpha applied by hideRunnable; layoutParams.alpha may hold another value until the
     * delayed hide runs.
     */
    public float alpha = 1.0f;
    private Context context;
    /**
     * Set once movement passes the drag threshold or when the long-press message fires; while
     * true, the release does not count as a click. moveTo clears it.
     */
    public boolean dragging;
    private float downRawX;
    private float downRawY;
    /**
     * Down time of the current gesture; move and release events carrying a different down time are
     * ignored.
     */
    private long downTime;
    private Handler handler;
    private Runnable hideRunnable;
    private int initX;
    private int initY;
    public final WindowManager.LayoutParams layoutParams;
    private final LongPressHandler longPressHandler;
    public LongPressListener longPressListener;
    private final DisplayMetrics displayMetrics;
    private final TimeInterpolator interpolator;
    /**
     * Clamp rectangle for the final positions chosen by moveTo, rebuilt by refreshLayout.
     */
    private final Rect limitRect;
    private boolean longPressed;
    private MoveAcceptedListener moveAcceptedListener;
    private boolean moveAccepted;
    /**
     * 0 lets snapToEdge pick the nearest edge, 1 and 2 force the left or right limit, and any
     * other value keeps the current position.
     */
    private int moveDirection;
    private final MoveHandler moveHandler;
    /**
     * Written by snapToEdge; values 3 and 4 make moveTo animate y instead of x.
     */
    private int moveState;
    /**
     * Offset at the docked edge; applyConfig sets it to minus the margin in pixels so the window
     * reaches past the screen edge, and refreshLayout takes it back out when building limitRect.
     */
    private int overMargin;
    private int positionMode;
    private float rawX;
    private float rawY;
    ImageView settingButton;
    private float shape;
    private final int statusBarHeight;
    private View.OnTouchListener touchListener;
    /**
     * Touch position inside the view at the down event; subtracting it from the raw position gives
     * the window corner that keeps the finger on the same spot.
     */
    private float touchOffsetX;
    private float touchOffsetY;
    public final WindowManager windowManager;
    private ValueAnimator animator;

    /**
     * Delivers the delayed long-press message posted on each down event. The weak reference keeps
     * a pending message from holding the view; if the view is gone the queue is cleared instead.
     * The long-press listener must be set before a gesture reaches the timeout.
     */
    static class LongPressHandler extends Handler {
        private WeakReference<FloatingView> viewRef;

        LongPressHandler(FloatingView view) {
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            FloatingView view = this.viewRef.get();
            if (view == null) {
                removeMessages(0);
                return;
            }
            // Marking the gesture as a drag makes the following release skip the click.
            view.dragging = true;
            view.longPressListener.onLongPress(view);
        }
    }

    public interface LongPressListener {
        void onLongPress(FloatingView floatingView);
    }

    /**
     * Animates the window by reposting a message to itself about every 17 ms. Mode 0 follows the
     * drag target within bounds, mode 1 moves the view's centre to the dock point, and any other
     * mode returns without reposting, which ends the loop.
     */
    static class MoveHandler extends Handler {
        private float dockX;
        private float dockY;
        private int mode = 0;
        /**
         * Set by setMode only on a real change, so handleMessage restarts the 300 ms easing from
         * the window's current position.
         */
        private boolean modeChanged;
        private long startTime;
        private float startX;
        private float startY;
        private float targetX;
        private float targetY;
        private final WeakReference<FloatingView> viewRef;

        MoveHandler(FloatingView view) {
            this.viewRef = new WeakReference<>(view);
        }

        public int getMode() {
            return this.mode;
        }

        // Easing curve with an overshoot, used to interpolate the window position.
        private static float easing(float p) {
            // The two pieces meet at p = 0.4 with a value of about 1.098, the peak of the
            // overshoot; p = 0 gives 0, and p = 1 gives exactly 1 because both squared terms then
            // equal 0.076 squared.
            double r;
            double offset;
            double d = (double) p;
            if (d <= 0.4d) {
                r = Math.sin((d * 8.0564d) - 1.5707963267948966d) * 0.55d;
                offset = 0.55d;
            } else {
                r = (Math.pow((0.417d * d) - 0.341d, 2.0d) * 4.0d) - (Math.pow(0.07599999999999996d, 2.0d) * 4.0d);
                offset = 1.0d;
            }
            return (float) (r + offset);
        }

        /**
         * Takes a pooled Message rather than allocating a new one for every frame.
         */
        private static Message obtainMessage(int what, int arg1) {
            Message msg = Message.obtain();
            msg.what = what;
            msg.arg1 = arg1;
            return msg;
        }

        public void setDockTarget(float x, float y) {
            this.dockX = x;
            this.dockY = y;
        }

        public void setMode(int m) {
            if (this.mode != m) {
                this.modeChanged = true;
            }
            this.mode = m;
        }

        public void setTarget(float x, float y) {
            this.targetX = x;
            this.targetY = y;
        }

        @Override
        public void handleMessage(Message message) {
            FloatingView view = this.viewRef.get();
            if (view == null) {
                removeMessages(1);
                return;
            }
            int what = message.what;
            int iteration = message.arg1;
            WindowManager.LayoutParams layoutParams = view.layoutParams;
            WindowManager wm = view.windowManager;
            // A restart happens on a mode change or on the first message, which carries arg1 1;
            // reposted frames carry 2. A first message without a mode change sets startTime to 0,
            // so t reaches 1 at once and the window jumps straight to its target.
            if (this.modeChanged || iteration == 1) {
                this.startTime = this.modeChanged ? SystemClock.uptimeMillis() : 0;
                this.startX = (float) layoutParams.x;
                this.startY = (float) layoutParams.y;
                this.modeChanged = false;
            }
            // Progress over 300 ms, capped at 1; 150 ms after a restart t is 0.5.
            float t = Math.min(((float) (SystemClock.uptimeMillis() - this.startTime)) / 300.0f, 1.0f);
            int i = this.mode;
            if (i != 0) {
                if (i != 1) {
                    return;
                }
                float factor = easing(t);
                // Centres the view on the dock point: dockX 540 with a view width of 100 gives a
                // window x of 490.
                float dockTargetX = this.dockX - ((float) (view.getWidth() / 2));
                float dockTargetY = this.dockY - ((float) (view.getHeight() / 2));
                layoutParams.x = (int) (this.startX + ((dockTargetX - this.startX) * factor));
                layoutParams.y = (int) (this.startY + ((dockTargetY - this.startY) * factor));
                try {
                    wm.updateViewLayout(view, layoutParams);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                float factor2 = easing(t);
                Rect bounds = view.bounds;
                // The drag target is clamped to bounds first, so the eased position only goes past
                // that rectangle through the overshoot of easing, by up to about a tenth of the
                // distance travelled.
                float x = Math.min(Math.max(bounds.left, (int) this.targetX), bounds.right);
                float y = Math.min(Math.max(bounds.top, (int) this.targetY), bounds.bottom);
                layoutParams.x = (int) (this.startX + ((x - this.startX) * factor2));
                layoutParams.y = (int) (this.startY + ((y - this.startY) * factor2));
                try {
                    wm.updateViewLayout(view, layoutParams);
                } catch (Exception ex2) {
                    ex2.printStackTrace();
                }
            }
            // Reposts with the same what and arg1 2, so later frames keep the start position
            // unless the mode changes.
            sendMessageAtTime(obtainMessage(what, 2), SystemClock.uptimeMillis() + 17);
        }
    }

    /**
     * Builds the overlay window params, sized from the chathead dimensions and typed by Android
     * version, creates both handlers and reads the status bar height; the view is added to the
     * window manager later, by setVisible.
     */
    public FloatingView(Context context2) {
        super(context2);
        this.context = context2;
        this.windowManager = (WindowManager) this.context.getSystemService("window");
        this.layoutParams = new WindowManager.LayoutParams();
        this.displayMetrics = new DisplayMetrics();
        this.windowManager.getDefaultDisplay().getMetrics(this.displayMetrics);
        int height = (int) getResources().getDimension(R.dimen.chathead_size_h);
        this.layoutParams.width = (int) getResources().getDimension(R.dimen.chathead_size_w);
        this.layoutParams.height = height;
        if (!DeviceUtil.isOreoOrLater()) {
            this.layoutParams.type = 2007;
        } else {
            this.layoutParams.type = 2038;
        }
        this.layoutParams.flags = 552;
        this.layoutParams.format = -3;
        this.layoutParams.gravity = 83;
        this.moveHandler = new MoveHandler(this);
        this.longPressHandler = new LongPressHandler(this);
        this.interpolator = new LinearInterpolator();
        this.moveDirection = 0;
        this.bounds = new Rect();
        this.limitRect = new Rect();
        Resources rs = context2.getResources();
        // The status bar height comes from the platform's own dimension resource; when the lookup
        // finds nothing it counts as 0.
        int id = rs.getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            this.statusBarHeight = rs.getDimensionPixelSize(id);
        } else {
            this.statusBarHeight = 0;
        }
        this.handler = new Handler();
        // Copies the alpha field into the window params; it runs on the handler created here and
        // is posted only through scheduleHide.
        this.hideRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    Log.d("TEST", "Set hide");
                    FloatingView.this.layoutParams.alpha = FloatingView.this.alpha;
                    FloatingView.this.windowManager.updateViewLayout(FloatingView.this, FloatingView.this.layoutParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Registers a one-shot pre-draw listener; onPreDraw removes it on the first frame.
        getViewTreeObserver().addOnPreDrawListener(this);
        setScale(1.0f);
    }

    /**
     * Debounced: each call drops any pending hide and restarts the 500 ms wait, so repeated calls
     * keep postponing the alpha change.
     */
    public void scheduleHide() {
        this.handler.removeCallbacks(this.hideRunnable);
        this.handler.postDelayed(this.hideRunnable, 500);
    }

    /**
     * alpha2, sizeW and sizeH are percentages: alpha2 80 gives window alpha 0.8, and sizeH 150 on
     * a 40 px base height gives 60 px before twice the margin is added. mode becomes positionMode
     * before placeWindow runs, and the window is then updated in place.
     */
    public void applyConfig(int sizeW, int sizeH, int orientation, int alpha2, int mode) {
        this.layoutParams.alpha = ((float) alpha2) / 100.0f;
        int height = (int) (getResources().getDimension(R.dimen.chathead_size_h) * (((float) sizeH) / 100.0f));
        Context context2 = this.context;
        int height2 = height + DeviceUtil.dpToPx(context2, context2.getResources().getInteger(R.integer.floating_view_margin_dp) * 2);
        int width = (int) (getResources().getDimension(R.dimen.chathead_size_w) * (((float) sizeW) / 100.0f));
        Context context3 = this.context;
        this.overMargin = -DeviceUtil.dpToPx(context3, context3.getResources().getInteger(R.integer.floating_view_margin_dp));
        this.positionMode = mode;
        placeWindow(width, height2);
        try {
            this.windowManager.updateViewLayout(this, this.layoutParams);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Mode 0 places the window at the top; modes 1 and 2 place it on the left or right edge.
    private void placeWindow(int height, int width) {
        // In modes 1 and 2 the first argument goes to layoutParams.height and the second to width,
        // the reverse of mode 0, so the same size gives a bar along the side instead of along the
        // top; any other mode leaves the params untouched.
        int i = this.positionMode;
        if (i != 0) {
            if (i != 1) {
                if (i == 2) {
                    WindowManager.LayoutParams layoutParams2 = this.layoutParams;
                    layoutParams2.width = width;
                    layoutParams2.height = height;
                    // Right edge: display width 1080, window width 100 and overMargin -20 give x
                    // 1000, pushing the window 20 px past the edge.
                    layoutParams2.x = (this.displayMetrics.widthPixels - width) - this.overMargin;
                    layoutParams2.y = (this.displayMetrics.heightPixels - height) / 2;
                    return;
                }
                return;
            }
            WindowManager.LayoutParams layoutParams3 = this.layoutParams;
            layoutParams3.width = width;
            layoutParams3.height = height;
            layoutParams3.x = 0 + this.overMargin;
            layoutParams3.y = (this.displayMetrics.heightPixels - height) / 2;
            return;
        }
        WindowManager.LayoutParams layoutParams4 = this.layoutParams;
        layoutParams4.width = height;
        layoutParams4.height = width;
        layoutParams4.x = (this.displayMetrics.widthPixels - height) / 2;
        layoutParams4.y = 0 + this.overMargin;
    }

    /**
     * screenChanged true lets limitRect use the full display height; false, as passed from
     * onSizeChanged and onConfigurationChanged, keeps the status bar height out of it. Any running
     * move animation is cancelled first so it cannot overwrite the new position.
     */
    public void refreshLayout(boolean screenChanged) {
        Log.e("TEST", "updateViewLayout");
        cancelAnimation();
        int prevHeight = this.displayMetrics.heightPixels;
        int prevWidth = this.displayMetrics.widthPixels;
        this.limitRect.width();
        this.limitRect.height();
        // Re-reads the display metrics so width and height follow the current orientation.
        this.windowManager.getDefaultDisplay().getMetrics(this.displayMetrics);
        int viewWidth = getMeasuredWidth();
        int viewHeight = getMeasuredHeight();
        this.bounds.set(-viewWidth, -(viewHeight * 2), this.displayMetrics.widthPixels + viewWidth, this.displayMetrics.heightPixels + viewHeight);
        // Example: a 1080 by 2000 display, a 100 by 100 view, overMargin -20 and a 50 px status
        // bar give limitRect 20, 0, 960, 1850 when screenChanged is false.
        if (screenChanged) {
            this.limitRect.set(-this.overMargin, 0, (this.displayMetrics.widthPixels - viewWidth) + this.overMargin, this.displayMetrics.heightPixels - viewHeight);
        } else {
            this.limitRect.set(-this.overMargin, 0, (this.displayMetrics.widthPixels - viewWidth) + this.overMargin, (this.displayMetrics.heightPixels - this.statusBarHeight) - viewHeight);
        }
        // Repositions with the measured size rather than layoutParams, using the same edge rules
        // as placeWindow.
        int i = this.positionMode;
        if (i != 0) {
            if (i != 1) {
                if (i == 2) {
                    WindowManager.LayoutParams layoutParams2 = this.layoutParams;
                    layoutParams2.x = (this.displayMetrics.widthPixels - viewWidth) - this.overMargin;
                    layoutParams2.y = (this.displayMetrics.heightPixels - viewHeight) / 2;
                }
            } else {
                WindowManager.LayoutParams layoutParams3 = this.layoutParams;
                layoutParams3.x = 0 + this.overMargin;
                layoutParams3.y = (this.displayMetrics.heightPixels - viewHeight) / 2;
            }
        } else {
            WindowManager.LayoutParams layoutParams4 = this.layoutParams;
            layoutParams4.x = (this.displayMetrics.widthPixels - viewWidth) / 2;
            layoutParams4.y = 0 + this.overMargin;
        }
        // Any exception is swallowed, so a relayout never fails its caller.
        try {
            this.windowManager.updateViewLayout(this, this.layoutParams);
        } catch (Exception ex) {
        }
    }

    /**
     * Consumes every event. Action 0 starts a gesture, resetting its state and arming the long
     * press; movement past the threshold turns it into a drag whose position feeds MoveHandler;
     * action 1 or 3 ends it and clicks only if it was neither dragged nor long-pressed.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        this.rawX = event.getRawX();
        this.rawY = event.getRawY();
        if (event.getAction() == 0) {
            this.downRawX = this.rawX;
            this.downRawY = this.rawY;
            this.dragging = false;
            this.moveAccepted = false;
            this.longPressed = false;
            // Drops any long press left from an earlier gesture before arming the new one.
            this.longPressHandler.removeMessages(0);
            this.longPressHandler.sendEmptyMessageDelayed(0, (long) LONG_PRESS_TIMEOUT);
            this.downTime = event.getDownTime();
            this.touchOffsetX = event.getX();
            this.touchOffsetY = event.getY();
        } else if (event.getAction() == 2) {
            if (this.longPressed) {
                return true;
            }
            if (this.dragging) {
                this.longPressed = false;
                this.longPressHandler.removeMessages(0);
            }
            // Events from a different gesture than the recorded down are consumed without effect.
            if (this.downTime != event.getDownTime()) {
                return true;
            }
            // Eight density-independent pixels; at density 2.0 the finger must move 16 px on
            // either axis before a drag starts.
            float dragThreshold = this.displayMetrics.density * 8.0f;
            if (!this.dragging && Math.abs(this.rawX - this.downRawX) < dragThreshold && Math.abs(this.rawY - this.downRawY) < dragThreshold) {
                return true;
            }
            this.dragging = true;
            // The move-accepted listener is told once per gesture, on the first event past the
            // threshold; it must be set through setOnMoveAcceptedListener before any drag.
            if (!this.moveAccepted) {
                this.moveAcceptedListener.onMoveAccepted(event);
                this.moveAccepted = true;
            }
            this.moveHandler.setTarget((float) getXByTouch(), (float) getYByTouch());
        } else if (event.getAction() == 1 || event.getAction() == 3) {
            boolean wasLongPressed = this.longPressed;
            this.longPressed = false;
            this.longPressHandler.removeMessages(0);
            if (this.downTime != event.getDownTime()) {
                return true;
            }
            // A click goes to this view and then to each child in turn.
            if (!this.dragging && !wasLongPressed) {
                performClick();
                for (int i = 0; i < getChildCount(); i++) {
                    getChildAt(i).performClick();
                }
            }
        }
        // The external listener sees only events that reach this point; those returned early above
        // are not passed on.
        View.OnTouchListener onTouchListener = this.touchListener;
        if (onTouchListener != null) {
            onTouchListener.onTouch(this, event);
        }
        return true;
    }

    public float getShape() {
        return this.shape;
    }

    public void setShape(float shape2) {
        this.shape = shape2;
    }

    public int getState() {
        return this.moveHandler.getMode();
    }

    public WindowManager.LayoutParams getWindowLayoutParams() {
        return this.layoutParams;
    }

    /**
     * Window x that keeps the finger over the spot it first touched: rawX 300 with an offset of 20
     * gives 280.
     */
    private int getXByTouch() {
        return (int) (this.rawX - this.touchOffsetX);
    }

    private int getYByTouch() {
        // Converts top-based touch y into the bottom-based window y. For example, screen 2000,
        // rawY 500 touched 20 px into a view of height 100 give 1420.
        return (int) (((float) this.displayMetrics.heightPixels) - ((this.rawY - this.touchOffsetY) + getHeight()));
    }

    /**
     * Clamps the goal to limitRect, then either moves at once or animates for 100 ms along one
     * axis, y when moveState is 3 or 4 and x otherwise, setting the other axis straight away.
     * Afterwards the touch offsets and drag flag are cleared, so getXByTouch returns the raw
     * position until the next down event.
     */
    private void moveTo(int startX, int startY, int newX, int newY, boolean animate) {
        Log.d("TEST", "Move: + " + this.moveState + " Cur: " + startX + " " + startY + " Goal: " + newX + " " + newY);
        int x = Math.min(Math.max(this.limitRect.left, newX), this.limitRect.right);
        int y = Math.min(Math.max(this.limitRect.top, newY), this.limitRect.bottom);
        if (animate) {
            ValueAnimator.AnimatorUpdateListener updateListener;
            if (this.moveState != 3 && this.moveState != 4) {
                this.layoutParams.y = y;
                this.animator = ValueAnimator.ofInt(startX, x);
                updateListener = new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        FloatingView.this.layoutParams.x = (Integer) animation.getAnimatedValue();
                        try {
                            FloatingView.this.windowManager.updateViewLayout(FloatingView.this, FloatingView.this.layoutParams);
                        } catch (IllegalArgumentException ex) {
                        }
                    }
                };
            } else {
                this.layoutParams.x = x;
                this.animator = ValueAnimator.ofInt(startY, y);
                updateListener = new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        FloatingView.this.layoutParams.y = (Integer) animation.getAnimatedValue();
                        try {
                            FloatingView.this.windowManager.updateViewLayout(FloatingView.this, FloatingView.this.layoutParams);
                        } catch (IllegalArgumentException ex) {
                        }
                    }
                };
            }
            this.animator.addUpdateListener(updateListener);
            this.animator.setDuration(100);
            this.animator.setInterpolator(this.interpolator);
            this.animator.start();
            // Once the animation ends the hide is rescheduled, so the alpha change follows the
            // settled position.
            this.animator.addListener(new Animator.AnimatorListener() {
                public void onAnimationStart(Animator animation) {
                }

                public void onAnimationEnd(Animator animation) {
                    FloatingView.this.scheduleHide();
                }

                public void onAnimationCancel(Animator animation) {
                }

                public void onAnimationRepeat(Animator animation) {
                }
            });
        } else {
            WindowManager.LayoutParams layoutParams3 = this.layoutParams;
            // The window is updated only when the clamped position differs from the current one.
            if (!(layoutParams3.x == x && layoutParams3.y == y)) {
                WindowManager.LayoutParams layoutParams4 = this.layoutParams;
                layoutParams4.x = x;
                layoutParams4.y = y;
                this.windowManager.updateViewLayout(this, layoutParams4);
            }
        }
        this.touchOffsetX = 0.0f;
        this.touchOffsetY = 0.0f;
        this.downRawX = 0.0f;
        this.downRawY = 0.0f;
        this.dragging = false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The display size may have changed, so bounds, limits and position are rebuilt.
        refreshLayout(false);
    }

    @Override
    public void onDetachedFromWindow() {
        // Stops a running animator from writing layout params for a window that is no longer
        // attached.
        ValueAnimator valueAnimator = this.animator;
        if (valueAnimator != null) {
            valueAnimator.removeAllUpdateListeners();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onPreDraw() {
        // One-shot: removing itself on the first pre-draw leaves later frames unaffected, and
        // returning true lets drawing proceed.
        getViewTreeObserver().removeOnPreDrawListener(this);
        return true;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        // A new measured size changes the clamp rectangles and edge positions, so they are
        // rebuilt.
        refreshLayout(false);
    }

    public void setDraggable(boolean enabled) {
    }

    public void setFinishing() {
        // Mode 2 makes MoveHandler stop at its next message, and the non-zero visibility runs the
        // teardown in setVisibility.
        this.moveHandler.setMode(2);
        setVisibility(8);
    }

    public void setInitCoords(int x, int y) {
        this.initX = x;
        this.initY = y;
    }

    public void setIntersecting(int centerX, int centerY) {
        // Switching to mode 1 restarts the easing from the current position, centring the view on
        // centerX, centerY.
        this.moveHandler.setMode(1);
        this.moveHandler.setDockTarget((float) centerX, (float) centerY);
    }

    public void setIsLongPressed(boolean value) {
        this.longPressed = value;
    }

    public void setMoveDirection(int direction) {
        // The requested direction is kept only while both initial coordinates are
        // Integer.MIN_VALUE; otherwise it becomes 5, which snapToEdge treats as staying in place.
        this.moveDirection = (this.initX == Integer.MIN_VALUE && this.initY == Integer.MIN_VALUE) ? direction : 5;
    }

    public void setNormal() {
        // Back to follow mode, aiming at the window position under the finger.
        this.moveHandler.setMode(0);
        this.moveHandler.setTarget((float) getXByTouch(), (float) getYByTouch());
    }

    public void setOnLongPressListener(LongPressListener listener) {
        this.longPressListener = listener;
    }

    public void setOnMoveAcceptedListener(MoveAcceptedListener listener) {
        this.moveAcceptedListener = listener;
    }

    @Override
    public void setOnTouchListener(View.OnTouchListener listener) {
        this.touchListener = listener;
    }

    public void setOverMargin(int overMargin2) {
        this.overMargin = overMargin2;
    }

    public void setPopup(Dialog dialog) {
    }

    public void setSettingButtonBackground(Drawable drawable) {
        this.settingButton.setBackground(drawable);
    }

    /**
     * The position argument is not read; the current layoutParams are pushed to the window as they
     * are.
     */
    public void setPosition(int position) {
        try {
            this.windowManager.updateViewLayout(this, this.layoutParams);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setScale(float scale) {
        // Up to API 19 each child is scaled instead of the view itself.
        if (Build.VERSION.SDK_INT <= 19) {
            for (int i = 0; i < getChildCount(); i++) {
                View view = getChildAt(i);
                view.setScaleX(scale);
                view.setScaleY(scale);
            }
            return;
        }
        setScaleX(scale);
        setScaleY(scale);
    }

    @Override
    public void setVisibility(int visibility) {
        // Any non-zero visibility cancels long-press handling, resets the scale, settles a drag
        // through snapToEdge without animation and stops the MoveHandler loop, all before the
        // visibility is applied.
        if (visibility != 0) {
            cancelLongPress();
            setScale(1.0f);
            if (this.dragging) {
                snapToEdge(false);
            }
            this.moveHandler.removeMessages(1);
            this.longPressHandler.removeMessages(0);
        }
        super.setVisibility(visibility);
    }

    /**
     * false removes the window and true adds it with the current layoutParams; adding also
     * schedules the delayed alpha change. Failures are only printed.
     */
    public void setVisible(boolean value) {
        setScale(1.0f);
        if (!value) {
            try {
                this.windowManager.removeView(this);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            try {
                this.windowManager.addView(this, this.layoutParams);
            } catch (Exception ex2) {
                ex2.printStackTrace();
            }
            scheduleHide();
        }
    }

    /**
     * Settles from the window position under the finger. With moveDirection 0, a window within one
     * window height of the bottom limit goes to that limit (moveState 3), one below one window
     * height goes to the top limit (4), and otherwise it moves sideways to the nearer side limit
     * (2).
     */
    private void snapToEdge(boolean animate) {
        int x = getXByTouch();
        int y = getYByTouch();
        Log.d("TEST", "t: " + this.limitRect.top + " b: " + this.limitRect.bottom);
        int newX = x;
        int newY = y;
        if (this.moveDirection == 0) {
            if (y > this.limitRect.bottom - this.layoutParams.height) {
                this.moveState = 3;
                newY = this.limitRect.bottom;
            } else if (y < this.layoutParams.height) {
                this.moveState = 4;
                newY = this.limitRect.top;
            } else {
                this.moveState = 2;
                // Half-way test: display width 1080 and view width 100 give 490, so x 600 snaps to
                // the right limit.
                newX = x > (this.displayMetrics.widthPixels - getWidth()) / 2 ? this.limitRect.right : this.limitRect.left;
            }
            moveTo(x, y, newX, newY, animate);
            return;
        } else if (this.moveDirection == 1) {
            newX = this.limitRect.left;
        } else if (this.moveDirection == 2) {
            newX = this.limitRect.right;
        } else {
            // Any other direction keeps the current position, clamped by moveTo.
            moveTo(x, y, x, y, animate);
            return;
        }
        moveTo(x, y, newX, y, animate);
    }

    /**
     * Cancels only an animator that has started; one that has not started stays referenced.
     */
    private void cancelAnimation() {
        ValueAnimator valueAnimator = this.animator;
        if (valueAnimator != null && valueAnimator.isStarted()) {
            this.animator.cancel();
            this.animator = null;
        }
    }

    public static interface MoveAcceptedListener {
        void onMoveAccepted(MotionEvent motionEvent);
    }
}
