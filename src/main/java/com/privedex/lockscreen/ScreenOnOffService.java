/*
 * Ties the life of two broadcast receivers to this started service. onCreate registers them and
 * onDestroy unregisters them, so they receive broadcasts only between those two calls.
 */
package com.privedex.lockscreen;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.privedex.service.PlugInControlReceiver;

/**
 * Keeps the lock-screen receivers registered while it runs: ScreenOnOffReceiver for screen on and
 * off, PlugInControlReceiver for power connected. Screen on/off reach only receivers registered at
 * run time, and from targetSdk 26 power connected no longer reaches a manifest receiver either.
 */
public class ScreenOnOffService extends Service {
    /**
     * One receiver per service instance, created with the service, so onDestroy unregisters
     * exactly the object that onCreate registered.
     */
    private final PlugInControlReceiver plugInReceiver = new PlugInControlReceiver();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        // The screen receiver is a shared singleton that this service does not own, which is why
        // its unregister in onDestroy is guarded.
        registerReceiver(ScreenOnOffReceiver.getInstance(), screenFilter);
        registerReceiver(plugInReceiver, new IntentFilter(Intent.ACTION_POWER_CONNECTED));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // RecordingFloatingTouchService also unregisters this shared receiver (Android 8 and later).
            unregisterReceiver(ScreenOnOffReceiver.getInstance());
        } catch (IllegalArgumentException e) {
            // The exception is only logged, so the plug-in receiver below is still unregistered.
            e.printStackTrace();
        }
        unregisterReceiver(plugInReceiver);
    }
}
