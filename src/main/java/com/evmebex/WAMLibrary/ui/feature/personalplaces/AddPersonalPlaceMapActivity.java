/*
 * Lets the user pick a point on a map and hands it back to the caller. createIntent packs the
 * starting point, onCreate adds a map fragment and waits for the map, and onMapReady places the
 * camera and sets the tap handler that returns the result.
 */
package com.EvmeBex.WAMLibrary.ui.feature.personalplaces;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import app.EvmeBex.WorldAroundMe.R;

import com.EvmeBex.WAMLibrary.ui.base.BaseActivity;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import unnamed.LastLocation;

/**
 * Full-screen map for choosing a personal place's location: a tap returns the point as the
 * "latitude" and "longitude" extras. Opens on the point it is given, or on the last known location
 * while none is chosen (0, 0).
 */
public class AddPersonalPlaceMapActivity extends BaseActivity implements OnMapReadyCallback {

    public static Intent createIntent(Context context, double latitude, double longitude) {
        return new Intent(context, AddPersonalPlaceMapActivity.class)
                .putExtra("latitude", latitude)
                .putExtra("longitude", longitude);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.addPlaceMapTitle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        SupportMapFragment mapFragment = SupportMapFragment.newInstance();
        // The fragment is added in code under android.R.id.content rather than from a layout, so
        // the map fills the activity's content area.
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, mapFragment).commit();
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // Missing extras read as 0, so leaving them out means no point is chosen.
        LatLng chosen = new LatLng(getIntent().getDoubleExtra("latitude", 0), getIntent().getDoubleExtra("longitude", 0));
        Location location = LastLocation.getLocation();
        // Either coordinate being nonzero counts as chosen, so (0, 12.5) gets a marker and zoom
        // 15. Only an exact (0, 0) falls back to the last location, and with no last location the
        // camera stays at the map's default.
        if (chosen.latitude != 0 || chosen.longitude != 0) {
            map.addMarker(new MarkerOptions().position(chosen));
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(chosen, 15));
        } else if (location != null) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 15));
        }
        map.setOnMapClickListener(point -> {
            // The first tap ends the screen, and the caller reads the point from the same extra
            // names that createIntent uses.
            setResult(RESULT_OK, new Intent().putExtra("latitude", point.latitude).putExtra("longitude", point.longitude));
            finish();
        });
    }
}
