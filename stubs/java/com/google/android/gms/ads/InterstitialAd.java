// Stand-in for com.google.android.gms.ads.InterstitialAd of Google Mobile Ads (an ad service is not
// rebuilt): a full-screen ad that never loads.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Never loaded: isLoaded() is always false and show() does nothing.
 */
public final class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    /** Nothing loads, so the unit is not kept. */
    public void setAdUnitId(String adUnitId) {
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
