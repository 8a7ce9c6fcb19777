/*
 * Drives AddPlaceActivity through its views as a signed-in user would: type into fields, choose a
 * type, pick a point in the map dialog and press the review button. The Before step creates and
 * signs in a Firebase user whose numPlacesAdded starts at 2. A new place must therefore raise it
 * to 3, and an edit must leave it at 2. Each action is followed by idle, so queued main-looper
 * work such as map callbacks and database writes has run before an assertion reads public_places
 * under the uid.
 */
package com.EvmeBex.WAMLibrary.ui.feature.addpublicplace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import app.EvmeBex.WorldAroundMe.R;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;

import unnamed.PickedLocation;
import unnamed.Place2;

/**
 * Adding a public place and editing one, started as HomeActivity's drawer and
 * PlacesAddedListActivity start the screen, by a signed-in user.
 */
@RunWith(RobolectricTestRunner.class)
public class AddPlaceActivityTest {

    /**
     * Key of the public_places and users nodes that the assertions read.
     */
    private String uid;
    private AddPlaceActivity activity;

    @Before
    public void signIn() {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("ann@example.com", "secret1");
        // Idle first so the account creation has finished before getCurrentUser is read.
        idle();
        uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        FirebaseDatabase.getInstance().getReference("users/" + uid + "/numPlacesAdded").setValue(2);
    }

    @After
    public void clearPickedLocation() {
        // These statics outlive the activity; clearing them keeps a point picked in one test from
        // reaching the next.
        PickedLocation.latitude = null;
        PickedLocation.longitude = null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void open(Intent intent) {
        // setup runs create, start and resume with the given Intent; the idle afterwards lets work
        // the screen posts on opening, such as its map callback, finish.
        activity = Robolectric.buildActivity(AddPlaceActivity.class, intent).setup().get();
        idle();
    }

    private static GoogleMap mapOf(SupportMapFragment fragment) {
        // A one-element array lets the lambda hand the map out; it stays null if the callback has
        // not run by the end of idle.
        GoogleMap[] map = new GoogleMap[1];
        fragment.getMapAsync(ready -> map[0] = ready);
        idle();
        return map[0];
    }

    private SupportMapFragment formMap() {
        return (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.mapSetLocation);
    }

    private EditText field(int id) {
        return (EditText) activity.findViewById(id);
    }

    /** Taps the form's map, picks the point in the map dialog and closes it with Done. */
    private void pickLocation(double latitude, double longitude) {
        // The point of this first tap does not matter; it only opens the dialog, which is then
        // looked up by its tag.
        mapOf(formMap()).performMapClick(new LatLng(0, 0));
        idle();
        MapDialogFragment dialog = (MapDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("MapDialogFragment");
        mapOf(dialog.getMapFragment()).performMapClick(new LatLng(latitude, longitude));
        // Done closes the dialog and hands the point to the form; idle lets that settle before the
        // marker is read.
        dialog.getView().findViewById(R.id.doneButtonDialog).performClick();
        idle();
    }

    private void chooseType(String type) {
        Spinner spinner = (Spinner) activity.findViewById(R.id.spinnerType);
        // A touch down and a cancel reach the spinner before the selection is set, as they would
        // from a finger. The type must be one of the entries of R.array.types.
        spinner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        spinner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
        spinner.setSelection(Arrays.asList(activity.getResources().getStringArray(R.array.types)).indexOf(type));
        idle();
    }

    private void submit() {
        // Idle after the click so the writes the button starts have been applied before the
        // database is read.
        activity.findViewById(R.id.bReview).performClick();
        idle();
    }

    private DataSnapshot places() {
        return FirebaseDatabase.getInstance().snapshot("public_places/" + uid);
    }

    @Test
    public void submitsTheFilledPlaceWithTheGeocodedCityAndCountsIt() {
        open(new Intent(RuntimeEnvironment.getApplication(), AddPlaceActivity.class));
        Address address = new Address(Locale.ENGLISH);
        address.setCountryName("Italy");
        address.setLocality("Genova");
        address.setSubLocality("Molo");
        // The private geocoder field is reached by reflection, and its shadow returns this one
        // address for a lookup, so the city, country and subLocality are known.
        shadowOf((Geocoder) ReflectionHelpers.getField(activity, "geocoder"))
                .setFromLocation(Collections.singletonList(address));

        field(R.id.etName).setText("Caffè del Porto");
        field(R.id.etAddress).setText("Via al Porto Antico 2, Genova");
        field(R.id.etPhone).setText("010 123456");
        field(R.id.etWebsite).setText("https://caffe.example.com");
        chooseType("cafe");
        pickLocation(44.4093, 8.9268);
        // After Done, the form's own map shows a marker at the picked point.
        assertEquals(new LatLng(44.4093, 8.9268), mapOf(formMap()).getMarkers().get(0).getPosition());
        submit();

        // Exactly one child under the user's node: the new place under its own key.
        assertEquals(1, places().getValue(Map.class).size());
        Map<?, ?> place = (Map<?, ?>) places().getChildren().iterator().next().getValue();
        assertEquals("Caffè del Porto", place.get("name"));
        assertEquals("cafe", place.get("type"));
        assertEquals("Via al Porto Antico 2, Genova", place.get("address"));
        assertEquals("https://caffe.example.com", place.get("website"));
        assertEquals(44.4093, (Double) ((Map<?, ?>) place.get("location")).get("latitude"), 1e-9);
        assertEquals(8.9268, (Double) ((Map<?, ?>) place.get("location")).get("longitude"), 1e-9);
        // city, country and subLocality come from the geocoded Address's locality, countryName and
        // subLocality.
        assertEquals("Genova", place.get("city"));
        assertEquals("Italy", place.get("country"));
        assertEquals("Molo", place.get("subLocality"));
        // status and appType are set by the screen itself, not typed into the form.
        assertEquals("NEW", place.get("status"));
        assertEquals("paid", place.get("appType"));
        assertNotNull(place.get("createdAt"));
        // The seeded count of 2 goes up by one; the database returns whole numbers as Long.
        assertEquals(3L, FirebaseDatabase.getInstance().snapshot("users/" + uid + "/numPlacesAdded").getValue());
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.addPlaceDataSavedNew), message.getText().toString());
        // After a new place is saved, the form is emptied.
        assertEquals("", field(R.id.etName).getText().toString());
    }

    @Test
    public void editModeFillsTheFormAndSavingUpdatesThatPlace() {
        // Seeds place p1 with timestamps of 1000, one of which the edit must keep as createdAt.
        FirebaseDatabase.getInstance().getReference("public_places/" + uid + "/p1").setValue(
                new Place2("Old name", "museum", "Piazza 1", null, "", "", null, "Genova", "Italy",
                        "NEW", "en", "android", "paid", 1000L, 1000L, null, null));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddPlaceActivity.class);
        // isFromAddedPlaces and objectId put the screen in edit mode for p1; the other extras are
        // what it fills the form with.
        intent.putExtra("isFromAddedPlaces", true);
        intent.putExtra("objectId", "p1");
        intent.putExtra("name", "Old name");
        intent.putExtra("address", "Piazza 1");
        intent.putExtra("phone", "");
        intent.putExtra("type", "museum");
        intent.putExtra("website", "");
        intent.putExtra("latitude", 44.41);
        intent.putExtra("longitude", 8.93);
        open(intent);

        assertEquals("Old name", field(R.id.etName).getText().toString());
        assertEquals("Update place", ((Button) activity.findViewById(R.id.bReview)).getText().toString());
        // The spinner shows the localized label c_museum, while the stored type stays the key
        // museum.
        assertEquals(activity.getString(R.string.c_museum),
                ((Spinner) activity.findViewById(R.id.spinnerType)).getSelectedItem());
        assertEquals(new LatLng(44.41, 8.93), mapOf(formMap()).getMarkers().get(0).getPosition());

        field(R.id.etName).setText("New name");
        submit();

        Map<?, ?> place = (Map<?, ?>) places().child("p1").getValue();
        assertEquals("New name", place.get("name"));
        assertEquals("museum", place.get("type"));
        // Editing keeps createdAt, adds no second place and leaves the count alone.
        assertEquals(1000L, place.get("createdAt"));
        assertEquals(1, places().getValue(Map.class).size());
        assertEquals(2L, FirebaseDatabase.getInstance().snapshot("users/" + uid + "/numPlacesAdded").getValue());
    }

    @Test
    public void withoutALocationOrANameNothingIsWritten() {
        open(new Intent(RuntimeEnvironment.getApplication(), AddPlaceActivity.class));
        field(R.id.etName).setText("Bar Centrale");
        field(R.id.etAddress).setText("Via Roma 1");
        chooseType("bar");

        submit();
        // With no picked point, the review button only shows a toast and writes nothing.
        assertEquals(activity.getString(R.string.addPlaceMapTitle), ShadowToast.getTextOfLatestToast());
        assertFalse(places().exists());

        pickLocation(44.41, 8.93);
        field(R.id.etName).setText("");
        // Clicked without idle, so the animation set on the empty name field can be seen before it
        // runs; the filled address field gets none.
        activity.findViewById(R.id.bReview).performClick();
        assertNotNull(field(R.id.etName).getAnimation());
        assertNull(field(R.id.etAddress).getAnimation());
        idle();
        assertFalse(places().exists());
        // The user's updatedAt is not written either.
        assertNull(FirebaseDatabase.getInstance().snapshot("users/" + uid + "/updatedAt").getValue());
    }
}
