/*
 * Hands files and links to other apps through ACTION_VIEW, ACTION_SEND and ACTION_SEND_MULTIPLE
 * intents, and queues URL downloads with the system DownloadManager. File paths become content
 * URIs from the app's FileProvider authority, with read permission granted to the receiver.
 * Sharing on API 23 and below uses plain file URIs instead. Each method catches its own exceptions
 * and shows a toast, except that a failed download may request storage permission instead.
 */
package com.pelvevex.utils;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.pelvevex.congancand.R;
import com.pelvevex.libs.utils.IntentUtils;
import com.pelvevex.libs.utils.Utils;

import java.io.File;
import java.util.ArrayList;

public class OpenFileUtils {
    /**
     * Lets the system pick the default viewer for the MIME type from Utils.getMimeType. A path
     * outside the provider's configured roots, or no app that can handle the type, lands in the
     * catch and shows the error toast.
     */
    public static void open(Activity activity, String path) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri = FileProvider.getUriForFile(
                    activity,
                    "com.pelvevex.congancand.provider", new File(path));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            String type = Utils.getMimeType(path);
            intent.setDataAndType(uri, type);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity.getApplicationContext(),
                    activity.getString(R.string.error), Toast.LENGTH_LONG).show();
        }
    }

    public static void openWith(Activity activity, String path) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri = FileProvider.getUriForFile(
                    activity,
                    "com.pelvevex.congancand.provider", new File(path));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            String type = "*/*";
            intent.setDataAndType(uri, type);
            activity.startActivity(Intent.createChooser(intent, "Open with..."));
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity.getApplicationContext(),
                    activity.getString(R.string.error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A content URI is used from API 24 upward; API 23 and below get a plain file URI. On failure
     * the toast shows the exception message.
     */
    public static void share(Activity activity, String path, String type) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setType(type);

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri uri = FileProvider.getUriForFile(activity,
                        "com.pelvevex.congancand.provider", new File(path));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
            } else {
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            }
            activity.startActivity(Intent.createChooser(intent, "Share with..."));
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity.getApplicationContext(),
                    e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only the first path is tested. If it is not an existing file, every entry is treated as text
     * and shared through IntentUtils.share, joined one per line, e.g. two links become two lines.
     * Otherwise all paths are sent as file streams. An empty list skips the text branch and sends
     * an empty stream list.
     */
    public static void shareMulti(Activity activity, ArrayList<String> paths, String type) {
        try {
            if (paths.size() > 0 && !new File(paths.get(0)).exists()) {
                StringBuilder text = new StringBuilder();
                for (String path : paths) {
                    text.append(path).append("\n");
                }
                IntentUtils.share(activity, text.toString());
            } else {

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                intent.setType(type);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ArrayList<Uri> files = new ArrayList<>();
                for (String path : paths) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        Uri uri = FileProvider.getUriForFile(activity,
                                "com.pelvevex.congancand.provider", new File(path));
                        files.add(uri);
                    } else {
                        files.add(Uri.fromFile(new File(path)));
                    }
                }
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
                activity.startActivity(Intent.createChooser(intent, "Share with..."));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity.getApplicationContext(),
                    e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Saves into the public Downloads directory under the last path segment of the URL, e.g. a URL
     * ending in /a/b.jpg is saved as b.jpg. Once the download is queued, a toast shows the
     * destination folder.
     */
    public static void downloadFile(Activity activity, String url) {
        try {
            Uri uri = Uri.parse(url);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, new File(url).getName());
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
            DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
            dm.enqueue(request);

            Toast.makeText(activity.getApplicationContext(),
                    activity.getString(R.string.to) + Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS,
                    Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            // A failure while write-storage permission is missing is treated as caused by it, so
            // the permission is requested instead of showing an error; the download is not retried
            // here.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        12312);
            } else {
                Toast.makeText(activity, activity.getString(R.string.cant_download_file), Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        }
    }
}
