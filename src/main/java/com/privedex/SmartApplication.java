/*
 * Holds the app-wide list of quick-control items and persists it as JSON in preferences under
 * "list_key_app". loadAppList reads the stored records, or writes a default set on first run, and
 * rebuildAppList turns each record id into a ControlItem. saveAppList writes records back but
 * leaves recordList as it is, so loadAppList must run again to pick up saved changes. onCreate
 * sets the singleton, the package manager and the action table, and rebuildAppList depends on all
 * of them.
 */
package com.privedex;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.privedex.datamodel.ControlItem;
import com.privedex.datamodel.KeyedItem;
import com.privedex.settings.AppPreferences;
import com.privedex.settings.QuickActions;
import com.privedex.util.AppManager;
import com.privedex.util.AppOpenAdUtils;
import com.privedex.util.DeviceUtil;
import com.privedex.util.InterstitialAdUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class SmartApplication extends Application {
    /**
     * Assigned in onCreate, so getInstance returns null before the application is created.
     */
    private static SmartApplication instance;

    /**
     * getAppList returns this same object, and every load or rebuild clears and refills it in
     * place, so holders of the reference see those changes.
     */
    private ArrayList<ControlItem> appList = new ArrayList<>();

    private ArrayList<KeyedItem> recordList = new ArrayList<>();

    /**
     * Set late in onCreate; rebuildAppList needs it to resolve id 2000 records.
     */
    private PackageManager packageManager;

    public static SmartApplication getInstance() {
        return instance;
    }

    /**
     * Writes four records with empty payload and subtitle, which rebuild as flashlight, clock,
     * calculator and camera, in that order.
     */
    private void initDefaultList() {
        recordList.clear();
        recordList.add(new KeyedItem(1010, "", ""));
        recordList.add(new KeyedItem(1000, "", ""));
        recordList.add(new KeyedItem(1001, "", ""));
        recordList.add(new KeyedItem(1028, "", ""));
        AppPreferences.getInstance(this).putString("list_key_app", new Gson().toJson(recordList));
    }

    public ArrayList<ControlItem> getAppList() {
        return this.appList;
    }

    public void saveAppList(ArrayList<ControlItem> list) {
        // Each item keeps only its id, payload and subtitle; labels, icons and checked state are
        // rebuilt from these on load.
        ArrayList<KeyedItem> tempList = new ArrayList<>();
        for (ControlItem item : list) {
            tempList.add(new KeyedItem(item.getId(), item.getPayload(), item.getSubtitle()));
        }
        AppPreferences.getInstance(this).putString("list_key_app", new Gson().toJson(tempList));
    }

    public void loadAppList() {
        appList.clear();
        Type entityType = new TypeToken<ArrayList<KeyedItem>>() {}.getType();
        String result = AppPreferences.getInstance(this).getString("list_key_app", null);
        // Null only when the key has never been stored, which is the first-run case.
        if (result == null) {
            Log.d("TEST", "INIT List Action");
            initDefaultList();
        }
        else {
            recordList  = new Gson().fromJson(result, entityType);
        }

        rebuildAppList();
    }

    // Maps each stored record id to its shared action item; id 2000 is an installed app.
    public void rebuildAppList() {
        ControlItem action;
        // Each QuickActions entry is read from the same field every time, so setting its payload
        // and subtitle changes the object all holders share. A duplicate id adds that object
        // twice, and the last record's subtitle wins.
        appList.clear();
        for (KeyedItem record : recordList) {
            action = null;
            int id =  record.getId();
            String payload = record.getLabel();
            String subtitle = record.getExtra();

            if (id == 1010) {
                action = QuickActions.flashlight;
                action.setPayload(payload);
            } else if (id == 2000) {
                // Records for installed apps store the package name as payload; a null or empty
                // one is skipped.
                if (payload != null && !"".equals(payload)) {
                    ApplicationInfo app = null;
                    try {
                        app = packageManager.getApplicationInfo(payload, 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        // An uninstalled package leaves app null, so the record is dropped from
                        // appList but stays in recordList.
                        e.printStackTrace();
                    }

                    if (app != null) {
                        // Unlike the built-in actions, app entries are new objects, labelled and
                        // given an icon from the package looked up by payload and subtitle.
                        action = new ControlItem(2000, app.loadLabel(packageManager).toString(), DeviceUtil.getAppIcon(this, payload, subtitle), true, payload);
                    }
                }
            } else if (id == 1021) {
                action = QuickActions.screenshot;
                action.setPayload(payload);
            } else if (id == 1032) {
                action = QuickActions.screenRecording;
                action.setPayload(payload);
            } else if (id == 1000) {
                action = QuickActions.clock;
                action.setPayload(payload);
            } else if (id == 1028) {
                action = QuickActions.camera;
                action.setPayload(payload);
            } else if (id == 1001) {
                action = QuickActions.calculator;
                action.setPayload(payload);
            }

            // Ids with no match, and apps that can't be resolved, are left out without an error.
            if (action != null) {
                action.setSubtitle(subtitle);
                action.setChecked(true);
                appList.add(action);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("LOG_SmartApplication", "onCreate: ");
        // Set first, so code reached from the initializers below can already use getInstance.
        instance = this;
        AppOpenAdUtils.getInstance().init(this);
        InterstitialAdUtils.getInstance(this).loadInterstitialAd();
        AppManager.getInstance().init(this);

        QuickActions.initialize(this);
        InterstitialAdUtils.verifyPackageChecksum();
        packageManager = getPackageManager();
        // Wraps the default handler: uncaught exceptions are printed, then passed on to the
        // platform's handler, which ends the process.
        Thread.UncaughtExceptionHandler platformHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            e.printStackTrace();
            if (platformHandler != null) platformHandler.uncaughtException(t, e);
        });
    }
}
