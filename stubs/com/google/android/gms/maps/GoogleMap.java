// Stand-in for the Google Maps SDK, which is not served: what the app calls, no map drawn.
// It keeps the location, camera target and markers it is handed, so they can be read back.
package com.google.android.gms.maps;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    private LocationSource locationSource;
    private boolean myLocationEnabled;
    private Location myLocation;
    private LatLng cameraTarget;
    private final List<MarkerOptions> markers = new ArrayList<>();

    /** Like the real map, the source is activated only while my-location is enabled. */
    public void setLocationSource(LocationSource source) {
        locationSource = source;
        activate();
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        activate();
    }

    private void activate() {
        if (myLocationEnabled && locationSource != null) {
            locationSource.activate(location -> myLocation = location);
        }
    }

    public void moveCamera(CameraUpdate update) {
        cameraTarget = update.target;
    }

    public void addMarker(MarkerOptions options) {
        markers.add(options);
    }

    public Location getMyLocation() {
        return myLocation;
    }

    public LatLng getCameraTarget() {
        return cameraTarget;
    }

    public List<MarkerOptions> getMarkers() {
        return markers;
    }
}
