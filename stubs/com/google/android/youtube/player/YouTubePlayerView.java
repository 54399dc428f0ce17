/*
 * Stand-in for the YouTube Android Player API's YouTubePlayerView (not the real API). The real
 * player runs inside the YouTube app, so initialize reports, later on the main thread, a failure
 * (SERVICE_MISSING) when that app is not installed, and otherwise a new player. That player plays
 * nothing: it has no length unless a test gives the next cued video one (setNextVideoLength); its
 * position then runs on the clock while it plays, and it ends when the length is reached. It
 * reports to its listeners as the API does when a video is cued, played, sought or ends. The view
 * must live in a YouTubeBaseActivity.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {
    private static final String YOUTUBE_APP = "com.google.android.youtube";

    private static int sNextLength;

    private final Handler mMain = new Handler(Looper.getMainLooper());

    /** The length in ms of the videos cued from now on (a blank player has none: 0). */
    public static void setNextVideoLength(int lengthMillis) {
        sNextLength = lengthMillis;
    }

    public YouTubePlayerView(Context context) {
        super(context);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        if (!(getContext() instanceof YouTubeBaseActivity)) {
            throw new IllegalStateException("A YouTubePlayerView must be in a YouTubeBaseActivity");
        }
        boolean installed;
        try {
            getContext().getPackageManager().getPackageInfo(YOUTUBE_APP, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        final boolean ready = installed;
        mMain.post(() -> {
            if (ready) listener.onInitializationSuccess(this, new BlankPlayer(), false);
            else listener.onInitializationFailure(this, YouTubeInitializationResult.SERVICE_MISSING);
        });
    }

    /**
     * Reports only some of the API's events: onAdStarted, onPaused, onStopped and onBuffering are
     * never called, and no video is loaded or drawn.
     */
    private class BlankPlayer implements YouTubePlayer {
        private PlayerStateChangeListener mStateListener;
        private PlaybackEventListener mPlaybackListener;
        private String mVideoId;
        private boolean mStarted;
        private int mPosition;
        private int mLength;
        private boolean mPlaying;
        private long mSince;
        private final Runnable mEnd = () -> {
            mPosition = mLength;
            mPlaying = false;
            if (mStateListener != null) mStateListener.onVideoEnded();
        };

        @Override
        public void cueVideo(String videoId) {
            mMain.removeCallbacks(mEnd);
            mVideoId = null;
            mStarted = false;
            mPlaying = false;
            mPosition = 0;
            mLength = sNextLength;
            mMain.post(() -> {
                if (videoId != null && !videoId.isEmpty()) mVideoId = videoId;
                if (mStateListener == null) return;
                mStateListener.onLoading();
                if (mVideoId == null) mStateListener.onError(ErrorReason.NOT_PLAYABLE);
                else mStateListener.onLoaded(mVideoId);
            });
        }

        @Override
        public void play() {
            mMain.post(() -> {
                if (mVideoId == null || mPlaying) return;
                mPlaying = true;
                runClock();
                if (!mStarted) {
                    mStarted = true;
                    if (mStateListener != null) mStateListener.onVideoStarted();
                }
                if (mPlaybackListener != null) mPlaybackListener.onPlaying();
            });
        }

        @Override
        public int getDurationMillis() {
            return mLength;
        }

        @Override
        public int getCurrentTimeMillis() {
            if (!mPlaying) return mPosition;
            return (int) Math.min(mLength, mPosition + SystemClock.uptimeMillis() - mSince);
        }

        @Override
        public void seekToMillis(int milliSeconds) {
            mPosition = Math.max(0, Math.min(milliSeconds, getDurationMillis()));
            if (mPlaying) runClock();
            mMain.post(() -> {
                if (mPlaybackListener != null) mPlaybackListener.onSeekTo(mPosition);
            });
        }

        /** Counts the position on from now and schedules the end of the video. */
        private void runClock() {
            mSince = SystemClock.uptimeMillis();
            mMain.removeCallbacks(mEnd);
            if (mLength > 0) mMain.postDelayed(mEnd, mLength - mPosition);
        }

        @Override
        public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
            mStateListener = listener;
        }

        @Override
        public void setPlaybackEventListener(PlaybackEventListener listener) {
            mPlaybackListener = listener;
        }
    }
}
