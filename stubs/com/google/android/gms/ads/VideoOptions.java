/*
 * Stand-in for Google Mobile Ads' VideoOptions (not the real SDK): how a native ad's video should
 * start. The blank ads of this stand-in have no video, so the option is only kept.
 */
package com.google.android.gms.ads;

public class VideoOptions {
    /**
     * Kept but never read; the SDK's VideoOptions returns it from getStartMuted.
     */
    private final boolean mStartMuted;

    private VideoOptions(Builder builder) {
        mStartMuted = builder.mStartMuted;
    }

    public static class Builder {
        private boolean mStartMuted = true;

        public Builder setStartMuted(boolean startMuted) {
            mStartMuted = startMuted;
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions(this);
        }
    }
}
