/*
 * Starts YoutubePlayerActivity directly with a "PATH" extra on a device where the YouTube package
 * is installed, and moves its playback clock by idling the main looper.
 * YouTubePlayerView.setNextVideoLength fixes every video at 300000 ms. Each test checks which
 * activity comes next: WebviewActivity with a lowercase "path" extra, or the next link of the
 * list. It also checks that the player finishes, depending on the saved resume time, the repeat
 * preference, the current song list, or a player error.
 */
package com.pelvevex.main;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.google.android.youtube.player.YouTubePlayerView;
import com.pelvevex.Host;
import com.pelvevex.libs.utils.Utils;
import com.pelvevex.model.ItemModel;
import com.pelvevex.utils.Globals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older YouTube player (main/YoutubePlayerActivity) on the YouTube player stand-in, started by an explicit intent. */
@RunWith(RobolectricTestRunner.class)
public class LegacyYoutubeTest {
    private static final String FIRST = "https://youtu.be/aaaaaaaaaaa";
    private static final String SECOND = "https://youtu.be/bbbbbbbbbbb";
    private final Application app = RuntimeEnvironment.getApplication();

    /** A new process on a device with the YouTube app, which the player runs in; the test videos are 5 minutes long. */
    @Before
    public void youtubeInstalled() throws Exception {
        new LegacyLibraryTest().freshProcess();
        PackageInfo youtube = new PackageInfo();
        youtube.packageName = "com.google.android.youtube";
        // Registering a PackageInfo is enough for the package manager to report the package as
        // installed; nothing else about it is filled in.
        shadowOf(app.getPackageManager()).installPackage(youtube);
        // 300000 ms is five minutes; it applies to the video opened next.
        YouTubePlayerView.setNextVideoLength(300000);
    }

    private Activity play(String url) {
        return Host.start(new Intent(app, YoutubePlayerActivity.class).putExtra("PATH", url));
    }

    private void waitFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void resumesFromTheSavedTimeAndRepeatsTheVideoAtItsEnd() {
        // Running the library once builds the database; the loop then drains its started
        // activities, so started() sees only the player's.
        LegacyLibraryTest.library();
        while (started() != null) ;
        // The resume time is stored per link, under "TIME" plus the URL. Starting at 200000 ms of
        // 300000 leaves 100000 ms to play.
        Utils.setIntPreferences(app, "TIME" + FIRST, 200000);
        Utils.setIntPreferences(app, "REPEAT", 1);
        Activity a = play(FIRST);
        waitFor(99000);
        // At 99000 ms the video has 1000 ms left, so nothing has started; at 100000 ms it ends and
        // the repeat path fires.
        assertNull(started());
        waitFor(1000);
        Intent next = started();
        assertEquals(WebviewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(FIRST, next.getStringExtra("path"));
        assertTrue(a.isFinishing());
        // Reaching the end clears the saved time back to 0, so the next play starts from the
        // beginning.
        assertEquals(0, Utils.getIntPreferences(app, "TIME" + FIRST));
    }

    @Test
    public void movesOnToTheNextYoutubeLinkOfTheList() {
        LegacyLibraryTest.library();
        while (started() != null) ;
        ArrayList<ItemModel> list = new ArrayList<>();
        for (String url : new String[]{FIRST, SECOND}) {
            ItemModel item = new ItemModel();
            // Both items get mMusicType 2, the value the stream entry stored for a URL, with the
            // link in mDir.
            item.mMusicType = 2;
            item.mDir = url;
            list.add(item);
        }
        Globals.getInstance().setCurSongs(list);
        Activity a = play(FIRST);
        // With no saved time, the first video ends after exactly its 300000 ms length. The player
        // then moves to the following entry, SECOND.
        waitFor(300000);
        Intent next = started();
        assertEquals(SECOND, next.getStringExtra("path"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void opensTheWebPageWhenThePlayerReportsAnError() {
        String link = "https://www.youtube.com/feed/trending";
        // No settling is needed here: the error is expected to start WebviewActivity with the same
        // link and finish the player at once.
        Activity a = play(link);
        Intent next = started();
        assertEquals(WebviewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(link, next.getStringExtra("path"));
        assertTrue(a.isFinishing());
    }
}
