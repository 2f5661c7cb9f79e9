// Stand-in for the Google Maps SDK, which is not served: what the app calls, no map drawn.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
