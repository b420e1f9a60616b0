/*
 * Stand-in for the Google Mobile Ads SDK (see MobileAds): a banner view that never fills, so it
 * shows nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    /** No ad comes back, so the view stays empty. */
    public void loadAd(AdRequest adRequest) {
    }

    /** The stand-in holds no ad, so pausing, resuming and destroying have nothing to do. */
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
