/*
 * Opens the login screen inside HomeActivity from its drawer header, types into the fields and
 * clicks buttons, then checks toasts, the current Firebase user, records in the Firebase database,
 * and whether home has switched to the profile fragment. Facebook login is driven by capturing the
 * intent aimed at FacebookActivity and returning a result built by FacebookLoginScreen.
 * ShadowGraphRequest lets the SDK's Graph calls run on the JVM. open, signedIn and click are
 * package-visible and reused by SignupActivityTest.
 */
package com.EvmeBex.WAMLibrary.ui.feature.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import app.EvmeBex.WorldAroundMe.MainLooper;
import app.EvmeBex.WorldAroundMe.R;

import com.EvmeBex.WAMLibrary.ui.feature.explore.HomeActivity;
import com.EvmeBex.WAMLibrary.ui.feature.explore.HomeActivityTest;
import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.ShadowGraphRequest;
import com.facebook.login.FacebookLoginScreen;
import com.facebook.login.LoginManager;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

/**
 * Logging in from LoginFragment, opened from the home screen's drawer header: e-mail and password,
 * the forgotten-password mail, Facebook from its login screen's result on, and Google's hand-off.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGraphRequest.class, instrumentedPackages = "com.facebook")
public class LoginFragmentTest {

    /**
     * The current Facebook token and profile are process-wide, so logging out after each test
     * keeps one test's login from carrying into the next.
     */
    @After
    public void logOutOfFacebook() {
        LoginManager.getInstance().logOut();
    }

    /** The login screen, opened from the home screen's drawer header. */
    static HomeActivity open() {
        // Launches home and taps the drawer header, which shows the login screen.
        HomeActivity home = HomeActivityTest.launch().get();
        HomeActivityTest.tapHeader(home);
        // the user has tapped the e-mail field
        shadowOf(home).setCurrentFocus(home.findViewById(R.id.etLoginUsername));
        // Drops intents started while launching, so the next getNextStartedActivity returns the
        // one from the test's own click.
        shadowOf(home).clearNextStartedActivities();
        return home;
    }

    /** The home screen heard of the sign-in: it shows the profile instead of the login screen. */
    static boolean signedIn(HomeActivity home) {
        // Signed in means the fragment tagged "profileFragmentTag" is shown.
        return HomeActivityTest.shown(home, "profileFragmentTag");
    }

    /**
     * Idling after the click lets posted work and async results reach the screen before the test
     * checks it.
     */
    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity activity, int id, String text) {
        EditText field = (EditText) activity.findViewById(id);
        field.setText(text);
    }

    /**
     * Opens the forgot-password dialog, enters the address, confirms and idles so the resulting
     * toast is shown.
     */
    private static void requestPasswordReset(HomeActivity host, String email) {
        click(host, R.id.tvLoginForgotPassword);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.forgotPasswordDialogEditText)).setText(email);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void logsInWithTheRightPasswordOnly() {
        HomeActivityTest.signedInUser("Jo Hart");
        // The account exists but nobody is signed in, so the login screen starts with no current
        // user.
        FirebaseAuth.getInstance().signOut();
        HomeActivity host = open();

        type(host, R.id.etLoginUsername, "jo.hart@example.com");
        type(host, R.id.etLoginPassword, "wrong-horse");
        // A wrong password shows a toast and leaves no user; home still shows the login screen.
        click(host, R.id.bLoginLogin);
        assertEquals("Wrong e-mail or password", ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertFalse(signedIn(host));

        // Only the password changes; the address typed earlier is still in its field.
        type(host, R.id.etLoginPassword, "correct-horse");
        click(host, R.id.bLoginLogin);
        assertEquals("jo.hart@example.com", FirebaseAuth.getInstance().getCurrentUser().getEmail());
        assertTrue(signedIn(host));
        // After a successful login the address field is cleared.
        assertEquals("", ((EditText) host.findViewById(R.id.etLoginUsername)).getText().toString());
    }

    @Test
    public void aPasswordResetMailGoesOnlyToAKnownWellFormedAddress() {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("jo.hart@example.com", "correct-horse");
        FirebaseAuth.getInstance().signOut();
        HomeActivity host = open();

        // An address without a dotted domain is rejected with a toast.
        requestPasswordReset(host, "jo.hart@example");
        assertEquals("Invalid e-mail address", ShadowToast.getTextOfLatestToast());
        requestPasswordReset(host, "nobody@example.com");
        // The unknown address adds no toast, so the count stays at the one from the malformed
        // address.
        assertEquals(1, ShadowToast.shownToastCount());
        requestPasswordReset(host, "jo.hart@example.com");
        assertEquals("We sent you an e-mail to reset your password", ShadowToast.getTextOfLatestToast());

        // sentEmails holds "TYPE:address" entries; only the known address got a mail.
        assertEquals(Collections.singletonList("PASSWORD_RESET:jo.hart@example.com"), FirebaseAuth.getInstance().sentEmails);
    }

    @Test
    public void facebookLoginSignsInAndSavesTheProfile() throws Exception {
        HomeActivity host = open();
        // The Facebook button starts FacebookActivity; the test captures that intent instead of
        // running the screen.
        click(host, R.id.bLoginFacebook);
        Intent loginScreen = shadowOf(host).getNextStartedActivity();
        assertEquals(FacebookActivity.class.getName(), loginScreen.getComponent().getClassName());

        // Tom logs in on Facebook's screen; the SDK keeps his profile and hands back his token.
        Profile.setCurrentProfile(new Profile("10210577391044388", "Tom", null, "Wright", "Tom Wright",
                Uri.parse("https://www.facebook.com/app_scoped_user_id/10210577391044388/")));
        // A token valid for one hour that grants email and public_profile.
        AccessToken token = new AccessToken("EAAFbTomWright0002", FacebookSdk.getApplicationId(), "10210577391044388",
                Arrays.asList("email", "public_profile"), null, null, new Date(System.currentTimeMillis() + 3600000), null);
        // Delivers a RESULT_OK result to the host as if FacebookActivity had returned, with the
        // token wrapped in a result for the captured request.
        shadowOf(host).receiveResult(loginScreen, Activity.RESULT_OK, FacebookLoginScreen.loggedIn(loginScreen, token));
        // Sign-in goes through several asynchronous steps, so the main looper runs until home
        // shows the profile.
        MainLooper.runUntil(() -> signedIn(host));

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        assertEquals(Collections.singletonList("facebook.com"), user.getProviders());
        // The profile record under users/{uid} keeps the same address as both email and
        // facebookEmail, and marks the login as facebook.
        DataSnapshot profile = FirebaseDatabase.getInstance().snapshot("users/" + user.getUid());
        assertEquals("tom.wright@example.com", profile.child("email").getValue());
        assertEquals("tom.wright@example.com", profile.child("facebookEmail").getValue());
        assertEquals("Tom Wright", profile.child("displayName").getValue());
        assertEquals("facebook", profile.child("primaryLogin").getValue());
        assertEquals("paid", profile.child("appType").getValue());
    }

    @Test
    public void aFacebookAccountWithoutEmailIsNotSignedIn() throws Exception {
        HomeActivity host = open();
        click(host, R.id.bLoginFacebook);
        Intent loginScreen = shadowOf(host).getNextStartedActivity();
        // The fifth argument lists email as declined, so this account gives no address.
        AccessToken token = new AccessToken("EAAFbNoEmailLena0003", FacebookSdk.getApplicationId(), "10208813350177125",
                Arrays.asList("public_profile"), Arrays.asList("email"), null, new Date(System.currentTimeMillis() + 3600000), null);
        shadowOf(host).receiveResult(loginScreen, Activity.RESULT_OK, FacebookLoginScreen.loggedIn(loginScreen, token));
        // Runs the looper until exactly one toast has been shown.
        MainLooper.runUntil(() -> ShadowToast.shownToastCount() == 1);

        assertEquals("Something went wrong, please try again", ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertFalse(signedIn(host));
    }

    @Test
    public void withoutPlayServicesGoogleSignInShowsPlayServicesDialogInstead() {
        HomeActivity host = open();
        // Under the test runtime, the Google button shows a dialog and starts no activity.
        click(host, R.id.bLoginGoogle);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(host).getNextStartedActivity());
    }
}
