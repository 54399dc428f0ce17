/*
 * Runs a media-browser service that mirrors an in-app player with a media session and a foreground
 * notification. Each start intent with an action first goes to handleIntentActiviy, which forwards
 * play, pause, previous and next to the app as four-string "PLAY" events, or opens the library
 * page when Globals.sVD is null. Then initMediaSession creates a session if needed, and
 * handleIntentService drives that session's transport controls. The session callbacks rebuild the
 * notification on play and pause and tear everything down on stop. Headset presses are counted
 * through a shared Handler and clickRunnable to pick play, next or previous.
 */
package com.pelvevex.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.media.MediaBrowserServiceCompat;
import androidx.media.session.MediaButtonReceiver;

import com.pelvevex.congancand.R;
import com.pelvevex.libs.utils.InterfaceUtils;
import com.pelvevex.libs.utils.Utils;

import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class MediaPlayerService extends MediaBrowserServiceCompat {
    /**
     * The lowercase actions come from notification buttons and reach both the app and the session;
     * the *_FROM_ACTIVITY actions only drive the session or stop the service.
     */
    public static final String ACTION_PLAY = "action_play";
    public static final String ACTION_PAUSE = "action_pause";
    public static final String ACTION_PREVIOUS = "action_previous";
    public static final String ACTION_NEXT = "action_next";
    /**
     * In the shown code this is used only as the stop button's title and is never matched as an
     * intent action.
     */
    public static final String ACTION_STOP = "ACTION_STOP";
    public static final String ACTION_PLAY_FROM_ACTIVITY = "ACTION_PLAY_FROM_ACTIVITY";
    public static final String ACTION_PAUSE_FROM_ACTIVITY = "ACTION_PAUSE_FROM_ACTIVITY";
    public static final String ACTION_STOP_FROM_ACTIVITY = "ACTION_STOP_FROM_ACTIVITY";
    /**
     * The same id is passed to startForeground in buildNotification and in stopservice, so each
     * call replaces the one notification in place.
     */
    private final int NOTI_ID = 4541;
    private static final String CHANNEL_ID = "9x_video_player_channel";
    private static final CharSequence name = "Video Player 9xgeneration";
    private static final String description = "Media playback controls";
    /**
     * Null until the first start intent with an action, and null again after stopservice; the
     * intent and notification paths check it before use.
     */
    private MediaSessionCompat mMediaSession;
    private PlaybackStateCompat.Builder mStateBuilder;

    /**
     * Presses counted since the last evaluation; clickRunnable reads it and resets it to zero.
     */
    private int clickCount = 0;
    /**
     * Created in onCreate, so handlePhoneSet and stopservice depend on onCreate having run first.
     */
    Handler handler;

    @Override
    public void onCreate() {
        super.onCreate();
        // The no-argument Handler binds to the looper of the thread running onCreate, the main
        // thread for a service, so clickRunnable runs there.
        handler = new Handler();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Turns the intent's action into transport-control calls, which loop back into the session
     * callback set in initMediaSession; play and pause end up rebuilding the notification.
     * Matching ignores case, and since the constants all differ, at most one branch runs.
     */
    private void handleIntentService(Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
        String action = intent.getAction();
        // mMediaSession is null here only if initMediaSession failed to create it; in that case
        // the action is dropped.
        if (action.equalsIgnoreCase(ACTION_PLAY)) {
            if (mMediaSession != null) {
                mMediaSession.getController().getTransportControls().play();
            }
        }
        if (action.equalsIgnoreCase(ACTION_PAUSE)) {
            if (mMediaSession != null) {
                mMediaSession.getController().getTransportControls().pause();
            }
        }
        if (action.equalsIgnoreCase(ACTION_PREVIOUS)) {
            if (mMediaSession != null) {
                mMediaSession.getController().getTransportControls().skipToPrevious();
            }
        }
        if (action.equalsIgnoreCase(ACTION_NEXT)) {
            if (mMediaSession != null) {
                mMediaSession.getController().getTransportControls().skipToNext();
            }
        }

        /////FROM ACTIVITY
        if (action.equalsIgnoreCase(ACTION_PLAY_FROM_ACTIVITY)) {
            if (mMediaSession != null) {
                mMediaSession.getController().getTransportControls().play();
            }
        }
        if (action.equalsIgnoreCase(ACTION_PAUSE_FROM_ACTIVITY)) {
            if (mMediaSession != null) {
                mMediaSession.getController().getTransportControls().pause();
            }
        }
        // Stop from the app skips the session callback and tears down directly, passing the bare
        // notification from buildStop to stopservice.
        if (action.equalsIgnoreCase(ACTION_STOP_FROM_ACTIVITY)) {
            stopservice(buildStop().build());
        }
    }

    /**
     * Called first in onStartCommand, before the session is set up; the *_FROM_ACTIVITY actions
     * match nothing in sendEvent, so they are not echoed back to the app.
     */
    private void handleIntentActiviy(Intent intent) {
        String action = intent.getAction();
        if (action != null) {
            sendEvent(action);
        }
    }

    /**
     * The second element selects the command: "0" play, "1" pause, "2" previous, "3" next, while
     * the last two are always "1". When Globals.sVD is null, nothing is sent and the library page
     * opens instead. Unknown actions are ignored.
     */
    private void sendEvent(@NonNull String action) {
        if (action.equalsIgnoreCase(ACTION_PLAY)) {
            if (Globals.sVD == null) {
                ReplaceTo.libraryPage(this);
                return;
            }
            InterfaceUtils.sendEvent(new String[]{"PLAY", "0", "1", "1"});
        } else if (action.equalsIgnoreCase(ACTION_PAUSE)) {
            if (Globals.sVD == null) {
                ReplaceTo.libraryPage(this);
                return;
            }
            InterfaceUtils.sendEvent(new String[]{"PLAY", "1", "1", "1"});
        } else if (action.equalsIgnoreCase(ACTION_PREVIOUS)) {
            if (Globals.sVD == null) {
                ReplaceTo.libraryPage(this);
                return;
            }
            InterfaceUtils.sendEvent(new String[]{"PLAY", "2", "1", "1"});
        } else if (action.equalsIgnoreCase(ACTION_NEXT)) {
            if (Globals.sVD == null) {
                ReplaceTo.libraryPage(this);
                return;
            }
            InterfaceUtils.sendEvent(new String[]{"PLAY", "3", "1", "1"});
        }
    }

    /**
     * Each button targets this service with its own action string, so a tap comes back through
     * onStartCommand. All buttons share request code 1, but their actions differ, so the intents
     * do not compare equal and each keeps its own PendingIntent.
     */
    private NotificationCompat.Action generateAction(int icon, String title, String action) {
        Intent intent = new Intent(getApplicationContext(), MediaPlayerService.class);
        intent.setAction(action);
        PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 1, intent, PendingIntent.FLAG_IMMUTABLE);
        return new NotificationCompat.Action.Builder(icon, title, pendingIntent).build();
    }

    /**
     * Shows the playback notification and pushes metadata to the session. A button titled "Play"
     * (built by onPlay) reports STATE_PLAYING; any other title reports STATE_PAUSED. When
     * Globals.isItemExist is false, nothing is shown, and the service stops only if the
     * "TURN_OFF_BACKGROUND_VIDEO" preference is set. Any exception or out-of-memory error also
     * stops it.
     */
    private void buildNotification(NotificationCompat.Action playPauseButton) {
        try {
            if (Globals.isItemExist(getApplicationContext())) {
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID);

                notificationBuilder.setVisibility(Notification.VISIBILITY_PUBLIC)
                        .setSmallIcon(R.drawable.ic_play)
                        .setContentTitle(Globals.getInstance().mNotiItem.mDisplayName)
                        .setContentText(Globals.getInstance().mNotiItem.mTime + " - " + Globals.getInstance().mNotiItem.mArtist)
                        .setOngoing(false)
                        .setAutoCancel(true);

                // MediaStyle is skipped on API 21 and 22 for one manufacturer, matched by a
                // lowercased substring of Build.MANUFACTURER. The plain notification still gets
                // all four actions.
                boolean isHuaweiNotification = (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1)
                        && Build.MANUFACTURER != null
                        && Build.MANUFACTURER.toLowerCase(Locale.getDefault()).contains("huawei");

                if (!isHuaweiNotification && mMediaSession != null) {
                    // The compact-view indices follow the order of the addAction calls below: 1 is
                    // play/pause, 2 is next and 3 is stop, so previous (index 0) is hidden when
                    // collapsed.
                    notificationBuilder.setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                            .setMediaSession(mMediaSession.getSessionToken())
                            .setShowActionsInCompactView(1, 2, 3)
                            .setShowCancelButton(false));
                }

                notificationBuilder.addAction(generateAction(android.R.drawable.ic_media_previous, "Previous", ACTION_PREVIOUS));
                notificationBuilder.addAction(playPauseButton);
                notificationBuilder.addAction(generateAction(android.R.drawable.ic_media_next, "Next", ACTION_NEXT));
                notificationBuilder.addAction(addActionStop());
                // Tapping the notification body fires the same intent as the play/pause button.
                notificationBuilder.setContentIntent(playPauseButton.getActionIntent());

                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // The channel is only created on API 26 and above, where this always resolves to
                // IMPORTANCE_LOW.
                int importance = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? NotificationManager.IMPORTANCE_LOW : NotificationManager.IMPORTANCE_NONE;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager != null) {
                    // The platform allows re-creating a channel with an existing id; the call does
                    // not reset the importance the user has set.
                    NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
                    channel.setDescription(description);
                    channel.setShowBadge(false);

                    notificationManager.createNotificationChannel(channel);
                }

                notificationBuilder.setLargeIcon(Globals.sIconBitmap);

                Notification notification = notificationBuilder.build();
                // Keeps the service in the foreground under NOTI_ID, so every play or pause
                // replaces the previous notification in place.
                startForeground(NOTI_ID, notification);

                // Example: onPause passes a button titled "Pause", so the session reports
                // STATE_PAUSED.
                int state = playPauseButton.getTitle().toString().equals("Play") ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED;
                updateMediaSessionMetaData(Globals.sIconBitmap, state);
            } else {
                if (Utils.getBooleanPreferences(getApplicationContext(), "TURN_OFF_BACKGROUND_VIDEO")) {
                    stopservice(buildStop().build());
                }
            }
        } catch (Exception | OutOfMemoryError ignored) {
            stopservice(buildStop().build());
        }
    }

    /**
     * Builds a minimal notification on the same channel, with no title, text or actions. It is
     * used only as the argument to stopservice, and it repeats the channel setup so that it works
     * even if buildNotification never ran.
     */
    private NotificationCompat.Builder buildStop() {
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID);
        notificationBuilder.setVisibility(Notification.VISIBILITY_PUBLIC)
                .setOngoing(false)
                .setAutoCancel(true);
        boolean isHuaweiNotification = (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1)
                && Build.MANUFACTURER != null
                && Build.MANUFACTURER.toLowerCase(Locale.getDefault()).contains("huawei");
        if (!isHuaweiNotification && mMediaSession != null) {
            notificationBuilder.setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                    .setMediaSession(mMediaSession.getSessionToken())
                    .setShowCancelButton(false));
        }
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        int importance = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? NotificationManager.IMPORTANCE_LOW : NotificationManager.IMPORTANCE_NONE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager != null) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);
            channel.setShowBadge(false);

            notificationManager.createNotificationChannel(channel);
        }
        return notificationBuilder;
    }

    /**
     * Unlike the other buttons, stop goes through MediaButtonReceiver as a media-button
     * PendingIntent for ACTION_STOP, not straight to an action string of this service.
     */
    private NotificationCompat.Action addActionStop() {
        PendingIntent pendingIntent = MediaButtonReceiver.buildMediaButtonPendingIntent(getApplicationContext(), PlaybackStateCompat.ACTION_STOP);
        return new NotificationCompat.Action.Builder(android.R.drawable.ic_menu_close_clear_cancel, ACTION_STOP, pendingIntent).build();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Order matters: the app is told first, then the session is created or recreated, so
        // handleIntentService has a session to drive. Intents without an action, including a null
        // intent, skip all three steps.
        if (intent != null && intent.getAction() != null) {
            handleIntentActiviy(intent);
            initMediaSession();
            handleIntentService(intent);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * A new session is built only when none exists or the current one is inactive; an active
     * session is reused. Creation errors are printed and swallowed, and setSessionToken runs only
     * while the service has no token yet.
     */
    private void initMediaSession() {
        if (mMediaSession == null || !mMediaSession.isActive()) {
            try {
                mMediaSession = new MediaSessionCompat(getApplicationContext(), "9x video player session");
                mStateBuilder = new PlaybackStateCompat.Builder()
                        .setActions(PlaybackStateCompat.ACTION_STOP |
                                PlaybackStateCompat.ACTION_PLAY |
                                PlaybackStateCompat.ACTION_PAUSE |
                                PlaybackStateCompat.ACTION_SKIP_TO_NEXT |
                                PlaybackStateCompat.ACTION_PLAY_PAUSE |
                                PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS);
                mMediaSession.setPlaybackState(mStateBuilder.build());
                mMediaSession.setActive(true);
                mMediaSession.setCallback(new MediaSessionCompat.Callback() {
                    @Override
                    public void onPlay() {
                        super.onPlay();
                        // Rebuilding with a pause icon titled "Play" marks the session as playing,
                        // and a tap on that button sends ACTION_PAUSE.
                        MediaPlayerService.this.buildNotification(generateAction(android.R.drawable.ic_media_pause, "Play", ACTION_PAUSE));
                    }

                    @Override
                    public void onPause() {
                        super.onPause();
                        // Mirror of onPlay: a play icon titled "Pause" reports the paused state,
                        // and a tap sends ACTION_PLAY.
                        MediaPlayerService.this.buildNotification(generateAction(android.R.drawable.ic_media_play, "Pause", ACTION_PLAY));
                    }

                    @Override
                    public void onSkipToNext() {
                        super.onSkipToNext();
                    }

                    @Override
                    public void onStop() {
                        super.onStop();
                        stopservice(buildStop().build());
                    }

                    @Override
                    public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
                        // Only key-up events are acted on, and the intent is still passed to super
                        // afterwards. requireNonNull throws if the intent carries no KeyEvent.
                        if (Intent.ACTION_MEDIA_BUTTON.equals(mediaButtonEvent.getAction())) {
                            KeyEvent event = mediaButtonEvent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                            Objects.requireNonNull(event);
                            if (event.getAction() == KeyEvent.ACTION_UP) {
                                if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY || event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PAUSE
                                        || event.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK || event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                                    // Play, pause, headset-hook and play/pause keys all go through
                                    // the press counter instead of straight to the app.
                                    MediaPlayerService.this.handlePhoneSet();
                                } else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_NEXT) {
                                    MediaPlayerService.this.sendEvent(ACTION_NEXT);
                                } else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
                                    MediaPlayerService.this.sendEvent(ACTION_PREVIOUS);
                                }
                            }
                        }
                        return super.onMediaButtonEvent(mediaButtonEvent);
                    }
                });

                if (getSessionToken() == null) {
                    setSessionToken(mMediaSession.getSessionToken());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Counts headset button presses; after a short pause, 1 = play, 2 = next, 3+ = previous
    private void handlePhoneSet() {
        // Each press restarts the 500 ms wait, so a burst is evaluated once, 500 ms after its last
        // press. Example: three presses 200 ms apart give one clickRunnable run with clickCount 3,
        // which sends ACTION_PREVIOUS.
        clickCount++;
        handler.removeCallbacks(clickRunnable);
        handler.postDelayed(clickRunnable, 500);
    }

    Runnable clickRunnable = new Runnable() {
        @Override
        public void run() {
            if (clickCount == 1) {
                sendEvent(ACTION_PLAY);
            } else if (clickCount == 2) {
                sendEvent(ACTION_NEXT);
            } else if (clickCount >= 3) {
                sendEvent(ACTION_PREVIOUS);
            }
            // The reset happens after every evaluation, so the next burst starts counting from
            // zero.
            clickCount = 0;
        }
    };

    /**
     * Publishes the current item to the session. The artist slot holds "time - artist", the
     * duration is derived from mTime by Utils.convertHoursToMilisecond, and the playback state is
     * rebuilt with position 0 and speed 0, replacing mStateBuilder. Failures, including
     * out-of-memory from the bitmap, are printed and ignored.
     */
    private void updateMediaSessionMetaData(Bitmap bitmap, int state) {
        MediaMetadataCompat.Builder metadataBuilder = new MediaMetadataCompat.Builder();
        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, Globals.getInstance().mNotiItem.mTime + " - " + Globals.getInstance().mNotiItem.mArtist)
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, Globals.getInstance().mNotiItem.mDisplayName)
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, Globals.getInstance().mNotiItem.mDisplayName)
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, Utils.convertHoursToMilisecond(Globals.getInstance().mNotiItem.mTime))
                .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, bitmap);

        mStateBuilder = new PlaybackStateCompat.Builder()
                .setActions(PlaybackStateCompat.ACTION_STOP |
                        PlaybackStateCompat.ACTION_PLAY |
                        PlaybackStateCompat.ACTION_PAUSE |
                        PlaybackStateCompat.ACTION_SKIP_TO_NEXT |
                        PlaybackStateCompat.ACTION_PLAY_PAUSE |
                        PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS)
                .setState(state, 0L, 0);
        try {
            mMediaSession.setPlaybackState(mStateBuilder.build());
            mMediaSession.setMetadata(metadataBuilder.build());
        } catch (OutOfMemoryError | Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tears down in a fixed order: on API 26 and above it first re-enters the foreground with the
     * given notification, then removes the notification, cancels any pending headset evaluation,
     * releases and clears the session, and stops the service.
     */
    private void stopservice(@NonNull Notification notification) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(NOTI_ID, notification);
        }
        stopForeground(true);
        handler.removeCallbacks(clickRunnable);
        if (mMediaSession != null) {
            mMediaSession.release();
            mMediaSession = null;
        }
        stopSelf();
    }

    @Nullable
    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, Bundle rootHints) {
        return null;
    }

    @Override
    public void onLoadChildren(@NonNull String parentId, @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {

    }
}
