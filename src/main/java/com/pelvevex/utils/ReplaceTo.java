/*
 * Starts the app's screens with explicit intents. Most add NEW_TASK, so a non-activity context can
 * start them, and CLEAR_TOP, so an existing instance is brought forward with the screens above it
 * closed. videoPage routes a path to the player, to a URL or to a web search. webViewPage also
 * preloads an interstitial ad and sets Globals.isShowAd. The get...Intent methods build intents
 * without starting them and fall back to the home screen when the shared notification item is
 * missing.
 */
package com.pelvevex.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.pelvevex.ads.InterstitialUtils;
import com.pelvevex.data.SearchData;
import com.pelvevex.libs.utils.Utils;
import com.pelvevex.main.ConfirmOutPageActivity;
import com.pelvevex.main.HistoryActivity;
import com.pelvevex.main.HomeActivity;
import com.pelvevex.main.MainActivity;
import com.pelvevex.main.OpenOtherBrowserActivity;
import com.pelvevex.main.VideoActivity;
import com.pelvevex.main.WebviewActivity;

import java.io.File;

public class ReplaceTo {
    /**
     * Number of home launches made by splashPage since the last reset.
     */
    private static int count;

    public static void libraryPage(final Context context) {
        try {
            Intent intent = new Intent().setClass(context, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void confirmOutPage(final Context context, String title, String image) {
        try {
            Intent intent = new Intent().setClass(context, ConfirmOutPageActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("tittle", title);
            intent.putExtra("image", image);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openOtherBrowser(final Context context, String link, boolean isWeb) {
        try {
            Intent intent = new Intent().setClass(context, OpenOtherBrowserActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("link", link);
            intent.putExtra("isWeb", isWeb);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The first three calls start HomeActivity and finish the given activity, skipping one that is
     * already destroyed. From the fourth call on, the activity is only finished and a reset of
     * count is posted 6000 ms later. Handler() binds to the calling thread's looper, so this must
     * run on a looper thread such as the main thread.
     */
    public static void splashPage(Activity activity) {
        if (count < 3) {
            if (!activity.isDestroyed()) {
                Intent intent = new Intent().setClass(activity, HomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
                activity.finish();
                count++;
            }
        } else {
            activity.finish();

            new Handler().postDelayed(() -> count = 0,
                    6000);
        }
    }

    /**
     * A null path is ignored. A path that does not exist as a file opens as a web page: a URL
     * directly, anything else appended URL-encoded to the saved home search prefix.
     */
    public static void videoPage(final Context context, String path, int destinationPos) {
        if (path == null) {
            return;
        }

        if (!new File(path).exists()) {
            if (KeyUtils.isURL(path)) {
                ReplaceTo.webViewPage(context, path);
            } else {
                // Example: a search for cat videos gives the saved prefix followed by
                // cat%20videos, since Uri.encode escapes the space.
                String searchUrl = SearchData.getHomeSearchItem(
                        Utils.getStringPreferences(context, "HOME_SEARCH_NEW")).mSearchPath
                        + Uri.encode(path);
                ReplaceTo.webViewPage(context, searchUrl);
            }
        } else {
            // An existing file opens in VideoActivity with its path and the list index to start
            // at.
            Intent intent = new Intent().setClass(context, VideoActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("PATH", path);
            intent.putExtra("POS", destinationPos);
            context.startActivity(intent);
        }
    }

    /**
     * Same as the file branch of videoPage but with no existence check, and with an extra DECODER
     * flag for VideoActivity.
     */
    public static void videoBackupPage(final Context context, String path, int destinationPos) {
        Intent intent = new Intent().setClass(context, VideoActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("PATH", path);
        intent.putExtra("POS", destinationPos);
        intent.putExtra("DECODER", true);
        context.startActivity(intent);
    }

    public static void newWebViewPage(final Context context, String path, boolean isWeb) {
        if (!path.startsWith("http")) {
            path = "http://" + path;
        }
        Intent intent = new Intent().setClass(context, WebviewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("path", path);
        context.startActivity(intent);
    }

    /**
     * Preloads the interstitial and sets Globals.isShowAd before launching, so the web screen can
     * show the ad; the search tag list is reset after the start request is made.
     */
    public static void webViewPage(final Context context, String path) {
        if (!path.startsWith("http")) {
            path = "http://" + path;
        }
        InterstitialUtils.LoadInterstitial(context);
        Globals.isShowAd = true;

        Intent intent = new Intent().setClass(context, WebviewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("path", path);
        context.startActivity(intent);

        SearchData.resetTagList();
    }

    public static void historyPage(final Context context) {
        try {
            Intent intent = new Intent().setClass(context, HistoryActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resumes the shared notification item at its index in the current list. A null path leaves
     * the extras out, and a missing notification item throws inside the try, so the intent falls
     * back to HomeActivity. The flags are added in both cases.
     */
    public static Intent getVideoPageIntent(final Context context) {
        Intent intent;
        try {
            intent = new Intent().setClass(context, VideoActivity.class);
            String path = Globals.getInstance().mNotiItem.mDir;
            int pos = Globals.getInstance().getPos(Globals.getInstance().getList(), path);
            if (path != null) {
                intent.putExtra("PATH", path);
                intent.putExtra("POS", pos);
            }
        } catch (Exception e) {
            intent = new Intent().setClass(context, HomeActivity.class);
            e.printStackTrace();
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    public static Intent getSplashPageIntent(final Context context) {
        Intent intent = new Intent().setClass(context, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * Uses the same fallback as getVideoPageIntent, but carries only the path under the key path,
     * with no list index.
     */
    public static Intent getWebviewIntent(final Context context) {
        Intent intent;
        try {
            intent = new Intent().setClass(context, WebviewActivity.class);
            String path = Globals.getInstance().mNotiItem.mDir;
            if (path != null) {
                intent.putExtra("path", path);
            }
        } catch (Exception e) {
            intent = new Intent().setClass(context, HomeActivity.class);
            e.printStackTrace();
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }
}
