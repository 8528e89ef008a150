// Stand-in for Google Mobile Ads' AppOpenAd (not served): load() succeeds on the main looper with
// onAppOpenAdLoaded; show() reports shown at once, then dismissed on the main looper, unless a test
// asked with failNextShow for the next show to fail.
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public final class AppOpenAd {
    public static final int APP_OPEN_AD_ORIENTATION_PORTRAIT = 1;

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static AdError showError;

    private AppOpenAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest, int orientation,
                            AppOpenAdLoadCallback loadCallback) {
        // Context, ad unit, request and orientation are ignored and onAppOpenAdFailedToLoad is
        // never called, whereas the real load fetches an ad and can fail.
        handler.post(() -> loadCallback.onAppOpenAdLoaded(new AppOpenAd()));
    }

    /** For tests only: the next show() reports this error instead of showing. */
    public static void failNextShow(AdError error) {
        showError = error;
    }

    public void show(Activity activity, FullScreenContentCallback callback) {
        if (showError != null) {
            AdError error = showError;
            showError = null;
            callback.onAdFailedToShowFullScreenContent(error);
            return;
        }
        callback.onAdShowedFullScreenContent();
        handler.post(callback::onAdDismissedFullScreenContent);
    }

    public abstract static class AppOpenAdLoadCallback {
        public void onAppOpenAdLoaded(AppOpenAd ad) {
        }

        public void onAppOpenAdFailedToLoad(LoadAdError loadAdError) {
        }
    }
}
