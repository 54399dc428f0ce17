/*
 * Part of the Google Mobile Ads stand-in (no such class in the real SDK): the one place every load
 * goes through. There is no ad server, so a load brings a blank ad. As with the SDK, the result
 * comes later on the main thread, and a load fails when the ad unit id is empty or the device has
 * no connected network.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public final class BlankAdLoad {
    static final int ERROR_INVALID_REQUEST = 1;
    static final int ERROR_NETWORK = 2;

    public interface Result {
        void onLoaded();

        void onFailed(LoadAdError error);
    }

    private BlankAdLoad() {
    }

    public static void start(Context context, String adUnitId, AdRequest request, Result result) {
        final LoadAdError error;
        if (adUnitId == null || adUnitId.isEmpty() || request == null) {
            error = new LoadAdError(ERROR_INVALID_REQUEST, "An ad request needs an ad unit id");
        } else if (!isOnline(context)) {
            error = new LoadAdError(ERROR_NETWORK, "No connected network");
        } else {
            error = null;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (error == null) result.onLoaded();
            else result.onFailed(error);
        });
    }

    @SuppressWarnings("deprecation")
    private static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) return false;
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
