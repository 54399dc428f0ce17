/*
 * Keeps one cached Audience Network native banner ad in static fields and shows it in whatever
 * view getView is given. getView first renders the cached ad, or hides the view if there is none.
 * It then starts a new load when a minute has passed since the last one. A successful load
 * destroys the old ad, caches the new one and renders it into the view from that call.
 */
package com.pelvevex.ads;

import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.pelvevex.congancand.R;
import com.pelvevex.utils.ViewUtils;

public class FanNativeBannerAds {
    private static NativeBannerAd mFBAd;
    private static long mMSecond;
    private static final long refreshTime = 60000;

    public static void getView(View view) {
        if(view == null) return;
        showAd(view);
        // mMSecond marks when the last load started, and errors and clicks reset it to 0 so the
        // next getView loads again. For example, with mMSecond at 10,000 ms, loading resumes after
        // 70,000 ms.
        if (mMSecond + refreshTime < System.currentTimeMillis()) {
            loadFan(view);
            mMSecond = System.currentTimeMillis();
        }
    }

    private static void showAd(View view) {
        if(view == null) return;
        // An ad with no headline or body is treated like no ad, so the view is hidden rather than
        // drawn half empty.
        if (mFBAd == null || mFBAd.isAdInvalidated() || mFBAd.getAdHeadline() == null || mFBAd.getAdBodyText() == null) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            ViewUtils.showNativeBannerFan(mFBAd, view);
        }
    }

    private static void loadFan(View view) {
        try {
            // The cached ad may be on screen, so it is kept until its replacement has loaded.
            final NativeBannerAd newAd = new NativeBannerAd(view.getContext(), view.getContext().getString(R.string.FAN_NATIVE_BANNER_DIALOG));
            NativeAdListener listener = new NativeAdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    mMSecond = 0;
                    newAd.destroy();
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Replaces the cached ad and renders into the view given when the load started.
                    if (mFBAd != null)
                        mFBAd.destroy();
                    mFBAd = newAd;
                    showAd(view);
                }

                @Override
                public void onAdClicked(Ad ad) {
                    mMSecond = 0;
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }

                @Override
                public void onMediaDownloaded(Ad ad) {

                }
            };
            newAd.loadAd(newAd.buildLoadAdConfig().withAdListener(listener).build());
        } catch (Exception e) {
            // A failure here is only logged. getView still stamps mMSecond afterwards, so no new
            // load starts for a minute.
            e.printStackTrace();
        }
    }

    public static void releaseFan() {
        if (mFBAd != null) {
            mFBAd.destroy();
            mMSecond = 0;
        }
    }

}
