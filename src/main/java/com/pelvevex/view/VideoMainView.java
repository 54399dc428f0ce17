/*
 * Runs the video player screen. The constructor inflates the layout, sets the window flags, binds
 * the widgets and sends most button clicks to one onClick. Callers then pass in an item through
 * initData, the video's pixel size through updateVideoSize and its duration through
 * initVideoTimeUi. The pixel size flows from updateVideoSize into changeOrientationVideo and
 * setHolderViewerSize, which size the SurfaceView according to the stored "VideoView" mode;
 * changeVideoScale and moveVideoFrame then zoom and shift that base size. Two Handlers time the
 * hiding of controls and status text, and initData must run before any method that reads mItem.
 */
package com.pelvevex.view;

import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.pelvevex.adapter.MainAdapter;
import com.pelvevex.congancand.R;
import com.pelvevex.dialog.ViewDialog;
import com.pelvevex.libs.utils.FileUtils;
import com.pelvevex.libs.utils.InterfaceUtils;
import com.pelvevex.libs.utils.TouchEffectUtils;
import com.pelvevex.libs.utils.Utils;
import com.pelvevex.model.ItemModel;
import com.pelvevex.utils.DetailUtils;
import com.pelvevex.utils.Globals;
import com.pelvevex.utils.KeyUtils;
import com.pelvevex.utils.ReplaceTo;

import java.util.ArrayList;

/**
 * Acts as its own click listener, so onClick tells buttons apart by comparing the clicked view
 * with the bound fields; the public fields can be read and changed by outside code.
 */
public class VideoMainView implements View.OnClickListener {
    /**
     * Toggled only by clickFullScreen. While false, orientation follows defaultOrient and rvMain
     * is shown; while true, orientation follows the shape of the video.
     */
    public boolean isFullScreen;
    private final AppCompatActivity mActivity;
    private ItemModel mItem;
    private final CardView cvUI;
    /**
     * This class never assigns it, and setHolderViewerSize does nothing while it is null.
     */
    public SurfaceHolder holderVideo;
    private final ImageView imgUI;
    public SurfaceView mVideoView;
    private final LinearLayout llTopBar;
    public final RecyclerView rvMain;
    private final RelativeLayout rlController;
    public RelativeLayout rlClick;
    public TextView tvTime;
    public SeekBar sbMain;
    private final TextView tvTotalTime;
    public TextView tvStatus;
    private final TextView tvDecoder;
    private final FrameLayout parentAds;
    private final ImageView imgFullScreen;
    public final ImageView imgBack;
    private final ImageView imgSwapScreen;
    private final ImageView imgRandom;
    private final ImageView imgRepeat;
    private final ImageView imgLock;
    private final ImageView imgLock2;
    public ImageView imgPre;
    public ImageView imgPlay;
    public ImageView imgNext;
    public ImageView imgScrop;
    public ProgressBar pbLoading;
    private final ImageView imgAudio;
    public LinearLayout llGuide;
    public TextView tvGotIt;
    private final TextView tvSlow;
    private final ImageView imgSlow;
    private final ImageView imgFast;
    private final TextView tvFast;
    public LinearLayout llBackward;
    public TextView tvBackwardTime;
    public LinearLayout llForward;
    public TextView tvForwardTime;

    /**
     * Base view size from the last setHolderViewerSize run; changeVideoScale multiplies it by
     * scalePercent and does nothing while either value is 0.
     */
    private int mDefaultVideoHeight;
    private int mDefaultVideoWidth;
    private final ImageView imgWeb;
    /**
     * Recomputed on every orientation request so that it is half (or, for a landscape device
     * outside fullscreen, a quarter) of the width that orientation will give.
     */
    public int screenWidthTouch;
    /**
     * Last orientation this class requested; setHolderViewerSize reads it to pick the portrait or
     * landscape layout, so it is set next to every setRequestedOrientation call.
     */
    private int mScreenOrientation;
    /**
     * Set by updateVideoSize; when no size can be found, width is stored as 1, and
     * setHolderViewerSize skips any width times height of at most 1.
     */
    public int mVideoHeight;
    public int mVideoWidth;
    /**
     * Zoom as a percentage of the base size, clamped to 20..1000 by changeVideoScale and reset to
     * 100 whenever setHolderViewerSize computes a new base.
     */
    private float scalePercent;
    public ScaleGestureDetector gestureScale;
    /**
     * Playback rate, reset to 1.0 for each item by initSpeed and stepped by changeSpeed.
     */
    private float speed;
    /**
     * Position given to initData; the decoder dialog passes it to ReplaceTo.videoPage along with
     * the item path.
     */
    private int mPos;
    /**
     * handler runs hideControls and handlerNotiText runs invisibleNotiText, each rescheduled by
     * visibleLayout.
     */
    private final Handler handler;
    private final Handler handlerNotiText;


    /**
     * When true, visibleLayout hides the bars and shows only imgLock2, whose click clears the
     * lock.
     */
    public boolean mIsLock;
    /**
     * saveX/saveY hold the offset committed after the last drag; moveX/moveY hold the raw touch
     * point where the current drag started.
     */
    private float saveX;
    private float saveY;
    private float moveX;
    private float moveY;
    /**
     * True from a pointer-down with more than two pointers until 200 ms after a pointer lifts.
     */
    public boolean isMoveVideo;
    /**
     * 100 when the DECODER preference is true (hardware), otherwise 300.
     */
    public int adTimeDefault;
    public VideoSubView mSubView;
    /**
     * Read once in the constructor; tapping tvGotIt writes the preference and hides the guide
     * directly, without changing this field.
     */
    private boolean isHideGuild;
    /**
     * Device orientation at construction; initOrientation goes back to it whenever fullscreen is
     * off.
     */
    private final int defaultOrient;
    /**
     * timeCount counts taps in the current seek burst and timeWard totals its seconds; hideWard
     * and a change of direction clear both.
     */
    private int timeCount;
    private int timeWard;
    /**
     * Set to true by changeVideoScale on every zoom step.
     */
    public boolean isScaling;

    public VideoMainView(AppCompatActivity activity) {
        mActivity = activity;
        // The layout must be set before the findViewById calls below, or they would find no views.
        mActivity.setContentView(R.layout.activity_video);
        // Hides the status bar and keeps the screen awake while this screen is shown.
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // From API 28 the window may draw into a display cutout on the short edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }

        // Gets every new surface layout from setHolderViewerSize through changeViewHolderSize.
        mSubView = new VideoSubView(mActivity);
        cvUI = activity.findViewById(R.id.cvUI);
        imgUI = activity.findViewById(R.id.imgUI);
        mVideoView = activity.findViewById(R.id.videoView);
        llTopBar = activity.findViewById(R.id.rlTopBar);
        rvMain = activity.findViewById(R.id.rvMain);
        rlController = activity.findViewById(R.id.rlController);
        rlClick = activity.findViewById(R.id.rlClick);
        tvTime = activity.findViewById(R.id.tvTime);
        sbMain = activity.findViewById(R.id.sbMain);
        tvTotalTime = activity.findViewById(R.id.tvTotalTime);
        tvStatus = activity.findViewById(R.id.tvStatus);
        tvDecoder = activity.findViewById(R.id.tvDecoder);

        parentAds = activity.findViewById(R.id.parentAds);
        imgFullScreen = activity.findViewById(R.id.imgFullScreen);
        imgBack = activity.findViewById(R.id.imgBack);
        imgSwapScreen = activity.findViewById(R.id.imgSwapScreen);
        imgRandom = activity.findViewById(R.id.imgRandom);
        imgRepeat = activity.findViewById(R.id.imgRepeat);

        imgLock = activity.findViewById(R.id.imgLock);
        imgLock2 = activity.findViewById(R.id.imgLock2);
        imgPre = activity.findViewById(R.id.imgPre);
        imgPlay = activity.findViewById(R.id.imgPlay);
        imgNext = activity.findViewById(R.id.imgNext);
        imgScrop = activity.findViewById(R.id.imgScrop);

        pbLoading = activity.findViewById(R.id.pbLoading);
        imgAudio = activity.findViewById(R.id.imgAudio);
        llGuide = activity.findViewById(R.id.llGuide);
        tvGotIt = activity.findViewById(R.id.tvGotIt);
        tvSlow = activity.findViewById(R.id.tvSlow);
        imgSlow = activity.findViewById(R.id.imgSlow);
        imgFast = activity.findViewById(R.id.imgFast);
        tvFast = activity.findViewById(R.id.tvFast);
        ImageView imgCam = activity.findViewById(R.id.imgCam);
        llBackward = activity.findViewById(R.id.llBackward);
        tvBackwardTime = activity.findViewById(R.id.tvBackwardTime);
        llForward = activity.findViewById(R.id.llForward);
        tvForwardTime = activity.findViewById(R.id.tvForwardTime);
        imgWeb = activity.findViewById(R.id.imgWeb);

        TouchEffectUtils.attach(imgBack);
        TouchEffectUtils.attach(imgFullScreen);
        TouchEffectUtils.attach(imgSwapScreen);

        TouchEffectUtils.attach(imgLock);
        TouchEffectUtils.attach(imgPre);
        TouchEffectUtils.attach(imgPlay);
        TouchEffectUtils.attach(imgNext);
        TouchEffectUtils.attach(imgScrop);
        TouchEffectUtils.attach(imgLock2);
        TouchEffectUtils.attach(tvDecoder);

        TouchEffectUtils.attach(imgRandom);
        TouchEffectUtils.attach(imgRepeat);
        TouchEffectUtils.attach(imgSlow);
        TouchEffectUtils.attach(imgFast);
        TouchEffectUtils.attach(imgWeb);

        // Each of these is handled in onClick; imgPre, imgPlay, imgNext and imgScrop get a touch
        // effect but no click listener here.
        imgLock.setOnClickListener(this);
        imgLock2.setOnClickListener(this);
        tvGotIt.setOnClickListener(this);
        imgSlow.setOnClickListener(this);
        imgFast.setOnClickListener(this);
        imgWeb.setOnClickListener(this);
        imgFullScreen.setOnClickListener(this);
        imgRepeat.setOnClickListener(this);
        imgRandom.setOnClickListener(this);
        imgRepeat.setOnClickListener(this);
        imgSwapScreen.setOnClickListener(this);
        tvDecoder.setOnClickListener(this);

        // Starting touch split at half the screen width, until an orientation request recomputes
        // it.
        screenWidthTouch = Utils.getScreenWidth(activity) / 2;
        handler = new Handler();
        // Hides the top bar, controller and ad area unless imgPlay's tag is Boolean true, and
        // hides the guide if it is visible or was dismissed before.
        hideControls = () -> {
            // Reduces to "tag is null or false"; a tag that is not a Boolean would throw
            // ClassCastException here.
            if ((imgPlay.getTag() != null && !(boolean) imgPlay.getTag()) || imgPlay.getTag() == null) {
                llTopBar.setVisibility(View.GONE);
                rlController.setVisibility(View.GONE);
                parentAds.setVisibility(View.GONE);
            }
            if (llGuide.getVisibility() == View.VISIBLE || isHideGuild) {
                llGuide.setVisibility(View.GONE);
            }
        };

        handlerNotiText = new Handler();
        // Clears and hides the status text, hides the unlock icon and, through hideWard, the seek
        // bubbles; visibleLayout schedules it one second after each call.
        invisibleNotiText = () -> {
            tvStatus.setText("");
            tvStatus.setTextColor(Color.WHITE);
            tvStatus.setVisibility(View.GONE);
            imgLock2.setVisibility(View.GONE);
            hideWard();
        };

        mIsLock = false;
        // Draws the random and repeat icons from the stored preferences.
        intSongRand();
        scalePercent = 100;
        // A true DECODER preference means hardware decoding, which matches the "HW" label set
        // below.
        if (Utils.getBooleanPreferences(activity.getApplicationContext(), "DECODER")) {
            adTimeDefault = 100;
        } else {
            adTimeDefault = 300;
        }

        tvDecoder.setText(Utils.getBooleanPreferences(activity.getApplicationContext(), "DECODER") ? "HW" : "SW");

        // The guide is shown on each launch until tvGotIt saves this preference.
        isHideGuild = Utils.getBooleanPreferences(activity.getApplicationContext(), "isHideGuild");
        if (!isHideGuild) {
            llGuide.setVisibility(View.VISIBLE);
        }

        TouchEffectUtils.attach(imgCam);
        // The camera button saves the current frame through capVideo.
        imgCam.setOnClickListener(view -> capVideo());


        // Read once; later configuration changes do not update it.
        defaultOrient = activity.getResources().getConfiguration().orientation;
        // The swap button only appears in fullscreen; clickFullScreen toggles it.
        imgSwapScreen.setVisibility(View.GONE);

    }

    /**
     * Copies the list into a new ArrayList so the adapter does not hold the caller's list object,
     * and shows it in a one-column grid.
     */
    public void showList(ArrayList<ItemModel> list) {
        ArrayList<ItemModel> items = new ArrayList<>();
        items.addAll(list);
        MainAdapter adapter = new MainAdapter(mActivity, items, -2);
        GridLayoutManager groupLayoutManager = new GridLayoutManager(mActivity, 1);
        rvMain.setLayoutManager(groupLayoutManager);
        rvMain.setAdapter(adapter);
    }

    /**
     * Outside fullscreen it requests the device's starting orientation. In fullscreen, isNow
     * re-runs updateVideoSize with the current size; otherwise it uses the size cached for this
     * path, for example "1920x1080" gives width > height and therefore sensor landscape with the
     * touch split at half the longer screen side. An empty cached value changes nothing.
     */
    private void initOrientation(boolean isNow) {
        if (!isFullScreen) {
            if (defaultOrient == Configuration.ORIENTATION_LANDSCAPE) {
                mScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                screenWidthTouch = Utils.getScreenWidth(mActivity) / 4;
            } else {
                mScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                screenWidthTouch = Utils.getScreenWidth(mActivity) / 2;
            }
            setRequestedOrientation(mScreenOrientation);
        } else {
            String size = Utils.getStringPref(mActivity.getApplicationContext(), "SIZE" + mItem.mDir);
            if (isNow) {
                updateVideoSize(mVideoWidth, mVideoHeight);
            } else if (!size.isEmpty()) {
                // A cached value that is not "WxH" would throw NumberFormatException, which this
                // method does not catch.
                int width = Integer.parseInt(size.split("x")[0]);
                int height = Integer.parseInt(size.split("x")[1]);
                // Both branches below overwrite this value.
                screenWidthTouch = width / 2;
                if (width > height) {
                    mScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                    screenWidthTouch = Math.max(Utils.getScreenWidth(mActivity), Utils.getScreenHeight(mActivity)) / 2;
                } else {
                    mScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    screenWidthTouch = Math.min(Utils.getScreenWidth(mActivity), Utils.getScreenHeight(mActivity)) / 2;
                }
                setRequestedOrientation(mScreenOrientation);
            }
        }
    }

    /**
     * Stores the item and resets the speed. Music gets the cover card, a blurred backdrop and a
     * fixed orientation; other types hide the card and take orientation from the cached size. The
     * path is then saved as SAVE_SONG.
     */
    public void initData(int pos, ItemModel item) {
        mItem = item;
        mPos = pos;
        initSpeed();
        if (mItem.mType.equals("Music")) {
            cvUI.setVisibility(View.VISIBLE);
            imgAudio.setVisibility(View.VISIBLE);

            // Album art is looked up for the path of Globals' mNotiItem, not for mItem.
            Object albumArt = DetailUtils.getAlbumImage(mActivity.getApplicationContext(), Globals.getInstance().mNotiItem.mDir);
            // In this branch mType equals "Music", so endsWith("Music") is true and albumArt is
            // always the source loaded, with a 3 s timeout and a 512x512 target.
            Glide.with(mActivity.getApplicationContext()).asBitmap().load(!mItem.mType.endsWith("Music") ? Globals.getInstance().mNotiItem.mDir : albumArt)
                    .apply(new RequestOptions().error(R.drawable.ic_music_black).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).timeout(3000))
                    .into(new SimpleTarget<Bitmap>(512, 512) {
                        // Shows the bitmap on the card, stores a copy blurred with value 10 in
                        // Globals.sIconBitmap and shows that as the backdrop.
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            // Exceptions and Errors, including out-of-memory, are swallowed, so a
                            // failed blur leaves the previous images.
                            try {
                                imgUI.setImageBitmap(resource);
                                Globals.sIconBitmap = Utils.blurBitmap(mActivity.getApplicationContext(), resource, 10);
                                imgAudio.setImageBitmap(Globals.sIconBitmap);
                            } catch (Exception | Error ignored) {
                            }
                        }

                        // On failure the error drawable (ic_music_black, from the options) is
                        // shown and blurred in the same way as a loaded cover.
                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            try {
                                imgUI.setImageDrawable(errorDrawable);
                                Globals.sIconBitmap = Utils.blurBitmap(mActivity.getApplicationContext(), FileUtils.drawableToBitmap(errorDrawable), 10);
                                imgAudio.setImageBitmap(Globals.sIconBitmap);
                            } catch (Exception | Error ignored) {

                            }
                        }
                    });
        } else {
            cvUI.setVisibility(View.GONE);
            initOrientation(false);
            imgAudio.setVisibility(View.GONE);

        }
        // INVISIBLE rather than GONE keeps the button's space in the layout for music.
        imgFullScreen.setVisibility("Music".equals(mItem.mType) ? View.INVISIBLE : View.VISIBLE);
        Globals.sIsShowMiniMainPlayer = true;

        Utils.setStringPreferences(mActivity.getApplicationContext(), "SAVE_SONG", item.mDir);
    }

    /**
     * Only acts in fullscreen with a known width. mMusicType 0 (non-music) picks portrait when the
     * video is taller, e.g. 1080x1920, otherwise sensor landscape; mMusicType 2 always picks
     * landscape; any other value changes nothing.
     */
    public void changeOrientationVideo() {
        if (!isFullScreen || mVideoWidth == 0) {
            return;
        }
        if (mItem.mMusicType == 0) {
            try {
                if (!mItem.mType.equals("Music")) {
                    if (mVideoWidth < mVideoHeight) {
                        screenWidthTouch = Math.min(Utils.getScreenWidth(mActivity), Utils.getScreenHeight(mActivity)) / 2;
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        mScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    } else {
                        screenWidthTouch = Math.max(Utils.getScreenWidth(mActivity), Utils.getScreenHeight(mActivity)) / 2;
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                        mScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                    }
                }
            } catch (Exception ignored) {
            }
        } else if (mItem.mMusicType == 2) {
            screenWidthTouch = Math.max(Utils.getScreenWidth(mActivity), Utils.getScreenHeight(mActivity)) / 2;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            mScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        }

    }

    /**
     * Any exception from the orientation request is swallowed, so callers go on as if it
     * succeeded.
     */
    private void setRequestedOrientation(int orientation) {
        try {
            mActivity.setRequestedOrientation(orientation);
        } catch (Exception ignored) {

        }
    }

    private final Runnable invisibleNotiText;

    /**
     * Clearing both counters makes the next seek tap start a fresh burst.
     */
    private void hideWard() {
        llBackward.setVisibility(View.GONE);
        llForward.setVisibility(View.GONE);
        tvStatus.setVisibility(View.GONE);
        timeCount = 0;
        timeWard = 0;
    }

    /**
     * Each tap adds 10 + 5 × timeCount seconds and returns that step, negative for the left side.
     * A fresh burst of right taps gives steps 15, 20, 25 and totals 15, 35, 60. Switching sides
     * resets timeCount after its increment, so the first step in the new direction is 10.
     */
    public int showWard(boolean isLeft) {
        timeCount++;
        tvStatus.setVisibility(View.GONE);
        if (isLeft) {
            llBackward.setVisibility(View.VISIBLE);
            if (llForward.getVisibility() == View.VISIBLE) {
                llForward.setVisibility(View.GONE);
                timeCount = 0;
                timeWard = 0;
            }
            timeWard = timeWard + 10 + timeCount * 5;
            // timeWard is in seconds; it is scaled to milliseconds for the formatter.
            tvBackwardTime.setText("- " + Utils.convertMilisecondToSecondWard(timeWard * 1000));
            return -(10 + timeCount * 5);
        } else {
            if (llBackward.getVisibility() == View.VISIBLE) {
                llBackward.setVisibility(View.GONE);
                timeCount = 0;
                timeWard = 0;
            }
            timeWard = timeWard + 10 + timeCount * 5;
            llForward.setVisibility(View.VISIBLE);
            tvForwardTime.setText(Utils.convertMilisecondToSecondWard(timeWard * 1000));
        }
        return 10 + timeCount * 5;
    }

    private final Runnable hideControls;

    /**
     * When locked it hides the bars and shows the unlock icon; otherwise it shows the bars and
     * hides the loading spinner. For non-music items it reschedules the auto-hide for 3 s, or 30 s
     * while the undismissed guide is visible; music controls never auto-hide. Every call moves the
     * status-text timeout 1 s forward.
     */
    public void visibleLayout() {
        if (mIsLock) {
            if (llTopBar.getVisibility() == View.VISIBLE) {
                llTopBar.setVisibility(View.GONE);
                rlController.setVisibility(View.GONE);
                parentAds.setVisibility(View.GONE);
                llForward.setVisibility(View.GONE);
                llBackward.setVisibility(View.GONE);
            }
            imgLock2.setVisibility(View.VISIBLE);

        } else {
            if (llTopBar.getVisibility() == View.GONE) {
                llTopBar.setVisibility(View.VISIBLE);
                tvStatus.setTextColor(Color.WHITE);
                rlController.setVisibility(View.VISIBLE);
            }
            pbLoading.setVisibility(View.GONE);
            imgLock2.setVisibility(View.GONE);
        }

        // Before initData, mItem is null and no timers are scheduled.
        if (mItem != null) {
            if (!mItem.mType.equals("Music")) {
                handler.removeCallbacks(hideControls);
                int time = 3000;
                if (!isHideGuild) {
                    if (llGuide.getVisibility() == View.VISIBLE) {
                        time = 30000;
                    }
                }
                handler.postDelayed(hideControls, time);
            }
            handlerNotiText.removeCallbacks(invisibleNotiText);
            handlerNotiText.postDelayed(invisibleNotiText, 1000);
        }
    }

    /**
     * Returns true when the top bar was showing; for non-music it also hides the bars, status and
     * seek bubbles, while music keeps its bars but still gets true.
     */
    public boolean isHideVideoController() {
        if (llTopBar.getVisibility() == View.VISIBLE) {
            if (mItem != null && !mItem.mType.equals("Music")) {
                llTopBar.setVisibility(View.GONE);
                rlController.setVisibility(View.GONE);
                parentAds.setVisibility(View.GONE);
                llForward.setVisibility(View.GONE);
                llBackward.setVisibility(View.GONE);
                tvStatus.setVisibility(View.GONE);
            }
            hideWard();
            if (llGuide.getVisibility() == View.VISIBLE || isHideGuild) {
                llGuide.setVisibility(View.GONE);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        // imgLock locks the controls and imgLock2 unlocks them; both redraw through visibleLayout.
        if (view.equals(imgLock)) {
            mIsLock = true;
            visibleLayout();
        } else if (view.equals(imgLock2)) {
            mIsLock = false;
            visibleLayout();
        } else if (view.equals(tvDecoder)) {
            // Both decoder choices save DECODER (SW false, HW true), reopen the video page with
            // the same path and position, and finish this activity, because the decoder setting is
            // only read when the screen is built.
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setTitle("Decoder");
            builder.setMessage("SW decoder: " + mActivity.getString(R.string.sw)
                            + "\n\nHW decoder: " + mActivity.getString(R.string.hw))
                    .setCancelable(true).setPositiveButton("SW decoder", (dialog, which) -> {
                        Utils.setBooleanPreferences(mActivity.getApplicationContext(), "DECODER", false);
                        ReplaceTo.videoPage(mActivity.getApplicationContext(), mItem.mDir, mPos);
                        mActivity.finish();
                    })
                    .setNegativeButton("HW decoder", (dialog, id) -> {
                        Utils.setBooleanPreferences(mActivity.getApplicationContext(), "DECODER", true);
                        ReplaceTo.videoPage(mActivity.getApplicationContext(), mItem.mDir, mPos);
                        mActivity.finish();
                    })
                    .setNeutralButton(mActivity.getString(R.string.cancel), (dialog, id) -> {
                    });
            builder.show();
        } else if (view == imgRandom) {
            // Clears the past-songs history and flips RANDOM between 0 and 1; any other stored
            // value is left as is.
            Globals.getInstance().mPastSongs = new ArrayList<>();
            if (Utils.getIntPreferences(mActivity.getApplicationContext(), "RANDOM") == 0) {
                Utils.setIntPreferences(mActivity.getApplicationContext(), "RANDOM", 1);
            } else if (Utils.getIntPreferences(mActivity.getApplicationContext(), "RANDOM") == 1) {
                Utils.setIntPreferences(mActivity.getApplicationContext(), "RANDOM", 0);
            }
            intSongRand();
        } else if (view == imgRepeat) {
            // Cycles REPEAT 0→1→2→0; because it is an if-else chain, each tap moves the value only
            // one step, even though each branch reads the preference again.
            if (Utils.getIntPreferences(mActivity.getApplicationContext(), "REPEAT") == 0) {
                Utils.setIntPreferences(mActivity.getApplicationContext(), "REPEAT", 1);
            } else if (Utils.getIntPreferences(mActivity.getApplicationContext(), "REPEAT") == 1) {
                Utils.setIntPreferences(mActivity.getApplicationContext(), "REPEAT", 2);
            } else if (Utils.getIntPreferences(mActivity.getApplicationContext(), "REPEAT") == 2) {
                Utils.setIntPreferences(mActivity.getApplicationContext(), "REPEAT", 0);
            }
            intSongRand();
        } else if (view == imgSwapScreen) {
            // Portrait goes to sensor landscape and any other requested orientation goes to
            // portrait; the surface is then resized for the new shape.
            if (mActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                screenWidthTouch = Math.max(Utils.getScreenWidth(mActivity), Utils.getScreenHeight(mActivity)) / 2;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                mScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
            } else {
                screenWidthTouch = Math.min(Utils.getScreenWidth(mActivity), Utils.getScreenHeight(mActivity)) / 2;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                mScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            }
            setHolderViewerSize();

        } else if (view == tvGotIt) {
            Utils.setBooleanPreferences(mActivity.getApplicationContext(), "isHideGuild", true);
            llGuide.setVisibility(View.GONE);
        } else if (view == imgFast) {
            changeSpeed(true);
        } else if (view == imgSlow) {
            changeSpeed(false);
        } else if (view == imgWeb) {
            // Passes a fixed address to ReplaceTo.webViewPage.
            ReplaceTo.webViewPage(mActivity.getApplicationContext(), "https://www.google.com");
        } else if (view == imgFullScreen) {
            clickFullScreen();
        }
    }

    /**
     * Hides the list and shows the swap button in fullscreen, then calls initOrientation(true); in
     * fullscreen that re-applies the current video size, and outside it that goes back to the
     * default orientation.
     */
    public void clickFullScreen() {
        isFullScreen = !isFullScreen;
        rvMain.setVisibility(isFullScreen ? View.GONE : View.VISIBLE);
        imgSwapScreen.setVisibility(isFullScreen ? View.VISIBLE : View.GONE);
        imgFullScreen.setImageResource(isFullScreen ? R.drawable.ic_un_fullscreen : R.drawable.ic_fullscreen);
        initOrientation(true);
    }

    /**
     * Resets the rate without sending CHANGE_SPEED, so the player is not told here.
     */
    private void initSpeed() {
        speed = 1.0f;
        tvFast.setText("");
        tvSlow.setText("");
    }

    /**
     * Fast steps 1.0→1.5→…→4.0, and the tap after 4.0 (above 3.5) goes back to 1.0, as does a fast
     * tap while slowed. Slow steps 1.0→0.75→0.5→0.25, then by 0.05 to about 0.1, after which a tap
     * at or below 0.12 goes back to 1.0. Float steps can show long decimals in the labels. Each
     * tap sends the new rate, resets included.
     */
    private void changeSpeed(boolean isFast) {
        tvFast.setText("");
        tvSlow.setText("");
        if (isFast) {
            if (speed < 1 || speed > 3.5f) {
                speed = 1.0f;
            } else {
                speed = speed + 0.5f;
                tvFast.setText(speed + "x");
            }
        } else {
            if (speed > 1 || speed <= 0.12f) {
                speed = 1.0f;
            } else {
                if (speed <= 0.25f) {
                    speed = speed - 0.05f;
                } else {
                    speed = speed - 0.25f;
                }
                tvSlow.setText(speed + "x");
            }
        }
        InterfaceUtils.sendVideoEvent(new String[]{"CHANGE_SPEED", String.valueOf(speed)});


    }

    /**
     * RANDOM 0 shows the pressed random icon and 1 the plain one; REPEAT 0, 1 and 2 map to
     * repeat-all, repeat-one and plain repeat; any other value leaves an icon unchanged.
     */
    private void intSongRand() {
        if (Utils.getIntPreferences(mActivity.getApplicationContext(), "RANDOM") == 0) {
            imgRandom.setImageResource(R.drawable.ic_random_press);
        } else if (Utils.getIntPreferences(mActivity.getApplicationContext(), "RANDOM") == 1) {
            imgRandom.setImageResource(R.drawable.ic_random);
        }
        switch (Utils.getIntPreferences(mActivity.getApplicationContext(), "REPEAT")) {
            case 0:
                imgRepeat.setImageResource(R.drawable.ic_repeat_all);
                break;
            case 1:
                imgRepeat.setImageResource(R.drawable.ic_repeat_1);
                break;
            case 2:
                imgRepeat.setImageResource(R.drawable.ic_repeat);
                break;
        }
    }

    /**
     * The target area is the whole decor view in fullscreen; otherwise it is the top half in
     * portrait or half the width in landscape. Example: decor 1080x2340 portrait, not fullscreen,
     * gives 1080x1170; a 1920x1080 video has ratio 1.778 > 0.923, so fit mode gives 1080x607.
     */
    private void setHolderViewerSize() {
        int layoutMode = Utils.getIntPreferences(mActivity.getApplicationContext(), "VideoView");
        int screenWidth = mActivity.getWindow().getDecorView().getWidth();
        int screenHeight = mActivity.getWindow().getDecorView().getHeight();
        boolean isPortrait = mScreenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

        int actualScreenWidth = isFullScreen ? screenWidth : (isPortrait ? screenWidth : screenWidth / 2);
        int actualScreenHeight = isFullScreen ? screenHeight : (isPortrait ? screenHeight / 2 : screenHeight);

        // A product of at most 1 means the size is unknown (0 or the 1 placeholder), and it would
        // divide by a zero height below.
        if (mVideoWidth * mVideoHeight <= 1) {
            return;
        }

        if (holderVideo != null && mVideoView != null) {
            // If the decor view has not yet rotated to the requested orientation, the sides are
            // swapped so the area matches that orientation.
            if ((actualScreenWidth > actualScreenHeight && isPortrait) || (actualScreenWidth < actualScreenHeight && !isPortrait)) {
                int temp = actualScreenWidth;
                actualScreenWidth = actualScreenHeight;
                actualScreenHeight = temp;
            }

            float videoRatio = mVideoWidth / (float) mVideoHeight;
            float screenRatio = actualScreenWidth / (float) actualScreenHeight;

            if (screenRatio < videoRatio) {
                screenHeight = (int) (actualScreenWidth / videoRatio);
                screenWidth = actualScreenWidth;
            } else {
                screenWidth = (int) (videoRatio * actualScreenHeight);
                screenHeight = actualScreenHeight;
            }
            // The surface buffer takes the video's pixel size, and the view size is set through
            // the layout params below.
            holderVideo.setFixedSize(mVideoWidth, mVideoHeight);
            ViewGroup.LayoutParams lp = mVideoView.getLayoutParams();
            // 0: fit, 1: stretch, 2: fill and crop, 3: original size
            switch (layoutMode) {
                case 1:
                    lp.width = actualScreenWidth;
                    lp.height = actualScreenHeight;
                    break;
                case 2:
                    // Cover mode: with area 1080x1170 and video 1920x1080, 0.923 < 1.778, so the
                    // width becomes 1170/1080×1920 = 2080 and the height 1170, cropping the sides.
                    if (screenRatio > mVideoWidth / (float) mVideoHeight) {
                        lp.width = actualScreenWidth;
                        lp.height = (int) (actualScreenWidth / (float) mVideoWidth * mVideoHeight);
                    } else {
                        lp.width = (int) (actualScreenHeight / (float) mVideoHeight * mVideoWidth);
                        lp.height = actualScreenHeight;
                    }
                    break;
                case 3:
                    lp.width = mVideoWidth;
                    lp.height = mVideoHeight;
                    break;
                case 0:
                    lp.width = screenWidth;
                    lp.height = screenHeight;
                    break;
            }

            // This becomes the base size for changeVideoScale, so any earlier zoom is dropped.
            mDefaultVideoWidth = lp.width;
            mDefaultVideoHeight = lp.height;
            scalePercent = 100;
            mVideoView.setLayoutParams(lp);

            mVideoView.invalidate();
            // The sub view gets the same params so it keeps matching the video surface.
            mSubView.changeViewHolderSize(lp, mVideoWidth, mVideoHeight);
        }
    }

    /**
     * A zero duration becomes 600000 ms so the seek bar still has a range. Progress comes back
     * from the int preference keyTime. An empty artist, or a stream (mMusicType 2), is replaced by
     * the resolution and saved to the database with the duration.
     */
    public void initVideoTimeUi(long duration, String keyTime) {
        if (duration == 0) {
            duration = 600000;
        }
        tvTotalTime.setText(Utils.convertMilisecondToHours(duration));
        // Casting to int overflows for durations above Integer.MAX_VALUE ms.
        sbMain.setMax((int) duration);
        int time = Utils.getIntPreferences(mActivity.getApplicationContext(), keyTime);
        sbMain.setProgress(time);

        if ("".equals(mItem.mArtist) || mItem.mMusicType == 2) {
            mItem.mArtist = (mVideoWidth + " x " + mVideoHeight);
            if (mItem.mMusicType == 2) {
                mItem.mArtist += " (Stream Network)";
            }
            mItem.mTime = duration + "";
            Globals.getInstance().mDatabase.updateMusic(mItem);
        }
        visibleLayout();
    }

    /**
     * A width of 0 falls back to reading the size from the file. A positive width is cached as
     * "SIZE"+path = "WxH" for initOrientation and sizes the surface; otherwise width is set to 1.
     */
    public void updateVideoSize(int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;

        if (width == 0) {
            int[] videoSize = Utils.getVideoSize(mItem.mDir);
            mVideoWidth = videoSize[0];
            mVideoHeight = videoSize[1];
        }

        // Runs before the cache write, so the orientation is requested before the surface is
        // resized.
        changeOrientationVideo();

        if (mVideoWidth > 0) {
            Utils.setStringPref(mActivity.getApplicationContext(), "SIZE" + mItem.mDir, mVideoWidth + "x" + mVideoHeight);
            setHolderViewerSize();
        } else {
            mVideoWidth = 1;
        }
    }

    /**
     * Cycles the layout mode 0→1→2→3→0, shows its name and icon, and rebuilds the surface size in
     * that mode.
     */
    public void changeLayout() {
        int layout = Utils.getIntPreferences(mActivity.getApplicationContext(), "VideoView");
        layout++;
        if (layout > 3) {
            layout = 0;
        }
        tvStatus.setText(KeyUtils.CROP_SCREENS[layout]);
        Utils.setIntPreferences(mActivity.getApplicationContext(), "VideoView", layout);
        // Reads back the value just saved to choose the icon.
        imgScrop.setImageResource(KeyUtils.CROP_SCREENS_ID[Utils.getIntPreferences(mActivity.getApplicationContext(), "VideoView")]);
        visibleLayout();
        setHolderViewerSize();
    }

    /**
     * Multiplies the zoom by ratio, e.g. 100 × 1.1 = 110%, clamps it to 20..1000 and applies it to
     * the base size.
     */
    public void changeVideoScale(float ratio) {
        if (mDefaultVideoHeight == 0 || mDefaultVideoWidth == 0) {
            return;
        }
        isScaling = true;
        scalePercent *= ratio;
        if (scalePercent < 20) {
            scalePercent = 20;
        }
        if (scalePercent > 1000) {
            scalePercent = 1000;
        }
        // Keeps two decimals: 123.456 becomes 12345 / 100 = 123.45.
        scalePercent = (int) ((100 * scalePercent)) / 100f;
        tvStatus.setText((int) scalePercent + "%");
        visibleLayout();

        ViewGroup.LayoutParams lp = mVideoView.getLayoutParams();
        lp.height = (int) (mDefaultVideoHeight * scalePercent / 100);
        lp.width = (int) (mDefaultVideoWidth * scalePercent / 100);
        mVideoView.setLayoutParams(lp);
    }

    /**
     * A drag with three or more pointers moves the video through its top and left margins: the new
     * offset is the raw point minus the drag start plus the saved offset.
     */
    public void moveVideoFrame(MotionEvent event) {
        int actionMasked = event.getActionMasked();
        float x = event.getRawX() - moveX + saveX;
        float y = event.getRawY() - moveY + saveY;
        if (actionMasked == MotionEvent.ACTION_MOVE && event.getPointerCount() > 2) {
            // Needs the SurfaceView's layout params to be margin params, or the cast throws.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mVideoView.getLayoutParams();
            params.setMargins((int) x, (int) y, 0, 0);
            mVideoView.setLayoutParams(params);
        } else if (actionMasked == MotionEvent.ACTION_POINTER_DOWN && event.getPointerCount() > 2) {
            isMoveVideo = true;
            moveX = event.getRawX();
            moveY = event.getRawY();
        } else if (actionMasked == MotionEvent.ACTION_POINTER_UP) {
            // The offset computed from this lift event is committed 200 ms later, and dragging is
            // marked as finished then.
            new Handler().postDelayed(() -> {
                saveX = x;
                saveY = y;
                isMoveVideo = false;
            }, 200);
        }

    }

    /**
     * Saves the frame at the seek bar position as a timestamped JPEG in Downloads, shows a toast
     * and opens it; every Exception and Error is swallowed, so only a false from saveBitmap shows
     * a failure message.
     */
    private void capVideo() {
        try {
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            mmr.setDataSource(mItem.mDir);
            // Progress is in milliseconds, and getFrameAtTime takes microseconds.
            Bitmap bp = mmr.getFrameAtTime(sbMain.getProgress() * 1000L);
            mmr.release();
            String dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString();
            String name = System.currentTimeMillis() + ".jpg";
            boolean isSuccess = Utils.saveBitmap(dir + "/" + name, bp, true);
            if (isSuccess) {
                Toast.makeText(mActivity.getApplicationContext(), "Save " + name + " " + mActivity.getString(R.string.to) + " : " + dir, Toast.LENGTH_LONG).show();
                ViewDialog.showImage(mActivity, dir + "/" + name);
            } else {
                Toast.makeText(mActivity.getApplicationContext(), mActivity.getString(R.string.cant_save_image), Toast.LENGTH_LONG).show();
            }
        } catch (Exception | Error ignored) {
        }
    }

    /**
     * Turns the cover card by 0.25° per call, wrapping past 360, and only while the card is
     * visible; how often callers call it sets the spin speed.
     */
    public void rotateImage() {
        if (cvUI.getVisibility() == View.VISIBLE) {
            float rotation = cvUI.getRotation() + 0.25f;
            if (rotation > 360) {
                rotation = rotation - 360f;
            }
            cvUI.setRotation(rotation);
        }
    }
}
