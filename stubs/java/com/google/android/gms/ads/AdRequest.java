/*
 * Stand-in for the ad SDK's AdRequest (com.google.android.gms.ads), which our registries don't
 * serve: an empty request, built as the app builds it.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
