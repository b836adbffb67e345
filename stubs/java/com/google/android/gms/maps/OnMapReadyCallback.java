/*
 * Stand-in for the Google Maps SDK, which can't be had here: told by
 * SupportMapFragment.getMapAsync() when the fragment's GoogleMap is ready.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
