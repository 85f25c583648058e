package com.google.android.gms.maps.model;

import java.util.List;

/**
 * Stand-in for the Maps SDK's polyline on the stand-in map.
 */
public class Polyline {

    private final List<Polyline> map;
    private final PolylineOptions options;

    public Polyline(List<Polyline> map, PolylineOptions options) {
        this.map = map;
        this.options = options;
    }

    /**
     * Also changes the PolylineOptions given to addPolyline, unlike the Maps SDK, where they stay
     * as built.
     */
    public void setColor(int color) {
        options.color = color;
    }

    public void setZIndex(float zIndex) {
        options.zIndex = zIndex;
    }

    public void remove() {
        map.remove(this);
    }
}
