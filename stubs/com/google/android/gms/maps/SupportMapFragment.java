// Stand-in for the Google Maps SDK, which is not served: a plain view in place of the map.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(inflater.getContext());
        view.setBackgroundColor(0xFFE0E8D8);
        return view;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        callback.onMapReady(map);
    }
}
