/*
 * Robolectric tests that pin down the rules behind browsing: the search-site list in SearchData,
 * the tab list kept by newTag and closeTagList, history rows in Database, KeyUtils.isURL,
 * ViewUtils.notWeb for links meant for other apps, and ViewUtils.capture for the bar colour. Each
 * test first gets a database from database(), as the first start prepares it. Page visits and app
 * installs come from BrowserScreensTest's helpers, and app() and started() from BrowserPageTest,
 * so the test classes share one set of fixtures.
 */
package com.pelvevex.main;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.pelvevex.congancand.R;
import com.pelvevex.data.Database;
import com.pelvevex.data.SearchData;
import com.pelvevex.model.ItemModel;
import com.pelvevex.model.SearchModel;
import com.pelvevex.utils.Globals;
import com.pelvevex.utils.KeyUtils;
import com.pelvevex.utils.ViewUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static com.pelvevex.main.BrowserPageTest.app;
import static com.pelvevex.main.BrowserPageTest.started;
import static com.pelvevex.main.BrowserScreensTest.install;
import static com.pelvevex.main.BrowserScreensTest.visit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the browser jobs rest on: search sites and tabs, browsing history, what is a link, what goes to another app. */
@RunWith(RobolectricTestRunner.class)
public class BrowserRulesTest {
    /**
     * The database the tests read and write directly, set again before every test by database().
     */
    Database db;

    /** The database as the first start prepares it (HomeActivity). */
    @Before
    public void database() {
        // The field is cleared before initData, so the database used below is the one initData
        // sets up for this test's app().
        Globals.getInstance().mDatabase = null;
        Globals.initData(app());
        db = Globals.getInstance().mDatabase;
        db.createTable();
    }

    static ArrayList<String> names(ArrayList<ItemModel> items) {
        ArrayList<String> out = new ArrayList<>();
        for (ItemModel item : items) out.add(item.mDir);
        return out;
    }

    @Test
    public void searchSitesAreSeededFoundAddedOnceAndDeleted() {
        // With false the stored list is read as it is; the true call at the end is the one that
        // brings icons back.
        ArrayList<SearchModel> sites = SearchData.getHomeSearch(false);
        assertEquals(10, sites.size());
        assertEquals("Youtube", sites.get(0).mName);
        // A site is looked up by its search URL prefix, the same string it is stored and deleted
        // under.
        assertEquals("Bing", SearchData.getHomeSearchItem("https://www.bing.com/search?q=").mName);
        assertEquals("Youtube", SearchData.getHomeSearchItem("").mName); // no choice yet: the first site

        SearchData.addHomeSearch(app(), "Mine", "https://mine.example/?q=", "https://mine.example");
        // The second add of the same site is refused with a toast and adds no row, so the count is
        // 11, not 12.
        SearchData.addHomeSearch(app(), "Mine", "https://mine.example/?q=", "https://mine.example");
        assertEquals(app().getString(R.string.this_link_already_exists), ShadowToast.getTextOfLatestToast());
        assertEquals(11, SearchData.getHomeSearch(false).size());
        // deleteRow takes the search URL, not the name.
        SearchData.deleteRow("https://mine.example/?q=");
        assertEquals(10, SearchData.getHomeSearch(false).size());

        // after an update the sites come back with this build's icons
        ContentValues stale = new ContentValues();
        stale.put("ICON", "1");
        // The row is changed straight through SQLite, by name, to put an icon value in it that
        // this build's resources do not use; index 1 is Google in the seeded order.
        db.getLocalDatabase().update("TABLE_SEARCH_LINK", stale, "name = ?", new String[]{"Google"});
        // getHomeSearch(true) must write the ICON column again from the current R ids; the
        // expected value is that id as text.
        assertEquals(R.drawable.ic_google + "", SearchData.getHomeSearch(true).get(1).mIcon);
    }

    /** The bar's colour is picked from a strip of the page's own top, wherever the page sits on the screen. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theColourStripIsThePagesOwnTop() {
        // A 200×500 screen with the 200×400 page placed 100 pixels down, so the page's own top is
        // at screen y 100, not 0.
        FrameLayout screen = new FrameLayout(app());
        View page = new View(app());
        LayerDrawable look = new LayerDrawable(new Drawable[]{new ColorDrawable(Color.WHITE), new ColorDrawable(Color.RED)});
        // The red layer covers rows 0 to 49 of the page.
        look.setLayerHeight(1, 50);
        look.setLayerGravity(1, Gravity.TOP); // a red header on a white page
        page.setBackground(look);
        FrameLayout.LayoutParams below = new FrameLayout.LayoutParams(200, 400);
        below.topMargin = 100; // under the app bar
        screen.addView(page, below);
        // Measure and layout are done by hand because this view tree is in no window.
        screen.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 200, 500);

        // capture draws only the page into a 200×100 bitmap, so the strip's row 0 is the page's
        // row 0 despite the 100-pixel margin.
        Bitmap strip = ViewUtils.capture(page, 200, 100, Bitmap.Config.ARGB_8888);
        // Row 10 lies in the 50-pixel red header; row 90 is below it, on the white base.
        assertEquals(Color.RED, strip.getPixel(100, 10));
        assertEquals(Color.WHITE, strip.getPixel(100, 90));
    }

    @Test
    public void aNewTabKeepsTheLatestPageOnceAtTheFrontAndClosingDropsIt() {
        // Emptied first so the sizes below count only this test's tabs.
        SearchData.resetTagList();
        SearchData.newTag(app(), "a.example"); // no page visited yet: nothing to keep
        assertEquals("http://a.example", started().getStringExtra("path"));
        assertTrue(SearchData.getTagList().isEmpty());

        visit("https://a.example/", "A", 1);
        visit("https://b.example/", "B", 2);
        SearchData.newTag(app(), "https://c.example/");
        // Opening the same address twice still keeps B only once: the kept entry is the latest
        // visited page, not the new tab's address.
        SearchData.newTag(app(), "https://c.example/");
        assertEquals(1, SearchData.getTagList().size());
        assertEquals("https://b.example/", SearchData.getTagList().get(0).mHomePath);
        visit("https://c.example/", "C", 3);
        // Once C has been visited, a new tab puts C at index 0.
        SearchData.newTag(app(), "https://d.example/");
        assertEquals("https://c.example/", SearchData.getTagList().get(0).mHomePath);
        // closeTagList drops the front entry, C, which leaves B as the only tab.
        SearchData.closeTagList();
        assertEquals(1, SearchData.getTagList().size());
        assertEquals("https://b.example/", SearchData.getTagList().get(0).mHomePath);
    }

    @Test
    public void historyKeepsOneRowPerPageNewestFirstAndHidesHiddenRows() {
        // An empty history gives null, not an empty item.
        assertNull(db.getLastRowHistory());
        visit("https://a.example/x", "Cats", 1);
        visit("https://b.example/y", "Dogs", 2);
        visit("https://a.example/x", "Cats again", 3); // revisited: the row moves up, no second row
        ItemModel old = new ItemModel();
        old.mDir = "https://b.example/y";
        old.mName = "kept";
        old.mTime = "9";
        // A plain insert with false, for an address already stored; the checks below show the
        // existing "Dogs" row stays and no third row is added.
        db.insertHistory(old, false);

        // Arguments are a search text, a limit of 10 rows and two flags; the hide checks below
        // show (true, false) lists shown rows and (false, true) hidden ones.
        assertEquals(2, db.getHistoryList("", 10, true, false).size());
        // The newest row is the revisit at time 3, with its new title.
        assertEquals("Cats again", db.getLastRowHistory().mName);
        assertEquals("Dogs", db.getRow("HISTORY_TABLE", "name", "https://b.example/y"));
        // The search matches the title, so "dog" finds "Dogs", and below it matches the address
        // too.
        assertEquals("[https://b.example/y]", names(db.getHistoryList("dog", 10, true, false)).toString());
        assertEquals("[https://a.example/x]", names(db.getHistoryList("a.example", 10, true, false)).toString());
        // Matching by root site: another path on a.example finds only the a.example row.
        assertEquals("[https://a.example/x]", names(db.getHistoryWithRootSite("https://a.example/other")).toString());

        assertTrue(db.isHistoryImageEmpty("https://a.example/x"));
        // The IMAGE column starts empty and is filled through a general column update keyed on the
        // address.
        db.updateHistory("https://a.example/x", "IMAGE", "https://a.example/i.png");
        assertFalse(db.isHistoryImageEmpty("https://a.example/x"));

        // Hiding moves the row from the shown list to the hidden list without deleting it.
        db.hideFileFake("https://b.example/y", true);
        assertEquals("[https://a.example/x]", names(db.getHistoryList("", 10, true, false)).toString());
        assertEquals("[https://b.example/y]", names(db.getHistoryList("", 10, false, true)).toString());
        db.deleteHistory("https://a.example/x");
        // getRow gives an empty string, not null, once the row is gone.
        assertEquals("", db.getRow("HISTORY_TABLE", "id", "https://a.example/x"));
    }

    @Test
    public void linksAreWebAddressesWithAHostAndTextWithSpacesIsNot() {
        // Accepted: a scheme with host and port, a bare www host, a host with a dot and a query,
        // and a search URL whose query holds a space.
        for (String link : new String[]{"http://localhost:8080/x", "https://a.example", "www.a.com", "a.com/x?q=1",
                "https://www.google.com/search?q=mike show"}) {
            assertTrue(link, KeyUtils.isURL(link));
        }
        // Rejected: null, blank text, a single word, text with a space before the host part, and a
        // market: link.
        for (String text : new String[]{null, "", "  ", "cats", "two words.com", "market://details?id=x"}) {
            assertFalse(text, KeyUtils.isURL(text));
        }
    }

    @Test
    public void otherSchemesGoToTheirAppAndWebAddressesStayInTheBrowser() {
        Context c = app();
        // false means the address belongs to the browser itself; https and about:blank both stay
        // and start nothing.
        assertFalse(ViewUtils.notWeb(c, "https://a.example/x", true));
        assertFalse(ViewUtils.notWeb(c, "about:blank", true));
        assertNull(started());

        assertTrue(ViewUtils.notWeb(c, "market://details?id=com.x", false)); // only asked: nothing opens
        assertNull(started());
        assertTrue(ViewUtils.notWeb(c, "market://details?id=com.x", true));
        // With true, the market link is passed on unchanged as the started intent's data.
        assertEquals("market://details?id=com.x", started().getDataString());

        // A mailto link is split into the recipient extra and the subject taken from its query.
        assertTrue(ViewUtils.notWeb(c, "mailto:me@a.example?subject=Hi", true));
        Intent mail = started();
        assertEquals("me@a.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        assertTrue(ViewUtils.notWeb(c, "tel:123", true)); // no app for it: dropped, not loaded as a page
        assertNull(started());

        // An intent link may not name a component, and falls back to its browser address.
        install("com.foo", "foo");
        assertTrue(ViewUtils.notWeb(c, "intent://x#Intent;scheme=foo;component=com.evil/.A;end", true));
        Intent app = started();
        assertEquals("foo://x", app.getDataString());
        assertNull(app.getComponent());
        install("com.browser", "https");
        // An https handler exists but no app takes bar, so the decoded browser_fallback_url is
        // opened instead.
        assertTrue(ViewUtils.notWeb(c, "intent://y#Intent;scheme=bar;S.browser_fallback_url=https%3A%2F%2Fb.example%2F;end", true));
        assertEquals("https://b.example/", started().getDataString());

        assertFalse(ViewUtils.notWeb(c, "intent://x#Intent;scheme=foo", true)); // a cut-off link: the reason is shown
        assertTrue(ShadowToast.getTextOfLatestToast().contains("end"));
    }
}
