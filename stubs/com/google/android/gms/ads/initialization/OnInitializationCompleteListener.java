/*
 * Stand-in for Google Mobile Ads' OnInitializationCompleteListener (not the real SDK): told once
 * MobileAds.initialize has finished.
 */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
