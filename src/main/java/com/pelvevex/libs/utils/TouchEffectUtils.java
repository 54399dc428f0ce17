/*
 * Installs one touch listener per view that dims the view on press and restores it on release. The
 * alpha from before the press is kept in a one-element array captured by the lambda.
 */
package com.pelvevex.libs.utils;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Gives a view a press effect: it is drawn at half its alpha while a finger is down on it.
 */
public class TouchEffectUtils {

    /**
     * The touch is not consumed, so clicks and long clicks still reach the view. The alpha the view
     * had when pressed is restored on release, so a dimmed (disabled-looking) view stays dimmed.
     */
    @SuppressLint("ClickableViewAccessibility")
    public static void attach(View view) {
        // -1 means no press is in progress, so an UP or CANCEL without a matching DOWN leaves the
        // alpha alone. For example, alpha 0.6 becomes 0.3 while pressed and returns to 0.6.
        final float[] alpha = {-1};
        view.setOnTouchListener((v, event) -> {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    alpha[0] = v.getAlpha();
                    v.setAlpha(alpha[0] * 0.5f);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (alpha[0] >= 0) v.setAlpha(alpha[0]);
                    alpha[0] = -1;
                    break;
            }
            return false;
        });
    }
}
