/*
 * Reads and flips the Wi-Fi radio state through WifiManager and opens the system Wi-Fi settings
 * screen.
 */
package com.privedex.device;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.provider.Settings;

public class WifiController {

    private WifiManager wifiManager;
    private Context context;

    WifiController(Context context){
        this.context = context;

        wifiManager = (WifiManager)this.context.getSystemService(Context.WIFI_SERVICE);

    }

    public void openWifiSettings() {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        // NEW_TASK lets the settings screen start from a context that is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public int isWifiEnabled() {
        // Reports the state as 1 for on and 0 for off rather than a boolean.
        return wifiManager.isWifiEnabled() ? 1 : 0;
    }

    public void toggleWifi(){
        // Requests the opposite of the state read at this moment.
        wifiManager.setWifiEnabled(!wifiManager.isWifiEnabled());
    }
}
