/*
 * Keeps the home screen's search engine entries in the TABLE_SEARCH_LINK table of the shared local
 * database from Globals. The table is seeded from search_list on first read, and users can add or
 * delete entries later. Rows are keyed by their search URL prefix in the id column, and every
 * value put into SQL text has single quotes doubled first. A static in-memory tag list, separate
 * from the table, holds history rows with the newest at index 0; newTag pushes onto it and
 * closeTagList pops from it. The database methods catch and print their own exceptions.
 */
package com.pelvevex.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.pelvevex.congancand.R;
import com.pelvevex.libs.utils.Utils;
import com.pelvevex.model.SearchModel;
import com.pelvevex.utils.Globals;
import com.pelvevex.utils.ReplaceTo;

import java.util.ArrayList;

public class SearchData {

  /**
   * Null until getTagList first creates it; resetTagList replaces it with an empty list.
   */
  private static ArrayList<SearchModel> mTagList;
  // name, icon, search url prefix, home url, color
  private static final String[][] search_list = {
      {"Youtube", R.drawable.ic_youtube + "", "https://www.youtube.com/results?search_query=", "https://www.youtube.com", "#ff0000"},
      {"Google", R.drawable.ic_google + "", "https://www.google.com/search?q=", "https://www.google.com", "#4285f4"},
      {"Bing", R.drawable.ic_bing + "", "https://www.bing.com/search?q=", "https://www.bing.com", "#ffba00"},
      {"Facebook", R.drawable.ic_facebook + "", "https://www.facebook.com/search/top/?q=", "https://www.facebook.com", "#4267b2"},
      {"Tiktok", R.drawable.ic_tiktok + "", "https://www.tiktok.com/search?q=", "https://www.tiktok.com", "#000000"},
      {"Yahoo", R.drawable.ic_yahoo + "", "https://search.yahoo.com/search?p=", "https://search.yahoo.com", "#6001d2"},
      {"Baidu", R.drawable.ic_baidu + "", "https://www.baidu.com/s?wd=", "https://www.baidu.com", "#2932e1"},
      {"Yandex", R.drawable.ic_yandex + "", "https://yandex.com/search/?text=", "https://yandex.com", "#ff0000"},
      {"Twitter", R.drawable.ic_twitter + "", "https://twitter.com/search?q=", "https://twitter.com", "#1da1f2"},
      {"DuckDuckGo", R.drawable.ic_duckduckgo + "", "https://duckduckgo.com/?q=", "https://duckduckgo.com", "#de5833"},
  };

  /**
   * Maps columns by position: 0 to 4 become search path, name, icon, home path and color, so the
   * table's column order must match. On an error, the rows read so far are returned, possibly
   * none.
   */
  private static ArrayList<SearchModel> getHomeSearchList() {
    ArrayList<SearchModel> items = new ArrayList<>();
    try {
      SQLiteDatabase db = Globals.getInstance().mDatabase.getLocalDatabase();
      String sQL = "SELECT * FROM TABLE_SEARCH_LINK";
      Cursor mCursor =db.rawQuery(sQL, null);
      mCursor.moveToFirst();
      while (!mCursor.isAfterLast()) {
        SearchModel item = new SearchModel();
        item.mSearchPath = mCursor.getString(0);
        item.mName = mCursor.getString(1);
        item.mIcon = mCursor.getString(2);
        item.mHomePath = mCursor.getString(3);
        item.mColor = mCursor.getString(4);
        items.add(item);
        mCursor.moveToNext();
      }
      mCursor.close();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return items;
  }

  /**
   * Seeds the ten built-in engines when the table is empty, then re-reads so the result always
   * holds the stored rows. With reset false and a non-empty table, this is one plain read.
   */
  public static ArrayList<SearchModel> getHomeSearch(boolean reset) {
    ArrayList<SearchModel> items = getHomeSearchList();
    if (items.size() == 0) {
      insertHomeSearchDefault();
      items = getHomeSearchList();
    } else {
      updateHomeIcons(reset);
      // Read again after a reset, so the rows carry the icons just written.
      if (reset) items = getHomeSearchList();
    }
    return items;
  }

  /**
   * Looks up one entry by id, escaping quotes so that "it's" is sent as 'it''s'. A miss or a
   * database error yields a model built from the first search_list entry, so the result is never
   * null.
   */
  public static SearchModel getHomeSearchItem(String path) {
    SearchModel item = null;
    try {
      SQLiteDatabase db = Globals.getInstance().mDatabase.getLocalDatabase();
      String sQL = "SELECT * FROM TABLE_SEARCH_LINK"
          + " where id= '" + path.replace("'", "''") + "'";
      Cursor cursor =db.rawQuery(sQL, null);
      if (cursor.moveToFirst()) {
        item = new SearchModel();
        item.mSearchPath = cursor.getString(0);
        item.mName = cursor.getString(1);
        item.mIcon = cursor.getString(2);
        item.mHomePath = cursor.getString(3);
        item.mColor = cursor.getString(4);
      }
      cursor.close();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    if (item == null) {
      item = new SearchModel();
      item.mSearchPath = search_list[0][2];
      item.mName = search_list[0][0];
      item.mIcon = search_list[0][1];
      item.mHomePath = search_list[0][3];
      item.mColor = search_list[0][4];
    }
    return item;
  }

  /**
   * Built-in entries, matched by home URL, return at once. A user entry whose icon passes
   * Utils.isDigit takes the first HISTORY_TABLE ICON containing its home path, set on both the
   * model and its row. With no match, both stay unchanged.
   */
  public static void updateHomeIcon(SearchModel item) {
    for (String[] engine : search_list) {
      if (engine[3].equals(item.mHomePath)) {
        return;
      }
    }
    if (Utils.isDigit(item.mIcon)) {
      try {
        SQLiteDatabase db = Globals.getInstance().mDatabase.getLocalDatabase();
        String sQL = "SELECT ICON FROM HISTORY_TABLE"
            + " where ICON like '%" + item.mHomePath.replace("'", "''") + "%' limit 1";
        Cursor mCursor =db.rawQuery(sQL, null);
        String url = "";
        if (mCursor.moveToFirst()) {
          url = mCursor.getString(0);
        }
        mCursor.close();
        if (!url.equals("")) {
          item.mIcon = url;
          ContentValues values = new ContentValues();
          values.put("ICON", url);
          String path = item.mSearchPath.replace("'", "''");
          db.update("TABLE_SEARCH_LINK", values,
              "id = '" + path + "'", null);
        }
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
  }

  /**
   * Only acts on reset: it writes each built-in engine's resource-id icon back to the row whose id
   * is that engine's search prefix. User rows match no engine and keep their icons.
   */
  private static void updateHomeIcons(boolean reset) {
    if (reset) {
      try {
        SQLiteDatabase db = Globals.getInstance().mDatabase.getLocalDatabase();
        for (String[] engine : search_list) {
          String icon = engine[1];
          String path = engine[2];
          ContentValues values = new ContentValues();
          values.put("ICON", icon);
          String escapedPath = path.replace("'", "''");
          db.update("TABLE_SEARCH_LINK", values,
              "id = '" + escapedPath + "'", null);
        }
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
  }

  /**
   * insertHomeSearch catches its own errors, so one failed insert does not stop the rest.
   */
  public static void insertHomeSearchDefault() {
    try {
      for (String[] engine : search_list) {
        SearchModel search = new SearchModel();
        search.mSearchPath = engine[2];
        search.mName = engine[0];
        search.mIcon = engine[1];
        search.mHomePath = engine[3];
        search.mColor = engine[4];
        insertHomeSearch(search);
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * SQLiteDatabase.insert reports constraint failures by returning -1 rather than throwing.
   */
  public static void insertHomeSearch(SearchModel item) {
    try {
      SQLiteDatabase db = Globals.getInstance().mDatabase.getLocalDatabase();
      ContentValues initialValues = new ContentValues();
      initialValues.put("id", item.mSearchPath);
      initialValues.put("name", item.mName);
      initialValues.put("ICON", item.mIcon);
      initialValues.put("path", item.mHomePath);
      initialValues.put("COLOR", item.mColor);
      db.insert("TABLE_SEARCH_LINK", null, initialValues);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * A link whose id already exists only shows a long toast. New rows get the home drawable id as
   * their icon, which updateHomeIcon may later replace.
   */
  public static void addHomeSearch(Context mContext, String name, String link, String home) {
    try {
      if (!isSearchExit(link)) {
        SQLiteDatabase db = Globals.getInstance().mDatabase.getLocalDatabase();
        ContentValues initialValues = new ContentValues();
        initialValues.put("id", link);
        initialValues.put("name", name);
        initialValues.put("ICON", R.drawable.ic_home + "");
        initialValues.put("path", home);
        initialValues.put("COLOR", mContext.getString(R.color.colorAccent));
        db.insert("TABLE_SEARCH_LINK", null, initialValues);
      } else {
        Toast.makeText(mContext, mContext.getString(R.string.this_link_already_exists), Toast.LENGTH_LONG).show();
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public static void deleteRow(String path) {
    try {
      SQLiteDatabase db = Globals.getInstance().mDatabase.getLocalDatabase();
      String escapedPath = path.replace("'", "''");
      db.delete("TABLE_SEARCH_LINK", "id = '" + escapedPath + "'",
          null);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Any exception also gives false, so a database error lets addHomeSearch go on to insert.
   */
  public static boolean isSearchExit(String path) {
    try {
      SQLiteDatabase db = Globals.getInstance().mDatabase.getLocalDatabase();
      String sQL = "SELECT * FROM TABLE_SEARCH_LINK where id= '" + path.replace("'", "''") + "'";
      Cursor cursor =db.rawQuery(sQL, null);
      if (cursor.moveToFirst()) {
        cursor.close();
        return true;
      }
      cursor.close();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return false;
  }

  public static ArrayList<SearchModel> getTagList() {
    if (mTagList == null) {
      mTagList = new ArrayList<>();
    }
    return mTagList;
  }

  public static void resetTagList() {
    mTagList = new ArrayList<>();
  }

  /**
   * Moves the last history row to the front of the tags, removing an older tag with the same
   * search path so each path appears once. It then opens path, telling the page whether path
   * exactly equals some home entry's home URL. Example: tags [B, A] plus a new row A become [A,
   * B].
   */
  public static void newTag(Context mContext, String path) {
    SearchModel search = Globals.getInstance().mDatabase.getLastRowHistory();
    if (search != null) {
      for (SearchModel tag : getTagList()) {
        // getTagList has made mTagList non-null here. The break right after remove is needed,
        // because continuing a for-each after removing throws ConcurrentModificationException.
        if (tag.mSearchPath.equals(search.mSearchPath)) {
          mTagList.remove(tag);
          break;
        }
      }
      mTagList.add(0, search);
    }
    boolean isAddHome = false;
    for (SearchModel homeItem : getHomeSearchList()) {
      if (homeItem.mHomePath.equals(path)) {
        isAddHome = true;
        break;
      }
    }
    ReplaceTo.newWebViewPage(mContext, path, isAddHome);
  }
  /**
   * Pops the tag most recently pushed by newTag; a null or empty list is left as is.
   */
  public static void closeTagList() {
    if (mTagList != null && mTagList.size() > 0) {
      mTagList.remove(0);
    }
  }
}
