/*
 * Plays one video through one of two back ends, chosen once from the "DECODER" boolean preference:
 * a Media3 MediaController bound to PlaybackService when it is true, or a LibVLC MediaPlayer
 * drawing into the videoView surface when it is false. initVideo sets up the active player, and
 * the control methods act on that player afterwards. Playback state goes out as string arrays
 * through InterfaceUtils.sendVideoEvent. On the LibVLC path these come from a player event
 * listener; on the controller path they come from a Player.Listener and a 100 ms polling runnable.
 * Pausing and releasing store positions above 1000 ms in an int preference keyed by the item.
 */
package com.pelvevex.view;

import android.app.Activity;
import android.content.ComponentName;
import android.net.Uri;
import android.os.Handler;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.Player;
import androidx.media3.session.MediaController;
import androidx.media3.session.SessionToken;

import com.google.common.util.concurrent.ListenableFuture;
import com.pelvevex.congancand.R;
import com.pelvevex.libs.utils.InterfaceUtils;
import com.pelvevex.libs.utils.Utils;
import com.pelvevex.notification.PlaybackService;
import com.pelvevex.utils.DetailUtils;
import com.pelvevex.utils.ReplaceTo;

import java.io.File;
import java.util.ArrayList;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.interfaces.IVLCVout;

/**
 * It is passed as the listener to IVLCVout.attachViews; its layout callback has an empty body.
 */
public class VideoMediaView implements IVLCVout.OnNewVideoLayoutListener {
    private final TextView tvTittle;
    private final SurfaceView mVideoView;
    private final ImageView imgPlay;
    /**
     * Nothing in this class sets this to true. While it is true, the poller waits for a non-zero
     * video size, sends CHANGE_HW_VIDEO_SIZE once, then clears it.
     */
    public boolean mIsHWVideoSizeZero;
    private final Activity mActivity;
    private LibVLC mLibVLC;
    private MediaPlayer swMediaPlayer;
    /**
     * Holds the latest connection future so that releaseMedia, or a later initVideo, can release
     * it.
     */
    private ListenableFuture<MediaController> mediaControllerFuture;
    /**
     * Stays null until the connection future completes, and is set back to null by releaseMedia.
     */
    private MediaController hwMediaPlayer;
    /**
     * Fixed at construction. The preference written by changeToSWPlayer only takes effect on the
     * page it reopens.
     */
    private final boolean isHwDecoder;
    private final MediaPlayer.EventListener mSwMediaListener;
    /**
     * The no-argument Handler binds to the constructing thread's Looper, so the poller runs on
     * that thread.
     */
    private final Handler hwMediaPlayerHandler;
    private final Runnable hwMediaPlayerUpdateSongTime;

    public VideoMediaView(AppCompatActivity mActivity) {
        this.mActivity = mActivity;
        this.tvTittle = mActivity.findViewById(R.id.tvTittle);
        this.mVideoView = mActivity.findViewById(R.id.videoView);
        this.imgPlay = mActivity.findViewById(R.id.imgPlay);
        isHwDecoder = Utils.getBooleanPreferences(mActivity.getApplicationContext(), "DECODER");
        mSwMediaListener = new MySwPlayerListener();
        hwMediaPlayerHandler = new Handler();
        // Polls the hardware player every 100 ms to report position and the first non-zero video size
        hwMediaPlayerUpdateSongTime = new Runnable() {
            public void run() {
                // Once releaseMedia nulls the controller, the runnable stops reposting itself and
                // polling ends on its own.
                if (hwMediaPlayer != null) {
                    InterfaceUtils.sendVideoEvent(new String[]{"PositionChanged"});
                    if (mIsHWVideoSizeZero) {
                        // For a 1920x1080 video this sends {"CHANGE_HW_VIDEO_SIZE","1920","1080"}.
                        // While either side is still 0, it keeps waiting.
                        if (hwMediaPlayer.getVideoSize().height != 0 && hwMediaPlayer.getVideoSize().width != 0) {
                            mIsHWVideoSizeZero = false;
                            InterfaceUtils.sendVideoEvent(new String[]{"CHANGE_HW_VIDEO_SIZE", "" + hwMediaPlayer.getVideoSize().width, "" + hwMediaPlayer.getVideoSize().height});
                        }
                    }
                    // Reposting forms the loop. Each place that posts it first removes pending
                    // copies, so only one runs at a time.
                    hwMediaPlayerHandler.postDelayed(this, 100);
                }
            }
        };
    }

    public MediaPlayer getSwMediaPlayer() {
        return swMediaPlayer;
    }

    /**
     * Checks only the player of the back end chosen at construction.
     */
    public boolean isMediaNotNull() {
        if (isHwDecoder) {
            return hwMediaPlayer != null;
        } else {
            return swMediaPlayer != null;
        }
    }

    /**
     * Returns the position in milliseconds, narrowed to int. The active player must already exist.
     */
    public int getTime() {
        return (int) (isHwDecoder ? hwMediaPlayer.getCurrentPosition() : swMediaPlayer.getTime());
    }

    /**
     * t is in milliseconds. Any exception from a player that is not ready is swallowed, so the
     * seek is dropped.
     */
    public void seekTo(int t) {
        if (isMediaNotNull()) {
            try {
                if (isHwDecoder) {
                    hwMediaPlayer.seekTo(t);
                } else {
                    swMediaPlayer.setTime(t);
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Volume applies only to the LibVLC player; on the controller path the call does nothing.
     */
    public void setVolume(int volume) {
        if (!isHwDecoder) {
            swMediaPlayer.setVolume(volume);
        }
    }

    public boolean isPlaying() {
        if (isHwDecoder)
            return hwMediaPlayer != null && hwMediaPlayer.isPlaying();
        else
            return swMediaPlayer != null && swMediaPlayer.isPlaying();
    }

    public void pause() {
        if (isHwDecoder) hwMediaPlayer.pause();
        else swMediaPlayer.pause();
    }

    /**
     * item is a path or link. pos 0 marks a local file, which decides how LibVLC opens it below.
     * On the controller path the media is added only after the asynchronous connection completes,
     * but the title and play icon are updated straight away.
     */
    public void initVideo(boolean isPlay, String item, int pos, VideoSubView videoSubView) {
        if (item != null) {
            if (isHwDecoder) {
                try {
                    // Images return before the icon and title updates, and the page switches to
                    // the LibVLC back end after a delay.
                    if (DetailUtils.isImage(item)) {
                        changeToSWPlayer(item);
                        return;
                    }
                    if (hwMediaPlayer == null) {
                        // A connection still pending from an earlier call is released, as this one
                        // replaces it.
                        if (mediaControllerFuture != null) MediaController.releaseFuture(mediaControllerFuture);
                        SessionToken sessionToken = new SessionToken(mActivity, new ComponentName(mActivity, PlaybackService.class));
                        // The listener reads this local future, not the field, so a later call
                        // that replaces the field does not change which connection it completes.
                        ListenableFuture<MediaController> future = mediaControllerFuture = new MediaController.Builder(mActivity, sessionToken).buildAsync();
                        // The listener runs on the main executor, so the controller and the views
                        // are touched on the main thread. A failed connection is swallowed and
                        // leaves hwMediaPlayer null.
                        future.addListener(() -> {
                            try {
                                hwMediaPlayer = future.get();
                                addMediaToController(isPlay, item);
                                // The Player.Listener is added once per new connection; reusing a
                                // connected controller at the else branch adds none.
                                updateUIWithMediaController(hwMediaPlayer);
                            } catch (Exception ignored) {
                            }
                        }, ContextCompat.getMainExecutor(mActivity));
                    } else {
                        addMediaToController(isPlay, item);
                    }
                } catch (Exception e) {
                    // Any failure while starting the controller path releases it and reports
                    // EncounteredError.
                    this.releaseMedia(item);
                    InterfaceUtils.sendVideoEvent(new String[]{"EncounteredError"});
                }
            } else {
                // One LibVLC instance is created with the android-display output and reused until
                // releaseMedia releases and nulls it.
                if (mLibVLC == null) {
                    ArrayList<String> options = new ArrayList<>();
                    options.add("--vout=android-display");
                    mLibVLC = new LibVLC(mActivity.getApplicationContext(), options);
                }
                if (swMediaPlayer != null) {
                    // Views from the earlier media are detached so they can be set and attached
                    // again for this call.
                    swMediaPlayer.getVLCVout().detachViews();
                } else {
                    swMediaPlayer = new MediaPlayer(mLibVLC);
                }
                // With pos 0 the string goes to LibVLC as a file path; any other pos parses it as
                // a Uri first.
                Media media = pos == 0 ? new Media(mLibVLC, item) : new Media(mLibVLC, Uri.parse(item));
                swMediaPlayer.setMedia(media);
                // The event listener is set again on every call, so it is back in place after
                // releaseMedia cleared it.
                swMediaPlayer.setEventListener(mSwMediaListener);
                IVLCVout vout = swMediaPlayer.getVLCVout();
                if (!vout.areViewsAttached()) {
                    vout.setVideoView(mVideoView);
                }
                // The subtitle surface is handed over before attachViews, because LibVLC takes its
                // views before attaching them.
                videoSubView.setSubToMedia(vout);
                vout.attachViews(this);
                if (isPlay) {
                    swMediaPlayer.play();
                } else {
                    swMediaPlayer.pause();
                }
                // Resets the rate so that a speed set through changeSpeed does not carry over to
                // the new media.
                if (swMediaPlayer.getRate() != 1) {
                    swMediaPlayer.setRate(1);
                }
            }
            // Shows the pause icon while playing and the play icon while paused.
            imgPlay.setImageResource(isPlay ? R.drawable.ic_pause : R.drawable.ic_play);
            tvTittle.setText(new File(item).getName());
        }
    }

    /**
     * The link becomes the media id, which the STATE_READY handler reads back. Starting playback
     * removes, then reposts, the poller so only one copy is pending.
     */
    private void addMediaToController(boolean isPlay, String link) {
        MediaItem mediaItem = new MediaItem.Builder()
                .setMediaId(link)
                .setMediaMetadata(
                        new MediaMetadata.Builder()
                                .setDisplayTitle(new File(link).getName())
                                .build())
                .build();
        hwMediaPlayer.setMediaItem(mediaItem);
        hwMediaPlayer.prepare();
        if (isPlay) {
            hwMediaPlayer.play();
            hwMediaPlayerHandler.removeCallbacks(hwMediaPlayerUpdateSongTime);
            hwMediaPlayerHandler.postDelayed(hwMediaPlayerUpdateSongTime, 100);
        } else hwMediaPlayer.pause();
    }

    /**
     * The listener shows pbLoading while buffering, and hides it when ready. It then either
     * reports an error or sends INIT_HW_VIDEO and binds the surface. It sends EndReached at the
     * end and mirrors the playing state on the button.
     */
    private void updateUIWithMediaController(MediaController controller) {
        controller.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int playbackState) {
                switch (playbackState) {
                    case Player.STATE_IDLE:
                        break;
                    case Player.STATE_BUFFERING:
                        mActivity.findViewById(R.id.pbLoading).setVisibility(View.VISIBLE);
                        break;
                    case Player.STATE_READY:
                        if (controller.isConnected()) {
                            // The item now loaded; its link is its media id.
                            String link = controller.getCurrentMediaItem().mediaId;
                            mActivity.findViewById(R.id.pbLoading).setVisibility(View.GONE);
                            long duration = controller.getDuration();
                            // File.length is 0 for a link or a missing file, so only a local file
                            // over 1000 bytes with no duration counts as failed. For example, a 5
                            // MB file reporting 0 ms is released and reported.
                            if (duration <= 0 && new File(link).length() > 1000) {
                                VideoMediaView.this.releaseMedia(link);
                                InterfaceUtils.sendVideoEvent(new String[]{"EncounteredError"});
                            } else {
                                int width = controller.getVideoSize().width;
                                int height = controller.getVideoSize().height;
                                // A 1280x720 clip of 60 s sends
                                // {"INIT_HW_VIDEO","1280","720","60000"}.
                                InterfaceUtils.sendVideoEvent(new String[]{"INIT_HW_VIDEO", "" + width, "" + height, "" + duration});
                                // The surface is bound only once the item is ready.
                                controller.setVideoSurfaceView(mVideoView);
                            }
                        }
                        break;
                    case Player.STATE_ENDED:
                        InterfaceUtils.sendVideoEvent(new String[]{"EndReached"});
                        break;
                }
                Player.Listener.super.onPlaybackStateChanged(playbackState);
            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                // Passes the negation because updatePlayPauseButton takes a pause flag, not a
                // playing flag.
                updatePlayPauseButton(!isPlaying);
                Player.Listener.super.onIsPlayingChanged(isPlaying);
            }
        });
    }

    /**
     * After 2 s it writes DECODER as false and reopens the item through the backup page, passing
     * the intent's POS extra, or -1 if absent.
     */
    private void changeToSWPlayer(String item) {
        new Handler().postDelayed(() -> {
            Utils.setBooleanPreferences(mActivity, "DECODER", false);
            int pos = mActivity.getIntent().getIntExtra("POS", -1);
            ReplaceTo.videoBackupPage(mActivity, item, pos);
        }, 2000);
    }

    /**
     * Binds the active player's output to mVideoView again. Any exception is shown as a long toast
     * with its text.
     */
    public void refreshHolder() {
        try {
            if (!isHwDecoder) {
                if (swMediaPlayer != null) {
                    IVLCVout vout = swMediaPlayer.getVLCVout();
                    vout.detachViews();
                    vout.setVideoView(mVideoView);
                    vout.attachViews(this);
                }
            } else {
                if (hwMediaPlayer != null) {
                    hwMediaPlayer.setVideoSurfaceView(mVideoView);
                }
            }
        } catch (Exception e) {
            Toast.makeText(mActivity.getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Saves the position first, only above 1000 ms: at 800 ms the earlier stored value stays. The
     * LibVLC branch needs swMediaPlayer to exist.
     */
    public void releaseMedia(String item) {
        if (isHwDecoder) {
            // Runs only when a controller has connected; a connection still pending is left as it
            // is.
            if (mediaControllerFuture != null && hwMediaPlayer != null) {
                if (hwMediaPlayer.getCurrentPosition() > 1000) {
                    Utils.setIntPreferences(mActivity.getApplicationContext(), item, (int) hwMediaPlayer.getCurrentPosition());
                }
                hwMediaPlayer.pause();
                hwMediaPlayer.stop();
                MediaController.releaseFuture(mediaControllerFuture);
                // Nulled so the next initVideo connects a fresh controller.
                hwMediaPlayer = null;
            }
            // Polling is stopped even when no controller was connected.
            hwMediaPlayerHandler.removeCallbacks(hwMediaPlayerUpdateSongTime);
        } else {
            IVLCVout vout = swMediaPlayer.getVLCVout();
            vout.detachViews();
            if (swMediaPlayer.getTime() > 1000) {
                Utils.setIntPreferences(mActivity.getApplicationContext(), item, (int) swMediaPlayer.getTime());
            }
            // The listener is cleared before stopping, so events from stop and release are not
            // forwarded.
            swMediaPlayer.setEventListener(null);
            swMediaPlayer.stop();
            swMediaPlayer.release();
            // The LibVLC instance is released after its player, and both are nulled so that the
            // next initVideo builds fresh ones.
            if (mLibVLC != null) {
                mLibVLC.release();
            }
            swMediaPlayer = null;
            mLibVLC = null;
        }
    }

    /**
     * With pause true, it stores positions above 1000 ms under itemKey and pauses; with false, it
     * resumes. On the controller path the poller is removed first and reposted only when resuming.
     */
    public void playPauseVideo(boolean pause, String itemKey) {
        if (isHwDecoder) {
            if (hwMediaPlayer != null) {
                hwMediaPlayerHandler.removeCallbacks(hwMediaPlayerUpdateSongTime);
                if (pause) {
                    if (hwMediaPlayer.getCurrentPosition() > 1000) {
                        Utils.setIntPreferences(mActivity.getApplicationContext(), itemKey, (int) hwMediaPlayer.getCurrentPosition());
                    }
                    hwMediaPlayer.pause();
                } else {
                    hwMediaPlayerHandler.postDelayed(hwMediaPlayerUpdateSongTime, 100);
                    hwMediaPlayer.play();
                }
            }
        } else {
            if (swMediaPlayer != null) {
                if (pause) {
                    if (swMediaPlayer.getTime() > 1000) {
                        Utils.setIntPreferences(mActivity.getApplicationContext(), itemKey, (int) swMediaPlayer.getTime());
                    }
                    swMediaPlayer.pause();
                } else {
                    swMediaPlayer.play();
                }
            }
        }
        updatePlayPauseButton(pause);
        // Keeps the pause flag on the button view as its tag.
        imgPlay.setTag(pause);
    }

    private void updatePlayPauseButton(boolean pause) {
        if (pause) {
            imgPlay.setImageResource(R.drawable.ic_play);
        } else {
            imgPlay.setImageResource(R.drawable.ic_pause);
        }
    }

    /**
     * For example, 1.5 plays half again as fast. Errors are swallowed, and initVideo resets the
     * LibVLC rate to 1 for each new media.
     */
    public void changeSpeed(float speed) {
        try {
            if (isMediaNotNull()) {
                if (isHwDecoder) {
                    hwMediaPlayer.setPlaybackSpeed(speed);
                } else {
                    swMediaPlayer.setRate(speed);
                }
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onNewVideoLayout(IVLCVout vlcVout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {

    }

    /**
     * Static, so it holds no reference to the view. It forwards four LibVLC event types as strings
     * of the same names and ignores all others.
     */
    private static class MySwPlayerListener implements MediaPlayer.EventListener {
        @Override
        public void onEvent(MediaPlayer.Event event) {
            switch (event.type) {
                case MediaPlayer.Event.EndReached:
                    InterfaceUtils.sendVideoEvent(new String[]{"EndReached"});
                    break;
                case MediaPlayer.Event.Playing:
                    InterfaceUtils.sendVideoEvent(new String[]{"Playing"});
                    break;
                case MediaPlayer.Event.EncounteredError:
                    InterfaceUtils.sendVideoEvent(new String[]{"EncounteredError"});
                    break;
                case MediaPlayer.Event.PositionChanged:
                    InterfaceUtils.sendVideoEvent(new String[]{"PositionChanged"});
                    break;
                default:
                    break;
            }
        }
    }
}
