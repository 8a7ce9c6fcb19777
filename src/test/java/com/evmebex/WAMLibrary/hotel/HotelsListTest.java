/*
 * Starts the hotels list with a location extra and waits in a looper-and-sleep loop until its
 * progress bar stops showing. Rows are read after forcing a full layout of the RecyclerView. One
 * test leaves and returns during the first load, checks the rows, then sorts by lowest price
 * through the bottom sheet; another stores a miles preference first. The helpers are
 * package-visible so the filter, map, AR and details tests reuse them.
 */
package com.EvmeBex.WAMLibrary.hotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.EvmeBex.WAMLibrary.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The hotels list as Android starts it, with a location, against the hotels stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class HotelsListTest {

    /**
     * The hotels' distances are measured from this point; the details test's destination uses the
     * same coordinates.
     */
    static final double GENOVA_LATITUDE = 44.4075, GENOVA_LONGITUDE = 8.9340;

    @After
    public void clearFilterLists() {
        // FilterLists keeps its options in static lists that outlive a test, so each is emptied
        // after every test; a list added there needs adding here too.
        for (List<?> list : new List<?>[] {FilterLists.starRatingValues, FilterLists.starRatingSelected,
                FilterLists.propertyTypeIds, FilterLists.propertyTypeNames, FilterLists.propertyTypeSelected,
                FilterLists.facilityIds, FilterLists.facilityNames, FilterLists.facilitySelected,
                FilterLists.themeIds, FilterLists.themeNames, FilterLists.themeSelected, FilterLists.dealIds,
                FilterLists.dealNames, FilterLists.dealSelected, FilterLists.radiusSelected}) {
            list.clear();
        }
    }

    static Intent listIntent() {
        Location location = new Location("gps");
        location.setLatitude(GENOVA_LATITUDE);
        location.setLongitude(GENOVA_LONGITUDE);
        // Location is Parcelable, so it rides in the intent as the extra named "location".
        return new Intent().putExtra("location", location);
    }

    /** Runs the main looper until the hotels list has shown a reply. */
    static HotelsList loaded(final HotelsList activity) {
        // Any state but VISIBLE ends the wait, so both GONE and INVISIBLE count as a reply shown.
        await(() -> activity.progressBar.getVisibility() != View.VISIBLE);
        return activity;
    }

    /** Runs the main looper until the stand-in server's reply has made this true. */
    static void await(BooleanSupplier done) {
        // Polls for up to 10 seconds: idle runs what background threads have posted to the main
        // looper so far, and the 20 ms sleep lets them post more.
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            // The check comes after idling, so a condition already true costs one pass.
            if (done.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Wrapped unchecked so callers need not declare InterruptedException.
                throw new IllegalStateException(e);
            }
        }
        throw new AssertionError("no reply");
    }

    /** The name and price of each row the list shows. */
    static List<String> rows(HotelsList activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.ah_list);
        list.measure(0, 0);
        // As in the filter test, a 1080 by 20000 layout binds every row, so the child count equals
        // the rows shown, ten here.
        list.layout(0, 0, 1080, 20000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.hotel_item_name)).getText() + " "
                    + ((TextView) row.findViewById(R.id.hotel_item_price)).getText());
        }
        return rows;
    }

    @Test
    public void listsTheHotelsNearTheLocationAndSortsThem() {
        ActivityController<HotelsList> controller = Robolectric.buildActivity(HotelsList.class, listIntent())
                .create().start().resume();
        // The user leaves while the first page loads and comes back: the page is asked for again.
        controller.pause().stop().restart().start().resume().visible();
        HotelsList activity = loaded(controller.get());
        List<String> rows = rows(activity);
        assertEquals(10, rows.size());
        assertEquals("Albergo Porto Antico € 96", rows.get(0));
        // A hotel without a price shows "-" in place of one.
        assertTrue(rows.contains("Locanda della Foce -"));

        activity.findViewById(R.id.button_sort).performClick();
        AbsListView sheet = (AbsListView) ShadowDialog.getLatestDialog().findViewById(R.id.bottom_sheet_gridview);
        // The sort option is found by menu id rather than position, so a change in the sheet's
        // order does not break the click.
        for (int i = 0; i < sheet.getAdapter().getCount(); i++) {
            if (((MenuItem) sheet.getAdapter().getItem(i)).getItemId() == R.id.sort_price_low) {
                sheet.performItemClick(null, i, sheet.getAdapter().getItemId(i));
            }
        }
        // Sorting loads the list again, so loaded waits before reading; the priceless hotel ends
        // up last.
        rows = rows(loaded(activity));
        assertEquals("Ostello Castelletto € 28", rows.get(0));
        assertEquals("Locanda della Foce -", rows.get(9));
    }

    @Test
    public void givesDistancesInMilesWhenTheSettingsSayMiles() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("prefDistanceUnit", "Miles").commit();
        HotelsList activity = loaded(Robolectric.buildActivity(HotelsList.class, listIntent()).setup().get());
        assertEquals("Palazzo Spinola Suites", activity.hotels.get(1).getName());
        // 0.5 km in the metric tests is about 0.31 mi, shown here as 0.3 mi.
        assertEquals("0.3 mi", activity.hotels.get(1).getDistance());
    }
}
