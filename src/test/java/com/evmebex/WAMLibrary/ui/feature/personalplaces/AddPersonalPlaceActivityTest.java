/*
 * Drives the personal-place form through its add and edit intents and checks what it writes to the
 * Firebase database, to the storage folder under the files dir and to analytics. Each test starts
 * with a freshly created signed-in user whose uid keys every database path. Tests open the
 * activity with open(), fill its fields, answer the photo and location pickers by feeding results
 * back to the intents the activity started, then press the done item through done(). Image
 * decoding runs off the main thread, so await() keeps running the main looper until the UI shows
 * the outcome. seed() writes a stored place for the edit and delete cases.
 */
package com.EvmeBex.WAMLibrary.ui.feature.personalplaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.View;

import app.EvmeBex.WorldAroundMe.R;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The personal-place form as its intents open it, on the Firebase and Maps stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddPersonalPlaceActivityTest {

    /**
     * The Robolectric application supplies the context for the intents and the files and cache
     * directories that the checks inspect.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set in signIn before every test; all database paths and storage file names are built from
     * it.
     */
    private String uid;
    /**
     * Replaced by each open() call; done() and the await conditions always act on the most
     * recently opened form.
     */
    private AddPersonalPlaceActivity activity;

    @Before
    public void signIn() {
        // Creating the account also signs it in on success; running the looper lets that complete
        // so getCurrentUser() below is not null.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("ann@example.com", "secret12");
        idle();
        uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    @Test
    public void addsAPlaceWithPhotoAndTheLocationPickedOnTheMap() throws Exception {
        open(AddPersonalPlaceActivity.createIntent(app));
        activity.etName.setText("Grandma's house");
        activity.etNote.setText("Ring twice");

        // The add-photo image starts a picker for a result; it is answered with an 800x600 PNG
        // from the cache directory.
        activity.ivAddPhoto.performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(imageFile("picked.png", 800, 600)));
        // The picked image is decoded asynchronously, so the test waits for the remove-photo
        // button to appear rather than asserting at once.
        await(() -> activity.ivRemovePhoto.getVisibility() == View.VISIBLE);

        // A click on the form's small map does not set the location itself: it starts the
        // full-screen map picker for a result, taken on the next line.
        map(activity.getSupportFragmentManager().findFragmentById(R.id.map)).performMapClick(new LatLng(1, 1));
        Intent pickerIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The picker is built from the very intent the form started; a map click there records the
        // point and finishes it, and its result code and intent are then handed back to the form.
        AddPersonalPlaceMapActivity picker2 = Robolectric.buildActivity(AddPersonalPlaceMapActivity.class, pickerIntent).setup().get();
        map(picker2.getSupportFragmentManager().findFragmentById(android.R.id.content)).performMapClick(new LatLng(44.41, 8.93));
        assertTrue(picker2.isFinishing());
        shadowOf(activity).receiveResult(pickerIntent, shadowOf(picker2).getResultCode(), shadowOf(picker2).getResultIntent());
        activity.etAddress.setText("Via Roma 1, Genova");
        done();

        // Only one place exists under this user, so the first child is the new one; its key is
        // generated on save, which is why the photo path and URL below are built from
        // place.getKey().
        DataSnapshot places = FirebaseDatabase.getInstance().snapshot("personal_places/" + uid);
        DataSnapshot place = places.getChildren().iterator().next();
        assertEquals("Grandma's house", place.child("name").getValue());
        assertEquals("Via Roma 1, Genova", place.child("address").getValue());
        assertEquals("Ring twice", place.child("note").getValue());
        assertEquals(44.41, place.child("latitude").getValue(Double.class), 1e-9);
        assertEquals(8.93, place.child("longitude").getValue(Double.class), 1e-9);
        // The upload is stored as <key>.jpg under personal_places/<uid> in the storage folder, and
        // photoUrl is the download URL with the path's slashes encoded as %2F.
        File photo = new File(app.getFilesDir(), "firebase-storage/personal_places/" + uid + "/" + place.getKey() + ".jpg");
        assertEquals("https://firebasestorage.googleapis.com/v0/b/app.EvmeBex.WorldAroundMe/o/personal_places%2F" + uid
                + "%2F" + place.getKey() + ".jpg?alt=media", place.child("photoUrl").getValue());
        assertTrue(photo.length() > 0);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The first analytics event logged carries the "added" action, marking a new place rather
        // than an edit.
        assertEquals("added", FirebaseAnalytics.getInstance(app).logged.get(0).second.getString("action"));
    }

    @Test
    public void editsAStoredPlaceAndKeepsItsPhoto() throws Exception {
        // A file URI as the stored photoUrl lets the edit screen load a real image, which the test
        // then expects to be kept unchanged.
        Uri photo = imageFile("stored.png", 200, 200);
        seed("p1", photo.toString());
        open(AddPersonalPlaceActivity.createEditIntent(app, "p1"));
        await(() -> activity.ivRemovePhoto.getVisibility() == View.VISIBLE);
        assertEquals("Old name", activity.etName.getText().toString());
        assertEquals("Piazza 2", activity.etAddress.getText().toString());

        activity.etName.setText("New name");
        done();

        DataSnapshot place = FirebaseDatabase.getInstance().snapshot("personal_places/" + uid + "/p1");
        assertEquals("New name", place.child("name").getValue());
        // Latitude and createdAt keep their seeded values (45.0 and 1000) because only the name
        // was edited, while updatedAt must be rewritten on save.
        assertEquals(45.0, place.child("latitude").getValue(Double.class), 1e-9);
        assertEquals(photo.toString(), place.child("photoUrl").getValue());
        assertEquals(1000L, (long) place.child("createdAt").getValue(Long.class));
        assertNotEquals(1000L, (long) place.child("updatedAt").getValue(Long.class));
        assertTrue(activity.isFinishing());
        // Unlike the add case, which finishes with RESULT_OK, an edit finishes without setting a
        // result intent.
        assertNull(shadowOf(activity).getResultIntent());
    }

    @Test
    public void aNewPhotoForAStoredPlaceIsUploadedAndARemovedOneDropsItsUrl() throws Exception {
        seed("p1", imageFile("stored.png", 200, 200).toString());
        // A second place is seeded so that removing a photo can be checked on a place whose photo
        // has not already been replaced.
        seed("p2", imageFile("other.png", 200, 200).toString());
        open(AddPersonalPlaceActivity.createEditIntent(app, "p1"));
        await(() -> activity.ivRemovePhoto.getVisibility() == View.VISIBLE);
        activity.ivAddPhoto.performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(imageFile("new.png", 400, 400)));
        // Waits until the image view shows the new 400 px wide bitmap instead of the 200 px stored
        // one, so the save below uploads the new photo.
        await(() -> ((BitmapDrawable) activity.ivAddPhoto.getDrawable()).getBitmap().getWidth() == 400);
        done();
        File uploaded = new File(app.getFilesDir(), "firebase-storage/personal_places/" + uid + "/p1.jpg");
        // A newly picked photo for an edited place is uploaded under the place's own id, and its
        // storage URL replaces the local URI that was seeded.
        assertEquals("https://firebasestorage.googleapis.com/v0/b/app.EvmeBex.WorldAroundMe/o/personal_places%2F" + uid
                + "%2Fp1.jpg?alt=media",
                FirebaseDatabase.getInstance().snapshot("personal_places/" + uid + "/p1/photoUrl").getValue());

        // Opening another edit intent replaces the activity field, so later steps act on place p2.
        open(AddPersonalPlaceActivity.createEditIntent(app, "p2"));
        await(() -> activity.ivRemovePhoto.getVisibility() == View.VISIBLE);
        // Removing a photo asks for confirmation; the positive button confirms, and running the
        // looper lets its click handler take effect before saving.
        activity.ivRemovePhoto.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        done();
        // After saving, the photoUrl key is gone while the rest of the place, such as its name, is
        // still stored.
        assertFalse(FirebaseDatabase.getInstance().snapshot("personal_places/" + uid + "/p2/photoUrl").exists());
        assertTrue(FirebaseDatabase.getInstance().snapshot("personal_places/" + uid + "/p2/name").exists());
    }

    @Test
    public void aPickedFileThatIsNoImageIsReportedAndLeavesNoPhoto() throws Exception {
        // A plain text file picked as a photo cannot be decoded as an image.
        File text = new File(app.getCacheDir(), "notes.txt");
        Files.write(text.toPath(), "no image".getBytes());
        open(AddPersonalPlaceActivity.createIntent(app));
        try {
            activity.ivAddPhoto.performClick();
            shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().setData(Uri.fromFile(text)));
            // The decode failure shows only as an exception logged to Crashlytics, so the test
            // waits for that rather than for a change in the UI.
            await(() -> !Crashlytics.loggedExceptions.isEmpty());
            // With no image accepted, the remove-photo button is still invisible.
            assertEquals(View.INVISIBLE, activity.ivRemovePhoto.getVisibility());
        } finally {
            // The logged-exception list is static, so it is cleared in finally even when an
            // assertion fails, keeping it empty for other tests.
            Crashlytics.loggedExceptions.clear();
        }
    }

    @Test
    public void deletesAStoredPlaceOnceConfirmed() {
        // The place is seeded with a null photoUrl, since deletion does not involve a photo.
        seed("p1", null);
        open(AddPersonalPlaceActivity.createEditIntent(app, "p1"));

        // The delete menu item asks for confirmation; pressing the positive button and running the
        // looper carries out the removal.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.delete_addpersonalplace));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertFalse(FirebaseDatabase.getInstance().snapshot("personal_places/" + uid + "/p1").exists());
        // The result intent tells the caller that the place was deleted through a boolean
        // "deleted" extra.
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("deleted", false));
    }

    @Test
    public void missingNameAddressOrLocationSavesNothing() {
        // Saving an empty form shows the location toast and marks both name and address as
        // required, without finishing.
        open(AddPersonalPlaceActivity.createIntent(app));
        done();
        assertEquals("Tap the map to choose the location", ShadowToast.getTextOfLatestToast());
        assertEquals("Required", activity.tilName.getError().toString());
        assertEquals("Required", activity.tilAddress.getError().toString());

        map(activity.getSupportFragmentManager().findFragmentById(R.id.map)).performMapClick(new LatLng(1, 1));
        // The location result is given directly as latitude and longitude double extras, without
        // running the picker activity.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("latitude", 44.41).putExtra("longitude", 8.93));
        activity.etAddress.setText("Via Roma 1");
        done();

        assertEquals("Required", activity.tilName.getError().toString());
        // Filling the address clears its error on the next save attempt, but the missing name
        // still blocks saving: the activity stays open and nothing is written under
        // personal_places.
        assertNull(activity.tilAddress.getError());
        assertFalse(activity.isFinishing());
        assertFalse(FirebaseDatabase.getInstance().snapshot("personal_places").exists());
    }

    /**
     * setup() runs the lifecycle through resume; running the looper afterwards lets work posted
     * during startup, such as loading the place being edited, complete.
     */
    private void open(Intent intent) {
        activity = Robolectric.buildActivity(AddPersonalPlaceActivity.class, intent).setup().get();
        idle();
    }

    /**
     * Selecting the done item is the save action every test goes through.
     */
    private void done() {
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.done_addpersonalplace));
        idle();
    }

    /**
     * Every seeded place gets the same fixed values; createdAt and updatedAt of 1000 let the edit
     * test tell a preserved timestamp from a rewritten one.
     */
    private void seed(String id, String photoUrl) {
        Map<String, Object> place = new HashMap<>();
        place.put("name", "Old name");
        place.put("address", "Piazza 2");
        place.put("latitude", 45.0);
        place.put("longitude", 9.0);
        place.put("userId", uid);
        place.put("photoUrl", photoUrl);
        place.put("createdAt", 1000L);
        place.put("updatedAt", 1000L);
        FirebaseDatabase.getInstance().getReference("personal_places/" + uid + "/" + id).setValue(place);
    }

    /**
     * Writes a blank ARGB_8888 bitmap of the given size as a PNG in the cache directory and
     * returns its file URI; PNG is lossless, so the quality of 100 has no effect.
     */
    private Uri imageFile(String name, int width, int height) throws Exception {
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /**
     * The map is delivered through a callback that runs while the looper is idled; a one-element
     * array holds it because a lambda can only capture effectively final locals, and the result
     * stays null if the callback has not run.
     */
    private static GoogleMap map(Object fragment) {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) fragment).getMapAsync(ready -> map[0] = ready);
        idle();
        return map[0];
    }

    /** Runs the main looper until the condition holds; work on Rx's io threads runs meanwhile. */
    private static void await(BooleanSupplier condition) {
        // The deadline is 5000 ms past the current uptimeMillis reading; each round runs the
        // looper and then sleeps 10 ms of real time so that background threads can make progress.
        long end = SystemClock.uptimeMillis() + 5000;
        while (!condition.getAsBoolean() && SystemClock.uptimeMillis() < end) {
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A condition that still does not hold when the loop stops fails the test here.
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Runs every task currently due on the main looper without moving its clock forward.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
