/*
 * Turns media-button broadcasts into player commands. Releases of the headset-hook, play and pause
 * keys are counted and dispatched once presses stop. Next, previous and play/pause keys are sent
 * at once, and the stop key is sent on key down. sendEvent forwards commands through
 * InterfaceUtils, or opens the library page when Globals.sVD is null.
 */
package com.pelvevex.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

import com.pelvevex.libs.utils.InterfaceUtils;

public class MediaButtonService extends BroadcastReceiver {
    /**
     * These are instance constants. sendEvent compares against them ignoring case, while the stop
     * command uses the literal "ACTION_STOP" instead.
     */
    public final String ACTION_PLAY = "action_play";
    public final String ACTION_NEXT = "action_next";
    public final String ACTION_PREVIOUS = "action_previous";
    /**
     * Static because a new receiver instance may handle each press; the delayed dispatch reads it
     * and resets it to 0.
     */
    static int clickCount = 0;
    /**
     * Static like clickCount, so a press on a new receiver instance can cancel the dispatch the
     * previous press posted.
     */
    static final Handler handler = new Handler(Looper.getMainLooper());
    static Runnable pendingDispatch;
    private Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Stored so sendEvent, including the call from the delayed dispatch, has a context for
        // opening the library page.
        mContext = context;
        String intentAction = intent.getAction();
        if (!Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {
            return;
        }
        // A media-button intent without a key event is ignored.
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (event == null) {
            return;
        }

        int action = event.getAction();
        if (action == KeyEvent.ACTION_UP) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK
                    || event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY
                    || event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PAUSE) {
                // 1 click: play/pause, 2 clicks: next, 3 or more: previous
                clickCount += 1;
                // Each press cancels the previous press's dispatch and schedules one after 500 ms,
                // so the shared count is read 500 ms after the last press, then reset to 0.
                final Runnable dispatch = new Runnable() {
                    public void run() {
                        if (clickCount == 1) {
                            sendEvent(ACTION_PLAY);
                        } else if (clickCount == 2) {
                            sendEvent(ACTION_NEXT);
                        } else if (clickCount >= 3) {
                            sendEvent(ACTION_PREVIOUS);
                        }
                        clickCount = 0;
                    }
                };

                if (clickCount >= 1) {
                    // For example, two presses 300 ms apart cancel the first dispatch, and the
                    // second fires 500 ms later with clickCount 2, sending next.
                    handler.removeCallbacks(pendingDispatch);
                    pendingDispatch = dispatch;
                    handler.postDelayed(dispatch, 500);
                }

            } else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_NEXT) {
                // These keys skip the click counter and act on release.
                sendEvent(ACTION_NEXT);
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
                sendEvent(ACTION_PREVIOUS);
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                sendEvent(ACTION_PLAY);
            }

        } else if (action == KeyEvent.ACTION_DOWN) {
            // On key down, only the stop key is handled; any other key returns here without
            // aborting the broadcast.
            if (event.getKeyCode() != KeyEvent.KEYCODE_MEDIA_STOP) {
                return;
            }
            sendEvent("ACTION_STOP");
        }

        try {
            // Reached for every key release and for stop presses. This stops lower-priority
            // receivers of an ordered broadcast, and any failure is only logged.
            abortBroadcast();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a command to an InterfaceUtils event: play sends code "0", previous "2" and next "3",
     * each followed by "1", "1". With no Globals.sVD, these three open the library page instead,
     * and stop sends nothing.
     */
    private void sendEvent(String event) {
        if (event.equalsIgnoreCase(ACTION_PLAY)) {
            if (Globals.sVD == null) {
                ReplaceTo.libraryPage(mContext);
            } else {
                InterfaceUtils.sendEvent(new String[]{"PLAY", "0", "1", "1"});
            }
        } else if (event.equalsIgnoreCase(ACTION_PREVIOUS)) {
            if (Globals.sVD == null) {
                ReplaceTo.libraryPage(mContext);
            } else {
                InterfaceUtils.sendEvent(new String[]{"PLAY",
                        "2", "1", "1"});
            }
        } else if (event.equalsIgnoreCase(ACTION_NEXT)) {
            if (Globals.sVD == null) {
                ReplaceTo.libraryPage(mContext);
            } else {
                InterfaceUtils.sendEvent(new String[]{"PLAY",
                        "3", "1", "1"});
            }
        } else if (event.equalsIgnoreCase("ACTION_STOP")) {
            if (Globals.sVD != null) {
                InterfaceUtils.sendEvent(new String[]{"ACTION_STOP", "3"});
            }
        }
    }


}
