/*
 * Builds the simulated device every player test runs on, one fresh app process per test.
 * freshProcess resets the app's static state, wipes and recreates storage and re-initialises the
 * library database, and endProcess takes the opened screen and bound service down so nothing leaks
 * into the next test. Helpers write media files into storage and register their length and frame
 * size with the metadata shadow, add them to the library list, and open VideoActivity with a live
 * surface. Input helpers dispatch real touch and key events and advance the main looper with idle,
 * which every assertion waits on.
 */
package com.pelvevex.main;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.AudioTrack;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.media3.common.MimeTypes;
import androidx.media3.common.Player;
import androidx.recyclerview.widget.RecyclerView;
import androidx.media3.session.MediaSessionService;

import com.bumptech.glide.Glide;
import com.pelvevex.ads.InterstitialUtils;
import com.pelvevex.congancand.R;
import com.pelvevex.libs.utils.InterfaceUtils;
import com.pelvevex.libs.utils.Utils;
import com.pelvevex.model.ItemModel;
import com.pelvevex.notification.PlaybackService;
import com.pelvevex.utils.DetailUtils;
import com.pelvevex.utils.Globals;
import com.pelvevex.utils.KeyUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The device for the player tests: a fresh app process whose library was set up once (as the
 * launcher does), storage holding only what a test writes there, the system's part of a surface
 * and of a bound media service, and a user's hands.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayerBaseTest.Speaker.class)
public abstract class PlayerBaseTest {
    /**
     * Set in freshProcess before every test; the static helpers use it as the Context for storage,
     * preferences and started intents.
     */
    static Application APP;
    static File storage;
    /** The system's handle on the last player screen opened, to move it to the background and back. */
    static ActivityController<VideoActivity> screen;
    /**
     * Set by service() and destroyed in endProcess; stays null in tests that never bind
     * PlaybackService.
     */
    static ServiceController<PlaybackService> bound;

    /** The device's audio output: it plays what was written at the track's own rate, as time passes. */
    @Implements(AudioTrack.class)
    public static class Speaker extends ShadowAudioTrack {
        /**
         * The real AudioTrack this shadow stands behind; head() reads its sample rate.
         */
        @RealObject
        private AudioTrack track;
        /**
         * Frames counted as played up to the last pause, reset to 0 by flush.
         */
        private long played;
        /**
         * Uptime in ms when playback last started or was flushed while playing, or -1 while not
         * playing.
         */
        private long since = -1;

        @Implementation
        protected void play() {
            super.play();
            since = SystemClock.uptimeMillis();
        }

        @Implementation
        protected void pause() {
            // Freeze the head first, since head() stops counting elapsed time once since is -1.
            played = head();
            since = -1;
            // Calls the framework's pause directly, skipping the superclass shadow's own pause.
            Shadow.directlyOn(track, AudioTrack.class, "pause");
        }

        @Implementation
        protected void flush() {
            super.flush();
            played = 0;
            // Restart the clock only while playing, so time before the flush is not counted again.
            if (since >= 0) since = SystemClock.uptimeMillis();
        }

        @Implementation
        protected int getPlaybackHeadPosition() {
            // Never reports more than the time-derived head, so the position can't run ahead of
            // the clock even when the superclass position is larger.
            return (int) Math.min(super.getPlaybackHeadPosition(), head());
        }

        private long head() {
            // Frames played = frozen frames + elapsed ms × sample rate / 1000; e.g. a 4000 Hz
            // track playing for 500 ms since play() adds 2000 frames.
            return played + (since < 0 ? 0 : (SystemClock.uptimeMillis() - since) * track.getSampleRate() / 1000);
        }
    }

    @Before
    public void freshProcess() throws Exception {
        APP = RuntimeEnvironment.getApplication();
        // Clears the Globals singleton by reflection, so initData below builds a new instance
        // instead of reusing the previous test's.
        Field f = Globals.class.getDeclaredField("mInstance");
        f.setAccessible(true);
        f.set(null, null);
        Globals.sIsMainActivityOn = false;
        InterfaceUtils.mListener = null;
        InterfaceUtils.mVideoListener = null;
        InterstitialUtils.adFullState = 0;
        InterstitialUtils.mCurrentTime = 0;
        // Drops Glide's singleton so image loads don't reuse the previous test's context or
        // caches.
        Glide.tearDown();
        storage = new File(KeyUtils.SDCARD_PATH);
        // Storage is wiped and recreated, so each test sees only the files it writes.
        delete(storage);
        storage.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(KeyUtils.SDCARD_PATH));
        Globals.initData(APP);
        // The table is created on the database of the instance initData just built, so this must
        // follow initData.
        Globals.getInstance().mDatabase.createTable();
        // The launcher's first-run order is sequential; the decoder stays SW unless a test picks HW.
        Utils.setIntPreferences(APP, "RANDOM", 1);
    }

    /** The process ends: the player screen and the service it bound go away, as the system takes them down. */
    @After
    public void endProcess() {
        // Runs the lifecycle in system order; skipped when the screen is already destroyed.
        if (screen != null && !screen.get().isDestroyed()) screen.pause().stop().destroy();
        if (bound != null) bound.destroy();
        screen = null;
        bound = null;
        // Runs callbacks posted during teardown now, so they can't fire inside the next test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void delete(File f) {
        File[] children = f.listFiles();
        // Children go first because File.delete fails on a non-empty directory; listFiles is null
        // for a plain file, which ends the recursion.
        if (children != null) for (File c : children) delete(c);
        f.delete();
    }

    /** Writes a silent 4 kHz 8-bit mono WAV and gives the metadata reader its length, as a device's would. */
    static File wav(String path, int seconds) throws Exception {
        // One byte per sample at 4000 samples per second, so 3 s gives 12000 data bytes.
        int n = 4000 * seconds;
        // 44 header bytes plus the samples; e.g. 3 s gives a 12044-byte file.
        ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(4000).putInt(4000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes()).putInt(n);
        while (b.hasRemaining()) b.put((byte) 0x80);
        // The metadata length in ms matches the samples: 3 s gives 3000.
        return file(path, b.array(), seconds * 1000);
    }

    static File file(String path, byte[] bytes, long durationMs) throws Exception {
        File f = new File(storage, path);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(bytes);
        }
        // Registers the length under the file's path so metadata lookups for that path return it;
        // 0 is passed for files meant to report no length.
        ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "" + durationMs);
        return f;
    }

    /** A long AAC stream (ADTS frames, 16 kHz mono, 100 s), and the device's AAC decoder: the stream carries no length of its own. */
    static File aac(String path) throws Exception {
        MediaFormat format = MediaFormat.createAudioFormat(MimeTypes.AUDIO_AAC, 16000, 1);
        // Registers an AAC-capable decoder with the codec list shadow so a player can find a
        // decoder for the stream.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("aac.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format).build()).build());
        // Each decoded buffer is 2048 zero bytes, i.e. silence.
        ShadowMediaCodec.addDecoder("aac.decoder", new ShadowMediaCodec.CodecConfig(2000, 2048, (in, out) -> out.put(new byte[2048])));
        // 1600 frames of 2000 bytes each, 3,200,000 bytes in all.
        byte[] bytes = new byte[1600 * 2000];
        for (int i = 0; i < bytes.length; i += 2000) {
            // The same seven header bytes start every 2000-byte frame; the rest of each frame
            // stays zero.
            System.arraycopy(new byte[]{(byte) 0xFF, (byte) 0xF1, 0x60, 0x40, (byte) 0xFA, 0x1F, (byte) 0xFC}, 0, bytes, i, 7);
        }
        // Length 0, so the metadata reader gives the player no duration for this stream.
        return file(path, bytes, 0);
    }

    /** A video file: the metadata reader knows its length and frame size, as a device's would. */
    static File video(String path, int durationMs, int width, int height) throws Exception {
        // 2048 zero bytes; only the registered metadata gives this file its length and size.
        File f = file(path, new byte[2048], durationMs);
        ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "" + width);
        ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "" + height);
        return f;
    }

    /** The library shows these files (the list a tab hands to the player) and returns them. */
    static ArrayList<ItemModel> library(File... files) {
        ArrayList<ItemModel> list = new ArrayList<>();
        for (File f : files) {
            // Inserts the file into the library database, then reads the row back by path, so the
            // list holds what the database stored, in argument order.
            DetailUtils.insertAudioDetails(f);
            list.add(Globals.getInstance().mDatabase.getMusic(f.getPath()));
        }
        // Makes this list the current list the player walks; it is returned so showWithLink can
        // insert into it.
        Globals.getInstance().setCurSongs(list);
        return list;
    }

    /** The tab's list also shows a saved web link at this place, as a link among the files does. */
    static void showWithLink(ArrayList<ItemModel> shown, int at) {
        ItemModel link = new ItemModel();
        link.mMusicType = 2;
        link.mDir = "https://example.org/clip";
        // Later items shift up; e.g. library(a, b, c) with at = 1 gives a, link, b, c.
        shown.add(at, link);
        Globals.getInstance().setCurSongs(shown);
    }

    /** Starts the activity the intent names, and creates its video surface as the window system does. */
    static VideoActivity open(Intent intent) {
        // setup() creates, starts, resumes and shows the activity; the controller is kept so
        // endProcess can tear it down.
        screen = Robolectric.buildActivity(VideoActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        VideoActivity a = screen.get();
        SurfaceView view = a.findViewById(R.id.videoView);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        // The fake holder never creates a surface by itself, so its callbacks are called by hand;
        // they are copied first because a callback may add or remove callbacks while they are
        // being called.
        for (SurfaceHolder.Callback c : new ArrayList<>(holder.getCallbacks())) c.surfaceCreated(holder);
        return a;
    }

    /** The activity the app asked the system to start last. */
    static Intent started() {
        // Each call removes the intent it returns, so repeated calls walk the started intents in
        // order and give null when none are left.
        return shadowOf(APP).getNextStartedActivity();
    }

    /** Creates PlaybackService and hands its binder to whoever binds it, as the system does. */
    static PlaybackService service() {
        Intent bind = new Intent(MediaSessionService.SERVICE_INTERFACE).setClassName(APP, PlaybackService.class.getName());
        // Only create() runs; the binder is handed out below through the bind registration, so
        // tests call this before opening the screen.
        ServiceController<PlaybackService> c = bound = Robolectric.buildService(PlaybackService.class, bind).create();
        // Any bindService with a matching intent now gets the binder from the service's own
        // onBind.
        shadowOf(APP).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(APP, PlaybackService.class), c.get().onBind(bind));
        return c.get();
    }

    /** The player of the service's session, once the app's controller has connected. */
    static Player player(PlaybackService s) {
        until("the controller connects", () -> !s.getSessions().isEmpty());
        // Only the first session is used.
        return s.getSessions().get(0).getPlayer();
    }

    /** Lets time pass: the main thread runs, and the player's own thread gets real time to work. */
    static void idle(long ms) {
        // Time advances in 20 ms steps, so ms is rounded up to a multiple of 20: idle(100) gives 5
        // steps, idle(10) one.
        for (long t = 0; t < ms; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                // A short real sleep per step lets the player's own thread make progress while
                // virtual time moves.
                Thread.sleep(2);
            } catch (InterruptedException ignored) {
            }
        }
    }

    static void until(String what, BooleanSupplier condition) {
        // At most 600 checks of 20 ms each, so a condition gets up to 12 s of simulated time
        // before the assertion fails with the given message.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) idle(20);
        assertTrue(what, condition.getAsBoolean());
    }

    static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.tvTittle)).getText().toString();
    }

    static SeekBar bar(Activity a) {
        return a.findViewById(R.id.sbMain);
    }

    /** A finger pressing the seek bar at the given share of its width and letting go. */
    static void drag(SeekBar bar, float share) {
        // x lies inside the padded track; share 0 is its left end and 1 its right end.
        float x = bar.getPaddingLeft() + share * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        float y = bar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // All three events carry the same time and point, so it is a press with no drift
            // before letting go.
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
        }
        idle(100);
    }

    /** The row of the player's own list that shows the item with this name. */
    static View row(Activity a, String name) {
        RecyclerView rv = a.findViewById(R.id.rvMain);
        // A fixed 720×5000 layout lets the rows lay out without a window, so view holders exist
        // for each position.
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 720, 5000);
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View v = rv.findViewHolderForAdapterPosition(i).itemView;
            TextView t = v.findViewById(R.id.tvName);
            // Match ignores case.
            if (t != null && t.getText().toString().equalsIgnoreCase(name)) return v;
        }
        throw new AssertionError("no row " + name);
    }

    /** One touch event on the view; xy holds each finger's x and y, the acting finger last. */
    static void touch(View v, int action, float... xy) {
        // xy holds an (x, y) pair per finger, so 6 values mean 3 fingers.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        if (action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP) {
            // The acting finger is the last one, so its index n-1 goes into the action's
            // pointer-index bits; e.g. a third finger down gives index 2.
            action |= (n - 1) << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        }
        long t = SystemClock.uptimeMillis();
        // Zero meta and button state, unit precision, and no device, edge, source or flags.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    static void doubleTap(View v, float x, float y) {
        // Each tap is held 40 ms and followed by 60 ms before the next.
        for (int i = 0; i < 2; i++) {
            touch(v, MotionEvent.ACTION_DOWN, x, y);
            idle(40);
            touch(v, MotionEvent.ACTION_UP, x, y);
            idle(60);
        }
        // Extra time so the second tap is resolved as a double tap before the caller reads the
        // result.
        idle(400);
    }

    /** A finger that goes down, waits, and slides through the given points. */
    static void swipe(View v, float... xy) {
        // The first pair is where the finger goes down; it then rests 200 ms before moving.
        touch(v, MotionEvent.ACTION_DOWN, xy[0], xy[1]);
        idle(200);
        for (int i = 2; i < xy.length; i += 2) touch(v, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
        // Lifts at the last point given, so at least one pair is required.
        touch(v, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
        idle(100);
    }

    /** The Back key, as the system delivers it. */
    static void back(Activity a) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle(100);
    }

    static void tap(Activity a, int id) {
        View v = a.findViewById(id);
        // A click on the view found by id; if no view has this id, findViewById returns null and
        // this throws.
        v.performClick();
        idle(100);
    }
}
