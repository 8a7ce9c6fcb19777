/*
 * Shows a list of nearby places, read from a content provider or restored from saved state, and
 * keeps each row's distance and compass direction up to date. onCreateView fills a set of parallel
 * lists indexed by place position, formats ratings, addresses and types, wraps each row in a
 * PlaceItem for PlacesAdapter, and adds an attributions footer when there are attributions.
 * Accelerometer and magnetometer readings, adjusted by the geomagnetic declination at the current
 * location, become per-place relative bearings in the bearings array, and that sensor path
 * refreshes the adapter at most once every 500 ms. Fused location updates recompute every distance
 * and rebuild the adapter's items. loadNextPage queues a tagged JSON request for the next result
 * page, and onStop passes that same tag to the queue.
 */
package com.EvmeBex.WAMLibrary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.EvmeBex.WAMLibrary.Application.WamLibraryApplication;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Vector;

import org.json.JSONObject;

import unnamed.PlaceFormatter;
import unnamed.PlacesErrorListener;
import unnamed.PlacesResponseListener;
import unnamed.PlacesState;
import unnamed.qr;

/**
 * Acts as its own sensor listener, Play Services connection callback and location listener, so the
 * registrations in onCreateView, onResume and onConnected all hand this fragment to those
 * services.
 */
public class PlacesListFragment extends ListFragment implements
        SensorEventListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Simple class name, set on every next-page request so that onStop can pass the same value to
     * the request queue.
     */
    private final String tag = this.getClass().getSimpleName();
    /**
     * Host activity cast in onAttach; it receives the tapped place in onListItemClick.
     */
    private PlaceSelectionListener listener;

    /**
     * Parallel lists: index i in each list describes the same place and matches the PlaceItem
     * position, so any insert or removal has to touch all of them together.
     */
    ArrayList<String> placeNames = new ArrayList<>();
    ArrayList<String> latitudes = new ArrayList<>();
    ArrayList<String> longitudes = new ArrayList<>();
    ArrayList<String> placeTypes= new ArrayList<>();
    ArrayList<String> localisedTypes = new ArrayList<>();
    ArrayList<String> referenceIds = new ArrayList<>();
    ArrayList<String> ratings = new ArrayList<>();
    ArrayList<String> shortAddresses = new ArrayList<>();
    private ArrayList<String> htmlAttributions = new ArrayList<>();
    /**
     * Distance per place, first from the cursor's displacement column and, after a location fix,
     * the rounded metre result of Location.distanceBetween; formatDistance turns each one into row
     * text.
     */
    ArrayList<Integer> distances = new ArrayList<>();
    boolean loading = false;
    /**
     * Place coordinates as Location objects, built once from latitudes and longitudes in
     * onCreateView and read in this class only for bearings.
     */
    ArrayList<Location> locations = new ArrayList<>();
    /**
     * Appended as pagetoken to the next-page URL; it starts at PlacesState.DEFAULT_PAGE_TOKEN
     * unless it is restored from saved state.
     */
    String nextPageToken;
    private Vector<PlaceItem> placeItems;
    Activity activity;
    private View rootView;
    int flagValue;

    private PlaceItem currentItem;
    /**
     * Together with lastUpdateTime, throttles adapter refreshes caused by sensor events to one per
     * 500 ms.
     */
    private long currentTime;
    private long lastUpdateTime;

    private qr requestQueue;
    private LayoutInflater layoutInflater;
    PlacesAdapter placesAdapter;
    ListView listView;
    private TextView attributionsFooter;
    View footerView;
    private View attributionsView;
    private int playServicesStatus;
    private GeomagneticField geomagneticField;
    private Location currentLocation;
    private SensorManager sensorManager;
    private Sensor accelerometer, magnetometer;
    /**
     * Surface rotation of the default display, refreshed on configuration changes and used to
     * shift bearings to match the screen.
     */
    private int displayRotation;
    private WindowManager windowManager;
    /**
     * Working buffers for SensorManager: the latest raw readings (3 values each), the rotation and
     * inclination matrices (9 each) and the three orientation angles.
     */
    private float[] accelerometerValues, magnetometerValues, rotationMatrix, inclinationMatrix,
            orientationAngles;
    private float bearing, relativeBearing;
    private double azimuthDegrees;
    private boolean rotationValid;
    /**
     * Screen-relative bearing in degrees for each place index, written in onSensorChanged.
     */
    float[] bearings = new float[60];


    private GoogleApiClient locationClient;

    /**
     * Both handlers receive this fragment, and loadNextPage attaches them to every next-page
     * request.
     */
    PlacesResponseListener<JSONObject> responseListener = new PlacesResponseHandler(this);
    PlacesErrorListener errorListener = new PlacesErrorHandler(this);
    /**
     * Either "mi" or "km", chosen once in onCreateView from preferences; it decides which
     * PlaceFormatter distance method formatDistance calls.
     */
    private String distanceUnitValue;
    /**
     * Default-locale formatter fixed at one fraction digit, so in an English locale 3.14159 shows
     * as 3.1 and 2 shows as 2.0.
     */
    NumberFormat numberFormat;
    /**
     * Becomes true only when the attributions footer is added to the list.
     */
    boolean hasAttributions;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (PlaceSelectionListener)getActivity();
        } catch (ClassCastException e) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        activity = getActivity();
        Intent intent = activity.getIntent();

        // The location client is built only when this status equals ConnectionResult.SUCCESS;
        // onResume tests the same status and onPause null-checks the client.
        playServicesStatus = com.google.android.gms.common.f.a(activity);
        if(playServicesStatus == ConnectionResult.SUCCESS) {
            locationClient = new GoogleApiClient.Builder(getActivity())
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) this)
                    .addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener) this)
                    .build();
        }

        rootView = inflater.inflate(
                R.layout.places_list_frag, container, false);
        listView = (ListView) rootView.findViewById(android.R.id.list);

        // Reads every cached place row, appending each column value to its parallel list within
        // the same iteration so the indices stay aligned.
        Cursor c = activity.getContentResolver().query(BaseActivity.PLACES_URI, null, null,
                null, null);

        // moveToFirst returns false on an empty cursor, which skips the do-while so no row is read
        // when there is none.
        if (c.moveToFirst())
        do {
            String name = c.getString(
                    c.getColumnIndex("name"));

            String latitude = c.getString(
                    c.getColumnIndex("latitude"));

            String longitude = c.getString(
                    c.getColumnIndex("longitude"));

            String ref_id = c.getString(
                    c.getColumnIndex("ref_id"));

            String rating = c.getString(
                    c.getColumnIndex("rating"));

            String address = c.getString(
                    c.getColumnIndex("short_address"));

            String type = c.getString(
                    c.getColumnIndex("types"));

            String localised = c.getString(
                    c.getColumnIndex("localised_types"));

            int distance = c.getInt(c.getColumnIndex("displacement"));

            placeNames.add(name);
            latitudes.add(latitude);
            longitudes.add(longitude);
            referenceIds.add(ref_id);
            ratings.add(rating);
            shortAddresses.add(address);
            placeTypes.add(type);
            localisedTypes.add(localised);
            distances.add(distance);
        }while (c.moveToNext());

        c.close();

        // On recreation the saved lists replace the ones just read from the cursor, so the
        // restored order and page token take effect. On first creation the attributions come from
        // the launching intent and paging starts at the default token.
        if (savedInstanceState != null) {
            placeNames = savedInstanceState.getStringArrayList("place_name");
            placeTypes = savedInstanceState.getStringArrayList("place_type");
            localisedTypes = savedInstanceState.getStringArrayList("place_localised_type");
            latitudes = savedInstanceState.getStringArrayList("latitude");
            longitudes = savedInstanceState.getStringArrayList("longitude");
            distances = savedInstanceState.getIntegerArrayList("distance");
            referenceIds = savedInstanceState.getStringArrayList("reference_ids");
            ratings = savedInstanceState.getStringArrayList("ratings");
            shortAddresses = savedInstanceState.getStringArrayList("shortAddressList");
            htmlAttributions = savedInstanceState.getStringArrayList("htmlAttributions");
            nextPageToken = savedInstanceState.getString("nextpagetoken");
        } else {
            htmlAttributions = intent.getStringArrayListExtra("htmlAttributions");
            nextPageToken = PlacesState.DEFAULT_PAGE_TOKEN;
        }

        // Default sensors are looked up once here; onResume and onPause register and unregister
        // these same instances.
        sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        displayRotation = getDisplayRotation();

        accelerometerValues = new float[3];
        magnetometerValues = new float[3];
        rotationMatrix = new float[9];
        inclinationMatrix = new float[9];
        orientationAngles = new float[3];

        // The declination model is built once, from the location known at creation time. If there
        // is no location at that point, geomagneticField stays null and onSensorChanged never
        // computes bearings.
        if (PlacesState.getLocation() != null) {
            currentLocation = new Location(PlacesState.getLocation());
            geomagneticField = new GeomagneticField(Double.valueOf(
                    currentLocation.getLatitude()).floatValue(),
                    Double.valueOf(currentLocation.getLongitude()).floatValue(),
                    Double.valueOf(currentLocation.getAltitude()).floatValue(),
                    System.currentTimeMillis());
        }

        // Builds one Location per place from its string coordinates after saved state has been
        // applied, so the locations index matches the other lists; only the coordinates are set.
        for (int p = 0; p < latitudes.size(); p++) {
            Location placeLocation = new Location("");
            placeLocation.setLatitude(Double.valueOf(latitudes.get(p)));
            placeLocation.setLongitude(Double.valueOf(longitudes.get(p)));
            locations.add(placeLocation);
        }

        // Starts the 500 ms sensor refresh window at creation time.
        lastUpdateTime = System.currentTimeMillis();

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Miles are chosen when the stored unit preference contains the alternative default
        // string, and kilometres otherwise; an unset preference falls back to defaultDistanceUnit.
        if (settings.getString("prefDistanceUnit",
                getString(R.string.defaultDistanceUnit))
                .contains(getString(R.string.defaultDistanceUnitAlternative))) {
            distanceUnitValue = "mi";
        } else {
            distanceUnitValue = "km";
        }

        numberFormat = NumberFormat.getNumberInstance(Locale.getDefault());
        numberFormat.setMinimumFractionDigits(1);
        numberFormat.setMaximumFractionDigits(1);

        String s;
        int i;
        // Normalises ratings in place. An empty rating becomes the "  -  " placeholder, which
        // ratingColor detects by its dash, and a one-character rating such as "4" becomes "4.0";
        // "4.3" is left unchanged.
        for (i = 0; i < ratings.size(); i++) {
            s = ratings.get(i);

            if (s.contentEquals("")) {
                s = "  -  ";
            }

            //Adds .0 to whole-number ratings without decimals
            if (s.length() == 1) {
                s = s + ".0";
            }

            // Inserting at i and then removing i+1 replaces element i without changing the list
            // size, so the loop bound stays correct.
            ratings.add(i, s);
            ratings.remove(i+1);
        }

        // The same in-place replacement, with each address passed through
        // PlaceFormatter.formatAddress and, in the next loop, each type through formatType.
        for (i = 0; i < shortAddresses.size(); i++) {
            s = PlaceFormatter.formatAddress(shortAddresses.get(i));
            shortAddresses.add(i, s);
            shortAddresses.remove(i+1);
        }

        for (i = 0; i < placeTypes.size(); i++) {
            s = PlaceFormatter.formatType(placeTypes.get(i));
            placeTypes.add(i, s);
            placeTypes.remove(i+1);
        }

        layoutInflater = (LayoutInflater)
                getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Builds one PlaceItem per place from its index, name, formatted distance, address and
        // rating; the adapter below shows these.
        placeItems = new Vector<PlaceItem>();

        for (i = 0; i < placeNames.size(); i++) {
            String distance = formatDistance(distances.get(i));
            currentItem = new PlaceItem(this, i, placeNames.get(i), distance, shortAddresses.get(i), ratings.get(i));
            placeItems.add(currentItem);
        }

        // The progress footer is inflated once here and kept in footerView for reuse.
        footerView = layoutInflater.inflate(R.layout.footer_progessbar, container, false);

        attributionsView = layoutInflater.inflate(R.layout.footer_attributions, container, false);
        attributionsFooter = (TextView)attributionsView.findViewById(R.id.attributionsFooter);
        attributionsFooter.setMovementMethod(LinkMovementMethod.getInstance());

        // Joins the attributions with commas: entries A, B and C give "A, B, C", with no comma
        // after the last one. The LinkMovementMethod set above makes links in the HTML clickable.
        for (i = 0; i < htmlAttributions.size(); i++) {
            attributionsFooter.append(Html.fromHtml(htmlAttributions.get(i)));
            if (htmlAttributions.size() > i + 1) {
                attributionsFooter.append(", ");
            }
        }

        // The adapter is given the same placeItems Vector that was built above.
        placesAdapter = new PlacesAdapter
                (this, getActivity(), R.layout.list_item, R.id.placeNameView, placeItems);

        // The attributions footer is added before setAdapter and is not removed here, so its row
        // follows the last place. onListItemClick ignores taps on it because its position is
        // placeNames.size().
        if (htmlAttributions.size() > 0) {
            listView.addFooterView(attributionsView, null, true);
            hasAttributions = true;
        }
        // Adding and removing the progress footer before/after setAdapter keeps later footer additions possible
        listView.addFooterView(footerView, null, true);
        listView.setAdapter(placesAdapter);
        listView.removeFooterView(footerView);
        listView.setTextFilterEnabled(true);

        // Shared queue from RequestQueueProvider, obtained with the application context.
        requestQueue = RequestQueueProvider.getInstance
                (getActivity().getApplicationContext()).getRequestQueue();

        // PlacesScrollListener is given this fragment.
        listView.setOnScrollListener(new PlacesScrollListener(this));

        return rootView;
    }

    /**
     * Volley method 0 is GET. The URL is PlacesState.PLACES_URL with the current nextPageToken
     * appended as pagetoken, and the result goes to responseListener or errorListener. Each
     * request carries tag, the same value that onStop passes to the queue.
     */
    final void loadNextPage() {
        JsonObjectRequest nextPageRequest =
                new JsonObjectRequest(0,
                        PlacesState.PLACES_URL + "&pagetoken="
                                + nextPageToken, null, responseListener, errorListener);
        nextPageRequest.setTag((Object) tag);
        requestQueue.a(nextPageRequest);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList("place_name", placeNames);
        outState.putStringArrayList("place_type", placeTypes);
        outState.putStringArrayList("place_localised_type", localisedTypes);
        outState.putStringArrayList("latitude", latitudes);
        outState.putStringArrayList("longitude", longitudes);
        outState.putIntegerArrayList("distance", distances);
        outState.putStringArrayList("reference_ids", referenceIds);
        outState.putStringArrayList("ratings", ratings);
        outState.putStringArrayList("shortAddressList", shortAddresses);
        outState.putStringArrayList("htmlAttributions", htmlAttributions);
        outState.putString("nextpagetoken", nextPageToken);

    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        if (position >= placeNames.size()) {
            return;
        }
        l.getItemAtPosition(position);
        listener.onPlaceSelected(placeNames.get(position),
                referenceIds.get(position), distances.get(position),
                latitudes.get(position), longitudes.get(position), true);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        displayRotation = getDisplayRotation();
    }

    @Override
    public void onResume() {
        super.onResume();
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_GAME);
        if (playServicesStatus == ConnectionResult.SUCCESS) {
            locationClient.e();
        }
    }

    @Override
    public void onPause() {
        sensorManager.unregisterListener(this, accelerometer);
        sensorManager.unregisterListener(this, magnetometer);
        if (locationClient != null && locationClient.j()) {
            locationClient.g();
        }
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        requestQueue.a(tag);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        String label = "";
        if (sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            label = "Accelerometer: " + accuracy;
        } else if (sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            label = "Magnetometer: " + accuracy;
        }
        String action = "m" + sensor.getVendor() + " n" + sensor.getName() + " v" + sensor.getVersion();
        sendAnalyticsEvent("Sensor Calibration List", action, label);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        switch (event.sensor.getType()) {

            case Sensor.TYPE_ACCELEROMETER:
                for (int x = 0; x < 3; x++) {
                    accelerometerValues[x] = event.values[x];
                }
                break;

            case Sensor.TYPE_MAGNETIC_FIELD:
                for (int x = 0; x < 3; x++) {
                    magnetometerValues[x] = event.values[x];
                }
        }

        // getRotationMatrix returns false when it cannot form a matrix, for example while the
        // accelerometer buffer still holds zeros, and then the rest of the update is skipped.
        rotationValid = SensorManager.getRotationMatrix(rotationMatrix, inclinationMatrix,
                accelerometerValues, magnetometerValues);

        // Follows the shared location on each event, so later fixes change the bearings, while the
        // declination stays the one computed in onCreateView.
        if (PlacesState.getLocation() != null) {
            currentLocation = PlacesState.getLocation();
        }

        if (currentLocation != null && geomagneticField != null && rotationValid) {

            SensorManager.getOrientation(rotationMatrix, orientationAngles);

            // Magnetic azimuth corrected to true north
            azimuthDegrees = Math.toDegrees(orientationAngles[0]);
            azimuthDegrees -= geomagneticField.getDeclination();

            for (int z = 0; z < locations.size(); z++) {

                // bearingTo returns degrees east of true north in the range -180 to 180; adding
                // 360 to negative values maps them into 0 to 360.
                bearing = currentLocation.bearingTo(locations.get(z));

                if (bearing < 0) {
                    bearing += 360;
                }

                relativeBearing = (float) (bearing - azimuthDegrees);

                if (relativeBearing < 0) {
                    relativeBearing = relativeBearing + 360;
                }

                // Compensate for the current screen rotation
                if (displayRotation == 1) {
                    bearings[z] = relativeBearing - 90;
                } else if (displayRotation == 3) {
                    bearings[z] = relativeBearing + 90;
                } else if (displayRotation == 2) {
                    bearings[z] = relativeBearing - 180;
                } else {
                    bearings[z] = relativeBearing;
                }
            }

            // Sensor events arrive much faster than the list needs, so the adapter redraws only
            // when more than 500 ms have passed since the last redraw.
            currentTime = System.currentTimeMillis();
            if (currentTime - lastUpdateTime > 500) {
                placesAdapter.notifyDataSetChanged();
                lastUpdateTime = currentTime;
            }
        }
    }

    /**
     * Reads the default display rotation through the window manager obtained in onCreateView, so
     * it cannot run before that assignment.
     */
    public int getDisplayRotation() {
        return windowManager.getDefaultDisplay().getRotation();
    }

    /**
     * Maps a formatted rating to a color. Text containing a dash, such as the "  -  " placeholder,
     * gives unrated; otherwise the first threshold the value exceeds picks the color. For example,
     * 4.5 gives five_star, 4.4 gives four_plus_star because each test is strictly greater than its
     * threshold, and 0 stays unrated.
     */
    public int ratingColor(String rating) {
        double ratingInt;
        int color;
        if (rating.contains("-")) {
            color = getResources().getColor(R.color.unrated);
        } else {
            ratingInt = Double.parseDouble(rating);
            // Default for values that are not above 0.
            color = getResources().getColor(R.color.unrated);
            if (ratingInt > 4.4) {
                color = getResources().getColor(R.color.five_star);
            } else if (ratingInt > 3.9) {
                color = getResources().getColor(R.color.four_plus_star);
            } else if (ratingInt > 3.4) {
                color = getResources().getColor(R.color.four_minus_star);
            } else if (ratingInt > 2.9) {
                color = getResources().getColor(R.color.three_plus_star);
            } else if (ratingInt > 2.4) {
                color = getResources().getColor(R.color.three_minus_star);
            } else if (ratingInt > 1.9) {
                color = getResources().getColor(R.color.two_plus_star);
            } else if (ratingInt > 1.4) {
                color = getResources().getColor(R.color.two_minus_star);
            } else if (ratingInt > 0) {
                color = getResources().getColor(R.color.one_star);
            }
        }
        return color;
    }

    /**
     * Passes the distance and the two labels for the chosen unit to PlaceFormatter.
     * distanceUnitValue has to be set first, which onCreateView does before any items are built.
     */
    private String formatDistance(int distance) {

        return distanceUnitValue.contentEquals("mi")
                ? PlaceFormatter.formatDistanceMiles(distance,
                getString(R.string.distanceUnitMilesLabel),
                getString(R.string.distanceUnitMilesAlternativeLabel))
                : PlaceFormatter.formatDistanceKm(distance,
                getString(R.string.distanceUnitKilometersLabel),
                getString(R.string.distanceUnitKilometersAlternativeLabel));
    }

    /**
     * Sends one event hit through the default tracker of WamLibraryApplication. It goes through
     * getActivity(), so the fragment has to be attached.
     */
    public void sendAnalyticsEvent(String category, String action, String label){
        ((WamLibraryApplication) getActivity().getApplication())
                .getDefaultTracker()
                .send(new HitBuilders.EventBuilder()
                        .setCategory(category)
                        .setAction(action)
                        .setLabel(label)
                        .build());
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {

        String action = "Connection Failed";
        String label = "List";
        sendAnalyticsEvent("Play Services Error", action, label);
    }

    @Override
    public void onConnected(Bundle bundle) {

        if (locationClient != null && locationClient.j()) {
            LocationRequest mLocationRequest = LocationRequest.a();
            mLocationRequest.a(30000L);
            mLocationRequest.a(10f);
            mLocationRequest.a(100);
            LocationServices.FusedLocationApi.requestLocationUpdates(locationClient, mLocationRequest, this);

        } else if (locationClient != null && !locationClient.j()){
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onLocationChanged(Location newLocation) {
        if (newLocation != null && getActivity() != null) {

            PlacesState.setLocation(newLocation);
            placesAdapter.clear();
            // distances is cleared and refilled in index order, so it stays aligned with
            // placeNames for onListItemClick.
            distances.clear();

            float[] results = new float[3];

            for (int a = 0; a < placeNames.size(); a++) {
                Location.distanceBetween(newLocation.getLatitude(),
                        newLocation.getLongitude(), Double.parseDouble(latitudes.get(a)),
                        Double.parseDouble(longitudes.get(a)), results);
                String distance = formatDistance(Math.round(results[0]));
                distances.add(Math.round(results[0]));

                PlaceItem item = new PlaceItem(this, a, placeNames.get(a),
                        distance, shortAddresses.get(a), ratings.get(a));
                placesAdapter.add(item);
            }
            placesAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns the localised label for a place type key using an exact, case-sensitive match. A
     * null key or an unknown key, for example "Cafe", returns an empty string.
     */
    public String localisedType(String type) {
        if (type != null) {

            if(type.contentEquals("accounting")) {
                return getString(R.string.accBusinessLabel);
            } else if (type.contentEquals("airport")) {
                return getString(R.string.airportLabel);
            } else if (type.contentEquals("amusement_park")) {
                return getString(R.string.amusementParkLabel);
            } else if (type.contentEquals("aquarium")) {
                return getString(R.string.aquariumLabel);
            } else if (type.contentEquals("art_gallery")) {
                return getString(R.string.artGalleryLabel);
            } else if (type.contentEquals("atm")) {
                return getString(R.string.atmLabel);
            } else if (type.contentEquals("bakery")) {
                return getString(R.string.bakeryLabel);
            } else if (type.contentEquals("bank")) {
                return getString(R.string.bankLabel);
            } else if (type.contentEquals("bar")) {
                return getString(R.string.barLabel);
            } else if (type.contentEquals("beauty_salon")) {
                return getString(R.string.beautySalonLabel);
            } else if (type.contentEquals("bicycle_store")) {
                return getString(R.string.bicycleStoreLabel);
            } else if (type.contentEquals("book_store")) {
                return getString(R.string.bookStoreLabel);
            } else if (type.contentEquals("bowling_alley")) {
                return getString(R.string.bowlingAlleyLabel);
            } else if (type.contentEquals("bus_station")) {
                return getString(R.string.busStationLabel);
            } else if (type.contentEquals("cafe")) {
                return getString(R.string.cafeLabel);
            } else if (type.contentEquals("campground")) {
                return getString(R.string.campgroundLabel);
            } else if (type.contentEquals("car_dealer")) {
                return getString(R.string.carDealerLabel);
            } else if (type.contentEquals("car_rental")) {
                return getString(R.string.carRentalLabel);
            } else if (type.contentEquals("car_repair")) {
                return getString(R.string.carRepairLabel);
            } else if (type.contentEquals("car_wash")) {
                return getString(R.string.carWashLabel);
            } else if (type.contentEquals("casino")) {
                return getString(R.string.casinoLabel);
            } else if (type.contentEquals("cemetery")) {
                return getString(R.string.cemeteryLabel);
            } else if (type.contentEquals("church")) {
                return getString(R.string.churchLabel);
            } else if (type.contentEquals("city_hall")) {
                return getString(R.string.cityHallLabel);
            } else if (type.contentEquals("clothing_store")) {
                return getString(R.string.clothingStoreLabel);
            } else if (type.contentEquals("convenience_store")) {
                return getString(R.string.convenienceStoreLabel);
            } else if (type.contentEquals("courthouse")) {
                return getString(R.string.courtHouseLabel);
            } else if (type.contentEquals("dentist")) {
                return getString(R.string.dentistLabel);
            } else if (type.contentEquals("department_store")) {
                return getString(R.string.departmentStoreLabel);
            } else if (type.contentEquals("doctor")) {
                return getString(R.string.doctorLabel);
            } else if (type.contentEquals("electrician")) {
                return getString(R.string.electricianLabel);
            } else if (type.contentEquals("electronics_store")) {
                return getString(R.string.electronicsStoreLabel);
            } else if (type.contentEquals("embassy")) {
                return getString(R.string.embassyLabel);
            } else if (type.contentEquals("establishment")) {
                return getString(R.string.establishment);
            } else if (type.contentEquals("finance")) {
                return getString(R.string.financeLabel);
            } else if (type.contentEquals("fire_station")) {
                return getString(R.string.fireStationLabel);
            } else if (type.contentEquals("florist")) {
                return getString(R.string.floristLabel);
            } else if (type.contentEquals("food")) {
                return getString(R.string.foodLabel);
            } else if (type.contentEquals("funeral_home")) {
                return getString(R.string.funeralHomeLabel);
            } else if (type.contentEquals("furniture_store")) {
                return getString(R.string.furnitureStoreLabel);
            } else if (type.contentEquals("gas_station")) {
                return getString(R.string.gasStationLabel);
            } else if (type.contentEquals("general_contractor")) {
                return getString(R.string.generalContractorLabel);
            } else if (type.contentEquals("grocery_or_supermarket")) {
                return getString(R.string.groceryOrSupermarketLabel);
            } else if (type.contentEquals("gym")) {
                return getString(R.string.gymLabel);
            } else if (type.contentEquals("hair_care")) {
                return getString(R.string.hairCareLabel);
            } else if (type.contentEquals("hardware_store")) {
                return getString(R.string.hardwareStoreLabel);
            } else if (type.contentEquals("health")) {
                return getString(R.string.healthLabel);
            } else if (type.contentEquals("hindu_temple")) {
                return getString(R.string.hinduTempleLabel);
            } else if (type.contentEquals("home_goods_store")) {
                return getString(R.string.homeGoodsStoreLabel);
            } else if (type.contentEquals("hospital")) {
                return getString(R.string.hospitalLabel);
            } else if (type.contentEquals("insurance_agency")) {
                return getString(R.string.insuranceAgencyLabel);
            }else if (type.contentEquals("jewelry_store")) {
                return getString(R.string.jewelryStoreLabel);
            } else if (type.contentEquals("laundry")) {
                return getString(R.string.laundryLabel);
            } else if (type.contentEquals("lawyer")) {
                return getString(R.string.lawyerLabel);
            } else if (type.contentEquals("library")) {
                return getString(R.string.libraryLabel);
            } else if (type.contentEquals("liquor_store")) {
                return getString(R.string.liquorStoreLabel);
            } else if (type.contentEquals("local_government_office")) {
                return getString(R.string.localGovernmentOfficeLabel);
            } else if (type.contentEquals("locksmith")) {
                return getString(R.string.locksmithLabel);
            } else if (type.contentEquals("lodging")) {
                return getString(R.string.lodgingLabel);
            } else if (type.contentEquals("meal_delivery")) {
                return getString(R.string.mealDeliveryLabel);
            } else if (type.contentEquals("meal_takeaway")) {
                return getString(R.string.mealTakeawayLabel);
            } else if (type.contentEquals("mosque")) {
                return getString(R.string.mosqueLabel);
            } else if (type.contentEquals("movie_rental")) {
                return getString(R.string.movieRentalLabel);
            } else if (type.contentEquals("movie_theater")) {
                return getString(R.string.movieTheaterLabel);
            } else if (type.contentEquals("moving_company")) {
                return getString(R.string.movingCompanyLabel);
            } else if (type.contentEquals("museum")) {
                return getString(R.string.museumLabel);
            } else if (type.contentEquals("night_club")) {
                return getString(R.string.nightClubLabel);
            } else if (type.contentEquals("painter")) {
                return getString(R.string.painterLabel);
            } else if (type.contentEquals("park")) {
                return getString(R.string.parkLabel);
            } else if (type.contentEquals("parking")) {
                return getString(R.string.parkingLabel);
            } else if (type.contentEquals("pet_store")) {
                return getString(R.string.petStoreLabel);
            } else if (type.contentEquals("pharmacy")) {
                return getString(R.string.pharmacyLabel);
            } else if (type.contentEquals("physiotherapist")) {
                return getString(R.string.physiotherapistLabel);
            } else if (type.contentEquals("place_of_worship")) {
                return getString(R.string.placeOfWorshipLabel);
            } else if (type.contentEquals("plumber")) {
                return getString(R.string.plumberLabel);
            } else if (type.contentEquals("police")) {
                return getString(R.string.policeLabel);
            } else if (type.contentEquals("post_office")) {
                return getString(R.string.postOfficeLabel);
            } else if (type.contentEquals("real_estate_agency")) {
                return getString(R.string.realEstateAgencyLabel);
            } else if (type.contentEquals("restaurant")) {
                return getString(R.string.restaurantLabel);
            } else if (type.contentEquals("roofing_contractor")) {
                return getString(R.string.roofingContractorLabel);
            } else if (type.contentEquals("rv_park")) {
                return getString(R.string.rvParkLabel);
            } else if (type.contentEquals("school")) {
                return getString(R.string.schoolLabel);
            } else if (type.contentEquals("shoe_store")) {
                return getString(R.string.shoeStoreLabel);
            } else if (type.contentEquals("shopping_mall")) {
                return getString(R.string.shoppingMallTypeLabel);
            } else if (type.contentEquals("spa")) {
                return getString(R.string.spaLabel);
            } else if (type.contentEquals("stadium")) {
                return getString(R.string.stadiumLabel);
            } else if (type.contentEquals("storage")) {
                return getString(R.string.storageLabel);
            } else if (type.contentEquals("store")) {
                return getString(R.string.storeLabel);
            } else if (type.contentEquals("subway_station")) {
                return getString(R.string.subwayStationLabel);
            } else if (type.contentEquals("synagogue")) {
                return getString(R.string.synagogueLabel);
            } else if (type.contentEquals("taxi_stand")) {
                return getString(R.string.taxiStandLabel);
            } else if (type.contentEquals("train_station")) {
                return getString(R.string.trainStationLabel);
            } else if (type.contentEquals("travel_agency")) {
                return getString(R.string.travelAgencyLabel);
            } else if (type.contentEquals("university")) {
                return getString(R.string.universityLabel);
            } else if (type.contentEquals("veterinary_care")) {
                return getString(R.string.veterinaryCareLabel);
            } else if (type.contentEquals("zoo")) {
                return getString(R.string.zooLabel);
            } else if (type.contentEquals("administrative_area_level_1")) {
                return getString(R.string.administrativeAreaLevel1Label);
            } else if (type.contentEquals("administrative_area_level_2")) {
                return getString(R.string.administrativeAreaLevel2Label);
            } else if (type.contentEquals("administrative_area_level_3")) {
                return getString(R.string.administrativeAreaLevel3Label);
            } else if (type.contentEquals("administrative_area_level_4")) {
                return getString(R.string.administrativeAreaLevel4Label);
            } else if (type.contentEquals("administrative_area_level_5")) {
                return getString(R.string.administrativeAreaLevel5Label);
            } else if (type.contentEquals("colloquial_area")) {
                return getString(R.string.colloquialAreaLabel);
            } else if (type.contentEquals("country")) {
                return getString(R.string.countryLabel);
            } else if (type.contentEquals("floor")) {
                return getString(R.string.floorLabel);
            } else if (type.contentEquals("geocode")) {
                return getString(R.string.geocodeLabel);
            } else if (type.contentEquals("intersection")) {
                return getString(R.string.intersectionLabel);
            } else if (type.contentEquals("locality")) {
                return getString(R.string.localityLabel);
            } else if (type.contentEquals("natural_feature")) {
                return getString(R.string.naturalFeatureLabel);
            } else if (type.contentEquals("neighborhood")) {
                return getString(R.string.neighborhoodLabel);
            } else if (type.contentEquals("political")) {
                return getString(R.string.politicalLabel);
            } else if (type.contentEquals("point_of_interest")) {
                return getString(R.string.pointOfInterestLabel);
            } else if (type.contentEquals("post_box")) {
                return getString(R.string.postBoxLabel);
            } else if (type.contentEquals("postal_code")) {
                return getString(R.string.postalCodeLabel);
            } else if (type.contentEquals("postal_code_prefix")) {
                return getString(R.string.postalCodePrefixLabel);
            } else if (type.contentEquals("postal_code_suffix")) {
                return getString(R.string.postalCodeSuffixLabel);
            } else if (type.contentEquals("postal_town")) {
                return getString(R.string.postalTownLabel);
            } else if (type.contentEquals("premise")) {
                return getString(R.string.premiseLabel);
            } else if (type.contentEquals("room")) {
                return getString(R.string.roomLabel);
            } else if (type.contentEquals("route")) {
                return getString(R.string.routeLabel);
            } else if (type.contentEquals("street_address")) {
                return getString(R.string.streetAddressLabel);
            } else if (type.contentEquals("street_number")) {
                return getString(R.string.streetNumberLabel);
            } else if (type.contentEquals("sublocality")) {
                return getString(R.string.sublocalityLabel);
            } else if (type.contentEquals("sublocality_level_1")) {
                return getString(2131231500);
            } else if (type.contentEquals("sublocality_level_2")) {
                return getString(2131231501);
            } else if (type.contentEquals("sublocality_level_3")) {
                return getString(2131231502);
            } else if (type.contentEquals("sublocality_level_4")) {
                return getString(2131231503);
            } else if (type.contentEquals("sublocality_level_5")) {
                return getString(2131231504);
            } else if (type.contentEquals("subpremise")) {
                return getString(R.string.subpremiseLabel);
            } else if (type.contentEquals("transit_station")) {
                return getString(R.string.transitStationLabel);
            }
        }
        // Reached for null keys and for keys that match no branch.
        return "";
    }
}
