/*
 * Stand-in for the Google Maps SDK, which can't be had here: the position of a marker to add
 * with GoogleMap.addMarker(). The map draws nothing, so the title isn't kept.
 */
package com.google.android.gms.maps.model;

public class MarkerOptions {

    private LatLng position;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        return this;
    }

    public LatLng getPosition() {
        return position;
    }
}
