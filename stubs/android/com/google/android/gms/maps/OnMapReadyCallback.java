/* Stand-in for the Google Maps SDK (see GoogleMap). */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
