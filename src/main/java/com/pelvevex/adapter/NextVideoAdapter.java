/*
 * Feeds a RecyclerView with media rows mixed with native ad rows. The constructor builds its own
 * list with ad entries inserted. getItemViewType tells the two kinds apart by a fixed marker mDir,
 * and onCreateViewHolder and onBindViewHolder use that type to pick GroupNativeView or
 * ChangeVideoView. getRealPos maps a directory to its index in this mixed list.
 */
package com.pelvevex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvevex.congancand.R;
import com.pelvevex.model.ItemModel;

import java.util.ArrayList;

public class NextVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final LayoutInflater mInflater;
    private final ArrayList<ItemModel> mData;

    /**
     * Builds the display list. Rows with mMusicType 2 are dropped, and an ad row goes before each
     * kept item where keptCount % 7 == 2. Kept items k0..k9 give k0 k1 AD k2 … k8 AD k9. With fewer
     * than three kept items there are no ads.
     */
    public NextVideoAdapter(Context context, ArrayList<ItemModel> data) {
        this.mInflater = LayoutInflater.from(context);
        mData = new ArrayList<>();
        int keptCount = 0;
        for (int i = 0; i < data.size(); i++) {
            if(data.get(i).mMusicType != 2){
                if (keptCount % 7 == 2) {
                    ItemModel item = new ItemModel();
                    // Ad rows are otherwise blank ItemModels, marked only by this mDir.
                    // getItemViewType compares against the same string, so the two must stay
                    // identical.
                    item.mDir = "adasdasdasdasdasgftr5t";
                    mData.add(item);
                }
                keptCount++;
                mData.add(data.get(i));
            }
        }
    }


    /**
     * Positions count the inserted ad rows, so they differ from indexes in the input list. For
     * example, with rows k0 k1 AD k2, k2 is at 3, not 2. A dir that is not found yields 0, the
     * first row.
     */
    public int getRealPos(String dir) {
        for (int i = 0; i < mData.size(); i++)
            if (dir.equals(mData.get(i).mDir))
                return i;
        return 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View itemView = mInflater.inflate(R.layout.ad_change_video, parent, false);
            return new GroupNativeView(itemView, itemView.getContext().getString(R.string.ADMOB_NATIVE_CHANGE_VIDEO));
        } else {
            View itemView = mInflater.inflate(R.layout.group_next_video, parent, false);
            return new ChangeVideoView(itemView);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast relies on onCreateViewHolder having built this holder from the same view type
        // for this position.
        if (getItemViewType(position) != 0) {
            ((ChangeVideoView) holder).setItem(mData.get(position));
        } else {
            ((GroupNativeView) holder).setItem();
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (mData.get(position).mDir.equals("adasdasdasdasdasgftr5t"))
            return 0;
        else
            return 1;
    }
}
