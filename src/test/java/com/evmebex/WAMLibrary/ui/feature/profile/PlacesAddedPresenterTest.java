/*
 * Builds the places-added presenter from the same factories the activity component uses, attaches
 * a view that writes each callback into calls as a string, and runs loadPlaces. Each test first
 * creates a Firebase user and writes any places under public_places, so load sees them. The
 * assertions then compare the exact order of recorded callbacks.
 */
package com.EvmeBex.WAMLibrary.ui.feature.profile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ActivityModule;
import unnamed.AppModule;
import unnamed.ApplicationContextFactory;
import unnamed.Place2;
import unnamed.ProfilePresenterFactory;
import unnamed.RepositoryFactory;
import unnamed.SettingsFactory;
import unnamed.SharedPreferencesFactory;

/**
 * The places the signed-in user added as the places-added screen's presenter loads them,
 * built the way DaggerActivityComponent builds it, from public_places/{uid} where AddPlaceActivity
 * stores them.
 */
@RunWith(RobolectricTestRunner.class)
public class PlacesAddedPresenterTest {

    /**
     * Callbacks in arrival order: "key name" for each listed place, or "showNoPlaces" /
     * "showError". JUnit makes a new instance per test, so each test starts empty.
     */
    private final List<String> calls = new ArrayList<>();

    private void load() {
        // The activity is created but never set up; it only supplies a context and the application
        // for the modules.
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        ActivityModule module = new ActivityModule(activity);
        ApplicationContextFactory context = new ApplicationContextFactory(new AppModule(activity.getApplication()));
        PlacesAddedPresenter<PlacesAddedView> presenter = ProfilePresenterFactory.create(module, RepositoryFactory.create(
                module, context, SharedPreferencesFactory.create(module, context), SettingsFactory.create(module))).get();
        presenter.attachView(new PlacesAddedView() {
            public void showPlaces(List<Map.Entry<String, Place2>> places) {
                for (Map.Entry<String, Place2> place : places) calls.add(place.getKey() + " " + place.getValue().getName());
            }

            public void showNoPlaces() {
                calls.add("showNoPlaces");
            }

            public void showError(String error) {
                calls.add("showError");
            }
        });
        // Results arrive through main-looper work, so idling delivers the view callbacks before
        // the assertions run.
        presenter.loadPlaces();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A place record as stored: name, STATUS_NEW and a fixed updatedAt in epoch milliseconds.
     */
    private static Map<String, Object> place(String name) {
        Map<String, Object> place = new HashMap<>();
        place.put("name", name);
        place.put("status", Place2.STATUS_NEW);
        place.put("updatedAt", 1700000000000L);
        return place;
    }

    @Test
    public void theUsersOwnPlacesAreListedByKey() {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("ann@example.com", "secret1");
        // Idling lets the sign-up complete so getCurrentUser is set before its uid is read.
        shadowOf(Looper.getMainLooper()).idle();
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // Written as -Kb then -Ka, yet expected as -Ka then -Kb, so the list follows key order,
        // not write order. The third record, under another uid, must not appear.
        FirebaseDatabase.getInstance().getReference("public_places/" + uid + "/-Kb").setValue(place("Bar Corvetto"));
        FirebaseDatabase.getInstance().getReference("public_places/" + uid + "/-Ka").setValue(place("Focacceria San Luca"));
        FirebaseDatabase.getInstance().getReference("public_places/someone-else/-Kc").setValue(place("Not mine"));
        load();
        assertEquals(Arrays.asList("-Ka Focacceria San Luca", "-Kb Bar Corvetto"), calls);
    }

    @Test
    public void noPlacesShowTheEmptyState() {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("ann@example.com", "secret1");
        shadowOf(Looper.getMainLooper()).idle();
        // Nothing is written under this user, so the view gets showNoPlaces and nothing else.
        load();
        assertEquals(Collections.singletonList("showNoPlaces"), calls);
    }
}
