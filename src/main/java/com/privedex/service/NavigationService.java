/*
 * Publishes itself through the static instance from connection until destroy. Other code can reach
 * it only while it is bound and must check instance for null first.
 */
package com.privedex.service;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;

/**
 * The accessibility service through which ControlCenterService performs global actions (shade,
 * recents, back, power dialog, quick settings). instance is set while the system has it bound.
 */
public class NavigationService extends AccessibilityService {
    public static NavigationService instance;

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        instance = this;
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    public void onDestroy() {
        instance = null;
        super.onDestroy();
    }
}
