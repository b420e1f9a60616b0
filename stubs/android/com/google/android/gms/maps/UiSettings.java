/* Stand-in for the Google Maps SDK (see GoogleMap): the map's own controls, which it doesn't draw. */
package com.google.android.gms.maps;

public class UiSettings {
    private boolean myLocationButtonEnabled = true;

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }
}
