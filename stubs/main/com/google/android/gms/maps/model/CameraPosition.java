package com.google.android.gms.maps.model;

/**
 * Stand-in for the Maps SDK's camera: target, zoom and bearing.
 */
public class CameraPosition {

    public final LatLng target;
    public final float zoom;
    public final float bearing;

    CameraPosition(LatLng target, float zoom, float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.bearing = bearing;
    }

    public static Builder builder(CameraPosition from) {
        return new Builder(from);
    }

    public static class Builder {
        private LatLng target;
        private float zoom;
        private float bearing;

        Builder(CameraPosition from) {
            if (from != null) {
                target = from.target;
                zoom = from.zoom;
                bearing = from.bearing;
            }
        }

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        public Builder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        public Builder bearing(float bearing) {
            this.bearing = bearing;
            return this;
        }

        /**
         * Builds with no tilt, which the Maps SDK's CameraPosition also carries, so a tilt never
         * survives a builder copy here.
         */
        public CameraPosition build() {
            return new CameraPosition(target, zoom, bearing);
        }
    }
}
