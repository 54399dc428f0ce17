/*
 * Tests the older MediaPlayerService and MediaButtonService while the older library screen is
 * open. listening() reuses LegacyLibraryTest's helpers to reset the process, play a song from the
 * list and empty the started-activity queue, so later checks see only what the service or button
 * causes. The service is built with Robolectric, and each command it would receive is passed to
 * onStartCommand by hand. Because the shadow session binder drops transport commands,
 * systemRelaysPlay calls the platform session's callback stub directly. Headset timing is driven
 * by idling the main looper for fixed durations.
 */
package com.pelvevex.main;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.media.session.MediaSession;
import android.os.Looper;
import android.os.Process;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvevex.utils.MediaButtonService;
import com.pelvevex.utils.MediaPlayerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older media notification service and headset-button receiver, with the older library screen listening. */
@RunWith(RobolectricTestRunner.class)
public class LegacyMediaServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The song was played from the library screen, which is listening again; what it was asked to start is cleared. */
    private File listening() throws Exception {
        // freshProcess is an instance method that JUnit runs only before tests of its own class,
        // so it is called here on a new instance.
        new LegacyLibraryTest().freshProcess();
        File song = LegacyLibraryTest.song("a.mp3");
        LibraryActivity a = LegacyLibraryTest.library();
        RecyclerView songs = LegacyLibraryTest.list(a, 1);
        // Tapping the song row makes the screen start playback, which records one or more started
        // activities.
        songs.findViewHolderForAdapterPosition(LegacyLibraryTest.names(songs).indexOf("A.MP3")).itemView.performClick();
        LibraryItemsTest.settle();
        while (shadowOf(app).getNextStartedActivity() != null) ;
        return song;
    }

    private static Intent action(String action) {
        // The action alone selects what the service does; the intent always targets
        // MediaPlayerService explicitly.
        return new Intent(RuntimeEnvironment.getApplication(), MediaPlayerService.class).setAction(action);
    }

    /**
     * The system's media session service hands the controller's play command on to the app's session
     * (Robolectric has no such service: its session binder drops commands).
     */
    private void systemRelaysPlay(MediaPlayerService service) throws Exception {
        Field field = MediaPlayerService.class.getDeclaredField("mMediaSession");
        field.setAccessible(true);
        // mMediaSession is the service's private compat session. getMediaSession returns the
        // framework MediaSession it wraps, which owns the callback stub.
        MediaSession session = (MediaSession) ((MediaSessionCompat) field.get(service)).getMediaSession();
        // mCbStub is the framework session's private binder stub. Calling its onPlay with this
        // package, pid and uid acts as if the system had delivered a play command from this
        // process.
        field = MediaSession.class.getDeclaredField("mCbStub");
        field.setAccessible(true);
        Object callback = field.get(session);
        callback.getClass().getMethod("onPlay", String.class, int.class, int.class).invoke(callback, app.getPackageName(), Process.myPid(), Process.myUid());
        // The session callback is posted to the main looper, so it runs only when the looper is
        // idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void playBuildsTheNotificationWhoseNextAndStopButtonsReachTheScreen() throws Exception {
        File song = listening();
        // startCommand(0, 1) passes flags 0 and start id 1; later commands use start ids 2 and 3.
        MediaPlayerService service = Robolectric.buildService(MediaPlayerService.class, action(MediaPlayerService.ACTION_PLAY_FROM_ACTIVITY)).create().startCommand(0, 1).get();
        systemRelaysPlay(service);
        MediaSessionCompat session = ReflectionHelpers.getField(service, "mMediaSession");
        assertEquals(PlaybackStateCompat.STATE_PLAYING, session.getController().getPlaybackState().getState());
        Notification n = shadowOf(service).getLastForegroundNotification();
        assertEquals("A.MP3", n.extras.getString(Notification.EXTRA_TITLE));
        // Four actions are expected; the test treats index 2 as next and index 3 as stop.
        assertEquals(4, n.actions.length);
        while (shadowOf(app).getNextStartedService() != null) ;
        n.actions[2].actionIntent.send();
        Intent next = shadowOf(app).getNextStartedService();
        assertEquals(MediaPlayerService.ACTION_NEXT, next.getAction());
        // The service only sees the intent when it is passed in by hand. With a single song in the
        // list, next lands on the same file, which is why PATH equals the song's path.
        service.onStartCommand(next, 0, 2);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(song.getPath(), started.getStringExtra("PATH"));
        // stop goes out as a media button, which the screen turns into a stop of the service
        n.actions[3].actionIntent.send();
        // The stop action is a media button broadcast. Idling lets the screen receive it and start
        // the service with the stop action checked below.
        shadowOf(Looper.getMainLooper()).idle();
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals(MediaPlayerService.ACTION_STOP_FROM_ACTIVITY, stop.getAction());
        service.onStartCommand(stop, 0, 3);
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void aHeadsetPressPlaysTheCurrentSongOnTheScreen() throws Exception {
        File song = listening();
        // ACTION_UP with KEYCODE_HEADSETHOOK is a single headset press, addressed to
        // MediaButtonService's component.
        Intent press = new Intent(Intent.ACTION_MEDIA_BUTTON).setComponent(new ComponentName(app, MediaButtonService.class))
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
        app.sendOrderedBroadcast(press, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // At 400 ms after one press nothing has started yet; by 600 ms the screen has started the
        // player. The press is therefore read between the two checks.
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(song.getPath(), started.getStringExtra("PATH"));

        // Three presses 300 ms apart are one triple press, read once, 500 ms after the last.
        for (int i = 0; i < 3; i++) {
            app.sendOrderedBroadcast(press, null);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
        // The presses go out at 0, 300 and 600 ms, and the loop idles to 900 ms. The extra 300 ms
        // reaches 1200 ms, past the reading 500 ms after the last press. Exactly one activity
        // start is expected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertNotNull(shadowOf(app).getNextStartedActivity());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
