/*
 * Keeps the process-wide player state in a lazily created singleton: the database, the current
 * play list, the history of random picks and the notification item, with static flags beside it
 * for other screens to read. initData must run first, since it opens the database and creates the
 * list, the history and the path list. setCurSongs and setCurSongsSamePath replace the list and
 * clear the history. getNextPos walks the list either step by step or by random picks recorded in
 * mPastSongs.
 */
package com.pelvevex.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.pelvevex.adapter.SampleFragmentPagerAdapter;
import com.pelvevex.congancand.R;
import com.pelvevex.data.Database;
import com.pelvevex.dialog.ViewDialog;
import com.pelvevex.libs.utils.Utils;
import com.pelvevex.model.ItemModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class Globals {
    public static ViewDialog sVD;
    private static Globals mInstance;
    public static boolean isShowAd;
    public static boolean isMediaPlaying, isOnlinePage, sIsMainActivityOn;
    public static boolean sIsRefreshData, sIsShowMiniMainPlayer, sIsPickup;
    public static int sColor;
    public static Bitmap sIconBitmap;
    public Activity mPickActivity;
    public Database mDatabase;
    public ItemModel mNotiItem;
    public static ArrayList<String> sItemPaths;
    /**
     * Indices into mCurSongs already picked while RANDOM is 0, oldest first; getNextPos appends
     * and removes at the end, and replacing the list clears it.
     */
    public ArrayList<Integer> mPastSongs;
    private ArrayList<ItemModel> mCurSongs;
    static String sView;

    public static synchronized Globals getInstance() {
        if (mInstance == null) {
            mInstance = new Globals();
        }
        return mInstance;
    }

    /**
     * The database and the label arrays are set up only while no database exists. The list state
     * is rebuilt whenever the list is null or empty, and that rebuild also resets the history and
     * the notification item. An unset view preference falls back to Detail.
     */
    public static void initData(Context context) {
        if (getInstance().mDatabase == null) {
            getInstance().mDatabase = new Database();
            getInstance().mDatabase.openOrCreateLocalDatabase(context);

            SampleFragmentPagerAdapter.tabTitles = new String[]{
                    context.getString(R.string.playlist),
                    context.getString(R.string.video),
                    "MUSIC",
                    context.getString(R.string.web),
                    context.getString(R.string.folder),
                    context.getString(R.string.recent), context.getString(R.string.hidden),
                    context.getString(R.string.explorer)};
            SampleFragmentPagerAdapter.TAB_TITLE = new String[]{context.getString(R.string.playlist),
                    context.getString(R.string.video), "MUSIC", context.getString(R.string.web),
                    context.getString(R.string.folder),
                    context.getString(R.string.recent), context.getString(R.string.hidden),
                    context.getString(R.string.explorer)};
            KeyUtils.LINK_OPTION_LIST = new String[]{
                    context.getString(R.string.open),
                    context.getString(R.string.open_in_new_tab),
                    context.getString(R.string.copy_link_address),
                    context.getString(R.string.download_image),
                    context.getString(R.string.share).toUpperCase(),
                    context.getString(R.string.cancel)};
        }

        if (getInstance().mCurSongs == null || getInstance().mCurSongs.size() == 0) {
            getInstance().mCurSongs = new ArrayList<>();
            getInstance().mPastSongs = new ArrayList<>();
            sItemPaths = new ArrayList<>();
            getInstance().mNotiItem = new ItemModel();
            getInstance().mNotiItem.mDir = "";
            sView = Utils.getStringPreferences(context, "view");
            if (sView.equals("")) {
                sView = "Detail";
            }
        }
    }

    /**
     * The index order matches the tab title arrays set in initData; an index outside 0 to 7 gives
     * an empty string.
     */
    public String getType(int i) {
        switch (i) {
            case 0:
                return "PLAYLISTS";
            case 1:
                return "PLAY_SONG";
            case 2:
                return "Music";
            case 3:
                return "ONLINE";
            case 4:
                return "FOLDER";
            case 5:
                return "RECENTS";
            case 6:
                return "HIDE";
            case 7:
                return "EXPLORER";
        }

        return "";
    }

    /**
     * A null list, or one equal by List.equals to the current list, is ignored and the pick
     * history is kept. Otherwise the items are copied into a new list and the history is cleared.
     * mCurSongs must already exist, as initData or getList create it.
     */
    public void setCurSongs(ArrayList<ItemModel> songs) {
        if (songs == null || mCurSongs.equals(songs)) {
            return;
        }

        mPastSongs = new ArrayList<>();
        mCurSongs = new ArrayList<>();
        mCurSongs.addAll(songs);
    }

    public ArrayList<ItemModel> getList() {
        if (mCurSongs == null) {
            mCurSongs = new ArrayList<>();
        }
        return mCurSongs;
    }

    /**
     * Returns the first index whose mDir equals dir, or 0 for a null list or no match, so a miss
     * looks the same as the first item.
     */
    public int getPos(ArrayList<ItemModel> fileList, String dir) {
        if (fileList == null) {
            return 0;
        }

        for (int i = 0; i < fileList.size(); i++) {
            if (fileList.get(i).mDir.equals(dir)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * The TURN_OFF_BACKGROUND_VIDEO preference overrides everything else and makes this false.
     */
    public static boolean isItemExist(Context context) {
        if (Utils.getBooleanPreferences(context, "TURN_OFF_BACKGROUND_VIDEO")) {
            return false;
        }
        return getInstance().mNotiItem != null && getInstance().mNotiItem.mDir != null;
    }

    public static boolean isVideoPlayerPage() {
        return getInstance().mNotiItem != null && getInstance().mNotiItem.mMusicType != 2;
    }

    /**
     * With RANDOM 1 it steps by one and wraps: current 4 in a 5-item list going next gives 5,
     * which is out of range, so pos stays 0; going back from 0 gives -1, which wraps to 4. With
     * RANDOM 0 it uses the pick history. Any other value keeps current, and any exception leaves
     * the result 0.
     */
    public int getNextPos(ArrayList<ItemModel> list, Context context, boolean isNext, int current) {
        int pos = 0;

        try {
            if (Utils.getIntPreferences(context, "RANDOM") == 1) {
                if (isNext) {
                    current = current + 1;
                } else {
                    current = current - 1;
                }
            } else if (Utils.getIntPreferences(context, "RANDOM") == 0) {
                if (isNext) {
                    // Once the history covers the whole list, it is cleared so picks can
                    // continue.
                    if (mPastSongs.size() >= list.size()) {
                        mPastSongs = new ArrayList<>();
                    }
                    // Seeds the history with the notification item's index so the track that is
                    // playing is not picked again right away.
                    if (mPastSongs.size() == 0) {
                        mPastSongs.add(getPos(list, Globals.getInstance().mNotiItem.mDir));
                    }

                    current = Utils.getRandomWithExclusion(0, list.size(), mPastSongs);
                    if (current < list.size()) {
                        mPastSongs.add(current);
                    }
                } else if (mPastSongs.size() > 1) {
                    // Going back returns the entry before the last and drops the last one, e.g.
                    // history [3, 7, 1] yields 7 and becomes [3, 7]; with fewer than two entries
                    // current stays as passed.
                    current = mPastSongs.get(mPastSongs.size() - 2);
                    mPastSongs.remove(mPastSongs.size() - 1);
                }
            }

            if (current < list.size()) {
                pos = current;
            }
            if (current < 0) {
                if (list.size() > 0) {
                    pos = list.size() - 1;
                }
            }
        } catch (Exception e) {

        }

        return pos;
    }

    /**
     * Rebuilds the list from files in pathSong's parent directory whose DetailUtils type equals
     * TYPE; only VIDEOS and Music collect anything. Each match is first inserted into the database
     * and then read back, and files with no record are skipped. A path with no parent or a
     * directory that cannot be listed throws inside the try, leaving the list unchanged.
     */
    public void setCurSongsSamePath(String pathSong, String TYPE) {
        try {
            ArrayList<ItemModel> result = new ArrayList<>();
            File file = new File(pathSong);
            file = new File(Objects.requireNonNull(file.getParent()));
            for (File f : Objects.requireNonNull(file.listFiles())) {
                if (TYPE.equals("VIDEOS")
                        || TYPE.equals("Music")) {
                    if (DetailUtils.getType(f.getPath()).equals(TYPE)) {
                        DetailUtils.insertAudioDetails(f);
                        ItemModel item = Globals.getInstance().mDatabase.getMusic(f.getPath());
                        if (item != null) {
                            result.add(item);
                        }
                    }
                }
            }

            setCurSongs(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true if the permission is already granted. Otherwise it starts the system request
     * under code and returns false, and the answer arrives in the activity's
     * onRequestPermissionsResult.
     */
    public static boolean isGrandPermissions(Activity activity, String permission, int code) {
        List<String> permissions = new ArrayList<>(); // Permissions List.

        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED)
            permissions.add(permission);

        if (!permissions.isEmpty()) {
            ActivityCompat.requestPermissions(activity, permissions.toArray(new String[0]), code);
            return false;
        } else {
            return true;
        }
    }
}
