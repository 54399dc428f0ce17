/*
 * Feeds the main page lists, mixing content rows drawn by GroupMainView with native ad rows marked
 * by an ItemModel whose mDir is "AD_LIST". getItemViewType maps marker items to type 0 and all
 * others to 1, and both onCreateViewHolder and onBindViewHolder branch on that type. Markers are
 * inserted into the list passed to the constructor, which the adapter shares with its caller,
 * while swap installs a new list as given.
 */
package com.pelvevex.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.futuremind.recyclerviewfastscroll.SectionTitleProvider;
import com.pelvevex.congancand.R;
import com.pelvevex.libs.utils.Utils;
import com.pelvevex.model.ItemModel;
import com.pelvevex.view.GroupMainView;

import java.util.ArrayList;

public class MainAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SectionTitleProvider {

    private final LayoutInflater mInflater;
    private final Activity mContext;
    private final int mPage;
    /**
     * Read by GroupMainView on each bind; PageFragment sets it directly before calling swap.
     */
    boolean mIsSelect;
    private ArrayList<ItemModel> mData;
    private int mStyleList;

    void swap(ArrayList<ItemModel> list) {
        // Reload list or grid style
        mStyleList = Utils.getIntPreferences(mContext.getApplicationContext(), "SAVE_LIST");
        mData = list;
        notifyDataSetChanged();
    }


    public MainAdapter(Activity context, ArrayList<ItemModel> list, int page) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
        mStyleList = Utils.getIntPreferences(context.getApplicationContext(), "SAVE_LIST");
        if (page == 100 || page == -2 || page == -1) {
            // These pages always use the list style
            mStyleList = 0;
        }
        mPage = page;
        mIsSelect = false;
        mData = list;
        // Ads are inserted for every page except -1 and 100, and the insertion changes the
        // caller's list in place.
        if (page != -1 && page != 100)
            addMoreAd(list);
    }

    /**
     * Add more ad in list
     */
    private void addMoreAd(ArrayList<ItemModel> list) {
        // Example: with 30 items the loop inserts markers at 0, 13 and 26, giving 33 rows with 12
        // content rows between ads. The extra i++ steps past the shifted item, and an index that
        // already holds a marker is skipped, so a second run over the same list adds none.
        for (int i = 0; i < list.size(); i++) {
            if (i % 13 == 0) {
                if (!"AD_LIST".equals(list.get(i).mDir)) {
                    ItemModel adItem = new ItemModel();
                    adItem.mDir = "AD_LIST";
                    list.add(i, adItem);
                    i++;
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != 0) {
            View view;
            try {
                if (mStyleList == 0) {
                    view = mInflater.inflate(R.layout.group_main, parent, false);
                } else {
                    view = mInflater.inflate(R.layout.group_main_grid, parent, false);
                }
            } catch (Exception | OutOfMemoryError e) {
                mContext.finish();
                view = mInflater.inflate(R.layout.group_text, parent, false);
            }
            return new GroupMainView(mContext, view);
        } else {
            View view = mInflater.inflate(R.layout.ad_native_main, parent, false);
            return new GroupNativeAdView(view, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) != 0) {
            GroupMainView v = (GroupMainView) holder;
            v.setItem(mData.get(position), position, mIsSelect, mData, mStyleList, mPage);
        } else {
            GroupNativeAdView v = (GroupNativeAdView) holder;
            v.setItem();
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (!"AD_LIST".equals(mData.get(position).mDir)) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public String getSectionTitle(int position) {
        try {
            // Takes the first character of mName, upper-cased; a null or empty name, or any
            // exception such as an out-of-range position, yields "#".
            String answer = mData.get(position).mName == null || mData.get(position).mName.isEmpty() ? "#" : mData.get(position).mName.substring(0, 1);
            return answer.toUpperCase();
        } catch (Exception e) {
            return "#";
        }
    }


}
