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
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import app.EvmeBex.WorldAroundMe.MainLooper;
import app.EvmeBex.WorldAroundMe.R;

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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

/**
 * Logging in from LoginFragment, hosted as the home screen hosts it (until that screen is built):
 * e-mail and password, the forgotten-password mail, Facebook from its login screen's result on,
 * and Google's hand-off.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGraphRequest.class, instrumentedPackages = "com.facebook")
public class LoginFragmentTest {

    /** Stands for the home screen: shows the fragment and hears of sign-ins. */
    public static class Host extends FragmentActivity implements LoginFragment.SignInListener {
        int logins;
        boolean googleSignInRequested;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new LoginFragment()).commitNow();
        }

        @Override
        public void onLoginSuccess() {
            logins++;
        }

        @Override
        public void onGoogleSignInRequested() {
            googleSignInRequested = true;
        }
    }

    @After
    public void logOutOfFacebook() {
        LoginManager.getInstance().logOut();
    }

    static Host open() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // the user has tapped the e-mail field
        shadowOf(host).setCurrentFocus(host.findViewById(R.id.etLoginUsername));
        return host;
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity activity, int id, String text) {
        EditText field = (EditText) activity.findViewById(id);
        field.setText(text);
    }

    private static void requestPasswordReset(Host host, String email) {
        click(host, R.id.tvLoginForgotPassword);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.forgotPasswordDialogEditText)).setText(email);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void logsInWithTheRightPasswordOnly() {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("jo.hart@example.com", "correct-horse");
        FirebaseAuth.getInstance().signOut();
        Host host = open();

        type(host, R.id.etLoginUsername, "jo.hart@example.com");
        type(host, R.id.etLoginPassword, "wrong-horse");
        click(host, R.id.bLoginLogin);
        assertEquals("Wrong e-mail or password", ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(0, host.logins);

        type(host, R.id.etLoginPassword, "correct-horse");
        click(host, R.id.bLoginLogin);
        assertEquals("jo.hart@example.com", FirebaseAuth.getInstance().getCurrentUser().getEmail());
        assertEquals(1, host.logins);
        assertEquals("", ((EditText) host.findViewById(R.id.etLoginUsername)).getText().toString());
    }

    @Test
    public void aPasswordResetMailGoesOnlyToAKnownWellFormedAddress() {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("jo.hart@example.com", "correct-horse");
        FirebaseAuth.getInstance().signOut();
        Host host = open();

        requestPasswordReset(host, "jo.hart@example");
        assertEquals("Invalid e-mail address", ShadowToast.getTextOfLatestToast());
        requestPasswordReset(host, "nobody@example.com");
        assertEquals(1, ShadowToast.shownToastCount());
        requestPasswordReset(host, "jo.hart@example.com");
        assertEquals("We sent you an e-mail to reset your password", ShadowToast.getTextOfLatestToast());

        assertEquals(Collections.singletonList("PASSWORD_RESET:jo.hart@example.com"), FirebaseAuth.getInstance().sentEmails);
    }

    @Test
    public void facebookLoginSignsInAndSavesTheProfile() throws Exception {
        Host host = open();
        click(host, R.id.bLoginFacebook);
        Intent loginScreen = shadowOf(host).getNextStartedActivity();
        assertEquals(FacebookActivity.class.getName(), loginScreen.getComponent().getClassName());

        // Tom logs in on Facebook's screen; the SDK keeps his profile and hands back his token.
        Profile.setCurrentProfile(new Profile("10210577391044388", "Tom", null, "Wright", "Tom Wright",
                Uri.parse("https://www.facebook.com/app_scoped_user_id/10210577391044388/")));
        AccessToken token = new AccessToken("EAAFbTomWright0002", FacebookSdk.getApplicationId(), "10210577391044388",
                Arrays.asList("email", "public_profile"), null, null, new Date(System.currentTimeMillis() + 3600000), null, null);
        shadowOf(host).receiveResult(loginScreen, Activity.RESULT_OK, FacebookLoginScreen.loggedIn(loginScreen, token));
        MainLooper.runUntil(() -> host.logins == 1);

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        assertEquals(Collections.singletonList("facebook.com"), user.getProviders());
        DataSnapshot profile = FirebaseDatabase.getInstance().snapshot("users/" + user.getUid());
        assertEquals("tom.wright@example.com", profile.child("email").getValue());
        assertEquals("tom.wright@example.com", profile.child("facebookEmail").getValue());
        assertEquals("Tom Wright", profile.child("displayName").getValue());
        assertEquals("facebook", profile.child("primaryLogin").getValue());
        assertEquals("paid", profile.child("appType").getValue());
    }

    @Test
    public void aFacebookAccountWithoutEmailIsNotSignedIn() throws Exception {
        Host host = open();
        click(host, R.id.bLoginFacebook);
        Intent loginScreen = shadowOf(host).getNextStartedActivity();
        AccessToken token = new AccessToken("EAAFbNoEmailLena0003", FacebookSdk.getApplicationId(), "10208813350177125",
                Arrays.asList("public_profile"), Arrays.asList("email"), null, new Date(System.currentTimeMillis() + 3600000), null, null);
        shadowOf(host).receiveResult(loginScreen, Activity.RESULT_OK, FacebookLoginScreen.loggedIn(loginScreen, token));
        MainLooper.runUntil(() -> ShadowToast.shownToastCount() == 1);

        assertEquals("Something went wrong, please try again", ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(0, host.logins);
    }

    @Test
    public void withoutPlayServicesGoogleSignInShowsPlayServicesDialogInstead() {
        Host host = open();
        click(host, R.id.bLoginGoogle);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(host.googleSignInRequested);
    }
}
