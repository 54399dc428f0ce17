/*
 * Checks two rules directly, without a screen. The first is Globals.getNextPos under each value of
 * the "RANDOM" preference. The second is the type string that DetailUtils, KeyUtils and
 * ExplorerUtils derive from a file name's extension.
 */
package com.pelvevex.main;

import android.app.Application;

import com.pelvevex.libs.utils.Utils;
import com.pelvevex.model.ItemModel;
import com.pelvevex.utils.DetailUtils;
import com.pelvevex.utils.ExplorerUtils;
import com.pelvevex.utils.Globals;
import com.pelvevex.utils.KeyUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;

/** Rules the item jobs rest on: the next/previous pick and the file type from a name. */
@RunWith(RobolectricTestRunner.class)
public class LibraryItemsRulesTest {

    /**
     * Items differ only by path, /v0.mp4 to /v(n-1).mp4, so each position is a distinct item.
     */
    private static ArrayList<ItemModel> items(int n) {
        ArrayList<ItemModel> list = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            ItemModel m = new ItemModel();
            m.mDir = "/v" + i + ".mp4";
            list.add(m);
        }
        return list;
    }

    @Test
    public void nextPositionStepsWrapsOrShuffles() throws Exception {
        LibraryItemsTest.freshDevice();
        Application app = RuntimeEnvironment.getApplication();
        // getNextPos needs the Globals instance that initData sets up after freshDevice has
        // cleared the old one.
        Globals.initData(app);
        Globals g = Globals.getInstance();
        ArrayList<ItemModel> list = items(4);

        Utils.setIntPreferences(app, "RANDOM", 1);
        // With "RANDOM" 1 and a list of 4: forward from 1 gives 2, forward from 3 wraps to 0, and
        // backward (false) from 0 wraps to 3.
        assertEquals(2, g.getNextPos(list, app, true, 1));
        assertEquals(0, g.getNextPos(list, app, true, 3));
        assertEquals(3, g.getNextPos(list, app, false, 0));

        Utils.setIntPreferences(app, "RANDOM", 2);
        // With "RANDOM" 2 the same position comes back, so 1 stays 1.
        assertEquals(1, g.getNextPos(list, app, true, 1));

        // shuffle plays each other item once per round, then starts a new round
        Utils.setIntPreferences(app, "RANDOM", 0);
        // Shuffle works from the playing item and the current song list, so both are set before
        // the picks. Item 0 is playing.
        g.mNotiItem = list.get(0);
        g.setCurSongs(list);
        Set<Integer> round = new HashSet<>();
        // Three forward picks from position 0 cover 1, 2 and 3 with no repeat and never return the
        // playing item; the next three do the same again.
        for (int i = 0; i < 3; i++) round.add(g.getNextPos(list, app, true, 0));
        assertEquals(Set.of(1, 2, 3), round);
        round.clear();
        for (int i = 0; i < 3; i++) round.add(g.getNextPos(list, app, true, 0));
        assertEquals(Set.of(1, 2, 3), round);
    }

    @Test
    public void typeComesFromTheNameExtension() {
        // The extension is matched without regard to case, so ".MKV" counts as a video. A name
        // that is only "mp4", with no dot, has no extension and gives "NONE".
        assertEquals("VIDEOS", DetailUtils.getType("/m/Trip.MKV"));
        assertEquals("Music", DetailUtils.getType("song.flac"));
        assertEquals("NONE", DetailUtils.getType("photo.png"));
        assertEquals("NONE", DetailUtils.getType("mp4"));
        // KeyUtils.getFileType takes the wanted type first. An mp4 asked for as "Music" gives
        // "NONE", while ExplorerUtils reads an mp3 as "Music".
        assertEquals("NONE", KeyUtils.getFileType("Music", "a.mp4"));
        assertEquals("Music", ExplorerUtils.getType("a.mp3"));
    }
}
