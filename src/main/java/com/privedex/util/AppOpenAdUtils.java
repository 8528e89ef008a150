/*
 * Keeps one app-open ad loaded and shows it on request, tracking the foreground activity through
 * activity lifecycle callbacks. init must run first: it stores the application, registers for
 * activity and process lifecycle events, and starts the first load. showAdIfAvailable either shows
 * the cached ad and holds the listener until the ad is dismissed or fails, or starts a new load
 * and calls the listener at once. A loaded ad stays usable for four hours after loading. After it
 * is dismissed or fails to show, it is dropped and another load begins.
 */
package com.privedex.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.center.controlcenter.R;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.privedex.SmartApplication;

import java.util.Date;

public class AppOpenAdUtils implements LifecycleObserver, Application.ActivityLifecycleCallbacks {
    /**
     * Set when the ad reports it is on screen and cleared on dismissal; while true, showAd refuses
     * to show and only requests a load.
     */
    private static boolean isShowing;
    @SuppressLint("StaticFieldLeak")
    private static AppOpenAdUtils instance;
    private Application application;
    /**
     * Last activity started or resumed; null makes showAd call the listener instead of showing the
     * ad.
     */
    private Activity currentActivity;
    private AppOpenAd appOpenAd = null;
    /**
     * Stored by showAdIfAvailable and called from the full-screen callbacks; it is never cleared,
     * so a later dismissal reaches the last listener given.
     */
    private OnAdClosedListener callback;
    /**
     * Wall-clock milliseconds of the last successful load; 0 until then.
     */
    private long loadTime = 0;
    /**
     * Counts load requests and is reset to 0 only by a successful load; the show-failure path
     * reloads only while it is below 5.
     */
    private int loadAttempts = 0;

    private AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }

    public static AppOpenAdUtils getInstance() {
        if (instance == null) {
            instance = new AppOpenAdUtils();
        }
        return instance;
    }

    private boolean isLoadTimeValid() {
        // Window is 4 hours = 14,400,000 ms; an ad loaded at time t counts as fresh until t +
        // 14,399,999 ms, after which isAdAvailable is false and loadAd replaces it.
        return new Date().getTime() - loadTime < (3600000 * 4L);
    }

    public void init(SmartApplication app) {
        this.application = app;
        this.application.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        // loadAd reads application, so it can only run after the assignment above.
        loadAd();
    }

    public void showAdIfAvailable(OnAdClosedListener listener) {
        if (isAdReady()) {
            this.callback = listener;
            showAd();
        } else {
            loadAd();
            // The listener runs immediately so the caller never waits; the load just started
            // cannot serve this call, only a later one.
            listener.onAdClosed();
        }
    }

    public boolean isAdReady() {
        return appOpenAd != null && isAdAvailable();
    }

    public void loadAd() {
        // Skips loading while a fresh ad is cached; an expired ad falls through and is replaced.
        if (isAdAvailable()) {
            Log.e("AppOpenAdUtils", "AdNoLoaded");
            return;
        }
        AppOpenAd.AppOpenAdLoadCallback loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAppOpenAdLoaded(AppOpenAd ad) {
                appOpenAd = ad;
                loadTime = (new Date()).getTime();
                loadAttempts = 0;
                Log.e("AppOpenAdUtils", "AdLoaded");
            }

            @Override
            public void onAppOpenAdFailedToLoad(LoadAdError loadAdError) {
                Log.e("AppOpenAdUtils", "onAppOpenAdFailedToLoad: " + loadAdError.getMessage());
            }
        };

        // Incremented before the request is sent, so failed loads also count toward the limit of 5
        // used in showAd.
        loadAttempts++;
        AdRequest request = createAdRequest();
        AppOpenAd.load(
                application, application.getString(R.string.admob_app_open_id), request,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
    }

    public boolean isAdAvailable() {
        return appOpenAd != null && isLoadTimeValid();
    }

    public void showAd() {
        if (isShowing || !isAdAvailable()) {
            Log.d("AppOpenAdUtils", "Can not show ad.");
            loadAd();
        } else {
            Log.d("AppOpenAdUtils", "Will show ad.");
            FullScreenContentCallback contentCallback = new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // Clearing the ad lets the loadAd call below pass its freshness check and
                    // fetch a new one.
                    appOpenAd = null;
                    isShowing = false;
                    if (callback != null)
                        callback.onAdClosed();
                    loadAd();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    Log.e("AppOpenAdUtils", adError.getMessage());
                    appOpenAd = null;
                    if (loadAttempts < 5) {
                        loadAd();
                    }
                    if (callback != null)
                        callback.onAdClosed();
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    isShowing = true;
                }
            };
            // With no tracked activity the ad cannot be shown, so the listener is called at once
            // rather than leaving the caller waiting.
            if (currentActivity != null)
                appOpenAd.show(currentActivity, contentCallback);
            else if (callback != null)
                callback.onAdClosed();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Cleared only when the destroyed activity is the tracked one, so destroying a background
        // activity keeps the foreground reference.
        if (this.currentActivity == activity)
            this.currentActivity = null;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        this.currentActivity = activity;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        this.currentActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    public interface OnAdClosedListener {
        void onAdClosed();
    }
}
