/*
 * Stand-in for Google Mobile Ads' NativeAd (not the real SDK): a blank native ad from AdLoader. It
 * has no text, icon, images or rating, and empty media content. A click on a view it is bound to
 * (see NativeAdView) is reported to the loader's AdListener until the ad is destroyed.
 */
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.MediaContent;

import java.util.ArrayList;
import java.util.List;

/**
 * Concrete here with a public constructor; the SDK's NativeAd is abstract, so apps get one only
 * from AdLoader.
 */
public class NativeAd {
    private static final MediaContent BLANK_MEDIA = new MediaContent() {
    };

    private final AdListener mAdListener;
    private boolean mDestroyed;

    /** Made by the stand-in AdLoader; the listener may be null. */
    public NativeAd(AdListener adListener) {
        mAdListener = adListener;
    }

    public String getHeadline() {
        return null;
    }

    public String getBody() {
        return null;
    }

    public String getCallToAction() {
        return null;
    }

    public Image getIcon() {
        return null;
    }

    public List<Image> getImages() {
        return new ArrayList<>();
    }

    public String getAdvertiser() {
        return null;
    }

    public String getPrice() {
        return null;
    }

    public Double getStarRating() {
        return null;
    }

    public MediaContent getMediaContent() {
        return BLANK_MEDIA;
    }

    public void destroy() {
        mDestroyed = true;
    }

    void recordClick() {
        if (!mDestroyed && mAdListener != null) mAdListener.onAdClicked();
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    public abstract static class Image {
        public abstract Drawable getDrawable();

        public abstract Uri getUri();
    }
}
