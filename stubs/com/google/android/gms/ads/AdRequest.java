/*
 * Stand-in for Google Mobile Ads' AdRequest (not the real SDK): the app only builds an empty
 * request and passes it to a load call.
 */
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
