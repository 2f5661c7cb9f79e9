// Stand-in for the Google Maps SDK, which is not served: what the app calls, no map drawn.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** A camera move to a target at a zoom level. */
public final class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
