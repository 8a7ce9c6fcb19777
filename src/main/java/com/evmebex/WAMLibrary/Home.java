package com.EvmeBex.WAMLibrary;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.SearchRecentSuggestions;
import android.speech.RecognizerIntent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.EvmeBex.WAMLibrary.Maps.MapsV2;
import com.facebook.AppEventsLogger;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.plus.Plus;
import com.parse.FunctionCallback;
import com.parse.LogInCallback;
import com.parse.ParseCloud;
import com.parse.ParseFacebookUtils;
import com.parse.ParseFile;
import com.parse.ParseUser;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import me.zhanghai.android.materialprogressbar.IndeterminateProgressDrawable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DebugLog;
import unnamed.ErrorLogger;
import unnamed.GoogleAuth;
import unnamed.LocationAccuracy;
import unnamed.LocationParams;
import unnamed.LocationParamsBuilder;
import unnamed.LocationTracker;
import unnamed.NetworkUtils;
import unnamed.OnLocationUpdatedListener;
import unnamed.PlacesState;
import unnamed.PlayServicesLocationProvider;
import unnamed.PlusPerson;
import unnamed.PlusPersonName;
import unnamed.RequestQueue;
import unnamed.ResponseErrorListener;
import unnamed.ResponseListener;

public class Home extends BaseActivity implements SharedPreferences.OnSharedPreferenceChangeListener, OnLocationUpdatedListener,
		OnLoginListener, OnPlaceTypeClickListener, ResultCallback<LocationSettingsResult>,
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

	// TAG FOR NETWORK REQUESTS
	String requestTag = getClass().getSimpleName();

	// LOCATION AND REQUEST CONSTANTS
	private static final int LOCATION_INTERVAL_MS = 30 * 1000;
	private static final int LOCATION_DISPLACEMENT_M = 15;
	/**
	 * Must differ from the codes 2, 4 and 5 handled in onActivityResult.
	 */
	private static final int RC_SIGN_IN_GOOGLE = 3;
	private static final int REQUEST_CHECK_SETTINGS = 1000232231;

	// FRAGMENT TAGS
	private static final String LOGIN_FRAGMENT_TAG = "loginFragmentTag";
	private static final String PROFILE_FRAGMENT_TAG = "profileFragmentTag";
	private static final String EXPLORE_FRAGMENT_TAG = "exploreFragmentTag";

	// VARIABLES
	private long lastIntentTime;
	/**
	 * True only between showProgress and hideProgress.
	 */
	private boolean loading;
	boolean configChangedState;
	private boolean configChanged;
	/**
	 * Set back to true in onResume; onStop disconnects the fused client only while it is true.
	 */
	boolean locationUpdateEnabled = true;
	boolean menuHidden = false;
	protected LocationManager locationManager;
	protected GoogleApiClient googleSignInClient;
	protected GoogleApiClient googleApiClient;
	ProgressDialog progressDialog;
	LoginFragment loginFragment = null;
	private ProfileFragment profileFragment = null;
	private ExploreFragment exploreFragment = null;
	private Fragment[] fragments;
	private String[] fragmentTags;
	ParseUser currentUser;
	double latitude;
	double longitude;
	Location lastLocation = null;
	int playServicesStatus;
	private ActionBar actionBar;
	private ProgressBar progressBar;
	private TextView userNameView;
	private TextView userEmailView;
	ImageView userImageView;
	private RelativeLayout progressLayout;
	private SearchView searchView;
	DrawerLayout drawerLayout;
	private NavigationView navigationView;
	MenuItem selectedMenuItem;
	private PlacesTask placesTask;
	LocationTask locationTask;

	// APIS & URLS
	private String placesBaseUrl = "https://maps.googleapis.com/maps/api/place/search/json?"
			+ "sensor=true"
			+ "&key="
			+ "YOUR_PLACES_API_KEY";
	/**
	 * Rebuilt from placesBaseUrl at the start of every search.
	 */
	StringBuilder requestUrl = new StringBuilder(placesBaseUrl);

	// PLACES SEARCH VARIABLES
	private String numberOfResults = "";
	/**
	 * Overwritten by loadPreferences in onCreate, where the default is "0".
	 */
	String radius = "1000"; // 1 Km
	private String distanceUnit = "";
	private String searchType = "";
	private String placeResultsView = "default";
	boolean useDistanceRank = true;
	String searchQuery;
	String status = "";
	String placeType = "";
	ArrayList<String> attributions = new ArrayList<String>();

	// PREFERENCES
	SharedPreferences preferences;
	SharedPreferences.Editor

			preferencesEditor;
	private final String neverShowFeedbackKey = "neverShowFeedbackDialog";

	// LOCATION
	LocationRequest locationRequest;
	private LocationSettingsRequest

			locationSettingsRequest;

	RequestQueue requestQueue;

	long requestStartTime;
	Handler handler;
	Geocoder geocoder;
	Locale locale;

	// The response listener for the JSON request
	ResponseListener<JSONObject> responseListener = new PlacesResponseListener(this);

	// Json error listener
	ResponseErrorListener errorListener = new PlacesErrorListener(this);

	// callbacks of the fused location client
	GoogleApiClient.ConnectionCallbacks connectionCallbacks = new W2ConnectionCallbacks(this);

	GoogleApiClient.OnConnectionFailedListener connectionFailedListener = new GoogleConnectionFailedListener(
			this);

	// callback of the backend sign in function
	FunctionCallback<HashMap<String, Object>> cloudCallback = new SignInFunctionCallback(this);

	LogInCallback logInCallback = new UserLogInCallback(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// measure OnCreate time
		long onCreateStartTime = System.currentTimeMillis();

		// set the orientation depending on the device type
		if (Build.VERSION.SDK_INT >= 18) {
			if (getResources().getBoolean(R.bool.isTablet))
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
			else
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
		} else {
			if (getResources().getBoolean(R.bool.isTablet))
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			else
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}

		allPermissionGranted(5);

		setContentView(R.layout.activity_home_new);
		setupToolbar();

		new SetupTask(this).execute("");

		loadPreferences();

		handler = new Handler();
		locale = getResources().getConfiguration().locale;

		progressLayout = (RelativeLayout) findViewById(R.id.layout_progress_home);
		progressBar = (ProgressBar) findViewById(R.id.progress_home);

		// tint progress drawable
		IndeterminateProgressDrawable progressDrawable = new IndeterminateProgressDrawable(
				this);
		progressDrawable.setTintMode(PorterDuff.Mode.SRC_IN);
		progressDrawable.setTintList(ColorStateList.valueOf(getResources()
				.getColor(R.color.mygrey)));
		progressBar.setIndeterminateDrawable(progressDrawable);

		// make instances of the fragments
		loginFragment = new LoginFragment();
		exploreFragment = new ExploreFragment();
		profileFragment = new ProfileFragment();

		// set the fragments array
		fragments = new Fragment[] { exploreFragment, loginFragment };

		fragmentTags = new String[] { EXPLORE_FRAGMENT_TAG,
				LOGIN_FRAGMENT_TAG };

		// get current user
		currentUser = ParseUser.getCurrentUser();

		// if the current user is linked with facebook and didn't get the email,
		// log out the user
		if (currentUser != null
				&& ParseFacebookUtils.isLinked(currentUser)
				&& currentUser.getEmail() == null) {

			ParseUser.logOut();
			currentUser = null;
		}

		// use the profile fragment if the user is logged in
		if (currentUser != null && currentUser.isAuthenticated()) {
			fragments[1] = profileFragment;
			fragmentTags[1] = PROFILE_FRAGMENT_TAG;
		}

		// show the explore fragment by default at beginning

		showFragment(0, true);

		lastIntentTime = 0;

		// setup the location manger
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		createLocationRequest();

		// check if the device has google play services installed
		playServicesStatus = com.google.android.gms.common.f.a(this);

		// When Play services is unavailable, both clients stay null. onStart checks
		// playServicesStatus, and onStop and onDestroy check for null, before using them.
		if (playServicesStatus == ConnectionResult.SUCCESS) {

			// configure sign-in to request the user's profile
			GoogleSignInOptions gso = new GoogleSignInOptions.Builder(
					GoogleSignInOptions.d)
					.b()
					.a(new Scope("profile"))
					.a(new Scope(
							"https://www.googleapis.com/auth/plus.login"))
					.a("YOUR_GOOGLE_WEB_CLIENT_ID.apps.googleusercontent.com")
					.c().d();

			// build a GoogleApiClient with access to the Google Sign-In API and
			// the options specified by gso.
			googleSignInClient = new GoogleApiClient.Builder(this)
					.a(this /* FragmentActivity */,
							this /* OnConnectionFailedListener */)
					.a(GoogleAuth.signInApi, gso)
					.a(Plus.c)
					.a((GoogleApiClient.ConnectionCallbacks) this).c();

			// build a GoogleApiClient with access to the Fused Location Provider
			// API
			googleApiClient = new GoogleApiClient.Builder(this)
					.a(LocationServices.a)
					.a(connectionCallbacks).a(connectionFailedListener)
					.c();
		}

		// initialize Async tasks
		placesTask = new PlacesTask(this);
		locationTask = new LocationTask(
				this);

		// get the configChanged flag
		if (savedInstanceState != null) {
			configChanged = savedInstanceState.getBoolean("configChanged",
					false);
			configChangedState = configChanged;
		}

		// check if gps or network is enabled
		if (!configChanged) {
			try {
				// getting network status
				boolean isNetworkEnabled = locationManager
						.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

				if (!isNetworkEnabled) {
					showLocationDisabledDialog();
				} else {
					// getting GPS status
					boolean isGPSEnabled = locationManager
							.isProviderEnabled(LocationManager.GPS_PROVIDER);

					if (!isGPSEnabled)
						showGpsDisabledDialog();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		requestQueue = RequestQueueProvider.getInstance(getApplicationContext()).getRequestQueue();

		// set up the navDrawer
		setupDrawer();

		// The Geocoder is fixed to English, while the locale field keeps the device locale, which
		// is later sent with sign-in.
		geocoder = new Geocoder(this, Locale.ENGLISH);

		// measure OnCreate time
		long onCreateEndTime = System.currentTimeMillis();
		long onCreateTime = onCreateEndTime - onCreateStartTime;
		DebugLog.log("Home OnCreate Start time: "
				+ onCreateStartTime);
		DebugLog.log("Home OnCreate End time: "
				+ onCreateEndTime);
		DebugLog.log("Home OnCreate time: " + onCreateTime);
		logTiming("Home", "OnCreate",
				"", onCreateTime);

	}

	// setup the navDrawer
	private void setupDrawer() {

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		navigationView = (NavigationView) findViewById(R.id.nav_view);
		navigationView.getMenu().findItem(R.id.nav_home).setChecked(true);
		selectedMenuItem = navigationView.getMenu().findItem(R.id.nav_home);

		userNameView = (TextView) findViewById(R.id.username_textview);
		userEmailView = (TextView) findViewById(R.id.email_textview);
		userImageView = (ImageView) findViewById(R.id.profile_image_header);

		updateUserInfo();

		RelativeLayout navHeader = (RelativeLayout) findViewById(R.id.nav_header);

		navHeader.setOnClickListener(new NavHeaderClickListener(this));

		// set listener for navigation items
		navigationView
				.setNavigationItemSelectedListener(new NavigationItemListener(this));

	}

	// update the user info in the navigation drawer
	void updateUserInfo() {
		currentUser = ParseUser.getCurrentUser();

		// if the user is logged in, update the header info
		if (currentUser != null && currentUser.isAuthenticated()) {

			// add the user's first name and last name
			userNameView.setText(String.format("%s %s",
					currentUser.getString("firstName"),
					currentUser.getString("lastName")));

			// add the user's e-mail
			userEmailView.setText(currentUser.getEmail());

			// get the user's profile image
			ParseFile parseFile = currentUser.getParseFile("profilePicture");

			if (parseFile != null) {
				parseFile.getDataInBackground(new ProfilePictureCallback(this),
						new ProfilePictureProgressCallback(this));
			}
		} else { // set default profile info
			userNameView.setText(getString(R.string.app_name2));
			userEmailView.setText("website.example");
			userImageView.setImageResource(R.drawable.ic_ar_on);
		}
	}

	// show fragment at index, from fragments array
	private void showFragment(int index, boolean update) {

		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction ft = manager.beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

		if (update) {
			ft.replace(R.id.fragment_frame, exploreFragment,
					EXPLORE_FRAGMENT_TAG);

		} else {
			// add the fragment if not already added
			if (manager.findFragmentByTag(fragmentTags[index]) == null
					&& index != 0) {

				ft.add(R.id.fragment_frame, fragments[index],
						fragmentTags[index]);
			}

			for (int i = 0; i < fragments.length; i++) {
				if (i == index) {
					ft.show(fragments[i]);
				} else {
					// hide the fragment if it was added
					if (manager.findFragmentByTag(fragmentTags[i]) != null) {
						ft.hide(fragments[i]);
					}
				}
			}
		}

		ft.commit();
	}

	// share the app using the share intent
	final void onShareMenuClick() {

		shareApp();
	}

	private void shareApp() {

		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");

		intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
		intent.putExtra(Intent.EXTRA_TEXT,
				getString(R.string.text_checkout_this_cool_app) + " "
						+ getResources().getString(R.string.market_url));

		startActivity(Intent.createChooser(intent,
				getResources().getString(R.string.text_share_with)));

		logEvent(
				"home menu item click", "click",
				"share");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("configChanged", configChangedState);
	}

	@Override
	public void onNewIntent(Intent intent) {
		// Ignore duplicate intents delivered within a few milliseconds of
		// the last one handled.
		if (System.currentTimeMillis() - lastIntentTime > 5) {
			// The time is stamped before handling, so a second intent arriving within 5 ms of this
			// one is dropped.
			lastIntentTime = System.currentTimeMillis(); // mark the time
			setIntent(intent);
			handleIntent(intent);
		}
	}

	private void handleIntent(Intent intent) {

		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {

			// An empty search field means the search intent came from voice input, so the
			// recognizer results are shown for the user to choose from. searchView is assigned
			// only in onCreateOptionsMenu, when the menu is not hidden.
			if (!searchView.getQuery().toString().contentEquals("")) {

				String query = intent
						.getStringExtra(SearchManager.QUERY);
				// Queries shorter than search_query_char_num get a hint toast instead of a
				// request.
				if (query.length() >= getResources().getInteger(
						R.integer.search_query_char_num)) {

					if (NetworkUtils.isConnected(this))
						searchPlaces(query);
					else
						Toast.makeText(this,
								getResourceString(R.string.text_network_error),
								Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this,
							getResourceString(R.string.text_search_hint),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				ArrayList<String> mSpeechResults = intent
						.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

				showSpeechResults(mSpeechResults);
			}
		} else if (Intent.ACTION_VIEW.equals(intent.getAction())) {

			// handle a clicked search suggestion.
			String query = intent
					.getStringExtra(SearchManager.QUERY);
			searchView.setQuery(query, true);
		}
	}

	// Show speech results on an alert dialog
	private void showSpeechResults(ArrayList<String> mSpeechResults) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		LayoutInflater inflater = this.getLayoutInflater();
		View view = inflater.inflate(R.layout.speech_rec_dialog, null);

		// initialize the views
		final ListView listView = (ListView) view.findViewById(R.id.list);

		// set the views
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.speech_rec_dialog_item, mSpeechResults);

		listView.setAdapter(adapter);

		// Customize the Dialog Box
		builder.a(
				getResources().getString(R.string.text_speech_results))
				.b(view)
				.b(getResourceString(R.string.text_cancel),
						new SpeechDialogClickListener(this,
								mSpeechResults));

		final AlertDialog dialog = builder.c();

		listView.setOnItemClickListener(new SpeechResultClickListener(this,
				dialog, mSpeechResults));
	}

	// search for places using the query string
	final void searchPlaces(String query) {

		query = query.trim();

		searchQuery = query;
		// The keyword is kept with surrounding quotes, e.g. cafe becomes "cafe".
		PlacesState.searchKeyword = "\"" + query + "\"";
		// clear the request URL and add all the base URL parts
		requestUrl = new StringBuilder(placesBaseUrl);

		SearchRecentSuggestions suggestions = null;

		// update search suggestions
		if (getPackageName()
				.equals("app.EvmeBex.WorldAroundMeLite")) {
			// The suggestions authority depends on the package name. Mode 1 has to match the mode
			// the suggestions provider was configured with.
			suggestions = new SearchRecentSuggestions(this,
					WamLiteSuggestionsProvider.AUTHORITY,
					1);
		} else if (getPackageName().equals(
				"app.EvmeBex.WorldAroundMe")) {
			suggestions = new SearchRecentSuggestions(this,
					WamSuggestionsProvider.AUTHORITY,
					1);
		}
		suggestions.saveRecentQuery(query, null);

		// encode the query to use it in requestUrl
		try {
			// Encoding happens after the suggestion is saved, so suggestions keep the readable
			// text. For example, "coffee shop" is sent as "coffee+shop".
			query = java.net.URLEncoder.encode(query, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// reset place type
		PlacesState.placeTitle = getResourceString(R.string.text_search);
		// The type is switched to the search marker so later code treats these results as a
		// keyword search rather than a category.
		placeType = PlacesState.searchPlaceType;

		if (searchType.contentEquals("placename")) {
			requestUrl.append("&name=" + query);
		} else {
			requestUrl.append("&keyword=" + query);
		}

		// With rankby=distance the Places API does not accept a radius, so radius is only sent
		// with prominence ranking, e.g. "&rankby=prominence&radius=1500".
		if (useDistanceRank) {
			// append the distance rank string
			requestUrl.append("&rankby=distance");
		} else {
			// append the prominence rank string using the radius value
			requestUrl.append("&rankby=prominence" + "&radius=" + radius);
		}

		// Constructing a URI throws URISyntaxException for a malformed URL, so no request is
		// started in that case. A new task is created because an AsyncTask instance can execute
		// only once.
		try {
			// validate the URL String that was just built
			new URI(requestUrl.toString());

			// start the background tasks to fetch places
			placesTask = new PlacesTask(this);
			placesTask.execute("");

		} catch (URISyntaxException e) {
			e.printStackTrace();
			// let the user know the URL is invalid
			Toast.makeText(this, getResourceString(R.string.text_invalid_url),
					Toast.LENGTH_SHORT).show();

			// log the exception
			logEvent(
					"Search Exception", e.getMessage(),
					query);
		}

		searchView.clearFocus();

		logEvent("Search", searchType, query);

	}

	// set up the ToolBar
	private void setupToolbar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
		}

		actionBar = getSupportActionBar();
		if (actionBar != null) {

			actionBar.e(R.string.title_home);

			actionBar.k(R.drawable.ic_menu_toolbar);
			actionBar.c(true);
		}
	}

	// set the action bar title
	final void setActionBarTitle(String title) {

		actionBar.a(title);
	}

	// load Preferences and initialize variables
	private void loadPreferences() {

		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		preferencesEditor = preferences.edit();

		// get the radius and determine if searching using distance ranking
		// algorithm
		radius = preferences.getString("prefRadius", "0");
		useDistanceRank = radius.contentEquals("0") ? true : false;
		numberOfResults = preferences.getString("prefNumberOfResults", "20");
		placeResultsView = preferences.getString("prefPlaceResultsView",
				"default");

		// determine the distance unit
		distanceUnit = preferences.getString("prefDistanceUnit",
				getResourceString(R.string.text_kilometers));
		if (distanceUnit.contentEquals(getString(R.string.text_miles)))
			PlacesState.distanceUnit = "mi";
		else
			PlacesState.distanceUnit = "km";

		searchType = preferences.getString("prefSearchType", "keyword");

		// Registered after the initial reads; later edits reach onSharedPreferenceChanged, which
		// keeps these fields in sync.
		preferences.registerOnSharedPreferenceChangeListener(this);

		// Set the user type initially for the Lite app.
		if (getPackageName()
				.contentEquals("app.EvmeBex.WorldAroundMeLite")) {
			// This runs only once per install: the flag stops setUserType from repeating, and a
			// promo code skips it entirely.
			if (!preferences.getBoolean("prefPromoCode", false)
					&& !preferences.getBoolean("prefUserTypeSet", false)) {
				setUserType(1, "Basic");
				preferencesEditor.putBoolean("prefUserTypeSet", true);
				preferencesEditor.apply();
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		logEvent("Place Results View Selected",
				placeResultsView, "", false);

		if (playServicesStatus == ConnectionResult.SUCCESS) {

			// connect the fused location client
			googleApiClient.e();

			OptionalPendingResult<GoogleSignInResult> opr = GoogleAuth.signIn.b(googleSignInClient);
			if (opr.b()) {
				// the cached sign-in result is available instantly
				DebugLog.log("Got cached sign-in");
				GoogleSignInResult result = opr.c();
			} else {
				// wait for the silent sign-in result
				opr.a(new SilentSignInCallback(this));
			}

			logEvent(
					"Google Play Services",
					"Success",
					String.valueOf(playServicesStatus),
					false);
		} else {
			logEvent(
					"Google Play Services",
					"Fail",
					String.valueOf(playServicesStatus),
					false);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Cancel the placesTask background task and pending requests
		boolean taskCancelled = placesTask.cancel(true);
		// This reaches every Volley request tagged in sendPlacesRequest.
		requestQueue.cancelAll(requestTag);

		if (locationTask.cancel(true))
			hideProgress();

		if (loading && taskCancelled)
			hideProgress();

		// The fused client is disconnected only while connected and while location updates are
		// enabled.
		if (googleApiClient != null && googleApiClient.j()
				&& locationUpdateEnabled) {
			googleApiClient.g();
		}
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Result code 5 reports a logout by clearing the Parse user. switchToLogin(false) leaves
		// the Google session alone here.
		if (requestCode == 5
				&& resultCode == RESULT_OK) {

			currentUser = ParseUser.getCurrentUser();

			if (currentUser == null || !currentUser.isAuthenticated()) {
				// switch to the login fragment as the user has logged out
				data.getBooleanExtra("isGoogleLogin", false);
				switchToLogin(false);
			}
		}

		// Request codes 2 and 4 belong to the Facebook login flow, and 3 belongs to Google
		// sign-in; all of them must stay distinct.
		if (requestCode == 2) {

			ParseFacebookUtils.finishAuthentication(requestCode, resultCode,
					data);
		}

		if (requestCode == 4) {
			ParseFacebookUtils.getSession().onActivityResult(this, requestCode,
					resultCode, data);
		}

		if (requestCode == RC_SIGN_IN_GOOGLE) {

			// result returned from launching the Google sign-in intent
			GoogleSignInResult result = GoogleAuth.signIn.a(data);
			handleSignInResult(result);

		}

	}

	// respond to clicks on the main items on the Home fragment
	@Override
	public void onPlaceTypeClick(int placeID, String placeString) {
		setPlaceType(placeID, placeString);
	}

	/*
	 * set placeType of the request and start the search
	 */
	void setPlaceType(int which, String placeStr) {

		// Clicks are ignored while a search is loading. Without a stored location, the previous
		// coordinates are kept, which are 0,0 before the first fix.
		if (!loading) {

			Location location = PlacesState.getLocation();

			// get a Location object
			if (location != null) {
				latitude = location.getLatitude();
				longitude = location.getLongitude();
			}

			// clear the request URL and add all the base URL parts
			requestUrl = new StringBuilder(placesBaseUrl);

			// reset attributions
			attributions.clear();

			// set the placeType according to the item position in the List
			switch (which) {

			// -1 takes the caller's own type string. An index outside -1 to 8 leaves placeType as
			// it was from the previous search.
			case -1: // Custom place

				placeType = placeStr;
				PlacesState.placeTitle = "";

				break;
			case 0:

				placeType = PlacesState.typeAtm;
				PlacesState.placeTitle = getResources().getString(R.string.place_ATM);

				break;
			case 1:

				placeType = PlacesState.typeBank;
				PlacesState.placeTitle = getResources().getString(R.string.place_Bank);

				break;
			case 2:

				placeType = PlacesState.typeConvenienceStore;
				PlacesState.placeTitle = getResources().getString(
						R.string.place_Convenience_Store);

				break;
			case 3:

				placeType = PlacesState.typeElectronics;
				PlacesState.placeTitle = getResources().getString(
						R.string.place_Electronics);

				break;
			case 4:

				placeType = PlacesState.typeRestaurant;
				PlacesState.placeTitle = getResources().getString(
						R.string.place_Restaurant);

				break;
			case 5:

				placeType = PlacesState.typeBar;
				PlacesState.placeTitle = getResources().getString(R.string.place_Bar);

				break;
			case 6:

				placeType = PlacesState.typeGasStation;
				PlacesState.placeTitle = getResources()
						.getString(R.string.place_Gasoline);

				break;
			case 7:

				placeType = PlacesState.typeLodging;
				PlacesState.placeTitle = getResources().getString(R.string.place_Lodging);

				break;
			case 8:

				placeType = PlacesState.typeSupermarket;
				PlacesState.placeTitle = getResources().getString(
						R.string.place_Supermarket);

				break;
			}

			// get places of the type specified
			startPlaceSearch();

		}
	}

	private void startPlaceSearch() {

		String placeTypeStr = null;

		// encode the placeType to use it in requestUrl
		try {
			// UTF-8 is a charset every Java runtime must support, so the catch is not reached in
			// practice.
			placeTypeStr = java.net.URLEncoder.encode(placeType, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		if (useDistanceRank)
			// append the distance rank string
			requestUrl.append("&types=" + placeTypeStr + "&rankby=distance");
		else
			// append the prominence rank string using the radius value
			requestUrl
					.append("&types=" + placeTypeStr + "&rankby=prominence"
							+ "&radius=" + radius);

		// numberOfResults must hold a decimal number; a non-numeric preference value throws here.
		logEvent(
				"home list item click", "click",
				placeType, Long.valueOf(numberOfResults).longValue());

		if (NetworkUtils.isConnected(this)) {

			// start the background tasks to fetch places
			placesTask = new PlacesTask(this);
			placesTask.execute("");

			// Restaurant searches run without the progress overlay, so loading stays false for
			// them and setPlaceType will accept another click while that search is still running.
			if (!placeType.contentEquals(PlacesState.typeRestaurant)) {
				showProgress();
			}

		} else
			Toast.makeText(this, getResourceString(R.string.text_network_error),
					Toast.LENGTH_SHORT).show();
	}

	final void sendPlacesRequest() {

		// Create a JSON request
		com.android.volley.toolbox.ab request = new com.android.volley.toolbox.ab(
				0, requestUrl.toString(), null, responseListener,
				errorListener);

		// The tag lets onStop and onBackPressed cancel this request with cancelAll.
		request.a((Object) requestTag);

		// add the JSON request to the request queue
		requestQueue.add(request);

		requestStartTime = System.currentTimeMillis();
	}

	// When the response is received, parse the places JSON data and store it
	// in the database
	public boolean parsePlacesResponse(JSONObject response) {

		JSONArray jsonArray = null;
		JSONArray attributionsArray = null;
		float[] results = new float[3];

		// get the token for the next page
		PlacesState.nextPageToken = response.optString("next_page_token");

		// If either array is missing, the method returns false before any attribution or place is
		// stored.
		try {

			// Get JSON array for Places list
			jsonArray = response.getJSONArray("results");

			attributionsArray = response.getJSONArray("html_attributions");

		} catch (JSONException e) {
			e.printStackTrace();
			ErrorLogger
					.log(1,
							requestTag
							+ " - place jsonArray",
							e.getMessage());

			return false;
		}

		String attr = "";
		for (int i = 0; i < attributionsArray.length(); i++) {

			// Entries after the first keep only the text from the first '<' on. For example,
			// "Listings by <a href=...>X</a>" is stored as "<a href=...>X</a>". The first entry is
			// kept whole.
			if (i > 0) {
				int kk = attributionsArray.optString(i).indexOf("<");
				attr = kk >= 0 ? attributionsArray.optString(i).substring(kk)
						: attributionsArray.optString(i);
				attributions.add(attr);
			} else {
				attributions.add(attributionsArray.optString(i));
			}
		}

		status = response.optString("status");

		// Rows are stored only for an "OK" status. Any other status, such as ZERO_RESULTS, still
		// returns true with nothing inserted, and the status is left in the status field.
		if (status.contentEquals("OK")) {

			String placeName = null;
			String latitudeStr = null;
			String longitudeStr = null;
			String placeId = null;
			String rating = null;
			String shortAddress = null;
			String types = null;
			String localisedTypes;

			ContentResolver resolver = getContentResolver();
			// The array has one slot per result. A place named "." leaves its slot unfilled.
			ContentValues[] placeValueArray = new ContentValues[jsonArray
					.length()];

		for (int i = 0; i < jsonArray.length(); i++) {

			try {

				// Get the place name for the place
				placeName = jsonArray.getJSONObject(i)
						.optString("name");

				// Get the latitude for the place
				latitudeStr = jsonArray.getJSONObject(i)
						.getJSONObject("geometry")
						.getJSONObject("location")
						.optString("lat");

				// Get the longitude for the place
				longitudeStr = jsonArray.getJSONObject(i)
						.getJSONObject("geometry")
						.getJSONObject("location")
						.optString("lng");

				// Get the place ID for the place
				placeId = jsonArray.getJSONObject(i).optString("place_id");

				// Get the rating for the place
				rating = jsonArray.getJSONObject(i).optString("rating");

				// Get the short address
				shortAddress = jsonArray.getJSONObject(i).optString("vicinity");

				// get the place types
				JSONArray typesJSArray = jsonArray.getJSONObject(i)
						.optJSONArray("types");

				// join the localized type strings
				if (typesJSArray != null) {

					types = typesJSArray.toString();
					localisedTypes = "";
					// The types are joined with the localized "and" and each part is upper-cased,
					// e.g. two types give "X and Y" with the word in between taken from
					// R.string.text_and.
					for (int j = 0; j < typesJSArray.length(); j++) {

						// localize the place type if possible
						localisedTypes = localisedTypes
								+ localizePlaceType(typesJSArray.optString(
								j)).toUpperCase();

						if (j + 1 < typesJSArray.length())
							localisedTypes = localisedTypes + " "
									+ getString(R.string.text_and) + " ";
					}

				} else {
					types = null;
					localisedTypes = getString(R.string.text_null)
							.toUpperCase();
				}

			} catch (JSONException e) {

				e.printStackTrace();

				ErrorLogger.log(1, requestTag
						+ " - places loop", e.getMessage());

				// A single malformed place aborts the whole page, so no rows from this response
				// are inserted.
				return false;
			}

			if (!placeName.contentEquals(".")) {

				// Distance is measured from the last known user coordinates; results[0] receives
				// metres, e.g. 1234.6 is stored as 1235.
				Location.distanceBetween(latitude, longitude,
						Double.parseDouble(latitudeStr),
						Double.parseDouble(longitudeStr),
                        results);

				// add Place Name, Latitude, Longitude, Place ID, Rating,
				// Short Address, Types and Displacement data rows to
				// the ContentValues object
				placeValueArray[i] = new ContentValues();
				placeValueArray[i].put("name", placeName);
				placeValueArray[i].put("latitude", latitudeStr);
				placeValueArray[i].put("longitude", longitudeStr);
				placeValueArray[i].put("ref_id", placeId);
				placeValueArray[i].put("rating", rating);
				placeValueArray[i].put("short_address", shortAddress);
				placeValueArray[i].put("types", types);
				placeValueArray[i]
						.put("localised_types", localisedTypes);
				placeValueArray[i].put("displacement",
						Math.round(results[0]));
			}
		}

		resolver.bulkInsert(
				BaseActivity.PLACES_URI, placeValueArray);
		}

		return true;
	}

	final Intent getViewIntent() {

		Intent intent = null;

		// determine the view to open
		if (placeResultsView.contentEquals("camera")) {

			intent = new Intent(getApplicationContext(), Wams.class);

		} else if (placeResultsView.contentEquals("list")) {

			intent = new Intent(getApplicationContext(),
					PlacesList.class);

		} else if (placeResultsView.contentEquals("map")) {

			intent = new Intent(getApplicationContext(), MapsV2.class);

		} else {

			// get the user's last search results view
			String view = preferences.getString("prefsLastView",
					"prefsLastViewAR");

			if (view.contentEquals("prefsLastViewList")) {
				intent = new Intent(getApplicationContext(),
						PlacesList.class);
			} else if (view.contentEquals("prefsLastViewMap")) {
				intent = new Intent(getApplicationContext(), MapsV2.class);
			} else {
				intent = new Intent(getApplicationContext(), Wams.class);
			}
		}

		return intent;
	}

	// dismiss the progress dialog if it is showing when tasks are finished
	final void dismissProgressDialog() {

		// progressDialog has to be created before this is called.
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		hideProgress();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_home, menu);

		// When the menu is hidden, searchView is not assigned by this call.
		if (menuHidden) {

			// hide all menu items
			for (int i = 0; i < menu.size(); i++) {
				menu.getItem(i).setVisible(false);
			}
		} else {

			SearchManager searchManager = (SearchManager) getSystemService(
					Context.SEARCH_SERVICE);

			// Get the SearchView and set the searchable configuration
			MenuItem searchItem = menu.findItem(R.id.search);
			searchView = (SearchView) MenuItemCompat
					.a(searchItem);
			searchView.setSearchableInfo(searchManager
					.getSearchableInfo(this.getComponentName()));
			searchView.setQueryHint(getString(R.string.text_search));

			// set search view hint and query text colors
			SearchView.SearchAutoComplete textView =
					(SearchView.SearchAutoComplete)
					searchView.findViewById(R.id.search_src_text);

			textView.setHintTextColor(getResources().getColor(
					R.color.md_blue_grey_700));
			textView.setTextColor(getResources().getColor(
					R.color.md_blue_grey_900));

			//Set colour of search view cursor drawable
			try {
				// The cursor drawable is set through a private TextView field. If the field is
				// absent, the exception is caught and the default cursor stays.
				Field mCursorDrawableRes = TextView.class
						.getDeclaredField("mCursorDrawableRes");
				mCursorDrawableRes.setAccessible(true);
				mCursorDrawableRes.set(textView
						, R.drawable.cursor);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Home is the default home logo/item
		case android.R.id.home:

			drawerLayout.e(Gravity.START);

			break;
		}

		// Every item reports itself handled, so no item reaches the superclass.
		return true;
	}

	@Override
	public void onBackPressed() {

		// cancel requests
		requestQueue.cancelAll(requestTag);

		// if loading, hide the progress
		if (loading)
			hideProgress();

		// show feedback dialog
		else {

			boolean neverShowFeedback = preferences.getBoolean(
					neverShowFeedbackKey, false);

			if (!loading) {

				int num = 0;
				// The counter defaults to 3, so the very first back press shows the feedback
				// dialog. After that it is reset to 0 and goes 1, 2, 3 on the next three presses,
				// each of which leaves normally; the fourth press shows the dialog again instead
				// of leaving.
				if (!neverShowFeedback) {
					{
						num = preferences.getInt("feedbackDialog",
								3);

						if (num >= 3) {
							showFeedbackDialog();

							preferencesEditor.putInt("feedbackDialog",
									0);
							preferencesEditor.commit();
						} else {
							num += 1;
							preferencesEditor.putInt("feedbackDialog",
									num);
							preferencesEditor.commit();

							super.onBackPressed();
						}
					}

				} else
					super.onBackPressed();
			}
		}
	}

	@Override
	protected void onPause() {

		// The tracker is started in onResume only without Play services, so it is stopped only in
		// that case as well.
		if (playServicesStatus != ConnectionResult.SUCCESS)
			stopLocationUpdates();

		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (isPaidApp())
			AppEventsLogger.activateApp(this,
					"YOUR_PAID_APP_FACEBOOK_ID");
		else if (isFreeApp())
			AppEventsLogger.activateApp(this,
					"YOUR_FREE_APP_FACEBOOK_ID");

		locationUpdateEnabled = true;

		// With Play services, location comes from the fused client, which is connected in onStart
		// instead.
		if (playServicesStatus != ConnectionResult.SUCCESS) {

			// request location updates when Google Play Services is
			// unavailable
			requestLocationUpdates();
		}

		// hide the progress if showing
		hideProgress();

		// delete places from previous search
		getContentResolver()
				.delete(BaseActivity.PLACES_URI,
						"1", null);

		attributions.clear();

	}


	private void requestLocationUpdates() {

		// use the last known location if available
		Location location = LocationTracker.with(this)
				.usingProvider(new PlayServicesLocationProvider())
				.getLastLocation();
		if (location != null)
			updateLocation(location);

		LocationAccuracy accuracy;
		// With GPS enabled the tracker asks for HIGH accuracy, otherwise MEDIUM; both use the same
		// 30 s / 15 m limits.
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			accuracy = LocationAccuracy.HIGH;
		} else {
			accuracy = LocationAccuracy.MEDIUM;
		}

		// build the location parameters
		LocationParams locationParams = new LocationParamsBuilder()
				.setAccuracy(accuracy)
				.setDistance((float) LOCATION_DISPLACEMENT_M)
				.setInterval((long) LOCATION_INTERVAL_MS)
				.build();

		LocationTracker.with(this)
				.usingProvider(
						new PlayServicesLocationProvider())
				.config(locationParams)
				.start(this);
	}


	private void stopLocationUpdates() {
		LocationTracker.with(this)
				.locationControl()
				.stop();
	}

	/**
	 * loading mirrors the overlay visibility, and it gates setPlaceType and onBackPressed.
	 */
	private void showProgress() {

		progressLayout.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		loading = true;
	}


	final void hideProgress() {
		// INVISIBLE keeps the overlay's layout space, so the screen does not shift when it
		// toggles.
		progressLayout.setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.INVISIBLE);
		loading = false;
	}


	// show the dialog for the user to choose place type or search place
	// using a query

	final void showPromptDialog() {

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				this);

		// set title
		alertDialogBuilder
				.a(getResourceString(R.string.text_whats_around_you))
				.b(getResourceString(R.string.text_whats_around_you_desc))
				.a(true)
				.a(getResourceString(R.string.text_ok_cap),
						new PromptDialogClickListener(this));

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.b();

		// show it
		alertDialog.show();

	}


	/**
	 * Show a dialog telling the user that location services are disabled.
	 */
	private void showLocationDisabledDialog() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

		// setting dialog title
		alertDialog
				.a(getResourceString(R.string.text_location_disabled));

		// setting dialog message
		alertDialog
				.b(getResourceString(R.string.msg_location_disabled));

		alertDialog.a(true);

		// On pressing Settings button
		alertDialog
				.a(
						getResourceString(R.string.text_settings),
						new LocationSettingsClickListener(this));

		// on pressing cancel button
		alertDialog.b(getResourceString(R.string.text_cancel),
				new LocationDialogCancelListener(this));

		// Showing Alert Message
		alertDialog.b().show();

		logEvent("Location Service Disabled", "", "");
	}

	private void showGpsDisabledDialog() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

		// setting dialog title
		alertDialog
				.a(getResourceString(R.string.text_gps_disabled));

		// setting dialog message
		alertDialog
				.b(getResourceString(R.string.msg_gps_disabled));

		alertDialog.a(true);

		// On pressing OK button
		alertDialog.a(getResourceString(R.string.text_ok_cap),
				new GpsDialogOkListener(this));

		// on pressing cancel button
		alertDialog.b(getResourceString(R.string.text_cancel),
				new GpsDialogCancelListener(this));

		// Showing Alert Message
		alertDialog.b().show();

	}


	private void showFeedbackDialog() {

		AlertDialog.Builder feedbackDialogBuilder = new AlertDialog.Builder(
				this);

		// set title
		feedbackDialogBuilder
				.a(getResourceString(R.string.dialog_like_wam_title))
				.b(getResourceString(R.string.dialog_like_wam_desc))
				.a(true)
				.a(getResourceString(R.string.text_yes),
						new FeedbackYesListener(this))
				.c(getResourceString(R.string.text_no),
						new FeedbackNoListener(this))
				.b(getResourceString(R.string.text_never),
						new FeedbackNeverListener(this));

		AlertDialog feedbackDialog = feedbackDialogBuilder.b();

		// show the feedback dialog
		feedbackDialog.show();

	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

		// Only the default preferences file is handled. Any key change reloads every search
		// setting, but only a change to prefPlaceResultsView is logged.
		if (sharedPreferences.equals(preferences)) {

			// determine the set radius and whether to search using
			// distance ranking algorithm or not
			radius = preferences.getString("prefRadius", "0");
			useDistanceRank = radius.contentEquals("0") ? true : false;
			numberOfResults = preferences.getString(
					"prefNumberOfResults", "20");
			placeResultsView = preferences.getString("prefPlaceResultsView",
					"default");

			if (key.contentEquals("prefPlaceResultsView")) {

				// log the view selected
				logEvent("Place Results View Changed", placeResultsView,
						"", false);
			}

			// determine the distance unit
			distanceUnit = preferences.getString("prefDistanceUnit",
					getResourceString(R.string.text_kilometers));
			if (distanceUnit.contains(getString(R.string.text_miles))) {
				PlacesState.distanceUnit = "mi";
			} else {
				PlacesState.distanceUnit = "km";
			}

			searchType = preferences.getString("prefSearchType", "keyword");
		}
	}

	private String getResourceString(int resourceValue) {

		return getResources().getString(resourceValue);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// disconnect the fused location client
		if (googleApiClient != null && googleApiClient.j()) {
			googleApiClient.g();
		}

	}

	@Override
	public void a(Location location) {

		// Null updates are ignored, so the last good coordinates stay in place.
		if (location != null)
			updateLocation(location);
	}

	private void updateLocation(Location location) {
		latitude = location.getLatitude();
		longitude = location.getLongitude();

		// Save the new location to PlacesState class
		PlacesState.setLocation(location);
	}

	private void createLocationRequest() {
		// Uses the same 30 s / 15 m values as the LocationTracker path, so both providers report
		// at the same pace.
		locationRequest = LocationRequest.a();

		// Sets the desired interval for active location updates
		locationRequest.a((long) LOCATION_INTERVAL_MS);

		// Sets the minimum displacement between location updates in meters
		locationRequest.a((float) LOCATION_DISPLACEMENT_M);

		// Sets the priority of the request
		locationRequest.a(LocationRequest.PRIORITY_HIGH_ACCURACY);
	}

	private void handleSignInResult(GoogleSignInResult result) {

		DebugLog.log("handleSignInResult:" + result.c());
		if (result.c()) {

			GoogleSignInAccount acct = result.a();

			DebugLog.log(acct.d());
			DebugLog.log(acct.a());
			DebugLog.log(acct.c());
			DebugLog.log(acct.j().toString());
			DebugLog.log(acct.f());

			loginWithGoogleAccount(acct);

		} else {

			DebugLog.log("signed out.");
			if (loginFragment != null)
				loginFragment.resetLoginState();

		}
	}

	private void loginWithGoogleAccount(GoogleSignInAccount acct) {

		DebugLog.log("is Plus connected: " + googleSignInClient.b(Plus.c));
		// get the current Google+ person
		if (Plus.g.a(googleSignInClient) != null) {

			final PlusPerson plus = Plus.g.a(googleSignInClient);

			Plus.g.a(googleSignInClient, new String[] { acct.a() })
					.a(new PeopleLoadCallback(this));

			// get details of the user directly from the Google APIs
			PlusPersonName currentPerson = plus.getName();
			String firstName = currentPerson.getGivenName();
			String lastName = currentPerson.getFamilyName();
			int genderInt = plus.getGender();
			String genderStr = "";
			// The gender code maps 1 to "female", 0 to "male", and any other value to "other".
			if (genderInt == 1) {
				genderStr = "female";
			} else if (genderInt == 0) {
				genderStr = "male";
			} else {
				genderStr = "other";
			}

			// send the user data to Parse backend to save in the database
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("username", acct.c());
			params.put("googlePlusId", acct.a());
			params.put("email", acct.c());
			params.put("firstName", firstName);
			params.put("lastName", lastName);
			params.put("gender", genderStr);
			params.put("locale", locale.toString());
			DebugLog.log(params.values().toArray().toString());
			callSignInFunction(acct.b(), params);
		}
	}


	private void signInWithGoogle() {

		DebugLog.log("sign in");
		Intent signInIntent = GoogleAuth.signIn.a(googleSignInClient);
		// The result comes back in onActivityResult under RC_SIGN_IN_GOOGLE.
		startActivityForResult(signInIntent, RC_SIGN_IN_GOOGLE);
	}

	final void signOutGoogle() {

		DebugLog.log("sign out");
		GoogleAuth.signIn.c(googleSignInClient).a(
				new SignOutCallback(this));

	}

	private void callSignInFunction(String accessToken, HashMap<String, Object> params) {

		// A null token signs out of Google and resets the login screen instead of calling the
		// backend. appType is added only for the paid or free app.
		if (accessToken != null) {
			params.put("idToken", accessToken);

			if (isPaidApp()) {
				params.put("appType", "paid");
			} else if (isFreeApp()) {
				params.put("appType", "free");
			}

			// call the Parse backend function to log in with google
			ParseCloud.callFunctionInBackground("signInGoogleUser", params,
					cloudCallback);
		} else {
			Home.this.signOutGoogle();

			if (loginFragment != null)
				loginFragment.resetLoginState();

			logEvent("backend error", "login", "Google+ Access Token null");
		}

	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {

		DebugLog.log("onConnectionFailed : " + connectionResult);
	}

	@Override
	public void onConnected(Bundle bundle) {

		DebugLog.log("onConnected Signin Client");

		ParseUser parseUser = ParseUser.getCurrentUser();

		// A connected Google session with no Parse user is signed out, so the two sessions stay
		// matched.
		if (parseUser == null) {
			signOutGoogle();
		}

	}

	@Override
	public void onConnectionSuspended(int i) {
		DebugLog.log("onConnectionSuspended Signin Client");
	}

	@Override
	public void b(Location location) {

		// if connected, get last known location from Fused Location Client
		if (googleApiClient != null && googleApiClient.j()) {
			lastLocation = LocationServices.b.a(googleApiClient);

			//update location if not null
			if (lastLocation != null) {
				latitude = lastLocation.getLatitude();
				longitude = lastLocation.getLongitude();

				PlacesState.setLocation(lastLocation);

				// fetch places if not previously fetched
				if (PlacesState.nearbyPlaces == null) fetchPlaces();
			}
		}
	}


	@Override
	public void onLoginSuccess() {

		currentUser = ParseUser.getCurrentUser();

		if (loginFragment != null)
			loginFragment.resetLoginState();

		// set profile fragment
		fragments[1] = profileFragment;
		fragmentTags[1] = PROFILE_FRAGMENT_TAG;

		// change the title of actionbar
		setActionBarTitle(getString(R.string.text_profile));


		showFragment(1, false);

		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction ft = manager.beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ft.hide(loginFragment);
		ft.commit();

		//Update user info in the navigation drawer.
		updateUserInfo();

	}


	private void switchToLogin(boolean isGoogleLogin) {

		// log out the user from Google
		if (isGoogleLogin) {
			signOutGoogle();
		}

		// set login fragment
		fragments[1] = loginFragment;
		fragmentTags[1] = LOGIN_FRAGMENT_TAG;

		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction ft = manager.beginTransaction();
		ft.remove(profileFragment);
		ft.commit();

		//reset add place count
		preferencesEditor.putInt("prefNumPlacesAdded", 0);
		preferencesEditor.commit();

		showFragment(0, false);

		actionBar.e(R.string.title_home);

		navigationView.getMenu().findItem(R.id.nav_home).setChecked(true);
		selectedMenuItem = navigationView.getMenu().findItem(R.id.nav_home);

		//Update user info in the navigation drawer.
		updateUserInfo();

	}

	@Override
	public void onGoogleSignIn() {

		signInWithGoogle();
	}

	static String replaceParseWithWam(String text){

		// The replacement is case-sensitive and covers only these two forms. For example, "Parse
		// error: parse failed" becomes "WAM error: wam failed", while "PARSE" is left unchanged.
		String replaceParseWithWamStr = text.replace("parse", "wam");
		replaceParseWithWamStr = replaceParseWithWamStr.replace("Parse", "WAM");

		return replaceParseWithWamStr;
	}


	private void fetchPlaces() {
		// start background task to get places based on current location
		FetchPlacesTask task = new FetchPlacesTask(
				this);
		task.execute("");
	}

	/**
	 * Check if the device's location settings are adequate for the app's needs,
	 * with the result delivered to {@link #onResult(LocationSettingsResult)}.
	 */
	protected void checkLocationSettings() {

		// This needs googleApiClient, which exists only with Play services, and locationRequest
		// from createLocationRequest.
		buildLocationSettingsRequest();
		LocationServices.d.a(
				googleApiClient,
				locationSettingsRequest
		).a(this);

	}

	/**
	 * Builds a LocationSettingsRequest from the locationRequest object.
	 */
	protected void buildLocationSettingsRequest() {
		LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
		builder.a(locationRequest);
		locationSettingsRequest = builder.a();
	}

	/**
	 * Handles the status code of the location settings check.
	 *
	 * @param locationSettingsResult the result of the location settings check
	 */
	@Override
	public void onResult(LocationSettingsResult locationSettingsResult) {
		final Status status = locationSettingsResult.b();
		switch (status.i()) {
			case LocationSettingsStatusCodes.SUCCESS:
				// All location settings are satisfied.
				break;

			case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
				// Location settings are not satisfied, but this can be fixed by showing the user a dialog.
				try {
					// This shows the system dialog for changing settings; a failure to send it is
					// ignored.
					status.a(Home.this, REQUEST_CHECK_SETTINGS);
				} catch (IntentSender.SendIntentException e) {
					// Ignore the error.
				}
				break;

			case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
				// Location settings can't be fixed with a dialog, open the
				// system location settings instead.
				startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
				break;
		}
	}

}
