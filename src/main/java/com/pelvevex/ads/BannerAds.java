/*
 * Puts one AdMob banner into the activity's flBanner container. initAds clears the container,
 * destroys any earlier banner, builds an AdView for the given unit id and then sizes and loads it,
 * so each call leaves a single view in the container.
 */
package com.pelvevex.ads;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.pelvevex.congancand.R;

public class BannerAds {
    private final FrameLayout flBanner;
    private final Activity mActivity;
    private AdView bannerAdmob;
    private String sID;

    public BannerAds(Activity mActivity) {
        flBanner = mActivity.findViewById(R.id.flBanner);
        this.mActivity = mActivity;
    }

    public void initAds(String id) {
        flBanner.removeAllViews();
        if (bannerAdmob != null) bannerAdmob.destroy();
        sID = id;
        bannerAdmob = new AdView(mActivity);
        bannerAdmob.setAdUnitId(id);
        flBanner.addView(bannerAdmob);
        loadBanner();
    }

    /**
     * The size has to be set before loadAd. One specific unit id gets the fixed medium rectangle,
     * and any other id gets an adaptive width.
     */
    private void loadBanner() {
        if ("YOUR_MEDIUM_RECTANGLE_AD_UNIT_ID".equals(sID)) {
            bannerAdmob.setAdSize(AdSize.MEDIUM_RECTANGLE);
        } else {
            AdSize adSize = getAdSize();
            bannerAdmob.setAdSize(adSize);
        }
        bannerAdmob.loadAd(new AdRequest.Builder().build());
    }

    private AdSize getAdSize() {
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts pixels to dp, which the adaptive size expects: a 1080 px wide screen at density
        // 3.0 gives an ad width of 360.
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(mActivity, adWidth);
    }
}
