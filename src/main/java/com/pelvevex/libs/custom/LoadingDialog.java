/*
 * Wraps one Dialog built from a custom layout and style, with the message fixed at construction.
 * Callers pair showDialog with cancelDialog around a task, and both check the dialog's current
 * state, so repeated calls do nothing.
 */
package com.pelvevex.libs.custom;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.TextView;

import com.pelvevex.ninexgenlibs.R;

/**
 * A modal progress dialog with a message, shown while a task runs. It cannot be cancelled by
 * the user; the owner closes it with cancelDialog.
 */
public class LoadingDialog {
    private final Activity mActivity;
    private final Dialog mDialog;

    public LoadingDialog(Activity activity, String message) {
        mActivity = activity;
        mDialog = new Dialog(activity, R.style.CustomProgressDialog);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.custom_progress_dialog);
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        // The layout must contain tv_content_mess; otherwise findViewById returns null and setText
        // throws a NullPointerException.
        TextView tvMessage = mDialog.findViewById(R.id.tv_content_mess);
        tvMessage.setText(message);
    }

    /**
     * Does nothing while the dialog is already up or once the activity is finishing.
     */
    public void showDialog() {
        if (!mDialog.isShowing() && !mActivity.isFinishing()) {
            mDialog.show();
        }
    }

    /**
     * Safe to call when the dialog is not showing.
     */
    public void cancelDialog() {
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
