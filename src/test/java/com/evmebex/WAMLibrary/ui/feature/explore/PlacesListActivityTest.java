/*
 * Runs the results list built by HomeSearch and checks its rows, the direction arrows, loading the
 * next page, item clicks and switching to the map and camera views. Every activity opened goes
 * into a list that tearDown closes before calling HomeSearch.clear. The helpers set the device's
 * heading through the sensor manager, read the rotation from a row's arrow, and compute the
 * bearing the arrow should show. tracked searches the events the app's tracker has sent, which the
 * error test uses to tell when a failed page request has been handled.
 */
package com.EvmeBex.WAMLibrary.ui.feature.explore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import app.EvmeBex.WorldAroundMe.R;

import com.EvmeBex.WAMLibrary.ui.feature.placedetails.PlaceDetailsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.LastLocation;
import unnamed.Place;
import unnamed.PlacesCache;

/** The results as a list, opened as the home screen opens it after a search near Brignole. */
@RunWith(RobolectricTestRunner.class)
public class PlacesListActivityTest {

    /**
     * A list, because the timeout test opens two activities and both must be closed.
     */
    private final List<ActivityController<PlacesListActivity>> opened = new ArrayList<>();

    @After
    public void tearDown() {
        opened.forEach(ActivityController::close);
        HomeSearch.clear();
    }

    PlacesListActivity open(Intent results) {
        opened.add(Robolectric.buildActivity(PlacesListActivity.class, results).setup());
        return opened.get(opened.size() - 1).get();
    }

    static ListView list(PlacesListActivity activity) {
        return ((PlacesListFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.placesListFragment)).getListView();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The angle the row's arrow is turned by, 0 to 360. */
    static float arrow(ListView list, int position) {
        // A fresh row from the adapter has no size yet. Measuring it at the list's width and
        // laying it out gives the arrow an image matrix to read.
        View row = list.getAdapter().getView(position, null, list);
        row.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.UNSPECIFIED);
        row.layout(0, 0, row.getMeasuredWidth(), row.getMeasuredHeight());
        ImageView arrow = row.findViewById(R.id.placesListItemDirectionArrow);
        float[] values = new float[9];
        arrow.getImageMatrix().getValues(values);
        // For a rotation by θ the matrix holds cos θ at MSCALE_X and sin θ at MSKEW_Y, and any
        // uniform scale cancels out in atan2. atan2 gives -180 to 180, and adding 360 before the
        // remainder maps that into 0 to 360, so -30 becomes 330 and 45 stays 45.
        return (float) (Math.toDegrees(Math.atan2(values[Matrix.MSKEW_Y], values[Matrix.MSCALE_X])) + 360) % 360;
    }

    /** The device lying flat with its top towards the given compass direction (0 north, 90 east). */
    static void pointDevice(int azimuth) {
        SensorManager sensors = (SensorManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        double a = Math.toRadians(azimuth);
        float north = 23f, down = 40f;
        // Lying flat, the device reads gravity on z, and the field's downward part gives -40 on z.
        // The horizontal part of 23 lies along the device's top for 0, giving (0, 23, -40). For 90
        // it becomes (-23, 0, -40), with north to the left, so the top faces east.
        float[] magnetic = {(float) (-north * Math.sin(a)), (float) (north * Math.cos(a)), -down};
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[]{0, 0, 9.81f}).build());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)).setValues(magnetic).build());
    }

    /** The place's direction from the user as the arrow should show it, with the device pointed at azimuth. */
    static float expectedArrow(Place place, int azimuth) {
        Location here = LastLocation.getLocation(), there = new Location("");
        there.setLatitude(place.getGeometry().getLocation().getLat());
        there.setLongitude(place.getGeometry().getLocation().getLng());
        // The declination at the current location and time turns the magnetic azimuth into a true
        // one, since bearingTo measures from true north.
        float declination = new GeomagneticField((float) here.getLatitude(), (float) here.getLongitude(), 0,
                System.currentTimeMillis()).getDeclination();
        // After the subtraction the remainder can be negative, so 720 is added before the last
        // remainder. With a bearing of -20, an azimuth of 90 and a declination of 2: -112 % 360 is
        // -112, adding 720 gives 608, and 608 % 360 is 248.
        return ((here.bearingTo(there) - (azimuth + declination)) % 360 + 720) % 360;
    }

    @Test
    public void listShowsDistancesAndArrowsLoadsNextPageOpensDetailsAndSwitchesView() throws Exception {
        PlacesListActivity activity = open(HomeSearch.searchOnTheHomeScreen("list", "Genova"));
        ListView list = list(activity);

        assertEquals(20, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Bancomat Piazza Verdi", text(first, R.id.placesListItemName));
        // Rows 0 and 19 show both formats: short distances in whole metres, longer ones in
        // kilometres with one decimal.
        assertEquals("67 m", text(first, R.id.placesListItemDistance));
        assertEquals("3.8", text(first, R.id.placesListItemRating));
        assertEquals("ATM · FINANCE · POINT OF INTEREST · ESTABLISHMENT", text(first, R.id.placesListItemTypes));
        assertEquals("Piazza Giuseppe Verdi, Genova", text(first, R.id.placesListItemShortAddress));
        assertEquals("1.2 km", text(list.getAdapter().getView(19, null, list), R.id.placesListItemDistance));
        TextView title = activity.findViewById(R.id.action_bar_title);
        assertEquals("\"Genova\"", title.getText().toString());

        // The arrows point at each place from the way the device points, and turn with it.
        Place station = PlacesCache.getResponse().getResults().get(2);
        assertEquals("Stazione di Genova Brignole", station.getName());
        pointDevice(0);
        // Checked to within half a degree, first with the device pointing north and then east.
        assertEquals(expectedArrow(station, 0), arrow(list, 2), 0.5f);
        pointDevice(90);
        assertEquals(expectedArrow(station, 90), arrow(list, 2), 0.5f);

        // Scrolled to the end, the list asks the stand-in for the next page and adds its 8 places.
        list.setSelection(19);
        HomeSearch.waitFor(() -> list.getAdapter().getCount() == 28);
        assertEquals("Aeroporto di Genova Cristoforo Colombo", text(list.getAdapter().getView(27, null, list),
                R.id.placesListItemName));

        // Position and id are both 2, the station, so the bundle carries its place id as the
        // reference.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlaceDetailsActivity.class.getName(), details.getComponent().getClassName());
        Bundle bundle = details.getBundleExtra("bundle");
        assertEquals("Stazione di Genova Brignole", bundle.getString("place_name"));
        assertEquals(station.getPlaceId(), bundle.getString("reference"));
        assertEquals(103, bundle.getInt("place_distance"));
        assertEquals("44.4065", bundle.getString("latitude"));
        assertEquals("8.9466", bundle.getString("longitude"));

        Spinner views = activity.findViewById(R.id.spinnerInToolbar);
        // Spinner index 2 opens the map and index 0 the camera view, each after an idle so the
        // selection listener runs. The camera intent is flagged as coming from the list or map.
        views.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("search", map.getStringExtra("type"));
        views.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlacesARActivity.class.getName(), camera.getComponent().getClassName());
        assertTrue(camera.getBooleanExtra("fromlistmap", false));
    }

    @Test
    public void theAttributionRowUnderThePlacesOpensNothing() throws Exception {
        Intent results = HomeSearch.searchOnTheHomeScreen("list", "Genova");
        // An attribution set before the activity opens adds a 21st row after the 20 places, and
        // clicking that row starts nothing.
        PlacesCache.getResponse().setHtmlAttributions(Collections.<Object>singletonList(
                "Listings by <a href=\"https://listings.example/\">Example Listings</a>"));
        PlacesListActivity activity = open(results);
        ListView list = list(activity);
        assertEquals(21, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(20, null, list), 20, 20);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** Whether the app's tracker was sent this event. */
    static boolean tracked(String category, String action, String label) {
        // Each sent hit is a map of fields. A hit matches only when category, action and label are
        // all equal, so a hit with no label must be looked for with an empty string.
        for (java.util.Map<String, String> hit : ((com.EvmeBex.WAMLibrary.Application.WamLibraryApplication)
                org.robolectric.RuntimeEnvironment.getApplication()).getDefaultTracker().sent) {
            if (category.equals(hit.get("category")) && action.equals(hit.get("action"))
                    && label.equals(hit.get("label"))) return true;
        }
        return false;
    }

    @Test
    public void aNextPageRefusedOrNotAnsweredInTimeLeavesTheList() throws Exception {
        Intent results = HomeSearch.searchOnTheHomeScreen("list", "Genova");
        // Kept so the real token can be restored for the second half.
        String token = PlacesCache.getResponse().getNextPageToken();
        // A page token the stand-in does not know (an expired one): it answers INVALID_REQUEST.
        PlacesCache.getResponse().setNextPageToken("expired");
        PlacesListActivity activity = open(results);
        ListView list = list(activity);
        list.setSelection(19);
        HomeSearch.waitFor(() -> tracked("Load more places error", "List", "Status: INVALID_REQUEST"));
        // The refused page leaves the cached results at 20.
        assertEquals(20, PlacesCache.getResponse().getResults().size());

        // The stand-in's host takes the connection and never answers: Volley gives up after its retry.
        PlacesCache.getResponse().setNextPageToken(token);
        // Saved so the URL can be put back inside the try, before the socket closes.
        String searchUrl = LastLocation.lastRequestUrl;
        ListView pagedList;
        // Port 0 lets the system pick a free port, and the backlog of one holds the queued
        // connection. accept is never called, so the request connects but never gets a reply.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("maps.googleapis.com"))) {
            LastLocation.lastRequestUrl = searchUrl.replace("maps.googleapis.com",
                    "maps.googleapis.com:" + silent.getLocalPort());
            pagedList = list(open(results));
            pagedList.setSelection(19);
            HomeSearch.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            // Restored before the socket closes, so the list's next attempt goes to the usual
            // host.
            LastLocation.lastRequestUrl = searchUrl;
        }
        assertEquals("The network timed out, please try again", ShadowToast.getTextOfLatestToast());
        // The network error is tracked with an empty label.
        assertTrue(tracked("network error", "Places List", ""));
        // The list, still at its end, asks again, and the page comes now that the stand-in answers.
        HomeSearch.waitFor(() -> pagedList.getAdapter().getCount() == 28);
    }
}
