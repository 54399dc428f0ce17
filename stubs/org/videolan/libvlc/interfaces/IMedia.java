/*
 * Stand-in for libVLC's IMedia (org.videolan.android:libvlc-all), pure Java: a media item and the
 * video track read from it.
 */
package org.videolan.libvlc.interfaces;

import android.net.Uri;

public interface IMedia {
    Uri getUri();

    /**
     * Size and orientation of a video track. Orientation values follow libVLC's video_orient_t.
     */
    class VideoTrack {
        public int width;
        public int height;
        public int orientation;

        /**
         * Only three of libVLC's eight orientation values are defined here.
         */
        public static final class Orientation {
            public static final int TopLeft = 0;
            public static final int LeftBottom = 5;
            public static final int RightTop = 6;
        }
    }
}
