// Stand-in for Google Mobile Ads' AdRequest (com.google.android.gms:play-services-ads, not served):
// an ad request carries nothing here; every load of the stand-in succeeds.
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
