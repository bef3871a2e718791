// Stand-in for com.google.android.gms.ads.AdSize of Google Mobile Ads (an ad service is not
// rebuilt): the banner size handed to AdView.setAdSize.
package com.google.android.gms.ads;

/**
 * The size of a banner; AdView never loads an ad, so it carries no dimensions here.
 */
public final class AdSize {
    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
