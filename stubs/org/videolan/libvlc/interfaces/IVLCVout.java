/*
 * Stand-in for libVLC's IVLCVout (org.videolan.android:libvlc-all), pure Java: holds the video and
 * subtitle surfaces the player is bound to; nothing is drawn on them.
 */
package org.videolan.libvlc.interfaces;

import android.view.SurfaceView;

/**
 * libVLC's IVLCVout also has surface, window-size and callback methods, which are absent here.
 */
public interface IVLCVout {
    void setVideoView(SurfaceView videoSurfaceView);

    void setSubtitlesView(SurfaceView subtitlesSurfaceView);

    void attachViews(OnNewVideoLayoutListener onNewVideoLayoutListener);

    void detachViews();

    boolean areViewsAttached();

    interface OnNewVideoLayoutListener {
        void onNewVideoLayout(IVLCVout vlcVout, int width, int height,
                              int visibleWidth, int visibleHeight, int sarNum, int sarDen);
    }
}
