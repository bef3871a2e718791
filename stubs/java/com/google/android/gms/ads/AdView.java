// Stand-in for com.google.android.gms.ads.AdView of Google Mobile Ads (an ad service is not
// rebuilt): a banner view that never loads an ad and draws nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/**
 * An empty view in the banner's place; loadAd keeps it empty.
 */
public class AdView extends View {
    private AdSize adSize;
    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** With no ad loaded the banner takes no room. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }

    /** No ad service: nothing is loaded. */
    public void loadAd(AdRequest adRequest) {
    }
}
