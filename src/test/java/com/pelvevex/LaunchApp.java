/*
 * Runs one launch through Host, then writes a screenshot and prints a tree of the visible views to
 * standard error. dump walks the decor view depth first, one line per view, indenting two spaces
 * per level.
 */
package com.pelvevex;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * "Start the app": launches the manifest's LAUNCHER activity under Robolectric as the system
 * would, allows the media permission, follows the activities the app opens, then prints the
 * visible views and writes target/screenshots/launch.png.
 * Not matched by surefire's default includes; run with:  mvn -q test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        Activity activity = Host.launch();
        File png = Host.screenshot(activity, "launch");
        // The report is built whole and printed once, so other test output does not split it.
        StringBuilder out = new StringBuilder("Launched " + activity.getClass().getName() + "\n");
        dump(activity.getWindow().getDecorView(), 0, out);
        out.append("screenshot: ").append(png.getAbsolutePath()).append('\n');
        System.err.print(out);
    }

    private static void dump(View v, int depth, StringBuilder out) {
        // An invisible or gone view is left out together with its whole subtree.
        if (v.getVisibility() != View.VISIBLE) return;
        out.append("  ".repeat(depth)).append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            try {
                // An id with no resource entry name throws, and is printed in hex instead.
                out.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (RuntimeException ignored) {
                out.append(" #0x").append(Integer.toHexString(v.getId()));
            }
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            // Shows the text, or the hint when the text is empty; nothing is printed when both are
            // empty.
            CharSequence s = t.getText().length() > 0 ? t.getText() : t.getHint();
            if (s != null && s.length() > 0) out.append(" \"").append(s).append('"');
        }
        // The sizes are the laid-out width and height in pixels.
        out.append(" [").append(v.getWidth()).append('x').append(v.getHeight()).append("]\n");
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), depth + 1, out);
        }
    }
}
