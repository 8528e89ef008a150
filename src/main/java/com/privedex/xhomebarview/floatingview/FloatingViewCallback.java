package com.privedex.xhomebarview.floatingview;

/**
 * Marks the service that owns the floating windows of a FloatingController (ControlCenterService,
 * RecordingFloatingTouchService). The controller needs no calls back into it.
 */
public interface FloatingViewCallback {
}
