/*
 * Opens ListActivity after the fixture events are loaded with the user at Brignole. It checks the
 * rows, the photo pager a row click opens, the full-screen pager and back, and the switch to
 * MapActivity from the toolbar spinner.
 */
package com.EvmeBex.WAMLibrary.ui.feature.eventsexplore;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import app.EvmeBex.WorldAroundMe.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import unnamed.EventsCache;

/** The Genoa events as a list, opened as the home screen opens it once they are loaded. */
@RunWith(RobolectricTestRunner.class)
public class ListActivityTest {

    @After
    public void tearDown() {
        GenoaEvents.clear();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheEventsWithDateDistanceAndTheirPhotosInAPager() {
        GenoaEvents.userAtBrignole();
        GenoaEvents.store(GenoaEvents.three());
        GenoaEvents.load();
        // visible() attaches the activity's window so the RecyclerView lays out rows that
        // getChildAt can return.
        ListActivity activity = Robolectric.buildActivity(ListActivity.class,
                ListActivity.newIntent(RuntimeEnvironment.getApplication())).setup().visible().get();
        RecyclerView list = activity.findViewById(R.id.events_list);
        assertEquals(3, list.getAdapter().getItemCount());

        // Rows follow the cache order: the workshop first, the concert second.
        View workshop = list.getChildAt(0);
        long start = EventsCache.getEvents().get(0).getStartTime(), end = EventsCache.getEvents().get(0).getEndTime();
        SimpleDateFormat time = new SimpleDateFormat("HH:mm", Locale.getDefault());
        assertEquals("Workshop at the Aquarium", text(workshop, R.id.header_title_events_list));
        assertEquals("For kids", text(workshop, R.id.category_events_list));
        // Start and end are formatted as HH:mm in the default locale; the workshop started an hour
        // ago, so its day reads Today.
        assertEquals("Today, " + time.format(new Date(start)) + " - " + time.format(new Date(end)),
                text(workshop, R.id.time_events_list));
        // About 1643 m from Brignole, shown to one decimal in kilometres.
        assertEquals("1.6 km", text(workshop, R.id.distance_events_list));
        // A price of 0 reads Free and 35 reads €35; no wheelchair access hides the icon as
        // INVISIBLE, which keeps its space.
        assertEquals("Free", text(workshop, R.id.price_events_list));
        assertEquals(View.INVISIBLE, workshop.findViewById(R.id.accessibility_icon_events_list).getVisibility());
        View concert = list.getChildAt(1);
        assertEquals("€35", text(concert, R.id.price_events_list));
        assertEquals(View.VISIBLE, concert.findViewById(R.id.accessibility_icon_events_list).getVisibility());

        // An event's photos in the pager above the list; a photo full screen until back.
        workshop.performClick();
        ViewPager photos = activity.findViewById(R.id.events_photos_pager);
        assertEquals(View.VISIBLE, photos.getVisibility());
        // Two pages, one per photo reference of the workshop.
        assertEquals(2, photos.getAdapter().getCount());
        // Idle lets the pager create its pages before the first one is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        photos.getChildAt(0).performClick();
        ViewPager fullScreen = activity.findViewById(R.id.events_photos_full_screen_pager);
        assertEquals(View.VISIBLE, fullScreen.getVisibility());
        assertEquals(2, fullScreen.getAdapter().getCount());
        // Back hides the full-screen pager, to GONE.
        activity.onBackPressed();
        assertEquals(View.GONE, fullScreen.getVisibility());

        ((Spinner) activity.findViewById(R.id.spinnerInToolbar)).setSelection(2);
        // Once idle has run the selection of item 2 of the toolbar spinner, MapActivity is
        // started; the stored last view still reads prefsLastViewList.
        shadowOf(Looper.getMainLooper()).idle();
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("prefsLastViewList",
                PreferenceManager.getDefaultSharedPreferences(activity).getString("prefsLastView", null));
    }
}
