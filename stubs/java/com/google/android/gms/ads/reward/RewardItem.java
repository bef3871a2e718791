// Stand-in for com.google.android.gms.ads.reward.RewardItem of Google Mobile Ads (an ad service is
// not rebuilt).
package com.google.android.gms.ads.reward;

/**
 * What a watched video earns.
 */
public interface RewardItem {
    String getType();

    int getAmount();
}
