/*
 * Feeds a RecyclerView from a list of strings. It inflates one group_simple_text row per string
 * and binds the upper-cased string with the shared key, link, link type and image link. The holder
 * owns the click handling, so the adapter keeps no click state.
 */
package com.pelvevex.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvevex.congancand.R;

import java.util.List;

/**
 * Shows each string of mData as one row. mKey, mLink, mLinkType and imgLink are the same for every
 * row and go unchanged to each holder.
 */
public class SimpleTextAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<String> mData;
    private final String mLink, mKey, imgLink;
    private final int mLinkType;

    public SimpleTextAdapter(List<String> mData, String mLink, String mKey, int mLinkType, String imgLink) {
        this.mData = mData;
        this.mKey = mKey;
        this.mLink = mLink;
        this.mLinkType = mLinkType;
        this.imgLink = imgLink;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        return new SimpleTextView(layoutInflater.inflate(R.layout.group_simple_text, parent, false));
    }

    /**
     * The text is upper-cased here, before binding, so the holder compares and sends the
     * upper-cased form. The cast relies on every holder coming from onCreateViewHolder.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((SimpleTextView) holder).setItem(mData.get(position).toUpperCase(), mKey, mLink, mLinkType, imgLink);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }
}
