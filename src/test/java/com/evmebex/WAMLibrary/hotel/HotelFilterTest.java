/*
 * Opens the filter screen with the intent the hotels list starts for a result and reads the rows
 * of its tabs. It ticks one star option, switches tabs and applies. The returned intent is then
 * fed back to the list to check the narrowed results. The options live in static FilterLists, so
 * the cleanup reuses the hotels list test's cleanup.
 */
package com.EvmeBex.WAMLibrary.hotel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.EvmeBex.WAMLibrary.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The hotel filter screen as the hotels list opens it, and the list the filter it returns gives.
 */
@RunWith(RobolectricTestRunner.class)
public class HotelFilterTest {

    @After
    public void clearFilterLists() {
        new HotelsListTest().clearFilterLists();
    }

    /** The label and count of each row of the shown tab. */
    private static List<String> rows(HotelFilter filter) {
        RecyclerView list = (RecyclerView) filter.findViewById(R.id.filterRecyclerView);
        // Only laid-out children exist in a RecyclerView, so a 1080 by 20000 layout is forced to
        // bind every row; a short height would drop rows from the result.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 20000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each entry is the checkbox label then the count, e.g. "4 stars 3".
            rows.add(((CheckBox) list.getChildAt(i).findViewById(R.id.filter_item_check)).getText() + " "
                    + ((TextView) list.getChildAt(i).findViewById(R.id.filter_item_count)).getText());
        }
        return rows;
    }

    @Test
    public void showsTheOptionsWithCountsAndReturnsAFilterThatNarrowsTheList() {
        HotelsList list = HotelsListTest.loaded(Robolectric.buildActivity(HotelsList.class, HotelsListTest.listIntent()).setup().get());
        list.findViewById(R.id.button_filter).performClick();
        ShadowActivity.IntentForResult request = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(HotelFilter.class.getName(), request.intent.getComponent().getClassName());

        HotelFilter filter = Robolectric.buildActivity(HotelFilter.class, request.intent).setup().get();
        List<String> stars = rows(filter);
        assertEquals("[5 stars 1, 4 stars 3, 3 stars 3, 2 stars 2, 1 stars 1]", stars.toString());
        RecyclerView options = (RecyclerView) filter.findViewById(R.id.filterRecyclerView);
        // Child 1 is the "4 stars" row in the order checked above, so this ticks four stars.
        options.getChildAt(1).findViewById(R.id.filter_item_check).performClick();
        filter.findViewById(R.id.propertyTypeButton).performClick();
        // Switching tabs rebinds the same RecyclerView with the property type options.
        assertEquals("[Hotel 6, Bed and breakfast 2, Apartment 1, Hostel 1]", rows(filter).toString());
        filter.findViewById(R.id.applyButton).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
        Intent result = shadowOf(filter).getResultIntent();
        // Only the ticked star value comes back; the empty property types param means none were
        // ticked.
        assertEquals("4", result.getStringExtra("starRatingParams"));
        assertEquals("", result.getStringExtra("propertyTypeParams"));
        // The result makes the list load again, so loaded waits for the new reply before reading;
        // three hotels remain.
        shadowOf(list).receiveResult(request.intent, Activity.RESULT_OK, result);
        assertEquals("[Albergo Porto Antico € 96, Grand Hotel Nervi Mare € 158, Riviera Casino Hotel € 135]",
                HotelsListTest.rows(HotelsListTest.loaded(list)).toString());
    }
}
