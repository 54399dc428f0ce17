/*
 * Builds ItemModel entries for media from four sources and feeds the app database: plain files,
 * the MediaStore video and audio tables, database cursors, and MediaMetadataRetriever. getMusic
 * queries MediaStore for the kinds enabled in preferences and inserts every row.
 * getMusicFromFileSystem walks primary storage plus the volumes found by getExternalMounts;
 * getfile appends matches to the shared static mFileList, and insertAudioDetails stores only paths
 * not yet in the database. The cursor readers rebuild items from stored rows, getExplorer lists
 * the saved explorer folder, and getAlbumImage caches album-art Uris in string preferences.
 */
package com.pelvevex.utils;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.pelvevex.congancand.R;
import com.pelvevex.libs.utils.Utils;
import com.pelvevex.model.ItemModel;

import java.io.File;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Locale;

public class DetailUtils {
	/**
	 * Returns null for a missing file. Otherwise it builds a list item with music type 0,
	 * unchecked, with the default music icon; directories get type "NONE" and files are typed by
	 * extension through getType.
	 */
	@Nullable
	public static ItemModel getItemFromFile(@NonNull File file) {
		if (!file.exists()) return null;
		ItemModel item = new ItemModel();
		item.mMusicType = 0;
		item.mName = file.getName();
		item.mIsDirectory = file.isDirectory();
		item.mIsCheck = false;
		item.mDir = file.getPath();
		item.mImageId = R.drawable.ic_music_black;

		item.mType = (item.mIsDirectory ? "NONE" : getType(item.mName));

		// Outside the "Detail" view mSize is left at whatever ItemModel defaults to.
		if (Globals.sView.equals("Detail")) {
			item.mSize = Utils.convertByte(file.length());
		}
		item.mSortDate = file.lastModified();
		return item;
	}

	/**
	 * Reads dimensions, duration and title with MediaMetadataRetriever. A failure part way leaves
	 * the later fields null, and the defaults below fill them.
	 */
	@Nullable
	public static ItemModel getDetailItemFromPath(@NonNull File file) {
		if (!file.exists()) return null;
		ItemModel item = new ItemModel();
		item.mDir = file.getPath();
		item.mName = file.getName().toUpperCase().trim();
		MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		try {
			mmr.setDataSource(file.getPath());
			int[] size = Utils.getVideoSize(mmr);
			// mArtist carries the two values from Utils.getVideoSize as "a X b", e.g. "1920 X
			// 1080", not an artist name.
			item.mArtist = size[0] + " X " + size[1];

			// Duration time
			item.mTime = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

			// Title
			item.mDisplayName = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// release has its own try so a failing release cannot throw out of the finally block.
			try {
				mmr.release();
			} catch (Exception ignored) {
			}
		}
		// Duration falls back to the string "0", and the title to the already upper-cased file
		// name; mArtist is null only when reading failed before the size was set.
		if (item.mTime == null) item.mTime = "0";
		if (item.mDisplayName == null) item.mDisplayName = item.mName;
		if (item.mArtist == null || item.mArtist.isEmpty()) item.mArtist = "";
		if (item.mDisplayName != null) {
			item.mDisplayName = item.mDisplayName.toUpperCase().trim();
		}
		item.mArtist = Utils.toTitleCase(item.mArtist);
		item.mSortDate = file.lastModified();
		return item;
	}

	/**
	 * The music check runs only when the video check yields "NONE", so a name matching both is
	 * typed "VIDEOS"; a name matching neither returns whatever the music check returns.
	 */
	public static String getType(String path) {
		String type = KeyUtils.getFileType("VIDEOS", path);
		if (type.equals("NONE")) type = KeyUtils.getFileType("Music", path);
		return type;
	}

	/**
	 * Decides by file extension only; an unknown extension gives a null MIME type and so false.
	 */
	public static boolean isImage(String filePath) {
		try {
			String mimeType = URLConnection.guessContentTypeFromName(filePath);
			return mimeType != null && mimeType.startsWith("image");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * The path is the id in the "Music" table, so a file already stored is not read again; a file
	 * deleted meanwhile gives a null item and nothing is inserted.
	 */
	public static void insertAudioDetails(File file) {
		boolean exists = Globals.getInstance().mDatabase.isIdExist("Music", file.getPath());
		if (!exists) {
			ItemModel item = DetailUtils.getDetailItemFromPath(file);
			if (item != null) {
				Globals.getInstance().mDatabase.insertMusic(item);
			}
		}
	}

	/**
	 * Queries all columns of the external video or audio table and turns each usable row into an
	 * item. An exception in one row is printed and skips only that row.
	 */
	private static ArrayList<ItemModel> getVideoOrAudioPath(boolean isVideo, Context context) {
		ArrayList<ItemModel> list = new ArrayList<>();
		ContentResolver cr = context.getContentResolver();
		Uri uri = isVideo ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		Cursor cursor = cr.query(uri, null, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					try {
						String path = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
						// Inside do-while, continue jumps to the moveToNext condition, so the scan
						// still advances.
						if (path == null) continue;
						File f = new File(path);
						// A DATA value that is not an existing file is treated as a Uri string and
						// resolved through RealPathUtils; a null result makes new File throw, and
						// the catch drops the row.
						if (!f.exists()) {
							path = RealPathUtils.getPathFromUri(context, Uri.parse(path));
							f = new File(path);
						}
						if (!f.exists()) continue;
						// Drops files under the storage root's Android and Notifications folders.
						if (path.startsWith(KeyUtils.SDCARD_PATH + "/Android")
								|| path.startsWith(KeyUtils.SDCARD_PATH + "/Android/media")
								|| path.startsWith(KeyUtils.SDCARD_PATH + "/Notifications")
						) continue;

						String title = null;
						String duration = null, resolution = null;
						// Each optional column is looked up first, because getColumnIndex returns
						// -1 when the provider lacks it.
						if (cursor.getColumnIndex(MediaStore.MediaColumns.TITLE) != -1) {
							title = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.TITLE));
						}
						if (cursor.getColumnIndex(MediaStore.MediaColumns.DURATION) != -1) {
							duration = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DURATION));
						}
						if (cursor.getColumnIndex(MediaStore.MediaColumns.RESOLUTION) != -1) {
							resolution = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.RESOLUTION));
						}

						ItemModel item = new ItemModel();
						item.mDir = path;
						item.mName = f.getName().toUpperCase().trim();
						item.mSortDate = f.lastModified();
						// Accepts "W×H" or "WxH": "1920x1080" splits on "x" into two parts; a
						// value with neither separator gives one part and an empty mArtist.
						if (resolution != null) {
							String[] res = resolution.split("×");
							if (resolution.contains("x")) {
								res = resolution.split("x");
							}
							if (res.length == 2) {
								String exifOrientation;
								// Any orientation other than null, "0" or "180" swaps the pair, so
								// "90" turns 1920x1080 into "1080 X 1920".
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
									exifOrientation = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.ORIENTATION));
								} else {
									exifOrientation = Utils.getVideoRotation(path);
								}
								if (exifOrientation != null && !exifOrientation.equals("0") && !exifOrientation.equals("180")) {
									String tmp = res[0];
									res[0] = res[1];
									res[1] = tmp;
								}
								item.mArtist = res[0] + " X " + res[1];
							} else item.mArtist = "";
						} else item.mArtist = "";
						// Duration stays the raw provider string, in milliseconds where present.
						if (duration != null) {
							item.mTime = duration;
						} else {
							item.mTime = "0";
						}

						// The title is upper-cased but not trimmed, unlike mName.
						if (title != null) {
							item.mDisplayName = title.toUpperCase();
						} else {
							item.mDisplayName = item.mName;
						}
						list.add(item);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return list;
	}

	/**
	 * Accumulator shared by every getfile call; getMusic replaces it first and
	 * getMusicFromFileSystem replaces it after inserting.
	 */
	private static ArrayList<File> mFileList = new ArrayList<>();

	/**
	 * Reads the PLAY_AUDIO and PLAY_VIDEO preferences and inserts every MediaStore item of the
	 * enabled kinds, audio first. No existence check is made here, unlike insertAudioDetails.
	 */
	public static void getMusic(Context context) {
		final boolean video = Utils.getBooleanPreferences(context.getApplicationContext(), "PLAY_VIDEO");
		final boolean audio = Utils.getBooleanPreferences(context.getApplicationContext(), "PLAY_AUDIO");
		mFileList = new ArrayList<>();
		ArrayList<ItemModel> list = new ArrayList<>();
		// Both queries share one try, so an exception in the audio query also skips the video
		// query.
		try {
			if (audio) {
				list.addAll(getVideoOrAudioPath(false, context));
			}
			if (video) {
				list.addAll(getVideoOrAudioPath(true, context));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		for (int i = 0; i < list.size(); i++) {
			Globals.getInstance().mDatabase.insertMusic(list.get(i));
		}
	}

	/**
	 * Walks SDCARD_PATH and then each mount from getExternalMounts, collecting video and music
	 * files by extension, and stores each not yet in the database.
	 */
	public static void getMusicFromFileSystem(Context context) {
		final boolean video = Utils.getBooleanPreferences(context, "PLAY_VIDEO");
		final boolean audio = Utils.getBooleanPreferences(context, "PLAY_AUDIO");
		ArrayList<String> list = getExternalMounts(context);
		ArrayList<File> fileList;
		// getfile returns mFileList itself, so fileList is that same shared list.
		fileList = getfile(KeyUtils.SDCARD_PATH, video, audio);
		for (int i = 0; i < list.size(); i++) {
			fileList.addAll(getfile(list.get(i), video, audio));
		}
		if (fileList != null) {
			for (int i = 0; i < fileList.size(); i++) {
				insertAudioDetails(fileList.get(i));
			}
			mFileList = new ArrayList<>();
		}
	}

	/**
	 * Turns each app-specific external files directory into its volume root by cutting out
	 * "Android/data/<package>" from its parent, e.g.
	 * "/storage/sdcard1/Android/data/<package>/files" gives "/storage/sdcard1/". Returns the
	 * second existing root, or null when fewer than two exist.
	 */
	private static String getExtSdCardPath(Context appContext) {
		File[] files = ContextCompat.getExternalFilesDirs(appContext, null);
		ArrayList<File> csdList = new ArrayList<>();
		for (File file : files) {
			if (file == null) continue;
			try {
				if (file.getParent() == null) continue;
				File host = new File(file.getParent().replace("Android/data/" + appContext.getPackageName(), ""));
				if (host.exists()) {
					csdList.add(host);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (csdList.size() > 1) {
			return csdList.get(1).getPath();
		}
		return null;
	}

	@NonNull
	private static ArrayList<String> getExternalMounts(Context context) {
		ArrayList<String> list = new ArrayList<>();
		StringBuilder out = new StringBuilder();
		// Case-insensitive; a line must contain "vold", then one of the listed filesystem names,
		// then "rw" later on.
		String reg = "(?i).*vold.*(vfat|ntfs|exfat|fat32|ext3|ext4).*rw.*";
		try {
			final Process process = new ProcessBuilder().command("mount")
					.redirectErrorStream(true).start();
			// Waits for mount to exit, then reads its merged stdout and stderr in 1024-byte
			// chunks; a failure leaves the output empty or partial.
			process.waitFor();
			final InputStream is = process.getInputStream();
			final byte[] buffer = new byte[1024];
			int read;
			while ((read = is.read(buffer)) != -1) {
				out.append(new String(buffer, 0, read));
			}
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		String[] arr = out.toString().split("\n");
		// parse output
		for (String line : arr) {
			if (!line.toLowerCase(Locale.US).contains("asec")) {
				if (line.matches(reg)) {
					String[] parts = line.split(" ");
					// In "/dev/block/vold/x /mnt/media_rw/sdcard1 vfat rw", the device token
					// contains "vold" and is skipped, and "/mnt/media_rw/sdcard1" is kept if it
					// exists.
					for (String part : parts) {
						if (part.startsWith("/"))
							if (!part.toLowerCase(Locale.US).contains("vold") && !part.equals(KeyUtils.SDCARD_PATH)) {
								File file = new File(part);
								if (file.exists()) list.add(part);
							}
					}
				}
			}
		}

		if (list.isEmpty()) {
			String cSd = getExtSdCardPath(context);
			if (cSd != null) {
				File f = new File(cSd);
				if (f.exists()) {
					list.add(cSd);
				}
			}
		}
		return list;
	}

	/**
	 * Recursive walk that adds matches to mFileList and returns that list. Recursive calls ignore
	 * the return value because every level shares the same list.
	 */
	private static ArrayList<File> getfile(String dir, boolean video, boolean audio) {
		// Only this exact path is skipped; Android folders on other mounts are walked.
		if (dir.equals(KeyUtils.SDCARD_PATH + "/Android")) return new ArrayList<>();

		File listFile[] = new File(dir).listFiles();
		if (listFile != null && listFile.length > 0) {
			for (File value : listFile) {
				if (value.isDirectory()) {
					try {
						getfile(value.getPath(), video, audio);
					} catch (StackOverflowError e) {
						e.printStackTrace();
					}
				} else {
					// With both kinds enabled, a file is checked as video first, so it is added
					// once.
					if (video && KeyUtils.getFileType("VIDEOS", value.getName()).equals("VIDEOS")) {
						mFileList.add(value);
					} else if (audio && KeyUtils.getFileType("Music", value.getName()).equals("Music")) {
						mFileList.add(value);
					}
				}
			}
		}
		return mFileList;
	}

	/**
	 * Columns by position: 0 path, 1 name, 2 display name, 3 artist, 4 type, 5 duration in ms, 6
	 * sort date, 7 hide flag. Stream rows are built without touching the filesystem; other rows go
	 * through getItemFromFile and give null when the file is gone.
	 */
	public static ItemModel getItemsFromCursor(@NonNull Cursor cursor, boolean hide) {
		String path = cursor.getString(0);
		ItemModel item = new ItemModel();
		if (cursor.getString(4).equals("Stream Network")) {
			item.mMusicType = 2;
			item.mType = "Stream Network";

			item.mIsDirectory = false;
			item.mIsCheck = false;
			item.mImageId = R.drawable.ic_web;
			item.mSize = "0";
		} else {
			item = getItemFromFile(new File(path));
		}

		if (item != null) {
			item.mDir = path;
			item.mName = cursor.getString(1);
			item.mDisplayName = cursor.getString(2);
			// For music the stored artist column is replaced by the literal "Music".
			if (item.mType.equals("Music")) {
				item.mArtist = "Music";
			} else {
				item.mArtist = cursor.getString(3);
			}
			item.mTime = Utils.convertMilisecondToHours(cursor.getLong(5));
			item.mSortDate = cursor.getLong(6);
			item.mHide = cursor.getString(7);
			// Only hidden items when asked for hidden ones, otherwise only visible ones
			if (hide) {
				return item.mHide.equals("hided") ? item : null;
			} else {
				return item.mHide.equals("hided") ? null : item;
			}
		}

		return null;
	}

	/**
	 * Local rows copy columns one to one, with the "IMAGE" column going to mType. Network rows
	 * become stream items named by "IMAGE", or by "ICON" when "IMAGE" is empty, with "TIME" read
	 * as the sort date.
	 */
	public static ItemModel getHistoryItemFromCursor(@NonNull Cursor cursor, boolean local) {
		ItemModel item = new ItemModel();
		item.mDir = cursor.getString(cursor.getColumnIndex("id"));
		if (local) {
			item.mArtist = cursor.getString(cursor.getColumnIndex("ICON"));
			item.mName = cursor.getString(cursor.getColumnIndex("name"));
			item.mDisplayName = cursor.getString(cursor.getColumnIndex("ROOT"));
			item.mTime = cursor.getString(cursor.getColumnIndex("TIME"));
			item.mDate = cursor.getString(cursor.getColumnIndex("DATE"));
			item.mType = cursor.getString(cursor.getColumnIndex("IMAGE"));
		} else {
			item.mMusicType = 2;
			item.mType = "Stream Network";

			item.mIsDirectory = false;
			item.mIsCheck = false;
			item.mImageId = R.drawable.ic_web;
			item.mSize = "0";
			item.mName = cursor.getString(cursor.getColumnIndex("IMAGE"));
			item.mImage = cursor.getString(cursor.getColumnIndex("IMAGE"));
			// "".equals keeps a null name from throwing; a null IMAGE value leaves the name null.
			if ("".equals(item.mName)) item.mName = cursor.getString(cursor.getColumnIndex("ICON"));
			item.mDisplayName = cursor.getString(cursor.getColumnIndex("name"));
			item.mArtist = cursor.getString(cursor.getColumnIndex("ROOT"));
			item.mTime = "";
			item.mSortDate = cursor.getLong(cursor.getColumnIndex("TIME"));
			item.mHide = "";
		}
		return item;
	}

	/**
	 * Collects at most four video paths directly inside the folder, skipping files the database
	 * marks hidden when isHide is true. Returns null for an unreadable or empty folder, and an
	 * empty list when it holds no videos.
	 */
	@Nullable
	public static ArrayList<String> getSubDir(String path, boolean isHide) {
		File listFile[] = new File(path).listFiles();
		if (listFile != null && listFile.length > 0) {
			ArrayList<String> list = new ArrayList<>();
			for (File value : listFile) {
				if (KeyUtils.getFileType("VIDEOS", value.getName()).equals("VIDEOS")) {
					if (!isHide || !Globals.getInstance().mDatabase.isHidedFile(value.getPath())) {
						list.add(value.getPath());
					}
				}
				if (list.size() == 4) break;
			}
			return list;
		}
		return null;
	}

	/**
	 * Stream items (type 2) contribute mName, which getHistoryItemFromCursor fills from the image
	 * column; other items contribute their path.
	 */
	public static ArrayList<String> getSubDirPlaylist(ArrayList<ItemModel> list) {
		ArrayList<String> paths = new ArrayList<>();
		for (ItemModel item : list
		) {
			paths.add(item.mMusicType == 2 ? item.mName : item.mDir);
		}
		return paths;
	}

	/**
	 * getAlbumImage runs on the calling thread, so the first call for a path queries MediaStore
	 * before Glide starts.
	 */
	public static void loadAudioAlbumImage(Context context, ImageView imageView, String path, RequestOptions options) {
		Glide.with(context).load(getAlbumImage(context, path)).apply(options).into(imageView);
	}

	/**
	 * The result is cached in a string preference keyed "path_" + path. On a miss, the MediaStore
	 * album-art Uri is stored. When no MediaStore row matches, the file path itself is stored and
	 * returned, so later calls return a Uri parsed from the path.
	 */
	public static Uri getAlbumImage(Context context, @NonNull String path) {
		String key = "path_" + path;
		String val = Utils.getStringPref(context, key);
		try {
			if (val.equals("")) {
				String selection = MediaStore.Audio.Media.DATA + "=?";
				String[] selectionArgs = new String[]{path};
				Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				String[] projection = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ALBUM_ID};
				ContentResolver contentResolver = context.getContentResolver();
				Cursor cursor = contentResolver.query(uri, projection, selection, selectionArgs, null);

				try {
					if (cursor != null && cursor.moveToFirst()) {
						// The album-art Uri is the albumart base with the album id appended, e.g.
						// id 12 gives ".../audio/albumart/12".
						@SuppressLint("Range") long albumId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
						Uri albumArtUri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
						Utils.setStringPref(context, key, albumArtUri.toString());
						val = albumArtUri.toString();
					} else {
						Utils.setStringPref(context, key, path);
						val = path;
					}
				} finally {
					if (cursor != null) cursor.close();
				}
			}
		} catch (Exception e) {
		}
		return Uri.parse(val);
	}

	/**
	 * Lists the folder saved as EXPLORER_PATH, or SDCARD_PATH when that folder is missing, in
	 * reverse listFiles order. It keeps non-empty folders and media or image files whose names
	 * contain key, case-insensitively, so an empty key keeps all of them.
	 */
	public static ArrayList<ItemModel> getExplorer(Context context, String key) {
		ArrayList<ItemModel> list = new ArrayList<>();
		try {
			String path = Utils.getStringPref(context, "EXPLORER_PATH");
			File tmp = new File(path);
			if (!tmp.exists()) {
				path = KeyUtils.SDCARD_PATH;
			}
			File file = new File(path);

			File listFile[] = file.listFiles();
			if (listFile == null) return list;
			for (int i = (listFile.length - 1); i >= 0; i--) {
				File f = listFile[i];
				ItemModel item = getItemFromFile(f);
				if (item == null) continue;
				item.mDisplayName = f.getName();
				if (item.mIsDirectory) {
					item.mMusicType = 1;
					item.mImageId = R.drawable.ic_folder1;

					// The HIDE preference is negated, so when HIDE is true, hidden files are not
					// filtered from the preview.
					item.mSubDir = getSubDir(item.mDir, !Utils.getBooleanPreferences(context, "HIDE"));
					if (f.list() == null || !(f.list().length > 0) || !f.getName().toLowerCase().contains(key.toLowerCase()))
						continue;
					// mSize of a folder holds its child count, e.g. "7", not a byte size.
					item.mSize = String.valueOf(f.list().length);
					list.add(item);
				} else {
					ItemModel storedItem = Globals.getInstance().mDatabase.getMusic(f.getPath());
					// A stored database row replaces the fresh item, which drops the display name
					// set above.
					if (storedItem != null) item = storedItem;
					if (!isImage(f.getPath()) && !item.mType.equals("VIDEOS") && !item.mType.equals("Music"))
						continue;
					if (!f.getName().toLowerCase().contains(key.toLowerCase())) continue;
					list.add(item);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Returns one "LABEL: value" line for each metadata key present, gating newer keys on API
	 * level. An exception or Error stops the listing and returns the lines gathered so far; an
	 * unreadable source yields "".
	 */
	public static String getMediaDetail(String path) {
		String detail = "";
		MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		try {
			mmr.setDataSource(path);
			if (mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE) != null) {
				detail += "TITLE: " + mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE) + "\n";
			}
			String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			if (duration != null) {
				detail += "DURATION: " + Utils.convertMilisecondToHours(Utils.getLong(duration)) + "\n";
			}
			if (mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH) != null) {
				detail += "WIDTH: " + mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH) + "\n";
			}
			if (mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT) != null) {
				detail += "HEIGHT: " + mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT) + "\n";
			}
			if (mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM) != null) {
				detail += "ALBUM: " + mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM) + "\n";
			}
			if (mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST) != null) {
				detail += "ALBUM ARTIST: " + mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST) + "\n";
			}
			if (mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null) {
				detail += "ARTIST: " + mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) + "\n";
			}
			if (mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_AUTHOR) != null) {
				detail += "AUTHOR: " + mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_AUTHOR) + "\n";
			}
			if (mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE) != null) {
				// Integer division by 1024, so 320000 bits per second prints as "312 kb/s".
				detail += "BITRATE: " + (Utils.getInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE)) / 1024) + " kb/s\n";
			}
			if (mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER) != null) {
				detail += "CD TRACK NUMBER: " + mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER) + "\n";
			}
			if (mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_COMPILATION) != null) {
				detail += "COMPILATION: " + mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_COMPILATION) + "\n";
			}
			if (mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE) != null) {
				detail += "GENRE: " + mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE) + "\n";
			}
			if (mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_LOCATION) != null) {
				detail += "LOCATION: " + mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_LOCATION) + "\n";
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				if (mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_IMAGE_COUNT) != null) {
					detail += "IMAGE COUNT: " + mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_IMAGE_COUNT) + "\n";
				}
				if (mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT) != null) {
					detail += "FRAME COUNT: " + mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT) + "\n";
				}
				if (mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE) != null) {
					detail += "CAPTURE FRAME RATE: " + mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE) + "\n";
				}
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
				if (mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_SAMPLERATE) != null) {
					detail += "SAMPLE RATE: " + mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_SAMPLERATE) + "\n";
				}
				if (mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITS_PER_SAMPLE) != null) {
					detail += "BITS PER SAMPLE: " + Utils.getInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITS_PER_SAMPLE)) + " bit\n";
				}
				if (mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_XMP_LENGTH) != null) {
					detail += "XMP LENGTH: " + mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_XMP_LENGTH) + "\n";
				}
				if (mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_XMP_OFFSET) != null) {
					detail += "XMP OFFSET: " + mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_XMP_OFFSET) + "\n";
				}
			}
			if (mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_WRITER) != null) {
				detail += "WRITER: " + mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_WRITER) + "\n";
			}
			if (mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR) != null) {
				detail += "YEAR: " + mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR) + "\n";
			}
		} catch (Exception | Error e) {
			e.printStackTrace();
		} finally {
			try {
				mmr.release();
			} catch (Exception ignored) {
			}
		}
		return detail;
	}
}
