/*
 * Keeps one native ad in static state shared by every caller and shows it in a given FrameLayout,
 * requesting a new ad at most every 30 seconds. getView shows the held ad right away and then may
 * start a load. When the new ad arrives it destroys the old one, takes its place and is shown in
 * the container passed to that call.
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

public class MainAds {
    private static NativeAd mUnifiedNativeAd;
    private static long mMSecond = 0;
    private static final long refreshTime = 30000L;

    public static void getView(FrameLayout flParent) {
        if (mUnifiedNativeAd != null) {
            ViewUtils.showNativeAdmob(mUnifiedNativeAd, flParent);
        }
        loadAdmobAds(flParent, "YOUR_MAIN_NATIVE_AD_UNIT_ID");
    }

    private static void loadAdmobAds(FrameLayout flParent, String sID) {
        // mMSecond is stamped when a request starts, not when it ends, so repeat calls within 30 s
        // send no request. A failed load sets it to 0 so the next call retries.
        if (mMSecond + refreshTime < System.currentTimeMillis()) {
            AdLoader.Builder builder = new AdLoader.Builder(flParent.getContext(), sID);
            builder.forNativeAd(unifiedNativeAd -> {
                // The previous ad is destroyed before the new one replaces it, so only the newest
                // native ad stays held.
                releaseAdmob();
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

            VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
            NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT)
                    .build();
            builder.withNativeAdOptions(adOptions);
            AdLoader adLoader = builder.build();
            AdRequest request = new AdRequest.Builder().build();
            adLoader.loadAd(request);
            mMSecond = System.currentTimeMillis();
        }
    }

    private static void releaseAdmob() {
        if (mUnifiedNativeAd != null) {
            mUnifiedNativeAd.destroy();
        }
        mUnifiedNativeAd = null;
    }
}
