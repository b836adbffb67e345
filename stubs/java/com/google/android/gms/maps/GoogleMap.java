/*
 * Stand-in for the Google Maps SDK, which can't be had here: a map that draws nothing. It keeps
 * the markers added, in order, and the camera's target and zoom (null and 0 until a
 * CameraUpdate sets them; animateCamera() applies its update at once, like moveCamera()).
 * Test hooks:
 *   click(LatLng point)  simulates the user tapping the map at point: calls the listener set
 *                        with setOnMapClickListener(), if any;
 *   getMarkers()         the markers added so far, in order;
 *   getCameraTarget(), getCameraZoom()  where the camera is.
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
    private LatLng cameraTarget;
    private float cameraZoom;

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
        if (update.target != null) {
            cameraTarget = update.target;
        }
        if (update.zoom != null) {
            cameraZoom = update.zoom;
        }
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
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

    /** Test hook: the point the camera is centred on, or null before any. */
    public LatLng getCameraTarget() {
        return cameraTarget;
    }

    /** Test hook: the camera's zoom level, 0 before any. */
    public float getCameraZoom() {
        return cameraZoom;
    }
}
