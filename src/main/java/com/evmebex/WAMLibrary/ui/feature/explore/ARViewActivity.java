/*
 * Shows nearby places as labelled billboards over a live camera preview and on a radar, for a
 * subclass that supplies the layout through setContentLayout before onCreate runs. Place results
 * come from PlacesCache, or from JSON kept in shared preferences when the cache is empty.
 * addBillboards turns each result into a MapItem with a distance, a bearing and a bitmap painted
 * by drawBillboard, and hands that same item to both ARView and RadarView. Orientation callbacks
 * rotate both views and location fixes rebuild the set, while a delayed loadMoreItems may fetch a
 * second page that onPlacesUpdated appends from index 20. The seek bar filters places by distance
 * under scale labels at 0, 1/3, 2/3 and the full range, and lifecycle callbacks start and stop
 * location, sensor and camera use in pairs once the camera permission flow allows it.
 */
package com.EvmeBex.WAMLibrary.ui.feature.explore;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NavUtils;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.EvmeBex.WorldAroundMe.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.EvmeBex.WAMLibrary.ui.adapter.TwoLineArrayAdapter;
import com.EvmeBex.WAMLibrary.ui.base.BaseActivity;
import com.EvmeBex.WAMLibrary.ui.feature.help.HelpArDialogFragment;
import com.EvmeBex.WAMLibrary.ui.feature.help.SensorCalibrationDialog;
import com.EvmeBex.WAMLibrary.ui.feature.placedetails.PlaceDetailsActivity;
import com.EvmeBex.WAMLibrary.ui.view.CameraPreview;
import com.EvmeBex.WAMLibrary.ui.widget.ARView;
import com.EvmeBex.WAMLibrary.ui.widget.RadarView;
import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;
import io.nlopez.smartlocation.location.config.LocationAccuracy;
import io.nlopez.smartlocation.location.config.LocationParams;

import unnamed.AdRequestFactory;
import unnamed.AlertDialogs;
import unnamed.CameraHolder;
import unnamed.CameraUtils;
import unnamed.DistanceFormatter;
import unnamed.IntentUtils;
import unnamed.LastLocation;
import unnamed.Log;
import unnamed.MapItem;
import unnamed.OrientationSensor;
import unnamed.Place;
import unnamed.PlacesCache;
import unnamed.PlacesCallback;
import unnamed.PlacesRequester;
import unnamed.PlacesResponse;
import unnamed.RtlUtils;

/**
 * Abstract, so a concrete subclass chooses the layout. It must call setContentLayout before
 * super.onCreate, because onCreate passes layoutResId straight to setContentView, and that layout
 * must contain every view id bound below.
 */
public abstract class ARViewActivity extends BaseActivity implements HelpArDialogFragment.OnHelpDialogStopListener, ARView.BillboardClickListener, OrientationSensor.OrientationListener, PlacesCallback, OnLocationUpdatedListener {

	/**
	 * Simple name of the runtime subclass, passed to PlacesRequester as the tag of the second-page
	 * request.
	 */
	private final String logTag = getClass().getSimpleName();

	@BindView(R.id.seekBar)
	SeekBar mSeekBar;
	@BindView(R.id.distance_text)
	TextView mTextViewSeekBar;
	@BindView(R.id.radarview)
	RadarView mRadarView;
	@BindView(R.id.imageview_showmoreplaces_ar)
	ImageView mImageViewShowMorePlaces;
	@BindView(R.id.imageview_showpreviousplaces_ar)
	ImageView mImageViewShowPreviousPlaces;
	@BindView(R.id.arview)
	ARView mARView;
	@BindView(R.id.camera_preview)
	FrameLayout mFrameLayout;
	@BindView(R.id.linearlayout_showmorepreviousplaces_ar)
	LinearLayout mLinearLayoutShowMorePreviousPlaces;
	@BindView(R.id.helpARButton)
	ImageView mHelpButtonImageView;
	@BindView(R.id.arUpPointer)
	ImageView upPointer;
	@BindView(R.id.arUpPointerLayout)
	LinearLayout upPointerLayout;
	@BindView(R.id.ar_radar_contextual_help_relative_layout)
	RelativeLayout mRadarContextualHelpLayout;
	@BindView(R.id.seekbar_scale_frame_linear_layout)
	LinearLayout mSeekBarScaleLinearLayout;
	@BindView(R.id.seek_distance)
	RelativeLayout mRelativeLayoutSeekBar;
	@BindView(R.id.arToolbar)
	Toolbar mToolbar;
	@BindView(R.id.spinnerInToolbar)
	Spinner mToolbarSpinner;
	@BindView(R.id.ar_seekbar_scale_distances_relative_layout)
	RelativeLayout mSeekBarScaleDistancesFrameRelativeLayout;
	@BindView(R.id.arPointUpText)
	TextView upPointerTextView;

	/**
	 * Set only through setContentLayout and read once in onCreate.
	 */
	@LayoutRes
	private int layoutResId;
	/**
	 * Obtained from CameraHolder in setupCamera and handed back through CameraHolder in
	 * releaseCamera.
	 */
	private Camera camera;
	/**
	 * Created in the same setupCamera call as camera, so releaseCamera can use it whenever camera
	 * is set.
	 */
	private CameraPreview cameraPreview;
	/**
	 * Template image that drawBillboard copies for every place; it is never drawn on directly.
	 */
	private Bitmap billboardBitmap;
	private Bitmap defaultIconBitmap;
	/**
	 * Set in onCreate only when the chosen place type maps to a single icon. While it is null,
	 * getCategoryIcon picks an icon for each place separately.
	 */
	private Bitmap categoryIconBitmap;
	private Bitmap ratingStarBitmap;
	private Bitmap arrowActiveBitmap;
	private Bitmap arrowInactiveBitmap;
	private int screenHeight;
	private int screenWidth;
	/**
	 * Display density, used to turn resource sizes and the 16 dp line step in drawBillboard into
	 * pixels.
	 */
	private float density;
	private float billboardNameFontSize;
	private float ratingDistanceFontSize;
	private float ratingStarPadding;
	/**
	 * Formats the rating drawn on each billboard with exactly one fraction digit in the default
	 * locale, so a rating of 4 is drawn as 4.0.
	 */
	private NumberFormat distanceFormat;
	private String numberOfResults;
	/**
	 * Largest place distance found by updateSeekBarMax across its calls. It sets the seek bar
	 * range and the values of the scale labels.
	 */
	private int maxDistance = 0;
	/**
	 * Either "mi" or "km". It is picked in onCreate from the distance unit preference and read by
	 * formatDistance.
	 */
	private String distanceUnit;
	/**
	 * Category key taken from the launching intent's "type" extra. It drives resolvePlaceType and
	 * findCategoryIcon and is passed on to the list, map and details screens.
	 */
	private String placeType;
	private String placeTypeName;
	private HelpArDialogFragment helpDialog;
	/**
	 * Shared by every drawBillboard call. Each call sets colour, size, typeface and alignment
	 * again before drawing, so state left by the previous billboard does not carry over.
	 */
	private Paint paint = new Paint();
	private PlacesRequester placesLoader;
	private Typeface mediumTypeface;
	private Typeface regularTypeface;
	private OrientationSensor sensorHelper;
	private LayoutInflater layoutInflater;
	/**
	 * True while the pitch is above 30. It is updated after showUpPointer or hideUpPointer runs,
	 * so those methods still see the previous state.
	 */
	private boolean devicePointingUp;
	private SensorCalibrationDialog calibrationDialog;
	/**
	 * Keeps repeated low-accuracy events from showing the calibration dialog twice, and lets the
	 * high-accuracy branch dismiss only a dialog that was shown.
	 */
	private boolean calibrationShown = false;
	/**
	 * Wall-clock time at the start of onCreate. It is the base for the billboard load timing and,
	 * on the first AR launch, for the first-click and hold-up timings.
	 */
	private long startTime = 0;
	/**
	 * Non-zero only after resetTimers runs on the first AR launch. It goes back to 0 once its
	 * timing is reported, so that timing is sent at most once.
	 */
	private long firstClickStartTime = 0;
	private long holdUpStartTime = 0;
	/**
	 * Lets onLocationUpdated skip the first fix, because onCreate has already built billboards
	 * from the stored location.
	 */
	private boolean firstLocationUpdate = true;
	private SharedPreferences preferences;
	private final String cameraPermission = "android.permission.CAMERA";
	private static final String firstLaunchKey = "isFirstARLaunch";
	private static final int maxBillboards = 40; // Max billboards shown at one time
	private static final int locationIntervalMs = 15000; // Location update interval in ms
	private static final int locationMinDistance = 15; // Minimum distance in metres between location updates

	/**
	 * Read once in onCreate and never updated afterwards. The lifecycle methods branch on it to
	 * tell whether the permission was already held when the activity was created.
	 */
	private boolean cameraPermissionGranted = false;



	/**
	 * Must be called by the subclass before super.onCreate. Without that call, layoutResId would
	 * still be 0 when setContentView reads it.
	 */
	protected void setContentLayout(@LayoutRes int layoutResID) {
		this.layoutResId = layoutResID;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		Log.i("onCreate");
		startTime = System.currentTimeMillis();

		// Keep screen on
		Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Inflate layout
		setContentView(layoutResId);
		// Binding has to follow setContentView, since every @BindView field is looked up in the
		// inflated layout, and every later step in onCreate uses those fields.
		ButterKnife.bind(this);

		// Layout inflater for creating the scale label views
		layoutInflater = LayoutInflater.from(getApplicationContext());

		// Check if permission granted
		cameraPermissionGranted = (ContextCompat.checkSelfPermission(ARViewActivity.this, cameraPermission) == PackageManager.PERMISSION_GRANTED);

		// Initial seek bar maximum
		final int MAX_VALUE = 0;
		// The range starts empty. updateSeekBarMax, called at the end of addBillboards, later sets
		// both the maximum and the progress to the farthest distance.
		mSeekBar.setMax(MAX_VALUE);
		mSeekBar.setProgress(MAX_VALUE);
		mSeekBar.incrementProgressBy(10);
		mSeekBar.setOnSeekBarChangeListener(seekBarListener);
		// Get place type
		placeType = getIntent().getStringExtra("type");
		// This first call fills placeTypeName, which setupToolbar needs for the spinner adapter.
		// The icon it returns is read by the second call further down.
		resolvePlaceType();
		setupToolbar();

		final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		density = displayMetrics.density;
		Log.d("Density: " + density);
		Log.d("DensityDpi: " + displayMetrics.densityDpi);
		Log.d("ScaledDensity: " + displayMetrics.scaledDensity);
		// Load arrow bitmaps
		arrowActiveBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.ic_ar_arrow_more_places_active);
		arrowInactiveBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_ar_arrow_more_places_inactive);
		// Load billboard bitmap
		billboardBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ar_billboard);
		Log.d("Billboard height: " + billboardBitmap.getHeight());
		Log.d("Billboard width: " + billboardBitmap.getWidth());
		// Set font sizes
		float multiplicationFactor = getResources().getFraction(R.fraction.multiplication_factor, 1, 1);
		billboardNameFontSize = getResources().getInteger(R.integer.billboard_name_font_size);
		// Each resource value is divided by the multiplication factor and then scaled by density.
		// With a value of 14, a factor of 1 and a density of 2, the name text is 28 px.
		billboardNameFontSize = billboardNameFontSize / multiplicationFactor * density;
		ratingDistanceFontSize = getResources().getInteger(R.integer.billboard_rating_distance_font_size);
		ratingDistanceFontSize = ratingDistanceFontSize / multiplicationFactor * density;
		ratingStarPadding = getResources().getInteger(R.integer.billboard_rating_star_padding);
		ratingStarPadding = ratingStarPadding / multiplicationFactor * density;
		Log.d("mMultiplicationFactor: " + multiplicationFactor);
		Log.d("mBillboardNameFontSize: " + billboardNameFontSize);
		Log.d("mBillboardRatingDistanceFontSize: " + ratingDistanceFontSize);
		Log.d("mBillboardRatingStarPadding: " + ratingStarPadding);
		// Load rating star bitmap
		ratingStarBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ar_billboard_rating_star);
		// Load default icon
		defaultIconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bb_search);
		// Load category icon if applicable
		int iconResId = resolvePlaceType();
		// -1 comes back for broad categories such as eat-and-drink, for "search" and for unknown
		// keys, so none of these has a single icon.
		if (iconResId != -1) {
			categoryIconBitmap = BitmapFactory.decodeResource(getResources(), iconResId);
		}
		// Rating number format with 1 decimal digit
		distanceFormat = NumberFormat.getNumberInstance(Locale.getDefault());
		distanceFormat.setMinimumFractionDigits(1);
		distanceFormat.setMaximumFractionDigits(1);
		// Text typeface
		mediumTypeface = Typeface.createFromAsset(getAssets(), "Roboto-Medium.ttf");
		regularTypeface = Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf");

		// Get preferences
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		String prefKey = "prefDistanceUnit";
		String prefValue = preferences.getString(prefKey, getString(R.string.kilometres));
		if (prefValue.contains(getString(R.string.miles))) { // Can contain miles and yards
			distanceUnit = "mi";
		} else { // Can contain metres and kilometres
			distanceUnit = "km";
		}
		// Used for load more places
		prefKey = "prefNumberOfResults";
		prefValue = "20";
		// Kept as a string. loadMoreItems compares it with "40" to decide whether a second
		// page is loaded.
		numberOfResults = preferences.getString(prefKey, prefValue);

		// Create billboards
		addBillboards(0);
		// The reported time covers everything from the start of onCreate up to here, including
		// bitmap decoding and drawing the first batch.
		logBillboardsLoadedTime();
		// Update screen size from display metrics
		updateScreenSize();
		// Set up orientation sensor
		sensorHelper = new OrientationSensor(this);
		sensorHelper.setListener(this);
		// Requester for more places
		placesLoader = new PlacesRequester(this);

		// Load second batch of places
		Handler handler = new Handler();
		// The 2-second delay lets the first batch appear before a second page is requested.
		// loadMoreItems itself decides whether a request is made at all.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadMoreItems();
			}
		}, 2000);

		checkFirstLaunch();

		// Setup ads
		setupAds();
	}

	/**
	 * Reports the milliseconds elapsed since startTime. For example, billboards ready 1.35 s after
	 * onCreate began give 1350.
	 */
	private void logBillboardsLoadedTime() {
		long billboardsLoadedTime = System.currentTimeMillis();
		billboardsLoadedTime -= startTime;
		Log.d("billboardsLoadedTime: " + billboardsLoadedTime);// Time from activity creation started to billboards loaded
		trackTiming("AR", "Billboards Loaded", "", billboardsLoadedTime);
	}

	/**
	 * Reads the first-launch flag with a default of true, so the very first AR start arms the
	 * one-time timings. Storing false means later launches leave those timings at 0.
	 */
	private void checkFirstLaunch() {
		boolean firstLaunch = preferences.getBoolean(firstLaunchKey, true);
		if (firstLaunch) {
			resetTimers();
			preferences.edit().putBoolean(firstLaunchKey, false).apply();
		}
	}

	/**
	 * Both timers start from onCreate's start time. onBillboardClick and logHoldUpTime report
	 * against them only while they are non-zero.
	 */
	private void resetTimers() {
		firstClickStartTime = startTime;
		holdUpStartTime = startTime;
	}

	/**
	 * Sends a second-page request only when the user chose 40 results and the cached response has
	 * a next-page token and exactly 20 results. The query is the last request URL with the token
	 * appended, and the reply arrives through onPlacesUpdated or one of the error callbacks.
	 */
	void loadMoreItems() {
		Log.d("loadMoreItems");
		PlacesResponse response = PlacesCache.getResponse();
		List<Place> placesList = response.getResults();
		String nextPageToken = response.getNextPageToken();
		if (numberOfResults.contentEquals("40")) {
			// A full first page of 20 is required, because onPlacesUpdated2 appends from index 20
			// and assumes the first 20 results are already drawn.
			if (nextPageToken != null && !nextPageToken.isEmpty() && placesList.size() == 20) {
				String query = LastLocation.lastRequestUrl;
				query = query + "&pagetoken=" + nextPageToken;
				placesLoader.makeRequest(query, logTag);
			}
		}
	}

	/**
	 * Success callback for the second-page request. Billboards for the new results are added
	 * without clearing the existing ones.
	 */
	@Override
	public void onPlacesUpdated() {
		Log.i("onLoadPlacesSuccess");
		onPlacesUpdated2();
	}

	/**
	 * A network failure of the second-page request leaves the first batch on screen. The user sees
	 * a short toast, and an analytics event is sent.
	 */
	@Override
	public void onVolleyError(VolleyError error) {
		Log.e("onLoadPlacesError");
		Log.e(error, error.getMessage());
		Toast.makeText(this, getResources().getString(R.string.networkTimedOut), Toast.LENGTH_SHORT).show();
		trackEvent("network error", "AR", "");
	}

	/**
	 * Error text from the places request is only reported to analytics; nothing on screen changes.
	 */
	@Override
	public void onErrorMessage(String message) {
		trackEvent("Load more places error", "AR", message);
	}

	/**
	 * Starts at index 20, the first index after a full first page, so only the newly paged results
	 * are drawn.
	 */
	@UiThread
	private void onPlacesUpdated2() {
		Log.d("onGPlacesObjectUpdated: ");
		addBillboards(20);
	}

	/**
	 * Builds one MapItem for each cached place from startIndex onward and adds it to both ARView
	 * and RadarView, then refreshes both views and the seek bar range. A startIndex of 0 rebuilds
	 * from scratch, while 20 appends the second page.
	 */
	private void addBillboards(int startIndex) {
		Log.d("createAndAddBillboardsToView: " + startIndex);

		// Only a full rebuild clears the views. An append must keep the first 20 items so that
		// positions in both views still line up with the results list.
		if (startIndex == 0) {
			// Clear map items
			mARView.clearBillboards();
			mRadarView.clearBillboards();
		}

		PlacesResponse response = PlacesCache.getResponse();
		// When the in-memory cache is empty, the last response is rebuilt from the JSON stored in
		// the shared preferences file and put back into the cache. Later readers such as
		// updateDistanceCount and loadMoreItems rely on it.
		if (response == null) {
			Log.d("gPlacesResponse null");

			SharedPreferences settings = this.getSharedPreferences("gplaces_response_file", MODE_PRIVATE);
			String responseJson = settings.getString("gplaces_response_key", null);

			// Gson returns null for a null JSON string, so this path depends on a response having
			// been saved to this file earlier.
			response = new Gson().fromJson(responseJson, PlacesResponse.class);
			PlacesCache.setResponse(response);
		}

		List<Place> placesList = response.getResults();

		// onLocationUpdated stores the new fix in LastLocation before calling this method, so a
		// rebuild measures from the newest position.
		Location location = LastLocation.getLocation();
		double currentLatitude = location.getLatitude();
		double currentLongitude = location.getLongitude();
		// Location.distanceBetween writes the distance in metres to element 0 and the initial and
		// final bearings to elements 1 and 2; only the distance is read here.
		float[] results = new float[3];
		// A single reusable Location carries each place's coordinates into bearingTo.
		Location location2 = new Location("temp");

		for (int i = startIndex; i < placesList.size(); i++) {
			Place place = placesList.get(i);
			Double lat = place.getGeometry().getLocation().getLat();
			Double lng = place.getGeometry().getLocation().getLng();

			// Calculate distance
			Location.distanceBetween(currentLatitude, currentLongitude, lat, lng, results);
			// Rounded to whole metres, so 152.6 m becomes 153.
			int distance = Math.round(results[0]);

			// Calculate bearing
			location2.setLatitude(lat);
			location2.setLongitude(lng);
			// bearingTo returns degrees east of true north in the range -180 to 180, and the views
			// receive that value unchanged.
			float bearing = location.bearingTo(location2);

			String distanceText = formatDistance(distance);
			// Uses the fixed category icon when there is one; otherwise it matches the place's own
			// types.
			Bitmap billboardIcon = getCategoryIcon(place.getTypes());
			Bitmap billboardBitmap = drawBillboard(place.getName(), distanceText, place.getRating(), billboardIcon);
			// The same MapItem instance goes to both views, so any state set on it is seen by
			// both.
			MapItem arMapItem = new MapItem(billboardBitmap, place, distance, bearing);

			mARView.addBillboard(arMapItem);
			mRadarView.addBillboard(arMapItem);
		}

		// setup and update run once after all items are added, not once per item.
		mARView.setup();
		mRadarView.update();
		// Set SeekBar maximum distance
		updateSeekBarMax(placesList);
	}

	/**
	 * Also called from onConfigurationChanged, so the adapter and the listener are set again each
	 * time. The spinner holds AR at position 0, the list at 1 and the map at 2, and placeTypeName
	 * from resolvePlaceType is handed to the adapter.
	 */
	private void setupToolbar() {
		mToolbar.setNavigationIcon(R.drawable.ar_back_button);
		setSupportActionBar(mToolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowTitleEnabled(false);
		}

		String[] placeResultsOptions = getResources().getStringArray(R.array.placeResults);
		TwoLineArrayAdapter adapter = new TwoLineArrayAdapter(ARViewActivity.this, R.layout.actionbar_spinner_title_view_ar, placeResultsOptions, 0, placeTypeName);
		mToolbarSpinner.setAdapter(adapter);
		// Position 0 is this AR screen, and onItemSelected opens nothing for it.
		mToolbarSpinner.setSelection(0);
		mToolbarSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (position == 1) { // Display list
					openPlacesList();
				} else if (position == 2) { // Display map
					openMapView();
				}
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out); //Fade animation
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * Runs on every start while the permission was missing at creation. checkCameraPermission then
	 * either sets up the camera, if permission has been granted since, or asks again through the
	 * rationale dialog or the system prompt.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		Log.i("onStart");
		if (!cameraPermissionGranted) {
			checkCameraPermission();
		}
	}

	/**
	 * When the permission was held at creation, the camera is set up again on each resume,
	 * matching its release in onPause. Location, the ARView listener, the orientation sensor and
	 * the ad are started here and stopped in onPause.
	 */
	@Override
	protected void onResume() {
        super.onResume();
		Log.i("onResume");
		if (cameraPermissionGranted) {
			checkCameraPermission();
		}
		startLocationUpdates();
		mARView.registerListener(this);
		sensorHelper.start();
		if (adView != null) {
			adView.resume();
		}
		// Returning from the list or map screen leaves the spinner on their entry, so resetting it
		// to 0 shows AR as the current view again.
		mToolbarSpinner.setSelection(0);
		// Remember AR as the last opened view
		final String prefKey = "prefsLastView";
		final String prefValue = "prefsLastViewAR";
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(prefKey, prefValue);
		editor.apply();
	}

	/**
	 * Stops everything onResume started. The camera is released here only when the permission was
	 * already held at creation.
	 */
	@Override
	protected void onPause() {
		Log.i("onPause");
		if (cameraPermissionGranted) {
			releaseCamera();
		}
		stopLocationUpdates();
		mARView.unregisterListener();
		sensorHelper.stop();
		if (adView != null) {
			adView.pause();
		}
        super.onPause();
	}

	/**
	 * cameraPermissionGranted is never updated after onCreate. If the permission was granted later
	 * in this activity's life, the camera that onStart or the permission result set up is released
	 * here rather than in onPause.
	 */
	@Override
	protected void onStop() {
		Log.i("onStop");
		if (!cameraPermissionGranted) {
			releaseCamera();
		}
		super.onStop();
	}

	/**
	 * The ad view is destroyed before the activity itself is torn down.
	 */
	@Override
	protected void onDestroy() {
		destroyAdView();
		super.onDestroy();
	}

	/**
	 * Up navigation goes to the parent activity of this task. Every other item is reported as
	 * handled without any action.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				NavUtils.navigateUpFromSameTask(this);
				return true;
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out); //Fade animation
	}

	/**
	 * Takes the shared camera from CameraHolder, applies the preview size from
	 * getOptimalPreviewSizeThird for the current screen size, and puts a new CameraPreview into
	 * the frame. The supported size and fps lists and the size from getOptimalPreviewSize are only
	 * logged.
	 */
	private void setupCamera() {
		camera = CameraHolder.getCamera();

		// Log available preview sizes
		List<Camera.Size> sizes = camera.getParameters().getSupportedPreviewSizes();
		for (int i = 0; i < sizes.size(); i++) {
			Camera.Size size = sizes.get(i);
			Log.d("supportedPreviewSizes: %d x %d", size.width, size.height);
		}

		// Log available preview fps ranges
		List<int[]> ranges = camera.getParameters().getSupportedPreviewFpsRange();
		for (int[] range : ranges) {
			Log.d("supportedPreviewFpsRange: %d - %d", range[0], range[1]);
		}

		logPreviewSize();
		logFpsRange();

		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		// Orientation is read for camera id 0 and passed to both size helpers together with the
		// screen width and height.
		Camera.getCameraInfo(0, cameraInfo);
		Camera.Size optimalPreviewSize = CameraUtils.getOptimalPreviewSize(
				cameraInfo.orientation,
				screenWidth,
				screenHeight,
				camera.getParameters());
		Log.d("info.orientation: " + cameraInfo.orientation);
		Log.d("mScreenWidth: " + screenWidth);
		Log.d("mScreenHeight: " + screenHeight);
		Log.d("optimalPreviewSize: %d x %d", optimalPreviewSize.width, optimalPreviewSize.height);

		// Reduce preview frame size
		Camera.Size fastestPreviewSize = CameraUtils.getOptimalPreviewSizeThird(
				cameraInfo.orientation,
				screenWidth,
				screenHeight,
				camera.getParameters());
		Log.d("fastSize: %d x %d", fastestPreviewSize.width, fastestPreviewSize.height);
		// Camera.getParameters returns a new Parameters object, so the preview size only takes
		// effect once it is written back with setParameters.
		Camera.Parameters params = camera.getParameters();
		params.setPreviewSize(fastestPreviewSize.width, fastestPreviewSize.height);
		camera.setParameters(params);

		logPreviewSize();

		// Create our Preview view
		cameraPreview = new CameraPreview(this, camera);

		// Set the Preview view as the content of our activity
		mFrameLayout.removeAllViews();
		// The frame was emptied just before, so it holds a single preview even when setupCamera
		// runs again on a later resume.
		mFrameLayout.addView(cameraPreview);
	}

	private void logFpsRange() {
		int[] fpsRange = new int[2];
		camera.getParameters().getPreviewFpsRange(fpsRange);
		Log.d("FpsRange: %d - %d", fpsRange[0], fpsRange[1]);
	}

	private void logPreviewSize() {
		Camera.Size previewSize = camera.getParameters().getPreviewSize();
		Log.d("PreviewSize: %d x %d", previewSize.width, previewSize.height);
	}

	/**
	 * Stops the preview and clears the preview callback, then removes cameraPreview from its
	 * surface holder's callbacks, then releases the camera through CameraHolder. A null camera
	 * means setupCamera never ran, and nothing is done.
	 */
	private void releaseCamera() {
		if (camera != null) {
			camera.stopPreview();
			camera.setPreviewCallback(null);
			// Remove the Preview view
			cameraPreview.getHolder().removeCallback(cameraPreview);
			CameraHolder.releaseCamera();
		}
	}

	/**
	 * Configuration changes are handled in place, so everything that depends on size or
	 * orientation is redone here: preview rotation, screen size, toolbar, ad banner, help dialog
	 * layout and scale labels.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// cameraPreview is null when the camera was never set up, for example while the permission
		// is missing.
		if (cameraPreview != null) {
			cameraPreview.setCameraDisplayOrientation(this, CameraHolder.getCamera());
		}

		updateScreenSize();

		// Update toolbar
		setupToolbar();

		// Update ads
		destroyAdView();
		setupAds();

		// Update HelpARDialogFragment layout
		refreshHelpDialog();

		// Update scale labels
		observeScaleLayout();
	}

	/**
	 * Set up location and location listener if possible
	 */
	private void startLocationUpdates() {
        if (SmartLocation.with(getApplicationContext()).location().state().locationServicesEnabled()) {
            final LocationAccuracy locationPriority;
            // Available GPS selects HIGH accuracy, otherwise MEDIUM. With location services off,
            // nothing is started and billboards keep using the stored location.
            if (SmartLocation.with(getApplicationContext()).location().state().isGpsAvailable()) {
                locationPriority = LocationAccuracy.HIGH;
            } else {
                locationPriority = LocationAccuracy.MEDIUM;
            }
            LocationParams request = new LocationParams.Builder()
                    .setAccuracy(locationPriority)
                    .setDistance(locationMinDistance)
                    .setInterval(locationIntervalMs)
                    .build();
            // This activity is the listener, so fixes arrive in onLocationUpdated with the 15 s
            // interval and 15 m minimum distance configured above.
            SmartLocation.with(getApplicationContext()).location().config(request).start(this);
        }
	}

	/**
	 * Called from onPause; stops whatever provider startLocationUpdates configured.
	 */
	private void stopLocationUpdates() {
		SmartLocation locationTracker = SmartLocation.with(getApplicationContext());
		locationTracker.location().stop();
	}

	/**
	 * A null fix leaves LastLocation unchanged but still counts as an update. After the first
	 * call, each fix rebuilds all billboards from index 0, so distances and bearings follow the
	 * new position.
	 */
	@Override
	public void onLocationUpdated(Location location) {
		if (location != null) {
			LastLocation.setLocation(location);
		}
		Log.i("onLocationUpdated");

		if (firstLocationUpdate == true) {
			Log.d("isFirstLocationUpdate");
			firstLocationUpdate = false;
		} else {
			addBillboards(0);
		}
	}

	/**
	 * Has three outcomes. A held permission leads straight to setupCamera. After an earlier
	 * denial, the rationale dialog is shown, and its button asks again. Otherwise the system
	 * prompt appears and its answer arrives in onRequestPermissionsResult.
	 */
	private void checkCameraPermission() {
		Log.d("Check self permission");
		if (ContextCompat.checkSelfPermission(ARViewActivity.this, cameraPermission) != PackageManager.PERMISSION_GRANTED) {
			Log.d("Permisison not granted");
			if (ActivityCompat.shouldShowRequestPermissionRationale(ARViewActivity.this, cameraPermission)) {
				Log.d("Show Permission Rationale");
				showPermissionRationale();
			} else {
				requestCameraPermission();
				Log.d("Permission requested");
			}
		} else {
			Log.d("Permission already granted");
			setupCamera();
		}
	}

	private void requestCameraPermission() {
		// Request code 202 must match the case handled in onRequestPermissionsResult.
		ActivityCompat.requestPermissions(ARViewActivity.this, new String[]{cameraPermission}, 202);
	}

	/**
	 * A grant sets up the camera at once. On a denial, the rationale is shown again if the system
	 * still allows asking; if it does not, as after the user chose not to be asked again, a dialog
	 * offering the app settings is shown instead.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		Log.i("onRequestPermissionsResult");
		switch (requestCode) {
			case 202:
				// An empty result array, which happens when the request is interrupted, is treated
				// as a denial.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Log.d("Permission Granted");
					setupCamera();
				} else {
					Log.d("Permission Denied");
					if (ActivityCompat.shouldShowRequestPermissionRationale(ARViewActivity.this, cameraPermission)) {
						Log.d("Show Permission Rationale");
						showPermissionRationale();
					} else {
						Log.d("Show Permission Rationale with settings button");
						showPermissionSettingsDialog();
					}
				}
				break;
			default:
		}
	}

	// Show camera permission rationale dialog with a button to request the permission again
	private void showPermissionRationale() {
		AlertDialogs.showAlert(this,
				getString(R.string.permission_rationale_camera_dialog_title),
				R.drawable.ic_camera_permission_dialog,
				getString(R.string.permission_rationale_camera_text),
				getString(R.string.ok),
				rationaleClickListener);
	}

	// Show camera permission rationale dialog with a button to the app settings
	private void showPermissionSettingsDialog() {
		AlertDialogs.showAlertWithCancel(this,
				getString(R.string.permission_rationale_camera_dialog_title),
				R.drawable.ic_camera_permission_dialog,
				getString(R.string.permission_rationale_camera_text),
				getString(R.string.menu_settings),
				settingsClickListener,
				getString(R.string.cancel),
				new DialogInterface.OnCancelListener() {
					// Cancel only closes the dialog. The camera stays unavailable until the next
					// onStart checks again.
					public void onCancel(DialogInterface dialog) {
						dialog.cancel();
					}
				});
	}

	/**
	 * The values follow the current orientation, so they are read again after configuration
	 * changes. setupCamera uses them to choose a preview size.
	 */
	private void updateScreenSize() {
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		screenHeight = getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * Draws onto a new mutable ARGB_8888 copy of the template, so the template itself stays
	 * unchanged. The copy gets the category icon at the left, the name in up to two lines beside
	 * it, the formatted distance at the bottom right and, when present, the rating and a star at
	 * the bottom left. Any exception yields null instead of a bitmap.
	 */
	private Bitmap drawBillboard(String name, String distance, Double rating, Bitmap categoryIconBitmap){
		Bitmap billboard = null;
		try {
			// Convert name for drawing if needed
			if (RtlUtils.isRightToLeft(name)) {
				name = RtlUtils.toVisualOrder(name);
			}
			// Category/default icon
			if (categoryIconBitmap == null) {
				categoryIconBitmap = defaultIconBitmap;
			}
			// Duplicate base billboard
			billboard = billboardBitmap.copy(Bitmap.Config.ARGB_8888, true);
			// Canvas
			Canvas canvas = new Canvas(billboard);

			// Draw name
			paint.setColor(Color.WHITE);
			// Set font size relative to scale factor
			paint.setTextSize(billboardNameFontSize);
			// Set font typeface
			paint.setTypeface(mediumTypeface);
			// Left-align the text
			paint.setTextAlign(Paint.Align.LEFT);
			// Set text bounds
			Rect textBounds = new Rect();
			paint.getTextBounds(name, 0, name.length(), textBounds);
			// Name X and Y relative to width/height
			int iconWidth = categoryIconBitmap.getWidth();
			// Example with a 300 x 100 px template and a 60 px icon: the name starts at x = 24 +
			// 60 = 84, the icon sits at (15, 20), and the text width limit computed below is 300 -
			// 45 - 60 = 195.
			float textNameX = billboard.getWidth() * 0.08f + iconWidth;
			float textNameY = billboard.getHeight() * 0.26f - textBounds.top;
			// Icon X and Y
			float bitmapX = billboard.getWidth() * 0.05f;
			float bitmapY = billboard.getHeight() * 0.20f;
			// Maximum width available for the name text
			int padding = (int) (billboard.getWidth() - billboard.getWidth() * 0.15f - iconWidth);

			// Move the name up if it does not fit on one line
			if (textBounds.right > padding) {
				if (RtlUtils.isRightToLeft(name)) {
					// For right-to-left names, the first line sits 16 dp lower and
					// the second line is drawn 16 dp above it.
					textNameY = billboard.getHeight() * 0.10f - textBounds.top + 16 * density;
				} else {
					textNameY = billboard.getHeight() * 0.10f - textBounds.top;
				}
			}
			// Draw category/default icon
			canvas.drawBitmap(categoryIconBitmap, bitmapX, bitmapY, null);

			// Words are drawn one at a time while they fit. lineWidth is the width used so far and
			// textX is the x offset of the next word.
			String[] words = name.trim().split(" ");
			float lineWidth = 0;    // Width of the words drawn so far
			float textX = 0;    // X offset of the next word
			Rect bounds = new Rect();
			// Draw name
			for (int i = 0; i < words.length; i++) {
				paint.getTextBounds(words[i], 0, words[i].length(), bounds);
				// For example, 120 px already used plus a 50 px word plus a 6 px space gives 176,
				// which fits a 195 px limit. A further 30 px word would give 206 and move to the
				// second line.
				float textWidth = lineWidth + bounds.right;
				// Append space if not last word
				if ((i + 1) < words.length) {
					textWidth += paint.measureText(" ");
				}
				boolean isSpaceLeft = textWidth <= padding;
				if (isSpaceLeft) {
					// Each word is drawn with a trailing space, at an x offset equal to the width
					// of the words before it.
					canvas.drawText(words[i] + " ", textNameX + textX, textNameY, paint);
					lineWidth = textWidth;
				} else {
					// The first word that does not fit ends the first line. The rest of the name,
					// from this word on, is drawn as a single second line cut to the width limit.
					int index = i;
					String text = "";
					if (index > 0) {
						// Rest of the name goes to the second line
						int textIndex = name.trim().indexOf(words[index - 1]);
						// The remainder begins after the first space that follows the first
						// occurrence of the previous word in the name.
						int textIndex2 = name.trim().indexOf(" ", textIndex + 1);
						text = name.trim().substring(textIndex2 + 1);
						if (RtlUtils.isRightToLeft(name)) {
							// For right-to-left names the second line goes 16 dp above the first,
							// matching the 16 dp lower first line chosen earlier. For other names
							// it goes 16 dp below.
							textNameY = (textNameY - 16 * density);
							text = RtlUtils.toVisualOrder(text);
						} else {
							textNameY = textNameY + 16 * density;
						}
					} else {    // First word is too wide
						// A first word wider than the limit is drawn alone at 42% of the height.
						// The text covers the whole name and is cut below.
						textNameY = billboard.getHeight() * 0.42f;
						text = name.trim().substring(0);
					}
					// breakText counts how many characters fit within the limit. When some are
					// cut, the count is taken again for 20 px less so the ellipsis has room.
					int measuredTextChars = paint.breakText(text, true, padding, null);
					// Append ellipsis
					if (measuredTextChars < text.length()) { // Check sub-string length
						canvas.drawText(text.substring(0, paint.breakText(text, true, padding - 20, null)) + "...", textNameX, textNameY, paint);
					} else {
						canvas.drawText(text.substring(0, measuredTextChars), textNameX, textNameY, paint);
					}
					// Set loop to last and cancel further lines
					i = words.length;
					// Setting textWidth to textX means the assignment after this branch leaves
					// textX unchanged, and the loop then ends.
					lineWidth = 0;
					textWidth = textX;
				}
				textX = textWidth;
			}
			// Draw distance text
			textNameY = billboard.getHeight() * 0.90f;
			// The distance is right-aligned at 95% of the width, on a baseline at 90% of the
			// height.
			textNameX = billboard.getWidth() * 0.95f;
			paint.setTextSize(ratingDistanceFontSize);
			paint.setTypeface(regularTypeface);
			paint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(distance, textNameX, textNameY, paint);
			// Draw rating text and star
			if (rating != null) {
				textNameY = billboard.getHeight() * 0.90f;
				// Integer division, so a 300 px wide billboard puts the rating at x = 15.
				textNameX = billboard.getWidth() / 20;
				paint.setTextAlign(Paint.Align.LEFT);
				// Rating number
				String ratingText = distanceFormat.format(rating);
				canvas.drawText(ratingText, textNameX, textNameY, paint);
				// Rating star
				bounds = new Rect();
				paint.getTextBounds(ratingText, 0, ratingText.length(), bounds);
				// The star follows the rating text plus padding and is lifted from the baseline by
				// the text height, so its top lines up with the top of the text.
				textNameX += bounds.width() + ratingStarPadding;
				textNameY -= bounds.height();
				canvas.drawBitmap(ratingStarBitmap, textNameX, textNameY, null);
			}
		} catch (Exception e){
			e.printStackTrace();
			billboard = null;
		}
		return billboard;
	}

	/**
	 * Opens place details for the clicked item. The bundle, stored under "bundle", holds the name,
	 * the place id, the item's x value as an int distance, the category, origin code 1 and the
	 * coordinates as strings.
	 */
	@Override
	public void onBillboardClick(MapItem arMapItem) {
		Place place = (Place) arMapItem.getTag();
		Log.d("onBillboardClick: " + place.getName());
		Intent placeDetailsIntent = new Intent(this, PlaceDetailsActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("place_name", place.getName());
		bundle.putString("reference", place.getPlaceId());
		bundle.putInt("place_distance", (int) arMapItem.getX());
		bundle.putString("type", placeType);
		bundle.putInt("from_screen", 1);	// 1 is from AR
		bundle.putString("latitude", String.valueOf(place.getGeometry().getLocation().getLat()));
		bundle.putString("longitude", String.valueOf(place.getGeometry().getLocation().getLng()));
		placeDetailsIntent.putExtra("bundle", bundle);
		startActivity(placeDetailsIntent);
		trackEvent("ar click", "billboard - " + placeType, place.getName());

		// Time from first AR launch to first billboard click
		if (firstClickStartTime > 0) {
			long firstClickDelay = System.currentTimeMillis();
			firstClickDelay -= firstClickStartTime;
			Log.d("firstBillboardClickTime: " + firstClickDelay);
			trackTiming("AR", "First Billboard Click", "", firstClickDelay);
			firstClickStartTime = 0;
		}
	}

	/**
	 * Visibility changes only when it differs from the wanted state, switching between VISIBLE and
	 * INVISIBLE so the layout keeps its space.
	 */
	@Override
	public void setShowMorePlacesVisible(boolean visible) {
		if (visible) {
			// Display show more places arrow
			if (mImageViewShowMorePlaces.getVisibility() == View.INVISIBLE) {
				mImageViewShowMorePlaces.setVisibility(View.VISIBLE);
			}
		} else {
			// Hide show more places arrow
			if (mImageViewShowMorePlaces.getVisibility() == View.VISIBLE) {
				mImageViewShowMorePlaces.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Same pattern as setShowMorePlacesVisible, applied to the previous-places arrow.
	 */
	@Override
	public void setShowPreviousPlacesVisible(boolean visible) {
		if (visible) {
			// Display show previous places arrow
			if (mImageViewShowPreviousPlaces.getVisibility() == View.INVISIBLE) {
				mImageViewShowPreviousPlaces.setVisibility(View.VISIBLE);
			}
		} else {
			// Hide show previous places arrow
			if (mImageViewShowPreviousPlaces.getVisibility() == View.VISIBLE) {
				mImageViewShowPreviousPlaces.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * ARView reports whether more and previous pages exist. The container appears when either
	 * arrow applies, and an unavailable arrow shows the inactive image. Each arrow's Boolean tag
	 * stores its state for the click handlers.
	 */
	@Override
	public void updateNavArrows(boolean nextArrow, boolean prevArrow) {
		if (nextArrow || prevArrow) {
			if (mLinearLayoutShowMorePreviousPlaces.getVisibility() == View.INVISIBLE) {
				// Display previous/more places arrows
				mLinearLayoutShowMorePreviousPlaces.setVisibility(View.VISIBLE);
			}
			if (nextArrow) {
				// Show active arrow
				mImageViewShowMorePlaces.setImageBitmap(arrowActiveBitmap);
			} else {
				// Show inactive arrow
				mImageViewShowMorePlaces.setImageBitmap(arrowInactiveBitmap);
			}
			// Set nav flag
			mImageViewShowMorePlaces.setTag(nextArrow);
			if (prevArrow) {
				// Show active arrow
				mImageViewShowPreviousPlaces.setImageBitmap(arrowActiveBitmap);
				// The previous arrow uses the same images as the next arrow, turned 180 degrees to
				// point the other way.
				mImageViewShowPreviousPlaces.setRotation(180);
			} else {
				// Show inactive arrow
				mImageViewShowPreviousPlaces.setImageBitmap(arrowInactiveBitmap);
				mImageViewShowPreviousPlaces.setRotation(180);
			}
			// Set nav flag
			mImageViewShowPreviousPlaces.setTag(prevArrow);
		} else {
			if (mLinearLayoutShowMorePreviousPlaces.getVisibility() == View.VISIBLE) {
				// Hide previous/more places arrows
				mLinearLayoutShowMorePreviousPlaces.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Acts only when the tag set in updateNavArrows is true, so tapping an inactive arrow does
	 * nothing.
	 */
	@OnClick(R.id.imageview_showmoreplaces_ar)
	void onShowMorePlacesClick() {
		Log.i("onShowMorePlacesClick");
		if ((Boolean) mImageViewShowMorePlaces.getTag()) {
			mARView.showMorePlaces();
		}
	}

	@OnClick(R.id.imageview_showpreviousplaces_ar)
	void onShowPreviousPlacesClick() {
		Log.i("onShowPreviousPlacesClick");
		if ((Boolean) mImageViewShowPreviousPlaces.getTag()) {
			mARView.showPreviousPlaces();
		}
	}

	/**
	 * Toggles the seek bar panel. When the panel is hidden, the scale labels and the count are
	 * refreshed.
	 */
	@OnClick(R.id.radarview)
	void onRadarClick() {
		if (mRelativeLayoutSeekBar.getVisibility() == View.VISIBLE) {
			mRelativeLayoutSeekBar.setVisibility(View.INVISIBLE);
			updateDistanceScale();
		} else {
			mRelativeLayoutSeekBar.setVisibility(View.VISIBLE);
		}
		trackEvent("ar click", "radar", "seekbar toggle");
	}

	/**
	 * Sets the seek bar maximum to the distance of the farthest place
	 */
	private void updateSeekBarMax(List<Place> placesList) {
		int countMax = placesList.size();
		countMax = Math.min(countMax, maxBillboards);	// Limit to number of billboards created
		for (int i = 0; i < countMax; i++) {
			Place placeObject = placesList.get(i);
			Location currentLocation = LastLocation.getLocation();

			// Only the first 40 places are checked, matching the billboard cap. The distance comes
			// from DistanceFormatter rather than Location.distanceBetween.
			int distance = DistanceFormatter.distanceBetween(currentLocation, placeObject.getGeometry().getLocation());

			// maxDistance keeps the largest value across calls, so distances 120, 850 and 430
			// leave it at 850.
			if (distance > maxDistance) {
				maxDistance = distance;
			}
		}

		if (mSeekBar != null) {
			mSeekBar.setMax(maxDistance);
			// Setting the progress to the maximum puts every billboard within range whenever the
			// range is reset.
			mSeekBar.setProgress(maxDistance);
		}

		updateDistanceScale();
	}

	/**
	 * A null distanceLabel1 means the labels do not exist yet, either on first use or after
	 * observeScaleLayout removed them.
	 */
	private void updateDistanceScale() {
		// Add labels once
		if (distanceLabel1 == null) {
			createScaleLabels();
		} else {
			positionScaleLabels();
		}
		updateDistanceCount();
	}

	/**
	 * The four scale labels for 0, 1/3, 2/3 and the full range. createScaleLabels creates them and
	 * observeScaleLayout clears them.
	 */
	TextView distanceLabel1, distanceLabel2, distanceLabel3, distanceLabel4;

	/**
	 * Inflates one label layout for each scale point into the scale frame, then positions them.
	 * attachToRoot is false, so each view is attached only once, by addView.
	 */
	private void createScaleLabels() {
		View labelView;

		labelView = layoutInflater.inflate(R.layout.ar_seekbar_scale_distance_textview, mSeekBarScaleDistancesFrameRelativeLayout, false);
		distanceLabel1 = (TextView) labelView.findViewById(R.id.ar_seekbar_scale_distance_textview);
		distanceLabel1.setGravity(Gravity.CENTER);
		mSeekBarScaleDistancesFrameRelativeLayout.addView(labelView);

		labelView = layoutInflater.inflate(R.layout.ar_seekbar_scale_distance_textview, mSeekBarScaleDistancesFrameRelativeLayout, false);
		distanceLabel2 = (TextView) labelView.findViewById(R.id.ar_seekbar_scale_distance_textview);
		distanceLabel2.setGravity(Gravity.CENTER);
		mSeekBarScaleDistancesFrameRelativeLayout.addView(labelView);

		labelView = layoutInflater.inflate(R.layout.ar_seekbar_scale_distance_textview, mSeekBarScaleDistancesFrameRelativeLayout, false);
		distanceLabel3 = (TextView) labelView.findViewById(R.id.ar_seekbar_scale_distance_textview);
		distanceLabel3.setGravity(Gravity.CENTER);
		mSeekBarScaleDistancesFrameRelativeLayout.addView(labelView);

		labelView = layoutInflater.inflate(R.layout.ar_seekbar_scale_distance_textview, mSeekBarScaleDistancesFrameRelativeLayout, false);
		distanceLabel4 = (TextView) labelView.findViewById(R.id.ar_seekbar_scale_distance_textview);
		distanceLabel4.setGravity(Gravity.CENTER);
		mSeekBarScaleDistancesFrameRelativeLayout.addView(labelView);

		positionScaleLabels();
	}

	/**
	 * Positions the scale labels after the scale layout has been laid out, using {@code post()}
	 */
	private void positionScaleLabels() {
		mSeekBarScaleLinearLayout.post(new Runnable() {
			@Override
			public void run() {
				Rect rect = new Rect();
				mSeekBarScaleLinearLayout.getDrawingRect(rect);
				Log.d("Width: " + rect.width());
				Log.d("Width: " + mSeekBarScaleLinearLayout.getWidth());

				// Each label is centred on its mark: the mark's offset plus the side margin minus
				// half the text width. With a width of 600, a margin of 16 and a 40 px text, the
				// 1/3 label sits at 200 + 16 - 20 = 196.
				float scaleLabelsLayoutWidth = rect.width();
				int scaleMarginLeftRight = getResources().getDimensionPixelSize(R.dimen.ar_seekbar_scale_margin_left_right);
				// 0
				String distance0Text = formatDistance(0);
				float xDistance0Text = scaleMarginLeftRight - distanceLabel1.getPaint().measureText(distance0Text) / 2;
				// 1/3
				String distance1_3Text = formatDistance(maxDistance / 3);
				float xDistance1_3Text = scaleLabelsLayoutWidth / 3f + scaleMarginLeftRight - distanceLabel2.getPaint().measureText(distance1_3Text) / 2f;
				// 2/3
				String distance2_3Text = formatDistance(maxDistance * 2 / 3);
				float xDistance2_3Text = 2f * scaleLabelsLayoutWidth / 3f + scaleMarginLeftRight - distanceLabel3.getPaint().measureText(distance2_3Text) / 2f;
				// 3/3
				String distance3_3Text = formatDistance(maxDistance);
				float xDistance3_3Text = scaleLabelsLayoutWidth + scaleMarginLeftRight - distanceLabel1.getPaint().measureText(distance3_3Text) / 2f;

				// In right-to-left layouts all four offsets are negated.
				if (RtlUtils.isRtlView(mSeekBarScaleDistancesFrameRelativeLayout)) {
					xDistance0Text = -xDistance0Text;
					xDistance1_3Text = -xDistance1_3Text;
					xDistance2_3Text = -xDistance2_3Text;
					xDistance3_3Text = -xDistance3_3Text;
				}

				distanceLabel1.setX(xDistance0Text);
				distanceLabel1.setText(distance0Text);
				distanceLabel2.setX(xDistance1_3Text);
				distanceLabel2.setText(distance1_3Text);
				distanceLabel3.setX(xDistance2_3Text);
				distanceLabel3.setText(distance2_3Text);
				distanceLabel4.setX(xDistance3_3Text);
				distanceLabel4.setText(distance3_3Text);
			}
		});
	}

	/**
	 * Observe {@code ViewTreeObserver.OnGlobalLayoutListener} for changes in linear layout used for
	 * positioning of scale labels and update the positions consequently
	 */
	private void observeScaleLayout() {
		// Fires on the next global layout after a configuration change, when the new width is
		// known. It removes all labels so updateDistanceScale recreates them, then unregisters
		// itself so it runs only once.
		mSeekBarScaleLinearLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				mSeekBarScaleDistancesFrameRelativeLayout.removeAllViews();
				distanceLabel1 = null;
				distanceLabel2 = null;
				distanceLabel3 = null;
				distanceLabel4 = null;

				updateDistanceScale();

				mSeekBarScaleLinearLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}
		});
	}

	/**
	 * Shows how many places are listed, capped at 40. It reads the cache, which addBillboards has
	 * filled before any call reaches here.
	 */
	private void updateDistanceCount() {
		mTextViewSeekBar.setText(String.valueOf(Math.min(PlacesCache.getResponse().getResults().size(), maxBillboards)));
	}

	/**
	 * Brings the bearing into 0 to 360 before rotating both views, so -30 becomes 330 and 45 stays
	 * 45. After each rotation the radar help is shown when no billboard is visible and hidden
	 * otherwise.
	 */
	@Override
	public void onBearingChanged(double bearing) {
		// Normalise bearing to 0-360 degrees
		float yRotation = (float) (bearing + 360) % 360f;
		mRadarView.setBearing(yRotation);
		mARView.setBearing(yRotation);

        // Show radar help when no billboard is in view
		if (countVisibleBillboards() == 0) {
			showRadarHelp();
		} else {
			hideRadarHelp();
		}
	}

	@Override
	public void onRotationVectorActive() {
	}

	/**
	 * Above 30 the device counts as pointing up. The flag is set after the show or hide call so
	 * those methods can tell a change from a repeat.
	 */
	@Override
	public void onPitchChanged(double orientationY) {
		if (orientationY > 30) {
			showUpPointer();
			devicePointingUp = true;
		} else {
			hideUpPointer();
			devicePointingUp = false;
		}
	}

	private void showRadarHelp() {
		if (mARView.getBillboards().isEmpty() || devicePointingUp) {
			return; // Do nothing if no billboards exist or the device points up
		}
		// Only show the help if not already visible
		if (mRadarContextualHelpLayout.getVisibility() != View.VISIBLE) {
			mRadarContextualHelpLayout.setVisibility(View.VISIBLE);
		}
	}

	private void hideRadarHelp() {
		if (mRadarContextualHelpLayout.getVisibility() != View.INVISIBLE) {
			mRadarContextualHelpLayout.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Counts the items whose isVisible is true. A count of zero triggers the radar help in
	 * onBearingChanged.
	 */
	private int countVisibleBillboards() {
		int test = 0;
		for (int i = 0; i < mARView.getBillboards().size(); i++){
			MapItem arMapObject = (MapItem) mARView.getBillboards().get(i);
			if (arMapObject.isVisible())
				test++;
		}
		return test;
	}

	/**
	 * Acts only on the change to pointing up. It shows the pointer, its text and its layout, then
	 * starts the pointer's frame animation, which requires the drawable to be an
	 * AnimationDrawable. It also hides the radar help and tells ARView to hide the billboards.
	 */
	private void showUpPointer() {
		if (!devicePointingUp) {
			if (upPointer.getVisibility() == View.INVISIBLE) {
				upPointer.setVisibility(View.VISIBLE);
				upPointerTextView.setVisibility(View.VISIBLE);
				upPointerLayout.setVisibility(View.VISIBLE);
			}
			// Start animation
			AnimationDrawable animationDrawable = (AnimationDrawable) upPointer.getDrawable();
			animationDrawable.start();

			// Hide radar help while the up pointer is shown
			hideRadarHelp();
			// Hide billboards while the device points up
			mARView.setHideBillboards(true);
		}
	}

	/**
	 * Hiding the pointer also reports the hold-up timing. Billboards are shown again only on the
	 * change away from pointing up, because devicePointingUp still holds the old value here.
	 */
	private void hideUpPointer() {
		if (upPointerLayout.getVisibility() == View.VISIBLE) {
			upPointer.setVisibility(View.INVISIBLE);
			upPointerTextView.setVisibility(View.INVISIBLE);
			upPointerLayout.setVisibility(View.INVISIBLE);

			logHoldUpTime();
		}
		if (devicePointingUp) {
			// Show billboards again
			mARView.setHideBillboards(false);
		}
    }

	private void logHoldUpTime() {
		// Time until the hold up animation is hidden
		if (holdUpStartTime > 0) {
			long holdUpTime = System.currentTimeMillis();
			holdUpTime -= holdUpStartTime;
			Log.d("holdUpAnimationDisplayTime: " + holdUpTime);
			trackTiming("AR", "Hold Device Up Animation", "", holdUpTime);
			holdUpStartTime = 0;
		}
	}

	/**
	 * Passes the same category key, so the map shows the same kind of places. onResume resets the
	 * spinner to AR when the user comes back.
	 */
	private void openMapView() {
		Intent intent = new Intent(this, MapsActivity.class);
		intent.putExtra("type", placeType);
		startActivity(intent);

		trackEvent("AR Navigation Spinner", "map", placeType);

		// Fade animation
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	/**
	 * Same flow as openMapView, but for the list screen.
	 */
	private void openPlacesList() {
		Intent intent = new Intent(this, PlacesListActivity.class);
		intent.putExtra("type", placeType);
		startActivity(intent);

		trackEvent("AR Navigation Spinner", "list", placeType);

		// Fade animation
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	/**
	 * Only user drags filter the places. Each of the first 40 items is marked selected, and so
	 * hidden, when its x value is beyond the progress, and the count of remaining items replaces
	 * the seek bar text.
	 */
	private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (fromUser) {
				int listingCount = 0;

				// Both views are read at the same index, which relies on addBillboards adding
				// items to both in the same order.
				for (int i = 0; i < Math.min(mARView.getBillboards().size(), maxBillboards); i++) {
					MapItem arMapItem = (MapItem) mARView.getBillboards().get(i);
					MapItem radarMapItem = (MapItem) mRadarView.getBillboards().get(i);
					// For example, with progress 500, items at 320 and 480 stay shown and an item
					// at 900 is hidden, giving a count of 2.
					if (arMapItem.getX() > progress) {
						// Hide AR billboard
						arMapItem.setSelected(true);
						radarMapItem.setSelected(true);
					} else {
						// Show AR billboard
						arMapItem.setSelected(false);
						radarMapItem.setSelected(false);

						listingCount++;
					}
				}

				// Update seekbar counts
				mTextViewSeekBar.setText(String.valueOf(listingCount));
			}
		}
	};

	/**
	 * Help dialog
	 */

	@OnClick(R.id.helpARButton)
	public void onHelpButtonClick() {
		showHelpDialog();
		trackEvent("ar click", "help", "");
	}

	/**
	 * One dialog instance is reused and shown only when not already added, so repeated taps do not
	 * stack dialogs.
	 */
	private void showHelpDialog() {
		if (helpDialog == null) {
			helpDialog = HelpArDialogFragment.newInstance(true);
		}
		if (!helpDialog.isAdded()) {
			helpDialog.show(getSupportFragmentManager(), "helpARDialogFragment");
		}
	}

	/**
	 * Dismissing and showing the dialog again while it is visible recreates its view for the new
	 * configuration.
	 */
	private void refreshHelpDialog() {
		if (helpDialog != null && helpDialog.isVisible() && helpDialog.isResumed()) {
			helpDialog.dismiss();
			helpDialog.show(getSupportFragmentManager(), "helpARDialogFragment");
		}
	}

	/**
	 * Reports how the help dialog was closed, using the text the dialog supplies.
	 */
	@Override
	public void onHelpDialogStop(String text) {
		trackEvent("AR Help", "AR", text);

		onCalibrationIdle();
	}

	private void onCalibrationIdle() {
	}

	/**
	 * Sensor calibration dialog
	 */

	@Override
	public void onSensorAccuracyChanged(Sensor sensor, int accuracy) {
		// LOW or UNRELIABLE accuracy shows the calibration dialog once, HIGH dismisses it, and
		// MEDIUM leaves it as it is. calibrationShown keeps each show paired with one dismiss.
		Log.d("onAccuracyChanged: " + sensor.getName() + " Accuracy: " + accuracy);
		// Low or unreliable accuracy
		if (accuracy <= SensorManager.SENSOR_STATUS_ACCURACY_LOW) {
			ensureCalibrationDialog();
			if (calibrationDialog != null && !calibrationShown) {
				calibrationShown = true;
				calibrationDialog.show(getSupportFragmentManager(), "sensorCalibrationDialogFragment");
				trackEvent("Sensor Calibration AR", "dialog shown", "");
			}
		}
		// High accuracy
		if (accuracy > SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM) {
			if (calibrationDialog != null && calibrationShown) {
				calibrationShown = false;
				calibrationDialog.dismiss();
				trackEvent("Sensor Calibration AR", "dialog dismissed automatically", "");
			}
		}
	}

	/**
	 * Creates the dialog lazily; the single instance is reused for every show.
	 */
	private void ensureCalibrationDialog() {
		if (calibrationDialog == null) {
			calibrationDialog = new SensorCalibrationDialog();
		}
	}

	/**
	 * Button of the rationale dialog. It asks the system again, and the answer comes back through
	 * onRequestPermissionsResult.
	 */
	private DialogInterface.OnClickListener rationaleClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			requestCameraPermission();
			Log.d("Permission requested");
			dialog.dismiss();
		}
	};

	/**
	 * Opens this app's system settings, where the camera permission can be granted. onStart checks
	 * again when the user returns.
	 */
	private DialogInterface.OnClickListener settingsClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			Log.d("Settings click");
			IntentUtils.openAppSettings(ARViewActivity.this);
			dialog.dismiss();
		}
	};

	// Formats the input distance based on app settings preference
	private String formatDistance(int distance) {
		// Distances are in metres. The unit labels come from resources, so they follow the device
		// language.
		return (distanceUnit.contentEquals("mi"))
				? DistanceFormatter.formatImperialDistance(distance, getString(R.string.mi), getString(R.string.yd))
				: DistanceFormatter.formatMetricDistance(distance, getString(R.string.km), getString(R.string.m));
	}

	/**
	 * Maps placeType to a display name stored in placeTypeName and returns the drawable id of its
	 * icon. Broad categories and "search" return -1 so icons are chosen per place, and an unknown
	 * key also returns -1 and leaves placeTypeName unchanged.
	 */
	private int resolvePlaceType() {
		int icon = -1;

		if (placeType.contentEquals(LastLocation.TYPE_EAT_AND_DRINK)) {
			placeTypeName = getResources().getString(R.string.eatAndDrink);
		}
		else if (placeType.contentEquals(LastLocation.TYPE_RESTAURANT)) {
			icon = R.drawable.bb_restaurant;
			placeTypeName = getResources().getString(R.string.restaurant);
		}
		else if (placeType.contentEquals(LastLocation.TYPE_BAR)) {
			icon = R.drawable.bb_bar;
			placeTypeName = getResources().getString(R.string.bar);
		}
		else if (placeType.contentEquals(LastLocation.TYPE_CAFE)) {
			icon = R.drawable.bb_cafe;
			placeTypeName = getResources().getString(R.string.cafe);
		}

		else if (placeType.contentEquals(LastLocation.TYPE_MONEY)) {
			placeTypeName = getResources().getString(R.string.money);
		}
		else if (placeType.contentEquals(LastLocation.TYPE_BANK)) {
			icon = R.drawable.bb_bank;
			placeTypeName = getResources().getString(R.string.bank);
		}
		else if (placeType.contentEquals(LastLocation.TYPE_ATM)) {
			icon = R.drawable.bb_atm;
			placeTypeName = getResources().getString(R.string.atm);
		}

		else if (placeType.contentEquals(LastLocation.TYPE_ENJOY)) {
			placeTypeName = getResources().getString(R.string.enjoy);
		}
		else if (placeType.contentEquals(LastLocation.TYPE_MOVIE_THEATER)) {
			icon = R.drawable.bb_movie;
			placeTypeName = getResources().getString(R.string.movie_theater);
		}
		else if (placeType.contentEquals(LastLocation.TYPE_MUSEUM)) {
			icon = R.drawable.bb_museum;
			placeTypeName = getResources().getString(R.string.museum);
		}
		else if (placeType.contentEquals(LastLocation.TYPE_ART_GALLERY)) {
			icon = R.drawable.bb_art;
			placeTypeName = getResources().getString(R.string.artGalleries);
		}
		else if (placeType.contentEquals(LastLocation.TYPE_PARK)) {
			icon = R.drawable.bb_park;
			placeTypeName = getResources().getString(R.string.park);
		}

		else if (placeType.contentEquals(LastLocation.TYPE_FUEL)) {
			placeTypeName = getResources().getString(R.string.fuel);
			icon = R.drawable.bb_gas;
		}
		else if (placeType.contentEquals(LastLocation.TYPE_GAS_STATION)) {
			placeTypeName = getResources().getString(R.string.gas);
			icon = R.drawable.bb_gas;
		}

		else if (placeType.contentEquals(LastLocation.TYPE_MOVE)) {
			placeTypeName = getResources().getString(R.string.move);
		}
		else if (placeType.contentEquals(LastLocation.TYPE_SUBWAY_STATION)) {
			icon = R.drawable.bb_subway;
			placeTypeName = getResources().getString(R.string.subway);
		}
		else if (placeType.contentEquals(LastLocation.TYPE_BUS_STATION)) {
			icon = R.drawable.bb_bus;
			placeTypeName = getResources().getString(R.string.busStops);
		}
		else if (placeType.contentEquals(LastLocation.TYPE_TAXI_STAND)) {
			icon = R.drawable.bb_taxi;
			placeTypeName = getResources().getString(R.string.taxiStands);
		}
		else if (placeType.contentEquals(LastLocation.TYPE_TRAIN_STATION)) {
			icon = R.drawable.bb_train;
			placeTypeName = getResources().getString(R.string.trainStations);
		}
		else if (placeType.contentEquals(LastLocation.TYPE_AIRPORT)) {
			icon = R.drawable.bb_airport;
			placeTypeName = getResources().getString(R.string.airports);
		}

		else if (placeType.contentEquals(LastLocation.TYPE_HEALTH)) {
			placeTypeName = getResources().getString(R.string.health);
		}
		else if (placeType.contentEquals(LastLocation.TYPE_DOCTOR)) {
			icon = R.drawable.bb_doctor;
			placeTypeName = getResources().getString(R.string.doctor);
		}
		else if (placeType.contentEquals(LastLocation.TYPE_DENTIST)) {
			icon = R.drawable.bb_dentist;
			placeTypeName = getResources().getString(R.string.dentists);
		}
		else if (placeType.contentEquals(LastLocation.TYPE_HOSPITAL)) {
			icon = R.drawable.bb_hospital;
			placeTypeName = getResources().getString(R.string.hospitals);
		}
		else if (placeType.contentEquals(LastLocation.TYPE_PHARMACY)) {
			icon = R.drawable.bb_pharmacy;
			placeTypeName = getResources().getString(R.string.pharmacy);
		}
		else if (placeType.contentEquals(LastLocation.TYPE_GYM)) {
			icon = R.drawable.bb_gym;
			placeTypeName = getResources().getString(R.string.gym);
		}
		else if (placeType.contentEquals(LastLocation.TYPE_SPA)) {
			icon = R.drawable.bb_spa;
			placeTypeName = getResources().getString(R.string.spa);
		}

		else if (placeType.contentEquals(LastLocation.TYPE_STAY)) {
			placeTypeName = getResources().getString(R.string.stay);
			icon = R.drawable.bb_lodging;
		}
		else if (placeType.contentEquals(LastLocation.TYPE_LODGING)) {
			placeTypeName = getResources().getString(R.string.lodging);
			icon = R.drawable.bb_lodging;
		}

		else if (placeType.contentEquals(LastLocation.TYPE_SHOP)) {
			placeTypeName = getResources().getString(R.string.shop);
		}
		else if (placeType.contentEquals(LastLocation.TYPE_SHOPPING_MALL)) {
			icon = R.drawable.bb_mall;
			placeTypeName = getResources().getString(R.string.shoppingMalls);
		}
		else if (placeType.contentEquals(LastLocation.TYPE_CONVENIENCE_STORE)) {
			icon = R.drawable.bb_grocery;
			placeTypeName = getResources().getString(R.string.convenienceStores);
		}
		else if (placeType.contentEquals(LastLocation.TYPE_CLOTHING_STORE)) {
			icon = R.drawable.bb_clothing;
			placeTypeName = getResources().getString(R.string.clothing_store);
		}
		else if (placeType.contentEquals(LastLocation.TYPE_BOOK_STORE)) {
			icon = R.drawable.bb_book;
			placeTypeName = getResources().getString(R.string.books);
		}
		else if (placeType.contentEquals(LastLocation.TYPE_SHOE_STORE)) {
			icon = R.drawable.bb_shoe;
			placeTypeName = getResources().getString(R.string.shoes);
		}

		else if (placeType.contentEquals(LastLocation.TYPE_PRAY)) {
			placeTypeName = getResources().getString(R.string.pray);
		}
		else if (placeType.contentEquals(LastLocation.TYPE_CHURCH)) {
			icon = R.drawable.bb_church;
			placeTypeName = getResources().getString(R.string.church);
		}
		else if (placeType.contentEquals(LastLocation.TYPE_MOSQUE)) {
			icon = R.drawable.bb_mosque;
			placeTypeName = getResources().getString(R.string.mosque);
		}
		else if (placeType.contentEquals(LastLocation.TYPE_SYNAGOGUE)) {
			icon = R.drawable.bb_synagogue;
			placeTypeName = getResources().getString(R.string.synagogue);
		}
		else if (placeType.contentEquals(LastLocation.TYPE_TEMPLE)) {
			icon = R.drawable.bb_temple;
			placeTypeName = getResources().getString(R.string.temple);
		}

		else if (placeType.contentEquals("search")) {
			// For searches the toolbar shows the query text instead of a category name.
			placeTypeName = LastLocation.searchQuery;
		}

		return icon;
	}

	/**
	 * Joins the place's types with ", " into one string for substring matching, so [a, b] becomes
	 * "a, b". A fixed category icon from onCreate takes priority over any match.
	 */
	private Bitmap getCategoryIcon(List<String> typesList) {
		String types = TextUtils.join(", ", typesList);
		return (categoryIconBitmap == null) // Not null if icon directly assigned from user selection of category
				? findCategoryIcon(types)
				: categoryIconBitmap;
	}

	/**
	 * For a broad category, returns the icon of whichever subtype appears earliest in the
	 * lowercased types string. Only the place's types are lowercased; the category constants are
	 * used as they are. The method returns null when nothing matches or placeType is not a broad
	 * category, and drawBillboard then uses the default icon. Each match decodes a new bitmap.
	 */
	private Bitmap findCategoryIcon(String types) {
		if (types == null) {
			return null;
		}

		// Lower case for matching
		types = types.toLowerCase();

		if (placeType.contentEquals(LastLocation.TYPE_EAT_AND_DRINK)) { // Eat category
			String[] typesUsed = {LastLocation.TYPE_RESTAURANT, LastLocation.TYPE_BAR, LastLocation.TYPE_CAFE};
			int[] icons = {R.drawable.bb_restaurant, R.drawable.bb_bar, R.drawable.bb_cafe};
			int matchedIndex = findFirstMatchIndex(types, typesUsed);
			if (matchedIndex != -1) {
				return BitmapFactory.decodeResource(getResources(), icons[matchedIndex]);
			}
		} else if (placeType.contentEquals(LastLocation.TYPE_MONEY)) { // Money category
			String[] typesUsed = {LastLocation.TYPE_BANK, LastLocation.TYPE_ATM};
			int[] icons = {R.drawable.bb_bank, R.drawable.bb_atm};
			int matchedIndex = findFirstMatchIndex(types, typesUsed);
			if (matchedIndex != -1) {
				return BitmapFactory.decodeResource(getResources(), icons[matchedIndex]);
			}
		} else if (placeType.contentEquals(LastLocation.TYPE_ENJOY)) { // Enjoy category
			String[] typesUsed = {LastLocation.TYPE_MOVIE_THEATER, LastLocation.TYPE_MUSEUM, LastLocation.TYPE_ART_GALLERY, LastLocation.TYPE_PARK};
			int[] icons = {R.drawable.bb_movie, R.drawable.bb_museum, R.drawable.bb_art, R.drawable.bb_park};
			int matchedIndex = findFirstMatchIndex(types, typesUsed);
			if (matchedIndex != -1) {
				return BitmapFactory.decodeResource(getResources(), icons[matchedIndex]);
			}
		} else if (placeType.contentEquals(LastLocation.TYPE_MOVE)) { // Move category
			String[] typesUsed = {LastLocation.TYPE_SUBWAY_STATION, LastLocation.TYPE_BUS_STATION, LastLocation.TYPE_TAXI_STAND, LastLocation.TYPE_TRAIN_STATION, LastLocation.TYPE_AIRPORT};
			int[] icons = {R.drawable.bb_subway, R.drawable.bb_bus, R.drawable.bb_taxi, R.drawable.bb_train, R.drawable.bb_airport};
			int matchedIndex = findFirstMatchIndex(types, typesUsed);
			if (matchedIndex != -1) {
				return BitmapFactory.decodeResource(getResources(), icons[matchedIndex]);
			}
		} else if (placeType.contentEquals(LastLocation.TYPE_HEALTH)) { // Health category
			String[] typesUsed = {LastLocation.TYPE_DOCTOR, LastLocation.TYPE_DENTIST, LastLocation.TYPE_HOSPITAL, LastLocation.TYPE_PHARMACY, LastLocation.TYPE_GYM, LastLocation.TYPE_SPA};
			int[] icons = {R.drawable.bb_doctor, R.drawable.bb_dentist, R.drawable.bb_hospital,
					R.drawable.bb_pharmacy, R.drawable.bb_gym, R.drawable.bb_spa};
			int matchedIndex = findFirstMatchIndex(types, typesUsed);
			if (matchedIndex != -1) {
				return BitmapFactory.decodeResource(getResources(), icons[matchedIndex]);
			}
		} else if (placeType.contentEquals(LastLocation.TYPE_SHOP)) { // Shop category
			String[] typesUsed = {LastLocation.TYPE_SHOPPING_MALL, LastLocation.TYPE_CONVENIENCE_STORE, LastLocation.TYPE_CLOTHING_STORE, LastLocation.TYPE_BOOK_STORE, LastLocation.TYPE_SHOE_STORE};
			int[] icons = {R.drawable.bb_mall, R.drawable.bb_grocery, R.drawable.bb_clothing, R.drawable.bb_book,
					R.drawable.bb_shoe};
			int matchedIndex = findFirstMatchIndex(types, typesUsed);
			if (matchedIndex != -1) {
				return BitmapFactory.decodeResource(getResources(), icons[matchedIndex]);
			}
		} else if (placeType.contentEquals(LastLocation.TYPE_PRAY)) { // Pray category
			String[] typesUsed = {LastLocation.TYPE_CHURCH, LastLocation.TYPE_MOSQUE, LastLocation.TYPE_SYNAGOGUE, LastLocation.TYPE_TEMPLE, LastLocation.TYPE_PLACE_OF_WORSHIP};
			int[] icons = {R.drawable.bb_church, R.drawable.bb_mosque, R.drawable.bb_synagogue,
					R.drawable.bb_temple, R.drawable.bb_placeofworship};
			int matchedIndex = findFirstMatchIndex(types, typesUsed);
			if (matchedIndex != -1) {
				return BitmapFactory.decodeResource(getResources(), icons[matchedIndex]);
			}
		} else if (placeType.contentEquals(LastLocation.TYPE_SEARCH)) {
			// Search results can belong to any category, so every subtype is tried, including
			// TYPE_SEARCH itself. The icons are listed in the same order as the types.
			String[] typesUsed = new String[]{LastLocation.TYPE_RESTAURANT, LastLocation.TYPE_BAR, LastLocation.TYPE_CAFE,
					LastLocation.TYPE_BANK, LastLocation.TYPE_ATM,
					LastLocation.TYPE_MOVIE_THEATER, LastLocation.TYPE_MUSEUM, LastLocation.TYPE_ART_GALLERY, LastLocation.TYPE_PARK,
					LastLocation.TYPE_GAS_STATION, LastLocation.TYPE_SUBWAY_STATION, LastLocation.TYPE_BUS_STATION, LastLocation.TYPE_TAXI_STAND, LastLocation.TYPE_TRAIN_STATION, LastLocation.TYPE_AIRPORT,
					LastLocation.TYPE_DOCTOR, LastLocation.TYPE_DENTIST, LastLocation.TYPE_HOSPITAL, LastLocation.TYPE_PHARMACY, LastLocation.TYPE_GYM, LastLocation.TYPE_SPA,
					LastLocation.TYPE_LODGING, LastLocation.TYPE_SHOPPING_MALL, LastLocation.TYPE_CONVENIENCE_STORE, LastLocation.TYPE_CLOTHING_STORE, LastLocation.TYPE_BOOK_STORE, LastLocation.TYPE_SHOE_STORE,
					LastLocation.TYPE_CHURCH, LastLocation.TYPE_MOSQUE, LastLocation.TYPE_SYNAGOGUE, LastLocation.TYPE_TEMPLE, LastLocation.TYPE_PLACE_OF_WORSHIP,
					LastLocation.TYPE_SEARCH};
			int[] icons = new int[]{R.drawable.bb_restaurant, R.drawable.bb_bar, R.drawable.bb_cafe,
					R.drawable.bb_bank, R.drawable.bb_atm,
					R.drawable.bb_movie, R.drawable.bb_museum, R.drawable.bb_art, R.drawable.bb_park,
					R.drawable.bb_gas, R.drawable.bb_subway, R.drawable.bb_bus, R.drawable.bb_taxi,
					R.drawable.bb_train, R.drawable.bb_airport,
					R.drawable.bb_doctor, R.drawable.bb_dentist, R.drawable.bb_hospital,
					R.drawable.bb_pharmacy, R.drawable.bb_gym, R.drawable.bb_spa,
					R.drawable.bb_lodging,
					R.drawable.bb_mall, R.drawable.bb_grocery, R.drawable.bb_clothing,
					R.drawable.bb_book, R.drawable.bb_shoe,
					R.drawable.bb_church, R.drawable.bb_mosque, R.drawable.bb_synagogue,
					R.drawable.bb_temple, R.drawable.bb_placeofworship,
					R.drawable.bb_search};
			int matchedIndex = findFirstMatchIndex(types, typesUsed);
			if (matchedIndex != -1) {
				return BitmapFactory.decodeResource(getResources(), icons[matchedIndex]);
			}
		}

		return null;
	}

	/**
	 * Returns the index into typesUsed of the entry found earliest in types, or -1. Absent entries
	 * get position 1000 and are skipped by the < 1000 test, so positions {6, 1000, 0} return 2.
	 */
	private int findFirstMatchIndex(String types, String[] typesUsed) {
		int[] indices = new int[typesUsed.length];
		for (int i = 0; i < typesUsed.length; i++) {
			String typeUsed = typesUsed[i];
			indices[i] = types.indexOf(typeUsed);
			if (indices[i] == -1) {
				indices[i] = 1000;
			}
		}

		// minSoFar starts at the first entry's position, which is 1000 if that entry is absent, so
		// the loop can still choose entry 0 itself.
		int minSoFar = indices[0];
		int indexMin = -1;
		for (int i = 0; i < indices.length; i++) {
			// With <=, ties go to the later entry. When nothing matches, every slot holds 1000 and
			// the result stays -1, so the default icon is used.
			if (indices[i] < 1000 && indices[i] <= minSoFar) {
				minSoFar = indices[i];
				indexMin = i;
			}
		}

		return indexMin;
	}

	/**
	 * Display ad
	 */

	private void setupAds() {
		// Runs only in the lite version. With a promo code applied, the upgrade text is hidden and
		// no banner loads. Otherwise the upgrade text opens the upgrade page and a smart banner is
		// added. This runs again after configuration changes, so the frame is emptied first.
		if (isLiteVersion()) {
			boolean promoCodeApplied = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("prefPromoCode", false);

			final FrameLayout arAdFrame = (FrameLayout) findViewById(R.id.arAdFrame);
			if (arAdFrame != null) {
				arAdFrame.removeAllViews();

				// Get upgrade textView
				final TextView upgradeAr = (TextView) findViewById(R.id.upgradeAr);
				upgradeAr.setVisibility(View.VISIBLE);
				if (promoCodeApplied) {
					upgradeAr.setVisibility(View.GONE);
				} else {
					// Handle onClick of upgradeAr textview, open upgrade page
					upgradeAr.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							openUpgradePage(getApplicationContext(), "AR");
						}
					});

					adView = new AdView(this);
					adView.setAdSize(AdSize.SMART_BANNER);
					adView.setAdUnitId(getString(R.string.ad_unit_id_ar));
					arAdFrame.addView(adView);
					AdRequest adRequest = AdRequestFactory.buildAdRequest();
					adView.loadAd(adRequest);

					// Only onAdLoaded hides the upgrade text, so it stays visible if no ad loads.
					adView.setAdListener(new AdListener() {
						@Override
						public void onAdLoaded() {
							super.onAdLoaded();
							upgradeAr.setVisibility(View.INVISIBLE);
						}
					});
				}
			}
		}
	}

	/**
	 * Setting adView to null lets onResume, onPause and a later setupAds tell that no banner
	 * exists.
	 */
	private void destroyAdView() {
		if (adView != null) {
			adView.destroy();
			adView = null;
		}
	}

}
