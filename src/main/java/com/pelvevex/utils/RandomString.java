/*
 * Fills one reused char buffer with symbols drawn by SecureRandom, then copies it into a new
 * String on every call.
 */
package com.pelvevex.utils;

import java.security.SecureRandom;

/**
 * Random letters and digits of a fixed length, e.g. for a purchase's developer payload.
 */
public class RandomString {
    private static final String SYMBOLS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private final SecureRandom random = new SecureRandom();
    private final char[] buffer;

    public RandomString(int length) {
        buffer = new char[length];
    }

    public String nextString() {
        for (int i = 0; i < buffer.length; i++) {
            // nextInt(62) gives each symbol an equal chance at every position; a length of 0
            // returns an empty string.
            buffer[i] = SYMBOLS.charAt(random.nextInt(SYMBOLS.length()));
        }
        return new String(buffer);
    }
}
