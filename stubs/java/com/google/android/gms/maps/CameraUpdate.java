/*
 * Stand-in for the Google Maps SDK, which can't be had here: a change of the camera made by
 * CameraUpdateFactory and applied by GoogleMap.moveCamera() / animateCamera(). A null target or
 * zoom leaves that part of the camera as it is.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class CameraUpdate {

    final LatLng target;
    final Float zoom;

    CameraUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
