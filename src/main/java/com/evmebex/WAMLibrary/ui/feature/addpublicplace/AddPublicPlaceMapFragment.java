/*
 * Map for picking a place's position. Once the map is ready it centres on a start point at zoom
 * 16. Each tap then replaces the marker, stores the point in the static PickedLocation as strings,
 * and tells the host activity. Because PickedLocation is static, a point picked in one showing
 * becomes the start point, with its marker, of the next.
 */
package com.EvmeBex.WAMLibrary.ui.feature.addpublicplace;

import android.location.Location;
import android.os.Bundle;
import android.view.View;

import app.EvmeBex.WorldAroundMe.R;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import unnamed.LastLocation;
import unnamed.PickedLocation;

/**
 * The map inside MapDialogFragment. It opens on the point picked before, or else on the last
 * known location; a tap marks the point and hands it to the host activity.
 */
public class AddPublicPlaceMapFragment extends SupportMapFragment implements OnMapReadyCallback {

    /** Implemented by the activity that shows the dialog. */
    public interface MapInsideDialogInterface {
        /**
         * Receives the tapped point in degrees, the same values just written to PickedLocation.
         */
        void onLocationSelected(Double latitude, Double longitude);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onMapReady runs only once the map has loaded, which getMapAsync arranges.
        getMapAsync(this);
    }

    @Override
    public void onMapReady(final GoogleMap map) {
        Location lastLocation = LastLocation.getLocation();
        // The default used when there is neither a picked point nor a last location: the camera
        // opens on 0,0.
        LatLng start = new LatLng(0, 0);
        // A picked point wins over the last location and gets its marker back; both strings must
        // be set, and they are parsed as doubles.
        if (PickedLocation.latitude != null && PickedLocation.longitude != null) {
            start = new LatLng(Double.parseDouble(PickedLocation.latitude), Double.parseDouble(PickedLocation.longitude));
            markPoint(map, start);
        } else if (lastLocation != null) {
            start = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
        }
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(start, 16));

        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng point) {
                markPoint(map, point);
                // Stored as strings, the same form onMapReady parses back. The cast that follows
                // needs the hosting activity to implement MapInsideDialogInterface.
                PickedLocation.latitude = String.valueOf(point.latitude);
                PickedLocation.longitude = String.valueOf(point.longitude);
                ((MapInsideDialogInterface) getActivity()).onLocationSelected(point.latitude, point.longitude);
            }
        });
    }

    private void markPoint(GoogleMap map, LatLng point) {
        // clear removes every marker and shape on the map, so at most one marker is ever shown.
        map.clear();
        map.addMarker(new MarkerOptions().position(point).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_search)));
    }
}
