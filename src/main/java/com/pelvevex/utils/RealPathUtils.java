/*
 * Resolves a Uri to a filesystem path by its scheme. File and scheme-less Uris give their own
 * path, other non-content schemes give null, and content Uris go through DocumentsContract.
 * Document ids from the external-storage, downloads and media providers become a path directly or
 * a query on a MediaStore table. Anything else is queried for its DATA column through
 * getDataColumn, which every lookup shares.
 */
package com.pelvevex.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Turns a file, media or document Uri into a filesystem path.
 */
public class RealPathUtils {

    /**
     * Returns null when the Uri names no local file that can be found, except for a content Uri
     * whose provider gives no file path: then its path, e.g. "/external/Movies/a.mp4".
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        // A Uri with no scheme is taken as a plain path.
        if (scheme == null || "file".equalsIgnoreCase(scheme)) {
            return uri.getPath();
        }
        if (!"content".equalsIgnoreCase(scheme)) {
            return null;
        }
        try {
            if (DocumentsContract.isDocumentUri(context, uri)) {
                String docId = DocumentsContract.getDocumentId(uri);
                String[] split = docId.split(":");
                switch (uri.getAuthority()) {
                    case "com.android.externalstorage.documents":
                        // "primary:Movies/a.mp4" lies under the primary storage root.
                        if ("primary".equalsIgnoreCase(split[0])) {
                            return KeyUtils.SDCARD_PATH + (split.length > 1 ? "/" + split[1] : "");
                        }
                        // Any other volume id maps under /storage, e.g. "removable:DCIM/x.jpg"
                        // gives "/storage/removable/DCIM/x.jpg"; an id with no colon gives just
                        // the volume folder.
                        return "/storage/" + split[0] + (split.length > 1 ? "/" + split[1] : "");
                    case "com.android.providers.downloads.documents":
                        // "raw:/storage/..." already is the path; a plain number is a download id.
                        if (docId.startsWith("raw:")) {
                            return docId.substring(4);
                        }
                        // The last colon-separated part is read as the numeric row id. A
                        // non-numeric id throws NumberFormatException, which the outer catch turns
                        // into null.
                        return getDataColumn(context, ContentUris.withAppendedId(
                                Uri.parse("content://downloads/public_downloads"), Long.parseLong(split[split.length - 1])), null, null);
                    case "com.android.providers.media.documents":
                        // "video:42" is row 42 of the media store's video table.
                        Uri contentUri = "video".equals(split[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                                : "audio".equals(split[0]) ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                        // A media prefix other than video or audio is looked up in the images
                        // table.
                        return getDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
                }
            }
            // Reached for Uris that are not documents, and for document Uris whose authority
            // matches none of the cases above.
            String data = getDataColumn(context, uri, null, null);
            // Another app's own provider names no file; its path is left for the caller to place.
            return data != null ? data : uri.getPath();
        } catch (Exception e) {
            // Any failure, such as a document id with no part after the colon, is logged and the
            // method returns null.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads the DATA column of the first matching row. Returns null when the resolver gives no
     * cursor, the cursor has no rows, or the query or the column lookup throws. try-with-resources
     * closes the cursor on every path.
     */
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
