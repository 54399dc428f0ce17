/*
 * Stand-in for the YouTube Android Player API's YouTubePlayer (not the real API): the player
 * handed to OnInitializedListener, with the listeners it reports to.
 */
package com.google.android.youtube.player;

/**
 * Holds only some of the API's player methods; there is, for instance, no pause, loadVideo or
 * release.
 */
public interface YouTubePlayer {
    void cueVideo(String videoId);

    void play();

    int getDurationMillis();

    int getCurrentTimeMillis();

    void seekToMillis(int milliSeconds);

    void setPlayerStateChangeListener(PlayerStateChangeListener listener);

    void setPlaybackEventListener(PlaybackEventListener listener);

    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    interface PlayerStateChangeListener {
        void onLoading();

        void onLoaded(String videoId);

        void onAdStarted();

        void onVideoStarted();

        void onVideoEnded();

        void onError(ErrorReason errorReason);
    }

    interface PlaybackEventListener {
        void onPlaying();

        void onPaused();

        void onStopped();

        void onBuffering(boolean isBuffering);

        void onSeekTo(int newPositionMillis);
    }

    /**
     * The API's ErrorReason has more values, such as NETWORK_ERROR.
     */
    enum ErrorReason {
        /** The video id names no video that can be played. */
        NOT_PLAYABLE
    }
}
