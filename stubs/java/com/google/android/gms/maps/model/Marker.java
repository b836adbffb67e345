/*
 * Stand-in for the Google Maps SDK, which can't be had here: a marker that GoogleMap.addMarker()
 * put on the map. Nothing is drawn; it only keeps its position and title. getTitle() is for
 * tests.
 */
package com.google.android.gms.maps.model;

public class Marker {

    private LatLng position;
    private final String title;

    public Marker(MarkerOptions options) {
        this.position = options.getPosition();
        this.title = options.getTitle();
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }
}
