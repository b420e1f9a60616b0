package com.nordelin.ads;

import com.nordelin.ads.vast.VastAd;

import java.io.Serializable;

/**
 * Serializable object that contain ad response and settings returned
 * from the ad server.
 */
public class AdConfiguration implements Serializable {
    private final VastAd mVastAd;
    private final PlacementInfo mPlacementInfo;

    public AdConfiguration(VastAd vastAd, PlacementInfo placementInfo) {
        // Both references are fixed at construction; nothing here checks them for null.
        mVastAd = vastAd;
        mPlacementInfo = placementInfo;
    }

    public PlacementInfo getPlacementInfo() {
        return mPlacementInfo;
    }

    public VastAd getVastAd() {
        return mVastAd;
    }
}
