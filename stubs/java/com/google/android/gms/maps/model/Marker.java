/*
 * Stand-in for the Google Maps SDK, which can't be had here: a marker that GoogleMap.addMarker()
 * put on the map. Nothing is drawn; it only keeps its position.
 */
package com.google.android.gms.maps.model;

public class Marker {

    private LatLng position;

    public Marker(MarkerOptions options) {
        this.position = options.getPosition();
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }
}
