package com.google.android.gms.maps.model;

import java.util.List;

/**
 * Stand-in for the Maps SDK's marker on the stand-in map.
 */
public class Marker {

    private final List<Marker> map;
    private final MarkerOptions options;
    private BitmapDescriptor icon = null;

    public Marker(List<Marker> map, MarkerOptions options) {
        this.map = map;
        this.options = options;
    }

    /**
     * Always the options' position, unlike the Maps SDK's marker, which follows drags.
     */
    public LatLng getPosition() {
        return options.position;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public void remove() {
        map.remove(this);
    }
}
