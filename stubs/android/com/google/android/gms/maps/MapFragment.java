/*
 * Stand-in for the Google Maps SDK (see GoogleMap): a platform Fragment whose view lists the
 * markers, one clickable line each, and that hands its map to getMapAsync on the main thread.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class MapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap(this);
    LinearLayout markerLines;

    public static MapFragment newInstance() {
        return new MapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView view = new ScrollView(inflater.getContext());
        markerLines = new LinearLayout(inflater.getContext());
        markerLines.setOrientation(LinearLayout.VERTICAL);
        view.addView(markerLines);
        map.showMarkers();
        return view;
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
