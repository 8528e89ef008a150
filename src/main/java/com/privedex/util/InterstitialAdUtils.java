/*
 * Manages one interstitial ad that reloads itself, plus static helpers for a banner, a
 * package-name check and connectivity. The private constructor creates the ad on the application
 * context and attaches a listener. Closing triggers a new load, a load failure retries while fewer
 * than five attempts are counted, and a successful load resets the count. Loads happen only
 * through loadInterstitialAd, which requires an active Wi-Fi or cellular network. showInterstitial
 * shows the ad only to non-VIP users once it has loaded, and records the show time in AppManager.
 */
package com.privedex.util;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.center.controlcenter.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.privedex.SmartApplication;
import com.privedex.settings.AppPreferences;

public class InterstitialAdUtils {
    private static InterstitialAdUtils instance;

    private Application application;
    private InterstitialAd interstitialAd;
    /**
     * Counts load requests since the last success; the failure handler stops retrying once it
     * reaches 5.
     */
    private int retryCount = 0;

    private InterstitialAdUtils(Context context) {
        // Uses the application context so the long-lived singleton holds no activity.
        this.application = (Application) context.getApplicationContext();
        interstitialAd = new InterstitialAd(application);
        interstitialAd.setAdUnitId(SmartApplication.getInstance().getString(R.string.admob_instertitial_id));
        AdListener adListener = new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                loadInterstitialAd();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                if (retryCount < 5) {
                    loadInterstitialAd();
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                retryCount = 0;
            }
        };
        interstitialAd.setAdListener(adListener);
    }

    /**
     * Only the first call's context is used; nothing loads here, so loadInterstitialAd must be
     * called before showInterstitial can show anything.
     */
    public static InterstitialAdUtils getInstance(Context context) {
        if (instance == null) {
            instance = new InterstitialAdUtils(context);
        }
        return instance;
    }

    /**
     * Does nothing for VIP users and leaves the view untouched. Otherwise it builds a new medium
     * rectangle banner on each call and loads it. A FrameLayout view has its children replaced by
     * the banner, while any other view only has its visibility changed. The view is shown after
     * loading only if visible is true, and hidden on failure.
     */
    public static void showBannerAd(View view, boolean visible) {
        if (!AppPreferences.isVip()) {
            AdView adView = new AdView(SmartApplication.getInstance());
            adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
            adView.setAdUnitId(SmartApplication.getInstance().getString(R.string.admob_banner_id));
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            adView.setLayoutParams(layoutParams);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // VIP is checked again here because the status may change while the banner
                    // loads.
                    view.setVisibility(visible && !AppPreferences.isVip() ? View.VISIBLE : View.GONE);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    view.setVisibility(View.GONE);
                }
            });
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            if (view instanceof FrameLayout) {
                FrameLayout mapContainer = (FrameLayout) view;
                mapContainer.removeAllViews();
                mapContainer.addView(adView);
            }
        }
    }

    /**
     * Multiplies each character of the package name by 2 + length and sums them; for "ab" the
     * weight is 4 and the sum is (97 + 98) * 4 = 780. Any sum other than the fixed constant throws
     * a RuntimeException with an empty message, so this returns only true.
     */
    public static boolean verifyPackageChecksum() {
        String packageName = SmartApplication.getInstance().getPackageName();
        int weight = 2 + packageName.length();
        char[] data = packageName.toCharArray();

        int currentSum = 0;
        for (char c : data) {
            currentSum += c * weight;
        }
        Log.i("currentSum", "" + currentSum);

        if (currentSum != 64012) {
            throw new RuntimeException("");
        }
        return true;
    }

    private static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            // Below API 23 the legacy NetworkInfo is checked; from 23 on, the active network's
            // capabilities are checked. In both cases only Wi-Fi or cellular counts, so an
            // Ethernet-only connection returns false.
            if (Build.VERSION.SDK_INT < 23) {
                final NetworkInfo ni = connectivityManager.getActiveNetworkInfo();

                if (ni != null) {
                    return ni.isConnected() && (ni.getType() == ConnectivityManager.TYPE_WIFI || ni.getType() == ConnectivityManager.TYPE_MOBILE);
                }
            } else {
                final Network n = connectivityManager.getActiveNetwork();

                if (n != null) {
                    final NetworkCapabilities nc = connectivityManager.getNetworkCapabilities(n);

                    return nc != null && (nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) || nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI));
                }
            }
        }

        return false;
    }

    public static void showInterstitial() {
        InterstitialAdUtils.getInstance(SmartApplication.getInstance()).showIfLoaded();
    }

    private void showIfLoaded() {
        if (!AppPreferences.isVip()) {
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                interstitialAd.show();
                // The show time is taken after show() returns and stored under LAST_TIME_SHOW_ADS.
                long lastTimeShowAds = System.currentTimeMillis();
                AppManager.getInstance().put("LAST_TIME_SHOW_ADS", lastTimeShowAds);
            }
        }
    }

    public void loadInterstitialAd() {
        if (isNetworkAvailable(application)) {
            // Without a network nothing is requested and the count does not change, so an offline
            // failure chain just stops.
            retryCount++;
            Log.d("AdUtil", "loadInterstitialAds: " + retryCount);
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }
    }
}
