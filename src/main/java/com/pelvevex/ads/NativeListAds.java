/*
 * Drives one native ad per container. The ad unit id and FrameLayout are fixed at construction,
 * and the ad and throttle stamp are held per instance. refreshAds redraws the current ad, then
 * asks for a new one if 30 s have passed since the last request. The arriving ad replaces and
 * destroys the old one, makes the container visible and is drawn.
 */
package com.pelvevex.ads;

import android.view.View;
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

public class NativeListAds {
    private final String mId;
    private final FrameLayout mParent;
    private NativeAd mAdmobNativeAd;
    private long mMSecond = 0;

    public NativeListAds(FrameLayout flAds, String mID) {
        mId = mID;
        mParent = flAds;
    }

    public void refreshAds() {
        showAdmob();
        long refreshTime = 30000L;
        // Example: a request at t=0 blocks further requests until t passes 30000 ms. A failed load
        // or a click sets mMSecond to 0, so the next refresh requests again.
        if (mMSecond + refreshTime < System.currentTimeMillis()) {
            loadAdmob();
            mMSecond = System.currentTimeMillis();
        }
    }

    private void loadAdmob() {
        AdLoader.Builder builder = getBuilder();
        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                mMSecond = 0;
                super.onAdFailedToLoad(loadAdError);
            }

            @Override
            public void onAdClicked() {
                mMSecond = 0;
            }
        });
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT).build();
        builder.withNativeAdOptions(adOptions);
        AdLoader adLoader = builder.build();
        AdRequest request = new AdRequest.Builder().build();
        adLoader.loadAd(request);
    }

    private AdLoader.Builder getBuilder() {
        AdLoader.Builder builder = new AdLoader.Builder(mParent.getContext(), mId);
        builder.forNativeAd(unifiedNativeAd -> {
            // The old ad is destroyed only once its replacement has arrived, so refreshAds keeps
            // drawing it while a request is pending.
            if (mAdmobNativeAd != null) mAdmobNativeAd.destroy();
            mAdmobNativeAd = unifiedNativeAd;
            mParent.setVisibility(View.VISIBLE);
            showAdmob();
        });
        return builder;
    }

    private void showAdmob() {
        if (mParent != null && mAdmobNativeAd != null) {
            ViewUtils.showNativeAdmob(mAdmobNativeAd, mParent);
        }
    }
}
