/*
 * Shows Google Mobile Ads unified native ads in a horizontal RecyclerView, backed by a static list
 * that a static adapter reads. initAds must run first: it sets the layout manager and adapter and
 * builds an AdLoader whose callbacks append each loaded ad or, when loading fails and the list is
 * empty, fall back to the single ad held by NativeBannerUtils. Later updateAds calls start a new
 * batch of up to five ads once the refresh interval has passed and no load is running. Each call
 * also swaps one item's position and redraws the list. GroupNativeAdsView copies each ad's assets
 * into the inflated layout and registers them with UnifiedNativeAdView.
 */
package com.pelvevex.utils;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.pelvevex.congancand.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class NativeAdsUtils {
    private static final String ADMOB_APP_ID = "ca-app-pub-0000000000000000~0000000000";
    private static final String ADMOB_ID_1 = "ca-app-pub-0000000000000000/0000000000";
    /**
     * 120 * 1000 = 120000 ms, so updateAds starts at most one batch every two minutes.
     */
    private static final long refreshTime = 120 * 1000;
    /**
     * The adapter reads positions straight from this list, so every change or replacement must be
     * followed by a matching notify call.
     */
    private static ArrayList<UnifiedNativeAd> mUnifiedNativeAds;
    private static NativeAdsAdapter mAdapter;
    /**
     * Set by updateAds just before a batch load and cleared by the batch's first loaded ad or by a
     * failure.
     */
    private static boolean isRefreshList;
    /**
     * Start time of the last batch. While it is 0, the next updateAds loads at once, because 0 +
     * 120000 is below any current clock value.
     */
    private static long mMSecond;
    @SuppressLint("StaticFieldLeak")
    private static AdLoader adLoader;

    /**
     * Must run before updateAds, which calls mAdapter without a null check. A second call replaces
     * the adapter and loader but keeps the existing ad list. No ad is requested here; the first
     * updateAds starts loading.
     */
    public static void initAds(final RecyclerView listView) {
        if (mUnifiedNativeAds == null)
            mUnifiedNativeAds = new ArrayList<>();

        MobileAds.initialize(listView.getContext(), ADMOB_APP_ID);
        LinearLayoutManager manager = new LinearLayoutManager(listView.getContext());
        manager.setOrientation(RecyclerView.HORIZONTAL);
        listView.setLayoutManager(manager);
        mAdapter = new NativeAdsAdapter();
        listView.setAdapter(mAdapter);

        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();

        NativeAdOptions nativeAdOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .setReturnUrlsForImageAssets(false)
                .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT)
                .build();

        AdLoader.Builder builder = new AdLoader.Builder(listView.getContext(), ADMOB_ID_1);

        builder.withNativeAdOptions(nativeAdOptions);
        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                isRefreshList = false;
                // With nothing to show, the timer resets so the next updateAds retries at once,
                // and the banner ad is shown or requested meanwhile. With ads already listed, the
                // timer is stamped, so the retry waits a full interval.
                if (mUnifiedNativeAds.size() == 0) {
                    mMSecond = 0;
                    if (NativeBannerUtils.mUnifiedNativeAd != null)
                        mAdapter.addItem(NativeBannerUtils.mUnifiedNativeAd);
                    else
                        NativeBannerUtils.loadFirst(listView.getContext());
                } else {
                    mMSecond = System.currentTimeMillis();
                }
            }

            @Override
            public void onAdClicked() {
                InterstitialUtils.isShow = false;
            }
        });
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                // Only the first ad of a refresh batch acts on the flag: a list of three or more
                // ads is destroyed and replaced so the batch starts fresh, while a shorter list
                // keeps its ads and new ones are appended.
                if (isRefreshList) {
                    if (mUnifiedNativeAds.size() >= 3) {
                        // The shared NativeBannerUtils ad may be listed; that class destroys it.
                        for (UnifiedNativeAd oldAd : mUnifiedNativeAds)
                            if (oldAd != NativeBannerUtils.mUnifiedNativeAd)
                                oldAd.destroy();
                        mUnifiedNativeAds = new ArrayList<>();
                        // Reported right after the list is swapped out, so the RecyclerView does
                        // not bind positions from the destroyed list.
                        mAdapter.notifyDataSetChanged();
                    }
                    isRefreshList = false;
                }
                mAdapter.addItem(unifiedNativeAd);
            }
        });
        adLoader = builder.build();
    }

    public static void updateAds() {

        // The isLoading check keeps batches from overlapping. For example, a batch started at time
        // t allows the next one only after t + 120000.
        if (mMSecond + refreshTime < System.currentTimeMillis() && adLoader != null && !adLoader.isLoading()) {
            mMSecond = System.currentTimeMillis();
            isRefreshList = true;
            // Requests up to five ads. Each one arrives separately through
            // onUnifiedNativeAdLoaded.
            adLoader.loadAds(new AdRequest.Builder().build(), 5);
        }

        // For five ads, start becomes 2 and the random index falls in 2 to 4, so the ad at index 1
        // trades places with a later one while index 0 stays put. Lists shorter than three are
        // left alone.
        ramdomPos(1);

        // The swap is not reported per item, so the whole list is redrawn.
        mAdapter.notifyDataSetChanged();
    }

    // Swaps the ad at the given position with a randomly chosen later one.
    private static void ramdomPos(int start) {
        if (mUnifiedNativeAds.size() >= 3) {
            start++;
            int minMax = mUnifiedNativeAds.size() - 1;
            // nextInt(minMax - start + 1) gives 0 to minMax - start, and adding start shifts that
            // to the range start to minMax, always after start - 1.
            int end = new Random().nextInt((minMax - start) + 1) + start;
            Collections.swap(mUnifiedNativeAds, start - 1, end);
        }
    }

    private static class NativeAdsAdapter extends RecyclerView.Adapter<GroupNativeAdsView> {

        /**
         * Lets the adapter work even when built before initAds has created the list.
         */
        NativeAdsAdapter() {
            if (mUnifiedNativeAds == null)
                mUnifiedNativeAds = new ArrayList<>();
        }

        void addItem(final UnifiedNativeAd unifiedNativeAd) {
            mUnifiedNativeAds.add(unifiedNativeAd);
            // Only the appended last position is reported, so existing items are not rebound.
            notifyItemInserted(mUnifiedNativeAds.size() - 1);
        }

        @NonNull
        @Override
        public GroupNativeAdsView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.native_ads, parent, false);
            return new GroupNativeAdsView(view);
        }

        @Override
        public void onBindViewHolder(@NonNull GroupNativeAdsView holder, int position) {
            holder.setItem(mUnifiedNativeAds.get(position));
        }

        @Override
        public int getItemCount() {
            return mUnifiedNativeAds.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    private static class GroupNativeAdsView extends RecyclerView.ViewHolder {

        private UnifiedNativeAdView adView;
        private RatingBar appinstall_stars;
        private TextView appinstall_price;
        private ImageView appinstall_app_icon;
        private TextView stars_value;
        private ImageView img_background;
        private MediaView mediaView;
        private TextView appinstall_headline;
        private TextView appinstall_body;
        private Button appinstall_call_to_action;
        private CardView cvIcon;

        GroupNativeAdsView(View itemView) {
            super(itemView);

            // Every asset view is looked up inside the UnifiedNativeAdView. stars_value and cvIcon
            // are null-checked later, so the layout may omit them.
            adView = itemView.findViewById(R.id.unifiedNativeAdView);
            appinstall_stars = adView.findViewById(R.id.appinstall_stars);
            appinstall_price = adView.findViewById(R.id.appinstall_price);
            appinstall_app_icon = adView.findViewById(R.id.appinstall_app_icon);
            stars_value = adView.findViewById(R.id.stars_value);
            img_background = adView.findViewById(R.id.img_background);
            mediaView = adView.findViewById(R.id.appinstall_media);
            appinstall_headline = adView.findViewById(R.id.appinstall_headline);
            appinstall_body = adView.findViewById(R.id.appinstall_body);
            appinstall_call_to_action = adView.findViewById(R.id.appinstall_call_to_action);
            cvIcon = adView.findViewById(R.id.cv_app_icon);
        }

        @SuppressLint("SetTextI18n")
        public void setItem(UnifiedNativeAd unifiedNativeAd) {


            // Asset views are registered first, and setNativeAd is called last so it ties the ad
            // to views that are already registered and filled.
            adView.setHeadlineView(appinstall_headline);
            adView.setBodyView(appinstall_body);
            adView.setCallToActionView(appinstall_call_to_action);
            adView.setIconView(appinstall_app_icon);
            adView.setPriceView(appinstall_price);
            adView.setStarRatingView(appinstall_stars);

            // Only the first image is used. A drawable is preferred, otherwise the URI is loaded
            // through Globals.sImageLoader. The image view is registered only when an image exists
            // and is hidden otherwise.
            if (unifiedNativeAd.getImages() != null && unifiedNativeAd.getImages().size() > 0 && unifiedNativeAd.getImages().get(0) != null) {
                img_background.setVisibility(View.VISIBLE);

                if (unifiedNativeAd.getImages().get(0).getDrawable() != null)
                    img_background.setImageDrawable(unifiedNativeAd.getImages().get(0).getDrawable());
                else if (unifiedNativeAd.getImages().get(0).getUri() != null)
                    Globals.sImageLoader.displayImage(unifiedNativeAd.getImages().get(0).getUri().toString(), img_background);

                adView.setImageView(img_background);
            } else
                img_background.setVisibility(View.GONE);

            // Missing text is set to empty rather than skipped, so a recycled holder does not keep
            // the previous ad's text.
            if (unifiedNativeAd.getHeadline() != null)
                appinstall_headline.setText(unifiedNativeAd.getHeadline());
            else
                appinstall_headline.setText("");


            if (unifiedNativeAd.getBody() != null)
                appinstall_body.setText(unifiedNativeAd.getBody());
            else
                appinstall_body.setText("");


            if (unifiedNativeAd.getCallToAction() != null)
                appinstall_call_to_action.setText(unifiedNativeAd.getCallToAction());
            else
                appinstall_call_to_action.setText("");


            // An icon with neither a drawable nor a URI hides the icon but leaves the card
            // visible.
            if (unifiedNativeAd.getIcon() != null) {
                if (cvIcon != null)
                    cvIcon.setVisibility(View.VISIBLE);

                appinstall_app_icon.setVisibility(View.VISIBLE);

                if (unifiedNativeAd.getIcon().getDrawable() != null)
                    appinstall_app_icon.setImageDrawable(unifiedNativeAd.getIcon().getDrawable());
                else if (unifiedNativeAd.getIcon().getUri() != null)
                    Globals.sImageLoader.displayImage(unifiedNativeAd.getIcon().getUri().toString(), appinstall_app_icon);
                else
                    appinstall_app_icon.setVisibility(View.GONE);

            } else {
                appinstall_app_icon.setVisibility(View.GONE);

                if (cvIcon != null)
                    cvIcon.setVisibility(View.GONE);
            }

            // Joins advertiser and price: "Studio" and "Free" give "Studio - Free". Either one
            // alone appears without the separator, and if both are missing the text is empty.
            String price = "";

            if (unifiedNativeAd.getAdvertiser() != null && !unifiedNativeAd.getAdvertiser().equals("")) {
                price = unifiedNativeAd.getAdvertiser();
            }

            if (unifiedNativeAd.getPrice() != null && !unifiedNativeAd.getPrice().equals("")) {

                if (!price.equals(""))
                    price += " - ";

                price += unifiedNativeAd.getPrice();
            }

            appinstall_price.setText(price);

            // Only ratings above 3.8 are shown, so 3.8 itself is hidden. For 4.5, the value is 4.5
            // / 5 = 0.9, and 0.9 - 0.08 = 0.82 is set on the bar, while stars_value shows "4.5".
            if (unifiedNativeAd.getStarRating() != null && unifiedNativeAd.getStarRating() > 3.8f) {
                appinstall_stars.setVisibility(View.VISIBLE);
                float rating = (float) (unifiedNativeAd.getStarRating() / 5.0);
                appinstall_stars.setRating(rating - 0.08f);
                if (stars_value != null)
                    stars_value.setText(unifiedNativeAd.getStarRating() + "");

            } else {
                appinstall_stars.setVisibility(View.GONE);

                if (stars_value != null)
                    stars_value.setText("");
            }

            // The media view is registered before setNativeAd, which completes the binding.
            adView.setMediaView(mediaView);
            adView.setNativeAd(unifiedNativeAd);
        }
    }
}
