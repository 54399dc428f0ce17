/*
 * Stand-in for the User Messaging Platform's ConsentInformation (not the real SDK): the consent
 * status, kept in this app's preferences so it outlives the activity. It starts unknown; the first
 * requestConsentInfoUpdate finds consent required and makes the form available, so the user is
 * asked once. Showing the form records consent as obtained (see ConsentForm).
 */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {
    private static final String PREFS = "ump_stand_in";
    private static final String KEY_STATUS = "consent_status";
    private static final String KEY_FORM = "form_available";

    private final SharedPreferences mPrefs;

    ConsentInformation(Context context) {
        mPrefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public int getConsentStatus() {
        return mPrefs.getInt(KEY_STATUS, ConsentStatus.UNKNOWN);
    }

    public boolean isConsentFormAvailable() {
        return mPrefs.getBoolean(KEY_FORM, false);
    }

    /**
     * Never fails and never finds consent not required: the first call marks it required wherever
     * the user is, where the SDK decides by region; the params and failure listener go unused.
     */
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener successListener,
                                         OnConsentInfoUpdateFailureListener failureListener) {
        SharedPreferences.Editor editor = mPrefs.edit().putBoolean(KEY_FORM, true);
        if (getConsentStatus() == ConsentStatus.UNKNOWN) editor.putInt(KEY_STATUS, ConsentStatus.REQUIRED);
        editor.apply();
        new Handler(Looper.getMainLooper()).post(successListener::onConsentInfoUpdateSuccess);
    }

    void setConsentObtained() {
        mPrefs.edit().putInt(KEY_STATUS, ConsentStatus.OBTAINED).apply();
    }

    public @interface ConsentStatus {
        int UNKNOWN = 0;
        int NOT_REQUIRED = 1;
        int REQUIRED = 2;
        int OBTAINED = 3;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }
}
