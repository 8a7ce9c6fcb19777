/*
 * Loads the hotels list and follows its map button into the map activity. It then checks for one
 * marker per hotel, and that clicking a marker's info window starts the details screen for that
 * hotel in the same session. The map arrives through a callback, so the looper is idled once after
 * setup and again after asking the fragment for the map.
 */
package com.EvmeBex.WAMLibrary.hotel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.EvmeBex.WAMLibrary.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The hotels of the list on the map, as the list's map button opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class HotelMapTest {

    @After
    public void clearFilterLists() {
        new HotelsListTest().clearFilterLists();
    }

    @Test
    public void showsAMarkerPerHotelWhoseInfoWindowOpensTheDetails() {
        HotelsList list = HotelsListTest.loaded(Robolectric.buildActivity(HotelsList.class, HotelsListTest.listIntent()).setup().get());
        list.findViewById(R.id.button_map).performClick();
        Intent mapIntent = shadowOf(list).getNextStartedActivity();
        assertEquals(HotelMap.class.getName(), mapIntent.getComponent().getClassName());

        HotelMap map = Robolectric.buildActivity(HotelMap.class, mapIntent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // A one-slot array lets the callback hand the map out, since a lambda can only capture
        // effectively final locals.
        final GoogleMap[] shown = new GoogleMap[1];
        ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.hotel_map)).getMapAsync(m -> shown[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(10, shown[0].getMarkers().size());
        // Index 1 is the second marker, whose hotel has id GE102.
        Marker palazzo = shown[0].getMarkers().get(1);
        assertEquals("Palazzo Spinola Suites", palazzo.getTitle());
        assertEquals("€ 265 • 0.5 km", palazzo.getSnippet());

        shown[0].performInfoWindowClick(palazzo);
        Intent details = shadowOf(map).getNextStartedActivity();
        assertEquals(HotelDetails.class.getName(), details.getComponent().getClassName());
        assertEquals("GE102", details.getStringExtra("hotelId"));
        // The session id must pass unchanged from list to map to details.
        assertEquals(list.sessionId, details.getLongExtra("sessionId", 0));
    }
}
