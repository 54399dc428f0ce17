package com.pelvevex.libs.utils;

/**
 * Preference keys shared with the library screens.
 */
public class KeyWordUtils {
    // The theme colour, stored as decimal text; MainView reads the same key as "color".
    public static final String COLOR = "color";
}
