/*
 * Holds one static rewarded video ad tied to MainActivity. init must run first, since every other
 * method does nothing while the ad is null. init initializes Mobile Ads, gets the ad instance,
 * installs a listener and starts the first load, and each close starts another load. A reward
 * saves the unlock flag matching ActionSettingsPanel.pendingActionType and refreshes
 * MainActivity's title. pause, resume and destroy forward lifecycle events from the caller.
 */
package com.privedex.util;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.privedex.activity.ActionSettingsPanel;
import com.privedex.activity.MainActivity;
import com.privedex.settings.AppPreferences;

public class RewardedVideoUtils {
    /**
     * Static and created from the activity passed to init, so it keeps that activity reachable
     * until replaced.
     */
    private static RewardedVideoAd rewardedVideoAd;

    public static void loadRewardedVideoAd() {
        // Null before init, in which case the call is ignored.
        if (rewardedVideoAd != null) {
            rewardedVideoAd.loadAd("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",
                    new AdRequest.Builder().build());
        }
    }

    public static void destroyRewardedVideo(Context context) {
        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy(context);
        }
    }

    public static void init(final MainActivity activity) {
        MobileAds.initialize(activity, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");

        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(activity);
        rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {

            }

            @Override
            public void onRewardedVideoAdOpened() {

            }

            @Override
            public void onRewardedVideoStarted() {

            }

            @Override
            public void onRewardedVideoAdClosed() {
                // Reloading after every close keeps an ad ready for the next show.
                loadRewardedVideoAd();
            }

            // Pending action types 1 to 4 map to is_swipe_up, is_one_click, is_double_click and
            // is_long_press. Any other value saves nothing, but the title is still refreshed.
            @Override
            public void onRewarded(RewardItem rewardItem) {
                // Reward the user.
                switch (ActionSettingsPanel.pendingActionType) {
                    case 1:
                        AppPreferences.getInstance(activity).putBoolean("is_swipe_up", true);
                        break;
                    case 2:
                        AppPreferences.getInstance(activity).putBoolean("is_one_click", true);
                        break;
                    case 3:
                        AppPreferences.getInstance(activity).putBoolean("is_double_click", true);
                        break;
                    case 4:
                        AppPreferences.getInstance(activity).putBoolean("is_long_press", true);
                        break;
                }
                activity.updateTitle();
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {

            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {

            }

            @Override
            public void onRewardedVideoCompleted() {

            }
        });
        loadRewardedVideoAd();
    }

    public static void showRewardedVideo() {
        // When no ad has loaded yet, nothing is shown and no load is started.
        if (rewardedVideoAd != null && rewardedVideoAd.isLoaded()) {
            rewardedVideoAd.show();
        }
    }

    public static void pauseRewardedVideo(Context context) {
        if (rewardedVideoAd != null) {
            rewardedVideoAd.pause(context);
        }
    }

    public static void resumeRewardedVideo(Context context) {
        if (rewardedVideoAd != null) {
            rewardedVideoAd.resume(context);
        }
    }
}
