// Stand-in for the Google Maps SDK, which is not served: what the app calls, no map drawn.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** A camera move to a target. */
public final class CameraUpdate {
    final LatLng target;

    CameraUpdate(LatLng target) {
        this.target = target;
    }
}
