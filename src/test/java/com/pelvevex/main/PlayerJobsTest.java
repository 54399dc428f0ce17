/*
 * Drives VideoActivity through whole user jobs on the base test's device. Each test writes media
 * into storage, puts it in the library list and starts the player as the app does, through
 * ReplaceTo.videoPage and the intent it starts, then reads the result from the screen, the
 * preferences, shown dialogs or the bound PlaybackService's player. Tests that turn on the DECODER
 * preference bind the service before opening the screen, so the app's controller can reach its
 * session. All waiting goes through idle and until, so results are read only after the main looper
 * has run.
 */
package com.pelvevex.main;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.media3.common.Player;

import com.pelvevex.ads.InterstitialUtils;
import com.pelvevex.congancand.R;
import com.pelvevex.libs.utils.Utils;
import com.pelvevex.notification.PlaybackService;
import com.pelvevex.utils.Globals;
import com.pelvevex.utils.ReplaceTo;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The player's jobs, each through VideoActivity as the app opens it. */
public class PlayerJobsTest extends PlayerBaseTest {

    /** A file another app shares from its own provider plays, and next goes on through the file's folder. */
    @Test
    public void fileFromAnotherAppPlaysAndItsFolderIsTheQueue() throws Exception {
        wav("Music/a.wav", 3);
        File b = wav("Music/b.wav", 3);
        // The last-played file sits in another folder, so the queue after a shared file can't come
        // from it.
        Utils.setStringPreferences(APP, "SAVE_SONG", wav("Podcasts/last.wav", 3).getPath());
        Uri shared = Uri.parse("content://com.other.files/external/Music/b.wav");
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(b), "audio/wav");
        Intent send = new Intent(Intent.ACTION_SEND).setType("audio/wav").putExtra(Intent.EXTRA_STREAM, shared);
        // The app's manifest must resolve both a view of a file and a share to VideoActivity, and
        // to nothing else.
        for (Intent i : new Intent[]{view, send}) {
            List<ResolveInfo> found = APP.getPackageManager().queryIntentActivities(i, 0);
            assertEquals(1, found.size());
            assertEquals(VideoActivity.class.getName(), found.get(0).activityInfo.name);
        }

        // The share carries only a content URI; the title shows it was matched to b.wav in
        // storage.
        VideoActivity a = open(send.setClassName(APP, VideoActivity.class.getName()));
        assertEquals("b.wav", title(a));
        // 3000 ms is the length registered for a 3 s WAV.
        until("the player knows the length", () -> bar(a).getMax() == 3000);
        tap(a, R.id.imgNext);
        // With only a.wav and b.wav in Music, next from b.wav lands on a.wav and previous returns.
        assertEquals("a.wav", title(a));
        tap(a, R.id.imgPre);
        assertEquals("b.wav", title(a));
    }

    /** With the HW decoder the item plays in PlaybackService's ExoPlayer, from its saved position; one it cannot play is reported and next goes on. */
    @Test
    public void hwDecoderPlaysInThePlaybackServiceFromTheSavedPosition() throws Exception {
        Utils.setBooleanPreferences(APP, "DECODER", true);
        File a = wav("Music/a.wav", 3);
        File b = wav("Music/b.wav", 3);
        library(a, b, aac("Music/c.aac"));
        // The saved position is an int preference keyed by the file's path, in ms.
        Utils.setIntPreferences(APP, b.getPath(), 1500);
        PlaybackService service = service();

        ReplaceTo.videoPage(APP, b.getPath(), 1);
        VideoActivity act = open(started());
        Player player = player(service);
        List<Long> seeks = new ArrayList<>();
        player.addListener(new Player.Listener() {
            @Override
            public void onPositionDiscontinuity(Player.PositionInfo old, Player.PositionInfo now, int reason) {
                // Only seek discontinuities are recorded, so the check below requires exactly one
                // seek, to 1500 ms.
                if (reason == Player.DISCONTINUITY_REASON_SEEK) seeks.add(now.positionMs);
            }
        });

        until("the service plays b.wav", player::isPlaying);
        until("b.wav resumes at 1.5 s", () -> seeks.equals(Arrays.asList(1500L)));
        assertEquals(Uri.fromFile(b).getPath(), player.getCurrentMediaItem().localConfiguration.uri.getPath());
        assertEquals("b.wav", title(act));
        assertEquals(3000, bar(act).getMax());

        // The AAC stream is ready before its length is known, which the player reports as unplayable; next still plays.
        tap(act, R.id.imgNext);
        // c.aac has no length in its metadata; the title moves to it, the player stops and a toast
        // appears.
        until("the stream is reported", () -> "c.aac".equals(title(act)) && !player.isPlaying() && ShadowToast.getLatestToast() != null);
        tap(act, R.id.imgNext);
        // Next after the last item, c.aac, comes round to a.wav; mediaId holds the file path.
        until("a.wav plays", () -> player.isPlaying() && player.getCurrentMediaItem().mediaId.equals(a.getPath()));
    }

    /** Play/pause, next/previous in the list the user saw, the seek bar, speed and the player's own list. */
    @Test
    public void transportFollowsTheListTheUserSaw() throws Exception {
        File a = wav("Music/a.wav", 3), b = wav("Music/b.wav", 40), c = wav("Music/c.wav", 3);
        // The list becomes a, link, b, c.
        showWithLink(library(a, b, c), 1);
        ReplaceTo.videoPage(APP, b.getPath(), 1);
        VideoActivity act = open(started());
        // 40000 ms is b.wav's length, so the bar reflects b.
        until("b plays", () -> bar(act).getMax() == 40000);
        assertEquals("b.wav", title(act));

        ImageView play = act.findViewById(R.id.imgPlay);
        tap(act, R.id.imgPlay);
        // The play button's tag is true while paused; progress stays put over the next second.
        assertEquals(true, play.getTag());
        int paused = bar(act).getProgress();
        idle(1000);
        assertEquals(paused, bar(act).getProgress());
        tap(act, R.id.imgPlay);
        assertEquals(false, play.getTag());

        drag(bar(act), 0.8f);
        // A drag to 0.8 of the bar seeks to 0.8 × 40000 = 32000 ms.
        until("the seek reaches 32 s", () -> bar(act).getProgress() >= 32000);
        // Previous far into an item restarts that item instead of moving to a.wav.
        tap(act, R.id.imgPre);
        assertEquals("b.wav", title(act));
        until("b restarts", () -> bar(act).getProgress() < 1000);
        tap(act, R.id.imgFast);
        int from = bar(act).getProgress();
        idle(1000);
        // Over 1000 ms of time the bar gains at least 1400 ms, so playback runs at least 1.4×
        // after imgFast.
        assertTrue(bar(act).getProgress() - from >= 1400);

        tap(act, R.id.imgNext);
        assertEquals("c.wav", title(act));
        // Near the start, previous moves items: c to b, then b to a, passing over the link at
        // index 1.
        tap(act, R.id.imgPre);
        tap(act, R.id.imgPre);
        assertEquals("a.wav", title(act));
        row(act, "c.wav").performClick();
        idle(100);
        assertEquals("c.wav", title(act));
    }

    /** Double taps, swipes, pinch, pan, lock, aspect modes, fullscreen and rotation. */
    @Test
    public void gesturesSeekAdjustAndReshapeTheVideo() throws Exception {
        File clip = video("Movies/clip.mp4", 60000, 640, 360);
        library(clip);
        ReplaceTo.videoPage(APP, clip.getPath(), 0);
        VideoActivity act = open(started());
        until("the clip plays", () -> bar(act).getMax() == 60000);
        // Paused, so the bar only moves by the gestures and each jump can be checked exactly.
        tap(act, R.id.imgPlay);
        View pad = act.findViewById(R.id.rlClick);
        SurfaceView surface = act.findViewById(R.id.videoView);
        int p0 = bar(act).getProgress();

        doubleTap(pad, 300, 100);
        // A double tap on the right side moves forward 15 s, one on the left side at x=20 back 10
        // s: p0+15000 then p0+5000.
        assertEquals(p0 + 15000, bar(act).getProgress());
        doubleTap(pad, 20, 100);
        assertEquals(p0 + 5000, bar(act).getProgress());
        swipe(pad, 100, 100, 130, 100, 140, 100);
        // A 40 px swipe to the right adds 2800 ms: from p0+5000 to p0+7800.
        assertEquals(p0 + 7800, bar(act).getProgress());

        swipe(pad, 50, 200, 50, 170, 50, 150);
        // An upward swipe at x=50 sets the window brightness to 0.6; the same swipe at x=250
        // raises the music volume by one step.
        assertEquals(0.6f, act.getWindow().getAttributes().screenBrightness, 0.001f);
        AudioManager audio = (AudioManager) APP.getSystemService(Context.AUDIO_SERVICE);
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        swipe(pad, 250, 200, 250, 170, 250, 150);
        assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        int width = surface.getLayoutParams().width;
        touch(pad, MotionEvent.ACTION_DOWN, 10, 100);
        // Two fingers 200 px apart spreading to 300 px enlarge the surface.
        touch(pad, MotionEvent.ACTION_POINTER_DOWN, 10, 100, 210, 100);
        for (int x = 220; x <= 310; x += 10) touch(pad, MotionEvent.ACTION_MOVE, 10, 100, x, 100);
        assertTrue(surface.getLayoutParams().width > width);
        touch(pad, MotionEvent.ACTION_POINTER_DOWN, 10, 100, 310, 100, 150, 150);
        // All three fingers move 30 px right, so the surface's left margin becomes 30.
        touch(pad, MotionEvent.ACTION_MOVE, 40, 120, 340, 120, 180, 170);
        assertEquals(30, ((ViewGroup.MarginLayoutParams) surface.getLayoutParams()).leftMargin);
        touch(pad, MotionEvent.ACTION_POINTER_UP, 40, 120, 340, 120, 180, 170);
        touch(pad, MotionEvent.ACTION_UP, 40, 120);
        idle(600);

        tap(act, R.id.imgLock);
        swipe(pad, 100, 100, 130, 100, 140, 100);
        // While locked the swipe is ignored: progress stays at p0+7800 and the unlock button
        // shows.
        assertEquals(p0 + 7800, bar(act).getProgress());
        assertEquals(View.VISIBLE, act.findViewById(R.id.imgLock2).getVisibility());
        tap(act, R.id.imgLock2);

        int[][] sizes = new int[4][];
        for (int mode = 1; mode <= 4; mode++) {
            tap(act, R.id.imgScrop);
            // Taps 1 to 4 are stored at indexes 1, 2, 3 and 0, so sizes[0] holds the size after
            // the fourth tap.
            sizes[mode % 4] = new int[]{surface.getLayoutParams().width, surface.getLayoutParams().height};
        }
        // Four taps bring the VideoView preference back to 0.
        assertEquals(0, Utils.getIntPreferences(APP, "VideoView"));
        // The third tap shows the clip at its own 640×360 size; the fourth keeps 16:9 within 1 px,
        // and the second is wider than the fourth.
        assertArrayEquals(new int[]{640, 360}, sizes[3]);
        assertEquals(sizes[0][0] * 360 / 640, sizes[0][1], 1);
        assertTrue(sizes[2][0] > sizes[0][0]);

        tap(act, R.id.imgFullScreen);
        assertEquals(View.GONE, act.findViewById(R.id.rvMain).getVisibility());
        // Fullscreen hides the list and asks for sensor landscape; imgSwapScreen then asks for
        // portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, act.getRequestedOrientation());
        tap(act, R.id.imgSwapScreen);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, act.getRequestedOrientation());
    }

    /** A subtitle picked from the list is stored for the playing item, which reopens with it. */
    @Test
    public void chosenSubtitleIsKeptForThePlayingItem() throws Exception {
        File first = video("Movies/first.mp4", 60000, 640, 360), clip = video("Movies/clip.mp4", 60000, 640, 360);
        // A one-cue subtitle beside the clip; other.srt holds 8 zero bytes.
        File srt = file("Movies/clip.srt", "1\n00:00:01,000 --> 00:00:02,000\nHi\n".getBytes(), 0);
        file("Movies/other.srt", new byte[8], 0);
        showWithLink(library(first, clip), 0);
        ReplaceTo.videoPage(APP, clip.getPath(), 1);
        VideoActivity act = open(started());
        until("the clip plays", () -> bar(act).getMax() == 60000);

        tap(act, R.id.imgSubTitle);
        ListView subs = ShadowDialog.getLatestDialog().findViewById(com.pelvevex.ninexgenlibs.R.id.lvCMCDContent);
        // Three entries are shown; the pick takes clip.srt from whichever of the first two
        // positions holds it.
        assertEquals(3, subs.getCount());
        int pick = subs.getItemAtPosition(0).equals("clip.srt") ? 0 : 1;
        subs.performItemClick(null, pick, pick);
        idle(100);

        // The choice is stored under "SUB" plus the item's path, and the screen finishes so the
        // player can reopen with it.
        assertEquals(srt.getPath(), Utils.getStringPreferences(APP, "SUB" + clip.getPath()));
        assertTrue(act.isFinishing());
        VideoActivity again = open(started());
        assertEquals("clip.mp4", title(again));
        ImageView icon = again.findViewById(R.id.imgSubTitle);
        // The reopened player shows the same clip with the subtitle icon on.
        assertEquals(R.drawable.ic_sub_title_on, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    /** The frame on screen is saved as a JPEG in Downloads; the dialog shares, opens or deletes it. */
    @Test
    public void capturedFrameIsSavedAndCanBeSharedOpenedOrDeleted() throws Exception {
        File clip = video("Movies/clip.mp4", 60000, 64, 36);
        library(clip);
        ReplaceTo.videoPage(APP, clip.getPath(), 0);
        VideoActivity act = open(started());
        until("the clip plays", () -> bar(act).getMax() == 60000);
        tap(act, R.id.imgPlay);
        Bitmap frame = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.RED);
        // The metadata reader's frame time is in microseconds, so the bar's ms are multiplied by
        // 1000.
        ShadowMediaMetadataRetriever.addFrame(clip.getPath(), bar(act).getProgress() * 1000L, frame);
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

        tap(act, R.id.imgCam);
        File[] saved = downloads.listFiles();
        assertEquals(1, saved.length);
        int pixel = BitmapFactory.decodeFile(saved[0].getPath()).getPixel(10, 10);
        // Red channel above 240 and green below 16 allow for JPEG loss while still proving the red
        // frame was saved.
        assertTrue(Color.red(pixel) > 240 && Color.green(pixel) < 16);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnShare).performClick();
        // The app starts a wrapper intent whose EXTRA_INTENT holds the actual share.
        Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(saved[0].getName(), ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());

        // Advances the clock by one 20 ms step before the second capture; Downloads holds two
        // files afterwards.
        idle(10);
        tap(act, R.id.imgCam);
        // The new shot is whichever file is not the first one.
        File shot = downloads.listFiles()[0].equals(saved[0]) ? downloads.listFiles()[1] : downloads.listFiles()[0];
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.imgMain).performClick();
        Intent open = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(shot.getName(), open.getData().getLastPathSegment());
        dialog.findViewById(R.id.btnDelete).performClick();
        assertFalse(shot.exists());
        // Delete removes the file and dismisses the dialog.
        assertFalse(dialog.isShowing());
    }

    /** With background playback on, the service plays on under its notification, and its next reaches the player. */
    @Test
    public void backgroundPlaybackFollowsTheSettingAndTheNotification() throws Exception {
        Utils.setBooleanPreferences(APP, "DECODER", true);
        File a = wav("Music/a.wav", 10), b = wav("Music/b.wav", 10);
        library(a, b);
        PlaybackService service = service();
        ReplaceTo.videoPage(APP, a.getPath(), 0);
        VideoActivity act = open(started());
        Player player = player(service);
        until("a plays", player::isPlaying);

        // The screen goes to the background without being destroyed.
        screen.pause().stop();
        idle(500);
        assertTrue(player.isPlaying());
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        // Tapping the notification's session activity reopens VideoActivity.
        Intent tap = shadowOf(service.getSessions().get(0).getSessionActivity()).getSavedIntent();
        assertEquals(VideoActivity.class.getName(), tap.getComponent().getClassName());
        Intent next = new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT));
        // A media-button next delivered to the service moves playback to b.wav, and the open
        // screen's title follows.
        service.onStartCommand(next, 0, 1);
        until("b plays", () -> player.isPlaying() && player.getCurrentMediaItem().mediaId.equals(b.getPath()));
        assertEquals("b.wav", title(act));

        Utils.setBooleanPreferences(APP, "TURN_OFF_BACKGROUND_VIDEO", true);
        // A full resume/background cycle with the setting on leaves the player with playWhenReady
        // false.
        screen.start().resume().pause().stop();
        idle(500);
        assertFalse(player.getPlayWhenReady());
    }

    /** Back undoes the lock and fullscreen first, then leaves with the interstitial, or reopens the library. */
    @Test
    public void leavingShowsTheInterstitialOrReopensTheLibrary() throws Exception {
        File clip = video("Movies/clip.mp4", 60000, 640, 360);
        library(clip);
        Globals.sIsMainActivityOn = true;
        ReplaceTo.videoPage(APP, clip.getPath(), 0);
        VideoActivity act = open(started());
        until("the clip plays", () -> bar(act).getMax() == 60000);

        tap(act, R.id.imgLock);
        // The first Back only leaves the lock; the unlock button stays shown and the screen stays
        // open.
        back(act);
        assertFalse(act.isFinishing());
        assertEquals(View.VISIBLE, act.findViewById(R.id.imgLock2).getVisibility());
        tap(act, R.id.imgLock2);
        tap(act, R.id.imgFullScreen);
        // With fullscreen on, Back leaves fullscreen and shows the list again instead of
        // finishing.
        back(act);
        assertFalse(act.isFinishing());
        assertEquals(View.VISIBLE, act.findViewById(R.id.rvMain).getVisibility());
        back(act);
        assertTrue(act.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Leaving with the main screen on shows a dialog, leaves adFullState at 0 and starts no
        // activity.
        assertEquals(0, InterstitialUtils.adFullState);
        assertNull(started());

        Globals.sIsMainActivityOn = false;
        ReplaceTo.videoPage(APP, clip.getPath(), 0);
        VideoActivity again = open(started());
        tap(again, R.id.imgBack);
        assertTrue(again.isFinishing());
        // With the main screen off, imgBack finishes and starts MainActivity.
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
    }
}
