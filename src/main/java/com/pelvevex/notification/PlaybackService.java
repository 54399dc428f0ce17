/*
 * Runs background media playback as a media3 session service. One ExoPlayer is wrapped in a
 * ForwardingPlayer that always offers next and previous, and a single MediaSession on that wrapper
 * is handed to every controller. Audio focus is requested whenever playWhenReady turns true and
 * abandoned on task removal or destroy. Focus loss pauses playback, and only a pause from a
 * transient loss is resumed on regaining focus.
 */
package com.pelvevex.notification;

import android.app.PendingIntent;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.common.ForwardingPlayer;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.session.MediaSession;
import androidx.media3.session.MediaSessionService;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.pelvevex.libs.utils.InterfaceUtils;
import com.pelvevex.main.VideoActivity;

import java.util.List;
import java.util.stream.Collectors;

public class PlaybackService extends MediaSessionService implements MediaSession.Callback {
    private MediaSession mediaSession;
    private final AudioAttributes attributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build();
    /**
     * Rebuilt on every focus request so releaseAudioFocus abandons the latest one; null until the
     * first request on API 26+.
     */
    private AudioFocusRequest focusRequest;
    private AudioManager audioManager;

    @Override
    public void onCreate() {
        super.onCreate();
        audioManager = (AudioManager) getApplicationContext().getSystemService(AUDIO_SERVICE);
        // Built only when no player is set yet; the listener that drives focus requests is
        // attached only to this new player.
        if (playerInstance == null) {
            playerInstance = new ExoPlayer.Builder(this).build();
            playerInstance.addListener(playerListener);
        }
        // Always expose next/previous so the notification shows those buttons; they are forwarded to the video screen
        player = new ForwardingPlayer(playerInstance) {
            @NonNull
            @Override
            public Commands getAvailableCommands() {
                // Adds both seek commands to whatever the wrapped player reports, so they stay
                // available even when it would not offer them.
                return getWrappedPlayer().getAvailableCommands().buildUpon().add(COMMAND_SEEK_TO_NEXT).add(COMMAND_SEEK_TO_PREVIOUS).build();
            }

            @Override
            public boolean isCommandAvailable(int command) {
                return playerInstance.isCommandAvailable(command) || command == COMMAND_SEEK_TO_NEXT || command == COMMAND_SEEK_TO_PREVIOUS;
            }

            @Override
            public void seekToNext() {
                // Sends the one-element array {"NEXT"} to InterfaceUtils.sendVideoEvent, then lets
                // the wrapped player seek as well; previous does the same with "PRE".
                InterfaceUtils.sendVideoEvent(new String[]{"NEXT"});
                playerInstance.seekToNext();
            }

            @Override
            public void seekToPrevious() {
                InterfaceUtils.sendVideoEvent(new String[]{"PRE"});
                playerInstance.seekToPrevious();
            }
        };
        if (mediaSessionInstance == null) {
            // The session wraps the forwarding player, not the raw one, so controllers and the
            // notification see the added commands; this service handles its callbacks.
            mediaSessionInstance = new MediaSession.Builder(this, player).setSessionActivity(getMainIntent()).setCallback(this).build();
        }
        mediaSession = mediaSessionInstance;
    }

    private PendingIntent getMainIntent() {
        Intent intent = new Intent(this, VideoActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // SINGLE_TOP reuses a VideoActivity already on top instead of stacking another; IMMUTABLE
        // is required on newer Android, and UPDATE_CURRENT replaces the extras of an existing
        // request-code-0 intent.
        return PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public MediaSession onGetSession(@NonNull MediaSession.ControllerInfo controllerInfo) {
        // Every controller gets the same session; it is null once onDestroy has run.
        return mediaSession;
    }

    @Override
    public ListenableFuture<List<MediaItem>> onAddMediaItems(@NonNull MediaSession mediaSession, @NonNull MediaSession.ControllerInfo controller, @NonNull List<MediaItem> mediaItems) {
        // Copies each item with its URI set to its mediaId, so a controller that sends only an id,
        // such as a file path, gets an item the player can load; list order is kept.
        return Futures.immediateFuture(mediaItems.stream().map(mediaItem -> mediaItem.buildUpon().setUri(mediaItem.mediaId).build()).collect(Collectors.toList()));
    }

    @Override
    public void onTaskRemoved(@Nullable Intent rootIntent) {
        Player player = mediaSession.getPlayer();
        if (player.getPlayWhenReady()) {
            player.pause();
        }
        // pause() clears playWhenReady, so a task removed mid-playback also passes this check and
        // the service stops.
        if (!player.getPlayWhenReady() || player.getMediaItemCount() == 0 || player.getPlaybackState() == Player.STATE_ENDED) {
            stopSelf();
        }
        releaseAudioFocus();
    }

    @Override
    public void onDestroy() {
        // Releases the player before the session that wraps it; afterwards onGetSession returns
        // null.
        mediaSession.getPlayer().release();
        mediaSession.release();
        mediaSession = null;
        super.onDestroy();
        releaseAudioFocus();
    }

    /**
     * True only between a pause caused by a transient focus loss and the next focus gain.
     */
    private boolean isPauseFromLoss = false;

    private final Player.Listener playerListener = new Player.Listener() {
        @Override
        public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
            // Each switch to play requests focus again; a switch to pause requests nothing.
            if (playWhenReady) {
                setupAndRequestAudioFocus();
            }
            Player.Listener.super.onPlayWhenReadyChanged(playWhenReady, reason);
        }
    };

    private void setupAndRequestAudioFocus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Accepting delayed gain lets the system grant focus later through the listener
            // instead of at once.
            focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN).setAudioAttributes(attributes).setAcceptsDelayedFocusGain(true).setOnAudioFocusChangeListener(focusChangeListener).build();
            audioManager.requestAudioFocus(focusRequest);
        } else {
            audioManager.requestAudioFocus(focusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    private void releaseAudioFocus() {
        // Exceptions are ignored so a failed abandon cannot interrupt task removal or teardown.
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                audioManager.abandonAudioFocus(focusChangeListener);
            } else {
                // Null when play was never requested on API 26+, so there is nothing to abandon.
                if (focusRequest != null) {
                    audioManager.abandonAudioFocusRequest(focusRequest);
                }
            }
        } catch (Exception ignored) {

        }
    }

    private final AudioManager.OnAudioFocusChangeListener focusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // Values not listed, such as a duckable loss, take no action.
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    // Resumes only after a transient-loss pause; focus regained after a permanent
                    // loss or a user pause leaves playback stopped.
                    if (isPauseFromLoss) {
                        player.play();
                        isPauseFromLoss = false;
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    // A permanent loss pauses without setting the flag, so a later gain does not
                    // resume.
                    if (player.isPlaying()) {
                        player.pause();
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    if (player.isPlaying()) {
                        player.pause();
                        isPauseFromLoss = true;
                    }
                    break;
            }
        }
    };

    /**
     * Assigned in onCreate and reused by mediaSession; these are instance fields, so each service
     * instance builds its own.
     */
    private MediaSession mediaSessionInstance;
    private Player playerInstance;
    private Player player;
}
