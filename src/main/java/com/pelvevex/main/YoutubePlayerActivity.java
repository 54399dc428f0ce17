/*
 * Plays one YouTube video full screen in landscape, taken from the "PATH" intent extra, and moves
 * on to another video when it ends. onCreate reads the path, builds a list of playable YouTube
 * entries from the shared global list and records the current position in the shared played
 * history, then starts the player. Once the player is ready, its listeners store the duration and
 * artist in the database. They also save and restore the playback position in preferences keyed by
 * "TIME" plus the path, and on end open a new player page chosen by the "REPEAT" preference. Any
 * player failure opens the path in a web view page instead and closes this one.
 */
package com.pelvevex.main;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.pelvevex.ads.InterstitialUtils;
import com.pelvevex.congancand.R;
import com.pelvevex.libs.utils.Utils;
import com.pelvevex.model.ItemModel;
import com.pelvevex.utils.ExplorerUtils;
import com.pelvevex.utils.Globals;
import com.pelvevex.utils.ReplaceTo;

import java.util.ArrayList;

public class YoutubePlayerActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {
    private ItemModel mItem;
    private String mID;
    /**
     * Set when an ad starts. onVideoStarted clears it for videos over a minute, and while it is
     * set the end and pause handlers do nothing.
     */
    private boolean isAdLoad;
    private ArrayList<ItemModel> list;
    /**
     * Index of the current video in list. It stays 0 when the path is not found, and nextSong uses
     * it as the starting point.
     */
    private int mNextPos;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_youtube_player);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }

        YouTubePlayerView youTubePlayerView = findViewById(R.id.youtube_view);
        mItem = new ItemModel();
        mItem.mDir = getIntent().getStringExtra("PATH");
        // This id is what gets cued once the player is ready.
        mID = ExplorerUtils.getYoutubeId(mItem.mDir);
        // Runs before the player is initialized, so list and mNextPos are filled in before the
        // player callbacks use them.
        initData();
        youTubePlayerView.initialize("test", this);
        InterstitialUtils.LoadInterstitial(this.getApplicationContext());
    }

    private void initData() {
        list = new ArrayList<>();
        if (Globals.getInstance().getList() != null && Globals.getInstance().getList().size() > 0) {
            // Returning here leaves list empty and mNextPos at 0.
            if (Globals.getInstance().mPastSongs == null) return;
            // Keep only YouTube entries that carry a playable video id
            for (int i = 0; i < Globals.getInstance().getList().size(); i++) {
                ItemModel itemModel = Globals.getInstance().getList().get(i);
                if (itemModel.mMusicType == 2 && ExplorerUtils.isHasYoutubeId(itemModel.mDir)) {
                    list.add(itemModel);
                }
            }

            // If the path appears more than once, the last match wins; if it is absent, mNextPos
            // keeps its previous value.
            for (int i = 0; i < list.size(); i++) {
                ItemModel itemModel = list.get(i);
                if (mItem.mDir.equals(itemModel.mDir)) mNextPos = i;
            }

            // A history longer than the filtered list is treated as stale and replaced by an empty
            // one, e.g. 12 stored positions against 10 videos.
            if (Globals.getInstance().mPastSongs.size() > list.size())
                Globals.getInstance().mPastSongs = new ArrayList<>();

            // A new position is appended; one already played is moved to the end by swapPos, so
            // the current position ends up last without being added twice.
            if (!Globals.getInstance().mPastSongs.contains(mNextPos))
                Globals.getInstance().mPastSongs.add(mNextPos);
            else
                swapPos(mNextPos);
        }
    }

    // Moves the given position to the end of the played history
    private void swapPos(int pos) {
        // Compares unboxed values, and remove(i) removes by index, stopping after the first match;
        // e.g. history [2, 5, 7] with pos 5 becomes [2, 7, 5].
        for (int i = 0; i < Globals.getInstance().mPastSongs.size(); i++) {
            if (Globals.getInstance().mPastSongs.get(i) == pos) {
                Globals.getInstance().mPastSongs.remove(i);
                Globals.getInstance().mPastSongs.add(pos);
                break;
            }
        }
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, final YouTubePlayer player, boolean wasRestored) {
        // Setup is skipped when the player state was restored, so the video is cued and listeners
        // are attached only on a fresh start.
        if (!wasRestored) {
            // cueVideo only loads the video; playback begins in onLoaded.
            player.cueVideo(mID);
            player.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener() {

                @Override
                public void onLoading() {
                }

                @Override
                public void onLoaded(String videoId) {
                    player.play();
                    // The duration and a fixed artist label are written back to the database row
                    // for this path.
                    mItem.mTime = String.valueOf(player.getDurationMillis());
                    mItem.mArtist = "youtube (Stream Network)";
                    Globals.getInstance().mDatabase.updateMusic(mItem.mDir, "DURATION", mItem.mTime);
                    Globals.getInstance().mDatabase.updateMusic(mItem.mDir, "ARTIST", mItem.mArtist);

                }

                @Override
                public void onAdStarted() {
                    isAdLoad = true;
                }

                @Override
                public void onVideoStarted() {
                    // Resuming applies only to videos longer than one minute, and the first start
                    // after an ad just clears the flag.
                    if (player.getDurationMillis() > 60 * 1000) {
                        if (isAdLoad) {
                            isAdLoad = false;
                        } else {
                            int time = Utils.getIntPreferences(YoutubePlayerActivity.this.getApplicationContext(), "TIME" + mItem.mDir);
                            // Seeks only when the saved position is past 3 s and at least 30 s
                            // before the end; in a 600000 ms video, 120000 resumes there, while
                            // 580000 (beyond 570000) plays from the start.
                            if (time > 3000 && time < player.getDurationMillis() - 30000) {
                                try {
                                    player.seekToMillis(time);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }

                @Override
                public void onVideoEnded() {
                    if (!isAdLoad) {
                        if (player.getDurationMillis() > 60 * 1000) {
                            nextSong();
                            // Clears the saved position for this path after the next page has been
                            // requested.
                            Utils.setIntPreferences(YoutubePlayerActivity.this.getApplicationContext(), "TIME" + mItem.mDir, 0);
                        }
                    }
                }

                @Override
                public void onError(YouTubePlayer.ErrorReason errorReason) {
                    // Any player error falls back to the web view page and closes this activity.
                    ReplaceTo.webViewPage(YoutubePlayerActivity.this.getApplicationContext(), mItem.mDir);
                    finish();
                }
            });
            player.setPlaybackEventListener(new YouTubePlayer.PlaybackEventListener() {
                @Override
                public void onPlaying() {

                }

                @Override
                public void onPaused() {
                    if (!isAdLoad) {
                        if (player.getDurationMillis() > 60 * 1000) {
                            int cur = player.getCurrentTimeMillis();
                            // Positions of 3 s or less are not saved, which matches the 3 s
                            // threshold used when resuming.
                            if (cur > 3000) {
                                Utils.setIntPreferences(YoutubePlayerActivity.this.getApplicationContext(), "TIME" + mItem.mDir, player.getCurrentTimeMillis());
                            }
                        }
                    }
                }

                @Override
                public void onStopped() {

                }

                @Override
                public void onBuffering(boolean isBuffering) {

                }

                @Override
                public void onSeekTo(int newPositionMillis) {

                }
            });
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
        ReplaceTo.webViewPage(this.getApplicationContext(), mItem.mDir);
        finish();
    }

    private void nextSong() {
        try {
            int repeatType = Utils.getIntPreferences(YoutubePlayerActivity.this.getApplicationContext(), "REPEAT");
            // REPEAT 0 advances from mNextPos via getNextPos, and REPEAT 1 reopens the same path;
            // any other value does nothing and the activity stays open.
            switch (repeatType) {
                case 0:
                    mNextPos = Globals.getInstance().getNextPos(list, this.getApplicationContext(), true, mNextPos);
                    String path = list.get(mNextPos).mDir;
                    ReplaceTo.videoPage(YoutubePlayerActivity.this.getApplicationContext(), path, mNextPos);
                    finish();
                    break;
                case 1:
                    ReplaceTo.videoPage(YoutubePlayerActivity.this.getApplicationContext(), mItem.mDir, mNextPos);
                    finish();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The interstitial is requested after super.onBackPressed has started finishing the
        // activity.
        InterstitialUtils.ShowInterstitial(this);
    }
}
