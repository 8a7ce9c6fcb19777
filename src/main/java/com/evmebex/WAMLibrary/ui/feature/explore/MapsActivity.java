/*
 * Shows the places held in PlacesCache as markers on a Google map and opens a place's details when
 * its info window is tapped. onCreate reads the place type from the intent, picks a spinner label
 * and possibly one fixed marker icon, asks for the map asynchronously and, when Google Play
 * Services is available, starts a delayed task that may request a second page of results. Once
 * onMapReady hands over the map, setupMap applies the saved map type and showMapMarkers draws
 * every cached place and frames the camera around them and the user. When a page request succeeds,
 * onPlacesUpdated clears and redraws the markers, and the loadingMore flag keeps a second page
 * request from starting while one is in flight. A toolbar spinner switches to the AR or list view
 * of the same place type.
 */
package com.EvmeBex.WAMLibrary.ui.feature.explore;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.EvmeBex.WorldAroundMe.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.EvmeBex.WAMLibrary.ui.adapter.TwoLineArrayAdapter;
import com.EvmeBex.WAMLibrary.ui.base.BaseActivity;
import com.EvmeBex.WAMLibrary.ui.feature.placedetails.PlaceDetailsActivity;
import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;

import java.util.List;

import unnamed.PlacesCache;
import unnamed.PlacesRequester;
import unnamed.PlacesRequest;
import unnamed.PlacesCallback;
import unnamed.PlacesResponse;
import unnamed.Place;
import unnamed.LastLocation;
import unnamed.AdRequestFactory;
import unnamed.NetworkUtils;
import unnamed.Log;

/**
 * Registered as the map-ready callback with the map fragment and as the PlacesCallback of the
 * PlacesRequester it creates, so both the map and page results reach this class through its own
 * methods.
 */
public class MapsActivity extends BaseActivity implements OnMapReadyCallback,
        PlacesCallback {

    @BindView(R.id.mapToolbar)
    Toolbar mToolbar;
    @BindView(R.id.spinnerInToolbar)
    Spinner mToolbarSpinner;

    /**
     * Default shared preferences, read for the result count, the promo flag and the map type, and
     * written through prefsEditor.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Wanted result count from "prefNumberOfResults", default "20"; only the exact string "40"
     * lets LoadMorePlacesTask ask for a second page.
     */
    private String numberOfResults;
    private AdView adView;
    /**
     * When true, setupAdView hides both the ad and the upgrade prompt.
     */
    private boolean promoCodeEnabled;
    /**
     * Stays null when Google Play Services is unavailable, which is why onPause and onDestroy
     * check it before use.
     */
    private PlacesRequest placesFetcher;
    /**
     * Tag sent with every page request so onPause can cancel the requests this activity started;
     * it holds the simple class name, "MapsActivity".
     */
    private final String requestTag = getClass().getSimpleName();

    /**
     * Preference key for the map type: true means normal, false means hybrid, and a missing key
     * reads as normal.
     */
    private final static String mapTypeKey = "mapType";

    /**
     * Set by setupMap once the fragment delivers the map; null until onMapReady runs.
     */
    private GoogleMap map = null;
    /**
     * User position taken from LastLocation at creation; both stay null when no location is known,
     * and then the camera bounds leave the user out and the reported distance is 0.
     */
    private Double userLatitude = null;
    private Double userLongitude = null;
    private String placeType;
    /**
     * Spinner title text; stays empty when the place type matches none of the cases in
     * configurePlaceType.
     */
    private String placeTypeLabel = "";
    /**
     * Icon for a single place type, reused for every marker; null for group types, "search" and
     * unmatched types, in which case each marker's icon is picked from that place's own types.
     */
    private Bitmap markerIcon;
    /**
     * Replaced by the string array resource in setupToolbar; positions 0, 1 and 2 are the AR, list
     * and map entries that the spinner listener handles.
     */
    String[] placeTypeNames = new String[3];
    /**
     * Pixel size handed to newLatLngBounds as both width and height, so the camera fits the bounds
     * into a square of this side.
     */
    private int cameraPadding;

    private boolean loadingMore = false; // a next-page request is in progress

    /**
     * Order matters here: placeType is read before configurePlaceType, which calls contentEquals
     * on it, so the intent must carry a non-null "type" extra; prefs is set before getMapAsync so
     * setupMap can read the saved map type.
     */
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_v2);
        ButterKnife.bind(this);

        this.placeType = getIntent().getStringExtra("type");

        Location lastLoc = LastLocation.getLocation();

        if (lastLoc != null) {
            userLatitude = lastLoc.getLatitude();
            userLongitude = lastLoc.getLongitude();
        }

        // Must run before setupToolbar, which passes placeTypeLabel to the spinner adapter.
        configurePlaceType();

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = prefs.edit();
        this.numberOfResults = prefs.getString("prefNumberOfResults", "20");
        this.promoCodeEnabled = prefs.getBoolean("prefPromoCode", false);

        //Sets camera padding to the smallest dimension
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // Example: a 1080 x 1920 screen with an action bar height of 112 gives 1920 - 224 = 1696
        // for the height, so cameraPadding = min(1080, 1696) = 1080.
        int abHeight = getResources().getDimensionPixelSize(R.dimen.ab_height);
        int screenHeight = getResources().getDisplayMetrics().heightPixels - (abHeight * 2); //Accounts for AB and ad
        cameraPadding = Math.min(screenWidth, screenHeight);

        // Get a handle to the Map Fragment
        SupportMapFragment mapFrag = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);

        // The map arrives later through onMapReady, so nothing in onCreate may touch map.
        mapFrag.getMapAsync(this);

        setupToolbar();

        int googlePlayAvailable = GooglePlayServicesUtil
                .isGooglePlayServicesAvailable(this);

        // When Play Services is missing, the error dialog uses request code 9 and the status is
        // tracked; no fetcher, page task or ad is set up, so placesFetcher and adView stay null.
        if (googlePlayAvailable != ConnectionResult.SUCCESS) {

            // Google Play Services is not available, display a dialog
            // to enable it
            int requestCode = 9;
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(
                    googlePlayAvailable, this, requestCode);
            dialog.show();
            trackEvent("Google Play Services", "Map", String
                    .valueOf(googlePlayAvailable));

        } else {
            // Created before the task starts so onPageLoaded has a fetcher to call makeRequest on.
            placesFetcher = new PlacesRequester(this);
            // doInBackground ignores the argument; the task sleeps two seconds and then decides on
            // the UI thread whether to request the next page.
            new LoadMorePlacesTask().execute("");

            setupAdView();
        }
    }

    /**
     * The first resume can run before onMapReady, when map is still null; setupMap then enables
     * the location layer itself.
     */
    protected void onResume() {
        super.onResume();

        if (adView != null) {
            adView.resume();
        }

        // Position 2 is this map view, and the spinner listener starts no activity for it, so
        // returning here shows the map entry again without navigating.
        mToolbarSpinner.setSelection(2); //skip to map in the spinner
        // Records the map as the last view shown; apply writes in the background.
        prefsEditor.putString("prefsLastView", "prefsLastViewMap");
        prefsEditor.apply();

        if (map != null) {
            map.setMyLocationEnabled(true);
        }
    }

    /**
     * Pauses the ad, cancels in-flight page requests carrying requestTag and turns off the
     * location layer while the activity is not visible.
     */
    @Override
    protected void onPause() {
        if (adView != null) {
            adView.pause();
        }

        if (placesFetcher != null) {
            placesFetcher.cancelRequest(requestTag);
        }

        if (map != null) {
            this.map.setMyLocationEnabled(false);
        }
        super.onPause();
    }

    /**
     * Releases the ad and the fetcher; both may be null when Play Services or the network was
     * unavailable at creation.
     */
    @Override
    protected void onDestroy() {
        Log.trace("onDestroy");
        if (adView != null) {
            adView.destroy();
        }

        if (placesFetcher != null) {
            placesFetcher.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The fade transition is set after super so it applies to the finishing activity.
        super.onBackPressed();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Inflates map_menu, which holds the map type toggle; returning true shows the menu.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.map_menu, menu);
        return true;
    }

    /**
     * Home navigates up; the map type item toggles between normal and hybrid and saves the choice,
     * and is ignored while map is null. Any type other than normal switches to normal. True is
     * returned for every item, so no item reaches the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            NavUtils.navigateUpFromSameTask(this);
        } else if (item.getItemId() == R.id.mapChangeType && map != null) {

            if (map.getMapType() == GoogleMap.MAP_TYPE_NORMAL) {
                map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                prefsEditor.putBoolean(mapTypeKey, false);
            } else {
                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                prefsEditor.putBoolean(mapTypeKey, true);
            }
            // commit writes synchronously so the new type is stored before the next setupMap reads
            // it.
            prefsEditor.commit();
        }
        return true;
    }

    /**
     * Runs only when a network connection exists; offline, adView stays null and the upgrade view
     * keeps its layout defaults.
     */
    private void setupAdView() {
        if (NetworkUtils.isConnected(this)) {
            final TextView upgradeView = (TextView) findViewById(R.id.upgradeMap);
            adView = (AdView) findViewById(R.id.adViewMap);

            if (promoCodeEnabled) {
                upgradeView.setVisibility(View.GONE);
                adView.setVisibility(View.GONE);

            } else {
                upgradeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the upgrade page with "Map" as the source label.
                        openUpgradePage(getApplicationContext(), "Map");
                    }
                });

                AdRequest adRequest = AdRequestFactory.buildAdRequest();
                adView.loadAd(adRequest);

                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        // INVISIBLE rather than GONE keeps the upgrade view's layout space once an
                        // ad has loaded.
                        upgradeView.setVisibility(View.INVISIBLE);
                    }
                });
            }
        }
    }

    /**
     * Puts the toolbar in the action bar with an up arrow and no title, and fills the spinner that
     * switches between AR, list and map views.
     */
    private void setupToolbar() {
        setSupportActionBar(mToolbar);

        ActionBar ab = getSupportActionBar();

        if (ab != null) {

            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowTitleEnabled(false);
        }
        placeTypeNames = getResources().getStringArray(R.array.placeResults);

        mToolbarSpinner.setAdapter(new TwoLineArrayAdapter(
                MapsActivity.this, R.layout.actionbar_spinner_title_view,
                placeTypeNames, 2, this.placeTypeLabel));

        // Selected before the listener is attached; position 2 is this map view.
        mToolbarSpinner.setSelection(2);

        mToolbarSpinner
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    // Position 0 opens the AR view with "fromlistmap" set, position 1 opens the
                    // list view; both pass the same place type and use FLAG_ACTIVITY_CLEAR_TOP, so
                    // if that activity is already in the task the activities above it are closed.
                    public void onItemSelected(AdapterView<?> arg0,
                                               View arg1, int pos, long id) {

                        if (pos == 0) {
                            Intent arIntent = new Intent(MapsActivity.this,
                                    PlacesARActivity.class);
                            arIntent.putExtra("type", placeType);
                            arIntent.putExtra("fromlistmap", true);
                            arIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(arIntent);
                            trackEvent("Map Navigation Spinner", "ar",
                                    placeType);
                        } else if (pos == 1) {
                            Intent listIntent = new Intent(MapsActivity.this,
                                    PlacesListActivity.class);
                            listIntent.putExtra("type", placeType);
                            listIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(listIntent);
                            trackEvent("Map Navigation Spinner", "list",
                                    placeType);
                        }
                        // Runs for every position, including 2, where no activity is started.
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    }

                    public void onNothingSelected(AdapterView<?> arg0) {
                    }
                });
    }

    /**
     * Keeps the first map it receives, applies the saved type, enables the location layer and
     * draws the markers.
     */
    private void setupMap(GoogleMap map) {

        if (this.map == null) {
            this.map = map;
        }

        if (this.map != null) {

            // check MapType preference: true is normal, false is hybrid
            boolean getMapType = prefs.getBoolean(mapTypeKey, true);
            if (getMapType) {

                this.map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            } else {
                this.map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
            }

            this.map.setMyLocationEnabled(true);
            showMapMarkers();
        }
    }

    /**
     * Reads the cached response; when the cache is empty it parses the JSON stored under
     * "gplaces_response_key" in the private "gplaces_response_file" with Gson and puts the result
     * back in the cache, so onMarkerInfoClick and onPageLoaded read the same object.
     */
    private void showMapMarkers() {

        Log.trace("displayMapMarkers");

        PlacesResponse placesResponse = PlacesCache.getResponse();

        if (placesResponse == null) {
            Log.debug("gPlacesResponse null");

            SharedPreferences prefs =
                    this.getSharedPreferences("gplaces_response_file", MODE_PRIVATE);

            String restoredText = prefs.getString("gplaces_response_key", null);

            placesResponse = new Gson().fromJson(restoredText, PlacesResponse.class);

            PlacesCache.setResponse(placesResponse);
        }

        List<Place> results = placesResponse.getResults();

        Log.debug("Results size: " + results.size());

        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();

        for (int i = 0; i < results.size(); i++) {
            Place result = results.get(i);
            MarkerOptions marker = new MarkerOptions();

            // Example: for a group type such as EAT_AND_DRINK markerIcon is null, so a place whose
            // types read "[bar, restaurant]" gets map_bar from loadMarkerIcon; when that returns
            // null the map_search resource is used. For BAR the fixed icon from configurePlaceType
            // is used instead.
            if (markerIcon == null) {
                Bitmap typeIcon = loadMarkerIcon(result.getTypes().toString());
                marker.icon(typeIcon != null ? BitmapDescriptorFactory.fromBitmap(typeIcon)
                        : BitmapDescriptorFactory.fromResource(R.drawable.map_search));
            } else {
                marker.icon(BitmapDescriptorFactory.fromBitmap(markerIcon));
            }

            marker.position(new LatLng(result.getGeometry().getLocation().getLat(), result
                    .getGeometry().getLocation().getLng()));
            //adds the unicode LRM mark at the beginning
            marker.title("\u200e"+result.getName());
            // Title and snippet together are how onMarkerInfoClick finds this place again, so both
            // must stay the exact strings built here.
            marker.snippet(result.getSnippet());
            marker.visible(true);
            map.addMarker(marker);

            //add marker to the LatLngBounds.Builder() to zoom automatically in the places
            boundsBuilder.include(marker.getPosition());
        }

        // Setting view to include user location
        if (userLatitude != null && userLongitude != null) {
            // The user position joins the bounds, so the camera frames the user along with the
            // places.
            boundsBuilder.include(new LatLng(userLatitude, userLongitude));
        }

        // LatLngBounds.Builder.build needs at least one included point.
        LatLngBounds bounds = boundsBuilder.build();

        // Fits the bounds into a cameraPadding-sized square with 50 pixels of inner padding, and
        // animates the move.
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, cameraPadding, cameraPadding, 50);
        map.animateCamera(cu);

        // Set again on every redraw; a tapped info window is routed to onMarkerInfoClick.
        map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

            @Override
            public void onInfoWindowClick(Marker marker) {

                onMarkerInfoClick(marker);
            }
        });
    }

    /**
     * Needs a connection, since the details screen is started only when online; offline shows a
     * toast instead.
     */
    private void onMarkerInfoClick(final Marker marker) {

        if (NetworkUtils.isConnected(this)) {

            PlacesResponse placesResponse = PlacesCache.getResponse();
            List<Place> results = placesResponse.getResults();

            //find the place clicked id to get details and data from it
            int placeId = -1;
            // Matches the marker to a place by comparing the marker title with the LRM-prefixed
            // name and the snippet; the loop does not stop at a match, so with duplicate name and
            // snippet the last one wins, and with no match nothing opens.
            for (int i = 0; i < placesResponse.getResults().size(); i++) {
                Place place = results.get(i);

                //compares the title and the snippet from the place marker clicked
                if (marker.getTitle().contentEquals("\u200e"+place.getName())
                        && marker.getSnippet().contentEquals(place.getSnippet())) {
                    placeId = i;
                }
            }

            if (placeId != -1) {

                Place infoPlace = results.get(placeId);
                // distanceBetween writes the distance in metres into distance[0]; when the user
                // position is unknown the array keeps its zeros, so "place_distance" becomes 0.
                float[] distance = new float[3];
                if (userLatitude != null && userLongitude != null) {
                    Location.distanceBetween(userLatitude, userLongitude,
                            infoPlace.getGeometry().getLocation().getLat(),
                            infoPlace.getGeometry().getLocation().getLng(), distance);
                }

                Intent intent = new Intent(MapsActivity.this, PlaceDetailsActivity.class);

                Bundle bundle = new Bundle();
                bundle.putString("place_name", infoPlace.getName());
                bundle.putString("reference", infoPlace.getReference());
                // Math.round of a float gives an int, e.g. 152.6 metres becomes 153.
                bundle.putInt("place_distance", Math.round(distance[0]));
                bundle.putString("type", placeType);
                bundle.putString("latitude", String.valueOf(infoPlace.getGeometry().getLocation().getLat()));
                bundle.putString("longitude", String.valueOf(infoPlace.getGeometry().getLocation().getLng()));

                // All details travel in one nested Bundle under the key "bundle".
                intent.putExtra("bundle", bundle);

                startActivity(intent);

                // Tracks the tap with the place type as the action, the title and user position as
                // the label, and value 1.
                trackEvent("Map InfoWindow Click", placeType,
                        marker.getTitle()+": "+userLatitude+", "+userLongitude, 1L);
            }
        } else {
            Toast.makeText(this,
                    this.getResources().getString(R.string.noInternetConnection),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /*
     * Waits 2 seconds, then requests the next page of places when 40 results
     * are wanted and a page token is available.
     */
    private class LoadMorePlacesTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // Runs on a worker thread, so the two-second sleep does not block the UI.
            return delayBeforeLoad(params);
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread, so the request and the loadingMore flag are only touched from
            // the main thread.
            onPageLoaded(result);
        }

        /**
         * The params are ignored and the result is always null; an interruption is only printed
         * and the page check still runs afterwards.
         */
        protected String delayBeforeLoad(String... params) {

            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPageLoaded(String result) {
            // AsyncTask's own onPostExecute does nothing, so this call has no effect on the
            // result.
            super.onPostExecute(result);

            Log.trace("LoadMorePlaces onPostExecute");

            PlacesResponse placesResponse = PlacesCache.getResponse();

            Log.debug("Results: " + placesResponse.getResults().size());

            String pageToken = placesResponse.getNextPageToken();

            // A next page is requested only when the first page is full at exactly 20 results, a
            // non-empty token is present, no page request is in flight and the preference is "40";
            // with "20", a short page or a missing token nothing happens.
            if (placesResponse.getResults().size() == 20
                    && (pageToken != null && !pageToken.isEmpty()) && !loadingMore
                    && numberOfResults.contentEquals("40")) {

                // The token is appended to the last request URL kept by LastLocation.
                String query = LastLocation.lastRequestUrl
                        + "&pagetoken=" + pageToken;

                placesFetcher.makeRequest(query, requestTag);
                // Set after makeRequest and cleared again by onPlacesUpdated or onVolleyError.
                loadingMore = true;
            }
        }
    }

    /**
     * Clears the in-flight flag and redraws all markers from whatever PlacesCache now holds.
     */
    @Override
    public void onPlacesUpdated() {
        Log.debug("onSuccess");
        loadingMore = false;
        reloadMarkers();
    }

    /**
     * Clears the in-flight flag so a later page request is possible, and tracks the error message.
     */
    @Override
    public void onVolleyError(VolleyError error) {
        Log.debug("OnError: " + error.getMessage());
        loadingMore = false;
        trackEvent("network error", "Map", error.getMessage());
    }

    /**
     * Only tracks the message; loadingMore is left as it is.
     */
    @Override
    public void onErrorMessage(String errorMessage) {
        trackEvent("Load more places error", "Map", errorMessage);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        setupMap(googleMap);
    }

    /*
     * Reloads the map markers after new places were downloaded and loaded.
     * Called from onPlacesUpdated.
     */
    private void reloadMarkers() {
        // Removing every marker first keeps the redraw of the whole cached response from stacking
        // duplicate markers.
        map.clear();
        showMapMarkers();
    }

    /**
     * First matching case wins. Single types set both label and fixed icon; group types (eat and
     * drink, money, enjoy, move, health, shop, pray) set only the label so icons are chosen per
     * place; FUEL and GAS_STATION share map_gas and STAY and LODGING share map_lodging; "search"
     * takes its label from LastLocation.searchQuery. An unmatched type leaves the label empty and
     * the icon null.
     */
    private void configurePlaceType() {

        if (placeType.contentEquals(LastLocation.EAT_AND_DRINK)) {
            placeTypeLabel = getResources().getString(R.string.eatAndDrink);

        } else if (placeType.contentEquals(LastLocation.RESTAURANT)) {
            placeTypeLabel = getResources().getString(R.string.restaurant);
            markerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.map_restaurant);

        } else if (placeType.contentEquals(LastLocation.BAR)) {
            placeTypeLabel = getResources().getString(R.string.bar);
            markerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.map_bar);

        } else if (placeType.contentEquals(LastLocation.CAFE)) {
            placeTypeLabel = getResources().getString(R.string.cafe);
            markerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.map_cafe);

        } else if (placeType.contentEquals(LastLocation.MONEY)) {
            placeTypeLabel = getResources().getString(R.string.money);

        } else if (placeType.contentEquals(LastLocation.BANK)) {
            placeTypeLabel = getResources().getString(R.string.bank);
            markerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.map_bank);

        } else if (placeType.contentEquals(LastLocation.ATM)) {
            placeTypeLabel = getResources().getString(R.string.atm);
            markerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.map_atm);

        } else if (placeType.contentEquals(LastLocation.ENJOY)) {
            placeTypeLabel = getResources().getString(R.string.enjoy);

        } else if (placeType.contentEquals(LastLocation.MOVIE_THEATER)) {
            placeTypeLabel = getResources().getString(R.string.movie_theater);
            markerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.map_movie);

        } else if (placeType.contentEquals(LastLocation.MUSEUM)) {
            placeTypeLabel = getResources().getString(R.string.museum);
            markerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.map_museum);

        } else if (placeType.contentEquals(LastLocation.ART_GALLERY)) {
            placeTypeLabel = getResources().getString(R.string.artGalleries);
            markerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.map_art);

        } else if (placeType.contentEquals(LastLocation.PARK)) {
            placeTypeLabel = getResources().getString(R.string.park);
            markerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.map_park);

        } else if (placeType.contentEquals(LastLocation.FUEL)) {
            placeTypeLabel = getResources().getString(R.string.fuel);
            markerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.map_gas);

        } else if (placeType.contentEquals(LastLocation.GAS_STATION)) {
            placeTypeLabel = getResources().getString(R.string.gas);
            markerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.map_gas);

        } else if (placeType.contentEquals(LastLocation.MOVE)) {
            placeTypeLabel = getResources().getString(R.string.move);

        } else if (placeType.contentEquals(LastLocation.SUBWAY)) {
            placeTypeLabel = getResources().getString(R.string.subway);
            markerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.map_subway);

        } else if (placeType.contentEquals(LastLocation.BUS_STOP)) {
            placeTypeLabel = getResources().getString(R.string.busStops);
            markerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.map_bus);

        } else if (placeType.contentEquals(LastLocation.TAXI_STAND)) {
            placeTypeLabel = getResources().getString(R.string.taxiStands);
            markerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.map_taxi);

        } else if (placeType.contentEquals(LastLocation.TRAIN_STATION)) {
            placeTypeLabel = getResources().getString(R.string.trainStations);
            markerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.map_train);

        } else if (placeType.contentEquals(LastLocation.AIRPORT)) {
            placeTypeLabel = getResources().getString(R.string.airports);
            markerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.map_airport);

        } else if (placeType.contentEquals(LastLocation.HEALTH)) {
            placeTypeLabel = getResources().getString(R.string.health);

        } else if (placeType.contentEquals(LastLocation.DOCTOR)) {
            placeTypeLabel = getResources().getString(R.string.doctor);
            markerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.map_doctor);

        } else if (placeType.contentEquals(LastLocation.DENTIST)) {
            placeTypeLabel = getResources().getString(R.string.dentists);
            markerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.map_dentist);

        } else if (placeType.contentEquals(LastLocation.HOSPITAL)) {
            placeTypeLabel = getResources().getString(R.string.hospitals);
            markerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.map_hospital);

        } else if (placeType.contentEquals(LastLocation.PHARMACY)) {
            placeTypeLabel = getResources().getString(R.string.pharmacy);
            markerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.map_pharmacy);

        } else if (placeType.contentEquals(LastLocation.GYM)) {
            placeTypeLabel = getResources().getString(R.string.gym);
            markerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.map_gym);

        } else if (placeType.contentEquals(LastLocation.SPA)) {
            placeTypeLabel = getResources().getString(R.string.spa);
            markerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.map_spa);

        } else if (placeType.contentEquals(LastLocation.STAY)) {
            placeTypeLabel = getResources().getString(R.string.stay);
            markerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.map_lodging);

        } else if (placeType.contentEquals(LastLocation.LODGING)) {
            placeTypeLabel = getResources().getString(R.string.lodging);
            markerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.map_lodging);

        } else if (placeType.contentEquals(LastLocation.SHOP)) {
            placeTypeLabel = getResources().getString(R.string.shop);

        } else if (placeType.contentEquals(LastLocation.SHOPPING_MALL)) {
            placeTypeLabel = getResources().getString(R.string.shoppingMalls);
            markerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.map_mall);

        } else if (placeType.contentEquals(LastLocation.CONVENIENCE_STORE)) {
            placeTypeLabel = getResources().getString(R.string.convenienceStores);
            markerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.map_grocery);

        } else if (placeType.contentEquals(LastLocation.CLOTHING_STORE)) {
            placeTypeLabel = getResources().getString(R.string.clothing_store);
            markerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.map_clothing);

        } else if (placeType.contentEquals(LastLocation.BOOK_STORE)) {
            placeTypeLabel = getResources().getString(R.string.books);
            markerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.map_book);

        } else if (placeType.contentEquals(LastLocation.SHOE_STORE)) {
            placeTypeLabel = getResources().getString(R.string.shoes);
            markerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.map_shoe);

        } else if (placeType.contentEquals(LastLocation.PRAY)) {
            placeTypeLabel = getResources().getString(R.string.pray);

        } else if (placeType.contentEquals(LastLocation.CHURCH)) {
            placeTypeLabel = getResources().getString(R.string.church);
            markerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.map_church);

        } else if (placeType.contentEquals(LastLocation.MOSQUE)) {
            placeTypeLabel = getResources().getString(R.string.mosque);
            markerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.map_mosque);

        } else if (placeType.contentEquals(LastLocation.SYNAGOGUE)) {
            placeTypeLabel = getResources().getString(R.string.synagogue);
            markerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.map_synagogue);

        } else if (placeType.contentEquals(LastLocation.TEMPLE)) {
            placeTypeLabel = getResources().getString(R.string.temple);
            markerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.map_temple);

        } else if (placeType.contentEquals("search")) {
            placeTypeLabel = LastLocation.searchQuery;

        }
    }

    /**
     * Find a marker icon from the array of keywords contained in a given string.
     *
     * @param typeList string containing an array of place types, ex: [restaurants, bar]
     * @return Marker icon bitmap. Null if nothing was found.
     */
    private Bitmap loadMarkerIcon(String typeList) {

        Bitmap markerIcon = null;

        // no types: use the search marker
        if (typeList == null) {
            markerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.map_search);

        } else {

            // The type list is lowercased, while the LastLocation constants are compared exactly
            // as written.
            String params = typeList.toLowerCase();
            int pickIndex = -1;

            // Each group branch pairs valueSet with drawableSet by index, so the two arrays must
            // keep the same length and order; a placeType outside these branches leaves markerIcon
            // null.
            if (placeType.contentEquals(LastLocation.EAT_AND_DRINK)) {
                String[] valueSet = {LastLocation.RESTAURANT, LastLocation.BAR, LastLocation.CAFE};
                int[] drawableSet = {R.drawable.map_restaurant, R.drawable.map_bar, R.drawable.map_cafe};
                pickIndex = findEarliestMatchIndex(params, valueSet);

                if (pickIndex != -1) {
                    markerIcon = BitmapFactory.decodeResource(getResources(), drawableSet[pickIndex]);
                }

            } else if (placeType.contentEquals(LastLocation.MONEY)) {
                String[] valueSet = {LastLocation.BANK, LastLocation.ATM};
                int[] drawableSet = {R.drawable.map_bank, R.drawable.map_atm};
                pickIndex = findEarliestMatchIndex(params, valueSet);

                if (pickIndex != -1) {
                    markerIcon = BitmapFactory.decodeResource(getResources(), drawableSet[pickIndex]);
                }

            } else if (placeType.contentEquals(LastLocation.ENJOY)) {
                String[] valueSet = {LastLocation.MOVIE_THEATER, LastLocation.MUSEUM, LastLocation.ART_GALLERY,
                        LastLocation.PARK};
                int[] drawableSet = {R.drawable.map_movie, R.drawable.map_museum, R.drawable.map_art,
                        R.drawable.map_park};
                pickIndex = findEarliestMatchIndex(params, valueSet);

                if (pickIndex != -1) {
                    markerIcon = BitmapFactory.decodeResource(getResources(), drawableSet[pickIndex]);
                }

            } else if (placeType.contentEquals(LastLocation.MOVE)) {
                String[] valueSet = {LastLocation.SUBWAY, LastLocation.BUS_STOP, LastLocation.TAXI_STAND,
                        LastLocation.TRAIN_STATION, LastLocation.AIRPORT};
                int[] drawableSet = {R.drawable.map_subway, R.drawable.map_bus, R.drawable.map_taxi,
                        R.drawable.map_train, R.drawable.map_airport};
                pickIndex = findEarliestMatchIndex(params, valueSet);

                if (pickIndex != -1) {
                    markerIcon = BitmapFactory.decodeResource(getResources(), drawableSet[pickIndex]);
                }

            } else if (placeType.contentEquals(LastLocation.HEALTH)) {
                String[] valueSet = {LastLocation.DOCTOR, LastLocation.DENTIST, LastLocation.HOSPITAL,
                        LastLocation.PHARMACY, LastLocation.GYM, LastLocation.SPA};
                int[] drawableSet = {R.drawable.map_doctor, R.drawable.map_dentist, R.drawable.map_hospital,
                        R.drawable.map_pharmacy, R.drawable.map_gym, R.drawable.map_spa};
                pickIndex = findEarliestMatchIndex(params, valueSet);

                if (pickIndex != -1) {
                    markerIcon = BitmapFactory.decodeResource(getResources(), drawableSet[pickIndex]);
                }

            } else if (placeType.contentEquals(LastLocation.SHOP)) {
                String[] valueSet = {LastLocation.SHOPPING_MALL, LastLocation.CONVENIENCE_STORE,
                        LastLocation.CLOTHING_STORE, LastLocation.BOOK_STORE, LastLocation.SHOE_STORE};
                int[] drawableSet = {R.drawable.map_mall, R.drawable.map_grocery, R.drawable.map_clothing,
                        R.drawable.map_book, R.drawable.map_shoe};
                pickIndex = findEarliestMatchIndex(params, valueSet);

                if (pickIndex != -1) {
                    markerIcon = BitmapFactory.decodeResource(getResources(), drawableSet[pickIndex]);
                }

                // for places of worship
            } else if (placeType.contentEquals(LastLocation.PRAY)) {
                // PLACE_OF_WORSHIP comes last, so a more specific worship type that starts earlier
                // in the list string decides the icon.
                String[] valueSet = {LastLocation.CHURCH, LastLocation.MOSQUE, LastLocation.SYNAGOGUE,
                        LastLocation.TEMPLE, LastLocation.PLACE_OF_WORSHIP};
                int[] drawableSet = {R.drawable.map_church, R.drawable.map_mosque, R.drawable.map_synagogue,
                        R.drawable.map_temple, R.drawable.map_placeofworship};
                pickIndex = findEarliestMatchIndex(params, valueSet);

                if (pickIndex != -1) {
                    markerIcon = BitmapFactory.decodeResource(getResources(), drawableSet[pickIndex]);
                }

                // for all categories
            } else if (placeType.contentEquals(LastLocation.ALL_PLACES)) {
                // ALL_PLACES itself is the last entry and maps to map_search.
                String[] valueSet = {LastLocation.RESTAURANT, LastLocation.BAR, LastLocation.CAFE, LastLocation.BANK,
                        LastLocation.ATM, LastLocation.MOVIE_THEATER, LastLocation.MUSEUM, LastLocation.ART_GALLERY,
                        LastLocation.PARK, LastLocation.GAS_STATION, LastLocation.SUBWAY, LastLocation.BUS_STOP,
                        LastLocation.TAXI_STAND, LastLocation.TRAIN_STATION, LastLocation.AIRPORT,
                        LastLocation.DOCTOR, LastLocation.DENTIST, LastLocation.HOSPITAL, LastLocation.PHARMACY,
                        LastLocation.GYM, LastLocation.SPA, LastLocation.LODGING, LastLocation.SHOPPING_MALL,
                        LastLocation.CONVENIENCE_STORE, LastLocation.CLOTHING_STORE, LastLocation.BOOK_STORE,
                        LastLocation.SHOE_STORE, LastLocation.CHURCH, LastLocation.MOSQUE,
                        LastLocation.SYNAGOGUE, LastLocation.TEMPLE, LastLocation.PLACE_OF_WORSHIP,
                        LastLocation.ALL_PLACES};
                int[] drawableSet = {R.drawable.map_restaurant, R.drawable.map_bar, R.drawable.map_cafe,
                        R.drawable.map_bank, R.drawable.map_atm, R.drawable.map_movie, R.drawable.map_museum,
                        R.drawable.map_art, R.drawable.map_park, R.drawable.map_gas, R.drawable.map_subway,
                        R.drawable.map_bus, R.drawable.map_taxi, R.drawable.map_train, R.drawable.map_airport,
                        R.drawable.map_doctor, R.drawable.map_dentist, R.drawable.map_hospital,
                        R.drawable.map_pharmacy, R.drawable.map_gym, R.drawable.map_spa,
                        R.drawable.map_lodging, R.drawable.map_mall, R.drawable.map_grocery,
                        R.drawable.map_clothing, R.drawable.map_book, R.drawable.map_shoe,
                        R.drawable.map_church, R.drawable.map_mosque, R.drawable.map_synagogue,
                        R.drawable.map_temple, R.drawable.map_placeofworship, R.drawable.map_search
                };
                pickIndex = findEarliestMatchIndex(params, valueSet);

                if (pickIndex != -1) {
                    markerIcon = BitmapFactory.decodeResource(getResources(), drawableSet[pickIndex]);
                }
            }
        }
        return markerIcon;
    }

    /**
     * Scores each wanted type by where indexOf first finds it as a substring of the haystack and
     * returns the array index of the lowest score. Example: haystack "[bar, restaurant]" with
     * {restaurant, bar, cafe} gives scores 6, 1 and 1000, so index 1, bar, is returned. paramTypes
     * must not be empty, since indices[0] is read.
     */
    private int findEarliestMatchIndex(String haystack, String[] paramTypes) {

        int[] indices = new int[paramTypes.length];

        for (int i = 0; i < paramTypes.length; i++) {
            String needle = paramTypes[i];
            indices[i] = haystack.indexOf(needle);
            if (indices[i] == -1) {
                // 1000 stands for not found, so any type found before position 1000 beats a
                // missing one.
                indices[i] = 1000;
            }
        }

        // Starting at indices[0] means the first pass of the loop always records index 0.
        int minIndex = indices[0];
        int minIndexFrom = -1;

        for (int i = 0; i < indices.length; i++) {
            // With <= a later entry wins a tie, e.g. scores {4, 4} return 1.
            if (indices[i] <= minIndex) {
                minIndex = indices[i];
                minIndexFrom = i;
            }
        }
        return minIndexFrom;
    }
}
