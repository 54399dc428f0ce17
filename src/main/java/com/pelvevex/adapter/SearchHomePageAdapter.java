/*
 * Shows home search shortcuts as tiles in a RecyclerView, one SearchHomePage holder per
 * SearchModel. The isWebView flag fixed at construction chooses the mode: in the web view no tile
 * can be deleted and a tap sends the entry's mHomePath. Otherwise every tile except the
 * ADD_HOME_SEARCH entry gets a delete button and a tap sends mSearchPath. The ADD_HOME_SEARCH
 * entry opens the add dialog instead of sending an event.
 */
package com.pelvevex.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.pelvevex.congancand.R;
import com.pelvevex.dialog.ViewDialog;
import com.pelvevex.libs.utils.InterfaceUtils;
import com.pelvevex.libs.utils.Utils;
import com.pelvevex.model.SearchModel;

import java.util.ArrayList;

public class SearchHomePageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Activity activity;
    /**
     * Held by reference, so changes to the caller's list appear after a notify call.
     */
    private final ArrayList<SearchModel> mList;
    private final boolean isWebView;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SearchHomePage screenHolder = (SearchHomePage) holder;
        screenHolder.setItem(mList.get(position));
    }

    // Create a new "row"
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflate the layout, instead of creating a new view
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.group_icon, parent, false);
        return new SearchHomePage(view);
    }

    // Basic "row" (reused)
    public class SearchHomePage extends RecyclerView.ViewHolder {
        private final TextView tvName;
        private final ImageView imgIcon;
        private final CardView cvMain;
        private final ImageView imgDelete;
        private final View mView;

        SearchHomePage(View v) {
            super(v);
            tvName = v.findViewById(R.id.tvName);
            imgIcon = v.findViewById(R.id.imgIcon);
            cvMain = v.findViewById(R.id.cvMain);
            imgDelete = v.findViewById(R.id.imgDelete);
            mView = v;
        }

        public void setItem(SearchModel item) {
            tvName.setText(item.mName);

            if (!isWebView) {
                // The ADD_HOME_SEARCH entry is the add tile, so it never offers deletion.
                if (item.mSearchPath.equals("ADD_HOME_SEARCH")) {
                    imgDelete.setVisibility(View.GONE);
                } else {
                    // Deletion is only requested here; the dialog receives the DELETE_HOME_SEARCH
                    // action and the entry's mSearchPath.
                    imgDelete.setOnClickListener(v -> ViewDialog.showConfirmDialog(activity, "DELETE_HOME_SEARCH", item.mSearchPath, "Delete " + item.mName, activity.getString(R.string.do_you_want_to_remove_this_default_search_site)));
                    imgDelete.setVisibility(View.VISIBLE);
                }
            } else {
                imgDelete.setVisibility(View.GONE);
            }

            // A value that Utils.getInt reads as 0 is loaded from the mIcon string itself; any
            // other value is loaded as that integer resource id.
            if (Utils.getInt(item.mIcon) == 0) {
                Glide.with(imgIcon.getContext())
                        .load(item.mIcon)
                        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
                        .into(imgIcon);
            } else {
                Glide.with(imgIcon.getContext())
                        .load(Utils.getInt(item.mIcon))
                        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
                        .into(imgIcon);
            }
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
            cvMain.setCardBackgroundColor(Color.parseColor(item.mColor));
            mView.setOnClickListener(v -> {
                // ViewDialog.hide_ads runs before either branch, for both the add tile and a
                // search entry.
                ViewDialog.hide_ads();
                if (item.mSearchPath.equals("ADD_HOME_SEARCH")) {
                    ViewDialog.showAddHomeSearch(activity);
                } else {
                    InterfaceUtils.sendEvent(new String[]{"HOME_SEARCH_NEW", isWebView ? item.mHomePath : item.mSearchPath});
                }
            });
        }
    }

    public SearchHomePageAdapter(Activity activity, ArrayList<SearchModel> list, boolean isWebview) {
        mList = list;
        isWebView = isWebview;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
