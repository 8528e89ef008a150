// Stand-in for Google Mobile Ads' MobileAds (not served): initialize() has nothing to set up, and
// the rewarded video instance is the stand-in's own (loads succeed, a shown video rewards).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class MobileAds {

    public static void initialize(Context context, String applicationCode) {
        // The stand-in serves its ads from memory: there is no SDK to start.
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new StandInRewardedVideoAd();
    }

    /**
     * A load succeeds on the main looper; show() reports opened at once, then rewarded and closed
     * on the main looper, and uses the video up.
     */
    private static final class StandInRewardedVideoAd implements RewardedVideoAd {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private RewardedVideoAdListener listener;
        private boolean loaded;

        @Override
        public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
            this.listener = listener;
        }

        @Override
        public void loadAd(String adUnitId, AdRequest adRequest) {
            // adUnitId and adRequest are ignored and onRewardedVideoAdFailedToLoad is never
            // called, whereas the real SDK fetches an ad for the unit and can report a failed
            // load.
            handler.post(() -> {
                loaded = true;
                if (listener != null) {
                    listener.onRewardedVideoAdLoaded();
                }
            });
        }

        @Override
        public boolean isLoaded() {
            return loaded;
        }

        @Override
        public void show() {
            if (!loaded) {
                return;
            }
            loaded = false;
            if (listener != null) {
                listener.onRewardedVideoAdOpened();
            }
            // Unlike the real SDK, onRewardedVideoStarted and onRewardedVideoCompleted are never
            // reported.
            handler.post(() -> {
                if (listener != null) {
                    listener.onRewarded(new RewardItem() {
                    });
                    listener.onRewardedVideoAdClosed();
                }
            });
        }

        @Override
        public void pause(Context context) {
            // Nothing plays between show() and the posted close, so there is nothing to pause.
        }

        @Override
        public void resume(Context context) {
            // See pause().
        }

        @Override
        public void destroy(Context context) {
            listener = null;
            loaded = false;
            handler.removeCallbacksAndMessages(null);
        }
    }
}
