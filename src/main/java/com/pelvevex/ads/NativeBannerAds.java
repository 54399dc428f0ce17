/*
 * Holds one native ad in static state and throttles requests to one per 30 seconds. The throttle,
 * the builder and the loader are separate methods, with extra calls to release the held ad and to
 * read it. getView passes the held ad, which may be null, to ViewUtils.showNativeAdmob before the
 * throttled load. The arrival callback replaces the ad and shows it in the container from that
 * call.
 */
package com.pelvevex.ads;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.pelvevex.utils.ViewUtils;

public class NativeBannerAds {
    private static NativeAd mUnifiedNativeAd;
    private static long mMSecond = 0;
    private static final long refreshTime = 30000L;

    public static void getView(FrameLayout flParent) {
        ViewUtils.showNativeAdmob(mUnifiedNativeAd, flParent);
        loadAdmobAds(flParent);
    }

    private static void loadAd(FrameLayout flParent) {
        AdLoader.Builder builder = getBuilder(flParent);
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT)
                .build();
        builder.withNativeAdOptions(adOptions);
        AdLoader adLoader = builder.build();
        AdRequest request = new AdRequest.Builder().build();
        adLoader.loadAd(request);
    }

    private static AdLoader.Builder getBuilder(FrameLayout flParent) {
        AdLoader.Builder builder = new AdLoader.Builder(flParent.getContext(), "YOUR_NATIVE_BANNER_AD_UNIT_ID");
        builder.forNativeAd(unifiedNativeAd -> {
            // Passing false keeps the throttle stamp, because this runs just after a request was
            // stamped.
            releaseAdmob(false);
            mUnifiedNativeAd = unifiedNativeAd;
            ViewUtils.showNativeAdmob(unifiedNativeAd, flParent);
        });
        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                mMSecond = 0;
                super.onAdFailedToLoad(loadAdError);
            }

            @Override
            public void onAdClicked() {
            }
        });
        return builder;
    }

    private static void loadAdmobAds(FrameLayout flParent) {
        if (mMSecond + refreshTime < System.currentTimeMillis()) {
            loadAd(flParent);
            // The stamp is taken right after the request is sent. Only a failed load or
            // releaseAdmob(true) sets it to 0 before the 30 s pass.
            mMSecond = System.currentTimeMillis();
        }
    }

    /**
     * Destroys and drops the held ad. With resetTimer true, the next getView loads at once instead
     * of waiting out the 30 s window.
     */
    public static void releaseAdmob(boolean resetTimer) {
        if (mUnifiedNativeAd != null) {
            mUnifiedNativeAd.destroy();
        }
        mUnifiedNativeAd = null;
        if (resetTimer) mMSecond = 0;
    }

    public static NativeAd getCurAd() {
        return mUnifiedNativeAd;
    }
}
