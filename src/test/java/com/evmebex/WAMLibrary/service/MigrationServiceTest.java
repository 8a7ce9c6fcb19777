/*
 * Checks MigrationService end to end under Robolectric. Each test makes a legacy Parse user
 * current from a session token, starts the service and waits until it stops itself. It then reads
 * the outcome from FirebaseAuth, ParseUser, the app's files directory and the database. The static
 * MigrationService.GOOGLE_ID_TOKEN is the one input shared between tests: a test sets it before
 * runService when it wants a Google sign-in, and it is cleared after every test.
 */
package com.EvmeBex.WAMLibrary.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Base64;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;
import com.parse.ParseUser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Collections;

import app.EvmeBex.WorldAroundMe.MainLooper;
import bolts.Task;

/**
 * The move of a legacy Parse user (signed in on the Parse stand-in server) to Firebase, as the home
 * screen starts it: custom token from the token service, Firebase sign-in, profile, credential link,
 * Parse log-out and the copy of the Parse-hosted profile picture.
 */
@RunWith(RobolectricTestRunner.class)
public class MigrationServiceTest {

    /**
     * Without this reset, a token set by one test would still be there when the next test starts
     * the service.
     */
    @After
    public void forgetGoogleToken() {
        MigrationService.GOOGLE_ID_TOKEN = null;
    }

    /** Signs the legacy user of this session in, as an older version of the app left it. */
    private static ParseUser legacyUser(String sessionToken) throws InterruptedException {
        // becomeInBackground only schedules the sign-in; runUntil keeps the main looper going
        // until the task completes, so getResult is never read early.
        Task<ParseUser> become = ParseUser.becomeInBackground(sessionToken);
        MainLooper.runUntil(become::isCompleted);
        return become.getResult();
    }

    private static MigrationService runService() throws InterruptedException {
        // The service gets an empty Intent and start id 1; the method returns only once the shadow
        // reports stopSelf, so every assertion sees the finished migration.
        MigrationService service = Robolectric.buildService(MigrationService.class, new Intent())
                .create().startCommand(0, 1).get();
        MainLooper.runUntil(() -> shadowOf(service).isStoppedBySelf());
        return service;
    }

    @Test
    public void movesAGoogleUsersAccountNameAndPictureAndLogsOutOfParse() throws Exception {
        ParseUser parseUser = legacyUser("r:4c1f0e9a7b2d4e6f8a0b1c2d3e4f5a6b");
        // The migrated Firebase account is expected to keep the Parse objectId as its uid.
        String uid = parseUser.getObjectId();
        // what the home screen hands over after a silent Google sign-in
        String payload = "{\"sub\":\"104729583017264819350\",\"email\":\"ana.lee@example.com\",\"name\":\"Ana Lee\"}";
        // A three-part token whose middle part is the JSON payload in URL-safe Base64 with no
        // padding or line breaks; the outer parts are fixed strings.
        MigrationService.GOOGLE_ID_TOKEN = "eyJhbGciOiJSUzI1NiJ9." + Base64.encodeToString(payload.getBytes("UTF-8"),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING) + ".c2lnbmF0dXJl";

        runService();

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        assertEquals(uid, user.getUid());
        assertEquals("ana.lee@example.com", user.getEmail());
        assertEquals("Ana Lee", user.getDisplayName());
        // google.com as the only provider shows the Google credential was linked to the new
        // account.
        assertEquals(Collections.singletonList("google.com"), user.getProviders());
        assertNull(ParseUser.getCurrentUser());
        // The picture copied from Parse is looked for as a file under the app's files directory; a
        // nonzero length shows bytes were written.
        File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "firebase-storage/users/" + uid + "/profilePicture.png");
        assertTrue(picture.length() > 0);
        assertEquals("https://firebasestorage.googleapis.com/v0/b/app.EvmeBex.WorldAroundMe/o/users%2F" + uid
                + "%2FprofilePicture.png?alt=media", FirebaseDatabase.getInstance().snapshot("users/" + uid + "/profilePictureUrl").getValue());
    }

    @Test
    public void anEmailTakenInFirebaseUndoesTheNewAccountAndKeepsTheParseSession() throws Exception {
        // An account made and signed out beforehand, so no Firebase user is current when the
        // service runs.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("marco.rossi@example.com", "another-password");
        FirebaseAuth.getInstance().signOut();
        ParseUser parseUser = legacyUser("r:9d8c7b6a5f4e3d2c1b0a9f8e7d6c5b4a");

        runService();

        // Only the account made above is left, and its uid is not the Parse objectId, so the
        // account the service created was removed.
        assertEquals(1, FirebaseAuth.getInstance().accounts.size());
        assertFalse(parseUser.getObjectId().equals(FirebaseAuth.getInstance().accounts.get(0).getUid()));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(parseUser.getObjectId(), ParseUser.getCurrentUser().getObjectId());
    }
}
