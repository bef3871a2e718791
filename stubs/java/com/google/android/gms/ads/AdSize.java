// Stand-in for com.google.android.gms.ads.AdSize of Google Mobile Ads (an ad service is not
// rebuilt): banner sizes in dp.
package com.google.android.gms.ads;

/**
 * The size of a banner, in dp.
 */
public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
