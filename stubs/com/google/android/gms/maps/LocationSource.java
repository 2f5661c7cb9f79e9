// Stand-in for the Google Maps SDK, which is not served: what the app calls, no map drawn.
package com.google.android.gms.maps;

import android.location.Location;

public interface LocationSource {
    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
