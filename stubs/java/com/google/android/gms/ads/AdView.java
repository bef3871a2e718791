// Stand-in for com.google.android.gms.ads.AdView of Google Mobile Ads (an ad service is not
// rebuilt): a banner view that never loads an ad and draws nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/**
 * An empty view in the banner's place; loadAd keeps it empty.
 */
public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    /** No ad is ever shown, so the size and unit are not kept. */
    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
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
