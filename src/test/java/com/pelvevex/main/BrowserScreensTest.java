/*
 * Robolectric tests that drive whole screens: the history list in HistoryActivity, intent links
 * going through OpenOtherBrowserActivity, and a headset key reaching the page's media through
 * MediaPlayerService's session. The file also holds helpers that BrowserRulesTest imports: visit
 * writes a history row, install registers an app for a URL scheme, and click builds the request a
 * tapped link gives. Screens are opened and checked with BrowserPageTest's helpers. visit needs a
 * database already in Globals, so something must set one up after fresh() clears it, as
 * Host.launch does here.
 */
package com.pelvevex.main;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvevex.Host;
import com.pelvevex.congancand.R;
import com.pelvevex.model.ItemModel;
import com.pelvevex.notification.MediaPlayerService;
import com.pelvevex.utils.Globals;
import com.pelvevex.utils.ReplaceTo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Map;

import static com.pelvevex.main.BrowserPageTest.app;
import static com.pelvevex.main.BrowserPageTest.await;
import static com.pelvevex.main.BrowserPageTest.db;
import static com.pelvevex.main.BrowserPageTest.deliver;
import static com.pelvevex.main.BrowserPageTest.next;
import static com.pelvevex.main.BrowserPageTest.open;
import static com.pelvevex.main.BrowserPageTest.started;
import static com.pelvevex.main.BrowserPageTest.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The history screen and links for other apps, started as the app starts them; a headset press on the page's media. */
@RunWith(RobolectricTestRunner.class)
public class BrowserScreensTest {

    @Before
    public void fresh() {
        // Cleared so no test sees a database left in the singleton by an earlier test.
        Globals.getInstance().mDatabase = null;
    }

    /**
     * Stores a history row as a page visit: the host becomes the display name, the time is kept as
     * text, and true marks it as a visit, so a repeated URL moves up instead of adding a row.
     */
    static void visit(String url, String title, long time) {
        ItemModel item = new ItemModel();
        item.mDir = url;
        item.mName = title;
        item.mDisplayName = Uri.parse(url).getHost();
        item.mTime = String.valueOf(time);
        item.mDate = "";
        Globals.getInstance().mDatabase.insertHistory(item, true);
    }

    /** A finger drags the row at y across the list, as the system delivers it. */
    static void swipe(RecyclerView list, float y) {
        // All events share the down time t and are 16 ms apart, so the list sees a quick leftward
        // drag from x 300 to 0.
        long t = SystemClock.uptimeMillis();
        float[] xs = {300, 280, 200, 120, 40, 0};
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, t + i * 16L, action, xs[i], y, 0);
            list.dispatchTouchEvent(e);
            // Each obtained event is recycled after it is sent, since obtain takes events from a
            // shared pool.
            e.recycle();
        }
        // Two seconds of idle let the swipe animation and the delete it causes finish before the
        // caller checks the list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void historyScreenSearchesDeletesARowOrAllAndOpensARow() throws Exception {
        // Host.launch runs first so the database exists before visit writes to it.
        Host.launch();
        visit("https://a.example/one", "First", 1000);
        visit("https://b.example/two", "Second", 2000);
        visit("https://c.example/three", "Third", 3000);
        // The screen is opened the way the app opens it, and next picks up the started activity.
        ReplaceTo.historyPage(app());
        HistoryActivity h = next(HistoryActivity.class).get();
        RecyclerView list = h.findViewById(R.id.rvMain);
        // The list fills later, not at once, so the test waits for all three rows.
        await(() -> list.getAdapter().getItemCount() == 3);

        TextView search = h.findViewById(R.id.etSearch);
        // The search text filters the list down to the one title containing "Sec"; clearing it
        // brings all three back.
        search.setText("Sec");
        await(() -> list.getAdapter().getItemCount() == 1);
        search.setText("");
        await(() -> list.getAdapter().getItemCount() == 3);

        // Child 0 is the newest visit, c.example at time 3000.
        View newest = list.getChildAt(0);
        swipe(list, newest.getTop() + newest.getHeight() / 2f);
        assertEquals(2, list.getAdapter().getItemCount());
        // The swipe removes the row from the table as well as from the adapter.
        assertEquals("", db().getRow("HISTORY_TABLE", "id", "https://c.example/three"));

        // After the delete, child 0 is b.example, and a click opens it in WebviewActivity with the
        // address as the "path" extra.
        list.getChildAt(0).performClick();
        Intent opened = started();
        assertEquals(WebviewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://b.example/two", opened.getStringExtra("path"));

        h.findViewById(R.id.imgDelete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // cancel keeps everything
        // idle runs the dialog's posted work before the count is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, db().getHistoryList("", 10, true, false).size());
        h.findViewById(R.id.imgDelete).performClick();
        // In this dialog the negative button confirms, clearing both the adapter and the table.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(0, db().getHistoryList("", 10, true, false).size());
    }

    /**
     * Registers package pkg with an activity pkg.Main that takes VIEW intents for the scheme, with
     * the default and browsable categories, so link handling finds an app for that scheme.
     */
    static void install(String pkg, String scheme) {
        ComponentName c = new ComponentName(pkg, pkg + ".Main");
        ShadowPackageManager pm = shadowOf(app().getPackageManager());
        pm.addActivityIfNotPresent(c);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme(scheme);
        pm.addIntentFilterForActivity(c, filter);
    }

    /** The request a page's link click gives the WebViewClient. */
    static WebResourceRequest click(String url) {
        // Only the URL matters here; the request is a main-frame GET made by a user gesture, not a
        // redirect, and it has no headers.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    @Test
    public void linkForAnotherAppAsksThenOpensItsStorePageOrTheApp() throws Exception {
        WebviewActivity a = open("https://a.example/").get();
        WebView wv = web(a);
        // An intent link with both a scheme and a package, so either the app or its store page can
        // be the target.
        String link = "intent://scan/#Intent;scheme=zxing;package=com.google.zxing.client.android;end";
        // At first only a store app is installed, so the link can only go to the store.
        install("com.android.vending", "market");

        // The client takes the link itself, returning true, and asks through
        // OpenOtherBrowserActivity, which shows the raw link.
        assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, click(link)));
        OpenOtherBrowserActivity ask = next(OpenOtherBrowserActivity.class).get();
        assertEquals(link, ((TextView) ask.findViewById(R.id.tvContent)).getText().toString());
        ask.findViewById(R.id.cvOk).performClick();
        // With no app for zxing, OK opens the store page built from the package= value and closes
        // the prompt.
        assertEquals("market://details?id=com.google.zxing.client.android", started().getDataString());
        assertTrue(ask.isFinishing());

        install("com.google.zxing.client.android", "zxing");
        shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, click(link));
        next(OpenOtherBrowserActivity.class).get().findViewById(R.id.cvOk).performClick();
        Intent app = started();
        assertEquals("zxing://scan/", app.getDataString());
        assertEquals("com.google.zxing.client.android", app.getPackage());

        shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, click(link));
        // Cancel starts nothing.
        next(OpenOtherBrowserActivity.class).get().findViewById(R.id.cvCancel).performClick();
        assertNull(started());
    }

    /** A headset press while the page's media plays pauses it (the media notification's session takes the key). */
    @Test
    public void headsetPressPausesThePlayingPageMedia() throws Exception {
        WebviewActivity a = open("https://a.example/").get();
        Object bridge = shadowOf(web(a)).getJavascriptInterface("JSOUT");
        // Calling mediaAction on the bridge, as the page script would, makes the activity start
        // MediaPlayerService.
        bridge.getClass().getMethod("mediaAction", String.class, String.class, String.class, String.class)
                .invoke(bridge, "true", "https://a.example/", "Page", "a.example");
        Intent start = shadowOf(app()).getNextStartedService();
        // Robolectric does not run started services, so the service is built by hand from the
        // intent the activity started.
        MediaPlayerService service = Robolectric.buildService(MediaPlayerService.class, start).create().get();
        service.onStartCommand(start, 0, 1);
        // The session field is private and is read by reflection.
        MediaSessionCompat session = ReflectionHelpers.getField(service, "mMediaSession");
        // onPlay is delivered so the session counts as playing, which is what lets the key press
        // mean pause.
        deliver(session, "onPlay");

        // The media session service hands the key's press and release to the session.
        Object stub = ReflectionHelpers.getField(session.getMediaSession(), "mCbStub");
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            Intent key = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, KeyEvent.KEYCODE_HEADSETHOOK));
            // Each press and release comes in through the stub's controller path, as if from the
            // app's own package, with 100 ms of idle after each.
            stub.getClass().getMethod("onMediaButtonFromController", String.class, int.class, int.class, Intent.class)
                    .invoke(stub, app().getPackageName(), 1, 1000, key);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // The extra 600 ms gives the session time to tell a single headset press from a double
        // press before it acts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // The pause reaches the page as script run in the WebView.
        assertEquals("mediaElement.pause();", shadowOf(web(a)).getLastEvaluatedJavascript());
    }
}
