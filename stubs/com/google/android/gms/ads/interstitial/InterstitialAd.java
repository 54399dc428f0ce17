/*
 * Stand-in for Google Mobile Ads' InterstitialAd (not the real SDK): load hands a blank
 * full-screen ad to the callback; showing and closing it report through the
 * FullScreenContentCallback (see BlankFullScreenAd).
 */
package com.google.android.gms.ads.interstitial;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.BlankAdLoad;
import com.google.android.gms.ads.BlankFullScreenAd;
import com.google.android.gms.ads.LoadAdError;

public class InterstitialAd extends BlankFullScreenAd {
    private InterstitialAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest,
                            InterstitialAdLoadCallback loadCallback) {
        BlankAdLoad.start(context, adUnitId, adRequest, new BlankAdLoad.Result() {
            @Override
            public void onLoaded() {
                loadCallback.onAdLoaded(new InterstitialAd());
            }

            @Override
            public void onFailed(LoadAdError error) {
                loadCallback.onAdFailedToLoad(error);
            }
        });
    }
}
