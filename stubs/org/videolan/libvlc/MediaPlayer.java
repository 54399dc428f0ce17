/*
 * Stand-in for libVLC's MediaPlayer (org.videolan.android:libvlc-all), pure Java. It plays
 * nothing: it keeps a play clock (time, rate, length from the Media) and sends the player events
 * libVLC would (Opening, Playing, Paused, Stopped, TimeChanged, PositionChanged, EndReached,
 * EncounteredError) on the main thread, as play, pause, stop and the clock move it.
 */
package org.videolan.libvlc;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;

import org.videolan.libvlc.interfaces.ILibVLC;
import org.videolan.libvlc.interfaces.IMedia;
import org.videolan.libvlc.interfaces.IVLCVout;

import java.util.ArrayList;
import java.util.List;

public class MediaPlayer {

    public static class Event {
        public static final int Opening = 0x102;
        public static final int Playing = 0x104;
        public static final int Paused = 0x105;
        public static final int Stopped = 0x106;
        public static final int EndReached = 0x109;
        public static final int EncounteredError = 0x10a;
        public static final int TimeChanged = 0x10b;
        public static final int PositionChanged = 0x10c;

        /**
         * Only the type is carried; libVLC's events also hold values such as the new time or
         * position, read through getters.
         */
        public final int type;

        public Event(int type) {
            this.type = type;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    private static final int STATE_STOPPED = 0;
    private static final int STATE_PLAYING = 1;
    private static final int STATE_PAUSED = 2;
    private static final int STATE_ENDED = 3;
    private static final int STATE_ERROR = 4;
    /** Time between PositionChanged events while playing, in ms of the clock. */
    private static final long TICK_MS = 250;

    private final ILibVLC mILibVLC;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Vout mVout = new Vout();
    private final List<String> mSlaves = new ArrayList<>();
    private final Runnable mTick = this::tick;
    private Media mMedia;
    private EventListener mListener;
    private int mState = STATE_STOPPED;
    private float mRate = 1f;
    private int mVolume = 100;
    /** Play time (ms) at mAnchor; while not playing, the current time. */
    private long mBaseTime;
    /** Uptime (ms) when mBaseTime was taken while playing. */
    private long mAnchor;
    private boolean mReleased;

    public MediaPlayer(ILibVLC ILibVLC) {
        mILibVLC = ILibVLC;
    }

    public IVLCVout getVLCVout() {
        return mVout;
    }

    /**
     * A player that is not stopped is stopped first (with its Stopped event).
     */
    public void setMedia(IMedia media) {
        stop();
        mMedia = (Media) media;
        mSlaves.clear();
    }

    /**
     * Events go to the listener set when they are delivered, so events still queued are dropped
     * once it is cleared.
     */
    public void setEventListener(EventListener listener) {
        mListener = listener;
    }

    /**
     * From stopped, ended or error: Opening, then Playing, or EncounteredError when a local file
     * cannot be read. From paused: Playing. Needs a media.
     */
    public void play() {
        if (mReleased || mMedia == null || mState == STATE_PLAYING) {
            return;
        }
        if (mState != STATE_PAUSED) {
            post(Event.Opening);
            if (!mMedia.canOpen()) {
                mState = STATE_ERROR;
                post(Event.EncounteredError);
                return;
            }
            mMedia.parse();
            mBaseTime = 0;
        }
        mState = STATE_PLAYING;
        mAnchor = SystemClock.uptimeMillis();
        IMedia.VideoTrack track = mMedia.getVideoTrack();
        if (track != null && mVout.mAttached && mVout.mVideoView != null && mVout.mLayoutListener != null) {
            IVLCVout.OnNewVideoLayoutListener layoutListener = mVout.mLayoutListener;
            // The layout comes once per play, showing the whole frame with a 1:1 sample aspect;
            // libVLC reports the decoder's values when its video output starts, with the real
            // sample aspect and visible area.
            mHandler.post(() -> layoutListener.onNewVideoLayout(mVout, track.width, track.height,
                    track.width, track.height, 1, 1));
        }
        // Only Opening and Playing are sent on the way to Playing; libVLC also sends Buffering,
        // Vout and track events while it opens a media.
        post(Event.Playing);
        scheduleTick();
    }

    /**
     * Only a playing player pauses; the time stays where it was.
     */
    public void pause() {
        if (mReleased || mState != STATE_PLAYING) {
            return;
        }
        mBaseTime = getTime();
        mState = STATE_PAUSED;
        mHandler.removeCallbacks(mTick);
        post(Event.Paused);
    }

    /**
     * Back to time 0; sends Stopped unless already stopped.
     */
    public void stop() {
        if (mReleased || mState == STATE_STOPPED) {
            return;
        }
        mHandler.removeCallbacks(mTick);
        mState = STATE_STOPPED;
        mBaseTime = 0;
        post(Event.Stopped);
    }

    /**
     * No events are sent after release, including queued ones.
     */
    public void release() {
        if (mReleased) {
            return;
        }
        mReleased = true;
        mState = STATE_STOPPED;
        mHandler.removeCallbacksAndMessages(null);
        mVout.detachViews();
        mListener = null;
        mMedia = null;
    }

    public boolean isPlaying() {
        return mState == STATE_PLAYING;
    }

    public float getRate() {
        return mRate;
    }

    /**
     * The clock keeps its time and runs at the new rate from now on. Rates of 0 or less are ignored.
     */
    public void setRate(float rate) {
        if (rate <= 0) {
            return;
        }
        if (mState == STATE_PLAYING) {
            mBaseTime = getTime();
            mAnchor = SystemClock.uptimeMillis();
        }
        mRate = rate;
        if (mState == STATE_PLAYING) {
            scheduleTick();
        }
    }

    /**
     * Play time in ms, 0 when stopped, -1 without a media. It does not pass a known length.
     */
    public long getTime() {
        if (mMedia == null) {
            return -1;
        }
        long time = mBaseTime;
        if (mState == STATE_PLAYING) {
            time += (long) ((SystemClock.uptimeMillis() - mAnchor) * mRate);
        }
        long length = mMedia.getDuration();
        return length > 0 ? Math.min(time, length) : time;
    }

    /**
     * Seeks while playing or paused (clamped to 0..length); ignored otherwise.
     */
    public void setTime(long time) {
        if (mMedia == null || (mState != STATE_PLAYING && mState != STATE_PAUSED)) {
            return;
        }
        long length = mMedia.getDuration();
        time = Math.max(0, time);
        mBaseTime = length > 0 ? Math.min(time, length) : time;
        mAnchor = SystemClock.uptimeMillis();
        if (mState == STATE_PLAYING) {
            scheduleTick();
        } else {
            post(Event.TimeChanged);
            post(Event.PositionChanged);
        }
    }

    /**
     * Volume 0..200 (100 is normal); returns 0, or -1 for a value out of range.
     */
    public int setVolume(int volume) {
        if (volume < 0 || volume > 200) {
            return -1;
        }
        mVolume = volume;
        return 0;
    }

    /**
     * Length in ms, 0 when unknown, -1 without a media.
     */
    public long getLength() {
        return mMedia == null ? -1 : mMedia.getDuration();
    }

    /**
     * The video track while playing or paused; null for audio-only items or when not started.
     */
    public IMedia.VideoTrack getCurrentVideoTrack() {
        if (mMedia == null || (mState != STATE_PLAYING && mState != STATE_PAUSED)) {
            return null;
        }
        return mMedia.getVideoTrack();
    }

    /**
     * Adds a subtitle (type 0) or audio (type 1) slave to the media; false without a media.
     */
    public boolean addSlave(int type, String uri, boolean select) {
        if (mMedia == null || uri == null || (type != 0 && type != 1)) {
            return false;
        }
        // select is ignored and the slave is only recorded; libVLC loads it into the playing media
        // and, with select, switches to its track.
        if (!mSlaves.contains(uri)) {
            mSlaves.add(uri);
        }
        return true;
    }

    private void post(int type) {
        mHandler.post(() -> {
            EventListener listener = mListener;
            if (!mReleased && listener != null) {
                listener.onEvent(new Event(type));
            }
        });
    }

    private void scheduleTick() {
        mHandler.removeCallbacks(mTick);
        long delay = TICK_MS;
        long length = mMedia.getDuration();
        if (length > 0) {
            long left = (long) Math.ceil((length - getTime()) / mRate);
            delay = Math.max(1, Math.min(delay, left));
        }
        mHandler.postDelayed(mTick, delay);
    }

    /**
     * Runs on the main thread while playing: reports the time, and ends at a known length.
     */
    private void tick() {
        if (mReleased || mState != STATE_PLAYING) {
            return;
        }
        long length = mMedia.getDuration();
        post(Event.TimeChanged);
        post(Event.PositionChanged);
        if (length > 0 && getTime() >= length) {
            mBaseTime = length;
            mState = STATE_ENDED;
            post(Event.EndReached);
        } else {
            scheduleTick();
        }
    }

    /**
     * The surfaces the player is bound to; nothing is drawn on them.
     */
    private static class Vout implements IVLCVout {
        private SurfaceView mVideoView;
        private SurfaceView mSubtitlesView;
        private boolean mAttached;
        private OnNewVideoLayoutListener mLayoutListener;

        @Override
        public void setVideoView(SurfaceView videoSurfaceView) {
            mVideoView = videoSurfaceView;
        }

        @Override
        public void setSubtitlesView(SurfaceView subtitlesSurfaceView) {
            mSubtitlesView = subtitlesSurfaceView;
        }

        @Override
        public void attachViews(OnNewVideoLayoutListener onNewVideoLayoutListener) {
            // Attaching only records the listener; in libVLC, attaching also hands the set
            // surfaces to the video output.
            mLayoutListener = onNewVideoLayoutListener;
            mAttached = true;
        }

        @Override
        public void detachViews() {
            mAttached = false;
            mLayoutListener = null;
        }

        @Override
        public boolean areViewsAttached() {
            return mAttached;
        }
    }
}
