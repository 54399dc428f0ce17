/*
 * Finds subtitle files in the folder of a local video, picks one to show, and lets the user switch
 * between them. initSub must run first. It fills the file list, resolves the chosen path from the
 * "SUB"+item preference, sets the button icon and prepares the overlay holder. After that,
 * setSubToMedia hands the overlay to LibVLC and addSlave attaches the file. A click opens a list
 * dialog, and changeSub saves the choice and reopens the video page.
 */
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
 * Lists subtitle files beside a local video and shows them on the svSubTitle overlay surface. Only
 * pos == 0 items get subtitles.
 */
public class VideoSubView implements View.OnClickListener {
    private final SurfaceView svSubTitle;
    private final ImageView imgSub;
    private final Activity mActivity;
    /**
     * Null until initSub runs. The dialog entries and changeSub's index follow this list's order.
     */
    private ArrayList<String> mAllSub;
    /**
     * An empty string means no subtitle is chosen.
     */
    private String subPath;
    /**
     * Stays null unless initSub resolved a subtitle path; setSubToMedia and changeViewHolderSize
     * do nothing while it is null.
     */
    private SurfaceHolder mSubtitlesSurfaceHolder;

    VideoSubView(AppCompatActivity mActivity) {
        this.mActivity = mActivity;
        this.svSubTitle = mActivity.findViewById(R.id.tvSubTitle);
        imgSub = mActivity.findViewById(R.id.imgSubTitle);
        TouchEffectUtils.attach(imgSub);
        imgSub.setOnClickListener(this);
    }

    public void addSlave(MediaPlayer mediaPlayer) {
        // The last argument asks LibVLC to select the added track at once.
        if (subPath != null && !subPath.equals("")) {
            // slave type 0 is a subtitle track
            mediaPlayer.addSlave(0, subPath, true);
        }
    }

    private void initHolder() {
        // Runs only once per instance, because the holder is non-null afterwards.
        if ((subPath != null && !subPath.equals("") && mSubtitlesSurfaceHolder == null)) {
            mSubtitlesSurfaceHolder = svSubTitle.getHolder();
            mSubtitlesSurfaceHolder.setFormat(PixelFormat.RGBA_8888);
            // This second setFormat replaces the first, leaving a translucent surface.
            // setZOrderMediaOverlay stacks it above the video surface.
            mSubtitlesSurfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
            svSubTitle.setZOrderMediaOverlay(true);
        }
    }

    void setSubToMedia(IVLCVout vout) {
        // Acts only after initHolder has prepared the holder for a non-empty path.
        if ((subPath != null && !subPath.equals("") && mSubtitlesSurfaceHolder != null)) {
            try {
                vout.setSubtitlesView(svSubTitle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void initSub(String item, int pos) {
        mAllSub = getAllSub(item, pos);
        subPath = getSubPath(item, pos);
        // The button is only ever made visible here, never hidden.
        if (mAllSub.size() > 0) {
            imgSub.setVisibility(View.VISIBLE);
        }
        // The "on" icon shows only when the resolved file exists.
        if (subPath != null && new File(subPath).exists()) {
            imgSub.setImageResource(R.drawable.ic_sub_title_on);
        } else {
            imgSub.setImageResource(R.drawable.ic_sub_title);
        }
        initHolder();
    }

    void changeViewHolderSize(ViewGroup.LayoutParams lp, int videoWidth, int videoHeight) {
        if (mSubtitlesSurfaceHolder != null) {
            // The buffer is set to the video's pixel size, while lp sets the on-screen size.
            mSubtitlesSurfaceHolder.setFixedSize(videoWidth, videoHeight);
            svSubTitle.setLayoutParams(lp);
            svSubTitle.invalidate();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.equals(imgSub)) {
            // Each listed file gets one entry, then "Turn off Subtitle" at index mAllSub.size(),
            // which changeSub treats as off.
            ArrayList<String> menu = new ArrayList<>();
            for (int i = 0; i < mAllSub.size(); i++) {
                menu.add(new File(mAllSub.get(i)).getName());
            }
            menu.add("Turn off Subtitle");
            CustomDialog.showListDialog(mActivity, "Select Subtitle", menu);
        }
    }

    /**
     * Returns a saved path whose file exists. It returns "" when nothing is saved, when OFF_SUB is
     * saved, or when pos is not 0. Only a saved path that no longer exists starts a search of the
     * folder.
     */
    private String getSubPath(String link, int pos) {
        String sub = Utils.getStringPreferences(mActivity.getApplicationContext(), "SUB" + link);
        String subPath = "";
        String subFirstPath = "";
        if (pos == 0) {
            if (sub.equals("") || sub.equals("OFF_SUB")) {
                return "";
            } else if (!new File(sub).exists()) {
                try {
                    File folder = new File(Objects.requireNonNull(new File(link).getParent()));
                    String videoBaseName = new File(link).getName();
                    // "Movie.MKV" becomes "movie". A name with no dot throws, and the search
                    // returns "".
                    videoBaseName = videoBaseName.substring(0, videoBaseName.lastIndexOf('.')).toLowerCase();
                    boolean isSubExist = false;
                    File[] listFile = folder.listFiles();
                    if (listFile != null) {
                        for (File tmpFile : listFile) {
                            for (String suffix : KeyUtils.SUB_TITLE) {
                                if (tmpFile.getName().toLowerCase().endsWith(suffix)) {
                                    // In a folder of exactly two entries, any subtitle file is
                                    // taken without comparing names.
                                    if (listFile.length == 2) {
                                        isSubExist = true;
                                        break;
                                    } else if (listFile.length > 2) {
                                        String subBaseName = tmpFile.getName();
                                        try {
                                            subBaseName = subBaseName.substring(0, subBaseName.lastIndexOf('.')).toLowerCase();
                                        } catch (Exception ignored) {
                                        }
                                        if (!subBaseName.equals(videoBaseName)) {
                                            subFirstPath = tmpFile.getPath();
                                            // This continues with the next suffix for the same
                                            // file, and the fallback keeps the last non-matching
                                            // subtitle in listing order.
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
                    // With no match, the last non-matching subtitle is used, or "" if there was
                    // none.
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
     * Each file is added once, since the suffix loop breaks at the first match. pos other than 0
     * gives an empty list.
     */
    private ArrayList<String> getAllSub(String link, int pos) {
        ArrayList<String> subs = new ArrayList<>();
        if (pos == 0) {
            try {
                File folder = new File(Objects.requireNonNull(new File(link).getParent()));
                File[] listFile = folder.listFiles();
                if (listFile != null) {
                    for (File tmpFile : listFile) {
                        for (String suffix : KeyUtils.SUB_TITLE) {
                            if (tmpFile.getName().toLowerCase().endsWith(suffix)) {
                                subs.add(tmpFile.getPath());
                                break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return subs;
    }

    public void changeSub(int pos, String indexText, String item) {
        // indexText holds the chosen index as a decimal string.
        int subIndex = Integer.parseInt(indexText);
        // The index one past the last file is the off entry.
        if (subIndex == mAllSub.size()) {
            Utils.setStringPreferences(mActivity.getApplicationContext(), "SUB" + item, "OFF_SUB");
        } else {
            subPath = mAllSub.get(subIndex);
            Utils.setStringPreferences(mActivity.getApplicationContext(), "SUB" + item, subPath);
        }
        // The saved position is reset, and the page reopens from list entry pos so the new choice
        // loads from the start.
        Utils.setIntPreferences(mActivity.getApplicationContext(), item, 0);
        try {
            // Opens the video page from the application context and then finishes this activity.
            ReplaceTo.videoPage(mActivity.getApplicationContext(), item, pos);
            mActivity.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
