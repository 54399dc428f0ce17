/*
 * Keeps one shared interstitial ad. LoadInterstitial creates and requests it, ShowInterstitial
 * displays it at most once per SHOW_TIME, and closing an ad starts the next load. Both do nothing
 * while the boolean preference under the given key is true.
 */
package com.pelvevex.utils;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.pelvevex.congancand.R;
import com.pelvevex.libs.utils.Utils;

public class InterstitialUtils {
    /**
     * Time of the last show in milliseconds. It is 0 at start and after a failed load, so the
     * interval check then passes.
     */
    private static long mCurrentTime;
    private static InterstitialAd admob;
    private static final long SHOW_TIME = 60000;


    public static void LoadInterstitial(final Context context) {
        if (!Utils.getBooleanPreferences(context, "adasdasdasdasdasgftr5t")) {
            if (admob == null) {
                // Created once; the listener keeps this first call's context for every later
                // reload.
                admob = new InterstitialAd(context);
                admob.setAdUnitId(context.getString(R.string.ADMOB_NATIVE_FULL_ID));
                admob.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int i) {
                        mCurrentTime = 0;
                        super.onAdFailedToLoad(i);
                    }

                    @Override
                    public void onAdClosed() {
                        LoadInterstitial(context);
                        super.onAdClosed();
                    }
                });
            }
            // Avoids a second request while one is pending or an ad is already ready.
            if (!admob.isLoaded() && !admob.isLoading()) {
                AdRequest.Builder at = new AdRequest.Builder();
                admob.loadAd(at.build());
            }
        }
    }

    public static void ShowInterstitial(Context context) {
        if (!Utils.getBooleanPreferences(context, "adasdasdasdasdasgftr5t")) {
            if (admob != null
                    && admob.isLoaded()
                    && mCurrentTime + SHOW_TIME < System.currentTimeMillis()) {
                mCurrentTime = System.currentTimeMillis();
                admob.show();
            }
        }
    }

}
