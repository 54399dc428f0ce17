/*
 * Checks Database behaviour against files placed on the test device. Each test starts from
 * freshDevice and the same setup the launcher performs, then inserts rows through DetailUtils or
 * raw SQL and reads them back through the listing queries. Listings are compared through dirs, so
 * both order and membership count.
 */
package com.pelvevex.data;

import android.app.Activity;
import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.pelvevex.libs.utils.Utils;
import com.pelvevex.model.ItemModel;
import com.pelvevex.utils.DetailUtils;
import com.pelvevex.utils.Globals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import static com.pelvevex.main.LibraryItemsTest.freshDevice;
import static com.pelvevex.main.LibraryItemsTest.place;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The Database rules the library jobs rest on: pruning of missing files, folder rename, the history cap, the recents trim, fake delete. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    private Application app;
    private Activity activity;
    private Database db;

    @Before
    public void openAsTheLauncherDoes() throws Exception {
        // Both playback preferences are set on before Globals.initData, so video and audio rows
        // count as enabled; createTable runs before any insert.
        freshDevice();
        app = RuntimeEnvironment.getApplication();
        Utils.setBooleanPreferences(app, "PLAY_VIDEO", true);
        Utils.setBooleanPreferences(app, "PLAY_AUDIO", true);
        Globals.initData(app);
        db = Globals.getInstance().mDatabase;
        db.createTable();
        // A plain activity, built but not created, is enough for the calls that want an Activity.
        activity = Robolectric.buildActivity(Activity.class).get();
    }

    private static List<String> dirs(List<ItemModel> items) {
        List<String> out = new ArrayList<>();
        for (ItemModel m : items) out.add(m.mDir);
        return out;
    }

    @Test
    public void everyListingDropsTheRowOfAFileThatIsGone() throws Exception {
        File kept = place("Movies/kept.mp4", false);
        DetailUtils.insertAudioDetails(kept);
        String folder = kept.getParent();
        // Each listing is given the missing file's path, though only getMusic uses it.
        List<Consumer<String>> listings = List.of(
                p -> db.getVideos(app, "", false),
                p -> db.getMusics(app, "", false),
                p -> db.getRecents(activity, ""),
                p -> db.getPlaylist(app, "Trip", ""),
                p -> db.getItemFromType(app, "FOLDER", folder, ""),
                p -> db.getMusic(p));
        for (Consumer<String> listing : listings) {
            // Every round places a new file and enters it in the Music rows, the "Trip" playlist
            // and the recents. It then deletes the file on disk and expects that one listing call
            // to remove its Music row.
            File gone = place("Movies/gone.mp4", false);
            DetailUtils.insertAudioDetails(gone);
            db.insertPlaylist("Trip", gone.getPath());
            db.insertRecent(activity, gone.getPath(), 1);
            assertTrue(gone.delete());
            listing.accept(gone.getPath());
            assertFalse(db.isIdExist("Music", gone.getPath()));
        }
        // After all six rounds, only the kept file is listed.
        assertEquals(List.of(kept.getPath()), dirs(db.getVideos(app, "", false)));

        // with videos switched off, the rows of videos are dropped
        Utils.setBooleanPreferences(app, "PLAY_VIDEO", false);
        assertEquals(List.of(), db.getVideos(app, "", false));
        assertFalse(db.isIdExist("Music", kept.getPath()));
    }

    @Test
    public void aFakeDeleteHidesTheRowAndKeepsTheScanFromAddingItAgain() throws Exception {
        File file = place("Movies/a.mp4", false);
        DetailUtils.insertAudioDetails(file);
        db.deleteFileFake(file.getPath());
        // A second scan of the same file after the fake delete must not bring the row back,
        // whichever flag getVideos is given.
        DetailUtils.insertAudioDetails(file);
        assertEquals(List.of(), db.getVideos(app, "", false));
        assertEquals(List.of(), db.getVideos(app, "", true));
    }

    @Test
    public void aRenamedFolderTakesTheRowsUnderItAndNoneOfASiblingWithTheSamePrefix() throws Exception {
        File a = place("Movies/Family/a.mp4", false);
        File b = place("Movies/Family/Old/b.mp4", false);
        // Family2 starts with the same letters as Family; its row must keep its old path.
        File c = place("Movies/Family2/c.mp4", false);
        for (File f : List.of(a, b, c)) DetailUtils.insertAudioDetails(f);
        File kin = new File(a.getParentFile().getParent(), "Kin");
        // The folder is renamed on disk first, so the listings under the new path find real files.
        assertTrue(a.getParentFile().renameTo(kin));

        db.updateRenameFolder(a.getParent(), kin.getPath());

        assertEquals(List.of(kin.getPath() + "/a.mp4"), dirs(db.getItemFromType(app, "FOLDER", kin.getPath(), "")));
        assertEquals(List.of(kin.getPath() + "/Old/b.mp4"), dirs(db.getItemFromType(app, "FOLDER", kin.getPath() + "/Old", "")));
        assertTrue(db.isIdExist("Music", c.getPath()));
    }

    @Test
    public void historyKeepsTheNewest5000Pages() {
        SQLiteDatabase sql = db.getLocalDatabase();
        // The 5000 rows go in by raw SQL inside one transaction, with TIME running from 1 to 5000,
        // so the page with time 1 is the oldest.
        sql.beginTransaction();
        for (int i = 1; i <= 5000; i++) {
            sql.execSQL("INSERT INTO HISTORY_TABLE (id, name, ROOT, TIME) VALUES (?, 'p', 'h', ?)", new Object[]{"https://h/" + i, i});
        }
        sql.setTransactionSuccessful();
        sql.endTransaction();
        ItemModel page = new ItemModel();
        page.mDir = "https://h/new";
        page.mTime = "9999";
        // One more page, timed 9999, must push out the oldest and leave the count at 5000.
        db.insertHistory(page, true);

        assertEquals(5000, db.countHistoryItem("https://h/"));
        assertFalse(db.getHistorySearch("https://h/1", 5000).contains("https://h/1"));
        assertTrue(db.getHistorySearch("https://h/new", 1).contains("https://h/new"));
    }

    @Test
    public void recentsKeepTheLatest150Played() throws Exception {
        // 151 plays, v0 to v150, with rising times from 1000 to 1150. The list keeps 150, newest
        // first, so v0 is the one trimmed.
        for (int i = 0; i <= 150; i++) {
            File f = place("Movies/v" + i + ".mp4", false);
            DetailUtils.insertAudioDetails(f);
            db.insertRecent(activity, f.getPath(), 1000 + i);
        }
        List<String> recents = dirs(db.getRecents(activity, ""));
        assertEquals(150, recents.size());
        assertTrue(recents.get(0).endsWith("v150.mp4"));
        assertFalse(recents.contains(new File(recents.get(0)).getParent() + "/v0.mp4"));
    }
}
