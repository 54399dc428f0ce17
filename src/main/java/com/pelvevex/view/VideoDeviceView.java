/*
 * Keeps volume as a step count in this object, seeded from the music stream when it is built.
 * Brightness is instead read back from the window's attributes on every call. Each change writes
 * the new level to the audio stream or the window and prints its percentage.
 */
package com.pelvevex.view;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelvevex.congancand.R;

/**
 * Volume and brightness for the player's vertical swipes. Both move in steps of 1/15 of their
 * range and show the new level in the player's status text (tvStatus). Types: 3 and 5 lower
 * (finger dragged down), 4 and 6 raise; 3-4 brightness, 5-6 volume.
 */
public class VideoDeviceView {
    private static final int STEPS = 15;
    // Volume steps above STEPS boost the player past 100%, up to twice that at 2 * STEPS.
    private static final int MAX_VOLUME_STEP = STEPS * 2;

    private final Activity mActivity;
    private final AudioManager mAudioManager;
    private final TextView tvStatus;
    private int mVolumeStep;

    public VideoDeviceView(Activity activity) {
        mActivity = activity;
        mAudioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        tvStatus = activity.findViewById(R.id.tvStatus);
        int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Seeds the step from the current stream volume, e.g. volume 5 of max 10 gives round(75 /
        // 10f) = 8. A max of 0 starts the step at 15.
        mVolumeStep = max > 0 ? Math.round(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * STEPS / (float) max) : STEPS;
    }

    /**
     * Moves the volume one step and returns the new step, 0 to 30. Up to 15 it sets the music
     * stream volume; above 15 the stream stays at its maximum and the caller boosts the player.
     */
    public int changeVolume(int type) {
        // Any type other than 6 lowers the volume.
        mVolumeStep += (type == 6) ? 1 : -1;
        mVolumeStep = Math.max(0, Math.min(MAX_VOLUME_STEP, mVolumeStep));
        int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Integer scaling, e.g. step 7 with max 10 sets index 70 / 15 = 4.
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Math.min(mVolumeStep, STEPS) * max / STEPS, 0);
        // E.g. step 20 shows 133%.
        showStatus("Volume " + mVolumeStep * 100 / STEPS + "%");
        return mVolumeStep;
    }

    /**
     * Moves this window's brightness one step. The first change starts from the system
     * brightness.
     */
    public void changeBrightness(int type) {
        WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
        float brightness = lp.screenBrightness;
        // A negative window value means there is no override, so the walk starts from the system
        // setting (0 to 255, or 128 when it cannot be read).
        if (brightness < 0) {
            brightness = Settings.System.getInt(mActivity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128) / 255f;
        }
        // Any type other than 4 lowers it. E.g. 0.5 gives round(7.5) = 8, and one up makes 9, so
        // the window gets 0.6 and the text reads "Brightness 60%".
        int step = Math.round(brightness * STEPS) + ((type == 4) ? 1 : -1);
        step = Math.max(0, Math.min(STEPS, step));
        // A window brightness of 0 would turn the screen dark, so the lowest step is kept visible.
        lp.screenBrightness = Math.max(0.01f, step / (float) STEPS);
        mActivity.getWindow().setAttributes(lp);
        showStatus("Brightness " + step * 100 / STEPS + "%");
    }

    private void showStatus(String text) {
        if (tvStatus != null) {
            tvStatus.setText(text);
        }
    }
}
