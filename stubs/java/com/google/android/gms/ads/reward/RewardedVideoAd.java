// Stand-in for com.google.android.gms.ads.reward.RewardedVideoAd of Google Mobile Ads (an ad service
// is not rebuilt): a video that never loads and never rewards on its own.
package com.google.android.gms.ads.reward;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

/**
 * Every loadAd is answered, on the main thread, with onRewardedVideoAdFailedToLoad(
 * AdRequest.ERROR_CODE_NO_FILL); isLoaded() stays false and show() does nothing. Only a test's own
 * call to {@link #rewardForTest(String, int)} makes it reward.
 */
public class RewardedVideoAd {
    private RewardedVideoAdListener listener;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }

    public boolean isLoaded() {
        return false;
    }

    /** Nothing to show, since nothing loads. */
    public void show() {
    }

    /**
     * Test-only: tells the current listener onRewarded with this reward, as if a video was watched
     * to the end. The app never calls it.
     */
    public void rewardForTest(final String type, final int amount) {
        if (listener == null) return;
        listener.onRewarded(new RewardItem() {
            @Override
            public String getType() {
                return type;
            }

            @Override
            public int getAmount() {
                return amount;
            }
        });
    }
}
