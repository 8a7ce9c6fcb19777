/*
 * An activity that hosts an explore fragment and a login-or-profile fragment behind a navigation
 * drawer, tracks the device location, and starts place searches whose results open in an AR, list
 * or map activity. A category tap or a typed or spoken query sets searchCategory (and
 * lastSearchQuery for keywords), then LocationWaitTask waits briefly for AppState to hold a
 * location before onLocationFetched asks HomeViewModel to search; results come back through
 * handleHomeViewState and handleHeritageState. Location comes from the fused provider when Play
 * Services reported success in onCreate, or from LocationTracker otherwise, and each receiving
 * method writes it into AppState and the latitude and longitude fields. Google sign-in runs as a
 * chain of callbacks from request code 3 through Firebase credential sign-in and a read or write
 * of the users database node, ending in onLoginSuccess or in a Google sign-out. The isLoading flag
 * and the progress overlay are shared by all of these paths.
 */
package com.evmebex.worldaroundmeapp.feature.home;

import android.Manifest;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.SearchRecentSuggestions;
import android.provider.Settings;
import android.speech.RecognizerIntent;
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

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import app.EvmeBex.WorldAroundMe.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.AuthCredential;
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
import com.squareup.picasso.Picasso;
import com.worldaroundmeapp.base.exception.NoInternetException;
import com.evmebex.worldaroundmeapp.data.provider.SearchSuggestionsContract;
import com.evmebex.worldaroundmeapp.data.provider.WamSuggestionsProvider;
import com.evmebex.worldaroundmeapp.data.remote.model.common.User;
import com.evmebex.worldaroundmeapp.feature.explore.presentation.ar.PlacesARActivity;
import com.evmebex.worldaroundmeapp.feature.explore.presentation.list.PlacesListActivity;
import com.evmebex.worldaroundmeapp.feature.explore.presentation.map.PlacesMapActivity;
import com.evmebex.worldaroundmeapp.feature.help.HelpActivity;
import com.evmebex.worldaroundmeapp.feature.heritage.data.exception.ZeroResultsException;
import com.evmebex.worldaroundmeapp.feature.heritage.presentation.HeritageIntents;
import com.evmebex.worldaroundmeapp.feature.personalplaces.presentation.PersonalPlacesListActivity;
import com.evmebex.worldaroundmeapp.feature.preferences.PrefsActivity;
import com.evmebex.worldaroundmeapp.feature.signin.LoginFragment;
import com.evmebex.worldaroundmeapp.feature.signin.ProfileFragment;
import com.evmebex.worldaroundmeapp.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.AccuracyLevel;
import unnamed.Analytics;
import unnamed.AppComponents;
import unnamed.AppInfo;
import unnamed.AppLog;
import unnamed.AppState;
import unnamed.ContextHelper;
import unnamed.ErrorDialogs;
import unnamed.FeatureGate;
import unnamed.GoogleAuthApi;
import unnamed.HomeInjector;
import unnamed.IntentUtils;
import unnamed.LocationTracker;
import unnamed.LocationUpdateListener;
import unnamed.NetworkUtils;
import unnamed.OrientationHelper;
import unnamed.PermissionDialog;
import unnamed.PlacesResult;
import unnamed.PlayServicesLocationProvider;
import unnamed.PremiumFeature;
import unnamed.TrackingParams;
import unnamed.UpgradePrompt;
import unnamed.ViewModelFactory;

/**
 * Acts as its own listener for preference changes, fused location, LocationTracker updates,
 * login-fragment events and GoogleApiClient callbacks, so each of those sources calls straight
 * into the methods below rather than into separate listener objects.
 */
public class HomeActivity extends BaseActivity
		implements SharedPreferences.OnSharedPreferenceChangeListener,
		LocationListener, HomeView, LoginFragment.LoginListener, GoogleApiClient.ConnectionCallbacks,
		LocationUpdateListener, GoogleApiClient.OnConnectionFailedListener {

	/**
	 * Tags are how showFragment asks the FragmentManager whether a fragment has already been
	 * placed; fragmentTags must hold the tag that matches the fragment in the same slot of
	 * fragments.
	 */
	private static final String FRAGMENT_TAG_EXPLORE = "exploreFragmentTag";
	private static final String FRAGMENT_TAG_USER = "loginFragmentTag";
	private static final String FRAGMENT_TAG_PROFILE = "profileFragmentTag";
	/**
	 * Wraps the query for the search label and the progress title; a query of castle becomes
	 * "castle" with the quotes included.
	 */
	private static final String QUOTE = "\"";
	protected LocationManager locationManager;
	/**
	 * Neither field is assigned in this class; onCreate calls the injector before loadPreferences
	 * and the ViewModelProvider call, which are the first places these two fields are read.
	 */
	SharedPreferences preferences;
	ViewModelFactory viewModelFactory;
	/**
	 * The values "camera", "list" and "map" each pick a results activity in startPlacesActivity;
	 * any other value, including this initial "default", falls back to the stored prefsLastView.
	 * onSharedPreferenceChanged keeps it in step with the preference.
	 */
	private String placeResultsView = "default";
	/**
	 * Holds an AppState category constant or KEYWORD_SEARCH_CATEGORY. It is read only after the
	 * location wait, by onLocationFetched and showHomeSuccess, so it must be set before
	 * LocationWaitTask starts.
	 */
	private String searchCategory = "";
	private String lastSearchQuery;
	/**
	 * Both are restored from the saved bundle; while configChanged is true, onCreate skips the
	 * provider checks that show the location and GPS dialogs again.
	 */
	private boolean configChanged;
	private boolean gpsDialogDismissed;
	/**
	 * True while the progress overlay is up; handlePlaceCategory ignores taps while it is set, and
	 * each method that calls hideProgress clears it as well.
	 */
	private boolean isLoading;
	private ProgressDialog progressDialog;
	private ProgressDialog fetchingLocationDialog;
	private LocationRequest locationRequest;
	/**
	 * Latest coordinates, written by every location callback and by handlePlaceCategory and
	 * onLocationFetched from AppState; isInSpecialZone reads them.
	 */
	private double latitude;
	private double longitude;
	/**
	 * An AsyncTask instance can only execute once, so each search assigns a new one here; onStop
	 * cancels whichever instance is current.
	 */
	private LocationWaitTask locationWaitTask;
	// Drawer
	private DrawerLayout drawerLayout;
	/**
	 * Slot 0 always holds the explore fragment; slot 1 holds loginFragment when signed out and
	 * profileFragment when signed in, swapped by onCreate, showLoginFragment and onLoginSuccess
	 * together with the matching tag.
	 */
	private Fragment[] fragments;
	private String[] fragmentTags;
	private LoginFragment loginFragment = null;
	private ExploreFragment exploreFragment = null;
	/**
	 * Both clients are built only when isPlayServicesAvailable was true in onCreate; otherwise
	 * they stay null, which is why stopLocationUpdates checks fusedLocationClient before using it.
	 */
	protected GoogleApiClient googleApiClient;
	private FusedLocationProviderClient fusedLocationClient;
	/**
	 * Forwards the location that locationResult.Q1() returns to onLocationChanged, so fused
	 * updates also run the special-zone check, unlike the first-fix path through onLocationUpdate.
	 */
	private LocationCallback locationCallback = new LocationCallback() {
		@Override
		public void onLocationResult(LocationResult locationResult) {
			super.onLocationResult(locationResult);
			onLocationChanged(locationResult.Q1());
		}
	};
	private HomeViewModel homeViewModel;
	/**
	 * The single permission checked before any search, the personal places screen, and location
	 * fetching.
	 */
	private String locationPermission = Manifest.permission.ACCESS_FINE_LOCATION;
	/**
	 * Timestamp of the last intent that onNewIntent handled; starting at 0 lets the first intent
	 * through.
	 */
	private long lastIntentTime;
	@BindView(app.EvmeBex.WorldAroundMe.R.id.mainRelativeLayout)
	RelativeLayout mRelativeLayoutRootView;
	@BindView(app.EvmeBex.WorldAroundMe.R.id.progressFrameLayout)
	RelativeLayout progressBar;
	@BindView(app.EvmeBex.WorldAroundMe.R.id.progressBar_home)
	ProgressBar progressBarHome;
	/**
	 * Kept so dismissPermissionSnackbar can close the indefinite snackbar when the rationale
	 * dialog takes over.
	 */
	private Snackbar permissionSnackbar;
	private android.content.DialogInterface.OnClickListener rationaleClickListener = (dialog, which) -> onRationaleOk(dialog, which);
	/**
	 * Set once in onCreate from GoogleApiAvailability; isPlayServicesAvailable compares it with
	 * ConnectionResult.SUCCESS.
	 */
	private int playServicesStatus;
	private NavigationView navigationView;
	/**
	 * The drawer item currently shown as checked; it is null after a header click, because the
	 * user fragment has no drawer item.
	 */
	private MenuItem checkedMenuItem;
	private TextView drawerUsername;
	private TextView drawerEmail;
	private ImageView drawerUserPic;
	private FirebaseAuth firebaseAuth;
	/**
	 * Points at the "users" node; each child is keyed by getCurrentUserId, so it is only used
	 * while a Firebase user is present.
	 */
	private DatabaseReference usersReference;
	private FirebaseAuth.AuthStateListener authStateListener;
	private ProfileFragment profileFragment = null;

	/**
	 * Tries the store intent first and, if nothing on the device can resolve it, opens the store
	 * web URL; both carry the same referrer query appended to the string resource.
	 */
	private void onRateClick(DialogInterface dialog, int whichButton) {
		final Intent rateIntent = new Intent(Intent.ACTION_VIEW);

		rateIntent.setData(Uri.parse(getResources().getString(R.string.playStoreMarketIntent)
				+ "&referrer=utm_source%3Dapp%26utm_medium%3Drate"));
		if (IntentUtils.canResolve(this, rateIntent)) {
			startActivity(rateIntent);
		} else {
			startActivity(
					new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.playStoreUrl)
							+ "&referrer=utm_source%3Dapp%26utm_medium%3Drate")));
		}

		// Setting this flag makes onBackPressed stop offering the feedback dialog for good;
		// onNeverRateClick sets the same flag.
		preferences.edit().putBoolean("neverShowFeedbackDialog", true).apply();
		trackEvent("FeedbackAlert", "rate", "sure");
		HashMap<String, String> params = new HashMap<>();
		params.put("action", "sure");
		logEvent("rating_prompt_displayed", params);
	}

	/**
	 * Step of the sign-in chain after a profile picture change: a true task.t() continues to
	 * updateUserProfile, otherwise the error is reported and both Firebase (through
	 * firebaseAuth.k()) and Google sessions are ended as on every failure branch.
	 */
	private void onProfilePictureUpdated(final User user, final User googleUser, final Task task) {
		if (task.t()) {
			AppLog.debug("User profile picture update");
			updateUserProfile(user, googleUser);
		} else {
			showError(task.o(), "Error updating user profile picture");
			firebaseAuth.k();
			signOutGoogle();
		}
	}

	private void onNeverRateClick(DialogInterface dialog, int whichButton) {
		preferences.edit().putBoolean("neverShowFeedbackDialog", true).apply();
		trackEvent("FeedbackAlert", "rate", "never");
		HashMap<String, String> params = new HashMap<>();
		params.put("action", "never");
		logEvent("rating_prompt_displayed", params);
	}

	/**
	 * The heritage category skips the location wait; it calls the view model directly and the
	 * outcome arrives through handleHeritageState.
	 */
	private void searchByCategory() {
		showProgress();
		homeViewModel.loadHeritagePlaces();
		trackEvent("home list item click", "click", AppState.HERITAGE_CATEGORY_LABEL);
		Bundle params = new Bundle();
		params.putString("category", AppState.HERITAGE_CATEGORY_LABEL);
		Analytics.Companion.logEvent(this, "places_search", params);
	}

	/**
	 * Must run after setContentView; it starts with the explore item checked and fills the header
	 * views that updateDrawerUser writes to.
	 */
	private void setupNavigationDrawer() {
		drawerLayout = findViewById(app.EvmeBex.WorldAroundMe.R.id.drawerLayout);
		navigationView = findViewById(app.EvmeBex.WorldAroundMe.R.id.navigation_view);
		navigationView.getMenu().findItem(app.EvmeBex.WorldAroundMe.R.id.drawer_explore).setChecked(true);
		checkedMenuItem = navigationView.getMenu().findItem(app.EvmeBex.WorldAroundMe.R.id.drawer_explore);
		View headerView = navigationView.c(0);
		drawerUsername = headerView.findViewById(app.EvmeBex.WorldAroundMe.R.id.drawerHeaderUsername);
		drawerEmail = headerView.findViewById(app.EvmeBex.WorldAroundMe.R.id.drawerHeaderEmail);
		drawerUserPic = headerView.findViewById(app.EvmeBex.WorldAroundMe.R.id.drawerHeaderUserpic);
		updateDrawerUser();
		RelativeLayout headerLayout = headerView.findViewById(app.EvmeBex.WorldAroundMe.R.id.drawerHeaderLayout);
		headerLayout.setOnClickListener(this::onDrawerHeaderClick);
		// Setup drawer view
		navigationView.setNavigationItemSelectedListener(
				item -> onDrawerItemSelected(item)
		);
	}

	/**
	 * Called right after showFeedbackDialog reset the counter to 0, so the onBackPressed call here
	 * stores 1 and leaves the screen normally instead of showing the dialog again.
	 */
	private void onLaterClick(DialogInterface dialog, int id) {
		dialog.cancel();
		trackEvent("FeedbackAlert", "rate", "later");
		HashMap<String, String> params = new HashMap<>();
		params.put("action", "later");
		logEvent("rating_prompt_displayed", params);
		onBackPressed();
	}

	/**
	 * Shown when the network location provider is off; its settings button goes through
	 * onGpsSettingsClick, which prefers the Play Services settings check.
	 */
	private void showLocationDisabledDialog() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.u(getString(R.string.locationDisabled));
		alertDialogBuilder
				.i(getString(R.string.locationDisabledMessage))
				.d(true)
				.q(
						getString(R.string.takeToSettings),
						(dialog, id) -> onGpsSettingsClick(dialog, id)
				)
				.l(
						getString(R.string.cancel),
						(dialog, id) -> dialog.cancel()
				);
		AlertDialog alert = alertDialogBuilder.a();
		alert.show();
		trackEvent("Location Service Disabled", "", "");
	}

	private void openLocationSettings() {
		startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
	}

	/**
	 * Final step for a first-time user after saveNewUser writes the record; only the true branch
	 * of task.t() logs the sign_up event.
	 */
	private void onUserAdded(final Task task) {
		if (task.t()) {
			AppLog.debug("User added");
			onLoginSuccess();
			Bundle params = new Bundle();
			params.putString("sign_up_method", "google");
			Analytics.Companion.logEvent(getApplicationContext(), "sign_up", params);
		} else {
			showError(task.o(), "Error adding user data");
			firebaseAuth.k();
			signOutGoogle();
		}
	}

	/**
	 * Explicit view choices win; for any other value the last view preference decides. Example:
	 * placeResultsView "default" with prefsLastView "prefsLastViewMap" opens the map; with no
	 * stored prefsLastView the default "prefsLastViewAR" matches neither test and the AR activity
	 * opens.
	 */
	private void startPlacesActivity(PlacesResult placeModelResult) {
		Intent intent;
		if (placeResultsView.contentEquals("camera")) {
			intent = PlacesARActivity.newIntent(this, placeModelResult);
		} else if (placeResultsView.contentEquals("list")) {
			intent = PlacesListActivity.Companion.newIntent(this, placeModelResult);
		} else if (placeResultsView.contentEquals("map")) {
			intent = PlacesMapActivity.Companion.newIntent(this, placeModelResult);
		} else {
			String key = "prefsLastViewAR";
			String lastView = preferences.getString("prefsLastView", key);
			if (lastView.contentEquals("prefsLastViewList")) {
				intent = PlacesListActivity.Companion.newIntent(this, placeModelResult);
			} else if (lastView.contentEquals("prefsLastViewMap")) {
				intent = PlacesMapActivity.Companion.newIntent(this, placeModelResult);
			} else {
				intent = PlacesARActivity.newIntent(this, placeModelResult);
			}
		}
		ContextHelper.startActivity(this, intent, null);
	}

	private void showNoInternetMessage() {
		showMessage(getString(R.string.noInternetConnection));
	}

	/**
	 * Same routing as onGpsSettingsClick, but it also marks the GPS dialog as dismissed so a
	 * recreated activity does not show it again.
	 */
	private void onGpsTurnOnClick(DialogInterface dialog, int id) {
		if (isPlayServicesAvailable()) {
			checkLocationSettings();
		} else {
			openLocationSettings();
		}

		gpsDialogDismissed = true;
		trackEvent("GPS off", "Turn On", "");
		HashMap<String, String> params = new HashMap<>();
		params.put("action", "turn_on");
		logEvent("gps_off_prompt", params);
	}

	/**
	 * Both observers are tied to this activity as owner and are registered in onCreate, before any
	 * search can start.
	 */
	private void observeViewModel() {
		homeViewModel.getHomeViewState().g(this, homeViewState -> handleHomeViewState(homeViewState));
		homeViewModel.getHeritageState().g(this, heritageState -> handleHeritageState(heritageState));
	}

	private void shareApp() {
		IntentUtils.shareApp(this);
		trackEvent("home menu item click", "click", "share");
		logAction("share_app");
	}

	/**
	 * Marks the dialog as handled so the saved state suppresses it after recreation.
	 */
	private void onGpsCancelClick(DialogInterface dialog, int id) {
		dialog.cancel();
		gpsDialogDismissed = true;
		trackEvent("GPS off", "Cancel", "");
		HashMap<String, String> params = new HashMap<>();
		params.put("action", "cancel");
		logEvent("gps_off_prompt", params);
	}

	/**
	 * On the locked tier the tourist attractions and spa categories stop at the upgrade prompt;
	 * every other category proceeds.
	 */
	private void searchNearbyPlaces() {
		if (FeatureGate.isLocked(this)) {
			if (searchCategory.contentEquals(AppState.TOURIST_ATTRACTIONS)) {
				UpgradePrompt.show(this, PremiumFeature.TOURIST_ATTRACTIONS);
				return;
			} else if (searchCategory.contentEquals(AppState.SPA)) {
				UpgradePrompt.show(this, PremiumFeature.SPA);
				return;
			}
		}

		// Unlike performSearch, this path shows the overlay itself and sets isLoading, so further
		// category taps are ignored until the result or an error arrives.
		if (NetworkUtils.isConnected(this)) {
			locationWaitTask = new LocationWaitTask();
			locationWaitTask.execute("");
			showProgress();
		} else {
			showNoInternetMessage();
		}
	}

	/**
	 * Maps failure types to messages: ZeroResultsException shows the no-results text,
	 * NoInternetException the offline text, and anything else a generic error.
	 */
	private void onHeritagePlacesError(Throwable throwable) {
		AppLog.error(throwable, "Error getting heritage places");
		hideProgress();
		isLoading = false;

		if (throwable instanceof ZeroResultsException) {
			showMessage(getString(R.string.noResults));
		} else if (throwable instanceof NoInternetException) {
			showNoInternetMessage();
		} else {
			showMessage(getString(R.string.something_went_wrong_error_message));
		}
	}

	/**
	 * A ResolvableApiException opens the system resolution dialog under request code 21, whose
	 * result onActivityResult checks; if that cannot start, or the error is of another kind, the
	 * location settings screen opens instead.
	 */
	private void handleLocationSettingsError(Exception e) {
		if (e instanceof ResolvableApiException) {
			// Location settings are not satisfied, but this can be fixed
			// by showing the user a dialog.
			try {
				// Show the dialog and check the result in onActivityResult().
				ResolvableApiException resolvable = (ResolvableApiException) e;
				resolvable.startResolutionForResult(HomeActivity.this, 21);
			} catch (IntentSender.SendIntentException sendEx) {
				AppLog.error(sendEx, "Error resolving location settings resolution");
				openLocationSettings();
			}
		} else {
			AppLog.error(e, "Not ResolvableApiException for location settings");
			openLocationSettings();
		}
	}

	/**
	 * Runs on the main thread after LocationWaitTask finishes, whether or not a location arrived
	 * within the wait.
	 */
	private void onLocationFetched() {
		if (fetchingLocationDialog != null && fetchingLocationDialog.isShowing()) {
			fetchingLocationDialog.dismiss();
		}

		Location location = AppState.getLocation();

		if (location != null) {
			latitude = location.getLatitude();
			longitude = location.getLongitude();

			// Keyword searches send lastSearchQuery; every other value of searchCategory is passed
			// to the view model as a category.
			if (searchCategory.contentEquals(AppState.KEYWORD_SEARCH_CATEGORY)) {
				homeViewModel.searchByKeyword(lastSearchQuery);
			} else {
				homeViewModel.searchByCategory(searchCategory);
			}
			// The dialog is built on every call but shown only when searchCategory is the literal
			// "search".
			progressDialog = new ProgressDialog(this);
			progressDialog.setTitle(
					getString(R.string.wamming) + " " + QUOTE + lastSearchQuery + QUOTE
			);
			progressDialog.setMessage(getString(R.string.pleaseWait));
			progressDialog.setCancelable(true);
			if (searchCategory.contentEquals("search")) {
				progressDialog.show();
			}
		} else {
			// No location after the wait ends the search here, clearing the overlay and loading
			// flag so new searches are accepted.
			hideProgress();
			isLoading = false;

			Toast.makeText(getBaseContext(), getString(R.string.locationUnavailable), Toast.LENGTH_SHORT).show();
			trackEvent("Location unavailable", "", "");
		}
	}

	private void onHeritagePlacesLoaded() {
		AppLog.debug("onHeritagePlacesLoaded");
		hideProgress();
		isLoading = false;
		startActivity(HeritageIntents.createIntent(this, placeResultsView, preferences));
	}

	/**
	 * Second step after Google sign-in: the Firebase credential result either moves on to building
	 * the user record or ends the Google session.
	 */
	private void onGoogleFirebaseSignIn(final GoogleSignInAccount acct, final Task task) {
		AppLog.debug("signInWithCredential:onComplete: %b", task.t());
		if (task.t()) {
			handleGoogleAccount(acct);
		} else {
			showError(task.o(), "Error signing up with Google");
			signOutGoogle();
		}
	}

	/**
	 * Reverses onLoginSuccess: slot 1 returns to loginFragment, the places-added counter resets to
	 * 0, and the explore tab and drawer item are restored. Passing true also ends the Google
	 * session.
	 */
	private void showLoginFragment(boolean loggedOut) {
		if (loggedOut) {
			signOutGoogle();
		}
		fragments[1] = loginFragment;
		fragmentTags[1] = FRAGMENT_TAG_USER;
		FragmentTransaction transaction = i0().i();
		transaction.p(profileFragment);
		transaction.h();
		preferences.edit().putInt("prefNumPlacesAdded", 0).apply();
		showFragment(0, false);
		navigationView.getMenu().findItem(app.EvmeBex.WorldAroundMe.R.id.drawer_explore).setChecked(true);
		checkedMenuItem = navigationView.getMenu().findItem(app.EvmeBex.WorldAroundMe.R.id.drawer_explore);
		updateDrawerUser();
	}

	/**
	 * Every caller that later hides the overlay also resets isLoading, keeping the two in step.
	 */
	private void showProgress() {
		progressBar.setVisibility(View.VISIBLE);
		progressBarHome.setVisibility(View.VISIBLE);
		isLoading = true;
	}

	/**
	 * Shows fragment slot 1, which is the login or profile fragment depending on sign-in state,
	 * after the 300 ms delay.
	 */
	private void onDrawerHeaderClick(View v) {
		drawerLayout.f();
		if (checkedMenuItem != null) {
			checkedMenuItem.setChecked(false);
		}
		checkedMenuItem = null;
		new Handler().postDelayed(this::showUserFragment, 300);
	}

	/**
	 * Uses the latitude and longitude fields, so it must run after they are updated;
	 * exploreFragment exists from onCreate onward.
	 */
	private void checkSpecialZone() {
		if (isInSpecialZone()) {
			AppLog.debug("onLocationChanged: Pennines");
			exploreFragment.showSpecialZone();
			Analytics.Companion.setUserProperty(this, "in_north_pennines", "north_pennines");
		} else {
			AppLog.debug("onLocationChanged: Not a special zone");
			exploreFragment.hideSpecialZone();
		}
	}

	/**
	 * Request code 201 is the only one onRequestPermissionsResult acts on.
	 */
	private void requestLocationPermission() {
		ActivityCompat.requestPermissions(this, new String[]{locationPermission}, 201);
	}

	/**
	 * Navigation items that switch screens run 300 ms later on the main looper, after the drawer
	 * close call above; the upgrade, share and rate items act at once. The method returns true for
	 * every item.
	 */
	private boolean onDrawerItemSelected(MenuItem item) {
		// Close drawer
		drawerLayout.f();

		// Selected menu item id
		switch (item.getItemId()) {
		case R.id.drawer_explore:
			if (checkedMenuItem != null) {
				checkedMenuItem.setChecked(false);
			}
			checkedMenuItem = item;
			item.setChecked(true);

			new Handler().postDelayed(this::showExploreTab, 300);
			break;
		case R.id.menu_upgrade:
			IntentUtils.openUpgrade(this);
			trackEvent("home menu item click", "click", "upgrade");
			logAction("upgrade");
			break;
		case R.id.menu_share:
			shareApp();
			break;
		case R.id.menu_rate:
			IntentUtils.rateApp(this);
			trackEvent("home menu item click", "click", "rate");
			logAction("rate_app");
			break;
		case R.id.menu_settings:
			new Handler().postDelayed(this::openPreferences, 300);
			trackEvent("home menu item click", "click", "preferences");
			break;
		case R.id.menu_help:
			new Handler().postDelayed(this::openHelp, 300);
			trackEvent("home menu item click", "click", "help");
			break;
		// Signed in with permission opens the personal places list; signed in without it shows the
		// rationale; signed out falls through to the user fragment, which is the login fragment in
		// that state.
		case R.id.drawer_personal_places:
			if (getCurrentUser() != null) {
				if (ContextHelper.checkPermission(this, locationPermission) == PackageManager.PERMISSION_GRANTED) {
					new Handler().postDelayed(this::openPersonalPlaces, 300);
					return true;
				} else {
					this.showLocationRationale();
				}
				break;
			}
			if (checkedMenuItem != null) {
				checkedMenuItem.setChecked(false);
			}

			new Handler().postDelayed(this::showUserFragmentFromPersonalPlaces, 300);
			break;
		default:
			break;
		}

		return true;
	}

	/**
	 * Reads the stored record under the current user id. The branch is chosen by
	 * dataSnapshot.i("email"): true goes to refreshUserInfo with the stored record, false writes
	 * the newly built user through saveNewUser. A cancelled read ends both sessions.
	 */
	private void checkUserData(final User user, final GoogleSignInAccount acct) {
		String userId = getCurrentUserId();
		usersReference.u(userId).i().c(new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot dataSnapshot) {
				boolean hasEmail = dataSnapshot.i("email");
				User storedUser = dataSnapshot.g(User.class);

				// If user has email, just update
				if (hasEmail) {
					AppLog.debug("onDataChange: Has email, just update");
					refreshUserInfo(acct, storedUser, user);
				} else {
					AppLog.debug("onDataChange: No email, add user data");
					saveNewUser(user, userId);
				}
			}

			@Override
			public void onCancelled(DatabaseError databaseError) {
				showError(databaseError.g(), "Error checking if user data exists");
				firebaseAuth.k();
				signOutGoogle();
			}
		});
	}

	/**
	 * Callers check connectivity first; this method checks only the permission and, without it,
	 * shows the rationale instead of searching.
	 */
	private void performSearch(String query) {
		if (ContextHelper.checkPermission(this, locationPermission)
				!= PackageManager.PERMISSION_GRANTED) {
			showLocationRationale();
			dismissPermissionSnackbar();
			return;
		}

		// Leading and trailing spaces are removed before the query is stored, saved as a
		// suggestion and labelled: "  castle " becomes castle and the label "castle" in quotes.
		query = query.trim();
		lastSearchQuery = query;
		AppState.searchQueryLabel = QUOTE + query + QUOTE;

		// The suggestion provider authority differs between the free and paid builds; if neither
		// check is true, nothing is saved.
		SearchRecentSuggestions suggestions = null;
		if (isFreeVersion()) {
			suggestions = new SearchRecentSuggestions(this,
					SearchSuggestionsContract.AUTHORITY,
					1
			);
		} else if (isPaidVersion()) {
			suggestions = new SearchRecentSuggestions(this,
					WamSuggestionsProvider.AUTHORITY,
					1
			);
		}
		if (suggestions != null) {
			suggestions.saveRecentQuery(query, null);
		}
		searchCategory = AppState.KEYWORD_SEARCH_CATEGORY;
		locationWaitTask = new LocationWaitTask();
		locationWaitTask.execute("");
		exploreFragment.searchView.clearFocus();
	}

	/**
	 * Three outcomes: sure opens the store and disables the dialog, never only disables it, later
	 * cancels it and finishes the back press.
	 */
	private void showFeedbackDialog() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.u(getString(R.string.feedback));
		alertDialogBuilder
				.i(getString(R.string.feedbackMessage))
				.d(true)
				.q(
						getString(R.string.sure),
						(dialog, id) -> onRateClick(dialog, id)
				)
				.m(getString(R.string.never), (dialog, id) -> onNeverRateClick(dialog, id))
				.l(
						getString(R.string.later),
						(dialog, id) -> onLaterClick(dialog, id)
				);
		AlertDialog alert = alertDialogBuilder.a();
		alert.show();
	}

	/**
	 * With Play Services the settings check can offer an in-place resolution; without it the
	 * system location settings screen is the only option.
	 */
	private void onGpsSettingsClick(DialogInterface dialog, int id) {
		if (isPlayServicesAvailable()) {
			checkLocationSettings();
		} else {
			openLocationSettings();
		}
	}

	/**
	 * With replace false, the target fragment is passed to b only if its tag is not yet in the
	 * manager and the index is not 0; onCreate installs the explore fragment through the replace
	 * branch instead.
	 */
	private void showFragment(int fragmentIndex, boolean replace) {
		FragmentManager manager = i0();
		FragmentTransaction transaction = manager.i();
		transaction.u(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

		if (!replace) {
			if (manager.findFragmentByTag(fragmentTags[fragmentIndex]) == null && fragmentIndex != 0) {
				transaction.b(app.EvmeBex.WorldAroundMe.R.id.content_frame, fragments[fragmentIndex],
						fragmentTags[fragmentIndex]
				);
			}
			// The target fragment goes to v and every other fragment already in the manager goes
			// to o; fragments never placed are skipped.
			for (int i = 0; i < fragments.length; i++) {
				if (i == fragmentIndex) {
					transaction.v(fragments[i]);
				} else if (manager.findFragmentByTag(fragmentTags[i]) != null) {
					transaction.o(fragments[i]);
				}
			}
		} else {
			// Used only from onCreate to place the explore fragment under FRAGMENT_TAG_EXPLORE.
			transaction.r(app.EvmeBex.WorldAroundMe.R.id.content_frame, exploreFragment, FRAGMENT_TAG_EXPLORE);
		}

		transaction.h();
	}

	/**
	 * Reads the view choice once, then relies on onSharedPreferenceChanged for later edits.
	 */
	private void loadPreferences() {
		placeResultsView = preferences.getString("prefPlaceResultsView", "default");

		// Setup OnSharedPreferenceChangeListener to watch for changes
		preferences.registerOnSharedPreferenceChangeListener(this);
	}

	/**
	 * Requests the permission before dismissing the dialog; the answer comes back in
	 * onRequestPermissionsResult.
	 */
	private void onRationaleOk(DialogInterface dialog, int which) {
		requestLocationPermission();
		dialog.dismiss();
	}

	/**
	 * The OK button runs rationaleClickListener, which triggers the system permission request.
	 */
	private void showLocationRationale() {
		PermissionDialog.show(
				this, getString(app.EvmeBex.WorldAroundMe.R.string.permission_rationale_location_dialog_title),
				app.EvmeBex.WorldAroundMe.R.drawable.ic_location_permission_dialog, getString(app.EvmeBex.WorldAroundMe.R.string.permission_rationale_location_text),
				getString(app.EvmeBex.WorldAroundMe.R.string.ok), rationaleClickListener
		);
	}

	/**
	 * LENGTH_INDEFINITE keeps the snackbar up until dismissed; its action opens the app settings
	 * page, the only way left to grant a permission the system no longer asks for.
	 */
	private void showPermissionDeniedSnackbar() {
		Snackbar snackbar = Snackbar.make(mRelativeLayoutRootView,
				app.EvmeBex.WorldAroundMe.R.string.permission_rationale_location_text,
				Snackbar.LENGTH_INDEFINITE
		);
		snackbar.setAction(getString(app.EvmeBex.WorldAroundMe.R.string.menu_settings), view -> onSnackbarSettingsClick(view));
		permissionSnackbar = snackbar;
		permissionSnackbar.r();
	}

	private void showUserFragment() {
		showFragment(1, false);
		invalidateOptionsMenu();
	}

	private void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Lists the recognizer's candidate phrases; picking one runs onVoiceResultSelected and cancel
	 * logs the list.
	 */
	private void showVoiceSearchDialog(final ArrayList<String> matches) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View dialogView = getLayoutInflater().inflate(R.layout.voicesearch_confirmation_dialog, null);
		ListView listView = dialogView.findViewById(R.id.listView1);
		listView.setAdapter(
				new ArrayAdapter<>(this, R.layout.voicesearch_dialog_item, matches)
		);
		builder.u(getResources().getString(R.string.voiceSearchDialogTitle));
		builder.v(dialogView);
		builder.l(
				getString(app.EvmeBex.WorldAroundMe.R.string.cancel),
				(dialog, id) -> onVoiceDialogCancel(matches, dialog, id)
		);
		// The dialog is created before the item listener is attached because the listener needs
		// this reference to dismiss it.
		final AlertDialog voiceDialog = builder.w();
		listView.setOnItemClickListener(
				(parent, v, position, id) -> onVoiceResultSelected(voiceDialog, matches, parent, v, position, id)
		);
	}

	private void showExploreTab() {
		showFragment(0, false);
		invalidateOptionsMenu();
	}

	/**
	 * Request code 3 routes the result to handleSignInResult through onActivityResult.
	 */
	private void startGoogleSignIn() {
		Intent signInIntent = GoogleAuthApi.signInApi.a(googleApiClient);
		startActivityForResult(signInIntent, 3);
	}

	/**
	 * Only logs when done; it does not touch the Firebase session.
	 */
	private void signOutGoogle() {
		GoogleAuthApi.signInApi.d(googleApiClient).f(
				status -> AppLog.debug("signed out."));
	}

	private void openPersonalPlaces() {
		Intent intent = PersonalPlacesListActivity.newIntent(this);
		startActivity(intent);
		invalidateOptionsMenu();
	}

	/**
	 * Permission must already be granted; fetchLocation, the only caller, runs after a granted
	 * check or a granted permission result. The first chain passes its location to
	 * onLocationUpdate, then continuous updates use locationRequest and are delivered on the main
	 * looper to locationCallback.
	 */
	private void startLocationUpdates() {
		fusedLocationClient.u().i(location ->
				onLocationUpdate(location)
		).g(e -> AppLog.error(e, "Error getting location"));

		fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
	}

	/**
	 * Fallback when Play Services is unavailable. It does nothing if the network provider is off,
	 * applies the stored last location at once, then starts tracking with this activity as
	 * listener, every 30000 ms (30 s) or after 15 m of movement.
	 */
	private void requestSingleLocation() {
		if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			return;
		}

		// Last location stored on the device, if any
		Location myLocation = LocationTracker.with(this).usingProvider(new PlayServicesLocationProvider()).lastLocation();
		if (myLocation != null) {
			updateLocation(myLocation);
		}

		TrackingParams.Builder paramsBuilder = new TrackingParams.Builder();
		AccuracyLevel priority = AccuracyLevel.MEDIUM;
		// Use high accuracy when GPS is enabled
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			priority = AccuracyLevel.HIGH;
		}
		paramsBuilder.setAccuracy(priority);
		//Minimum displacement in meters before the location is considered as changed
		float minimumDisplacement = 15.0f;
		paramsBuilder.setDistance(minimumDisplacement);
		long minimumRecordingFrequency = 30000;
		paramsBuilder.setInterval(minimumRecordingFrequency);

		TrackingParams trackingParams = paramsBuilder.build();

		LocationTracker.Control client = LocationTracker.with(this).usingProvider(new PlayServicesLocationProvider());
		client.config(trackingParams);
		client.start(this);
	}

	/**
	 * Completion runs onUserAdded on this activity.
	 */
	private void saveNewUser(final User user, String userId) {
		usersReference.u(userId).y(user).c(
				this, task -> HomeActivity.this.onUserAdded(task)
		);
	}

	private void showUserFragmentFromPersonalPlaces() {
		showFragment(1, false);
		invalidateOptionsMenu();
	}

	/**
	 * Play Services available means fused updates; otherwise LocationTracker is used.
	 */
	private void fetchLocation() {
		if (isPlayServicesAvailable()) {
			startLocationUpdates();
		} else {
			requestSingleLocation();
		}
	}

	/**
	 * versionType stays null when the build is neither paid nor free. ServerValue.TIMESTAMP is a
	 * Firebase placeholder that the server replaces with its own time when the record is written.
	 */
	private void handleGoogleAccount(GoogleSignInAccount acct) {
		String versionType = null;

		if (isPaidVersion()) {
			versionType = "paid";
		} else if (isFreeVersion()) {
			versionType = "free";
		}
		String displayName = acct.R1();
		String firstName = acct.T1();
		String lastName = acct.S1();
		String imageUrl = acct.Q1();
		String email = acct.R1();
		String appVersion = AppInfo.getVersionName(this);
		User user = new User(
				displayName,
				firstName,
				lastName,
				imageUrl,
				null,
				0L,
				0L,
				"google",
				email,
				null,
				appVersion,
				versionType,
				ServerValue.TIMESTAMP,
				ServerValue.TIMESTAMP
		);
		checkUserData(user, acct);
	}

	/**
	 * Null check covers devices without Play Services, where no fused client exists.
	 */
	private void stopLocationUpdates() {
		AppLog.info("stopGooglePlayServicesLocationUpdatesAndDisconnect");
		if (fusedLocationClient != null) {
			fusedLocationClient.removeLocationUpdates(locationCallback);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		AppLog.debug("onActivityResult");

		// Check which request we're responding to
		if (requestCode == 5) {
			AppLog.debug("onLogoutCode %d", resultCode);

			// Make sure the request was successful
			if (resultCode == RESULT_OK) {
				AppLog.debug("onLogoutCode Result OK");
				// The user has logged out from the preferences screen.
				if (getCurrentUser() == null) {
					showLoginFragment(false);
				}
			}
		}

		if (requestCode == 21 && resultCode != RESULT_OK) {
			showLocationDisabledDialog();
		}

		if (requestCode == 3) {
			GoogleSignInResult result = GoogleAuthApi.signInApi.b(data);
			handleSignInResult(result);
		}
	}

	/**
	 * While loading, back only cancels the overlay. Otherwise the counter, 3 when never stored,
	 * decides: 3 or more shows the feedback dialog and resets it to 0; lower values are
	 * incremented and back proceeds. From 0, presses store 1, 2 and 3, and the next press shows
	 * the dialog.
	 */
	@Override
	public void onBackPressed() {

		if (isLoading) {
			hideProgress();
			isLoading = false;
		} else {
			boolean neverShow = preferences.getBoolean("neverShowFeedbackDialog", false);
			if (!isLoading) {
				if (!neverShow) {
					int feedbackNotAskedAppRuns = preferences.getInt("feedbackDialog", 3);

					// Show the feedback dialog every third back press
					if (feedbackNotAskedAppRuns >= 3) {
						showFeedbackDialog();
						preferences.edit().putInt("feedbackDialog", 0)
								.apply(); // reset counter to zero
					}
					// else back button functionality as normal
					else {
						preferences.edit().putInt("feedbackDialog", ++feedbackNotAskedAppRuns)
								.apply(); // increase by 1 for every time user hits back
						super.onBackPressed();
					}
				} else {
					super.onBackPressed();
				}
			}
		}

	}

	/**
	 * Order matters: layout before ButterKnife binding, injection before the view model, fragments
	 * and Firebase before showFragment and the drawer setup, and Play Services status before the
	 * clients that depend on it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set the orientation based on whether it's a phone or tablet
		if (getResources().getBoolean(app.EvmeBex.WorldAroundMe.R.bool.isTen)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
		}

		setContentView(R.layout.home);

		OrientationHelper orientationHelper = new OrientationHelper();
		orientationHelper.apply(this, getPackageName());

		ButterKnife.bind(this);

		// viewModelFactory and preferences are read right after this call, and nothing else in
		// this class assigns them.
		HomeInjector.builder().coreComponent(AppComponents.Companion.from(getApplicationContext())).build().inject(this);
		homeViewModel = new ViewModelProvider(this, viewModelFactory).get(HomeViewModel.class);
		observeViewModel();

		loadPreferences();

		loginFragment = new LoginFragment();
		exploreFragment = new ExploreFragment();
		profileFragment = new ProfileFragment();

		fragments = new Fragment[]{
				exploreFragment, loginFragment
		};
		fragmentTags = new String[]{FRAGMENT_TAG_EXPLORE, FRAGMENT_TAG_USER};
		firebaseAuth = FirebaseAuth.getInstance();
		usersReference = FirebaseDatabase.b().d("users");

		// If the user is already logged in, show profile fragment
		if (getCurrentUser() != null) {
			fragments[1] = profileFragment;
			fragmentTags[1] = FRAGMENT_TAG_PROFILE;
		}

		// Default to explore fragment when home activity starts up
		showFragment(0, true);

		lastIntentTime = 0L;

		// Get LocationManager object from System Service LOCATION_SERVICE
		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		createLocationRequest();
		// Stored once; later checks reuse this status rather than asking again.
		playServicesStatus = GoogleApiAvailability.r().i(this);
		if (isPlayServicesAvailable()) {
			fusedLocationClient = LocationServices.a(this);

			GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.v_2)
					.b()
					.f(new Scope("profile"))
					.f(new Scope("https://www.googleapis.com/auth/plus.login"))
					.d(getString(R.string.google_sign_in_web_client_id))
					.e()
					.a();
			GoogleApiClient.Builder builder
					= new GoogleApiClient.Builder(getApplicationContext())
					.enableAutoManage(this, this)
					.addApi(GoogleAuthApi.signInApiKey, gso)
					.addConnectionCallbacks(this);
			googleApiClient = builder.e();
		}

		locationWaitTask = new LocationWaitTask();

		// The saved value is gpsDialogDismissed, so both fields restore to true only if a GPS
		// dialog button had been pressed before recreation.
		if (savedInstanceState != null) {
			gpsDialogDismissed = configChanged = savedInstanceState.getBoolean("configChanged", false);
		}

		// A disabled network provider takes priority; the GPS prompt appears only when network
		// location is on but GPS is off.
		if (!configChanged) {
			try {
				if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
					showLocationDisabledDialog();
				} else if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
					showGpsOffDialog();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		setupNavigationDrawer();

		// Created last, but before onStart, which registers it on every start.
		authStateListener = firebaseAuth -> handleAuthState(firebaseAuth);

	}

	@Override
	protected void onDestroy() {
		stopLocationUpdates();
		super.onDestroy();
	}

	/**
	 * Stores the fix for searches and refreshes the special-zone banner; null locations are
	 * ignored.
	 */
	@Override
	public void onLocationChanged(Location location) {
		if (location != null) {
			latitude = location.getLatitude();
			longitude = location.getLongitude();
			AppState.setLocation(location);
			checkSpecialZone();
		}
	}

	/**
	 * Intents arriving within 5 ms of the last handled one are dropped; for example, intents at
	 * 1000 and 1003 ms handle only the first.
	 */
	@Override
	public void onNewIntent(Intent intent) {

		long currentTime = System.currentTimeMillis();
		if (currentTime - lastIntentTime > 5) {
			lastIntentTime = currentTime;
			setIntent(intent);
			handleIntent(intent);
		}
	}

	/**
	 * Only the home button acts, opening the drawer from the start edge; every item is reported as
	 * handled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			drawerLayout.G(GravityCompat.START);
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * An empty grantResults array is treated as a denial. After a denial, the rationale dialog
	 * appears if the system still allows asking; otherwise the settings snackbar is shown.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode != 201) {
			// Not the location permission request
			return;
		}
		if (grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			AppLog.debug("Permission Granted");
			fetchLocation();
		} else {
			AppLog.debug("Permission Denied");

			if (ActivityCompat.shouldShowRequestPermissionRationale(this, locationPermission)) {
				AppLog.debug("Show Permission Rationale");
				showLocationRationale();
			} else {
				AppLog.debug("showPermissionDeniedSnackbar");
				showPermissionDeniedSnackbar();
			}
		}
	}

	/**
	 * Clears any overlay left from a search when the user returns, for example from a results
	 * activity.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		hideProgress();
		isLoading = false;
	}

	/**
	 * Stores gpsDialogDismissed under the "configChanged" key that onCreate reads back.
	 */
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putBoolean("configChanged", gpsDialogDismissed);
	}

	/**
	 * A null key is ignored; only the results view preference is mirrored into the field.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
		if (key == null) {
			return;
		}
		if (key.contentEquals("prefPlaceResultsView")) {
			placeResultsView = preferences.getString("prefPlaceResultsView", "default");
		}
	}

	/**
	 * The permission check on each start fetches location right away when the permission is
	 * already granted.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		firebaseAuth.c(authStateListener);

		checkLocationPermission();
	}

	/**
	 * cancel(true) returns false if the task already finished, in which case the overlay is left
	 * to the search result handlers.
	 */
	@Override
	protected void onStop() {
		AppLog.info("onStop");

		if (authStateListener != null) {
			firebaseAuth.f(authStateListener);
		}

		boolean canceled = locationWaitTask.cancel(true);

		if (isLoading && canceled) {
			hideProgress();
			isLoading = false;
		}
		if (fetchingLocationDialog != null && fetchingLocationDialog.isShowing()) {
			fetchingLocationDialog.dismiss();
		}

		stopLocationUpdates();
		disconnectGoogleApi();
		super.onStop();
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
	}

	@Override
	public void onGoogleSignInRequested() {
		startGoogleSignIn();
	}

	@Override
	public void onConnectionSuspended(int cause) {
		// Called if google api client connection is suspended
		AppLog.debug("onConnectionSuspended Signin Client");
	}

	/**
	 * Without the permission, the tap shows the rationale and removes the settings snackbar so the
	 * two don't overlap.
	 */
	@Override
	public void onCategorySelected(int categoryIndex, String categoryName) {
		if (ContextHelper.checkPermission(this, locationPermission)
				== PackageManager.PERMISSION_GRANTED) {
			handlePlaceCategory(categoryIndex, categoryName);
		} else {
			showLocationRationale();
			dismissPermissionSnackbar();
		}
	}

	/**
	 * LocationTracker callback; unlike onLocationChanged it does not run the special-zone check.
	 */
	@Override
	public void onLocationUpdated(Location location) {
		if (location != null) {
			updateLocation(location);
		}
	}

	/**
	 * With no Firebase user, any Google session is ended so the two sign-in states match.
	 */
	@Override
	public void onConnected(Bundle bundle) {
		AppLog.debug("onConnected Signin Client");
		if (getCurrentUser() == null) {
			signOutGoogle();
		}
	}

	/**
	 * Slot 1 becomes the profile fragment before showFragment runs, so index 1 now resolves to the
	 * profile; a second transaction then passes loginFragment to o.
	 */
	@Override
	public void onLoginSuccess() {
		// Switch to the profile fragment
		if (loginFragment != null) {
			loginFragment.onSignInFinished();
		}
		fragments[1] = profileFragment;
		fragmentTags[1] = FRAGMENT_TAG_PROFILE;
		showFragment(1, false);
		FragmentTransaction transaction = i0().i();
		transaction.u(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		transaction.o(loginFragment);
		transaction.h();
		updateDrawerUser();
	}

	/**
	 * Handles place category selection.
	 */
	void handlePlaceCategory(int categoryIndex, String category) {
		// Drops taps while a search is in progress.
		if (isLoading) {
			return;
		}
		Location location = AppState.getLocation();
		if (location != null) {
			latitude = location.getLatitude();
			longitude = location.getLongitude();
		}
		// Index -1 means the category arrived by name: the heritage category goes to its own flow,
		// and any other name is searched directly. Indexes 0 to 8 map to fixed AppState
		// categories; any other index keeps the previous searchCategory.
		switch (categoryIndex) {
		case -1:
			if (category.contentEquals(AppState.HERITAGE_CATEGORY)) {
				searchByCategory();
				return;
			}
			searchCategory = category;
			break;
		case 0:
			searchCategory = AppState.HOME_CATEGORY_0;
			break;
		case 1:
			searchCategory = AppState.HOME_CATEGORY_1;
			break;
		case 2:
			searchCategory = AppState.HOME_CATEGORY_2;
			break;
		case 3:
			searchCategory = AppState.HOME_CATEGORY_3;
			break;
		case 4:
			searchCategory = AppState.HOME_CATEGORY_4;
			break;
		case 5:
			searchCategory = AppState.HOME_CATEGORY_5;
			break;
		case 6:
			searchCategory = AppState.HOME_CATEGORY_6;
			break;
		case 7:
			searchCategory = AppState.HOME_CATEGORY_7;
			break;
		case 8:
			searchCategory = AppState.HOME_CATEGORY_8;
			break;
		default:
			break;
		}

		searchNearbyPlaces();
	}

	void setDrawerHeader(String username, String email) {
		drawerUsername.setText(username);
		drawerEmail.setText(email);
	}

	/**
	 * Signed in: the header first shows the values from the Firebase user, then the database
	 * record overrides the name and, if a picture URL is stored, Picasso loads it. Signed out:
	 * placeholder text and avatar.
	 */
	void updateDrawerUser() {
		FirebaseUser user = getCurrentUser();

		if (user != null) {
			String username = user.R1();
			String email = user.S1();

			setDrawerHeader(username, email);
			usersReference.u(getCurrentUserId()).c(new ValueEventListener() {
				@Override
				public void onCancelled(DatabaseError databaseError) {
					AppLog.error(databaseError.g(), "Error getting user picture");
				}

				@Override
				public void onDataChange(DataSnapshot dataSnapshot) {
					User user = dataSnapshot.g(User.class);
					if (user != null) {
						drawerUsername.setText(user.getDisplayName());
						String profilePictureUrl = user.getProfilePictureUrl();
						if (profilePictureUrl != null) {
							AppLog.debug("load profile photo in nav drawer");
							Picasso.h()
									.load(profilePictureUrl)
									.g(drawerUserPic);
						}
					}
				}
			});

		} else {
			setDrawerHeader(getString(R.string.login), "worldaroundmeapp.com");
			drawerUserPic.setImageResource(R.drawable.cat_avatar);
		}
	}

	/**
	 * Bridges the gap between starting a search and having a location; it only waits on AppState
	 * and does not request location itself.
	 */
	private class LocationWaitTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			long startTime = System.currentTimeMillis();

			// Keep looping until location coordinates are available or 5 seconds is reached
			while (System.currentTimeMillis() - startTime < 5000 && AppState.getLocation() == null) {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
			return null;
		}

		/**
		 * AsyncTask skips onPostExecute once cancelled, so a search cancelled in onStop never
		 * reaches onLocationFetched.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			onLocationFetched();
		}

		/**
		 * The dialog is always created so onLocationFetched and onStop can dismiss it, but it is
		 * shown only when no location is known yet.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			fetchingLocationDialog = new ProgressDialog(HomeActivity.this);

			fetchingLocationDialog.setMessage(getString(R.string.fetchingLocation));

			if (AppState.getLocation() == null) {
				fetchingLocationDialog.show();
			}
		}
	}

	/**
	 * A stored record already marked with a google primary login needs no write; otherwise three
	 * fields are updated and onUserDataUpdated finishes the chain.
	 */
	private void updateUserProfile(final User user, final User googleUser) {
		if (user.getPrimaryLogin().contentEquals("google")) {
			onLoginSuccess();
			return;
		}
		HashMap<String, Object> updatedFields = new HashMap<>();
		updatedFields.put("primaryLogin", "google");
		updatedFields.put("googleEmail", googleUser.getEmail());
		updatedFields.put("updatedAt", ServerValue.TIMESTAMP);
		usersReference.u(getCurrentUserId()).A(updatedFields).c(
				this, task -> onUserDataUpdated(task)
		);
	}

	/**
	 * Uses the same request built in createLocationRequest, so the system checks the settings the
	 * fused updates will need; failures go to handleLocationSettingsError.
	 */
	private void checkLocationSettings() {

		LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
		builder.addLocationRequest(locationRequest);

		LocationSettingsRequest mLocationSettingsRequest = builder.b();

		LocationServices.b(this).u(mLocationSettingsRequest)
				.f(this, e -> {
					handleLocationSettingsError(e);
				});
	}

	/**
	 * Called with the stored record as user and the newly built record as googleUser. When V1() on
	 * the Firebase user is null and X1() on the account is not, that value is first set as the
	 * profile photo before the user record is updated.
	 */
	private void refreshUserInfo(final GoogleSignInAccount acct, User user,
			final User googleUser) {
		AppLog.info("updateUserInfo");
		FirebaseUser firebaseUser = getCurrentUser();

		if (firebaseUser.V1() == null && acct.X1() != null) {
			// Only update if current Firebase profile picture is null and Google one isn't null
			AppLog.info("Updating use profile picture");
			UserProfileChangeRequest.Builder profileUpdates = new UserProfileChangeRequest.Builder();
			profileUpdates.setPhotoUri(acct.X1());

			firebaseUser.updateProfile(profileUpdates.a()).c(
					this, task -> onProfilePictureUpdated(user, googleUser, task));
		} else {
			// Update user info
			updateUserProfile(user, googleUser);
		}
	}

	private void dismissPermissionSnackbar() {
		if (permissionSnackbar != null) {
			permissionSnackbar.e();
		}
	}

	/**
	 * Runs on every registered auth change, so the drawer header follows sign-in and sign-out.
	 */
	private void handleAuthState(FirebaseAuth firebaseAuth) {
		FirebaseUser user = firebaseAuth.e();
		updateDrawerUser();

		if (user != null) {
			// User is signed in
			AppLog.debug("onAuthStateChanged:signed_in: %s", user.X1());
		} else {
			// User is signed out
			AppLog.debug("onAuthStateChanged:signed_out");
		}
	}

	/**
	 * The Google account's W1() value becomes the credential; completion continues in
	 * onGoogleFirebaseSignIn on this activity.
	 */
	private void firebaseAuthWithGoogle(final GoogleSignInAccount acct) {
		AppLog.debug("firebaseAuthWithGoogle: %s", acct.V1());

		AuthCredential credential = GoogleAuthProvider.getCredential(acct.W1(), null);

		firebaseAuth.signInWithCredential(credential)
				.c(this, task -> onGoogleFirebaseSignIn(acct, task));

	}

	private FirebaseUser getCurrentUser() {
		return firebaseAuth.e();
	}

	private void onSnackbarSettingsClick(View v) {
		AppLog.debug("onSnackbarClick: Settings");
		IntentUtils.openAppSettings(this);
	}

	/**
	 * Requires a current Firebase user; every caller runs after sign-in or only when
	 * getCurrentUser is not null.
	 */
	private String getCurrentUserId() {
		return getCurrentUser().X1();
	}

	/**
	 * Shows a generic toast while sending the label and exception message to tracking.
	 */
	private void showError(Exception exception, String errorLabel) {
		AppLog.exception(exception);
		showToast(getString(R.string.something_went_wrong_error_message));
		trackEvent("backend error", "login", errorLabel + ": " + exception.getMessage());
	}

	/**
	 * Spoken phrases need at least three characters and a connection before they are searched.
	 */
	private void onVoiceResultSelected(AlertDialog dialog, final ArrayList<String> matches,
			AdapterView<?> adapter, View v, int position, long id) {

		dialog.dismiss();

		trackEvent("voice search", matches.toString(), String.valueOf(position));

		if (matches.get(position).length() >= 3) {
			if (NetworkUtils.isConnected(this)) {
				performSearch(matches.get(position));
			} else {
				showNoInternetMessage();
			}
		} else {
			Toast.makeText(
					this, getString(R.string.searchQueryThreeChars), Toast.LENGTH_SHORT
			).show();
		}

	}

	/**
	 * Other states are ignored.
	 */
	private void handleHeritageState(HeritageState heritageState) {
		if (heritageState instanceof HeritageState.Loaded) {
			onHeritagePlacesLoaded();
		} else if (heritageState instanceof HeritageState.Failed) {
			onHeritagePlacesError(
					((HeritageState.Failed) heritageState).getError()
			);
		} else if (heritageState instanceof HeritageState.Loading) {
			showProgress();
		}
	}

	/**
	 * ACTION_SEARCH is handled only when the feature gate is open. An empty search view means the
	 * intent came from voice input, so its recognizer matches are offered in a dialog; otherwise
	 * the typed query is checked against the minimum length resource and connectivity.
	 */
	private void handleIntent(Intent intent) {

		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {

			if (FeatureGate.isLocked(this)) {
				UpgradePrompt.show(this, PremiumFeature.KEYWORD_SEARCH);
				return;
			}

			if (exploreFragment.searchView.getQuery().toString().contentEquals("")) {
				// Voice search results
				ArrayList<String> matches = intent.getStringArrayListExtra(
						RecognizerIntent.EXTRA_RESULTS);

				if (matches == null) {
					return;
				}

				showVoiceSearchDialog(matches);
				return;
			}

			String query = intent.getStringExtra(SearchManager.QUERY);
			if (query != null && query.length()
					>= getResources().getInteger(R.integer.minimumQueryLength)) {
				if (NetworkUtils.isConnected(this)) {
					performSearch(query);
				} else {
					showNoInternetMessage();
				}
			} else {
				// A null query or one shorter than minimumQueryLength shows the length hint
				// instead of searching.
				Toast.makeText(this, getString(R.string.searchQueryThreeChars), Toast.LENGTH_SHORT)
						.show();
			}
		} else if (Intent.ACTION_VIEW.equals(intent.getAction())) {

			// A view intent puts the query into the search view with true as the second argument
			// instead of searching here.
			String query = intent.getStringExtra(SearchManager.QUERY);

			exploreFragment.searchView.d0(query, true);
		}

	}

	private void onVoiceDialogCancel(ArrayList matches, DialogInterface dialog, int id) {
		dialog.cancel();
		trackEvent("voice search", "cancel", matches.toString());
	}

	/**
	 * Clears loading state before the error dialog so new searches are accepted.
	 */
	private void showHomeError(HomeViewState.Error e) {
		hideProgress();
		isLoading = false;

		ErrorDialogs.show(this, e.getError());
	}

	/**
	 * Analytics records either the category or the search term, based on searchCategory, before
	 * the results activity opens.
	 */
	private void showHomeSuccess(HomeViewState.Success state) {
		hideProgress();
		isLoading = false;
		if (!searchCategory.contentEquals(AppState.KEYWORD_SEARCH_CATEGORY)) {
			Bundle params = new Bundle();
			params.putString("category", searchCategory);
			Analytics.Companion.logEvent(this, "places_search", params);
		} else {
			Bundle params = new Bundle();
			params.putString("search_term", lastSearchQuery);
			Analytics.Companion.logEvent(this, "keyword_search", params);
		}
		startPlacesActivity(state.getResult());
	}

	/**
	 * A successful result continues the chain through firebaseAuthWithGoogle; otherwise the login
	 * fragment is told sign-in has finished.
	 */
	private void handleSignInResult(GoogleSignInResult result) {
		AppLog.debug("handleSignInResult: %b", result.b());
		if (result.b()) {
			// Signed in successfully, show authenticated UI.
			GoogleSignInAccount acct = result.a();
			Uri uri = acct.X1();
			if (uri != null) {
				AppLog.debug("encodedPath: %s", uri.getEncodedPath());
				AppLog.debug("userInfo: %s", uri.getEncodedUserInfo());
				AppLog.debug("encodedQuery: %s", uri.getEncodedQuery());
				AppLog.debug("LastPathSegment: %s", uri.getLastPathSegment());
				AppLog.debug("Query: %s", uri.getQuery());

				for (String segment : uri.getPathSegments()) {
					AppLog.debug("Segment: %s", segment);
				}
			}

			AppLog.debug(acct.Q1());
			AppLog.debug(String.valueOf(acct.X1()));
			AppLog.debug(acct.V1());
			AppLog.debug(acct.R1());
			AppLog.debug(acct.U1().toString());
			AppLog.debug(acct.Z1());

			firebaseAuthWithGoogle(acct);
		} else {
			// Signed out, show unauthenticated UI.
			AppLog.debug("signed out.");
			if (loginFragment != null) {
				loginFragment.onSignInFinished();
			}
		}
	}

	/**
	 * First fix from the fused client; stores it without the special-zone check.
	 */
	private void onLocationUpdate(Location location) {
		if (location != null) {
			latitude = location.getLatitude();
			longitude = location.getLongitude();
			AppState.setLocation(location);
		}
	}

	/**
	 * Loading shows the overlay; success and error hand over to the methods that clear it. Other
	 * states are ignored.
	 */
	private void handleHomeViewState(HomeViewState homeViewState) {
		AppLog.debug("HomeViewState: %s ", homeViewState);

		if (homeViewState instanceof HomeViewState.Success) {
			showHomeSuccess((HomeViewState.Success) homeViewState);
		} else if (homeViewState instanceof HomeViewState.Error) {
			showHomeError((HomeViewState.Error) homeViewState);
		} else if (homeViewState instanceof HomeViewState.Loading) {
			showProgress();
		}
	}

	/**
	 * Gates the fused client, Google sign-in setup and the settings check; false means the
	 * LocationTracker fallback and the plain settings screen.
	 */
	private boolean isPlayServicesAvailable() {
		return playServicesStatus == ConnectionResult.SUCCESS;
	}

	// Rough bounding box of the North Pennines
	private boolean isInSpecialZone() {
		// Bounds are exclusive. Example: latitude 54.7 and longitude -2.3 lie inside; longitude
		// -1.5 is east of -1.828893 and falls outside.
		if (latitude > 54.4943726 && latitude < 54.975916 && longitude < -1.828893
				&& longitude > -2.846898) {
			return true;
		}
		return false;
	}

	/**
	 * Last step when an existing user's record changed; failure ends both sessions like the other
	 * steps.
	 */
	private void onUserDataUpdated(final Task task) {
		if (task.t()) {
			AppLog.debug("User data updated");
			onLoginSuccess();
		} else {
			showError(task.o(), "Error updating user data");
			firebaseAuth.k();
			signOutGoogle();
		}
	}

	/**
	 * Stops LocationTracker's default provider; onStop calls it after the fused updates are
	 * removed.
	 */
	private void disconnectGoogleApi() {
		LocationTracker.with(this).defaultProvider().stop();
	}

	/**
	 * Built once in onCreate and shared by startLocationUpdates and checkLocationSettings.
	 */
	private void createLocationRequest() {
		//Create a location request
		locationRequest = LocationRequest.Q1();
		//Set how often the position is updated
		long updateInterval = 30000;
		locationRequest.T1(updateInterval);
		//Set the minimum displacement in meters before the location is considered as changed
		float smallestDisplacement = 15;
		locationRequest.W1(smallestDisplacement);
		//Set the priority of the location recording
		int servicePriority = LocationRequest.PRIORITY_HIGH_ACCURACY;
		locationRequest.V1(servicePriority);
	}

	/**
	 * Shared by the stored last location and LocationTracker updates; the caller must pass a
	 * non-null location.
	 */
	private void updateLocation(Location myLocation) {
		latitude = myLocation.getLatitude();
		longitude = myLocation.getLongitude();
		AppState.setLocation(myLocation);
	}

	/**
	 * Runs on every onStart. With the permission, location is fetched at once; without it, the
	 * rationale is shown if the system advises it, otherwise the permission is requested directly.
	 */
	private void checkLocationPermission() {
		if (ContextHelper.checkPermission(this, locationPermission)
				!= PackageManager.PERMISSION_GRANTED) {
			AppLog.debug("Permisison not granted");
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, locationPermission)) {
				AppLog.debug("Show Permission Rationale");
				showLocationRationale();
			} else {
				requestLocationPermission();
			}
		} else {
			AppLog.debug("Permission already granted");
			fetchLocation();
		}
	}

	private void openHelp() {
		startActivity(new Intent(this, HelpActivity.class));
	}

	/**
	 * Shown when network location is on but GPS is off; both buttons mark the dialog as handled
	 * for recreation.
	 */
	private void showGpsOffDialog() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.u(getString(R.string.gpsOff));
		alertDialogBuilder
				.i(getString(R.string.gpsMessage))
				.d(true)
				.q(
						getString(R.string.ok),
						(dialog, id) -> onGpsTurnOnClick(dialog, id)
				)
				.l(
						getString(R.string.cancel),
						(dialog, id) -> onGpsCancelClick(dialog, id)
				);
		AlertDialog alert = alertDialogBuilder.a();
		alert.show();
	}

	/**
	 * Request code 5 lets onActivityResult detect a sign-out made on the preferences screen.
	 */
	private void openPreferences() {
		Intent prefsIntent = new Intent(this, PrefsActivity.class);
		startActivityForResult(prefsIntent, 5);
	}

}
