/*
 * Tracks every floating view with its layout in one map and attaches or detaches their windows as
 * a group. updateWatcher, run after every add, removal and mode change, attaches the watcher
 * window only in mode 3 with views present; the watcher's visibility listener calls setHidden,
 * which detaches or reattaches every recorded view. While hidden, new views are only recorded and
 * appear when full screen ends.
 */
package com.privedex.xhomebarview.floatingview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.privedex.util.DeviceUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Puts floating views on screen, each in an overlay window of its own, and takes them off again.
 * Display mode 1 keeps them shown. Mode 3 takes their windows off while another app is full
 * screen and puts them back after; full screen is read from the system UI visibility that a
 * watcher window (1 px wide, untouchable, transparent) receives.
 */
public class FloatingController {
    private final WindowManager windowManager;
    /**
     * The views on screen (or taken off for full screen), each with its window layout.
     */
    private final Map<View, WindowManager.LayoutParams> views = new LinkedHashMap<>();
    private final View fullScreenWatcher;
    private int displayMode = 1;
    /**
     * True while the watcher window is attached.
     */
    private boolean watching;
    /**
     * True while the recorded views are off screen for full screen.
     */
    private boolean hidden;

    public static class FloatingParams {
        public float shapeRatio;
    }

    /**
     * callback is the service that owns the windows.
     */
    public FloatingController(Context context, FloatingViewCallback callback) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        fullScreenWatcher = new View(context);
        fullScreenWatcher.setOnSystemUiVisibilityChangeListener(visibility ->
                setHidden((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0));
    }

    /**
     * An overlay window layout: application overlay from Oreo, phone type before; never focused,
     * so keys and the keyboard stay with the app below.
     */
    public static WindowManager.LayoutParams createOverlayParams(int width, int height) {
        return new WindowManager.LayoutParams(width, height,
                DeviceUtil.isOreoOrLater() ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);
    }

    /**
     * Puts the bar on screen in the window layout it keeps itself (an overlay, not focusable),
     * whose alpha is the opacity applyConfig sets. FloatingView.setVisible(true) is not used: its
     * hideRunnable would write FloatingView.alpha over that opacity 500 ms later.
     */
    public void addFloatingView(FloatingView floatingView, FloatingParams params) {
        floatingView.setShape(params.shapeRatio);
        addWindow(floatingView, floatingView.getWindowLayoutParams());
    }

    /**
     * Throws IllegalStateException when the view is on screen already.
     */
    protected void addWindow(View view, WindowManager.LayoutParams params) {
        if (!hidden) {
            // While hidden the view is only recorded; setHidden(false) attaches it later with
            // these params.
            windowManager.addView(view, params);
        }
        views.put(view, params);
        updateWatcher();
    }

    public void removeAllViews() {
        if (!hidden) {
            for (View view : views.keySet()) {
                windowManager.removeView(view);
            }
        }
        // Cleared before updateWatcher, whose setHidden(false) would otherwise attach every view
        // again.
        views.clear();
        updateWatcher();
    }

    /**
     * 1: always shown. 3: hidden while another app is full screen.
     */
    public void setDisplayMode(int mode) {
        displayMode = mode;
        // Leaving mode 3 while hidden removes the watcher and puts the views back.
        updateWatcher();
    }

    private void updateWatcher() {
        boolean watch = displayMode == 3 && !views.isEmpty();
        if (watch && !watching) {
            // One pixel wide, full height, untouchable and pinned top left, so it stays out of
            // sight and never takes touches while still receiving visibility changes.
            WindowManager.LayoutParams params = createOverlayParams(1, WindowManager.LayoutParams.MATCH_PARENT);
            params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
            params.gravity = Gravity.START | Gravity.TOP;
            windowManager.addView(fullScreenWatcher, params);
        } else if (!watch && watching) {
            windowManager.removeView(fullScreenWatcher);
            setHidden(false);
        }
        watching = watch;
    }

    private void setHidden(boolean hide) {
        // The early return keeps a view from being added or removed twice, which WindowManager
        // rejects with an exception.
        if (hide == hidden) {
            return;
        }
        hidden = hide;
        for (Map.Entry<View, WindowManager.LayoutParams> entry : views.entrySet()) {
            if (hide) {
                windowManager.removeView(entry.getKey());
            } else {
                windowManager.addView(entry.getKey(), entry.getValue());
            }
        }
    }
}
