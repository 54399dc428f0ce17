/*
 * Builds and wires the main library screen for the activity it is given. The constructor sets the
 * content layout, looks up the widgets into public fields, restores the saved color and tab page,
 * picks the song held in Globals.getInstance().mNotiItem, and attaches click and switch listeners.
 * Shared state is the activity's launch intent, the stored preferences and the Globals singleton.
 * The constructor both reads and rewrites the SAVE_SONG preference. Widget lookups depend on
 * setContentView running first, because each findViewById searches that layout.
 */
package com.pelvevex.view;

import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import androidx.annotation.NonNull;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import androidx.core.content.res.ResourcesCompat;
import androidx.viewpager.widget.ViewPager;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.material.tabs.TabLayout;
import com.pelvevex.adapter.SampleFragmentPagerAdapter;
import com.pelvevex.congancand.R;
import com.pelvevex.libs.utils.IntentUtils;
import com.pelvevex.libs.utils.InterfaceUtils;
import com.pelvevex.libs.utils.KeyWordUtils;
import com.pelvevex.libs.utils.TouchEffectUtils;
import com.pelvevex.libs.utils.Utils;
import com.pelvevex.model.ItemModel;
import com.pelvevex.ads.MainAds;
import com.pelvevex.ads.NativeBannerAds;
import com.pelvevex.utils.ExplorerUtils;
import com.pelvevex.utils.Globals;
import com.pelvevex.ads.InterstitialUtils;
import com.pelvevex.utils.KeyUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Exposes view references through public fields for other code to use. mActivity is kept so that
 * later listeners can reach preferences and resources.
 */
public class LibraryView extends InterfaceUtils {
    public EditText etName;
    public ImageView imgMenu;
    public LinearLayout llSelect;
    public ImageView imgSelect;
    public FloatingActionButton imgAddToFavorite, imgAddToPlaylist, imgDelete, imgShare, imgSelectAll;
    public NavigationView nav_view;
    public DrawerLayout drawer;
    public ImageView media_route_button, btnCamera;
    public ViewPager viewPager;
    public TabLayout tabsStrip;
    public SampleFragmentPagerAdapter mFragmentAdapter;
    public SwitchCompat sBackgroundSong;
    private AppCompatActivity mActivity;
    private FrameLayout mFLPortailAds;


    public LibraryView(AppCompatActivity activity) {
        mActivity = activity;
        // This must run before every findViewById below. Without it, each lookup returns null and
        // the later attach and setOnClickListener calls fail.
        mActivity.setContentView(R.layout.activity_main_home);
        etName = mActivity.findViewById(R.id.tvName);
        imgMenu = mActivity.findViewById(R.id.imgMenu);
        llSelect = mActivity.findViewById(R.id.llSelect);
        imgSelect = mActivity.findViewById(R.id.imgSelect);
        imgAddToFavorite = mActivity.findViewById(R.id.imgAddToFavorite);
        imgAddToPlaylist = mActivity.findViewById(R.id.imgAddToPlaylist);
        imgDelete = mActivity.findViewById(R.id.imgDelete);
        imgShare = mActivity.findViewById(R.id.imgShare);
        imgSelectAll = mActivity.findViewById(R.id.imgSelectAll);
        nav_view = mActivity.findViewById(R.id.nav_view);
        drawer = mActivity.findViewById(R.id.drawer_layout);
        media_route_button = mActivity.findViewById(R.id.media_route_button);
        btnCamera = mActivity.findViewById(R.id.btnCamera);
        mFLPortailAds = (FrameLayout) mActivity.findViewById(R.id.flAds);
        // The switch sits in the drawer header, not in the activity layout, so it is found through
        // header view 0. This needs the NavigationView to have at least one header.
        sBackgroundSong = (SwitchCompat) nav_view.getHeaderView(0).findViewById(R.id.sBackgroundSong);

        SpannableString content = new SpannableString("STREAM NETWORK");
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);

        TouchEffectUtils.attach(imgSelect);
        TouchEffectUtils.attach(imgMenu);

        //Set last color
        String color = Utils.getStringPreferences(mActivity.getApplicationContext(), KeyWordUtils.COLOR);
        // An empty stored color becomes "0", so Globals.sColor is 0. A stored "5" gives 5. A
        // non-numeric string would throw NumberFormatException here.
        Globals.sColor = Integer.parseInt(color.equals("") ? "0" : color);

        //init tab host
        initTabHost();

        //Set play item default when open first time

        Uri uri = mActivity.getIntent().getData();

        // When the activity is opened with a data URI, the file is recorded with
        // insertAudioDetails only if it exists. Its path is saved as SAVE_SONG either way, so the
        // database lookup below tries that path first.
        if (uri != null) {
            File file = new File(uri.getPath());
            if (file.exists()) {
                ExplorerUtils.insertAudioDetails(file);
            }
            Utils.setStringPreferences(mActivity.getApplicationContext(), KeyUtils.SAVE_SONG, uri.getPath());
        }

        // On a database hit, the preference is rewritten with the item's mDir, so the saved value
        // ends up in the database's own form for that song.
        ItemModel itemModel = Globals.getInstance().mDatabase.getMusic(Utils.getStringPreferences(mActivity.getApplicationContext(), KeyUtils.SAVE_SONG));
        if (itemModel != null) {
            Utils.setStringPreferences(mActivity.getApplicationContext(), KeyUtils.SAVE_SONG, itemModel.mDir);
            Globals.getInstance().mNotiItem = itemModel;
        } else {
            // Fallback is the first row of the unfiltered list. With an empty library,
            // mNotiItem is left as it was and the saved path stays unresolved.
            ArrayList<ItemModel> songs = Globals.getInstance().mDatabase.getMusics(mActivity, "", false);
            if (songs.size() > 0) {
                ItemModel firstSong = songs.get(0);
                Utils.setStringPreferences(mActivity.getApplicationContext(), KeyUtils.SAVE_SONG, firstSong.mDir);
                Globals.getInstance().mNotiItem = firstSong;
            }
        }

        //End set default

        //Init ads back

        initAds();

        //End ads
        btnCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtils.openCameraRecord(mActivity);
            }
        });
        media_route_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the click time in InterstitialUtils.mCurrentTime before the
                // display-settings intent opens.
                InterstitialUtils.mCurrentTime = System.currentTimeMillis();
                IntentUtils.enablingWiFiDisplay(mActivity);

            }
        });
        TouchEffectUtils.attach(media_route_button);
        TouchEffectUtils.attach(btnCamera);

        //Init switch background song

        initSwitch();
    }

    private void initSwitch() {
        // Only the off state is applied here. When the preference is false, the switch keeps
        // whatever checked state and text color the layout gives it.
        if (Utils.getBooleanPreferences(mActivity.getApplicationContext(), KeyUtils.TURN_OFF_BACKGROUND_VIDEO)) {
            sBackgroundSong.setTextColor(Color.GRAY);
            sBackgroundSong.setChecked(false);
        }

        // The listener is attached after the stored state is restored. Because of that, the
        // setChecked(false) call above does not trigger it and rewrite the preference.
        sBackgroundSong.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (!isChecked) {
                    sBackgroundSong.setTextColor(Color.GRAY);
                } else {
                    sBackgroundSong.setTextColor(ResourcesCompat.getColor(mActivity.getResources(), R.color.colorAccent, null));
                }
                //Save background video setting
                Utils.setBooleanPreferences(mActivity.getApplicationContext(), KeyUtils.TURN_OFF_BACKGROUND_VIDEO, !isChecked);
            }
        });
    }

    private void initAds() {
        Utils.getBooleanPreferences(mActivity.getApplicationContext(), KeyUtils.IS_REMOVE_ADS);
        //Ads are switched off whatever the preference says
        if (1 == 0) {
            final FrameLayout header_ads = nav_view.getHeaderView(0).findViewById(R.id.header_ads);
            NativeBannerAds.getView(header_ads);
            drawer.addDrawerListener(new DrawerLayout.DrawerListener() {
                @Override
                public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {

                }

                @Override
                public void onDrawerOpened(@NonNull View drawerView) {
                    NativeBannerAds.getView(header_ads);
                }

                @Override
                public void onDrawerClosed(@NonNull View drawerView) {
                    header_ads.removeAllViews();
                }

                @Override
                public void onDrawerStateChanged(int newState) {

                }
            });
        }
    }

    /**
     * The pager must have its adapter before setupWithViewPager is called, because the tab strip
     * builds its tabs from the adapter's pages. Fragments are managed by the activity's support
     * FragmentManager.
     */
    private void initTabHost() {
        viewPager = mActivity.findViewById(R.id.viewpager);
        mFragmentAdapter =
                new SampleFragmentPagerAdapter(mActivity.getSupportFragmentManager());
        viewPager.setAdapter(mFragmentAdapter);
        tabsStrip = mActivity.findViewById(R.id.tabs);
        tabsStrip.setupWithViewPager(viewPager);
        // Reopens the tab saved under CUR_PAGE. The stored int is passed as-is to setCurrentItem,
        // which clamps it to the adapter's page range.
        viewPager.setCurrentItem(Utils.getIntPreferences(mActivity.getApplicationContext(), KeyUtils.CUR_PAGE));
    }

    public void changeAds() {
        Utils.getBooleanPreferences(mActivity.getApplicationContext(), KeyUtils.IS_REMOVE_ADS);
        //Ads are switched off whatever the preference says
        if (1 == 0) {
            mFLPortailAds.removeAllViews();
            FrameLayout mAdView = new FrameLayout(mActivity);
            mFLPortailAds.setVisibility(View.VISIBLE);
            if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                MainAds.getView(mAdView);
            } else {
                MainAds.getView(mAdView);
            }
            mFLPortailAds.addView(mAdView);
        }
    }
}
