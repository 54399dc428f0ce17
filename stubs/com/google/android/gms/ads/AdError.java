/*
 * Stand-in for Google Mobile Ads' AdError (not the real SDK): why an ad could not be loaded or
 * shown.
 */
package com.google.android.gms.ads;

/**
 * There is no getCode or getMessage here, unlike the SDK; only toString gives the code and message
 * out.
 */
public class AdError {
    private final int mCode;
    private final String mMessage;

    AdError(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    @Override
    public String toString() {
        return "AdError " + mCode + ": " + mMessage;
    }
}
