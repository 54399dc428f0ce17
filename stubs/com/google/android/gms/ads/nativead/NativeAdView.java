/*
 * Stand-in for Google Mobile Ads' NativeAdView (not the real SDK): the frame, inflated from the
 * app's layout, that a native ad is shown in. The app registers its asset views and then the ad;
 * from then on a click on any registered view counts as a click on the ad.
 */
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {
    private View mHeadlineView;
    private View mBodyView;
    private View mCallToActionView;
    private View mIconView;
    private View mPriceView;
    private View mStarRatingView;
    private MediaView mMediaView;

    public NativeAdView(Context context) {
        super(context);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeadlineView(View view) {
        mHeadlineView = view;
    }

    public void setBodyView(View view) {
        mBodyView = view;
    }

    public void setCallToActionView(View view) {
        mCallToActionView = view;
    }

    public void setIconView(View view) {
        mIconView = view;
    }

    public void setPriceView(View view) {
        mPriceView = view;
    }

    public void setStarRatingView(View view) {
        mStarRatingView = view;
    }

    public void setMediaView(MediaView mediaView) {
        mMediaView = mediaView;
    }

    /**
     * Only sets click listeners on the registered views, replacing any they had, and records no
     * impression as the SDK does.
     */
    public void setNativeAd(NativeAd nativeAd) {
        View[] assets = {mHeadlineView, mBodyView, mCallToActionView, mIconView, mPriceView,
                mStarRatingView, mMediaView};
        for (View asset : assets) {
            if (asset != null) asset.setOnClickListener(nativeAd == null ? null : v -> nativeAd.recordClick());
        }
    }
}
