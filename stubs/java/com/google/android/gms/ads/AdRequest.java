// Stands in for Google Mobile Ads' AdRequest (no ad service here: the request carries nothing).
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
