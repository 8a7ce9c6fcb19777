/*
 * Test fixture shared by the events screens. three builds event records in the shape the events
 * node holds, and store writes them to the database. userAtBrignole sets LastLocation, and load
 * runs the home screen's ExploreMvpPresenter so EventsCache is filled. Callers set the location
 * and store before load, open their activity after it, and call clear when done, because
 * EventsCache and LastLocation are static and outlive each test.
 */
package com.EvmeBex.WAMLibrary.ui.feature.eventsexplore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.location.Location;
import android.os.Looper;

import com.EvmeBex.WAMLibrary.ui.feature.explore.ExploreMvpPresenter;
import com.EvmeBex.WAMLibrary.ui.feature.explore.ExploreView;
import com.google.firebase.database.FirebaseDatabase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import unnamed.ActivityModule;
import unnamed.AppModule;
import unnamed.ApplicationContextFactory;
import unnamed.EventsCache;
import unnamed.ExplorePresenterFactory;
import unnamed.LastLocation;
import unnamed.RepositoryFactory;
import unnamed.SettingsFactory;
import unnamed.SharedPreferencesFactory;

/**
 * Genoa events stored on the database stand-in as the events server holds them, and loaded as the
 * home screen loads them: its presenter built the way DaggerActivityComponent builds it.
 */
public final class GenoaEvents {

    public static final long HOUR = 3600_000L;
    /**
     * Each photo's downloadUrl is this prefix followed by the event's photo reference.
     */
    public static final String PHOTO = "https://maps.googleapis.com/maps/api/place/photo?maxwidth=800&key=events&photoreference=";

    /** Replaces the events on the server. */
    public static void store(Map<String, Object> events) {
        // setValue replaces the whole events node, so earlier events do not remain.
        FirebaseDatabase.getInstance().getReference("events").setValue(events);
    }

    /** Three events near Genova Brignole: under way (no wheelchair access, free), tomorrow, in two days. */
    public static Map<String, Object> three() {
        // Times are relative to now, so the states hold whenever the test runs. The workshop runs
        // from an hour ago to two hours ahead, the concert from 26 to 28 hours ahead and the
        // theatre from 50 to 52.
        long now = System.currentTimeMillis();
        Map<String, Object> events = new LinkedHashMap<>();
        events.put("a", event("music", "Concert at the Carlo Felice", "Concerto al Carlo Felice", 44.4073, 8.9339,
                now + 26 * HOUR, now + 28 * HOUR, 35, true, "CmRaB94dWRVaHPdgY5e7WKGP_K_IWML0sl78gcN-1TXAQJXX"));
        events.put("b", event("kids_event", "Workshop at the Aquarium", "Laboratorio all'Acquario", 44.4102, 8.9267,
                now - HOUR, now + 2 * HOUR, 0, false, "CmRaIs9T4CU6UKLG54_SpAazm1Zoeet0DlMcQhSKsczNnp33",
                "CmRaFgjNgBkrTI7o2EcVgBlRDSmHk2mcj_X77cnfC6Tiv65G"));
        events.put("c", event("theatre", "Goldoni at the Teatro Nazionale", "Goldoni al Teatro Nazionale", 44.4049, 8.9478,
                now + 50 * HOUR, now + 52 * HOUR, 28, true, "CmRaH_bMg4IHbdElurqgjfRNc3qSi4roLF1Nm47DFUJbTPQq"));
        return events;
    }

    /**
     * Builds one record. name and description are maps with English and Italian text, each photo
     * reference becomes a single-entry map with a downloadUrl, and published is always true;
     * passing no references gives an empty photos list.
     */
    public static Map<String, Object> event(String category, String english, String italian, double latitude,
                                            double longitude, long start, long end, long price, boolean wheelchair,
                                            String... photoReferences) {
        Map<String, Object> event = new HashMap<>();
        event.put("category", category);
        event.put("name", text(english, italian));
        event.put("description", text("About " + english, "Su " + italian));
        List<Object> photos = new ArrayList<>();
        for (String reference : photoReferences) photos.add(Collections.singletonMap("downloadUrl", PHOTO + reference));
        event.put("photos", photos);
        Map<String, Object> location = new HashMap<>();
        location.put("latitude", latitude);
        location.put("longitude", longitude);
        event.put("location", location);
        event.put("address", "Genova");
        event.put("startTime", start);
        event.put("endTime", end);
        event.put("price", price);
        event.put("wheelchairAccess", wheelchair);
        event.put("published", true);
        return event;
    }

    private static Map<String, Object> text(String english, String italian) {
        Map<String, Object> text = new HashMap<>();
        text.put("englishText", english);
        text.put("italianText", italian);
        return text;
    }

    /** The user by Genova Brignole, as the home screen's last location. */
    public static void userAtBrignole() {
        Location here = new Location("fused");
        here.setLatitude(44.4056);
        here.setLongitude(8.9463);
        LastLocation.setLocation(here);
    }

    public static ExploreMvpPresenter<ExploreView> presenter() {
        // Wired by hand: an ActivityModule over a bare Activity, an AppModule on the application,
        // and the repository built from shared preferences and settings. Each call returns a fresh
        // presenter.
        ActivityModule module = new ActivityModule(Robolectric.buildActivity(Activity.class).get());
        ApplicationContextFactory context = new ApplicationContextFactory(new AppModule(RuntimeEnvironment.getApplication()));
        return ExplorePresenterFactory.create(module, RepositoryFactory.create(module, context,
                SharedPreferencesFactory.create(module, context), SettingsFactory.create(module))).get();
    }

    /** Loads the events into EventsCache through the home screen's presenter; the view's calls. */
    public static List<String> load() {
        ExploreMvpPresenter<ExploreView> presenter = presenter();
        RecordingView view = new RecordingView();
        // The view is attached before loadEvents so every callback is recorded; idle then delivers
        // the load's main-looper work before the calls are returned.
        presenter.attachView(view);
        presenter.loadEvents();
        shadowOf(Looper.getMainLooper()).idle();
        return view.calls;
    }

    /** The home screen's part as the presenter's view: the calls it gets, in order. */
    public static class RecordingView implements ExploreView {
        /**
         * Filled in call order; showError adds its message after a space.
         */
        public final List<String> calls = new ArrayList<>();

        public void showLoading() { calls.add("showLoading"); }

        public void hideLoading() { calls.add("hideLoading"); }

        public void showEvents() { calls.add("showEvents"); }

        public void showError(String message) { calls.add("showError " + message); }

        public void showNoInternetConnection() { calls.add("showNoInternetConnection"); }

        public void showNoResults() { calls.add("showNoResults"); }
    }

    /** The app's static state goes with the test. */
    public static void clear() {
        // An empty list rather than null, so screens opened later read no events.
        EventsCache.setEvents(new ArrayList<>());
        LastLocation.setLocation(null);
    }

    /**
     * Only static members; no instances.
     */
    private GenoaEvents() {
    }
}
