/*
 * Exercises WebviewActivity end to end under Robolectric. A local HttpServer serves real pages
 * whose titles and Open Graph images the app fetches, while helpers play the WebView's part. open
 * launches the app through Host and follows ReplaceTo.webViewPage to the browser. next builds
 * whichever activity the app started last and patches its WebView with provide, and load pushes an
 * address into history and reports progress. Work on other threads posts back later, so await
 * keeps advancing the main looper until a condition holds. tap finds a labelled row in the latest
 * dialog and clicks it.
 */
package com.pelvevex.main;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.Message;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvevex.Host;
import com.pelvevex.congancand.R;
import com.pelvevex.data.Database;
import com.pelvevex.data.SearchData;
import com.pelvevex.libs.utils.Utils;
import com.pelvevex.model.ItemModel;
import com.pelvevex.notification.MediaPlayerService;
import com.pelvevex.utils.Globals;
import com.pelvevex.utils.ReplaceTo;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.lang.invoke.MethodHandles;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Browser jobs and the web media notification, through WebviewActivity as the app
 * opens it. Robolectric's WebView loads and draws nothing, so the test plays its part: it enters
 * the address in the WebView's history and reports progress, hit results and windows as a page would.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserPageTest {
    /**
     * Shared by every test in the class; started once before them all and stopped after them.
     */
    static HttpServer server;
    static String site;

    /** Pages served on this machine: /NAME has the title "Page NAME" and an Open Graph image. */
    @BeforeClass
    public static void serve() throws Exception {
        // Port 0 lets the system choose a free port, and binding to loopback keeps the server on
        // this machine.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // The request path without its leading slash names the page, e.g. "/one" gives "one".
            String name = exchange.getRequestURI().getPath().substring(1);
            byte[] body = ("<html><head><title>Page " + name + "</title><meta property=\"og:image\" content=\"/img/"
                    + name + ".png\"></head><body>" + name + "</body></html>").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
            // The byte length is sent up front, so the response has a fixed length.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Every test builds its addresses by appending a page name to site, which ends in a slash.
        site = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @AfterClass
    public static void stop() {
        server.stop(0);
    }

    /** Each test starts the app afresh: a new data folder, so a new database. */
    @Before
    public void fresh() {
        Globals.getInstance().mDatabase = null;
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the app, then opens the browser as the library does (ReplaceTo.webViewPage). */
    static ActivityController<WebviewActivity> open(String url) {
        // Host.launch settles the app's start-up activities first, so the browser opens from the
        // app's usual state.
        Host.launch();
        return browse(url);
    }

    static ActivityController<WebviewActivity> browse(String url) {
        // webViewPage records an activity start, which next then builds.
        ReplaceTo.webViewPage(app(), url);
        return next(WebviewActivity.class);
    }

    /** Starts the activity the app asked for last, checking it is the expected one. */
    static <T extends Activity> ActivityController<T> next(Class<T> cls) {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        // The class name check fails the test early when the app opened some other screen.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        WebView wv = controller.get().findViewById(R.id.wvMain);
        // Only activities that hold the main WebView get the provider patch.
        if (wv != null) provide(wv);
        idle();
        return controller;
    }

    /**
     * The WebView provider's part that Robolectric's stand-in drops, as Chromium does it: the view keeps
     * the frame it is laid out in, a long press reaches its listener, getHandler gives the view's
     * handler, and requestFocusNodeHref sends the focused link (the hit result) to the message.
     */
    static void provide(WebView wv) {
        // The original provider stays reachable for every call the proxies do not handle.
        WebViewProvider real = ReflectionHelpers.getField(wv, "mProvider");
        ClassLoader loader = WebView.class.getClassLoader();
        Object view = Proxy.newProxyInstance(loader, new Class<?>[]{WebViewProvider.ViewDelegate.class}, (p, m, args) -> {
            switch (m.getName()) {
                case "getHandler":
                    // WebView passes its View handler in, so returning the argument gives that
                    // handler back unchanged.
                    return args[0];
                case "setFrame":
                case "performLongClick":
                    // unreflectSpecial runs View's own method on this WebView rather than
                    // WebView's override, which forwards to the provider and would reach this
                    // proxy again. privateLookupIn grants the access that View's non-public
                    // methods need. Proxy passes null for a call with no arguments, so an empty
                    // array is given instead.
                    return MethodHandles.privateLookupIn(WebView.class, MethodHandles.lookup())
                            .unreflectSpecial(View.class.getDeclaredMethod(m.getName(), m.getParameterTypes()), WebView.class)
                            .bindTo(wv).invokeWithArguments(args == null ? new Object[0] : args);
                default:
                    // Every other delegate call reaches the real view delegate unchanged.
                    return m.invoke(real.getViewDelegate(), args);
            }
        });
        ReflectionHelpers.setField(wv, "mProvider", Proxy.newProxyInstance(loader, new Class<?>[]{WebViewProvider.class}, (p, m, args) -> {
            // getViewDelegate hands out the patched delegate built above.
            if (m.getName().equals("getViewDelegate")) return view;
            if (!m.getName().equals("requestFocusNodeHref")) return m.invoke(real, args);
            // The link is read from the hit result the test set, or null when none is set, and is
            // sent as the "url" entry of the message's data.
            Message msg = (Message) args[0];
            msg.getData().putString("url", wv.getHitTestResult() == null ? null : wv.getHitTestResult().getExtra());
            msg.sendToTarget();
            return null;
        }));
        // Requests a layout so the next pass runs through the patched setFrame and the view gets a
        // real size.
        wv.requestLayout();
    }

    /** The media session service's part: it hands a controller's command (onPlay, onPause) to the session. */
    static void deliver(MediaSessionCompat session, String command) throws Exception {
        // The session's callback stub is reached by reflection and called directly, as a
        // controller's command would arrive.
        Object stub = ReflectionHelpers.getField(session.getMediaSession(), "mCbStub");
        // Each command is looked up by name, taking a package name and two int ids.
        Method m = stub.getClass().getDeclaredMethod(command, String.class, int.class, int.class);
        m.setAccessible(true);
        m.invoke(stub, app().getPackageName(), 1, 1000);
        // Idling lets any work the command posted to the main looper run before the test checks
        // the state.
        idle();
    }

    static Intent started() {
        return shadowOf(app()).getNextStartedActivity();
    }

    static WebView web(Activity a) {
        return a.findViewById(R.id.wvMain);
    }

    static WebChromeClient chrome(Activity a) {
        return shadowOf(web(a)).getWebChromeClient();
    }

    /** The WebView's part of loading a page: the address enters its history, then progress runs to 100. */
    static void load(Activity a, String url) {
        WebView wv = web(a);
        // The address enters history first, so getUrl and the back and forward lists already see
        // it when progress arrives.
        shadowOf(wv).pushEntryToHistory(url);
        // Progress goes out twice, once partial and once complete, as a page would report it.
        chrome(a).onProgressChanged(wv, 20);
        chrome(a).onProgressChanged(wv, 100);
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (work on other threads posts back to it). */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Each round sleeps 20 ms of real time for the other threads, then runs 50 ms of
        // main-looper time; 600 rounds allow about 12 s of waiting.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    static Database db() {
        return Globals.getInstance().mDatabase;
    }

    /** The view of the latest dialog (or of root) that shows this text. */
    static View find(View root, String text) {
        // Depth first, returning the first TextView whose text equals the given text exactly.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static void tap(String text) {
        idle();
        // Only the most recent dialog's window is searched.
        View row = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        assertNotNull(text, row);
        while (!row.hasOnClickListeners()) row = (View) row.getParent(); // the row's own view takes the tap
        row.performClick();
        idle();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void loadingAPageRecordsItWithPreviewFaviconBarColourAndHttpsSign() throws Throwable {
        String url = site + "one";
        WebviewActivity a = open(url).get();
        // The browser loads the address from its start intent straight away.
        assertEquals(url, shadowOf(web(a)).getLastLoadedUrl());

        web(a).setBackground(new ColorDrawable(Color.RED)); // the page paints itself red
        // The title and image are fetched from the local server off the main thread, hence the
        // await.
        load(a, url);
        await(() -> "Page one".equals(db().getRow("HISTORY_TABLE", "name", url)));
        // The page's relative og:image is stored resolved against the page address.
        assertEquals(site + "img/one.png", db().getRow("HISTORY_TABLE", "IMAGE", url));
        // ROOT holds the host part of the address.
        assertEquals("127.0.0.1", db().getRow("HISTORY_TABLE", "ROOT", url));
        assertEquals(url, ((TextView) a.findViewById(R.id.tvWebTittle)).getText().toString());
        assertEquals(R.drawable.ic_http, shadowOf(((ImageView) a.findViewById(R.id.imgHttpOrHttps)).getDrawable()).getCreatedFromResId());

        chrome(a).onReceivedIcon(web(a), Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888));
        // The favicon is saved to a file named after the host, with its dots turned into
        // underscores.
        assertTrue(db().getRow("HISTORY_TABLE", "ICON", url).endsWith("/ImageUrl/127_0_0_1.png"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.imgWebIcon).getVisibility());

        View bar = a.findViewById(R.id.ablMain);
        int red = 0xFFF80000; // the page's red as Palette quantizes it
        // The bar colour arrives only after work on other threads, so it is awaited; the status
        // bar must get the same value.
        await(() -> bar.getBackground() instanceof ColorDrawable && ((ColorDrawable) bar.getBackground()).getColor() == red);
        assertEquals(red, a.getWindow().getStatusBarColor());

        // With history turned off the next page is shown but not recorded.
        Utils.setBooleanPreferences(app(), "TURN_OFF_HISTORY", true);
        load(a, "https://127.0.0.1/two");
        // getRow gives an empty string when no row matches.
        assertEquals("", db().getRow("HISTORY_TABLE", "id", "https://127.0.0.1/two"));
        // An https address switches the sign to the https drawable.
        assertEquals(R.drawable.ic_https, shadowOf(((ImageView) a.findViewById(R.id.imgHttpOrHttps)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void addressBarLoadsLinksSearchesTextOnTheChosenEngineAndSuggestsHistory() throws Exception {
        Host.launch();
        SearchData.getHomeSearch(false); // the library's engine list, where Bing is chosen
        Utils.setStringPreferences(app(), "HOME_SEARCH_NEW", "https://www.bing.com/search?q=");
        WebviewActivity a = browse(site + "one").get();
        load(a, site + "one");
        TextView et = a.findViewById(R.id.etSearch);

        // Clicking the title shows the edit box.
        a.findViewById(R.id.tvWebTittle).performClick();
        assertEquals(View.VISIBLE, et.getVisibility());
        et.setText("");
        et.onEditorAction(EditorInfo.IME_ACTION_DONE); // an empty address loads nothing
        assertEquals(site + "one", shadowOf(web(a)).getLastLoadedUrl());
        assertEquals(View.GONE, et.getVisibility());

        // Typed text that is not an address becomes a search on the chosen engine, with spaces
        // sent as %20 and & as %26; a bare host gets http in front.
        String[][] typed = {{"cats", "https://www.bing.com/search?q=cats"},
                {"fish & chips", "https://www.bing.com/search?q=fish%20%26%20chips"}, {"example.com", "http://example.com"}};
        for (String[] t : typed) {
            a.findViewById(R.id.tvWebLink).performClick();
            et.setText(t[0]);
            et.onEditorAction(EditorInfo.IME_ACTION_DONE);
            assertEquals(t[1], shadowOf(web(a)).getLastLoadedUrl());
        }
        // Another scheme goes to the app that handles it, not into the page.
        a.findViewById(R.id.tvWebLink).performClick();
        et.setText("market://details?id=com.example");
        et.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The started intent's data carries the typed address unchanged, and the page keeps its
        // last load.
        assertEquals("market://details?id=com.example", started().getDataString());
        assertEquals("http://example.com", shadowOf(web(a)).getLastLoadedUrl());

        // Typing suggests visited pages, as the library's search box does.
        a.findViewById(R.id.tvWebLink).performClick();
        et.setText("127.0");
        // The main looper is advanced 600 ms before the suggestions are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(site + "one", ((android.widget.AutoCompleteTextView) et).getAdapter().getItem(0));
    }

    @Test
    public void backAsksFirstLongPressListsPagesAndClosingReopensTheLibrary() throws Exception {
        ActivityController<WebviewActivity> c = open(site + "one");
        WebviewActivity a = c.get();
        load(a, site + "one");
        // Two loads leave one history entry behind the current page.
        load(a, site + "two");

        a.findViewById(R.id.imgBack).performClick();
        // With a page behind, back first opens a confirmation screen; OK finishes it and goes back
        // one page.
        ConfirmOutPageActivity confirm = next(ConfirmOutPageActivity.class).get();
        confirm.findViewById(R.id.cvOk).performClick();
        assertTrue(confirm.isFinishing());
        assertEquals(site + "one", web(a).getUrl());

        a.findViewById(R.id.imgNext).performLongClick();
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.rvMain);
        // The long-press list holds both visited pages.
        assertEquals(2, list.getAdapter().getItemCount());

        a.findViewById(R.id.imgBack).performClick(); // nothing behind: no question
        assertNull(started());
        web(a).goForward();
        a.findViewById(R.id.imgBack).performClick();
        // Cancel on the confirmation closes the browser itself.
        next(ConfirmOutPageActivity.class).get().findViewById(R.id.cvCancel).performClick();
        assertTrue(a.isFinishing());

        Globals.sIsMainActivityOn = false; // the library has been closed meanwhile
        // Destroying the browser while the library is off starts MainActivity again.
        c.pause().stop().destroy();
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void newWindowsAndTheTabDialogOpenTabsAndCountThem() throws Exception {
        WebviewActivity a = open(site + "one").get();
        load(a, site + "one");
        await(() -> "Page one".equals(db().getRow("HISTORY_TABLE", "name", site + "one")));

        // The page opens a window for a link (window.open / target=_blank).
        shadowOf(web(a)).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, site + "two"));
        // The hit result set just before tells the app which link the new window is for.
        chrome(a).onCreateWindow(web(a), false, true, Message.obtain());
        WebviewActivity tab = next(WebviewActivity.class).get();
        assertEquals(site + "two", shadowOf(web(tab)).getLastLoadedUrl());
        // The new tab's counter shows one.
        assertEquals("1", ((TextView) tab.findViewById(R.id.tvNewTag)).getText().toString());
        load(tab, site + "two");

        tab.findViewById(R.id.rlNewTag).performClick();
        RecyclerView tiles = ShadowDialog.getLatestDialog().findViewById(R.id.rvMain);
        assertEquals(1 + 10, tiles.getAdapter().getItemCount()); // the open tab, then the search sites
        // Tapping the open tab's title opens it in another browser activity, after which the tag
        // list holds two entries.
        tap("Page one");
        WebviewActivity third = next(WebviewActivity.class).get();
        assertEquals(site + "one", shadowOf(web(third)).getLastLoadedUrl());
        assertEquals(2, SearchData.getTagList().size());
    }

    @Test
    public void longPressOnALinkOrImageOffersOpenNewTabCopyDownloadAndShare() throws Exception {
        WebviewActivity a = open(site + "one").get();
        load(a, site + "one");
        String link = site + "two";
        String image = site + "img/one.png";
        // Labels are read from the app's strings and searched upper-cased, as the dialog shows
        // them.
        String[] labels = {a.getString(R.string.open), a.getString(R.string.open_in_new_tab),
                a.getString(R.string.copy_link_address), a.getString(R.string.download_image), a.getString(R.string.share)};

        shadowOf(web(a)).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, link));
        assertTrue(web(a).performLongClick());
        // A plain link offers no image download.
        assertNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), labels[3].toUpperCase()));
        tap(labels[0].toUpperCase());
        assertEquals(link, shadowOf(web(a)).getLastLoadedUrl());

        web(a).performLongClick();
        tap(labels[1].toUpperCase());
        // Open in new tab starts another browser with the link in its "path" extra.
        assertEquals(link, next(WebviewActivity.class).get().getIntent().getStringExtra("path"));

        web(a).performLongClick();
        tap(labels[2].toUpperCase());
        ClipboardManager clip = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link, clip.getPrimaryClip().getItemAt(0).getText().toString());

        web(a).performLongClick();
        tap(labels[4].toUpperCase());
        Intent share = started();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // Share wraps a text intent carrying the link inside a chooser.
        assertEquals(link, share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(web(a)).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, image));
        web(a).performLongClick();
        tap(labels[3].toUpperCase());
        DownloadManager dm = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
        android.database.Cursor queued = dm.query(new DownloadManager.Query());
        assertTrue(queued.moveToFirst());
        // An image hit offers download, which queues the image's address with DownloadManager.
        assertEquals(image, queued.getString(queued.getColumnIndex(DownloadManager.COLUMN_URI)));
    }

    @Test
    public void webOptionsSaveTheLinkOpenElsewhereShareHistoryDesktopModeAndSiteHistory() throws Exception {
        String url = site + "one";
        WebviewActivity a = open(url).get();
        load(a, url);
        load(a, site + "two");
        a.findViewById(R.id.imgOption).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        // The options dialog's list holds two items here.
        assertEquals(2, ((RecyclerView) menu.findViewById(R.id.rvMain)).getAdapter().getItemCount());
        menu.findViewById(R.id.tvAddToPlaylist).performClick();
        // Saving finishes off the main thread, so the confirming toast is awaited.
        await(() -> a.getString(R.string.saved_this_link).equals(ShadowToast.getTextOfLatestToast()));
        boolean listed = false;
        for (ItemModel item : db().getVideos(app(), "", false)) {
            // The saved link must appear among the library's videos under the page's title.
            listed |= item.mDir.equals(site + "two") && item.mDisplayName.equals("Page two");
        }
        assertTrue("saved link listed in the library", listed);
        assertTrue(Globals.sIsRefreshData);

        a.findViewById(R.id.imgOption).performClick();
        // Once the link is saved, the option to save it is hidden.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.rlAddToPlaylist).getVisibility());
        ShadowDialog.getLatestDialog().findViewById(R.id.tvOpenWith).performClick();
        Intent other = started();
        assertEquals(Intent.ACTION_VIEW, other.getAction());
        // Open with hands the current page's address to other apps through ACTION_VIEW.
        assertEquals(site + "two", other.getDataString());

        a.findViewById(R.id.imgOption).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvShare).performClick();
        assertEquals(Intent.ACTION_CHOOSER, started().getAction());

        a.findViewById(R.id.imgOption).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvBrowserHistory).performClick();
        assertEquals(HistoryActivity.class.getName(), started().getComponent().getClassName());

        a.findViewById(R.id.imgOption).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvSwitchToDesktop).performClick();
        // Desktop mode changes the user agent and reloads the page once.
        assertTrue(web(a).getSettings().getUserAgentString().contains("Windows"));
        assertEquals(1, shadowOf(web(a)).getReloadInvocations());
        load(a, site + "two");
        // After the next load, the page gets the script that calls the JSOUT bridge.
        assertTrue(shadowOf(web(a)).getLastEvaluatedJavascript().contains("JSOUT.mediaAction("));

        // a browser the system brings back in a new process, before any database is open, still offers its menu
        Globals.getInstance().mDatabase = null;
        a.findViewById(R.id.imgOption).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void pageMediaShowsTheNotificationAndItsButtonsActOnThePage() throws Exception {
        // Desktop mode is on from the start in this test.
        Utils.setBooleanPreferences(app(), "DESKTOP_MODE", true);
        String url = site + "one";
        WebviewActivity a = open(url).get();
        load(a, url);
        assertTrue(shadowOf(web(a)).getLastEvaluatedJavascript().contains("JSOUT.mediaAction('true','" + url + "'"));

        // The page's video starts: the injected script calls the bridge (a WebView exposes only annotated methods).
        Object bridge = shadowOf(web(a)).getJavascriptInterface("JSOUT");
        Method media = bridge.getClass().getMethod("mediaAction", String.class, String.class, String.class, String.class);
        assertNotNull(media.getAnnotation(JavascriptInterface.class));
        media.setAccessible(true);
        media.invoke(bridge, "true", url, "Page one", "127.0.0.1");
        // The call starts MediaPlayerService; Robolectric only records the start, so the test
        // builds the service and delivers the intent by hand.
        Intent start = shadowOf(app()).getNextStartedService();
        assertEquals(MediaPlayerService.ACTION_PLAY_FROM_ACTIVITY, start.getAction());
        MediaPlayerService service = Robolectric.buildService(MediaPlayerService.class, start).create().get();
        service.onStartCommand(start, 0, 1);
        MediaSessionCompat session = ReflectionHelpers.getField(service, "mMediaSession");
        // onPlay moves the session to playing.
        deliver(session, "onPlay");

        NotificationCompat.Action[] shown = actions(service);
        assertEquals("Page one", shadowOf(shadowOf(service).getLastForegroundNotification()).getContentTitle());
        // While playing, the third action is titled "Play".
        assertEquals("Play", shown[2].getTitle().toString());
        Intent tapped = shadowOf(shadowOf(service).getLastForegroundNotification().contentIntent).getSavedIntent();
        assertEquals(url, tapped.getStringExtra("path")); // tapping it returns to the page
        assertEquals(PlaybackStateCompat.STATE_PLAYING, session.getController().getPlaybackState().getState());

        // Pressing pause in the notification pauses the page's media.
        service.onStartCommand(shadowOf(shown[2].getActionIntent()).getSavedIntent(), 0, 2);
        idle();
        // The service answers by running script in the page.
        assertEquals("mediaElement.pause();", shadowOf(web(a)).getLastEvaluatedJavascript());
        deliver(session, "onPause");
        assertEquals("Pause", actions(service)[2].getTitle().toString());
        assertEquals(PlaybackStateCompat.STATE_PAUSED, session.getController().getPlaybackState().getState());
        service.onStartCommand(shadowOf(actions(service)[3].getActionIntent()).getSavedIntent(), 0, 3); // its rotate button
        idle();
        // The rotate action reloads the page once.
        assertEquals(1, shadowOf(web(a)).getReloadInvocations());

        // Its stop button goes out as a media key to the app's receiver, and the page's screen closes the notification.
        while (shadowOf(app()).getNextStartedService() != null) ;
        // Earlier service starts were drained just before, so the next one read is the stop.
        actions(service)[0].getActionIntent().send();
        idle();
        assertEquals(MediaPlayerService.ACTION_STOP_FROM_ACTIVITY, shadowOf(app()).getNextStartedService().getAction());
    }

    /**
     * Reads the actions of the latest foreground notification in order; the tests address them by
     * index.
     */
    static NotificationCompat.Action[] actions(MediaPlayerService service) {
        android.app.Notification n = shadowOf(service).getLastForegroundNotification();
        NotificationCompat.Action[] out = new NotificationCompat.Action[NotificationCompat.getActionCount(n)];
        for (int i = 0; i < out.length; i++) out[i] = NotificationCompat.getAction(n, i);
        return out;
    }

    @Test
    public void fullScreenVideoGetsTheRotateControlAndReturnsOnExit() throws Exception {
        String url = site + "one";
        WebviewActivity a = open(url).get();
        load(a, url);
        FrameLayout video = new FrameLayout(a);
        boolean[] hidden = {false};
        int before = a.getRequestedOrientation();

        // The custom view is added to the decor view and the screen turns to sensor landscape.
        chrome(a).onShowCustomView(video, () -> hidden[0] = true);
        assertEquals(a.getWindow().getDecorView(), video.getParent());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, a.getRequestedOrientation());
        // 300 ms of looper time lets the rotate button be added.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(1, video.getChildCount());
        video.getChildAt(0).performClick(); // VideoControllerView's rotate button
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, a.getRequestedOrientation());
        // The choice is stored under the page's address.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, Utils.getIntPreferences(app(), "CHANGE_WEB_SCREEN" + url));

        // Hiding removes the view, calls the page's callback and restores the orientation from
        // before.
        chrome(a).onHideCustomView();
        assertNull(video.getParent());
        assertTrue(hidden[0]);
        assertEquals(before, a.getRequestedOrientation());
    }
}
