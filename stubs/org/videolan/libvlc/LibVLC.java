/*
 * Stand-in for libVLC's LibVLC (org.videolan.android:libvlc-all). The real class loads native
 * libraries and calls System.exit(1) on the JVM; this one loads nothing and keeps the options.
 */
package org.videolan.libvlc;

import android.content.Context;

import org.videolan.libvlc.interfaces.ILibVLC;

import java.util.ArrayList;
import java.util.List;

public class LibVLC implements ILibVLC {
    private final Context mAppContext;
    private final List<String> mOptions;
    private boolean mReleased;

    public LibVLC(Context context, List<String> options) {
        mAppContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mOptions = options == null ? new ArrayList<>() : new ArrayList<>(options);
    }

    @Override
    public Context getAppContext() {
        return mAppContext;
    }

    List<String> getOptions() {
        return mOptions;
    }

    boolean isReleased() {
        return mReleased;
    }

    @Override
    public void release() {
        // Only sets a flag; libVLC's release drops a reference and frees the native instance at
        // the last one.
        mReleased = true;
    }
}
