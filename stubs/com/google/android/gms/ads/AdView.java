/*
 * Stand-in for Google Mobile Ads' AdView (not the real SDK): a banner. A load fills it with a
 * blank light grey block of the set ad size, so the frame that holds it shows where the ad goes.
 * As with the SDK, the ad size and ad unit id must be set before loadAd.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private String mAdUnitId;
    private AdSize mAdSize;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
    }

    public void loadAd(AdRequest adRequest) {
        if (mAdSize == null || mAdUnitId == null) {
            throw new IllegalStateException("setAdSize and setAdUnitId must be called before loadAd");
        }
        final AdSize size = mAdSize;
        BlankAdLoad.start(getContext(), mAdUnitId, adRequest, new BlankAdLoad.Result() {
            @Override
            public void onLoaded() {
                float density = getResources().getDisplayMetrics().density;
                View blank = new View(getContext());
                blank.setBackgroundColor(Color.LTGRAY);
                removeAllViews();
                addView(blank, new LayoutParams(Math.round(size.width * density),
                        Math.round(size.height * density), Gravity.CENTER));
            }

            @Override
            public void onFailed(LoadAdError error) {
            }
        });
    }

    /**
     * The body is empty here, whereas the SDK's destroy releases the loaded ad.
     */
    public void destroy() {
    }
}
