/*
 * Tests how the explore presenter loads events that are stored through GenoaEvents. Each test
 * stores a map of raw events, runs a load, and compares the list of view-call names the load
 * returns; it then reads what reached EventsCache. Events that have ended and events that are
 * unpublished are kept out, and the remaining events are asserted to come out soonest first. A
 * load with no current events ends in showNoResults, and a load with no active network ends in
 * showNoInternetConnection. The teardown calls GenoaEvents.clear() after every test.
 */
package com.EvmeBex.WAMLibrary.ui.feature.explore;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.EvmeBex.WAMLibrary.data.database.model.genoa.Event;
import com.EvmeBex.WAMLibrary.ui.feature.eventsexplore.GenoaEvents;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import unnamed.EventsCache;

/** The Genoa events loaded for the home screen from the events on the database. */
@RunWith(RobolectricTestRunner.class)
public class ExplorePresenterTest {

    @After
    public void tearDown() {
        // Runs after every test, including a failing one, so events stored by one test are never
        // seen by the next.
        GenoaEvents.clear();
    }

    @Test
    public void storedEventsShowSoonestFirstWithoutEndedOrUnpublishedOnes() {
        // A single timestamp anchors all the offsets, so the ended event's window, from now minus
        // 5 HOUR to now minus 1 HOUR, lies wholly in the past.
        long now = System.currentTimeMillis();
        Map<String, Object> events = GenoaEvents.three();
        // This event is added under its own key beside the three sample events; it finished one
        // HOUR ago, so it must not appear in the names below.
        events.put("ended", GenoaEvents.event("music", "Ended", "Finito", 44.4, 8.9,
                now - 5 * GenoaEvents.HOUR, now - GenoaEvents.HOUR, 5, true, "x"));
        Map<String, Object> draft = GenoaEvents.event("music", "Draft", "Bozza", 44.4, 8.9,
                now + GenoaEvents.HOUR, now + 2 * GenoaEvents.HOUR, 5, true, "x");
        // The draft starts one HOUR ahead and would otherwise qualify, so the false published flag
        // is the only thing that keeps it out.
        draft.put("published", false);
        events.put("draft", draft);
        GenoaEvents.store(events);

        // The list compares order as well as names: loading is shown and then hidden before the
        // events are shown.
        assertEquals(asList("showLoading", "hideLoading", "showEvents"), GenoaEvents.load());
        List<String> names = new ArrayList<>();
        // The names are read in EventsCache order, so the assertion below also checks that the
        // events are sorted by start.
        for (Event event : EventsCache.getEvents()) names.add(event.getName().getEnglishText());
        assertEquals(asList("Workshop at the Aquarium", "Concert at the Carlo Felice", "Goldoni at the Teatro Nazionale"), names);
        Event workshop = EventsCache.getEvents().get(0);
        assertEquals("Laboratorio all'Acquario", workshop.getName().getItalianText());
        // Index 1 checks the second photo, whose download URL is the PHOTO prefix followed by that
        // photo's reference.
        assertEquals(GenoaEvents.PHOTO + "CmRaFgjNgBkrTI7o2EcVgBlRDSmHk2mcj_X77cnfC6Tiv65G",
                workshop.getPhotos().get(1).getDownloadUrl());
        assertEquals(44.4102, workshop.getLocation().getLatitude(), 0);
        assertEquals("kids_event", workshop.getCategory());
    }

    @Test
    public void noEventUnderWayOrToComeShowsNoResults() {
        long now = System.currentTimeMillis();
        // A map with one ended event leaves nothing under way or upcoming, so the load must end in
        // showNoResults instead of showEvents.
        GenoaEvents.store(Collections.singletonMap("ended", GenoaEvents.event("music", "Ended", "Finito", 44.4, 8.9,
                now - 5 * GenoaEvents.HOUR, now - GenoaEvents.HOUR, 5, true, "x")));
        assertEquals(asList("showLoading", "hideLoading", "showNoResults"), GenoaEvents.load());
    }

    @Test
    public void offlineShowsNoInternetConnection() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device read as offline, and that alone decides the
        // outcome, because nothing is stored in this test.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(asList("showLoading", "hideLoading", "showNoInternetConnection"), GenoaEvents.load());
    }

    @Test
    public void aCancelledQueryCallsTheViewNoMore() {
        GenoaEvents.store(GenoaEvents.three());
        ExploreMvpPresenter<ExploreView> presenter = GenoaEvents.presenter();
        GenoaEvents.RecordingView view = new GenoaEvents.RecordingView();
        presenter.attachView(view);
        presenter.loadEvents();
        // The query is cancelled before the main looper has run, so anything the load posts back
        // is handled after the cancel.
        presenter.cancelQuery();
        shadowOf(Looper.getMainLooper()).idle();
        // Only showLoading may appear, because loadEvents makes that call synchronously, before
        // the cancel.
        assertEquals(asList("showLoading"), view.calls);
    }
}
