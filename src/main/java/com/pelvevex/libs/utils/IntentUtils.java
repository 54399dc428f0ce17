/*
 * Builds implicit intents for other apps and starts them, catching ActivityNotFoundException so
 * that a device without a matching app never crashes the caller. The fallbacks either try a second
 * intent (the store web page, the wireless settings) or only log. The result variants merely
 * launch; the caller's onActivityResult must match their request codes. backData serves the other
 * side: an activity opened for a result uses it to hand its file back.
 */
package com.pelvevex.libs.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.speech.RecognizerIntent;

import java.io.File;

/**
 * Starts other apps: store page, share sheet, browser, mail, cast settings, camera, file picker
 * and speech input. The Context variants add FLAG_ACTIVITY_NEW_TASK, so an application Context
 * works too. Request codes of the result variants: 9999 camera recording (one Uri), 1000 file
 * pick (one Uri or ClipData), 101 speech input.
 */
public class IntentUtils {

    /**
     * Opens the package's store page in the store app, or on the web when no store app is
     * installed.
     */
    public static void openGooglePlay(Context context, String packageName) {
        // The market scheme is answered by a store app. When none is installed, the start throws
        // and the https page opens instead, itself started through startSafely.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            openLink(context, "https://play.google.com/store/apps/details?id=" + packageName);
        }
    }

    public static void share(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // A null title gives the system's default chooser heading. The flag goes on the chooser,
        // because that is the intent actually started.
        Intent chooser = Intent.createChooser(intent, null);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startSafely(context, chooser);
    }

    public static void openLink(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startSafely(context, intent);
    }

    public static void sendMail(Context context, String to, String subject, String body) {
        // ACTION_SENDTO with a mailto Uri limits the choice to mail apps; the subject and body
        // travel as extras.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startSafely(context, intent);
    }

    /**
     * Opens the cast (wireless display) settings, or the wireless settings where there are none.
     */
    public static void enablingWiFiDisplay(Activity activity) {
        try {
            // Started from the activity itself, so no new-task flag is needed; devices that do not
            // offer ACTION_CAST_SETTINGS fall through to the catch.
            activity.startActivity(new Intent(Settings.ACTION_CAST_SETTINGS));
        } catch (ActivityNotFoundException e) {
            startSafely(activity, new Intent(Settings.ACTION_WIRELESS_SETTINGS));
        }
    }

    public static void openCameraRecord(Activity activity) {
        try {
            activity.startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), 9999);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lets the user pick one or more files of the type ("VIDEOS" for videos, anything else for
     * audio).
     */
    public static void pickPath(Activity activity, String type) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // Only the exact text VIDEOS selects videos; null or any other value, lower-case "videos"
        // included, means audio.
        intent.setType("VIDEOS".equals(type) ? "video/*" : "audio/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        try {
            activity.startActivityForResult(intent, 1000);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void record(Activity activity, String prompt) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, prompt);
        try {
            activity.startActivityForResult(intent, 101);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands the picked file back to the activity that asked for it, as the data Uri of an OK
     * result.
     */
    public static void backData(Activity activity, String path) {
        // setResult only records the result; it is delivered when this activity finishes.
        if (activity == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setData(Uri.fromFile(new File(path)));
        activity.setResult(Activity.RESULT_OK, intent);
    }

    /**
     * Logs instead of throwing when no app handles the intent, so the caller gets no signal either
     * way.
     */
    private static void startSafely(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
