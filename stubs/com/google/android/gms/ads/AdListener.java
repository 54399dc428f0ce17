/*
 * Stand-in for Google Mobile Ads' AdListener (not the real SDK): told when an AdLoader load fails
 * and when a shown native ad is clicked. The app overrides what it needs and calls super.
 */
package com.google.android.gms.ads;

/**
 * The SDK's AdListener also has onAdLoaded, onAdOpened, onAdClosed and onAdImpression; none of
 * them exist here.
 */
public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    public void onAdClicked() {
    }
}
