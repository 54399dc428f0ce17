/*
 * Robolectric tests for the library screen's side drawer. Each test launches MainActivity and uses
 * pick to fire one drawer entry the way a tap would. It then checks the result in stored
 * preferences, in the item list or in the next started Intent. The drawer's header switches are
 * the exception: they are flipped directly, because they sit in the header view and not in the
 * menu. The entries covered are sorting, the list or grid layout, the decoder dialog, the history
 * link, the consent form and the links to other apps.
 */
package com.pelvevex.main;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;
import com.pelvevex.Host;
import com.pelvevex.congancand.R;
import com.pelvevex.libs.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The library's side drawer. */
@RunWith(RobolectricTestRunner.class)
public class LibraryScreenDrawerTest extends LibraryScreenBase {

    @Test
    public void sortChangesTheOrderOfTheList() throws Exception {
        // The modification times are a minute apart. c is newest, a is one minute older and b is
        // two minutes older, so the default listing C, A, B is newest first.
        long now = System.currentTimeMillis();
        place("Movies/a.mp4").setLastModified(now - 60000);
        place("Movies/b.mp4").setLastModified(now - 120000);
        place("Movies/c.mp4").setLastModified(now);
        MainActivity a = launch();
        assertEquals(Arrays.asList("C", "A", "B"), names(a));

        pick(a, R.id.mnSortItems);
        // Tapping tvCSODAZ must re-sort the list by name.
        click(com.pelvevex.ninexgenlibs.R.id.tvCSODAZ);
        assertEquals(Arrays.asList("A", "B", "C"), names(a));
        pick(a, R.id.mnSortItems);
        // tvCSODLastToNow must give oldest first: B (now minus 120 s), then A (minus 60 s), then C
        // (now).
        click(com.pelvevex.ninexgenlibs.R.id.tvCSODLastToNow);
        assertEquals(Arrays.asList("B", "A", "C"), names(a));
    }

    @Test
    public void listOrGridReopensTheLibraryInTheOtherLayout() {
        MainActivity a = launch();
        // The switch finishes the current activity instead of changing its layout in place. The
        // test therefore starts the captured Intent itself to get the reopened screen.
        pick(a, R.id.mnSwitchDisplayList);
        assertTrue(a.isFinishing());
        MainActivity grid = (MainActivity) Host.start(started());
        settle();

        // SAVE_LIST of 1 goes with the grid layout, which the test expects to have two columns.
        assertEquals(1, Utils.getIntPreferences(grid, "SAVE_LIST"));
        RecyclerView rv = grid.findViewById(R.id.gridView);
        assertEquals(2, ((GridLayoutManager) rv.getLayoutManager()).getSpanCount());
    }

    @Test
    public void decoderChoiceIsKept() {
        MainActivity a = launch();
        pick(a, R.id.mnChangeDecoder);
        // The positive button must store DECODER as false. Reopening the dialog and pressing
        // negative must store true, so both answers are checked on the same preference.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertFalse(Utils.getBooleanPreferences(a, "DECODER"));
        pick(a, R.id.mnChangeDecoder);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();
        assertTrue(Utils.getBooleanPreferences(a, "DECODER"));
    }

    @Test
    public void backgroundAndHistorySwitchesAreKeptAndHistoryOffStopsTheSearchLog() {
        MainActivity a = launch();
        // Both switches live in header view 0 of the drawer, so they are found through
        // getHeaderView and not through the menu.
        NavigationView nav = a.findViewById(R.id.nav_view);
        ((SwitchCompat) nav.getHeaderView(0).findViewById(R.id.sBackgroundSong)).setChecked(false);
        ((SwitchCompat) nav.getHeaderView(0).findViewById(R.id.sTurnOnHistory)).setChecked(false);
        // The stored flags are inverted: switching a feature off stores its TURN_OFF_ preference
        // as true.
        assertTrue(Utils.getBooleanPreferences(a, "TURN_OFF_BACKGROUND_VIDEO"));
        assertTrue(Utils.getBooleanPreferences(a, "TURN_OFF_HISTORY"));

        // A link search would normally be added to SEARCH_LOG, as LibraryScreenSearchTest shows.
        // With history off, the log must stay empty.
        search(a, "https://example.com/");

        assertEquals(Arrays.asList(), Utils.getArrayPref(a, "SEARCH_LOG"));
    }

    @Test
    public void browsingHistoryLinkOpensTheHistoryScreen() {
        MainActivity a = launch();
        pick(a, R.id.mnBrowsingHistory);
        assertEquals(HistoryActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void consentFormIsShownAndItsAnswerKept() {
        MainActivity a = launch();
        pick(a, R.id.mmConsent);
        // Picking this entry must leave the UMP consent status at OBTAINED.
        assertEquals(ConsentInformation.ConsentStatus.OBTAINED, UserMessagingPlatform.getConsentInformation(a).getConsentStatus());
    }

    @Test
    public void otherAppsOpenOrTheirStorePageDoes() {
        MainActivity a = launch();
        // items and apps are parallel arrays: entry i must point at package apps[i].
        int[] items = {R.id.mnSingKaraoke, R.id.mnMusicPlayer, R.id.mnVoiceChanger, R.id.mnFileManager};
        String[] apps = {"com.pelvevex.karaokefull", "com.pelvevex.toeictest", "com.pelvevex.voice.changer", "com.pelvevex.explorer"};
        // None of these packages is installed here, so each pick must fall back to a store details
        // page for that package.
        for (int i = 0; i < 4; i++) {
            pick(a, items[i]);
            Intent store = started();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals(Uri.parse("market://details?id=" + apps[i]), store.getData());
        }

        // Registering an activity with a MAIN and LAUNCHER filter makes the package look installed
        // to the package manager shadow. The same entry must then start that activity instead of
        // the store page.
        ComponentName karaoke = new ComponentName("com.pelvevex.karaokefull", "com.pelvevex.karaokefull.Start");
        ShadowPackageManager pm = shadowOf(a.getPackageManager());
        pm.addActivityIfNotPresent(karaoke);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(karaoke, launcher);
        pick(a, R.id.mnSingKaraoke);
        assertEquals(karaoke, started().getComponent());
    }

    /** Opens the drawer and taps one of its entries. */
    private static void pick(MainActivity a, int id) {
        // Passing 0 as the flags to performIdentifierAction runs the menu's normal selection
        // handling. Settling after each step means the caller's checks see the finished result.
        a.findViewById(R.id.imgMenu).performClick();
        settle();
        ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        settle();
    }
}
