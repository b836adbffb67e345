/*
 * Stand-in for the Google Maps SDK, which can't be had here: a map that draws nothing and has no
 * camera to move. It keeps the markers added, in order.
 * Test hooks:
 *   click(LatLng point)  simulates the user tapping the map at point: calls the listener set
 *                        with setOnMapClickListener(), if any;
 *   getMarkers()         the markers added so far, in order.
 * A test gets the map from its fragment with SupportMapFragment.getMapAsync().
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleMap {

    public interface OnMapClickListener {

        void onMapClick(LatLng point);
    }

    private final List<Marker> markers = new ArrayList<>();
    private OnMapClickListener onMapClickListener;

    GoogleMap() {
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
    }

    public void animateCamera(CameraUpdate update) {
    }

    /** Test hook: a user's tap on the map at point. */
    public void click(LatLng point) {
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(point);
        }
    }

    /** Test hook: the markers added so far, in order. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }
}
