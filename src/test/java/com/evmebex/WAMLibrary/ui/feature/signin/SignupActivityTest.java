/*
 * Reaches SignupActivity as a user does: it opens the login screen through LoginFragmentTest.open,
 * taps the "New user" link and builds the activity from the captured intent. Tests fill all five
 * fields through submit and check the Firebase account, the users records, the stored photo file,
 * sent mails, toasts and animations on rejected fields. The success test also returns the signup's
 * result to home to see the login screen react, which is why host and signupIntent are kept in
 * fields.
 */
package com.EvmeBex.WAMLibrary.ui.feature.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import app.EvmeBex.WorldAroundMe.MainLooper;
import app.EvmeBex.WorldAroundMe.R;

import com.EvmeBex.WAMLibrary.ui.feature.explore.HomeActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Collections;

/**
 * Signing up from the login screen's "New user" link: SignupActivity creates the account, the
 * profile record and the profile photo, then hands back to the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SignupActivityTest {

    /**
     * Set by open, so a test can hand the signup's result back to this host with the intent that
     * started it.
     */
    private HomeActivity host;
    private Intent signupIntent;

    private SignupActivity open() {
        host = LoginFragmentTest.open();
        LoginFragmentTest.click(host, R.id.tvLoginNewUser);
        signupIntent = shadowOf(host).getNextStartedActivity();
        // Built from the captured intent, so it receives the extras the login screen set.
        return Robolectric.buildActivity(SignupActivity.class, signupIntent).setup().get();
    }

    /**
     * Sets all five fields on every call, so each call replaces the previous input; the click then
     * idles the main looper.
     */
    private static void submit(SignupActivity signup, String firstName, String lastName, String email,
                               String password, String confirmPassword) {
        ((EditText) signup.findViewById(R.id.etSignupFirstName)).setText(firstName);
        ((EditText) signup.findViewById(R.id.etSignupLastName)).setText(lastName);
        ((EditText) signup.findViewById(R.id.etSignupEmail)).setText(email);
        ((EditText) signup.findViewById(R.id.etSignupPassword)).setText(password);
        ((EditText) signup.findViewById(R.id.etSignupConfirmPassword)).setText(confirmPassword);
        LoginFragmentTest.click(signup, R.id.tvSignupSubmit);
    }

    @Test
    public void signsUpWithAPhotoAndReturnsToTheLoginScreenSignedIn() throws Exception {
        SignupActivity signup = open();
        // Tapping the picture starts a chooser; the target intent inside it, under EXTRA_INTENT,
        // is ACTION_GET_CONTENT.
        LoginFragmentTest.click(signup, R.id.ivSignupProfilePic);
        Intent picker = shadowOf(signup).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) picker.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // The picked image is an 800x600 solid-colour PNG in the cache directory; PNG is lossless,
        // so the quality of 100 has no effect.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(30, 120, 200));
        try (OutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Returns the file's URI as the picker's result.
        shadowOf(signup).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ImageView profilePicture = (ImageView) signup.findViewById(R.id.ivSignupProfilePic);
        // The image is loaded asynchronously, so the test waits for the drawable before
        // submitting.
        MainLooper.runUntil(() -> profilePicture.getDrawable() != null);

        submit(signup, "Ana", "Lee", "ana.lee@example.com", "tulips-in-may", "tulips-in-may");
        // Finishing marks that account, records and upload are done.
        MainLooper.runUntil(signup::isFinishing);

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        assertEquals("ana.lee@example.com", user.getEmail());
        assertEquals("Ana Lee", user.getDisplayName());
        DataSnapshot profile = FirebaseDatabase.getInstance().snapshot("users/" + user.getUid());
        assertEquals("Ana", profile.child("givenName").getValue());
        assertEquals("email", profile.child("primaryLogin").getValue());
        assertEquals("paid", profile.child("appType").getValue());
        // The photo file lands under files/firebase-storage/users/{uid}. The record stores a
        // download URL in which the path's slashes are encoded as %2F.
        File stored = new File(RuntimeEnvironment.getApplication().getFilesDir(), "firebase-storage/users/" + user.getUid() + "/profilePicture.png");
        assertTrue(stored.length() > 0);
        assertEquals("https://firebasestorage.googleapis.com/v0/b/app.EvmeBex.WorldAroundMe/o/users%2F" + user.getUid()
                + "%2FprofilePicture.png?alt=media", profile.child("profilePictureUrl").getValue());
        // Exactly one verification mail, to the new address.
        assertEquals(Collections.singletonList("VERIFY_EMAIL:ana.lee@example.com"), FirebaseAuth.getInstance().sentEmails);

        // Passes the signup's result code and intent to home as its activity result; after idling,
        // home shows the profile.
        shadowOf(host).receiveResult(signupIntent, shadowOf(signup).getResultCode(), shadowOf(signup).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(LoginFragmentTest.signedIn(host));
    }

    @Test
    public void anEmptyMalformedOrTakenFieldIsShownAndNothingIsCreated() {
        // An existing account for the taken-address case; the users node is read first so it can
        // be compared unchanged at the end.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("taken@example.com", "tulips-in-may");
        FirebaseAuth.getInstance().signOut();
        Object users = FirebaseDatabase.getInstance().snapshot("users").getValue();
        SignupActivity signup = open();

        // Each submit changes one thing from a valid form: an empty first name, an address without
        // a dotted domain, the 6-character "tulips" below the 8 minimum, a mismatched
        // confirmation, then a taken address.
        submit(signup, "", "Lee", "ana.lee@example.com", "tulips-in-may", "tulips-in-may");
        assertEquals("All fields are required", ShadowToast.getTextOfLatestToast());
        // A non-empty animation list shows that the offending field was animated.
        assertFalse(shadowOf((View) signup.findViewById(R.id.etSignupFirstName)).getAnimations().isEmpty());
        submit(signup, "Ana", "Lee", "ana.lee@example", "tulips-in-may", "tulips-in-may");
        assertEquals("Invalid e-mail address", ShadowToast.getTextOfLatestToast());
        assertFalse(shadowOf((View) signup.findViewById(R.id.etSignupEmail)).getAnimations().isEmpty());
        submit(signup, "Ana", "Lee", "ana.lee@example.com", "tulips", "tulips");
        assertEquals("The password needs at least 8 characters", ShadowToast.getTextOfLatestToast());
        submit(signup, "Ana", "Lee", "ana.lee@example.com", "tulips-in-may", "tulips-in-june");
        assertEquals("The passwords don't match", ShadowToast.getTextOfLatestToast());
        submit(signup, "Ana", "Lee", "taken@example.com", "tulips-in-may", "tulips-in-may");
        assertEquals("This e-mail is already registered", ShadowToast.getTextOfLatestToast());

        // Still only the pre-existing account, the users node unchanged and the screen still open.
        assertEquals(1, FirebaseAuth.getInstance().accounts.size());
        assertEquals(users, FirebaseDatabase.getInstance().snapshot("users").getValue());
        assertFalse(signup.isFinishing());
    }
}
