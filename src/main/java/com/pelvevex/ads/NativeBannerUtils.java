/*
 * Keeps one cached AdMob native ad in static fields and draws it into the FrameLayout passed to
 * getView. Each getView first shows the cached ad. If more than 30 seconds have passed since the
 * last request, it then starts a new load. The loaded ad replaces the cached one and is drawn into
 * that same view. getNativeCurAd exposes the cached ad.
 */
package com.pelvevex.ads;

import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.pelvevex.utils.ViewUtils;

public class NativeBannerUtils {
    private static NativeAd mUnifiedNativeAd;
    private static long mMSecond;
    private static final long refreshTime = 30000;

    public static void getView(View view, String unitId) {
        // This also runs before any ad has loaded, when the cached ad is null. How that case is
        // drawn is left to ViewUtils.showNativeAdmob.
        ViewUtils.showNativeAdmob(mUnifiedNativeAd, (FrameLayout) view);
        loadAdmobAds(view, unitId);
    }

    private static void loadAdmobAds(View view, String unitId) {
        if (mMSecond + refreshTime < System.currentTimeMillis()) {
            AdLoader.Builder builder = new AdLoader.Builder(view.getContext(), unitId);
            // The old ad is destroyed only after its replacement has arrived.
            builder.forNativeAd(nativeAd -> {
                releaseAdmob();
                mUnifiedNativeAd = nativeAd;
                ViewUtils.showNativeAdmob(nativeAd, (FrameLayout) view);
            });

            AdListener adListener = new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    // Resetting to 0 lets the very next getView request again instead of waiting
                    // 30 seconds.
                    mMSecond = 0;
                    super.onAdFailedToLoad(loadAdError);
                }

                @Override
                public void onAdClicked() {

                }
            };

            VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();

            NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions)
                    .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT)
                    .build();

            builder.withAdListener(adListener).withNativeAdOptions(adOptions).build().loadAd(new AdRequest.Builder().build());
            // The stamp is taken when the request is sent, not when it finishes. Calls during a
            // pending load therefore start no second request unless the first one fails.
            mMSecond = System.currentTimeMillis();
        }
    }

    private static void releaseAdmob() {
        if (mUnifiedNativeAd != null) {
            mUnifiedNativeAd.destroy();
        }
        // Set to null after destroy so getNativeCurAd does not return a destroyed ad.
        NativeBannerUtils.mUnifiedNativeAd = null;
    }

    public static NativeAd getNativeCurAd(){
        return mUnifiedNativeAd;
    }
}
