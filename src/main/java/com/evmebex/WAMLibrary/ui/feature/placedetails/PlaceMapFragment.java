/*
 * Shows a single place on a Google map nested inside this fragment. The coordinates come as
 * strings from the arguments. The nested map fragment is asked for its map asynchronously, and
 * once the map is ready the place gets a marker and the camera moves to it. The my-location layer
 * is turned off while the fragment is paused and back on when it resumes.
 */
package com.EvmeBex.WAMLibrary.ui.feature.placedetails;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.EvmeBex.WorldAroundMe.R;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class PlaceMapFragment extends Fragment implements OnMapReadyCallback {

    /**
     * Decimal strings from the "latitude" and "longitude" arguments, parsed only once the map is
     * ready.
     */
    private String latitude;
    private String longitude;
    private GoogleMap map = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        latitude = bundle.getString("latitude");
        longitude = bundle.getString("longitude");

        View rootView = inflater.inflate(R.layout.place_details_map_fragment, container, false);
        // The map fragment is declared in the inflated layout, so it is looked up through the
        // child fragment manager.
        SupportMapFragment mapFragment = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.placeDetailsMapFragment));
        mapFragment.getMapAsync(this);

        return rootView;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        showPlaceOnMap(googleMap);
    }

    private void showPlaceOnMap(GoogleMap map) {
        // Keeps the first map received; a later call reuses it.
        if (this.map == null) {
            this.map = map;
        }
        if (this.map != null) {
            this.map.setMyLocationEnabled(true);
            // Throws if an argument is missing or is not a number.
            double lat = Double.parseDouble(this.latitude);
            double lon = Double.parseDouble(this.longitude);
            LatLng place = new LatLng(lat, lon);
            MarkerOptions mOptions = new MarkerOptions();
            mOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_search));
            mOptions.position(place);
            this.map.addMarker(mOptions);
            // Centres the camera on the place at zoom level 14.
            this.map.moveCamera(CameraUpdateFactory.newLatLngZoom(place, 14));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Skipped until onMapReady has stored a map.
        if (map != null) map.setMyLocationEnabled(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (map != null) map.setMyLocationEnabled(true);
    }
}
