/*
 * Runs an in-app browser screen: a NestedWebView under a collapsible top bar that shows the page
 * title, link, lock icon, site icon and back and forward arrows, and a search box that takes the
 * place of the title and link while the user types. The WebChromeClient built in initSetting
 * reports load progress. At 100% webLoadDone logs history, refreshes the bar and tints it from a
 * capture of the page. Dialogs and notifications report back through eventCompleted, which
 * onResume registers as InterfaceUtils.mListener. Each event is a String array whose first element
 * names the action. The fields curLink, iconCount, isBack and isDesktopMode carry state between
 * the load callbacks, the click handlers and those events.
 */
package com.pelvevex.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.core.content.ContextCompat;
import androidx.palette.graphics.Palette;

import com.google.android.material.appbar.AppBarLayout;
import com.pelvevex.congancand.R;
import com.pelvevex.data.SearchData;
import com.pelvevex.data.WebviewData;
import com.pelvevex.dialog.ViewDialog;
import com.pelvevex.libs.custom.CustomDialog;
import com.pelvevex.libs.custom.LoadingDialog;
import com.pelvevex.libs.utils.IntentUtils;
import com.pelvevex.libs.utils.InterfaceUtils;
import com.pelvevex.libs.utils.TouchEffectUtils;
import com.pelvevex.libs.utils.Utils;
import com.pelvevex.model.ItemModel;
import com.pelvevex.notification.MediaPlayerService;
import com.pelvevex.notification.WebviewSetupNotification;
import com.pelvevex.utils.AutocompleteUtils;
import com.pelvevex.utils.Globals;
import com.pelvevex.utils.KeyUtils;
import com.pelvevex.utils.OpenFileUtils;
import com.pelvevex.utils.ReplaceTo;
import com.pelvevex.utils.ViewUtils;
import com.pelvevex.view.NestedWebView;
import com.pelvevex.view.VideoControllerView;
import com.pelvevex.view.WebViewClientView;

import io.github.ponnamkarthik.richlinkpreview.MetaData;
import io.github.ponnamkarthik.richlinkpreview.ResponseListener;
import io.github.ponnamkarthik.richlinkpreview.RichPreview;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

/**
 * The activity is its own click, long-click and InterfaceUtils event listener, so every bar view,
 * dialog result and notification button is handled by this one object.
 */
public class WebviewActivity extends AppCompatActivity implements View.OnClickListener, View.OnLongClickListener, InterfaceUtils.EventListener {
    private WebViewClientView webViewClient;
    private NestedWebView wvMain;
    private ProgressBar pbLoading;
    private RelativeLayout fmBar, rlNewTag;
    /**
     * curLink is the page the bar describes. It starts as the "path" extra, and each completed
     * load replaces it with the WebView's URL. Refresh, history, saving, the options dialog and
     * the fullscreen orientation key all read it.
     */
    private String curLink, defaultSearchLink;
    private ImageView imgBack, imgNext, imgOption, imgWebIcon, imgHttpOrHttps;
    private AppCompatAutoCompleteTextView etSearch;
    private TextView tvWebTittle, tvWebLink, tvNewTag;
    private AppBarLayout ablMain;
    /**
     * Counts the icons reported since the last reset. Only the first one, when the count is 0,
     * updates the header icon and the history row.
     */
    private int iconCount;
    private LoadingDialog dialog;
    /**
     * isBack marks that the next completed load came from a back navigation, so webLoadDone skips
     * the history insert once and clears the flag. isDesktopMode mirrors the DESKTOP_MODE
     * preference.
     */
    private boolean isBack, isDesktopMode;
    /**
     * The last icon URL or cached icon file path, passed to the leave-page confirmation shown by
     * the back arrow.
     */
    private String curIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        imgBack = findViewById(R.id.imgBack);
        imgNext = findViewById(R.id.imgNext);
        tvWebTittle = findViewById(R.id.tvWebTittle);
        tvWebLink = findViewById(R.id.tvWebLink);
        wvMain = findViewById(R.id.wvMain);
        pbLoading = findViewById(R.id.pbLoading);
        rlNewTag = findViewById(R.id.rlNewTag);
        etSearch = findViewById(R.id.etSearch);
        imgWebIcon = findViewById(R.id.imgWebIcon);
        ImageView imgRefresh = findViewById(R.id.imgRefresh);
        tvNewTag = findViewById(R.id.tvNewTag);
        imgOption = findViewById(R.id.imgOption);
        imgHttpOrHttps = findViewById(R.id.imgHttpOrHttps);
        fmBar = findViewById(R.id.fmBar);
        ablMain = findViewById(R.id.ablMain); //For change status bar color
        ablMain.setExpanded(false); //Set collapse toolbar

        imgBack.setOnLongClickListener(this);
        imgNext.setOnLongClickListener(this);

        imgBack.setOnClickListener(this);
        imgNext.setOnClickListener(this);
        tvWebTittle.setOnClickListener(this);
        tvWebLink.setOnClickListener(this);
        imgHttpOrHttps.setOnClickListener(this);
        imgOption.setOnClickListener(this);
        rlNewTag.setOnClickListener(this);
        TouchEffectUtils.attach(rlNewTag);
        TouchEffectUtils.attach(imgRefresh);
        TouchEffectUtils.attach(imgOption);
        TouchEffectUtils.attach(tvWebTittle);
        TouchEffectUtils.attach(tvWebLink);
        TouchEffectUtils.attach(imgHttpOrHttps);

        // The "path" extra is required. requireNonNull on the next line throws if the activity was
        // started without it.
        curLink = getIntent().getStringExtra("path");
        tvWebLink.setText(KeyUtils.removeHttpTag(Objects.requireNonNull(curLink)));
        // Refresh reloads curLink, which after the first completed load is the WebView's current
        // URL rather than the starting extra.
        imgRefresh.setOnClickListener(v -> loadUrl(curLink));
        // TextView marquee scrolling only runs while the view is selected, so both labels are
        // marked selected here.
        tvWebTittle.setSelected(true);
        tvWebLink.setSelected(true);
        dialog = new LoadingDialog(this, "Adding...");

        // updateDesktopMode inside initSetting reads the same preference again before the first
        // page loads.
        isDesktopMode = Utils.getBooleanPreferences(getApplicationContext(), "DESKTOP_MODE");

        // initSetting ends by loading curLink, so the clients, settings and user agent must all be
        // in place before this call. initSearch and the autocomplete only attach listeners.
        initSetting();
        initSearch();
        new AutocompleteUtils(etSearch).addTextChange();
        // The search link is a prefix; doSearch appends the encoded query to it.
        defaultSearchLink = SearchData.getHomeSearchItem(Utils.getStringPreferences(getApplicationContext(), "HOME_SEARCH_NEW")).mSearchPath;
        // Keeps the display awake while this window is visible, for example during video playback.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //Keep the bar below the status bar on API 35+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            fmBar.setPadding(0, Utils.getStatusBarHeight(getApplicationContext()), 0, 0);
        }
    }

    /**
     * Runs when the keyboard action or a chosen suggestion submits the box. It loads one URL built
     * from the text, then always returns the bar to its title-and-link layout, even when the box
     * was empty and nothing loaded.
     */
    @SuppressLint("SetTextI18n")
    private void doSearch() {
        Utils.hideKeyboard(this);
        String query = etSearch.getText().toString();
        if (!query.isEmpty()) {
            //Check if text is url, will open url
            if (!KeyUtils.isURL(query)) {
                // Text that KeyUtils does not treat as a URL but that contains "://" is loaded
                // unchanged. Anything else is appended to the search link, e.g. "cats" becomes
                // defaultSearchLink + "cats", with the query URL-encoded.
                if (query.contains("://")) {
                    loadUrl(query);
                } else {
                    loadUrl(defaultSearchLink + Uri.encode(query));
                }
            } else {
                if (!query.startsWith("http")) query = "http://" + query;
                loadUrl(query);
            }
            // The box is cleared only after a load was attempted. An empty box stays as it was.
            etSearch.setText("");
        }
        tvWebTittle.setVisibility(View.VISIBLE);
        tvWebLink.setVisibility(View.VISIBLE);
        imgNext.setVisibility(View.VISIBLE);
        imgBack.setVisibility(View.VISIBLE);
        imgOption.setVisibility(View.VISIBLE);
        etSearch.setVisibility(View.GONE);
    }

    /**
     * This is the single load path for search, refresh, OPEN_LINK, link options and the first
     * page. It loads only when ViewUtils.notWeb returns false for the text, and does nothing here
     * otherwise. Before loading it resets iconCount so the new page's first icon is shown, and it
     * hides the old icon until a new one arrives.
     */
    private void loadUrl(String query) {
        if (!ViewUtils.notWeb(getApplicationContext(), query, true)) {
            iconCount = 0;
            wvMain.loadUrl(query);
            imgWebIcon.setImageDrawable(null);
            imgWebIcon.setVisibility(View.INVISIBLE);
        }
    }

    private void initSearch() {
        // With no key event, as from the soft keyboard, only the DONE action submits. With a
        // hardware key event, only the ACTION_DOWN half submits, for DONE or UNSPECIFIED, so one
        // Enter press does not search twice. Returning false leaves the default handling in place.
        etSearch.setOnEditorActionListener((v, actionId, event) -> {
            if (event == null) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    doSearch();
                    return false;
                }
            } else if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                    doSearch();
                }
            }
            return false;
        });

        //when select item from auto complete view
        etSearch.setOnItemClickListener((parent, view, position, id) -> {
            // Picking a suggestion has already put its text in the box. A suggestion with exactly
            // this label wipes the stored SEARCH_LOG entries instead of searching. Any other
            // suggestion is searched through doSearch.
            if (etSearch.getText().toString().equals("CLEAR SEARCH SUGGESTIONS")) {
                etSearch.setText("");
                Utils.clearArrayPref(getApplicationContext(), "SEARCH_LOG");
                Utils.hideKeyboard(this);
            } else {
                doSearch();
            }
        });
    }

    /**
     * Called by onProgressChanged each time progress reaches 100, which can happen more than once
     * per page. The guard lets only the first call through: loadWebCompleteUI hides pbLoading, and
     * only a later progress below 100 shows it again.
     */
    private void webLoadDone(WebView webView) {
        if (pbLoading.getVisibility() == View.GONE) return;
        curLink = webView.getUrl();
        try {
            //Update /insertHistory to database
            if (!isBack) {
                // A history row is written only for forward loads while TURN_OFF_HISTORY is off. A
                // load caused by going back just resets isBack for the next load.
                if (!Utils.getBooleanPreferences(getApplicationContext(), "TURN_OFF_HISTORY")) {
                    ItemModel item = new ItemModel();
                    item.mDir = webView.getUrl();
                    item.mName = webView.getTitle();
                    item.mDisplayName = Utils.getHost(webView.getUrl());
                    // mTime keeps the completion time in epoch milliseconds as text, and mDate
                    // keeps the formatted date from Utils.
                    item.mTime = String.valueOf(System.currentTimeMillis());
                    item.mDate = Utils.getCurrentDate();
                    item.mArtist = "";
                    item.mType = "";
                    Globals.getInstance().mDatabase.insertHistory(item, true);
                    // addLink(false) fetches a preview of curLink asynchronously and writes its
                    // title and image into this history row. It is requested only while the row
                    // has no image yet, so revisits do not fetch again.
                    if (Globals.getInstance().mDatabase.isHistoryImageEmpty(item.mDir)) {
                        addLink(false); //Update tittle and image of this url
                    }
                    //Update online play list
                    if (Globals.isOnlinePage) {
                        // One-shot flag: the first logged load after an online page was opened
                        // clears it and raises the global refresh flag.
                        Globals.isOnlinePage = false;
                        Globals.sIsRefreshData = true;
                    }
                }
            } else {
                isBack = false;
            }
            loadWebCompleteUI(webView.getTitle());
            //Inject media detection script in desktop mode
            if (isDesktopMode)
                webView.evaluateJavascript(WebviewSetupNotification.detectMedia(curLink, webView.getTitle(), Utils.getHost(curLink)), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores the normal bar after a load. Hiding pbLoading here is what arms the guard at the
     * top of webLoadDone.
     */
    private void loadWebCompleteUI(String webTitle) {
        pbLoading.setVisibility(View.GONE);
        tvWebTittle.setText(webTitle);
        tvWebLink.setText(KeyUtils.removeHttpTag(curLink));
        tvWebTittle.setVisibility(View.VISIBLE);
        tvWebLink.setVisibility(View.VISIBLE);
        etSearch.setVisibility(View.GONE);
        imgOption.setVisibility(View.VISIBLE);
        updateBackUI();
        updateForwardUI();
        // Resetting the count again lets the first icon reported after the load finishes also
        // refresh the header and history.
        iconCount = 0;
        // The lock icon and the dialog opened from it both decide secure or not with
        // KeyUtils.isSafeWeb on the same curLink.
        imgHttpOrHttps.setImageResource(KeyUtils.isSafeWeb(curLink) ? R.drawable.ic_https : R.drawable.ic_http);
        // The bar color is recomputed after every completed load, from the top of the page now
        // shown.
        changeColor();
    }

    //Update ui if webview can go forward
    private void updateForwardUI() {
        // An arrow that cannot act is disabled and dimmed to 30% alpha, not hidden, so the bar
        // layout stays fixed.
        if (wvMain.canGoForward()) {
            imgNext.setEnabled(true);
            imgNext.setAlpha(1.0f);
        } else {
            imgNext.setEnabled(false);
            imgNext.setAlpha(0.3f);
        }
    }

    private void updateBackUI() {
        // Runs after each completed load and after each arrow tap.
        if (wvMain.canGoBack()) {
            imgBack.setEnabled(true);
            imgBack.setAlpha(1.0f);
        } else {
            imgBack.setEnabled(false);
            imgBack.setAlpha(0.3f);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // A long click on either arrow shows the whole back and forward list. Returning true there
        // keeps the click listener from running as well.
        if (v == imgNext || v == imgBack)
            ViewDialog.showWvHistoryList(this, getString(R.string.back_and_forward_list), WebviewData.getBackForwardList(wvMain.copyBackForwardList()));
        return v == imgNext || v == imgBack;
    }

    @SuppressLint("InflateParams")
    @SuppressWarnings("ConstantConditions")
    @Override
    public void onClick(View v) {
        // Tapping the title or link switches the bar to edit mode. It hides the title, link,
        // arrows and options, then shows and focuses the search box. doSearch and onBackPressed
        // switch it back.
        if (v == tvWebLink || v == tvWebTittle) {
            tvWebLink.setVisibility(View.GONE);
            tvWebTittle.setVisibility(View.GONE);
            etSearch.setVisibility(View.VISIBLE);
            etSearch.setFocusable(true);
            etSearch.requestFocus();
            imgNext.setVisibility(View.GONE);
            imgBack.setVisibility(View.GONE);
            imgOption.setVisibility(View.GONE);
            Utils.showKeyboard(this);
        } else if (v == imgHttpOrHttps) {
            if (KeyUtils.isSafeWeb(curLink))
                CustomDialog.showWarningDialog(this, getString(R.string.connection_to_this_site_is_secure), curLink + "\n" + getString(R.string.your_information_for_example));
            else
                CustomDialog.showWarningDialog(this, getString(R.string.connection_to_this_site_is_not_secure), curLink + "\n" + getString(R.string.you_should_not_enter_any_sensitive));
        } else if (v == imgBack) {
            // Going back asks for confirmation first; the actual goBack happens on CONFIRM_BACK,
            // which sets isBack so the returning page is not logged.
            if (wvMain.canGoBack()) {
                ReplaceTo.confirmOutPage(this, wvMain.getTitle(), curIcon);
            }
            // This refreshes the arrow right away, before any confirmed back. The arrows are
            // refreshed again when the next load completes.
            updateBackUI();
        } else if (v == imgNext) {
            // Forward navigation has no confirmation and does not set isBack, so the page it
            // reaches is logged to history.
            if (wvMain.canGoForward()) wvMain.goForward();
            updateForwardUI();
        } else if (v == imgOption) {
            ViewDialog.showWebviewOptionDialog(WebviewActivity.this, curLink);
        } else if (v == rlNewTag) {
            ViewDialog.showNewTagDialog(this);
        }
    }

    @Override
    public void eventCompleted(Object object) {
        // Event payload: event[0] is the action key and the rest are arguments. For LINK_OPTION,
        // event[1] is the chosen label, event[2] the URL and event[3] the hit test type as text.
        String[] event = (String[]) object;
        // Action keys with no case here are ignored. Events only arrive while this activity is the
        // registered InterfaceUtils listener.
        switch (event[0]) {
            case "HOME_SEARCH_NEW":
                // The tag count on tvNewTag is not updated here. onResume refreshes it.
                SearchData.newTag(getApplicationContext(), event[1]);
                break;
            case "OPEN_LINK":
                loadUrl(event[1]);
                ViewDialog.hide_ads();
                break;
            case "CONFIRM_BACK":
                // isBack is set before goBack so that webLoadDone does not log the page it returns
                // to.
                isBack = true;
                wvMain.goBack();
                break;
            case "CONFIRM_EXIT":
                finish();
                break;
            case "LINK_OPTION":
                // Options are matched by label against LINK_OPTION_LIST. Index 0 opens here, 1
                // adds a new tag, 2 copies, 3 downloads and 4 shares the URL in event[2].
                if (event[1].equals(KeyUtils.LINK_OPTION_LIST[0])) {
                    loadUrl(event[2]);
                } else if (event[1].equals(KeyUtils.LINK_OPTION_LIST[1])) {
                    eventCompleted(new String[]{"HOME_SEARCH_NEW", event[2]});
                } else if (event[1].equals(KeyUtils.LINK_OPTION_LIST[2])) {
                    Utils.copyToClipBoard(getApplicationContext(), event[2]);
                } else if (event[1].equals(KeyUtils.LINK_OPTION_LIST[3])) {
                    // event[3] must be a decimal integer, or parseInt throws. The download runs
                    // only for image hits; other types do nothing for this option.
                    int type = Integer.parseInt(event[3]);
                    if (type == WebView.HitTestResult.IMAGE_TYPE
                            || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)
                        OpenFileUtils.downloadFile(this, event[2]);
                } else if (event[1].equals(KeyUtils.LINK_OPTION_LIST[4])) {
                    IntentUtils.share(this, event[2]);
                }
                break;
            case "PLAY":
                // Web media notification buttons: 0 play, 1 pause, 2 previous (page back), 3 its
                // rotate button (reload).
                if ("2".equals(event[1])) wvMain.goBack();
                else if ("3".equals(event[1])) wvMain.reload();
                else wvMain.evaluateJavascript("mediaElement." + ("1".equals(event[1]) ? "pause" : "play") + "();", null);
                break;
            case "ACTION_STOP":
                // The notification's stop button (through MediaButtonService) closes the notification.
                ContextCompat.startForegroundService(getApplicationContext(), new Intent(getApplicationContext(),
                        MediaPlayerService.class).setAction(MediaPlayerService.ACTION_STOP_FROM_ACTIVITY));
                break;
            case "SAVE_LIST":
                addLink(true);
                break;
            case "DESKTOP_MODE":
                // The stored preference is flipped first. updateDesktopMode then reads it back
                // into the field and sets the user agent, and reload fetches the page again with
                // that agent.
                Utils.setBooleanPreferences(getApplicationContext(), "DESKTOP_MODE", !Utils.getBooleanPreferences(getApplicationContext(), "DESKTOP_MODE"));
                updateDesktopMode();
                wvMain.reload();
                break;
        }
    }

    /**
     * Desktop mode sends a fixed Windows browser user agent so that sites serve their desktop
     * layout. It also turns on media-script injection in webLoadDone and the pause in onDestroy.
     */
    private void updateDesktopMode() {
        isDesktopMode = Utils.getBooleanPreferences(getApplicationContext(), "DESKTOP_MODE");
        if (isDesktopMode) {
            wvMain.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2228.0 Safari/537.36");
        } else {
            wvMain.getSettings().setUserAgentString("");
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void initSetting() {
        final WebChromeClient webChromeClient = new WebChromeClient() {
            // State of the fullscreen video view. It is kept so that onHideCustomView can remove
            // it and restore the window's UI flags and orientation.
            private View mCustomView;
            private CustomViewCallback mCustomViewCallback;
            private int mOriginalSystemUiVisibility;
            private int mOriginalOrientation;

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                pbLoading.setProgress(newProgress);
                // Below 100, the bar is shown once when loading starts. At exactly 100, control
                // passes to webLoadDone.
                if (newProgress < 100 && pbLoading.getVisibility() != View.VISIBLE) {
                    pbLoading.setVisibility(View.VISIBLE);
                } else if (newProgress == 100) {
                    webLoadDone(view);
                }
            }

            @Override
            public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
                // iconCount counts icons received since the last load started. Only the first
                // one, touch icon or favicon, updates the history row and the header icon. loadUrl
                // and loadWebCompleteUI reset it to 0.
                if (iconCount == 0) {
                    try {
                        // The database is created on demand if Globals has not yet been set up.
                        // Errors here are ignored, which leaves the icon unchanged.
                        if (Globals.getInstance().mDatabase == null)
                            Globals.initData(getApplicationContext());
                        Globals.getInstance().mDatabase.updateHistory(view.getUrl(), "ICON", url);
                        ViewUtils.loadImage(imgWebIcon, url, R.drawable.ic_web);
                        curIcon = url;
                        imgWebIcon.setVisibility(View.VISIBLE);
                    } catch (Exception ignored) {
                    }
                }
                iconCount++;
                super.onReceivedTouchIconUrl(view, url, precomposed);
            }

            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
                if (iconCount == 0) {
                    String iconName = Utils.getHost(view.getUrl()).replace(".", "_");
                    if (!iconName.equals("unknown")) {
                        String dir = getCacheDir().getPath() + "/ImageUrl/" + iconName + ".png";
                        Utils.saveBitmap(dir, icon, false);
                        imgWebIcon.setVisibility(View.VISIBLE);
                        if (Globals.getInstance().mDatabase == null)
                            Globals.initData(getApplicationContext());
                        try {
                            Globals.getInstance().mDatabase.updateHistory(view.getUrl(), "ICON", dir);
                            ViewUtils.loadImage(imgWebIcon, dir, R.drawable.ic_web);
                            curIcon = dir;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                iconCount++;
                super.onReceivedIcon(view, icon);
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // A second show request while a view is already up hides the current view instead
                // of adding the new one. super runs in both cases.
                if (this.mCustomView != null) {
                    onHideCustomView();
                } else {
                    view.setBackgroundColor(Color.BLACK);
                    this.mCustomView = view;
                    // The UI flags and requested orientation are saved so that onHideCustomView
                    // can put them back exactly.
                    this.mOriginalSystemUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
                    this.mOriginalOrientation = getRequestedOrientation();
                    this.mCustomViewCallback = callback;
                    ((FrameLayout) getWindow().getDecorView()).addView(this.mCustomView);
                    //Full screen, no status bar, hide nav bar
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                    }
                    //Hide Status bar
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    // Orientation is stored per link under "CHANGE_WEB_SCREEN" plus curLink. A
                    // missing value reads as 0 and becomes sensor landscape, while any stored
                    // value, for example portrait, is applied as it is.
                    int screenType = Utils.getIntPreferences(getApplicationContext(), "CHANGE_WEB_SCREEN" + curLink);
                    screenType = (screenType == 0) ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : screenType;
                    setRequestedOrientation(screenType);
                    // After 300 ms the fullscreen view is wrapped in a VideoControllerView for
                    // curLink. If the view is not a FrameLayout, the cast fails and the error is
                    // only printed, leaving the video without those controls.
                    new Handler().postDelayed(() -> {
                        try {
                            FrameLayout frameLayout = (FrameLayout) view;
                            VideoControllerView mController = new VideoControllerView(WebviewActivity.this, curLink);
                            mController.setFrame(frameLayout);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }, 300);
                }
                super.onShowCustomView(view, callback);
            }

            @Override
            public void onHideCustomView() {
                ((FrameLayout) getWindow().getDecorView()).removeView(this.mCustomView);
                this.mCustomView = null;
                getWindow().getDecorView().setSystemUiVisibility(this.mOriginalSystemUiVisibility);
                setRequestedOrientation(this.mOriginalOrientation);
                if (this.mCustomViewCallback != null) {
                    this.mCustomViewCallback.onCustomViewHidden();
                }
                this.mCustomViewCallback = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
                }
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                wvMain.clearFocus();
                super.onHideCustomView();
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // Pages that try to open a new window have their link recorded as a new tag
                // instead. The URL comes from the focused node's "url" entry, or from the hit test
                // extra when that entry is missing or empty. Calling super with the default client
                // creates no window.
                WebView.HitTestResult result = view.getHitTestResult();
                Message msg = view.getHandler().obtainMessage();
                view.requestFocusNodeHref(msg);
                String data = (msg.getData() != null && msg.getData().getString("url") != null) ? msg.getData().getString("url") : "";
                data = "".equals(data) && result.getExtra() != null ? result.getExtra() : data;
                if (data != null && !"".equals(data)) {
                    SearchData.newTag(getApplicationContext(), data);
                }
                return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
            }
        };

        webViewClient = new WebViewClientView(getApplicationContext());
        wvMain.setWebChromeClient(webChromeClient);
        wvMain.setWebViewClient(webViewClient);
        // JSOUT: the page's media script (WebviewSetupNotification) reports play/pause here, and the
        // notification service shows it as a web item; its buttons come back as "PLAY" events.
        wvMain.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void mediaAction(String isPlay, String link, String title, String site) {
                ItemModel item = new ItemModel();
                item.mMusicType = 2;
                item.mDir = link;
                item.mDisplayName = title;
                item.mArtist = site;
                item.mTime = "";
                Globals.getInstance().mNotiItem = item;
                Intent intent = new Intent(getApplicationContext(), MediaPlayerService.class);
                intent.setAction("true".equals(isPlay) ? MediaPlayerService.ACTION_PLAY_FROM_ACTIVITY : MediaPlayerService.ACTION_PAUSE_FROM_ACTIVITY);
                ContextCompat.startForegroundService(getApplicationContext(), intent);
            }
        }, "JSOUT");
        // Pinch zoom is enabled, but the on-screen zoom buttons are hidden.
        wvMain.getSettings().setBuiltInZoomControls(true);
        wvMain.getSettings().setDisplayZoomControls(false);
        wvMain.getSettings().setDomStorageEnabled(true);
        wvMain.getSettings().setDatabaseEnabled(true);
        wvMain.getSettings().setSupportZoom(true);
        wvMain.getSettings().setJavaScriptEnabled(true);
        // Scripts may open windows. With multiple-window support on, such requests and
        // target=_blank links reach onCreateWindow above.
        wvMain.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        wvMain.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET);
        wvMain.setScrollbarFadingEnabled(false);
        wvMain.getSettings().setSupportMultipleWindows(false);
        wvMain.getSettings().setLoadWithOverviewMode(true);
        wvMain.getSettings().setAllowContentAccess(true);
        // Pages loaded from file URLs may not read other origins or other files through script,
        // while plain file and content access below stays allowed.
        wvMain.getSettings().setAllowUniversalAccessFromFileURLs(false);
        wvMain.getSettings().setAllowFileAccessFromFileURLs(false);
        wvMain.getSettings().setAllowContentAccess(true);
        wvMain.getSettings().setAllowFileAccess(true);
        // Page media may start without a tap.
        wvMain.getSettings().setMediaPlaybackRequiresUserGesture(false);
        // Together with overview mode, pages follow their viewport meta tag and open zoomed out to
        // fit the screen width.
        wvMain.getSettings().setUseWideViewPort(true);
        // This later call is the one in effect, so multiple-window support ends up on.
        wvMain.getSettings().setSupportMultipleWindows(true);

        updateDesktopMode();
        //Force dark web content in night mode
        if ((getApplicationContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
            // Forced dark web content needs API 29, so older devices show pages in their own
            // colors even in night mode.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                wvMain.setForceDarkAllowed(true);
                wvMain.getSettings().setForceDark(android.webkit.WebSettings.FORCE_DARK_ON);
            }
        }
        // The first load happens only after the clients, settings, user agent and dark mode are
        // applied.
        loadUrl(curLink);
        wvMain.setOnLongClickListener(v -> {
            // Only phone, image, link and image-inside-link hits that have an extra get the
            // options dialog. Anything else returns false, so WebView's own long-press handling
            // runs.
            final WebView.HitTestResult result = wvMain.getHitTestResult();
            int type = result.getType();
            if (type == WebView.HitTestResult.PHONE_TYPE
                    || type == WebView.HitTestResult.IMAGE_TYPE
                    || type == WebView.HitTestResult.SRC_ANCHOR_TYPE
                    || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                if (result.getExtra() != null) {
                    if (type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                        // For an image inside a link, the extra is the image source, so the link's
                        // href is requested through mHandler, which opens the dialog once the URL
                        // arrives.
                        wvMain.requestFocusNodeHref(mHandler.obtainMessage());
                        return false;
                    } else {
                        // Returning true consumes the long press, so WebView does not also start
                        // its own text selection.
                        showOptionLongClickWebView(type, result.getExtra());
                        return true;
                    }
                }
            }
            return false;
        });
    }

    /**
     * Copies LINK_OPTION_LIST in order, keeping the download entry at index 3 only for image hits.
     * A plain link gets every entry except download, and an image gets them all. eventCompleted's
     * LINK_OPTION case reads the same label, URL and type.
     */
    private void showOptionLongClickWebView(int type, String extra) {
        ArrayList<String> linkOption = new ArrayList<>();
        for (String s : KeyUtils.LINK_OPTION_LIST) {
            if (s.equals(KeyUtils.LINK_OPTION_LIST[3])) {
                if (type == WebView.HitTestResult.IMAGE_TYPE
                        || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)
                    linkOption.add(s);
            } else {
                linkOption.add(s);
            }
        }
        ViewDialog.showSimpleTextList(this, linkOption, extra, "LINK_OPTION", type, wvMain.getHitTestResult().getExtra() != null ? wvMain.getHitTestResult().getExtra() : null);
    }

    /**
     * Created during construction on the main thread, so messages are handled there. It receives
     * the href requested for image links and ignores a message whose "url" is null.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String url = (String) msg.getData().get("url");
            if (url != null) {
                showOptionLongClickWebView(WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE, url);
            }
        }
    };

    @Override
    public void onBackPressed() {
        // The first back press leaves edit mode. Later presses go back in the page history without
        // the arrow's confirmation, setting isBack so the page is not logged, and close the screen
        // once there is no history left.
        if (etSearch.getVisibility() == View.VISIBLE) {
            etSearch.setVisibility(View.GONE);
            tvWebLink.setVisibility(View.VISIBLE);
            tvWebTittle.setVisibility(View.VISIBLE);
            imgNext.setVisibility(View.VISIBLE);
            imgBack.setVisibility(View.VISIBLE);
            imgOption.setVisibility(View.VISIBLE);
            Utils.hideKeyboard(this);
        } else {
            if (wvMain.canGoBack()) {
                isBack = true;
                wvMain.goBack();
            } else {
                finish();
            }
        }
    }

    @Override
    public void onDestroy() {
        //Open library page when main activity is not running
        if (!Globals.sIsMainActivityOn) {
            ReplaceTo.libraryPage(this);
        }
        // Runs on every destroy, before the WebView is torn down.
        SearchData.closeTagList();
        // To stop any playing media element
        if (isDesktopMode) wvMain.loadUrl("javascript:mediaElement.pause();");
        // To destroy the webview itself
        wvMain.destroy();
        // super.onDestroy runs last, after the WebView has been destroyed.
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        InterfaceUtils.mListener = this; //Re insert listener when screen on
        // Shows how many tags SearchData holds, for example after HOME_SEARCH_NEW or
        // onCreateWindow added one while this screen was covered.
        tvNewTag.setText(SearchData.getTagList().size() + "");
    }

    /**
     * Fetches metadata for curLink asynchronously through RichPreview. With true, it saves the
     * link as a stream item (music type 2) into the music table behind a loading dialog. With
     * false, it quietly fills the name and image of the matching history row. The dialog is shown
     * only in the true case, and both onData and onError cancel it.
     */
    private void addLink(final boolean isAddLink) {
        if (isAddLink) dialog.showDialog();
        RichPreview richPreview = new RichPreview(new ResponseListener() {
            @Override
            public void onData(MetaData data) {
                try {
                    if (data != null && !data.getUrl().equals("")) {
                        // imageUrl is stored as IMAGE or as mName, and null becomes "".
                        String imageUrl = data.getImageurl();
                        String url = wvMain.getUrl();
                        // The history update is keyed by the WebView's current URL, falling back
                        // to curLink when that is null. The saved item always uses curLink.
                        url = url == null ? curLink : url;
                        imageUrl = imageUrl == null ? "" : imageUrl;
                        if (isAddLink) {
                            ItemModel item = new ItemModel();
                            item.mMusicType = 2;
                            item.mDir = curLink;
                            item.mDisplayName = new File(item.mDir).getName();
                            item.mName = new File(item.mDir).getName();
                            item.mArtist = data.getSitename() + " (Stream Network)";
                            item.mTime = "0"; //Save with value default
                            item.mSize = "0";
                            item.mName = imageUrl;
                            if (data.getTitle() != null) {
                                item.mDisplayName = data.getTitle();
                            }
                            // Only links starting with "http" are inserted. Anything else gets the
                            // "can not save" toast.
                            if (item.mDir.startsWith("http")) {
                                item.mSortDate = System.currentTimeMillis();
                                Globals.getInstance().mDatabase.insertMusic(item);
                                Toast.makeText(getApplicationContext(), getString(R.string.saved_this_link), Toast.LENGTH_LONG).show();
                                // After a save, a REFRESH_EDIT_TEXT event goes out through
                                // InterfaceUtils, and the global refresh flag is raised.
                                InterfaceUtils.sendEvent(new String[]{"REFRESH_EDIT_TEXT"});
                                Globals.sIsRefreshData = true;
                            } else {
                                Toast.makeText(getApplicationContext(), getString(R.string.can_not_save_link), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            if (data.getTitle() != null) {
                                // Only values the preview supplied are written. A null title or
                                // empty image leaves that column unchanged.
                                Globals.getInstance().mDatabase.updateHistory(url, "name", data.getTitle());
                            }
                            if (!"".equals(imageUrl)) {
                                Globals.getInstance().mDatabase.updateHistory(url, "IMAGE", imageUrl);
                            }
                        }
                    } else if (isAddLink) {
                        Toast.makeText(getApplicationContext(), getString(R.string.can_not_save_link), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (isAddLink) dialog.cancelDialog();
            }

            @Override
            public void onError(Exception e) {
                if (isAddLink) dialog.cancelDialog();
                e.printStackTrace();
            }
        });
        if (curLink != null && !curLink.isEmpty()) {
            richPreview.getPreview(curLink);
        }
    }

    //================ SET COLOR FOR APP BAR =============
    private void changeColor() {
        // Captures a strip of the page, the full window width and 100 pixels tall, at the moment
        // the load completes. After 100 ms, Palette analyzes it asynchronously and picks the dark
        // vibrant swatch, then the vibrant, then the dominant one, with black as the fallback. The
        // chosen color is applied to both the app bar and the status bar.
        Bitmap bitmap = ViewUtils.capture(wvMain, ViewUtils.getWindowWidth(getApplicationContext()), 100, Bitmap.Config.ARGB_8888);
        new Handler().postDelayed(() -> Palette.from(bitmap).generate(palette -> {
            if (palette != null) {
                int color = getResources().getColor(R.color.black);
                Palette.Swatch dark = palette.getDarkVibrantSwatch();
                Palette.Swatch vibrant = palette.getVibrantSwatch();
                Palette.Swatch dominant = palette.getDominantSwatch();
                if (dark != null) {
                    color = dark.getRgb();
                } else if (vibrant != null) {
                    color = vibrant.getRgb();
                } else if (dominant != null) {
                    color = dominant.getRgb();
                }
                ablMain.setBackgroundColor(color);
                getWindow().setStatusBarColor(color);
            }
        }), 100);
    }
}
