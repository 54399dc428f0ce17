/*
 * Robolectric tests for the parts of the library screen outside its lists: the mini player card,
 * the rating prompt, the banner and native ad frames, and the periodic image cache clearing. Each
 * test sets state the screen reads at start, through preferences or the static flag in Globals. It
 * then launches and checks the views, the started Intent or the files and preferences left behind.
 */
package com.pelvevex.main;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.pelvevex.ads.NativeBannerAds;
import com.pelvevex.congancand.R;
import com.pelvevex.libs.utils.Utils;
import com.pelvevex.utils.Globals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The library screen's mini player, rating prompt, ad frames and image cache. */
@RunWith(RobolectricTestRunner.class)
public class LibraryScreenExtrasTest extends LibraryScreenBase {

    @Test
    public void miniPlayerResumesTheLastItemOrHides() throws Exception {
        String alpha = place("Movies/Trips/alpha.mp4").getPath();
        place("Music/Band/song_one.mp3");
        place("Music/Band/song_two.mp3");
        launch();
        // what the player leaves behind when the user goes back to the library
        Globals.sIsShowMiniMainPlayer = true;
        // SAVE_SONG holds the path the mini player card resumes.
        Utils.setStringPreferences(RuntimeEnvironment.getApplication(), "SAVE_SONG", alpha);
        MainActivity a = launch();

        View card = a.findViewById(R.id.cvMiniPlayer);
        assertEquals(View.VISIBLE, card.getVisibility());
        // from the Videos tab, which lists the item, and from the Music tab, which does not
        for (int tab : new int[]{1, 2}) {
            page(a, tab);
            card.performClick();
            Intent play = started();
            assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
            // Building VideoActivity from the captured Intent shows whether the player can find
            // the item. mNotiItem.mDir must equal alpha's path.
            ActivityController<VideoActivity> player = Robolectric.buildActivity(VideoActivity.class, play).setup();
            assertEquals(alpha, Globals.getInstance().mNotiItem.mDir); // the item the player holds as playing
            // Each round builds a new player, so the previous one is torn down first.
            player.pause().stop().destroy();
        }

        // Closing the card must also clear the global flag, so later launches do not bring it
        // back.
        a.findViewById(R.id.imgDeletePlayer).performClick();
        assertEquals(View.GONE, card.getVisibility());
        assertFalse(Globals.sIsShowMiniMainPlayer);
    }

    @Test
    public void ratingPromptOnTheEighthVisitSendsFiveStarsToTheStore() {
        Application app = RuntimeEnvironment.getApplication();
        // With CountRating at 7, this launch is the eighth visit and must show the prompt.
        Utils.setIntPreferences(app, "CountRating", 7);
        MainActivity a = launch();

        ((RatingBar) dialog().findViewById(R.id.rtMain)).setRating(5);
        // A five-star rating must turn the button into the store action.
        assertEquals(a.getString(R.string.rating_on_store), ((TextView) dialog().findViewById(R.id.btnOK)).getText().toString());
        click(R.id.btnOK);

        assertEquals(Uri.parse("market://details?id=" + a.getPackageName()), started().getData());
        // IsRating is stored as true once the store page is opened.
        assertTrue(Utils.getBooleanPreferences(app, "IsRating"));
    }

    @Test
    public void fewStarsAskForFeedbackAndThePromptStops() {
        Application app = RuntimeEnvironment.getApplication();
        Utils.setIntPreferences(app, "CountRating", 7);
        MainActivity a = launch();
        ((RatingBar) dialog().findViewById(R.id.rtMain)).setRating(3);
        click(R.id.btnOK);
        Intent mail = started();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The feedback text is the rating as a float plus a star: 3 stars gives "3.0*".
        assertEquals("3.0*", mail.getStringExtra(Intent.EXTRA_TEXT));

        // Eight more launches pass another eight visits, yet the latest dialog must not be
        // showing.
        for (int i = 0; i < 8; i++) launch();
        assertFalse(dialog().isShowing());
    }

    @Test
    public void bannerAndNativeAdFramesFill() {
        // releaseAdmob(true) is called before launch for this test of the ad frames.
        NativeBannerAds.releaseAdmob(true);
        MainActivity a = launch();
        AdView banner = (AdView) ((FrameLayout) a.findViewById(R.id.flBanner)).getChildAt(0);
        // The AdView is flBanner's first child and must hold one child once filled.
        assertEquals(1, banner.getChildCount());

        a.findViewById(R.id.imgOption).performClick();
        settle();
        ViewGroup frame = dialog().findViewById(R.id.cvMain);
        // The options dialog's cvMain must receive a NativeAdView as its first child.
        assertTrue(frame.getChildAt(0) instanceof NativeAdView);
    }

    @Test
    public void imageCacheIsClearedEveryFiveDays() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File cached = new File(app.getCacheDir(), "image_manager_disk_cache/old-thumbnail");
        cached.getParentFile().mkdirs();
        assertTrue(cached.createNewFile());
        // One day in milliseconds is 24 × 60 × 60 × 1000 = 86400000.
        long day = 86400000L;
        long start = System.currentTimeMillis();
        // Four days is under the five-day limit, so the cached file must survive.
        Utils.setLongPref(app, "CLEAR_DATA_TIME", start - 4 * day);
        launch();
        assertTrue(cached.exists());

        // Six days is over the limit, so the file must go and CLEAR_DATA_TIME must be reset to at
        // least the test's start.
        Utils.setLongPref(app, "CLEAR_DATA_TIME", start - 6 * day);
        launch();
        assertFalse(cached.exists());
        assertTrue(Utils.getLongPref(app, "CLEAR_DATA_TIME") >= start);
    }
}
