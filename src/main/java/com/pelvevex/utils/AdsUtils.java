/*
 * Keeps one native AdMob ad in static state and shows it in a given view. getView first shows the
 * cached ad, which is null before the first load. It then requests a new ad unless a request was
 * sent within the last 30 seconds. A loaded ad destroys and replaces the cached one and is shown
 * in the view that asked for it.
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

public class AdsUtils {
    //Time RefreshAds
    private static final long refreshTime = 30000;
    private static long mMSecond;
    private static UnifiedNativeAd mUnifiedNativeAd;

    public static void getView(View view) {
        ViewUtils.showNativeAdmob(mUnifiedNativeAd, view);
        loadAdmobAds(view);
    }

    private static void loadAdmobAds(View view) {
        // mMSecond holds the time of the last request, so calls within 30000 ms of it do nothing;
        // it starts at 0, so the first call always sends a request.
        if (mMSecond + refreshTime < System.currentTimeMillis()) {
            AdLoader.Builder builder = new AdLoader.Builder(view.getContext(), view.getContext().getString(R.string.ADMOB_NATIVE_MAIN_ID));
            builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                @Override
                public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                    releaseAdmob();
                    mUnifiedNativeAd = unifiedNativeAd;
                    ViewUtils.showNativeAdmob(mUnifiedNativeAd, view);
                }
            });
            builder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    // Resetting the timestamp lets the next getView call retry at once instead of
                    // waiting 30 s.
                    mMSecond = 0;
                    super.onAdFailedToLoad(adError);
                }

                @Override
                public void onAdClicked() {
                }
            });
            VideoOptions videoOptions = new VideoOptions.Builder()
                    .setStartMuted(true)
                    .build();
            NativeAdOptions adOptions = new NativeAdOptions.Builder()
                    .setVideoOptions(videoOptions)
                    .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT)
                    .setRequestMultipleImages(true)
                    .build();
            builder.withNativeAdOptions(adOptions);

            AdLoader adLoader = builder.build();
            AdRequest.Builder builder1 = new AdRequest.Builder();
            builder1.addTestDevice("YOUR_TEST_DEVICE_ID");
            adLoader.loadAd(builder1.build());
            // Stamped when the request is sent, not when the ad arrives.
            mMSecond = System.currentTimeMillis();
        }
    }

    /**
     * Destroys the old ad before the newly loaded one takes its place.
     */
    private static void releaseAdmob() {
        if (mUnifiedNativeAd != null)
            mUnifiedNativeAd.destroy();

        mUnifiedNativeAd = null;
    }
}
