/*
 * Runs BaseActivity behaviour on HelpActivity: the formatDistance rules, and how the static search
 * state in LastLocation is written to, and read back from, an activity's saved instance state.
 */
package com.EvmeBex.WAMLibrary.ui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.location.Location;
import android.os.Bundle;


import com.EvmeBex.WAMLibrary.ui.feature.help.HelpActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import unnamed.LastLocation;

/**
 * What every screen inherits from BaseActivity, run on the help screen.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {


    /**
     * LastLocation is static, so it outlives each activity. The test also calls this partway
     * through, to act as a process restart that loses memory but keeps the saved Bundle.
     */
    @After
    public void clearLastLocation() {
        LastLocation.setLocation(null);
        LastLocation.searchQuery = "";
        LastLocation.lastRequestUrl = "";
        LastLocation.countryCode = null;
    }

    @Test
    public void formatsDistancesInMilesOnlyForMiAndInKilometresOtherwise() {
        BaseActivity activity = Robolectric.buildActivity(HelpActivity.class).setup().get();

        // Under mi, 1609 m still shows as yards and 1610 m switches to miles. Under any other
        // unit, here yd, the metric rules apply, so 1234 m gives 1.2 km.
        assertEquals("1,760 yd", activity.formatDistance(1609, "mi"));
        assertEquals("1.0 mi", activity.formatDistance(1610, "mi"));
        assertEquals("999 m", activity.formatDistance(999, "km"));
        assertEquals("1.0 km", activity.formatDistance(1000, "km"));
        assertEquals("1.2 km", activity.formatDistance(1234, "yd"));
    }

    @Test
    public void theSearchStateSurvivesTheProcessButDoesNotReplaceOneInMemory() {
        Location location = new Location("gps");
        LastLocation.setLocation(location);
        LastLocation.searchQuery = "\"pizza\"";
        LastLocation.lastRequestUrl = "https://maps.googleapis.com/maps/api/place/nearbysearch/json?type=cafe";
        LastLocation.countryCode = "IT";
        ActivityController<HelpActivity> first = Robolectric.buildActivity(HelpActivity.class).setup();
        Bundle saved = new Bundle();
        first.saveInstanceState(saved);

        clearLastLocation();
        Robolectric.buildActivity(HelpActivity.class).setup(saved);
        // The restored Location need not be the same object, so its provider is compared instead.
        assertEquals(location.getProvider(), LastLocation.getLocation().getProvider());
        assertEquals("\"pizza\"", LastLocation.searchQuery);
        assertEquals("https://maps.googleapis.com/maps/api/place/nearbysearch/json?type=cafe", LastLocation.lastRequestUrl);
        assertEquals("IT", LastLocation.countryCode);

        Location newer = new Location("network");
        LastLocation.setLocation(newer);
        // With a location already in memory, restoring the same Bundle leaves it untouched.
        Robolectric.buildActivity(HelpActivity.class).setup(saved);
        assertSame(newer, LastLocation.getLocation());
    }
}
