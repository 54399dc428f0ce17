/*
 * Stand-in for libVLC's ILibVLC (org.videolan.android:libvlc-all). The served libVLC is native code
 * and exits the JVM when loaded; this pure-Java stand-in plays nothing.
 */
package org.videolan.libvlc.interfaces;

import android.content.Context;

/**
 * A libVLC instance: the context the media and players made from it use.
 */
public interface ILibVLC {
    Context getAppContext();

    void release();
}
