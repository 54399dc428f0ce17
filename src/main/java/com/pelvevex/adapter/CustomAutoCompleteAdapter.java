/*
 * Supplies suggestion rows for an autocomplete text field, keeping a current list that getCount,
 * getItem and getView read and a filter that replaces it. On its first pass the filter copies the
 * current list into dataListAllItems, and that first copy stays the source for every later search.
 * An empty prefix restores the whole copy, and any other prefix keeps entries that begin with it,
 * ignoring case. publishResults swaps the shown list and notifies the view.
 */
package com.pelvevex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pelvevex.congancand.R;

import java.util.ArrayList;
import java.util.List;

public class CustomAutoCompleteAdapter extends ArrayAdapter {

    private final int itemLayout;
    private final ListFilter listFilter = new ListFilter();
    private List<String> dataListAllItems;
    private ArrayList<String> dataList;

    public CustomAutoCompleteAdapter(Context context, int itemLayout, ArrayList<String> listData) {
        // The base class gets only the layout, not the data; the overridden getCount and getItem
        // read dataList instead.
        super(context, itemLayout);
        this.dataList = listData;
        this.itemLayout = itemLayout;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public String getItem(int position) {
        return dataList.get(position);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        String item = getItem(position);
        if (item != null) {
            // A fresh row is inflated on each call instead of reusing convertView, and the layout
            // must contain a TextView with id tvTitle.
            convertView = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
            TextView tvTitle = convertView.findViewById(R.id.tvTitle);
            tvTitle.setText(item);
        }
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return listFilter;
    }

    public class ListFilter extends Filter {
        private final Object lock = new Object();

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            if (dataListAllItems == null) {
                synchronized (lock) {
                    dataListAllItems = new ArrayList<>(dataList);
                }
            }

            if (prefix == null || prefix.length() == 0) {
                synchronized (lock) {
                    results.values = dataListAllItems;
                    results.count = dataListAllItems.size();
                }
            } else {
                // Example: typing "Ca" keeps "cat" and "Camera" but drops "Scan", since only the
                // start of each lowercased entry is compared.
                String searchStrLowerCase = prefix.toString().toLowerCase();

                ArrayList<String> matchValues = new ArrayList<>();

                for (String dataItem : dataListAllItems) {
                    if (dataItem.toLowerCase().startsWith(searchStrLowerCase)) {
                        matchValues.add(dataItem);
                    }
                }
                results.values = matchValues;
                results.count = matchValues.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            if (results.values != null) {
                // For an empty prefix this assigns the snapshot list itself, so dataList and
                // dataListAllItems then share one object.
                dataList = (ArrayList<String>) results.values;
            } else {
                dataList = new ArrayList<>();
            }
            // Zero matches invalidate the data set rather than reporting a change.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
