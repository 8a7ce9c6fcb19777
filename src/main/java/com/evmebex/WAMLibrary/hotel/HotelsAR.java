/*
 * Shows up to twenty hotels from the launching intent as geo-located AR points with billboard
 * annotations, a radar, a distance-limit seek bar and a guidance arrow. onCreate copies each
 * hotel's name, coordinates, id and price into parallel lists that share one index, then binds
 * views and sensors. Once the AR SDK reports ready, onSdkReady builds the annotation group,
 * creates one geometry per hotel through addGeometries and sets up the radar. updateGeometries
 * later rebuilds those geometries and hides any hotel farther away than the seek bar value.
 * Heading, accuracy and touch callbacks drive the arrow, the calibration dialog, the radar help
 * and the hotel-details screen.
 */
package com.EvmeBex.WAMLibrary.hotel;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.EvmeBex.WAMLibrary.ARViewActivity;
import com.EvmeBex.WAMLibrary.R;
import com.EvmeBex.WAMLibrary.ui.feature.help.HelpArDialogFragment;
import com.EvmeBex.WAMLibrary.ui.feature.help.SensorCalibrationDialog;
import com.android.volley.RequestQueue;
import com.EvmeBex.WAMLibrary.hotel.HotelsList.Hotel;
import com.google.android.gms.ads.AdSize;
import com.velrora.sdk.VelroraDebug;
import com.velrora.sdk.SensorsComponentAndroid;
import com.velrora.sdk.jni.EGEOMETRY_TYPE;
import com.velrora.sdk.jni.IAnnotatedGeometriesGroup;
import com.velrora.sdk.jni.IGeometry;
import com.velrora.sdk.jni.IVelroraSDKCallback;
import com.velrora.sdk.jni.IRadar;
import com.velrora.sdk.jni.LLACoordinate;
import com.velrora.sdk.jni.Vector3d;
import com.velrora.tools.io.AssetsManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.DistanceFormatter;
import unnamed.Log;
import unnamed.RtlUtils;
import unnamed.VolleySingleton;

/**
 * AR activity showing a set of location-based hotels.
 */
public class HotelsAR extends ARViewActivity implements SensorEventListener, SensorsComponentAndroid.Callback, HelpArDialogFragment.OnHelpDialogStopListener
{
	/**
	 * Used both when counting how many billboard rows fit on screen and as the annotation group's
	 * bottom padding.
	 */
	private static final int BOTTOM_PADDING_DP = 24;
	private static final int TOP_PADDING_DP = 24;
	/**
	 * Unlike the two paddings, this is subtracted as raw pixels with no dp conversion.
	 */
	private static final int RADAR_HEIGHT_PX = 250;
	/**
	 * Stays null until onSdkReady, which is why updateRadarLayout checks it before use.
	 */
	private IAnnotatedGeometriesGroup annotationGroup;
	
	/**
	 * Created in onSdkReady only when the label background decoded, so it can still be null after
	 * the SDK is ready.
	 */
	private IRadar radar;
	/**
	 * Set at the end of onSdkReady; heading callbacks are ignored until it is true.
	 */
	private boolean ready;
	// List of points of interest to be shown
	IGeometry[] poiGeometries = new IGeometry[40];
	/**
	 * Shares its index with poiGeometries; in checkRadarHelp a null entry here counts the same as
	 * a rendered billboard.
	 */
	IGeometry[] billboardGeometries = new IGeometry[40];
	// Billboard hotel names
	private List<String> hotelNames = new ArrayList<>();
	// Hotel location
	private List<Double> latitudes = new ArrayList<>();
	/**
	 * Parallel to latitudes and hotelNames; index i in each list describes the same hotel.
	 */
	private List<Double> longitudes = new ArrayList<>();
	// All hotel data
	private ArrayList<Hotel> hotels = new ArrayList<>();
	// Distance from current location
	List<Integer> distances = new ArrayList<>();
	/**
	 * openHotelDetails maps a touched geometry back to its hotel with indexOf on this list, so a
	 * duplicated id always resolves to its first position.
	 */
	private List<String> hotelIds = new ArrayList<>();
	/**
	 * Holds an empty string for any price that contained a hyphen, so no price text is drawn for
	 * it.
	 */
	private List<String> hotelPrices = new ArrayList<>();
	private String currencyCode;
	private NumberFormat englishFormat;
	private LayoutInflater inflater;
	/**
	 * Empty until onSdkReady reads the preference; formatDistance treats every value except "mi"
	 * as metric.
	 */
	private String distanceUnit = "";
	/**
	 * If decoding fails this stays null, and onSdkReady then creates no geometries and no radar.
	 */
	private Bitmap labelBackground;
	private int titleTextSize;
	private int subtitleTextSize;
	/**
	 * onStop cancels every request tagged with this activity in this queue.
	 */
	private RequestQueue sessionManager;
	/**
	 * Shared by every createBillboard call, which sets colour, size, typeface and alignment before
	 * each section it draws.
	 */
	private Paint textPaint = new Paint();
	private Bitmap poiBitmap;
	/**
	 * Captured in onCreate and refreshed in onConfigurationChanged; picks the threshold set used
	 * in onHeadingSensorChanged.
	 */
	private int orientation;
	private ImageView arrowImage;
	private LinearLayout arrowLayout;
	private LinearLayout scaleLayout;
	private RelativeLayout scaleContainer;
	private TextView arrowText;
	private SensorManager sensorManager;
	private Sensor accelerometer;
	private Sensor magnetometer;
	/**
	 * Default-locale format with exactly one fraction digit, used for the billboard distance.
	 */
	private NumberFormat decimalFormat;
	/**
	 * Default-locale format with no fraction digits.
	 */
	private NumberFormat wholeFormat;
	/**
	 * Its progress is the largest distance still shown; updateGeometries compares each entry of
	 * distances against it.
	 */
	protected SeekBar distanceSeekBar;
	private long sessionId;
	/**
	 * Multiplies the 18-unit vertical step between billboard text lines.
	 */
	private float density = 1;
	/**
	 * Only ever grows: updateMaxDistance raises it to the largest distance seen and never lowers
	 * it.
	 */
	private int maxDistance = 0;
	private String radiusParam = "";
	private String destinationParam = "";
	private SeekBar.OnSeekBarChangeListener seekBarListener = new DistanceSeekListener(this);
	private Typeface mediumTypeface;
	private Typeface regularTypeface;
	RelativeLayout radarHelpLayout;
	private HelpArDialogFragment helpDialog;
	private AnnotationCallback annotationCallback;
	protected RelativeLayout radarHelp;
	private boolean calibrationShown = false;
	private SensorCalibrationDialog calibrationDialog;
	protected TextView countText;
	/**
	 * Last arrow state; showArrow acts only on a change from false and hideArrow requests a radar
	 * refresh only on a change from true.
	 */
	boolean headingAligned;
	/**
	 * The four scale labels exist only after createScaleLabels runs; updateScaleLabels reads all
	 * of them.
	 */
	TextView scaleLabelStart;
	TextView scaleLabelOneThird;
	TextView scaleLabelTwoThirds;
	TextView scaleLabelEnd;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Assets are extracted only when bluedot.png has no path yet; true overwrites any files
		// already present.
		if (AssetsManager.getAssetPath("bluedot.png") == null)
		{
			// Extract all assets, overwriting existing files
			try
			{
				AssetsManager.extractAllAssets(getApplicationContext(), true);
			} catch (IOException e)
			{
				// A failed extraction is only printed, so later getAssetPath lookups may return
				// null.
				e.printStackTrace();
			}

		}

		// Setting the tracking configuration
		boolean result = velroraSdk.setTrackingConfiguration("GPS");
		VelroraDebug.log("Tracking data loaded: " + result);

		inflater = LayoutInflater.from(getApplicationContext());

		setupToolbar();

		orientation = getResources().getConfiguration().orientation;

		Intent intent = getIntent();
		// The extra must be present, since hotels.size() is called below with no null check.
		hotels = intent.getParcelableArrayListExtra("hotelsList");
		// Falls back to 1 when the extra is missing.
		sessionId = intent.getLongExtra("sessionId", 1);
		currencyCode = intent.getStringExtra("currencyCode");
		destinationParam = intent.getStringExtra("destinationParam");
		radiusParam = intent.getStringExtra("radiusParam");

		// Caps the list at twenty, so 35 hotels give entries 0 to 19, well within the 40-slot
		// geometry arrays.
		int numAddedHotels = Math.min(20, hotels.size());
		for (int i = 0; i < numAddedHotels; i++)
		{
			Hotel hotel = hotels.get(i);

			hotelNames.add(hotel.getName());
			latitudes.add(hotel.getLatitude());
			longitudes.add(hotel.getLongitude());
			hotelIds.add(hotel.getId());
			String price = hotel.getPrice();
			// For example "80 - 120" becomes "", which also keeps the price line blank on the
			// billboard.
			if (price.contains("-")) price="";
			hotelPrices.add(price);
		}

		englishFormat = NumberFormat.getNumberInstance(Locale.ENGLISH);
		englishFormat.setMaximumFractionDigits(1);
		englishFormat.setMinimumFractionDigits(1);

		decimalFormat = NumberFormat.getNumberInstance(Locale.getDefault());
		decimalFormat.setMinimumFractionDigits(1);
		decimalFormat.setMaximumFractionDigits(1);
		
		wholeFormat = NumberFormat.getNumberInstance(Locale.getDefault());
		wholeFormat.setMinimumFractionDigits(0);
		wholeFormat.setMaximumFractionDigits(0);

		mediumTypeface = Typeface.createFromAsset(getAssets(), "Roboto-Medium.ttf");
		regularTypeface = Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf");

		// This bitmap is the template that createBillboard copies for every label.
		labelBackground = BitmapFactory.decodeFile(AssetsManager.getAssetPath(this, getResources().getString(R.string.hotel_ar_label_background_line)));
		AssetsManager.getAssetPath(this, getResources().getString(R.string.hotel_no_photo));

		titleTextSize = getResources().getInteger(R.integer.hotel_ar_billboard_title_text_size);
		subtitleTextSize = getResources().getInteger(R.integer.hotel_ar_billboard_subtitle_text_size);
		density = getResources().getFraction(R.fraction.actual_pixels_factor, 1, 1);
		// Default annotation image, also used by createBillboard when it is given a null image.
		poiBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.hotel_annotation);

		sessionManager = VolleySingleton.getInstance(getApplicationContext()).getRequestQueue();

		arrowLayout = (LinearLayout)guiView.findViewById(R.id.arrowLayout);
		arrowImage = (ImageView)guiView.findViewById(R.id.arrowImage);
		arrowText = (TextView)guiView.findViewById(R.id.arrowText);
		
		ImageView closeArrowImage = (ImageView)guiView.findViewById(R.id.close_arrow_image);
		closeArrowImage.setOnClickListener(new CloseClickListener(this));

		radarHelpLayout = (RelativeLayout)guiView.findViewById(R.id.radar_help_layout);
		radarHelp = (RelativeLayout)guiView.findViewById(R.id.radar_help);
		countText = (TextView)guiView.findViewById(R.id.radar_help_title);
		scaleLayout = (LinearLayout)guiView.findViewById(R.id.radar_help_scale);
		scaleContainer = (RelativeLayout)guiView.findViewById(R.id.radar_help_scale_container);

		distanceSeekBar = (SeekBar)guiView.findViewById(R.id.radar_distance_seek_bar);
		// maxDistance is still 0 here, so the bar starts at 0; updateMaxDistance raises its max
		// and progress once distances exist.
		distanceSeekBar.setMax(maxDistance);
		distanceSeekBar.setProgress(maxDistance);
		distanceSeekBar.incrementProgressBy(10);
		distanceSeekBar.setOnSeekBarChangeListener(seekBarListener);

		// The listeners themselves are registered in onResume and removed in onPause.
		sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
		accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
	}

	private void setupToolbar()
	{
		Toolbar arToolbar = (Toolbar)guiView.findViewById(R.id.hotel_ar_toolbar);
		arToolbar.setNavigationIcon(R.drawable.arrow_back);
		setSupportActionBar(arToolbar);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			actionBar.setTitle(getString(R.string.title_activity_hotels_list));
		}
	}

	@Override
	protected void onPause()
	{
		// Both raw sensors are detached first so no accuracy callbacks arrive while the activity
		// is paused.
		sensorManager.unregisterListener(this, accelerometer);
		sensorManager.unregisterListener(this, magnetometer);
		super.onPause();
		if (sensors != null)
		{
			// Clearing the callback stops location and heading updates before the sensors
			// component pauses.
			sensors.registerCallback(null);
			sensors.pause();
		}

		// hideArrow runs while headingAligned may still be true, so it can request a radar
		// refresh; resetting afterwards lets the next aligned heading show the arrow again.
		hideArrow();
		headingAligned = false;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (sensors != null)
		{
			sensors.registerCallback(this);
			sensors.resume();
		}
		// Paired with the unregister calls in onPause; the game delay gives frequent updates for
		// calibration tracking.
		sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
		sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_GAME);
	}

	@Override
	public void onDestroy()
	{
		// The callback is detached from the group before the callback object is deleted, and the
		// field is nulled so a second pass skips both steps.
		if (annotationGroup != null)
		{
			annotationGroup.registerCallback(null);
		}

		if (annotationCallback != null)
		{
			annotationCallback.delete();
			annotationCallback = null;
		}

		super.onDestroy();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// Cancels every pending request tagged with this activity.
		sessionManager.cancelAll(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The home item acts as back; every item, handled or not, is reported as consumed by
		// returning true.
		switch (item.getItemId())
		{
			case android.R.id.home:
				onBackPressed();
				break;
			default:
				break;
		}
		return true;
	}

	@Override
	public void onLocationSensorChanged(LLACoordinate location)
	{
		// A null location is ignored entirely.
		if (location != null)
		{
			updateGeometryPositions(location);
			// Only queue a refresh once the geometries have been created
			if (poiGeometries[0] != null && surfaceView != null)
			{
				surfaceView.queueEvent(new LocationRefreshTask(this));
			}
		}
	}

	/**
	 * Rebuilds every hotel's geometry and annotation from the current location and then applies
	 * the seek bar distance limit. It expects distances to hold an entry for each index and the
	 * radar to exist, so it must run after onSdkReady.
	 */
	final void updateGeometries()
	{
		// Unload old geometries and their annotations, create new ones
		for (int i = 0; i < hotelNames.size(); i++)
		{
			if (poiGeometries[i] != null)
			{
				// Unload geometry
				velroraSdk.unloadGeometry(annotationGroup.getAnnotationForGeometry(poiGeometries[i]));
				annotationGroup.removeGeometry(poiGeometries[i]);
				velroraSdk.unloadGeometry(poiGeometries[i]);
			}

			LLACoordinate llaLocation = new LLACoordinate(latitudes.get(i), longitudes.get(i), 0.0, 0.0);
			Double distance = sensors.getLocation().distanceTo(llaLocation);
			// Remove then insert at i replaces the stored distance in place and keeps the list
			// order aligned with the other lists.
			distances.remove(i);
			distances.add(i, (int)Math.round(distance));
			String distanceS = formatDistance((int)Math.round(distance));

			Bitmap image = poiBitmap;
			HotelAnnotation hotelAnnotation = new HotelAnnotation(this,
					i, hotelNames.get(i), hotelIds.get(i), distanceS, hotelPrices.get(i), image);

			poiGeometries[i] = createPoiGeometry(llaLocation);
			annotationGroup.addGeometry(poiGeometries[i], hotelAnnotation);

			// Add new geometry to the radar
			radar.add(poiGeometries[i]);
		}

		// Hide geometries beyond the selected distance
		int maxRadarDistance = distanceSeekBar.getProgress();
		// A hotel exactly at the limit stays visible: with progress 500 and distances [320, 500,
		// 800], only the third is hidden.
		for (int i = 0; i < distances.size(); i++)
		{
			if (distances.get(i) > maxRadarDistance)
			{
				if (poiGeometries[i] != null) poiGeometries[i].setVisible(false);
			} else
			{
				if (poiGeometries[i] != null) poiGeometries[i].setVisible(true);
			}
		}
	}	

	/**
	 * "mi" selects imperial output with miles and feet labels; any other unit gives kilometres and
	 * metres.
	 */
	private String formatDistance(int distance) {
		if (distanceUnit.contentEquals("mi")) {
			return DistanceFormatter.formatImperialDistance(distance,
					getString(R.string.poi_distance_miles_roman), getString(R.string.hotel_distance_ft_roman));
		} else
			return DistanceFormatter.formatMetricDistance(distance,
					getString(R.string.hotel_distance_km_roman), getString(R.string.hotel_distance_m_roman));
	}

	@Override
	protected int getLayoutResId()
	{
		return R.layout.activity_hotels_ar;
	}

	@Override
	protected IVelroraSDKCallback getVelroraCallback()
	{
		return null;
	}

	@Override
	protected void onSdkReady()
	{
		// Load at most 5 LLA geometries at the same time, within 200 meters
		velroraSdk.setLLAObjectRenderingLimits(5, 200);
		velroraSdk.setRendererClippingPlaneLimits(10, 220000);

		annotationGroup = velroraSdk.createAnnotatedGeometriesGroup();
		annotationGroup.setDefaultConnectingLineColor(0, 0, 0, 0);
		// Runs here because annotationGroup now exists, so the rows and columns can actually be
		// applied.
		updateRadarLayout();
		
		annotationCallback = new AnnotationCallback(this);
		annotationGroup.registerCallback(annotationCallback);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		String distanceUnitDefault = getString(R.string.settings_unit_distance_default);
		String unit = prefs.getString("prefDistanceUnit", distanceUnitDefault);
		// The stored value only needs to contain the miles entry text to select miles; anything
		// else, including the default, means kilometres.
		if (unit.contains(getString(R.string.settings_unit_distance_entry_miles))) {
			distanceUnit = "mi";
		} else {
			distanceUnit = "km";
		}

		if (labelBackground != null)
		{
			// Add all geometries to group and add the custom annotations
			distances.clear();
			addGeometries(0);
			updateGeometryPositions(sensors.getLocation());

			// Create radar
			radar = velroraSdk.createRadar();
			radar.setBackgroundTexture(AssetsManager.getAssetPath("radar.png"));
			radar.setObjectsDefaultTexture(AssetsManager.getAssetPath("bluedot.png"));
			radar.setRelativeToScreen(IGeometry.ANCHOR_TL);
			// The vertical offset comes from an integer resource, anchored at the top-left of the
			// screen.
			radar.setTranslation(new Vector3d(7, getResources().getInteger(R.integer.hotel_ar_radar_size), 0f), true);
			radar.setScale(.8f);
			radar.setObjectsScale(.4f);
			radar.setVisible(true);
			// Make the radar clickable
			radar.setPickingEnabled(true);

			// Add all geometries to the radar
			for (int i = 0; i < hotelNames.size(); i++)
			{
				// Geometries whose model asset was missing are null and are left off the radar.
				if (poiGeometries[i] != null)
				{
					radar.add(poiGeometries[i]);
				}
			}
		}
		// Set even when labelBackground was null and no geometries or radar were created.
		ready = true;
	}

	/**
	 * Creates the geometry and annotation for each hotel from startIndex on. Distances are
	 * appended, so startIndex must equal distances.size() for the indexes to match; onSdkReady
	 * clears the list and passes 0.
	 */
	private void addGeometries(int startIndex)
	{
		for (int i = startIndex; i < hotelNames.size(); i++)
		{
			Bitmap image = poiBitmap;
			LLACoordinate llaLocation = new LLACoordinate(latitudes.get(i), longitudes.get(i), 0.0, 0.0);
			Double distance = sensors.getLocation().distanceTo(llaLocation);
			distances.add((int) Math.round(distance));
			String distanceS = formatDistance((int) Math.round(distance));
			HotelAnnotation hotelAnnotation = new HotelAnnotation(this,
					i, hotelNames.get(i), hotelIds.get(i), distanceS, hotelPrices.get(i), image);

			poiGeometries[i] = createPoiGeometry(llaLocation);
			annotationGroup.addGeometry(poiGeometries[i], hotelAnnotation);
		}

		// Update maximum distance and radar seekbar
		updateMaxDistance();
	}

	/**
	 * With distances [320, 1450, 800] and maxDistance 0, maxDistance becomes 1450 and the bar's
	 * max and progress both become 1450, so every hotel starts visible.
	 */
	private void updateMaxDistance() {
		for (int i = 0; i < distances.size(); i++) {
			if (distances.get(i) > maxDistance) {
				maxDistance = distances.get(i);
			}
		}
		if (distanceSeekBar != null) {
			distanceSeekBar.setMax(maxDistance);
			distanceSeekBar.setProgress(maxDistance);
		}
		// The radar scale labels depend on maxDistance, so they are refreshed after every change.
		updateScaleWidth();
	}



	/**
	 * Returns null when the model asset has no path, which is why most loops check each slot for
	 * null.
	 */
	private IGeometry createPoiGeometry(LLACoordinate llaLocation)
	{
		IGeometry createdGeometry = null;
		String model = AssetsManager.getAssetPath(getApplicationContext(), "ExamplePOI.obj");
		if (model != null)
		{
			createdGeometry = velroraSdk.createGeometry(model);
			createdGeometry.setTranslationLLA(llaLocation);
			createdGeometry.setLLALimitsEnabled(true);
			// Scale the geometry down
			createdGeometry.setScale(.1f);
		}

		return createdGeometry;
	}


	/**
	 * Decides whether the radar help should appear. No rendered POI shows it; exactly one rendered
	 * POI shows it only if that POI's billboard exists and isn't rendered; two or more hide it.
	 * For example, POIs 0 and 3 rendered gives numRetained 2 and hides the help.
	 */
	final void checkRadarHelp() {

		int numRetained = 0;
		int numDiscarded = 0;
		// Index of the last rendered POI; only used when exactly one is rendered.
		int p = -1;

		for (int i = 0; i < hotelNames.size(); i++) {

			if (poiGeometries[i] != null && poiGeometries[i].getIsRendered()) {
				numRetained++;
				p = i;
			} else {
				numDiscarded++;
			}
		}

		Log.debug("numBillboardsNotOnScreen: " + numDiscarded);
		Log.debug("numBillboardsOnScreen: " + numRetained);

		if (numRetained == 0) {
			showRadarHelp();
		} else if (numRetained == 1 && p > -1) {
			Log.debug("numBillboardsInScreen = 1");
			if (billboardGeometries[p] != null && !billboardGeometries[p].getIsRendered()) {
				Log.debug(poiGeometries[p].getName() + " is not rendered");
				showRadarHelp();

			} else {
				Log.debug(poiGeometries[p].getName() + " is rendered");
				hideRadarHelp();
			}
		} else {
			hideRadarHelp();
		}
	}

	private void showRadarHelp() {
		Log.info("showRadarContextualHelp");
		// Posts only when the help is not already visible, so repeated checks don't queue
		// redundant tasks.
		if (radarHelp.getVisibility() != View.VISIBLE) {
			// Posted to the UI thread so this can be called from a thread other than the UI
			// thread.
			runOnUiThread(new ShowRadarHelpTask(this));
		}
	}

	private void hideRadarHelp() {
		Log.info("hideRadarContextualHelp");
		runOnUiThread(new HideRadarHelpTask(this));
	}

	/**
	 * Runs the radar refresh on the render surface's thread through its event queue.
	 */
	private void requestRadarRefresh()
	{
		surfaceView.queueEvent(new RadarRefreshTask(this));
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// The toolbar is rebuilt and the billboard layout recomputed because screen size and
		// toolbar height can change with the configuration.
		setupToolbar();
		updateRadarLayout();
		
		refreshHelpDialog();
		// Re-attaches the layout listener so the scale can be updated once the new layout is
		// measured.
		observeLayout();
		orientation = newConfig.orientation;
	}

	private void updateRadarLayout()
	{
		int numBillboardRows = computeBillboardRows();
		int numBillboardColumns = computeBillboardColumns(numBillboardRows);

		if (annotationGroup != null)
		{
			// The columns value is already the total grid size, columns times rows, from
			// computeBillboardColumns.
			annotationGroup.setMaximumNumberOfAnnotatedGeometries(numBillboardColumns);
			annotationGroup.setMaximumNumberOfAnnotationRows(numBillboardRows);
			annotationGroup.setBottomPadding(getBottomPadding());
		}
		
		
	}

	/**
	 * Rows are the screen height left after the paddings, toolbar, radar and smart banner ad,
	 * divided by one billboard height. For example 1920 px tall with 72 + 168 + 250 + 72 + 150 =
	 * 712 occupied and a 300 px billboard gives (1920 - 712) / 300 = 4. A screen shorter than the
	 * occupied height gives zero or a negative count.
	 */
	private int computeBillboardRows()
	{
		int heightPixels = getResources().getDisplayMetrics().heightPixels;
		int topPadding = dpToPixels(TOP_PADDING_DP);
		int actionBarHeightPixels = getToolbarHeight();
		int bottomPadding = dpToPixels(BOTTOM_PADDING_DP);
		int adHeightPixels = AdSize.SMART_BANNER.getHeightInPixels(this);

		int billboardHeight = getResources().getInteger(R.integer.hotel_ar_billboard_height);

		int occupiedHeight = topPadding + actionBarHeightPixels + RADAR_HEIGHT_PX + bottomPadding + adHeightPixels;
		int numBillboardRows = (heightPixels - occupiedHeight) / billboardHeight;

		Log.debug("Ad: " + adHeightPixels);
		Log.debug("bottom padding: " + bottomPadding);
		Log.debug("Radar: " + RADAR_HEIGHT_PX);
		Log.debug("Toolbar: " + actionBarHeightPixels);
		Log.debug("Height pixels: " + heightPixels);
		Log.debug("Billboard height: " + billboardHeight);
		Log.debug("Occupied height: " + occupiedHeight);
		Log.debug("Num billboards: " + numBillboardRows);
		return numBillboardRows;
	}

	/**
	 * Resolves the theme's actionBarSize to pixels and falls back to the toolbar height dimension
	 * when the attribute isn't defined.
	 */
	private int getToolbarHeight()
	{
		TypedValue tv = new TypedValue();
		if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
		{
			return TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
		}

		return getDefaultToolbarHeight();
	}

	private int getDefaultToolbarHeight()
	{
		return getResources().getDimensionPixelSize(R.dimen.default_material_toolbar_height);
	}

	/**
	 * Returns the total number of billboard slots, not the column count: 1080 px wide with 360 px
	 * billboards gives 3 columns, times 4 rows is 12.
	 */
	private int computeBillboardColumns(int numBillboardRows)
	{
		int widthPixels = getResources().getDisplayMetrics().widthPixels;
		int billboardWidth = getResources().getInteger(R.integer.hotel_ar_billboard_width);
		int numBillboardColumns = widthPixels / billboardWidth;

		Log.debug("Width pixels: " + widthPixels);
		Log.debug("Billboard width: " + billboardWidth);
		Log.debug("numBillboardColumns: " + numBillboardColumns);
		return numBillboardColumns * numBillboardRows;
	}

	private int getBottomPadding()
	{
		return dpToPixels(BOTTOM_PADDING_DP);
	}

	/**
	 * Draws one billboard label (image, wrapped name, price, distance) onto a copy of the label
	 * background and writes it as a PNG to the cache directory. Returns the file path, or null if
	 * anything throws or the file can't be written.
	 */
	String createBillboard(String name, String price,
			String distanceS, Bitmap image, String billboardId)
	{
		String texFile = null;
		try
		{
			String hotelName;
			if (name.contains("/"))
			{
				// Slashes in the displayed name are drawn as hyphens.
				hotelName = name.replaceAll("/", "-");
			} else
			{
				hotelName = name;
			}

			if (RtlUtils.isRightToLeft(hotelName))
			{
				// Right-to-left names are converted to visual order before measuring, since the
				// canvas draws the string as given.
				hotelName = RtlUtils.toVisualOrder(hotelName);
			}

			// Define file for the texture.
			int cutLength = 0;
			// Keeps only the last 250 characters of the id for the file name, so a 300-character
			// id uses substring(50).
			if (billboardId.length() > 250)
			{
				cutLength = billboardId.length() - 250;
			} else
			{
				cutLength = 0;
			}

			texFile = getCacheDir() + "/" + billboardId.substring(cutLength) + ".png";

			if (image == null) image = poiBitmap;

			// A mutable copy is drawn on so the shared background bitmap is never changed.
			Bitmap labelBitmap = labelBackground.copy(Bitmap.Config.ARGB_8888, true);
			Canvas canvas = new Canvas(labelBitmap);
			textPaint.setColor(Color.WHITE);
			textPaint.setTextSize(titleTextSize);
			textPaint.setTypeface(mediumTypeface);
			textPaint.setTextAlign(Paint.Align.LEFT);

			Rect nameBounds = new Rect();
			textPaint.getTextBounds(hotelName, 0, hotelName.length(), nameBounds);
			int imageWidth = image.getWidth();
			// Text starts 8% of the label width past the image, and the text area ends 15% of the
			// width short of the edge. With a 400 px label and a 60 px image, textX is 92 and
			// maxTextLength is 280.
			float textX = imageWidth + labelBitmap.getWidth() * 0.08f;
			float textY = labelBitmap.getHeight() * 0.26f - nameBounds.top;
			float imageX = labelBitmap.getWidth() * 0.05f;
			float imageY = labelBitmap.getHeight() * 0.2f;
			int maxTextLength = (int) (labelBitmap.getWidth() - labelBitmap.getWidth() * 0.15f - imageWidth);

			// A name wider than the text area starts higher, at 10% of the height, leaving room
			// for a second line; right-to-left names start one line lower because their second
			// line is drawn above.
			if (nameBounds.right > maxTextLength)
			{
				if (RtlUtils.isRightToLeft(hotelName))
				{
					textY = labelBitmap.getHeight() * 0.1f - nameBounds.top + 18 * density;
				} else
				{
					textY = labelBitmap.getHeight() * 0.1f - nameBounds.top;
				}
			}

			canvas.drawBitmap(image, imageX, imageY, null);
			// Words are drawn left to right while the running width fits. At the first word that
			// doesn't fit, the rest of the name goes on one more line and the loop ends.
			String[] parts = hotelName.trim().split(" ");
			float currentSpan = 0;
			float currentLeft = 0;
			Rect partBounds = new Rect();
			float currentRight;
			for (int i = 0; i < parts.length; i++)
			{
				textPaint.getTextBounds(parts[i], 0, parts[i].length(), partBounds);

				currentRight = currentSpan + partBounds.right;
				if (i + 1 < parts.length)
				{
					currentRight += textPaint.measureText(" ");
				}
				if (currentRight <= maxTextLength)
				{
					canvas.drawText(parts[i] + " ", textX + currentLeft, textY, textPaint);
					currentSpan = currentRight;
				} else
				{
					// Draw the remaining text on another line, truncated if it is too long
					int currentPartIndStart = 0;
					String lastWord = "";
					String partText = "";
					if (i > 0)
					{
						// Sums the word lengths plus one space each up to the previous word. For
						// "Grand Hotel Riverside Plaza" overflowing at i = 2, start is 6, end is
						// 11 and the second line is "Riverside Plaza". This relies on single
						// spaces between words, matching split(" ").
						for (int k = 0; k < i - 1; k++)
						{
							currentPartIndStart += parts[k].length() + 1;
						}
						int currentPartIndEnd = currentPartIndStart + parts[i - 1].length();
						lastWord = hotelName.trim().substring(currentPartIndEnd + 1);

						if (RtlUtils.isRightToLeft(hotelName))
						{
							textY = textY - 18 * density;
							lastWord = RtlUtils.toVisualOrder(lastWord);

						} else
						{
							textY = textY + 18 * density;
						}
					} else
					{
						// When even the first word doesn't fit, the whole name goes on one line at
						// 42% of the height.
						textY = labelBitmap.getHeight() * 0.42f;
						lastWord = hotelName.trim().substring(currentPartIndStart);
					}

					// If fewer characters fit than the text has, it is cut to what fits in 20 px
					// less and "..." is appended in that space.
					if (lastWord.length() > textPaint.breakText(lastWord, true, maxTextLength, null))
					{
						partText = lastWord.substring(0, textPaint.breakText(lastWord, true, maxTextLength - 20, null)) + "...";
						canvas.drawText(partText, textX, textY, textPaint);
					} else
					{
						// Otherwise print full last word
						int lastPartIndex = textPaint.breakText(lastWord, true, maxTextLength, null);
						partText = lastWord.substring(0, lastPartIndex);
						canvas.drawText(partText, textX, textY, textPaint);
					}

					currentSpan = 0;
					currentLeft = 0;
					// Break the loop
					i = parts.length;
				}
				currentLeft = currentRight;
			}

			// The price is right-aligned at 95% of the width, on the bottom line at 90% of the
			// height.
			float priceX = labelBitmap.getWidth() * 0.95f;
			float priceY = labelBitmap.getHeight() * 0.90f;
			textPaint.setTextSize(subtitleTextSize);
			textPaint.setTypeface(regularTypeface);
			textPaint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(price, priceX, priceY, textPaint);

			if (distanceS != null && !distanceS.contentEquals(""))
			{
				// distanceS must parse as a plain number; otherwise the NumberFormatException
				// reaches the outer catch and the method returns null.
				Double distance = Double.parseDouble(distanceS);

				float distanceY = labelBitmap.getHeight() * 0.90f;
				float distanceX = labelBitmap.getWidth() / 20;
				textPaint.setTextAlign(Paint.Align.LEFT);
				canvas.drawText(String.format("%s / %s", decimalFormat.format(distance), wholeFormat.format(10)), distanceX, distanceY, textPaint);
			}
			// Write billboard image to disk
			try
			{
				FileOutputStream out = new FileOutputStream(texFile);
				labelBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
			} catch (Exception e1)
			{
				System.out.println("Failed to save texture file");
				e1.printStackTrace();
				// Return no texture file if saving failed
				labelBitmap.recycle();
				texFile = null;
			}
		} catch (Exception e2)
		{
			e2.printStackTrace();
			texFile = null;
		}
		
		return texFile;
	}

	/**
	 * Puts each existing geometry back at its hotel's stored latitude and longitude with zero
	 * altitude.
	 */
	private void updateGeometryPositions(LLACoordinate myLocation)
	{
		for (int i = 0; i < hotelNames.size(); i++)
		{
			if (poiGeometries[i] != null)
			{
				// Set positions of geometries
				poiGeometries[i].setTranslationLLA(new LLACoordinate(latitudes.get(i), longitudes.get(i), 0, 0));
			}
		}
	}

	@Override
	protected void onGeometryTouched(IGeometry geometry)
	{
		// A touch on the radar toggles its help panel; a touch on any other geometry opens that
		// hotel's details.
		if (geometry.getType() == EGEOMETRY_TYPE.EGEOMETRY_TYPE_RADAR)
		{
			toggleRadarHelp();
		} else
		{
			openHotelDetails(geometry);
		}
	}

	private void toggleRadarHelp() {
		// Hiding the help also refreshes the radar through the render thread.
		if (radarHelp.getVisibility() == View.VISIBLE) {
			radarHelp.setVisibility(View.INVISIBLE);
			requestRadarRefresh();
		} else {
			radarHelp.setVisibility(View.VISIBLE);
			hideRadarHelp();
		}
	}

	private void openHotelDetails(IGeometry geometry) {
		// The geometry's name is looked up among the hotel ids; an unknown name is ignored.
		int hotelIndex = hotelIds.indexOf(geometry.getName());
		if (hotelIndex != -1) {
			Intent intent = new Intent(this, HotelDetails.class);
			// The index from hotelIds is valid in hotels because both lists were filled in the
			// same order from the start of hotels.
			Hotel hotel = hotels.get(hotelIndex);
			intent.putExtra("hotelId", hotel.getId());
			intent.putExtra("hotelName", hotel.getName());
			intent.putExtra("hotelDistance", hotel.getDistance());
			intent.putExtra("sessionId", sessionId);
			intent.putExtra("currencyCode", currencyCode);
			intent.putExtra("destinationParam", destinationParam);
			intent.putExtra("radiusParam", radiusParam);
			startActivity(intent);

			trackEvent("Hotels Ar", "Hotel Click", hotel.getName());
		}
	}

	@Override
	public void onGravitySensorChanged(float[] floats)
	{

	}

	@Override
	public void onHeadingSensorChanged(float[] floats)
	{
		if (arrowImage != null && ready)
		{
			// Portrait shows the arrow while |floats[1]| < 64, so -30 shows it and 70 hides it.
			// Landscape needs |floats[2]| < 75 and |floats[1]| < 90. Any other orientation leaves
			// the arrow unchanged.
			if(orientation == Configuration.ORIENTATION_PORTRAIT) {

				if (Math.abs(floats[1]) < 64) {
					showArrow();
					headingAligned = true;
				} else {
					hideArrow();
					headingAligned = false;
				}
			} else if(orientation == Configuration.ORIENTATION_LANDSCAPE) {

				if (Math.abs(floats[2]) < 75 && Math.abs(floats[1]) < 90) {
					showArrow();
					headingAligned = true;
				} else {
					hideArrow();
					headingAligned = false;
				}
			}
		}
	}

	private void showArrow()
	{
		// Acts only on the change to aligned, so repeated aligned readings don't restart the
		// animation or repost the help task.
		if (!headingAligned)
		{
			if (arrowImage.getVisibility() == View.INVISIBLE)
			{
				arrowImage.setVisibility(View.VISIBLE);
				arrowText.setVisibility(View.VISIBLE);
				arrowLayout.setVisibility(View.VISIBLE);
			}
			((AnimationDrawable)arrowImage.getDrawable()).start();
			hideRadarHelp();
		}
	}

	private void hideArrow()
	{
		// Views are always hidden, but the radar refresh is requested only when the previous state
		// was aligned.
		arrowImage.setVisibility(View.INVISIBLE);
		arrowText.setVisibility(View.INVISIBLE);
		arrowLayout.setVisibility(View.INVISIBLE);

		if (headingAligned)
		{
			requestRadarRefresh();
		}
	}

	@Override
	public void onSensorChanged(SensorEvent sensorEvent) {
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int i) {
		// Low or unreliable compass accuracy shows the calibration dialog once; calibrationShown
		// blocks repeats until it is dismissed.
		if (sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD && i <= SensorManager.SENSOR_STATUS_ACCURACY_LOW) {
			ensureCalibrationDialog();
			if (calibrationDialog != null && !calibrationShown) {
				calibrationDialog.show(getSupportFragmentManager(), "sensorCalibrationDialogFragment");
				calibrationShown = true;
				trackEvent("Sensor Calibration Hotel AR", "dialog shown", "");
			}
		}
		// Only accuracy above medium, meaning high, dismisses the dialog; medium accuracy leaves
		// it as it is.
		if (sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD && i > SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM) {
			if (calibrationDialog != null && calibrationShown) {
				calibrationDialog.dismiss();
				calibrationShown = false;
				trackEvent("Sensor Calibration Hotel AR", "dialog dismissed automatically", "");
			}
		}

		String label = "";
		if (sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			label = "Accelerometer: " + i;
		} else if (sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
			label = "Magnetometer: " + i;
		}
		// Every accuracy change from either sensor is tracked with the sensor's vendor, name and
		// version.
		trackEvent("Sensor Calibration Hotel AR", "m" + sensor.getVendor() + " n" + sensor.getName() + " v" + sensor.getVersion(),
				label);
	}

	/**
	 * Creates the dialog on first use and reuses it after that.
	 */
	private void ensureCalibrationDialog() {
		if (calibrationDialog == null) {
			calibrationDialog = new SensorCalibrationDialog();
		}
	}

	final void showHelp() {
		showHelpDialog();
	}

	private void showHelpDialog()
	{
		if (helpDialog == null)
		{
			helpDialog = new HelpArDialogFragment();
		}

		helpDialog.show(getSupportFragmentManager(), "helpARDialogFragment");
	}

	private void refreshHelpDialog()
	{
		// Dismissing and showing again rebuilds a visible help dialog for the new configuration.
		if (helpDialog != null && helpDialog.isVisible())
		{
			helpDialog.dismiss();
			helpDialog.show(getSupportFragmentManager(), "helpARDialogFragment");
		}
	}
	
	@Override
	public void onHelpDialogStop(String action) {
		trackEvent("AR Help", "Hotels Ar", action);
	}

	/**
	 * Measures the scale strip's current width and posts the label update to the UI thread with
	 * that width.
	 */
	final void updateScaleWidth() {
		Rect scaleBounds = new Rect();
		scaleLayout.getDrawingRect(scaleBounds);
		Log.debug("Width: " + scaleBounds.width());
		float scaleStripWidth = scaleBounds.width();
		runOnUiThread(new ScaleUpdateTask(this, scaleStripWidth));
	}

	@android.support.annotation.UiThread
	void createScaleLabels(float scaleStripWidth) {

		View scale1 = inflater.inflate(R.layout.radar_help_scale_label, scaleContainer, false);
		scaleLabelStart = (TextView)scale1.findViewById(R.id.radar_help_scale_label);
		scaleLabelStart.setGravity(Gravity.CENTER);
		scaleContainer.addView(scale1);

		View scale2 = inflater.inflate(R.layout.radar_help_scale_label, scaleContainer, false);
		scaleLabelOneThird = (TextView)scale2.findViewById(R.id.radar_help_scale_label);
		scaleLabelOneThird.setGravity(Gravity.CENTER);
		scaleContainer.addView(scale2);

		View scale3 = inflater.inflate(R.layout.radar_help_scale_label, scaleContainer, false);
		scaleLabelTwoThirds = (TextView)scale3.findViewById(R.id.radar_help_scale_label);
		scaleLabelTwoThirds.setGravity(Gravity.CENTER);
		scaleContainer.addView(scale3);

		View scale4 = inflater.inflate(R.layout.radar_help_scale_label, scaleContainer, false);
		scaleLabelEnd = (TextView)scale4.findViewById(R.id.radar_help_scale_label);
		scaleLabelEnd.setGravity(Gravity.CENTER);
		scaleContainer.addView(scale4);
		updateScaleLabels(scaleStripWidth);
	}

	@android.support.annotation.UiThread
	void updateScaleLabels(float scaleStripWidth) {
		int scaleMargin = getResources().getDimensionPixelSize(R.dimen.half_activity_horizontal_margin);
		Log.debug("scaleMargin: " + scaleMargin);

		String label1 = formatDistance(0);
		float offsetX1 = scaleMargin - scaleLabelStart.getPaint().measureText(label1) / 2;
		scaleLabelStart.setX(offsetX1);
		scaleLabelStart.setText(label1);

		String label2 = formatDistance(maxDistance/3);
		float offsetX2 = (scaleStripWidth / 3) + scaleMargin - scaleLabelOneThird.getPaint().measureText(label2) / 2;
		scaleLabelOneThird.setX(offsetX2);
		scaleLabelOneThird.setText(label2);

		String label3 = formatDistance((maxDistance * 2)/3);
		float offsetX3 = (2 * scaleStripWidth / 3) + scaleMargin - scaleLabelTwoThirds.getPaint().measureText(label3) / 2;
		scaleLabelTwoThirds.setX(offsetX3);
		scaleLabelTwoThirds.setText(label3);

		String label4 = formatDistance(maxDistance);
		float offsetX4 = scaleStripWidth + scaleMargin - scaleLabelStart.getPaint().measureText(label4) / 2;
		scaleLabelEnd.setX(offsetX4);
		scaleLabelEnd.setText(label4);
	}

	private void observeLayout() {
		// The listener is added each time this runs.
		ViewTreeObserver vto = scaleLayout.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new LayoutListener(this));
	}

	@android.support.annotation.UiThread
	final void updateCountText() {
		// Shows the number of distances recorded, one per hotel geometry created.
		countText.setText(String.valueOf(distances.size()));
	}
}
