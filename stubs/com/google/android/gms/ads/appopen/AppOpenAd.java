/*
 * Stand-in for Google Mobile Ads' AppOpenAd (not the real SDK): load hands a blank full-screen ad
 * to the callback; showing and closing it report through the FullScreenContentCallback (see
 * BlankFullScreenAd). A blank ad looks the same in either orientation.
 */
package com.google.android.gms.ads.appopen;

import android.content.Context;

import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.BlankAdLoad;
import com.google.android.gms.ads.BlankFullScreenAd;
import com.google.android.gms.ads.LoadAdError;

public class AppOpenAd extends BlankFullScreenAd {
    public static final int APP_OPEN_AD_ORIENTATION_PORTRAIT = 1;
    public static final int APP_OPEN_AD_ORIENTATION_LANDSCAPE = 2;

    private AppOpenAd() {
    }

    /**
     * The orientation is ignored, where the SDK loads an ad for the orientation given.
     */
    public static void load(Context context, String adUnitId, AdRequest adRequest, int orientation,
                            AppOpenAdLoadCallback loadCallback) {
        BlankAdLoad.start(context, adUnitId, adRequest, new BlankAdLoad.Result() {
            @Override
            public void onLoaded() {
                loadCallback.onAdLoaded(new AppOpenAd());
            }

            @Override
            public void onFailed(LoadAdError error) {
                loadCallback.onAdFailedToLoad(error);
            }
        });
    }

    public abstract static class AppOpenAdLoadCallback extends AdLoadCallback<AppOpenAd> {
    }
}
