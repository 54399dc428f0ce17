/*
 * Keeps the app's local SQLite data: a Music table of scanned media files and stream entries, a
 * HISTORY_TABLE of visited items, and RECENTS and PLAYLISTS tables that point at those rows by id.
 * openOrCreateLocalDatabase has to run before anything else, because every method goes through the
 * one shared mLocalDatabase handle, and createTable builds the schema on a fresh file. Most reads
 * build SQL text with single quotes doubled, walk a Cursor, and turn each row into an ItemModel
 * through DetailUtils. The Music readers also delete rows whose local file has gone and leave out
 * rows whose ARTIST holds the marker written by deleteFileFake. History is trimmed by one oldest
 * row when an insert pushes it past 5000, and RECENTS is trimmed toward 150 entries.
 */
package com.pelvevex.data;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.pelvevex.congancand.R;
import com.pelvevex.libs.utils.Utils;
import com.pelvevex.model.ItemModel;
import com.pelvevex.model.SearchModel;
import com.pelvevex.utils.DetailUtils;
import com.pelvevex.utils.Globals;

import java.io.File;
import java.util.ArrayList;

public class Database {
    /**
     * Null until openOrCreateLocalDatabase succeeds. Methods that do not catch exceptions will
     * throw if it is still null; the others return their empty default.
     */
    private SQLiteDatabase mLocalDatabase = null;

    /**
     * Opens "video2.db" in app-private storage and creates the file if it is absent. Any exception
     * is swallowed, so on failure the field keeps its previous value.
     */
    public void openOrCreateLocalDatabase(Context context) {
        try {
            this.mLocalDatabase = context.openOrCreateDatabase("video2.db",
                    Context.MODE_PRIVATE, null);

        } catch (Exception e) {
        }

    }

    /**
     * All six CREATE TABLE statements share one try block. Plain CREATE TABLE fails when the table
     * already exists, so on an existing database the first statement throws and none of the later
     * ones run. Callers can use isDataExist to tell whether this is needed.
     */
    public void createTable() {
        try {
            String query = "CREATE TABLE ";
            query += "HISTORY_TABLE";
            // id is the primary key here, so inserting a duplicate id fails; insertHistory checks
            // isHistoryExist first. ROOT normally holds a host, and hideFileFake overwrites it
            // with the "hided" flag.
            query += " (id TEXT  PRIMARY KEY,name TEXT , ROOT TEXT , TIME LONG";

            query += " , ";
            query += "DATE DATE , ";
            query += "ICON TEXT , ";
            query += "IMAGE TEXT)";
            this.mLocalDatabase.execSQL(query);

            String favouriteQuery = "CREATE TABLE ";
            favouriteQuery += "favourite";
            favouriteQuery += " (id INTEGER ,path TEXT , name TEXT)";
            this.mLocalDatabase.execSQL(favouriteQuery);

            String musicQuery = "CREATE TABLE ";
            musicQuery += "Music";
            // Readers depend on this column order: getString(0) is id, the file path or stream
            // key, and getString(4) is FOLDER, which holds "Stream Network" for streamed entries.
            musicQuery += " (id TEXT ,name TEXT , DISPLAY_NAME TEXT , ARTIST TEXT";

            musicQuery += " , ";
            musicQuery += "FOLDER TEXT , ";
            musicQuery += "DURATION LONG ";
            musicQuery += ", ";
            musicQuery += "TIME LONG , ";
            musicQuery += "HIDE TEXT)";
            this.mLocalDatabase.execSQL(musicQuery);

            String recentsQuery = "CREATE TABLE ";
            recentsQuery += "RECENTS";
            // DURATION here is the ordering value for recents; getRecents sorts by it descending,
            // so larger values come first.
            recentsQuery += " (id TEXT ,DURATION LONG)";
            this.mLocalDatabase.execSQL(recentsQuery);

            String playlistsQuery = "CREATE TABLE ";
            playlistsQuery += "PLAYLISTS";
            // A playlist is just its rows: id holds the playlist name and name holds one track
            // path or history id, one row per track.
            playlistsQuery += " (id TEXT ,name TEXT)";
            this.mLocalDatabase.execSQL(playlistsQuery);

            String searchLinkQuery = "CREATE TABLE ";
            searchLinkQuery += "TABLE_SEARCH_LINK";
            searchLinkQuery += " (id TEXT ,name TEXT , ICON TEXT , path TEXT";
            searchLinkQuery += " , ";
            searchLinkQuery += "COLOR TEXT)";
            this.mLocalDatabase.execSQL(searchLinkQuery);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports only whether HISTORY_TABLE can be queried, not whether it has rows. An empty table
     * gives true, and a missing table makes the query throw and gives false.
     */
    public boolean isDataExist() {
        try {
            Cursor cursor = this.mLocalDatabase.rawQuery("SELECT * FROM HISTORY_TABLE", null);
            cursor.moveToFirst();
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * The arguments are swapped into the schema's meaning: the playlist name goes into id and the
     * track path into name. A pair that is already present is skipped, so adding a track twice
     * does not duplicate it.
     */
    public void insertPlaylist(String name, String path) {
        if(!isPlayListExist(name, path)) {

            ContentValues insertValues = new ContentValues();
            insertValues.put("id", name);
            insertValues.put("name", path);
            this.mLocalDatabase.insert("PLAYLISTS", null, insertValues);
        }
    }

    /**
     * Adds or refreshes one recent entry, then reloads the whole list to enforce the size limit.
     * Only one entry is removed per call.
     */
    public void insertRecent(Activity activity, String id, long duration) {
        ContentValues insertValues = new ContentValues();
        insertValues.put("DURATION", duration);
        // For an existing id only DURATION is rewritten. The id is put into the values only for
        // the insert.
        if (!isIdExist("RECENTS", id)) {
            insertValues.put("id", id);
            this.mLocalDatabase.insert("RECENTS", null, insertValues);

        } else {
            // Quotes are doubled so the id stays one SQL literal: "it's.mp4" becomes 'it''s.mp4'.
            this.mLocalDatabase.update("RECENTS", insertValues, "id = '" + id.replace("'", "''") + "'", null);
        }
        // An empty search matches every recent whose Music row still exists and is not marked
        // deleted. Recents whose Music row is missing are not in this list, so they are never
        // chosen for trimming.
        ArrayList<ItemModel> musicModels = getRecents(activity, "");
        if (musicModels.size() > 150) {
            // The list is sorted by DURATION descending, so index 150 is the 151st entry, the
            // lowest-ranked one once the count passes 150. Example: 151 entries → that row is
            // deleted → 150 left.
            Globals.getInstance().mDatabase.deleteFromTable("RECENTS", musicModels.get(150).mDir);
        }
    }

    /**
     * Does nothing when isIdExist says the id is present. That includes any path containing
     * "/.trashed-", so such files are never added, and a path already marked deleted is not
     * re-added by a rescan.
     */
    public void insertMusic(ItemModel musicModel) {
        if (!isIdExist("Music", musicModel.mDir)) {
            ContentValues insertValues = new ContentValues();
            insertValues.put("id", musicModel.mDir);
            insertValues.put("name", musicModel.mName);
            insertValues.put("DISPLAY_NAME", musicModel.mDisplayName);
            insertValues.put("ARTIST", musicModel.mArtist);
            // Type 2 marks a streamed entry. It gets the fixed FOLDER label that readers test, so
            // they skip the file-existence check for it.
            if (musicModel.mMusicType == 2) {
                insertValues.put("FOLDER", "Stream Network");
            } else {
                // For local files FOLDER is the parent directory: "/m/Old/a.mp4" gives "/m/Old".
                // updateRenameFolder and getMusicTypes("FOLDER") rely on this.
                insertValues.put("FOLDER", new File(musicModel.mDir).getParent());
            }
            insertValues.put("DURATION", Utils.getLong(musicModel.mTime));
            insertValues.put("TIME", musicModel.mSortDate);
            // An empty HIDE means visible; hideFileFake sets it to "hided".
            insertValues.put("HIDE", "");
            this.mLocalDatabase.insert("Music", null, insertValues);

        }
    }

    /**
     * Returns the video entries in Music whose display name contains the input, in the user's
     * chosen order. As a side effect it hard-deletes stale rows, and it deletes every video row
     * when the PLAY_VIDEO preference is off. Any exception ends the scan early and returns what
     * was collected so far.
     */
    public ArrayList<ItemModel> getVideos(Context context, String input, boolean isCheckItem) {
        String searchString = input.replace("'", "''");
        ArrayList<ItemModel> videos = new ArrayList<>();
        boolean isSupportVideo = Utils.getBooleanPreferences(context, "PLAY_VIDEO");
        try {
            // LIKE '%x%' matches x anywhere, and an empty input matches every non-NULL
            // DISPLAY_NAME. Under SQL NULL rules, rows with a NULL ARTIST also fail the <> test
            // and are left out, along with the deleted-marker rows.
            Cursor cursor = this.mLocalDatabase.rawQuery("SELECT * FROM Music where DISPLAY_NAME like '%" + searchString + "%' and ARTIST <>'dasdadasasd54ffvs' order by " + getSortKey(Utils.getIntPreferences(context, "SORT_BY_COLUMN")), null);
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                String result = cursor.getString(0);
                if (result != null) {
                    // Streamed entries have no local file, so only non-stream rows get the
                    // existence check.
                    if (!cursor.getString(4).equals("Stream Network")) {
                        if (!new File(result).exists()) {
                            deleteFromTable("Music", result);
                            // The cursor must be advanced before continue, because continue skips
                            // the moveToNext at the bottom of the loop. Without it the same row
                            // would be read again forever.
                            cursor.moveToNext();
                            continue;
                        }
                    }
                    ItemModel musicModel = DetailUtils.getItemsFromCursor(cursor, isCheckItem);
                    if (musicModel != null) {
                        // Any converted row whose mType is not "Music" is treated as a video.
                        if (!musicModel.mType.equals("Music")) {
                            if (!isSupportVideo) {
                                // With video playback off, the row is removed from the table
                                // rather than just left out of the result. Turning the preference
                                // back on does not restore it until the file is inserted again.
                                deleteFromTable("Music", result);
                            } else {
                                videos.add(musicModel);
                            }
                        }
                    }
                }
                cursor.moveToNext();
            }

            cursor.close();
        } catch (Exception ignored) {

        }
        return videos;
    }

    /**
     * Mirrors getVideos for audio. It keeps rows whose mType is "Music" when PLAY_AUDIO is on, and
     * deletes them from the table when it is off.
     */
    public ArrayList<ItemModel> getMusics(Context context, String input, boolean isCheckItem) {
        String searchString = input.replace("'", "''");
        ArrayList<ItemModel> musicModels = new ArrayList<>();
        boolean isSupportAudio = Utils.getBooleanPreferences(context, "PLAY_AUDIO");
        try {
            Cursor cursor = this.mLocalDatabase.rawQuery("SELECT * FROM Music where DISPLAY_NAME like '%" + searchString +
                    "%' and ARTIST <>'dasdadasasd54ffvs' order by " + getSortKey(Utils.getIntPreferences(context, "SORT_BY_COLUMN")), null);
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                String result = cursor.getString(0);
                if (result != null) {
                    if (!cursor.getString(4).equals("Stream Network")) {
                        if (!new File(result).exists()) {
                            deleteFromTable("Music", result);
                            cursor.moveToNext();
                            continue;
                        }
                    }
                    ItemModel musicModel = DetailUtils.getItemsFromCursor(cursor, isCheckItem);
                    if (musicModel != null) {
                        if (musicModel.mType.equals("Music")) {
                            if (!isSupportAudio) {
                                deleteFromTable("Music", result);
                            } else {
                                musicModels.add(musicModel);
                            }
                        }
                    }
                }
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception ignored) {

        }
        return musicModels;
    }

    /**
     * The join on id means a recent appears only while its Music row exists and is not marked
     * deleted, ordered by RECENTS.DURATION with the highest first. Only SQLiteException is caught:
     * it finishes the activity and returns the partial list, while any other exception reaches the
     * caller.
     */
    public ArrayList<ItemModel> getRecents(Activity activity, String searchInput) {
        String searchString = searchInput.replace("'", "''");
        ArrayList<ItemModel> musicModels = new ArrayList<>();
        try {
            Cursor cursor = this.mLocalDatabase.rawQuery("select m.* from RECENTS r,Music m where r.id=m.id and m.DISPLAY_NAME like '%" + searchString + "%' and m.ARTIST <>'dasdadasasd54ffvs' order by r.DURATION desc", null);
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                String result = cursor.getString(0);
                if (result != null) {
                    if (!cursor.getString(4).equals("Stream Network")) {
                        if (!new File(result).exists()) {
                            deleteFromTable("Music", result);
                            cursor.moveToNext();
                            continue;
                        }
                    }
                    // Recents are converted with isCheckItem false, and unlike getMusics they are
                    // not filtered by type or playback preferences.
                    ItemModel musicModel = DetailUtils.getItemsFromCursor(cursor, false);
                    if (musicModel != null) {
                        musicModels.add(musicModel);
                    }
                }
                cursor.moveToNext();
            }
            cursor.close();
        } catch (SQLiteException ignored) {
            activity.finish();
        }
        return musicModels;
    }

    /**
     * Builds one folder-like entry per playlist name. mSize holds the track-row count as text, and
     * mSubDir comes from loading that playlist's tracks, so each playlist costs one more
     * getPlaylist call.
     */
    public ArrayList<ItemModel> getPlaylists(Context context, String input) {
        String searchString = input.replace("'", "''");
        ArrayList<ItemModel> musicModels = new ArrayList<>();
        // group by id gives one row per playlist. count(id) counts PLAYLISTS rows, including
        // tracks whose Music row is gone: playlist "Road" with 3 rows gives mSize "3".
        String str = "select id, count(id)  from PLAYLISTS where id like '%" + searchString + "%' group by id order by id";
        try {
            Cursor cursor = this.mLocalDatabase.rawQuery(str, null);
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                ItemModel musicModel = new ItemModel();
                musicModel.mMusicType = 1;
                musicModel.mName = cursor.getString(0);
                musicModel.mDisplayName = cursor.getString(0);
                musicModel.mDir = musicModel.mDisplayName;
                musicModel.mSize = cursor.getString(1);
                musicModel.mImageId = R.drawable.ic_folder1;
                // An empty search loads every track. This also runs getPlaylist's stale-file
                // deletion on the Music table.
                ArrayList<ItemModel> playlistItems = getPlaylist(context, musicModel.mName, "");
                musicModel.mSubDir = DetailUtils.getSubDirPlaylist(playlistItems);
                musicModels.add(musicModel);
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return musicModels;
    }

    /**
     * Maps the SORT_BY_COLUMN preference to an ORDER BY clause. 0 and 1 both give newest TIME
     * first, 2 oldest first, 3 and 4 name ascending and descending, and 5 DURATION ascending. Any
     * other value, including negatives, falls back to name ascending. Example: 4 → "DISPLAY_NAME
     * desc".
     */
    private String getSortKey(int sortKey) {
        String sortBy;
        switch (sortKey) {
            case 0:
            case 1:
                sortBy = "TIME desc";
                break;
            case 2:
                sortBy = "TIME";
                break;
            case 3:
                sortBy = "DISPLAY_NAME";
                break;
            case 4:
                sortBy = "DISPLAY_NAME desc";
                break;
            case 5:
                sortBy = "DURATION";
                break;
            default:
                sortBy = "DISPLAY_NAME";
                break;
        }
        return sortBy;
    }

    /**
     * Loads the tracks of one playlist: first the Music rows linked by path, sorted by the user's
     * preference, then the history rows linked by id, newest first. The two parts are sorted
     * separately and joined, not merged.
     */
    public ArrayList<ItemModel> getPlaylist(Context context, String playlistName, String input) {
        ArrayList<ItemModel> musicModels = new ArrayList<>();
        String searchString = input.replace("'", "''");
        playlistName = playlistName.replace("'", "''");
        // The sort key is prefixed with the Music alias, so "TIME desc" becomes "m.TIME desc"
        // inside the join.
        String query = "select m.* from PLAYLISTS r,Music m where r.name=m.id and r.id = '" + playlistName + "' and m.DISPLAY_NAME like '%" + searchString + "%' and m.ARTIST <>'dasdadasasd54ffvs' order by m." + getSortKey(Utils.getIntPreferences(context, "SORT_BY_COLUMN"));
        try {
            Cursor cursor = this.mLocalDatabase.rawQuery(query, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String result = cursor.getString(0);
                if (result != null) {
                    if (!cursor.getString(4).equals("Stream Network")) {
                        if (!new File(result).exists()) {
                            deleteFromTable("Music", result);
                            cursor.moveToNext();
                            continue;
                        }
                    }
                    ItemModel musicModel = DetailUtils.getItemsFromCursor(cursor, false);
                    if (musicModel != null) {
                        musicModels.add(musicModel);
                    }
                }
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception ignored) {
        }
        // playlistName and searchString already have their quotes doubled here.
        // getPlaylistFromHistory uses them as given, and escaping them again would double the
        // quotes twice and stop matches.
        musicModels.addAll(getPlaylistFromHistory(playlistName, searchString));
        return musicModels;
    }

    /**
     * Expects both arguments already quote-escaped by the caller. It matches history rows in the
     * playlist whose name or id contains the input, newest TIME first.
     */
    private ArrayList<ItemModel> getPlaylistFromHistory(String playlistName, String input) {
        ArrayList<ItemModel> musicModels = new ArrayList<>();
        String query = "select m.* from PLAYLISTS r,HISTORY_TABLE m where r.name=m.id and r.id = '" + playlistName + "' and (m.name like '%" + input + "%' or m.id like '%" + input + "%') order by m.TIME desc";
        try {
            Cursor cursor = this.mLocalDatabase.rawQuery(query, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                ItemModel musicModel = DetailUtils.getHistoryItemFromCursor(cursor, false);
                musicModels.add(musicModel);
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception ignored) {

        }
        return musicModels;
    }

    /**
     * With a path, returns that row's model, or null when the row is absent or its local file is
     * gone, in which case the row is also deleted. With an empty path it scans every row ordered
     * by name descending, and each converted row overwrites the result, so the last row converted
     * wins.
     */
    public ItemModel getMusic(String path) {
        ItemModel musicModel = null;
        try {
            String query = "SELECT * FROM Music";
            if (!path.equals("")) {
                path = path.replace("'", "''");
                query += " where id = '" + path + "'";
            }
            query += " order by DISPLAY_NAME desc";
            Cursor cursor = this.mLocalDatabase.rawQuery(query, null);
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                String result = cursor.getString(0);
                if (result != null) {
                    if (!cursor.getString(4).equals("Stream Network")) {
                        if (!new File(result).exists()) {
                            deleteFromTable("Music", result);
                            cursor.moveToNext();
                            continue;
                        }
                    }
                    musicModel = DetailUtils.getItemsFromCursor(cursor, false);
                }
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return musicModel;
    }

    /**
     * Returns true when the first matching row's HIDE equals "hided". With an empty path, the
     * first row of the unfiltered table is the one checked. Errors and missing rows give false.
     */
    public boolean isHidedFile(String path) {
        try {
            String query = "SELECT HIDE FROM Music";
            if (!path.equals("")) {
                path = path.replace("'", "''");
                query += " where id = '" + path + "'";
            }
            Cursor cursor = this.mLocalDatabase.rawQuery(query, null);
            cursor.moveToFirst();

            // Only the first row is checked
            if (!cursor.isAfterLast()) {
                String result = cursor.getString(0);
                if (result != null) {
                    if (result.equals("hided")) {
                        cursor.close();
                        return true;
                    }
                }
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception ignored) {

        }
        return false;
    }

    /**
     * Lists Music rows where the column named by type equals value, such as type "FOLDER" and
     * value "/m/Old". type is inserted as a column identifier, not a literal. Only SQLiteException
     * is caught, so other exceptions reach the caller.
     */
    public ArrayList<ItemModel> getItemFromType(Context context, String type, String value, String input) {
        ArrayList<ItemModel> musicModels = new ArrayList<>();
        try {
            String searchString = input.replace("'", "''");
            String str = type.replace("'", "''");
            value = value.replace("'", "''");
            Cursor cursor = this.mLocalDatabase.rawQuery("select *  from Music where " + str + "='" + value + "' and DISPLAY_NAME like '%" + searchString + "%' and ARTIST <>'dasdadasasd54ffvs' order by " + getSortKey(Utils.getIntPreferences(context, "SORT_BY_COLUMN")), null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String result = cursor.getString(0);
                if (result != null) {
                    if (!cursor.getString(4).equals("Stream Network")) {
                        if (!new File(result).exists()) {
                            deleteFromTable("Music", result);
                            cursor.moveToNext();
                            continue;
                        }
                    }
                    ItemModel musicModel = DetailUtils.getItemsFromCursor(cursor, false);
                    if (musicModel != null) {
                        musicModels.add(musicModel);
                    }
                }
                cursor.moveToNext();
            }
            cursor.close();
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return musicModels;
    }

    /**
     * Groups Music by the column named in type and returns one folder-like entry per distinct
     * value, with its row count in mSize. Failure to run the query finishes the activity and
     * returns an empty list. Errors while reading the cursor are not caught.
     */
    public ArrayList<ItemModel> getMusicTypes(Activity activity, String type, String input) {
        String searchString = input.replace("'", "''");
        type = type.replace("'", "''");
        ArrayList<ItemModel> musicModels = new ArrayList<>();
        // For type "ARTIST" and empty input this reads "select ARTIST, count(ARTIST) from Music
        // where ARTIST like '%%' ... group by ARTIST order by ARTIST". NULL values fail the LIKE,
        // so they form no group.
        String query = "select " + type + ", count(" + type + ")  from Music where " + type + " like '%" + searchString + "%' and ARTIST <> 'dasdadasasd54ffvs' group by " + type + " order by " + type;
        Cursor cursor;
        try {
            cursor = this.mLocalDatabase.rawQuery(query, null);
        } catch (Exception e) {
            activity.finish();
            return musicModels;
        }
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            ItemModel musicModel = new ItemModel();
            musicModel.mMusicType = 1;
            musicModel.mName = cursor.getString(0);
            if (!type.equals("FOLDER")) {
                musicModel.mDisplayName = cursor.getString(0);
                musicModel.mDir = musicModel.mDisplayName;
            } else {
                // Folder groups show only the last path segment ("/m/Old" is shown as "Old") but
                // keep the full path in mDir for later lookups.
                musicModel.mDisplayName = (new File(cursor.getString(0))).getName();
                musicModel.mDir = musicModel.mName;
            }
            musicModel.mSize = cursor.getString(1);
            musicModel.mImageId = R.drawable.ic_folder1;
            // The HIDE preference is passed negated to DetailUtils.getSubDir.
            musicModel.mSubDir = DetailUtils.getSubDir(musicModel.mDir, !Utils.getBooleanPreferences(activity, "HIDE"));
            musicModels.add(musicModel);
            cursor.moveToNext();
        }
        cursor.close();
        return musicModels;
    }

    /**
     * True when the table has a row with this id. It is also true for any id containing
     * "/.trashed-" even when no row exists, so inserts skip such paths and updates treat them as
     * present. A query error, such as an unknown table, falls through to that path test.
     */
    public boolean isIdExist(String tableName, String id) {
        try {
            Cursor cursor = this.mLocalDatabase.rawQuery("SELECT * FROM " + tableName + " where id = '" + id.replace("'", "''") + "'", null);
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                cursor.close();

                return true;
            } else {
                cursor.close();
            }
        } catch (Exception ignored) {
        }

        if (id.contains("/.trashed-")) {
            return true;
        }

        return false;
    }

    /**
     * Matches on the exact pair, playlist name in id and track path in name, so the same track may
     * sit in several playlists. Errors count as not present.
     */
    private boolean isPlayListExist(String playlistName, String trackPath) {
        try {
            playlistName = playlistName.replace("'", "''");
            trackPath = trackPath.replace("'", "''");

            Cursor cursor = this.mLocalDatabase.rawQuery("SELECT * FROM PLAYLISTS where id = '" + playlistName + "' and name = '" + trackPath + "'", null);
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                cursor.close();
                return true;
            } else {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Hard-deletes every row with this id. Exceptions are not caught here, so callers inside the
     * reader loops rely on their own catch blocks.
     */
    public void deleteFromTable(String tableName, String id) {
        this.mLocalDatabase.delete(tableName, "id = '" + id.replace("'", "''") + "'", null);
    }

    /**
     * Marks a Music row deleted without removing it: ARTIST gets the marker value that most Music
     * queries exclude with ARTIST <>. getMusic and isHidedFile do not filter on it. Because the
     * row stays, insertMusic will not add the path again.
     */
    public void deleteFileFake(String path) {
        ContentValues insertValues = new ContentValues();
        insertValues.put("ARTIST", "dasdadasasd54ffvs");
        this.mLocalDatabase.update("Music", insertValues, "id = '" + path.replace("'", "''") + "'", null);
    }

    /**
     * History rows keep the hidden flag in ROOT and Music rows keep it in HIDE; the flag text is
     * "hided" in both. The row stays in place.
     */
    public void hideFileFake(String path, boolean isFromHistory) {
        ContentValues insertValues = new ContentValues();
        if (isFromHistory) {
            insertValues.put("ROOT", "hided");
            this.mLocalDatabase.update("HISTORY_TABLE", insertValues, "id = '" + path.replace("'", "''") + "'", null);
        } else {
            insertValues.put("HIDE", "hided");
            this.mLocalDatabase.update("Music", insertValues, "id = '" + path.replace("'", "''") + "'", null);
        }
    }

    public void unHideFileFake(String path, boolean isFromHistory) {
        ContentValues insertValues = new ContentValues();
        if (isFromHistory) {
            // Unhiding a history row writes the host derived from its path back into ROOT,
            // replacing the flag.
            insertValues.put("ROOT", Utils.getHost(path));
            this.mLocalDatabase.update("HISTORY_TABLE", insertValues, "id = '" + path.replace("'", "''") + "'", null);

        } else {
            // Clearing HIDE to the empty string is what isHidedFile and the readers treat as
            // visible.
            insertValues.put("HIDE", "");
            this.mLocalDatabase.update("Music", insertValues, "id = '" + path.replace("'", "''") + "'", null);
        }
    }

    /**
     * Every Music row whose column equals the value is deleted.
     */
    public void deleteStyle(String column, String value) {
        // column is inserted as an identifier and only value is quote-escaped. Exceptions such as
        // an unknown column are printed and swallowed, so the caller gets no signal that nothing
        // was deleted.
        try {
            this.mLocalDatabase.delete("Music", column + " = '" + value.replace("'", "''") + "'", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The reserved trackPath "ALL" deletes every row of the playlist. A track whose path is
     * literally "ALL" therefore cannot be removed on its own.
     */
    public void deletePlaylist(String playlistName, String trackPath) {
        String query = "id = '" + playlistName.replace("'", "''") + "' and name = '" + trackPath.replace("'", "''") + "'";
        if (trackPath.equals("ALL")) {
            query = "id = '" + playlistName.replace("'", "''") + "'";
        }
        this.mLocalDatabase.delete("PLAYLISTS", query, null);
    }

    /**
     * Sets one column on every row of the table where whereColumn equals whereValue. The new value
     * goes through ContentValues as a bound parameter, so it needs no escaping; only whereValue is
     * quoted by hand.
     */
    public void updateRename(String tableName, String whereColumn, String whereValue, String valueColumn, String value) {
        ContentValues insertValues = new ContentValues();
        insertValues.put(valueColumn, value);
        this.mLocalDatabase.update(tableName, insertValues, whereColumn + " = '" + whereValue.replace("'", "''") + "'", null);
    }

    /**
     * Moves the rows of the files under a renamed folder, sub-folders included, to the new path:
     * "/m/Old/a.mp4" in folder "/m/Old" becomes "/m/New/a.mp4" in "/m/New". Names and flags stay.
     */
    public void updateRenameFolder(String oldFolder, String newFolder) {
        // SQLite's substr is 1-based and counts characters, so the cut is measured in code points,
        // not UTF-16 units. For "/m/Old" (6 code points) cut is 7. The prefix test then compares
        // the first 7 characters with "/m/Old/", and the trailing slash keeps "/m/Older/x.mp4"
        // from matching. Old FOLDER values keep whatever follows the prefix: "/m/Old" becomes
        // "/m/New" and "/m/Old/sub" becomes "/m/New/sub".
        int cut = oldFolder.codePointCount(0, oldFolder.length()) + 1;
        this.mLocalDatabase.execSQL("UPDATE Music SET id = ? || substr(id, ?), FOLDER = ? || substr(FOLDER, ?) WHERE substr(id, 1, ?) = ?",
                new Object[]{newFolder, cut, newFolder, cut, cut, oldFolder + "/"});
    }

    /**
     * Renames a playlist by rewriting id on all its rows. If id_new already exists, the two
     * playlists' rows merge under that name.
     */
    public void updateRenamePlaylist(String id_old, String id_new) {
        ContentValues insertValues = new ContentValues();
        insertValues.put("id", id_new);
        this.mLocalDatabase.update("PLAYLISTS", insertValues, "id = '" + id_old.replace("'", "''") + "'", null);
    }

    /**
     * Updates only an existing row (or a "/.trashed-" path, which matches no row). It rewrites
     * names, ARTIST and DURATION. Writing ARTIST replaces a deleted marker, so a marked row
     * becomes visible again. FOLDER, TIME and HIDE are kept. Long.parseLong throws
     * NumberFormatException for a non-numeric mTime.
     */
    public void updateMusic(ItemModel mediaItem) {
        if (isIdExist("Music", mediaItem.mDir)) {
            ContentValues insertValues = new ContentValues();
            insertValues.put("id", mediaItem.mDir);
            insertValues.put("name", mediaItem.mName);
            insertValues.put("DISPLAY_NAME", mediaItem.mDisplayName);
            insertValues.put("ARTIST", mediaItem.mArtist);
            insertValues.put("DURATION", Long.parseLong(mediaItem.mTime));

            this.mLocalDatabase.update("Music", insertValues, "id = '" + mediaItem.mDir.replace("'", "''") + "'", null);
        }
    }

    /**
     * Sets one column, named by key, on an existing Music row; the value is bound through
     * ContentValues.
     */
    public void updateMusic(String id, String key, String value) {
        if (isIdExist("Music", id)) {
            ContentValues insertValues = new ContentValues();
            insertValues.put(key, value);

            this.mLocalDatabase.update("Music", insertValues, "id = '" + id.replace("'", "''") + "'", null);
        }
    }

    /**
     * Removes every row but keeps the table, so no createTable call is needed afterwards.
     */
    public void deleleTable(String tableName) {
        this.mLocalDatabase.delete(tableName, null, null);
    }

    /**
     * Sets one column of the history row with this id. Exceptions, such as an unknown column, are
     * printed and swallowed.
     */
    public void updateHistory(String path, String column, String value) {
        try {
            ContentValues insertValues = new ContentValues();
            insertValues.put(column, value);
            this.mLocalDatabase.update("HISTORY_TABLE", insertValues, "id = '" + path.replace("'", "''") + "'", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * New ids are inserted, with the model's display name stored as ROOT, its artist as ICON and
     * its type as IMAGE, and the table is then trimmed. Existing ids are refreshed only when
     * isUpdateTime is true; otherwise nothing changes.
     */
    public void insertHistory(ItemModel mediaItem, boolean isUpdateTime) {
        if (!isHistoryExist(mediaItem.mDir)) {
            ContentValues insertValues = new ContentValues();
            insertValues.put("id", mediaItem.mDir);
            insertValues.put("name", mediaItem.mName);
            insertValues.put("ROOT", mediaItem.mDisplayName);
            insertValues.put("TIME", mediaItem.mTime);
            insertValues.put("DATE", mediaItem.mDate);
            insertValues.put("ICON", mediaItem.mArtist);
            insertValues.put("IMAGE", mediaItem.mType);
            this.mLocalDatabase.insert("HISTORY_TABLE", null, insertValues);
            deleteHIstoryLimit();
        } else if (isUpdateTime) {
            // TIME is declared LONG, which gives it numeric affinity in SQLite, so a numeric
            // string such as "1700" is stored as a number and TIME ordering stays numeric.
            updateHistory(mediaItem.mDir, "TIME", mediaItem.mTime + "");

            updateHistory(mediaItem.mDir, "DATE", mediaItem.mDate);

            updateHistory(mediaItem.mDir, "name", mediaItem.mName);
        }
    }

    /**
     * Checked before insertHistory inserts, because the id primary key rejects a second row with
     * the same id. Errors count as absent.
     */
    private boolean isHistoryExist(String path) {
        try {
            Cursor cursor = this.mLocalDatabase.rawQuery("SELECT * FROM HISTORY_TABLE where id = '" + path.replace("'", "''") + "'", null);
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                cursor.close();
                return true;

            } else {
                cursor.close();
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * Returns "" both for a missing row and for a query error. tableName and colName are not escaped.
     */
    public String getRow(String tableName, String colName, String path) {
        // Reads the column by name from the first matching row. A NULL value returns null, unlike
        // the "" returned for a missing row.
        try {
            Cursor cursor = this.mLocalDatabase.rawQuery("SELECT " + colName + " FROM " + tableName + " where id = '" + path.replace("'", "''") + "'", null);
            cursor.moveToFirst();
            if (cursor.isAfterLast()) {
                cursor.close();
                return "";
            } else {
                String str = cursor.getString(cursor.getColumnIndex(colName));
                cursor.close();
                return str;
            }
        } catch (Exception ignored) {
            return "";
        }
    }

    /**
     * ORDER BY RANDOM() LIMIT 1 picks one row at random. Any exception during conversion leaves
     * the result null.
     */
    public ItemModel getRandomHistoryItem() {
        ItemModel musicModel = null;
        try {
            Cursor cursor = this.mLocalDatabase.rawQuery("SELECT * FROM HISTORY_TABLE  order by RANDOM() LIMIT 1", null);
            if (cursor != null) {
                cursor.moveToFirst();
                musicModel = DetailUtils.getHistoryItemFromCursor(cursor, false);
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return musicModel;
    }

    /**
     * Returns up to count history entries whose name or id contains siteName, newest first, split
     * by the hidden flag. isLoadHided true keeps only hidden entries and false only visible ones.
     * The limit is applied before the split: count 20 with 5 hidden among them returns 15 visible
     * entries.
     */
    public ArrayList<ItemModel> getHistoryList(String siteName, int count, boolean isCheckItem, boolean isLoadHided) {
        ArrayList<ItemModel> musicModels = new ArrayList<>();
        Cursor cursor;
        try {
            // count is concatenated into LIMIT. In SQLite a negative limit means no limit.
            cursor = this.mLocalDatabase.rawQuery("SELECT * FROM HISTORY_TABLE where name like '%" + siteName.replace("'", "''") + "%' or id like '%" + siteName.replace("'", "''") + "%' order by TIME desc limit " + count, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                try {
                    ItemModel musicModel = DetailUtils.getHistoryItemFromCursor(cursor, isCheckItem);
                    // && binds tighter than ||, so the flag is read from mDisplayName when
                    // isCheckItem is true and from mArtist when it is false.
                    if (isCheckItem && "hided".equals(musicModel.mDisplayName) || !isCheckItem && "hided".equals(musicModel.mArtist)) {
                        if (isLoadHided) {
                            musicModels.add(musicModel);
                        }
                    } else {
                        if (!isLoadHided) {
                            musicModels.add(musicModel);
                        }
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return musicModels;
    }

    /**
     * Returns null when no row has this id or on any error.
     */
    public ItemModel getHistoryItem(String path) {
        ItemModel musicModel = null;
        try {
            Cursor cursor = this.mLocalDatabase.rawQuery("SELECT * FROM HISTORY_TABLE where id = '" + path.replace("'", "''") + "'", null);
            if (cursor.moveToFirst()) {
                musicModel = DetailUtils.getHistoryItemFromCursor(cursor, false);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return musicModel;
    }

    /**
     * The site is reduced to its host after quote doubling, and every history id containing that
     * host anywhere is returned, newest first, up to 1000 entries.
     */
    public ArrayList<ItemModel> getHistoryWithRootSite(String site) {
        site = Utils.getHost(site.replace("'", "''"));
        ArrayList<ItemModel> musicModels = new ArrayList<>();
        try {
            Cursor cursor = this.mLocalDatabase.rawQuery("SELECT * FROM HISTORY_TABLE where id like '%" + site + "%' order by TIME desc limit 1000", null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                try {
                    ItemModel musicModel = DetailUtils.getHistoryItemFromCursor(cursor, true);
                    musicModels.add(musicModel);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return musicModels;
    }

    /**
     * Counts history ids that contain the path as a substring, not exact matches. Returns 0 on
     * error.
     */
    public int countHistoryItem(String path) {
        int i = 0;
        try {
            Cursor cursor = this.mLocalDatabase.rawQuery("SELECT count(*) FROM HISTORY_TABLE where id like '%" + path.replace("'", "''") + "%'", null);
            if (cursor.moveToFirst()) {
                i = cursor.getInt(0);
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return i;
    }

    /**
     * Reads no table. It turns each home search entry into a stream-type ItemModel (type 2,
     * "Stream Network"), with the home path as mDir, the search path as mName, the icon parsed
     * into mImageId and the current time as mSortDate.
     */
    public ArrayList<ItemModel> addMoreHistory() {

        ArrayList<SearchModel> searchModels = SearchData.getHomeSearch(false);

        ArrayList<ItemModel> musicModels = new ArrayList<>();
        for (SearchModel searchModel : searchModels) {
            ItemModel musicModel = new ItemModel();
            musicModel.mDir = searchModel.mHomePath;
            musicModel.mMusicType = 2;
            musicModel.mType = "Stream Network";
            musicModel.mIsDirectory = false;
            musicModel.mIsCheck = false;
            musicModel.mImageId = Utils.getInt(searchModel.mIcon);
            musicModel.mSize = "" + 1000;
            musicModel.mName = searchModel.mSearchPath;
            musicModel.mDisplayName = searchModel.mName;
            musicModel.mArtist = "";
            musicModel.mTime = "";
            musicModel.mSortDate = System.currentTimeMillis();
            musicModel.mHide = "";
            musicModels.add(musicModel);
        }
        return musicModels;

    }

    /**
     * Deletes the history row with this id. Exceptions are printed and swallowed.
     */
    public void deleteHistory(String path) {
        try {
            this.mLocalDatabase.delete("HISTORY_TABLE", "id = '" + path.replace("'", "''") + "'", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs after each history insert. When more than 5000 rows exist it deletes the single row
     * with the smallest TIME, so inserting one at a time keeps the table at 5000.
     */
    private void deleteHIstoryLimit() {
        try {
            Cursor cursor = this.mLocalDatabase.rawQuery("SELECT count(*) FROM HISTORY_TABLE", null);
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                int count = cursor.getInt(0);
                cursor.close();
                if (count > 5000) {
                    // SQLite identifiers are case-insensitive, so "time" here is the TIME column.
                    cursor = this.mLocalDatabase.rawQuery("Delete FROM HISTORY_TABLE where id in (select id from HISTORY_TABLE order by time limit 1)", null);
                    // rawQuery runs its statement only when the cursor is first moved, so
                    // moveToFirst is what actually executes this DELETE; without it no row would
                    // be removed.
                    cursor.moveToFirst();
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns only the ids of matching history rows, newest first, capped by count as in
     * getHistoryList.
     */
    public ArrayList<String> getHistorySearch(String siteName, int count) {
        ArrayList<String> arrayList = new ArrayList<>();
        try {
            Cursor cursor = this.mLocalDatabase.rawQuery("SELECT id FROM HISTORY_TABLE where id like '%" + siteName.replace("'", "''") + "%' order by TIME desc limit " + count, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                try {
                    arrayList.add(cursor.getString(cursor.getColumnIndex("id")));
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return arrayList;
    }

    /**
     * Builds a search entry from the history row with the latest TIME, using its id as both search
     * path and home path and a fixed black color. Returns null when the table is empty; LIMIT 1
     * means the loop runs at most once.
     */
    public SearchModel getLastRowHistory() {
        SearchModel searchModel = null;
        Cursor cursor;
        try {
            cursor = this.mLocalDatabase.rawQuery("SELECT * FROM HISTORY_TABLE order by TIME desc limit 1", null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                try {
                    searchModel = new SearchModel();
                    searchModel.mSearchPath = cursor.getString(cursor.getColumnIndex("id"));
                    searchModel.mName = cursor.getString(cursor.getColumnIndex("name"));
                    searchModel.mHomePath = cursor.getString(cursor.getColumnIndex("id"));
                    searchModel.mIcon = cursor.getString(cursor.getColumnIndex("ICON"));
                    searchModel.mColor = "#000000";
                } catch (Exception e) {
                    e.printStackTrace();
                }
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return searchModel;
    }

    /**
     * Starts as true, so a missing row counts as empty. A NULL IMAGE makes equals throw before the
     * assignment, which also leaves true. Only a non-empty string gives false, and the finally
     * block closes the cursor on both paths.
     */
    public boolean isHistoryImageEmpty(String path) {
        boolean isImageEmpty = true;
        try {
            Cursor cursor = this.mLocalDatabase.rawQuery("SELECT IMAGE FROM HISTORY_TABLE where id = '" + path.replace("'", "''") + "'", null);
            try {
                if (cursor.moveToFirst()) {
                    isImageEmpty = cursor.getString(0).equals("");
                }
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isImageEmpty;
    }

    /**
     * Exposes the shared handle itself, so work done through it affects every method here that
     * uses the same instance.
     */
    public SQLiteDatabase getLocalDatabase() {
        return this.mLocalDatabase;
    }
}
