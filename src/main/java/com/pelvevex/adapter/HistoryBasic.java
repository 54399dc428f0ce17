/*
 * Compact history row: setItem writes the entry's name and formatted time, loads its icon, and
 * makes a tap send an OPEN_LINK event carrying the entry's mDir.
 */
package com.pelvevex.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvevex.congancand.R;
import com.pelvevex.libs.utils.InterfaceUtils;
import com.pelvevex.libs.utils.Utils;
import com.pelvevex.model.ItemModel;
import com.pelvevex.utils.ViewUtils;

class HistoryBasic extends RecyclerView.ViewHolder {
    private final View mView;
    private final TextView tvName;
    private final ImageView imgIcon;
    private final TextView tvTime;

    public HistoryBasic(View itemView) {
        super(itemView);
        tvName = itemView.findViewById(R.id.tvName);
        imgIcon = itemView.findViewById(R.id.imgIcon);
        tvTime = itemView.findViewById(R.id.tvTime);
        mView = itemView;

    }

    public void setItem(ItemModel item) {
        tvName.setText(item.mName);
        tvTime.setText(Utils.toDuration(Utils.getLong(item.mTime)));

        // Load image
        String path = "".equals(item.mType) ? item.mArtist : item.mType;
        // path holds mType and falls back to mArtist only when mType is exactly the empty string;
        // ic_web is passed as the drawable resource for the load.
        ViewUtils.loadImage(imgIcon, path, R.drawable.ic_web);
        // The listener is set again on each bind so a recycled row opens the link of its current
        // entry.
        mView.setOnClickListener(v -> {
            InterfaceUtils.sendEvent(new String[]{"OPEN_LINK", item.mDir});
        });
    }
}
