/* Stand-in for the Google Maps SDK (see GoogleMap): what a new marker shows. */
package com.google.android.gms.maps.model;

public class MarkerOptions {
    private LatLng position;
    /**
     * An unset icon here gives resource 0; the Maps SDK's getIcon gives null instead.
     */
    private BitmapDescriptor icon = new BitmapDescriptor(0);
    private String title;
    private String snippet;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }
}
