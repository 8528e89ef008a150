/*
 * Creates one medium-rectangle ad view per slot, starts all their loads in one pass, and tells a
 * single listener the slot index whenever one finishes. loadAds must run before showAd, since it
 * alone fills the slot array; the caller then moves a slot's view into its own container.
 */
package com.privedex.util;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.privedex.SmartApplication;

/**
 * Loads a fixed number of native ad slots at once. Each slot's ad view is built in the
 * application context, so the loader needs no Context of its own. The listener hears each slot's
 * index as its ad arrives; showAd then puts that slot's view into a container.
 */
public class NativeAdLoader {

    public interface OnAdLoadedListener {
        void onAdLoaded(int position);
    }

    /**
     * Slot views by position; the length is the count given to the constructor, so valid positions
     * run 0 to count - 1.
     */
    private final AdView[] adViews;
    /**
     * The request every slot loads with; null builds a plain one.
     */
    private final AdRequest adRequest;
    private OnAdLoadedListener onAdLoadedListener;

    public NativeAdLoader(int count, AdRequest adRequest) {
        this.adViews = new AdView[count];
        this.adRequest = adRequest;
    }

    public void setOnAdLoadedListener(OnAdLoadedListener listener) {
        this.onAdLoadedListener = listener;
    }

    public void loadAds(String adUnitId) {
        AdRequest request = adRequest != null ? adRequest : new AdRequest.Builder().build();
        for (int i = 0; i < adViews.length; i++) {
            // A final copy per iteration, so each anonymous listener reports its own slot rather
            // than the loop's last value.
            final int position = i;
            AdView adView = new AdView(SmartApplication.getInstance());
            adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
            adView.setAdUnitId(adUnitId);
            adView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // The listener field is read when the ad arrives, so a listener set after
                    // loadAds still hears later loads.
                    if (onAdLoadedListener != null) {
                        onAdLoadedListener.onAdLoaded(position);
                    }
                }
            });
            adViews[i] = adView;
            adView.loadAd(request);
        }
    }

    /**
     * Puts the loaded ad of slot position into container, replacing what it held.
     */
    public void showAd(ViewGroup container, int position) {
        // Clearing first leaves the ad as the container's only child.
        container.removeAllViews();
        container.addView(adViews[position]);
    }
}
