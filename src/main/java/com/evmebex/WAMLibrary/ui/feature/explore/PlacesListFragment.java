/*
 * Shows nearby places from a cached search response as a list in which each row carries a
 * distance, a rating, its types and an arrow that turns toward the place as the device rotates.
 * onCreateView builds the first rows from PlacesCache, falling back to JSON in shared preferences,
 * and adds the attribution and loading footers. Scrolling to the end schedules a delayed next-page
 * request, and onPlacesLoaded later appends the results that follow resultOffset. Accelerometer
 * and magnetometer events, received between onResume and onPause, fill the bearings array, which
 * PlacesAdapter.getView reads by result index. The loadingInProgress flag stops the scroll
 * listener from scheduling another page until the current one has finished.
 */
package com.EvmeBex.WAMLibrary.ui.feature.explore;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.EvmeBex.WorldAroundMe.R;

import com.EvmeBex.WAMLibrary.Application.WamLibraryApplication;
import com.android.volley.VolleyError;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import unnamed.Log;
import unnamed.PlacesCache;
import unnamed.PlacesRequester;
import unnamed.PlacesRequest;
import unnamed.PlacesResponse;
import unnamed.Place;
import unnamed.LastLocation;
import unnamed.NetworkUtils;
import unnamed.DistanceFormatter;

/**
 * Rows in the adapter follow the order of the cached results, so list positions, PlaceItem.index
 * and the bearings slots all refer to the same result index.
 */
public class PlacesListFragment extends ListFragment implements SensorEventListener {

    // ****************
    // BEGIN VARIABLES
    // ****************

    private final String tag = getClass().getSimpleName();

    /**
     * Created in onCreateView; appendNewPlaces adds later pages to it, and sensor updates only
     * trigger redraws.
     */
    private PlacesAdapter adapter = null;
    /**
     * Used only in getView, to show ratings with exactly one decimal in the default locale; for
     * example, 4 becomes 4.0 with the locale's decimal separator.
     */
    private NumberFormat distanceFormat = null;
    /**
     * Either "mi" or "km", chosen once in onCreateView from the stored preference; formatDistance
     * switches on it.
     */
    private String distanceUnit;
    /**
     * Set when the scroll listener starts a page request. A load error or a failed connectivity
     * check clears it, and appendNewPlaces clears it only while another next-page token exists, so
     * after the last page scrolling requests nothing.
     */
    private boolean loadingInProgress = false;
    /**
     * True when the attribution footer was added; that footer is then counted in the list's
     * totalItemCount, so appendNewPlaces subtracts one from resultOffset.
     */
    private boolean hasAttribution;
    /**
     * Item count of the list (place rows plus footers) captured when a page load starts; after
     * correction it is the first result index to append.
     */
    private int resultOffset;
    /**
     * Copy of the last known location taken in onCreateView, then replaced in onSensorChanged
     * whenever LastLocation has one; it is the origin for the arrow bearings.
     */
    private Location currentLocation;
    /**
     * Built once from the location known at creation, and only its declination is used. If no
     * location was known then, it stays null and the arrows are never updated.
     */
    private GeomagneticField geomagneticField;
    /**
     * Created in onCreateView; its requests are tagged with this class's simple name so that
     * onStop can cancel them.
     */
    private PlacesRequest placesLoader;

    private ListView listView;
    /**
     * Progress row that sits under the list only while a page request is pending; success and
     * error both remove it.
     */
    private View loadingFooter;

    private SensorManager sensorManager;
    private Sensor accelerometer;
    private Sensor magnetometer;
    private WindowManager windowManager;
    /**
     * Surface.ROTATION_* value of the display, read at creation and on configuration changes, used
     * to offset the arrow angles.
     */
    private int rotation;
    /**
     * Time of the last sensor-driven redraw; it limits redraws to one per 500 ms.
     */
    private long lastRotateTime;
    /**
     * Time of the last successful page load, or of view creation; scheduleLoadMore spaces requests
     * from it.
     */
    private long lastLoadTime;
    /**
     * Latest accelerometer and magnetometer readings; each sensor event overwrites one of them,
     * and both are needed to form a rotation matrix.
     */
    private float[] gravity = new float[3];
    private float[] geomagnetic = new float[3];
    /**
     * Output buffers reused on every sensor event, so no arrays are allocated per reading.
     */
    private float[] rotationMatrix = new float[9];
    private float[] inclinationMatrix = new float[9];
    private float[] orientation = new float[3];
    /**
     * Arrow angle in degrees for each result index, written in onSensorChanged and read in
     * getView; with 60 slots, result indexes must stay below 60.
     */
    private float[] bearings = new float[60];

    /**
     * The hosting activity if it implements PlaceSelectionListener, otherwise null.
     */
    private PlaceSelectionListener listener;

    // **************
    // END VARIABLES
    // **************

    // *******************
    // BEGIN CALLBACKS
    // *******************
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The cast is tried on the attached activity; if that activity doesn't implement the
            // interface, the exception is swallowed and listener stays null.
            listener = (PlaceSelectionListener) getActivity();
        } catch (ClassCastException e) {
            // getActivity() does not implement PlaceSelectionListener
        }
    }

    /**
     * Runs each time the view is created: it reads the cache and preferences, builds all rows of
     * the current results, sets up the footers and creates the requester.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container, because the fragment framework adds the
        // returned view itself.
        View rootView = inflater.inflate(R.layout.placeslist_fragment, container, false);

        listView = (ListView) rootView.findViewById(android.R.id.list);

        //sensorManager magic
        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        // getDefaultSensor returns null on devices that lack the sensor type.
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);

        // Needs windowManager, so it has to come after the line above.
        rotation = getDisplayRotation();

        if (LastLocation.getLocation() != null) {
            // A copy is taken here, whereas onSensorChanged later assigns the shared object
            // itself.
            currentLocation = new Location(LastLocation.getLocation());

            // Declination depends on position, altitude and time; the double coordinates are
            // narrowed to the floats the constructor takes.
            geomagneticField = new GeomagneticField(
                    Double.valueOf(currentLocation.getLatitude()).floatValue(),
                    Double.valueOf(currentLocation.getLongitude()).floatValue(),
                    Double.valueOf(currentLocation.getAltitude()).floatValue(),
                    System.currentTimeMillis());
        }

        // Both timestamps start at creation, so the first sensor redraw waits 500 ms and a page
        // load requested within 2 s of opening is delayed by scheduleLoadMore.
        lastRotateTime = System.currentTimeMillis();
        lastLoadTime = System.currentTimeMillis();

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Defaults to the kilometres string; any stored value that contains the miles string
        // selects miles, and everything else selects kilometres.
        String unit = sharedPref.getString("prefDistanceUnit", getString(R.string.kilometres));
        // Get Distance Unit user preference
        if (unit.contains(getString(R.string.miles))) distanceUnit = "mi";
        else distanceUnit = "km";

        distanceFormat = NumberFormat.getNumberInstance(Locale.getDefault());
        distanceFormat.setMinimumFractionDigits(1);
        distanceFormat.setMaximumFractionDigits(1);

        LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // These rows become the adapter's backing list, so the later adapter.add calls append to
        // this same list.
        List<PlaceItem> items = new Vector<PlaceItem>();

        // get current results
        PlacesResponse gPlacesResponse = PlacesCache.getResponse();

        // fall back to the response stored in the shared preferences
        if (gPlacesResponse == null) {
            Log.debug("gPlacesResponse null");
            SharedPreferences settings = getActivity().getSharedPreferences("gplaces_response_file", Context.MODE_PRIVATE);
            String json = settings.getString("gplaces_response_key", null);
            // Gson turns the stored JSON back into a response object, which is placed in
            // PlacesCache so that the scroll listener, appendNewPlaces and onSensorChanged all
            // read the same object.
            gPlacesResponse = new Gson().fromJson(json, PlacesResponse.class);
            PlacesCache.setResponse(gPlacesResponse);
        }

        List<Place> places = gPlacesResponse.getResults();
        // This local shadows the field and reads LastLocation directly, so distances use the
        // current shared location rather than the copy made above.
        Location currentLocation = LastLocation.getLocation();

            // Item index i equals the result index, which later ties each row to its bearings slot
            // and to click positions.
            for (int i = 0; i < places.size(); i++) {

                Place place = places.get(i);
                // Distance in whole metres; formatDistance turns it into a localized string in the
                // preferred unit.
                int distanceM = DistanceFormatter.distanceBetween(currentLocation, place.getGeometry().getLocation());
                String distance = formatDistance(distanceM);

                items.add(new PlaceItem(i, place.getName(), distance, place.getVicinity(), place.getRating(), formatTypes(place.getTypes())));
            }

        // Both footers are inflated against the container to get layout params, but neither is
        // attached to it.
        loadingFooter = vi.inflate(R.layout.loading_footer, container, false);
        View footerView = vi.inflate(R.layout.placeslist_attribution_footer, container, false);
        TextView footerAttribution = (TextView) footerView.findViewById(R.id.footerAttribution);
        footerAttribution.setMovementMethod(LinkMovementMethod.getInstance());

        List<Object> attributions = gPlacesResponse.getHtmlAttributions();

        // Each HTML attribution is converted and joined to the next with a comma, so two entries
        // produce "A, B"; the movement method set above makes their links clickable.
        for (int i = 0; i < attributions.size(); i++) {
            footerAttribution.append(Html.fromHtml((String) attributions.get(i)));
            if (attributions.size() > i + 1) {
                footerAttribution.append(", ");
            }
        }

        adapter = new PlacesAdapter(getActivity(), R.layout.placeslist_item, R.id.placesListItemName, items);

        // The attribution footer is added only when there is text to show, and hasAttribution
        // records this for the offset correction in appendNewPlaces.
        if (attributions.size() > 0) {
            listView.addFooterView(footerView, null, true);
            hasAttribution = true;
        }

        // The loading footer is added before the adapter is set and
        // then removed until it's needed.
        listView.addFooterView(loadingFooter, null, true);

        listView.setAdapter(adapter);

        // Remove the loading footer until more places are loaded
        listView.removeFooterView(loadingFooter);

        // Typed text filters the rows through ArrayAdapter's filter, which matches against
        // PlaceItem.toString.
        listView.setTextFilterEnabled(true);

        // loadNextPage needs the loader, and the listener that leads to it is attached on the next
        // line.
        placesLoader = new PlacesRequester(getActivity());
        listView.setOnScrollListener(scrollListener);

        return rootView;
    }

    // Loads the next page of places when the list is scrolled to its end
    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }


        // Runs on every scroll and layout pass, but acts only when the last row, footers included,
        // is visible in a non-empty list. For example, 20 places plus the attribution footer give
        // totalItemCount 21, and the condition holds when firstVisibleItem is 13 and 8 rows are
        // visible.
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0) {
                // The flag is set before any other check, so repeated callbacks while the list
                // sits at the bottom schedule nothing more.
                if (!loadingInProgress) {
            // begin loading next page;
                    loadingInProgress = true;
                    PlacesResponse response = PlacesCache.getResponse();
                    List<Place> places = response.getResults();

                    if (NetworkUtils.isConnected(getActivity())) {
                        // A page is requested only when an earlier search URL exists to extend and
                        // the cached response carries a non-empty next-page token; if this check
                        // or the size check fails, loadingInProgress stays true.
                        if (!LastLocation.lastRequestUrl.isEmpty()
                                && response.getNextPageToken() != null && !response.getNextPageToken().isEmpty()) {

                            // Caps the list: with 20 or 40 cached results another page is
                            // requested, with 41 or more none is.
                            if (places.size() < 41) {
                                // Captured before the loading footer is added, so it counts only
                                // place rows and the attribution footer.
                                resultOffset = totalItemCount;
                                scheduleLoadMore();
                                // Added here as a non-selectable footer, unlike the selectable
                                // placeholder added in onCreateView.
                                listView.addFooterView(loadingFooter, null, false);
                            }
                        }
                    } else {
                        // Without a network, loadingInProgress is cleared after the toast so a later scroll can retry.
                        Toast.makeText(getActivity(), getResources().getString(R.string.noInternetConnection), Toast.LENGTH_SHORT).show();
                        loadingInProgress = false;
                    }
                }
            }

        }
    };

    /**
     * Spaces page requests from the last successful load: if more than 2000 ms have passed the
     * request runs at once, otherwise it waits until 2500 ms after that load. For example, a last
     * load at 10000 ms and a current time of 11000 ms give a delay of 10000 + 2500 - 11000 = 1500
     * ms.
     */
    private void scheduleLoadMore() {

        long delay;
        if (System.currentTimeMillis() > lastLoadTime + 2000) delay = 0;
        else {
            delay = lastLoadTime + 2000 + 500 - System.currentTimeMillis();
        }

        Log.debug("Last load time: " + lastLoadTime);
        Log.debug("Current time: " + System.currentTimeMillis());
        Log.debug("Delay: " + delay);

        // The Handler binds to the looper of the calling thread, the one running the scroll
        // callback, so loadNextPage runs there.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                loadNextPage();
            }
        }, delay);

    }

    private void loadNextPage() {
            // Reads the token from whatever response PlacesCache holds when the delayed task runs.
            String nextPageToken = PlacesCache.getResponse().getNextPageToken();
            String request = LastLocation.lastRequestUrl + "&pagetoken=" + nextPageToken;
            // The fragment's tag labels the request so that onStop can cancel it through
            // cancelRequest.
            placesLoader.makeRequest(request, tag);
    }

    /**
     * Entry point once a page has arrived; the cached response must already hold the new results
     * after the old ones, because appendNewPlaces reads them from PlacesCache.
     */
    public void onPlacesLoaded() {

        Log.info("onLoadPlacesSuccess");

        // Updated before appending, so the next scheduleLoadMore measures its delay from this
        // load.
        lastLoadTime = System.currentTimeMillis();
        appendNewPlaces();
    }

    /**
     * Entry point for a failed page request; the timeout toast is shown whatever the error was.
     */
    public void onPlacesLoadError(VolleyError error) {

        Log.error("onLoadPlacesError");
        Log.error(error, error.getMessage());
        Toast.makeText(getActivity(), getResources().getString(R.string.networkTimedOut), Toast.LENGTH_SHORT).show();
        // This reports the failure to analytics. The loading footer is removed and loadingInProgress is cleared.
        trackEvent("network error", "Places List", "");
        listView.removeFooterView(loadingFooter);
        loadingInProgress = false;

    }

    /**
     * Copies the results from resultOffset to the end of the cached list into the adapter, then
     * decides whether more pages may load.
     */
    private void appendNewPlaces() {

        // Removed first, so the footers no longer include the progress row.
        listView.removeFooterView(loadingFooter);

        // resultOffset was an item count that included the attribution footer, and subtracting one
        // turns it into the first new result index; for example, 20 results plus the footer gave
        // 21, so appending starts at result 20.
        if (hasAttribution) resultOffset = resultOffset - 1;

        PlacesResponse response = PlacesCache.getResponse();
        List<Place> places = response.getResults();

        // If the cache holds no more results than resultOffset, the loop adds nothing.
        for (int i = resultOffset; i < places.size(); i++) {

            Place place = places.get(i);
            // Uses the current shared location, so new rows may measure from a newer point than
            // the first rows did.
            int distanceM = DistanceFormatter.distanceBetween(LastLocation.getLocation(), place.getGeometry().getLocation());
            String distance = formatDistance(distanceM);

            // Index i is the result index and matches the bearings slot computed for that result.
            adapter.add(new PlaceItem(i, place.getName(), distance, place.getVicinity(), place.getRating(), formatTypes(place.getTypes())));

        }

        // This explicit call redraws the list once after the whole batch.
        adapter.notifyDataSetChanged();

        String nextPageToken = response.getNextPageToken();

        // Without a non-empty token loadingInProgress stays true, so the scroll listener stops
        // requesting pages after the last one.
        if (nextPageToken != null && !nextPageToken.isEmpty()) {
            loadingInProgress = false;
        }

    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // Footer rows come after the adapter's items, so positions at or beyond getCount() are the
        // attribution or loading rows and are ignored.
        if (position >= adapter.getCount()) return;
        // The position doubles as the result index because rows were added in result order.
        Place place = PlacesCache.getResponse().getResults().get(position);
        int distanceM = DistanceFormatter.distanceBetween(LastLocation.getLocation(), place.getGeometry().getLocation());
        // Latitude and longitude are passed as strings, and this list always passes true as the
        // final argument.
        listener.onPlaceSelected(place.getName(), place.getPlaceId(), distanceM, String.valueOf(place.getGeometry().getLocation().getLat()),
                String.valueOf(place.getGeometry().getLocation().getLng()), true);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the arrow angles depend on rotation; updating it here keeps them correct when the
        // display turns without the view being recreated.
        rotation = getDisplayRotation();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sensors are read only while resumed; SENSOR_DELAY_GAME gives frequent updates, and
        // onSensorChanged limits the redraws they cause.
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_GAME);

    }

    @Override
    public void onPause() {
        // Unregistered before super.onPause, mirroring the registration in onResume, so no
        // readings arrive while the fragment is paused.
        sensorManager.unregisterListener(this, accelerometer);
        sensorManager.unregisterListener(this, magnetometer);
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels pending requests that carry this fragment's tag.
        if (placesLoader != null) placesLoader.cancelRequest(tag);
    }

    @Override
    public void onDestroy() {
        // On destroy, the loader stops calling back; onStop has cancelled its requests.
        if (placesLoader != null) placesLoader.destroy();
        super.onDestroy();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {

        // Each event updates only the array for its sensor; the rotation matrix is then recomputed
        // from the newest pair.
        switch (sensorEvent.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                System.arraycopy(sensorEvent.values, 0, gravity, 0, 3);
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                System.arraycopy(sensorEvent.values, 0, geomagnetic, 0, 3);
                break;
        }

        // getRotationMatrix returns false when the current readings can't give a valid matrix, for
        // example in free fall, and no orientation is computed then.
        boolean success = SensorManager.getRotationMatrix(rotationMatrix, inclinationMatrix, gravity, geomagnetic);

        if (LastLocation.getLocation() != null) {
            // The field follows LastLocation whenever it has a value; if it has none, the earlier
            // location is kept.
            currentLocation = LastLocation.getLocation();
        }

        if (currentLocation != null && geomagneticField != null && success) {
            // orientation[0] is the azimuth in radians, from -π to π, measured from magnetic
            // north.
            SensorManager.getOrientation(rotationMatrix, orientation);
            double measuredDeviceAzimuth = Math.toDegrees(orientation[0]);

            // Adding the declination turns the heading into one from true north, which matches
            // bearingTo; for example, a measured 10° with a declination of 3° gives 13°.
            double deviceAzimuth = measuredDeviceAzimuth + geomagneticField.getDeclination();

            // Refresh listview
            List<Place> places = PlacesCache.getResponse().getResults();

            // Bearings are computed for every cached result, not only the visible rows, and each
            // is written to the slot of its result index.
            for (int i = 0; i < places.size(); i++) {

                Place place = places.get(i);
                Location targetPlace = new Location("");
                targetPlace.setLatitude(place.getGeometry().getLocation().getLat());
                targetPlace.setLongitude(place.getGeometry().getLocation().getLng());
                // bearingTo gives degrees east of true north, in the range -180 to 180.
                float bearing = currentLocation.bearingTo(targetPlace);

                // For example, -30 becomes 330.
                if (bearing < 0) bearing = bearing + 360;

                // Angle of the place relative to where the device points; for example, a bearing
                // of 330 with a heading of 100 gives 230. Because the heading can be negative, the
                // result can exceed 360, which still gives the same rotation.
                float relativeBearing = (float) (bearing - deviceAzimuth);

                if (relativeBearing < 0) relativeBearing = relativeBearing + 360;

                // The display rotation changes the screen axes relative to the device, so the
                // arrow angle is offset: ROTATION_90 subtracts 90, ROTATION_270 adds 90 and
                // ROTATION_180 subtracts 180. For example, 230 under ROTATION_90 becomes 140.
                if (rotation == Surface.ROTATION_90) {
                    bearings[i] = relativeBearing - 90;
                } else if (rotation == Surface.ROTATION_270) {
                    bearings[i] = relativeBearing + 90;
                } else if (rotation == Surface.ROTATION_180) {
                    bearings[i] = relativeBearing - 180;
                } else {
                    bearings[i] = relativeBearing;
                }

            }
            long now = System.currentTimeMillis();
            // Bearings are updated on every event, but the list is redrawn at most once per 500
            // ms; getView then applies the latest values.
            if (now - lastRotateTime > 500) {
                adapter.notifyDataSetChanged();
                lastRotateTime = now;
            }
        }
    }

    // **************
    // END CALLBACKS
    // **************

    // ****************************
    // BEGIN ADAPTER CLASS AND DTO
    // ****************************

    private class PlacesAdapter extends ArrayAdapter<PlaceItem> {

        private LayoutInflater inflater;

        /**
         * Backed by the items list from onCreateView; the text view id names the row's name view,
         * but getView inflates and binds every row itself.
         */
        public PlacesAdapter(Context context, int resource, int textViewResourceId, List<PlaceItem> objects) {
            super(context, resource, textViewResourceId, objects);

            inflater = LayoutInflater.from(context);

        }

        /**
         * Reuses convertView together with its ViewHolder, so findViewById runs only when a row is
         * first inflated.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            final PlaceItem place = getItem(position);

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.placeslist_item, parent, false);

                holder = new ViewHolder();

                // Binding the views to fields.
                holder.nameView = (TextView) convertView.findViewById(R.id.placesListItemName);
                holder.distanceView = (TextView) convertView.findViewById(R.id.placesListItemDistance);
                holder.ratingView = (TextView) convertView.findViewById(R.id.placesListItemRating);
                holder.addressView = (TextView) convertView.findViewById(R.id.placesListItemShortAddress);
                holder.typesView = (TextView) convertView.findViewById(R.id.placesListItemTypes);
                holder.arrowView = (ImageView) convertView.findViewById(R.id.placesListItemDirectionArrow);

                // Binds the holder to the list item.
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Updates the rating views color
            int ratingColor = getRatingColor(place.ratingText);
            holder.ratingView.setTextColor(ratingColor);

            // Updates the text
            if (place.rating == 0.0) {
                // A zero rating stands for a missing one and shows "  -  "; a real rating of
                // exactly 0 also takes this branch and shows its text "0.0".
                holder.ratingView.setText(place.ratingText);
            } else {
                // Any other rating is shown with one decimal through distanceFormat.
                holder.ratingView.setText(distanceFormat.format(place.rating));
            }

            holder.nameView.setText(place.name);
            holder.distanceView.setText(place.distance);
            holder.addressView.setText(place.address);
            holder.typesView.setText(place.types);

            // A new matrix is built on each bind, and the rotation pivots on the drawable's
            // centre, taken as integer halves of its bounds.
            Matrix matrix = new Matrix();
            // setImageMatrix has an effect only when the scale type is MATRIX.
            holder.arrowView.setScaleType(ImageView.ScaleType.MATRIX);   //required
            // bearings is indexed by the item's result index rather than by list position, though
            // the two coincide here.
            matrix.postRotate(bearings[place.index], holder.arrowView.getDrawable().getBounds().width() / 2, holder.arrowView.getDrawable().getBounds().height() / 2);
            holder.arrowView.setImageMatrix(matrix);

            return convertView;
        }

        /**
         * Holds a row's child views; getView stores it in the row's tag.
         */
        private class ViewHolder {

            private TextView nameView = null;
            private TextView distanceView = null;
            private TextView ratingView = null;
            private TextView addressView = null;
            private TextView typesView = null;
            private ImageView arrowView = null;
        }
    }

    /**
     * Display-ready snapshot of one result, with distance and types already formatted as strings.
     */
    private class PlaceItem {

        /**
         * Index of the result in PlacesCache, used to pick its bearings slot.
         */
        protected int index;
        protected String name;
        protected String distance;
        protected String address;
        /**
         * Never null, because a missing rating is stored as 0.0.
         */
        protected Double rating;
        /**
         * The rating as text, or "  -  " when it is missing; getRatingColor treats the dash as no
         * rating.
         */
        protected String ratingText;
        private String types;

        PlaceItem(int index, String name, String distance, String address, Double rating, String types) {
            this.index = index;
            this.name = name;
            this.distance = distance;
            this.address = address;

            if (rating != null) {
                this.rating = rating;
            } else {
                this.rating = 0.0;
            }

            if (rating != null) {
                this.ratingText = String.valueOf(rating);
            } else {
                this.ratingText = "  -  ";
            }

            this.types = types;
        }

        @Override
        public String toString() {
            // ArrayAdapter's filter matches typed text against the start of this string or of any
            // word in it, so typing "caf" matches "3 Blue Cafe 1.2 km".
            return index + " " + name + " " + distance;
        }
    }

    // **************************
    // END ADAPTER CLASS AND DTO
    // **************************


    public interface PlaceSelectionListener {
        /**
         * Receives the tapped place's name, id, distance in metres and coordinates as strings.
         */
        void onPlaceSelected(String placeName, String placeId, int distanceM, String latitude, String longitude, Boolean newPlacePicked);
    }

    /**
     * Returns a Surface.ROTATION_* constant from the default display; windowManager must already
     * be set, as onCreateView does.
     */
    public int getDisplayRotation() {
        int rotation = windowManager.getDefaultDisplay().getRotation();

        return rotation;
    }

    /**
     * Maps rating text to colour bands at half-point steps: above 4.4, above 3.9 and so on down to
     * above 0. Null, text containing a dash, and 0 or less stay grey. For example, "4.2" is above
     * 3.9 and gets FourPointFive, while "4.5" gets FivePointZero.
     */
    public int getRatingColor(String rating) {
        int color;
        double ratingRounded;
        if (rating == null || rating.contains("-")) color = getResources().getColor(R.color.GreyTextDescription);
        else {
            // In getView the text comes from String.valueOf of a Double, so parsing it recovers
            // the same value.
            ratingRounded = Double.parseDouble(rating);
            color = getResources().getColor(R.color.GreyTextDescription);
            if (ratingRounded > 4.4) color = getResources().getColor(R.color.FivePointZero);
            else if (ratingRounded > 3.9) color = getResources().getColor(R.color.FourPointFive);
            else if (ratingRounded > 3.4) color = getResources().getColor(R.color.FourPointZero);
            else if (ratingRounded > 2.9) color = getResources().getColor(R.color.ThreePointFive);
            else if (ratingRounded > 2.4) color = getResources().getColor(R.color.ThreePointZero);
            else if (ratingRounded > 1.9) color = getResources().getColor(R.color.TwoPointFive);
            else if (ratingRounded > 1.4) color = getResources().getColor(R.color.TwoPointZero);
            else if (ratingRounded > 0) color = getResources().getColor(R.color.OnePointFive);
        }
        return color;
    }

    /**
     * Joins the localized name of each type, in upper case, with the divider string between
     * neighbours; a type with no mapping adds an empty segment. A null or empty list yields the
     * establishment label instead.
     */
    private String formatTypes(List<String> types) {
        String typesFormatted = "";
        if (types != null && types.size() > 0) {
            for (int i = 0; i < types.size(); i++) {
                typesFormatted += getPlaceTypeName(types.get(i)).toUpperCase();
                if (types.size() > i + 1) {
                    typesFormatted += " " + getString(R.string.divider) + " ";
                }
            }

        } else {
            typesFormatted = getString(R.string.c_establishment).toUpperCase();
        }

        return typesFormatted;
    }

    /**
     * Chooses imperial formatting with mi/yd labels or metric formatting with km/m labels from
     * distanceUnit; when each system switches between its two labels is left to DistanceFormatter.
     */
    private String formatDistance(int distanceM) {
        String distance;

        if (distanceUnit.contentEquals("mi")) {
            distance = DistanceFormatter.formatImperialDistance(distanceM, getString(R.string.mi),
                    getString(R.string.yd));
        } else {
            distance = DistanceFormatter.formatMetricDistance(distanceM, getString(R.string.km),
                    getString(R.string.m));
        }

        return distance;
    }

    /**
     * Sends one analytics event through the application's default tracker, which requires the host
     * activity's application to be a WamLibraryApplication.
     */
    public void trackEvent(String category, String action, String label) {

        // Build and send an Event with the default tracker.
        ((WamLibraryApplication) getActivity().getApplication()).getDefaultTracker()
                .send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
    }

    public String getPlaceTypeName(String type) {

        if (type != null){
            // Matching is exact and case-sensitive; the first group covers place categories such
            // as cafe or zoo, the second area and address parts such as locality or route.
            if      (type.contentEquals("accounting"))                  return getString(R.string.c_accounting);
            else if (type.contentEquals("airport"))                     return getString(R.string.c_airport);
            else if (type.contentEquals("amusement_park"))              return getString(R.string.c_amusement_park);
            else if (type.contentEquals("aquarium"))                    return getString(R.string.c_aquarium);
            else if (type.contentEquals("art_gallery"))                 return getString(R.string.c_art_gallery);
            else if (type.contentEquals("atm"))                         return getString(R.string.c_atm);
            else if (type.contentEquals("bakery"))                      return getString(R.string.c_bakery);
            else if (type.contentEquals("bank"))                        return getString(R.string.c_bank);
            else if (type.contentEquals("bar"))                         return getString(R.string.c_bar);
            else if (type.contentEquals("beauty_salon"))                return getString(R.string.c_beauty_salon);
            else if (type.contentEquals("bicycle_store"))               return getString(R.string.c_bicycle_store);
            else if (type.contentEquals("book_store"))                  return getString(R.string.c_book_store);
            else if (type.contentEquals("bowling_alley"))               return getString(R.string.c_bowling_alley);
            else if (type.contentEquals("bus_station"))                 return getString(R.string.c_bus_station);
            else if (type.contentEquals("cafe"))                        return getString(R.string.c_cafe);
            else if (type.contentEquals("campground"))                  return getString(R.string.c_campground);
            else if (type.contentEquals("car_dealer"))                  return getString(R.string.c_car_dealer);
            else if (type.contentEquals("car_rental"))                  return getString(R.string.c_car_rental);
            else if (type.contentEquals("car_repair"))                  return getString(R.string.c_car_repair);
            else if (type.contentEquals("car_wash"))                    return getString(R.string.c_car_wash);
            else if (type.contentEquals("casino"))                      return getString(R.string.c_casino);
            else if (type.contentEquals("cemetery"))                    return getString(R.string.c_cemetery);
            else if (type.contentEquals("church"))                      return getString(R.string.c_church);
            else if (type.contentEquals("city_hall"))                   return getString(R.string.c_city_hall);
            else if (type.contentEquals("clothing_store"))              return getString(R.string.c_clothing_store);
            else if (type.contentEquals("convenience_store"))           return getString(R.string.c_convenience_store);
            else if (type.contentEquals("courthouse"))                  return getString(R.string.c_courthouse);
            else if (type.contentEquals("dentist"))                     return getString(R.string.c_dentist);
            else if (type.contentEquals("department_store"))            return getString(R.string.c_department_store);
            else if (type.contentEquals("doctor"))                      return getString(R.string.c_doctor);
            else if (type.contentEquals("electrician"))                 return getString(R.string.c_electrician);
            else if (type.contentEquals("electronics_store"))           return getString(R.string.c_electronics_store);
            else if (type.contentEquals("embassy"))                     return getString(R.string.c_embassy);
            else if (type.contentEquals("establishment"))               return getString(R.string.c_establishment);
            else if (type.contentEquals("finance"))                     return getString(R.string.c_finance);
            else if (type.contentEquals("fire_station"))                return getString(R.string.c_fire_station);
            else if (type.contentEquals("florist"))                     return getString(R.string.c_florist);
            else if (type.contentEquals("food"))                        return getString(R.string.c_food);
            else if (type.contentEquals("funeral_home"))                return getString(R.string.c_funeral_home);
            else if (type.contentEquals("furniture_store"))             return getString(R.string.c_furniture_store);
            else if (type.contentEquals("gas_station"))                 return getString(R.string.c_gas_station);
            else if (type.contentEquals("general_contractor"))          return getString(R.string.c_general_contractor);
            else if (type.contentEquals("grocery_or_supermarket"))      return getString(R.string.c_grocery_or_supermarket);
            else if (type.contentEquals("gym"))                         return getString(R.string.c_gym);
            else if (type.contentEquals("hair_care"))                   return getString(R.string.c_hair_care);
            else if (type.contentEquals("hardware_store"))              return getString(R.string.c_hardware_store);
            else if (type.contentEquals("health"))                      return getString(R.string.c_health);
            else if (type.contentEquals("hindu_temple"))                return getString(R.string.c_hindu_temple);
            else if (type.contentEquals("home_goods_store"))            return getString(R.string.c_home_goods_store);
            else if (type.contentEquals("hospital"))                    return getString(R.string.c_hospital);
            else if (type.contentEquals("insurance_agency"))            return getString(R.string.c_insurance_agency);
            else if (type.contentEquals("jewelry_store"))               return getString(R.string.c_jewelry_store);
            else if (type.contentEquals("laundry"))                     return getString(R.string.c_laundry);
            else if (type.contentEquals("lawyer"))                      return getString(R.string.c_lawyer);
            else if (type.contentEquals("library"))                     return getString(R.string.c_library);
            else if (type.contentEquals("liquor_store"))                return getString(R.string.c_liquor_store);
            else if (type.contentEquals("local_government_office"))     return getString(R.string.c_local_government_office);
            else if (type.contentEquals("locksmith"))                   return getString(R.string.c_locksmith);
            else if (type.contentEquals("lodging"))                     return getString(R.string.c_lodging);
            else if (type.contentEquals("meal_delivery"))               return getString(R.string.c_meal_delivery);
            else if (type.contentEquals("meal_takeaway"))               return getString(R.string.c_meal_takeaway);
            else if (type.contentEquals("mosque"))                      return getString(R.string.c_mosque);
            else if (type.contentEquals("movie_rental"))                return getString(R.string.c_movie_rental);
            else if (type.contentEquals("movie_theater"))               return getString(R.string.c_movie_theater);
            else if (type.contentEquals("moving_company"))              return getString(R.string.c_moving_company);
            else if (type.contentEquals("museum"))                      return getString(R.string.c_museum);
            else if (type.contentEquals("night_club"))                  return getString(R.string.c_night_club);
            else if (type.contentEquals("painter"))                     return getString(R.string.c_painter);
            else if (type.contentEquals("park"))                        return getString(R.string.c_park);
            else if (type.contentEquals("parking"))                     return getString(R.string.c_parking);
            else if (type.contentEquals("pet_store"))                   return getString(R.string.c_pet_store);
            else if (type.contentEquals("pharmacy"))                    return getString(R.string.c_pharmacy);
            else if (type.contentEquals("physiotherapist"))             return getString(R.string.c_physiotherapist);
            else if (type.contentEquals("place_of_worship"))            return getString(R.string.c_place_of_worship);
            else if (type.contentEquals("plumber"))                     return getString(R.string.c_plumber);
            else if (type.contentEquals("police"))                      return getString(R.string.c_police);
            else if (type.contentEquals("post_office"))                 return getString(R.string.c_post_office);
            else if (type.contentEquals("real_estate_agency"))          return getString(R.string.c_real_estate_agency);
            else if (type.contentEquals("restaurant"))                  return getString(R.string.c_restaurant);
            else if (type.contentEquals("roofing_contractor"))          return getString(R.string.c_roofing_contractor);
            else if (type.contentEquals("rv_park"))                     return getString(R.string.c_rv_park);
            else if (type.contentEquals("school"))                      return getString(R.string.c_school);
            else if (type.contentEquals("shoe_store"))                  return getString(R.string.c_shoe_store);
            else if (type.contentEquals("shopping_mall"))               return getString(R.string.c_shopping_mall);
            else if (type.contentEquals("spa"))                         return getString(R.string.c_spa);
            else if (type.contentEquals("stadium"))                     return getString(R.string.c_stadium);
            else if (type.contentEquals("storage"))                     return getString(R.string.c_storage);
            else if (type.contentEquals("store"))                       return getString(R.string.c_store);
            else if (type.contentEquals("subway_station"))              return getString(R.string.c_subway_station);
            else if (type.contentEquals("synagogue"))                   return getString(R.string.c_synagogue);
            else if (type.contentEquals("taxi_stand"))                  return getString(R.string.c_taxi_stand);
            else if (type.contentEquals("train_station"))               return getString(R.string.c_train_station);
            else if (type.contentEquals("travel_agency"))               return getString(R.string.c_travel_agency);
            else if (type.contentEquals("university"))                  return getString(R.string.c_university);
            else if (type.contentEquals("veterinary_care"))             return getString(R.string.c_veterinary_care);
            else if (type.contentEquals("zoo"))                         return getString(R.string.c_zoo);

            else if (type.contentEquals("administrative_area_level_1")) return getString(R.string.c_administrative_area_level_1);
            else if (type.contentEquals("administrative_area_level_2")) return getString(R.string.c_administrative_area_level_2);
            else if (type.contentEquals("administrative_area_level_3")) return getString(R.string.c_administrative_area_level_3);
            else if (type.contentEquals("administrative_area_level_4")) return getString(R.string.c_administrative_area_level_4);
            else if (type.contentEquals("administrative_area_level_5")) return getString(R.string.c_administrative_area_level_5);
            else if (type.contentEquals("colloquial_area"))             return getString(R.string.c_colloquial_area);
            else if (type.contentEquals("country"))                     return getString(R.string.c_country);
            else if (type.contentEquals("floor"))                       return getString(R.string.c_floor);
            else if (type.contentEquals("geocode"))                     return getString(R.string.c_geocode);
            else if (type.contentEquals("intersection"))                return getString(R.string.c_intersection);
            else if (type.contentEquals("locality"))                    return getString(R.string.c_locality);
            else if (type.contentEquals("natural_feature"))             return getString(R.string.c_natural_feature);
            else if (type.contentEquals("neighborhood"))                return getString(R.string.c_neighborhood);
            else if (type.contentEquals("political"))                   return getString(R.string.c_political);
            else if (type.contentEquals("point_of_interest"))           return getString(R.string.c_point_of_interest);
            else if (type.contentEquals("post_box"))                    return getString(R.string.c_post_box);
            else if (type.contentEquals("postal_code"))                 return getString(R.string.c_postal_code);
            else if (type.contentEquals("postal_code_prefix"))          return getString(R.string.c_postal_code_prefix);
            else if (type.contentEquals("postal_code_suffix"))          return getString(R.string.c_postal_code_suffix);
            else if (type.contentEquals("postal_town"))                 return getString(R.string.c_postal_town);
            else if (type.contentEquals("premise"))                     return getString(R.string.c_premise);
            else if (type.contentEquals("room"))                        return getString(R.string.c_room);
            else if (type.contentEquals("route"))                       return getString(R.string.c_route);
            else if (type.contentEquals("street_address"))              return getString(R.string.c_street_address);
            else if (type.contentEquals("street_number"))               return getString(R.string.c_street_number);
            else if (type.contentEquals("sublocality"))                 return getString(R.string.c_sublocality);
            else if (type.contentEquals("sublocality_level_4"))         return getString(R.string.c_sublocality_level_4);
            else if (type.contentEquals("sublocality_level_5"))         return getString(R.string.c_sublocality_level_5);
            else if (type.contentEquals("sublocality_level_3"))         return getString(R.string.c_sublocality_level_3);
            else if (type.contentEquals("sublocality_level_2"))         return getString(R.string.c_sublocality_level_2);
            else if (type.contentEquals("sublocality_level_1"))         return getString(R.string.c_sublocality_level_1);
            else if (type.contentEquals("subpremise"))                  return getString(R.string.c_subpremise);
            else if (type.contentEquals("transit_station"))             return getString(R.string.c_transit_station);
        }
        // Null or unmatched types fall through to an empty string, which formatTypes still joins
        // with dividers.
        return "";
    }
}
