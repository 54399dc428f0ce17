/*
 * Runs the main tabbed media-library screen. It loads the list for the current page, shows it, and
 * handles the actions that pages, dialogs and the drawer send back. Pages and dialogs report
 * actions as String arrays through InterfaceUtils.mListener into eventCompleted, which branches on
 * the first element. refreshData starts TaskGetList: getPageData queries the database for page
 * mView.mPage, or for the nested group stored in the SAVE_PAGE<n> preference, and replaces mData.
 * swapData then pushes mData into the registered PageFragment and rewrites that tab's title.
 * Multi-select actions pass through the static Globals.sItemPaths list, which holds the checked
 * paths followed by one action name that resetSelect removes and runs.
 */
package com.pelvevex.main;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.GravityCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.MobileAds;
import com.google.android.material.navigation.NavigationView;
import com.pelvevex.adapter.PageFragment;
import com.pelvevex.adapter.SampleFragmentPagerAdapter;
import com.pelvevex.ads.BannerAds;
import com.pelvevex.ads.InterstitialUtils;
import com.pelvevex.congancand.R;
import com.pelvevex.data.SearchData;
import com.pelvevex.dialog.ViewDialog;
import com.pelvevex.libs.custom.CustomDialog;
import com.pelvevex.libs.utils.FileUtils;
import com.pelvevex.libs.utils.IntentUtils;
import com.pelvevex.libs.utils.InterfaceUtils;
import com.pelvevex.libs.utils.Utils;
import com.pelvevex.model.ItemModel;
import com.pelvevex.utils.ConsentUtils;
import com.pelvevex.utils.DetailUtils;
import com.pelvevex.utils.Globals;
import com.pelvevex.utils.KeyUtils;
import com.pelvevex.utils.OpenFileUtils;
import com.pelvevex.utils.RealPathUtils;
import com.pelvevex.utils.ReplaceTo;
import com.pelvevex.utils.ViewUtils;
import com.pelvevex.view.MainMiniPlayerView;
import com.pelvevex.view.MainView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Acts as the event sink for pages and dialogs, the click handler for the selection toolbar and
 * the navigation-drawer listener. All three routes end in database changes followed by
 * refreshData.
 */
public class MainActivity extends AppCompatActivity implements InterfaceUtils.EventListener, View.OnClickListener, NavigationView.OnNavigationItemSelectedListener {

/**
 * Set by the first back press on an idle screen and cleared again 2000 ms later, so only a second
 * press inside that window exits.
 */
boolean doubleBackToExitPressedOnce;
private MainView mView;
/**
 * The list shown on the current page. getPageData replaces it as a whole, and only the mIsCheck
 * flags are changed in place. Numeric positions in events index into it.
 */
private ArrayList<ItemModel> mData;
/**
 * Makes only the first ALLOW_INIT event trigger a full refresh. Later ones are ignored.
 */
private boolean isInitFirstData;
private CustomDialog mCustomDialog;
/**
 * Select-all toggle state. false means the next select-all tap checks every item, and true means
 * it clears them.
 */
private boolean isResetData;
/**
 * The last PLAYLISTS event. A later PLAYLISTS2 reads the item position from its second element.
 */
private String[] mResults;
/**
 * When true, the next TaskGetList that finishes clears it and starts one TaskBackgroundItem pass.
 */
private boolean isFirstLoad;
private MainMiniPlayerView mainMiniPlayerView;

@Override
public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Passing 0 for both transitions removes the enter animation. TaskBackgroundItem uses the same
    // call when it restarts this activity.
    overridePendingTransition(0, 0);
    setContentView(R.layout.activity_main_home);
    // Initialize the Google Mobile Ads SDK.
    MobileAds.initialize(this, initializationStatus -> {
    });
    Globals.initData(getApplicationContext());
    mView = new MainView(this);
    mView.imgOption.setOnClickListener(this);
    mView.imgAddToPlaylist.setOnClickListener(this);
    mView.imgAddToFavorite.setOnClickListener(this);
    mView.imgDelete.setOnClickListener(this);
    mView.imgShare.setOnClickListener(this);
    mView.imgSelectAll.setOnClickListener(this);
    mView.imgMenu.setOnClickListener(this);
    mView.nav_view.setNavigationItemSelectedListener(this);

    isResetData = false;
    mCustomDialog = new CustomDialog();
    mData = new ArrayList<>();
    mainMiniPlayerView = new MainMiniPlayerView(this);

    // The banner unit is chosen once, from the orientation the activity is created in.
    String adUnitId = "ca-app-pub-0000000000000000/0000000001";//portrait
    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
        adUnitId = "ca-app-pub-0000000000000000/0000000002";//landscape
    }
    new BannerAds(this).initAds(adUnitId);

    // Despite its name, search() only attaches the editor, suggestion and page-change listeners;
    // no query runs here.
    search();
    initSwitch();
    // Tab pages the system restores (after a rotation) send ALLOW_INIT before onResume.
    InterfaceUtils.mListener = this;
}

/**
 * Restores both switches from preferences before the listeners are attached, so restoring the
 * checked state does not trigger a refresh or a permission request.
 */
private void initSwitch() {
    if (Utils.getBooleanPreferences(getApplicationContext(), "PLAY_VIDEO")) {
        mView.sPlayVideo.setTextColor(ResourcesCompat.getColor(getResources(), R.color.colorAccent, null));
        mView.sPlayVideo.setChecked(true);
    }
    mView.sPlayVideo.setOnCheckedChangeListener((buttonView, isChecked) -> {
        if (!isChecked)
            mView.sPlayVideo.setTextColor(Color.GRAY);
        else
            mView.sPlayVideo.setTextColor(ResourcesCompat.getColor(getResources(), R.color.colorAccent, null));
        Utils.setBooleanPreferences(getApplicationContext(), "PLAY_VIDEO", isChecked);
        // Marks a first load so this full refresh (isRefresh true) is followed by a
        // TaskBackgroundItem pass.
        isFirstLoad = true;
        refreshData(true);

        // The navigation drawer opens from the start side. Closing errors are ignored.
        if (mView.drawer.isDrawerOpen(GravityCompat.START))
            try {
                mView.drawer.closeDrawer(GravityCompat.START);
            } catch (Exception ignored) {
            }
    });

    if (Utils.getBooleanPreferences(getApplicationContext(), "PLAY_AUDIO")) {
        mView.sPlayAudio.setTextColor(ResourcesCompat.getColor(getResources(), R.color.colorAccent, null));
        mView.sPlayAudio.setChecked(true);
    }
    mView.sPlayAudio.setOnCheckedChangeListener((buttonView, isChecked) -> {
        isFirstLoad = true;
        if (!isChecked) {
            mView.sPlayAudio.setTextColor(Color.GRAY);
        } else {
            mView.sPlayAudio.setTextColor(ResourcesCompat.getColor(getResources(), R.color.colorAccent, null));
            // From Android 13 on, reading audio needs READ_MEDIA_AUDIO. Request code 4567 is the
            // one onRequestPermissionsResult answers with a full refresh when access is granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                Globals.isGrandPermissions(
                        this, Manifest.permission.READ_MEDIA_AUDIO,
                        4567);
            }
        }
        Utils.setBooleanPreferences(getApplicationContext(), "PLAY_AUDIO", isChecked);

        if (mView.drawer.isDrawerOpen(GravityCompat.START))
            try {
                mView.drawer.closeDrawer(GravityCompat.START);
            } catch (Exception ignored) {
            }

        refreshData(true);
    });
}

@Override
public void onDestroy() {
    // Static state outlives this instance, so it is reset here. The listener is cleared only if it
    // still points to this instance, because a newer instance may already have registered itself
    // in onCreate.
    Globals.sIsMainActivityOn = false;
    Globals.sIconBitmap = null;
    Globals.isShowAd = false;
    if (InterfaceUtils.mListener == this) InterfaceUtils.mListener = null;
    super.onDestroy();
}

/**
 * Hides the keyboard and saves the query to SEARCH_LOG unless TURN_OFF_HISTORY is set. A URL opens
 * the web page. Other text containing "://" is given to ViewUtils.notWeb, and nothing else happens
 * when that returns true. Otherwise the search dialog opens only if
 * changeSearchOnlineLayoutIfEmpty returns false for the current page.
 */
private void doSearch() {
    Utils.hideKeyboard(this);
    mView.etName.clearFocus();
    mView.imgMenu.setFocusable(true);
    String query = mView.etName.getText().toString();
    if (!Utils.getBooleanPreferences(getApplicationContext(), "TURN_OFF_HISTORY")) {
        Utils.setArrayPref(getApplicationContext(), "SEARCH_LOG", query);
    }
    if (KeyUtils.isURL(query)) {
        ReplaceTo.webViewPage(getApplicationContext(), mView.etName.getText().toString());
    } else if (query.contains("://") && ViewUtils.notWeb(getApplicationContext(), query, true)) {
        //do nothing
    } else if (!mView.changeSearchOnlineLayoutIfEmpty(mView.mPage)) {
        ViewDialog.showSearchDialog(this, query);
    }
}

public void search() {
    mView.etName.setOnEditorActionListener((v, actionId, event) -> {
        // A soft keyboard sends no KeyEvent, so only IME_ACTION_DONE counts there. A hardware
        // Enter arrives with an event, and only its ACTION_DOWN is used, so one key press searches
        // once; the ACTION_UP returns false.
        if (event == null) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                doSearch();
                return true;
            }
        } else if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (actionId == EditorInfo.IME_ACTION_DONE
                    || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                doSearch();
                return true;
            }
        }
        return false;
    });
    mView.etName.setOnItemClickListener((parent, view, position, id) -> {
        // The suggestion list has a special entry with this exact text that wipes the saved search
        // history instead of searching.
        if (mView.etName.getText().toString().equals("CLEAR SEARCH SUGGESTIONS")) {
            mView.etName.setText("");
            Utils.clearArrayPref(getApplicationContext(), "SEARCH_LOG");
        } else {
            doSearch();
        }
    });

    mView.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // The page is stored both in the CUR_PAGE preference, which clickSelect reads, and in
            // mView.mPage, which the loaders read. The query is cleared so the new page loads
            // unfiltered.
            Utils.setIntPreferences(getApplicationContext(), "CUR_PAGE", position);
            mView.mPage = position;
            if (!mView.etName.getText().toString().equals("")) {
                mView.etName.setText("");
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // Page 6 asks for image access, and pages 2 and 7 ask for audio access, but only
                // on Android 13 and later.
                if (position == 6) {
                    Globals.isGrandPermissions(MainActivity.this, Manifest.permission.READ_MEDIA_IMAGES,
                            457);
                }
                if (position == 7 || position == 2) {
                    Globals.isGrandPermissions(MainActivity.this, Manifest.permission.READ_MEDIA_AUDIO,
                            4567);
                }
            }
            refreshData(false);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    });
}

/**
 * isResetList hides the selection bar. Every item's mIsCheck becomes !isResetAdapter, so true
 * clears the checks and false checks all. When sItemPaths holds at least one path plus a trailing
 * action, the action is removed and run on those paths. Example: ["/a.mp4", "/b.mp4", "Delete"]
 * deletes two files.
 */
private void resetSelect(boolean isResetList, boolean isResetAdapter) {
    if (isResetList) {
        mView.llSelect.setVisibility(View.GONE);
        mView.imgSelectAll.setVisibility(View.GONE);
    }
    for (int i = 0; i < mData.size(); i++) {
        mData.get(i).mIsCheck = !isResetAdapter;
    }
    swapData();

    //other action select item
    ArrayList<ItemModel> list = new ArrayList<>();
    if (Globals.sItemPaths.size() > 1) {
        String action = Globals.sItemPaths.get(Globals.sItemPaths.size() - 1);
        Globals.sItemPaths.remove(Globals.sItemPaths.size() - 1);
        String nestedType = Utils.getStringPreferences(getApplicationContext(), "SAVE_PAGE" + mView.mPage);
        String curType = Globals.getInstance().getType(mView.mPage);
        // At the top level of a PLAYLISTS or FOLDER page the selected paths are group keys. For
        // Delete, each key becomes a placeholder item of type 1 if a file with that path exists
        // and 3 otherwise, which deleleItem treats as groups. For other actions, each group is
        // expanded into its member items and sItemPaths is rebuilt from their paths.
        if (nestedType.equals("") && (curType.equals("PLAYLISTS") || curType.equals("FOLDER"))) {
            for (int i = 0; i < Globals.sItemPaths.size(); i++) {
                if (action.equals("Delete")) {
                    ItemModel item = new ItemModel();
                    item.mDir = Globals.sItemPaths.get(i);
                    item.mDisplayName = Globals.sItemPaths.get(i);
                    item.mName = Globals.sItemPaths.get(i);
                    item.mMusicType = new File(item.mDir).exists() ? 1 : 3;
                    list.add(item);
                } else {
                    if (curType.equals("PLAYLISTS")) {
                        list.addAll(Globals.getInstance().mDatabase.getPlaylist(getApplicationContext(),
                                Globals.sItemPaths.get(i), ""));
                    } else {
                        list.addAll(Globals.getInstance().mDatabase.getItemFromType(getApplicationContext(),
                                curType, Globals.sItemPaths.get(i), ""));
                    }
                }
            }
            Globals.sItemPaths = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                Globals.sItemPaths.add(list.get(i).mDir);
            }
        } else {
            for (int i = 0; i < Globals.sItemPaths.size(); i++) {
                // Outside group views each path is looked up as a music row, then as a history
                // row. Paths found in neither table are left out of the list but stay in
                // sItemPaths.
                ItemModel item = Globals.getInstance().mDatabase.getMusic(Globals.sItemPaths.get(i));
                if (item == null)
                    item = Globals.getInstance().mDatabase.getHistoryItem(Globals.sItemPaths.get(i));
                if (item != null) {
                    list.add(item);
                }
            }
        }

        switch (action) {
            case "PLAYLISTS":
                // Only opens the playlist picker. The paths stay in sItemPaths for the PLAYLISTS2
                // event that the picker's choice produces.
                Globals.sVD.showListDialog(this);
                break;
            case "favourite":
                for (int i = 0; i < list.size(); i++) {
                    addToPlaylist("Favorite", list.get(i).mDir, list.get(i).mMusicType);
                }
                // Page 0 lists playlists, so it is reloaded to show the new Favorite entries.
                if (mView.mPage == 0) {
                    refreshData(false);
                }
                break;
            case "Delete":
                // Cleared because deleleItem rebuilds sItemPaths from the list before deleting.
                Globals.sItemPaths = new ArrayList<>();
                deleleItem(list);
                break;
            case "Share":
                OpenFileUtils.shareMulti(this, Globals.sItemPaths, "video/*");
                break;
        }
    }
}

@Override
public void onClick(View view) {
    clickSelect(view);
}

private void clickSelect(View view) {
    // Example: after selectEditMulFile sets isResetData to false, the first tap makes it true and
    // calls resetSelect(false, false), which checks every item. The next tap calls
    // resetSelect(false, true), which clears them.
    if (view == mView.imgSelectAll) {
        isResetData = !isResetData;
        resetSelect(false, !isResetData);
    } else if (view == mView.imgOption) {
        ViewDialog.showMenuOptionDialog(this);
    } else if (view == mView.imgMenu) {
        mView.drawer.openDrawer(GravityCompat.START);
    } else if (view == mView.imgAddToFavorite) {
        // Favorite and add-to-playlist do nothing while the stored page is 0, the playlist page
        // itself.
        if (Utils.getIntPreferences(getApplicationContext(), "CUR_PAGE") != 0) {
            if (addItemPaths()) {
                // The action is appended last so resetSelect can remove it. addItemPaths must run
                // before resetSelect(true, true), because that call clears every mIsCheck flag.
                Globals.sItemPaths.add("favourite");
                resetSelect(true, true);
            }
        }
    } else if (view == mView.imgAddToPlaylist) {
        if (Utils.getIntPreferences(getApplicationContext(), "CUR_PAGE") != 0) {
            if (addItemPaths()) {
                Globals.sItemPaths.add("PLAYLISTS");
                resetSelect(true, true);
            }
        }
    } else if (view == mView.imgDelete) {
        if (addItemPaths()) {
            Globals.sItemPaths.add("Delete");
            resetSelect(true, true);
        }
    } else if (view == mView.imgShare) {
        if (addItemPaths()) {
            Globals.sItemPaths.add("Share");
            resetSelect(true, true);
        }
    }
}

/**
 * Flips SAVE_LIST between 0 and 1, with any nonzero value becoming 0. It then opens the library
 * page and finishes, so the other layout starts fresh.
 */
private void clickSwitchMenu() {
    if (Utils.getIntPreferences(getApplicationContext(), "SAVE_LIST") == 0) {
        Utils.setIntPreferences(getApplicationContext(), "SAVE_LIST", 1);
    } else {
        Utils.setIntPreferences(getApplicationContext(), "SAVE_LIST", 0);
    }

    mView.imgMenu.setImageResource(R.drawable.ic_menu);
    ReplaceTo.libraryPage(this);
    finish();
}

/**
 * Replaces sItemPaths with a new list of the checked items' paths. It returns false when nothing
 * is checked, and callers then skip the action.
 */
private boolean addItemPaths() {
    Globals.sItemPaths = new ArrayList<>();
    for (ItemModel item : mData) {
        if (item.mIsCheck)
            Globals.sItemPaths.add(item.mDir);
    }

    return Globals.sItemPaths.size() > 0;
}

/**
 * Swaps the menu icon for a frame animation as a busy sign. Each task's onPostExecute puts ic_menu
 * back.
 */
private void loadProgress() {
    mView.imgMenu.setImageResource(R.anim.progress_bg);
    AnimationDrawable frameAnimation =
            (AnimationDrawable) mView.imgMenu.getDrawable();
    frameAnimation.start();
}

private PageFragment curPage() {
    return mView.mFragmentAdapter.getRegisteredFragment(mView.mPage);
}

/**
 * Passes mData to the page along with whether selection mode is on, then rebuilds the tab title
 * with the item count appended. Example: a nested folder "/sdcard/Movies/Trip" on a FOLDER tab
 * titled T with 12 items gives "T_Trip (12)".
 */
private void swapData() {
    String nestedType = Utils.getStringPreferences(getApplicationContext(), "SAVE_PAGE" + mView.mPage);
    curPage().swapData(mData, mView.llSelect.getVisibility() == View.VISIBLE);

    // Guards the TAB_TITLE and tabTitles lookups against a page of -1 or one beyond the title
    // array.
    if (mView.mPage != -1 && mView.mPage < SampleFragmentPagerAdapter.TAB_TITLE.length) {
        String curType = Globals.getInstance().getType(mView.mPage);
        String result;
        if (nestedType.isEmpty()) {
            // On the explorer page the tab shows the current folder's name, unless that folder is
            // missing or is SDCARD_PATH itself.
            if (curType.equals("EXPLORER")) {
                File curPath = new File(Utils.getStringPref(getApplicationContext(), "EXPLORER_PATH"));
                if (curPath.exists() && !KeyUtils.SDCARD_PATH.equals(curPath.getPath())) {
                    result = curPath.getName();
                } else {
                    result = SampleFragmentPagerAdapter.TAB_TITLE[mView.mPage];
                }
            } else {
                result = SampleFragmentPagerAdapter.TAB_TITLE[mView.mPage];
            }
        } else {
            curType = nestedType;
            if (Globals.getInstance().getType(mView.mPage).equals("FOLDER"))
                curType = new File(nestedType).getName();

            result = SampleFragmentPagerAdapter.TAB_TITLE[mView.mPage] + "_" + curType;
            // Long nested titles keep 25 characters plus "...". A 30-character title ends up 28
            // characters long.
            if (result.length() > 25) {
                result = result.substring(0, 25) + "...";
            }
        }

        SampleFragmentPagerAdapter.tabTitles[mView.mPage] = result + " (" + mData.size() + ")";
        mView.mFragmentAdapter.notifyDataSetChanged();
    }
}

@Override
public void eventCompleted(Object object) {
    // Every event is a String array whose first element names the event. The first switch handles
    // events that do not refer to a list item and returns.
    String[] result = ((String[]) object);
    ItemModel item = new ItemModel();

    // events that don't refer to a list item
    switch (result[0]) {
        case "HOME_SEARCH_NEW":
            Utils.setStringPreferences(getApplicationContext(), "HOME_SEARCH_NEW", result[1]);
            mView.changeHomeSearch(result[1]);
            return;
        case "ADD_HOME_SEARCH":
            SearchData.addHomeSearch(getApplicationContext(), result[1], result[2], result[3]);
            Utils.setStringPreferences(getApplicationContext(), "HOME_SEARCH_NEW", result[2]);
            mView.changeHomeSearch(result[2]);
            return;
        case "SEARCH":
            refreshData(false);
            return;
        case "NEW_PASSWORD":
        case "CHANGE_PASSWORD":
        case "PASSWORD":
            Utils.setBooleanPreferences(getApplicationContext(), "HIDE", true);
            Utils.setStringPreferences(getApplicationContext(), "PASSWORD", result[2]);
            refreshData(false);
            return;
        case "ALLOW_INIT":
            // Pages may report ALLOW_INIT more than once; only the first starts a full refresh
            // with a media rescan.
            if (!isInitFirstData) {
                isInitFirstData = true;
                refreshData(true);
            }
            return;
        case "SORT_BY_COLUMN":
            Utils.setIntPreferences(getApplicationContext(), "SORT_BY_COLUMN", Integer.parseInt(result[1]));
            refreshData(false);
            return;
        case "EDIT_MUL_FILE":
            selectEditMulFile();
            return;
        case "REFRESH":
            // A "-1" argument sets isFirstLoad, so a second pass follows, except on page 3, whose
            // history list is not reset.
            if (result[1].equals("-1")) {
                if (mView.mPage != 3)//not reset history page list
                    isFirstLoad = true;
            }
            refreshData(true);
            mView.showHistorySize();
            return;
        case "DELETE_HOME_SEARCH":
            SearchData.deleteRow(result[1]);
            return;
        case "FRAGMENT_EMPTY":
            ReplaceTo.splashPage(this);
            return;
    }

    // The position comes from result[1] when it is numeric and falls back to 0 otherwise. An item
    // is looked up only for events with more than two elements, other than "Stream Network" and
    // PLAYLISTS2. In all other cases item stays an empty ItemModel.
    int pos = result.length < 2 || !Utils.isNumber(result[1]) ? 0 : Integer.parseInt(result[1]);
    if (!result[0].equals("Stream Network") && !result[0].equals("PLAYLISTS2") && result.length > 2) {
        // A position past the end means the list changed after the event was sent. The view is
        // redrawn and the event dropped. Example: position 5 with 3 items.
        if (pos >= mData.size()) {
            swapData();
            return;
        }
        item = mData.get(pos);
    }

    ArrayList<ItemModel> list;
    switch (result[0]) {
        case "AddToFavorite":
            addToPlaylist("Favorite", item.mDir, item.mMusicType);
            if (mView.mPage == 0) {
                refreshData(false);
            }
            break;
        case "PLAY_SONG":
            // While page 6 is still locked (HIDE false), a tap asks for a new password if none is
            // saved, or for the existing one. The dialog reports back as NEW_PASSWORD or PASSWORD,
            // which sets HIDE above.
            if (mView.mPage == 6 && !Utils.getBooleanPreferences(getApplicationContext(), "HIDE")) {
                if (!Utils.getBooleanPreferences(getApplicationContext(), "HIDE")) {
                    if (Utils.getStringPreferences(getApplicationContext(), "PASSWORD").isEmpty()) {
                        Globals.sVD.showPasswordDialog(this, "NEW_PASSWORD", getString(R.string.create_new_password));
                    } else {
                        Globals.sVD.showPasswordDialog(this);
                    }
                    Toast.makeText(getApplicationContext(), getString(R.string.please_enter_password_to_view_hidden_photos),
                            Toast.LENGTH_LONG).show();
                }
                return;
            }

            // The song comes from Globals' current list, which each load fills from the same data
            // as mData. mNotiItem must be set before refreshRecent, which reads it. Type 2 items
            // are not recorded as recent.
            ItemModel song = Globals.getInstance().getList().get(pos);
            if (song.mMusicType != 2) {
                Globals.getInstance().mNotiItem = song;
                refreshRecent();
            }

            if (mView.mPage == 3 && mView.etName.getText().toString().isEmpty()) {
                Globals.isOnlinePage = true;
            }
            String path = song.mDir;
            pos = mainMiniPlayerView.getRealPos(pos);
            ReplaceTo.videoPage(getApplicationContext(), path, pos);
            break;
        case "PLAYLISTS2":
            // result[1] equal to that marker string means the picker's add-new entry was chosen.
            // Any other value is the playlist name, and a fourth element overrides it.
            if (!result[1].equals("Addddddddddd")) {
                String playlistName = result[1];
                if (result.length > 3) {
                    playlistName = result[3];
                }
                Globals.sVD.mDialog.dismiss();
                // With a multi-selection pending, each stored path is added as type 0, because
                // resetSelect has already expanded any groups. Otherwise the single item comes
                // from the position saved in mResults by the earlier PLAYLISTS event.
                if (Globals.sItemPaths.size() > 0) {
                    for (int i = 0; i < Globals.sItemPaths.size(); i++) {
                        addToPlaylist(playlistName, Globals.sItemPaths.get(i), 0);
                    }
                    Globals.sItemPaths = new ArrayList<>();
                } else {
                    pos = Integer.parseInt(mResults[1]);
                    item = mData.get(pos);
                    addToPlaylist(playlistName, item.mDir, item.mMusicType);
                }

                if (mView.mPage == 0) {
                    refreshData(false);
                }
            } else {//add new playlist
                if (Globals.sVD != null && Globals.sVD.mDialog != null) {
                    Globals.sVD.mDialog.dismiss();
                }
                // Opens a name dialog tagged PLAYLISTS2 with the item position and current page.
                mCustomDialog.showEditTextDialog(this, "PLAYLISTS2", "New playlist",
                        "New playlist", "New playlist", pos, mView.mPage);
            }
            break;
        // The event is kept so a later PLAYLISTS2 with no multi-selection can read the item
        // position from mResults[1]; paths left from an earlier action are dropped.
        case "PLAYLISTS":
            mResults = result;
            Globals.sItemPaths = new ArrayList<>();
            Globals.sVD.showListDialog(this);
            break;
        case "FOLDER":
            try {
                // Position -1 means going up. The explorer moves EXPLORER_PATH to its parent
                // directory, and other pages clear SAVE_PAGE to return to the top level. Any other
                // position opens that item: the explorer stores its path, and other pages store
                // its name as the nested key that getPageData reads.
                if (pos == -1) {
                    if (mView.mPage == 7) {
                        Utils.setStringPref(getApplicationContext(), "EXPLORER_PATH",
                                new File(Utils.getStringPref(getApplicationContext(), "EXPLORER_PATH")).getParent());
                    } else {
                        Utils.setStringPreferences(getApplicationContext(), "SAVE_PAGE" + mView.mPage, "");
                    }
                } else {
                    item = mData.get(pos);
                    if (mView.mPage == 7) {
                        Utils.setStringPref(getApplicationContext(), "EXPLORER_PATH", item.mDir);
                    } else {
                        if (Globals.getInstance().getType(mView.mPage).equals("FOLDER")) {
                            Utils.setStringPreferences(getApplicationContext(), "SAVE_PAGE" + mView.mPage, item.mName);
                        } else {
                            Utils.setStringPreferences(getApplicationContext(), "SAVE_PAGE" + mView.mPage, item.mDisplayName);
                        }
                    }
                }
                // Clears the search text so the newly opened level loads unfiltered.
                if (!mView.etName.getText().toString().equals("")) {
                    mView.etName.setText("");
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            refreshData(false);
            break;
        case "REFRESH_EDIT_TEXT":
            refreshEditText();
            break;
        case "HIDE":
            list = new ArrayList<>();
            list.add(item);
            hide(list);
            break;
        case "OPEN_WITH":
            // Type 2 items are links and open as links. Everything else opens as a local file.
            if (item.mMusicType == 2) {
                IntentUtils.openLink(this, item.mDir);
            } else {
                OpenFileUtils.openWith(this, item.mDir);
            }
            break;
        case "Properties":
            Globals.sVD.showPropertiesDialog(this, item);
            break;
        case "Delete":
            Globals.sItemPaths = new ArrayList<>();
            list = new ArrayList<>();
            list.add(item);
            deleleItem(list);
            break;
        case "Rename":
            // Sets up sItemPaths as [key, "Rename"] for Rename2 and rename(). Types 0 and 2 are
            // keyed by path; groups are keyed by name, using mName on a FOLDER page, the path on
            // the explorer page and mDisplayName elsewhere.
            Globals.sItemPaths = new ArrayList<>();
            if (item.mMusicType != 0 && item.mMusicType != 2) {
                String key = item.mDisplayName;
                if (Globals.getInstance().getType(mView.mPage).equals("FOLDER")) {
                    key = item.mName;
                } else if (mView.mPage == 7) {
                    key = item.mDir;
                }
                Globals.sItemPaths.add(key);
            } else {
                Globals.sItemPaths.add(item.mDir);
            }
            Globals.sItemPaths.add(result[0]);
            mCustomDialog.showEditTextDialog(this, "Rename2", "Rename", item.mDisplayName,
                    item.mDisplayName, pos, mView.mPage);
            break;
        // The target table depends on the item type: 0 and saved links use the music display
        // name, 2 the history name, and groups use the page type as both table key and column
        // (explorer folders are folders).
        case "Rename2":
            // Items whose mArtist contains "Stream Network" are renamed as type 0 rows. result[3]
            // carries the new name.
            switch (item.mArtist.contains("Stream Network") ? 0 : item.mMusicType) {
                case 0:
                    rename("id", "DISPLAY_NAME", result[3]);
                    break;
                case 2:
                    rename("HISTORY_TABLE", "name", result[3]);
                    break;
                default:
                    String type = mView.mPage == 7 ? "FOLDER" : Globals.getInstance().getType(mView.mPage);
                    rename(type, type, result[3]);
                    break;
            }
            break;
        case "Share":
            // A type 1 group shares all its member files as one video share. A type 2 item is
            // shared as a link, and anything else as a single video file.
            if (item.mMusicType == 1) {
                ArrayList<String> paths = new ArrayList<>();
                ArrayList<ItemModel> listTmp = getItems(item.mDir);
                for (int i = 0; i < listTmp.size(); i++) {
                    paths.add(listTmp.get(i).mDir);
                }
                OpenFileUtils.shareMulti(this, paths, "video/*");
            } else if (item.mMusicType == 2) {
                IntentUtils.share(this, item.mDir);
            } else {
                OpenFileUtils.share(this, item.mDir, "video/*");
            }
            break;
    }
}

/**
 * Toggles hidden state. Music rows (type 0 and saved links) flagged "hided" in mHide and history
 * rows (type 2) flagged in mArtist are unhidden, and other type 0/2 items are hidden. Groups hide
 * every member file and never unhide.
 */
private void hide(ArrayList<ItemModel> list) {
    //hide item
    for (int i = 0; i < list.size(); i++) {
        if (list.get(i).mHide.equals("hided")
                || (list.get(i).mMusicType == 2 && list.get(i).mArtist.equals("hided"))) {
            Globals.getInstance().mDatabase.unHideFileFake(list.get(i).mDir, !list.get(i).mHide.equals("hided"));
        } else if (list.get(i).mMusicType == 0 || list.get(i).mMusicType == 2) {
            Globals.getInstance().mDatabase.hideFileFake(list.get(i).mDir, list.get(i).mMusicType == 2 && !list.get(i).mArtist.contains("Stream Network"));
        } else {
            // A group item is expanded to its member files through getItems, and each is hidden
            // with false as the second argument.
            ArrayList<ItemModel> listTmp = getItems(list.get(i).mDir);
            for (int j = 0; j < listTmp.size(); j++) {
                Globals.getInstance().mDatabase.hideFileFake(listTmp.get(j).mDir, false);
            }
        }
    }
    refreshData(false);
}

/**
 * Groups (type 1) are expanded through getItems for the current page and each member path is
 * inserted. Any other type is inserted by its own path.
 */
private void addToPlaylist(String playlistName, String path, int musicType) {
    if (musicType != 1) {
        Globals.getInstance().mDatabase.insertPlaylist(playlistName, path);
    } else {
        ArrayList<ItemModel> list = getItems(path);
        for (int i = 0; i < list.size(); i++) {
            Globals.getInstance().mDatabase.insertPlaylist(playlistName, list.get(i).mDir);
        }
    }
}

/**
 * On page 0 nothing is deleted from disk. A type 0 or 2 row is removed from the open playlist
 * named by SAVE_PAGE, and any other item removes its whole playlist through "ALL". On other pages
 * the first item's type decides whether the list holds files or groups, and group members are
 * expanded into sItemPaths for DeleteTask.
 */
private void deleleItem(ArrayList<ItemModel> list) {
    if (mView.mPage != 0) {
        Globals.sItemPaths = new ArrayList<>();
        if (!list.isEmpty() && (list.get(0).mMusicType == 0 ||
                list.get(0).mMusicType == 2)) {
            for (int i = 0; i < list.size(); i++) {
                Globals.sItemPaths.add(list.get(i).mDir);
            }
        } else {
            for (int i = 0; i < list.size(); i++) {
                String key = list.get(i).mDisplayName;
                // Page 4 groups are keyed by mName and explorer folders by path; other pages use
                // the display name and also drop the group's style row.
                if (mView.mPage == 4) {
                    key = list.get(i).mName;
                } else if (mView.mPage == 7) {
                    key = list.get(i).mDir;
                }
                ArrayList<ItemModel> listTmp = getItems(key);
                if (mView.mPage != 4) {
                    //delete style in style table
                    Globals.getInstance().mDatabase.deleteStyle(
                            Globals.getInstance().getType(mView.mPage), key);
                }
                for (int j = 0; j < listTmp.size(); j++) {
                    Globals.sItemPaths.add(listTmp.get(j).mDir);
                }
            }
        }
        // DeleteTask captures sItemPaths when it is created, so the paths built above are the ones
        // it deletes.
        new DeleteTask().execute();
    } else {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).mMusicType == 0 ||
                    list.get(i).mMusicType == 2) {
                Globals.getInstance().mDatabase.deletePlaylist(
                        Utils.getStringPreferences(getApplicationContext(), "SAVE_PAGE" + mView.mPage), list.get(i).mDir);
            } else {
                Globals.getInstance().mDatabase.deletePlaylist(list.get(i).mDisplayName, "ALL");
            }
        }
    }
    // This reload runs right away, before the background delete finishes. DeleteTask reloads again
    // in its onPostExecute.
    refreshData(false);
}

/**
 * Iterates over every element except the last, which is the "Rename" marker. PLAYLISTS renames a
 * playlist. HISTORY_TABLE updates a history row matched on "id". Any other id names the Music
 * column matched against the stored key, and toColumn receives the new name.
 */
private void rename(String id, String toColumn, String newName) {

    for (int i = 0; i < Globals.sItemPaths.size() - 1; i++) {
        // For folders, the new name is rebuilt as the old parent directory plus the entered name,
        // and the file is renamed on disk before the database update; the rows of its files follow
        // it. Example: "/sdcard/Movies/Old" with "New" becomes "/sdcard/Movies/New".
        if (id.equals("FOLDER")) {
            int lastPos = Globals.sItemPaths.get(i).lastIndexOf("/");
            newName = Globals.sItemPaths.get(i).substring(0, lastPos) + "/" + newName;
            FileUtils.renameFile(new File(Globals.sItemPaths.get(i)),
                    new File(newName));
            Globals.getInstance().mDatabase.updateRenameFolder(Globals.sItemPaths.get(i), newName);
        }
        switch (id) {
            case "PLAYLISTS":
                Globals.getInstance().mDatabase.updateRenamePlaylist(Globals.sItemPaths.get(i), newName);
                break;
            case "HISTORY_TABLE":
                Globals.getInstance().mDatabase.updateRename(id, "id", Globals.sItemPaths.get(i), toColumn, newName);
                break;
            default:
                // For folders this runs after the disk rename, so the Music rows whose FOLDER
                // column holds the old path get the new full path.
                Globals.getInstance().mDatabase.updateRename("Music", id, Globals.sItemPaths.get(i), toColumn, newName);
                break;
        }
    }
    refreshData(false);
}

private ArrayList<ItemModel> getItems(String key) {
    // An explorer folder is keyed by its path, like a folder on the FOLDER page.
    if (Globals.getInstance().getType(mView.mPage).equals("FOLDER") || mView.mPage == 7) {
        return Globals.getInstance().mDatabase.getItemFromType(getApplicationContext(),
                "FOLDER", key, "");
    } else if (Globals.getInstance().getType(mView.mPage).equals("PLAYLISTS")) {
        return Globals.getInstance().mDatabase.getPlaylist(getApplicationContext(), key, "");
    } else {
        return Globals.getInstance().mDatabase.getItemFromType(getApplicationContext(),
                Globals.getInstance().getType(mView.mPage), key, "");
    }
}

/**
 * Clearing the text and refreshing brings the page back to its unfiltered list.
 */
private void refreshEditText() {
    mView.etName.setText("");
    mView.etName.clearFocus();
    mView.imgMenu.setFocusable(true);
    refreshData(false);
}

@Override
public void onBackPressed() {
    // Back is handled in order: it clears a search, then leaves selection mode, then closes the
    // drawer, and only after that counts toward exiting.
    if (!mView.etName.getText().toString().equals("")) {
        refreshEditText();
    } else {
        if (mView.llSelect.getVisibility() != View.GONE) {
            resetSelect(true, true);
        } else {
            if (mView.drawer.isDrawerOpen(GravityCompat.START)) {
                mView.drawer.closeDrawer(GravityCompat.START);
            } else {
                if (doubleBackToExitPressedOnce) {
                    // On exit HISTORY_PATH is reset to SDCARD_PATH before the activity closes.
                    Utils.setStringPref(getApplicationContext(), "HISTORY_PATH",
                            KeyUtils.SDCARD_PATH);
                    super.onBackPressed();
                    return;
                }
                this.doubleBackToExitPressedOnce = true;
                // The first press also scrolls the current page back to its top.
                curPage().scrollToFirst();
                Toast.makeText(getApplicationContext(), getString(R.string.please_click_BACK_again_to_exit),
                        Toast.LENGTH_SHORT).show();
                new Handler().postDelayed(() -> doubleBackToExitPressedOnce = false, 2000);
            }
        }
    }
}

/**
 * Records the item in mNotiItem with the current time in milliseconds, so mNotiItem must be set
 * before this runs.
 */
private void refreshRecent() {
    Globals.getInstance().mDatabase.insertRecent(this, Globals.getInstance().
                    mNotiItem.mDir,
            Calendar.getInstance().getTimeInMillis());
}

/**
 * Runs on a background thread and replaces mData on the main thread. An empty SAVE_PAGE value
 * means the top-level list of the page; otherwise the nested group stored there.
 */
private void getPageData(boolean isSelectingTask, boolean isRefresh) {
    String nestedType = Utils.getStringPreferences(getApplicationContext(), "SAVE_PAGE" + mView.mPage);
    ArrayList<ItemModel> list = new ArrayList<>();
    String query = mView.etName.getText().toString();
    if (nestedType.isEmpty()) {
        // A rescan happens only at the top level and only when isRefresh is set. The selecting
        // pass scans the file system and the other calls DetailUtils.getMusic.
        if (isRefresh) {
            if (isSelectingTask)
                DetailUtils.getMusicFromFileSystem(getApplicationContext());
            else
                DetailUtils.getMusic(getApplicationContext());
        }
        // Page indexes map to sources: 0 playlists, 1 videos, 2 musics, 3 history capped at 500
        // rows, 4 folder groups, 5 recents and 7 the explorer. Page 6 merges videos, musics and up
        // to 5000 history rows, each queried with its flag set to true.
        switch (mView.mPage) {
            case 0:
                list = Globals.getInstance().mDatabase.getPlaylists(getApplicationContext(), query);
                break;
            case 1:
                list = Globals.getInstance().mDatabase.getVideos(this, query, false);
                break;
            case 2:
                list = Globals.getInstance().mDatabase.getMusics(this, query, false);
                break;
            case 3:
                list = Globals.getInstance().mDatabase.getHistoryList(query, 500, false, false);
                // An empty history with no query is filled from addMoreHistory, so the history
                // page does not open blank.
                if (list.isEmpty() && query.isEmpty()) {
                    list = Globals.getInstance().mDatabase.addMoreHistory();
                }
                break;
            case 4:
                list = Globals.getInstance().mDatabase.
                        getMusicTypes(this, "FOLDER", query);
                break;
            case 5:
                list = Globals.getInstance().mDatabase.getRecents(this, query);
                break;
            case 6:
                list = Globals.getInstance().mDatabase.getVideos(getApplicationContext(), query, true);
                list.addAll(Globals.getInstance().mDatabase.getMusics(getApplicationContext(), query, true));
                list.addAll(Globals.getInstance().mDatabase.getHistoryList(query, 5000, false, true));
                break;

            case 7:
                list = DetailUtils.getExplorer(getApplicationContext(), query);
                break;
        }
    } else {//nested view
        // Nested on page 0 means the contents of a playlist. On other pages the group is looked up
        // by the page's type and the stored key.
        if (mView.mPage == 0) {
            list = Globals.getInstance().mDatabase.getPlaylist(getApplicationContext(), nestedType, query);
        } else {
            list = Globals.getInstance().mDatabase.getItemFromType(getApplicationContext(),
                    Globals.getInstance().getType(mView.mPage), nestedType, query);
        }
    }
    // The list is handed over on the main thread, so a tap never meets it half-swapped.
    ArrayList<ItemModel> result = list;
    runOnUiThread(() -> {
        mData = result;
        Globals.getInstance().setCurSongs(result);
    });
}

@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // 9999 is a camera recording (one Uri), 1000 a pick that may return several files in
    // ClipData, and 101 speech input. Only picks resolving to existing local files are added.
    if (resultCode == RESULT_OK) {
        if (requestCode == 9999) {
            Uri videoUri = data.getData();
            if (videoUri != null) {
                String path = RealPathUtils.getPathFromUri(getApplicationContext(), videoUri);
                if (path != null && new File(path).exists()) {
                    DetailUtils.insertAudioDetails(new File(path));
                    refreshData(false);
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.cant_detect_video), Toast.LENGTH_LONG).show();
                }
            }
        } else if (requestCode == 1000 && data != null) {
            boolean isAdd = false;
            if (data.getClipData() != null) { //select multi files
                for (int j = 0; j < data.getClipData().getItemCount(); j++) {
                    Uri uri = data.getClipData().getItemAt(j).getUri();
                    String path = RealPathUtils.getPathFromUri(getApplicationContext(), uri);
                    if (path != null && new File(path).exists()) {
                        DetailUtils.insertAudioDetails(new File(path));
                        isAdd = true;
                    }
                }
            } else {
                String path = RealPathUtils.getPathFromUri(getApplicationContext(), data.getData());
                if (path != null && new File(path).exists()) {
                    DetailUtils.insertAudioDetails(new File(path));
                    isAdd = true;
                }
            }
            if (isAdd) {
                refreshData(false);
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.cant_find_videos), Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == 101) {
            // The recognizer returns candidate phrases ordered by confidence. The first is typed
            // into the search field and searched right away.
            ArrayList<String> resultSpeech = data.getStringArrayListExtra(
                    RecognizerIntent.EXTRA_RESULTS);
            if (resultSpeech != null && resultSpeech.size() > 0) {
                mView.etName.setText(resultSpeech.get(0));
                doSearch();
            }
        }
    }
}

@Override
public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Only the audio request code is answered. A grant starts a full refresh, and an empty grant
    // array, as on a cancelled request, is ignored.
    if (requestCode == 4567 && grantResults.length > 0) {

        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            refreshData(true);
        } else {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.please_allow_all_permissions), Toast.LENGTH_LONG).show();
        }
    }
}

@Override
public boolean onNavigationItemSelected(@NonNull MenuItem item) {
    // Companion-app entries launch the app when it is installed and otherwise open its store page
    // through IntentUtils.openGooglePlay.
    switch (item.getItemId()) {
        case R.id.mnSingKaraoke:
            Intent intent = getPackageManager().getLaunchIntentForPackage("com.pelvevex.karaokefull");
            if (intent != null) {
                startActivity(intent);
            } else
                IntentUtils.openGooglePlay(this, "com.pelvevex.karaokefull");
            break;
        case R.id.mnMusicPlayer:
            intent = getPackageManager().getLaunchIntentForPackage("com.pelvevex.toeictest");
            if (intent != null) {
                startActivity(intent);
            } else
                IntentUtils.openGooglePlay(this, "com.pelvevex.toeictest");
            break;
        case R.id.mnVoiceChanger:
            intent = getPackageManager().getLaunchIntentForPackage("com.pelvevex.voice.changer");
            if (intent != null) {
                startActivity(intent);
            } else {
                IntentUtils.openGooglePlay(this, "com.pelvevex.voice.changer");
            }
            break;
        case R.id.mnBrowsingHistory:
            ReplaceTo.historyPage(getApplicationContext());
            break;
        case R.id.mmConsent:
            new ConsentUtils(this, false);
            break;

        case R.id.mnSwitchDisplayList:
            clickSwitchMenu();
            break;
        case R.id.mnFileManager:
            intent = getPackageManager().getLaunchIntentForPackage("com.pelvevex.explorer");
            if (intent != null) {
                startActivity(intent);
            } else {
                IntentUtils.openGooglePlay(this, "com.pelvevex.explorer");
            }
            break;
        case R.id.mnChangeDecoder:
            mView.changerDecoder();
            break;
        case R.id.mnSortItems:
            mCustomDialog.sortListItems(this);
            break;
    }

    // Every item closes the drawer and reports the selection as handled.
    mView.drawer.closeDrawer(GravityCompat.START);
    return true;
}

@Override
public void onResume() {
    try {
        super.onResume();
        mainMiniPlayerView.initMiniPlay();
    } catch (Exception ignored) {
    }

    // sIsRefreshData is a one-shot flag. It is reset first, and the search text is cleared so the
    // reload is unfiltered.
    if (Globals.sIsRefreshData) {
        Globals.sIsRefreshData = false;
        mView.etName.setText("");
        refreshData(false);
    }

    // A new ViewDialog and this instance as listener are installed on every resume, so dialogs and
    // events go to the visible instance.
    Globals.sVD = new ViewDialog();
    Globals.sIsMainActivityOn = true;
    InterfaceUtils.mListener = this;
    ViewDialog.ratingDialog(this);

    // The interstitial is shown at most once per time the flag is set.
    if (Globals.isShowAd) {
        InterstitialUtils.ShowInterstitial(this);
        Globals.isShowAd = false;

    }
}

/**
 * The flag becomes TaskGetList's isRefresh, so true rescans media before querying. Each call
 * starts a new task.
 */
private void refreshData(boolean isSelectingTask) {
    new TaskGetList(isSelectingTask).execute();
}

/**
 * Toggles selection mode. Entering it shows the bar and select-all button, empties sItemPaths and
 * redraws with checkboxes. Leaving it clears every check.
 */
private void selectEditMulFile() {
    if (mView.llSelect.getVisibility() == View.GONE) {
        // hidden page stays locked until the password was entered
        if (mView.mPage != 6 || Utils.getBooleanPreferences(getApplicationContext(), "HIDE")) {
            mView.llSelect.setVisibility(View.VISIBLE);
            mView.imgSelectAll.setVisibility(View.VISIBLE);
            Globals.sItemPaths = new ArrayList<>();
            // A new selection starts with select-all checking every item.
            isResetData = false;
            swapData();
        }
    } else {
        resetSelect(true, true);
    }
}

private class TaskGetList extends AsyncTask<Void, Void, Void> {
    private final boolean isRefresh;

    public TaskGetList(boolean isRefresh) {
        this.isRefresh = isRefresh;
    }

    @Override
    protected void onPreExecute() {
        loadProgress();
    }

    @Override
    protected Void doInBackground(Void... arg0) {
        // The first pass passes false as isSelectingTask, so a refresh here uses
        // DetailUtils.getMusic rather than the file-system scan.
        getPageData(false, isRefresh);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {

        // mData was replaced by the runnable that getPageData posted before returning. That
        // runnable is queued on the main thread ahead of this callback.
        Globals.getInstance().setCurSongs(mData);
        mView.changeSearchOnlineLayoutIfEmpty(mView.mPage);
        // The second pass is started at most once per isFirstLoad, since the flag is cleared
        // first.
        if (isFirstLoad) {
            isFirstLoad = false;
            new TaskBackgroundItem(isRefresh).execute();
        }
        mView.imgMenu.setImageResource(R.drawable.ic_menu);
        swapData();
    }
}

private class DeleteTask extends AsyncTask<Void, Void, Void> {
    // The paths chosen when the delete began; a new selection replaces Globals.sItemPaths.
    private final ArrayList<String> mPaths = Globals.sItemPaths;

    @Override
    protected void onPreExecute() {
        loadProgress();
    }

    @Override
    protected Void doInBackground(Void... arg0) {
        // For each path: when the file is deleted, its Music row goes. When deletion fails and the
        // file is gone, its history and Music rows go. When the file still exists, it is only
        // marked through deleteFileFake. An exception skips that path only.
        for (int i = 0; i < mPaths.size(); i++) {
            try {
                if (FileUtils.deleteFiles(getApplicationContext(), new File(mPaths.get(i)))) {
                    Globals.getInstance().mDatabase.deleteFromTable("Music", mPaths.get(i));
                } else {
                    if (!new File(mPaths.get(i)).exists()) {
                        Globals.getInstance().mDatabase.deleteFromTable("HISTORY_TABLE", mPaths.get(i));
                        Globals.getInstance().mDatabase.deleteFromTable("Music", mPaths.get(i));
                    } else {
                        Globals.getInstance().mDatabase.deleteFileFake(mPaths.get(i));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        mView.imgMenu.setImageResource(R.drawable.ic_menu);
        // Reloads the page after deletion, and the reload's onPostExecute resets the busy icon
        // again.
        refreshData(false);
    }
}

/**
 * Second pass run after a first load. When the flag is set, it calls the selecting-task scan
 * (getMusicFromFileSystem).
 */
private class TaskBackgroundItem extends AsyncTask<Void, Void, Void> {
    int size = 0;
    private final boolean isRefresh;

    public TaskBackgroundItem(boolean isRefresh) {
        this.isRefresh = isRefresh;
    }

    @Override
    protected void onPreExecute() {
        this.size = mData.size();
    }

    @Override
    protected Void doInBackground(Void... arg0) {
        getPageData(true, isRefresh);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // With no page fragments registered, the activity restarts itself with the same intent and
        // no transition, then finishes this instance.
        if (mView.mFragmentAdapter.getRegisteredFragmentCount() == 0) {
            startActivity(getIntent());
            overridePendingTransition(0, 0);
            finish();
            return;
        }
        swapData();
    }
}
}
