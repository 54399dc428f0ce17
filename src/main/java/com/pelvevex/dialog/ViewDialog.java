/*
 * Builds and shows the app's modal dialogs: a playlist picker, per-item option and property
 * sheets, password entry and change forms, browser menus, history and tag grids, a confirm box, an
 * add-home-link form, an image preview, a rating prompt and a search chooser. Each builder creates
 * a new Dialog without a title, inflates a layout, fills its views and wires clicks. Many choices
 * leave the dialog as a String array passed to InterfaceUtils.sendEvent, either directly or
 * through sendData; the first element names the action and the later ones carry positions, types
 * or typed text. The instance builders keep their dialog in mDialog or a local variable. The
 * static builders all share the one static mAdDialog: each first calls hide_ads to dismiss
 * whatever it holds, then replaces it, so only one of them is on screen at a time.
 */
package com.pelvevex.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.pelvevex.adapter.HistoryAdapter;
import com.pelvevex.adapter.MainAdapter;
import com.pelvevex.adapter.SearchHomePageAdapter;
import com.pelvevex.adapter.SimpleTextAdapter;
import com.pelvevex.ads.NativeBannerAds;
import com.pelvevex.congancand.R;
import com.pelvevex.data.SearchData;
import com.pelvevex.libs.utils.FileUtils;
import com.pelvevex.libs.utils.IntentUtils;
import com.pelvevex.libs.utils.InterfaceUtils;
import com.pelvevex.libs.utils.TouchEffectUtils;
import com.pelvevex.libs.utils.Utils;
import com.pelvevex.model.ItemModel;
import com.pelvevex.model.SearchModel;
import com.pelvevex.utils.DetailUtils;
import com.pelvevex.utils.Globals;
import com.pelvevex.utils.KeyUtils;
import com.pelvevex.utils.OpenFileUtils;
import com.pelvevex.utils.ReplaceTo;
import com.pelvevex.utils.ViewUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Has no state beyond the two dialog fields. Callers need an instance for the playlist, option,
 * properties and password dialogs; every other builder is static and can be called without one.
 */
public class ViewDialog {
    /**
     * Set only by showListDialog and replaced on each call. It is public, so a caller can reach
     * the playlist dialog after it has been shown.
     */
    public Dialog mDialog;
    /**
     * Shared by every static builder. Click lambdas read this static field when the click happens,
     * not when the dialog is built, so they act on whichever dialog it holds at that moment.
     * Nothing resets it to null after a dismissal.
     */
    private static Dialog mAdDialog;

    /**
     * Lists the playlists returned by the shared database in Globals for the filter string "", and
     * adds an "Add playlist" row at the end. The rows go to MainAdapter in a vertical list, with
     * 100 passed unchanged as the adapter's third argument. If there are no playlists, the list
     * holds only the added row.
     */
    public void showListDialog(Activity activity) {
        ArrayList<ItemModel> dataList = Globals.getInstance().mDatabase.getPlaylists(activity.getApplicationContext(), "");
        ItemModel itemAdd = new ItemModel();
        itemAdd.mDisplayName = "Add playlist";
        itemAdd.mName = "Add playlist";
        itemAdd.mSize = "0";
        itemAdd.mImageId= R.drawable.ic_playlist;
        // The row is added after the database rows, so it always sits last. Its size is the string
        // "0" and it uses the playlist drawable as its icon.
        dataList.add(itemAdd);
        mDialog = new Dialog(activity);
        /* No maxin menu bar trong dialog*/
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The content view is set after requestWindowFeature, because Android only accepts window
        // feature requests before any content is added to the window.
        mDialog.setContentView(R.layout.group_grid_list);
        mDialog.setCanceledOnTouchOutside(true);
        RecyclerView rvMain = mDialog.findViewById(R.id.rvMain);
        TextView tvName = mDialog.findViewById(R.id.tvName);
        // group_grid_list is shared with the browser grids, which use this header; the playlist
        // picker hides it.
        tvName.setVisibility(View.GONE);

        // Turns off nested scrolling, so this list does not pass its scroll movement to parent
        // views.
        rvMain.setNestedScrollingEnabled(false);
        rvMain.setLayoutManager(new LinearLayoutManager(activity));
        FrameLayout cvMain = mDialog.findViewById(R.id.cvMain);
        // Puts a native banner into the cvMain frame before the dialog is shown. The same call is
        // made in most builders that have a cvMain frame.
        NativeBannerAds.getView(cvMain);
        rvMain.setAdapter(new MainAdapter(activity, dataList, 100));
        mDialog.show();
    }

    /**
     * Builds the per-item menu. Every row sends {action, position, type} as strings and then
     * dismisses, so the receiver must map the position back to its own list. Type 0 removes the
     * playlist and favourite rows, and for an item with mMusicType 0 it also renames Delete to
     * "remove from list". Items with mMusicType 1 lose the Properties and Open with rows. A null
     * item or a null mDir returns before show, so nothing appears on screen.
     */
    public void showOptionDialog(Context context, ItemModel itemModel, int position, int type) {
        Dialog dialog = new Dialog(context);
        /* No maxin menu bar trong dialog*/
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_option_dialog);
        dialog.setCanceledOnTouchOutside(true);
        // Stretches the window to full width while keeping its height to the content. The copied
        // LayoutParams only carry the two size constants into setLayout.
        if (dialog.getWindow() != null) {
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            if (dialog.getWindow() != null) {
                dialog.getWindow().setLayout(lp.width, lp.height);
            }
        }
        ImageView imgDialog = dialog.findViewById(R.id.imgDialog);
        TextView tvOpenWith = dialog.findViewById(R.id.tvOpenWith);
        TextView tvTitle = dialog.findViewById(R.id.tvTitle);
        TextView tvDelete = dialog.findViewById(R.id.tvDelete);
        TextView tvRename = dialog.findViewById(R.id.tvRename);
        TextView tvAddToFavorite = dialog.findViewById(R.id.tvAddToFavorite);
        TextView tvShare = dialog.findViewById(R.id.tvShare);
        TextView tvProperties = dialog.findViewById(R.id.tvProperties);
        TextView tvAddToPlaylist = dialog.findViewById(R.id.tvAddToPlaylist);
        RelativeLayout rlOpenWith = dialog.findViewById(R.id.rlOpenWith);
        RelativeLayout rlAddToFavorite = dialog.findViewById(R.id.rlAddToFavorite);
        RelativeLayout rlAddToPlaylist = dialog.findViewById(R.id.rlAddToPlaylist);
        TextView tvHide = dialog.findViewById(R.id.tvHide);
        // This early exit comes after the dialog is built but before show, so a null item or path
        // simply shows no menu.
        if (itemModel == null || itemModel.mDir == null)
            return;
        FrameLayout cvMain = dialog.findViewById(R.id.cvMain);
        NativeBannerAds.getView(cvMain);
        boolean isHide = false;
        // Music rows (type 0 and saved links) mark hiding in mHide, and history rows (type 2) reuse
        // mArtist for the same marker. Both fields must be non-null, because equals is called on them.
        if (itemModel.mHide.equals("hided") || (itemModel.mMusicType == 2 && itemModel.mArtist.equals("hided"))) {
            isHide = true;
        }
        // Only the label changes. The action sent stays "HIDE" for both hidden and visible items,
        // so the receiver must decide from the item's current state whether to hide or show it.
        if (isHide) {
            tvHide.setText(context.getString(R.string.show));
        }
        tvTitle.setText(itemModel.mDisplayName);
        // Passes the application context, which setIcon uses for resources. The Glide album-art
        // load inside setIcon uses the ImageView's own context instead.
        setIcon(context.getApplicationContext(), imgDialog, itemModel);
        if (itemModel.mMusicType == 1) {
            tvProperties.setVisibility(View.GONE);
            rlOpenWith.setVisibility(View.GONE);
        }
        // type is the caller's list kind. It is also forwarded unchanged as the third element of
        // every event from this menu.
        if (type == 0) {
            rlAddToPlaylist.setVisibility(View.GONE);
            rlAddToFavorite.setVisibility(View.GONE);
            if (itemModel.mMusicType == 0) {
                tvDelete.setText(context.getString(R.string.remove_from_list));
            }
        }
        // position and type become decimal strings through concatenation with "". For example,
        // position 4 and type 0 send {"OPEN_WITH", "4", "0"}.
        tvOpenWith.setOnClickListener(view -> {
            sendData(new String[]{"OPEN_WITH", "" + position, "" + type});
            dialog.dismiss();
        });
        tvDelete.setOnClickListener(view -> {
            sendData(new String[]{"Delete", "" + position, "" + type});
            dialog.dismiss();
        });
        tvRename.setOnClickListener(view -> {
            sendData(new String[]{"Rename", "" + position, "" + type});
            dialog.dismiss();
        });
        tvAddToFavorite.setOnClickListener(view -> {
            sendData(new String[]{"AddToFavorite", "" + position, "" + type});
            dialog.dismiss();
        });
        tvProperties.setOnClickListener(view -> {
            sendData(new String[]{"Properties", "" + position, "" + type});
            dialog.dismiss();
        });
        tvShare.setOnClickListener(view -> {
            sendData(new String[]{"Share", "" + position, "" + type});
            dialog.dismiss();
        });
        tvAddToPlaylist.setOnClickListener(view -> {
            sendData(new String[]{"PLAYLISTS", "" + position, "" + type});
            dialog.dismiss();
        });
        tvHide.setOnClickListener(view -> {
            sendData(new String[]{"HIDE", "" + position, "" + type});
            dialog.dismiss();
        });

        // A visible item always gets its menu. A hidden item gets one only when the "HIDE" boolean
        // preference is true; otherwise the built dialog is dropped and never shown.
        if (!isHide || Utils.getBooleanPreferences(context.getApplicationContext(), "HIDE"))
            dialog.show();
    }

    /**
     * Shows name, path, size and created date for one item. The details line starts as mArtist,
     * but for an existing file of type "VIDEOS" or "Music" it is replaced by the metadata text
     * from DetailUtils.getMediaDetail. The dialog closes through OK or an outside touch.
     */
    public void showPropertiesDialog(Context context, ItemModel itemModel) {
        Dialog dialog = new Dialog(context);
        /* No maxin menu bar trong dialog*/
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_properties_dialog);
        dialog.setCanceledOnTouchOutside(true);
        if (dialog.getWindow() != null) {
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            if (dialog.getWindow() != null) {
                dialog.getWindow().setLayout(lp.width, lp.height);
            }
        }
        ImageView imgDialog = dialog.findViewById(R.id.imgDialog);
        TextView tvTitle = dialog.findViewById(R.id.tvTitle);
        TextView tvPath = dialog.findViewById(R.id.tvPath);
        TextView tvSize = dialog.findViewById(R.id.tvSize);
        TextView tvCreated = dialog.findViewById(R.id.tvCreated);
        TextView tvOK = dialog.findViewById(R.id.tvOK);
        TextView tvDetailTitle = dialog.findViewById(R.id.tvDetailTitle);
        TextView tvDetail = dialog.findViewById(R.id.tvDetail);
        FrameLayout cvMain = dialog.findViewById(R.id.cvMain);
        NativeBannerAds.getView(cvMain);
        tvTitle.setText(itemModel.mDisplayName);

        tvDetailTitle.setText("Details: ");
        tvDetail.setText(itemModel.mArtist);
        // The null check and File.exists keep the metadata read away from absent or missing paths.
        // When a file does exist, mType must be non-null, because equals is called on it.
        if (itemModel.mDir != null && new File(itemModel.mDir).exists()) {
            if (itemModel.mType.equals("VIDEOS")
                    || itemModel.mType.equals("Music")) {
                tvDetail.setText(DetailUtils.getMediaDetail(itemModel.mDir));
            }
        }
        tvPath.setText(itemModel.mDir);
        tvSize.setText(itemModel.mSize);
        // mSortDate is read as milliseconds and turned into the date text by
        // Utils.convertMilisecondToDate.
        tvCreated.setText(Utils.convertMilisecondToDate(itemModel.mSortDate));
        setIcon(context.getApplicationContext(), imgDialog, itemModel);
        tvOK.setOnClickListener(view -> {
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * Picks the icon source in a fixed order. Directories get the folder drawable, "Music" gets
     * album art loaded from mDir, "VIDEOS" gets an image loaded from mDir, and any other type
     * loads from mName with the web drawable as fallback. mIsDirectory is checked first, so a
     * directory never reaches the mType comparisons; every non-directory needs a non-null mType.
     */
    private void setIcon(Context context, ImageView imgDialog, ItemModel item) {
        if (item.mIsDirectory) {
            imgDialog.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_folder1));
        } else if (item.mType.equals("Music")) {
            // For album art, the loading drawable shows while the image is fetched and the black
            // music drawable replaces a failed load. The image is center-cropped, and Glide's
            // AUTOMATIC strategy decides what is cached on disk.
            RequestOptions options = new RequestOptions()
                    .centerCrop()
                    .placeholder(R.drawable.ic_loading)
                    .error(R.drawable.ic_music_black)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
            DetailUtils.loadAudioAlbumImage(imgDialog.getContext(), imgDialog, item.mDir, options);
        } else if (item.mType.equals("VIDEOS")) {
            ViewUtils.loadImage(imgDialog, item.mDir, R.drawable.ic_launcher);
        } else
            ViewUtils.loadImage(imgDialog, item.mName, R.drawable.ic_web);
    }

    /**
     * Forwards the array unchanged to InterfaceUtils.sendEvent. Every event from the instance
     * builders goes through here.
     */
    public void sendData(String[] data) {
        InterfaceUtils.sendEvent(data);
    }

    /**
     * Handles both setting and changing the password. With type "NEW_PASSWORD" the
     * current-password field is hidden and not checked. For any other type, the entry must be
     * non-empty and equal the stored "PASSWORD" preference. The new password must then be
     * non-empty and match its confirmation. Each failure shows a long toast and leaves the dialog
     * open; only success sends the event and dismisses. An outside touch does not close it.
     */
    public void showPasswordDialog(Activity activity, String type, String title) {
        Dialog dialog = new Dialog(activity);
        // No maxin menu bar trong dialog
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_create_password_dialog);
        dialog.setCanceledOnTouchOutside(false);
        TextView tvContent = dialog.findViewById(R.id.tvContent);
        EditText etPassWord = dialog.findViewById(R.id.etPassWord);
        EditText etNewPassWord = dialog.findViewById(R.id.etNewPassWord);
        EditText etConfirmNewPassWord = dialog.findViewById(R.id.etConfirmNewPassWord);
        RelativeLayout rlOK = dialog.findViewById(R.id.rlOK);
        TouchEffectUtils.attach(rlOK);
        RelativeLayout rlCancel = dialog.findViewById(R.id.rlCancel);
        TouchEffectUtils.attach(rlCancel);
        tvContent.setText(title);
        if (type.equals("NEW_PASSWORD")) {
            // INVISIBLE rather than GONE keeps the field's space in the layout, so the other two
            // fields stay where they are.
            etPassWord.setVisibility(View.INVISIBLE);
        }
        rlCancel.setOnClickListener(v -> {
            dialog.dismiss();
        });
        rlOK.setOnClickListener(v -> {
            String mPassWord = etPassWord.getText().toString();
            String mNewPassWord = etNewPassWord.getText().toString();
            String mConfirmNewPassWord = etConfirmNewPassWord.getText().toString();
            // Checks run in order (current password, then new, then confirm), and the first
            // failure returns at once. For "NEW_PASSWORD" the current field is skipped, and its
            // unchecked contents are still sent as the second element.
            if (!type.equals("NEW_PASSWORD")) {
                if (mPassWord.equals("")) {
                    Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.please_enter_password), Toast.LENGTH_LONG).show();
                    return;
                } else if (!mPassWord.equals(Utils.getStringPreferences(activity.getApplicationContext(), "PASSWORD"))) {
                    Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.wrong_password_please_enter_the_password_again), Toast.LENGTH_LONG).show();
                    return;
                }
            }
            if (mNewPassWord.equals("")) {
                Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.please_enter_password), Toast.LENGTH_LONG).show();
                return;
            } else if (!mNewPassWord.equals(mConfirmNewPassWord)) {
                Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.new_password_and_confirm_password_not_match), Toast.LENGTH_LONG).show();
                return;
            }
            // Sends four strings: {type, current, new, confirm}. By this point the last two are
            // always equal.
            sendData(new String[]{type, mPassWord, mNewPassWord, mConfirmNewPassWord});
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * Unlock prompt with a single masked field. The entry must be non-empty and equal the stored
     * "PASSWORD" preference. On a match it sends {"PASSWORD", entry, entry, entry}, the same
     * four-element shape as the change-password event. The extra text view opens the
     * change-password dialog in place of this one.
     */
    public void showPasswordDialog(Activity activity) {
        Dialog dialog = new Dialog(activity);
        // No maxin menu bar trong dialog
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_edittext_dialog);
        dialog.setCanceledOnTouchOutside(false);
        TextView tvContent = dialog.findViewById(R.id.tvContent);
        TextView tvClick = dialog.findViewById(R.id.tvClick);
        EditText etContent = dialog.findViewById(R.id.etContent);
        RelativeLayout rlOK = dialog.findViewById(R.id.rlOK);
        TouchEffectUtils.attach(rlOK);
        RelativeLayout rlCancel = dialog.findViewById(R.id.rlCancel);
        TouchEffectUtils.attach(rlCancel);
        etContent.setHint(activity.getString(R.string.password));
        tvContent.setText(activity.getString(R.string.enter_password));
        etContent.setSelection(etContent.getText().length());
        // The text class combined with the password variation makes the field mask its characters.
        etContent.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        tvClick.setVisibility(View.VISIBLE);
        TouchEffectUtils.attach(tvClick);
        // Opens the change form with type "CHANGE_PASSWORD", which is not "NEW_PASSWORD", so that
        // form asks for the current password first.
        tvClick.setOnClickListener(v -> {
            showPasswordDialog(activity, "CHANGE_PASSWORD", activity.getString(R.string.change_password));
            dialog.dismiss();
        });
        rlCancel.setOnClickListener(v -> {
            dialog.dismiss();
        });
        rlOK.setOnClickListener(v -> {
            String mContent = etContent.getText().toString();
            if (mContent.equals("")) {
                Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.please_enter_password), Toast.LENGTH_LONG).show();
                return;
            } else if (!mContent.equals(Utils.getStringPreferences(activity.getApplicationContext(), "PASSWORD"))) {
                Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.wrong_password_please_enter_the_password_again), Toast.LENGTH_LONG).show();
                return;
            }
            sendData(new String[]{"PASSWORD", mContent, mContent, mContent});
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * Dismisses the shared static dialog if it is showing. Any exception from the check or the
     * dismissal is printed and swallowed, so the calling builder can always go on to build its
     * replacement.
     */
    public static void hide_ads() {
        try {
            if (mAdDialog != null) {
                if (mAdDialog.isShowing())
                    mAdDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Grid of home-search sites, with 6 columns in landscape and 3 otherwise. The list comes from
     * SearchData.getHomeSearch, with the Utils.isChangeVersion result as its flag, and an "ADD
     * HOME LINK" tile is added last. Any exception during building is printed and no dialog
     * appears.
     */
    public static void showHomeSearchDialog(Activity activity) {
        try {
            ViewDialog.hide_ads();
            mAdDialog = new Dialog(activity);
            /* No maxin menu bar trong dialog*/
            mAdDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mAdDialog.setContentView(R.layout.group_grid_list);
            mAdDialog.setCanceledOnTouchOutside(true);
            if (mAdDialog.getWindow() != null) {
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(mAdDialog.getWindow().getAttributes());
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                if (mAdDialog.getWindow() != null) {
                    mAdDialog.getWindow().setLayout(lp.width, lp.height);
                }
            }
            RecyclerView rvMain = mAdDialog.findViewById(R.id.rvMain);
            int orientation = activity.getResources().getConfiguration().orientation;
            GridLayoutManager gridLayoutManager = new GridLayoutManager(mAdDialog.getContext(), orientation == Configuration.ORIENTATION_LANDSCAPE ? 6 : 3);
            ArrayList<SearchModel> dataList = SearchData.getHomeSearch(Utils.isChangeVersion(activity));
            SearchModel searchModel = new SearchModel();
            searchModel.mName = "ADD HOME LINK";
            // Both paths hold the marker "ADD_HOME_SEARCH", the same name showAddHomeSearch sends
            // as its event. Colour and icon are stored as strings, the icon being the decimal
            // drawable id.
            searchModel.mHomePath = "ADD_HOME_SEARCH";
            searchModel.mSearchPath = "ADD_HOME_SEARCH";
            searchModel.mColor = activity.getString(R.color.colorAccent);
            searchModel.mIcon = String.valueOf(R.drawable.ic_new);
            dataList.add(searchModel);
            // false is passed as the third adapter argument; showNewTagDialog passes true for the
            // same parameter.
            SearchHomePageAdapter searchHomePageAdapter = new SearchHomePageAdapter(activity, dataList, false);

            rvMain.setLayoutManager(gridLayoutManager);
            rvMain.setAdapter(searchHomePageAdapter);
            mAdDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Menu of five actions: casting, camera recording, picking a video from storage, browser
     * history and voice input. Each one hands off to IntentUtils or ReplaceTo and then dismisses
     * the shared dialog. The voice action passes "..." as the second argument to
     * IntentUtils.record.
     */
    public static void showMenuOptionDialog(Activity activity) {
        try {
            ViewDialog.hide_ads();
            mAdDialog = new Dialog(activity);
            /* No maxin menu bar trong dialog*/
            mAdDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mAdDialog.setContentView(R.layout.custom_menu_option_dialog);
            mAdDialog.setCanceledOnTouchOutside(true);
            TextView tvCast = mAdDialog.findViewById(R.id.tvCast);
            TextView tvMakeVideo = mAdDialog.findViewById(R.id.tvMakeVideo);
            TextView tvAddVideoFromStorage = mAdDialog.findViewById(R.id.tvAddVideoFromStorage);
            TextView tvBrowserHistory = mAdDialog.findViewById(R.id.tvBrowserHistory);
            TextView tvVoiceSearch = mAdDialog.findViewById(R.id.tvVoiceSearch);
            FrameLayout cvMain = mAdDialog.findViewById(R.id.cvMain);
            NativeBannerAds.getView(cvMain);
            tvCast.setOnClickListener(v -> {
                IntentUtils.enablingWiFiDisplay(activity);
                mAdDialog.dismiss();
            });
            tvMakeVideo.setOnClickListener(v -> {
                IntentUtils.openCameraRecord(activity);
                mAdDialog.dismiss();
            });
            tvAddVideoFromStorage.setOnClickListener(v -> {
                IntentUtils.pickPath(activity, "VIDEOS");
                mAdDialog.dismiss();
            });

            tvBrowserHistory.setOnClickListener(v -> {
                ReplaceTo.historyPage(activity);
                mAdDialog.dismiss();
            });
            tvVoiceSearch.setOnClickListener(view -> {
                IntentUtils.record(activity, "...");
                mAdDialog.dismiss();
            });
            mAdDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Menu for the page at url. It offers casting, open with, share, browser history and the
     * desktop-mode toggle, plus a save row that appears only when the database exists and the url
     * is not already stored under "Music". A horizontal strip shows history entries for the url's
     * root site. Any exception while building is printed and nothing is shown.
     */
    public static void showWebviewOptionDialog(Activity activity, String url) {
        try {
            ViewDialog.hide_ads();
            mAdDialog = new Dialog(activity);
            /* No maxin menu bar trong dialog*/
            mAdDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mAdDialog.setContentView(R.layout.custom_webview_dialog);
            mAdDialog.setCanceledOnTouchOutside(true);
            if (mAdDialog.getWindow() != null) {
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(mAdDialog.getWindow().getAttributes());
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                if (mAdDialog.getWindow() != null) {
                    mAdDialog.getWindow().setLayout(lp.width, lp.height);
                }
            }
            TextView tvCast = mAdDialog.findViewById(R.id.tvCast);
            TextView tvBrowserHistory = mAdDialog.findViewById(R.id.tvBrowserHistory);
            TextView tvAddToPlaylist = mAdDialog.findViewById(R.id.tvAddToPlaylist);
            RelativeLayout rlAddToPlaylist = mAdDialog.findViewById(R.id.rlAddToPlaylist);
            TextView tvSwitchToDesktop = mAdDialog.findViewById(R.id.tvSwitchToDesktop);
            TextView tvShare = mAdDialog.findViewById(R.id.tvShare);
            TextView tvOpenWith = mAdDialog.findViewById(R.id.tvOpenWith);
            RecyclerView rvMain = mAdDialog.findViewById(R.id.rvMain);
            tvCast.setOnClickListener(v -> {
                IntentUtils.enablingWiFiDisplay(activity);
                mAdDialog.dismiss();
            });

            // When there is no database, or the url already exists, the row is hidden and no click
            // listener is attached to it.
            if (Globals.getInstance().mDatabase != null) {
                boolean isExist = Globals.getInstance().mDatabase.isIdExist("Music", url);
                if (!isExist) {
                    tvAddToPlaylist.setOnClickListener(view -> {
                        // The SAVE_LIST event carries no url, so the receiver must already know
                        // which page to save.
                        InterfaceUtils.sendEvent(new String[]{"SAVE_LIST"});
                        mAdDialog.dismiss();
                    });
                    rlAddToPlaylist.setVisibility(View.VISIBLE);
                } else
                    rlAddToPlaylist.setVisibility(View.GONE);
            } else
                rlAddToPlaylist.setVisibility(View.GONE);

            tvOpenWith.setOnClickListener(v -> {
                IntentUtils.openLink(activity, url);
                mAdDialog.dismiss();
            });
            tvShare.setOnClickListener(v -> {
                IntentUtils.share(activity, url);
                mAdDialog.dismiss();
            });
            tvBrowserHistory.setOnClickListener(v -> {
                ReplaceTo.historyPage(activity);
                mAdDialog.dismiss();
            });
            // The label reflects the stored "DESKTOP_MODE" preference. The tap only sends the
            // "DESKTOP_MODE" event and does not change the preference itself.
            boolean isDestop = Utils.getBooleanPreferences(mAdDialog.getContext(), "DESKTOP_MODE");
            String text = isDestop ? activity.getString(R.string.turn_off_desktop_mode) : activity.getString(R.string.switch_to_destop_mode);
            tvSwitchToDesktop.setText(text);
            tvSwitchToDesktop.setOnClickListener(view -> {
                InterfaceUtils.sendEvent(new String[]{"DESKTOP_MODE"});
                mAdDialog.dismiss();
            });
            // The layout manager is horizontal and not reversed, so history entries run left to
            // right in adapter order.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
            // A missing database gives an empty list, so the adapter always receives a non-null
            // list.
            HistoryAdapter adapter = new HistoryAdapter(activity.getApplicationContext(), Globals.getInstance().mDatabase == null
                    ? new ArrayList<>() : Globals.getInstance().mDatabase.getHistoryWithRootSite(url), true);
            rvMain.setAdapter(adapter);
            rvMain.setLayoutManager(linearLayoutManager);
            mAdDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows the given ItemModels in a grid titled tabName, with 2 columns in landscape and 1
     * otherwise. Cancel closes only the dialog. Close browser closes the dialog and finishes the
     * calling activity. Both buttons are set visible here; showHomeSearchDialog and
     * showSimpleTextList leave them as the layout defines.
     */
    public static void showWvHistoryList(Activity activity, String tabName, ArrayList<ItemModel> dataList) {
        try {
            ViewDialog.hide_ads();
            mAdDialog = new Dialog(activity);
            /* No maxin menu bar trong dialog*/
            mAdDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mAdDialog.setContentView(R.layout.group_grid_list);
            mAdDialog.setCanceledOnTouchOutside(true);
            if (mAdDialog.getWindow() != null) {
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(mAdDialog.getWindow().getAttributes());
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                if (mAdDialog.getWindow() != null) {
                    mAdDialog.getWindow().setLayout(lp.width, lp.height);
                }
            }
            TextView tvName = mAdDialog.findViewById(R.id.tvName);
            RecyclerView rvMain = mAdDialog.findViewById(R.id.rvMain);

            tvName.setText(tabName);
            FrameLayout cvMain = mAdDialog.findViewById(R.id.cvMain);
            NativeBannerAds.getView(cvMain);
            int orientation = activity.getResources().getConfiguration().orientation;
            GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, orientation == Configuration.ORIENTATION_LANDSCAPE ? 2 : 1);
            HistoryAdapter adapter = new HistoryAdapter(activity, dataList, false);
            rvMain.setLayoutManager(gridLayoutManager);
            rvMain.setAdapter(adapter);
            Button tvCloseBrowser = mAdDialog.findViewById(R.id.tvCloseBrowser);
            Button tvCancel = mAdDialog.findViewById(R.id.tvCancel);
            tvCancel.setVisibility(View.VISIBLE);
            tvCancel.setOnClickListener(view -> {
                mAdDialog.dismiss();
            });
            tvCloseBrowser.setVisibility(View.VISIBLE);
            // Dismisses the dialog first, then finishes the activity that hosts it.
            tvCloseBrowser.setOnClickListener(view -> {
                mAdDialog.dismiss();
                activity.finish();
            });
            mAdDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Grid titled "NEW TAG" with 6 columns in landscape and 3 otherwise. It has the same Cancel
     * and Close browser buttons as showWvHistoryList.
     */
    public static void showNewTagDialog(Activity activity) {
        try {
            hide_ads();
            mAdDialog = new Dialog(activity);
            /* No maxin menu bar trong dialog*/
            mAdDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mAdDialog.setContentView(R.layout.group_grid_list);
            mAdDialog.setCanceledOnTouchOutside(true);
            if (mAdDialog.getWindow() != null) {
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(mAdDialog.getWindow().getAttributes());
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                if (mAdDialog.getWindow() != null) {
                    mAdDialog.getWindow().setLayout(lp.width, lp.height);
                }
            }
            TextView tvName = mAdDialog.findViewById(R.id.tvName);
            RecyclerView rvMain = mAdDialog.findViewById(R.id.rvMain);

            tvName.setText("NEW TAG");
            // Copies the tag list into a new ArrayList, so the addAll below grows the copy and not
            // the list SearchData returned. Tags come first, followed by the home-search sites.
            ArrayList<SearchModel> dataList = new ArrayList<>(SearchData.getTagList());
            dataList.addAll(SearchData.getHomeSearch(Utils.isChangeVersion(activity)));
            int orientation = activity.getResources().getConfiguration().orientation;
            GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, orientation == Configuration.ORIENTATION_LANDSCAPE ? 6 : 3);
            SearchHomePageAdapter searchHomePageAdapter = new SearchHomePageAdapter(activity, dataList, true);
            rvMain.setLayoutManager(gridLayoutManager);
            rvMain.setAdapter(searchHomePageAdapter);
            Button tvCloseBrowser = mAdDialog.findViewById(R.id.tvCloseBrowser);
            tvCloseBrowser.setVisibility(View.VISIBLE);
            tvCloseBrowser.setOnClickListener(view -> {
                mAdDialog.dismiss();
                activity.finish();
            });
            Button tvCancel = mAdDialog.findViewById(R.id.tvCancel);
            tvCancel.setVisibility(View.VISIBLE);
            tvCancel.setOnClickListener(view -> {
                mAdDialog.dismiss();
            });
            mAdDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows a list of strings titled tabName, with 2 columns in landscape and 1 otherwise.
     * tabName, eventKey, linkType and imgLink go unchanged to SimpleTextAdapter, which receives no
     * context. Any exception while building is printed and nothing is shown.
     */
    public static void showSimpleTextList(Activity activity, ArrayList<String> dataList, String tabName, String eventKey, int linkType, String imgLink) {
        try {
            ViewDialog.hide_ads();
            mAdDialog = new Dialog(activity);
            /* No maxin menu bar trong dialog*/
            mAdDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mAdDialog.setContentView(R.layout.group_grid_list);
            mAdDialog.setCanceledOnTouchOutside(true);
            if (mAdDialog.getWindow() != null) {
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(mAdDialog.getWindow().getAttributes());
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                if (mAdDialog.getWindow() != null) {
                    mAdDialog.getWindow().setLayout(lp.width, lp.height);
                }
            }
            TextView tvName = mAdDialog.findViewById(R.id.tvName);
            RecyclerView rvMain = mAdDialog.findViewById(R.id.rvMain);

            tvName.setText(tabName);
            int orientation = activity.getResources().getConfiguration().orientation;
            GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, orientation == Configuration.ORIENTATION_LANDSCAPE ? 2 : 1);
            SimpleTextAdapter simpleTextAdapter = new SimpleTextAdapter(dataList, tabName,
                    eventKey, linkType, imgLink);

            rvMain.setLayoutManager(gridLayoutManager);
            rvMain.setAdapter(simpleTextAdapter);
            mAdDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Yes or no prompt. OK sends {eventName, data} and dismisses, and Cancel only dismisses.
     * Outside touches are ignored. Only the call to show is guarded, so an exception while
     * building reaches the caller.
     */
    public static void showConfirmDialog(Activity activity, String eventName, String data, String title, String content) {
        hide_ads();
        mAdDialog = new Dialog(activity);
        /* No maxin menu bar trong dialog*/
        mAdDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mAdDialog.setContentView(R.layout.custom_confirm_dialog);
        mAdDialog.setCanceledOnTouchOutside(false);
        final TextView tvTitle = mAdDialog.findViewById(R.id.tvTitle);
        final TextView tvContent = mAdDialog.findViewById(R.id.tvContent);
        final Button btnOK = mAdDialog.findViewById(R.id.btnOK);
        final Button btnCancel = mAdDialog.findViewById(R.id.btnCancel);
        final Button btnDelete = mAdDialog.findViewById(R.id.btnDelete);
        tvTitle.setText(title);
        tvContent.setText(content);
        btnCancel.setOnClickListener(view -> {
            mAdDialog.dismiss();
        });
        btnOK.setOnClickListener(view -> {
            InterfaceUtils.sendEvent(new String[]{eventName, data});
            mAdDialog.dismiss();
        });
        try {
            mAdDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Form for a custom home-search site. Both the search link and the home link must pass
     * KeyUtils.isURL; otherwise a long toast appears and the form stays open. On success it sends
     * {"ADD_HOME_SEARCH", name, searchLink, homeLink}. Outside touches are ignored.
     */
    public static void showAddHomeSearch(Activity activity) {
        ViewDialog.hide_ads();
        mAdDialog = new Dialog(activity);
        /* No maxin menu bar trong dialog*/
        mAdDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mAdDialog.setContentView(R.layout.custom_add_home_search_dialog);
        mAdDialog.setCanceledOnTouchOutside(false);
        final Button btnOK = mAdDialog.findViewById(R.id.btnOK);
        final Button btnCancel = mAdDialog.findViewById(R.id.btnCancel);
        final EditText etName = mAdDialog.findViewById(R.id.etName);
        final EditText etSearchLink = mAdDialog.findViewById(R.id.etSearchLink);
        final EditText etHomeLink = mAdDialog.findViewById(R.id.etHomeLink);

        btnCancel.setOnClickListener(view -> {
            mAdDialog.dismiss();
        });
        btnOK.setOnClickListener(view -> {
            String mName = etName.getText().toString();
            String mSearchLink = etSearchLink.getText().toString();
            String mHomeLink = etHomeLink.getText().toString();
            if (KeyUtils.isURL(mSearchLink) && KeyUtils.isURL(mHomeLink)) {
                // An empty name falls back to the home link, so a site added without a name is
                // listed under its home link.
                InterfaceUtils.sendEvent(new String[]{"ADD_HOME_SEARCH", mName.equals("") ? mHomeLink : mName, mSearchLink, mHomeLink});
                mAdDialog.dismiss();
            } else
                Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.the_link_is_not_in_the_correct_format), Toast.LENGTH_LONG).show();
        });

        try {
            mAdDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showImage(Activity activity, String path) {
        try {
            hide_ads();
            mAdDialog = new Dialog(activity);
            /* No maxin menu bar trong dialog*/
            mAdDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mAdDialog.setContentView(R.layout.custom_image_dialog);
            mAdDialog.setCanceledOnTouchOutside(true);
            ImageView image = mAdDialog.findViewById(R.id.imgMain);
            TextView btnOK = mAdDialog.findViewById(R.id.btnOK);
            TextView btnShare = mAdDialog.findViewById(R.id.btnShare);
            TextView btnDelete = mAdDialog.findViewById(R.id.btnDelete);
            ViewUtils.loadImage(image, path, R.drawable.bg);
            btnOK.setOnClickListener(view -> {
                mAdDialog.dismiss();
            });
            btnShare.setOnClickListener(view -> {
                OpenFileUtils.share(activity, path, "image/*");
                mAdDialog.dismiss();
            });
            image.setOnClickListener(view -> {
                OpenFileUtils.openWith(activity, path);
            });
            btnDelete.setOnClickListener(view -> {
                FileUtils.deleteFiles(activity, new File(path));
                mAdDialog.dismiss();
            });
            mAdDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts calls in the "CountRating" preference, but only while "IsRating" is false. When the
     * incremented count passes 7, the prompt is shown and the count is reset to 5. Example: a
     * stored 7 becomes 8, the prompt shows and 5 is saved; the next calls give 6, 7 and 8, so the
     * prompt returns on the third call. Once "IsRating" is true, no counting or prompting happens
     * again.
     */
    public static void ratingDialog(Activity activity) {
        boolean isRating = Utils.getBooleanPreferences(activity.getApplicationContext(), "IsRating");
        if (!isRating) {
            int count = Utils.getIntPreferences(activity.getApplicationContext(), "CountRating");
            count++;
            if (count > 7) {
                try {
                    ViewDialog.hide_ads();
                    mAdDialog = new Dialog(activity);
                    /* No maxin menu bar trong dialog*/
                    mAdDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    mAdDialog.setContentView(R.layout.custom_rating_dialog);
                    mAdDialog.setCanceledOnTouchOutside(true);
                    if (mAdDialog.getWindow() != null) {
                        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                        lp.copyFrom(mAdDialog.getWindow().getAttributes());
                        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                        if (mAdDialog.getWindow() != null) {
                            mAdDialog.getWindow().setLayout(lp.width, lp.height);
                        }
                    }
                    final Button btnOK = mAdDialog.findViewById(R.id.btnOK);
                    final TextView tvTitle = mAdDialog.findViewById(R.id.tvTitle);
                    final RatingBar rtMain = mAdDialog.findViewById(R.id.rtMain);
                    // Each branch sets both the title and the button label. Zero keeps a grey
                    // cancel button, above 0 up to 3 and up to 4 ask for feedback, as the button
                    // does, and anything above 4 gets the store wording.
                    rtMain.setOnRatingBarChangeListener((ratingBar, rating, fromUser) -> {
                        if (rating <= 0) {
                            tvTitle.setText("\ud83d\ude1a " + activity.getString(R.string._rating_video_player) + " \ud83d\ude1a");
                            btnOK.setText(activity.getString(R.string.cancel));
                            btnOK.setBackgroundTintList(ColorStateList.valueOf(Color.GRAY));
                        } else if (rating <= 3) {
                            tvTitle.setText("\ud83d\ude2d " + activity.getString(R.string.so_sad) + " \ud83d\ude2d");
                            btnOK.setText(activity.getString(R.string.feedback));
                            btnOK.setBackgroundTintList(ColorStateList.valueOf(activity.getColor(R.color.colorPrimary)));
                        } else if (rating <= 4) {
                            tvTitle.setText("\ud83d\ude02 " + activity.getString(R.string.thanks) + " \ud83d\ude02");
                            btnOK.setText(activity.getString(R.string.feedback));
                            btnOK.setBackgroundTintList(ColorStateList.valueOf(activity.getColor(R.color.colorPrimary)));
                        } else {
                            tvTitle.setText("\ud83d\ude0d " + activity.getString(R.string.love_you) + " \ud83d\ude0d");
                            btnOK.setText(activity.getString(R.string.rating_on_store));
                            btnOK.setBackgroundTintList(ColorStateList.valueOf(activity.getColor(R.color.colorPrimary)));
                        }
                    });
                    btnOK.setOnClickListener(view -> {
                        // A rating of 0 only dismisses and leaves "IsRating" unset, so the prompt
                        // comes back later. Ratings up to 4 open a feedback mail whose body is the
                        // float rating followed by "*", for example "3.0*". A rating of 5 opens
                        // the store page for this package. Either choice sets "IsRating".
                        if (rtMain.getRating() != 0) {
                            if (rtMain.getRating() <= 4) {
                                IntentUtils.sendMail(activity, "feedback@mail.example", activity.getString(R.string.feedback), rtMain.getRating() + "*");
                            } else
                                IntentUtils.openGooglePlay(activity, activity.getPackageName());
                            Utils.setBooleanPreferences(activity, "IsRating", true);
                        }
                        mAdDialog.dismiss();
                    });
                    mAdDialog.show();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This sits after the try/catch, so the count is reset to 5 even when building the
                // dialog threw.
                count = 5;
            }
            /* Count rating */
            Utils.setIntPreferences(activity.getApplicationContext(), "CountRating", count);
        }
    }

    /**
     * Offers three ways to search for text: the site chosen in the "HOME_SEARCH_NEW" preference, a
     * Google web search, or an in-app "SEARCH" event. The site's model and its mName must be
     * non-null, since mName is upper-cased for the button label. Outside touches are ignored.
     */
    public static void showSearchDialog(Activity activity, String text) {
        ViewDialog.hide_ads();
        mAdDialog = new Dialog(activity);
        /* No maxin menu bar trong dialog*/
        mAdDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mAdDialog.setContentView(R.layout.custom_search_dialog);
        mAdDialog.setCanceledOnTouchOutside(false);
        if (mAdDialog.getWindow() != null) {
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(mAdDialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            if (mAdDialog.getWindow() != null) {
                mAdDialog.getWindow().setLayout(lp.width, lp.height);
            }
        }

        final TextView tvContent = mAdDialog.findViewById(R.id.tvContent);
        final CardView cvCancel = mAdDialog.findViewById(R.id.cvCancel);
        final CardView cvSingOnBrowser = mAdDialog.findViewById(R.id.cvSingOnBrowser);
        final CardView cvSearchOnGoogle = mAdDialog.findViewById(R.id.cvSearchOnGoogle);
        final CardView cvSearch = mAdDialog.findViewById(R.id.cvSearch);
        final TextView tvSingOnBrowser = mAdDialog.findViewById(R.id.tvSingOnBrowser);

        SearchModel model = SearchData.getHomeSearchItem(Utils.getStringPreferences(activity, "HOME_SEARCH_NEW"));
        // For example, a site whose name is "tube" gives the label "SEARCH ON TUBE".
        String textButton = "SEARCH ON " + model.mName.toUpperCase();
        tvSingOnBrowser.setText(textButton);
        tvContent.setText(text);
        FrameLayout cvMain = mAdDialog.findViewById(R.id.cvMain);
        NativeBannerAds.getView(cvMain);
        cvCancel.setOnClickListener(view -> {
            mAdDialog.dismiss();
        });
        cvSingOnBrowser.setOnClickListener(view -> {
            // The query is appended to the search path URL-encoded.
            ReplaceTo.webViewPage(activity, model.mSearchPath + Uri.encode(text));
            mAdDialog.dismiss();
        });
        cvSearchOnGoogle.setOnClickListener(view -> {
            // Uri.encode escapes the query before it is appended, so "a b" becomes "a%20b".
            ReplaceTo.webViewPage(activity, "https://www.google.com/search?q=" + Uri.encode(text));
            mAdDialog.dismiss();
        });
        cvSearch.setOnClickListener(view -> {
            // The in-app search receives the raw, unencoded text.
            InterfaceUtils.sendEvent(new String[]{"SEARCH", text});
            mAdDialog.dismiss();
        });

        try {
            mAdDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
