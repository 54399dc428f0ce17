/*
 * Stand-in for the User Messaging Platform's FormError (not the real SDK): why consent
 * information or the consent form could not be had.
 */
package com.google.android.ump;

public class FormError {
    private final int mErrorCode;
    private final String mMessage;

    FormError(int errorCode, String message) {
        mErrorCode = errorCode;
        mMessage = message;
    }

    /**
     * The SDK's FormError has getErrorCode and getMessage; here only toString reads these.
     */
    @Override
    public String toString() {
        return "FormError " + mErrorCode + ": " + mMessage;
    }
}
