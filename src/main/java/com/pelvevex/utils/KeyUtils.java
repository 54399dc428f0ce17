/*
 * Holds app-wide constants and a few pure checks. Event names and preference keys are string
 * literals, so a sender and a receiver agree only by their text. Extension lists classify file
 * names into the video or music category. URL helpers test, trim and mark web addresses.
 * LINK_OPTION_LIST is the only mutable state and stays null until it is filled.
 */
package com.pelvevex.utils;

import android.net.Uri;
import android.os.Environment;
import android.util.Patterns;

import com.pelvevex.congancand.R;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Shared keys and lists: event names and preference keys (each holds the literal the screens
 * compare it with), the storage root, subtitle and media extensions, and URL checks.
 */
public class KeyUtils {
    // Primary external storage root, e.g. "/storage/emulated/0".
    public static String SDCARD_PATH = Environment.getExternalStorageDirectory().getPath();

    // Long-press link options, filled from string resources by Globals.initData: open, open in new
    // tab, copy link address, download image, share, cancel.
    public static String[] LINK_OPTION_LIST;

    // Lower-case subtitle file endings the player looks for next to a video.
    public static final String[] SUB_TITLE = {".srt", ".ass", ".ssa", ".vtt", ".sub", ".smi"};

    // Names and icons of the "VideoView" modes 0 to 3.
    public static final String[] CROP_SCREENS = {"Fit", "Stretch", "Fill and crop", "Original size"};
    /**
     * Kept in the same order as CROP_SCREENS, so one index picks both the label and the icon.
     */
    public static final int[] CROP_SCREENS_ID = {R.drawable.ic_crop_fit, R.drawable.ic_crop_stretch,
            R.drawable.ic_crop_fill, R.drawable.ic_crop_original};

    // Event names, preference keys and table names.
    public static final String CUR_PAGE = "CUR_PAGE";
    public static final String SAVE_PAGE = "SAVE_PAGE";
    public static final String SAVE_LIST = "SAVE_LIST";
    public static final String SAVE_SONG = "SAVE_SONG";
    public static final String HISTORY_PATH = "HISTORY_PATH";
    public static final String TURN_OFF_BACKGROUND_VIDEO = "TURN_OFF_BACKGROUND_VIDEO";
    public static final String IS_REMOVE_ADS = "IS_REMOVE_ADS";
    public static final String HIDE = "HIDE";
    public static final String PASSWORD = "PASSWORD";
    public static final String NEW_PASSWORD = "NEW_PASSWORD";
    public static final String CHANGE_PASSWORD = "CHANGE_PASSWORD";
    public static final String PLAYLISTS = "PLAYLISTS";
    public static final String PLAYLISTS2 = "PLAYLISTS2";
    public static final String PLAY_SONG = "PLAY_SONG";
    public static final String FOLDER = "FOLDER";
    public static final String RECENTS = "RECENTS";
    /**
     * Some values are mixed-case words rather than the constant's name (Music, Delete,
     * AddToFavorite). Receivers compare the exact text, and stored preferences keep it, so
     * changing a value breaks both.
     */
    public static final String MUSIC = "Music";
    public static final String STREAM_NETWORK = "Stream Network";
    public static final String REFRESH = "REFRESH";
    public static final String PLAY = "PLAY";
    public static final String DELETE = "Delete";
    public static final String SHARE = "Share";
    public static final String RENAME = "Rename";
    public static final String RENAME2 = "Rename2";
    public static final String PROPERTIES = "Properties";
    public static final String OPEN_WITH = "OPEN_WITH";
    public static final String ADD_TO_FAVORITE = "AddToFavorite";
    // The multi-select marker for "add to favourite", not the same as the dialog's event above.
    public static final String FAVOURITE = "favourite";
    public static final String ID = "id";
    public static final String DISPLAY_NAME = "DISPLAY_NAME";

    /**
     * Entries are lower-case and carry no dot, matching what getFileType extracts.
     */
    private static final List<String> VIDEO_EXTENSIONS = Arrays.asList("mp4", "mkv", "avi", "mov",
            "3gp", "3g2", "webm", "flv", "wmv", "m4v", "mpg", "mpeg", "ts", "m2ts", "mts", "vob",
            "ogv", "asf", "rm", "rmvb", "divx");
    private static final List<String> MUSIC_EXTENSIONS = Arrays.asList("mp3", "m4a", "aac", "wav",
            "ogg", "oga", "opus", "flac", "wma", "amr", "mid", "midi", "mka", "ape");

    /**
     * Returns category ("VIDEOS" or "Music") when the name's extension belongs to it, and "NONE"
     * otherwise.
     */
    public static String getFileType(String category, String fileName) {
        int dot = fileName.lastIndexOf('.');
        // No dot, or a name ending in a dot, gives an empty extension that neither list contains;
        // a null fileName throws.
        String extension = dot < 0 ? "" : fileName.substring(dot + 1).toLowerCase(Locale.US);
        // The category must be exactly VIDEOS or Music, case included. Example: ("VIDEOS",
        // "Clip.MKV") gives VIDEOS, while ("Music", "Clip.MKV") and ("videos", "Clip.mp4") give
        // NONE.
        if ("VIDEOS".equals(category) && VIDEO_EXTENSIONS.contains(extension)) {
            return category;
        }
        if ("Music".equals(category) && MUSIC_EXTENSIONS.contains(extension)) {
            return category;
        }
        return "NONE";
    }

    /**
     * True for web addresses: any http or https address with a host ("http://localhost:8080/x"),
     * whatever its query holds ("https://a.com/search?q=two words"), and addresses without a
     * scheme that have a domain ("www.a.com", "a.com/x"). Other text with spaces is not a URL.
     */
    public static boolean isURL(String url) {
        if (url == null || url.trim().isEmpty()) return false;
        Uri uri = Uri.parse(url.trim());
        String scheme = uri.getScheme();
        // Uri.parse does not validate, so a scheme of http or https plus any non-null host is
        // enough, even a host without a dot.
        if (("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) && uri.getHost() != null) {
            return true;
        }
        // Other text must contain no space and fully match Patterns.WEB_URL; for example, "hello
        // world" fails on its space.
        return !url.trim().contains(" ") && Patterns.WEB_URL.matcher(url.trim()).matches();
    }

    /**
     * True for an https address.
     */
    public static boolean isSafeWeb(String url) {
        return url != null && url.toLowerCase(Locale.US).startsWith("https://");
    }

    /**
     * The address without its "http://" or "https://" scheme, for display.
     */
    public static String removeHttpTag(String url) {
        if (url == null) return "";
        return url.replaceFirst("(?i)^https?://", "");
    }
}
