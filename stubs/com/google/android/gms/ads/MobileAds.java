/*
 * Stand-in for Google Mobile Ads' MobileAds (com.google.android.gms:play-services-ads, not served),
 * not the real SDK: there is no ad network to start, so initialize only reports completion on the
 * main thread, as the SDK does once it is ready.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    private static final InitializationStatus READY = new InitializationStatus() {
    };

    /**
     * Starts no SDK and ignores the context: completion is only posted, and a null listener is
     * skipped.
     */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        if (listener == null) return;
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(READY));
    }
}
