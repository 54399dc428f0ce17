/*
 * Holds one interstitial in static state and shows it at most once every 30 seconds. adFullState
 * goes NOT_LOAD, then LOADING, then LOADED, and returns to NOT_LOAD after a show or a failed load.
 * mCurrentTime records when the last ad was dismissed, and the dismissal also starts the next
 * load.
 */
package com.pelvevex.ads;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class InterstitialUtils {
    public static long mCurrentTime = 0;
    private static InterstitialAd mAdmob;
    public static int adFullState = 0;
    private static final int NOT_LOAD = 0;
    private static final int LOADING = 1;
    private static final int LOADED = 2;
    private static final long SHOW_TIME = 30 * 1000L;

    public static void LoadInterstitial(Context mContext) {
        // A load starts only from NOT_LOAD, so calls made while loading or loaded send no second
        // request.
        if (adFullState == NOT_LOAD) {
            adFullState = LOADING;
            InterstitialAd.load(mContext,"YOUR_INTERSTITIAL_AD_UNIT_ID",
                    new AdRequest.Builder().build(),new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                            adFullState = LOADED;
                            mAdmob = interstitialAd;
                            mAdmob.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    mCurrentTime = System.currentTimeMillis();
                                    // Loading again from here works because ShowInterstitial
                                    // already set the state back to NOT_LOAD.
                                    LoadInterstitial(mContext);
                                }
                            });
                            super.onAdLoaded(interstitialAd);
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            adFullState = NOT_LOAD;
                            // With the timestamp at 0, a later successful load can be shown at
                            // once instead of waiting out SHOW_TIME.
                            mCurrentTime = 0L;
                            super.onAdFailedToLoad(loadAdError);
                        }
                    });
        }
    }

    public static void ShowInterstitial(Activity activity) {
        // An ad must be held, the state must be LOADED and more than 30 s must have passed since
        // the last dismissal. If any check fails, a load is attempted instead, and that does
        // nothing unless the state is NOT_LOAD.
        if (mAdmob != null && adFullState == LOADED && System.currentTimeMillis() - mCurrentTime > SHOW_TIME) {
            mAdmob.show(activity);
            adFullState = NOT_LOAD;
        } else {
            LoadInterstitial(activity);
        }
    }
}
