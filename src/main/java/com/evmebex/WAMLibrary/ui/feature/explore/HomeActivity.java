/*
 * Runs the app's home screen. It wires a navigation drawer that switches between an explore
 * fragment and a login or profile fragment, and it keeps the device location in the shared
 * LastLocation holder. Location comes from Play services fused updates when available, or from
 * SmartLocation otherwise. A category tap or a text or voice search fills requestParams; a
 * PlacesQueryTask then waits briefly for a fix, adds ranking, location and language, and sends a
 * Volley GET. The JSON reply is parsed by Gson into PlacesCache and opens an AR, list or map
 * results screen chosen from preferences. Google sign-in turns into a Firebase credential that
 * creates or updates the user's record before the profile fragment takes the login fragment's
 * place.
 */
package com.EvmeBex.WAMLibrary.ui.feature.explore;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.SearchRecentSuggestions;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.support.annotation.UiThread;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.EvmeBex.WorldAroundMe.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.EvmeBex.WAMLibrary.data.provider.WamLiteSuggestionsProvider;
import com.EvmeBex.WAMLibrary.data.provider.WamSuggestionsProvider;
import com.EvmeBex.WAMLibrary.service.MigrationService;
import com.EvmeBex.WAMLibrary.ui.base.BaseActivity;
import com.EvmeBex.WAMLibrary.ui.feature.addpublicplace.AddPlaceActivity;
import com.EvmeBex.WAMLibrary.ui.feature.eventsexplore.ARActivity;
import com.EvmeBex.WAMLibrary.ui.feature.eventsexplore.ListActivity;
import com.EvmeBex.WAMLibrary.ui.feature.eventsexplore.MapActivity;
import com.EvmeBex.WAMLibrary.ui.feature.help.HelpActivity;
import com.EvmeBex.WAMLibrary.ui.feature.preferences.PrefsActivity;
import com.EvmeBex.WAMLibrary.ui.feature.signin.LoginFragment;
import com.EvmeBex.WAMLibrary.ui.widget.NetworkRetryDialog;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseFile;
import com.parse.ParseUser;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;
import io.nlopez.smartlocation.location.config.LocationAccuracy;
import io.nlopez.smartlocation.location.config.LocationParams;
import io.nlopez.smartlocation.location.providers.LocationManagerProvider;

import javax.inject.Inject;

import me.zhanghai.android.materialprogressbar.IndeterminateProgressDrawable;

import org.json.JSONObject;

import unnamed.ActivityComponent;
import unnamed.ActivityModule;
import unnamed.AlertDialogs;
import unnamed.AppModule;
import unnamed.DaggerActivityComponent;
import unnamed.IntentUtils;
import unnamed.LastLocation;
import unnamed.LocaleHelper;
import unnamed.Log;
import unnamed.NetworkUtils;
import unnamed.PlacesCache;
import unnamed.PlacesResponse;
import unnamed.TimeoutListener;
import unnamed.TimeoutNotifyingRequest;
import unnamed.UserProfile;
import unnamed.VolleySingleton;

/**
 * Serves as the callback target for several sources at once: preference changes, the explore
 * presenter's view calls, the login fragment, the auto-managed Google sign-in client (onConnected,
 * onConnectionFailed), the location settings check (onResult), fused location updates
 * (onLocationChanged), SmartLocation updates (onLocationUpdated) and Volley retry timeouts
 * (onTimeout). The location client has its own anonymous connection callbacks, so the onConnected
 * and onConnectionSuspended here belong only to the sign-in client.
 */
public class HomeActivity extends BaseActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener,
        ResultListener, ExploreView,
        LoginFragment.SignInListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        ResultCallback,
        LocationListener,
        TimeoutListener,
        OnLocationUpdatedListener {

    /**
     * Name of the Firebase database node whose children are keyed by Firebase user id;
     * refreshUserHeader reads a child of it, and the sign-in chain (checkUserExists, addUserData,
     * updateUserData) reads and writes the same child.
     */
    private static final String USERS_PATH = "users";
    /**
     * Base address for place searches; buildPlacesUri appends every entry of requestParams after
     * the query parameters that are already part of this string.
     */
    private static final String PLACES_SEARCH_URL =
            "https://maps.googleapis.com/maps/api/place/search/json?sensor=true&key=YOUR_PLACES_API_KEY";

    /**
     * Latest fix copied from whichever location callback fired last; updateGenovaMode tests these
     * two fields, and CountryLookupTask reads them on a worker thread when it runs.
     */
    private double latitude;
    private double longitude;

    /**
     * Task whose reference onStop cancels; onCreate stores an unexecuted instance so the cancel
     * call has a target before any search, and startPlacesSearch replaces it. The task that
     * search() starts is created inline and is not stored here.
     */
    private PlacesQueryTask placesTask;

    /**
     * Number-of-results preference, kept as text; startPlacesSearch parses it with Long.valueOf
     * only to attach it to a tracking event, so it has to hold a decimal number.
     */
    private String resultsCount = "";
    /**
     * Radius preference as text; loadPreferences replaces this initial value with the stored one
     * or "0". A value of "0" turns on distance ranking, any other value is sent as the radius with
     * prominence ranking, e.g. "1500" gives rankby=prominence and radius=1500.
     */
    private String searchRadius = "1000";
    private String distanceUnit = "";
    private String searchType = "";
    /**
     * Which results screen to open: "camera", "list" or "map" pick one directly, and anything else
     * (the "default" value) falls back to the prefsLastView preference in createResultsIntent and
     * createResultsActivityIntent.
     */
    private String resultsView = "default";
    /**
     * Derived from searchRadius and recomputed together with it in loadPreferences and
     * onSharedPreferenceChanged, so the two never diverge.
     */
    private boolean useDistanceRanking = true;
    /**
     * Code returned by isGooglePlayServicesAvailable in onCreate; isPlayServicesAvailable compares
     * it to SUCCESS to choose fused or legacy location, to decide whether the Google clients are
     * built, and it is reported in tracking events and in the error dialog.
     */
    private int playServicesStatus;
    private LocationRequest locationRequest;
    /**
     * Shared by the fused LocationRequest and the SmartLocation params: updates are asked for
     * every 30000 ms and only after a move of at least 15 metres.
     */
    private final static int LOCATION_INTERVAL_MS = 30000;
    private final static int MIN_DISPLACEMENT_METERS = 15;

    /**
     * isLoading mirrors the spinner state set by showLoading and hideLoading; onCategorySelected
     * ignores taps while it is true, and onBackPressed only stops the spinner in that case.
     * configChanged is read back from the saved state and suppresses the provider dialogs after
     * recreation, while configChangedSaved is what gets written out and turns true once the user
     * answers the GPS dialog.
     */
    private boolean isLoading, configChanged, configChangedSaved;

    @BindView(R.id.homeRelativeLayoutRootView)
    RelativeLayout mRelativeLayoutRootView;
    private SearchView searchView;
    private SharedPreferences preferences;
    /**
     * Time of the last accepted intent in onNewIntent; an intent that arrives within 5 ms of it is
     * dropped.
     */
    private long lastIntentTime;
    /**
     * Activity-level "searching" dialog built in startPlacesRequest for each request; it is
     * separate from the PlacesQueryTask field of the same name, which only covers the wait for a
     * location fix. The response and error listeners dismiss this one.
     */
    private ProgressDialog progressDialog;


    @BindView(R.id.progressBarHomeLayout)
    RelativeLayout progressBar;
    @BindView(R.id.progressBarHome)
    ProgressBar progressBarHome;

    /**
     * Trimmed, unencoded text of the last search; the searching dialog title quotes it, so a
     * category search shows the previous search text.
     */
    private String query;

    private ActionBar actionBar;

    /**
     * Shared Volley queue; every request added by this activity carries requestTag, so
     * cancelAll(requestTag) in onStop, onBackPressed and the dialog cancel listener removes only
     * this screen's place requests.
     */
    private RequestQueue requestQueue;
    private String requestTag = this.getClass().getSimpleName();
    /**
     * Set when the request is queued; the response, error and retry handlers subtract it from the
     * current time for timing events.
     */
    private long requestStartTime;

    protected LocationManager locationManager;

    private static final String LOGIN_FRAGMENT_TAG = "loginFragmentTag";
    private static final String PROFILE_FRAGMENT_TAG = "profileFragmentTag";
    private static final String EXPLORE_FRAGMENT_TAG = "exploreFragmentTag";
    /**
     * Parallel arrays read by showFragment: index 0 always holds the explore fragment, and index 1
     * holds the login fragment or the profile fragment with the matching tag, swapped by onCreate,
     * onLoginSuccess and showLoggedOut.
     */
    private Fragment[] fragments;
    private String[] fragmentTags;

    private Geocoder geocoder;
    private Snackbar snackbar;
    /**
     * Preference key that, once true, stops onBackPressed from offering the feedback dialog; both
     * the "sure" and "never" buttons set it.
     */
    private final String neverShowFeedbackKey = "neverShowFeedbackDialog";
    private FirebaseAuth firebaseAuth;
    private DatabaseReference usersRef;
    private FirebaseAuth.AuthStateListener authStateListener;
    private ParseUser parseUser;
    /**
     * Places type sent as the "type" parameter; when it equals "search" no type is sent, and it is
     * also passed to the results screen as the "type" extra.
     */
    private String currentCategory = "";
    /**
     * Mutable parameter map shared by search, onCategorySelected and PlacesQueryTask; each search
     * clears it first, then the task adds ranking, location and language before requestPlaces
     * turns it into the URL.
     */
    private Map<String, String> requestParams = new HashMap<>();
    /**
     * True while the login or profile fragment is shown; onCreateOptionsMenu then hides every item
     * and does not touch searchView, so searchView keeps the view from the last visible menu.
     */
    private boolean hideMenuItems = false;

    private ProfileFragment profileFragment = null;
    private LoginFragment loginFragment = null;
    private Fragment exploreFragment = null;

    private ActivityComponent component;
    private NavigationView navigationView;
    /**
     * Drawer item currently checked, or null while the header's login/profile page is shown; it is
     * unchecked before another item takes its place.
     */
    private MenuItem checkedMenuItem;
    private TextView headerUsername;
    private TextView headerEmail;
    private ImageView headerUserPic;
    private DrawerLayout drawerLayout;
    /**
     * Sign-in client, auto-managed by the activity; it stays null when Play services are not
     * available.
     */
    protected GoogleApiClient googleSignInClient;
    /**
     * Location client connected in onStart and disconnected in stopLocationUpdates; it stays null
     * when Play services are not available, and stopLocationUpdates checks for that.
     */
    protected GoogleApiClient locationClient;
    private String locationPermission = android.Manifest.permission.ACCESS_FINE_LOCATION;
    private LocationSettingsRequest locationSettingsRequest;

    /**
     * Injected by buildComponent in onCreate, attached there and detached in onDestroy; it loads
     * event data and calls back showEvents, showError, showNoResults or showNoInternetConnection.
     */
    @Inject
    ExploreMvpPresenter<ExploreView> presenter;

    /**
     * Only checkLocationSettings registers this activity as a plain ResultCallback, so the result
     * is cast to LocationSettingsResult.
     */
    @Override
    public void onResult(@NonNull Result result) {
        handleLocationSettingsResult((LocationSettingsResult) result);
    }

    /**
     * Builds the Dagger component once and reuses it on later calls, so injection during onCreate
     * and any later caller share the same component.
     */
    private ActivityComponent buildComponent() {
        if (component == null) {
            component = DaggerActivityComponent
                    .builder()
                    .activityModule(new ActivityModule(this))
                    .appModule(new AppModule(getApplication()))
                    .build();
        }
        return component;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Start of the onCreate timing measurement that is logged and sent with trackTiming at the
        // end of the method.
        long homeOncreateStartTime = System.currentTimeMillis();

        // The isTen boolean resource chooses landscape instead of portrait; on API 18 and above
        // the USER_ variants are used, which exist only from that level, and older systems get the
        // SENSOR_ variants.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (getResources().getBoolean(R.bool.isTen)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
            }
        } else {
            if (getResources().getBoolean(R.bool.isTen)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {

                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        }
        // The layout must be set before setupToolbar and ButterKnife.bind look up views in it, and
        // loadPreferences runs before the fragments and location code that read its fields.
        setContentView(R.layout.home);

        setupToolbar();
        loadPreferences();

        ButterKnife.bind(this);
        buildComponent().inject(this);
        // Attached only after inject has filled the presenter field; onDestroy detaches it.
        presenter.attachView(this);

        // Replaces the home spinner's drawable with one tinted in the action bar colour, applied
        // with SRC_IN so only the drawn pixels take the colour.
        IndeterminateProgressDrawable indeterminateDrawable = new IndeterminateProgressDrawable(this);
        indeterminateDrawable.setTintMode(PorterDuff.Mode.SRC_IN);
        indeterminateDrawable.setTintList(ColorStateList.valueOf(ContextCompat.getColor(this,
                R.color.ActionBarFlat)));
        progressBarHome.setIndeterminateDrawable(indeterminateDrawable);

        // Fresh fragments are made on every onCreate; the explore fragment starts in slot 0 and
        // the login fragment in slot 1 until a signed-in user is found below.
        loginFragment = new LoginFragment();
        exploreFragment = new ExploreHomeFragment();
        profileFragment = new ProfileFragment();
        fragments = new Fragment[]{exploreFragment, loginFragment};
        fragmentTags = new String[]{EXPLORE_FRAGMENT_TAG, LOGIN_FRAGMENT_TAG};

        firebaseAuth = FirebaseAuth.getInstance();
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        usersRef = database.getReference(USERS_PATH);

        // A Parse user linked to Facebook but without an email is logged out here, so the header
        // and fragment choice below treat that case as signed out.
        parseUser = ParseUser.getCurrentUser();
        if (parseUser != null
                && ParseFacebookUtils.isLinked(parseUser)
                && parseUser.getEmail() == null) {
            ParseUser.logOut();
            parseUser = null;
        }
        // A Firebase user or an authenticated Parse user puts the profile fragment in slot 1;
        // either check alone is enough.
        if (currentFirebaseUser() != null) {
            fragments[1] = profileFragment;
            fragmentTags[1] = PROFILE_FRAGMENT_TAG;
        }
        if (parseUser != null && parseUser.isAuthenticated()) {
            fragments[1] = profileFragment;
            fragmentTags[1] = PROFILE_FRAGMENT_TAG;
            // Parse users whose isGoogleLogin flag is false start MigrationService right away;
            // Google-linked Parse users reach it later through performSilentSignIn with an id
            // token.
            if (!parseUser.getBoolean("isGoogleLogin")) {
                Intent intent = new Intent(HomeActivity.this, MigrationService.class);
                startService(intent);
            }
        }

        // Index 0 with true takes the replace path in showFragment, putting the explore fragment
        // into the container under its tag.
        showFragment(0, true);
        lastIntentTime = 0;
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // Must run before any fused update or settings check, since both read locationRequest.
        createLocationRequest();

        playServicesStatus = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);

        if (isPlayServicesAvailable()) {

            // Sign-in options ask for email, profile and an id token for the web client id from
            // resources; the id token is what firebaseAuthWithGoogle and startMigrationService
            // need.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestScopes(new Scope("profile"))
                    .requestScopes(new Scope("https://www.googleapis.com/auth/plus.login"))
                    .requestIdToken(getString(R.string.google_sign_in_web_client_id))
                    .requestProfile()
                    .build();

            // enableAutoManage ties the client's connection to this activity's lifecycle and
            // routes failures to this activity's onConnectionFailed; connection results go to the
            // onConnected and onConnectionSuspended methods of this class.
            googleSignInClient = new GoogleApiClient.Builder(getApplicationContext())
                    .enableAutoManage(this, this)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .addConnectionCallbacks(this)
                    .build();

            // Unlike the sign-in client this one is connected by hand in onStart, and its
            // callbacks are the two anonymous fields below, which keeps its events apart from the
            // sign-in client's.
            locationClient = new GoogleApiClient.Builder(getApplicationContext())
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(connectionCallbacks)
                    .addOnConnectionFailedListener(connectionFailedListener)
                    .build();
        }

        placesTask = new PlacesQueryTask();

        // After recreation the saved flag stays false until the user answers the GPS dialog, so
        // the provider dialogs come back on each recreation until then.
        if (savedInstanceState != null) {
            configChanged = savedInstanceState.getBoolean("configChanged", false);
            configChangedSaved = configChanged;
        }
        if (!configChanged) {

            try {
                // A disabled network provider shows the general location dialog; only when it is
                // enabled and GPS is off does the GPS dialog appear, so at most one of the two is
                // shown.
                if (!locationManager
                        .isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    showLocationDisabledDialog();
                } else if (!locationManager
                        .isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    showGpsOffDialog();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        requestQueue = VolleySingleton.getInstance(getApplicationContext()).getRequestQueue();
        setupNavigationDrawer();

        // Geocoder in English, used only by CountryLookupTask to read a country code.
        geocoder = new Geocoder(this, Locale.ENGLISH);

        long homeOncreateEndTime = System.currentTimeMillis();
        long time = homeOncreateEndTime - homeOncreateStartTime;

        Log.d("Home OnCreate Start time: %d", homeOncreateStartTime);
        Log.d("Home OnCreate End time: %d", homeOncreateEndTime);
        Log.d("Home OnCreate time: %d", time);

        trackTiming("Home",
                "OnCreate",
                "", time);

        // Registered in onStart and removed in onStop; on every sign-in or sign-out it rebuilds
        // the drawer header from the current Firebase or Parse user.
        authStateListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                FirebaseUser user = firebaseAuth.getCurrentUser();
                refreshUserHeader();
                if (user != null) {
                    // User is signed in
                    Log.d("onAuthStateChanged:signed_in: %s", user.getUid());
                } else {
                    // User is signed out
                    Log.d("onAuthStateChanged:signed_out");
                }
            }
        };
    }

    /**
     * Failure of the location client only logs and tracks the event; no fallback to legacy updates
     * starts from here.
     */
    GoogleApiClient.OnConnectionFailedListener connectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
            Log.e("Location onConnectionFailed");
            trackEvent("Play Services Error", "Connection Failed", "Home");
        }
    };

    /**
     * Permission is checked only once the location client is connected, because
     * startFusedLocationUpdates reads the last location from that client.
     */
    GoogleApiClient.ConnectionCallbacks connectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {
        @Override
        public void onConnectionSuspended(int i) {
            Log.e("Location onConnectionSuspended: %d", i);
        }

        @Override
        public void onConnected(Bundle bundle) {
            Log.i("Location onConnected");
            if (locationClient != null
                    && locationClient.isConnected()) {
                checkLocationPermission();
            }
        }
    };

    private void setupNavigationDrawer() {

        // Collects the drawer, its menu and header views, marks Explore as checked, fills the
        // header from the current user and installs the header and item click handlers.
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        navigationView = (NavigationView) findViewById(R.id.navigation_view);

        navigationView.getMenu().findItem(R.id.drawer_explore).setChecked(true);
        checkedMenuItem = navigationView.getMenu().findItem(R.id.drawer_explore);

        View headerLayout = navigationView.getHeaderView(0);
        headerUsername = (TextView) headerLayout.findViewById(R.id.drawerHeaderUsername);
        headerEmail = (TextView) headerLayout.findViewById(R.id.drawerHeaderEmail);
        headerUserPic = (ImageView) headerLayout.findViewById(R.id.drawerHeaderUserpic);

        refreshUserHeader();

        RelativeLayout drawerHeader = (RelativeLayout) headerLayout.findViewById(R.id.drawerHeaderLayout);
        // Tapping the header unchecks any drawer item, titles the bar Profile or Login by sign-in
        // state, hides the menu items, and 300 ms later shows slot 1 and rebuilds the options
        // menu.
        drawerHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.closeDrawers();
                if (checkedMenuItem != null) {
                    checkedMenuItem.setChecked(false);
                }
                checkedMenuItem = null;
                if (currentFirebaseUser() != null) {
                    setActionBarTitle(getString(R.string.profile));
                } else if (parseUser != null && parseUser.isAuthenticated()) {
                    setActionBarTitle(getString(R.string.profile));
                } else {
                    setActionBarTitle(getString(R.string.login));
                }
                // Set before the delayed invalidateOptionsMenu so the rebuilt menu hides every
                // item.
                hideMenuItems = true;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showFragment(1, false);
                        invalidateOptionsMenu();
                    }
                }, 300);
            }
        });

        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                drawerLayout.closeDrawers();
                switch (menuItem.getItemId()) {
                    case R.id.menu_upgrade:
                        IntentUtils.openPlayStoreListing(HomeActivity.this);
                        trackEvent("home menu item click", "click", "upgrade");
                        break;
                    // Explore checks its item, restores the app title, shows the menu items again
                    // and, after 300 ms, shows slot 0 and rebuilds the menu.
                    case R.id.drawer_explore:

                        if (checkedMenuItem != null) {
                            checkedMenuItem.setChecked(false);
                        }
                        checkedMenuItem = menuItem;
                        menuItem.setChecked(true);
                        setActionBarTitle(getString(R.string.wam));
                        hideMenuItems = false;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showFragment(0, false);
                                invalidateOptionsMenu();
                            }
                        }, 300);
                        break;
                    // Adding a place needs a Firebase user or an authenticated Parse user; without
                    // one the Login page is shown with a dialog explaining the requirement. With a
                    // user, Play services must also be available, otherwise Google's error dialog
                    // for the stored status is shown with request code 9.
                    case R.id.drawer_addnewplace:
                        if (currentFirebaseUser() == null
                                && (parseUser == null || !parseUser.isAuthenticated())) {
                            if (checkedMenuItem != null) {
                                checkedMenuItem.setChecked(false);
                            }
                            checkedMenuItem = menuItem;
                            menuItem.setChecked(true);
                            setActionBarTitle(getString(R.string.login));
                            hideMenuItems = true;
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    showFragment(1, false);
                                    invalidateOptionsMenu();
                                    showLoginRequiredDialog();
                                }
                            }, 300);
                        } else {
                            if (isPlayServicesAvailable()) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        startActivity(new Intent(HomeActivity.this,
                                                AddPlaceActivity.class));
                                    }
                                }, 300);
                                trackEvent("home menu item click", "click", "add new place");
                            } else {
                                GoogleApiAvailability.getInstance()
                                        .getErrorDialog(HomeActivity.this, playServicesStatus, 9)
                                        .show();

                                trackEvent("Google Play Services", "Add New Place Click", String.valueOf(playServicesStatus));
                            }
                        }
                        break;
                    // Preferences open with request code 5; onActivityResult treats RESULT_OK from
                    // it, with no Firebase user left, as a sign-out.
                    case R.id.menu_settings:
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startActivityForResult(new Intent(HomeActivity.this,
                                        PrefsActivity.class), 5);
                            }
                        }, 300);
                        trackEvent("home menu item click", "click", "preferences");
                        break;
                    case R.id.menu_share:
                        shareApp();
                        break;
                    case R.id.menu_rate:
                        IntentUtils.rateApp(HomeActivity.this);
                        trackEvent("home menu item click", "click", "rate");
                        break;
                    case R.id.menu_help:
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startActivity(new Intent(HomeActivity.this, HelpActivity.class));
                            }
                        }, 300);
                        trackEvent("home menu item click", "click", "help");
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Header source order is Firebase user first, then an authenticated Parse user, then a
     * signed-in-as-nobody default with the login text and the cat avatar. parseUser is refreshed
     * from Parse on each call.
     */
    void refreshUserHeader() {
        parseUser = ParseUser.getCurrentUser();
        FirebaseUser firebaseUser = currentFirebaseUser();
        if (firebaseUser != null) {
            showUserInfo(firebaseUser.getDisplayName(), firebaseUser.getEmail());

            // One-time read of this user's record; a stored profile overrides the name shown from
            // the auth account and supplies the picture URL loaded by Picasso. A missing record
            // leaves the auth name in place.
            usersRef.child(currentUserId())
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            UserProfile userData = dataSnapshot.getValue(UserProfile.class);
                            if (userData != null) {
                                headerUsername.setText(userData.getDisplayName());
                                String profilePicUrl = userData.getProfilePictureUrl();
                                if (profilePicUrl != null) {
                                    Log.d("load profile photo in nav drawer");
                                    Picasso.with(HomeActivity.this)
                                            .load(profilePicUrl)
                                            .into(headerUserPic);
                                }
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            Log.e(databaseError.toException(), "Error getting user picture");
                        }
                    });
        } else if (parseUser != null && parseUser.isAuthenticated()) {
            // Name shown as "first last"; a missing Parse field is formatted as the text "null".
            showUserInfo(String.format("%s %s",
                            parseUser.getString("firstName"),
                            parseUser.getString("lastName")),
                    parseUser.getEmail());
            ParseFile profilePic = parseUser.getParseFile("profilePicture");
            if (profilePic != null) {
                // The picture bytes are fetched in the background and decoded; on an error, or
                // bytes that do not decode, the previous header image stays.
                profilePic.getDataInBackground(new GetDataCallback() {
                    @Override
                    public void done(byte[] data, ParseException e) {
                        if (e == null) {
                            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                            if (bitmap != null) {
                                headerUserPic.setImageBitmap(bitmap);
                            }
                        }
                    }
                });
            }
        } else {
            showUserInfo(getString(R.string.login), "placefinder.example");
            headerUserPic.setImageResource(R.drawable.cat_avatar);
        }
    }

    void showUserInfo(String username, String email) {
        headerUsername.setText(username);
        headerEmail.setText(email);
    }

    /**
     * With addToBackStack true the container content is replaced by the explore fragment whatever
     * the index, and nothing is put on the back stack. With false, the target is added under its
     * tag if not found yet (slot 0 is never added here), then the target is shown and every other
     * slot fragment that the manager knows is hidden. Example: the first showFragment(1, false)
     * adds the login fragment, shows it and hides explore.
     */
    private void showFragment(int fragmentIndex, boolean addToBackStack) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        if (addToBackStack) {
            transaction.replace(R.id.content_frame, exploreFragment, EXPLORE_FRAGMENT_TAG);
        } else {

            if (fragmentManager.findFragmentByTag(fragmentTags[fragmentIndex]) == null
                    && fragmentIndex != 0) {
                transaction.add(R.id.content_frame,
                        fragments[fragmentIndex],
                        fragmentTags[fragmentIndex]);
            }

            for (int i = 0; i < fragments.length; i++) {
                if (i == fragmentIndex) {
                    transaction.show(fragments[i]);
                } else {
                    if (fragmentManager.findFragmentByTag(fragmentTags[i]) != null) {
                        transaction.hide(fragments[i]);
                    }
                }
            }
        }
        // Commit is asynchronous, so a fragment added here is found by findFragmentByTag only
        // after the transaction runs.
        transaction.commit();
    }

    private void shareApp() {
        IntentUtils.shareApp(HomeActivity.this);
        trackEvent("home menu item click", "click", "share");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the GPS-dialog flag rather than configChanged, so the dialogs are suppressed after
        // recreation only once the user has answered one.
        outState.putBoolean("configChanged", configChangedSaved);
    }

    /**
     * Accepted intents replace getIntent and go to handleSearchIntent; a second intent within 5 ms
     * of the last accepted one is ignored.
     */
    @Override
    public void onNewIntent(Intent intent) {
        long currentIntentTime = System.currentTimeMillis();
        if (currentIntentTime - lastIntentTime > 5) {
            lastIntentTime = currentIntentTime;
            setIntent(intent);
            handleSearchIntent(intent);
        }
    }

    /**
     * For ACTION_SEARCH with an empty search box the intent's recognizer results are offered in
     * the voice dialog; otherwise the query extra must reach the minimumQueryLength resource and
     * the device must be online before search runs. ACTION_VIEW puts its query into the box and
     * submits it.
     */
    private void handleSearchIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            if (searchView.getQuery().toString().contentEquals("")) {
                ArrayList<String> matches = intent
                        .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                showVoiceSearchDialog(matches);
            } else {
                final String query = intent.getStringExtra(SearchManager.QUERY);
                // The query is not trimmed before this length check, so surrounding spaces count
                // toward the minimum.
                if (query.length() >= getResources()
                        .getInteger(R.integer.minimumQueryLength)) {
                    if (NetworkUtils.isConnected(this)) {
                        search(query);
                    } else {
                        Toast.makeText(this, getString(R.string.noInternetConnection),
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, getString(R.string.searchQueryThreeChars),
                            Toast.LENGTH_SHORT).show();
                }
            }
        } else if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            searchView.setQuery(query, true);
        }
    }

    /**
     * Lists each recognizer result; picking one needs at least 3 characters (a literal here,
     * unlike the resource used for typed queries) and a connection before it is searched.
     */
    private void showVoiceSearchDialog(final ArrayList<String> results) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final LayoutInflater inflater = this.getLayoutInflater();
        final View convertView = inflater.inflate(R.layout.voicesearch_confirmation_dialog, null);

        final ListView listView = (ListView) convertView.findViewById(R.id.listView1);
        listView.setAdapter(new ArrayAdapter<String>(this,
                R.layout.voicesearch_dialog_item, results));

        builder.setTitle(getResources().getString(R.string.voiceSearchDialogTitle))
                .setView(convertView)
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        trackEvent("voice search", "cancel", results.toString());
                    }
                });
        // show returns the dialog, which the item click handler needs in order to dismiss it.
        final AlertDialog alert = builder.show();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                alert.dismiss();
                trackEvent("voice search", results.toString(), String.valueOf(position));
                if (results.get(position).length() >= 3) {
                    if (NetworkUtils.isConnected(HomeActivity.this)) {
                        search(results.get(position));
                    } else {
                        Toast.makeText(HomeActivity.this,
                                getString(R.string.noInternetConnection),
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(HomeActivity.this,
                            getString(R.string.searchQueryThreeChars),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Without location permission, only the rationale is shown and nothing is searched. Otherwise
     * the query is trimmed, stored for the dialog title and LastLocation, saved to the
     * recent-suggestions provider of the running flavour, and sent as "name" or "keyword"
     * depending on the search-type preference.
     */
    private void search(String query) {
        if (ContextCompat.checkSelfPermission(this, locationPermission)
                != PackageManager.PERMISSION_GRANTED) {
            showPermissionRationale();
            dismissSnackbar();
        } else {
            requestParams.clear();
            // The trimmed text is what is stored, saved as a suggestion and sent, so "  cafe "
            // becomes "cafe".
            query = query.trim();
            this.query = query;
            // Quoted form kept in the shared holder for other screens.
            LastLocation.searchQuery = "\"" + query + "\"";

            // Suggestions are saved only for the lite or full flavour; with neither, suggestions
            // stays null and nothing is saved.
            SearchRecentSuggestions suggestions = null;
            if (isLiteVersion()) {
                suggestions =
                        new SearchRecentSuggestions(this,
                                WamLiteSuggestionsProvider.AUTHORITY,
                                WamLiteSuggestionsProvider.MODE);
            } else if (isFullVersion()) {
                suggestions = new SearchRecentSuggestions(this,
                        WamSuggestionsProvider.AUTHORITY, WamSuggestionsProvider.MODE);
            }

            if (suggestions != null) {
                suggestions.saveRecentQuery(query, null);
            }
            try {
                // The encoded text is used only for the tracking label; the request map gets the
                // plain this.query, and buildPlacesUri encodes it.
                query = URLEncoder.encode(query, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Takes the category from LastLocation, so whatever value it holds decides in
            // startPlacesRequest whether a type parameter is sent.
            currentCategory = LastLocation.searchCategory;
            // Search-type preference "placename" sends the text as "name"; any other value sends
            // it as "keyword".
            if (searchType.contentEquals("placename")) {
                requestParams.put("name", this.query);
            } else {
                requestParams.put("keyword", this.query);
            }
            // Unlike startPlacesSearch, this path neither stores the task nor calls showLoading;
            // the searching dialog in startPlacesRequest covers it instead.
            new PlacesQueryTask().execute("");
            searchView.clearFocus();
            trackEvent("Search", searchType, query);
        }
    }

    private void setupToolbar() {
        // Sets the toolbar as action bar only when the layout has one; the action bar, if any,
        // gets the app title and the menu icon as its home button, which onOptionsItemSelected
        // uses to open the drawer.
        Toolbar toolbar = (Toolbar) findViewById(com.google.android.gms.R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.wam);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_menu_white_24dp);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Assumes setupToolbar found an action bar; actionBar is not null-checked here.
     */
    private void setActionBarTitle(String title) {
        actionBar.setTitle(title);
    }

    /**
     * Reads every search preference once, maps the distance unit to "mi" or "km" in LastLocation,
     * and registers for later changes, which onSharedPreferenceChanged applies.
     */
    private void loadPreferences() {
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        searchRadius = preferences.getString("prefRadius", "0");
        // An unset radius preference reads as "0", which selects distance ranking.
        useDistanceRanking = searchRadius.contentEquals("0");
        resultsCount = preferences.getString("prefNumberOfResults", "20");
        resultsView = preferences.getString("prefPlaceResultsView", "default");
        distanceUnit = preferences.getString("prefDistanceUnit",
                getString(R.string.kilometres));
        // Exact match against the miles string; any other stored text, including the kilometres
        // default, gives "km".
        if (distanceUnit.contentEquals(getString(R.string.miles))) {
            LastLocation.distanceUnit = "mi";
        } else {
            LastLocation.distanceUnit = "km";
        }
        searchType = preferences.getString("prefSearchType", "keyword");

        preferences.registerOnSharedPreferenceChangeListener(this);

        // On the lite flavour without the promo flag, custom dimension 1 is set to "Basic" once;
        // prefUserTypeSet keeps it from being sent again on later launches.
        if (isLiteVersion()
                && !preferences.getBoolean("prefPromoCode", false)
                && !preferences.getBoolean("prefUserTypeSet", false)) {
            trackCustomDimension(1, "Basic");
            preferences.edit().putBoolean("prefUserTypeSet", true).apply();
        }
    }

    /**
     * Each start re-adds the auth listener and restarts location. With Play services the
     * permission check waits for the location client's onConnected; without them it runs now and
     * leads to legacy updates.
     */
    @Override
    protected void onStart() {
        super.onStart();
        firebaseAuth.addAuthStateListener(authStateListener);

        trackEvent("Place Results View Selected", resultsView, "", false);

        if (isPlayServicesAvailable()) {
            locationClient.connect();
            trackEvent("Google Play Services", "Success", String.valueOf(playServicesStatus), false);
        } else {
            checkLocationPermission();
            trackEvent("Google Play Services", "Fail", String.valueOf(playServicesStatus), false);
        }
    }

    /**
     * A cached sign-in result is handled at once; otherwise the result callback handles it when
     * the silent sign-in finishes. Either way startMigrationService decides whether to migrate.
     */
    private void performSilentSignIn() {
        Log.i("performSilentSignInGoogle");
        OptionalPendingResult<GoogleSignInResult> opr =
                Auth.GoogleSignInApi.silentSignIn(googleSignInClient);
        if (opr.isDone()) {
            Log.d("Got cached sign-in");
            GoogleSignInResult result = opr.get();
            startMigrationService(result);
        } else {
            opr.setResultCallback(new ResultCallback<GoogleSignInResult>() {
                @Override
                public void onResult(@NonNull GoogleSignInResult googleSignInResult) {
                    Log.i("onResult");
                    startMigrationService(googleSignInResult);
                }
            });
        }
    }

    /**
     * Migration starts only for a successful Google sign-in that returned an id token while an
     * authenticated Parse user exists; the token is passed through a static field of
     * MigrationService before the service starts.
     */
    private void startMigrationService(GoogleSignInResult result) {
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            if (acct != null) {
                String tokenId = acct.getIdToken();
                Log.d("token received: %b", tokenId != null);
                if (ParseUser.getCurrentUser() != null && ParseUser.getCurrentUser().isAuthenticated()
                        && tokenId != null) {
                    MigrationService.GOOGLE_ID_TOKEN = tokenId;
                    Intent intent = new Intent(HomeActivity.this, MigrationService.class);
                    startService(intent);
                }
            }
        }
    }

    /**
     * Stops work that only matters while visible: auth updates, the place task, queued place
     * requests and both kinds of location updates.
     */
    @Override
    protected void onStop() {
        super.onStop();
        Log.i("onStop");
        if (authStateListener != null) {
            firebaseAuth.removeAuthStateListener(authStateListener);
        }

        // cancel(true) returns false when the task already finished or was never started, and the
        // spinner is hidden only when loading and the cancel took effect.
        boolean taskCanceled = placesTask.cancel(true);
        requestQueue.cancelAll(requestTag);
        if (isLoading) {
            if (taskCanceled) {
                hideLoading();
            }
        }
        stopLocationUpdates();
        stopLegacyLocationUpdates();
    }

    /**
     * Only a connected client is touched, so the second call from onDestroy after onStop is a
     * no-op.
     */
    private void stopLocationUpdates() {
        Log.i("stopGooglePlayServicesLocationUpdatesAndDisconnect");
        if (locationClient != null) {
            if (locationClient.isConnected()) {
                LocationServices.FusedLocationApi
                        .removeLocationUpdates(locationClient, this);
                locationClient.disconnect();
            }
        }
    }

    @Override
    protected void onDestroy() {
        stopLocationUpdates();
        super.onDestroy();
        presenter.detachView();
    }

    /**
     * Code 5 is the preferences screen and code 3 the Google sign-in screen; the location settings
     * resolution code 21 is not handled here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("onActivityResult");
        if (requestCode == 5) {
            Log.d("onLogoutCode %d", resultCode);
            if (resultCode == RESULT_OK) {
                Log.d("onLogoutCode Result OK");
                if (currentFirebaseUser() == null) {
                    showLoggedOut(false);
                }
            }
        }
        if (requestCode == 3) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
    }

    /**
     * Categories need the location permission; without it the rationale dialog is shown and any
     * permission snackbar is dismissed.
     */
    @Override
    public void onCategoryClicked(int categoryId, String data) {
        if (ContextCompat.checkSelfPermission(this, locationPermission)
                == PackageManager.PERMISSION_GRANTED) {
            onCategorySelected(categoryId, data);
        } else {
            showPermissionRationale();
            dismissSnackbar();
        }
    }

    /**
     * Ignored while a search is loading. Indexes 0 to 8 map to LastLocation's category types; -1
     * takes its category from data, where the events category goes to the presenter instead of a
     * places search. Any other index leaves currentCategory as it was before.
     */
    void onCategorySelected(int categoryId, String data) {
        if (!isLoading) {
            Location location = LastLocation.getLocation();
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }
            requestParams.clear();
            switch (categoryId) {
                case 0:
                    currentCategory = LastLocation.firstCategoryType;
                    break;
                case 1:
                    currentCategory = LastLocation.secondCategoryType;
                    break;
                case 2:
                    currentCategory = LastLocation.thirdCategoryType;
                    break;
                case 3:
                    currentCategory = LastLocation.fourthCategoryType;
                    break;
                case 4:
                    currentCategory = LastLocation.fifthCategoryType;
                    break;
                case 5:
                    currentCategory = LastLocation.sixthCategoryType;
                    break;
                case 6:
                    currentCategory = LastLocation.seventhCategoryType;
                    break;
                case 7:
                    currentCategory = LastLocation.eighthCategoryType;
                    break;
                case 8:
                    currentCategory = LastLocation.ninthCategoryType;
                    break;
                case -1:
                    if (data.contentEquals(LastLocation.eventsCategory)) {
                        presenter.loadEvents();
                        trackEvent("home list item click", "click",
                                LastLocation.eventsCategory);
                        return;
                    } else {
                        currentCategory = data;
                    }
                    break;
            }
            startPlacesSearch();
        }
    }

    /**
     * Starts a new task and shows the spinner only when online; offline, only a toast appears and
     * currentCategory stays changed.
     */
    private void startPlacesSearch() {
        trackEvent("home list item click", "click", currentCategory,
                Long.valueOf(resultsCount));
        if (NetworkUtils.isConnected(this)) {
            placesTask = new PlacesQueryTask();
            placesTask.execute("");
            showLoading();
        } else {
            Toast.makeText(this, getString(R.string.noInternetConnection),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Appends each parameter to the given URL as an encoded query parameter.
     *
     * @return URI
     */
    private Uri buildPlacesUri(String url, Map<String, String> params) {
        // Example: params {rankby=distance, location=1.5,2.5} append
        // "&rankby=distance&location=1.5%2C2.5" after the base query, with each key and value
        // percent-encoded; map order decides parameter order.
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> param : params.entrySet()) {
            builder.appendQueryParameter(param.getKey(), param.getValue());
        }
        return builder.build();
    }

    private void requestPlaces() {

        // The URL is built from requestParams at send time, so everything added by search and
        // startPlacesRequest must be in the map before this call.
        Uri uri = buildPlacesUri(PLACES_SEARCH_URL, requestParams);
        String uriStr = uri.toString();
        Log.i("loadPlacesWithURIBuilder: %s", uriStr);

        JsonObjectRequest request =
                new JsonObjectRequest
                        (Request.Method.GET, uriStr, null, responseListener, errorListener);

        request.setTag(requestTag);
        // TimeoutNotifyingRequest acts as the retry policy and reports each timeout to onTimeout.
        request.setRetryPolicy(new TimeoutNotifyingRequest(this));
        requestQueue.add(request);

        requestStartTime = System.currentTimeMillis();
        // The full request URL is kept in the shared holder after the request is queued.
        LastLocation.lastRequestUrl = uriStr;
    }

    /**
     * A successful reply is parsed and routed first, then the time since requestStartTime is
     * tracked.
     */
    Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {

            handlePlacesResponse(response);

            long homeGplacesApiEndLoadTime = System.currentTimeMillis();
            long time = (homeGplacesApiEndLoadTime - requestStartTime);
            trackTiming("Home",
                    "Api Response", "", time);
            Log.d("Api Response Time: %d", time);

        }
    };

    /**
     * Any Volley error is shown as a timeout toast, stops the spinner and the searching dialog,
     * and tracks the elapsed time.
     */
    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Log.e(error, "Volley error");
            Toast.makeText(HomeActivity.this,
                    getString(R.string.networkTimedOut), Toast.LENGTH_SHORT).show();
            hideLoading();
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            trackEvent("network error", "Home", "");

            long homeGplacesApiErrorLoadTime = System.currentTimeMillis();
            long time = (homeGplacesApiErrorLoadTime - requestStartTime);
            trackTiming("Home",
                    "Api Error", "", time);
            Log.d("Api Error Time: %d", time);
        }
    };

    /**
     * Called from the request's retry policy off the main thread, so the dialog is posted to the
     * UI thread.
     */
    @Override
    @WorkerThread
    public void onTimeout() {
        Log.i("onPlacesRequestRetryAttempt");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showRetryMessage();
            }
        });
    }

    @UiThread
    private void showRetryMessage() {
        Log.i("onPlacesRequestRetryAttemptOnUiThread");
        // Shown with the application context rather than the activity.
        NetworkRetryDialog.make(getApplicationContext()).show();

        trackEvent("Retry after network timeout", "Home",
                "");

        long retryCurrentTime = System.currentTimeMillis();
        trackTiming(
                "Home",
                "Retry after Network Timeout",
                "",
                (retryCurrentTime - requestStartTime));
    }

    /**
     * The parsed response is stored in PlacesCache even when Gson yields null, so a failed parse
     * clears the previous result. A non-null result also saves the raw JSON text to a private
     * preferences file under a fixed key. Returns whether PlacesCache now holds a response.
     */
    private boolean parsePlacesResponse(JSONObject response) {
        Log.i("parseJsonData");
        Gson gson = new Gson();
        PlacesResponse apiResponse = gson.fromJson(response.toString(),
                PlacesResponse.class);
        PlacesCache.setResponse(apiResponse);
        if (apiResponse != null) {
            SharedPreferences gplacesResponseDataSharedPrefs =
                    getSharedPreferences("gplaces_response_file", MODE_PRIVATE);
            SharedPreferences.Editor editor = gplacesResponseDataSharedPrefs.edit();
            editor.putString("gplaces_response_key", response.toString());
            editor.apply();

        }
        return PlacesCache.getResponse() != null;
    }

    /**
     * A parsed response goes on to the status check; otherwise the dialog and spinner stop, a
     * server error toast appears, and the JSON "status" field is tracked.
     */
    private void handlePlacesResponse(JSONObject response) {
        final boolean parseStatus = parsePlacesResponse(response);
        if (parseStatus) {
            handleApiStatus();
        } else {
            handleParseError();
            Toast
                    .makeText(getBaseContext(), getString(R.string.serverError), Toast.LENGTH_SHORT)
                    .show();

            trackEvent("Gson parsing error", response.optString("status"), "");
        }
    }

    /**
     * "OK" opens the results screen with the category as "type" and leaves the spinner on, which
     * onResume clears on return; OVER_QUERY_LIMIT, INVALID_REQUEST and ZERO_RESULTS each stop the
     * spinner with their own toast, and any other status is reported as a network error.
     */
    private void handleApiStatus() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
        String apiStatus = PlacesCache.getResponse().getStatus();
        if (apiStatus.contentEquals("OK")) {
            Intent i = createResultsIntent();
            i.putExtra("type", currentCategory);
            startActivity(i);
        } else if (apiStatus.contentEquals("OVER_QUERY_LIMIT")) {
            hideLoading();
            Toast.makeText(getBaseContext(), getString(R.string.serverError),
                    Toast.LENGTH_SHORT)
                    .show();
            trackEvent("api error", "over query limit", apiStatus);
        } else if (apiStatus.contentEquals("INVALID_REQUEST")) {
            hideLoading();
            Toast.makeText(getBaseContext(), getString(R.string.locationUnavailable),
                    Toast.LENGTH_SHORT).show();
            trackEvent("api error", "Location unavailable", apiStatus);
        } else if (apiStatus.contentEquals("ZERO_RESULTS")) {
            hideLoading();
            Toast.makeText(getBaseContext(), getString(R.string.noResults),
                    Toast.LENGTH_SHORT).show();
            // The label joins the radius text and the ranking flag, e.g. radius "0" with distance
            // ranking gives "0true".
            trackEvent("Zero results", currentCategory, searchRadius + useDistanceRanking);

        } else {
            hideLoading();
            Toast.makeText(this, getString(R.string.networkError), Toast.LENGTH_SHORT)
                    .show();

            trackEvent("network error", "slow connection?", apiStatus);
        }
    }

    /**
     * An explicit view preference wins; with "default" the prefsLastView value chooses list or
     * map, and anything else, including the unset case, opens the AR screen. Example: resultsView
     * "default" and prefsLastView "prefsLastViewMap" give MapsActivity.
     */
    private Intent createResultsIntent() {
        Intent intent;
        if (resultsView.contentEquals("camera")) {
            intent = new Intent(getApplicationContext(),
                    PlacesARActivity.class);
        } else if (resultsView.contentEquals("list")) {
            intent = new Intent(getApplicationContext(),
                    PlacesListActivity.class);
        } else if (resultsView.contentEquals("map")) {
            intent = new Intent(getApplicationContext(),
                    MapsActivity.class);
        } else {

            String lastView = preferences.getString("prefsLastView",
                    "prefsLastViewAR");

            if (lastView.contentEquals("prefsLastViewList")) {
                intent = new Intent(getApplicationContext(),
                        PlacesListActivity.class);
            } else if (lastView.contentEquals("prefsLastViewMap")) {
                intent = new Intent(getApplicationContext(),
                        MapsActivity.class);
            } else {
                intent = new Intent(getApplicationContext(),
                        PlacesARActivity.class);
            }
        }
        return intent;
    }

    private void handleParseError() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
        hideLoading();
    }

    /**
     * While hideMenuItems is true every item is hidden and searchView is left unset; otherwise the
     * search view is bound to this activity's searchable info and its text and hint colours are
     * set.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main, menu);

        if (hideMenuItems) {
            for (int index = 0; index < menu.size(); index++) {
                MenuItem menuItem = menu.getItem(index);
                menuItem.setVisible(false);
            }
        } else {
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            searchView = (SearchView) MenuItemCompat.getActionView(menu
                    .findItem(R.id.menu_search));

            searchView
                    .setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setQueryHint(getString(R.string.search));
            SearchView.SearchAutoComplete theTextArea = (SearchView.SearchAutoComplete) searchView
                    .findViewById(com.facebook.R.id.search_src_text);
            theTextArea.setHintTextColor(ContextCompat.getColor(this,
                    R.color.WhiteTrans));
            theTextArea.setTextColor(ContextCompat.getColor(this,
                    R.color.White));

            // Sets the private cursor drawable field through reflection; if the field cannot be
            // found or set, the exception is printed and the default cursor stays.
            try {
                Field mCursorDrawableRes = TextView.class
                        .getDeclaredField("mCursorDrawableRes");
                mCursorDrawableRes.setAccessible(true);
                mCursorDrawableRes.set(theTextArea,
                        R.drawable.cursor_drawable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home button acts, opening the drawer; every item is reported as handled.
        if (item.getItemId() == android.R.id.home)
            drawerLayout.openDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Each back press cancels this screen's requests and the presenter's query. While loading it
     * only stops the spinner. Otherwise the feedback counter starts at 3 when unset, so the first
     * press shows the feedback dialog and resets it to 0; presses at 0, 1 and 2 raise it to 1, 2
     * and 3 and leave the screen, so the dialog comes back on every fourth press.
     */
    @Override
    public void onBackPressed() {
        Log.i("onBackPressed");
        requestQueue.cancelAll(requestTag);
        presenter.cancelQuery();
        if (isLoading) {
            hideLoading();
        } else {
            boolean neverShowFeedbackDialog = preferences.getBoolean(neverShowFeedbackKey, false);
            if (!isLoading) {

                if (!neverShowFeedbackDialog) {

                    int feedbackDialogCount = preferences.getInt("feedbackDialog", 3);

                    if (feedbackDialogCount >= 3) {
                        showFeedbackDialog();
                        preferences.edit().putInt("feedbackDialog", 0).apply();
                    } else {
                        SharedPreferences.Editor editor = preferences.edit();
                        feedbackDialogCount += 1;
                        editor.putInt("feedbackDialog", feedbackDialogCount)
                                .apply();
                        super.onBackPressed();
                    }
                } else {
                    super.onBackPressed();
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i("onPause");
    }

    /**
     * Clears any spinner left running when a results screen was opened from handleApiStatus.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.i("onResume");
        hideLoading();
    }

    /**
     * Waits off the main thread for a location fix and then, on the main thread, completes
     * requestParams and sends the place request.
     */
    private class PlacesQueryTask extends AsyncTask<String, Void, String> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // This dialog covers only the wait for a fix and is shown only when no location is
            // known yet.
            progressDialog = new ProgressDialog(HomeActivity.this);
            progressDialog.setMessage(getString(R.string.fetchingLocation));
            if (LastLocation.getLocation() == null) {
                progressDialog.show();
            }
        }

        /**
         * Checks for a fix, then sleeps 2000 ms, while under 5000 ms have passed: checks happen at
         * about 0, 2000 and 4000 ms, and the loop ends at about 6000 ms if no fix arrives. An
         * interrupt from cancel(true) is printed and the loop goes on. The result is always null.
         */
        @Override
        protected String doInBackground(String... params) {
            long startTime = System.currentTimeMillis();
            // Waits up to five seconds for a location fix
            while ((System.currentTimeMillis() - startTime) < 5000) {
                if (LastLocation.getLocation() != null) {
                    break;
                }
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            startPlacesRequest(result);
        }

        /**
         * Runs on the main thread after the wait: dismisses the fix dialog, adds type, ranking,
         * location and language to requestParams, sends the request and prepares the searching
         * dialog. Without a fix no request is sent; the spinner stops and a toast reports the
         * location as unavailable.
         */
        protected void startPlacesRequest(String result) {
            super.onPostExecute(result);
            try {
                if (progressDialog.isShowing() && progressDialog != null) {
                    progressDialog.dismiss();
                }
            } catch (IllegalArgumentException exception) {
                Crashlytics.logException(exception);
            }
            String encodedCurrentCategory = null;
            try {
                // If encoding fails the type value stays null.
                encodedCurrentCategory = URLEncoder.encode(currentCategory, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (!currentCategory.contentEquals("search")) {
                requestParams.put("type", encodedCurrentCategory);
            }
            // Distance ranking sends no radius; prominence ranking sends the stored radius, e.g.
            // "1000".
            if (useDistanceRanking) {
                requestParams.put("rankby", "distance");
            } else {
                requestParams.put("rankby", "prominence");
                requestParams.put("radius", searchRadius);
            }

            Location location = LastLocation.getLocation();
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();

                // Coordinates are joined as "lat,lng" from the fix read just above, not from the
                // fields' older values.
                requestParams.put("location", latitude + ","
                        + longitude);
                String currentLanguage = LocaleHelper.getLanguageTag(HomeActivity.this);
                if (currentLanguage != null) {
                    requestParams.put("language", currentLanguage);
                }
                requestPlaces();

                // A new searching dialog is built for each request and titled with the quoted last
                // search text; cancelling it cancels this screen's queued requests. It is shown
                // only for the "search" category.
                HomeActivity.this.progressDialog = new ProgressDialog(HomeActivity.this);
                HomeActivity.this.progressDialog.setTitle(getString(R.string.wamming) +
                        " \"" + query + "\"");
                HomeActivity.this.progressDialog
                        .setMessage(getString(R.string.pleaseWait));
                HomeActivity.this.progressDialog.setCancelable(true);

                HomeActivity.this.progressDialog
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface arg0) {
                                requestQueue.cancelAll(requestTag);
                            }
                        });

                if (currentCategory.contentEquals("search")) {
                    HomeActivity.this.progressDialog.show();
                }
            } else {
                hideLoading();
                Toast.makeText(getBaseContext(),
                        getString(R.string.locationUnavailable), Toast.LENGTH_SHORT).show();
                trackEvent("Location unavailable", "", "");
            }
        }
    }

    /**
     * Runs only with the network provider enabled. Any last known fix is applied at once, then
     * updates start with HIGH accuracy when GPS is enabled, otherwise MEDIUM, using the same
     * interval and displacement as the fused request.
     */
    private void startLegacyLocationUpdates() {
        Log.i("startLegacyLocationUpdates");
        if (locationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {

            Location lastKnownLocation = SmartLocation.with(this)
                    .location(new LocationManagerProvider())
                    .getLastLocation();
            if (lastKnownLocation != null) {
                updateLocation(lastKnownLocation);
            }
            LocationAccuracy highAccuracyLevel;
            if (locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                highAccuracyLevel = LocationAccuracy.HIGH;
            } else {
                highAccuracyLevel = LocationAccuracy.MEDIUM;
            }

            LocationParams mLocationRequest =
                    new LocationParams.Builder()
                            .setAccuracy(highAccuracyLevel)
                            .setDistance(MIN_DISPLACEMENT_METERS)
                            .setInterval(LOCATION_INTERVAL_MS)
                            .build();


            SmartLocation.with(this)
                    .location(new LocationManagerProvider())
                    .config(mLocationRequest)
                    .start(this);
        }
    }

    /**
     * Called from onStop whatever source was used, so it also runs when legacy updates were never
     * started.
     */
    private void stopLegacyLocationUpdates() {
        Log.i("stopLegacyLocationUpdates");
        SmartLocation.with(this).location().stop();
    }

    /**
     * Shows both the overlay layout and the spinner and sets isLoading, which blocks further
     * category taps until hideLoading.
     */
    @Override
    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        progressBarHome.setVisibility(View.VISIBLE);
        isLoading = true;
    }

    @Override
    public void hideLoading() {
        progressBar.setVisibility(View.INVISIBLE);
        progressBarHome.setVisibility(View.INVISIBLE);
        isLoading = false;
    }

    private void showLoginRequiredDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.loginRequiredDialogTitle))
                .setMessage(getString(R.string.loginRequiredDialogText))
                .setCancelable(true)
                .setPositiveButton(getString(R.string.ok),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
        builder.create().show();
    }

    /**
     * Offers the system location settings; cancelling just closes the dialog.
     */
    private void showLocationDisabledDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.locationDisabled))
                .setMessage(getString(R.string.locationDisabledMessage))
                .setCancelable(true)
                .setPositiveButton(getString(R.string.takeToSettings),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                Intent i = new Intent(
                                        Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivity(i);
                            }
                        })
                .setNegativeButton(getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        builder.create().show();
        trackEvent("Location Service Disabled", "", "");
    }

    /**
     * OK checks the location settings through Play services when available, otherwise opens system
     * settings; either button sets configChangedSaved so the provider dialogs are not shown again
     * after recreation.
     */
    private void showGpsOffDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.gpsOff))
                .setMessage(getString(R.string.gpsMessage))
                .setCancelable(true)
                .setPositiveButton(getString(R.string.ok),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                if (isPlayServicesAvailable()) {
                                    checkLocationSettings();
                                } else {
                                    Intent i = new Intent(
                                            Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    startActivity(i);
                                }
                                configChangedSaved = true;

                                trackEvent("GPS off", "Turn On", "");
                            }
                        })
                .setNegativeButton(getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                configChangedSaved = true;

                                trackEvent("GPS off", "Cancel", "");
                            }
                        });
        builder.create().show();
    }

    /**
     * "Sure" opens the store listing, or the web listing when canResolveIntent rejects the market
     * intent, and stops future prompts; "Never" only stops future prompts; "Later" closes the
     * dialog and calls onBackPressed again, which, with the counter at 0, raises it and leaves the
     * screen.
     */
    private void showFeedbackDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.feedback))
                .setMessage(
                        getString(R.string.feedbackMessage))
                .setCancelable(true)
                .setPositiveButton(getString(R.string.sure),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                Intent playStoreIntent = new Intent(Intent.ACTION_VIEW);
                                playStoreIntent.setData(Uri.parse(getResources()
                                        .getString(R.string.playStoreMarketIntent) +
                                        "&referrer=utm_source%3Dapp%26utm_medium%3Drate"));
                                if (canResolveIntent(HomeActivity.this,
                                        playStoreIntent)) {
                                    startActivity(playStoreIntent);
                                } else {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                            .parse(getResources()
                                                    .getString(R.string.playStoreUrl) +
                                                    "&referrer=utm_source%3Dapp%26utm_medium%3Drate")));
                                }
                                preferences.edit().putBoolean(neverShowFeedbackKey, true)
                                        .apply();
                                trackEvent("FeedbackAlert", "rate", "sure");
                            }
                        })
                .setNeutralButton(getString(R.string.never),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                preferences.edit().putBoolean(neverShowFeedbackKey, true)
                                        .apply();
                                trackEvent("FeedbackAlert", "rate", "never");
                            }
                        })
                .setNegativeButton(getString(R.string.later),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                trackEvent("FeedbackAlert", "rate", "later");
                                onBackPressed();
                            }
                        });
        builder.create().show();
    }

    /**
     * Only changes from the default preferences object are applied; all search fields are re-read
     * whatever key changed, and only a change of the results-view key is tracked.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {
        if (sharedPreferences.equals(preferences)) {
            searchRadius = sharedPreferences.getString("prefRadius", "0");
            useDistanceRanking = searchRadius.contentEquals("0");
            resultsCount = sharedPreferences.getString("prefNumberOfResults", "20");
            resultsView = sharedPreferences.getString("prefPlaceResultsView",
                    "default");

            if (key.contentEquals("prefPlaceResultsView")) {
                trackEvent("Place Results View Changed", resultsView, "", false);
            }
            distanceUnit = sharedPreferences.getString("prefDistanceUnit",
                    getString(R.string.kilometres));
            // Here the unit text only has to contain the miles string, while loadPreferences needs
            // an exact match.
            if (distanceUnit.contains(getString(R.string.miles))) {
                LastLocation.distanceUnit = "mi";
            } else {
                LastLocation.distanceUnit = "km";
            }

            searchType = sharedPreferences.getString("prefSearchType", "keyword");
        }

    }

    /**
     * SmartLocation updates only store the fix; unlike onLocationChanged they do not update the
     * category mode or start a country lookup.
     */
    @Override
    public void onLocationUpdated(Location location) {
        if (location != null) {
            updateLocation(location);
        }
    }

    /**
     * Keeps the fields and the shared LastLocation holder in step.
     */
    private void updateLocation(Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        LastLocation.setLocation(location);
    }

    /**
     * High-accuracy request shared by the fused updates and the settings check.
     */
    private void createLocationRequest() {
        locationRequest = LocationRequest.create();
        locationRequest.setInterval(LOCATION_INTERVAL_MS);
        locationRequest.setSmallestDisplacement(MIN_DISPLACEMENT_METERS);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Asks Play services whether the current settings meet locationRequest; the answer reaches
     * onResult on this activity.
     */
    protected void checkLocationSettings() {
        buildLocationSettingsRequest();
        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(locationClient,
                        locationSettingsRequest);
        result.setResultCallback(this);
    }

    protected void buildLocationSettingsRequest() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        locationSettingsRequest = builder.build();
    }

    /**
     * RESOLUTION_REQUIRED shows the system fix-up dialog with request code 21;
     * SETTINGS_CHANGE_UNAVAILABLE opens system location settings; any other code, including
     * success, does nothing.
     */
    public void handleLocationSettingsResult(@NonNull LocationSettingsResult locationSettingsResult) {
        Status status = locationSettingsResult.getStatus();
        switch (status.getStatusCode()) {
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                try {
                    // Show the dialog by calling startResolutionForResult().
                    status.startResolutionForResult(this, 21);
                } catch (IntentSender.SendIntentException e) {
                    Log.e(e, "LocationSettingsResult PendingIntent unable to execute request.");
                }
                break;
            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:

                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                break;
        }
    }

    /**
     * Granted permission starts updates right away; otherwise the rationale is shown when the
     * system asks for one, else the permission is requested directly.
     */
    private void checkLocationPermission() {
        Log.d("Check self permission");
        if (ContextCompat.checkSelfPermission(this, locationPermission)
                != PackageManager.PERMISSION_GRANTED) {
            Log.d("Permisison not granted");
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, locationPermission)) {
                Log.d("Show Permission Rationale");
                showPermissionRationale();
            } else {
                requestLocationPermission();
            }
        } else {
            Log.d("Permission already granted");
            startLocationUpdates();
        }
    }

    private void showPermissionRationale() {
        AlertDialogs.showAlert(this,
                getString(R.string.permission_rationale_location_dialog_title),
                R.drawable.ic_location_permission_dialog,
                getString(R.string.permission_rationale_location_text),
                getString(R.string.ok),
                rationaleClickListener);
    }

    /**
     * Pressing OK on the rationale requests the permission again, so a user who taps it goes
     * straight to the system prompt.
     */
    private DialogInterface.OnClickListener rationaleClickListener =
            new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            requestLocationPermission();
            dialog.dismiss();
        }
    };

    private void requestLocationPermission() {
        // Request code 201 is the one matched in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this,
                new String[]{locationPermission},
                201);
        Log.d("Permission requested");
    }

    /**
     * A grant starts location updates. A denial shows the rationale again when the system still
     * allows asking; otherwise, which includes "don't ask again", a lasting snackbar links to app
     * settings. An empty result array counts as a denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.i("onRequestPermissionsResult");
        switch (requestCode) {
            case 201:

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d("Permission Granted");
                    startLocationUpdates();
                } else {
                    Log.d("Permission Denied");
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, locationPermission)) {
                        Log.d("Show Permission Rationale");
                        showPermissionRationale();
                    } else {
                        Log.d("showPermissionDeniedSnackbar");
                        showPermissionDeniedSnackbar();
                    }
                }
                break;
        }
    }

    private void showPermissionDeniedSnackbar() {
        // Indefinite, so it stays until dismissSnackbar runs from a later category tap or search
        // made without permission.
        snackbar = Snackbar.make(
                mRelativeLayoutRootView,
                R.string.permission_rationale_location_text,
                Snackbar.LENGTH_INDEFINITE)
                .setAction(getString(R.string.menu_settings), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.d("onSnackbarClick: Settings");
                        IntentUtils.openAppSettings(HomeActivity.this);
                    }
                });
        snackbar.show();
    }

    private void dismissSnackbar() {
        if (snackbar != null) {
            snackbar.dismiss();
        }
    }

    /**
     * The same Play services check as the rest of the class chooses fused or legacy updates.
     */
    private void startLocationUpdates() {
        Log.i("startLocationUpdates");
        if (isPlayServicesAvailable()) {
            startFusedLocationUpdates();
        } else {
            startLegacyLocationUpdates();
        }
    }

    /**
     * Requires a connected location client; the last known fix, when present, is stored before
     * updates begin and arrive in onLocationChanged.
     */
    private void startFusedLocationUpdates() {
        Log.i("startGooglePlayServicesLocationUpdates");
        Location lastKnownLocation = LocationServices
                .FusedLocationApi.getLastLocation(locationClient);
        if (lastKnownLocation != null) {
            latitude = lastKnownLocation.getLatitude();
            longitude = lastKnownLocation.getLongitude();
            LastLocation.setLocation(lastKnownLocation);
        }
        LocationServices.FusedLocationApi.requestLocationUpdates(locationClient, locationRequest, this);
    }

    private boolean isPlayServicesAvailable() {
        return playServicesStatus == ConnectionResult.SUCCESS;
    }

    /**
     * Assumes a Firebase user is signed in; callers reach it only after that is checked or after a
     * successful sign-in.
     */
    private String currentUserId() {
        return currentFirebaseUser().getUid();
    }

    private FirebaseUser currentFirebaseUser() {
        return firebaseAuth.getCurrentUser();
    }

    /**
     * Logs the error, shows a generic toast, and tracks the given text with the exception message.
     */
    private void showBackendError(Exception exception, String errorString) {
        Log.e(exception, errorString);
        showToast(getString(R.string.something_went_wrong_error_message));
        trackEvent("backend error", "login", errorString + ": " + exception.getMessage());
    }

    protected void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * A successful result logs the account details and moves on to Firebase sign-in; a failed or
     * cancelled one only hides the login fragment's progress dialog.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        Log.d("handleSignInResult: %b", result.isSuccess());
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();

            Uri imgUrl = acct.getPhotoUrl();
            if (imgUrl != null) {
                Log.d("encodedPath: %s", imgUrl.getEncodedPath());

                Log.d("userInfo: %s", imgUrl.getEncodedUserInfo());
                Log.d("encodedQuery: %s", imgUrl.getEncodedQuery());
                Log.d("LastPathSegment: %s", imgUrl.getLastPathSegment());
                Log.d("Query: %s", imgUrl.getQuery());
                for (String segment : imgUrl.getPathSegments()) {
                    Log.d("Segment: %s", segment);
                }
            }

            Log.d(acct.getDisplayName());
            if (imgUrl != null) {
                Log.d(acct.getPhotoUrl().toString());
            }
            Log.d(acct.getId());
            Log.d(acct.getEmail());
            Log.d(acct.getGrantedScopes().toString());
            firebaseAuthWithGoogle(acct);
        } else {
            Log.d("signed out.");
            if (loginFragment != null) {
                loginFragment.hideProgressDialog();
            }
        }
    }

    /**
     * First step of the chain: Google id token to Firebase credential, then createUserProfile,
     * checkUserExists, and addUserData or updateUserInfo and updateUserData, ending in
     * onLoginSuccess. A failure here signs out of Google only, since Firebase sign-in did not
     * succeed.
     */
    private void firebaseAuthWithGoogle(final GoogleSignInAccount account) {
        Log.d("firebaseAuthWithGoogle: %s", account.getId());

        AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
        firebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        Log.d("signInWithCredential:onComplete: %b", task.isSuccessful());
                        if (task.isSuccessful()) {
                            createUserProfile(account);
                        } else {

                            showBackendError(task.getException(), "Error signing up with Google");
                            signOutGoogle();
                        }
                    }
                });
    }

    /**
     * Builds the profile that would be stored for a new user: "google" as the login type, user
     * type "paid" or "free" by flavour (null for neither), the locale name, and server timestamps
     * that Firebase fills in when it writes them.
     */
    private void createUserProfile(final GoogleSignInAccount account) {

        String userType = null;
        if (isFullVersion()) {
            userType = "paid";
        } else if (isLiteVersion()) {
            userType = "free";
        }

        final UserProfile user =
                new UserProfile(account.getEmail(),
                        account.getGivenName(),
                        account.getFamilyName(),
                        account.getDisplayName(),
                        null,
                        0L,
                        0L,
                        "google",
                        account.getEmail(),
                        null,
                        LocaleHelper.localeName(this),
                        userType,
                        ServerValue.TIMESTAMP,
                        ServerValue.TIMESTAMP);

        checkUserExists(user, account);
    }

    /**
     * Whether an "email" child exists decides between updating an existing record and writing the
     * new profile; a failed read signs out of both Firebase and Google.
     */
    private void checkUserExists(final UserProfile user,
                                 final GoogleSignInAccount account) {
        final String uid = currentUserId();
        usersRef.child(uid)
                .getRef()
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        boolean exists = dataSnapshot.hasChild("email");
                        UserProfile existingProfile = dataSnapshot.getValue(UserProfile.class);
                        if (exists) {
                            Log.d("onDataChange: Has email, just update");
                            updateUserInfo(account, existingProfile, user);
                        } else {
                            Log.d("onDataChange: No email, add user data");
                            addUserData(user, uid);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        showBackendError(databaseError.toException(),
                                "Error checking if user data exists");
                        firebaseAuth.signOut();
                        signOutGoogle();
                    }
                });
    }

    /**
     * setValue writes the whole profile to users/<uid>, replacing anything already there; success
     * finishes sign-in and failure signs out of both services.
     */
    private void addUserData(final UserProfile user,
                             String uid) {
        usersRef.child(uid)
                .setValue(user)
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            Log.d("User added");
                            onLoginSuccess();
                        } else {
                            showBackendError(task.getException(), "Error adding user data");
                            firebaseAuth.signOut();
                            signOutGoogle();
                        }
                    }
                });
    }

    /**
     * The Google photo is copied into the Firebase profile only when the Firebase user has none,
     * and the record update follows only after that copy succeeds.
     */
    private void updateUserInfo(final GoogleSignInAccount account,
                                final UserProfile existingProfile,
                                final UserProfile user) {
        Log.i("updateUserInfo");
        FirebaseUser firebaseUser = currentFirebaseUser();

        if (firebaseUser.getPhotoUrl() == null
                && account.getPhotoUrl() != null) {
            Log.i("Updating use profile picture");
            firebaseUser.updateProfile(
                    new UserProfileChangeRequest.Builder()
                            .setPhotoUri(account.getPhotoUrl())
                            .build())
                    .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (task.isSuccessful()) {
                                Log.d("User profile picture update");
                                updateUserData(existingProfile, user);
                            } else {
                                showBackendError(task.getException(), "Error updating user profile picture");
                                firebaseAuth.signOut();
                                signOutGoogle();
                            }
                        }
                    });
        } else {
            updateUserData(existingProfile, user);
        }
    }

    /**
     * A record whose primaryLogin is already "google" is left as is; otherwise only primaryLogin,
     * googleEmail and updatedAt are changed, keeping the rest of the stored profile.
     */
    private void updateUserData(final UserProfile existingProfile,
                                final UserProfile user) {
        Log.i("updateUserData");
        if (existingProfile.getPrimaryLogin().contentEquals("google")) {
            onLoginSuccess();
        } else {
            Map<String, Object> updatedProperties = new HashMap<>();
            updatedProperties.put("primaryLogin", "google");
            updatedProperties.put("googleEmail", user.getEmail());
            updatedProperties.put("updatedAt", ServerValue.TIMESTAMP);

            usersRef.child(currentUserId())
                    .updateChildren(updatedProperties).addOnCompleteListener(this, new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (task.isSuccessful()) {
                        Log.d("User data updated");
                        onLoginSuccess();
                    } else {
                        showBackendError(task.getException(), "Error updating user data");
                        firebaseAuth.signOut();
                        signOutGoogle();
                    }
                }
            });
        }
    }

    /**
     * Request code 3 routes the result to handleSignInResult through onActivityResult.
     */
    private void startGoogleSignIn() {
        Log.d("sign in");
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleSignInClient);
        startActivityForResult(signInIntent, 3);
    }

    private void signOutGoogle() {
        Log.d("sign out");
        Auth.GoogleSignInApi.signOut(googleSignInClient)
                .setResultCallback(new ResultCallback<Status>() {
                    @Override
                    public void onResult(@NonNull Status status) {
                        Log.d("signed out.");
                    }
                });
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.d("onConnectionFailed : %s", connectionResult);
    }

    /**
     * For the sign-in client: with neither a Firebase nor a Parse user, any Google session is
     * signed out; with a Parse user a silent sign-in may start migration; a Firebase-only user
     * leaves the session as is.
     */
    @Override
    public void onConnected(Bundle bundle) {
        Log.d("onConnected Signin Client");
        if (currentFirebaseUser() == null
                && ParseUser.getCurrentUser() == null) {
            signOutGoogle();
        } else if (ParseUser.getCurrentUser() != null) {
            performSilentSignIn();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d("onConnectionSuspended Signin Client");
    }

    /**
     * Fused update: stores the fix, switches the explore categories by area, and starts a country
     * lookup while no country code is known, so each fix before the first lookup finishes starts
     * another one.
     */
    @Override
    public void onLocationChanged(Location location) {
        Log.i("onLocationChanged");
        if (location != null) {

            latitude = location.getLatitude();
            longitude = location.getLongitude();

            LastLocation.setLocation(location);
            updateGenovaMode();
            if (LastLocation.countryCode == null) {
                startCountryLookup();
            }
        }
    }

    private void updateGenovaMode() {
        // Strict bounds, so a point exactly on an edge counts as outside. Example: latitude 44.4
        // and longitude 8.9 fall inside and switch to the alternate categories; latitude 45.0 does
        // not.
        if ((latitude > 44.186829)
                && (latitude < 44.692548)
                && (longitude > 8.558749)
                && (longitude < 9.571687)) {
            Log.d("onLocationChanged: Genova");
            ((ExploreHomeFragment) exploreFragment).showGenovaCategories();
        } else {
            Log.d("onLocationChanged: Not genova");
            ((ExploreHomeFragment) exploreFragment).showDefaultCategories();
        }
    }

    /**
     * Puts the profile fragment into slot 1 and shows it; the login fragment is hidden separately,
     * because once removed from the array the loop in showFragment no longer reaches it. The
     * header is then rebuilt for the new user.
     */
    @Override
    public void onLoginSuccess() {
        Log.i("onUserLogin");
        parseUser = ParseUser.getCurrentUser();
        if (loginFragment != null) {
            loginFragment.hideProgressDialog();
        }
        fragments[1] = profileFragment;
        fragmentTags[1] = PROFILE_FRAGMENT_TAG;
        setActionBarTitle(getString(R.string.profile));
        showFragment(1, false);

        FragmentTransaction loginTransaction = getSupportFragmentManager().beginTransaction();
        loginTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        loginTransaction.hide(loginFragment);
        loginTransaction.commit();

        refreshUserHeader();
    }

    /**
     * Puts the login fragment back into slot 1, removes the profile fragment, resets the
     * places-added counter, returns to Explore with its title and drawer check, and rebuilds the
     * header.
     */
    private void showLoggedOut(boolean signOutOfGoogle) {
        if (signOutOfGoogle) {
            signOutGoogle();
        }
        fragments[1] = loginFragment;
        fragmentTags[1] = LOGIN_FRAGMENT_TAG;

        FragmentTransaction logoutTransaction = getSupportFragmentManager().beginTransaction();
        logoutTransaction.remove(profileFragment);
        logoutTransaction.commit();

        preferences.edit().putInt("prefNumPlacesAdded", 0).apply();
        showFragment(0, false);

        actionBar.setTitle(R.string.wam);
        navigationView.getMenu().findItem(R.id.drawer_explore).setChecked(true);
        checkedMenuItem = navigationView.getMenu().findItem(R.id.drawer_explore);
        refreshUserHeader();
    }

    /**
     * Called by the login fragment; starts the interactive Google sign-in.
     */
    @Override
    public void onGoogleSignInRequested() {
        startGoogleSignIn();
    }

    private void startCountryLookup() {
        new CountryLookupTask().execute("");
    }

    /**
     * Looks up the country for the current fields off the main thread; on an IOException or no
     * address the code stays null, so the next fused fix tries again.
     */
    private class CountryLookupTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            return lookupCountry(params);
        }

        protected String lookupCountry(String... params) {

            try {
                List<Address> list = geocoder.getFromLocation(
                        latitude, longitude, 1);
                if (list != null && list.size() > 0) {
                    Address address = list.get(0);
                    LastLocation.countryCode = address.getCountryCode();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Called by the presenter when events are loaded; opens the events results screen chosen by
     * the same preference rules as places.
     */
    @Override
    public void showEvents() {
        Log.v("openResultsActivity");
        startActivity(createResultsActivityIntent());
    }

    /**
     * Same choice as createResultsIntent, but opening the events activities: a direct view
     * preference first, then prefsLastView, with AR when neither matches.
     */
    private Intent createResultsActivityIntent() {
        Intent intent;
        if (resultsView.contentEquals("camera")) {
            intent = ARActivity.newIntent(this);
        } else if (resultsView.contentEquals("list")) {
            intent = ListActivity.newIntent(this);
        } else if (resultsView.contentEquals("map")) {
            intent = MapActivity.createIntent(this);
        } else {

            String lastView = preferences.getString("prefsLastView",
                    "prefsLastViewAR");

            if (lastView.contentEquals("prefsLastViewList")) {
                intent = ListActivity.newIntent(this);
            } else if (lastView.contentEquals("prefsLastViewMap")) {
                intent = MapActivity.createIntent(this);
            } else {
                intent = ARActivity.newIntent(this);
            }
        }
        return intent;
    }

    /**
     * Presenter errors are shown as a toast and tracked as events backend errors.
     */
    @Override
    public void showError(String message) {
        Log.e("showError: %s", message);
        showToast(message);
        trackEvent("backend error", "genoa get events", message);
    }

    /**
     * Presenter reports no connection with a toast only; nothing is tracked.
     */
    @Override
    public void showNoInternetConnection() {
        showToast(getString(R.string.noInternetConnection));
    }

    /**
     * An empty events result is shown as a toast and tracked as a backend error.
     */
    @Override
    public void showNoResults() {

        showToast(getString(R.string.noResults));
        trackEvent("backend error", "genoa get events", "no results");
    }
}
