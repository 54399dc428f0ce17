/*
 * Part of the Google Mobile Ads stand-in (no such class in the real SDK): what the interstitial and
 * app open ads share. show puts a blank full-screen dialog with a Close button over the activity
 * and reports it shown; closing it (the button or Back) reports it dismissed. Like the SDK's
 * full-screen ads, each one shows once; a second show, or one on a finishing activity, reports a
 * failure to show.
 */
package com.google.android.gms.ads;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

public abstract class BlankFullScreenAd {
    private static final int ERROR_ALREADY_USED = 1;
    private static final int ERROR_NO_ACTIVITY = 2;

    private FullScreenContentCallback mCallback;
    private boolean mUsed;

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        mCallback = callback;
    }

    public void show(Activity activity) {
        if (mUsed || activity == null || activity.isFinishing()) {
            if (mCallback != null) {
                mCallback.onAdFailedToShowFullScreenContent(mUsed
                        ? new AdError(ERROR_ALREADY_USED, "This ad has already been shown")
                        : new AdError(ERROR_NO_ACTIVITY, "No running activity to show the ad over"));
            }
            return;
        }
        mUsed = true;
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        FrameLayout blank = new FrameLayout(activity);
        blank.setBackgroundColor(Color.BLACK);
        Button close = new Button(activity);
        close.setText("Close");
        close.setOnClickListener(v -> dialog.dismiss());
        blank.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        dialog.setContentView(blank);
        dialog.setOnDismissListener(d -> {
            if (mCallback != null) mCallback.onAdDismissedFullScreenContent();
        });
        dialog.show();
        if (mCallback != null) mCallback.onAdShowedFullScreenContent();
    }
}
