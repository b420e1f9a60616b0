/*
 * Plain holder for a native ad's title and description, both null until their setters are called.
 */
package com.nordelin.ads;

public class NativeAd {
    private String adTitle;
    private String adDescription;

    public String getAdDescription() {
        return adDescription;
    }

    public String getAdTitle() {
        return adTitle;
    }

    public void setAdDescription(String adDescription) {
        this.adDescription = adDescription;
    }

    public void setAdTitle(String adTitle) {
        this.adTitle = adTitle;
    }


}
