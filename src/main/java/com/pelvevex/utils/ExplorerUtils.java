/*
 * Builds the app's media list from device storage and writes it into the music database. It also
 * has helpers for album art, YouTube links, search suggestions and database cursor rows. There are
 * two scan paths. getMusic reads MediaStore video and audio rows through getVideoOrAudioPath.
 * getMusicFromFileSystem walks the primary storage path and each extra mount found by
 * getExternalMounts with the recursive getfile, then passes each file to insertAudioDetails. Both
 * scans follow the PLAY_VIDEO and PLAY_AUDIO boolean preferences and finish by reading back from
 * the database with the caller's filter, so the result holds stored rows, not just the new scan.
 */
package com.pelvevex.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.pelvevex.adapter.CustomAutoCompleteAdapter;
import com.pelvevex.congancand.R;
import com.pelvevex.libs.utils.Utils;
import com.pelvevex.model.ItemModel;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ExplorerUtils {
    /**
     * Shared accumulator for getfile: matches found at any recursion depth are appended here, and
     * getfile returns this list. getMusic and getMusicFromFileSystem replace it with an empty
     * list, and scans running at the same time would share it.
     */
    private static ArrayList<File> mFileList = new ArrayList<>();

    //region --------------------------------------------------------------------------------------- Get file details
    private static ItemModel getItemFromFile(File file) {
        // A missing path gives null, and getItemsFromCursor passes that null on, so a database row
        // whose file was deleted yields no item.
        if (!file.exists()) {
            return null;
        }
        ItemModel item = new ItemModel();
        // Type 0 marks a local file item; getItemsFromCursor sets 2 for stream rows.
        item.mMusicType = 0;
        item.mName = file.getName();
        item.mIsDirectory = file.isDirectory();
        item.mIsCheck = false;
        try {
            // getAbsolutePath can throw a SecurityException when the working directory cannot be
            // read; the path then falls back to an empty string.
            item.mDir = file.getAbsolutePath();
        } catch (Exception e) {
            item.mDir = "";
        }
        item.mImageId = R.drawable.ic_music_black;
        // The type comes from the file name alone, so the icon set above is the same for video and
        // audio.
        item.mType = getType(item.mName);
        // Size is only computed for the detail view; in other views mSize keeps its default value.
        if (Globals.sView.equals("Detail")) {
            item.mSize = Utils.convertByte(file.length());
        }
        item.mSortDate = file.lastModified();
        return item;
    }

    /**
     * Tries the video classification first and uses the Music lookup only when that returns
     * "NONE", so a name both lookups accept is reported as video.
     */
    public static String getType(String fileName) {
        String type = KeyUtils.getFileType("VIDEOS", fileName);
        if (type.equals("NONE")) {
            type = KeyUtils.getFileType("Music", fileName);
        }
        return type;
    }

    /**
     * Inserts one file into the Music table unless a row keyed by its path already exists, so
     * rescanning the same tree adds no duplicates. Metadata comes from MediaMetadataRetriever; a
     * failure there is logged, and the defaults below fill the gaps.
     */
    public static void insertAudioDetails(File file) {
        if (!Globals.getInstance().mDatabase.isIdExist("Music", file.getPath())) {
            ItemModel itemModel = new ItemModel();
            itemModel.mDir = file.getPath();
            itemModel.mName = file.getName().toUpperCase().trim();
            MediaMetadataRetriever metaDataSource = new MediaMetadataRetriever();
            try {
                metaDataSource.setDataSource(file.getPath());
                // Width and height are stored in mArtist as text: for example, 1920 and 1080 give
                // "1920 X 1080".
                int[] videoSize = Utils.getVideoSize(metaDataSource);
                itemModel.mArtist = videoSize[0] + " X " + videoSize[1];
                itemModel.mTime = metaDataSource.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                itemModel.mDisplayName = metaDataSource.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Released in finally so the native retriever is freed even when setDataSource
                // throws.
                try {
                    metaDataSource.release();
                } catch (Exception ignored) {
                }
            }
            // A missing duration becomes "0", so mTime is never null in the stored row.
            if (itemModel.mTime == null) {
                itemModel.mTime = "0";
            }
            // With no title tag, the upper-cased file name is shown instead.
            if (itemModel.mDisplayName == null) {
                itemModel.mDisplayName = itemModel.mName;
            }
            if (itemModel.mArtist == null || itemModel.mArtist.equals("")) {
                itemModel.mArtist = "";
            }
            if (itemModel.mDisplayName != null) {
                itemModel.mDisplayName = itemModel.mDisplayName.toUpperCase().trim();
            }
            itemModel.mArtist = Utils.toTitleCase(itemModel.mArtist);
            // The modification time drives date sorting, as in getVideoOrAudioPath.
            itemModel.mSortDate = file.lastModified();
            Globals.getInstance().mDatabase.insertMusic(itemModel);
        }
    }

    //region ------------------------------------------------------------ get video and audio
    private static ArrayList<ItemModel> getVideoOrAudioPath(boolean isVideo, Context context) {
        // Reads every row of the video or audio MediaStore table and keeps only rows whose path
        // resolves to an existing file. Each row has its own try, so one bad row is logged and
        // skipped without ending the scan.
        ArrayList<ItemModel> itemModelList = new ArrayList<>();
        ContentResolver musicResolver = context.getContentResolver();
        // Defaults to the video table and switches to audio below when isVideo is false.
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

        String pathUri = null;
        if (!isVideo)
            uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

        // A null projection returns every column, which is why the optional columns are checked
        // with getColumnIndex before they are read.
        Cursor musicCursor = musicResolver.query(uri, null, null, null, null);
        if (musicCursor != null && musicCursor.moveToFirst()) {
            do {
                try {
                    // The DATA column name is shared by the video and audio tables, so the Video
                    // constant works for both.
                    pathUri = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Video.Media.DATA));
                    if (pathUri != null) {
                        // When the stored path no longer exists, it is parsed as a URI and
                        // resolved through RealPathUtils; if that still gives no existing file,
                        // the row is skipped.
                        if (!new File(pathUri).exists()) {
                            pathUri = RealPathUtils.getPathFromUri(context, Uri.parse(pathUri));
                        }
                        File file = new File(pathUri);
                        if (!file.exists()) {
                            // A continue inside a do-while jumps to the moveToNext condition, so a
                            // skipped row still advances the cursor.
                            continue;
                        }
                    } else {
                        continue;
                    }
                    String title = null;
                    if (musicCursor.getColumnIndex(MediaStore.Video.Media.TITLE) != -1) {
                        title = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Video.Media.TITLE));
                    }
                    String duration = null;
                    if (musicCursor.getColumnIndex(MediaStore.Video.Media.DURATION) != -1) {
                        duration = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Video.Media.DURATION));
                    }
                    String resolution = null;
                    // Audio rows may lack RESOLUTION, which leaves resolution null and mArtist
                    // empty.
                    if (musicCursor.getColumnIndex(MediaStore.Video.Media.RESOLUTION) != -1)
                        resolution = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Video.Media.RESOLUTION));

                    ItemModel itemModel = new ItemModel();
                    itemModel.mDir = pathUri;
                    itemModel.mName = new File(pathUri).getName().toUpperCase().trim();
                    itemModel.mSortDate = new File(pathUri).lastModified();
                    if (resolution != null) {
                        // For example, "1280x720" becomes "1280 X 720", the same format
                        // insertAudioDetails writes.
                        itemModel.mArtist = resolution.replace("x", " X ");
                    } else {
                        itemModel.mArtist = "";
                    }

                    if (duration != null) {
                        itemModel.mTime = duration;
                    } else {
                        itemModel.mTime = "0";
                    }
                    if (title != null) {
                        itemModel.mDisplayName = title.toUpperCase();
                    } else {
                        itemModel.mDisplayName = itemModel.mName;
                    }
                    itemModelList.add(itemModel);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } while (musicCursor.moveToNext());
        }
        // A null cursor from a failed query yields an empty list.
        if (musicCursor != null) musicCursor.close();
        return itemModelList;
    }

    //endregion


    //region ---------------------------------------------------------------------------------------- get file source by media store class
    public static ArrayList<ItemModel> getMusic(Context context, String filter) {
        boolean isVideo = Utils.getBooleanPreferences(context.getApplicationContext(), "PLAY_VIDEO");
        boolean isAudio = Utils.getBooleanPreferences(context.getApplicationContext(), "PLAY_AUDIO");
        // Clears the shared file-scan list, which this MediaStore path does not fill.
        mFileList = new ArrayList<>();
        ArrayList<ItemModel> itemModelList = new ArrayList<>();
        // Audio rows are gathered before video rows. An exception from either query is logged, and
        // whatever was collected so far is still inserted.
        try {
            if (isAudio) {
                itemModelList.addAll(getVideoOrAudioPath(false, context));
            }
            if (isVideo) {
                itemModelList.addAll(getVideoOrAudioPath(true, context));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Every MediaStore row goes to insertMusic; unlike insertAudioDetails, there is no
        // existence check here.
        for (int i = 0; i < itemModelList.size(); i++) {
            Globals.getInstance().mDatabase.insertMusic(itemModelList.get(i));
        }
        // The list comes from the database rather than the scan, so it includes rows stored by
        // earlier scans and uses the caller's filter.
        return Globals.getInstance().mDatabase.getMusics(context, filter, false);
    }

    public static ArrayList<ItemModel> getMusicFromFileSystem(Context context, String filter) {
        boolean isVideo = Utils.getBooleanPreferences(context, "PLAY_VIDEO");
        boolean isAudio = Utils.getBooleanPreferences(context, "PLAY_AUDIO");
        // Extra mounts are found first; the primary storage path is walked before each extra
        // mount.
        ArrayList<String> sdCard = getExternalMounts(context);
        // getfile fills the shared mFileList and returns it.
        ArrayList<File> fileList = getfile(KeyUtils.SDCARD_PATH, isVideo, isAudio);
        for (int i = 0; i < sdCard.size(); i++) {
            fileList.addAll(getfile(sdCard.get(i), isVideo, isAudio));
        }
        if (fileList != null) {
            // Each collected file goes through insertAudioDetails, which skips paths already
            // stored.
            for (int i = 0; i < fileList.size(); i++) {
                insertAudioDetails(fileList.get(i));
            }
            // Reset after insertion so the next walk starts from an empty list.
            mFileList = new ArrayList<>();
        }
        return Globals.getInstance().mDatabase.getMusics(context, filter, false);
    }

    /**
     * Derives storage roots from the app's external files directories by removing
     * "Android/data/<package>" from each one's parent path. For example, a parent of
     * "/storage/XXXX/Android/data/<package>" gives "/storage/XXXX/". Returns the second existing
     * root, since getExternalFilesDirs lists primary storage first, or null when only one root
     * exists.
     */
    private static String getExtSdCardPath(Context context) {
        ArrayList<File> listSD = new ArrayList<>();
        File[] paths = ContextCompat.getExternalFilesDirs(context, null);
        for (File file : paths) {
            try {
                // getExternalFilesDirs can return null entries for storage that is not mounted,
                // hence the null check.
                if (file != null && file.getParent() != null) {
                    file = new File(file.getParent().replace("Android/data/" + context.getPackageName(), ""));
                    if (file.exists()) {
                        listSD.add(file);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (listSD.size() > 1) {
            return listSD.get(1).getPath();
        } else {
            return null;
        }
    }

    /**
     * Lists extra writable storage mounts by parsing the output of the mount command, and falls
     * back to getExtSdCardPath when parsing finds none. Only paths that exist are returned, and
     * the result is an empty list, not null, when nothing is found.
     */
    private static ArrayList<String> getExternalMounts(Context context) {
        ArrayList<String> out = new ArrayList<>();
        // Case-insensitive. A line must mention vold, then one of the listed filesystem types,
        // then rw further along.
        String reg = "(?i).*vold.*(vfat|ntfs|exfat|fat32|ext3|ext4).*rw.*";
        String output = "";
        try {
            Process process = new ProcessBuilder().command("mount")
                    .redirectErrorStream(true).start();
            // The command is awaited before its output is read, and stderr is merged into the same
            // stream. Any failure leaves output empty, so no line matches.
            process.waitFor();
            InputStream is = process.getInputStream();
            byte[] buffer = new byte[1024];
            int read;
            while ((read = is.read(buffer)) != -1) {
                output = output + new String(buffer, 0, read);
            }
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }


        // parse output
        final String[] lines = output.split("\n");
        // For example, "/dev/block/vold/179:65 /mnt/media_rw/sdcard1 vfat rw,..." matches. Its
        // first token contains vold and is dropped, while "/mnt/media_rw/sdcard1" is kept if it
        // exists. Lines mentioning asec are skipped.
        for (String line : lines) {
            if (!line.toLowerCase(Locale.US).contains("asec")) {
                if (line.matches(reg)) {
                    String[] parts = line.split(" ");
                    for (String part : parts) {
                        if (part.startsWith("/"))
                            if (!part.toLowerCase(Locale.US).contains("vold")) {
                                // Primary storage is excluded, since getMusicFromFileSystem already scans it
                                // separately.
                                if (!part.equals(KeyUtils.SDCARD_PATH)) {
                                    if ((new File(part)).exists())
                                        out.add(part);
                                }
                            }
                    }
                }
            }
        }
        // The fallback runs only when the mount output gave no usable path.
        if (out.size() == 0) {
            String path = getExtSdCardPath(context);
            if (path != null) {
                if ((new File(path)).exists())
                    out.add(path);
            }
        }
        return out;
    }


    //region -------------------------------------------------------------------------------------- get file detail list
    private static ArrayList<File> getfile(String path, boolean isVideo, boolean isAudio) {
        // The Android folder under primary storage is never walked. Returning a fresh empty list
        // here leaves mFileList untouched.
        if (path.equals(KeyUtils.SDCARD_PATH + "/Android")) {
            return new ArrayList<>();
        }
        File f = new File(path);
        // listFiles returns null for an unreadable path or a non-directory, so such a path adds
        // nothing.
        File[] fsArray = f.listFiles();

        if (fsArray != null && fsArray.length > 0) {
            for (File file : fsArray) {
                if (file.isDirectory()) {
                    try {
                        // The recursive result is ignored because matches go straight into the
                        // shared mFileList. A StackOverflowError from a very deep tree is caught,
                        // so only that branch is lost.
                        getfile(file.getPath(), isVideo, isAudio);
                    } catch (StackOverflowError e) {
                        e.printStackTrace();
                    }
                } else {
                    // Video is tested first, so a file is collected once even when both types are
                    // enabled; with neither flag set, nothing is collected.
                    if (isVideo && KeyUtils.getFileType("VIDEOS", file.getName()).equals("VIDEOS")) {
                        mFileList.add(file);
                    } else if (isAudio && KeyUtils.getFileType("Music", file.getName()).equals("Music")) {
                        mFileList.add(file);
                    }
                }
            }
        }
        // Returns the shared list, which holds matches from every call since the last reset, not
        // only from this path.
        return mFileList;
    }
    //endregion


    //region ---------------------------------------------------------------------------------------- get sub folder paths
    public static ArrayList<String> getSubDirPlaylist(ArrayList<ItemModel> itemModelList) {
        // Keeps input order and duplicates; an empty input gives an empty list.
        ArrayList<String> subDir = new ArrayList<>();
        for (ItemModel itemModel : itemModelList) {
            subDir.add(itemModel.mDir);
        }
        return subDir;
    }

    //region ----------------------------------------------------------------------------------- get audio file album image
    public static void loadAudioAlbumImage(Context context, final ImageView thumbnail, final String path,
                                                    final RequestOptions requestOptions) {
        // Glide loads whatever getAlbumImage resolves, either an album-art content URI or the file
        // path itself, with the caller's request options.
        Glide.with(context)
                .load(getAlbumImage(context, path))
                .apply(requestOptions)
                .into(thumbnail);
    }

    /**
     * Caches the result per path in preferences. An empty stored value triggers the MediaStore
     * lookup. When no row matches, the path itself is cached and returned, so later calls return a
     * URI of the file path without querying.
     */
    public static Uri getAlbumImage(Context context, String path) {
        // Keys are "path_" plus the full path, so each file has its own cache entry. An exception
        // during lookup is swallowed, and the value read here is returned unchanged.
        String albumUri = Utils.getStringPref(context, "path_" + path);
        try {
            if (albumUri.equals("")) {
                Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                String[] projection = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ALBUM_ID};
                String selection = MediaStore.Audio.Media.DATA + "=?";
                ContentResolver resolver = context.getContentResolver();
                Cursor cursor = resolver.query(uri, projection, selection, new String[]{path}, null);
                try {
                    if (cursor != null && cursor.moveToFirst()) {
                        long albumId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                        Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
                        Uri albumArtUri = ContentUris.withAppendedId(sArtworkUri, albumId);
                        Utils.setStringPref(context, "path_" + path, albumArtUri.toString());
                        albumUri = albumArtUri.toString();
                    } else {
                        Utils.setStringPref(context, "path_" + path, path);
                        albumUri = path;
                    }
                } finally {
                    // The cursor is closed in finally even when reading the album id throws.
                    if (cursor != null) cursor.close();
                }
            }
        } catch (Exception e) {
        }
        return Uri.parse(albumUri);
    }
    //endregion

    static boolean isPackageExisted(Context context) {
        // Reports whether the YouTube app package is installed; getPackageInfo throws
        // NameNotFoundException when it is not, which maps to false.
        final PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo("com.google.android.youtube", PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isHasYoutubeId(String url) {
        // Prefixes are tried in list order, and only the first match is used.
        List<String> hosts = new ArrayList<>();
        hosts.add("https://m.youtube.com/watch?v=");
        hosts.add("https://www.youtube.com/watch?v=");
        hosts.add("https://youtube.be/");
        hosts.add("https://youtu.be/");
        hosts.add("https://m.youtube.com/watch?feature=youtu.be&v=");
        String id = "";
        if (url != null) {
            for (String hostName : hosts) {
                if (url.startsWith(hostName)) {
                    // replace removes every occurrence of the prefix and keeps the rest of the
                    // URL.
                    id = url.replace(hostName, "");
                    if (id.contains("&")) {
                        id = id.substring(0, id.indexOf("&"));
                    } else if (id.contains("#")) {
                        id = id.substring(0, id.indexOf("#"));
                    }
                    break;
                }
            }
            // True only for an id of exactly 11 characters that does not begin with http. A URL
            // with no known prefix leaves id empty and gives false.
            return !id.startsWith("http") && id.length() == 11;
        } else {
            return false;
        }
    }

    /**
     * Uses the same prefix matching and cutting as isHasYoutubeId but skips the length check.
     * Returns an empty string for a null or unrecognised URL.
     */
    public static String getYoutubeId(String url) {
        List<String> hosts = new ArrayList<>();
        hosts.add("https://m.youtube.com/watch?v=");
        hosts.add("https://www.youtube.com/watch?v=");
        hosts.add("https://youtube.be/");
        hosts.add("https://youtu.be/");
        hosts.add("https://m.youtube.com/watch?feature=youtu.be&v=");
        String id = "";
        if (url != null) {
            for (String hostName : hosts) {
                if (url.startsWith(hostName)) {
                    id = url.replace(hostName, "");
                    if (id.contains("&")) {
                        id = id.substring(0, id.indexOf("&"));
                    } else if (id.contains("#")) {
                        id = id.substring(0, id.indexOf("#"));
                    }
                    break;
                }
            }
        }
        return id;
    }

    /**
     * Shows recent searches as suggestions, but only while the field is empty.
     */
    public static void showAutoTest(Context context, final AutoCompleteTextView editText) {
        if (editText.getText().toString().equals("")) {
            ArrayList<String> searchArr = Utils.getArrayPref(context, "SEARCH_LOG");
            ArrayList<String> arrFilter = new ArrayList<>();
            // Iterates backwards so the last stored SEARCH_LOG entry appears first.
            for (int i = searchArr.size() - 1; i >= 0; i--) {
                arrFilter.add(searchArr.get(i));
            }
            editText.setAdapter(new CustomAutoCompleteAdapter(context, R.layout.group_simple_text, arrFilter));
            // A threshold of 0 lets the drop-down open with no typed characters.
            editText.setThreshold(0);
            // showDropDown is posted to run after the current message. A BadTokenException, thrown
            // when the window cannot host the popup, is logged instead of crashing. new Handler()
            // binds to the calling thread's looper, so this must run on a thread that has one.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        editText.showDropDown();
                    } catch (WindowManager.BadTokenException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Builds an item from a database row whose columns are read by position: 0 path, 1 name, 2
     * display name, 3 artist, 4 type, 5 duration in milliseconds, 6 sort date.
     */
    public static ItemModel getItemsFromCursor(final Cursor data, boolean isSecure) {
        String dir = data.getString(0);
        ItemModel itemModel = new ItemModel();
        // Stream rows are built without touching the file system. Other rows need the file to
        // exist; otherwise getItemFromFile gives null and the row yields null.
        if (data.getString(4).equals("Stream Network")) {
            itemModel.mMusicType = 2;
            itemModel.mType = "Stream Network";
            itemModel.mIsDirectory = false;
            itemModel.mIsCheck = false;
            itemModel.mImageId = R.drawable.ic_web;
            itemModel.mSize = "0";
        } else {
            itemModel = getItemFromFile(new File(dir));
        }
        if (itemModel != null) {
            itemModel.mDir = dir;
            itemModel.mName = data.getString(1);
            itemModel.mDisplayName = data.getString(2);
            // mType comes from column 4 for streams and from the file-name classification
            // otherwise; music items show the fixed artist text "Music".
            if (itemModel.mType.equals("Music")) {
                itemModel.mArtist = "Music";
            } else {
                itemModel.mArtist = data.getString(3);
            }
            // Column 5 is turned from milliseconds into a display string by
            // Utils.convertMilisecondToHours.
            itemModel.mTime = Utils.convertMilisecondToHours(data.getLong(5));
            itemModel.mSortDate = data.getLong(6);
        }
        // Secure mode keeps only ".HV" items, normal mode hides them
        if (!isSecure) {
            // The .HV test is case-insensitive on the path and also runs when itemModel is null,
            // which still returns null.
            if (dir.toUpperCase().endsWith(".HV")) {
                return null;
            } else {
                return itemModel;
            }
        } else {
            if (dir.toUpperCase().endsWith(".HV")) {
                return itemModel;
            } else {
                return null;
            }
        }
    }

    /**
     * Returns up to four video paths directly inside dir, in listFiles order; subfolders are not
     * searched. The result is null when the directory is empty or unreadable, and an empty list
     * when it has files but no videos.
     */
    public static ArrayList<String> getSubDir(String dir) {
        File f = new File(dir);
        File[] files = f.listFiles();
        ArrayList<String> strings = null;
        if (files != null && files.length > 0) {
            strings = new ArrayList<>();
            for (File file : files) {
                if (KeyUtils.getFileType("VIDEOS", file.getName()).equals("VIDEOS")) {
                    strings.add(file.getPath());
                }
                // The size check runs after every entry, so collection stops as soon as the fourth
                // video is added.
                if (strings.size() == 4) {
                    break;
                }
            }
        }
        return strings;
    }

}
