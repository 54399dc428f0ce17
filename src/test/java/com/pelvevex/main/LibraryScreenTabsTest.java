/*
 * Robolectric tests for the library's eight-tab pager. They cover what each tab lists from the
 * database and the media scan, and tab titles that carry the item count. They also cover rescans
 * through swipe-to-refresh and the show-video and show-audio switches, listing again after the
 * screen is rebuilt, and the back button's order of actions. State that other jobs write is put
 * straight into the database through Globals before the tabs are read.
 */
package com.pelvevex.main;

import android.widget.EditText;

import androidx.appcompat.widget.SwitchCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.pelvevex.Host;
import com.pelvevex.congancand.R;
import com.pelvevex.utils.Globals;
import com.pelvevex.utils.KeyUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The eight tabs, their titles, rescans and back navigation, through MainActivity as HomeActivity opens it. */
@RunWith(RobolectricTestRunner.class)
public class LibraryScreenTabsTest extends LibraryScreenBase {

    @Test
    public void eightTabsFillFromTheDatabaseAndTheMediaScan() throws Exception {
        // b is a minute newer than a, so the Videos tab must list B before A.
        place("Movies/a.mp4").setLastModified(1_600_000_000_000L);
        place("Movies/b.mp4").setLastModified(1_600_000_060_000L);
        place("Music/song.mp3");
        place("Pictures/p.png");
        String c = place("Movies/c.mp4").getPath();
        MainActivity a = launch();
        // what other jobs leave in the database: a hidden video, a playlist, a recent and a visited page
        Globals.getInstance().mDatabase.hideFileFake(c, false);
        Globals.getInstance().mDatabase.insertPlaylist("Mine", KeyUtils.SDCARD_PATH + "/Movies/a.mp4");
        Globals.getInstance().mDatabase.insertRecent(a, KeyUtils.SDCARD_PATH + "/Music/song.mp3", 1);
        visited("https://example.com/page", "Example page", "");

        TabLayout tabs = a.findViewById(R.id.tabs);
        List<List<String>> lists = new ArrayList<>();
        for (int p = 0; p < 8; p++) {
            page(a, p);
            List<String> names = names(a);
            // folders come in the file system's order, which is not fixed
            if (p == 4 || p == 7) java.util.Collections.sort(names);
            lists.add(names);
        }
        // Expected lists by tab index 0 to 7, in the same order as the titles below.
        assertEquals(Arrays.asList(Arrays.asList("Mine"), Arrays.asList("B", "A"), Arrays.asList("SONG"),
                Arrays.asList("Example page"), Arrays.asList("Movies", "Music"), Arrays.asList("SONG"),
                Arrays.asList("C"), Arrays.asList("Movies", "Music", "Pictures")), lists);
        // Each title is an upper-case label plus the item count in brackets; for example, two
        // visible videos give "VIDEOS (2)".
        String[] titles = {"PLAYLISTS (1)", "VIDEOS (2)", "MUSIC (1)", "ONLINE (1)", "FOLDERS (2)", "RECENT (1)", "HIDE (1)", "EXPLORER (3)"};
        for (int p = 0; p < 8; p++) assertEquals(titles[p], tabs.getTabAt(p).getText().toString());
    }

    @Test
    public void swipeToRefreshScansTheStorageAgain() throws Exception {
        place("Movies/a.mp4");
        MainActivity a = launch();
        // b is placed after the scan, so leaving the tab and coming back must not yet list it.
        place("Movies/b.mp4");
        page(a, 2);
        page(a, 1);
        assertEquals(Arrays.asList("A"), names(a));

        pull(a);

        // After the refresh, b (newer) must come before a.
        assertEquals(Arrays.asList("B", "A"), names(a));
    }

    @Test
    public void aTurnedScreenListsItsTabAgain() throws Exception {
        place("Movies/a.mp4");
        launch();

        // the system rebuilds the screen and hands back the tab pages it kept
        Host.controller.recreate();
        settle();

        assertEquals(Arrays.asList("A"), names((MainActivity) Host.controller.get()));
    }

    @Test
    public void showVideoAndShowAudioSwitchesRescan() throws Exception {
        place("Movies/a.mp4");
        place("Music/song.mp3");
        MainActivity a = launch();
        a.findViewById(R.id.imgMenu).performClick();
        // A second passes so the drawer is open before its switches are used.
        pass(a, 1000);
        NavigationView nav = a.findViewById(R.id.nav_view);
        SwitchCompat video = nav.getHeaderView(0).findViewById(R.id.sPlayVideo);
        SwitchCompat audio = nav.getHeaderView(0).findViewById(R.id.sPlayAudio);

        // Switching video off must empty the Videos tab, and switching it back on must rescan.
        video.setChecked(false);
        pass(a, 1000);
        assertEquals(Arrays.asList(), names(a));
        video.setChecked(true);
        settle();
        assertEquals(Arrays.asList("A"), names(a));

        page(a, 2);
        audio.setChecked(false);
        settle();
        assertEquals(Arrays.asList(), names(a));
        audio.setChecked(true);
        com.pelvevex.Host.settle(a); // the user allows the audio permission the switch asks for
        settle();
        assertEquals(Arrays.asList("SONG"), names(a));
    }

    @Test
    public void backClearsTheSearchClosesTheDrawerAndExitsOnTheSecondPress() throws Exception {
        MainActivity a = launch();
        EditText box = a.findViewById(R.id.tvName);
        box.setText("abc");
        // With text in the box, the first back press only clears it.
        a.onBackPressed();
        settle();
        assertEquals("", box.getText().toString());
        DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
        a.findViewById(R.id.imgMenu).performClick();
        pass(a, 1000);
        // 8388611 is Gravity.START, the edge the drawer opens from.
        assertTrue(drawer.isDrawerOpen(8388611));
        a.onBackPressed();
        pass(a, 1000);
        assertFalse(drawer.isDrawerOpen(8388611));

        // The first press with the drawer closed and the box empty only shows the toast. A second
        // press within the window exits, while a gap of 3000 ms counts as a new first press.
        a.onBackPressed();
        assertEquals(a.getString(R.string.please_click_BACK_again_to_exit), ShadowToast.getTextOfLatestToast());
        pass(a, 3000); // too slow: the press counts as a first one
        a.onBackPressed();
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    /** The user's pull-down gesture on the list, which SwipeRefreshLayout reports to its listener. */
    private static void pull(MainActivity a) throws Exception {
        ViewPager pager = a.findViewById(R.id.viewpager);
        // The current page's SwipeRefreshLayout is found through the fragment the adapter keeps
        // for the current item.
        SwipeRefreshLayout swipe = ((com.pelvevex.adapter.SampleFragmentPagerAdapter) pager.getAdapter())
                .getRegisteredFragment(pager.getCurrentItem()).getView().findViewById(R.id.swipeRefreshLayout);
        // SwipeRefreshLayout has no public way to fire its listener, so the private mListener
        // field is read by reflection and onRefresh is called just as a finished pull would call
        // it.
        java.lang.reflect.Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
        settle();
    }
}
