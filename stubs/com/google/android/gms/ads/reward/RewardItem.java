// Stand-in for Google Mobile Ads' RewardItem (not served): the reward of a watched video; the app
// reads none of its members.
package com.google.android.gms.ads.reward;

/**
 * Unlike the real interface, declares neither getType() nor getAmount().
 */
public interface RewardItem {
}
