/*
 * Full history row: setItem fills the name, display name, link text and formatted time from an
 * entry, loads two images, and makes a tap send an OPEN_LINK event with the entry's mDir.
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

class HistoryView extends RecyclerView.ViewHolder {
    private final View mView;
    private final TextView tvName;
    private final ImageView imgIcon;
    private final TextView tvLink;
    private final TextView tvRoot;
    private final TextView tvTime;
    private final ImageView imgImage;

    public HistoryView(View itemView) {
        super(itemView);
        tvName = itemView.findViewById(R.id.tvName);
        imgIcon = itemView.findViewById(R.id.imgIcon);
        tvLink = itemView.findViewById(R.id.tvLink);
        tvRoot = itemView.findViewById(R.id.tvRoot);
        tvTime = itemView.findViewById(R.id.tvTime);
        imgImage = itemView.findViewById(R.id.imgImage);
        mView = itemView;
    }

    public void setItem(ItemModel item) {
        tvName.setText(item.mName);
        tvRoot.setText(item.mDisplayName);
        tvTime.setText(Utils.toDuration(Utils.getLong(item.mTime)));
        tvLink.setText(item.mDir);
        // The small icon always comes from mArtist, with ic_home as the drawable resource
        // argument.
        ViewUtils.loadImage(imgIcon, item.mArtist, R.drawable.ic_home);
        // The large image prefers mType and uses mArtist only when mType is exactly empty, the
        // same rule HistoryBasic applies.
        String path = "".equals(item.mType) ? item.mArtist : item.mType;
        ViewUtils.loadImage(imgImage, path, R.drawable.ic_web);
        // Set again on each bind so recycled rows open their current entry.
        mView.setOnClickListener(v -> {
            InterfaceUtils.sendEvent(new String[]{"OPEN_LINK", item.mDir});
        });
    }
}
