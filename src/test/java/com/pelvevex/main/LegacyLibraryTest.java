/*
 * Drives the older library screen under Robolectric. Each test clears the app's static singletons,
 * points external storage at the KeyUtils.SDCARD_PATH directory and writes fake media files there.
 * It then runs the app once so its database exists, starts LibraryActivity by an explicit intent,
 * and reads tab titles and list rows. The static helpers are shared with the other Legacy test
 * classes, so call order matters: freshProcess first, then song, then library, then list before
 * names or option. For the billing tests, the shadow application hands a test binder to whoever
 * binds the billing intent, so the remove-ads check answers from the test.
 */
package com.pelvevex.main;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.pelvevex.Host;
import com.pelvevex.adapter.SampleFragmentPagerAdapter;
import com.pelvevex.ads.AppOpenManager;
import com.pelvevex.congancand.R;
import com.pelvevex.libs.utils.InterfaceUtils;
import com.pelvevex.libs.utils.Utils;
import com.pelvevex.model.ItemModel;
import com.pelvevex.utils.Globals;
import com.pelvevex.utils.KeyUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static com.pelvevex.main.LibraryItemsTest.settle;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older library screen (main/LibraryActivity + view/LibraryView), started by an explicit intent. */
@RunWith(RobolectricTestRunner.class)
public class LegacyLibraryTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** A new process: the app's singletons are empty and the storage holds only what the test puts there. */
    @Before
    public void freshProcess() throws Exception {
        // Globals keeps its singleton in a private static field, and Robolectric does not reset
        // statics between tests. Setting it to null by reflection keeps one test's state from
        // leaking into the next.
        Field f = Globals.class.getDeclaredField("mInstance");
        f.setAccessible(true);
        f.set(null, null);
        // The ad flag is static too; left true by an earlier test, it could change what the next
        // screen does when it resumes.
        Field showing = AppOpenManager.class.getDeclaredField("isShowingAd");
        showing.setAccessible(true);
        showing.set(null, false);
        InterfaceUtils.mListener = null;
        Globals.sVD = null;
        // mkdirs returns false when the directory already exists, which is fine here; the
        // directory only has to be present before the storage path is redirected to it.
        File storage = new File(KeyUtils.SDCARD_PATH);
        storage.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(KeyUtils.SDCARD_PATH));
    }

    /** The app has run once (its database exists); then the system starts LibraryActivity by its explicit intent. */
    static LibraryActivity library() {
        // The two settle calls drain queued work. The first lets the first run build the database
        // before LibraryActivity starts; the second lets the screen load its tabs and lists before
        // the caller reads them.
        Host.launch();
        settle();
        LibraryActivity a = (LibraryActivity) Host.start(new Intent(RuntimeEnvironment.getApplication(), LibraryActivity.class));
        settle();
        return a;
    }

    static File song(String name) throws Exception {
        // The preference is set before the screen loads. With it on, the tests expect an .mp3 to
        // be counted on tab 1, as in "VIDEOS (1)".
        Utils.setBooleanPreferences(RuntimeEnvironment.getApplication(), "PLAY_AUDIO", true);
        // The file goes under a Music folder, which is why the FOLDERS tab lists "Music". Calling
        // again with the same name overwrites the same file.
        File file = new File(KeyUtils.SDCARD_PATH, "Music/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Sixty-four zero bytes give a non-empty file; the content is never read as real audio
            // by these tests.
            out.write(new byte[64]);
        }
        return file;
    }

    /**
     * Returns the page's list already laid out, so its rows are bound. Later lookups by adapter
     * position depend on this.
     */
    static RecyclerView list(LibraryActivity a, int page) {
        ((ViewPager) a.findViewById(R.id.viewpager)).setCurrentItem(page);
        settle();
        // The fragment only exists after the page has been selected and the looper settled, so
        // getRegisteredFragment must come after the two lines above.
        SampleFragmentPagerAdapter adapter = (SampleFragmentPagerAdapter) ((ViewPager) a.findViewById(R.id.viewpager)).getAdapter();
        RecyclerView rv = adapter.getRegisteredFragment(page).getView().findViewById(R.id.gridView);
        // The explicit measure and layout bind the view holders, so
        // findViewHolderForAdapterPosition returns a row rather than null. The 5000-pixel height
        // keeps every row of these short lists inside the viewport.
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 720, 5000);
        return rv;
    }

    static String tab(LibraryActivity a, int i) {
        // String.valueOf turns a null title into "null" instead of throwing, so a missing title
        // shows up as a plain assertion failure.
        return String.valueOf(((TabLayout) a.findViewById(R.id.tabs)).getTabAt(i).getText());
    }

    /** Opens a row's option menu and picks an entry. */
    static void option(LibraryActivity a, int page, String row, int entry) {
        RecyclerView rv = list(a, page);
        // The row is found by its shown name. If the name is absent, indexOf gives -1, no holder
        // is found and the test fails with an exception.
        rv.findViewHolderForAdapterPosition(names(rv).indexOf(row)).itemView.findViewById(R.id.imgOption).performClick();
        // The latest dialog is assumed to be the option menu the click just opened; entry is a
        // view id inside that menu.
        ShadowDialog.getLatestDialog().findViewById(entry).performClick();
        settle();
    }

    static void drawer(LibraryActivity a, int item) {
        ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        settle();
    }

    /** The names a list shows, in order ("AD" for an ad row). */
    static List<String> names(RecyclerView rv) {
        List<String> out = new ArrayList<>();
        // Reads every adapter position, so the list must already be laid out by list(); otherwise
        // a holder lookup returns null and this throws.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            TextView t = rv.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tvName);
            out.add(t == null ? "AD" : t.getText().toString());
        }
        return out;
    }

    /** Play's billing service is bound: here it is the stand-in (a service in another process), or the test's own. */
    private void billing(Binder service) {
        // The bind intent must match the screen's own intent, action and package, for the shadow
        // to return this binder. A plain Binder does not implement the billing interface.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName("com.android.vending", "Billing"), service);
    }

    @Test
    public void showsItsTabsWithTheSongsOnTheStorage() throws Exception {
        song("a.mp3");
        LibraryActivity a = library();
        // Tab indexes used below: 0 is PLAYLISTS, 1 is VIDEOS, 4 is FOLDERS. The count in brackets
        // is the number of items, here one file and one folder.
        assertEquals(8, ((TabLayout) a.findViewById(R.id.tabs)).getTabCount());
        assertEquals("VIDEOS (1)", tab(a, 1));
        assertEquals("FOLDERS (1)", tab(a, 4));
        assertTrue(names(list(a, 1)).contains("A.MP3"));
        assertTrue(names(list(a, 4)).contains("Music"));
    }

    @Test
    public void streamNetworkEntryTakesTheCopiedUrlIntoTheLibrary() {
        String url = "http://127.0.0.1:8080/clip.mkv";
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("url", url));
        LibraryActivity a = library();
        assertTrue(((NavigationView) a.findViewById(R.id.nav_view)).getMenu().findItem(R.id.mnStreamNetwork).isVisible());
        drawer(a, R.id.mnStreamNetwork);
        assertEquals(url, ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.etContent)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.rlOK).performClick();
        settle();
        // The stream is stored under its URL as the key. The display name is the last path
        // segment, so "…/clip.mkv" becomes "clip.mkv".
        ItemModel item = Globals.getInstance().mDatabase.getMusic(url);
        assertNotNull(item);
        assertEquals(2, item.mMusicType);
        assertEquals("clip.mkv", item.mDisplayName);
    }

    @Test
    public void hideRenamesTheSongToHv() throws Exception {
        File song = song("a.mp3");
        LibraryActivity a = library();
        option(a, 1, "A.MP3", R.id.tvHide);
        // Hiding renames a.mp3 to a.mp3.hv beside it, and the VIDEOS count drops from 1 to 0 on
        // the same screen.
        assertFalse(song.exists());
        assertTrue(new File(song.getPath() + ".hv").exists());
        assertEquals("VIDEOS (0)", tab(a, 1));
    }

    @Test
    public void listActionsAddToFavoriteAndRename() throws Exception {
        song("a.mp3");
        LibraryActivity a = library();
        option(a, 1, "A.MP3", R.id.tvAddToFavorite);
        // Adding to favorites creates the Favorite playlist, which raises the PLAYLISTS count from
        // 0 to 1.
        assertEquals("PLAYLISTS (1)", tab(a, 0));
        assertTrue(names(list(a, 0)).contains("Favorite"));
        option(a, 1, "A.MP3", R.id.tvRename);
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.etContent)).setText("Morning");
        ShadowDialog.getLatestDialog().findViewById(R.id.rlOK).performClick();
        settle();
        // The renamed entry is looked up by the file's original path, so renaming changes the
        // stored display name rather than the key.
        assertEquals("Morning", Globals.getInstance().mDatabase.getMusic(new File(KeyUtils.SDCARD_PATH, "Music/a.mp3").getPath()).mDisplayName);
    }

    @Test
    public void removeAdsMeetsTheBillingStandInWhichAnswersUnpaid() {
        Utils.setBooleanPreferences(app, KeyUtils.IS_REMOVE_ADS, true); // stored earlier: the check must overwrite it
        // A bare Binder makes the billing check report no purchase; the test expects the stored
        // true to be replaced by false and the screen to stay open.
        billing(new Binder());
        LibraryActivity a = library();
        drawer(a, R.id.mnDeleteAds);
        assertFalse(Utils.getBooleanPreferences(app, KeyUtils.IS_REMOVE_ADS));
        assertFalse(a.isFinishing());
    }

    @Test
    public void removeAdsBoughtBeforeIsFoundAndTheAppRestarts() {
        billing(new IInAppBillingService.Stub() {
            @Override
            public Bundle getBuyIntent(int version, String pkg, String sku, String type, String payload) {
                // An empty bundle is returned for a purchase request; the test only exercises the
                // purchases query.
                return new Bundle();
            }

            @Override
            public Bundle getPurchases(int version, String pkg, String type, String token) {
                Bundle owned = new Bundle();
                // The purchase list holds the package name plus ".removeads", which the check is
                // expected to recognise as an earlier purchase of ad removal.
                owned.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(Collections.singletonList(pkg + ".removeads")));
                return owned;
            }
        });
        LibraryActivity a = library();
        drawer(a, R.id.mnDeleteAds);
        assertTrue(Utils.getBooleanPreferences(app, KeyUtils.IS_REMOVE_ADS));
        // Finding the purchase stores true and finishes the screen.
        assertTrue(a.isFinishing());
    }
}
