// Stand-in for com.google.android.gms.ads.AdRequest of Google Mobile Ads (an ad service is not
// rebuilt): a request carries nothing.
package com.google.android.gms.ads;

/**
 * An ad request; this stand-in never sends one.
 */
public final class AdRequest {
    /** The error code handed to listeners: the ad server had no ad to give. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
