/*
 * Each load is a single-value read, so its callback is called once per result and later database
 * changes are not delivered. getEvents checks connectivity first and reports a missing network
 * without reading; loadUserPlaces reads without that check. Both pass a database error's message
 * to onError.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.EvmeBex.WAMLibrary.data.database.model.genoa.Event;
import com.EvmeBex.WAMLibrary.ui.feature.explore.EventsContract;
import com.EvmeBex.WAMLibrary.ui.feature.profile.PlacesLoadCallback;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Reads the events under "events" and the user's places under "public_places/{uid}", where
 * AddPlaceActivity writes them. The preferences are not read.
 */
public class RepositoryImpl implements AuthRepository {

    private static final String PUBLIC_PLACES_NODE = "public_places";

    private final Context context;
    private final AuthHelper authHelper;

    public RepositoryImpl(Context context, SharedPreferences preferences, AuthHelper authHelper) {
        this.context = context;
        this.authHelper = authHelper;
    }

    /**
     * The published events that have not ended, by start time, go to EventsCache before the
     * callback hears of them.
     */
    @Override
    public void getEvents(final EventsContract.EventsCallback callback) {
        // Without a network the method returns after onNoInternetConnection, so no other callback
        // fires.
        if (!NetworkUtils.isConnected(context)) {
            callback.onNoInternetConnection();
            return;
        }
        // Orders by END_TIME and starts at System.currentTimeMillis(), so only events whose end
        // value is at or above the current time come back; unpublished ones are dropped on the
        // device in the loop below.
        FirebaseDatabase.getInstance().getReference(LastLocation.EVENTS)
                .orderByChild(Event.FieldNames.END_TIME).startAt(System.currentTimeMillis())
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        List<Event> events = new ArrayList<>();
                        for (DataSnapshot child : snapshot.getChildren()) {
                            Event event = child.getValue(Event.class);
                            // Unpublished events are skipped, so a snapshot holding only
                            // unpublished events ends in onNoResults.
                            if (event.isPublished()) events.add(event);
                        }
                        // Sorted after filtering, since the query orders by end time, not start
                        // time.
                        Collections.sort(events, Event.COMPARE_BY_START_TIME);
                        // The cache is replaced before the callback runs, even with an empty list,
                        // so onNoResults also clears any events cached before.
                        EventsCache.setEvents(events);
                        if (events.isEmpty()) {
                            callback.onNoResults();
                        } else {
                            callback.onEventsLoaded();
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                        callback.onError(error.getMessage());
                    }
                });
    }

    /**
     * Each entry is a place keyed by its database key, in key order. Call it only while a user is
     * signed in.
     */
    @Override
    public void loadUserPlaces(final PlacesLoadCallback callback) {
        FirebaseDatabase.getInstance().getReference(PUBLIC_PLACES_NODE).child(authHelper.currentUserId())
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        // Each entry pairs the child's key with its value, so callers get the key
                        // the place is stored under; the list keeps the snapshot's order.
                        List<Map.Entry<String, Place2>> places = new ArrayList<>();
                        for (DataSnapshot child : snapshot.getChildren()) {
                            places.add(new AbstractMap.SimpleEntry<>(child.getKey(), child.getValue(Place2.class)));
                        }
                        if (places.isEmpty()) {
                            callback.onNoPlaces();
                        } else {
                            callback.onPlacesLoaded(places);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                        callback.onError(error.getMessage());
                    }
                });
    }
}
