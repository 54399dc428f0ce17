/*
 * Drives activities for Robolectric tests in a fixed order. launch resolves the launcher intent,
 * start builds and resumes an activity and then drains the main looper, and settle repeats
 * permission answers and follow-on starts. The static controller always holds the activity built
 * by the latest start call, so after a chain of starts only the last one can be stopped through
 * it. screenshot renders whatever window it is given.
 */
package com.pelvevex;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the system's part for the tests: starts activities the way the system would, answers a
 * permission request as a user who allows it, and starts each activity that the app asks for.
 */
public final class Host {

    private Host() {
    }

    /** Starts the manifest's LAUNCHER activity and follows the app until the screen settles. */
    public static Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (intent == null) throw new AssertionError("no LAUNCHER activity in the manifest");
        return settle(start(intent));
    }

    /** The system's hold on the activity started last, to stop or rebuild it. */
    public static ActivityController<? extends Activity> controller;

    /** Builds, creates, starts and resumes the activity that the intent names. */
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() runs the full create, start, resume and visible sequence; the idle after it
            // runs work the activity posted to the main looper.
            controller = Robolectric.buildActivity(cls, intent).setup();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Answers the permission requests with "allow" and starts the activities the app asks for, in turn. */
    public static Activity settle(Activity activity) {
        // The shadow keeps returning the last request, so the request already answered is
        // remembered and never answered twice.
        ShadowActivity.PermissionsRequest answered = null;
        // At most ten rounds, so a chain of activities that keep starting one another still ends.
        for (int i = 0; i < 10; i++) {
            ShadowActivity shadow = shadowOf(activity);
            ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
            if (request != null && request != answered) {
                answered = request;
                // Grants at the application level before calling back, so permission checks made
                // inside the callback see the permissions granted.
                shadowOf((Application) activity.getApplicationContext()).grantPermissions(request.requestedPermissions);
                int[] granted = new int[request.requestedPermissions.length];
                Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
                shadowOf(android.os.Looper.getMainLooper()).idle();
            }
            // Starts recorded on the application are checked first, then those recorded on the
            // activity.
            Intent next = shadowOf((Application) activity.getApplicationContext()).getNextStartedActivity();
            if (next == null) next = shadow.getNextStartedActivity();
            if (next == null) return activity;
            ComponentName c = next.getComponent();
            // A start with no component, or one for another package such as a chooser, ends the
            // walk with the current activity.
            if (c == null || !c.getPackageName().equals(activity.getPackageName())) return activity;
            activity = start(next);
        }
        return activity;
    }

    /** Draws the activity's window into target/screenshots/NAME.png. */
    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Sizes are kept at 1 or more because createBitmap rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The folder is relative to the process's working directory.
        File dir = new File("target/screenshots");
        dir.mkdirs();
        File png = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }
}
