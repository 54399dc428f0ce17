/*
 * Stand-in for the User Messaging Platform's ConsentForm (not the real SDK): showing it records
 * consent as given and then reports the form dismissed with no error, on the main thread.
 */
package com.google.android.ump;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class ConsentForm {
    private final ConsentInformation mInformation;

    ConsentForm(ConsentInformation information) {
        mInformation = information;
    }

    /**
     * Shows nothing; records consent as obtained, where the SDK's form lets the user choose.
     */
    public void show(Activity activity, OnConsentFormDismissedListener dismissedListener) {
        mInformation.setConsentObtained();
        new Handler(Looper.getMainLooper()).post(() -> dismissedListener.onConsentFormDismissed(null));
    }

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
