/*
 * Stand-in for the Google Maps SDK, which can't be had here: a point given by latitude and
 * longitude in degrees, kept as given.
 */
package com.google.android.gms.maps.model;

public class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
