/*
 * Events map screen. onCreate takes the cached events and asks the map fragment for its map.
 * onMapReady adds a marker for each event and remembers which event each marker stands for. It
 * then fits the camera to them all and opens ListActivity when an info window is tapped. With an
 * empty list the map is left as it loaded, with no markers and no listener.
 */
package com.EvmeBex.WAMLibrary.ui.feature.eventsexplore;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.Spinner;

import app.EvmeBex.WorldAroundMe.R;

import com.EvmeBex.WAMLibrary.data.database.model.genoa.Event;
import com.EvmeBex.WAMLibrary.ui.base.BaseResultsViewActivity;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.parceler.Parcels;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.EventsCache;
import unnamed.IconResources;

/**
 * The loaded events on a map, a marker of the event's category each, with its name and date. An
 * info window opens the list with that event's photos.
 */
public class MapActivity extends BaseResultsViewActivity implements OnMapReadyCallback {

    /**
     * Spinner position 2 is this screen; on resume it records the map as the last view.
     */
    private final EventsViewSwitcher viewSwitcher = new EventsViewSwitcher(this, 2);
    /**
     * The cache's list itself, not a copy, read when the map becomes ready.
     */
    private List<Event> events;
    /**
     * Lets the info window listener find the event behind a tapped marker.
     */
    private final Map<Marker, Event> markerEvents = new HashMap<>();

    public static Intent createIntent(Context context) {
        return new Intent(context, MapActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_events_map);
        setupToolbarSpinner((Toolbar) findViewById(R.id.eventsToolbar), (Spinner) findViewById(R.id.spinnerInToolbar),
                R.layout.actionbar_spinner_title_view, 2, viewSwitcher);
        events = EventsCache.getEvents();
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.events_map)).getMapAsync(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        viewSwitcher.onResume();
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // Returning early here matters: LatLngBounds.Builder.build throws IllegalStateException
        // when no point was included.
        if (events.isEmpty()) return;
        LatLngBounds.Builder bounds = new LatLngBounds.Builder();
        for (Event event : events) {
            LatLng position = new LatLng(event.getLocation().getLatitude(), event.getLocation().getLongitude());
            markerEvents.put(map.addMarker(new MarkerOptions().position(position)
                    .title(event.getName().getLocalisedText(this))
                    .snippet(event.getEventTimes(this))
                    .icon(BitmapDescriptorFactory.fromResource(IconResources.getMarkerIconRes(event.getCategory())))), event);
            bounds.include(position);
        }
        // newLatLngBounds with an explicit size fits the bounds to the full screen. The padding is
        // an eighth of the width, for example 135 px on a screen 1080 px wide.
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), width, height, width / 8));
        map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                // The event is wrapped with Parceler as EXTRA_EVENT, so the list opens with its
                // photos shown.
                startActivity(ListActivity.newIntent(MapActivity.this)
                        .putExtra(ListActivity.EXTRA_EVENT, Parcels.wrap(markerEvents.get(marker))));
            }
        });
    }
}
