/*
 * Runs once per process before any activity starts, constructing an AppOpenManager whose instance
 * is not kept in a field here.
 */
package com.pelvevex.ads;

import android.app.Application;

/**
 * The app's Application class (android:name in the manifest). It creates the AppOpenManager,
 * which registers itself for the activity callbacks and shows the app-open ad.
 */
public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        new AppOpenManager(this);
    }
}
