package com.google.android.gms.maps.model;

/**
 * Stand-in for the Maps SDK's marker settings.
 */
public class MarkerOptions {

    LatLng position;
    boolean draggable;
    String title;

    public MarkerOptions position(LatLng position) {
        // Takes null, unlike the Maps SDK, which throws here.
        this.position = position;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }
}
