/*
 * Signs a user in with helpers from HomeActivityTest, seeds Firebase Storage and the Realtime
 * Database, launches the home screen and taps the drawer header to reach the profile. The tests
 * check the profile's text and picture, the copying of a Facebook user's picture into storage with
 * its URL saved, and the list of added places with where each row leads. Data has to be written
 * before launch so the profile finds it. tearDown clears Facebook's current profile after each
 * test.
 */
package com.EvmeBex.WAMLibrary.ui.feature.explore;

import static com.EvmeBex.WAMLibrary.ui.feature.explore.HomeActivityTest.launch;
import static com.EvmeBex.WAMLibrary.ui.feature.explore.HomeActivityTest.nextScreen;
import static com.EvmeBex.WAMLibrary.ui.feature.explore.HomeActivityTest.signedInUser;
import static com.EvmeBex.WAMLibrary.ui.feature.explore.HomeActivityTest.tapHeader;
import static com.EvmeBex.WAMLibrary.ui.feature.explore.HomeActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import app.EvmeBex.WorldAroundMe.MainLooper;
import app.EvmeBex.WorldAroundMe.R;

import com.EvmeBex.WAMLibrary.ui.feature.addpublicplace.AddPlaceActivity;
import com.EvmeBex.WAMLibrary.ui.feature.placedetails.PlaceDetailsActivity;
import com.EvmeBex.WAMLibrary.ui.feature.profile.PlacesAddedListActivity;
import com.facebook.Profile;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.UploadTask;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import unnamed.GeoPoint;
import unnamed.Place2;

/**
 * The signed-in user's profile and the places they added, opened from the drawer
 * header of the home screen as a user opens them.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /** A picture stored in Firebase Storage as the sign-up stores it; its download URL. */
    private static String storedPicture(String uid, int colour) {
        // Builds a 96 by 96 bitmap filled with one colour and compresses it to PNG, which ignores
        // the quality argument.
        Bitmap picture = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        picture.eraseColor(colour);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Stored under users/<uid>/profilePicture.png, the same path the Facebook test later reads
        // the copied picture from.
        UploadTask upload = FirebaseStorage.getInstance().getReference()
                .child("users/" + uid + "/profilePicture.png").putBytes(png.toByteArray());
        // The upload completes on the main looper. getResult throws if the task is not yet
        // complete, so this idle must come first.
        shadowOf(Looper.getMainLooper()).idle();
        return upload.getResult().getDownloadUrl().toString();
    }

    /** A place as AddPlaceActivity stores it, with the given status. */
    private static void addedPlace(String uid, String key, String name, String status) {
        GeoPoint location = new GeoPoint();
        location.setLatitude(44.4072);
        location.setLongitude(8.9338);
        // Written under public_places/<uid>/<key>, so the key becomes the objectId the edit form
        // receives. The database fills in both TIMESTAMP values when it writes.
        FirebaseDatabase.getInstance().getReference("public_places/" + uid + "/" + key).setValue(new Place2(
                name, "cafe", "Via San Luca 12, Genova", location, "+39 010 123456", "http://example.com",
                "Molo", "Genova", "Italy", status, "en_GB", "android", "paid", ServerValue.TIMESTAMP,
                ServerValue.TIMESTAMP, "ChIJaDxf-1CtLG1g7tA4CcwbmlG", null));
    }

    @Test
    public void theDrawerHeaderOpensTheProfileWithTheStoredPicture() throws Exception {
        FirebaseUser user = signedInUser("Jo Hart");
        String picture = storedPicture(user.getUid(), Color.rgb(200, 40, 90));
        // Both values are written before launch, so the profile shows a count of 2 and loads this
        // picture.
        FirebaseDatabase.getInstance().getReference("users/" + user.getUid() + "/profilePictureUrl").setValue(picture);
        FirebaseDatabase.getInstance().getReference("users/" + user.getUid() + "/numPlacesAdded").setValue(2);
        HomeActivity home = launch().get();

        tapHeader(home);
        View profile = home.getWindow().getDecorView();
        assertEquals("Jo Hart", text(profile, R.id.tvProfileName));
        assertEquals("jo.hart@example.com", text(profile, R.id.tvProfileEmail));
        assertEquals("2", text(profile, R.id.tvProfilePlacesAddedNumber));
        // The later check reads the centre pixel, (48, 48) of the 96 px upload, against the
        // uploaded colour.
        ImageView shown = home.findViewById(R.id.ivProfilePic);
        // The picture replaces the placeholder once loaded.
        MainLooper.runUntil(() -> ((BitmapDrawable) shown.getDrawable()).getBitmap().getPixel(48, 48)
                == Color.rgb(200, 40, 90));
    }

    @After
    public void tearDown() {
        // The Facebook test sets a current Profile, which is static state. Clearing it after each
        // test keeps it from reaching the next one.
        Profile.setCurrentProfile(null);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aFacebookUsersPictureIsCopiedToStorageAndItsUrlSaved() throws Exception {
        // The sign-in must come before getCurrentUser, whose uid keys the user record written
        // next.
        FirebaseAuth.getInstance().signInWithCredential(FacebookAuthProvider.getCredential("EAAFbTomWright0002"));
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        Map<String, Object> user = new HashMap<>();
        user.put("displayName", "Tom Wright");
        user.put("primaryLogin", "facebook");
        FirebaseDatabase.getInstance().getReference("users/" + uid).setValue(user);
        Profile.setCurrentProfile(new Profile("10210577391044388", "Tom", null, "Wright", "Tom Wright", null));
        HomeActivity home = launch().get();

        tapHeader(home);
        // Waits until the profile screen has written the picture URL for this uid.
        MainLooper.runUntil(() -> FirebaseDatabase.getInstance().snapshot("users/" + uid + "/profilePictureUrl").exists());
        // The URL names the storage path with its slashes encoded as %2F, and alt=media asks for
        // the file itself.
        assertEquals("https://firebasestorage.googleapis.com/v0/b/app.EvmeBex.WorldAroundMe/o/users%2F" + uid
                + "%2FprofilePicture.png?alt=media", FirebaseDatabase.getInstance().snapshot("users/" + uid + "/profilePictureUrl").getValue());
        // Facebook's 360 px picture, cut to a circle.
        Bitmap stored = BitmapFactory.decodeFile(new File(home.getFilesDir(), "firebase-storage/users/" + uid + "/profilePicture.png").getPath());
        assertEquals(360, stored.getWidth());
        // The corner (0, 0) lies outside the circle and is transparent. The centre, 180 of 360, is
        // opaque.
        assertEquals(0, Color.alpha(stored.getPixel(0, 0)));
        assertEquals(255, Color.alpha(stored.getPixel(180, 180)));
        Bitmap shown = ((BitmapDrawable) ((ImageView) home.findViewById(R.id.ivProfilePic)).getDrawable()).getBitmap();
        // The picture shown is the stored one, compared at the centre pixel.
        assertEquals(stored.getPixel(180, 180), shown.getPixel(180, 180));
    }

    @Test
    public void placesAddedAreListedANewOneOpensTheEditFormAnAddedOneItsDetails() throws Exception {
        FirebaseUser user = signedInUser("Jo Hart");
        // STATUS_NEW shows as In queue and STATUS_PASSED as Added, and the expected row order puts
        // key -Ka first.
        addedPlace(user.getUid(), "-Ka", "Caffè Molo", Place2.STATUS_NEW);
        addedPlace(user.getUid(), "-Kb", "Focacceria San Luca", Place2.STATUS_PASSED);
        HomeActivity home = launch().get();
        tapHeader(home);
        home.findViewById(R.id.profilePlacesAddedLayout).performClick();
        Intent list = nextScreen(home);
        PlacesAddedListActivity places = Robolectric.buildActivity(PlacesAddedListActivity.class, list).setup().get();
        // The idle lets the database read finish and fill the list.
        shadowOf(Looper.getMainLooper()).idle();

        ListView rows = places.findViewById(android.R.id.list);
        assertEquals(2, rows.getAdapter().getCount());
        View first = rows.getAdapter().getView(0, null, rows);
        assertEquals("Caffè Molo", text(first, R.id.placeAddedListItemName));
        assertEquals("In queue", text(first, R.id.placeAddedListItemStatus));
        assertEquals("Added", text(rows.getAdapter().getView(1, null, rows), R.id.placeAddedListItemStatus));
        assertEquals(View.VISIBLE, places.findViewById(R.id.placesAddedFAB).getVisibility());

        // A place still in queue opens the edit form for a result, carrying its key, address and
        // coordinates.
        shadowOf(rows).performItemClick(0);
        Intent edit = shadowOf(places).getNextStartedActivityForResult().intent;
        assertEquals(AddPlaceActivity.class.getName(), edit.getComponent().getClassName());
        assertTrue(edit.getBooleanExtra("isFromAddedPlaces", false));
        assertEquals("-Ka", edit.getStringExtra("objectId"));
        assertEquals("Via San Luca 12, Genova", edit.getStringExtra("address"));
        assertEquals(44.4072, edit.getDoubleExtra("latitude", 0), 1e-9);

        // An added place opens its details with a plain start, using the stored place id as the
        // reference.
        shadowOf(rows).performItemClick(1);
        Intent details = shadowOf(places).getNextStartedActivity();
        assertEquals(PlaceDetailsActivity.class.getName(), details.getComponent().getClassName());
        Bundle bundle = details.getBundleExtra("bundle");
        assertEquals("Focacceria San Luca", bundle.getString("place_name"));
        assertEquals("ChIJaDxf-1CtLG1g7tA4CcwbmlG", bundle.getString("reference"));
        assertEquals("8.9338", bundle.getString("longitude"));
    }
}
