/*
 * Drives HomeActivity under Robolectric, started as the launcher starts it, and checks what the
 * user sees and which screen or service it starts next. The tests cover the category grid and
 * drawer, the location dialogs, category, typed and spoken searches, the share, rate and upgrade
 * links, sign-in and Parse-to-Firebase migration, and the Genoa events row. Several static helpers
 * here are shared with HomeSearch. Most of them assume that launch has already brought the
 * activity to resumed and idled the main looper. The teardown resets static fields that outlive
 * each activity.
 */
package com.EvmeBex.WAMLibrary.ui.feature.explore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import app.EvmeBex.WorldAroundMe.MainLooper;
import app.EvmeBex.WorldAroundMe.R;

import com.EvmeBex.WAMLibrary.data.provider.WamSuggestionsProvider;
import com.EvmeBex.WAMLibrary.service.MigrationService;
import com.EvmeBex.WAMLibrary.ui.feature.addpublicplace.AddPlaceActivity;
import com.EvmeBex.WAMLibrary.ui.feature.eventsexplore.GenoaEvents;
import com.EvmeBex.WAMLibrary.ui.feature.eventsexplore.ListActivity;
import com.EvmeBex.WAMLibrary.ui.feature.help.HelpActivity;
import com.EvmeBex.WAMLibrary.ui.feature.preferences.PrefsActivity;
import com.EvmeBex.WAMLibrary.ui.feature.profile.PlacesAddedListActivity;
import com.EvmeBex.WAMLibrary.ui.feature.signin.SignupActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import bolts.Task;
import unnamed.EventsCache;
import unnamed.LastLocation;
import unnamed.Place;
import unnamed.PlacesCache;
import unnamed.UserProfile;

/**
 * The home screen, opened as the launcher opens it, on a device whose location comes from its
 * LocationManager (no Google Play services, unless a test installs them).
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * This field serves the instance helpers; the static helpers look the application up
     * themselves because they run without a test instance.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Robolectric resets the Android environment between tests but not the app's static
        // fields. HomeSearch.clear() nulls the places response and the last location and empties
        // the request URL and query strings.
        HomeSearch.clear();
        // Empties the events cache that the Genoa events-row test fills.
        EventsCache.setEvents(new ArrayList<>());
        // A static field on the service keeps its value across tests unless it is reset here.
        MigrationService.GOOGLE_ID_TOKEN = null;
    }

    public static ActivityController<HomeActivity> launch() {
        // This is the launcher's MAIN/LAUNCHER intent. The component names the application package
        // app.EvmeBex.WorldAroundMe, while the activity class itself sits in the library package.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("app.EvmeBex.WorldAroundMe", HomeActivity.class.getName());
        // setup() runs create, start, postCreate, resume and visible, so the controller holds a
        // resumed, visible activity.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, launcher).setup();
        // Work that the activity posted while starting, such as the location dialog that later
        // tests read, runs here before any assertion.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** Location on (network and GPS) and allowed to the app. */
    static void locationOn() {
        Application app = RuntimeEnvironment.getApplication();
        // Only fine location is granted and only the network provider is switched on; the GPS
        // provider is left untouched.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    private static Location at(double latitude, double longitude) {
        // The fix is stamped with the current wall-clock time, so it reads as a fresh fix rather
        // than a stale one.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        return fix;
    }

    /** The device's GPS reports a fix near Genova Brignole. */
    static void fixNearBrignole() {
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(at(HomeSearch.LATITUDE, HomeSearch.LONGITUDE));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void preference(String key, String value) {
        // apply() writes to disk in the background but updates the in-memory preferences at once,
        // so the activity sees the value on its next read.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(key, value).apply();
    }

    static String text(View parent, int id) {
        // Throws ClassCastException if the id is not a TextView, and NullPointerException if the
        // parent has no view with that id.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void tapCategory(HomeActivity home, int row, int slot) {
        GridView grid = home.findViewById(R.id.homeGrid);
        // getChildAt counts only the rows the grid has laid out, so row is a position among
        // visible children; each slot id picks one sub-category in that row.
        grid.getChildAt(row).findViewById(slot).performClick();
    }

    /** A tap on a drawer item, whose action runs once the drawer has closed. */
    private static void drawer(HomeActivity home, int item) {
        NavigationView navigation = home.findViewById(R.id.navigation_view);
        navigation.getMenu().performIdentifierAction(item, 0);
        // idleFor advances the clock by 300 ms so that delayed posts run as well; a plain idle
        // would run only the work that is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static NavigationView navigation(HomeActivity home) {
        return home.findViewById(R.id.navigation_view);
    }

    public static void tapHeader(HomeActivity home) {
        navigation(home).getHeaderView(0).findViewById(R.id.drawerHeaderLayout).performClick();
        // The header click is also handled after a delay, so the clock is moved on in the same way
        // as for a drawer item.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    static SearchView searchField(HomeActivity home) {
        // The field is the action view of the toolbar's search menu item; the cast fails if the
        // menu inflates a different widget.
        return (SearchView) ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_search).getActionView();
    }

    static Intent nextScreen(HomeActivity home) throws InterruptedException {
        // Runs the main looper until the activity has asked to start something, because the start
        // may come from work handled later. Peeking leaves the intent in place, so the call below
        // removes and returns it.
        MainLooper.runUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        return shadowOf(home).getNextStartedActivity();
    }

    public static boolean shown(HomeActivity home, String tag) {
        Fragment fragment = home.getSupportFragmentManager().findFragmentByTag(tag);
        // Gives false both for a tag that was never added and for a fragment that is added but
        // hidden.
        return fragment != null && fragment.isVisible();
    }

    /** A store app that opens market: links. */
    private void installStore() {
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "Store";
        for (String link : new String[] {
                "market://details?id=app.EvmeBex.WorldAroundMe&referrer=utm_source%3Dapp%26utm_medium%3Drate",
                "market://details?id=app.EvmeBex.WorldAroundMe&referrer=utm_source%3DWAMLiteUpgrade"}) {
            // Registers the store only for these two exact market links, so startActivity resolves
            // them while any other link stays unresolved.
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_VIEW, Uri.parse(link)), store);
        }
    }

    public static FirebaseUser signedInUser(String name) {
        // The current user is read right after creation, without waiting on the returned task.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("jo.hart@example.com", "correct-horse");
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        Map<String, Object> profile = new HashMap<>();
        profile.put("email", "jo.hart@example.com");
        profile.put("displayName", name);
        profile.put("primaryLogin", "password");
        // The record at users/<uid> uses the keys that UserProfile exposes through getEmail,
        // getDisplayName and getPrimaryLogin in the Google sign-in test.
        FirebaseDatabase.getInstance().getReference("users/" + user.getUid()).setValue(profile);
        return user;
    }

    @Test
    public void startShowsCategoryGridDrawerAndHeader() {
        // No permission, provider or sign-in is set up, so the screen shows its default,
        // logged-out state.
        HomeActivity home = launch().get();

        assertEquals("World Around Me", home.getSupportActionBar().getTitle().toString());
        GridView grid = home.findViewById(R.id.homeGrid);
        // There are nine rows because no fix near Genoa has arrived; the events-row test shows ten
        // once one has.
        assertEquals(9, grid.getAdapter().getCount());
        View first = grid.getAdapter().getView(0, null, grid);
        assertEquals("Eat & drink", text(first, R.id.categoryName));
        assertEquals("Restaurant", text(first, R.id.category_name1));
        assertEquals("Cafe", text(first, R.id.category_name3));
        // The first row fills fewer than four slots, so the fourth is INVISIBLE and still keeps
        // its space in the row layout.
        assertEquals(View.INVISIBLE, first.findViewById(R.id.category4).getVisibility());
        View last = grid.getAdapter().getView(8, null, grid);
        assertEquals("Pray", text(last, R.id.categoryName));
        assertEquals("Temple", text(last, R.id.category_name4));

        // Explore is checked as the starting screen among the drawer's seven top-level items.
        assertTrue(navigation(home).getMenu().findItem(R.id.drawer_explore).isChecked());
        assertEquals(7, navigation(home).getMenu().size());
        assertEquals("Add a place", navigation(home).getMenu().findItem(R.id.drawer_addnewplace).getTitle().toString());
        View header = navigation(home).getHeaderView(0);
        assertEquals("Log in", text(header, R.id.drawerHeaderUsername));
    }

    private static String dialogTitle() {
        // Reads the title through the support library's alertTitle id, so this works only for
        // support AlertDialogs.
        return ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString();
    }

    @Test
    public void withLocationOffOrGpsOffTheStartAsksToTurnThemOnOnce() {
        // Neither provider is enabled yet, so this first launch takes the location-off branch.
        launch();
        assertEquals("Location is off", dialogTitle());

        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // With network on and GPS off, a second launch takes the GPS-off branch instead; the two
        // launches cover both dialogs.
        ActivityController<HomeActivity> controller = launch();
        AlertDialog gpsOff = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("GPS is off", dialogTitle());
        // The negative button answers the dialog, and that answer is what must stop it from
        // appearing again.
        gpsOff.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Answered: turning the device does not ask again.
        int dialogs = ShadowDialog.getShownDialogs().size();
        // recreate() destroys and rebuilds the activity as a configuration change does. An
        // unchanged dialog count afterwards means nothing was shown again.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void categoryTapSearchesPlacesNearTheUserAndOpensTheResultsViewOfTheSettings() throws Exception {
        locationOn();
        // Only the last-view key is set here, and prefPlaceResultsView stays unset until later, so
        // the results open in PlacesListActivity.
        preference("prefsLastView", "prefsLastViewList");
        ActivityController<HomeActivity> controller = launch();
        HomeActivity home = controller.get();
        // The fix is sent after launch so that the activity's listener is already registered when
        // the shadow delivers it.
        fixNearBrignole();

        // Row 0, slot 1 is Restaurant, as the start test shows, and it becomes the lowercase type
        // restaurant in the extra and in the request.
        tapCategory(home, 0, R.id.category1);
        Intent results = nextScreen(home);

        // The last view the user chose, as the settings leave it to that.
        assertEquals(PlacesListActivity.class.getName(), results.getComponent().getClassName());
        assertEquals("restaurant", results.getStringExtra("type"));
        assertTrue(LastLocation.lastRequestUrl.contains("type=restaurant"));
        assertTrue(LastLocation.lastRequestUrl.contains("rankby=distance"));
        // The fix's 44.4056 and 8.9463 appear in the request with the comma percent-encoded as
        // %2C.
        assertTrue(LastLocation.lastRequestUrl.contains("location=44.4056%2C8.9463"));
        // Three sample results come back, and the loop below requires each of them to carry the
        // restaurant type.
        assertEquals(3, PlacesCache.getResponse().getResults().size());
        for (Place place : PlacesCache.getResponse().getResults()) {
            assertTrue(place.getTypes().contains("restaurant"));
        }

        // Back from the results, with the AR view chosen in the settings meanwhile.
        preference("prefPlaceResultsView", "camera");
        // Pausing and resuming stands for the return from the results screen, after which the
        // camera setting is in effect.
        controller.pause().resume();
        // Row 1, slot 2 gives the atm type; with camera chosen, the results open in
        // PlacesARActivity.
        tapCategory(home, 1, R.id.category2);
        results = nextScreen(home);
        assertEquals(PlacesARActivity.class.getName(), results.getComponent().getClassName());
        assertEquals("atm", results.getStringExtra("type"));
        assertEquals("Bancomat Piazza Verdi", PlacesCache.getResponse().getResults().get(0).getName());
    }

    @Test
    public void aSubCategoryTapInTheAlternativeBlurredGridSearchesThatType() throws Exception {
        locationOn();
        HomeActivity home = launch().get();
        fixNearBrignole();
        HomeFragment blurred = new HomeFragment();
        // commitNow attaches the fragment synchronously, but its adapter fills later, so the test
        // waits until it holds nine rows.
        home.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, blurred).commitNow();
        GridView grid = blurred.getView().findViewById(R.id.homeGrid);
        MainLooper.runUntil(() -> grid.getAdapter().getCount() == 9);

        View eatAndDrink = grid.getAdapter().getView(0, null, grid);
        assertEquals("Cafe", text(eatAndDrink, R.id.subCategoryName3));
        // In this grid the sub-category labels take clicks themselves; the label Cafe maps to the
        // lowercase type cafe.
        eatAndDrink.findViewById(R.id.subCategoryName3).performClick();
        assertEquals("cafe", nextScreen(home).getStringExtra("type"));
    }

    @Test
    public void typedAndSpokenQueriesSearchByKeywordAndAreSavedAsRecentSearches() throws Exception {
        locationOn();
        preference("prefPlaceResultsView", "map");
        ActivityController<HomeActivity> controller = launch();
        HomeActivity home = controller.get();
        fixNearBrignole();
        SearchView search = searchField(home);

        // Typed: the search field submits, and Android hands the query back as a search.
        search.setQuery("Piazza Verdi", false);
        // setQuery with submit false only fills the field; the ACTION_SEARCH intent delivered
        // through newIntent is what starts the search.
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra("query", "Piazza Verdi"));
        Intent results = nextScreen(home);
        assertEquals(MapsActivity.class.getName(), results.getComponent().getClassName());
        assertEquals("search", results.getStringExtra("type"));
        // The saved query is wrapped in double quotes. The request carries the query as
        // keyword=Piazza%20Verdi, with the space encoded, and has no type parameter at all.
        assertEquals("\"Piazza Verdi\"", LastLocation.searchQuery);
        assertTrue(LastLocation.lastRequestUrl.contains("keyword=Piazza%20Verdi"));
        assertFalse(LastLocation.lastRequestUrl.contains("type="));
        assertEquals("Bancomat Piazza Verdi", PlacesCache.getResponse().getResults().get(0).getName());

        // Spoken: the recogniser's matches come back as a search with an empty field; one is picked.
        controller.pause().resume();
        // Emptying the field means the query can only come from the recogniser's EXTRA_RESULTS
        // list, not from the typed text.
        search.setQuery("", false);
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putStringArrayListExtra(
                RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("brignole", "bring only"))));
        Dialog matches = ShadowDialog.getLatestDialog();
        // Item 0 of the dialog's list is the first match, brignole, so the second match is never
        // searched.
        shadowOf((ListView) matches.findViewById(R.id.listView1)).performItemClick(0);
        nextScreen(home);
        assertEquals("\"brignole\"", LastLocation.searchQuery);
        assertTrue(LastLocation.lastRequestUrl.contains("keyword=brignole"));
        assertEquals("Stazione di Genova Brignole", PlacesCache.getResponse().getResults().get(0).getName());

        // The recent searches are read straight from the suggestions provider's content URI.
        Cursor saved = app.getContentResolver().query(
                Uri.parse("content://" + WamSuggestionsProvider.AUTHORITY + "/suggestions"),
                null, null, null, null);
        // getColumnIndex gives -1 if the provider has no query column, and the read then fails.
        // containsAll ignores both order and any older entries.
        ArrayList<String> queries = new ArrayList<>();
        while (saved.moveToNext()) queries.add(saved.getString(saved.getColumnIndex("query")));
        saved.close();
        assertTrue(queries.containsAll(Arrays.asList("Piazza Verdi", "brignole")));
    }

    @Test
    public void searchesThatCannotRunOrFindNothingSayWhy() throws Exception {
        ActivityController<HomeActivity> controller = launch();
        HomeActivity home = controller.get();
        SearchView search = searchField(home);

        // Location not allowed yet: the reason is shown, and nothing is searched.
        tapCategory(home, 0, R.id.category2);
        // The permission is still missing, so the tap only explains why, and the request URL stays
        // empty because nothing was built.
        assertEquals("Your location", dialogTitle());
        assertEquals("", LastLocation.lastRequestUrl);

        locationOn();
        // A full pause-to-resume cycle, so the activity notices the permission and provider that
        // were granted while it was stopped.
        controller.pause().stop().restart().start().resume();
        fixNearBrignole();
        // Drops any start recorded earlier, so the null check below concerns only this search.
        shadowOf(home).clearNextStartedActivities();
        search.setQuery("zzyzx", false);
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra("query", "zzyzx"));
        // An empty result gives a toast instead of a new screen, and the latest dialog must no
        // longer be showing.
        MainLooper.runUntil(() -> "Nothing found nearby".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(home).getNextStartedActivity());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        search.setQuery("ab", false);
        // "ab" has two characters, one fewer than the minimum, so the toast is checked right away
        // with no looper run.
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra("query", "ab"));
        assertEquals("Type at least 3 characters", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareRateUpgradeAndTheRateDialogOnBack() throws Exception {
        // The store is registered before launch, so both market links resolve when the drawer
        // items start them.
        installStore();
        HomeActivity home = launch().get();

        drawer(home, R.id.menu_share);
        // Share goes through a chooser that wraps an ACTION_SEND intent, and the text of that
        // intent contains the Play Store web link.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(
                "https://play.google.com/store/apps/details?id=app.EvmeBex.WorldAroundMe"));

        drawer(home, R.id.menu_rate);
        // The rate and upgrade links differ only in the referrer; the rate link's parameters are
        // encoded as utm_source%3Dapp%26utm_medium%3Drate.
        assertEquals("market://details?id=app.EvmeBex.WorldAroundMe&referrer=utm_source%3Dapp%26utm_medium%3Drate",
                shadowOf(home).getNextStartedActivity().getDataString());
        drawer(home, R.id.menu_upgrade);
        assertEquals("market://details?id=app.EvmeBex.WorldAroundMe&referrer=utm_source%3DWAMLiteUpgrade",
                shadowOf(home).getNextStartedActivity().getDataString());

        // The first back press asks for a rating instead of leaving; "Sure" opens the store.
        home.onBackPressed();
        // The dialog consumes the back press, so isFinishing stays false.
        AlertDialog feedback = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(home.isFinishing());
        // The positive button opens the same rate link as the drawer's rate item.
        feedback.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=app.EvmeBex.WorldAroundMe&referrer=utm_source%3Dapp%26utm_medium%3Drate",
                shadowOf(home).getNextStartedActivity().getDataString());
        // Never asked again: back leaves.
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void drawerItemsAndHeaderOpenTheirScreens() throws Exception {
        // Play services are installed and a user is signed in before launch, so the header shows
        // the stored name and email when the activity is created.
        HomeSearch.installPlayServices();
        signedInUser("Jo Hart");
        HomeActivity home = launch().get();
        View header = navigation(home).getHeaderView(0);
        assertEquals("Jo Hart", text(header, R.id.drawerHeaderUsername));
        assertEquals("jo.hart@example.com", text(header, R.id.drawerHeaderEmail));

        // The header tap swaps the explore fragment for the profile fragment, which is found by
        // tag, and retitles the action bar.
        tapHeader(home);
        assertTrue(shown(home, "profileFragmentTag"));
        assertFalse(shown(home, "exploreFragmentTag"));
        assertEquals("Profile", home.getSupportActionBar().getTitle().toString());
        home.findViewById(R.id.profilePlacesAddedLayout).performClick();
        assertEquals(PlacesAddedListActivity.class.getName(), nextScreen(home).getComponent().getClassName());

        // Explore returns as a fragment, while add-place and help each start their own activity.
        drawer(home, R.id.drawer_explore);
        assertTrue(shown(home, "exploreFragmentTag"));
        drawer(home, R.id.drawer_addnewplace);
        assertEquals(AddPlaceActivity.class.getName(), nextScreen(home).getComponent().getClassName());
        drawer(home, R.id.menu_help);
        assertEquals(HelpActivity.class.getName(), nextScreen(home).getComponent().getClassName());

        // Settings, where the user logs out: back on the home screen, the header says so.
        drawer(home, R.id.menu_settings);
        // The settings intent is kept so its result can be returned below, after the sign-out made
        // while settings are open.
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals(PrefsActivity.class.getName(), settings.getComponent().getClassName());
        FirebaseAuth.getInstance().signOut();
        shadowOf(home).receiveResult(settings, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        // The header view captured at the start now shows the logged-out text, so the header is
        // updated in place rather than replaced.
        assertEquals("Log in", text(header, R.id.drawerHeaderUsername));
        assertTrue(shown(home, "exploreFragmentTag"));

        // Signed out, adding a place asks for a login first; from there, a new user signs up.
        drawer(home, R.id.drawer_addnewplace);
        // Signed out, add-place shows the login fragment and a dialog; AddPlaceActivity is not
        // started, so no start is recorded.
        assertTrue(shown(home, "loginFragmentTag"));
        assertEquals("Log in first", dialogTitle());
        assertNull(shadowOf(home).getNextStartedActivity());
        home.findViewById(R.id.tvLoginNewUser).performClick();
        assertEquals(SignupActivity.class.getName(), nextScreen(home).getComponent().getClassName());
    }

    @Test
    public void googleSignInFromTheLoginScreenCreatesTheUserAndShowsTheProfile() throws Exception {
        HomeSearch.installPlayServices();
        HomeActivity home = launch().get();
        tapHeader(home);
        // The Google button starts the Play services sign-in activity, and its result is supplied
        // by hand below.
        home.findViewById(R.id.bLoginGoogle).performClick();
        Intent signIn = shadowOf(home).getNextStartedActivity();
        assertEquals(SignInHubActivity.class.getName(), signIn.getComponent().getClassName());

        // What Google's sign-in screen returns: the account with its ID token.
        String idToken = jwt("{\"sub\":\"110248495921238986420\",\"email\":\"lu.chen@example.com\",\"name\":\"Lu Chen\"}");
        // The account is built from JSON through the library's factory, and the token payload
        // repeats the account's subject, email and name. expirationTime is in seconds: current
        // millis divided by 1000, plus 3600, which is one hour ahead.
        GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"id\":\"110248495921238986420\",\"tokenId\":\""
                + idToken + "\",\"email\":\"lu.chen@example.com\",\"displayName\":\"Lu Chen\",\"givenName\":\"Lu\","
                + "\"familyName\":\"Chen\",\"expirationTime\":" + (System.currentTimeMillis() / 1000 + 3600)
                + ",\"obfuscatedIdentifier\":\"lu\",\"grantedScopes\":[\"profile\",\"email\"]}");
        // The account is returned under the googleSignInAccount extra, on the same intent the
        // activity started.
        shadowOf(home).receiveResult(signIn, Activity.RESULT_OK,
                new Intent().putExtra("googleSignInAccount", account));
        // The test waits because the profile fragment appears only after the account has been
        // turned into a Firebase user.
        MainLooper.runUntil(() -> shown(home, "profileFragmentTag"));

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // snapshot reads the record stored at users/<uid> and maps it onto UserProfile;
        // primaryLogin must record google.
        UserProfile profile = FirebaseDatabase.getInstance().snapshot("users/" + user.getUid())
                .getValue(UserProfile.class);
        assertEquals("lu.chen@example.com", profile.getEmail());
        assertEquals("Lu Chen", profile.getDisplayName());
        assertEquals("google", profile.getPrimaryLogin());
        assertEquals("Lu Chen", text(navigation(home).getHeaderView(0), R.id.drawerHeaderUsername));
    }

    /**
     * Builds three dot-joined parts: a fixed RS256 header and the payload, each base64url-encoded
     * without padding, followed by a fixed third segment. getBytes uses the default charset, and
     * the JSON here is ASCII.
     */
    private static String jwt(String payload) {
        java.util.Base64.Encoder base64 = java.util.Base64.getUrlEncoder().withoutPadding();
        return base64.encodeToString("{\"alg\":\"RS256\"}".getBytes()) + "."
                + base64.encodeToString(payload.getBytes()) + ".c2lnbmF0dXJl";
    }

    @Test
    public void aLegacyParseUserIsMovedToFirebase() throws Exception {
        Task<ParseUser> become = ParseUser.becomeInBackground("r:9d8c7b6a5f4e3d2c1b0a9f8e7d6c5b4a");
        // becomeInBackground is asynchronous, so the test waits for its task before the activity
        // starts.
        MainLooper.runUntil(become::isCompleted);
        HomeActivity home = launch().get();

        // Launch starts MigrationService for this user, while the header already shows the user's
        // name and email from Parse.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(new ComponentName(app, MigrationService.class), service.getComponent());
        View header = navigation(home).getHeaderView(0);
        assertEquals("Marco Rossi", text(header, R.id.drawerHeaderUsername));
        assertEquals("marco.rossi@example.com", text(header, R.id.drawerHeaderEmail));
    }

    @Test
    public void aFacebookLinkedParseUserIsMovedWithTheFacebookCredentialAndLoggedOutOfParse() throws Exception {
        Task<ParseUser> become = ParseUser.becomeInBackground("r:2b7e151628aed2a6abf7158809cf4f3c");
        MainLooper.runUntil(become::isCompleted);
        launch();

        // The recorded start intent is replayed into a service that Robolectric builds.
        // startCommand(0, 1) passes flags 0 and start id 1.
        MigrationService service = Robolectric.buildService(MigrationService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
        // The test waits until the service stops itself, which marks the end of the migration.
        MainLooper.runUntil(() -> shadowOf(service).isStoppedBySelf());

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // The migrated Firebase user has the uid, email and name checked here and exactly one
        // linked provider, and no Parse user is current afterwards.
        assertEquals("Fk2WtP9dQy", user.getUid());
        assertEquals("tom.wright@example.com", user.getEmail());
        assertEquals("Tom Wright", user.getDisplayName());
        assertEquals(Collections.singletonList("facebook.com"), user.getProviders());
        assertNull(ParseUser.getCurrentUser());
    }

    @Test
    public void nearGenoaTheEventsRowOpensTheEvents() throws Exception {
        // The three sample events are stored before launch, so they are there when the fix near
        // Genoa arrives.
        GenoaEvents.store(GenoaEvents.three());
        HomeSearch.installPlayServices();
        locationOn();
        preference("prefPlaceResultsView", "list");
        HomeActivity home = launch().get();
        GridView grid = home.findViewById(R.id.homeGrid);

        // A fix from Play services' fused provider, near Genova Brignole.
        home.onLocationChanged(at(HomeSearch.LATITUDE, HomeSearch.LONGITUDE));
        // The fix goes straight to onLocationChanged, the way Play services' fused provider
        // delivers one, rather than through the LocationManager shadow.
        shadowOf(Looper.getMainLooper()).idle();
        // There are ten rows because the Discover Genova row is placed first, above the usual
        // nine.
        assertEquals(10, grid.getAdapter().getCount());
        View events = grid.getChildAt(0);
        assertEquals("Discover Genova", text(events, R.id.categoryName));
        assertEquals("Events", text(events, R.id.category_name1));

        tapCategory(home, 0, R.id.category1);
        Intent list = nextScreen(home);
        assertEquals(ListActivity.class.getName(), list.getComponent().getClassName());
        // All three sample events reach EventsCache, the workshop first, by the time ListActivity
        // is opened.
        assertEquals(3, EventsCache.getEvents().size());
        assertEquals("Workshop at the Aquarium", EventsCache.getEvents().get(0).getName().getEnglishText());

        // Away from Genoa, the usual nine rows.
        home.onLocationChanged(at(51.5033, -0.1196));
        // A fix at 51.5033, -0.1196, far from Genoa, removes the events row, and the grid goes
        // back to nine rows.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(9, grid.getAdapter().getCount());
    }
}
