/*
 * Stand-in for the YouTube Android Player API's YouTubeInitializationResult (not the real API):
 * why a player could not be made.
 */
package com.google.android.youtube.player;

/**
 * Only SERVICE_MISSING here; the API's enum has more, such as SUCCESS and SERVICE_DISABLED.
 */
public enum YouTubeInitializationResult {
    /** The YouTube app, which the player runs in, is not installed. */
    SERVICE_MISSING
}
