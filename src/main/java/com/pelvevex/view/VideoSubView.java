package com.pelvevex.view;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelvevex.congancand.R;
import com.pelvevex.libs.custom.CustomDialog;
import com.pelvevex.libs.utils.TouchEffectUtils;
import com.pelvevex.libs.utils.Utils;
import com.pelvevex.utils.KeyUtils;
import com.pelvevex.utils.ReplaceTo;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.interfaces.IVLCVout;

/**
 * Lists subtitle files beside a local video and shows them on the tvSubTitle overlay surface. Only
 * pos == 0 items get subtitles.
 */
public class VideoSubView implements View.OnClickListener {
    private final SurfaceView tvSubTitle;
    private final ImageView imgSub;
    private final Activity mActivity;
    private ArrayList<String> mAllSub;
    private String subPath;
    private SurfaceHolder mSubtitlesSurfaceHolder;

    VideoSubView(AppCompatActivity mActivity) {
        this.mActivity = mActivity;
        this.tvSubTitle = mActivity.findViewById(R.id.tvSubTitle);
        imgSub = mActivity.findViewById(R.id.imgSubTitle);
        TouchEffectUtils.attach(imgSub);
        imgSub.setOnClickListener(this);
    }

    public void addSlave(MediaPlayer mediaPlayer) {
        if (subPath != null && !subPath.equals("")) {
            // slave type 0 is a subtitle track
            mediaPlayer.addSlave(0, subPath, true);
        }
    }

    private void initHolder() {
        // Runs once, and only when a subtitle path exists. The media-overlay z-order stacks this
        // surface above the video surface.
        if ((subPath != null && !subPath.equals("") && mSubtitlesSurfaceHolder == null)) {
            mSubtitlesSurfaceHolder = tvSubTitle.getHolder();
            mSubtitlesSurfaceHolder.setFormat(PixelFormat.RGBA_8888);
            mSubtitlesSurfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
            tvSubTitle.setZOrderMediaOverlay(true);
        }
    }

    void setSubToMedia(IVLCVout vout) {
        // Needs initHolder to have run, so initSub must precede initVideo.
        if ((subPath != null && !subPath.equals("") && mSubtitlesSurfaceHolder != null)) {
            try {
                vout.setSubtitlesView(tvSubTitle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The icon becomes visible if the folder has any subtitle. It shows "on" only when the chosen
     * file exists.
     */
    public void initSub(String item, int pos) {
        mAllSub = getAllSub(item, pos);
        subPath = getSubPath(item, pos);
        if (mAllSub.size() > 0) {
            imgSub.setVisibility(View.VISIBLE);
        }
        if (subPath != null && new File(subPath).exists()) {
            imgSub.setImageResource(R.drawable.ic_sub_title_on);
        } else {
            imgSub.setImageResource(R.drawable.ic_sub_title);
        }
        initHolder();
    }

    void changeViewHolderSize(ViewGroup.LayoutParams lp, int videoWidth, int videoHeight) {
        if (mSubtitlesSurfaceHolder != null) {
            mSubtitlesSurfaceHolder.setFixedSize(videoWidth, videoHeight);
            tvSubTitle.setLayoutParams(lp);
            tvSubTitle.invalidate();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.equals(imgSub)) {
            ArrayList<String> mMenu = new ArrayList<>();
            for (int i = 0; i < mAllSub.size(); i++) {
                mMenu.add(new File(mAllSub.get(i)).getName());
            }
            // Last entry, whose index equals mAllSub.size(). changeSub maps that index to OFF_SUB.
            mMenu.add("Turn off Subtitle");
            CustomDialog.showListDialog(mActivity, "Select Subtitle", mMenu);
        }
    }

    private String getSubPath(String mLink, int pos) {
        // The stored value under "SUB"+link is "" when nothing is chosen, "OFF_SUB" when subtitles
        // are off, or a path. The folder is searched only when the stored path no longer exists.
        String sub = Utils.getStringPreferences(mActivity.getApplicationContext(), "SUB" + mLink);
        String subPath = "";
        String subFirstPath = "";
        if (pos == 0) {
            if (sub.equals("") || sub.equals("OFF_SUB")) {
                return "";
            } else if (!new File(sub).exists()) {
                try {
                    File folder = new File(Objects.requireNonNull(new File(mLink).getParent()));
                    String downloadFileName = new File(mLink).getName();
                    // The lowercase base name, e.g. "Movie.MKV" gives "movie". A name without a
                    // dot throws, and the method returns "".
                    downloadFileName = downloadFileName.substring(0, downloadFileName.lastIndexOf('.')).toLowerCase();
                    boolean isSubExist = false;
                    File[] listFile = folder.listFiles();
                    if (listFile != null) {
                        for (File tmpFile : listFile) {
                            for (String subl : KeyUtils.SUB_TITLE) {
                                if (tmpFile.getName().toLowerCase().endsWith(subl)) {
                                    // With exactly two folder entries, any subtitle is taken. With
                                    // more, a subtitle whose base name matches the video wins.
                                    // Otherwise the last non-matching subtitle seen is the
                                    // fallback.
                                    if (listFile.length == 2) {
                                        isSubExist = true;
                                        break;
                                    } else if (listFile.length > 2) {
                                        String sSubTitle = tmpFile.getName();
                                        try {
                                            sSubTitle = sSubTitle.substring(0, sSubTitle.lastIndexOf('.')).toLowerCase();
                                        } catch (Exception ignored) {
                                        }
                                        if (!sSubTitle.equals(downloadFileName)) {
                                            subFirstPath = tmpFile.getPath();
                                            continue;
                                        }
                                        isSubExist = true;
                                        break;
                                    }
                                }
                            }
                            if (isSubExist) {
                                subPath = tmpFile.getPath();
                                break;
                            }
                        }
                    }
                    if (subPath.equals("")) {
                        subPath = subFirstPath;
                    }
                    return subPath;
                } catch (Exception e) {
                    return "";
                }
            } else {
                return sub;
            }
        } else {
            return "";
        }
    }

    /**
     * Every file whose lowercase name ends in a SUB_TITLE suffix. The list is empty when pos != 0
     * or on error.
     */
    private ArrayList<String> getAllSub(String mLink, int pos) {
        ArrayList<String> mSub = new ArrayList<>();
        if (pos == 0) {
            try {
                File folder = new File(Objects.requireNonNull(new File(mLink).getParent()));
                File[] listFile = folder.listFiles();
                if (listFile != null) {
                    for (File tmpFile : listFile) {
                        for (String subl : KeyUtils.SUB_TITLE) {
                            if (tmpFile.getName().toLowerCase().endsWith(subl)) {
                                mSub.add(tmpFile.getPath());
                                break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mSub;
    }

    public void changeSub(int i, String title, String item) {
        // title holds the chosen index as a decimal string.
        int subIndex = Integer.parseInt(title);
        if (subIndex == mAllSub.size()) {
            Utils.setStringPreferences(mActivity.getApplicationContext(), "SUB" + item, "OFF_SUB");
        } else {
            subPath = mAllSub.get(subIndex);
            Utils.setStringPreferences(mActivity.getApplicationContext(), "SUB" + item, subPath);
        }
        // The saved position is reset, and the page reopens from list entry i so the new choice
        // loads from the start.
        Utils.setIntPreferences(mActivity.getApplicationContext(), item, 0);
        try {
            ReplaceTo.videoPage(mActivity.getApplicationContext(), item, i);
            mActivity.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
