/*
 * Stand-in for Google Mobile Ads' AdLoadCallback (not the real SDK): the result of loading a
 * full-screen ad. The app calls super from its overrides, so both methods have bodies.
 */
package com.google.android.gms.ads;

public abstract class AdLoadCallback<AdT> {
    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
