package com.selvalix.android.flapps.apps;

import com.google.android.gms.maps.GoogleMap;

/**
 * The map's my-location button: the map centres on the position once there is one; before the
 * first fix the tap is used up.
 */
public class MyLocationClickListener implements GoogleMap.OnMyLocationButtonClickListener {

    private final DirectionsMapApp app;

    public MyLocationClickListener(DirectionsMapApp app) {
        this.app = app;
    }

    @Override
    public boolean onMyLocationButtonClick() {
        return app.getCurrentLocation() == null;
    }
}
