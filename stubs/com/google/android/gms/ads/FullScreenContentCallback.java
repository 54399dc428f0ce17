/*
 * Stand-in for Google Mobile Ads' FullScreenContentCallback (not the real SDK): told when a
 * full-screen ad is shown, cannot be shown, or is closed.
 */
package com.google.android.gms.ads;

/**
 * The SDK's FullScreenContentCallback also has onAdImpression and onAdClicked, which this stub
 * lacks.
 */
public abstract class FullScreenContentCallback {
    public void onAdShowedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdDismissedFullScreenContent() {
    }
}
