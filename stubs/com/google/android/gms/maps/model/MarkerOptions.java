// Stand-in for the Google Maps SDK, which is not served: what the app calls, no map drawn.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    private LatLng position;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        return this;
    }

    public LatLng getPosition() {
        return position;
    }
}
