/*
 * Builds the main screen around one activity: it looks up the toolbar, drawer and tab widgets,
 * attaches a pager adapter to the tab strip and reopens the saved page. It then picks the item the
 * player should resume, taking a file path from the launch intent or the SAVE_SONG preference and
 * falling back to the first video in the database, and stores that item in Globals. Drawer
 * switches and a decoder dialog write their choices to preferences. The home search icon and a
 * history-count badge depend on mSearchItem, which changeHomeSearch must set before
 * showHistorySize or the web button's click handler read it.
 */
package com.pelvevex.view;

import android.app.AlertDialog;
import android.graphics.Color;
import android.net.Uri;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.pelvevex.adapter.SampleFragmentPagerAdapter;
import com.pelvevex.congancand.R;
import com.pelvevex.data.SearchData;
import com.pelvevex.dialog.ViewDialog;
import com.pelvevex.libs.utils.InterfaceUtils;
import com.pelvevex.libs.utils.TouchEffectUtils;
import com.pelvevex.libs.utils.Utils;
import com.pelvevex.model.ItemModel;
import com.pelvevex.model.SearchModel;
import com.pelvevex.utils.AutocompleteUtils;
import com.pelvevex.utils.DetailUtils;
import com.pelvevex.utils.Globals;
import com.pelvevex.utils.ReplaceTo;
import com.pelvevex.utils.ViewUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

public class MainView extends InterfaceUtils {
    public AutoCompleteTextView etName;
    public ImageView imgMenu;
    public LinearLayout llSelect;
    public ImageView imgOption;
    public FloatingActionButton imgAddToFavorite;
    public FloatingActionButton imgAddToPlaylist;
    public FloatingActionButton imgDelete;
    public FloatingActionButton imgShare;
    public FloatingActionButton imgSelectAll;
    public NavigationView nav_view;
    public DrawerLayout drawer;
    public TabLayout tabsStrip;
    /**
     * Index of the pager page, read from the CUR_PAGE preference in initTabHost.
     */
    public int mPage;
    public ViewPager viewPager;
    public SampleFragmentPagerAdapter mFragmentAdapter;
    private final AppCompatActivity mActivity;
    private final ImageView imgSearch;

    /**
     * Set only by changeHomeSearch; its mHomePath gives the host key for the history badge and the
     * web button.
     */
    private SearchModel mSearchItem;
    private final SwitchCompat sBackgroundSong;
    private final SwitchCompat sTurnOnHistory;
    public SwitchCompat sPlayVideo;
    public SwitchCompat sPlayAudio;
    public final ImageView imgWeb;
    public TextView tvWebNoti;
    public AppBarLayout ablMain;

    public MainView(AppCompatActivity activity) {
        this.mActivity = activity;
        etName = activity.findViewById(R.id.tvName);
        imgMenu = activity.findViewById(R.id.imgMenu);
        llSelect = activity.findViewById(R.id.llSelect);
        imgOption = activity.findViewById(R.id.imgOption);
        imgAddToFavorite = activity.findViewById(R.id.imgAddToFavorite);
        imgAddToPlaylist = activity.findViewById(R.id.imgAddToPlaylist);
        imgDelete = activity.findViewById(R.id.imgDelete);
        imgShare = activity.findViewById(R.id.imgShare);
        imgSelectAll = activity.findViewById(R.id.imgSelectAll);
        nav_view = activity.findViewById(R.id.nav_view);
        drawer = activity.findViewById(R.id.drawer_layout);
        imgSearch = activity.findViewById(R.id.imgSearch);
        // All four switches live in the first header view of the navigation drawer, not in the
        // activity layout.
        sBackgroundSong = nav_view.getHeaderView(0).findViewById(R.id.sBackgroundSong);
        sTurnOnHistory = nav_view.getHeaderView(0).findViewById(R.id.sTurnOnHistory);
        sPlayVideo = nav_view.getHeaderView(0).findViewById(R.id.sPlayVideo);
        sPlayAudio = nav_view.getHeaderView(0).findViewById(R.id.sPlayAudio);
        imgWeb = activity.findViewById(R.id.imgWeb);
        tvWebNoti = activity.findViewById(R.id.tvWebNoti);
        ablMain = activity.findViewById(R.id.ablMain);

        SpannableString content = new SpannableString("STREAM NETWORK");
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);

        TouchEffectUtils.attach(imgOption);
        TouchEffectUtils.attach(imgMenu);
        TouchEffectUtils.attach(imgSearch);
        TouchEffectUtils.attach(imgWeb);

        String color = Utils.getStringPreferences(activity.getApplicationContext(), "color");
        // An empty color preference is parsed as 0 rather than passed to parseInt.
        Globals.sColor = Integer.parseInt((color.equals("") ? "0" : color));

        // The pager and tabs are built before the resume item is chosen.
        initTabHost();

        Uri uri = activity.getIntent().getData();
        if (uri != null) {
            // requireNonNull throws if the intent URI carries no path; a path whose file is
            // missing is still saved below.
            File file = new File(Objects.requireNonNull(uri.getPath()));
            if (file.exists()) {
                DetailUtils.insertAudioDetails(file);
            }
            Utils.setStringPreferences(activity.getApplicationContext(), "SAVE_SONG", uri.getPath());
        }

        // The stored path, whether just written from the intent or kept from a prior run, is
        // looked up as a music entry.
        ItemModel item = Globals.getInstance().mDatabase.getMusic(Utils.getStringPreferences(activity.getApplicationContext(), "SAVE_SONG"));

        if (item != null) {
            // Writing item.mDir back keeps the preference equal to the path of the item that will
            // resume.
            Utils.setStringPreferences(activity.getApplicationContext(), "SAVE_SONG", item.mDir);
            Globals.getInstance().mNotiItem = item;
        } else {
            // With no matching entry, the first video becomes the resume item; if there are no
            // videos, mNotiItem keeps its prior value.
            ArrayList<ItemModel> list = Globals.getInstance().mDatabase.getVideos(activity.getApplicationContext(), "", false);
            if (!list.isEmpty()) {
                ItemModel firstVideo = list.get(0);
                Utils.setStringPreferences(activity.getApplicationContext(), "SAVE_SONG", firstVideo.mDir);
                Globals.getInstance().mNotiItem = firstVideo;
            }
        }

        imgSearch.setOnClickListener(v -> ViewDialog.showHomeSearchDialog(mActivity));

        initSwitch();

        // Runs after mSearchItem's first use is possible, so it sets the search icon and badge
        // from the saved HOME_SEARCH_NEW choice.
        changeHomeSearch(Utils.getStringPreferences(activity.getApplicationContext(), "HOME_SEARCH_NEW"));

        new AutocompleteUtils(etName).addTextChange();

        etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The web button shows a clear icon while the field has text and the web icon when
                // it is empty, which matches the two branches of its click handler.
                if (editable.length() == 0) {
                    imgWeb.setImageResource(R.drawable.ic_web);
                } else {
                    imgWeb.setImageResource(R.drawable.ic_clear_text);
                }
            }
        });

        imgWeb.setOnClickListener(v -> {
            if (!etName.getText().toString().isEmpty()) {
                etName.setText("");
                // The REFRESH event is sent only when the field lost focus, so clearing it while
                // typing sends nothing.
                if (!etName.isFocused()) {
                    sendEvent(new String[]{"REFRESH", "9"});
                }
            } else {
                String key = Utils.getHost(mSearchItem.mHomePath);
                // Saving the current history count under this host makes showHistorySize see equal
                // counts and keep the badge hidden until the count changes.
                Utils.setIntPreferences(mActivity.getApplicationContext(), "HISTORY_SIZE" + key, Globals.getInstance().mDatabase.countHistoryItem(key));
                tvWebNoti.setVisibility(View.GONE);
                ReplaceTo.webViewPage(activity, "https://www.google.com/");
            }
        });
    }

    public void changeHomeSearch(String value) {
        mSearchItem = SearchData.getHomeSearchItem(value);
        SearchData.updateHomeIcon(mSearchItem);
        // A nonzero id from Utils.getInt is used as a drawable resource; otherwise mIcon is passed
        // to ViewUtils.loadImage with ic_home.
        int resId = Utils.getInt(mSearchItem.mIcon);
        if (resId != 0) {
            imgSearch.setImageResource(resId);
        } else {
            ViewUtils.loadImage(imgSearch, mSearchItem.mIcon, R.drawable.ic_home);
        }

        showHistorySize();
    }

    public void showHistorySize() {
        String key = Utils.getHost(mSearchItem.mHomePath);
        int historySize = Utils.getIntPreferences(mActivity.getApplicationContext(), "HISTORY_SIZE" + key);
        int currentHistorySize = Globals.getInstance().mDatabase.countHistoryItem(key);
        // The badge shows the absolute gap between saved and current counts, for example saved 5
        // and current 8 show "3"; a current count of zero hides it whatever was saved.
        if (currentHistorySize == 0 || historySize == currentHistorySize) {
            tvWebNoti.setText("");
            tvWebNoti.setVisibility(View.GONE);
        } else {
            tvWebNoti.setText(String.valueOf(Math.abs(historySize - currentHistorySize)));
            tvWebNoti.setVisibility(View.VISIBLE);
        }
    }

    private void initSwitch() {
        // The preference stores the inverse of the switch, so true here means the switch is shown
        // off; when it is false, the switch keeps its layout state and color.
        if (Utils.getBooleanPreferences(mActivity.getApplicationContext(), "TURN_OFF_BACKGROUND_VIDEO")) {
            sBackgroundSong.setTextColor(Color.GRAY);
            sBackgroundSong.setChecked(false);
        }

        // The listener is attached after the saved state is applied, so restoring the state does
        // not write the preference again.
        sBackgroundSong.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (!isChecked) {
                sBackgroundSong.setTextColor(Color.GRAY);
            } else {
                sBackgroundSong.setTextColor(ResourcesCompat.getColor(mActivity.getResources(), R.color.colorAccent, null));
            }
            Utils.setBooleanPreferences(mActivity.getApplicationContext(), "TURN_OFF_BACKGROUND_VIDEO", !isChecked);
        });

        // Unlike the background switch, both states of the history switch are set here, including
        // the accent color when history is on.
        if (Utils.getBooleanPreferences(mActivity.getApplicationContext(), "TURN_OFF_HISTORY")) {
            sTurnOnHistory.setTextColor(Color.GRAY);
            sTurnOnHistory.setChecked(false);
        } else {
            sTurnOnHistory.setTextColor(ResourcesCompat.getColor(mActivity.getResources(), R.color.colorAccent, null));
            sTurnOnHistory.setChecked(true);
        }

        sTurnOnHistory.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (!isChecked) {
                sTurnOnHistory.setTextColor(Color.GRAY);
            } else {
                sTurnOnHistory.setTextColor(ResourcesCompat.getColor(mActivity.getResources(), R.color.colorAccent, null));
            }
            Utils.setBooleanPreferences(mActivity.getApplicationContext(), "TURN_OFF_HISTORY", !isChecked);
        });
    }

    private void initTabHost() {
        viewPager = mActivity.findViewById(R.id.viewpager);
        mFragmentAdapter = new SampleFragmentPagerAdapter(mActivity.getSupportFragmentManager());
        viewPager.setAdapter(mFragmentAdapter);

        // Give the TabLayout the ViewPager
        tabsStrip = mActivity.findViewById(R.id.tabs);
        // setupWithViewPager takes its tabs from the adapter already set on the pager.
        tabsStrip.setupWithViewPager(viewPager);

        mPage = Utils.getIntPreferences(mActivity.getApplicationContext(), "CUR_PAGE");
        viewPager.setCurrentItem(mPage);
    }

    public void changerDecoder() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

        builder.setTitle("Decoder");

        String msg = "SW decoder: " + mActivity.getString(R.string.sw) + "\n\n" + "HW decoder: " + mActivity.getString(R.string.hw);

        // SW decoder stores DECODER as false and HW decoder stores it as true; the neutral button
        // closes the dialog without writing anything.
        builder.setMessage(msg).setCancelable(true).setPositiveButton("SW decoder", (dialog, which) -> {

            Utils.setBooleanPreferences(mActivity.getApplicationContext(), "DECODER", false);

        }).setNegativeButton("HW decoder", (dialog, which) -> Utils.setBooleanPreferences(mActivity.getApplicationContext(), "DECODER", true)).setNeutralButton(mActivity.getString(R.string.cancel), (dialog, which) -> {

        });

        builder.show();
    }

    public boolean changeSearchOnlineLayoutIfEmpty(int count) {
        return false;
    }
}
