/*
 * Drives MainActivity's library tabs in Robolectric as a user would: files are written to the
 * storage directory, a fake media store lists them, the app is launched, ViewPager pages are
 * switched and rows, menus and dialog buttons are clicked. Each test then checks the names a tab
 * lists, the intents the app started, the files left on disk and the playlists in the app's
 * database. The static helpers keep shared state in MediaStoreProvider.rows, the Globals singleton
 * and the storage directory, so every test calls freshDevice first, then place, then launch. Any
 * step that starts background work is followed by settle, or by drain when the main thread's
 * follow-up must stay pending. In the tests, page 0 lists playlists, 1 videos, 3 visited pages, 4
 * media folders, 6 hidden items and 7 the file explorer.
 */
package com.pelvevex.main;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.pelvevex.Host;
import com.pelvevex.adapter.SampleFragmentPagerAdapter;
import com.pelvevex.congancand.R;
import com.pelvevex.libs.utils.InterfaceUtils;
import com.pelvevex.model.ItemModel;
import com.pelvevex.utils.Globals;
import com.pelvevex.utils.KeyUtils;
import com.pelvevex.view.MainMiniPlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Items of the library screen through MainActivity, plus the device helpers the other LibraryItems tests share. */
@RunWith(RobolectricTestRunner.class)
public class LibraryItemsTest {

    /** The system's media store: rows the media scanner made for files on the storage, and deletes. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Static, so it outlives a single test and freshDevice clears it; each row's index plus
         * one becomes its _id, so ids shift after a delete.
         */
        static final List<String[]> rows = new ArrayList<>(); // kind, _data, title

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The columns are fixed whatever projection the caller asks for.
            String[] cols = {"_id", "_data", "title", "duration", "resolution", "orientation", "album_id"};
            MatrixCursor c = new MatrixCursor(cols);
            for (int i = 0; i < rows.size(); i++) {
                String[] r = rows.get(i);
                boolean kind = uri.getPathSegments().get(1).equals("file") || uri.getPathSegments().get(1).equals(r[0]);
                // The selection text is ignored; with no arguments every row of the kind is
                // returned, otherwise only rows whose path equals args[0]. Duration is always
                // 60000, resolution is set only for video, and orientation and album_id are
                // constants.
                if (kind && (args == null || args[0].equals(r[1]))) c.addRow(new Object[]{i + 1, r[1], r[2], 60000, r[0].equals("video") ? "640x360" : null, 0, 1});
            }
            return c;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Removes every row whose path equals args[0] and returns the difference in size, e.g.
            // 3 rows before and 2 after gives 1; args must hold the path, and the selection text
            // is ignored.
            int n = rows.size();
            rows.removeIf(r -> r[1].equals(args[0]));
            return n - rows.size();
        }

        /**
         * Inserts and updates change nothing, so rows are added only by place().
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** A new process on a device whose storage holds only what the test places there. */
    public static void freshDevice() throws Exception {
        // Sets the private static mInstance of Globals to null by reflection, so nothing from an
        // earlier test is reached through that field.
        Field f = Globals.class.getDeclaredField("mInstance");
        f.setAccessible(true);
        f.set(null, null);
        // These statics live as long as the JVM, so they are reset by hand between tests.
        Globals.sIsRefreshData = false;
        Globals.sIsShowMiniMainPlayer = false;
        InterfaceUtils.mListener = null;
        // Wipes the storage root recursively and recreates it empty, so a tab lists only the files
        // the test places.
        File storage = new File(KeyUtils.SDCARD_PATH);
        delete(storage);
        storage.mkdirs();
        // Environment's external storage directory then points to the same folder the app builds
        // its paths from.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(KeyUtils.SDCARD_PATH));
        // Rows are cleared before the provider is registered under MediaStore.AUTHORITY, so the
        // app's media queries reach this class and start from nothing.
        MediaStoreProvider.rows.clear();
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    /**
     * Depth first: listFiles returns null for a plain file or a missing path, so only that file is
     * deleted; failed deletes are ignored.
     */
    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) for (File c : children) delete(c);
        f.delete();
    }

    /** Places a media file on the storage; the media scanner indexes it unless it is a plain file. */
    public static File place(String path, boolean scanned) throws Exception {
        // Writes 64 zero bytes and creates any missing parent folders, so nested paths like
        // Pictures/Kids/k.png work.
        File file = new File(KeyUtils.SDCARD_PATH, path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[64]);
        }
        // One date for every file, so the newest-first order does not hang on the clock's tick.
        file.setLastModified(1_600_000_000_000L);
        String name = file.getName();
        // Any name not ending in .mp3 counts as video, and the title is the name up to its first
        // dot ("a.mp4" gives "a"); unscanned files stay on disk only, where the explorer tab can
        // still list them.
        if (scanned) MediaStoreProvider.rows.add(new String[]{name.endsWith(".mp3") ? "audio" : "video", file.getPath(), name.substring(0, name.indexOf('.'))});
        return file;
    }

    /** Launches the app from its launcher icon and waits until the library list has loaded. */
    static MainActivity launch() {
        MainActivity a = (MainActivity) Host.launch();
        settle();
        return a;
    }

    /** Lets the app's background tasks finish (they run one after another) and the main thread run what they post. */
    static void settle() {
        // At most 100 rounds. Each round drains the serial executor, then stops if the main looper
        // has nothing left, else advances the clock by 10 ms. Round 0 never stops, so the looper
        // always moves at least once, and after 100 rounds it gives up without failing.
        try {
            for (int i = 0; i < 100; i++) {
                drain();
                if (i > 0 && shadowOf(Looper.getMainLooper()).isIdle()) return;
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            }
        } catch (InterruptedException e) {
            // An interrupted wait fails the test instead of being swallowed.
            throw new AssertionError(e);
        }
    }

    /** Holds the app's background tasks back until the returned gate opens. */
    static CountDownLatch hold() {
        // The serial executor runs one task at a time, so this blocking task makes every later
        // task wait behind it; count the gate down before settle, or drain waits out the 30
        // seconds.
        CountDownLatch gate = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                gate.await(30, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
        });
        return gate;
    }

    /** Waits until the background tasks are done, leaving what they post to the main thread unrun. */
    static void drain() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The countDown task runs only after every task queued before it, so its latch opening
        // means those are done; after the timeout the wait returns without failing.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        done.await(30, TimeUnit.SECONDS);
    }

    /**
     * Moves the pager to the page and lets the tab finish loading.
     */
    static void page(MainActivity a, int page) {
        ((ViewPager) a.findViewById(R.id.viewpager)).setCurrentItem(page);
        settle();
    }

    static RecyclerView list(MainActivity a) {
        ViewPager pager = a.findViewById(R.id.viewpager);
        SampleFragmentPagerAdapter adapter = (SampleFragmentPagerAdapter) pager.getAdapter();
        // Looks up the fragment registered for the current page and its list, then measures and
        // lays it out at 720 by 5000 pixels so every visible row gets a view holder.
        RecyclerView rv = adapter.getRegisteredFragment(pager.getCurrentItem()).getView().findViewById(R.id.gridView);
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 720, 5000);
        return rv;
    }

    static View row(MainActivity a, int pos) {
        // A row that lies beyond the laid-out height has no holder, and the lookup then fails with
        // a NullPointerException.
        return list(a).findViewHolderForAdapterPosition(pos).itemView;
    }

    /** The names the current tab shows, in order. */
    static List<String> names(MainActivity a) {
        RecyclerView rv = list(a);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            TextView t = rv.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tvName);
            // A row without a name view is recorded as "AD".
            out.add(t == null ? "AD" : t.getText().toString());
        }
        return out;
    }

    static int indexOf(MainActivity a, String name) {
        int i = names(a).indexOf(name);
        // On a miss the error lists the names the tab shows, to make the failure readable.
        if (i < 0) throw new AssertionError(name + " not in " + names(a));
        return i;
    }

    /** Opens the row's ⋮ menu and picks an entry. */
    static void menu(MainActivity a, String name, int entry) {
        // The ⋮ tap opens a dialog, which click then finds as the latest one.
        row(a, indexOf(a, name)).findViewById(R.id.imgOption).performClick();
        click(entry);
    }

    static void click(int id) {
        // Always acts on the most recent dialog, so a second dialog opened by a click replaces the
        // one found here.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        settle();
    }

    /**
     * Only sets the text; the caller still clicks the dialog's OK button.
     */
    static void type(int id, String text) {
        ((EditText) ShadowDialog.getLatestDialog().findViewById(id)).setText(text);
    }

    /** Taps a row of the playlist chooser; the last row adds a playlist. */
    static void choose(int pos) {
        // measure(0, 0) passes UNSPECIFIED specs, then the layout is given 720 by 2000 pixels so
        // the chooser binds its rows; with only Favorite saved, row 1 is the add row, and once a
        // second playlist exists row 1 is that playlist.
        RecyclerView choices = ShadowDialog.getLatestDialog().findViewById(R.id.rvMain);
        choices.measure(0, 0);
        choices.layout(0, 0, 720, 2000);
        choices.findViewHolderForAdapterPosition(pos).itemView.performClick();
        settle();
    }

    static Intent started() {
        // Each call takes the next recorded start off the queue and returns null when none is
        // left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** A link saved from the browser, stored as the browser stores it. */
    static void saveLink(String url, String title) {
        // mSortDate is the current time, later than the fixed date place() gives files, so the
        // link lists above them on the Videos tab.
        ItemModel link = new ItemModel();
        link.mMusicType = 2;
        link.mDir = url;
        link.mName = "";
        link.mDisplayName = title;
        link.mArtist = "example.com (Stream Network)";
        link.mTime = "0";
        link.mSortDate = System.currentTimeMillis();
        Globals.getInstance().mDatabase.insertMusic(link);
    }

    /** A page the browser visited, stored as the browser stores it. */
    static void visit(String url, String title) {
        // mTime holds the current time in milliseconds as text.
        ItemModel page = new ItemModel();
        page.mDir = url;
        page.mName = title;
        page.mDisplayName = "example.com";
        page.mTime = String.valueOf(System.currentTimeMillis());
        page.mDate = "";
        page.mArtist = "";
        page.mType = "";
        Globals.getInstance().mDatabase.insertHistory(page, true);
    }

    static String path(String rel) {
        // The absolute path, in the form the app stores in mDir and in playlist entries.
        return new File(KeyUtils.SDCARD_PATH, rel).getPath();
    }

    /** The player gets the tapped video even when saved links sort above it; a link opens the browser. */
    @Test
    public void tapPlaysTheTappedItem() throws Exception {
        freshDevice();
        // Three scanned videos, so tab 1 lists A, B and C behind the link.
        place("Movies/a.mp4", true);
        place("Movies/b.mp4", true);
        place("Movies/c.mp4", true);
        MainActivity a = launch();
        saveLink("https://example.com/clip", "Clip");
        // The link is saved after launch, so the test switches to page 0 and back to page 1 before
        // reading names.
        page(a, 0);
        page(a, 1);
        assertEquals(List.of("Clip", "A", "B", "C"), names(a));

        // B is at position 2, behind Clip, and the player item must still be b.mp4; the tap starts
        // an activity that Host.start then runs.
        row(a, indexOf(a, "B")).performClick();
        Host.start(started());
        assertEquals(path("Movies/b.mp4"), Globals.getInstance().mNotiItem.mDir);

        // Tapping the link starts WebviewActivity with the URL in its "path" extra instead of the
        // player.
        row(a, indexOf(a, "Clip")).performClick();
        Intent web = started();
        assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://example.com/clip", web.getStringExtra("path"));

        // an ad row, as the list adapter inserts it, is skipped the same way: B is the player's item 1
        ItemModel ad = new ItemModel();
        ad.mDir = "AD_LIST";
        ArrayList<ItemModel> rows = new ArrayList<>(Globals.getInstance().getList());
        rows.add(0, ad);
        Globals.getInstance().setCurSongs(rows);
        // With rows AD, Clip, A, B and C, position 3 is B; leaving out the ad and the link gives
        // index 1, which is B among the videos A and B.
        assertEquals(1, new MainMiniPlayerView(a).getRealPos(3));
    }

    static String tab(MainActivity a, int page) {
        // Ignores the activity and reads the static titles, which carry the live counts, e.g.
        // "VIDEOS (3)".
        return SampleFragmentPagerAdapter.tabTitles[page];
    }

    static void up(MainActivity a) {
        ViewPager pager = a.findViewById(R.id.viewpager);
        ((SampleFragmentPagerAdapter) pager.getAdapter()).getRegisteredFragment(pager.getCurrentItem()).getView().findViewById(R.id.imgBack).performClick();
        settle();
    }

    /** A folder, a playlist and an explorer directory open, and the back button goes up. */
    @Test
    public void groupsOpenAndGoUp() throws Exception {
        freshDevice();
        place("Movies/a.mp4", true);
        place("Movies/b.mp4", true);
        // The pictures are not scanned, so only the explorer tab can list them.
        place("Pictures/p.png", false);
        place("Pictures/Kids/k.png", false);
        MainActivity a = launch();
        // The playlist is inserted after launch and appears once page 0 loads.
        Globals.getInstance().mDatabase.insertPlaylist("Trip", path("Movies/b.mp4"));

        page(a, 4);
        // Only folders of scanned media are listed, so Pictures is missing here.
        assertEquals(List.of("Movies"), names(a));
        row(a, 0).performClick();
        settle();
        // Both files carry the same date, so their order is not fixed.
        assertEquals(List.of("A", "B"), names(a).stream().sorted().collect(java.util.stream.Collectors.toList()));
        // An open folder's tab title carries its name and file count.
        assertEquals("FOLDERS_Movies (2)", tab(a, 4));
        up(a);
        assertEquals(List.of("Movies"), names(a));

        page(a, 0);
        row(a, indexOf(a, "Trip")).performClick();
        settle();
        assertEquals(List.of("B"), names(a));
        up(a);
        assertEquals(List.of("Trip"), names(a));

        page(a, 7);
        row(a, indexOf(a, "Pictures")).performClick();
        settle();
        // Pictures holds p.png and the Kids folder, hence the count 2.
        assertEquals("Pictures (2)", tab(a, 7));
        row(a, indexOf(a, "Kids")).performClick();
        settle();
        assertEquals(List.of("k.png"), names(a));
        up(a);
        assertEquals("Pictures (2)", tab(a, 7));
        row(a, indexOf(a, "p.png")).performClick();
        // A file on the explorer tab is opened by ACTION_VIEW with a content URI, not a file path.
        Intent view = started();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content", view.getData().getScheme());
        up(a);
        // The root has Movies and Pictures, hence "EXPLORER (2)".
        assertEquals("EXPLORER (2)", tab(a, 7));
    }

    /** Open with hands the file to a chooser, properties show its path, a link opens as a link. */
    @Test
    public void openWithAndProperties() throws Exception {
        freshDevice();
        place("Movies/a.mp4", true);
        MainActivity a = launch();
        saveLink("https://example.com/clip", "Clip");
        page(a, 0);
        page(a, 1);

        menu(a, "A", R.id.tvOpenWith);
        // A file goes through ACTION_CHOOSER, which wraps a VIEW intent holding a content URI.
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content", view.getData().getScheme());

        menu(a, "Clip", R.id.tvOpenWith);
        // A link's intent is started directly with the URL as data, with no chooser.
        assertEquals(Uri.parse("https://example.com/clip"), started().getData());

        menu(a, "A", R.id.tvProperties);
        // The properties dialog shows the absolute path in tvPath.
        assertEquals(path("Movies/a.mp4"), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvPath)).getText().toString());
    }

    /** Rename a video, a saved link and a visited page; an emptied name keeps the old one. */
    @Test
    public void renameItems() throws Exception {
        freshDevice();
        place("Movies/a.mp4", true);
        MainActivity a = launch();
        saveLink("https://example.com/clip", "Clip");
        visit("https://example.com/news", "News");
        page(a, 0);
        page(a, 1);

        menu(a, "A", R.id.tvRename);
        type(R.id.etContent, "Holiday");
        click(R.id.rlOK);
        menu(a, "Clip", R.id.tvRename);
        type(R.id.etContent, "Song");
        click(R.id.rlOK);
        // An empty name leaves Song in place, so the list still reads Song, Holiday.
        menu(a, "Song", R.id.tvRename);
        type(R.id.etContent, "");
        click(R.id.rlOK);
        assertEquals(List.of("Song", "Holiday"), names(a));

        // Visited pages are renamed on tab 3.
        page(a, 3);
        menu(a, "News", R.id.tvRename);
        type(R.id.etContent, "Sport");
        click(R.id.rlOK);
        assertEquals(List.of("Sport"), names(a));
    }

    /** Rename a folder, a playlist, and a folder on the explorer tab. */
    @Test
    public void renameGroups() throws Exception {
        freshDevice();
        place("Movies/a.mp4", true);
        place("Clips/c.mp4", true);
        MainActivity a = launch();
        Globals.getInstance().mDatabase.insertPlaylist("Trip", path("Movies/a.mp4"));
        // Sets a.mp4's display name to Holiday in the Music table before the folder moves, so the
        // check below can tell whether that name survives the move.
        Globals.getInstance().mDatabase.updateRename("Music", "id", path("Movies/a.mp4"), "DISPLAY_NAME", "Holiday");

        page(a, 4);
        menu(a, "Movies", R.id.tvRename);
        type(R.id.etContent, "Films");
        click(R.id.rlOK);
        // The renamed folder moves on disk and the list shows Clips before Films.
        assertEquals(List.of("Clips", "Films"), names(a));
        assertTrue(new File(path("Films/a.mp4")).exists());
        // The folder's rows follow it: it opens with its file, and the Videos tab keeps the file's name.
        row(a, indexOf(a, "Films")).performClick();
        settle();
        assertEquals(List.of("Holiday"), names(a));
        up(a);
        page(a, 1);
        // The Videos tab lists Holiday before C.
        assertEquals(List.of("Holiday", "C"), names(a));

        page(a, 0);
        menu(a, "Trip", R.id.tvRename);
        type(R.id.etContent, "Tour");
        click(R.id.rlOK);
        assertEquals(List.of("Tour"), names(a));

        page(a, 7);
        menu(a, "Clips", R.id.tvRename);
        type(R.id.etContent, "Shorts");
        click(R.id.rlOK);
        // A rename on the explorer tab also moves the directory on disk.
        assertTrue(names(a).contains("Shorts"));
        assertTrue(new File(path("Shorts/c.mp4")).exists());
    }

    static List<String> playlist(String name) {
        List<String> out = new ArrayList<>();
        // Reads the named playlist from the app's database and keeps only each entry's path, in
        // the order returned.
        for (ItemModel m : Globals.getInstance().mDatabase.getPlaylist(RuntimeEnvironment.getApplication(), name, "")) out.add(m.mDir);
        return out;
    }

    /** Delete removes the file and its row; on the playlists tab it removes only the entry, or the playlist. */
    @Test
    public void deleteItems() throws Exception {
        freshDevice();
        place("Movies/a.mp4", true);
        place("Movies/b.mp4", true);
        place("Clips/c.mp4", true);
        MainActivity a = launch();
        Globals.getInstance().mDatabase.insertPlaylist("Trip", path("Movies/a.mp4"));
        Globals.getInstance().mDatabase.insertPlaylist("Trip", path("Movies/b.mp4"));
        page(a, 0);
        page(a, 1);

        // chosen while the list reloads (a new link now comes first), delete takes the row the list shows
        saveLink("https://example.com/news", "News");
        // The trailing comment describes how a list pull refreshes.
        InterfaceUtils.sendEvent(new String[]{"REFRESH", "0"}); // as a pull on the list does
        // drain lets the reload's background part finish but leaves its main-thread post pending,
        // so the menu below opens on the old list, which lacks News.
        drain();
        menu(a, "C", R.id.tvDelete);
        assertFalse(new File(path("Clips/c.mp4")).exists());
        assertEquals(List.of("News", "A", "B"), names(a));
        // Two videos plus the link gives VIDEOS (3).
        assertEquals("VIDEOS (3)", tab(a, 1));

        page(a, 0);
        // Row 0 of the playlists tab is Trip, which opens to its entries.
        row(a, 0).performClick();
        settle();
        menu(a, "A", R.id.tvDelete);
        assertEquals(List.of("B"), names(a));
        // Removing a playlist entry leaves the file on disk.
        assertTrue(new File(path("Movies/a.mp4")).exists());
        up(a);
        menu(a, "Trip", R.id.tvDelete);
        // Deleting Trip from the group list removes the whole playlist.
        assertEquals(List.of(), names(a));

        page(a, 7);
        menu(a, "Movies", R.id.tvDelete);
        // Deleting a folder on the explorer tab removes every file inside it.
        assertFalse(new File(path("Movies/a.mp4")).exists());
        assertFalse(new File(path("Movies/b.mp4")).exists());
    }

    /** A file is shared as a stream, a folder as its files, a link as text. */
    @Test
    public void shareItems() throws Exception {
        freshDevice();
        place("Movies/a.mp4", true);
        place("Movies/b.mp4", true);
        MainActivity a = launch();
        saveLink("https://example.com/clip", "Clip");
        page(a, 0);
        page(a, 1);

        menu(a, "A", R.id.tvShare);
        Intent send = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // A single file is sent as ACTION_SEND with a content URI in EXTRA_STREAM.
        assertEquals("content", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());

        menu(a, "Clip", R.id.tvShare);
        send = started().getParcelableExtra(Intent.EXTRA_INTENT);
        // A link is shared as its URL in EXTRA_TEXT.
        assertEquals("https://example.com/clip", send.getStringExtra(Intent.EXTRA_TEXT));

        page(a, 4);
        menu(a, "Movies", R.id.tvShare);
        send = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        // A media folder is sent as ACTION_SEND_MULTIPLE with one stream per file, here 2.
        assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        page(a, 7);
        menu(a, "Movies", R.id.tvShare);
        send = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }

    /** Favourites, a new playlist (empty name: the default), and an existing one get the chosen item. */
    @Test
    public void favouritesAndPlaylists() throws Exception {
        freshDevice();
        place("Movies/a.mp4", true);
        place("Movies/b.mp4", true);
        MainActivity a = launch();
        page(a, 0);
        page(a, 1);

        menu(a, "A", R.id.tvAddToFavorite);
        assertEquals(List.of(path("Movies/a.mp4")), playlist("Favorite"));

        menu(a, "B", R.id.tvRename);
        click(R.id.rlOK);
        menu(a, "A", R.id.tvAddToPlaylist);
        choose(1);
        type(R.id.etContent, "");
        click(R.id.rlOK);
        // An empty name saves the playlist as "New playlist".
        assertEquals(List.of(path("Movies/a.mp4")), playlist("New playlist"));

        menu(a, "B", R.id.tvAddToPlaylist);
        // the chooser's playlists have no ⋮ menu of their own
        RecyclerView choices = ShadowDialog.getLatestDialog().findViewById(R.id.rvMain);
        choices.measure(0, 0);
        choices.layout(0, 0, 720, 2000);
        // Row 1 is now New playlist, and it has no ⋮ button.
        assertEquals(View.GONE, choices.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imgOption).getVisibility());
        choose(1);
        // Adding B to New playlist leaves Favorite unchanged.
        assertEquals(List.of(path("Movies/a.mp4")), playlist("Favorite"));
        assertEquals(List.of(path("Movies/a.mp4"), path("Movies/b.mp4")), playlist("New playlist"));

        page(a, 7);
        menu(a, "Movies", R.id.tvAddToFavorite);
        // Favorite already held a.mp4, and adding Movies' a.mp4 and b.mp4 gives 2, so a.mp4 is not
        // stored twice.
        assertEquals(2, playlist("Favorite").size());
        page(a, 0);
        assertEquals(List.of("Favorite", "New playlist"), names(a));
    }

    /** Creates the hidden-items password through the dialog the hidden tab opens, which unlocks it. */
    static void unlock(MainActivity a, String name) {
        // The row tap opens the password dialog, and the same 1234 goes into both fields.
        row(a, indexOf(a, name)).performClick();
        type(R.id.etNewPassWord, "1234");
        type(R.id.etConfirmNewPassWord, "1234");
        click(R.id.rlOK);
    }

    /** A video, a saved link and a visited page move to the hidden tab and back. */
    @Test
    public void hideAndUnhide() throws Exception {
        freshDevice();
        place("Movies/a.mp4", true);
        place("Movies/b.mp4", true);
        MainActivity a = launch();
        saveLink("https://example.com/clip", "Clip");
        visit("https://example.com/news", "News");
        page(a, 0);
        page(a, 1);

        menu(a, "A", R.id.tvHide);
        menu(a, "Clip", R.id.tvHide);
        // Hidden items leave the Videos tab, so only B remains.
        assertEquals(List.of("B"), names(a));
        page(a, 3);
        menu(a, "News", R.id.tvHide);
        assertFalse(names(a).contains("News"));

        page(a, 6);
        // The hidden tab lists its rows before any password is set.
        assertEquals(List.of("Clip", "A", "News"), names(a));
        unlock(a, "A");
        for (String name : List.of("Clip", "A", "News")) {
            row(a, indexOf(a, name)).findViewById(R.id.imgOption).performClick();
            // For a hidden row the menu's hide entry reads the "show" string, and tapping it
            // unhides the row.
            assertEquals(a.getString(R.string.show), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvHide)).getText().toString());
            click(R.id.tvHide);
        }
        assertEquals(List.of(), names(a));
        page(a, 1);
        // Unhidden items return to their tabs: Clip, A and B on Videos, and News on tab 3.
        assertEquals(List.of("Clip", "A", "B"), names(a));
        page(a, 3);
        assertEquals(List.of("News"), names(a));
    }

    /** Long-press selects; share, add to a new playlist, favourites and delete act on the selection; select-all checks every row. */
    @Test
    public void multiSelect() throws Exception {
        freshDevice();
        place("Movies/a.mp4", true);
        place("Movies/b.mp4", true);
        place("Movies/c.mp4", true);
        MainActivity a = launch();
        View bar = a.findViewById(R.id.llSelect);

        // A long press turns on selection mode and shows the bar; taps then add rows.
        row(a, 0).performLongClick();
        settle();
        assertEquals(View.VISIBLE, bar.getVisibility());
        row(a, 1).performClick();
        a.findViewById(R.id.imgShare).performClick();
        settle();
        // The action ends selection mode and hides the bar.
        assertEquals(View.GONE, bar.getVisibility());
        Intent send = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        row(a, 0).performLongClick();
        row(a, 1).performClick();
        a.findViewById(R.id.imgAddToFavorite).performClick();
        settle();
        // Rows 0 and 1 are a.mp4 and b.mp4, stored in that order.
        assertEquals(List.of(path("Movies/a.mp4"), path("Movies/b.mp4")), playlist("Favorite"));

        row(a, 0).performLongClick();
        a.findViewById(R.id.imgSelectAll).performClick();
        a.findViewById(R.id.imgAddToPlaylist).performClick();
        settle();
        // Favorite is the only playlist, so row 1 is the add row.
        choose(1);
        type(R.id.etContent, "Mix");
        click(R.id.rlOK);
        assertEquals(3, playlist("Mix").size());

        // a selection made while the delete waits its turn leaves the delete's own paths as they were
        CountDownLatch gate = hold();
        // The delete below queues behind the gate; the new selection and the favourites add are
        // made while it waits.
        row(a, 0).performLongClick();
        a.findViewById(R.id.imgSelectAll).performClick();
        a.findViewById(R.id.imgDelete).performClick();
        row(a, 0).performLongClick();
        a.findViewById(R.id.imgAddToFavorite).performClick();
        gate.countDown();
        settle();
        assertEquals(List.of(), names(a));
        // Every row is gone, and c.mp4 too, so the delete used the three paths chosen before it
        // queued.
        assertFalse(new File(path("Movies/c.mp4")).exists());
    }
}
