/*
 * Backs a ListView with a list of strings, one TextView row each. The adapter keeps the caller's
 * list itself rather than a copy, so size and items are read fresh on each call. Each item's
 * position doubles as its id.
 */
package com.pelvevex.libs.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvevex.ninexgenlibs.R;

import java.util.ArrayList;

public class TextAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<String> mData;

    public TextAdapter(Context context, ArrayList<String> data) {
        mContext = context;
        mData = data;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public String getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getDetail(convertView, getItem(position), position);
    }

    /**
     * A new row inflates group_text once and caches its TextView in a Holder tag. A recycled
     * convertView skips inflation and lookup, so only setText runs.
     */
    private View getDetail(View convertView, String data, int position) {
        Holder holder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.group_text, null);
            holder = new Holder();
            holder.mText = convertView.findViewById(R.id.tvTitle);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.mText.setText(data);
        return convertView;
    }
    class Holder {
        TextView mText;
    }
}
