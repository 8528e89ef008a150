/*
 * Wraps FloatingController for the recorder. show scales the view, builds overlay params through
 * the inherited createOverlayParams and adds the window with addWindow; hide removes every window
 * the controller added.
 */
package com.privedex.screenrecording.view;

import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;

import com.privedex.xhomebarview.floatingview.FloatingController;
import com.privedex.xhomebarview.floatingview.FloatingViewCallback;

/**
 * Puts the recorder's floating control in an overlay window of its own, the way FloatingController
 * does for the bar, and takes it off again.
 */
public class RecordingFloatingManager extends FloatingController {
    private final Context context;

    /**
     * A fresh instance has scale 0, which shrinks the view to nothing, so callers must set scale;
     * a value of 1 leaves the view at its own size.
     */
    public static class FloatingConfig {
        public float scale;
    }

    public RecordingFloatingManager(Context context, FloatingViewCallback callback) {
        super(context, callback);
        this.context = context;
    }

    /**
     * The window wraps the view and starts at the left edge, a third of the way down; its layout
     * is the view's getLayoutParams() afterwards. Throws IllegalStateException when the view is on
     * screen already.
     */
    public void show(RecordingFloatingView floatingView, FloatingConfig config) {
        // The scale is applied before the window is added, so the view is first drawn at that
        // size.
        floatingView.setScale(config.scale);
        WindowManager.LayoutParams params = createOverlayParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.START | Gravity.TOP;
        // On a 2400 px tall screen, for example, the window starts 800 px from the top.
        params.y = context.getResources().getDisplayMetrics().heightPixels / 3;
        addWindow(floatingView, params);
    }

    public void hide() {
        removeAllViews();
    }
}
