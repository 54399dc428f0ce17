/*
 * Stand-in for Google Mobile Ads' AdSize (not the real SDK): a banner size in dp, which AdView
 * uses to size the blank ad it shows.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);

    final int width;
    final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * A banner as wide as asked (in dp). Its height follows the common banner heights: 50 dp below
     * 468 dp, 60 dp below 728 dp, else 90 dp.
     */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // The context is ignored; the SDK works out the adaptive height from the device's screen.
        int height = width < 468 ? 50 : width < 728 ? 60 : 90;
        return new AdSize(width, height);
    }
}
