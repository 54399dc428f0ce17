/*
 * Loads and shows an app-open ad when the app comes back to MainActivity after a gap.
 * onActivityStarted and onActivityStopped stamp showTime, and a start more than ten minutes after
 * the last stamp calls showAdIfAvailable. That method either shows the cached ad or calls fetchAd.
 * A loaded ad is kept with its loadTime and counts as available for one day. The static
 * isShowingAd blocks a second show until dismissal, which clears the ad and fetches the next one.
 */
package com.pelvevex.ads;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.pelvevex.libs.utils.InterfaceUtils;

import java.util.Date;

public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {
    private AppOpenAd appOpenAd = null;
    private long loadTime = 0L;
    private long showTime = 0L;
    /**
     * Static, so it is shared by every instance. Only the full-screen callbacks in
     * showAdIfAvailable change it.
     */
    private static boolean isShowingAd = false;

    private final MyApplication myApplication;
    private Activity currentActivity;

    public AppOpenManager(MyApplication myApplication) {
        this.myApplication = myApplication;
        this.myApplication.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    public void fetchAd() {
        // A cached ad less than a day old makes this return at once.
        if (isAdAvailable()) return;
        AppOpenAd.AppOpenAdLoadCallback loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(AppOpenAd ad) {
                appOpenAd = ad;
                loadTime = (new Date()).getTime();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // Clearing showTime lets the next MainActivity start pass the ten-minute check and
                // try again.
                showTime = 0L;
            }
        };

        int orientation = AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT;
        // Landscape is requested only when the recorded activity is MainActivity and is in
        // landscape. Otherwise, including before any activity has been recorded, portrait is used.
        if(allowClass(currentActivity))
            if(this.currentActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                orientation = AppOpenAd.APP_OPEN_AD_ORIENTATION_LANDSCAPE;
        AdRequest request = getAdRequest();
        AppOpenAd.load(myApplication, "ca-app-pub-0000000000000000/0000000000", request, orientation, loadCallback);
    }

    /**
     * Creates and returns ad request.
     */
    private AdRequest getAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * Shows the ad if one is loaded and none is already showing; otherwise starts loading one.
     */
    public void showAdIfAvailable() {
        if (!isAdAvailable()) {
            fetchAd();
            return;
        }
        // An ad that is available but blocked stays cached for a later start.
        if(!isAllowShowAd()) return;
        FullScreenContentCallback fullScreenContentCallback =
                new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        appOpenAd = null;
                        isShowingAd = false;
                        fetchAd();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // The failed ad is dropped, so the next showAdIfAvailable loads a new one.
                        appOpenAd = null;
                        showTime = 0L;
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        InterfaceUtils.sendEvent(new String[]{"SHOW_OPEN_AD"});
                        isShowingAd = true;
                    }
                };
        appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
        appOpenAd.show(currentActivity);
        // Stamps InterstitialUtils.mCurrentTime with the moment this ad was shown.
        InterstitialUtils.mCurrentTime = System.currentTimeMillis();
    }

    /**
     * Checks whether the ad was loaded less than a day ago.
     */
    private boolean wasLoadTimeLessThanADayAgo() {
        // Example: an ad loaded at 1,000 ms and checked at 86,401,000 ms gives a difference of
        // exactly one day. That is not under the limit, so the ad is unavailable.
        long dateDifference = (new Date()).getTime() - loadTime;
        long numMilliSecondsPerDay = 86400000;
        return dateDifference < numMilliSecondsPerDay;
    }

    public boolean isAdAvailable() {
        return appOpenAd != null && wasLoadTimeLessThanADayAgo();
    }

    public boolean isAllowShowAd() {
        return !isShowingAd && allowClass(currentActivity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        if(allowClass(activity)) {
            // 600000 ms is ten minutes. showTime is stamped on every MainActivity start and stop,
            // so the gap is measured from the last such event. The first start after launch, with
            // showTime at 0, passes.
            if (System.currentTimeMillis() - showTime > 600000) {
                // currentActivity is updated only here, when an ad may be shown. Both
                // showAdIfAvailable and the orientation check in fetchAd read it.
                this.currentActivity = activity;
                showAdIfAvailable();
            }
            showTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        if(allowClass(activity)) {
            showTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if(allowClass(activity)){
            // Zero lets the next MainActivity start show an ad without waiting.
            showTime = 0L;
        }
    }

    private boolean allowClass(Activity activity){
        return activity != null && activity.getClass().getSimpleName().equals("MainActivity");
    }

}
