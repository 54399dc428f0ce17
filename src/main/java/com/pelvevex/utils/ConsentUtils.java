package com.pelvevex.utils;

import android.app.Activity;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

/**
 * Refreshes consent information and shows the consent form when the status calls for it.
 */
public class ConsentUtils {
    private final ConsentInformation consentInformation;
    private final boolean mIsRequired;

    public ConsentUtils(final Activity activity, boolean isRequired) {
        mIsRequired = isRequired;
        consentInformation = UserMessagingPlatform.getConsentInformation(activity);

        // With isRequired, the refresh runs only when the status is REQUIRED or UNKNOWN; without it, it
        // always runs.
        if (!isRequired || consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED ||
                consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.UNKNOWN) {
            // Set tag for under age of consent. false means users are not under age
            // of consent.
            ConsentRequestParameters params = new ConsentRequestParameters
                    .Builder()
                    .setTagForUnderAgeOfConsent(false)
                    .build();

            consentInformation.requestConsentInfoUpdate(activity, params, () -> {
                // Without isRequired, the form loads unless the status is NOT_REQUIRED; with
                // isRequired, only when it is REQUIRED.
                if ((!mIsRequired && consentInformation.getConsentStatus() != ConsentInformation.ConsentStatus.NOT_REQUIRED) ||
                        (mIsRequired && consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED)
                ) {
                    loadForm(activity);
                }

            }, requestConsentError -> {
                // Consent gathering failed.
            });
        }
    }

    /**
     * Loading and display errors are ignored and nothing is reported back to the caller.
     */
    private void loadForm(Activity activity) {
        if (consentInformation != null && consentInformation.isConsentFormAvailable()) {
            UserMessagingPlatform.loadConsentForm(activity, form -> {
                form.show(activity, formError -> {

                });
            }, formError -> {

            });
        }
    }
}
