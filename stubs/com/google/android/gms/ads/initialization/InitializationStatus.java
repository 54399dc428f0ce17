/*
 * Stand-in for Google Mobile Ads' InitializationStatus (not the real SDK): handed to
 * OnInitializationCompleteListener. The app reads nothing from it, so it holds nothing.
 */
package com.google.android.gms.ads.initialization;

/**
 * The SDK's InitializationStatus has getAdapterStatusMap; this one has no methods.
 */
public interface InitializationStatus {
}
