/*
 * Static file helpers with no shared state. deleteFiles walks a directory tree depth-first, so
 * each folder is emptied before its own delete. renameFile hands off to File.renameTo.
 * drawableToBitmap reuses a drawable's own bitmap, or else rasterises the drawable onto a new
 * canvas.
 */
package com.pelvevex.libs.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;

import java.io.File;

/**
 * File helpers: delete, rename, and drawing a Drawable into a Bitmap.
 */
public class FileUtils {

    /**
     * Deletes a file, or a folder with everything in it. A deleted file is also removed from the
     * media store, so media lists stop showing it. Returns false when the file does not exist or
     * could not be deleted.
     */
    public static boolean deleteFiles(Context context, File file) {
        if (!file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            // listFiles returns null when the directory cannot be read; the children are then
            // skipped, and the folder's own delete fails if anything remains in it.
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    // Child results are ignored: the return value reflects only the top file's
                    // delete, which fails if any child survived.
                    deleteFiles(context, child);
                }
            }
        }
        boolean isDeleted = file.delete();
        if (isDeleted) {
            try {
                // The media store row is matched on its DATA column against the absolute path; a
                // failure here is only logged and does not change the result.
                context.getContentResolver().delete(MediaStore.Files.getContentUri("external"),
                        MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isDeleted;
    }

    public static boolean renameFile(File from, File to) {
        return from.renameTo(to);
    }

    /**
     * A drawable without its own size is drawn at 1x1.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // getIntrinsicWidth and getIntrinsicHeight return -1 for drawables with no size, such as
        // plain colours, so Math.max keeps the bitmap at least one pixel each way.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
