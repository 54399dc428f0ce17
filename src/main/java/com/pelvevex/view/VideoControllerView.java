/*
 * Builds a single rotate button into a frame the caller supplies. Each click flips the activity's
 * requested orientation and saves the new value as an int preference keyed by the link.
 */
package com.pelvevex.view;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pelvevex.congancand.R;
import com.pelvevex.libs.utils.TouchEffectUtils;
import com.pelvevex.libs.utils.Utils;

/**
 * Controls laid over a web page's full-screen video. The page brings its own play controls; this
 * adds a rotate button that switches between landscape and portrait and remembers the choice
 * for the link under "CHANGE_WEB_SCREEN" + link, which the browser applies the next time this
 * link goes full screen.
 */
public class VideoControllerView {
    private final Activity mActivity;
    private final String mLink;

    public VideoControllerView(Activity activity, String link) {
        mActivity = activity;
        mLink = link;
    }

    /**
     * Places a 48 dp square button in the top end corner with 16 dp margins; each call adds
     * another button.
     */
    public void setFrame(FrameLayout frame) {
        ImageView imgRotate = new ImageView(mActivity);
        imgRotate.setImageResource(R.drawable.ic_screen_rotation);
        int size = Utils.convertDpToPixels(48, mActivity);
        int margin = Utils.convertDpToPixels(16, mActivity);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.END);
        lp.setMargins(margin, margin, margin, margin);
        frame.addView(imgRotate, lp);
        TouchEffectUtils.attach(imgRotate);
        imgRotate.setOnClickListener(v -> changeOrientation());
    }

    /**
     * Only sensor landscape switches to sensor portrait. Any other current value, such as
     * unspecified or portrait, switches to sensor landscape.
     */
    private void changeOrientation() {
        // Stored values are never 0, since the browser reads a stored 0 as "nothing saved".
        int orientation = mActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        mActivity.setRequestedOrientation(orientation);
        Utils.setIntPreferences(mActivity.getApplicationContext(), "CHANGE_WEB_SCREEN" + mLink, orientation);
    }
}
