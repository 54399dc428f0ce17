/*
 * Builds the library's dialogs: a string list picker, a one-button warning, a five-option sort
 * chooser and a text-entry prompt. Each one inflates its layout into a title-less Dialog, finds
 * views by id, wires click listeners that dismiss it, and shows it. Choices leave a dialog only as
 * string arrays passed to InterfaceUtils event methods. The list picker uses the static
 * sendVideoEvent; the sort and edit dialogs call the inherited sendEvent, so they need an
 * instance.
 */
package com.pelvevex.libs.custom;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvevex.libs.utils.InterfaceUtils;
import com.pelvevex.libs.utils.TouchEffectUtils;
import com.pelvevex.ninexgenlibs.R;

import java.util.ArrayList;

public class CustomDialog extends InterfaceUtils {

  /*
   *
   * Show list dialog: Display list of string to view for selected or view only.
   *
   * */

  public static void showListDialog(Activity mActivity, String title, ArrayList<String> data) {
    // Tapping outside, Cancel or OK only closes the dialog; a row tap is the one action that
    // reports anything.
    final Dialog dialog = new Dialog(mActivity);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(R.layout.custom_list_dialog);
    dialog.setCanceledOnTouchOutside(true);

    RelativeLayout mCancel = dialog.findViewById(R.id.rlCMCDCancel);
    RelativeLayout mOk = dialog.findViewById(R.id.rlOk);
    ListView mListView = dialog.findViewById(R.id.lvCMCDContent);
    TextView mTitle = dialog.findViewById(R.id.tvCMCDTitle);
    mTitle.setText(title);
    TouchEffectUtils.attach(mCancel);
    mListView.setAdapter(new TextAdapter(mActivity.getApplicationContext(), data));
    // Sends the zero-based row index as text, so tapping the third row sends {"SUB", "2"}.
    mListView.setOnItemClickListener((parent, view, position, id) -> {
      InterfaceUtils.sendVideoEvent(new String[]{"SUB", position + ""});
      dialog.dismiss();
    });
    dialog.show();
    mCancel.setOnClickListener(view -> dialog.dismiss());
    mOk.setOnClickListener(view -> dialog.dismiss());
  }

  /**
   * Outside touches do not close this dialog; the OK button is its only dismiss control.
   */
  public static void showWarningDialog(Activity mActivity, String title, String content) {
    final Dialog dialog = new Dialog(mActivity);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(R.layout.custom_warning_dialog);
    dialog.setCanceledOnTouchOutside(false);
    TextView mTitle = dialog.findViewById(R.id.tvTitle);
    TextView mContent = dialog.findViewById(R.id.tvContent);
    RelativeLayout mOk = dialog.findViewById(R.id.rlOK);
    TouchEffectUtils.attach(mOk);
    mTitle.setText(title);
    mContent.setText(content);
    mOk.setOnClickListener(view -> dialog.dismiss());
    dialog.show();
  }

  /**
   * Each option sends {"SORT_BY_COLUMN", code} and closes: now-to-last sends 1, last-to-now 2, A–Z
   * 3, Z–A 4 and by size 5. Receivers must read the same codes. Outside taps close the dialog
   * without sending.
   */
  public void sortListItems(Activity mActivity) {
    final Dialog dialog = new Dialog(mActivity);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(R.layout.custom_sort_option_dialog);
    dialog.setCanceledOnTouchOutside(true);

    TextView mAZ = dialog.findViewById(R.id.tvCSODAZ);
    TextView mBySize = dialog.findViewById(R.id.tvSortBySize);
    TextView mLastToNow = dialog.findViewById(R.id.tvCSODLastToNow);
    TextView mNowToLast = dialog.findViewById(R.id.tvCSODNowToLast);
    TextView mZA = dialog.findViewById(R.id.tvCSODZA);
    TouchEffectUtils.attach(mAZ);
    TouchEffectUtils.attach(mBySize);
    TouchEffectUtils.attach(mLastToNow);
    TouchEffectUtils.attach(mNowToLast);
    TouchEffectUtils.attach(mZA);

    mNowToLast.setOnClickListener(v -> {
      sendEvent(new String[]{"SORT_BY_COLUMN", "1"});
      dialog.dismiss();
    });
    mLastToNow.setOnClickListener(v -> {
      sendEvent(new String[]{"SORT_BY_COLUMN", "2"});
      dialog.dismiss();
    });
    mAZ.setOnClickListener(v -> {
      sendEvent(new String[]{"SORT_BY_COLUMN", "3"});
      dialog.dismiss();
    });
    mZA.setOnClickListener(v -> {
      sendEvent(new String[]{"SORT_BY_COLUMN", "4"});
      dialog.dismiss();
    });
    mBySize.setOnClickListener(v -> {
      sendEvent(new String[]{"SORT_BY_COLUMN", "5"});
      dialog.dismiss();
    });
    dialog.show();
  }

  /*
   *
   * Show edit text dialog: Display content and an edit box prefilled with name.
   * Sends {action, type, value, text} through sendEvent on OK.
   *
   * */
  public void showEditTextDialog(Activity mActivity, String action, String content, String message, String name, int type, int value) {
    final Dialog dialog = new Dialog(mActivity);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(R.layout.custom_edittext_dialog);
    dialog.setCanceledOnTouchOutside(false);

    TextView mContent = dialog.findViewById(R.id.tvContent);
    final EditText mEditText = dialog.findViewById(R.id.etContent);
    RelativeLayout mOk = dialog.findViewById(R.id.rlOK);
    TouchEffectUtils.attach(mOk);
    RelativeLayout mCancel = dialog.findViewById(R.id.rlCancel);
    TouchEffectUtils.attach(mCancel);

    // The name fills both hint and text, so a box cleared by the user falls back to the hint on
    // OK. For example, name "Notes" cleared still sends "Notes".
    mEditText.setHint(name);
    mEditText.setText(name);
    mContent.setText(message);
    // Puts the cursor after the prefilled text, so typing appends to it.
    mEditText.setSelection(mEditText.getText().length());
    mCancel.setOnClickListener(view -> dialog.dismiss());

    mOk.setOnClickListener(view -> {
      String newName = mEditText.getText().toString();
      if (newName.equals("")) {
        newName = mEditText.getHint().toString();
      }
      // type and value go out as decimal strings, e.g. 3 becomes "3".
      sendEvent(new String[]{action, type + "", value + "", newName});
      dialog.dismiss();
    });
    dialog.show();
  }
}
