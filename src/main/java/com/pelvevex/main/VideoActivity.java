/*
 * Plays videos from a queue built either from the shared list in Globals or from a file or URI
 * handed in by the launching intent. The media view renders to the SurfaceView's holder, and taps,
 * swipes, pinches, buttons and the seek bar are turned into seeking, brightness, volume, scale and
 * queue moves. onCreate builds the queue with getList and picks the current item with initData,
 * and surfaceCreated starts the first playback. Later moves go through nextVideo and
 * prepareNextVideo, which call initData and initVideo directly. Player events arrive in
 * eventVideoCompleted once onResume registers the activity. mNextPos, mLink and mItem are the
 * current-item state every path shares, and each item's resume time is stored in preferences under
 * its path.
 */
package com.pelvevex.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.pelvevex.ads.InterstitialUtils;
import com.pelvevex.congancand.R;
import com.pelvevex.libs.utils.InterfaceUtils;
import com.pelvevex.libs.utils.Utils;
import com.pelvevex.model.ItemModel;
import com.pelvevex.utils.ConsentUtils;
import com.pelvevex.utils.DetailUtils;
import com.pelvevex.utils.Globals;
import com.pelvevex.utils.KeyUtils;
import com.pelvevex.utils.RealPathUtils;
import com.pelvevex.utils.ReplaceTo;
import com.pelvevex.view.VideoDeviceView;
import com.pelvevex.view.VideoMainView;
import com.pelvevex.view.VideoMediaView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.videolan.libvlc.interfaces.IMedia;

/**
 * The activity is itself the click, touch, pinch, surface and player-event listener, so all of
 * these callbacks read and change the same fields below.
 */
public class VideoActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener, ScaleGestureDetector.OnScaleGestureListener, SurfaceHolder.Callback, InterfaceUtils.VideoEventListener {
    /**
     * Play queue. It holds the filtered shared list, the folder of a shared file, or a single item
     * built from the intent.
     */
    private ArrayList<ItemModel> mList;
    private VideoMainView mView;
    private VideoDeviceView mDeviceView;
    private VideoMediaView mMediaView;
    /**
     * mIsTouch is set while the user is seeking by hand. mIsSeek marks a horizontal swipe. Both
     * stop PositionChanged from moving the seek bar under the finger.
     */
    private boolean mIsTouch, mIsSeek;
    /**
     * Start point of the current swipe step. It is moved forward each time a step is applied, so
     * each step measures only new movement.
     */
    private float initialX = 0, initialY = 0;
    /**
     * mNextPos is the index of the current item in mList, or -1 when the item is not taken from
     * the list. mlimit is 4 dp in pixels.
     */
    private int mNextPos, mlimit;
    private GestureDetector detector;
    /**
     * mIsLockTouch is set once a swipe has chosen its axis. mIsAllowMoveTouch ignores moves for
     * the first 100 ms after a finger goes down.
     */
    private boolean mIsLockTouch, mIsAllowMoveTouch;
    private ItemModel mItem;
    /**
     * Path or address of the item now playing. It is also the preference key for that item's
     * resume time.
     */
    private String mLink;
    /**
     * Set only when the intent carries a DECODER extra. The extra's value is never read.
     */
    private boolean isHasDecode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -1 means the intent gave no queue position, so getList falls back to the intent's data
        // or stream extra.
        int pos = getIntent().getIntExtra("POS", -1);
        String path = getIntent().getStringExtra("PATH");
        isHasDecode = getIntent().hasExtra("DECODER");
        // Must run before initData, because it fills mList and may set mItem, mNextPos and mLink.
        getList(pos, path);

        mView = new VideoMainView(this);
        mDeviceView = new VideoDeviceView(this);
        mMediaView = new VideoMediaView(this);


        mView.imgPre.setOnClickListener(this);
        mView.imgPlay.setOnClickListener(this);
        mView.imgNext.setOnClickListener(this);
        mView.imgScrop.setOnClickListener(this);
        mView.imgBack.setOnClickListener(this);
        mView.rlClick.setOnTouchListener(this);
        // A local file with no list position plays from its place in its folder's list (getList).
        boolean isLocal = mItem != null && mItem.mMusicType == 0;
        initData(isLocal ? mNextPos : pos, isLocal ? mLink : path);
        // Playback does not start here. It starts in surfaceCreated, which needs mLink and mItem
        // already set by initData.
        createNewSurface();
        // Base unit for the swipe thresholds in changeSingleTouch: 5× picks an axis, 1× triggers a
        // seek step, 4× triggers a brightness or volume step.
        mlimit = Utils.convertDpToPixels(4, getApplicationContext());
        new ConsentUtils(this, true);
        InterstitialUtils.LoadInterstitial(getApplicationContext());
        mView.showList(mList);
    }

    private void createNewSurface() {
        mView.holderVideo = mView.mVideoView.getHolder();
        mView.holderVideo.setKeepScreenOn(true);
        // Removing the callback first keeps a repeated call from registering this activity twice
        // on the same holder.
        mView.holderVideo.removeCallback(this);
        mView.holderVideo.addCallback(this);
        mView.gestureScale = new ScaleGestureDetector(getApplicationContext(), this);
    }

    private void getList(int pos, String path) {
        Globals.initData(getApplicationContext());
        ArrayList<ItemModel> allItems = new ArrayList<>(Globals.getInstance().getList());
        mList = new ArrayList<>();
        for (ItemModel item : allItems) {
            // Only local items (type 0) enter the queue. Entries whose dir is "AD_LIST" are
            // dropped.
            if (item.mMusicType == 0 && !"AD_LIST".equals(item.mDir))
                mList.add(item);
        }

        // The intent gave a position but no local items survived the filter. The item is then
        // looked up in the database by the given path.
        if (pos != -1 && mList.isEmpty()) {
            if (path != null) {
                File file = new File(path);
                if (file.exists()) {
                    ItemModel music = Globals.getInstance().mDatabase.getMusic(path);
                    if (music != null) {
                        mList.add(music);
                        mNextPos = pos = 0;
                    } else {
                        mNextPos = -1;
                        // The path is moved into EXTRA_STREAM and pos set to -1, so the block
                        // below resolves it the way it resolves a shared file.
                        getIntent().putExtra(Intent.EXTRA_STREAM, path);
                        pos = -1;
                    }
                }
            }
        }

        if (pos == -1) {
            // The intent's data URI comes before an EXTRA_STREAM extra. Both are turned into a
            // file path by RealPathUtils.
            if (getIntent().getData() != null)
                mLink = RealPathUtils.getPathFromUri(getApplicationContext(), getIntent().getData());
            else if (getIntent().getExtras() != null && getIntent().getExtras().get(Intent.EXTRA_STREAM) != null) {
                Uri uri = Uri.parse(String.valueOf(getIntent().getExtras().get(Intent.EXTRA_STREAM)));
                mLink = RealPathUtils.getPathFromUri(getApplicationContext(), uri);
            }

            // An empty string keeps the File and Uri calls below from receiving null.
            if (mLink == null)
                mLink = "";

            File file = new File(mLink);
            // When the resolved path is not a file, the URI path segments after the first are
            // appended to KeyUtils.SDCARD_PATH. For example, segments [external, Movies, a.mp4]
            // become SDCARD_PATH + "/Movies/a.mp4". With one segment or none, mLink is left as it
            // was.
            if (!file.exists()) {
                Uri uri = Uri.parse(mLink);
                List<String> mPaths = uri.getPathSegments();
                if (mPaths.size() > 1) {
                    mLink = KeyUtils.SDCARD_PATH;
                    for (int i = 1; i < mPaths.size(); i++)
                        mLink += "/" + mPaths.get(i);
                }
            }

            mItem = new ItemModel();
            // With nothing resolved, the item stored under the SAVE_SONG preference is played
            // instead.
            if (mLink.isEmpty())
                mLink = Utils.getStringPref(getApplicationContext(), "SAVE_SONG");

            // An existing file becomes a local item (type 0), and the queue becomes its folder.
            // Anything else is type 2 and is passed on as the path string.
            if (new File(mLink).exists()) {
                mItem.mMusicType = 0;
                mItem.mType = DetailUtils.getType(mLink);
                Globals.getInstance().setCurSongsSamePath(mLink, mItem.mType);
                // The queue is the folder just collected, not the list copied above.
                mList = new ArrayList<>(Globals.getInstance().getList());
                mNextPos = Globals.getInstance().getPos(mList, mLink);
            } else
                mItem.mMusicType = 2;

            mItem.mDir = mLink;
            mItem.mTime = "0";
            // If no queue came from the folder or the shared list, the queue is just this one
            // item, so mList is never empty after this method.
            if (mList.isEmpty())
                mList.add(mItem);
        }
    }

    private void initData(int pos, String path) {
        mView.pbLoading.setVisibility(View.VISIBLE);
        mView.mVideoWidth = 0;
        mView.mVideoHeight = 0;
        // Video size is reset to 0 above, so the size handlers in eventVideoCompleted run once
        // more for the new item.
        mNextPos = pos;

        if (mNextPos != -1) {
            mLink = path;
            // A position past the end of the queue is replaced by the index whose mDir equals the
            // path. If no entry matches, the screen closes.
            if (mNextPos >= mList.size()) {
                for (int i = 0; i < mList.size(); i++)
                    if (mLink.equals(mList.get(i).mDir)) {
                        mNextPos = i;
                        break;
                    }
                if (mNextPos >= mList.size()) {
                    finish();
                    return;
                }
            }
            mItem = mList.get(mNextPos);
            Globals.getInstance().mNotiItem = mItem;
            // The play history holds queue indices. It is cleared when it has grown past the
            // queue's size, because its entries may then point beyond the queue.
            if (Globals.getInstance().mPastSongs.size() > mList.size())
                Globals.getInstance().mPastSongs = new ArrayList<>();

            // A new index is added to the history. An index already there is moved to the end by
            // swapPos, so the history stays free of duplicates.
            if (!Globals.getInstance().mPastSongs.contains(mNextPos))
                Globals.getInstance().mPastSongs.add(mNextPos);
            else
                swapPos(mNextPos);
        }

        // With mNextPos at -1, mItem keeps what getList built. The screen closes only if no item
        // or no path exists.
        if (mItem == null || mItem.mDir == null) {
            Toast.makeText(getApplicationContext(), getString(R.string.error), Toast.LENGTH_LONG).show();
            finish();
        } else {
            mView.initData(mNextPos, mItem);
            mView.mSubView.initSub(mLink, mItem.mMusicType);
        }

        // The gesture detector and seek-bar listener are created again on each call. Each new one
        // replaces the last.
        detector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
                // The listener here returns false, so the tap does not count as consumed.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    if (!mView.isHideVideoController())
                        mView.visibleLayout();
                }
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent motionEvent) {
                mView.visibleLayout();
                // Example with screenWidthTouch 900: thirdWidth is 600. A double tap left of x 550
                // rewinds, one right of x 1250 fast-forwards, and anything between toggles
                // play/pause.
                int thirdWidth = mView.screenWidthTouch * 2 / 3;
                if (motionEvent.getX() + 50 < thirdWidth) setTimeWard(true);
                else if (motionEvent.getX() - 50 > thirdWidth * 2) setTimeWard(false);
                else if (mMediaView.isMediaNotNull())
                    mMediaView.playPauseVideo(mMediaView.isPlaying(), mLink);
                return false;
            }

            @Override
            public boolean onDown(MotionEvent motionEvent) {
                return false;
            }
        });

        mView.sbMain.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Seeking follows the drag live. mIsTouch stays set until the finger lifts, so
                // playback updates do not pull the bar back.
                if (fromUser && mMediaView.isMediaNotNull()) {
                    mIsTouch = true;
                    mView.visibleLayout();
                    mView.tvStatus.setVisibility(View.VISIBLE);

                    String mStringTime = Utils.convertMilisecondToHours(progress);
                    mView.tvStatus.setText(mStringTime);
                    mView.tvTime.setText(mStringTime);
                    mMediaView.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // A last seek to the final bar position, then position updates from the player
                // resume.
                if (mMediaView.isMediaNotNull())
                    mMediaView.seekTo(mView.sbMain.getProgress());
                mIsTouch = false;
            }
        });
    }

    private void setTimeWard(boolean isBackward) {
        // The step is the number of seconds mView.showWard returns for the direction, in
        // milliseconds. The result is clamped to the bar's range. For example, a step of -10 s at
        // progress 3000 gives -7000, which is clamped to 0.
        int stepMs = mView.showWard(isBackward) * 1000;
        int time = mView.sbMain.getProgress();
        time += stepMs;
        if (time < 0) time = 0;
        else if (time > mView.sbMain.getMax()) time = mView.sbMain.getMax();
        mView.sbMain.setProgress(time);
        mMediaView.seekTo(time);
    }

    @Override
    protected void onPause() {
        // The preference only takes effect while something is playing. Paused media is left alone.
        if (Utils.getBooleanPreferences(getApplicationContext(), "TURN_OFF_BACKGROUND_VIDEO")) {
            if (mMediaView.isPlaying()) {
                mMediaView.pause();
                mMediaView.playPauseVideo(true, mLink);
            }
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        mView.visibleLayout();
        // From now on, player events reach eventVideoCompleted on this activity.
        InterfaceUtils.mVideoListener = this;
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        release();
        // Let go of the listener set in onResume, unless a newer screen has taken it over.
        if (InterfaceUtils.mVideoListener == this)
            InterfaceUtils.mVideoListener = null;
        // Opening with a DECODER extra turns the DECODER preference on when the screen closes.
        if (isHasDecode)
            Utils.setBooleanPreferences(getApplicationContext(), "DECODER", true);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        try {
            // While locked, Back only shows the controls. Otherwise it first leaves full screen,
            // and only then closes.
            if (mView.mIsLock)
                mView.visibleLayout();
            else {
                if (mView.isFullScreen)
                    mView.clickFullScreen();
                else
                    closeApp(true);
            }
        } catch (Exception e) {
            // Any failure while handling Back still closes the screen.
            finish();
        }
    }

    private void closeApp(boolean isShow) {
        // When the main screen is not running, the library page is opened so leaving does not end
        // on nothing. The interstitial is shown only when the main screen is up and isShow is
        // true.
        if (Globals.sIsMainActivityOn) {
            if (isShow)
                InterstitialUtils.ShowInterstitial(this);
        } else
            ReplaceTo.libraryPage(this);
        // Calls the base Back handling directly, skipping this class's override, so the activity
        // finishes.
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view.equals(mView.imgPre))
            nextVideo(false);
        else if (view.equals(mView.imgPlay)) {
            mView.visibleLayout();
            mMediaView.playPauseVideo(mMediaView.isPlaying(), mLink);
        } else if (view.equals(mView.imgNext))
            nextVideo(true);
        else if (view.equals(mView.imgScrop)) {
            mView.tvStatus.setVisibility(View.VISIBLE);
            mView.changeLayout();
        } else if (view.equals(mView.imgBack))
            closeApp(true);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Touches not on the video area fall through to the activity's own touch handling.
        if (view == mView.sbMain)
            return super.onTouchEvent(event);
        else if (view == mView.rlClick) {
            // While locked, any touch on the video area only shows the controls.
            if (mView.mIsLock)
                mView.visibleLayout();
            else {
                // Move mode or more than two pointers pans the frame, and exactly two pointers
                // scale. One finger is ignored while isScaling is set.
                if (mView.isMoveVideo || event.getPointerCount() > 2) mView.moveVideoFrame(event);
                else if (event.getPointerCount() == 2)
                    mView.gestureScale.onTouchEvent(event);
                else if (!mView.isScaling) changeSingleTouch(event);
            }
            // Touches on the video area are always consumed, so they are not passed on.
            return true;
        }
        return super.onTouchEvent(event);
    }

    private void changeSingleTouch(MotionEvent event) {
        // Every event goes to the tap detector first, so single and double taps still work
        // alongside swipes.
        detector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                initialX = event.getX();
                initialY = event.getY();

                mIsLockTouch = false;
                // move handling stays off until shortly after the finger goes down
                mIsAllowMoveTouch = false;
                // Moves become active 100 ms after the finger goes down. A tap that starts with a
                // small jitter does not start a swipe.
                new Handler().postDelayed(() -> {
                    mIsAllowMoveTouch = true;
                }, 100);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (mIsAllowMoveTouch) {
                    float currentX = event.getX();
                    float currentY = event.getY();

                    float deltaX = initialX - currentX;
                    float deltaY = initialY - currentY;

                    if (!mIsLockTouch) {
                        // Vertical is checked first, so a move past 5× mlimit on both axes at once
                        // is treated as brightness or volume.
                        if (Math.abs(deltaY) > mlimit * 5) {
                            mIsLockTouch = true;
                            mIsSeek = false;
                        } else if (Math.abs(deltaX) > mlimit * 5) {
                            mIsLockTouch = true;
                            mIsSeek = true;
                        }
                    } else {
                        if (mIsSeek) {
                            // deltaX is the start minus the current x, so moving right makes it
                            // negative. That value times 70 reaches doTouch as a forward seek. For
                            // example, 10 px right gives -700, and doTouch seeks +700 ms.
                            if (deltaX < -mlimit) {
                                doTouch(1, deltaX * 70);
                                initialX = event.getX();
                            } else if (deltaX > mlimit) {
                                doTouch(2, deltaX * 70);
                                initialX = event.getX();
                            }
                        } else {
                            // Moving down makes deltaY negative (types 3 or 5), and moving up
                            // makes it positive (types 4 or 6). Which one applies depends on
                            // whether x is left of mView.screenWidthTouch. One step fires per 4×
                            // mlimit of travel.
                            if (deltaY < -mlimit * 4) {
                                if (event.getX() < mView.screenWidthTouch)
                                    doTouch(3, deltaY);
                                else
                                    doTouch(5, deltaY);
                                initialY = event.getY();
                            } else if (deltaY > mlimit * 4) {
                                if (event.getX() < mView.screenWidthTouch)
                                    doTouch(4, deltaY);
                                else
                                    doTouch(6, deltaY);
                                initialY = event.getY();
                            }
                        }
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                // mIsLockTouch is not cleared here. The next ACTION_DOWN clears it.
                mIsTouch = false;
                mIsSeek = false;
                mIsAllowMoveTouch = false;
                break;
            }
        }
    }

    // type: 1-2 seek, 3-4 brightness, 5-6 volume
    private void doTouch(int type, float delta) {
        mView.tvStatus.setVisibility(View.VISIBLE);
        mView.visibleLayout();
        switch (type) {
            case 6:
            case 5:
                // The volume level that changeVolume returns also sets the player's own volume
                // through boostVolumn.
                int volume = mDeviceView.changeVolume(type);
                boostVolumn(volume);
                break;
            case 4:
            case 3:
                mDeviceView.changeBrightness(type);
                break;
            case 1:
            case 2:
                mIsTouch = true;
                // delta comes in already scaled. Its sign is flipped, so a rightward swipe
                // (negative delta) moves time forward.
                int offsetMs = -(int) (delta);
                int time = offsetMs + mView.sbMain.getProgress();
                // SeekBar keeps progress within 0 and max. The seek below reads the kept value
                // back, while the text shows the sum before any limit.
                mView.sbMain.setProgress(time);
                String mStringTime = Utils.convertMilisecondToHours(time);
                mView.tvStatus.setText(mStringTime);
                mView.tvTime.setText(mStringTime);
                mMediaView.seekTo(mView.sbMain.getProgress());
                break;
        }
    }

    private void boostVolumn(int volume) {
        if (mMediaView.isMediaNotNull()) {
            // Levels above 15 map linearly to the player's volume. For example, 20 gives 20 * 200
            // / 30 = 133, and 30 gives 200. Any level up to 15 uses 100.
            if (volume > 15) {
                volume = volume * 200 / 30;
                mMediaView.setVolume(volume);
            } else mMediaView.setVolume(100);
        }
    }

    private void swapPos(int pos) {
        // remove(int) removes by index here, not by value. The found position is taken out, and
        // the same value is added at the end.
        for (int i = 0; i < Globals.getInstance().mPastSongs.size(); i++) {
            if (Globals.getInstance().mPastSongs.get(i) == pos) {
                Globals.getInstance().mPastSongs.remove(i);
                Globals.getInstance().mPastSongs.add(pos);
                break;
            }
        }
    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder surfaceHolder) {
        // On the first surface the media is created and started. A surface that is recreated, such
        // as after returning to the screen, is only reattached to the existing media.
        if (!mMediaView.isMediaNotNull()) {
            mMediaView.initVideo(true, mLink, mItem.mMusicType, mView.mSubView);
        } else
            mMediaView.refreshHolder();
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder surfaceHolder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder surfaceHolder) {

    }

    private void release() {
        // The link is passed to releaseMedia along with the call.
        if (mMediaView.isMediaNotNull())
            mMediaView.releaseMedia(mLink);
    }

    private void nextVideo(boolean isNext) {
        if (isNext) {
            // The current time is stored under the item's path so playback can resume there later.
            // Globals.getNextPos chooses the following index.
            if (mMediaView.isMediaNotNull())
                Utils.setIntPreferences(getApplicationContext(), mLink, mMediaView.getTime());
            mNextPos = Globals.getInstance().getNextPos(mList, getApplicationContext(), true, mNextPos);
            prepareNextVideo(true);
        } else {
            // After 30 s (30000 ms) Previous restarts the current item. Earlier than that, it
            // moves to the previous queue entry.
            if (mMediaView.isMediaNotNull() && mMediaView.getTime() > 30000) {
                mMediaView.seekTo(0);
            } else {
                if (mMediaView.isMediaNotNull())
                    Utils.setIntPreferences(getApplicationContext(), mLink, mMediaView.getTime());
                mNextPos = Globals.getInstance().getNextPos(mList, getApplicationContext(), false, mNextPos);
                prepareNextVideo(false);
            }
        }

        // The controls are shown after every queue move, restart included.
        mView.visibleLayout();
    }

    private void prepareNextVideo(boolean isNext) {
        try {
            // The surface already exists while switching, so playback is started here directly
            // rather than through surfaceCreated.
            String mVideo = mList.get(mNextPos).mDir;
            // A type 2 target is skipped in favour of the nearest non-type-2 item in the direction
            // of travel, wrapping around the queue. For example, in [local0, stream1, local2],
            // Next onto index 1 plays index 2.
            if (mList.get(mNextPos).mMusicType == 2) {
                boolean isQuery = false;
                if (!isNext) {
                    for (int i = mNextPos - 1; i >= 0; i--) {
                        if (mList.get(i).mMusicType != 2) {
                            mNextPos = i;
                            isQuery = true;
                            break;
                        }
                    }

                    if (!isQuery) {
                        for (int i = mList.size() - 1; i > mNextPos; i--) {
                            if (mList.get(i).mMusicType != 2) {
                                mNextPos = i;
                                isQuery = true;
                                break;
                            }
                        }
                    }
                } else {
                    for (int i = mNextPos + 1; i < mList.size(); i++) {
                        if (mList.get(i).mMusicType != 2) {
                            mNextPos = i;
                            isQuery = true;
                            break;
                        }
                    }
                    if (!isQuery) {
                        for (int i = 0; i < mNextPos; i++) {
                            if (mList.get(i).mMusicType != 2) {
                                mNextPos = i;
                                isQuery = true;
                                break;
                            }
                        }
                    }
                }

                mVideo = mList.get(mNextPos).mDir;
                // If every entry is type 2, mNextPos stays on the chosen entry and its path opens
                // in the web view page instead.
                if (!isQuery)
                    ReplaceTo.webViewPage(getApplicationContext(), mVideo);
                else {
                    initData(mNextPos, mVideo);
                    mMediaView.initVideo(true, mLink, mItem.mMusicType, mView.mSubView);
                }
            } else {
                initData(mNextPos, mVideo);
                mMediaView.initVideo(true, mLink, mItem.mMusicType, mView.mSubView);
            }
        } catch (Exception e) {
            // Any exception here, including an index outside mList, produces this toast and a
            // stack trace. No queue move happens.
            Toast.makeText(getApplicationContext(), "IndexOutOfBoundsException", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    @Override
    public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
        mView.changeVideoScale(scaleGestureDetector.getScaleFactor());
        // Returning true makes the detector measure the next scale factor from this event, so each
        // call passes only the step change.
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
        mView.tvStatus.setVisibility(View.VISIBLE);
        // Returning true lets the pinch go on. Only the status text is shown here.
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
        new Handler().postDelayed(() -> {
            // isScaling stays set for 500 ms after a pinch ends, so single-touch handling in
            // onTouch stays off while the last finger lifts.
            mView.isScaling = false;
        }, 500);


    }

    @Override
    public void eventVideoCompleted(Object object) {
        // Each event is a string array. Index 0 names the event, and any arguments follow as
        // strings.
        String[] mSplit = (String[]) object;
        switch (mSplit[0]) {
            case "PositionChanged": {
                // sync seek bar and time with playback
                if (!mIsTouch && !mIsSeek && mMediaView.isPlaying()) {
                    int time = mMediaView.getTime();
                    mView.sbMain.setProgress(time);
                    mView.tvTime.setText(Utils.convertMilisecondToHours(time));
                    mView.rotateImage();
                }
                break;
            }
            case "CONFIRM_EXIT": {
                // Leaves without the interstitial.
                closeApp(false);
                break;
            }
            case "SeekPlayer": {
                // The argument is a position in milliseconds. A value that is not a number throws
                // here.
                mMediaView.seekTo(Integer.parseInt(mSplit[1]));
                break;
            }
            case "PRE":
            case "NEXT":
                nextVideo("NEXT".equals(mSplit[0]));
                break;
            case "PAUSE":
                mMediaView.pause();
                break;
            case "INIT_HW_VIDEO": {
                mMediaView.mIsHWVideoSizeZero = false;
                // mVideoWidth 0 means this item has no size yet. Setting it to 1 below marks the
                // size as handled, so later events skip this block.
                if (mView.mVideoWidth == 0) {
                    int mWidth = Integer.parseInt(mSplit[1]), mHeight = Integer.parseInt(mSplit[2]), length = Integer.parseInt(mSplit[3]);
                    // Width 0 on an item whose type is not "VIDEOS" switches orientation instead
                    // of sizing. A "VIDEOS" item is sized even at 0 and gets mIsHWVideoSizeZero.
                    if (mWidth == 0 && !"VIDEOS".equals(mItem.mType)) {
                        mView.changeOrientationVideo();
                        mView.mVideoWidth = 1;
                    } else {
                        mView.updateVideoSize(mWidth, mHeight);
                        if ("VIDEOS".equals(mItem.mType)) {
                            mMediaView.mIsHWVideoSizeZero = true;
                        }
                    }
                    mView.initVideoTimeUi(length, mLink);
                    // Seeks to whatever progress the bar holds once initVideoTimeUi has run for
                    // this link.
                    mMediaView.seekTo(mView.sbMain.getProgress());
                    mView.pbLoading.setVisibility(View.GONE);
                }
                break;
            }
            case "Playing": {
                // Software-player counterpart of INIT_HW_VIDEO. It runs once per item for the same
                // mVideoWidth reason.
                if (mView.mVideoWidth == 0 && mMediaView.isMediaNotNull()) {
                    IMedia.VideoTrack videoStream = mMediaView.getSwMediaPlayer().getCurrentVideoTrack();
                    if (videoStream != null) {
                        // LeftBottom and RightTop are quarter-turn orientations, so width and
                        // height swap. For example, a 1920×1080 track in RightTop is laid out as
                        // 1080×1920.
                        boolean isVideoSizeReversed = videoStream.orientation == IMedia.VideoTrack.Orientation.LeftBottom || videoStream.orientation == IMedia.VideoTrack.Orientation.RightTop;
                        int pixelWidth = isVideoSizeReversed ? videoStream.height : videoStream.width;
                        int pixelHeight = isVideoSizeReversed ? videoStream.width : videoStream.height;
                        mView.updateVideoSize(pixelWidth, pixelHeight);
                    } else {
                        mView.changeOrientationVideo();
                        mView.mVideoWidth = 1;
                    }
                    long length = mMediaView.getSwMediaPlayer().getLength();
                    mView.initVideoTimeUi(length, mLink);
                    mMediaView.seekTo(mView.sbMain.getProgress());
                    mView.mSubView.addSlave(mMediaView.getSwMediaPlayer());

                    mView.pbLoading.setVisibility(View.GONE);

                    // Only when opened with DECODER: a known non-zero length is saved to the item
                    // and to the database as its duration.
                    if (isHasDecode && length != 0) {
                        mItem.mTime = Utils.convertMilisecondToHours(length);
                        Globals.getInstance().mDatabase.updateMusic(mItem.mDir, "DURATION", String.valueOf(length));
                    }
                }
                break;
            }
            case "CHANGE_HW_VIDEO_SIZE": {
                int mWidth = Integer.parseInt(mSplit[1]);
                int mHeight = Integer.parseInt(mSplit[2]);
                mView.updateVideoSize(mWidth, mHeight);
                break;
            }
            case "SUB": {
                mView.mSubView.changeSub(mNextPos, mSplit[1], mLink);
                break;
            }
            case "CHANGE_SPEED":
                mMediaView.changeSpeed(Float.parseFloat(mSplit[1]));
                break;
            case "CHANGE_VIDEO": {
                if (mMediaView.isMediaNotNull())
                    Utils.setIntPreferences(getApplicationContext(), mLink, mMediaView.getTime());
                // The argument is a path. The queue index found for it is played, moving forward
                // past type 2 entries.
                mNextPos = Globals.getInstance().getPos(mList, mSplit[1]);
                prepareNextVideo(true);
                break;
            }
            case "EndReached":
                // A bar maximum above 50 counts as a real length. A smaller one is reported as
                // unplayable.
                if (mView.sbMain.getMax() > 50) {
                    mMediaView.seekTo(0);
                    // The finished item's saved resume time is cleared, so it starts from the
                    // beginning next time.
                    Utils.setIntPreferences(getApplicationContext(), mLink, 0);
                    int repeatMode = Utils.getIntPreferences(getApplicationContext(), "REPEAT");
                    // REPEAT 2 and 1 both replay the current item, passing false and true to
                    // initVideo. Any REPEAT value other than 0, 1 or 2 stops at the beginning.
                    if (repeatMode == 2) {
                        mView.sbMain.setProgress(0);
                        mMediaView.initVideo(false, mLink, mItem.mMusicType, mView.mSubView);
                    } else if (repeatMode == 1) {
                        mView.sbMain.setProgress(0);
                        mMediaView.initVideo(true, mLink, mItem.mMusicType, mView.mSubView);
                    } else if (repeatMode == 0) {
                        // nextVideo stores the time it stopped at, so the ended item is cleared again.
                        String ended = mLink;
                        nextVideo(true);
                        Utils.setIntPreferences(getApplicationContext(), ended, 0);
                    }
                } else {
                    mView.pbLoading.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), getString(R.string.cannot_play) + " " + mItem.mDisplayName, Toast.LENGTH_LONG).show();
                }
                break;
            case "EncounteredError": {
                mView.pbLoading.setVisibility(View.GONE);
                // Hides the spinner and names the item that failed. The queue does not advance.
                Toast.makeText(getApplicationContext(), getString(R.string.cannot_play) + " " + mItem.mDisplayName, Toast.LENGTH_LONG).show();
                break;
            }
            default:
                break;

        }
    }

}
