package com.google.android.gms.maps.model;

/**
 * Stand-in for the Maps SDK's marker images.
 */
public class BitmapDescriptorFactory {

    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(hue);
    }
}
