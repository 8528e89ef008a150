/*
 * Reads and sets Bluetooth power as the integers 0 and 1. Each call gets the adapter again from
 * BluetoothManager instead of caching it. setBluetoothEnabled falls back to the settings screen
 * when there is no adapter, or when the adapter call fails or throws.
 */
package com.privedex.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

/**
 * Switches Bluetooth through the adapter where the platform allows it (BLUETOOTH_ADMIN, target SDK
 * below 33); where it refuses, or there is no adapter, the Bluetooth settings screen opens.
 */
public class BluetoothController {

    private Context context;

    BluetoothController(Context context) {
        this.context = context;
    }

    private BluetoothAdapter getAdapter() {
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // Null when the service is unavailable; the callers treat that like a device without
        // Bluetooth.
        return bluetoothManager == null ? null : bluetoothManager.getAdapter();
    }

    /**
     * Returns 1 when Bluetooth is on and 0 otherwise (also without an adapter).
     */
    public int getBluetoothState() {
        BluetoothAdapter adapter = getAdapter();
        return adapter != null && adapter.isEnabled() ? 1 : 0;
    }

    /**
     * State 1 switches Bluetooth on, any other value off.
     */
    public void setBluetoothEnabled(int state) {
        BluetoothAdapter adapter = getAdapter();
        boolean done = false;
        if (adapter != null) {
            try {
                // enable and disable return false when the change cannot start, and a missing
                // permission throws SecurityException; both lead to the settings screen. Any state
                // other than 1, for example 2, calls disable.
                done = state == 1 ? adapter.enable() : adapter.disable();
            } catch (SecurityException e) {
                done = false;
            }
        }
        if (!done) {
            openSettings();
        }
    }

    /**
     * The long press: opens the Bluetooth settings screen.
     */
    public void toggleBluetooth() {
        openSettings();
    }

    private void openSettings() {
        Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // NEW_TASK lets the screen start from a context that is not an activity.
        context.startActivity(intent);
    }
}
