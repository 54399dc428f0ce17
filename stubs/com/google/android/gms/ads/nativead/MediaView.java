/*
 * Stand-in for Google Mobile Ads' nativead.MediaView (not the real SDK): the area of a NativeAdView
 * that shows the ad's main image or video. A blank ad's media content is empty, so it stays blank.
 */
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.MediaContent;

public class MediaView extends FrameLayout {
    private MediaContent mMediaContent;

    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only stores the content, where the SDK's MediaView draws its image or video.
     */
    public void setMediaContent(MediaContent mediaContent) {
        mMediaContent = mediaContent;
    }
}
