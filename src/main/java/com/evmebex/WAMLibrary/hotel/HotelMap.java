/*
 * Reads the hotels from the "hotelsList" parcelable extra, asks the map fragment for its map, and
 * once it is ready adds one marker per hotel in list order. markers and hotels stay index for
 * index, so a clicked marker's position in markers finds its hotel. A click starts HotelDetails
 * with that hotel's fields, and passes on the session, currency, destination and radius extras
 * from this screen's own intent.
 */
package com.EvmeBex.WAMLibrary.hotel;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.EvmeBex.WAMLibrary.BaseActivity;
import com.EvmeBex.WAMLibrary.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

/**
 * The hotels of the list on a map, one marker each with its price and distance; a marker's info window opens
 * the hotel's details. Takes the same extras as HotelsAR.
 */
public class HotelMap extends BaseActivity implements OnMapReadyCallback, GoogleMap.OnInfoWindowClickListener {
    private ArrayList<HotelsList.Hotel> hotels;
    private final ArrayList<Marker> markers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_map);
        setTitle(R.string.title_activity_hotels_list);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        hotels = getIntent().getParcelableArrayListExtra("hotelsList");
        // The fragment is looked up in the layout first. Only when it is missing is a new one
        // added under the same container id.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.hotel_map);
        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance();
            getSupportFragmentManager().beginTransaction().add(R.id.hotel_map, mapFragment).commit();
        }
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // Markers are appended in the same order as hotels, which onInfoWindowClick relies on.
        for (HotelsList.Hotel hotel : hotels) {
            LatLng position = new LatLng(hotel.getLatitude(), hotel.getLongitude());
            markers.add(map.addMarker(new MarkerOptions().position(position).title(hotel.getName())
                    .snippet(hotel.getPrice() + " • " + hotel.getDistance())));
        }
        // The camera opens on the first hotel of the list, in its sort order.
        if (!hotels.isEmpty()) {
            // The camera jumps to the first marker at zoom 13 with no animation; an empty list
            // leaves the map's default camera.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(markers.get(0).getPosition(), 13));
        }
        map.setOnInfoWindowClickListener(this);
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // indexOf matches the clicked marker against the saved list to find the hotel at the same
        // index.
        HotelsList.Hotel hotel = hotels.get(markers.indexOf(marker));
        Intent intent = new Intent(this, HotelDetails.class);
        Intent extras = getIntent();
        intent.putExtra("hotelId", hotel.getId());
        intent.putExtra("hotelName", hotel.getName());
        intent.putExtra("hotelDistance", hotel.getDistance());
        // A missing sessionId is passed on as 1.
        intent.putExtra("sessionId", extras.getLongExtra("sessionId", 1));
        intent.putExtra("currencyCode", extras.getStringExtra("currencyCode"));
        intent.putExtra("destinationParam", extras.getStringExtra("destinationParam"));
        intent.putExtra("radiusParam", extras.getStringExtra("radiusParam"));
        startActivity(intent);
        // The click is tracked after the details screen is started, labelled with the hotel's
        // name.
        trackEvent("Hotels Map", "Hotel Click", hotel.getName());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item is reported handled by returning true, but only the home (up) item acts.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }
}
