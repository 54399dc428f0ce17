package com.pelvevex.view;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.pelvevex.congancand.R;
import com.pelvevex.libs.utils.TouchEffectUtils;
import com.pelvevex.model.ItemModel;
import com.pelvevex.utils.DetailUtils;
import com.pelvevex.utils.Globals;
import com.pelvevex.utils.ReplaceTo;
import com.pelvevex.utils.ViewUtils;

public class MainMiniPlayerView implements View.OnClickListener {
    private final Activity mActivity;
    private final CardView cvMiniPlayer;
    private final ImageView imgMain;
    private final TextView tvSongName;
    private final ImageView imgDelete;

    public MainMiniPlayerView(Activity activity) {
        this.mActivity = activity;
        cvMiniPlayer = activity.findViewById(R.id.cvMiniPlayer);
        imgMain = activity.findViewById(R.id.imgMain);
        imgDelete = activity.findViewById(R.id.imgDeletePlayer);
        tvSongName = activity.findViewById(R.id.tvSongName);

        this.imgDelete.setOnClickListener(this);
        this.cvMiniPlayer.setOnClickListener(this);

        TouchEffectUtils.attach(imgDelete);
        TouchEffectUtils.attach(cvMiniPlayer);
    }

    @Override
    public void onClick(View v) {
        if (v == this.imgDelete) {
            cvMiniPlayer.setVisibility(View.GONE);
            // Clearing the flag keeps initMiniPlay from showing the card again later.
            Globals.sIsShowMiniMainPlayer = false;
        } else if (v == this.cvMiniPlayer){
            // This is the same guard as initMiniPlay: only a saved item with a non-empty mDir,
            // while the flag is still set, opens the player. Otherwise the card just hides.
            if(Globals.getInstance().mNotiItem != null && Globals.getInstance().mNotiItem.mDir != null && !Globals.getInstance().mNotiItem.mDir.equals("") && Globals.sIsShowMiniMainPlayer){
                int pos = Globals.getInstance().getPos(Globals.getInstance().getList(), Globals.getInstance().mNotiItem.mDir);
                // When the current list (another tab) does not hold the item, the player gets no list
                // position and resolves the saved song with its folder as the queue.
                boolean listed = pos < Globals.getInstance().getList().size() && Globals.getInstance().getList().get(pos).mDir.equals(Globals.getInstance().mNotiItem.mDir);
                ReplaceTo.videoPage(mActivity.getApplicationContext(), Globals.getInstance().mNotiItem.mDir, listed ? getRealPos(pos) : -1);
            }else{
                cvMiniPlayer.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Maps a position in the shared list to its position in the player's list, which keeps only
     * type 0 entries that are not "AD_LIST", by counting the other entries at indices 0 through
     * pos inclusive. For example, in [song, AD_LIST, link, song] with pos 3, two entries are
     * skipped, so the result is 1. If pos is not below the list size, pos is returned unchanged.
     */
    public int getRealPos(int pos){
        int skippedCount = 0;
        if(pos < Globals.getInstance().getList().size()){
            for(int i = 0; i <= pos; i++){
                if(Globals.getInstance().getList().get(i).mMusicType != 0 || "AD_LIST".equals(Globals.getInstance().getList().get(i).mDir)){
                    skippedCount++;
                }
            }
        }

        return pos - skippedCount;
    }

    public void initMiniPlay() {
        ItemModel item = Globals.getInstance().mNotiItem;

        if(Globals.getInstance().mNotiItem != null && Globals.getInstance().mNotiItem.mDir != null && !Globals.getInstance().mNotiItem.mDir.equals("") && Globals.sIsShowMiniMainPlayer){
            cvMiniPlayer.setVisibility(View.VISIBLE);

            if (item.mType.equals("Music")) {
                tvSongName.setText(Globals.getInstance().mNotiItem.mName);
                DetailUtils.loadAudioAlbumImage(mActivity, imgMain, item.mDir, new RequestOptions().centerCrop().placeholder(R.drawable.ic_loading).error(R.drawable.ic_music).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC));
            } else {
                ViewUtils.loadImageCenterCrop(imgMain, item.mDir, R.drawable.bg);
                tvSongName.setText("");
            }

        }else{
            cvMiniPlayer.setVisibility(View.GONE);
        }
    }
}
