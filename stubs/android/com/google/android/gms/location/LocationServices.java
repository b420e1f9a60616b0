/*
 * Stand-in for Google Play services' location API, which needs Google Play services on a device:
 * the fused location is the platform LocationManager's last known location.
 */
package com.google.android.gms.location;

import android.app.Activity;

public class LocationServices {

    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient(activity);
    }
}
