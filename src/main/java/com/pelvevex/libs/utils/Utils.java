/*
 * Unrelated static helpers whose only shared state is one preferences file. They include typed
 * getters and setters over it, a JSON-backed recent list, first-launch and version-change flags,
 * pure conversions for numbers, durations, byte sizes and URLs, and media helpers that open a
 * MediaMetadataRetriever per call and always release it. Nothing is cached, so every call reads
 * the current preference or file.
 */
package com.pelvevex.libs.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.MailTo;
import android.net.Uri;
import android.text.format.DateUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;

import com.pelvevex.utils.ViewUtils;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * Static helpers: preferences, screen and keyboard, time and size text, URL host, mime type,
 * bitmaps and mail.
 */
public class Utils {
    public static boolean isSamApp;

    //region ------------------------------------------------------------ preferences
    // Both accessor families, "...Preferences" and "...Pref", read and write this one store.
    // Missing values read as "", 0 and false.
    private static SharedPreferences getPrefs(Context context) {
        // packageName_preferences in MODE_PRIVATE is the file that the default shared preferences
        // use, so a settings screen built on default preferences sees the same values.
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static String getStringPreferences(Context context, String key) {
        return getPrefs(context).getString(key, "");
    }

    public static void setStringPreferences(Context context, String key, String value) {
        // apply writes to disk asynchronously but updates the in-memory copy at once, so a get
        // right after a set already sees the new value.
        getPrefs(context).edit().putString(key, value).apply();
    }

    public static String getStringPref(Context context, String key) {
        return getStringPreferences(context, key);
    }

    public static void setStringPref(Context context, String key, String value) {
        setStringPreferences(context, key, value);
    }

    public static int getIntPreferences(Context context, String key) {
        // A key stored under another type makes the typed getter throw ClassCastException; this
        // holds for every getter here.
        return getPrefs(context).getInt(key, 0);
    }

    public static void setIntPreferences(Context context, String key, int value) {
        getPrefs(context).edit().putInt(key, value).apply();
    }

    public static boolean getBooleanPreferences(Context context, String key) {
        return getPrefs(context).getBoolean(key, false);
    }

    public static void setBooleanPreferences(Context context, String key, boolean value) {
        getPrefs(context).edit().putBoolean(key, value).apply();
    }

    public static long getLongPref(Context context, String key) {
        return getPrefs(context).getLong(key, 0L);
    }

    public static void setLongPref(Context context, String key, long value) {
        getPrefs(context).edit().putLong(key, value).apply();
    }

    /**
     * The list is kept as a JSON array under the key. A missing or unreadable value gives an empty
     * list.
     */
    public static ArrayList<String> getArrayPref(Context context, String key) {
        ArrayList<String> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(getStringPreferences(context, key));
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (JSONException ignored) {
        }
        return list;
    }

    /**
     * Appends one entry as the newest. An entry already in the list moves to the end instead of
     * being stored twice, and empty text is not stored.
     */
    public static void setArrayPref(Context context, String key, String value) {
        if (value == null || value.trim().isEmpty()) return;
        ArrayList<String> list = getArrayPref(context, key);
        // remove uses equals, so only the exact text moves. For example, [a, b, c] plus a becomes
        // [b, c, a]. The list has no size limit.
        list.remove(value);
        list.add(value);
        // The whole array is rewritten on each call, so every append costs a full read and write
        // of the list.
        setStringPreferences(context, key, new JSONArray(list).toString());
    }

    public static void clearArrayPref(Context context, String key) {
        getPrefs(context).edit().remove(key).apply();
    }

    /**
     * True until setFirstTimeLauch(context, false) has been called.
     */
    public static boolean getFirstTimeLauch(Context context) {
        // The default of true, rather than false, is what makes a fresh install count as a first
        // launch.
        return getPrefs(context).getBoolean("FIRST_TIME_LAUNCH", true);
    }

    public static void setFirstTimeLauch(Context context, boolean isFirstTime) {
        setBooleanPreferences(context, "FIRST_TIME_LAUNCH", isFirstTime);
    }

    /**
     * True once after each change of the app's version code, which is then stored.
     */
    public static boolean isChangeVersion(Activity activity) {
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            int versionCode = info.versionCode;
            // A missing key reads as 0, so the first call after install returns true. Example:
            // stored 11 and installed 12 saves 12 and returns true; the next call sees 12 and
            // returns false.
            if (getIntPreferences(activity.getApplicationContext(), "VERSION_CODE") != versionCode) {
                setIntPreferences(activity.getApplicationContext(), "VERSION_CODE", versionCode);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    //endregion

    //region ------------------------------------------------------------ screen and keyboard
    public static int getScreenWidth(Activity activity) {
        return ViewUtils.getWindowWidth(activity);
    }

    public static int getScreenHeight(Activity activity) {
        return activity.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        // getIdentifier returns 0 when the framework has no such dimension, which yields a height
        // of 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    public static int convertDpToPixels(int dp, Context context) {
        // Rounds rather than truncates: 10 dp at density 2.625 is 26.25, giving 26 pixels.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With nothing focused, the decor view's window token is used, so the keyboard still
        // hides.
        if (view == null) view = activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT is a request the input method may ignore; nothing happens when no view has
        // focus.
        if (imm != null && view != null) imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void copyToClipBoard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) clipboard.setPrimaryClip(ClipData.newPlainText("link", text));
    }
    //endregion

    //region ------------------------------------------------------------ numbers, time and size
    /**
     * Whole-number text as an int. Anything else, null included, gives 0.
     */
    public static int getInt(String value) {
        try {
            // trim allows surrounding spaces, so " 42 " gives 42. Text out of int range, such as
            // 3000000000, also gives 0.
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static long getLong(String value) {
        try {
            return Long.parseLong(value.trim());
        } catch (Exception e) {
            return 0L;
        }
    }

    /**
     * True when Integer.parseInt accepts the text.
     */
    public static boolean isNumber(String value) {
        try {
            // Unlike getInt there is no trim, so " 5" is not a number, while "-5" and "+5" are.
            Integer.parseInt(value);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * True for non-empty text made only of the digits 0 to 9.
     */
    public static boolean isDigit(String value) {
        // Signs, spaces and decimal points fail the pattern. There is no length limit, so a digit
        // string too long for an int still passes.
        return value != null && value.matches("[0-9]+");
    }

    /**
     * "H:MM:SS" from one hour on, "MM:SS" below it. Negative values count as 0.
     */
    public static String convertMilisecondToHours(long milliseconds) {
        // Integer division drops leftover milliseconds, so 59999 shows 00:59. Example: 3725000 ms
        // is 3725 s, which is 1 hour, 2 minutes and 5 seconds, giving 1:02:05.
        long seconds = Math.max(0, milliseconds) / 1000;
        long hours = seconds / 3600;
        long minutes = seconds % 3600 / 60;
        seconds = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /**
     * Inverse of convertMilisecondToHours: "H:MM:SS" or "MM:SS" to milliseconds. Text without a
     * colon is read as milliseconds already; anything unreadable gives 0.
     */
    public static long convertHoursToMilisecond(String time) {
        if (time == null) return 0L;
        if (!time.contains(":")) return getLong(time);
        long seconds = 0;
        for (String part : time.trim().split(":")) {
            // Each part shifts the running total one base-60 place: "1:02:05" gives 1, then 62,
            // then 3725 seconds, or 3725000 ms. An unreadable part counts as 0 but keeps its
            // place.
            seconds = seconds * 60 + getLong(part);
        }
        return seconds * 1000;
    }

    /**
     * The seek step label in whole seconds, e.g. 15000 gives "15s".
     */
    public static String convertMilisecondToSecondWard(long milliseconds) {
        return milliseconds / 1000 + "s";
    }

    public static String convertMilisecondToDate(long milliseconds) {
        // Uses the device's default time zone and locale; a new formatter per call avoids sharing
        // a SimpleDateFormat, which is not thread-safe.
        return new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).format(new Date(milliseconds));
    }

    /**
     * Age of an epoch-millisecond time, e.g. "5 minutes ago" or "Yesterday".
     */
    public static String toDuration(long time) {
        // Differences under a minute are still shown in minutes, because a minute is the smallest
        // unit allowed; the words follow the device language.
        return DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
    }

    /**
     * Today as "yyyy-MM-dd", the form of the history DATE column.
     */
    public static String getCurrentDate() {
        // Locale.US keeps ASCII digits, so stored dates compare and sort as text whatever the
        // device language.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    /**
     * Byte count as text, e.g. 1536 gives "1.5 KB".
     */
    public static String convertByte(long bytes) {
        if (bytes < 1024) return bytes + " B";
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = bytes;
        int unit = -1;
        // Divides by 1024 until the value drops below 1024 or TB is reached; unit starts at -1
        // because the first division is what reaches KB. Example: 5242880 becomes 5120, then 5.0
        // with unit 1, giving "5.0 MB".
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // Rounding happens after the loop has stopped, so 1048575 bytes, which is 1023.999 KB,
        // prints as "1024.0 KB".
        return String.format(Locale.US, "%.1f %s", value, units[unit]);
    }

    public static String toTitleCase(String text) {
        if (text == null) return null;
        StringBuilder builder = new StringBuilder(text.length());
        // Only whitespace starts a new word; every other character after the first of a word is
        // lower-cased. So "hELLO wORLD" gives "Hello World" and "well-known" gives "Well-known".
        boolean nextUpper = true;
        for (char c : text.toCharArray()) {
            if (Character.isWhitespace(c)) {
                nextUpper = true;
                builder.append(c);
            } else if (nextUpper) {
                builder.append(Character.toUpperCase(c));
                nextUpper = false;
            } else {
                builder.append(Character.toLowerCase(c));
            }
        }
        return builder.toString();
    }

    /**
     * A random int in [start, end) that is not in exclude. When every value is excluded the result
     * is end.
     */
    public static int getRandomWithExclusion(int start, int end, ArrayList<Integer> exclude) {
        // Builds the full candidate list, so the cost grows with end minus start, and each
        // exclude.contains is a linear scan.
        ArrayList<Integer> candidates = new ArrayList<>();
        for (int i = start; i < end; i++) {
            if (!exclude.contains(i)) candidates.add(i);
        }
        // Example: start 0, end 3 and exclude [0, 1, 2] return 3, a value outside the range. start
        // >= end also leaves no candidates and returns end.
        if (candidates.isEmpty()) return end;
        return candidates.get(new Random().nextInt(candidates.size()));
    }
    //endregion

    //region ------------------------------------------------------------ web and files
    /**
     * The host of a URL, e.g. "www.google.com". A URL without one gives "unknown".
     */
    public static String getHost(String url) {
        try {
            // A null url throws inside the try and gives "unknown".
            Uri uri = Uri.parse(url.trim());
            // An address typed without a scheme, e.g. "google.com/x", is read as http.
            if (uri.getScheme() == null) uri = Uri.parse("http://" + url.trim());
            String host = uri.getHost();
            if (host != null && !host.isEmpty()) return host;
        } catch (Exception ignored) {
        }
        return "unknown";
    }

    public static String getMimeType(String path) {
        String type = null;
        int dot = path.lastIndexOf('.');
        if (dot >= 0) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(path.substring(dot + 1).toLowerCase(Locale.US));
        }
        return type == null ? "*/*" : type;
    }

    public static Intent getEmailIntent(MailTo mailTo) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{mailTo.getTo()});
        intent.putExtra(Intent.EXTRA_SUBJECT, mailTo.getSubject());
        intent.putExtra(Intent.EXTRA_TEXT, mailTo.getBody());
        intent.putExtra(Intent.EXTRA_CC, mailTo.getCc());
        return intent;
    }

    /**
     * The rotation of a video file in degrees, as text ("0", "90", ...), or null when unknown.
     */
    public static String getVideoRotation(String path) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(path);
            // extractMetadata returns null when the file has no rotation tag.
            return mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        } catch (Exception e) {
            return null;
        } finally {
            try {
                // release sits in finally, so the retriever is freed on success and failure alike;
                // an error while releasing is ignored.
                mmr.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * {width, height} as shown upright, so a video rotated by 90 or 270 degrees has them swapped.
     * Unknown values are 0.
     */
    public static int[] getVideoSize(MediaMetadataRetriever mmr) {
        int width = getInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        int height = getInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        // getInt turns a missing tag (null) into 0, so a file without rotation counts as upright.
        int rotation = getInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
        // Example: a recording stored at 1920x1080 with rotation 90 returns {1080, 1920}.
        if (rotation == 90 || rotation == 270) {
            return new int[]{height, width};
        }
        return new int[]{width, height};
    }

    /**
     * Unlike the overload above, this one owns its retriever, opening and releasing it itself.
     */
    public static int[] getVideoSize(String path) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(path);
            return getVideoSize(mmr);
        } catch (Exception e) {
            return new int[]{0, 0};
        } finally {
            try {
                mmr.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Writes the bitmap to path, creating its folder: JPEG when isJpeg, otherwise PNG. Returns
     * true on success.
     */
    public static boolean saveBitmap(String path, Bitmap bitmap, boolean isJpeg) {
        if (bitmap == null) return false;
        File file = new File(path);
        File parent = file.getParentFile();
        // If the folder cannot be created, the method ends before any file is opened.
        if (parent != null && !parent.exists() && !parent.mkdirs()) return false;
        try (OutputStream out = new FileOutputStream(file)) {
            // Quality 100 matters only for JPEG, since PNG is lossless. Try-with-resources closes
            // the stream even when compress fails.
            return bitmap.compress(isJpeg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * A blurred copy of the bitmap for backgrounds: it is scaled down to a quarter, box-blurred
     * with the radius in both directions, and returned at that size.
     */
    public static Bitmap blurBitmap(Context context, Bitmap bitmap, int radius) {
        // Example: a 1080x1920 bitmap becomes 270x480; Math.max keeps a bitmap narrower than 4
        // pixels at 1 pixel.
        int width = Math.max(1, bitmap.getWidth() / 4);
        int height = Math.max(1, bitmap.getHeight() / 4);
        // The copy is mutable, which setPixels below requires, and ARGB_8888 gives the 8-bit
        // channels that boxBlur unpacks.
        Bitmap small = Bitmap.createScaledBitmap(bitmap, width, height, true).copy(Bitmap.Config.ARGB_8888, true);
        int[] pixels = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);
        // Both passes work in place on pixels, so the vertical pass reads the horizontal pass's
        // output. Together they average a square of 2*radius+1 pixels per side.
        boxBlur(pixels, width, height, radius, true);
        boxBlur(pixels, width, height, radius, false);
        small.setPixels(pixels, 0, width, 0, 0, width, height);
        return small;
    }

    private static void boxBlur(int[] pixels, int width, int height, int radius, boolean horizontal) {
        // lines and length swap roles by direction, so one loop serves both rows and columns;
        // pixel (x, y) sits at index y*width + x.
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        // Each line is copied first, so every sum reads the pass's input values, not ones already
        // blurred in this pass.
        int[] line = new int[length];
        for (int l = 0; l < lines; l++) {
            for (int i = 0; i < length; i++) {
                line[i] = pixels[horizontal ? l * width + i : i * width + l];
            }
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, count = 0;
                // The window is clipped at the edges and divided by its actual count, so edge
                // pixels are not darkened. Example: with radius 2, position 0 averages 3 pixels
                // and a middle one averages 5. Radius 0 leaves the pixels unchanged.
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int c = line[k];
                    // The unsigned shift keeps alpha in 0 to 255; the other channels are masked
                    // after a signed shift.
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    count++;
                }
                pixels[horizontal ? l * width + i : i * width + l] =
                        (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | (b / count);
            }
        }
    }
    //endregion
}
