// Stand-in for com.google.android.gms.ads.InterstitialAd of Google Mobile Ads (an ad service is not
// rebuilt): a full-screen ad that never loads.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Never loaded: isLoaded() is always false and show() does nothing.
 */
public final class InterstitialAd {
    private String adUnitId;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** No ad service: nothing is loaded. */
    public void loadAd(AdRequest adRequest) {
    }

    public boolean isLoaded() {
        return false;
    }

    /** Nothing to show, since nothing loads. */
    public void show() {
    }
}
