package com.google.android.gms.maps;

import android.location.Location;

/**
 * Stand-in for the Maps SDK's source of the my-location layer.
 */
public interface LocationSource {

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }

    void activate(OnLocationChangedListener listener);

    void deactivate();
}
