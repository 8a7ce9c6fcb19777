/*
 * Runs the map screen as a search from the home screen would open it. HomeSearch builds the
 * results intent, MapsActivity is built from that intent, and the GoogleMap is taken from the map
 * fragment so its markers can be read. The test then waits for a second page, clicks a marker's
 * info window to reach the details screen, and picks another view in the toolbar spinner. The
 * result-count preference has to be committed before the activity is built, and tearDown calls
 * HomeSearch.clear after each test.
 */
package com.EvmeBex.WAMLibrary.ui.feature.explore;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Spinner;

import app.EvmeBex.WorldAroundMe.R;

import com.EvmeBex.WAMLibrary.ui.feature.placedetails.PlaceDetailsActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import unnamed.PlacesCache;

/** The results on a map, opened as the home screen opens it after a search near Brignole. */
@RunWith(RobolectricTestRunner.class)
public class MapsActivityTest {

    @After
    public void tearDown() {
        HomeSearch.clear();
    }

    @Test
    public void mapShowsAMarkerPerPlaceLoadsMoreAndOpensDetails() throws Exception {
        // commit writes synchronously rather than in the background, so "40" is stored before
        // MapsActivity starts.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("prefNumberOfResults", "40").commit();
        Intent results = HomeSearch.searchOnTheHomeScreen("map", "Genova");
        // The map needs Play services; the home screen without them takes its fix from GPS.
        HomeSearch.installPlayServices();
        MapsActivity activity = Robolectric.buildActivity(MapsActivity.class, results).setup().get();
        List<GoogleMap> maps = new ArrayList<>();
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(maps::add);
        shadowOf(Looper.getMainLooper()).idle();
        GoogleMap map = maps.get(0);
        // Only the first page is on the map at this point: 20 markers, although 40 results are
        // wanted.
        assertEquals(20, map.getMarkers().size());
        Marker station = map.getMarkers().get(2);
        // The marker title starts with a U+200E mark, while the details bundle below carries the
        // bare name.
        assertEquals("\u200eStazione di Genova Brignole", station.getTitle());
        assertEquals("Piazza Giuseppe Verdi, Genova", station.getSnippet());
        assertEquals(new LatLng(44.4065, 8.9466), station.getPosition());

        // Two seconds after it opens, the map asks the stand-in for the next page: 40 places are wanted.
        HomeSearch.waitFor(() -> map.getMarkers().size() == 28);
        assertEquals("\u200eAeroporto di Genova Cristoforo Colombo", map.getMarkers().get(27).getTitle());

        map.performInfoWindowClick(map.getMarkers().get(2));
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlaceDetailsActivity.class.getName(), details.getComponent().getClassName());
        Bundle bundle = details.getBundleExtra("bundle");
        assertEquals("Stazione di Genova Brignole", bundle.getString("place_name"));
        // Marker 2 and cached result 2 are the same place, so the markers follow the order of the
        // cached results.
        assertEquals(PlacesCache.getResponse().getResults().get(2).getReference(), bundle.getString("reference"));
        assertEquals(103, bundle.getInt("place_distance"));
        assertEquals("44.4065", bundle.getString("latitude"));

        Spinner views = activity.findViewById(R.id.spinnerInToolbar);
        // Index 1 of the toolbar spinner opens the list. The idle lets the selection listener run
        // and start it.
        views.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        Intent list = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlacesListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("search", list.getStringExtra("type"));
    }
}
