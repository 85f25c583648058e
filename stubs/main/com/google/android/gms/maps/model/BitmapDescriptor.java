package com.google.android.gms.maps.model;

/**
 * Stand-in for the Maps SDK's marker image: a hue of the default marker.
 */
public class BitmapDescriptor {

    final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }
}
