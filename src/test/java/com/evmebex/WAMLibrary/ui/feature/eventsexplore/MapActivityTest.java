/*
 * Opens MapActivity after the fixture events are loaded and fetches its GoogleMap through
 * getMapAsync. It checks that there is a marker per event and that an info-window click starts
 * ListActivity with the clicked event.
 */
package com.EvmeBex.WAMLibrary.ui.feature.eventsexplore;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;

import app.EvmeBex.WorldAroundMe.R;

import com.EvmeBex.WAMLibrary.data.database.model.genoa.Event;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The Genoa events on a map, opened as the home screen opens it once they are loaded. */
@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {

    @After
    public void tearDown() {
        GenoaEvents.clear();
    }

    @Test
    public void aMarkerPerEventWhoseInfoWindowOpensItsPhotos() {
        GenoaEvents.store(GenoaEvents.three());
        GenoaEvents.load();
        MapActivity activity = Robolectric.buildActivity(MapActivity.class,
                MapActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        // Collected into a list because the map arrives through a callback; idle runs it, and
        // get(0) fails if it never came.
        List<GoogleMap> maps = new ArrayList<>();
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.events_map)).getMapAsync(maps::add);
        shadowOf(Looper.getMainLooper()).idle();
        GoogleMap map = maps.get(0);

        assertEquals(3, map.getMarkers().size());
        // Markers follow the cache order, so the concert is the second.
        Marker concert = map.getMarkers().get(1);
        assertEquals("Concert at the Carlo Felice", concert.getTitle());
        assertEquals(new LatLng(44.4073, 8.9339), concert.getPosition());

        map.performInfoWindowClick(concert);
        Intent list = shadowOf(activity).getNextStartedActivity();
        assertEquals(ListActivity.class.getName(), list.getComponent().getClassName());
        // Parcelled as Android hands the intent to the list.
        Parcel parcel = Parcel.obtain();
        // The read position must go back to 0 before reading, and the class loader lets the
        // wrapped event's classes be found when the Bundle is rebuilt.
        list.getExtras().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle extras = parcel.readBundle(ListActivity.class.getClassLoader());
        Event shown = Parcels.unwrap(extras.getParcelable(ListActivity.EXTRA_EVENT));
        assertEquals("Concerto al Carlo Felice", shown.getName().getItalianText());
        assertEquals(8.9339, shown.getLocation().getLongitude(), 0);
        // The primary photo is the concert's only photo.
        assertEquals(GenoaEvents.PHOTO + "CmRaB94dWRVaHPdgY5e7WKGP_K_IWML0sl78gcN-1TXAQJXX",
                shown.getPrimaryPhoto().getDownloadUrl());
    }
}
