/*
 * Stand-in for the YouTube Android Player API's YouTubeBaseActivity (YouTubeAndroidPlayerApi.jar,
 * never on Maven), not the real API: the activity a YouTubePlayerView must live in.
 */
package com.google.android.youtube.player;

import android.app.Activity;

/**
 * Empty here; the API's YouTubeBaseActivity handles the lifecycle of the player views it holds.
 */
public class YouTubeBaseActivity extends Activity {
}
