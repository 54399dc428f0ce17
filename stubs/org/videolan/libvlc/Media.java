/*
 * Stand-in for libVLC's Media (org.videolan.android:libvlc-all), pure Java. It decodes nothing: it
 * reads the item's length and video size from the platform's metadata reader, when it has them,
 * and a picture's size from the picture.
 */
package org.videolan.libvlc;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import org.videolan.libvlc.interfaces.ILibVLC;
import org.videolan.libvlc.interfaces.IMedia;

import java.io.File;
import java.net.URLConnection;

public class Media implements IMedia {
    private static final long IMAGE_DURATION_MS = 10000;
    private final ILibVLC mILibVlc;
    private final Uri mUri;
    private boolean mParsed;
    private long mDuration;
    private VideoTrack mVideoTrack;

    /**
     * path is a local file path.
     */
    public Media(ILibVLC ILibVLC, String path) {
        this(ILibVLC, Uri.fromFile(new File(path)));
    }

    public Media(ILibVLC ILibVLC, Uri uri) {
        mILibVlc = ILibVLC;
        mUri = uri;
    }

    @Override
    public Uri getUri() {
        return mUri;
    }

    /**
     * Local path for file: and scheme-less URIs, else null.
     */
    private String localPath() {
        String scheme = mUri.getScheme();
        if (scheme == null || "file".equals(scheme)) {
            return mUri.getPath();
        }
        return null;
    }

    /**
     * A local file must exist and be readable. Other URIs (content, network) are taken as openable.
     */
    boolean canOpen() {
        // libVLC's Media has no such check: a file it cannot open shows up only as an error once
        // it is played.
        String path = localPath();
        if (path == null) {
            return true;
        }
        File file = new File(path);
        return file.isFile() && file.canRead();
    }

    /**
     * Reads length (ms), video size and rotation once. Network URIs are not read, so their length
     * stays 0 (unknown) and they have no video track.
     */
    void parse() {
        if (mParsed) {
            return;
        }
        mParsed = true;
        String path = localPath();
        String scheme = mUri.getScheme();
        if (path == null && !"content".equals(scheme) && !"android.resource".equals(scheme)) {
            return;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (path != null) {
                retriever.setDataSource(path);
            } else {
                Context context = mILibVlc.getAppContext();
                retriever.setDataSource(context, mUri);
            }
            mDuration = parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            int width = (int) parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int height = (int) parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            int rotation = (int) parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            if (width > 0 && height > 0) {
                VideoTrack track = new VideoTrack();
                track.width = width;
                track.height = height;
                // A clockwise quarter turn is stored as LeftBottom, a counter-clockwise one as RightTop.
                track.orientation = rotation == 90 ? VideoTrack.Orientation.LeftBottom
                        : rotation == 270 ? VideoTrack.Orientation.RightTop
                        : VideoTrack.Orientation.TopLeft;
                mVideoTrack = track;
            }
        } catch (RuntimeException e) {
            // Unreadable metadata: length unknown, no video track.
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        // Like libVLC, a picture plays as a still video of its own size, for 10 s (image-duration).
        String type = URLConnection.guessContentTypeFromName(mUri.toString());
        if (path != null && type != null && type.startsWith("image/")) {
            BitmapFactory.Options size = new BitmapFactory.Options();
            size.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, size);
            mDuration = IMAGE_DURATION_MS;
            if (size.outWidth > 0 && size.outHeight > 0) {
                mVideoTrack = new VideoTrack();
                mVideoTrack.width = size.outWidth;
                mVideoTrack.height = size.outHeight;
            }
        }
    }

    private static long parseLong(String value) {
        if (value == null) {
            return 0;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    long getDuration() {
        // Here the media is read on the first call; libVLC knows the length only after the media
        // has been parsed or played.
        parse();
        return mDuration;
    }

    VideoTrack getVideoTrack() {
        parse();
        return mVideoTrack;
    }
}
