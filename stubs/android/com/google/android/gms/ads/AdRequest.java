/* Stand-in for the Google Mobile Ads SDK (see MobileAds): an ad request carries nothing here. */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
