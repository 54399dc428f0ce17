/*
 * Shows the media library as a set of swipeable pages and lets the user search, open, select,
 * favourite, add to playlists, share, delete, hide, rename and stream items. Each page's list is
 * loaded on a background task by getPageData into mItems and then pushed to its fragment by
 * swapData, which also rebuilds the tab title with a count. Dialogs and fragments report user
 * actions back through eventCompleted as string arrays. Multi-select actions run through the
 * shared Globals.sItemPaths list: the chosen paths are followed by one action keyword that
 * resetSelect removes and dispatches. A bound billing service checks and buys the ad-removal item.
 */
package com.pelvevex.main;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;
import androidx.annotation.NonNull;
import com.google.android.material.navigation.NavigationView;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MenuItem;
import android.util.SparseArray;
import android.view.View;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.pelvevex.adapter.PageFragment;
import com.pelvevex.adapter.SampleFragmentPagerAdapter;
import com.pelvevex.congancand.R;
import com.pelvevex.dialog.ViewDialog;
import com.pelvevex.libs.custom.CustomDialog;
import com.pelvevex.libs.utils.FileUtils;
import com.pelvevex.libs.utils.IntentUtils;
import com.pelvevex.libs.utils.InterfaceUtils;
import com.pelvevex.libs.utils.TouchEffectUtils;
import com.pelvevex.libs.utils.Utils;
import com.pelvevex.model.ItemModel;
import com.pelvevex.utils.ExplorerUtils;
import com.pelvevex.utils.Globals;
import com.pelvevex.ads.InterstitialUtils;
import com.pelvevex.utils.KeyUtils;
import com.pelvevex.utils.MediaPlayerService;
import com.pelvevex.utils.OpenFileUtils;
import com.pelvevex.utils.RandomString;
import com.pelvevex.utils.ReplaceTo;
import com.pelvevex.view.LibraryView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered in onResume as the InterfaceUtils listener, so dialog and fragment events arrive in
 * eventCompleted; it also handles the selection-bar clicks and the navigation drawer.
 */
public class LibraryActivity extends AppCompatActivity implements InterfaceUtils.EventListener, View.OnClickListener, NavigationView.OnNavigationItemSelectedListener {
    /**
     * Set by the first back press and cleared 2000 ms later; a second press while it is set exits.
     */
    boolean doubleBackToExitPressedOnce;
    /**
     * Debounce timer for the search box; every edit cancels and restarts it, so only the last edit
     * triggers a reload.
     */
    private CountDownTimer countDownTimer;
    private CustomDialog mCustomDialog;
    /**
     * Select-all toggle state: false means the next press checks every item, true means it
     * unchecks them.
     */
    private boolean isResetData;
    /**
     * Keeps the last PLAYLISTS event so a later PLAYLISTS2 event can still find the item's
     * position and page in it.
     */
    private String[] mResults;
    /**
     * Set and cleared only by mServiceConn, so it stays null until the billing service binds;
     * billing calls check it first.
     */
    IInAppBillingService mService;
    private LibraryView mView;
    // The open page's list, and each page's list keyed by page index.
    private ArrayList<ItemModel> mData;
    /**
     * Filled on background threads by getPageData and read on the UI thread by getItems and
     * swapData.
     */
    private final SparseArray<ArrayList<ItemModel>> mItems = new SparseArray<>();
    /**
     * Bound in onCreate and unbound in onDestroy; the callbacks only keep mService in step with
     * the connection.
     */
    ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = IInAppBillingService.Stub.asInterface(service);
        }
    };

    /**
     * Wires up the view and the click and drawer listeners, starts the first full load, installs
     * the search and page listeners, and binds the billing service.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishes when the running package name is not the expected one; the rest of the setup
        // still runs in this call.
        if (!this.getPackageName().equals("com.pelvevex.congancand")) finish();
        Globals.initData(getApplicationContext());
        mView = new LibraryView(this);
        mView.imgSelect.setOnClickListener(this);
        mView.imgAddToPlaylist.setOnClickListener(this);
        mView.imgAddToFavorite.setOnClickListener(this);
        mView.imgDelete.setOnClickListener(this);
        mView.imgShare.setOnClickListener(this);
        mView.imgSelectAll.setOnClickListener(this);
        mView.imgMenu.setOnClickListener(this);
        mView.nav_view.setNavigationItemSelectedListener(this);
        TouchEffectUtils.attach(mView.imgSelect);
        overridePendingTransition(0, 0);
        isResetData = false;
        // One second before reload, with a 1 ms tick that onTick ignores.
        countDownTimer = new MyCountDownTimer(1000, 1);
        mCustomDialog = new CustomDialog();
        mCustomDialog.setListener(this);
        overridePendingTransition(0, 0);
        mData = new ArrayList<>();
        // First load of every page; TaskItem then starts TaskBackgroundItem for a file-system
        // rescan.
        new TaskItem().execute();
        mView.etName.setHint("Search...");
        // Adds the listeners only; no search runs until text changes.
        search();
        boolean isRemoveAds = Utils.getBooleanPreferences(getApplicationContext(), KeyUtils.IS_REMOVE_ADS);
        isRemoveAds = true;
        if (isRemoveAds) {
            mView.nav_view.getMenu().getItem(2).setVisible(false);
        }
        mView.nav_view.getMenu().findItem(R.id.mnStreamNetwork).setVisible(true);
        // Binds with the in-app billing action restricted to the store package; mService is usable
        // only after onServiceConnected runs.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The purchase check and unbind run only if the service connected, because unbindService
        // on a never-bound connection would throw.
        if (mService != null) {
            boolean isRemoveAds = Utils.getBooleanPreferences(getApplicationContext(), KeyUtils.IS_REMOVE_ADS);
            isRemoveAds = true;
            if (isRemoveAds) isPurcharse();
            unbindService(mServiceConn);
        }
        // Runs on every destroy, bound or not.
        stopNotification();
    }

    /**
     * Installs the search debounce and the page-change handling, so call it once, after mView
     * exists.
     */
    @SuppressLint("DefaultLocale")
    public void search() {
        mView.etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Restarting the timer means typing "abc" quickly leads to one reload, one second
                // after the "c".
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer.start();
            }
        });
        mView.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // CUR_PAGE is what resetSelect, addItemPaths and the PLAYLISTS2 handler use as the
                // current page.
                Utils.setIntPreferences(getApplicationContext(), KeyUtils.CUR_PAGE, position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // On leaving a page with a search active, the text is cleared and the page now
                // shown is reloaded so it does not stay filtered.
                if (!mView.etName.getText().toString().equals("")) {
                    mView.etName.setText("");
                    new changePageTask(mView.viewPager.getCurrentItem()).execute();
                }
            }
        });
    }

    /**
     * Leaves or updates selection mode and, when Globals.sItemPaths holds checked paths followed
     * by an action keyword from clickSelect, removes that keyword and runs the action. isReset
     * hides the selection bar; isSwap true unchecks every item on the current page and false
     * checks them all.
     */
    @SuppressLint("RestrictedApi")
    private void resetSelect(boolean isReset, boolean isSwap) {
        if (isReset) {
            mView.imgSelect.setImageResource(R.drawable.ic_check_all);
            mView.llSelect.setVisibility(View.GONE);
            mView.imgSelectAll.setVisibility(View.GONE);
        }
        // The page comes from the stored CUR_PAGE, not from the pager, so it follows the last
        // onPageSelected.
        int curPage = Utils.getIntPreferences(getApplicationContext(), KeyUtils.CUR_PAGE);
        final ArrayList<ItemModel> items = getItems(curPage);
        // Sets the flags in the cached list itself, so swapData right after redraws the fragment
        // with the new check state.
        for (int i = 0; i < items.size(); i++) {
            items.get(i).mIsCheck = !isSwap;
        }
        swapData(curPage);
        final ArrayList<ItemModel> list = new ArrayList<>();
        // Needs at least one path plus the action keyword; addItemPaths only returns true when it
        // found a path, so a size of at least two is guaranteed from clickSelect.
        if (Globals.sItemPaths.size() > 1) {
            final String action = Globals.sItemPaths.get(Globals.sItemPaths.size() - 1);
            Globals.sItemPaths.remove(Globals.sItemPaths.size() - 1);
            String savePage = Utils.getStringPreferences(getApplicationContext(), KeyUtils.SAVE_PAGE + curPage);
            String type = Globals.getInstance().getType(curPage);
            // A drill-down path or a file-list page means every entry is a file; each is looked up
            // by path, unknown ones are dropped, and sItemPaths keeps the file paths.
            if (!savePage.equals("") || type.equals(KeyUtils.PLAY_SONG) || type.equals(KeyUtils.RECENTS)) {
                for (int i = 0; i < Globals.sItemPaths.size(); i++) {
                    ItemModel itemModel = Globals.getInstance().mDatabase.getMusic(Globals.sItemPaths.get(i));
                    if (itemModel != null) {
                        list.add(itemModel);
                    }
                }
            } else {
                // Otherwise every entry names a group such as a folder or playlist.
                for (int i = 0; i < Globals.sItemPaths.size(); i++) {
                    // For delete, groups become type 1 placeholders carrying the name, because
                    // deleleItem expands groups itself.
                    if (action.equals(KeyUtils.DELETE)) {
                        ItemModel item = new ItemModel();
                        item.mDir = Globals.sItemPaths.get(i);
                        item.mDisplayName = Globals.sItemPaths.get(i);
                        item.mName = Globals.sItemPaths.get(i);
                        item.mMusicType = 1;
                        list.add(item);
                    } else {
                        if (type.equals(KeyUtils.PLAYLISTS)) {
                            list.addAll(Globals.getInstance().mDatabase.getPlaylist(this, Globals.sItemPaths.get(i), ""));
                        } else {
                            list.addAll(Globals.getInstance().mDatabase.getItemFromType(this, type, Globals.sItemPaths.get(i), ""));
                        }
                    }
                }
                // For the other actions sItemPaths is replaced with the expanded file paths, which
                // the playlist dialog's PLAYLISTS2 event and the share call read.
                Globals.sItemPaths = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    Globals.sItemPaths.add(list.get(i).mDir);
                }
            }
            // Adds to the "Favorite" playlist and reloads page 0, where playlists are listed.
            if (action.equals(KeyUtils.FAVOURITE)) {
                for (int i = 0; i < list.size(); i++) {
                    addToPlaylist("Favorite", list.get(i).mDir, curPage, list.get(i).mMusicType);
                }
                new changePageTask(0).execute();
            } else if (action.equals(KeyUtils.PLAYLISTS)) {
                // sItemPaths still holds the file paths here; the later PLAYLISTS2 event adds them
                // and then empties the list.
                Globals.sVD.showListDialog(this);
            } else if (action.equals(KeyUtils.DELETE)) {
                // Emptied before deleleItem, which fills it again with the paths to delete.
                Globals.sItemPaths = new ArrayList<>();
                deleleItem(list, curPage);
            } else if (action.equals(KeyUtils.SHARE)) {
                OpenFileUtils.shareMulti(this, Globals.sItemPaths, "audio/*");
            }
        }
    }

    /**
     * Handles one action from a dialog or fragment. The array is laid out as action, position,
     * page and an optional text value such as a password, new name, playlist name or URL. A
     * non-numeric position counts as 0.
     */
    @Override
    public void eventCompleted(Object data) {
        String[] result = (String[]) data;
        // one-word events (ALLOW_INIT, FRAGMENT_EMPTY, EDIT_MUL_FILE...) are for the current MainActivity
        if (result.length < 2) return;
        ItemModel item = new ItemModel();
        int position = 0;
        int mPage = 0;
        // Password events store result[2] as the password and set HIDE, which unlocks page 6, then
        // reload everything.
        if (result[0].equals(KeyUtils.NEW_PASSWORD) || result[0].equals(KeyUtils.PASSWORD) || result[0].equals(KeyUtils.CHANGE_PASSWORD)) {
            Utils.setBooleanPreferences(getApplicationContext(), KeyUtils.HIDE, true);
            Utils.setStringPreferences(getApplicationContext(), KeyUtils.PASSWORD, result[2]);
            new TaskItem().execute();
            return;
        } else if (result[0].equals(KeyUtils.REFRESH)) {
            new TaskItem().execute();
            return;
        }
        if (Utils.isNumber(result[1])) {
            position = Integer.parseInt(result[1]);
        }
        // For these actions result[2] is a page and the item is looked up there; a stale position
        // makes the lookup throw, and the activity then closes.
        if (!result[0].equals(KeyUtils.STREAM_NETWORK) && !result[0].equals(KeyUtils.PLAY) && !result[0].equals(KeyUtils.PLAYLISTS2) && result.length > 2) {
            mPage = Integer.parseInt(result[2]);
            try {
                item = getItems(mPage).get(position);
            } catch (Exception e) {
                finish();
                return;
            }
        }

        if (result[0].equals(KeyUtils.DELETE)) {
            Globals.sItemPaths = new ArrayList<>();
            ArrayList<ItemModel> arrayList = new ArrayList<>();
            arrayList.add(item);
            deleleItem(arrayList, mPage);
        } else if (result[0].equals(KeyUtils.OPEN_WITH)) {
            OpenFileUtils.openWith(this, item.mDir);
        } else if (result[0].equals(KeyUtils.PROPERTIES)) {
            Globals.sVD.showPropertiesDialog(this, item);
        } else if (result[0].equals(KeyUtils.RENAME)) {
            Globals.sItemPaths = new ArrayList<>();
            String path;
            // Types 0 and 2 are single files renamed by their path; groups are renamed by display
            // name, except on a folder page, where mName holds the real folder path.
            if (item.mMusicType == 0 || item.mMusicType == 2) {
                path = item.mDir;
            } else {
                path = item.mDisplayName;
                path = Globals.getInstance().getType(mPage).equals(KeyUtils.FOLDER) ? item.mName : path;
            }
            // The action is appended after the path so rename can loop to size - 1 and skip it.
            Globals.sItemPaths.add(path);
            Globals.sItemPaths.add(result[0]);
            // The dialog answers with a RENAME2 event carrying the new name in result[3].
            mCustomDialog.showEditTextDialog(this, KeyUtils.RENAME2, "Rename", item.mDisplayName, item.mDisplayName, position, mPage);
        } else if (result[0].equals(KeyUtils.RENAME2)) {
            // Files rename the display-name column of the entry found by path; groups use the page
            // type as both table and column.
            if (item.mMusicType == 0 || item.mMusicType == 2) {
                rename(KeyUtils.ID, KeyUtils.DISPLAY_NAME, result[3], mPage);
            } else {
                rename(Globals.getInstance().getType(mPage), Globals.getInstance().getType(mPage), result[3], mPage);
            }
        } else if (result[0].equals(KeyUtils.SHARE)) {
            // A group is shared as all of its files, expanded by getItems(page, path); a file is
            // shared alone.
            if (item.mMusicType == 1) {
                ArrayList<String> arrayList = new ArrayList<>();
                ArrayList<ItemModel> items = getItems(mPage, item.mDir);
                for (int i = 0; i < items.size(); i++) {
                    arrayList.add(items.get(i).mDir);
                }
                OpenFileUtils.shareMulti(this, arrayList, "audio/*");
            } else {
                OpenFileUtils.share(this, item.mDir, "audio/*");
            }
        } else if (result[0].equals(KeyUtils.PLAY_SONG)) {
            // CHECK HIDE
            if (mPage == 6 && !Utils.getBooleanPreferences(getApplicationContext(), KeyUtils.HIDE)) {
                if (!Utils.getBooleanPreferences(getApplicationContext(), KeyUtils.HIDE)) {
                    if (Utils.getStringPreferences(getApplicationContext(), KeyUtils.PASSWORD).equals("")) {
                        Globals.sVD.showPasswordDialog(this, KeyUtils.NEW_PASSWORD, "Create new password");
                    } else {
                        Globals.sVD.showPasswordDialog(this);
                    }
                    Toast.makeText(getApplicationContext(), "Please, enter password to view hidden photos!", Toast.LENGTH_LONG).show();
                }
            } else {
                // The position refers to the global current list that getPageData set for the page
                // in view, not to mItems.
                Globals.getInstance().mNotiItem = Globals.getInstance().getList().get(position);
                refreshRecent();
                ReplaceTo.videoPage(getApplicationContext(), Globals.getInstance().mNotiItem.mDir, position);
            }
        } else if (result[0].equals(KeyUtils.FOLDER)) {
            int page = mView.viewPager.getCurrentItem();
            // Position -1 clears the page's drill-down path, which brings back the top-level list.
            if (position == -1) {
                Utils.setStringPreferences(getApplicationContext(), KeyUtils.SAVE_PAGE + page, "");
            } else {
                // Stores the opened group as the page's SAVE_PAGE value; getPageData then lists
                // only that group's items.
                try {
                    ItemModel itemModel = getItems(mView.viewPager.getCurrentItem()).get(position);
                    if (Globals.getInstance().getType(page).equals(KeyUtils.FOLDER)) {
                        Utils.setStringPreferences(getApplicationContext(), KeyUtils.SAVE_PAGE + page, itemModel.mName);
                    } else {
                        Utils.setStringPreferences(getApplicationContext(), KeyUtils.SAVE_PAGE + page, itemModel.mDisplayName);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            new changePageTask(page).execute();
        } else if (result[0].equals(KeyUtils.ADD_TO_FAVORITE)) {
            addToPlaylist("Favorite", item.mDir, mPage, item.mMusicType);
            new changePageTask(0).execute();
        } else if (result[0].equals(KeyUtils.PLAYLISTS)) {
            mResults = result;
            Globals.sVD.showListDialog(this);
        } else if (result[0].equals(KeyUtils.PLAYLISTS2)) {
            // This fixed marker in result[1] opens the new-playlist name dialog, which answers
            // with another PLAYLISTS2 event whose name is in result[3].
            if (result[1].equals("Addddddddddd")) {
                Globals.sVD.mDialog.dismiss();
                mCustomDialog.showEditTextDialog(this, KeyUtils.PLAYLISTS2, "New playlist", "New playlist", "New playlist", position, mPage);
            } else {
                String playListName = result[1];
                // A name typed in the edit dialog arrives in result[3] and takes precedence over
                // result[1].
                if (result.length > 3) playListName = result[3];
                Globals.sVD.mDialog.dismiss();
                // A non-empty sItemPaths means the multi-select flow from resetSelect; each entry
                // is a file path, hence type 0.
                if (Globals.sItemPaths.size() > 0) {
                    for (int i = 0; i < Globals.sItemPaths.size(); i++) {
                        addToPlaylist(playListName, Globals.sItemPaths.get(i), Utils.getIntPreferences(getApplicationContext(), KeyUtils.CUR_PAGE), 0);
                    }
                    Globals.sItemPaths = new ArrayList<>();
                } else {
                    // Single-item flow: the item comes from the PLAYLISTS event kept in mResults.
                    position = Integer.parseInt(mResults[1]);
                    mPage = Integer.parseInt(mResults[2]);
                    item = getItems(mPage).get(position);
                    addToPlaylist(playListName, item.mDir, mPage, item.mMusicType);
                }
                new changePageTask(0).execute();
            }
        } else if (result[0].equals(KeyUtils.STREAM_NETWORK)) {
            ItemModel itemModel = new ItemModel();
            itemModel.mMusicType = 2;
            itemModel.mDir = result[3];
            itemModel.mDisplayName = new File(itemModel.mDir).getName();
            itemModel.mName = new File(itemModel.mDir).getName();
            itemModel.mArtist = "... x ... (" + KeyUtils.STREAM_NETWORK + ")";
            itemModel.mSize = "0";
            itemModel.mTime = "0";
            // Stored as a type 2 entry, which is treated as a single file elsewhere, and then
            // every page reloads.
            Globals.getInstance().mDatabase.insertMusic(itemModel);
            new TaskItem().execute();
        } else if (result[0].equals(KeyUtils.HIDE)) {
            ArrayList<ItemModel> arrayList = new ArrayList<>();
            arrayList.add(item);
            hide(arrayList);
        } else if (result[0].equals(KeyUtils.PLAY)) {
            // Resumes the item from the notification, finding its position again in the current
            // list by path.
            if (Globals.getInstance().mNotiItem != null && Globals.getInstance().getList() != null) {
                int pos = Globals.getInstance().getPos(Globals.getInstance().getList(), Globals.getInstance().mNotiItem.mDir);
                refreshRecent();
                ReplaceTo.videoPage(getApplicationContext(), Globals.getInstance().mNotiItem.mDir, pos);
            }
        } else if (result[0].equals("ACTION_STOP")) {
            // Asks the media service to stop unless the background-playback preference is off.
            if (!Utils.getBooleanPreferences(getApplicationContext(), KeyUtils.TURN_OFF_BACKGROUND_VIDEO)) {
                Intent serviceIntent = new Intent(getApplicationContext(), MediaPlayerService.class);
                serviceIntent.setAction(MediaPlayerService.ACTION_STOP_FROM_ACTIVITY);
                ContextCompat.startForegroundService(getApplicationContext(), serviceIntent);
            }
        } else {
            Toast.makeText(getApplicationContext(), "Cannot use this function", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClick(View v) {
        clickSelect(v);
    }

    /**
     * Dispatches the selection-bar and menu buttons. Action buttons collect the checked paths,
     * append their keyword and call resetSelect, which runs the action and leaves selection mode.
     */
    @SuppressLint({"RestrictedApi", "RtlHardcoded"})
    private void clickSelect(View v) {
        if (v == mView.imgSelect) {
            // Entering selection mode is refused on page 6 until HIDE is set by a password; the
            // list is cleared and the fragment redrawn with checkboxes.
            if (mView.llSelect.getVisibility() == View.GONE) {
                // CHECK HIDDEN
                if (mView.viewPager.getCurrentItem() != 6 || Utils.getBooleanPreferences(getApplicationContext(), KeyUtils.HIDE)) {
                    mView.imgSelect.setImageResource(R.drawable.ic_clear);
                    mView.llSelect.setVisibility(View.VISIBLE);
                    mView.imgSelectAll.setVisibility(View.VISIBLE);
                    Globals.sItemPaths = new ArrayList<>();
                    swapData(Utils.getIntPreferences(getApplicationContext(), KeyUtils.CUR_PAGE));
                }
            } else {
                resetSelect(true, true);
            }
        } else if (v == mView.imgSelectAll) {
            // Passing the old toggle value first means the first press checks all items and the
            // next unchecks them.
            resetSelect(false, isResetData);
            isResetData = !isResetData;
        } else if (v == mView.imgMenu) {
            mView.drawer.openDrawer(Gravity.START);
        } else if (v == mView.imgAddToFavorite) {
            // Favourite and add-to-playlist do nothing on page 0, where the playlists themselves
            // are listed.
            if (Utils.getIntPreferences(getApplicationContext(), KeyUtils.CUR_PAGE) != 0) {
                if (addItemPaths()) {
                    Globals.sItemPaths.add(KeyUtils.FAVOURITE);
                    resetSelect(true, true);
                }
            }
        } else if (v == mView.imgAddToPlaylist) {
            if (Utils.getIntPreferences(getApplicationContext(), KeyUtils.CUR_PAGE) != 0) {
                if (addItemPaths()) {
                    Globals.sItemPaths.add(KeyUtils.PLAYLISTS);
                    resetSelect(true, true);
                }
            }
        } else if (v == mView.imgDelete) {
            if (addItemPaths()) {
                Globals.sItemPaths.add(KeyUtils.DELETE);
                resetSelect(true, true);
            }
        } else if (v == mView.imgShare) {
            if (addItemPaths()) {
                Globals.sItemPaths.add(KeyUtils.SHARE);
                resetSelect(true, true);
            }
        }
    }

    /**
     * Reloads one page in the background, showing the spinner on the menu icon, and redraws it
     * when done.
     */
    private class changePageTask extends AsyncTask<Void, Void, Void> {
        int mPage;

        changePageTask(int ipage) {
            mPage = ipage;
        }

        @Override
        protected void onPreExecute() {
            // The icon is swapped for an animation resource and started, and onPostExecute
            // restores the menu icon.
            mView.imgMenu.setImageResource(R.anim.progress_bg);
            AnimationDrawable frameAnimation = (AnimationDrawable) mView.imgMenu.getDrawable();
            frameAnimation.start();
        }

        protected Void doInBackground(Void... arg0) {
            getPageData(mPage, false);
            return null;
        }

        protected void onPostExecute(Void result) {
            mView.imgMenu.setImageResource(R.drawable.ic_menu);
            swapData(mPage);
        }
    }

    /**
     * Deletes the files listed in Globals.sItemPaths and their music rows in the background, then
     * reloads all pages; deleleItem must fill the list first.
     */
    private class DeleteTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            mView.imgMenu.setImageResource(R.anim.progress_bg);
            AnimationDrawable frameAnimation = (AnimationDrawable) mView.imgMenu.getDrawable();
            frameAnimation.start();
        }

        protected Void doInBackground(Void... arg0) {
            for (int i = 0; i < Globals.sItemPaths.size(); i++) {
                try {
                    FileUtils.deleteFiles(getApplicationContext(), new File(Globals.sItemPaths.get(i)));
                    // A NullPointerException is caught per path, so one failure does not stop the
                    // others.
                    Globals.getInstance().mDatabase.deleteFromTable(KeyUtils.MUSIC, Globals.sItemPaths.get(i));
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            mView.imgMenu.setImageResource(R.drawable.ic_menu);
            new TaskItem().execute();
        }
    }

    /**
     * Pushes the cached list of a page to its fragment and rebuilds its tab title from the page's
     * drill-down path and item count.
     */
    private void swapData(final int mPage) {
        String path = Utils.getStringPreferences(getApplicationContext(), KeyUtils.SAVE_PAGE + mPage);
        for (int i = 0; i < mView.mFragmentAdapter.getRegisteredFragmentCount(); i++) {
            PageFragment fragment = mView.mFragmentAdapter.getRegisteredFragment(i);
            // Only the fragment at index mPage is updated; the checkbox flag follows whether the
            // selection bar is showing.
            if (i == mPage) {
                if (mView.llSelect.getVisibility() == View.VISIBLE) {
                    fragment.swapData(getItems(mPage), true);
                } else {
                    fragment.swapData(getItems(mPage), false);
                }
                break;
            }
        }
        String tabTitle;
        // With no drill-down path the title is the base tab title; on folder pages the stored full
        // path is cut to its last segment.
        if (path.equals("")) {
            tabTitle = SampleFragmentPagerAdapter.TAB_TITLE[mPage];
        } else {
            if (Globals.getInstance().getType(mPage).equals(KeyUtils.FOLDER)) {
                path = new File(path).getName();
            }
            tabTitle = SampleFragmentPagerAdapter.TAB_TITLE[mPage] + "_" + path;
            // Titles over 25 characters are cut, so a 31 character title keeps its first 25
            // characters plus "...", and " (12)" is then added for 12 items.
            if (tabTitle.length() > 25) {
                tabTitle = tabTitle.substring(0, 25) + "...";
            }
        }
        mView.mFragmentAdapter.tabTitles[mPage] = tabTitle + " (" + getItems(mPage).size() + ")";
        mView.mFragmentAdapter.notifyDataSetChanged();
    }

    /**
     * Toggles hidden state by renaming: files get a ".hv" suffix, names already ending in ".hv" in
     * any case have ".hv" removed, and groups have every file inside them renamed. Then all pages
     * reload.
     */
    private void hide(ArrayList<ItemModel> arrayList) {
        for (int i = 0; i < arrayList.size(); i++) {
            if (!arrayList.get(i).mDir.toUpperCase().endsWith(".HV")) {
                if (arrayList.get(i).mMusicType == 0) {
                    FileUtils.renameFile(new File(arrayList.get(i).mDir), new File(arrayList.get(i).mDir + ".hv"));
                } else {
                    // Groups are expanded with the page now in view, which must be the page the
                    // entries came from.
                    ArrayList<ItemModel> items = getItems(mView.viewPager.getCurrentItem(), arrayList.get(i).mDir);
                    for (int j = 0; j < items.size(); j++) {
                        FileUtils.renameFile(new File(items.get(j).mDir), new File(items.get(j).mDir + ".hv"));
                    }
                }
            } else {
                // For example "/m/song.mp3.hv" becomes "/m/song.mp3".
                FileUtils.renameFile(new File(arrayList.get(i).mDir), new File(arrayList.get(i).mDir.replace(".hv", "")));
            }
        }
        new TaskItem().execute();
    }

    /**
     * A type 1 entry is a group, so all files found for it on the page are inserted; any other
     * type inserts the path alone.
     */
    private void addToPlaylist(String name, String path, int mPage, int musicType) {
        if (musicType != 1) {
            Globals.getInstance().mDatabase.insertPlaylist(name, path);
        } else {
            ArrayList<ItemModel> items = getItems(mPage, path);
            for (int i = 0; i < items.size(); i++) {
                Globals.getInstance().mDatabase.insertPlaylist(name, items.get(i).mDir);
            }
        }
    }

    /**
     * Deletes entries from a page. Outside page 0 the files themselves go: file entries by path,
     * group entries by every file of the group, whose style row is also removed. On page 0 only
     * playlist rows are removed. The list must not be empty, and its first entry's type decides
     * the handling for all.
     */
    private void deleleItem(ArrayList<ItemModel> arrayList, int mPage) {
        if (mPage != 0) {
            Globals.sItemPaths = new ArrayList<>();
            if (arrayList.get(0).mMusicType == 0 || arrayList.get(0).mMusicType == 2) {
                for (int i = 0; i < arrayList.size(); i++) {
                    Globals.sItemPaths.add(arrayList.get(i).mDir);
                }
            } else {
                for (int i = 0; i < arrayList.size(); i++) {
                    String name = arrayList.get(i).mDisplayName;
                    // CHANGE FOLDER NAME TO REAL NAME
                    if (mPage == 4) {
                        name = arrayList.get(i).mName;
                    }
                    // Page 4 queries by mName, the real folder path, not by the display name.
                    ArrayList<ItemModel> items = Globals.getInstance().mDatabase.getItemFromType(this, Globals.getInstance().getType(mPage), name, "");
                    Globals.getInstance().mDatabase.deleteStyle(Globals.getInstance().getType(mPage), name);
                    for (int j = 0; j < items.size(); j++) {
                        Globals.sItemPaths.add(items.get(j).mDir);
                    }
                }
            }
            // DeleteTask reads the paths gathered above and reloads every page when done; the
            // changePageTask below also redraws this page at once.
            new DeleteTask().execute();
        } else {
            for (int i = 0; i < arrayList.size(); i++) {
                if (arrayList.get(i).mMusicType == 0 || arrayList.get(i).mMusicType == 2) {
                    // A file is removed from the playlist now open on page 0, and a group entry
                    // removes the whole playlist via "ALL".
                    Globals.getInstance().mDatabase.deletePlaylist(Utils.getStringPreferences(getApplicationContext(), KeyUtils.SAVE_PAGE + mPage), arrayList.get(i).mDir);
                } else {
                    Globals.getInstance().mDatabase.deletePlaylist(arrayList.get(i).mDisplayName, "ALL");
                }
            }
        }
        new changePageTask(mPage).execute();
    }

    /**
     * Applies a new name to the entries in Globals.sItemPaths, which ends with the action keyword
     * and so is looped to size - 1. Folder entries are renamed on disk to the new name inside the
     * same parent before the database is updated.
     */
    private void rename(String table, String colimn, String result, int mPage) {
        String path = result;
        for (int i = 0; i < Globals.sItemPaths.size() - 1; i++) {
            if (table.equals(KeyUtils.FOLDER)) {
                // For example "/m/Old" with the name "New" becomes "/m/New".
                path = Globals.sItemPaths.get(i).substring(0, Globals.sItemPaths.get(i).lastIndexOf("/")) + "/" + path;
                FileUtils.renameFile(new File(Globals.sItemPaths.get(i)), new File(path));
            }
            if (table.equals(KeyUtils.PLAYLISTS)) {
                Globals.getInstance().mDatabase.updateRenamePlaylist(Globals.sItemPaths.get(i), path);
            } else Globals.getInstance().mDatabase.updateRename(KeyUtils.MUSIC, table, Globals.sItemPaths.get(i), colimn, path);
        }
        new changePageTask(mPage).execute();
    }

    /**
     * A page that was never loaded yields a new empty list that is not stored, so changes to it
     * are lost.
     */
    private ArrayList<ItemModel> getItems(int page) {
        return mItems.get(page, new ArrayList<>());
    }

    /**
     * Lists the files of the group named by path on a page: playlists use the playlist table,
     * other page types use the type query.
     */
    private ArrayList<ItemModel> getItems(int page, String path) {
        return Globals.getInstance().getType(page).equals(KeyUtils.FOLDER) ? Globals.getInstance().mDatabase.getItemFromType(this, Globals.getInstance().getType(page), path, "") : Globals.getInstance().getType(page).equals(KeyUtils.PLAYLISTS) ? Globals.getInstance().mDatabase.getPlaylist(this, path, "") : Globals.getInstance().mDatabase.getItemFromType(this, Globals.getInstance().getType(page), path, "");
    }

    /**
     * Back leaves selection mode first, then closes the drawer, and only then counts towards the
     * double-press exit.
     */
    @Override
    public void onBackPressed() {
        if (mView.llSelect.getVisibility() != View.GONE) {
            resetSelect(true, true);
        } else if (mView.drawer.isDrawerOpen(Gravity.START)) {
            mView.drawer.closeDrawer(Gravity.START);
        } else {
            // On the second press within two seconds the stored history path is reset and the
            // whole task is finished.
            if (doubleBackToExitPressedOnce) {
                Utils.setStringPref(getApplicationContext(), KeyUtils.HISTORY_PATH, KeyUtils.SDCARD_PATH);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    finishAffinity();
                } else {
                    super.onBackPressed();
                }
            }
            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this.getApplicationContext(), "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
            // Clears the flag after 2000 ms, so two presses further apart never exit.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }

    }

    /**
     * Records mNotiItem as played now and keeps the recents table near 15 entries by removing the
     * entry at index 15 from the table and the list, one per call, then redraws page 5.
     */
    private void refreshRecent() {
        Globals.getInstance().mDatabase.insertRecent(this, Globals.getInstance().mNotiItem.mDir, Calendar.getInstance().getTimeInMillis());
        ArrayList<ItemModel> mRecentData = Globals.getInstance().mDatabase.getRecents(this, mView.etName.getText().toString());
        if (mRecentData.size() > 15) {
            Globals.getInstance().mDatabase.deleteFromTable(KeyUtils.RECENTS, mRecentData.get(15).mDir);
            mRecentData.remove(15);
        }
        swapData(5);
    }

    /**
     * Second loading pass started by TaskItem: reloads every page with the file-system scan for
     * page 1 and redraws all tabs.
     */
    private class TaskBackgroundItem extends AsyncTask<Void, Void, Void> {
        int size = 0;

        @Override
        protected void onPreExecute() {
            size = mData.size();
        }

        protected Void doInBackground(Void... arg0) {
            for (int i = 0; i < mView.mFragmentAdapter.tabTitles.length; i++) {
                getPageData(i, true);
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            for (int i = 0; i < mView.mFragmentAdapter.tabTitles.length; i++) {
                swapData(i);
            }

            // REFRESH LIST
            if (mView.mFragmentAdapter.getRegisteredFragmentCount() == 0) {
                // If the pager has no registered fragments yet, the activity restarts itself
                // without animation so the lists can be shown.
                startActivity(getIntent());
                overridePendingTransition(0, 0);
                finish();
            }
        }
    }

    /**
     * Full reload of every page with the faster music query, then redraw of every tab, then the
     * file-system rescan.
     */
    private class TaskItem extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            mView.imgMenu.setImageResource(R.anim.progress_bg);
            AnimationDrawable frameAnimation = (AnimationDrawable) mView.imgMenu.getDrawable();
            frameAnimation.start();
        }

        protected Void doInBackground(Void... arg0) {

            for (int i = 0; i < mView.mFragmentAdapter.tabTitles.length; i++) {
                getPageData(i, false);
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            mView.imgMenu.setImageResource(R.drawable.ic_menu);
            for (int i = 0; i < mView.mFragmentAdapter.tabTitles.length; i++) {
                swapData(i);
            }
            // mData only becomes the current song list when the global list is still empty, so a
            // list already playing is not replaced.
            if (Globals.getInstance().getList().size() == 0) {
                Globals.getInstance().setCurSongs(mData);
            }
            new TaskBackgroundItem().execute();
        }
    }

    /**
     * Handles drawer items. The app-link entries start the named package if installed and
     * otherwise open its store listing; every item is reported as handled.
     */
    @SuppressLint({"RtlHardcoded", "StaticFieldLeak"})
    @Override
    public boolean onNavigationItemSelected(@NonNull final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.mnStreamNetwork:
                clickStreamNetwork();
                mView.drawer.closeDrawer(Gravity.START);
                break;
            case R.id.mnVoiceChanger:
                Intent intentVoice = getPackageManager().getLaunchIntentForPackage("com.pelvevex.voice.changer");
                if (intentVoice != null) {
                    startActivity(intentVoice);
                } else {
                    IntentUtils.openGooglePlay(getApplicationContext(), "com.pelvevex.voice.changer");
                }
                break;
            case R.id.mnMusicPlayer:
                Intent intentMusicPlayer = getPackageManager().getLaunchIntentForPackage("com.pelvevex.toeictest");
                if (intentMusicPlayer != null) {
                    startActivity(intentMusicPlayer);
                } else {
                    IntentUtils.openGooglePlay(getApplicationContext(), "com.pelvevex.toeictest");
                }
                break;
            case R.id.mnSingKaraoke:
                Intent intentKaraoke = getPackageManager().getLaunchIntentForPackage("com.pelvevex.karaokefull");
                if (intentKaraoke != null) {
                    startActivity(intentKaraoke);
                } else {
                    IntentUtils.openGooglePlay(getApplicationContext(), "com.pelvevex.karaokefull");
                }
                break;
            case R.id.mnFileManager:
                Intent intentFile = getPackageManager().getLaunchIntentForPackage("com.pelvevex.explorer");
                if (intentFile != null) {
                    startActivity(intentFile);
                } else {
                    IntentUtils.openGooglePlay(getApplicationContext(), "com.pelvevex.explorer");
                }
                break;
            case R.id.mnSwitchDisplayList:
                clickSwitchMenu();
                break;
            case R.id.mnDeleteAds:
                clickRemoveAds(false);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Flips the SAVE_LIST preference between 0 and 1 and reopens the library so the view is
     * rebuilt with the other layout.
     */
    private void clickSwitchMenu() {
        if (Utils.getIntPreferences(getApplicationContext(), KeyUtils.SAVE_LIST) == 0) {
            Utils.setIntPreferences(getApplicationContext(), KeyUtils.SAVE_LIST, 1);
        } else {
            Utils.setIntPreferences(getApplicationContext(), KeyUtils.SAVE_LIST, 0);
        }
        mView.imgMenu.setImageResource(R.drawable.ic_menu);
        ReplaceTo.libraryPage(this);
        finish();
    }

    /**
     * With isSuccess false it first checks existing purchases: an owner is sent back through the
     * splash page, and otherwise the method calls itself with true. That call starts the billing
     * flow for the package's ".removeads" item, whose result arrives in onActivityResult with
     * request code 1001.
     */
    private void clickRemoveAds(boolean isSuccess) {
        if (mService != null) {
            try {
                if (isSuccess) {
                    InterstitialUtils.mCurrentTime = System.currentTimeMillis();
                    RandomString gen = new RandomString(36);
                    // A random 36 character string is passed as the developer payload of the
                    // purchase.
                    Bundle buyIntentBundle = mService.getBuyIntent(3, getPackageName(), getPackageName() + ".removeads", "inapp", gen.nextString());
                    PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                    try {
                        startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), 0, 0, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (!isPurcharse()) {
                        clickRemoveAds(true);
                    } else {
                        ReplaceTo.splashPage(this);
                        finish();
                    }
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks the billing service for owned in-app items and returns true when the package's
     * ".removeads" item is among them. The answer is saved to IS_REMOVE_ADS only after a
     * successful call; any exception returns false and leaves the preference as it was. mService
     * must be bound.
     */
    private boolean isPurcharse() {
        boolean isPurcharse = false;
        try {
            Bundle ownedItems = mService.getPurchases(3, getPackageName(), "inapp", null);
            int response = ownedItems.getInt("RESPONSE_CODE");
            // Only response code 0, the billing API's OK value, is trusted to list purchases.
            if (response == 0) {
                ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                if (purchaseDataList != null) {
                    if (purchaseDataList.size() > 0) {
                        for (int i = 0; i < purchaseDataList.size(); i++) {
                            if (purchaseDataList.get(i).equals(getPackageName() + ".removeads")) {
                                isPurcharse = true;
                                break;
                            }
                        }
                    }
                }
            }
            Utils.setBooleanPreferences(getApplicationContext(), KeyUtils.IS_REMOVE_ADS, isPurcharse);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isPurcharse;
    }

    /**
     * Request 1001 is the purchase flow: if the returned purchase data parses as JSON with a
     * productId, ads are marked removed and the app restarts from the splash page. Request 9999
     * reloads every page when it returns a data URI.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 1001) {
                String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                try {
                    JSONObject jo = new JSONObject(purchaseData);
                    jo.getString("productId");
                    Toast.makeText(getApplicationContext(), "done!", Toast.LENGTH_LONG).show();
                    Utils.setBooleanPreferences(getApplicationContext(), KeyUtils.IS_REMOVE_ADS, true);
                    ReplaceTo.splashPage(this);
                    finish();
                } catch (JSONException e) {
                    Toast.makeText(getApplicationContext(), "Failed purchase!", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            } else if (requestCode == 9999) {
                if (data.getData() != null) {
                    new TaskItem().execute();
                }
            }
        }
    }

    /**
     * Runs every time the activity comes to the front: makes this the event listener again,
     * recreates the shared dialog helper, and loads and shows ads and the rating dialog.
     */
    @Override
    public void onResume() {
        mView.changeAds();
        Globals.sVD = new ViewDialog();
        InterfaceUtils.mListener = this;
        try {
            // Changing the system brightness mode can throw without the write-settings permission,
            // and that failure is ignored.
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        } catch (Exception e) {

        }
        InterstitialUtils.LoadInterstitial(getApplicationContext());
        InterstitialUtils.ShowInterstitial(this);
        ViewDialog.ratingDialog(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Sends the stop action to the media service unless background playback is switched off,
     * skipping API 26 and 27.
     */
    private void stopNotification() {
        if (!Utils.getBooleanPreferences(getApplicationContext(), KeyUtils.TURN_OFF_BACKGROUND_VIDEO)) {
            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O && Build.VERSION.SDK_INT != Build.VERSION_CODES.O_MR1) {
                Intent serviceIntent = new Intent(getApplicationContext(), MediaPlayerService.class);
                serviceIntent.setAction(MediaPlayerService.ACTION_STOP_FROM_ACTIVITY);
                ContextCompat.startForegroundService(getApplicationContext(), serviceIntent);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // UPDATE ADS STYLE FOR LANDSCAPE
        super.onConfigurationChanged(newConfig);
        mView.changeAds();
    }

    /**
     * The search debounce: when it runs out, the page in view reloads with the current search
     * text.
     */
    public class MyCountDownTimer extends CountDownTimer {
        MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            new changePageTask(mView.viewPager.getCurrentItem()).execute();
        }

        @Override
        public void onTick(long l) {
        }
    }

    /**
     * Opens the stream dialog pre-filled with the clipboard's first text item if there is one; its
     * STREAM_NETWORK answer is handled in eventCompleted.
     */
    private void clickStreamNetwork() {
        String curTextUrl = "";
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null && clipboard.hasPrimaryClip()) {
            ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
            if (item.getText() != null) {
                curTextUrl = item.getText().toString();
            }
        }
        mCustomDialog.showEditTextDialog(this, KeyUtils.STREAM_NETWORK, KeyUtils.STREAM_NETWORK, "Please enter a network URL:\n Example: http://www.network.com/video.mkv", curTextUrl, 0, 0);
    }

    /**
     * Replaces Globals.sItemPaths with the paths of the checked items on the CUR_PAGE page and
     * reports whether any were checked; the callers append the action keyword afterwards.
     */
    private boolean addItemPaths() {
        Globals.sItemPaths = new ArrayList<>();
        ArrayList<ItemModel> itemModels = getItems(Utils.getIntPreferences(getApplicationContext(), KeyUtils.CUR_PAGE));
        for (ItemModel itemModel : itemModels) {
            if (itemModel.mIsCheck) {
                Globals.sItemPaths.add(itemModel.mDir);
            }
        }
        return Globals.sItemPaths.size() > 0;
    }

    /**
     * Loads one page into mItems and, for the page in view, sets the global current song list. It
     * runs on background threads and filters every query by the search text. A stored drill-down
     * path for the page switches from its top-level list to the items of that group.
     */
    private void getPageData(int mPage, boolean isFileScan) {
        String path = Utils.getStringPreferences(getApplicationContext(), KeyUtils.SAVE_PAGE + mPage);
        ArrayList<ItemModel> arrayList = new ArrayList<>();
        // Top-level lists exist only for pages 0, 1, 4, 5 and 6; other pages without a drill-down
        // path get an empty list.
        if (path.equals("")) {
            // GET ALL ITEMS
            switch (mPage) {
                case 0:
                    arrayList = Globals.getInstance().mDatabase.getPlaylists(this, mView.etName.getText().toString());
                    break;
                case 1:
                    // The background pass scans the file system for page 1, and the first pass
                    // uses ExplorerUtils.getMusic.
                    if (isFileScan) {
                        arrayList = ExplorerUtils.getMusicFromFileSystem(this, mView.etName.getText().toString());
                    } else {
                        arrayList = ExplorerUtils.getMusic(getApplicationContext(), mView.etName.getText().toString());
                    }
                    break;
                case 4:
                    arrayList = Globals.getInstance().mDatabase.getMusicTypes(this, KeyUtils.FOLDER, mView.etName.getText().toString());
                    break;
                case 5:
                    arrayList = Globals.getInstance().mDatabase.getRecents(this, mView.etName.getText().toString());
                    break;
                case 6:
                    // CHECK HIDDEN
                    arrayList = Globals.getInstance().mDatabase.getMusics(this, mView.etName.getText().toString(), true);
                    break;

            }
        } else {
            // GET CONDITION
            if (mPage == 0) {
                arrayList = Globals.getInstance().mDatabase.getPlaylist(this, path, mView.etName.getText().toString());
            } else {
                arrayList = Globals.getInstance().mDatabase.getItemFromType(this, Globals.getInstance().getType(mPage), path, mView.etName.getText().toString());
            }
        }

        // The list is stored even when empty, replacing the page's previous list.
        mItems.put(mPage, arrayList);
        if (mView.viewPager.getCurrentItem() == mPage) {
            if (arrayList.size() > 0) {
                // A list of groups, where the first entry has type 1, is not playable, so mData
                // becomes the current songs instead.
                if (arrayList.get(0).mMusicType != 1) {
                    Globals.getInstance().setCurSongs(arrayList);
                } else {
                    Globals.getInstance().setCurSongs(mData);
                }
            } else {
                Globals.getInstance().setCurSongs(mData);
            }
        }
    }
}
