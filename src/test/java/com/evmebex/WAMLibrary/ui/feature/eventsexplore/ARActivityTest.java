/*
 * Opens ARActivity with the user at Genova Brignole and the three fixture events loaded into
 * EventsCache. It checks that each event gets a billboard, that the radar shares them, and that a
 * billboard click starts ListActivity with that event. The controller is kept so tearDown can end
 * the activity's lifecycle before GenoaEvents.clear resets the static state.
 */
package com.EvmeBex.WAMLibrary.ui.feature.eventsexplore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.SeekBar;
import android.widget.TextView;

import app.EvmeBex.WorldAroundMe.R;

import com.EvmeBex.WAMLibrary.data.database.model.genoa.Event;
import com.EvmeBex.WAMLibrary.ui.widget.ARView;
import com.EvmeBex.WAMLibrary.ui.widget.RadarView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import unnamed.EventsCache;
import unnamed.MapItem;

/** The Genoa events in the camera AR view, opened as the home screen opens it once they are loaded. */
@RunWith(RobolectricTestRunner.class)
public class ARActivityTest {

    private ActivityController<ARActivity> controller;

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        GenoaEvents.clear();
    }

    @Test
    public void aBillboardPerEventAtItsDistanceAndBearingOpensItsPhotos() {
        GenoaEvents.userAtBrignole();
        GenoaEvents.store(GenoaEvents.three());
        GenoaEvents.load();
        controller = Robolectric.buildActivity(ARActivity.class, ARActivity.newIntent(RuntimeEnvironment.getApplication()));
        ARActivity activity = controller.setup().get();

        ARView arView = activity.findViewById(R.id.arview);
        assertEquals(3, arView.getBillboards().size());
        assertEquals(arView.getBillboards(), ((RadarView) activity.findViewById(R.id.radarview)).getBillboards());
        MapItem workshop = arView.getBillboards().get(0);
        // The first billboard holds the cache's first event, the workshop, which starts earliest
        // even though it was stored second.
        assertSame(EventsCache.getEvents().get(0), workshop.getTag());
        // x is the distance in metres and y the bearing in degrees from Brignole. About 511 m
        // north and 1559 m west gives roughly 1643 m at -71.9.
        assertEquals(1643f, workshop.getX(), 0);
        assertEquals(-71.9f, workshop.getY(), 0.1);
        assertEquals(80, workshop.getBitmap().getHeight());
        // The seek bar reaches the farthest billboard. The concert is about 1 km away and the
        // theatre about 140 m, so the workshop sets the maximum.
        assertEquals(1643, ((SeekBar) activity.findViewById(R.id.seekBar)).getMax());
        assertEquals("3", ((TextView) activity.findViewById(R.id.distance_text)).getText().toString());

        activity.onBillboardClick(workshop);
        Intent list = shadowOf(activity).getNextStartedActivity();
        assertEquals(ListActivity.class.getName(), list.getComponent().getClassName());
        Event shown = Parcels.unwrap(list.getParcelableExtra(ListActivity.EXTRA_EVENT));
        assertEquals("Workshop at the Aquarium", shown.getName().getEnglishText());
    }
}
