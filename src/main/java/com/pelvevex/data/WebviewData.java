/*
 * Turns a WebView back/forward list into ItemModel entries, each holding the URL, title, host, and
 * the ICON and IMAGE values stored for that URL in HISTORY_TABLE.
 */
package com.pelvevex.data;

import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;

import com.pelvevex.libs.utils.Utils;
import com.pelvevex.model.ItemModel;
import com.pelvevex.utils.Globals;

import java.util.ArrayList;

public class WebviewData {
  public static ArrayList<ItemModel> getBackForwardList(WebBackForwardList items) {
    ArrayList<ItemModel> datas = new ArrayList<>();
    int backForwardSize = items.getSize();
    // Walks from the highest index down to 0, so that entry comes first. Both time fields get the
    // current time, not the visit time.
    for (int i = backForwardSize - 1; i >= 0; i--) {
      WebHistoryItem item = items.getItemAtIndex(i);
      ItemModel data = new ItemModel();
      data.mDir = item.getUrl();
      data.mName = item.getTitle();
      data.mDisplayName = Utils.getHost(data.mDir);
      data.mTime = System.currentTimeMillis() + "";
      data.mDate = System.currentTimeMillis() + "";
      data.mArtist = Globals.getInstance().mDatabase.getRow("HISTORY_TABLE",
          "ICON", data.mDir);
      data.mType = Globals.getInstance().mDatabase.getRow("HISTORY_TABLE", "IMAGE",
          data.mDir);
      datas.add(data);
    }
    return datas;
  }
}
