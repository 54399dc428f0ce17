/*
 * Robolectric tests for the engine dialog that opens from imgSearch. Choosing a tile must store
 * its search prefix in HOME_SEARCH_NEW and change the icon. A user engine is saved only with
 * well-formed and new links, and it picks up a favicon from history. Deleting a tile removes it
 * and the first engine takes over. grid lays the dialog's RecyclerView out at a fixed size so
 * every tile is bound; tiles and tile then read the names in adapter order. inTile turns a point
 * inside a child view into tile coordinates for the pixel and touch checks.
 */
package com.pelvevex.main;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvevex.congancand.R;
import com.pelvevex.data.SearchData;
import com.pelvevex.libs.utils.Utils;
import com.pelvevex.model.SearchModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The search-engine shortcuts behind the library's engine icon. */
@RunWith(RobolectricTestRunner.class)
public class LibraryScreenEnginesTest extends LibraryScreenBase {
    /**
     * The ten built-in engines in dialog order, with the add tile expected last.
     */
    static final List<String> DEFAULTS = Arrays.asList("Youtube", "Google", "Bing", "Facebook", "Tiktok", "Yahoo",
            "Baidu", "Yandex", "Twitter", "DuckDuckGo", "ADD HOME LINK");

    @Test
    public void choosingAnEngineMakesItTheDefaultAndShowsItsIcon() {
        MainActivity a = launch();
        ImageView icon = a.findViewById(R.id.imgSearch);
        // subList(0, 10) leaves out the add tile. Each round reopens the dialog and checks that
        // choosing an engine does not reorder the tiles.
        for (String name : DEFAULTS.subList(0, 10)) {
            icon.performClick();
            settle();
            assertEquals(DEFAULTS, tiles());
            tile(name).performClick();
            settle();
            // getCreatedFromResId gives the drawable's resource id. Its entry name must be "ic_"
            // plus the lower-cased tile name, for example "ic_duckduckgo".
            int shown = shadowOf(icon.getDrawable()).getCreatedFromResId();
            assertEquals("ic_" + name.toLowerCase(), a.getResources().getResourceEntryName(shown));
        }
        // The loop ends on DuckDuckGo, so its prefix is the stored default.
        assertEquals("https://duckduckgo.com/?q=", Utils.getStringPreferences(a, "HOME_SEARCH_NEW"));
        search(a, "owl");
        click(R.id.cvSingOnBrowser);
        // The query is appended to the stored prefix: prefix plus "owl".
        assertEquals("https://duckduckgo.com/?q=owl", started().getStringExtra("path"));
    }

    @Test
    public void anEngineIsAddedOnlyWithWellFormedNewLinks() {
        MainActivity a = launch();
        a.findViewById(R.id.imgSearch).performClick();
        settle();
        tile("ADD HOME LINK").performClick();
        settle();
        type(R.id.etName, "News");
        // "news search" is not a link, so saving must fail with a toast and the dialog must stay
        // open.
        type(R.id.etSearchLink, "news search");
        type(R.id.etHomeLink, "https://news.example.com");
        click(R.id.btnOK);
        assertEquals(a.getString(R.string.the_link_is_not_in_the_correct_format), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog().isShowing());

        // Only the search link is retyped, because the name and home link keep their earlier text.
        type(R.id.etSearchLink, "https://news.example.com/find?q=");
        click(R.id.btnOK);
        assertFalse(dialog().isShowing());
        // A newly saved engine becomes the default at once.
        assertEquals("https://news.example.com/find?q=", Utils.getStringPreferences(a, "HOME_SEARCH_NEW"));
        search(a, "owl");
        // The label upper-cases the engine name, so "News" becomes "SEARCH ON NEWS".
        assertEquals("SEARCH ON NEWS", ((TextView) dialog().findViewById(R.id.tvSingOnBrowser)).getText().toString());
        click(R.id.cvSingOnBrowser);
        assertEquals("https://news.example.com/find?q=owl", started().getStringExtra("path"));

        a.findViewById(R.id.imgSearch).performClick();
        settle();
        assertTrue(tiles().contains("News"));
        // The same search link under another name must still be rejected, so the duplicate check
        // is on the link and not the name.
        tile("ADD HOME LINK").performClick();
        type(R.id.etName, "News again");
        type(R.id.etSearchLink, "https://news.example.com/find?q=");
        type(R.id.etHomeLink, "https://news.example.com");
        click(R.id.btnOK);
        assertEquals(a.getString(R.string.this_link_already_exists), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Native graphics mode makes draw paint real pixels that getPixel can read back.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aDeletedEngineLeavesTheListAndTheFirstEngineStandsIn() {
        MainActivity a = launch();
        a.findViewById(R.id.imgSearch).performClick();
        settle();
        // Bing is made the default first, so deleting it tests the fallback.
        tile("Bing").performClick();
        settle();
        a.findViewById(R.id.imgSearch).performClick();
        settle();
        // The delete mark shows above the card: where the two overlap, the mark's red is drawn, not the card's colour.
        View bing = tile("Bing");
        Bitmap shot = Bitmap.createBitmap(bing.getWidth(), bing.getHeight(), Bitmap.Config.ARGB_8888);
        bing.draw(new Canvas(shot));
        // The share (.25, .75) picks a point in the lower-left part of the mark.
        float[] overlap = inTile(bing, R.id.imgDelete, .25f, .75f);
        assertEquals(a.getColor(R.color.red_text), shot.getPixel((int) overlap[0], (int) overlap[1]));
        float[] middle = inTile(bing, R.id.imgDelete, .5f, .5f); // a finger on the mark
        // The DOWN and UP pair is sent to the tile, not the mark. The tile must route the touch to
        // the mark by its position.
        PlayerBaseTest.touch(bing, MotionEvent.ACTION_DOWN, middle);
        PlayerBaseTest.touch(bing, MotionEvent.ACTION_UP, middle);
        settle();
        // btnOK confirms the deletion.
        click(R.id.btnOK);

        a.findViewById(R.id.imgSearch).performClick();
        settle();
        assertFalse(tiles().contains("Bing"));
        // Eleven entries less Bing leaves 10.
        assertEquals(10, tiles().size());
        search(a, "owl");
        // Once the default is deleted, the first engine must stand in.
        assertEquals("SEARCH ON YOUTUBE", ((TextView) dialog().findViewById(R.id.tvSingOnBrowser)).getText().toString());
    }

    /** A user's engine takes the icon its site left in the browsing history, and keeps it. */
    @Test
    public void anAddedEngineKeepsTheIconFoundInHistory() {
        MainActivity a = launch();
        // The history entry belongs to the same site as the engine's home link.
        visited("https://news.example.com/today", "Today", "https://news.example.com/favicon.png");

        a.findViewById(R.id.imgSearch).performClick();
        settle();
        tile("ADD HOME LINK").performClick();
        type(R.id.etName, "News");
        type(R.id.etSearchLink, "https://news.example.com/find?q=");
        type(R.id.etHomeLink, "https://news.example.com");
        click(R.id.btnOK);

        SearchModel saved = null;
        // The stored list is scanned by name. saved stays null if the engine was not kept.
        for (SearchModel m : SearchData.getHomeSearch(false)) if (m.mName.equals("News")) saved = m;
        assertNotNull(saved);
        assertEquals("https://news.example.com/favicon.png", saved.mIcon);
    }

    /** Where the point at this share of the width and height of the view with this id lies in the tile. */
    private static float[] inTile(View tile, int id, float shareX, float shareY) {
        View target = tile.findViewById(id);
        // The point starts as a share of the target's own size, then each view's left and top up
        // to the tile are added. For example, share .5 of a 40 px mark gives 20; a mark at left
        // 100 inside a frame at left 10 ends at x = 130. The target must be inside the tile, or
        // the walk never meets it.
        float x = target.getWidth() * shareX, y = target.getHeight() * shareY;
        for (View v = target; v != tile; v = (View) v.getParent()) {
            x += v.getLeft();
            y += v.getTop();
        }
        return new float[]{x, y};
    }

    private static RecyclerView grid() {
        RecyclerView rv = dialog().findViewById(R.id.rvMain);
        // A 720 by 20000 px layout is tall enough to bind every tile. On a shorter grid,
        // findViewHolderForAdapterPosition would return null for tiles off screen.
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 720, 20000);
        return rv;
    }

    private static List<String> tiles() {
        RecyclerView rv = grid();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++)
            out.add(((TextView) rv.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tvName)).getText().toString());
        return out;
    }

    private static View tile(String name) {
        RecyclerView rv = grid();
        // The name must be present. For an unknown name indexOf gives -1, and no holder is found.
        return rv.findViewHolderForAdapterPosition(tiles().indexOf(name)).itemView;
    }
}
