/*
 * Stand-in for the Google Maps SDK, which can't be had here: a change of the camera made by
 * CameraUpdateFactory. The stand-in map draws nothing, so it holds nothing.
 */
package com.google.android.gms.maps;

public class CameraUpdate {

    CameraUpdate() {
    }
}
