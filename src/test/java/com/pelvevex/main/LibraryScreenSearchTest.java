/*
 * Robolectric tests for the library's search box. A link opens WebviewActivity and is logged,
 * another scheme goes to an ACTION_VIEW Intent, and plain text opens a dialog offering the default
 * engine, Google or the library. Suggestions come from SEARCH_LOG and from a local SuggestServer,
 * and voice input and the web button are also covered. The suggestion test points the app at that
 * server through the suggest.url property and turns on real CountDownTimers. It restores both in
 * finally so later tests see their earlier values.
 */
package com.pelvevex.main;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.speech.RecognizerIntent;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.pelvevex.congancand.R;
import com.pelvevex.libs.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowListPopupWindow;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import suggest.SuggestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The library's search box, its suggestions and voice input. */
@RunWith(RobolectricTestRunner.class)
public class LibraryScreenSearchTest extends LibraryScreenBase {

    @Test
    public void aLinkOpensTheBrowserAndIsLogged() {
        MainActivity a = launch();
        search(a, "https://example.com/a");

        Intent web = started();
        assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://example.com/a", web.getStringExtra("path"));
        // SEARCH_LOG must hold exactly the searched link.
        assertEquals(Arrays.asList("https://example.com/a"), Utils.getArrayPref(a, "SEARCH_LOG"));
    }

    @Test
    public void anotherSchemeGoesToTheAppForIt() {
        MainActivity a = launch();
        search(a, "market://details?id=com.example.app");

        Intent app = started();
        assertEquals(Intent.ACTION_VIEW, app.getAction());
        assertEquals(Uri.parse("market://details?id=com.example.app"), app.getData());
        // A non-web scheme opens no choice dialog, so dialog() is null.
        assertNull(dialog());
    }

    @Test
    public void plainTextOffersTheEngineGoogleOrTheLibrary() throws Exception {
        place("Movies/piano lesson.mp4");
        place("Movies/rock.mp4");
        MainActivity a = launch();

        search(a, "piano");
        // tvContent echoes the query, and tvSingOnBrowser names the default engine, which is
        // Youtube when none has been chosen.
        assertEquals("piano", ((TextView) dialog().findViewById(R.id.tvContent)).getText().toString());
        assertEquals("SEARCH ON YOUTUBE", ((TextView) dialog().findViewById(R.id.tvSingOnBrowser)).getText().toString());
        click(R.id.cvSingOnBrowser);
        assertEquals("https://www.youtube.com/results?search_query=piano", started().getStringExtra("path"));

        search(a, "piano");
        click(R.id.cvSearchOnGoogle);
        assertEquals("https://www.google.com/search?q=piano", started().getStringExtra("path"));

        search(a, "piano");
        // cvSearch filters the library: "piano" must match "piano lesson" but not "rock".
        click(R.id.cvSearch);
        assertFalse(dialog().isShowing());
        assertEquals(Arrays.asList("PIANO LESSON"), names(a));

        // Two words stay a search, and the engine's results page loads in the browser.
        search(a, "mike show");
        click(R.id.cvSearchOnGoogle);
        Intent web = started();
        // The space is encoded as %20 in the path extra.
        assertEquals("https://www.google.com/search?q=mike%20show", web.getStringExtra("path"));
        // Building the browser from the captured Intent checks that it loads the path unchanged.
        WebviewActivity browser = Robolectric.buildActivity(WebviewActivity.class, web).setup().get();
        assertEquals("https://www.google.com/search?q=mike%20show",
                shadowOf((WebView) browser.findViewById(R.id.wvMain)).getLastLoadedUrl());
    }

    @Test
    public void suggestionsComeFromTheLogThenFromTheSuggestionService() throws Exception {
        // For "pi", the expected suggestions are "piano" and "piano cover" but not "pop".
        SuggestServer server = new SuggestServer(Arrays.asList("piano", "piano cover", "pop")).start(0);
        String before = System.setProperty("suggest.url", server.getUrl());
        // Real CountDownTimers let the typing delay run on wall time, which typingPause waits out.
        System.setProperty("robolectric.useRealCountDownTimer", "true");
        try {
            MainActivity a = launch();
            search(a, "alpha");
            search(a, "beta");
            // The dialog left by the second search is dismissed so the box can take focus.
            dialog().dismiss();
            AutoCompleteTextView box = a.findViewById(R.id.tvName);
            box.setText("");
            box.clearFocus();
            box.requestFocus();
            settle();
            // Refocusing an empty box must show the log newest first, with the clear entry last.
            assertEquals(Arrays.asList("beta", "alpha", "CLEAR SEARCH SUGGESTIONS"), shown(box));

            box.setText("pi");
            typingPause();
            // The typed text must come first, followed by the server's matches.
            assertEquals(Arrays.asList("pi", "piano", "piano cover"), shown(box));

            box.setText("");
            box.clearFocus();
            box.requestFocus();
            settle();
            // Position 2 is the clear entry, and clicking it must empty SEARCH_LOG.
            ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(2);
            settle();
            assertEquals(Arrays.asList(), Utils.getArrayPref(a, "SEARCH_LOG"));
        } finally {
            // The property is put back to its earlier value, or cleared if there was none.
            if (before == null) System.clearProperty("suggest.url"); else System.setProperty("suggest.url", before);
            System.clearProperty("robolectric.useRealCountDownTimer");
            server.stop();
        }
    }

    @Test
    public void voiceInputIsSearched() {
        MainActivity a = launch();
        a.findViewById(R.id.imgOption).performClick();
        click(R.id.tvVoiceSearch);
        ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.intent.getAction());

        // The phrase handed back in EXTRA_RESULTS must reach the choice dialog just as typed text
        // would.
        Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("jazz piano")));
        shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, heard);
        settle();

        assertEquals("jazz piano", ((TextView) dialog().findViewById(R.id.tvContent)).getText().toString());
    }

    /** The web button clears the box, or opens the browser and takes down the new-visits badge. */
    @Test
    public void webButtonClearsTheBoxOrOpensTheBrowser() {
        launch();
        // The two visits come after a first launch, so the next launch must show a badge of 2.
        visited("https://www.youtube.com/a", "A", "");
        visited("https://www.youtube.com/b", "B", "");
        MainActivity a = launch();
        TextView badge = a.findViewById(R.id.tvWebNoti);
        assertEquals("2", badge.getText().toString());

        TextView box = a.findViewById(R.id.tvName);
        box.setText("abc");
        // The first tap, with text in the box, must only clear it. The second tap, on an empty
        // box, must open the browser and hide the badge.
        a.findViewById(R.id.imgWeb).performClick();
        assertEquals("", box.getText().toString());
        a.findViewById(R.id.imgWeb).performClick();
        assertEquals("https://www.google.com/", started().getStringExtra("path"));
        assertEquals(android.view.View.GONE, badge.getVisibility());
    }

    /** The user stops typing; the box waits half a second before it looks for suggestions. */
    private static void typingPause() throws InterruptedException {
        // Both the real sleep and the idling of the looper clock run for 600 ms, which is 100 ms
        // past the half-second delay.
        Thread.sleep(600);
        settle();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        settle();
    }

    private static List<String> shown(AutoCompleteTextView box) {
        List<String> out = new ArrayList<>();
        ListAdapter adapter = box.getAdapter();
        // The list holds every adapter item in order, converted with toString.
        for (int i = 0; i < adapter.getCount(); i++) out.add(adapter.getItem(i).toString());
        return out;
    }
}
