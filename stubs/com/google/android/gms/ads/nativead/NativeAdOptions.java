/*
 * Stand-in for Google Mobile Ads' NativeAdOptions (not the real SDK): how native ads should look.
 * The blank ads of this stand-in have no video or AdChoices icon, so the options are only kept.
 */
package com.google.android.gms.ads.nativead;

import com.google.android.gms.ads.VideoOptions;

public class NativeAdOptions {
    public static final int ADCHOICES_TOP_RIGHT = 1;

    private final VideoOptions mVideoOptions;
    private final int mAdChoicesPlacement;

    /**
     * Both options are kept but never read; the SDK's NativeAdOptions returns them from
     * getVideoOptions and getAdChoicesPlacement.
     */
    private NativeAdOptions(Builder builder) {
        mVideoOptions = builder.mVideoOptions;
        mAdChoicesPlacement = builder.mAdChoicesPlacement;
    }

    public static class Builder {
        private VideoOptions mVideoOptions;
        private int mAdChoicesPlacement = ADCHOICES_TOP_RIGHT;

        public Builder setVideoOptions(VideoOptions videoOptions) {
            mVideoOptions = videoOptions;
            return this;
        }

        public Builder setAdChoicesPlacement(int adChoicesPlacement) {
            mAdChoicesPlacement = adChoicesPlacement;
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions(this);
        }
    }
}
