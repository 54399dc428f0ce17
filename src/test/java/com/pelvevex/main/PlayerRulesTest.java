/*
 * Checks the player's rules through Globals.getNextPos and VideoActivity: stepping to the next
 * item in order and in shuffle, the resume position kept in preferences under an item's path, what
 * the REPEAT setting does when an item ends, the move from HW to SW decoding for a picture, and
 * album art lookup. The tests share the Globals singleton and the app's preferences, so each one
 * sets the state it relies on, such as RANDOM, mNotiItem or mPastSongs, before calling in.
 * AlbumArt stands in for the media store's album query and art streams, so the cover test can
 * check a known colour.
 */
package com.pelvevex.main;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvevex.congancand.R;
import com.pelvevex.libs.utils.Utils;
import com.pelvevex.model.ItemModel;
import com.pelvevex.utils.Globals;
import com.pelvevex.utils.ReplaceTo;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules and branches the player's jobs rest on: the next item, where an item resumes, the end of an item, SW fallback and cover art. */
public class PlayerRulesTest extends PlayerBaseTest {

    /** The device's media store: each audio file has an album whose art is one solid colour. */
    public static class AlbumArt extends ContentProvider {
        /**
         * Song paths in the order they were served. A song's index here is both its album id in
         * query results and the number at the end of its art URI, so the two always agree.
         */
        static final List<String> SONGS = new ArrayList<>();

        /**
         * Must run before the screen asks for art. The path is added first, so SONGS.size() - 1 is
         * this song's index: the first song served gets URI .../albumart/0, the second
         * .../albumart/1.
         */
        static void serve(File song, int color) {
            SONGS.add(song.getPath());
            Bitmap art = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
            art.eraseColor(color);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            art.compress(Bitmap.CompressFormat.PNG, 100, png);
            shadowOf(APP.getContentResolver()).registerInputStreamSupplier(
                    Uri.parse("content://media/external/audio/albumart/" + (SONGS.size() - 1)),
                    () -> new ByteArrayInputStream(png.toByteArray()));
            // Runs on every call, but the provider's only state is the static SONGS, so any
            // instance answers for every song served so far.
            Robolectric.setupContentProvider(AlbumArt.class, MediaStore.AUTHORITY);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The cursor has exactly the columns the caller asked for.
            MatrixCursor c = new MatrixCursor(projection);
            // args[0] is taken as the song's path; a path never served, or no args at all, gives
            // an empty cursor.
            int album = args == null ? -1 : SONGS.indexOf(args[0]);
            // Both values are the album index, e.g. {1, 1} for the second song served. The row has
            // two values, so the query must ask for exactly two columns, or MatrixCursor.addRow
            // throws.
            if (album >= 0) c.addRow(new Object[]{album, album});
            return c;
        }

        /**
         * Writes are ignored and getType gives null; only query answers.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Builds n bare items whose mDir is "/x/0", "/x/1" and so on; n = 0 gives an empty list.
     */
    private static ArrayList<ItemModel> items(int n) {
        ArrayList<ItemModel> list = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            ItemModel item = new ItemModel();
            item.mDir = "/x/" + i;
            list.add(item);
        }
        return list;
    }

    @Test
    public void inOrderNextAndPreviousStepAndWrapAround() {
        ArrayList<ItemModel> list = items(3);
        Globals g = Globals.getInstance();
        // With three items, forward from 0 gives 1.
        assertEquals(1, g.getNextPos(list, APP, true, 0));
        // Forward from the last item wraps round to 0.
        assertEquals(0, g.getNextPos(list, APP, true, 2));
        // Back from 0 wraps round to the last item, 2.
        assertEquals(2, g.getNextPos(list, APP, false, 0));
        // An empty list gives 0 rather than throwing.
        assertEquals(0, g.getNextPos(items(0), APP, true, 0));
    }

    @Test
    public void shuffleGoesThroughEveryItemOnceThenGoesOnAndBackThroughItsHistory() {
        // A RANDOM value of 0 turns shuffle on; tapping imgRandom in
        // endOfItemFollowsTheRepeatButton stores the same 0.
        Utils.setIntPreferences(APP, "RANDOM", 0);
        ArrayList<ItemModel> list = items(4);
        Globals g = Globals.getInstance();
        // The walk starts at item 2, which counts as already played.
        g.mNotiItem = list.get(2);
        Set<Integer> seen = new HashSet<>();
        seen.add(2);
        int pos = 2;
        // Three steps over four items must reach 0, 1 and 3 once each; seen.add returns false on a
        // repeat.
        for (int i = 0; i < 3; i++) {
            pos = g.getNextPos(list, APP, true, pos);
            assertTrue("played twice: " + pos, seen.add(pos));
        }
        // Once every item has played, shuffle keeps going and never picks the current item again.
        // mNotiItem is moved along with pos at each step.
        for (int i = 0; i < 3; i++) {
            g.mNotiItem = list.get(pos);
            int next = g.getNextPos(list, APP, true, pos);
            assertNotEquals(pos, next);
            pos = next;
        }

        // An empty mPastSongs leaves only the two forward steps below in the history.
        g.mPastSongs = new ArrayList<>();
        int first = g.getNextPos(list, APP, true, pos);
        int second = g.getNextPos(list, APP, true, first);
        // A step back returns the item before it, e.g. after stepping 1 then 3, back from 3 gives
        // 1.
        assertEquals(first, g.getNextPos(list, APP, false, second));
    }

    /** A position past 1 s is kept for the item on leaving and resumed on reopening; the end clears it. */
    @Test
    public void itemResumesWhereItWasLeftUntilItEnds() throws Exception {
        // A 10 s item, so the seek bar's max is 10000 ms.
        File a = wav("Music/a.wav", 10);
        library(a);
        ReplaceTo.videoPage(APP, a.getPath(), 0);
        VideoActivity act = open(started());
        until("a plays", () -> bar(act).getMax() == 10000);
        // Dragging to the middle seeks to about 5000 ms.
        drag(bar(act), 0.5f);
        back(act);
        screen.destroy();
        // The position is read only after the screen is gone, and it is stored under the file's
        // path as the key.
        int saved = Utils.getIntPreferences(APP, a.getPath());
        // Half of 10000 is 5000; the upper bound of 6000 leaves room for what played between the
        // drag and leaving.
        assertTrue("saved " + saved, saved >= 5000 && saved < 6000);

        ReplaceTo.videoPage(APP, a.getPath(), 0);
        VideoActivity again = open(started());
        until("a plays again", () -> bar(again).getMax() == 10000);
        // The reopened item starts at or past the saved point, not at 0.
        assertTrue(bar(again).getProgress() >= saved);
        // Playing through to the end resets the stored position to 0.
        until("a ends", () -> Utils.getIntPreferences(APP, a.getPath()) == 0);
    }

    /** At the end of an item the repeat button decides: the next item, this one again, or this one paused at the start. */
    @Test
    public void endOfItemFollowsTheRepeatButton() throws Exception {
        // Two 2 s items, so each seek bar max is 2000 ms and 2.5 s of idle time always passes one
        // end.
        File a = wav("Music/a.wav", 2), b = wav("Music/b.wav", 2);
        library(a, b);
        ReplaceTo.videoPage(APP, a.getPath(), 0);
        VideoActivity act = open(started());
        ImageView repeat = act.findViewById(R.id.imgRepeat), play = act.findViewById(R.id.imgPlay);
        until("a plays", () -> bar(act).getMax() == 2000);

        // First tap: ic_repeat_1. At the end, a starts again and keeps playing, so the pause icon
        // shows.
        tap(act, R.id.imgRepeat);
        assertEquals(R.drawable.ic_repeat_1, shadowOf(repeat.getDrawable()).getCreatedFromResId());
        idle(2500);
        assertEquals("a.wav", title(act));
        assertEquals(R.drawable.ic_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
        // Second tap: a stays but stops at its start, so the play icon shows.
        tap(act, R.id.imgRepeat);
        idle(2500);
        assertEquals("a.wav", title(act));
        assertEquals(R.drawable.ic_play, shadowOf(play.getDrawable()).getCreatedFromResId());
        // Third tap turns repeat off, stored as REPEAT 0. a is paused here, so play must be tapped
        // before its end can move on to b.
        tap(act, R.id.imgRepeat);
        assertEquals(0, Utils.getIntPreferences(APP, "REPEAT"));
        tap(act, R.id.imgPlay);
        idle(2500);
        assertEquals("b.wav", title(act));

        // One tap on imgRandom stores RANDOM 0 and shows the pressed icon.
        tap(act, R.id.imgRandom);
        assertEquals(0, Utils.getIntPreferences(APP, "RANDOM"));
        assertEquals(R.drawable.ic_random_press, shadowOf(((ImageView) act.findViewById(R.id.imgRandom)).getDrawable()).getCreatedFromResId());
    }

    /** The HW decoder hands a picture to SW, which shows it and writes its length to the library. */
    @Test
    public void pictureFallsBackToSwWhichWritesItsLengthBack() throws Exception {
        // DECODER true means the screen starts on HW. After the fallback it reads false, and it is
        // true again once the SW screen closes.
        Utils.setBooleanPreferences(APP, "DECODER", true);
        Bitmap green = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        green.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        File pic = file("Pictures/p.jpg", jpeg.toByteArray(), 0);
        library(pic);
        ReplaceTo.videoPage(APP, pic.getPath(), 0);
        open(started());
        // Waits 2.1 s for the HW screen to give the picture up.
        idle(2100);
        assertFalse(Utils.getBooleanPreferences(APP, "DECODER"));
        // The next started intent is the SW screen, marked by its DECODER extra.
        Intent backup = started();
        assertTrue(backup.getBooleanExtra("DECODER", false));
        // The HW screen is fully closed before the SW one opens, so only one screen is alive at a
        // time.
        screen.pause().stop().destroy();

        VideoActivity sw = open(backup);
        assertEquals("SW", ((TextView) sw.findViewById(R.id.tvDecoder)).getText().toString());
        // A picture runs for 10000 ms, so that is the seek bar's max.
        until("the picture shows", () -> bar(sw).getMax() == 10000);
        // The same 10000 ms is written to the library entry, formatted by
        // convertMilisecondToHours.
        assertEquals(Utils.convertMilisecondToHours(10000), Globals.getInstance().mDatabase.getMusic(pic.getPath()).mTime);
        screen.pause().stop().destroy();
        // Closing the SW screen sets DECODER back to true.
        assertTrue(Utils.getBooleanPreferences(APP, "DECODER"));
    }

    /** Audio shows its own album art, also when another app hands it over after the library played something else. */
    @Test
    public void audioShowsItsOwnCoverArt() throws Exception {
        File a = wav("Music/a.wav", 3), b = wav("Music/b.wav", 3);
        // Clearing SONGS makes a index 0 (red) and b index 1 (blue), matching art URIs /0 and /1.
        AlbumArt.SONGS.clear();
        AlbumArt.serve(a, Color.RED);
        AlbumArt.serve(b, Color.BLUE);
        // a is the library's current item, but b is the one handed over below.
        Globals.getInstance().mNotiItem = library(a, b).get(0);

        // Opens as another app would, with ACTION_VIEW on b's file URI, not through videoPage.
        VideoActivity act = open(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(b), "audio/wav")
                .setClassName(APP, VideoActivity.class.getName()));
        assertEquals(View.VISIBLE, act.findViewById(R.id.cvUI).getVisibility());
        ImageView cover = act.findViewById(R.id.imgUI), backdrop = act.findViewById(R.id.imgAudio);
        // Waits until both the cover and the backdrop behind it have an image.
        until("the cover loads", () -> cover.getDrawable() instanceof BitmapDrawable && backdrop.getDrawable() != null);
        // Blue means b's art. Red would mean the art of a, the item left in mNotiItem.
        assertEquals(Color.BLUE, ((BitmapDrawable) cover.getDrawable()).getBitmap().getPixel(5, 5));
    }
}
