package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Maps SDK's polyline settings.
 */
public class PolylineOptions {

    final List<LatLng> points = new ArrayList<>();
    /**
     * Starts at 0, which is fully transparent, unlike the Maps SDK, whose default polyline colour
     * is opaque black.
     */
    int color;
    boolean clickable;
    float zIndex;

    public PolylineOptions addAll(Iterable<LatLng> points) {
        for (LatLng point : points) this.points.add(point);
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public PolylineOptions clickable(boolean clickable) {
        this.clickable = clickable;
        return this;
    }

    public PolylineOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }
}
