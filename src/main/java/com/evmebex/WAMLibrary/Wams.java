/*
 * Shows nearby places as AR billboards anchored at their latitude and longitude, with a radar, a
 * distance seek bar with a scale, a search ad and help and calibration dialogs. onCreate copies up
 * to 40 places from the places content provider into parallel lists that share one index with
 * billboardGeometries. loadContents then builds one annotated geometry per place, plus the radar,
 * from the current location. Each location update queues refreshGeometries on the surface view's
 * queue, which rebuilds every billboard and applies the seek bar's distance filter again. Sensor
 * accuracy callbacks drive the calibration dialog, and heading callbacks drive the "hold device
 * up" animation.
 */
package com.EvmeBex.WAMLibrary;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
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
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.EvmeBex.WAMLibrary.Maps.MapsV2;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.search.SearchAdRequest;
import com.google.android.gms.ads.search.SearchAdView;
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

import org.json.JSONObject;

import unnamed.AppLog;
import unnamed.HelpARDialogFragment;
import unnamed.HelpDialogListener;
import unnamed.LayoutDirectionUtils;
import unnamed.NavigationSpinnerAdapter;
import unnamed.PlaceFormatter;
import unnamed.PlacesState;
import unnamed.SearchAdRequestFactory;
import unnamed.SensorCalibrationDialogFragment;

public class Wams extends ARViewActivity implements
        SensorEventListener,
        SensorsComponentAndroid.Callback,
        HelpDialogListener {

    /**
     * Preference key read with a default of true, so help opens on the first AR launch;
     * showFirstLaunchHelp then stores false.
     */
    private static final String FIRST_AR_LAUNCH_KEY = "isFirstARLaunch";
    /**
     * PADDING_DP and MARGIN_DP are density-independent and go through dpToPx, while
     * RADAR_HEIGHT_PX is already in pixels and is used as is.
     */
    private static final int PADDING_DP = 24;
    private static final int RADAR_HEIGHT_PX = 250;
    private static final int MARGIN_DP = 24;
    /**
     * Formats ratings with exactly one fraction digit in the default locale, so a rating of 4 is
     * drawn as "4.0", or "4,0" in locales that use a decimal comma.
     */
    private NumberFormat numberFormat;
    private SeekBar distanceSeekBar;
    private RelativeLayout radarHelpLayout;
    TextView radarCountText;
    LinearLayout scaleBarLayout;
    RelativeLayout scaleLabelContainer;
    private LayoutInflater layoutInflater;
    private Handler handler;
    private RequestQueue requestQueue;
    private SharedPreferences preferences;
    /**
     * Result-count preference, "20" by default; only the value "40" lets loadNextPage request a
     * second page.
     */
    private String numberOfResultsPref;
    ArDataHolder arDataHolder;
    /**
     * True while the hold-up animation is showing. showHoldUpAnimation acts only when it is false,
     * and hideHoldUpAnimation refreshes the geometries only when it is still true, so callers must
     * set it after calling either method.
     */
    boolean isHoldUpVisible;
    private SensorCalibrationDialogFragment calibrationDialog;
    /**
     * Set at the end of loadContents; onHeadingSensorChanged does nothing until then, so the
     * hold-up animation cannot appear before any billboards exist.
     */
    private boolean contentsLoaded;
    private LinearLayout holdUpLayout;
    private ImageView holdUpImage;
    private TextView holdUpText;
    /**
     * When true, loadSearchAd hides the promo text and loads no ad, and getBottomPadding leaves
     * out the ad height.
     */
    private boolean promoCodeEnabled;
    private SearchAdView searchAdView;
    private Typeface boldTypeface;
    private Typeface regularTypeface;
    /**
     * Icon shared by every billboard when the category has a single drawable; when null,
     * getBillboardIcon picks an icon for each place from its own types.
     */
    private Bitmap typeIconOverride;
    /**
     * Icon that createBillboardTexture draws when a place has no icon of its own.
     */
    private Bitmap placeholderBitmap;
    private String typeLabel;
    /**
     * Background bitmap for billboards. If it fails to decode, loadContents and
     * addRemainingToRadar create no geometries and no radar.
     */
    private Bitmap billboardTemplate;
    private Bitmap ratingStarBitmap;
    private int titleTextSize;
    private int distanceTextSize;
    private int ratingSpacing;
    private SensorManager sensorManager;
    private Sensor accelerometer;
    private Sensor magnetometer;
    /**
     * Orientation that onHeadingSensorChanged uses to pick its thresholds; it is refreshed in
     * onConfigurationChanged.
     */
    private int orientation;
    private HelpARDialogFragment helpDialog;
    /**
     * Moment onCreate began. The billboards-loaded timing is measured from it, and startHelp uses
     * it as the start of the first-click and hold-up timings.
     */
    private long startTime;
    /**
     * Group that owns the billboard geometries and their annotations. It exists only after
     * loadContents, and updateAnnotationLayout skips its settings while it is null.
     */
    private IAnnotatedGeometriesGroup annotatedGeometries;
    private BillboardAnnotationCallback geometriesCallback;
    private IRadar radar;
    /**
     * One geometry per place, at the same index as the place lists. The size of 40 matches the row
     * limit of the cursor loop in onCreate, and a slot stays null when its geometry could not be
     * created.
     */
    IGeometry[] billboardGeometries = new IGeometry[40];
    /**
     * Read only by updateRadarHelp, at the index of the single rendered billboard.
     */
    IGeometry[] spareGeometries = new IGeometry[40];
    /**
     * Parallel place lists: entry i of each list describes the same place as
     * billboardGeometries[i]. Every add, set or clear must keep them the same length and order.
     */
    List<String> placeNames = new ArrayList<>();
    List<String> placeLatitudes = new ArrayList<>();
    List<String> placeLongitudes = new ArrayList<>();
    /**
     * Rounded distances in meters. loadContents replaces the provider's "displacement" values with
     * distances measured from the current location, and refreshGeometries updates each one in
     * place.
     */
    List<Integer> placeDistances = new ArrayList<>();
    List<String> placeReferences = new ArrayList<>();
    List<String> placeRatings = new ArrayList<>();
    List<String> placeAddresses = new ArrayList<>();
    List<String> placeTypes = new ArrayList<>();
    /**
     * Attribution strings from the launching intent, passed on unchanged to the map and list
     * screens.
     */
    private List<String> htmlAttributions = new ArrayList<>();
    /**
     * Either "mi" or "km" once loadContents has read the preference. While it is still empty,
     * formatDistance takes the kilometer branch.
     */
    private String distanceUnit = "";
    private String placeType = "";
    private Paint textPaint = new Paint();
    /**
     * Multiplies the 18-unit line offset used for second title lines in createBillboardTexture.
     */
    private float displayScale = 1;
    /**
     * Largest distance seen so far. computeMaxDistance only raises it, and it sets the seek bar
     * range and the scale bar's end label.
     */
    private int maxDistance = 0;
    /**
     * loadNextPage runs only once both this flag and velroraStarted are true, meaning the views
     * exist and the geometries have been loaded.
     */
    private boolean activityCreated = false;
    private boolean velroraStarted = false;
    RelativeLayout controlsLayout;
    TextView scaleLabel1;
    TextView scaleLabel2;
    TextView scaleLabel3;
    TextView scaleLabel4;
    String[] categoryNames = new String[3];
    /**
     * Timing start values. Zero means the timer is not running, and each log method resets its
     * value to zero after one report, so each timing is sent at most once.
     */
    private long helpStartTime = 0;
    //Tracking
    private long firstClickStartTime = 0;
    private long holdUpStartTime = 0;
    /**
     * Keeps the calibration dialog from being shown twice and from being dismissed when it is not
     * showing.
     */
    private boolean calibrationDialogShown = false;

    /**
     * Listener for the next-page request. It only logs, and the response body is not read here.
     */
    Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            AppLog.d("Got a response from Autoload.");
        }
    };
    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            AppLog.d("Autoload error");
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startTime = System.currentTimeMillis();

        // Resolves the radar dot asset to test whether the assets were already extracted; when the
        // path is null, everything is extracted so the later lookups of radar.png, bluedot.png and
        // ExamplePOI.obj can find files.
        final String velroraManGeoPath = AssetsManager.getAssetPath("bluedot.png");

        if (velroraManGeoPath == null) {
            try {
                AssetsManager.extractAllAssets(getApplicationContext(), true);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Chooses GPS-based tracking for the AR SDK; the boolean result is only logged.
        boolean result = velroraSDK.setTrackingConfiguration("GPS");
        VelroraDebug.log("Tracking data loaded: " + result);

        layoutInflater = LayoutInflater.from(getApplicationContext());

        //Search Type, Label and Resources
        placeType = getIntent().getStringExtra("type");
        // Must run before setupToolbar, because it sets typeLabel, which the navigation spinner
        // adapter receives.
        resolveTypeResources();
        setupToolbar();

        //Get Orientation
        orientation = getResources().getConfiguration().orientation;

        //Get results
        htmlAttributions = getIntent().getStringArrayListExtra("htmlAttributions");

        // Reads the whole places table. The loop below takes at most 40 rows, the size of the
        // geometry arrays, and reads each column by name, so a renamed column fails here.
        Cursor data = getContentResolver().query(BaseActivity.PLACES_CONTENT_URI, null, null, null, null);
        data.moveToFirst();

        data.moveToFirst();
        while (!data.isAfterLast() && data.getPosition() < 40) {
            String name = data.getString(data.getColumnIndex("name"));
            String latitude = data.getString(data.getColumnIndex("latitude"));
            String longitude = data.getString(data.getColumnIndex("longitude"));
            String placeReference = data.getString(data.getColumnIndex("ref_id"));
            String rating = data.getString(data.getColumnIndex("rating"));
            String address = data.getString(data.getColumnIndex("short_address"));
            String types = data.getString(data.getColumnIndex("types"));
            // Initial distance from the provider. loadContents clears these values and measures
            // them again from the device location before any billboard is built.
            int distance = data.getInt(data.getColumnIndex("displacement"));
            placeNames.add(name);
            placeLatitudes.add(latitude);
            placeLongitudes.add(longitude);
            placeReferences.add(placeReference);
            placeRatings.add(rating);
            placeAddresses.add(address);
            placeTypes.add(types);
            placeDistances.add(distance);
            data.moveToNext();
        }

        data.close();

        numberFormat = NumberFormat.getNumberInstance(Locale.getDefault());
        numberFormat.setMinimumFractionDigits(1);
        numberFormat.setMaximumFractionDigits(1);
        boldTypeface = Typeface.createFromAsset(getAssets(), "Roboto-Medium.ttf");
        regularTypeface = Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf");
        // Billboard template and rating star are decoded from extracted asset files named by
        // string resources; decodeFile yields null if a file cannot be read.
        billboardTemplate = BitmapFactory.decodeFile(AssetsManager.getAssetPath(this, getResources().getString(R.string.billboard_template_asset)));
        ratingStarBitmap = BitmapFactory.decodeFile(AssetsManager.getAssetPath(this, getResources().getString(R.string.rating_star_asset)));
        titleTextSize = getResources().getInteger(R.integer.title_text_size);
        distanceTextSize = getResources().getInteger(R.integer.distance_text_size);
        ratingSpacing = getResources().getInteger(R.integer.rating_spacing);
        // Reads a fraction resource with base and parent base of 1, so the stored value is used
        // unscaled.
        displayScale = getResources().getFraction(R.fraction.display_scale, 1, 1);
        placeholderBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_business_white_24dp);

        //Set the type image resource
        int typeImageResource = resolveTypeResources();
        if (typeImageResource != -1) {
            typeIconOverride = BitmapFactory.decodeResource(getResources(), typeImageResource);
        }

        // Shared Volley queue; requests added with this activity as their tag are cancelled in
        // onStop.
        requestQueue = RequestQueueProvider.getInstance(getApplicationContext()).getRequestQueue();
        handler = new Handler();
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Default of "20" results, which makes loadNextPage do nothing unless the user chose "40".
        numberOfResultsPref = preferences.getString("prefNumberOfResults", "20");
        promoCodeEnabled = preferences.getBoolean("prefPromoCode", false);

        activityCreated = true;
        holdUpLayout = (LinearLayout) guiView.findViewById(R.id.holdUpLayout);
        holdUpImage = (ImageView) guiView.findViewById(R.id.holdUpImage);
        holdUpText = (TextView) guiView.findViewById(R.id.hold_up_text);
        ImageView backAR = (ImageView) guiView.findViewById(R.id.back_ar);
        backAR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Wams.this.onBackPressed();
            }
        });
        controlsLayout = (RelativeLayout) guiView.findViewById(R.id.arControls);
        radarHelpLayout = (RelativeLayout) guiView.findViewById(R.id.radarLayout);
        radarCountText = (TextView) guiView.findViewById(R.id.radar_count);
        scaleBarLayout = (LinearLayout) guiView.findViewById(R.id.scaleBar);
        scaleLabelContainer = (RelativeLayout) guiView.findViewById(R.id.scaleLabel);
        distanceSeekBar = (SeekBar) guiView.findViewById(R.id.distance_seekbar);
        // maxDistance is still 0 at this point, so the bar starts empty; computeMaxDistance sets
        // the real range once distances are known.
        distanceSeekBar.setMax(maxDistance);
        distanceSeekBar.setProgress(maxDistance);
        distanceSeekBar.incrementProgressBy(10);
        distanceSeekBar.setOnSeekBarChangeListener(seekBarListener);

        //Get Orientation Sensors
        sensorManager = (SensorManager) this.getSystemService(SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        // Runs after the views are bound, since the help dialog may open right away on a first
        // launch.
        showFirstLaunchHelp();
        logThreadInfo("onCreate");
    }

    /**
     * Shows help only while the stored flag is true or absent, then stores false with apply, so
     * later launches skip it.
     */
    private void showFirstLaunchHelp() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (prefs.getBoolean(FIRST_AR_LAUNCH_KEY, true)) {
            startHelp();
            prefs.edit().putBoolean(FIRST_AR_LAUNCH_KEY, false).apply();
        }
    }

    /**
     * Called again from onConfigurationChanged so the toolbar and spinner are rebuilt for the new
     * configuration.
     */
    private void setupToolbar() {
        Toolbar arToolbar = (Toolbar) guiView.findViewById(R.id.arToolbar);
        arToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        setSupportActionBar(arToolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.d(false);
        }

        // Spinner positions: 0 keeps this AR screen, 1 opens the map and 2 opens the list. The
        // selection is set to 0 so a selection callback for 0 changes nothing.
        categoryNames = getResources().getStringArray(R.array.maps_category);
        Spinner spinner = (Spinner) guiView.findViewById(R.id.maps_spinner);
        spinner.setAdapter(new NavigationSpinnerAdapter(this, R.layout.spinner_item, categoryNames, 0, typeLabel));
        spinner.setSelection(0);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                switch (i) {
                    case 0:
                        break;
                    case 1:
                        openMap();
                        break;
                    case 2:
                        openList();
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Requests the second page of results only when the views and geometries are ready, the user
     * chose 40 results, a non-empty page token exists and exactly 20 places (a full first page)
     * were loaded.
     */
    void loadNextPage() {
        if (activityCreated && velroraStarted) {
            if (numberOfResultsPref.contentEquals("40")) {
                if (PlacesState.nextPageToken != null && !PlacesState.nextPageToken.contentEquals("") && placeNames.size() == 20) {

                    // Appends the stored page token to the original places request URL; the
                    // request is tagged with this activity so onStop can cancel it.
                    String URL = PlacesState.placesRequestUrl + "&pagetoken=" + PlacesState.nextPageToken;
                    JsonObjectRequest
                            request = new JsonObjectRequest(Request.Method.GET, URL, null, responseListener, errorListener);
                    request.setTag(this);
                    requestQueue.add(request);
                }
            }
        }
    }

    /**
     * Builds geometries for places from index 20 onward and adds them to the radar. It relies on
     * loadContents having created the radar and on placeDistances holding exactly 20 entries, so
     * the appended distances line up with their places.
     */
    final void addRemainingToRadar() {
        if (billboardTemplate != null) {
            loadGeometries(20);
            updateGeometryPositions(sensors.getLocation());

            for (int i = 20; i < placeNames.size(); i++) {
                if (billboardGeometries[i] != null) {
                    radar.add(billboardGeometries[i]);
                }
            }
        }
    }

    /**
     * Stops the accelerometer and magnetometer listeners and the SDK's sensor callbacks, then
     * hides the hold-up animation. isHoldUpVisible is reset afterwards so the next heading
     * callback can show the animation again.
     */
    @Override
    protected void onPause() {
        sensorManager.unregisterListener(this, accelerometer);
        sensorManager.unregisterListener(this, magnetometer);
        super.onPause();
        if (sensors != null) {
            sensors.registerCallback(null);
            sensors.pause();
        }
        hideHoldUpAnimation();
        isHoldUpVisible = false;
    }

    /**
     * Records AR as the last screen viewed and registers again everything onPause released.
     * onSensorChanged is empty, so these registrations serve the accuracy callbacks that drive the
     * calibration dialog.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //Set Last Screen
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("prefsLastView", "prefsLastViewAR");
        editor.apply();

        if (sensors != null) {
            sensors.registerCallback(this);
            sensors.resume();
        }
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_GAME);
    }

    /**
     * Detaches the callback from the geometry group before deleting it, so the group never keeps a
     * callback that has been freed; the ad view is also destroyed.
     */
    @Override
    public void onDestroy() {
        if (annotatedGeometries != null) {
            annotatedGeometries.registerCallback(null);
        }

        if (geometriesCallback != null) {
            geometriesCallback.delete();
            geometriesCallback = null;
        }

        if (searchAdView != null) {
            searchAdView.destroy();
        }

        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels any pending next-page request, which carries this activity as its tag.
        requestQueue.cancelAll(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Replaces the default exit transition with a cross-fade.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * On each non-null location, resets the geometry positions and, once the first billboard
     * exists, queues a full rebuild on the surface view's event queue. Before loadContents has
     * produced geometries, only the positions are updated.
     */
    @Override
    public void onLocationSensorChanged(LLACoordinate location) {
        if (location != null) {
            updateGeometryPositions(location);
            if (billboardGeometries[0] != null) {
                if (surfaceView != null) {
                    surfaceView.queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            refreshGeometries();
                        }
                    });
                }

            }
        }
    }

    /**
     * Rebuilds every billboard. For each place it removes the old geometry from the radar, unloads
     * its annotation and geometry, measures the distance again, then creates a new annotation and
     * geometry and adds them to the radar. It then hides billboards farther away than the seek bar
     * value.
     */
    final void refreshGeometries() {
        int progressValue;
        for (int i = 0; i < placeNames.size(); i++) {
            if (billboardGeometries[i] != null) {
                radar.remove(billboardGeometries[i]);
                velroraSDK.unloadGeometry(annotatedGeometries.getAnnotationForGeometry(billboardGeometries[i]));
                annotatedGeometries.removeGeometry(billboardGeometries[i]);
                velroraSDK.unloadGeometry(billboardGeometries[i]);
            }
            // Place coordinate with zero altitude and accuracy, so billboards are anchored at
            // ground level.
            LLACoordinate coordinate = new LLACoordinate(Double.parseDouble(placeLatitudes.get(i)), Double.parseDouble(placeLongitudes.get(i)), 0.0, 0.0);
            double distance = sensors.getLocation().distanceTo(coordinate);
            // Rounds to whole meters before the int cast, so 1234.6 m is stored as 1235.
            distance = Math.round(distance);
            // Setting at i replaces the distance in place and keeps placeDistances
            // aligned with the other lists.
            placeDistances.set(i, (int) distance);
            String formattedDistance = formatDistance((int) distance);

            Bitmap typeIcon = getBillboardIcon(i);

            BillboardAnnotation info = new BillboardAnnotation(this, i, placeNames.get(i),
                    placeReferences.get(i),
                    formattedDistance,
                    placeRatings.get(i),
                    typeIcon);

            billboardGeometries[i] = createGeometry(coordinate);
            annotatedGeometries.addGeometry(billboardGeometries[i], info);

            radar.add(billboardGeometries[i]);
        }

        // Applies the same rule as seekBarListener. With progress 500, a place at 730 m is hidden
        // and one at 500 m stays visible.
        progressValue = distanceSeekBar.getProgress();
        for (int i = 0; i < placeDistances.size(); i++) {
            if (placeDistances.get(i) > progressValue) {
                if (billboardGeometries[i] != null) {
                    billboardGeometries[i].setVisible(false);
                }
            } else {
                if (billboardGeometries[i] != null) {
                    billboardGeometries[i].setVisible(true);
                }
            }
        }
    }

    /**
     * Chooses miles or kilometers from distanceUnit and passes the unit's string resources to
     * PlaceFormatter; any value other than "mi" uses kilometers.
     */
    private String formatDistance(int meters) {
        String distance;
        if (distanceUnit.contentEquals("mi")) {
            distance = PlaceFormatter.formatMiles(meters, getString(R.string.mile_zero), getString(R.string.miles_one));
        } else {
            distance = PlaceFormatter.formatKilometers(meters, getString(R.string.meters_one), getString(R.string.kilometers_one));
        }
        return distance;
    }

    /**
     * Opens the map screen with the same attributions and category, then logs which spinner item
     * was picked.
     */
    public void openMap() {
        Intent startMapOnSwitch = new Intent(this, MapsV2.class);
        startMapOnSwitch.putStringArrayListExtra("htmlAttributions", (ArrayList) htmlAttributions);
        startMapOnSwitch.putExtra("type", placeType);
        startActivity(startMapOnSwitch);

        //Log spinner selection
        trackEvent("AR Navigation Spinner", "map", placeType);
    }

    /**
     * Opens the list screen with the same attributions and category, then logs the spinner choice.
     */
    public void openList() {
        Intent startListOnSwitch = new Intent(this, PlacesList.class);
        startListOnSwitch.putStringArrayListExtra("htmlAttributions", (ArrayList) htmlAttributions);
        startListOnSwitch.putExtra("type", placeType);
        startActivity(startListOnSwitch);

        //Log spinner selection
        trackEvent("AR Navigation Spinner", "list", placeType);
    }

    @Override
    protected int getGUILayout() {
        return R.layout.velrora_ar_view;
    }

    @Override
    protected IVelroraSDKCallback getVelroraSDKCallbackHandler() {
        // No SDK callback handler is supplied.
        return null;
    }

    /**
     * Builds the AR scene: rendering and clipping limits, the annotation group and its layout, the
     * distance unit, one geometry per place and the radar. It then enables paging and schedules
     * the ad and next-page work.
     */
    @Override
    protected void loadContents() {
        velroraSDK.setLLAObjectRenderingLimits(5, 200);
        velroraSDK.setRendererClippingPlaneLimits(10, 220000);

        // The group must exist, and its callback must be registered, before loadGeometries adds
        // geometries with annotations to it.
        annotatedGeometries = velroraSDK.createAnnotatedGeometriesGroup();
        annotatedGeometries.setDefaultConnectingLineColor(0, 0, 0, 0);
        updateAnnotationLayout();
        geometriesCallback = new BillboardAnnotationCallback(this);
        annotatedGeometries.registerCallback(geometriesCallback);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String distanceUnitPref = prefs.getString("prefDistanceUnit", getString(R.string.distance_unit_default));
        // Any stored unit value that contains the miles resource value selects miles; every other
        // value selects kilometers.
        if (distanceUnitPref.contains(getString(R.string.miles_value))) {
            distanceUnit = "mi";
        } else {
            distanceUnit = "km";
        }

        if (billboardTemplate != null) {
            // Clears the provider distances so that loadGeometries(0) appends a fresh distance for
            // each place in index order, keeping placeDistances aligned with the other lists.
            placeDistances.clear();
            loadGeometries(0);
            updateGeometryPositions(sensors.getLocation());
            // Radar anchored to the top-left of the screen and offset down by a resource value;
            // picking is enabled so radar taps reach onGeometryTouched.
            radar = velroraSDK.createRadar();
            radar.setBackgroundTexture(AssetsManager.getAssetPath("radar.png"));
            radar.setObjectsDefaultTexture(AssetsManager.getAssetPath("bluedot.png"));
            radar.setRelativeToScreen(IGeometry.ANCHOR_TL);
            radar.setTranslation(new Vector3d(7, getResources().getInteger(R.integer.radar_top_padding), 0), true);
            radar.setScale(0.8f);
            radar.setObjectsScale(0.4f);
            radar.setVisible(true);
            radar.setPickingEnabled(true);

            // Adds only the places whose geometry was created; null slots come from a missing
            // model asset.
            for (int i = 0; i < placeNames.size(); i++) {
                if (billboardGeometries[i] != null) {
                    radar.add(billboardGeometries[i]);
                }
            }
        }
        // Marks the scene as ready, which loadNextPage requires in addition to activityCreated.
        velroraStarted = true;

        // loadSearchAd changes views, so it is posted to the UI thread; logThreadInfo below
        // records which thread loadContents ran on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadSearchAd();
            }
        });
        // The handler was created in onCreate on the main thread, so loadNextPage runs there after
        // 2000 ms.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadNextPage();
            }
        }, 2000);

        contentsLoaded = true;

        // Elapsed time from the start of onCreate until all billboards were built, logged and
        // reported as a timing.
        long billboardsLoadedTime = System.currentTimeMillis() - startTime;
        AppLog.d("billboardsLoadedTime: " + billboardsLoadedTime);
        //Log billboardsLoadedTime
        trackTiming("AR",
                "Billboards Loaded",
                "",
                billboardsLoadedTime);

        logThreadInfo("loadContents");
    }

    /**
     * Creates a geometry and annotation for each place from index start onward and appends its
     * distance to placeDistances. Callers must make sure placeDistances holds exactly start
     * entries first, or distances will be paired with the wrong places.
     */
    private void loadGeometries(int start) {
        for (int i = start; i < placeNames.size(); i++) {
            Bitmap typeIcon = getBillboardIcon(i);
            LLACoordinate coordinate = new LLACoordinate(Double.parseDouble(placeLatitudes.get(i)), Double.parseDouble(placeLongitudes.get(i)), 0.0, 0.0);
            // Distance from the current location to the place, rounded before it is stored and
            // formatted.
            Double distance = sensors.getLocation().distanceTo(coordinate);
            placeDistances.add((int) Math.round(distance));
            String formattedDistance = formatDistance((int) Math.round(distance));

            BillboardAnnotation info = new BillboardAnnotation(this, i, placeNames.get(i),
                    placeReferences.get(i),
                    formattedDistance,
                    placeRatings.get(i),
                    typeIcon);

            billboardGeometries[i] = createGeometry(coordinate);
            annotatedGeometries.addGeometry(billboardGeometries[i], info);
        }
        // Runs after all distances are appended so the seek bar and scale cover the farthest
        // place.
        computeMaxDistance();
    }

    /**
     * Raises maxDistance to the largest stored distance and moves the seek bar to that maximum, so
     * every billboard starts visible. It then redraws the scale labels. Places at 120, 480 and 75
     * m give a maximum of 480.
     */
    private void computeMaxDistance() {
        for (int i = 0; i < placeDistances.size(); i++) {
            if (placeDistances.get(i) > maxDistance) {
                maxDistance = placeDistances.get(i);
            }
        }
        if (distanceSeekBar != null) {
            distanceSeekBar.setMax(maxDistance);
            distanceSeekBar.setProgress(maxDistance);
        }
        updateScaleBar();
    }

    /**
     * Loads the shared model asset at the given coordinate at one tenth scale, with LLA limits on.
     * It returns null when the model file cannot be resolved.
     */
    private IGeometry createGeometry(LLACoordinate coordinate) {

        IGeometry geometry = null;
        final String geometryPath = AssetsManager.getAssetPath(getApplicationContext(), "ExamplePOI.obj");

        if (geometryPath != null) {
            geometry = velroraSDK.createGeometry(geometryPath);
            geometry.setTranslationLLA(coordinate);
            geometry.setLLALimitsEnabled(true);
            geometry.setScale(0.1f);
        }
        return geometry;
    }

    /**
     * Counts rendered billboards. With none, it shows the radar help. With exactly one, it shows
     * help only when spareGeometries holds an unrendered geometry at that index, and hides it
     * otherwise. With two or more, it hides help. For example, three rendered billboards hide the
     * help.
     */
    final void updateRadarHelp() {
        int numBillboardsOnScreen = 0;
        int numBillboardsNotOnScreen = 0;
        int indexInScreen = -1;

        for (int i = 0; i < placeNames.size(); i++) {
            if (billboardGeometries[i] != null
                    && billboardGeometries[i].getIsRendered()) {
                numBillboardsOnScreen++;
                indexInScreen = i;
            } else {
                numBillboardsNotOnScreen++;
            }
        }

        AppLog.d("numBillboardsNotOnScreen: " + numBillboardsNotOnScreen);
        AppLog.d("numBillboardsOnScreen: " + numBillboardsOnScreen);
        if (numBillboardsOnScreen == 0) {
            showRadarHelp();
        } else if (numBillboardsOnScreen == 1 && indexInScreen > -1) {
            AppLog.d("numBillboardsInScreen = 1");
            if (spareGeometries[indexInScreen] != null
                    && !spareGeometries[indexInScreen].getIsRendered()) {
                AppLog.d(billboardGeometries[indexInScreen].getName() + " is not rendered");
                showRadarHelp();
            } else {
                AppLog.d(billboardGeometries[indexInScreen].getName() + " is rendered");
                hideRadarHelp();
            }
        } else {
            hideRadarHelp();
        }
    }

    /**
     * Checks visibility first so that repeated calls do not post more UI work; the change itself
     * runs on the UI thread.
     */
    private void showRadarHelp() {
        AppLog.i("showRadarContextualHelp");
        if (radarHelpLayout.getVisibility() != View.VISIBLE) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    radarHelpLayout.bringToFront();
                    radarHelpLayout.setVisibility(View.VISIBLE);
                }
            });
        }
    }
    /**
     * Always posts to the UI thread and then brings the AR controls back in front of the help
     * layout.
     */
    private void hideRadarHelp() {
        AppLog.i("hideRadarContextualHelp");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                radarHelpLayout.setVisibility(View.INVISIBLE);
                controlsLayout.bringToFront();
            }
        });
    }

    /**
     * Queues refreshGeometries on the surface view, the same path that onLocationSensorChanged
     * uses.
     */
    private void refreshOnGlThread() {
        //Move code to right thread
        surfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                refreshGeometries();
            }
        });
    }

    private void logThreadInfo(String methodName) {
        long threadId = Thread.currentThread().getId();
        String threadName = Thread.currentThread().getName();
        AppLog.d("Method Name: " + methodName);
        AppLog.d("threadId: " + threadId);
        AppLog.d("threadName: " + threadName);
    }

    /**
     * Shows the upgrade promo and a search ad only when ads are enabled, the promo view exists and
     * no promo code is set. Any earlier ad view is destroyed and removed before a new one is
     * added, so calls after configuration changes replace the ad instead of stacking views.
     */
    final void loadSearchAd() {
        if (shouldShowAds()) {
            TextView promoText = (TextView) findViewById(R.id.upgrade_promo_ar);
            if (promoText != null) {
                if (promoCodeEnabled) {
                    promoText.setVisibility(View.GONE);
                } else {
                    promoText.setVisibility(View.VISIBLE);
                    promoText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            trackEvent("ar click", "upgrade promo", placeType);
                        }
                    });

                    final FrameLayout searchAdFrameLayout = (FrameLayout) findViewById(R.id.ad_layout_ar);

                    if (searchAdFrameLayout != null) {
                        if (searchAdView != null) {
                            searchAdView.destroy();
                        }
                        searchAdFrameLayout.removeAllViews();

                        int screenWidthInDp = getResources().getConfiguration().screenWidthDp;

                        searchAdView = new SearchAdView(this);
                        // Ad width follows the current screen width less 16 dp, with a height of
                        // 60. A 360 dp wide screen gives a 344 by 60 ad.
                        searchAdView.setAdSize(new AdSize(screenWidthInDp - 16, 60));
                        searchAdView.setAdUnitId(getString(R.string.admob_search_ad_unit_id));
                        searchAdFrameLayout.addView(searchAdView);

                        String typeLabelTrimmed;
                        // The keyword is the category label for searches and the ad keyword for
                        // other categories, with the raw category as the fallback when it is null.
                        if (placeType.contentEquals("search")) {
                            typeLabelTrimmed = typeLabel;
                        } else {
                            typeLabelTrimmed = getAdKeyword(placeType);
                        }
                        if (typeLabelTrimmed == null) {
                            typeLabelTrimmed = placeType;
                        }

                        SearchAdRequest searchAdRequest = SearchAdRequestFactory.create(this, typeLabelTrimmed);

                        searchAdView.loadAd(searchAdRequest);
                        searchAdView.setAdListener(new AdListener() {
                            @Override
                            public void onAdLoaded() {
                                super.onAdLoaded();
                                // The frame becomes visible only after an ad loads and is removed
                                // from the layout on failure, so no empty space is left.
                                searchAdFrameLayout.setVisibility(View.VISIBLE);
                                AppLog.d("Search Ad Loaded");
                            }

                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                                super.onAdFailedToLoad(errorCode);
                                searchAdFrameLayout.setVisibility(View.GONE);
                                AppLog.d("Search Ad Failed To Load");
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * After a rotation or other change, this rebuilds the toolbar, reloads the ad for the new
     * width, recomputes the billboard limits for the new screen, shows the help dialog again and
     * repositions the scale labels once layout finishes. It then stores the orientation used by
     * the heading thresholds.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setupToolbar();
        loadSearchAd();
        updateAnnotationLayout();
        recreateHelpDialog();
        listenForScaleBarLayout();
        orientation = newConfig.orientation;
    }

    /**
     * Gives the annotation group a row count derived from screen height and a total derived from
     * rows times columns, plus the bottom padding. Nothing is applied before loadContents creates
     * the group.
     */
    private void updateAnnotationLayout() {
        int maxRows = computeBillboardCount();
        int maxBillboards = computeMaxBillboards(maxRows);
        if (annotatedGeometries != null) {
            annotatedGeometries.setMaximumNumberOfAnnotatedGeometries(maxBillboards);
            annotatedGeometries.setMaximumNumberOfAnnotationRows(maxRows);
            annotatedGeometries.setBottomPadding(getBottomPadding());
        }
    }

    /**
     * Subtracts the top margin, toolbar, radar, bottom padding and a banner's height from the
     * screen height, then divides by the billboard height. For example, 1920 - 72 - 168 - 250 - 72
     * - 150 = 1208, and 1208 / 300 gives 4 rows; the integer division drops the remainder.
     */
    private int computeBillboardCount() {
        int billboardCount = 0;
        int heightPixels = getResources().getDisplayMetrics().heightPixels;

        int topPadding = dpToPx(MARGIN_DP);

        int toolbarHeight = getToolbarHeight();

        int radarHeight = RADAR_HEIGHT_PX;

        int bottomPadding = dpToPx(PADDING_DP);

        final int adNoStrip = AdSize.SMART_BANNER.getHeightInPixels(this);

        int billboardHeight = getResources().getInteger(R.integer.billboard_template_height);

        int remainingHeight = heightPixels - topPadding - toolbarHeight - radarHeight - bottomPadding - adNoStrip;
        // Sum of the subtracted parts; used only in the log below.
        int occupiedHeight = topPadding + toolbarHeight + radarHeight + bottomPadding + adNoStrip;

        billboardCount = remainingHeight / billboardHeight;
        AppLog.d("Ad: " + adNoStrip);
        AppLog.d("bottom padding: " + bottomPadding);
        AppLog.d("Radar: " + radarHeight);
        AppLog.d("Toolbar: " + toolbarHeight);
        AppLog.d("Height pixels: " + heightPixels);
        AppLog.d("Billboard height: " + billboardHeight);
        AppLog.d("Occupied height: " + occupiedHeight);
        AppLog.d("Num billboards: " + billboardCount);
        return billboardCount;
    }

    /**
     * Uses the theme's action bar size when the attribute resolves and falls back to a dimension
     * resource when it does not.
     */
    private int getToolbarHeight() {
        int toolbarHeight = 0;
        TypedValue tv = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            toolbarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        } else {
            toolbarHeight = getDefaultToolbarHeight();
        }
        return toolbarHeight;
    }

    private int getDefaultToolbarHeight() {
        int toolbarHeight = getResources().getDimensionPixelSize(R.dimen.default_toolbar_height);
        return toolbarHeight;
    }

    /**
     * Columns are the screen width divided by the billboard width, rounded down. Multiplying by
     * the row count gives the cap: for example, 1080 / 400 = 2 columns, and 2 times 4 rows allows
     * 8 billboards.
     */
    private int computeMaxBillboards(int billboardCount) {
        int maxBillboards = 0;
        int widthPixels = getResources().getDisplayMetrics().widthPixels;
        int billboardWidth = getResources().getInteger(R.integer.billboard_template_width);
        int numBillboardColumns = widthPixels / billboardWidth;
        maxBillboards = numBillboardColumns * billboardCount;
        AppLog.d("Width pixels: " + widthPixels);
        AppLog.d("Billboard width: " + billboardWidth);
        AppLog.d("numBillboardColumns: " + numBillboardColumns);
        return maxBillboards;
    }

    /**
     * Adds the banner height to the standard padding only for one specific package name and only
     * while no promo code is set. For example, a 150 px banner plus 72 px of padding gives 222.
     */
    private int getBottomPadding() {
        int bottomPadding = 0;
        if (getPackageName().contentEquals("com.example.placesviewer.free") && !promoCodeEnabled) {
            int adNoStrip = AdSize.SMART_BANNER.getHeightInPixels(this);
            bottomPadding = adNoStrip + dpToPx(PADDING_DP);
        } else {
            bottomPadding = dpToPx(PADDING_DP);
        }
        return bottomPadding;
    }

    /**
     * Draws a billboard bitmap from the template, containing the icon, a title on one or two
     * lines, the type label and an optional rating, and saves it as a PNG in the cache directory.
     * It returns that path, or null if any step fails.
     */
    private String createBillboardTexture(String placeName,
                                          String typeLabel,
                                          String placeRating,
                                          Bitmap billboardIconBitmap,
                                          String billboardJpgPath) {
        String billboardOutputPath = null;
        try {
            // Slashes in the title are drawn as hyphens, and RTL titles are prepared by
            // PlaceFormatter before they are measured.
            if (placeName.contains("/")) {
                placeName = placeName.replaceAll("/", "-");
            }
            placeName = PlaceFormatter.isRtlText(placeName)
                    ? PlaceFormatter.prepareRtlText(placeName) : placeName;

            // Keeps only the last 250 characters of the file name, so a 260-character name becomes
            // its substring from index 10.
            if (billboardJpgPath.length() > 250) {
                int shortLength = billboardJpgPath.length() - 250;
                billboardJpgPath = billboardJpgPath.substring(shortLength);
            }

            billboardOutputPath = getCacheDir() + "/" + billboardJpgPath + ".png";

            if (billboardIconBitmap == null) {
                billboardIconBitmap = placeholderBitmap;
            }

            // Draws on a mutable ARGB copy so the shared template itself stays unchanged.
            Bitmap resultOutputBitmap = billboardTemplate.copy(Bitmap.Config.ARGB_8888, true);

            // create a new canvas
            Canvas resultOutputCanvas = new Canvas(resultOutputBitmap);

            textPaint.setColor(Color.WHITE);
            textPaint.setTextSize(titleTextSize);
            textPaint.setTypeface(boldTypeface);
            textPaint.setTextAlign(Paint.Align.LEFT);

            // Get the bounding box for the text
            Rect textBounds = new Rect();
            textPaint.getTextBounds(placeName, 0, placeName.length(), textBounds);

            // Text starts after the icon width plus 8% of the bitmap width. The usable line width
            // leaves 15% of the width and the icon width free. For a 400 px bitmap with a 48 px
            // icon, textX is 80 and maxTextEndX is 292.
            float billboardTextPadding = 0.08f;
            float textOffset = billboardIconBitmap.getWidth();
            float underline = textOffset + resultOutputBitmap.getWidth() * billboardTextPadding;
            float textX = underline;
            // textBounds.top is negative (above the baseline), so subtracting it puts the top of
            // the glyphs at 26% of the bitmap height.
            float textY = resultOutputBitmap.getHeight() * 0.26f - textBounds.top;
            float imageX = resultOutputBitmap.getWidth() * 0.05f;
            float imageY = resultOutputBitmap.getHeight() * 0.2f;
            int maxTextEndX = (int) (resultOutputBitmap.getWidth() - resultOutputBitmap.getWidth() * 0.15f - textOffset);

            // Move the title up when it does not fit on one line
            if (textBounds.right > maxTextEndX) {
                if (PlaceFormatter.isRtlText(placeName)) {
                    textY = resultOutputBitmap.getHeight() * 0.1f - textBounds.top + 18 * displayScale;
                } else {
                    textY = resultOutputBitmap.getHeight() * 0.1f - textBounds.top;
                }
            }

            resultOutputCanvas.drawBitmap(billboardIconBitmap, imageX, imageY, null);

            String[] words = placeName.trim().split(" "); //trim because trailing whitespace counts as one word

            float wordWidth = 0;
            float textLengthAdded = 0;
            Rect wordBound = new Rect();
            // Adds each word's width, plus a space between words, and draws words on the first
            // line while the total fits. At the first word that overflows, the rest of the title
            // goes to a second line and the loop ends by setting i to words.length.
            for (int i = 0; i < words.length; i++) {
                textPaint.getTextBounds(words[i], 0, words[i].length(), wordBound);
                textLengthAdded += wordBound.right;
                if ((i + 1) < words.length) {
                    textLengthAdded += textPaint.measureText(" ");
                }
                if (textLengthAdded <= maxTextEndX) {
                    resultOutputCanvas.drawText(words[i] + " ", textX + wordWidth, textY, textPaint);
                    wordWidth = textLengthAdded;
                } else {
                    if (i > 0) {
                        // Finds where the last fitting word starts, then takes the text after the
                        // next space. For "Big Blue Cafe Downtown" with "Cafe" overflowing, start1
                        // is 4, end1 is 8 and the second line becomes "Cafe Downtown".
                        String remainderName = placeName.trim();

                        //remove line 1
                        int start1 = remainderName.indexOf(words[i - 1]);
                        int end1 = placeName.trim().indexOf(" ", start1 + 1);
                        remainderName = placeName.trim().substring(end1 + 1);
                        if (PlaceFormatter.isRtlText(placeName)) {
                            textY = textY - 18 * displayScale;
                            remainderName = PlaceFormatter.prepareRtlText(remainderName);
                        } else {
                            textY = textY + 18 * displayScale;
                        }
                        // breakText counts how many characters fit in maxTextEndX. If the text is
                        // cut, the line is broken again 20 px shorter so that "..." fits after it.
                        int chars = textPaint.breakText(remainderName, true, (int) (maxTextEndX), null);

                        if (chars < remainderName.length()) {
                            int charsMinusEllipses = 20;
                            int chars1 = textPaint.breakText(remainderName, true, (int) (maxTextEndX) - charsMinusEllipses, null);
                            String placeNameEllipses = remainderName.substring(0, chars1) + "...";
                            resultOutputCanvas.drawText(placeNameEllipses, textX, textY, textPaint);
                        } else {
                            resultOutputCanvas.drawText(remainderName.substring(0, chars), textX, textY, textPaint);
                        }
                    } else {
                        // When even the first word does not fit, the whole title is drawn as a
                        // single line at 42% of the height, shortened with "..." if needed.
                        String placeNamePartial = placeName.trim().substring(0);
                        textY = resultOutputBitmap.getHeight() * 0.42f;
                        int chars = textPaint.breakText(placeNamePartial, true, (int) maxTextEndX, null);
                        if (chars < placeNamePartial.length()) {
                            int charsMinusEllipses = 20;
                            int chars1 = textPaint.breakText(placeNamePartial, true, (int) maxTextEndX - charsMinusEllipses, null);
                            placeNamePartial = placeNamePartial.substring(0, chars1) + "...";
                            resultOutputCanvas.drawText(placeNamePartial, textX, textY, textPaint);
                        } else {
                            resultOutputCanvas.drawText(placeNamePartial.substring(0, chars), textX, textY, textPaint);
                        }
                    }
                    textLengthAdded = 0;
                    wordWidth = 0;
                    i = words.length;
                }
            }

            // The type label is right-aligned at 95% of the width, on a baseline at 90% of the
            // height, in the smaller regular font.
            textY = resultOutputBitmap.getHeight() * 0.90f;
            textX = resultOutputBitmap.getWidth() * (0.95f);
            textPaint.setTextSize(distanceTextSize);
            textPaint.setTypeface(regularTypeface);
            textPaint.setTextAlign(Paint.Align.RIGHT);

            resultOutputCanvas.drawText(typeLabel, textX, textY, textPaint);

            // A rating is drawn only when it is non-empty. It is parsed as a double, formatted
            // with one decimal and placed at one twentieth of the width (integer division, so 410
            // px gives 20). The star follows the text width plus ratingSpacing, raised by the text
            // height.
            if (!(placeRating == null) && !placeRating.contentEquals("")) {
                Double ratingDouble = Double.parseDouble(placeRating);
                float ratingY = resultOutputBitmap.getHeight() * 0.90f;
                float ratingX = resultOutputBitmap.getWidth() / 20;
                String ratingFormatted = numberFormat.format(ratingDouble);
                textPaint.setTextAlign(Paint.Align.LEFT);
                resultOutputCanvas.drawText(ratingFormatted, ratingX, ratingY, textPaint);
                // Get the bounding box for the text
                Rect ratingText = new Rect();
                textPaint.getTextBounds(ratingFormatted, 0, ratingFormatted.length(), ratingText);
                float ratingStarX = ratingX + ratingText.width() + ratingSpacing;
                float ratingStarY = ratingY - ratingText.height();

                resultOutputCanvas.drawBitmap(ratingStarBitmap, ratingStarX, ratingStarY, null);
            }

            try {
                FileOutputStream resultOutputStream2;
                // If the PNG cannot be written, the path is set to null and the copied bitmap is
                // recycled.
                resultOutputStream2 = new FileOutputStream(billboardOutputPath);
                resultOutputBitmap.compress(Bitmap.CompressFormat.PNG, 100, resultOutputStream2);
            } catch (Exception e) {
                System.out.println("Failed to save texture file");
                e.printStackTrace();
                billboardOutputPath = null;
                resultOutputBitmap.recycle();
            }

        } catch (Exception e) {
            e.printStackTrace();
            billboardOutputPath = null;
        }
        return billboardOutputPath;
    }

    /**
     * Sets each existing geometry's LLA translation again from the stored latitude and longitude
     * strings; the location argument does not change the result.
     */
    private void updateGeometryPositions(LLACoordinate location) {
        for (int i = 0; i < placeNames.size(); i++) {
            if (billboardGeometries[i] != null) {
                billboardGeometries[i].setTranslationLLA(new LLACoordinate(Double.parseDouble(placeLatitudes.get(i)), Double.parseDouble(placeLongitudes.get(i)), 0.0, 0.0));
            }
        }
    }

    /**
     * Taps on the radar toggle the radar help; taps on any other geometry are treated as a
     * billboard tap.
     */
    @Override
    protected void onGeometryTouched(IGeometry geometry) {
        if (geometry.getType() == EGEOMETRY_TYPE.EGEOMETRY_TYPE_RADAR) {
            onRadarClick();
        } else {
            onBillboardClick(geometry);
        }
    }

    /**
     * Toggles the radar help. Hiding it also queues a full geometry refresh, and every tap is
     * logged as an event.
     */
    private void onRadarClick() {
        logThreadInfo("onRadarClick");
        if (radarHelpLayout.getVisibility() == View.VISIBLE) {
            radarHelpLayout.setVisibility(View.INVISIBLE);
            refreshOnGlThread();
        } else {
            radarHelpLayout.setVisibility(View.VISIBLE);
            radarHelpLayout.bringToFront();
        }

        //Log radar click
        trackEvent("ar click",
                "radar",
                "seekbar toggle");

    }

    /**
     * Finds the place whose reference id equals the touched geometry's name and opens its details
     * screen. A touch with no matching reference does nothing.
     */
    private void onBillboardClick(IGeometry identifiedGeometry) {
        int selectedPlace = placeReferences.indexOf(identifiedGeometry.getName());
        if (selectedPlace != -1) {
            Intent viewPlacePage = new Intent(this, PlaceDetails.class);
            Bundle placeBundle = new Bundle();
            placeBundle.putString("place_name", placeNames.get(selectedPlace));
            placeBundle.putString("reference", placeReferences.get(selectedPlace));
            placeBundle.putInt("place_distance", placeDistances.get(selectedPlace));
            placeBundle.putString("type", placeType);
            // The from_screen value 1 tells the details screen that it was opened from AR.
            placeBundle.putInt("from_screen", 1);
            placeBundle.putString("latitude", placeLatitudes.get(selectedPlace));
            placeBundle.putString("longitude", placeLongitudes.get(selectedPlace));
            viewPlacePage.putExtra("bundle", placeBundle);
            startActivity(viewPlacePage);

            //Log ar item clicked
            trackEvent("ar click",
                    "billboard - " + placeType,
                    placeNames.get(selectedPlace));

            // The first-click timing runs only when startHelp started it, and it is reported once
            // because it is reset to 0.
            if (firstClickStartTime > 0) {
                long firstBillboardClickTime = System.currentTimeMillis() - firstClickStartTime;
                AppLog.d("firstBillboardClickTime: " + firstBillboardClickTime);
                //Log firstBillboardClickTime
                trackTiming("AR",
                        "First Billboard Click",
                        "",
                        firstBillboardClickTime);
                firstClickStartTime = 0;
            }
        }
    }

    @Override
    public void onGravitySensorChanged(float[] floats) {

    }

    /**
     * Nothing happens until the holdUpImage view is bound and contentsLoaded is true. In portrait,
     * |floats[1]| below 64 shows the animation; for example, -30 shows it and -80 hides it. In
     * landscape it needs |floats[2]| below 75 and |floats[1]| below 90. Other orientations change
     * nothing.
     */
    @Override
    public void onHeadingSensorChanged(float[] floats) {
        //Show "hold device up" graphic
        if (holdUpImage != null && contentsLoaded) {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (Math.abs(floats[1]) < 64) {
                    showHoldUpAnimation();
                    isHoldUpVisible = true;
                } else {
                    hideHoldUpAnimation();
                    isHoldUpVisible = false;
                }
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (Math.abs(floats[2]) < 75 && Math.abs(floats[1]) < 90) {
                    showHoldUpAnimation();
                    isHoldUpVisible = true;
                } else {
                    hideHoldUpAnimation();
                    isHoldUpVisible = false;
                }
            }
        }
    }

    /**
     * Makes the views visible only if they were invisible and starts the frame animation; radar
     * help is hidden so the two never show together. The method does nothing while isHoldUpVisible
     * is true.
     */
    private void showHoldUpAnimation() {
        if (!isHoldUpVisible) {
            if (holdUpImage.getVisibility() == View.INVISIBLE) {
                holdUpImage.setVisibility(View.VISIBLE);
                holdUpText.setVisibility(View.VISIBLE);
                holdUpLayout.setVisibility(View.VISIBLE);
            }
            ((AnimationDrawable) holdUpImage.getDrawable()).start();
            hideRadarHelp();
        }
    }

    /**
     * Always hides the animation views and reports the hold-up timing. A refresh is queued only
     * when the animation was showing, which works because callers clear isHoldUpVisible only after
     * this call.
     */
    private void hideHoldUpAnimation() {
        holdUpImage.setVisibility(View.INVISIBLE);
        holdUpText.setVisibility(View.INVISIBLE);
        holdUpLayout.setVisibility(View.INVISIBLE);
        logHoldUpTime();

        if (isHoldUpVisible) {
            refreshOnGlThread();
        }
    }

    /**
     * Reports how long the activity ran until the animation was first dismissed, measured from
     * startTime as set by startHelp, then resets so the timing is reported only once.
     */
    private void logHoldUpTime() {
        if (holdUpStartTime > 0) {
            long holdUpAnimationDisplayTime = System.currentTimeMillis() - holdUpStartTime;
            AppLog.d("holdUpAnimationDisplayTime: " + holdUpAnimationDisplayTime);
            trackTiming("AR",
                    "Hold Device Up Animation",
                    "",
                    holdUpAnimationDisplayTime);
            holdUpStartTime = 0;
        }
    }

    /**
     * Sets typeLabel for the current category and returns that category's drawable id. Broad
     * categories such as health, finance or travel, and "search", set only the label and return
     * -1. An unknown category leaves typeLabel unchanged and returns -1.
     */
    private int resolveTypeResources() {
        int result = -1;

        if (placeType.contentEquals(PlacesState.health)) {
            typeLabel = getResources().getString(2131230919);
        } else if (placeType.contentEquals(PlacesState.dentist)) {
            result = 2130837602;
            typeLabel = getResources().getString(2131231076);
        } else if (placeType.contentEquals(PlacesState.hospital)) {
            result = 2130837582;
            typeLabel = getResources().getString(2131230794);
        } else if (placeType.contentEquals(PlacesState.pharmacy)) {
            result = 2130837585;
            typeLabel = getResources().getString(2131230897);
        } else if (placeType.contentEquals(PlacesState.car_services)) {
            typeLabel = getResources().getString(2131231007);
        } else if (placeType.contentEquals(PlacesState.car_repair)) {
            result = 2130837581;
            typeLabel = getResources().getString(2131230793);
        } else if (placeType.contentEquals(PlacesState.car_wash)) {
            result = 2130837580;
            typeLabel = getResources().getString(2131230791);
        } else if (placeType.contentEquals(PlacesState.finance)) {
            typeLabel = getResources().getString(2131230925);
        } else if (placeType.contentEquals(PlacesState.atm)) {
            result = 2130837597;
            typeLabel = getResources().getString(2131231010);
        } else if (placeType.contentEquals(PlacesState.bank)) {
            result = 2130837598;
            typeLabel = getResources().getString(2131231011);
        } else if (placeType.contentEquals(PlacesState.insurance_agency)) {
            result = 2130837579;
            typeLabel = getResources().getString(2131230790);
        } else if (placeType.contentEquals(PlacesState.finance_other)) {
            result = 2130837599;
            typeLabel = getResources().getString(2131231031);
        } else if (placeType.contentEquals(PlacesState.managed_category)) {
            typeLabel = getResources().getString(2131230944);
            result = 2130837590;
        } else if (placeType.contentEquals(PlacesState.managed_type)) {
            typeLabel = getResources().getString(2131230945);
            result = 2130837590;
        } else if (placeType.contentEquals(PlacesState.entertainment)) {
            typeLabel = getResources().getString(2131231009);
        } else if (placeType.contentEquals(PlacesState.art_gallery)) {
            result = 2130837606;
            typeLabel = getResources().getString(2131231103);
        } else if (placeType.contentEquals(PlacesState.museum)) {
            result = 2130837584;
            typeLabel = getResources().getString(2131230800);
        } else if (placeType.contentEquals(PlacesState.movie_theater)) {
            result = 2130837608;
            typeLabel = getResources().getString(2131231109);
        } else if (placeType.contentEquals(PlacesState.amusement_park)) {
            result = 2130837610;
            typeLabel = getResources().getString(2131231117);
        } else if (placeType.contentEquals(PlacesState.aquarium)) {
            result = 2130837578;
            typeLabel = getResources().getString(2131230781);
        } else if (placeType.contentEquals(PlacesState.repair)) {
            typeLabel = getResources().getString(2131230958);
        } else if (placeType.contentEquals(PlacesState.electrician)) {
            result = 2130837589;
            typeLabel = getResources().getString(2131230917);
        } else if (placeType.contentEquals(PlacesState.moving_company)) {
            result = 2130837588;
            typeLabel = getResources().getString(2131230913);
        } else if (placeType.contentEquals(PlacesState.locksmith)) {
            result = 2130837593;
            typeLabel = getResources().getString(2131230974);
        } else if (placeType.contentEquals(PlacesState.roofing_contractor)) {
            result = 2130837600;
            typeLabel = getResources().getString(2131231037);
        } else if (placeType.contentEquals(PlacesState.plumber)) {
            result = 2130837592;
            typeLabel = getResources().getString(2131230957);
        } else if (placeType.contentEquals(PlacesState.general_contractor)) {
            result = 2130837605;
            typeLabel = getResources().getString(2131231095);
        } else if (placeType.contentEquals(PlacesState.managed_category_alt)) {
            typeLabel = getResources().getString(2131231102);
            result = 2130837594;
        } else if (placeType.contentEquals(PlacesState.managed_type_alt)) {
            typeLabel = getResources().getString(2131230989);
            result = 2130837594;
        } else if (placeType.contentEquals(PlacesState.travel)) {
            typeLabel = getResources().getString(2131231090);
        } else if (placeType.contentEquals(PlacesState.lodging)) {
            result = 2130837595;
            typeLabel = getResources().getString(2131231091);
        } else if (placeType.contentEquals(PlacesState.train_station)) {
            result = 2130837591;
            typeLabel = getResources().getString(2131230955);
        } else if (placeType.contentEquals(PlacesState.bus_station)) {
            result = 2130837587;
            typeLabel = getResources().getString(2131230908);
        } else if (placeType.contentEquals(PlacesState.subway_station)) {
            result = 2130837583;
            typeLabel = getResources().getString(2131230798);
        } else if (placeType.contentEquals(PlacesState.taxi)) {
            result = 2130837604;
            typeLabel = getResources().getString(2131231089);
        } else if (placeType.contentEquals(PlacesState.services)) {
            typeLabel = getResources().getString(2131231047);
        } else if (placeType.contentEquals(PlacesState.spa)) {
            result = 2130837586;
            typeLabel = getResources().getString(2131230904);
        } else if (placeType.contentEquals(PlacesState.meal_delivery)) {
            result = 2130837596;
            typeLabel = getResources().getString(2131231008);
        } else if (placeType.contentEquals(PlacesState.gas_station)) {
            result = 2130837607;
            typeLabel = getResources().getString(2131231107);
        } else if (placeType.contentEquals(PlacesState.parking)) {
            result = 2130837609;
            typeLabel = getResources().getString(2131231111);
        } else if (placeType.contentEquals("search")) {
            typeLabel = PlacesState.searchAdType;
        }

        return result;
    }

    /**
     * Uses the category-wide icon when one exists; otherwise the icon is chosen from the types
     * string of the place at this index.
     */
    private Bitmap getBillboardIcon(int placeCount) {
        if (typeIconOverride == null) {
            return getIconForType(placeTypes.get(placeCount));
        } else {
            return typeIconOverride;
        }
    }

    // Icon of the listed type that appears first in the place's types
    private Bitmap getIconForType(String placeTypes) {
        Bitmap billboardIconDrawable;

        // A null types string yields no icon, so createBillboardTexture falls back to
        // placeholderBitmap.
        if (placeTypes == null) {
            billboardIconDrawable = null;
        } else {
            // The parameter placeTypes is this place's type string, lowercased before substring
            // matching, while the field placeType is the selected category that picks which
            // candidate list applies.
            placeTypes = placeTypes.toLowerCase();

            if (placeType.contentEquals(PlacesState.health)) {
                // In each category block, the type array and drawable array are parallel: the
                // matched index selects the drawable at the same position, so entries must be
                // added or removed in both arrays together.
                String[] healthTypes = {PlacesState.dentist,
                        PlacesState.hospital,
                        PlacesState.pharmacy};
                int[] healthDrawables = {2130837602, 2130837582, 2130837585};
                int match = indexOfFirstMatch(placeTypes, healthTypes);
                if (match != -1) {
                    return BitmapFactory.decodeResource(getResources(), healthDrawables[match]);
                }
            } else if (placeType.contentEquals(PlacesState.car_services)) {
                String[] carServicesTypes = {PlacesState.car_repair,
                        PlacesState.car_wash};
                int[] carServiceDrawables = {2130837581, 2130837580};
                int match = indexOfFirstMatch(placeTypes, carServicesTypes);
                if (match != -1) {
                    return BitmapFactory.decodeResource(getResources(), carServiceDrawables[match]);
                }
            } else if (placeType.contentEquals(PlacesState.finance)) {
                String[] financeTypes = {PlacesState.atm,
                        PlacesState.bank,
                        PlacesState.insurance_agency,
                        PlacesState.finance_other};
                int[] financeDrawables = {2130837597, 2130837598, 2130837579, 2130837599};
                int match = indexOfFirstMatch(placeTypes, financeTypes);
                if (match != -1) {
                    return BitmapFactory.decodeResource(getResources(), financeDrawables[match]);
                }
            } else if (placeType.contentEquals(PlacesState.entertainment)) {
                String[] entertainmentTypes = {PlacesState.art_gallery,
                        PlacesState.museum,
                        PlacesState.movie_theater,
                        PlacesState.amusement_park,
                        PlacesState.aquarium};
                int[] entertainmentDrawables = {2130837606, 2130837584, 2130837608, 2130837610, 2130837578};
                int match = indexOfFirstMatch(placeTypes, entertainmentTypes);
                if (match != -1) {
                    return BitmapFactory.decodeResource(getResources(), entertainmentDrawables[match]);
                }
            } else if (placeType.contentEquals(PlacesState.repair)) {
                String[] repairTypes = {PlacesState.electrician,
                        PlacesState.moving_company,
                        PlacesState.locksmith,
                        PlacesState.roofing_contractor,
                        PlacesState.plumber,
                        PlacesState.general_contractor};
                int[] repairDrawables = {2130837589, 2130837588, 2130837593, 2130837600, 2130837592, 2130837605};
                int match = indexOfFirstMatch(placeTypes, repairTypes);
                if (match != -1) {
                    return BitmapFactory.decodeResource(getResources(), repairDrawables[match]);
                }
            } else if (placeType.contentEquals(PlacesState.travel)) {
                String[] travelTypes = {PlacesState.lodging,
                        PlacesState.train_station,
                        PlacesState.bus_station,
                        PlacesState.subway_station,
                        PlacesState.taxi};
                int[] travelDrawables = {2130837595, 2130837591, 2130837587, 2130837583, 2130837604};
                int match = indexOfFirstMatch(placeTypes, travelTypes);
                if (match != -1) {
                    return BitmapFactory.decodeResource(getResources(), travelDrawables[match]);
                }
            } else if (placeType.contentEquals(PlacesState.services)) {
                String[] servicesTypes = {PlacesState.spa,
                        PlacesState.meal_delivery,
                        PlacesState.gas_station,
                        PlacesState.parking,
                        PlacesState.services_other};
                int[] servicesDrawables = {2130837586, 2130837596, 2130837607, 2130837609, 2130837601};
                int match = indexOfFirstMatch(placeTypes, servicesTypes);
                if (match != -1) {
                    return BitmapFactory.decodeResource(getResources(), servicesDrawables[match]);
                }
            } else if (placeType.contentEquals(PlacesState.all)) {
                // The "all" list holds 33 types and allDrawables holds 33 ids in the same order.
                // Categories not listed here, and places with no matching type, fall through to a
                // null icon.
                String[] allTypes = {PlacesState.dentist,
                        PlacesState.hospital,
                        PlacesState.pharmacy,
                        PlacesState.car_repair,
                        PlacesState.car_wash,
                        PlacesState.atm,
                        PlacesState.bank,
                        PlacesState.insurance_agency,
                        PlacesState.finance_other,
                        PlacesState.managed_type,
                        PlacesState.art_gallery,
                        PlacesState.museum,
                        PlacesState.movie_theater,
                        PlacesState.amusement_park,
                        PlacesState.aquarium,
                        PlacesState.electrician,
                        PlacesState.moving_company,
                        PlacesState.locksmith,
                        PlacesState.roofing_contractor,
                        PlacesState.plumber,
                        PlacesState.general_contractor,
                        PlacesState.managed_type_alt,
                        PlacesState.lodging,
                        PlacesState.train_station,
                        PlacesState.bus_station,
                        PlacesState.subway_station,
                        PlacesState.taxi,
                        PlacesState.spa,
                        PlacesState.meal_delivery,
                        PlacesState.gas_station,
                        PlacesState.parking,
                        PlacesState.services_other,
                        PlacesState.all};
                int[] allDrawables = {2130837602, 2130837582, 2130837585, 2130837581, 2130837580, 2130837597,
                        2130837598, 2130837579, 2130837599, 2130837590, 2130837606, 2130837584, 2130837608,
                        2130837610, 2130837578, 2130837589, 2130837588, 2130837593, 2130837600, 2130837592,
                        2130837605, 2130837594, 2130837595, 2130837591, 2130837587, 2130837583, 2130837604,
                        2130837586, 2130837596, 2130837607, 2130837609, 2130837601, 2130837603};
                int match = indexOfFirstMatch(placeTypes, allTypes);
                if (match != -1) {
                    return BitmapFactory.decodeResource(getResources(), allDrawables[match]);
                }
            }
            billboardIconDrawable = null;
        }
        return billboardIconDrawable;
    }

    /**
     * Returns the index of the candidate that appears earliest in matchString, or -1 if none
     * appears. Positions of missing candidates become 1000 so they are skipped. With "bank,atm"
     * and candidates {atm, bank}, positions are 5 and 0, so index 1 (bank) wins. Equal positions
     * favor the later candidate because of the <= test.
     */
    private int indexOfFirstMatch(String matchString, String[] matchStrings) {
        int tempMin = 0;
        int[] i = new int[matchStrings.length];
        for (int x = 0; x < matchStrings.length; x++) {
            i[x] = matchString.indexOf(matchStrings[x]);
            if (i[x] == -1) {
                i[x] = 1000;
            }
        }
        tempMin = i[0];
        int goodMin = -1;

        // Loop to find the minimum, skipping types that were not found
        for (int x = 0; x < i.length; x++) {
            if (i[x] <= tempMin && i[x] != 1000) {
                tempMin = i[x];
                goodMin = x;
            }
        }
        return goodMin;
    }

    /**
     * For the magnetometer, accuracy at LOW or below (including unreliable) shows the calibration
     * dialog once. Accuracy above MEDIUM, meaning HIGH, dismisses it. MEDIUM leaves it as it is.
     * Each accuracy change on either sensor is also logged with the sensor's vendor, name and
     * version.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        if (sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            if (accuracy <= SensorManager.SENSOR_STATUS_ACCURACY_LOW) {
                ensureCalibrationDialog();
                if (calibrationDialog != null && !calibrationDialogShown) {
                    calibrationDialog.show(getSupportFragmentManager(), "sensorCalibrationDialogFragment");
                    calibrationDialogShown = true;
                    trackEvent("Sensor Calibration AR",
                            "dialog shown",
                            "");
                }
            }
        }

        //Dialog is dismissed automatically once accuracy is high
        if (sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            if (accuracy > SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM) {
                if (calibrationDialog != null && calibrationDialogShown) {
                    calibrationDialog.dismiss();
                    calibrationDialogShown = false;
                    trackEvent("Sensor Calibration AR",
                            "dialog dismissed automatically",
                            "");
                }
            }
        }

        String formattedAccuracyValue = "";
        if (sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            formattedAccuracyValue = "Accelerometer: " + String.valueOf(accuracy);
        } else if (sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            formattedAccuracyValue = "Magnetometer: " + String.valueOf(accuracy);
        }

        trackEvent("Sensor Calibration AR", "m" + sensor.getVendor() + " n" + sensor.getName() + " v" + sensor.getVersion(),
                formattedAccuracyValue);
    }

    /**
     * Creates the dialog lazily and reuses it, so calibrationDialogShown always refers to the same
     * fragment.
     */
    private void ensureCalibrationDialog() {
        if (calibrationDialog == null) {
            calibrationDialog = new SensorCalibrationDialogFragment();
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

    }

    /**
     * Opens help and starts three timings: help visibility from now, and first billboard click and
     * hold-up dismissal from the activity's start time.
     */
    private void startHelp() {
        showHelpFragment();
        helpStartTime = System.currentTimeMillis();
        firstClickStartTime = startTime;
        holdUpStartTime = startTime;
    }

    /**
     * Opens help without starting any timing.
     */
    final void openHelp() {
        showHelpFragment();
    }

    /**
     * The dialog is created once and shown only when it is not already added, so repeated calls
     * never add a second copy.
     */
    private void showHelpFragment() {
        if (helpDialog == null) {
            helpDialog = new HelpARDialogFragment();
        }
        if (!helpDialog.isAdded()) {
            helpDialog.show(getSupportFragmentManager(), "helpARDialogFragment");
        }
    }

    /**
     * After a configuration change, a visible help dialog is dismissed and shown again in the new
     * configuration.
     */
    private void recreateHelpDialog() {
        if (helpDialog != null && helpDialog.isVisible()) {
            helpDialog.dismiss();
            helpDialog.show(getSupportFragmentManager(), "helpARDialogFragment");
        }
    }

    /**
     * Logs the help action and reports how long help was open, once.
     */
    @Override
    public void onHelpDialogAction(String s) {
        trackEvent("AR Help",
                "AR", s);
        logHelpTime();
    }

    private void logHelpTime() {
        //Track On Help Time, "helpVisible"
        if (helpStartTime > 0) {
            long onHelpTime = System.currentTimeMillis() - helpStartTime;
            AppLog.d("On Help Time: " + onHelpTime);
            trackTiming("AR",
                    "Help Visible",
                    "",
                    onHelpTime);
            helpStartTime = 0;
        }
    }

    /**
     * Reads the scale bar's current drawn width (zero before its first layout) and builds the
     * labels on the UI thread, because this runs from loadContents through computeMaxDistance.
     */
    final void updateScaleBar() {
        Rect rectangle = new Rect();
        scaleBarLayout.getDrawingRect(rectangle);

        AppLog.d("Width: " + rectangle.width());

        final float shotsWidth = rectangle.width();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                createScaleLabels(shotsWidth);
            }
        });
    }

    /**
     * Inflates four scale labels into the label container, keeps references to their text views
     * for positionScaleLabels and then positions them against the given width. Each call adds four
     * more views to the container.
     */
    @android.support.annotation.ak
    private void createScaleLabels(float shotsWidth) {
        View scaleLabel1View = layoutInflater.inflate(R.layout.map_scale, scaleLabelContainer, false);
        scaleLabel1 = ((TextView) scaleLabel1View.findViewById(R.id.scale_label));
        scaleLabel1.setGravity(Gravity.CENTER);
        scaleLabelContainer.addView(scaleLabel1View);

        View scaleLabel2View = layoutInflater.inflate(R.layout.map_scale, scaleLabelContainer, false);
        scaleLabel2 = ((TextView) scaleLabel2View.findViewById(R.id.scale_label));
        scaleLabel2.setGravity(Gravity.CENTER);
        scaleLabelContainer.addView(scaleLabel2View);

        View scaleLabel3View = layoutInflater.inflate(R.layout.map_scale, scaleLabelContainer, false);
        scaleLabel3 = ((TextView) scaleLabel3View.findViewById(R.id.scale_label));
        scaleLabel3.setGravity(Gravity.CENTER);
        scaleLabelContainer.addView(scaleLabel3View);

        View scaleLabel4View = layoutInflater.inflate(R.layout.map_scale, scaleLabelContainer, false);
        scaleLabel4 = ((TextView) scaleLabel4View.findViewById(R.id.scale_label));
        scaleLabel4.setGravity(Gravity.CENTER);
        scaleLabelContainer.addView(scaleLabel4View);

        positionScaleLabels(shotsWidth);
    }

    /**
     * Centers labels for 0, one third, two thirds and the full maxDistance over the matching
     * points of the bar, shifted by the scale margin. With a 600 px bar, a 20 px margin and 900 m,
     * the second label reads 300 m and is centered at x = 220. Integer division turns 1000 m into
     * 333 for the second label. In RTL layouts every x is negated.
     */
    @android.support.annotation.ak
    private void positionScaleLabels(float shotsWidth) {

        int scaleMargin = getResources().getDimensionPixelSize(R.dimen.scale_margin);
        AppLog.d("scaleMargin: " + scaleMargin);

        String distance1 = formatDistance(0);
        float distance1Length = scaleLabel1.getPaint().measureText(distance1);
        float x1 = (scaleMargin - distance1Length / 2);

        String distance2 = formatDistance(maxDistance / 3);
        float distance2Length = scaleLabel2.getPaint().measureText(distance2);
        float x2 = shotsWidth / 3 + scaleMargin - distance2Length / 2;

        String distance3 = formatDistance(maxDistance * 2 / 3);
        float distance3Length = scaleLabel3.getPaint().measureText(distance3);
        float x3 = shotsWidth * 2 / 3 + scaleMargin - distance3Length / 2;

        String distance4 = formatDistance(maxDistance);
        float distance4Length = (float) scaleLabel1.getPaint().measureText(distance4);
        float x4 = shotsWidth + scaleMargin - distance4Length / 2;

        if (LayoutDirectionUtils.isRtl(scaleLabelContainer)) {
            x1 = -x1;
            x2 = -x2;
            x3 = -x3;
            x4 = -x4;
        }

        scaleLabel1.setX(x1);
        scaleLabel1.setText(distance1);

        scaleLabel2.setX(x2);
        scaleLabel2.setText(distance2);

        scaleLabel3.setX(x3);
        scaleLabel3.setText(distance3);

        scaleLabel4.setX(x4);
        scaleLabel4.setText(distance4);

        AppLog.d("x1: " + x1);
        AppLog.d("x2: " + x2);
        AppLog.d("x3: " + x3);
        AppLog.d("x4: " + x4);
        AppLog.d("distance1: " + distance1);
        AppLog.d("distance2: " + distance2);
        AppLog.d("distance3: " + distance3);
        AppLog.d("distance4: " + distance4);
        AppLog.d("distance1Length: " + distance1Length);
        AppLog.d("distance2Length: " + distance2Length);
        AppLog.d("distance3Length: " + distance3Length);
        AppLog.d("distance4Length: " + distance4Length);
    }

    /**
     * Repositions the labels once the next layout pass gives the scale bar its real width. The
     * listener removes itself first, so it fires only once per call.
     */
    private void listenForScaleBarLayout() {
        scaleBarLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                scaleBarLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                positionScaleLabels(scaleBarLayout.getWidth());
            }
        });
    }

    /**
     * Shows billboards at or under the selected distance and hides farther ones. Places without a
     * geometry are skipped.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            for (int i = 0; i < placeDistances.size(); i++) {
                if (placeDistances.get(i) > progress) {
                    if (billboardGeometries[i] != null) {
                        billboardGeometries[i].setVisible(false);
                    }
                } else {
                    if (billboardGeometries[i] != null) {
                        billboardGeometries[i].setVisible(true);
                    }
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * Shows how many places have a distance stored, which matches the number of places loaded into
     * the scene.
     */
    @android.support.annotation.ak
    final void updateRadarCount() {
        radarCountText.setText(String.valueOf(placeDistances.size()));
    }
}
