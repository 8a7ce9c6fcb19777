/*
 * Gives the shadow location manager a GPS fix and loads the hotels list, then follows its AR
 * button. It checks that the AR activity made a billboard geometry per hotel, along with its
 * distances and scale labels. It then checks that touching a billboard starts the details screen
 * with that hotel's id, name and distance. Geometries are named by hotel id, which is how the loop
 * finds the one to touch.
 */
package com.EvmeBex.WAMLibrary.hotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.EvmeBex.WAMLibrary.R;
import com.velrora.sdk.jni.IGeometry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The hotels in the camera AR view, as the list's AR button opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class HotelsARTest {

    @After
    public void clearFilterLists() {
        new HotelsListTest().clearFilterLists();
    }

    @Test
    public void showsABillboardPerHotelWhoseTapOpensTheDetails() {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(HotelsListTest.GENOVA_LATITUDE);
        here.setLongitude(HotelsListTest.GENOVA_LONGITUDE);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The provider is enabled and given a last known fix on the system service's shadow, so a
        // location asked of LocationManager returns this point.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        HotelsList list = HotelsListTest.loaded(Robolectric.buildActivity(HotelsList.class, HotelsListTest.listIntent()).setup().get());
        list.findViewById(R.id.button_ar).performClick();
        Intent arIntent = shadowOf(list).getNextStartedActivity();
        assertEquals(HotelsAR.class.getName(), arIntent.getComponent().getClassName());

        HotelsAR ar = Robolectric.buildActivity(HotelsAR.class, arIntent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> billboards = new ArrayList<>();
        IGeometry palazzo = null;
        for (IGeometry geometry : ar.billboardGeometries) {
            // Empty slots in billboardGeometries are skipped, so only real billboards are counted.
            if (geometry == null) continue;
            billboards.add(geometry.getName());
            if (geometry.getName().equals("GE102")) palazzo = geometry;
        }
        assertEquals(10, billboards.size());
        assertNotNull(palazzo);
        // Distances are whole metres; the second entry is 453, which reads 0.5 km when rounded to
        // one decimal.
        assertEquals(Integer.valueOf(453), ar.distances.get(1));
        assertEquals("0 m", ar.scaleLabelStart.getText().toString());
        assertEquals("8.7 km", ar.scaleLabelEnd.getText().toString());

        // The touch is made on the geometry directly, as a tap would, and must be reported as
        // handled.
        assertTrue(ar.velroraSdk.touchGeometry(palazzo));
        Intent details = shadowOf(ar).getNextStartedActivity();
        assertEquals(HotelDetails.class.getName(), details.getComponent().getClassName());
        assertEquals("GE102", details.getStringExtra("hotelId"));
        assertEquals("Palazzo Spinola Suites", details.getStringExtra("hotelName"));
        assertEquals("0.5 km", details.getStringExtra("hotelDistance"));
    }
}
