/*
 * Shows history entries, inflating the full HistoryView row or the compact HistoryBasic row for
 * every position according to a flag fixed at construction. swap replaces the whole list.
 * deletePos removes one entry from the database, keyed by its mDir, and from the list, and
 * animates only that removal.
 */
package com.pelvevex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvevex.congancand.R;
import com.pelvevex.model.ItemModel;
import com.pelvevex.utils.Globals;

import java.util.ArrayList;

public class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final LayoutInflater mInflater;
    private final boolean mIsHistoryBasic;
    private ArrayList<ItemModel> mData;

    public void swap(ArrayList<ItemModel> list) {
        mData = list;
        notifyDataSetChanged();
    }

    public HistoryAdapter(Context context, ArrayList<ItemModel> list, boolean isHistory) {
        mInflater = LayoutInflater.from(context);
        mData = list;
        mIsHistoryBasic = isHistory;
    }

    public void deletePos(int pos) {
        // A position at or past the end is ignored.
        if (pos < mData.size()) {
            Globals.getInstance().mDatabase.deleteHistory(mData.get(pos).mDir);
            mData.remove(pos);
            notifyItemRemoved(pos);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The viewType argument is not used; the layout depends only on the constructor flag, and
        // true selects the basic row.
        if (!mIsHistoryBasic) {
            View view = mInflater.inflate(R.layout.group_history, parent, false);
            return new HistoryView(view);
        } else {
            View view = mInflater.inflate(R.layout.group_history_basic, parent, false);
            return new HistoryBasic(view);
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!mIsHistoryBasic) {
            HistoryView v = (HistoryView) holder;
            v.setItem(mData.get(position));
        } else {
            HistoryBasic v = (HistoryBasic) holder;
            v.setItem(mData.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes each row its own view type, so a holder created for one
        // position is never recycled into another.
        return position;
    }
}
