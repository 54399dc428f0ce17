/*
 * Shows a cached native ad in the given view and requests a new one from the Mobile Ads SDK at
 * most once every 30 seconds. getView first renders whatever ad is cached, possibly none, then may
 * start a request. On success, that request destroys the old ad, caches the new one and renders it
 * into the same view. All state is static, so every caller shares one ad and one timer.
 */
package com.pelvevex.utils;

import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.pelvevex.congancand.R;

public class NativeBannerUtils {
    private static UnifiedNativeAd mUnifiedNativeAd;
    /**
     * Start time of the last request in milliseconds; 0 lets the next call load at once.
     */
    private static long mMSecond = 0;
    private static final long refreshTime = 30000;

    public static void getView(View v) {
        ViewUtils.showNativeAdmob(mUnifiedNativeAd, v);
        loadAdmobAds(v);
    }

    private static void loadAdmobAds(View v) {
        // Example: a request made at t=100000 blocks further requests until after t=130000, unless
        // a failure resets mMSecond to 0 first.
        if (mMSecond + refreshTime < System.currentTimeMillis()) {
            AdLoader.Builder builder = new AdLoader.Builder(v.getContext(), v.getContext().getString(R.string.ADMOB_NATIVE_BANNER));
            builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                @Override
                public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                    // The old ad is destroyed only when its replacement arrives, so the view keeps
                    // showing it in the meantime.
                    releaseAdmob();
                    mUnifiedNativeAd = unifiedNativeAd;
                    ViewUtils.showNativeAdmob(mUnifiedNativeAd, v);
                }
            });

            AdListener adListener = new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    mMSecond = 0;
                    super.onAdFailedToLoad(loadAdError);
                }

                @Override
                public void onAdClicked() {
                }
            };
            builder.withAdListener(adListener);
            VideoOptions videoOptions = new VideoOptions.Builder()
                    .setStartMuted(true)
                    .build();

            NativeAdOptions adOptions = new NativeAdOptions.Builder()
                    .setVideoOptions(videoOptions)
                    .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_LEFT)
                    .setRequestMultipleImages(true)
                    .build();

            builder.withNativeAdOptions(adOptions);

            AdLoader adLoader = builder.build();
            AdRequest.Builder requestAdmob = new AdRequest.Builder();
            requestAdmob.addTestDevice("D88AD25371F992EAD0F35574C5750033");
            adLoader.loadAd(requestAdmob.build());
            // The timestamp is set when the request starts, not when it succeeds, so a request
            // still in flight also blocks repeats.
            mMSecond = System.currentTimeMillis();
        }
    }

    /**
     * Destroys the cached ad if there is one and clears the field.
     */
    private static void releaseAdmob() {
        if (mUnifiedNativeAd != null) {
            mUnifiedNativeAd.destroy();
        }
        mUnifiedNativeAd = null;
    }
}
