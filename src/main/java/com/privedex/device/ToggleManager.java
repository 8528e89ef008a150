/*
 * Builds every device controller once from the application context and hands the same objects out
 * through getters, so the panel and the service share one controller of each kind. getInstance is
 * the only way in. The private constructor creates all twelve controllers eagerly, and each gets
 * the same application context. The hub is replaced whenever a caller's application context
 * differs from the one it was built with, so references kept across that change still point at the
 * older controllers.
 */
package com.privedex.device;

import android.content.Context;

/**
 * Per-process hub of the device controllers the panel and the service use. Some getter names do
 * not say what their controller does: getNfcController serves Wi-Fi, getHotspotController the
 * volume controller, getMobileDataController the volume reader and getWifiController the home
 * action (1030).
 */
public class ToggleManager {

    /**
     * Read and replaced only inside the synchronized getInstance.
     */
    private static ToggleManager instance;

    /**
     * The application context every controller was built with. getInstance compares it by identity
     * to decide whether to rebuild.
     */
    private final Context context;
    private final AirplaneModeController airplaneModeController;
    private final LocationController locationController;
    private final WifiController wifiController;
    private final BluetoothController bluetoothController;
    private final ScreenController screenController;
    private final VolumeController volumeController;
    private final VolumeReader volumeReader;
    private final FlashlightManager flashlightManager;
    private final RingerController ringerController;
    private final RotationController rotationController;
    private final AppLauncher appLauncher;
    private final HomeController homeController;

    /**
     * All controllers are created here before getInstance returns the hub, so no getter ever
     * returns null.
     */
    private ToggleManager(Context context) {
        this.context = context;
        airplaneModeController = new AirplaneModeController(context);
        locationController = new LocationController(context);
        wifiController = new WifiController(context);
        bluetoothController = new BluetoothController(context);
        screenController = new ScreenController(context);
        volumeController = new VolumeController(context);
        volumeReader = new VolumeReader(context);
        flashlightManager = new FlashlightManager(context);
        ringerController = new RingerController(context);
        rotationController = new RotationController(context);
        appLauncher = new AppLauncher(context);
        homeController = new HomeController(context);
    }

    /**
     * The controllers keep the application context, so the services they start need no activity.
     * A new application context (a new process) gets a new hub.
     */
    public static synchronized ToggleManager getInstance(Context context) {
        // Any context may be passed, an activity or a service, because only its application
        // context is kept, so passing an activity does not pin it.
        Context appContext = context.getApplicationContext();
        // This is an identity check. With one application object per process, the first call
        // builds the hub and later calls reuse it.
        if (instance == null || instance.context != appContext) {
            instance = new ToggleManager(appContext);
        }
        return instance;
    }

    public AirplaneModeController getAirplaneModeController() {
        return airplaneModeController;
    }

    public LocationController getLocationController() {
        return locationController;
    }

    public WifiController getNfcController() {
        return wifiController;
    }

    public BluetoothController getBluetoothController() {
        return bluetoothController;
    }

    public ScreenController getScreenController() {
        return screenController;
    }

    public VolumeController getHotspotController() {
        return volumeController;
    }

    public VolumeReader getMobileDataController() {
        return volumeReader;
    }

    public FlashlightManager getFlashlightManager() {
        return flashlightManager;
    }

    public RingerController getRingerController() {
        return ringerController;
    }

    public RotationController getRotationController() {
        return rotationController;
    }

    public AppLauncher getAppLauncher() {
        return appLauncher;
    }

    public HomeController getWifiController() {
        return homeController;
    }
}
