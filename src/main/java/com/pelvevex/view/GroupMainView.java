/*
 * Binds one ItemModel into a list row and wires the row's taps. setItem sets text visibility from
 * item.mMusicType, viewMode and typeFolder, fills the texts, and calls setIcon, which picks the
 * icon or a grid of up to four sub-folder thumbnails, shows the check mark and installs the row
 * click listener. Taps either toggle item.mIsCheck in selection mode, hand a picked path back, or
 * pass the position and typeFolder as string arrays to Globals.sVD or InterfaceUtils. Selection
 * state lives in the items and in the list passed to each bind, not in the holder.
 */
package com.pelvevex.view;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.pelvevex.congancand.R;
import com.pelvevex.libs.utils.IntentUtils;
import com.pelvevex.libs.utils.InterfaceUtils;
import com.pelvevex.libs.utils.TouchEffectUtils;
import com.pelvevex.libs.utils.Utils;
import com.pelvevex.model.ItemModel;
import com.pelvevex.utils.DetailUtils;
import com.pelvevex.utils.Globals;
import com.pelvevex.utils.OpenFileUtils;
import com.pelvevex.utils.ReplaceTo;
import com.pelvevex.utils.ViewUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Holds the views of one row, looked up once in the constructor and reused on every bind.
 */
public class GroupMainView extends RecyclerView.ViewHolder {

    private final TextView tvSize;
    private final TextView tvFolder;
    private final TextView tvFileSize;
    private final TextView tvTime;
    private final TextView tvName;
    private final TextView tvDate;
    private final View mView;
    private final ImageView imgOption;
    private final ImageView imgIcon;
    private final ImageView imgCheck;
    private final ImageView imgDir1;
    private final ImageView imgDir2;
    private final ImageView imgDir3;
    private final ImageView imgDir4;
    private final LinearLayout llDir;
    private final LinearLayout llDir2;

    /**
     * Used by click handlers for the option dialog, opening files and finishing the screen.
     */
    private final Activity mContext;

    public GroupMainView(Activity mContext, View itemView) {
        super(itemView);
        mView = itemView;
        this.mContext = mContext;
        tvName = itemView.findViewById(R.id.tvName);
        tvSize = itemView.findViewById(R.id.tvSize);
        tvDate = itemView.findViewById(R.id.tvDate);
        tvFolder = itemView.findViewById(R.id.tvFolder);
        tvFileSize = itemView.findViewById(R.id.tvFileSize);
        tvTime = itemView.findViewById(R.id.tvTime);
        imgOption = itemView.findViewById(R.id.imgOption);
        imgIcon = itemView.findViewById(R.id.imgIcon);
        imgCheck = itemView.findViewById(R.id.imgCheck);
        llDir = itemView.findViewById(R.id.llDir);
        llDir2 = itemView.findViewById(R.id.llDir2);
        imgDir1 = itemView.findViewById(R.id.imgDir1);
        imgDir2 = itemView.findViewById(R.id.imgDir2);
        imgDir3 = itemView.findViewById(R.id.imgDir3);
        imgDir4 = itemView.findViewById(R.id.imgDir4);
    }

    /**
     * Must run on every bind, since the listeners capture values from this call; a reused row is
     * only correct for its new position after the next setItem. Returns before touching anything
     * when item is null or the layout has no tvName.
     */
    public void setItem(final ItemModel item, int position, final boolean isCheck, final ArrayList<ItemModel> list,
                        int viewMode, int typeFolder) {
        if (tvName == null || item == null) {
            return;
        }

        // Items with mMusicType 1, and all rows when typeFolder is 100, show only name and tvSize.
        // viewMode 1 sets date, time and size but leaves folder and file size at whatever
        // visibility the reused row had; other viewMode values change nothing here.
        if (item.mMusicType != 1 && typeFolder != 100) {
            if (viewMode == 0) {
                tvDate.setVisibility(View.VISIBLE);
                tvFolder.setVisibility(View.VISIBLE);
                tvFileSize.setVisibility(View.VISIBLE);
                tvTime.setVisibility(View.VISIBLE);
                tvSize.setVisibility(View.VISIBLE);
            } else if (viewMode == 1) {
                tvDate.setVisibility(View.VISIBLE);
                tvTime.setVisibility(View.VISIBLE);
                tvSize.setVisibility(View.GONE);
            }
        } else {
            tvDate.setVisibility(View.GONE);
            tvFolder.setVisibility(View.GONE);
            tvFileSize.setVisibility(View.GONE);
            tvTime.setVisibility(View.GONE);
            tvSize.setVisibility(View.VISIBLE);
            tvName.setVisibility(View.VISIBLE);
        }

        // Option visibility is set again further down; those later rules win.
        if (typeFolder == 100) {
            imgOption.setVisibility(View.GONE);
        } else {
            imgOption.setVisibility(View.VISIBLE);
        }

        setIcon(item, position, isCheck, list, typeFolder);


        tvName.setText(item.mDisplayName);

        // The folder text is the parent folder's name of an existing file: "/storage/Music/a.mp3"
        // gives "Music", and a missing file leaves it empty.
        if (item.mMusicType != 1) {
            tvTime.setText(item.mTime);
            tvFolder.setText("");
            if (item.mDir != null && new File(item.mDir).exists()) {
                String folder = new File(item.mDir).getParent();
                if (folder != null) {
                    tvFolder.setText(new File(folder).getName());
                }
            }
            // Artists tagged "Stream Network" show that label as size and the rest as folder, so
            // "Radio (Stream Network)" becomes "Radio".
            if (item.mArtist != null && item.mArtist.contains("Stream Network")) {
                tvSize.setText("Stream Network");
                tvFolder.setText(item.mArtist.replace("(Stream Network)", "").trim());
                tvFileSize.setText("");
            } else if (item.mMusicType == 2) {
                tvSize.setText(item.mDir);
                tvFolder.setText(item.mArtist);
                tvFileSize.setText("");
            } else {
                tvSize.setText(item.mArtist);
                tvFileSize.setText(item.mSize);
            }
            tvDate.setText(Utils.toDuration(item.mSortDate));
        } else {
            // mMusicType 1 rows show only mSize as the second line.
            tvSize.setText(item.mSize);
        }

        TouchEffectUtils.attach(imgOption);


        // mMusicType 2 items whose mSize is "1000" get no option button and no long press; for
        // other rows typeFolder -1, -2 and 100 hide the option button.
        if (item.mMusicType == 2 && "1000".equals(item.mSize)) {
            imgOption.setVisibility(View.GONE);
            mView.setOnLongClickListener(null);
        } else {
            if (typeFolder == -1 || typeFolder == -2 || typeFolder == 100) {
                imgOption.setVisibility(View.GONE);
            } else {
                imgOption.setVisibility(View.VISIBLE);
                imgOption.setOnClickListener(v -> Globals.sVD.showOptionDialog(mContext, item, position, typeFolder));
            }

            // Long press flips the item's flag and broadcasts "EDIT_MUL_FILE"; the check image is
            // not changed here.
            mView.setOnLongClickListener(v -> {
                item.mIsCheck = !item.mIsCheck;
                InterfaceUtils.sendEvent(new String[]{"EDIT_MUL_FILE"});
                return true;
            });
        }
    }

    /**
     * The icon is chosen first and may be replaced by sub-folder previews; an Exception or
     * OutOfMemoryError there falls back to the generic file icon. The check mark and row click
     * listener are set afterwards, also after that fallback.
     */
    private void setIcon(ItemModel item, int position, final boolean isCheck, final ArrayList<ItemModel> list, int typeFolder) {
        try {
            // The plain file icon for typeFolder 6 is used only while the "HIDE" preference is
            // false.
            boolean isShowFile = !Utils.getBooleanPreferences(mView.getContext(), "HIDE");
            if (item.mMusicType == 0) {
                if (typeFolder == 6 && isShowFile) {
                    imgIcon.setImageResource(R.drawable.ic_file);
                } else {
                    imgIcon.setImageDrawable(null);
                    if (item.mType.equals("Music")) {
                        // Clearing first cancels a Glide load still pending for this view's
                        // previous item, so it cannot land in the reused view.
                        Glide.with(mView.getContext()).clear(imgIcon);
                        DetailUtils.loadAudioAlbumImage(mView.getContext(), imgIcon, item.mDir, new RequestOptions()
                                .centerCrop()
                                .placeholder(R.drawable.ic_loading)
                                .error(R.drawable.ic_music)
                                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC));
                    } else {
                        Glide.with(mView.getContext()).clear(imgIcon);
                        ViewUtils.loadImage(imgIcon, item.mDir, R.drawable.bg);
                    }
                }
            } else if (item.mMusicType == 2) {
                if (typeFolder == 6 && isShowFile) {
                    imgIcon.setImageResource(R.drawable.ic_file);
                } else {
                    // An mSize of "1000" takes the icon from mImageId; other items load mName as
                    // an image with R.drawable.ic_web as placeholder.
                    if ("1000".equals(item.mSize)) {
                        imgIcon.setImageResource(item.mImageId);
                    } else {
                        ViewUtils.loadImageCenterCrop(imgIcon, item.mName, R.drawable.ic_web);
                    }
                }
            } else {
                imgIcon.setImageResource(item.mImageId);
            }


            // One sub-folder entry replaces the main icon, with the folder icon when the database
            // marks it hidden; two or more show the grid and blank the main icon. With three
            // entries the second grid row shows imgDir3 and hides imgDir4; entries past the fourth
            // are not shown.
            if (item.mSubDir == null || item.mSubDir.size() == 0) {
                llDir.setVisibility(View.GONE);
            } else {
                if (item.mSubDir.size() == 1) {
                    llDir.setVisibility(View.GONE);
                    if (Globals.getInstance().mDatabase.isHidedFile(item.mSubDir.get(0))) {
                        imgIcon.setImageResource(R.drawable.ic_folder1);
                    } else {
                        ViewUtils.loadImage(imgIcon, item.mSubDir.get(0), 0);
                    }

                } else {
                    llDir.setVisibility(View.VISIBLE);
                    if (item.mSubDir.size() > 2) {
                        llDir2.setVisibility(View.VISIBLE);

                        imgDir4.setVisibility(View.GONE);
                        setSubFile(imgDir3, item.mSubDir.get(2));
                        if (item.mSubDir.size() > 3) {
                            imgDir4.setVisibility(View.VISIBLE);
                            setSubFile(imgDir4, item.mSubDir.get(3));
                        }

                    } else {
                        llDir2.setVisibility(View.GONE);
                    }

                    setSubFile(imgDir1, item.mSubDir.get(0));
                    setSubFile(imgDir2, item.mSubDir.get(1));
                    imgIcon.setImageDrawable(null);
                }
            }
        } catch (Exception | OutOfMemoryError e) {
            imgIcon.setImageResource(R.drawable.ic_file);
        }


        // Check marks appear only in selection mode and mirror item.mIsCheck.
        if (isCheck) {
            imgCheck.setVisibility(View.VISIBLE);
            if (item.mIsCheck) {
                imgCheck.setImageResource(R.drawable.ic_check);
            } else {
                imgCheck.setImageResource(R.drawable.ic_un_check);
            }
        } else {
            imgCheck.setVisibility(View.GONE);
        }

        if (typeFolder == -1 || typeFolder == -2) {
            // typeFolder -1 sends "CONFIRM_EXIT", opens item.mDir as a web page and finishes this
            // Activity; -2 only sends "CHANGE_VIDEO" with the path. Neither reads isCheck.
            if (typeFolder == -1) {
                mView.setOnClickListener(v -> {
                    InterfaceUtils.sendVideoEvent(new String[]{"CONFIRM_EXIT", "CONFIRM_EXIT"});
                    ReplaceTo.webViewPage(mContext, item.mDir);
                    mContext.finish();
                });
            } else {
                mView.setOnClickListener(v -> InterfaceUtils.sendVideoEvent(new String[]{"CHANGE_VIDEO", item.mDir}));
            }
        } else {
            mView.setOnClickListener(v -> {
                // A tap in selection mode flips the flag and image together and writes the item
                // back at position.
                if (isCheck) {
                    imgCheck.setVisibility(View.VISIBLE);
                    if (item.mIsCheck) {
                        imgCheck.setImageResource(R.drawable.ic_un_check);
                        item.mIsCheck = false;
                    } else {
                        imgCheck.setImageResource(R.drawable.ic_check);
                        item.mIsCheck = true;
                    }
                    list.set(position, item);
                } else {
                    try {
                        // In pick mode the flag is cleared first, item.mDir is handed back to
                        // mPickActivity, then the task's activities are finished and mPickActivity
                        // is cleared after backData has used it.
                        if (!Globals.sIsPickup) {
                            if (typeFolder == 100) {
                                // For typeFolder 100 the last row's display name is replaced with
                                // a fixed string before sending; other rows dismiss sVD's dialog
                                // first.
                                if (position == list.size() - 1) {
                                    item.mDisplayName = "Addddddddddd";
                                } else {
                                    Globals.sVD.mDialog.dismiss();
                                }
                                Globals.sVD.sendData(new String[]{"PLAYLISTS2", item.mDisplayName, typeFolder + ""});
                            } else if (item.mMusicType == 0 || item.mMusicType == 2) {
                                // Items typed "NONE" open as files; others make list the current
                                // song list and send "PLAY_SONG" with the position.
                                if ("NONE".equals(item.mType)) {
                                    OpenFileUtils.open(mContext, item.mDir);
                                } else {
                                    Globals.getInstance().setCurSongs(list);
                                    Globals.sVD.sendData(new String[]{"PLAY_SONG", position + "", typeFolder + ""});
                                }
                            } else if (item.mMusicType == 1) {
                                Globals.sVD.sendData(new String[]{"FOLDER", position + "", typeFolder + ""});
                            }
                        } else {
                            Globals.sIsPickup = false;
                            IntentUtils.backData(Globals.getInstance().mPickActivity, item.mDir);
                            mContext.finishAffinity();
                            Globals.getInstance().mPickActivity = null;
                        }
                    } catch (Exception e1) {
                        // Exceptions from these handlers are printed and the tap does nothing
                        // more.
                        e1.printStackTrace();
                    }
                }
            });
        }
    }

    private void setSubFile(ImageView img, String path) {
        // Sub-folder thumbnails load with no placeholder, since 0 is passed.
        ViewUtils.loadImage(img, path, 0);
    }
}
