/*
 * Binds one media row of the next-video list: it fills the name, time and a secondary text, loads
 * a thumbnail with Glide, and sends a change-video event carrying the item's mDir when the card is
 * tapped. Items of type "Music" show mSize and album art through DetailUtils. All other items show
 * mArtist and load mDir directly as the image source.
 */
package com.pelvevex.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.pelvevex.congancand.R;
import com.pelvevex.libs.utils.InterfaceUtils;
import com.pelvevex.model.ItemModel;
import com.pelvevex.utils.DetailUtils;

class ChangeVideoView extends RecyclerView.ViewHolder {
    private final TextView tvName;
    private final TextView tvArtist;
    private final TextView tvDate;
    private final ImageView imgIcon;
    private final CardView cvMain;

    ChangeVideoView(View itemView) {
        super(itemView);
        tvName = itemView.findViewById(R.id.tvName);
        imgIcon = itemView.findViewById(R.id.imgIcon);
        tvDate = itemView.findViewById(R.id.tvDate);
        tvArtist = itemView.findViewById(R.id.tvArtist);
        cvMain = itemView.findViewById(R.id.cvMain);
    }

    public void setItem(ItemModel item) {
        tvName.setText(item.mName);
        tvDate.setText(item.mTime);
        if (item.mType.equals("Music")) {
            tvArtist.setText(item.mSize);
            // Clears any Glide request left on this recycled holder before the album art is
            // loaded, so a pending load from the row it showed before is cancelled.
            Glide.with(tvDate.getContext()).clear(imgIcon);
            DetailUtils.loadAudioAlbumImage(tvDate.getContext(), imgIcon, item.mDir, new RequestOptions().centerCrop()
                    .placeholder(R.drawable.ic_loading).error(R.drawable.ic_music_black)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC));
        } else {
            tvArtist.setText(item.mArtist);
            Glide.with(imgIcon.getContext()).load(item.mDir).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC)).into(imgIcon);
        }
        // The listener is replaced on every bind and captures this item's mDir, so a recycled card
        // sends the directory of the row it now shows.
        cvMain.setOnClickListener(view -> InterfaceUtils.sendVideoEvent(new String[]{"CHANGE_VIDEO", item.mDir}));
    }
}
