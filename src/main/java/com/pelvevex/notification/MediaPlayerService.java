/*
 * Runs media playback controls as a foreground service that keeps a playback notification and a
 * media session in step with the app's player. Every started intent goes through onStartCommand.
 * Its action is first forwarded to the app through sendEvent and sendData, then a session is
 * created if needed, then handleIntentService turns the action into session transport calls. The
 * session callbacks onPlay and onPause rebuild the notification through buildNotification, and
 * onStop and the stop actions end everything through stopservice. The session, the press counter
 * and the handler are shared fields: onCreate must create the handler before any headset press is
 * counted, and stopservice releases the session and clears it to null.
 */
package com.pelvevex.notification;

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
import com.pelvevex.model.ItemModel;
import com.pelvevex.utils.Globals;
import com.pelvevex.utils.ReplaceTo;

import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class MediaPlayerService extends MediaBrowserServiceCompat {

    /**
     * Shared by the playback and stop notification builders and by the channel created on Android
     * 8.0 and later, so both notifications post to one channel.
     */
    private static final String CHANNEL_ID = "9x video player";
    public static final String ACTION_PLAY = "action_play";
    public static final String ACTION_PAUSE = "action_pause";
    public static final String ACTION_PREVIOUS = "action_previous";
    public static final String ACTION_NEXT = "action_next";
    public static final String ACTION_PLAY_FROM_ACTIVITY = "ACTION_PLAY_FROM_ACTIVITY";
    public static final String ACTION_PAUSE_FROM_ACTIVITY = "ACTION_PAUSE_FROM_ACTIVITY";
    public static final String ACTION_FF = "ACTION_FF";
    public static final String ACTION_REW = "ACTION_REW";
    public static final String ACTION_STOP = "ACTION_STOP";
    public static final String ACTION_STOP_FROM_ACTIVITY = "ACTION_STOP_FROM_ACTIVITY";
    private static final CharSequence name = "Video Player 9xgeneration";
    private static final String description = "Media playback controls";
    /**
     * The same id is used in buildNotification and stopservice, so the stop notification replaces
     * the playback one instead of adding a second.
     */
    private final int NOTI_ID = 451;
    /**
     * Replaced on each initMediaSession and each updateMediaSessionMetaData call, so it holds only
     * the most recent state.
     */
    private PlaybackStateCompat.Builder mStateBuilder;
    /**
     * Null until initMediaSession succeeds, and set back to null by stopservice; most paths check
     * for null before using it.
     */
    private MediaSessionCompat mMediaSession;
    /**
     * Number of headset or play/pause key releases in the current 500 ms window; handlePhoneSet
     * raises it and pressRunnable resets it to 0.
     */
    private int pressCount = 0;
    // The session's state at the first press, read before the framework's own play/pause handling
    // of the same key (300 ms after key down) changes it.
    private boolean playingAtFirstPress;
    /**
     * Set in onCreate; handlePhoneSet and stopservice both use it, so it must exist before the
     * first intent arrives.
     */
    Handler handler;
    // Headset button presses within the delay: 1 = play/pause, 2 = next, 3+ = previous
    Runnable pressRunnable = () -> {
        // Runs 500 ms after the last press. For example, two presses 300 ms apart leave pressCount
        // at 2, because the second press cancels the pending run, and this sends ACTION_NEXT.
        if (pressCount == 1) {
            sendEvent(playingAtFirstPress ? ACTION_PAUSE : ACTION_PLAY);
        } else if (pressCount == 2) {
            sendEvent(ACTION_NEXT);
        } else if (pressCount >= 3) {
            sendEvent(ACTION_PREVIOUS);
        }
        // Resetting lets the next press start a new count and read the session state again.
        pressCount = 0;
    };

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler();
    }

    @Nullable
    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, @Nullable Bundle rootHints) {
        // Returning null refuses every media browser client, so the service only publishes its
        // session and never serves browsing.
        return null;
    }

    @Override
    public void onLoadChildren(@NonNull String parentId, @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {

    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Each branch returns only when a session exists. With a null session the action falls through
     * the remaining checks, which cannot match, so nothing happens. Matching ignores case.
     * ACTION_REW and ACTION_STOP have no branch here.
     */
    private void handleIntentService(Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }

        String action = intent.getAction();
        if (action.equalsIgnoreCase(ACTION_PLAY)) {
            if (mMediaSession != null) {
                mMediaSession.getController().getTransportControls().play();
                return;
            }
        }
        if (action.equalsIgnoreCase(ACTION_PAUSE)) {
            if (mMediaSession != null) {
                mMediaSession.getController().getTransportControls().pause();
                return;
            }
        }
        if (action.equalsIgnoreCase(ACTION_PREVIOUS)) {
            if (mMediaSession != null) {
                mMediaSession.getController().getTransportControls().skipToPrevious();
                return;
            }
        }
        if (action.equalsIgnoreCase(ACTION_NEXT)) {
            if (mMediaSession != null) {
                mMediaSession.getController().getTransportControls().skipToNext();
                return;
            }
        }
        // When the player page is not showing and a video listener is registered, the listener
        // gets its own PLAY event before the session is told to play.
        if (action.equalsIgnoreCase(ACTION_PLAY_FROM_ACTIVITY)) {
            if (mMediaSession != null) {
                if (!Globals.isVideoPlayerPage()) {
                    if (InterfaceUtils.mVideoListener != null) {
                        InterfaceUtils.sendVideoEvent(new String[]{"PLAY", "1", "1", "1"});
                    }
                }
                mMediaSession.getController().getTransportControls().play();
                return;
            }
        }
        if (action.equalsIgnoreCase(ACTION_PAUSE_FROM_ACTIVITY)) {
            if (mMediaSession != null) {
                mMediaSession.getController().getTransportControls().pause();
                return;
            }
        }
        if (action.equalsIgnoreCase(ACTION_FF)) {
            if (mMediaSession != null) {
                mMediaSession.getController().getTransportControls().fastForward();
                return;
            }
        }
        // The only branch that works without a session, since stopservice tolerates a null
        // session.
        if (action.equalsIgnoreCase(ACTION_STOP_FROM_ACTIVITY)) {
            stopservice(buildStop().build());
            return;
        }
    }

    /**
     * Runs before handleIntentService for every action intent, so the app hears about the action
     * before the session reacts; sendEvent ignores actions it does not know.
     */
    private void handleIntentActiviy(Intent intent) {
        String action = intent.getAction();
        if (action != null) {
            sendEvent(action);
        }
    }

    /**
     * Only five actions are handled, each as a PLAY array that differs only in its second element
     * (0, 1, 2, 3 or 5). Any other action, including the FROM_ACTIVITY ones and ACTION_STOP, does
     * nothing. When Globals.sVD is null, the library page is opened instead of sending the event.
     */
    private void sendEvent(String action) {
        if (action.equalsIgnoreCase(ACTION_PLAY)) {
            if (Globals.sVD == null) {
                ReplaceTo.libraryPage(this);
            } else {
                sendData(new String[]{"PLAY", "0", "1", "1"});
            }
        } else if (action.equalsIgnoreCase(ACTION_PAUSE)) {
            if (Globals.sVD == null) {
                ReplaceTo.libraryPage(this);
            } else {
                sendData(new String[]{"PLAY", "1", "1", "1"});
            }
        } else if (action.equalsIgnoreCase(ACTION_PREVIOUS)) {
            if (Globals.sVD == null) {
                ReplaceTo.libraryPage(this);
            } else {
                sendData(new String[]{"PLAY", "2", "1", "1"});
            }
        } else if (action.equalsIgnoreCase(ACTION_NEXT)) {
            if (Globals.sVD == null) {
                ReplaceTo.libraryPage(this);
            } else {
                sendData(new String[]{"PLAY", "3", "1", "1"});
            }
        } else if (action.equalsIgnoreCase(ACTION_FF)) {
            if (Globals.sVD == null) {
                ReplaceTo.libraryPage(this);
            } else {
                sendData(new String[]{"PLAY", "5", "1", "1"});
            }
        }

    }

    /**
     * The same array goes to the video listener while the player page is showing, and to the
     * general event path otherwise.
     */
    private void sendData(String[] action) {
        if (Globals.isVideoPlayerPage()) {
            InterfaceUtils.sendVideoEvent(action);
        } else {
            InterfaceUtils.sendEvent(action);
        }
    }

    /**
     * Every button uses request code 1 and this service. The PendingIntents still stay distinct
     * because the intent action is part of intent matching. FLAG_IMMUTABLE is required for
     * PendingIntents on Android 12 and later.
     */
    private NotificationCompat.Action generateAction(int icon, String title, String intentAction) {
        Intent intent = new Intent(getApplicationContext(), MediaPlayerService.class);
        intent.setAction(intentAction);
        PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 1,
                intent, PendingIntent.FLAG_IMMUTABLE);
        return new NotificationCompat.Action.Builder(icon, title, pendingIntent).build();
    }

    /**
     * Called from onPlay and onPause with the toggle button to show. With no current item it only
     * stops the service when the TURN_OFF_BACKGROUND_VIDEO preference is set. Any exception or
     * out-of-memory error while building also stops the service.
     */
    private void buildNotification(NotificationCompat.Action action) {
        try {
            if (Globals.isItemExist(getApplicationContext())) {
                ItemModel model = Globals.getInstance().mNotiItem;
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID);
                notificationBuilder.setSmallIcon(R.drawable.ic_play) // do not replace this icon with custom color logo
                        .setContentTitle(model.mDisplayName)
                        .setDeleteIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(getApplicationContext(), PlaybackStateCompat.ACTION_STOP));

                // Type 2 items show only the artist; every other type shows the time, a dash and
                // the artist.
                if (model.mMusicType == 2) {
                    notificationBuilder.setContentText(model.mArtist);
                } else {
                    notificationBuilder.setContentText(model.mTime + " - " + model.mArtist);
                }

                // On Android 5.0 and 5.1 devices that match this manufacturer check, no MediaStyle
                // is applied and the plain action list is shown.
                boolean isHuaweiLollipop = (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1)
                        && (Build.MANUFACTURER != null && Build.MANUFACTURER.toLowerCase(Locale.getDefault()).contains("huawei"));
                androidx.media.app.NotificationCompat.MediaStyle mediaStyle = null;
                if (!isHuaweiLollipop && mMediaSession != null) {
                    // The compact indexes follow the order actions are added below. For other
                    // types there are five actions (0 stop, 1 previous, 2 play/pause, 3 next, 4
                    // ff), so 2, 3, 4 shows play/pause, next and ff. Type 2 has four actions, so
                    // 0, 1, 2 shows stop, previous and play/pause.
                    if (model.mMusicType != 2) {
                        mediaStyle = new androidx.media.app.NotificationCompat.MediaStyle()
                                .setShowActionsInCompactView(2, 3, 4).setShowCancelButton(false);
                    } else {
                        mediaStyle = new androidx.media.app.NotificationCompat.MediaStyle()
                                .setShowActionsInCompactView(0, 1, 2).setShowCancelButton(false);
                    }
                }
                //add action to notification

                notificationBuilder.addAction(addActionStop());
                notificationBuilder.addAction(generateAction(android.R.drawable.ic_media_previous, "Previous", ACTION_PREVIOUS));
                notificationBuilder.addAction(action);
                // Type 2 gets one more button, labelled Next with the rotate icon, and no ff,
                // which is why its compact view must stop at index 2.
                if (model.mMusicType != 2) {
                    notificationBuilder.addAction(generateAction(android.R.drawable.ic_media_next, "Next", ACTION_NEXT));
                    notificationBuilder.addAction(generateAction(android.R.drawable.ic_media_ff, "ff", ACTION_FF));
                } else {
                    notificationBuilder.addAction(generateAction(android.R.drawable.ic_menu_rotate, "Next", ACTION_NEXT));
                }

                // Tapping the notification opens the video page for most types and the web view
                // page for type 2. FLAG_UPDATE_CURRENT makes an existing request-code-0
                // PendingIntent carry the newest intent's extras.
                Intent intentback = model.mMusicType != 2 ? ReplaceTo.getVideoPageIntent(this) : ReplaceTo.getWebviewIntent(this);
                PendingIntent pendingIntentback =
                        PendingIntent.getActivity(this, 0, intentback, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                notificationBuilder.setContentIntent(pendingIntentback);


                NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // The importance is used only inside the Android 8.0+ branch. Creating a channel
                // that already exists does not change its importance, so repeated calls are
                // harmless.
                int importance = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? NotificationManager.IMPORTANCE_LOW : NotificationManager.IMPORTANCE_NONE;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (mNotificationManager != null) {
                        NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, name, importance);
                        notificationChannel.setDescription(description);
                        notificationChannel.setShowBadge(false);
                        notificationChannel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                        mNotificationManager.createNotificationChannel(notificationChannel);
                    }

                }

                // The same bitmap is also passed as album art to the session metadata just below.
                notificationBuilder.setLargeIcon(Globals.sIconBitmap);
                // Requires a non-null action title, otherwise the NullPointerException reaches the
                // catch below and stops the service. onPlay passes the title "Play", onPause "Pause".
                int state = Objects.requireNonNull(action.getTitle()).toString().equals("Play") ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED;
                // The session state is updated before startForeground, so lock-screen and system
                // controls match the notification being posted.
                updateMediaSessionMetaData(Globals.sIconBitmap, state);

                if (mediaStyle != null)
                    notificationBuilder.setStyle(mediaStyle);
                notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                // Repeated calls with the same id update the existing foreground notification
                // rather than posting a new one.
                startForeground(NOTI_ID, notificationBuilder.build());
            } else {
                //check for turn off background video
                if (Utils.getBooleanPreferences(getApplicationContext(), "TURN_OFF_BACKGROUND_VIDEO")) {
                    stopservice(buildStop().build());
                }
            }
        } catch (Exception | OutOfMemoryError exception) {
            stopservice(buildStop().build());
        }
    }

    /**
     * Builds a content-less, dismissible notification used only as the argument to stopservice. It
     * also creates the channel so the notification can be posted on Android 8.0 and later.
     */
    private NotificationCompat.Builder buildStop() {
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID);
        notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setOngoing(false)
                .setAutoCancel(true);

        boolean isHuaweiLollipop = (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1)
                && (Build.MANUFACTURER != null && Build.MANUFACTURER.toLowerCase(Locale.getDefault()).contains("huawei"));
        if (!isHuaweiLollipop && mMediaSession != null) {
            notificationBuilder.setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                    .setShowCancelButton(false));
        }

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        int importance = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? NotificationManager.IMPORTANCE_LOW : NotificationManager.IMPORTANCE_NONE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (mNotificationManager != null) {
                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, name, importance);
                notificationChannel.setDescription(description);
                notificationChannel.setShowBadge(false);
                mNotificationManager.createNotificationChannel(notificationChannel);
            }

        }
        return notificationBuilder;

    }

    /**
     * Added first in buildNotification, so it is always index 0 in the compact view indexes. Its
     * label is the constant string ACTION_STOP.
     */
    private NotificationCompat.Action addActionStop() {
        // The button is dispatched through MediaButtonReceiver as a stop key.
        PendingIntent pendingIntent = androidx.media.session.MediaButtonReceiver.buildMediaButtonPendingIntent(getApplicationContext(), PlaybackStateCompat.ACTION_STOP);
        return new NotificationCompat.Action.Builder(android.R.drawable.ic_menu_close_clear_cancel, ACTION_STOP, pendingIntent).build();
    }

    /**
     * Order matters here: the app is notified first, then a session is ensured, then the transport
     * controls run, and they need that session. The stop action skips session creation so that
     * stopping does not build a session only to release it.
     */
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        if (intent != null && intent.getAction() != null) {
            handleIntentActiviy(intent);
            String action = intent.getAction();
            if (action != null && !action.equals(ACTION_STOP_FROM_ACTIVITY))
                initMediaSession();
            handleIntentService(intent);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Builds a new session when there is none or the current one is inactive, enables the same
     * action set that updateMediaSessionMetaData uses, activates it and installs the callbacks.
     * Any failure is only logged, so mMediaSession may be left set without a callback or token.
     */
    private void initMediaSession() {
        if (mMediaSession == null || !mMediaSession.isActive()) {
            try {
                mMediaSession = new MediaSessionCompat(getApplicationContext(), "9x video player session");
                mStateBuilder = new PlaybackStateCompat.Builder()
                        .setActions(
                                PlaybackStateCompat.ACTION_STOP |
                                        PlaybackStateCompat.ACTION_PLAY |
                                        PlaybackStateCompat.ACTION_PAUSE |
                                        PlaybackStateCompat.ACTION_PLAY_PAUSE |
                                        PlaybackStateCompat.ACTION_SKIP_TO_NEXT |
                                        PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS);

                // No state is set on the builder, so the first published state is STATE_NONE until
                // buildNotification reports playing or paused.
                mMediaSession.setPlaybackState(mStateBuilder.build());
                mMediaSession.setActive(true);
                mMediaSession.setCallback(new MediaSessionCompat.Callback() {

                    @Override
                    public void onPlay() {
                        super.onPlay();
                        // While playing, the button shows the pause icon and sends ACTION_PAUSE.
                        // The title "Play" is what buildNotification reads as STATE_PLAYING.
                        buildNotification(generateAction(android.R.drawable.ic_media_pause, "Play", ACTION_PAUSE));
                    }

                    @Override
                    public void onPause() {
                        super.onPause();
                        // The mirror of onPlay: the button shows the play icon and sends
                        // ACTION_PLAY, and the title "Pause" maps to STATE_PAUSED.
                        buildNotification(generateAction(android.R.drawable.ic_media_play, "Pause", ACTION_PLAY));
                    }

                    @Override
                    public void onSkipToNext() {
                        super.onSkipToNext();

                    }


                    @Override
                    public void onStop() {
                        super.onStop();
                        // Reached through the stop button or the notification's delete intent,
                        // both of which send a stop media key.
                        stopservice(buildStop().build());
                    }


                    @Override
                    public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
                        // Only key releases are counted, so a press counts once even though it
                        // produces a down and an up event. Hook and play/pause keys go through
                        // press counting, while next and previous are forwarded immediately. The
                        // default handling in super still runs for every event.
                        if (Intent.ACTION_MEDIA_BUTTON.equals(mediaButtonEvent.getAction())) {
                            KeyEvent event = Objects.requireNonNull(mediaButtonEvent.getParcelableExtra(Intent.EXTRA_KEY_EVENT));

                            if (Objects.requireNonNull(event).getAction() == KeyEvent.ACTION_UP) {
                                if (event.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK) {
                                    handlePhoneSet();
                                }
                                if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY || event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PAUSE) {
                                    handlePhoneSet();
                                } else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_NEXT) {
                                    sendEvent(ACTION_NEXT);
                                } else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
                                    sendEvent(ACTION_PREVIOUS);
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

    /**
     * Each press restarts the 500 ms timer, so pressRunnable runs once per burst. For example,
     * three quick presses give pressCount 3, and a single ACTION_PREVIOUS is sent 500 ms after the
     * third. The playing state is read only on the first press of a burst.
     */
    private void handlePhoneSet() {
        if (pressCount == 0)
            playingAtFirstPress = mMediaSession.getController().getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING;
        pressCount++;
        handler.removeCallbacks(pressRunnable);
        handler.postDelayed(pressRunnable, 500);
    }

    /**
     * The artist field is always the time, a dash and the artist, whatever the item type. The
     * duration is derived from the same time string. Position and speed are reported as 0, so the
     * state carries no progress.
     */
    private void updateMediaSessionMetaData(Bitmap icon, int state) {
        MediaMetadataCompat.Builder metadataBuilder = new MediaMetadataCompat.Builder();
        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, Globals.getInstance().mNotiItem.mTime + " - " + Globals.getInstance().mNotiItem.mArtist);
        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, Globals.getInstance().mNotiItem.mDisplayName);
        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, Globals.getInstance().mNotiItem.mDisplayName);

        metadataBuilder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, Utils.convertHoursToMilisecond(Globals.getInstance().mNotiItem.mTime));
        metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, icon);
        mStateBuilder = new PlaybackStateCompat.Builder()
                .setActions(
                        PlaybackStateCompat.ACTION_STOP |
                                PlaybackStateCompat.ACTION_PLAY |
                                PlaybackStateCompat.ACTION_PAUSE |
                                PlaybackStateCompat.ACTION_PLAY_PAUSE |
                                PlaybackStateCompat.ACTION_SKIP_TO_NEXT |
                                PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS)
                .setState(state, 0L, 0.0f);

        try {
            mMediaSession.setPlaybackState(mStateBuilder.build());
            mMediaSession.setMetadata(metadataBuilder.build());
        } catch (OutOfMemoryError | Exception omx) {
            omx.printStackTrace();
        }
    }

    /**
     * On Android 8.0 and later, startForeground is called first so a service started in the
     * foreground still meets its startForeground requirement even when it is stopped at once.
     * stopForeground(true) then removes the notification. The pending press run is cancelled so it
     * cannot send an event after the stop. Clearing the session makes the next start build a new
     * one.
     */
    private void stopservice(Notification notification) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(NOTI_ID, notification);
        }
        stopForeground(true);
        handler.removeCallbacks(pressRunnable);
        if (mMediaSession != null) {
            mMediaSession.release();
            mMediaSession = null;
        }
        stopSelf();
    }
}
