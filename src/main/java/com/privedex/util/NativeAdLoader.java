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

    private final AdView[] adViews;
    private final boolean[] loaded;
    /**
     * The request every slot loads with; null builds a plain one.
     */
    private final AdRequest adRequest;
    private OnAdLoadedListener onAdLoadedListener;

    public NativeAdLoader(int count, AdRequest adRequest) {
        this.adViews = new AdView[count];
        this.loaded = new boolean[count];
        this.adRequest = adRequest;
    }

    public void setOnAdLoadedListener(OnAdLoadedListener listener) {
        this.onAdLoadedListener = listener;
    }

    public void loadAds(String adUnitId) {
        AdRequest request = adRequest != null ? adRequest : new AdRequest.Builder().build();
        for (int i = 0; i < adViews.length; i++) {
            final int position = i;
            AdView adView = new AdView(SmartApplication.getInstance());
            adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
            adView.setAdUnitId(adUnitId);
            adView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    loaded[position] = true;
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
     * Puts the ad of slot position into container, replacing what it held. A slot that has not
     * loaded yet leaves the container as it is.
     */
    public void showAd(ViewGroup container, int position) {
        if (position < 0 || position >= adViews.length || !loaded[position]) {
            return;
        }
        AdView adView = adViews[position];
        if (adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        container.removeAllViews();
        container.addView(adView);
    }
}
