/*
 * Opens PrefsActivity through Robolectric and drives its PreferenceFragment by tapping list rows
 * as a user would, then checks effects beyond the screen. These are the unit the distance
 * formatter uses, the rows of the recent-search provider, the intents started for the licences
 * screen and the links, and sign-out from Firebase and Facebook followed by the result handed back
 * on Up. open stores the activity in a field that nextViewedUri and the assertions read, so each
 * test calls open before tapping.
 */
package com.EvmeBex.WAMLibrary.ui.feature.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.provider.SearchRecentSuggestions;
import android.support.v7.app.AlertDialog;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.EvmeBex.WorldAroundMe.R;

import com.EvmeBex.WAMLibrary.data.provider.WamSuggestionsProvider;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.Date;

import unnamed.DistanceFormatter;

/**
 * The settings screen as the drawer opens it: PrefsActivity hosting PreferencesFragment.
 */
@RunWith(RobolectricTestRunner.class)
public class PrefsActivityTest {

    /**
     * Set by open; the started intents, the result code and the finishing state are all read from
     * it.
     */
    private PrefsActivity activity;

    /**
     * Idling the main looper after setup lets pending main-thread work such as a fragment commit
     * run, so the fragment is found in android.R.id.content.
     */
    private PreferenceFragment open() {
        activity = Robolectric.buildActivity(PrefsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Taps the row of the preference with this key, as a user does. */
    private void tap(PreferenceFragment fragment, String key) {
        // A PreferenceFragment lists its preferences in the ListView with id android.R.id.list,
        // and each adapter item is a Preference.
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        // Scans rows in order and clicks the first whose key matches, then idles so any dialog or
        // started activity exists before the caller looks. A key with no row fails with "no row
        // <key>" instead of passing quietly.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (key.equals(((Preference) adapter.getItem(i)).getKey())) {
                list.performItemClick(null, i, adapter.getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row " + key);
    }

    /**
     * Each call consumes one started intent, so calls must pair one for one with taps; it asserts
     * ACTION_VIEW before returning the intent's data URI.
     */
    private Uri nextViewedUri() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getData();
    }

    @Test
    public void showsTheSettingsAndAChosenDistanceUnitIsWhatTheFormatterReads() {
        PreferenceFragment fragment = open();

        TextView title = (TextView) activity.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_title);
        assertEquals("Settings", title.getText().toString());
        // findPreference returns null when the row is absent, and logOut is absent while no user
        // is signed in.
        assertNull("nobody is signed in", fragment.findPreference("logOut"));
        // With the default unit, 1609 m formats as "1.6 km".
        assertEquals("1.6 km", DistanceFormatter.formatDistance(activity, 1609));

        tap(fragment, "prefDistanceUnit");
        // Picks the second entry of the unit dialog; afterwards 1609 m formats as "1,760 yd",
        // since 1609 / 0.9144 is about 1759.6, rounded to 1,760.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("1,760 yd", DistanceFormatter.formatDistance(activity, 1609));
    }

    @Test
    public void clearingTheSearchHistoryRemovesTheSavedSuggestions() throws Exception {
        SearchRecentSuggestions suggestions = new SearchRecentSuggestions(
                RuntimeEnvironment.getApplication(), WamSuggestionsProvider.AUTHORITY, WamSuggestionsProvider.MODE);
        suggestions.saveRecentQuery("pizza", null);
        suggestions.saveRecentQuery("museum", null);
        Uri uri = Uri.parse("content://" + WamSuggestionsProvider.AUTHORITY + "/suggestions");
        // SearchRecentSuggestions saves on a background thread, so this polls the provider for up
        // to 5 seconds, every 20 ms, until both queries are in.
        long end = System.currentTimeMillis() + 5000;
        while (count(uri) < 2 && System.currentTimeMillis() < end) Thread.sleep(20);
        assertEquals(2, count(uri));
        PreferenceFragment fragment = open();

        tap(fragment, "search_history");
        // The history row asks for confirmation first; only the positive button clears the
        // provider.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, count(uri));
    }

    /**
     * Counts the provider's rows through the content resolver; try-with-resources closes the
     * cursor.
     */
    private int count(Uri uri) {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(uri, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void theLicencesOpenTheirScreenAndTheLinksViewTheirAddresses() {
        PreferenceFragment fragment = open();

        tap(fragment, "openSource");
        Intent licences = shadowOf(activity).getNextStartedActivity();
        // The captured licences intent is built into its own activity to check its text and title.
        OpenSourceLicencesActivity licencesScreen = Robolectric.buildActivity(OpenSourceLicencesActivity.class, licences).setup().get();
        assertTrue(shadowOf(licencesScreen.getWindow().getDecorView()).innerText().contains("Apache License 2.0"));
        TextView title = (TextView) licencesScreen.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_title);
        assertEquals("Open-source licences", title.getText().toString());

        // Each link row starts a view intent for its address, checked in the order of the taps.
        tap(fragment, "privacyPolicy");
        assertEquals("http://app.example/legal/privacy/", nextViewedUri().toString());
        tap(fragment, "eula");
        assertEquals("http://app.example/legal/terms-of-service/", nextViewedUri().toString());
        tap(fragment, "facebook");
        assertEquals("https://www.facebook.com/YOUR_FACEBOOK_PAGE_ID", nextViewedUri().toString());
        tap(fragment, "twitter");
        assertEquals("twitter://user?screen_name=example_account", nextViewedUri().toString());
        tap(fragment, "googleplus");
        assertEquals("https://plus.google.com/YOUR_GOOGLE_PLUS_ID/posts", nextViewedUri().toString());
        tap(fragment, "instagram");
        assertEquals("http://instagram.com/example_account", nextViewedUri().toString());
    }

    @Test
    public void logOutSignsOutOfFirebaseAndFacebookAndBackReturnsOkToTheHomeScreen() {
        // A Firebase user and a Facebook token valid for one hour (3600000 ms) exist before the
        // screen opens, so the logOut row is shown.
        FirebaseAuth.getInstance().signInWithCredential(FacebookAuthProvider.getCredential("facebook-token"));
        AccessToken.setCurrentAccessToken(new AccessToken("facebook-token", FacebookSdk.getApplicationId(), "10", Collections.<String>emptyList(),
                null, null, new Date(System.currentTimeMillis() + 3600000), null));
        PreferenceFragment fragment = open();
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());

        // One tap clears both the Firebase user and the current Facebook token.
        tap(fragment, "logOut");
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(AccessToken.getCurrentAccessToken());
        // The item is still shown; a second tap signs nobody out and keeps the result.
        tap(fragment, "logOut");

        // Up finishes the screen with RESULT_OK. The extra is read with default true, so the last
        // assertion also fails if isGoogleLogin is missing rather than false.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertFalse(shadowOf(activity).getResultIntent().getBooleanExtra("isGoogleLogin", true));
    }
}
