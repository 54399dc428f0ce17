/*
 * Stand-in for the User Messaging Platform's ConsentRequestParameters (not the real SDK): what a
 * consent information update is asked with. The stand-in asks every user the same way, so the
 * under-age tag is only kept.
 */
package com.google.android.ump;

public class ConsentRequestParameters {
    /**
     * Never read here; the SDK's ConsentRequestParameters returns it from
     * isTagForUnderAgeOfConsent.
     */
    private final boolean mTagForUnderAgeOfConsent;

    private ConsentRequestParameters(boolean tagForUnderAgeOfConsent) {
        mTagForUnderAgeOfConsent = tagForUnderAgeOfConsent;
    }

    public static class Builder {
        private boolean mTagForUnderAgeOfConsent;

        public Builder setTagForUnderAgeOfConsent(boolean tagForUnderAgeOfConsent) {
            mTagForUnderAgeOfConsent = tagForUnderAgeOfConsent;
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters(mTagForUnderAgeOfConsent);
        }
    }
}
