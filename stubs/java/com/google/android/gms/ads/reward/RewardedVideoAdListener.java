// Stand-in for com.google.android.gms.ads.reward.RewardedVideoAdListener of Google Mobile Ads (an ad
// service is not rebuilt).
package com.google.android.gms.ads.reward;

/**
 * Callbacks of a rewarded video, on the main thread.
 */
public interface RewardedVideoAdListener {
    void onRewardedVideoAdLoaded();

    void onRewardedVideoAdOpened();

    void onRewardedVideoStarted();

    void onRewardedVideoAdClosed();

    void onRewarded(RewardItem rewardItem);

    void onRewardedVideoAdLeftApplication();

    void onRewardedVideoAdFailedToLoad(int errorCode);

    void onRewardedVideoCompleted();
}
