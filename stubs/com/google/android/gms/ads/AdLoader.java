/*
 * Stand-in for Google Mobile Ads' AdLoader (not the real SDK): loads one native ad. A successful
 * load hands a blank NativeAd to the forNativeAd listener; a failed one goes to the AdListener.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

public class AdLoader {
    private final Builder mBuilder;

    private AdLoader(Builder builder) {
        mBuilder = builder;
    }

    public void loadAd(AdRequest adRequest) {
        final NativeAd.OnNativeAdLoadedListener onLoaded = mBuilder.mOnNativeAdLoaded;
        final AdListener adListener = mBuilder.mAdListener;
        BlankAdLoad.start(mBuilder.mContext, mBuilder.mAdUnitId, adRequest, new BlankAdLoad.Result() {
            @Override
            public void onLoaded() {
                if (onLoaded != null) onLoaded.onNativeAdLoaded(new NativeAd(adListener));
            }

            @Override
            public void onFailed(LoadAdError error) {
                if (adListener != null) adListener.onAdFailedToLoad(error);
            }
        });
    }

    public static class Builder {
        private final Context mContext;
        private final String mAdUnitId;
        private NativeAd.OnNativeAdLoadedListener mOnNativeAdLoaded;
        private AdListener mAdListener;
        private NativeAdOptions mNativeAdOptions;

        public Builder(Context context, String adUnitId) {
            mContext = context;
            mAdUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener onNativeAdLoadedListener) {
            mOnNativeAdLoaded = onNativeAdLoadedListener;
            return this;
        }

        public Builder withAdListener(AdListener adListener) {
            mAdListener = adListener;
            return this;
        }

        /**
         * The options are stored but never read, unlike the SDK, which applies them to the native
         * ads it loads.
         */
        public Builder withNativeAdOptions(NativeAdOptions nativeAdOptions) {
            mNativeAdOptions = nativeAdOptions;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
