/*
 * Shows stored places as markers on a map and refreshes them from a places web response. onCreate
 * reads every row of the places table into parallel lists and picks a label, and possibly a single
 * marker icon, from the intent's type. It then builds the map and toolbar, and only when the
 * services check passes does it start the request queue, a PlacesTask and the ad. onPlacesResponse
 * turns JSON results into rows, bulk-inserts them, rereads the whole table into the same lists and
 * redraws all markers. Marker icons come either from the one icon resolveTypeIcon chose or, for
 * category types, from typeIcon matching each place's stored types text.
 */
package com.EvmeBex.WAMLibrary.Maps;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.EvmeBex.WAMLibrary.BaseActivity;
import com.EvmeBex.WAMLibrary.R;
import com.EvmeBex.WAMLibrary.RequestQueueProvider;
import com.android.volley.toolbox.ab;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.h;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AdRequestFactory;
import unnamed.PlaceTypeAdapter;
import unnamed.PlacesErrorListener;
import unnamed.PlacesResponseListener;
import unnamed.PlacesState;
import unnamed.qr;

public class MapsV2 extends BaseActivity {
    private static final String MAP_TYPE_KEY = "mapType";
    /**
     * Tag attached to every request, so onPause can address all of this screen's requests at once.
     */
    private final String tag = getClass().getSimpleName();
    /**
     * Place type, category or "search" from the intent. resolveTypeIcon and typeIcon compare
     * against it with contentEquals, so it must be non-null once onCreate has read it.
     */
    String type;
    String resultCount;
    private com.google.android.gms.maps.c map = null;
    /**
     * names, latitudes, longitudes, refIds, shortAddresses, displacements and types are parallel
     * lists: readPlaces appends one entry to each per row, so index i in every list describes the
     * same place, which addMarkers relies on.
     */
    List<String> names = new ArrayList<>();
    List<String> latitudes = new ArrayList<>();
    List<String> longitudes = new ArrayList<>();
    List<String> refIds = new ArrayList<>();
    List<String> shortAddresses = new ArrayList<>();
    List<Integer> displacements = new ArrayList<>();
    private List<String> types = new ArrayList<>();
    ArrayList<String> htmlAttributions = new ArrayList<>();
    /**
     * Null until a current location is known. While null, the user point is left out of the marker
     * bounds and stored displacements stay 0.
     */
    Double userLatitude = null;
    Double userLongitude = null;
    private qr requestQueue;
    /**
     * Set only when the screen shows a single place type. When null, addMarkers picks each
     * marker's icon through typeIcon.
     */
    private Bitmap markerIcon;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private String typeLabel = "";
    private MarkerOptions markerOptions;
    private AdView adView;
    private boolean promoEnabled;
    /**
     * The smaller of the screen width and the height less two horizontal margins. addMarkers
     * passes it twice, together with the padding.
     */
    private int searchRadius;
    String[] typeNames = new String[3];
    boolean searchActive = false;
    /**
     * Both handlers are built once with this activity and reused by every request from
     * requestPlaces.
     */
    private PlacesResponseListener<JSONObject> responseListener = new PlacesResponseHandler(this);
    private PlacesErrorListener errorListener = new PlacesErrorHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps_v2);
        type = getIntent().getStringExtra("type");
        // getStringArrayListExtra returns null when the extra is absent, replacing the empty list
        // the field started with.
        htmlAttributions = getIntent().getStringArrayListExtra("htmlAttributions");
        // Rows already in the places table fill the lists before setupMap draws them. readPlaces
        // reads the row the cursor is on before moving on, hence the moveToFirst.
        Cursor cursor = getContentResolver().query(BaseActivity.PLACES_URI, null, null, null, null);
        cursor.moveToFirst();
        readPlaces(cursor);
        cursor.close();
        // Copied from shared PlacesState before setupMap, because addMarkers adds the user point
        // to the bounds.
        Location location = PlacesState.getCurrentLocation();
        if (location != null) {
            userLatitude = location.getLatitude();
            userLongitude = location.getLongitude();
        }
        // Must run before setupMap and setupToolbar: addMarkers reads markerIcon, and the spinner
        // adapter receives typeLabel.
        resolveTypeIcon();
        // prefs must be set before setupMap, which reads MAP_TYPE_KEY from it.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = prefs.edit();
        resultCount = prefs.getString("prefNumberOfResults", "20");
        promoEnabled = prefs.getBoolean("prefPromoCode", false);
        // Example: width 1080 and height 1920 with a 48-pixel margin give a height of 1920 - 96 =
        // 1824, so searchRadius = min(1080, 1824) = 1080.
        int width = getResources().getDisplayMetrics().widthPixels;
        int padding = getResources().getDimensionPixelSize((R.dimen.activity_horizontal_margin));
        int height = getResources().getDisplayMetrics().heightPixels - padding * 2;
        searchRadius = Math.min(width, height);
        setupMap();
        setupToolbar();

        int googlePlayServViaipableResponse = com.google.android.gms.common.f.a(this);
        // Any result other than 0 shows the dialog with request code 9, records the code through
        // trackEvent, and skips the queue, PlacesTask and ad. requestQueue and adView then stay
        // null, which the lifecycle methods check for.
        if (googlePlayServViaipableResponse != 0) {
            Dialog dialog = com.google.android.gms.common.f.a(googlePlayServViaipableResponse, this, 9);
            dialog.show();
            trackEvent("Google Play Services", "Maps", String.valueOf(googlePlayServViaipableResponse));
        } else {
            // requestPlaces adds to this queue, so the queue is set before the task starts.
            requestQueue = RequestQueueProvider.getInstance(getApplicationContext()).getRequestQueue();
            new PlacesTask(this).execute("");
            loadAd();
        }
    }

    private void loadAd() {
        // Ads are set up only under this one package name; under any other, adView stays null.
        // With the promo preference on, the label and ad view are hidden and nothing is loaded.
        if (getPackageName().contentEquals("app.EvmeBex.WorldAroundMeLite")) {
            TextView tvAdLabel = (TextView) findViewById(R.id.tvAdLabel);
            adView = (AdView) findViewById(R.id.adView);
            if (promoEnabled) {
                tvAdLabel.setVisibility(View.GONE);
                adView.setVisibility(View.GONE);
            } else {
                tvAdLabel.setOnClickListener(new PlaceClickListener(this));
                adView.loadAd(AdRequestFactory.newAdRequest());
                adView.setAdListener(new BannerAdListener(this, tvAdLabel));
            }
        }
    }

    /**
     * Appends one entry per row to each parallel list, starting at the row the cursor is on, then
     * closes the cursor. It never clears the lists, so a caller that rereads the table clears them
     * first.
     */
    private void readPlaces(Cursor cursor) {
        do {
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String latitude = cursor.getString(cursor.getColumnIndex("latitude"));
            String longitude = cursor.getString(cursor.getColumnIndex("longitude"));
            String refId = cursor.getString(cursor.getColumnIndex("ref_id"));
            String typesText = cursor.getString(cursor.getColumnIndex("types"));
            String shortAddress = cursor.getString(cursor.getColumnIndex("short_address"));
            // The displacement column holds the rounded distance that onPlacesResponse stores.
            int displacement = cursor.getInt(cursor.getColumnIndex("displacement"));
            names.add(name);
            latitudes.add(latitude);
            longitudes.add(longitude);
            refIds.add(refId);
            types.add(typesText);
            displacements.add(displacement);
            shortAddresses.add(shortAddress);
        }
        while (cursor.moveToNext());
        cursor.close();
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        a(toolbar);
        ActionBar actionBar = b();
        if (actionBar != null) {
            actionBar.c(true);
            actionBar.d(false);
        }
        // The spinner starts at position 2, matching the 2 passed to PlaceTypeAdapter along with
        // typeLabel. The selection is set before the listener is attached.
        typeNames = getResources().getStringArray(R.array.place_types);
        Spinner placeTypeSpinner = (Spinner) findViewById(R.id.spPlaceType);
        placeTypeSpinner.setAdapter(new PlaceTypeAdapter(this, R.layout.toolbar_list_item, typeNames, 2, typeLabel));
        placeTypeSpinner.setSelection(2);
        placeTypeSpinner.setOnItemSelectedListener(new TypeSelectedListener(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_maps, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            NavUtils.navigateUpFromSameTask(this);
        } else if (item.getItemId() == R.id.maptype_toggle && map != null) {
            // Swaps the value passed to map.a between 1 and 4, depending on map.h(). It saves true
            // for 1 and false for 4 under MAP_TYPE_KEY, the same pairing setupMap reads back.
            if (map.h() == 1) {
                map.a(4);
                prefsEditor.putBoolean(MAP_TYPE_KEY, false);
            } else {
                map.a(1);
                prefsEditor.putBoolean(MAP_TYPE_KEY, true);
            }
            // commit writes synchronously before returning; onResume uses apply instead.
            prefsEditor.commit();
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // adView is null outside the one package loadAd checks for, or when the services check
        // failed.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // The ad is paused before super.onPause and resumed after super.onResume, in mirror order.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
        // Passes the same tag requestPlaces attaches to each request. The queue is null when the
        // services check failed in onCreate.
        if (requestQueue != null) {
            requestQueue.a(tag);
        }
        // map.d is set false here and true again in onResume and setupMap.
        if (map != null) {
            map.d(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
        // Records the map as the last view each time the screen comes to the front; apply saves
        // asynchronously.
        prefsEditor.putString("prefsLastView", "prefsLastViewMap");
        prefsEditor.apply();
        if (map != null) {
            map.d(true);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, the fade animations replace the usual transition.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * The map is fetched from the fragment only while the field is still null, so later calls
     * reuse it. MAP_TYPE_KEY defaults to true, which passes 1 to map.a, the same pairing
     * onOptionsItemSelected writes.
     */
    private void setupMap() {
        if (map == null) {
            map = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).c();
        }
        if (map != null) {
            if (prefs.getBoolean(MAP_TYPE_KEY, true)) {
                map.a(1);
            } else {
                map.a(4);
            }
            map.d(true);
            addMarkers();
        }
    }

    /**
     * Draws one marker per entry in the parallel lists. A single markerIcon, when set, is used for
     * every marker; otherwise each place's stored types text picks its icon through typeIcon. Each
     * stored latitude and longitude must parse as a double. Every marker, plus the user's position
     * when both coordinates are known, goes into latLngBuilder, whose result is passed with
     * searchRadius and padding 50.
     */
    private void addMarkers() {
        h latLngBuilder = new h();
        for (int i = 0; i < names.size(); i++) {
            markerOptions = new MarkerOptions();
            if (markerIcon == null) {
                markerOptions.a(com.google.android.gms.maps.model.b.a(typeIcon(types.get(i))));
            } else {
                markerOptions.a(com.google.android.gms.maps.model.b.a(markerIcon));
            }
            markerOptions.a(new LatLng(Double.parseDouble(latitudes.get(i)), Double.parseDouble(longitudes.get(i))));
            // The title is the place name prefixed with U+200E, the left-to-right mark.
            // shortAddresses supplies the value passed to markerOptions.b.
            markerOptions.a("\u200E" + names.get(i));
            markerOptions.b(shortAddresses.get(i));

            markerOptions.b(true);
            map.a(markerOptions);
            latLngBuilder.a(markerOptions.c());
        }
        if (userLatitude != null && userLongitude != null) {
            latLngBuilder.a(new LatLng(userLatitude, userLongitude));
        }
        int padding = 50;
        com.google.android.gms.maps.a cu = com.google.android.gms.maps.b.a(latLngBuilder.a(), searchRadius, searchRadius, padding);
        map.b(cu);
        map.a(new MapReadyCallback(this));
    }

    /**
     * Each request carries tag, so onPause's requestQueue.a(tag) reaches every request this screen
     * started. requestQueue must already be set, which onCreate does only when the services check
     * returns 0. Replies go to the shared responseListener and errorListener.
     */
    final void requestPlaces(String url) {
        ab request = new ab(0, url, null, responseListener, errorListener);
        request.a(tag);
        requestQueue.a(request);
    }

    /**
     * Displays places returned in the given response.
     */
    public void onPlacesResponse(JSONObject response) {
        float[] distances = new float[3];
        // The token is saved to shared PlacesState before the status check, so every response
        // replaces it; optString gives the empty string when the field is missing.
        String nextPageToken = response.optString("next_page_token");
        PlacesState.nextPageToken = nextPageToken;
        JSONArray results = null;
        try {
            results = response.getJSONArray("results");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String status = response.optString("status");
        String name = null, latitude = null, longitude = null, refId = null, rating = null, shortAddress = null, types = null, localisedTypes = "";
        // Only an OK status writes rows or redraws. Any other status leaves the table, the lists
        // and the map as they were.
        if (status.contentEquals("OK")) {
            ContentResolver contentResolver = getContentResolver();
            // One ContentValues slot per result. A result whose name is exactly "." gets no
            // values, and its slot stays unset.
            ContentValues[] cv = new ContentValues[results.length()];
            for (int i = 0; i < results.length(); i++) {
                // localisedTypes and types are reset for each result, while the other per-result
                // variables are only overwritten by the assignments below.
                localisedTypes = "";
                types = null;
                try {
                    name = results.getJSONObject(i).optString("name");
                    latitude = results.getJSONObject(i).getJSONObject("geometry").getJSONObject("location").optString("lat");
                    longitude = results.getJSONObject(i).getJSONObject("geometry").getJSONObject("location").optString("lng");
                    refId = results.getJSONObject(i).optString("place_id");
                    rating = results.getJSONObject(i).optString("rating");
                    shortAddress = results.getJSONObject(i).optString("vicinity");
                    JSONArray placeTypes = results.getJSONObject(i).optJSONArray("types");
                    if (placeTypes != null) {
                        // types keeps the raw JSON array text, which typeIcon later searches.
                        // localisedTypes joins each localised type in upper case with the plus
                        // string between them: localised names x and y become "X + Y" when plus is
                        // "+". A result without a types array gets the generic label instead.
                        types = placeTypes.toString();
                        for (int j = 0; j < placeTypes.length(); j++) {
                            localisedTypes += getLocalisedType(placeTypes.optString(j)).toUpperCase();
                            if (j + 1 < placeTypes.length()) {
                                localisedTypes += " " + getString(R.string.plus) + " ";
                            }
                        }
                    } else {
                        localisedTypes += getString(R.string.place_type_generic).toUpperCase();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (!name.contentEquals(".")) {
                    if (userLatitude != null && userLongitude != null) {
                        // distanceBetween writes the distance in meters to distances[0]. Without a
                        // user location the array keeps its initial 0, so displacement is stored
                        // as 0. Math.round keeps the nearest whole meter: 152.6 becomes 153.
                        Location.distanceBetween(userLatitude, userLongitude, Double.parseDouble(latitude), Double.parseDouble(longitude), distances);
                    }
                    cv[i] = new ContentValues();
                    cv[i].put("name", name);
                    cv[i].put("latitude", latitude);
                    cv[i].put("longitude", longitude);
                    cv[i].put("ref_id", refId);
                    cv[i].put("rating", rating);
                    cv[i].put("short_address", shortAddress);
                    cv[i].put("types", types);
                    cv[i].put("localised_types", localisedTypes);
                    cv[i].put("displacement", Math.round(distances[0]));
                }
            }
            // After the insert, the whole table is reread rather than just this page's results, so
            // the markers cover every row the query returns.
            contentResolver.bulkInsert(BaseActivity.PLACES_URI, cv);
            Cursor c = getContentResolver().query(BaseActivity.PLACES_URI, null, null,
                    null, null);
            if (c != null) {
                // The lists are cleared before readPlaces because it only appends; without this,
                // each earlier place would be listed twice. map.f() is called before addMarkers
                // draws all rows again.
                map.f();
                names.clear();
                latitudes.clear();
                longitudes.clear();
                refIds.clear();
                // this.types names the field list; the local String types declared above shadows
                // it in this method.
                this.types.clear();
                displacements.clear();
                shortAddresses.clear();
                c.moveToFirst();
                readPlaces(c);
                c.close();
                addMarkers();
            }
        }
    }

    /**
     * Sets typeLabel for the toolbar and, for single place types, one markerIcon used for every
     * marker. Category values and "search" set only the label and leave markerIcon null, so
     * typeIcon picks icons per place; "search" takes its label from PlacesState.searchTerm.
     * Branches are tested in order and the first match wins. A type matching none of them leaves
     * typeLabel empty and markerIcon null.
     */
    private void resolveTypeIcon() {
        if (type.contentEquals(PlacesState.CATEGORY_BANKS)) {
            typeLabel = getResources().getString(R.string.banks);
        } else if (type.contentEquals(PlacesState.ATM)) {
            typeLabel = getResources().getString(R.string.atm);
            markerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_atm);
        } else if (type.contentEquals(PlacesState.BANK)) {
            typeLabel = getResources().getString(R.string.bank);
            markerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_bank);
        } else if (type.contentEquals(PlacesState.BUREAU_DE_CHANGE)) {
            typeLabel = getResources().getString(R.string.bureau_de_change);
            markerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_bureau_de_change);
        } else if (type.contentEquals(PlacesState.CATEGORY_TRANSPORT)) {
            typeLabel = getResources().getString(R.string.bus);
        } else if (type.contentEquals(PlacesState.BUS_STATION)) {
            typeLabel = getResources().getString(R.string.bus_station);
            markerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_bus_station);
        } else if (type.contentEquals(PlacesState.AIRPORT)) {
            typeLabel = getResources().getString(R.string.airport);
            markerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_airport);
        } else if (type.contentEquals(PlacesState.CATEGORY_EDUCATION)) {
            typeLabel = getResources().getString(R.string.education);
        } else if (type.contentEquals(PlacesState.LIBRARY)) {
            typeLabel = getResources().getString(R.string.library);
            markerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_library);
        } else if (type.contentEquals(PlacesState.MUSEUM)) {
            typeLabel = getResources().getString(R.string.museum);
            markerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_museum);
        } else if (type.contentEquals(PlacesState.ART_GALLERY)) {
            typeLabel = getResources().getString(R.string.art_gallery);
            markerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_art_gallery);
        } else if (type.contentEquals(PlacesState.SCHOOL)) {
            typeLabel = getResources().getString(R.string.school);
            markerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_school);
        } else if (type.contentEquals(PlacesState.FOOD)) {
            typeLabel = getResources().getString(R.string.food);
            // FOOD and RESTAURANT share ic_generic_food, just as PHARMACY and DRUGSTORE share
            // ic_pharmacy below.
            markerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_generic_food);
        } else if (type.contentEquals(PlacesState.RESTAURANT)) {
            typeLabel = getResources().getString(R.string.restaurant);
            markerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_generic_food);
        } else if (type.contentEquals(PlacesState.CATEGORY_LEISURE)) {
            typeLabel = getResources().getString(R.string.leisure);
        } else if (type.contentEquals(PlacesState.NIGHTLIFE)) {
            typeLabel = getResources().getString(R.string.nightlife);
            markerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_nighlife);
        } else if (type.contentEquals(PlacesState.CAFE)) {
            typeLabel = getResources().getString(R.string.cafe);
            markerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_cafe);
        } else if (type.contentEquals(PlacesState.NIGHT_CLUB)) {
            typeLabel = getResources().getString(R.string.night_club);
            markerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_night_club);
        } else if (type.contentEquals(PlacesState.BAR)) {
            typeLabel = getResources().getString(R.string.bar);
            markerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_bar);
        } else if (type.contentEquals(PlacesState.AMUSEMENT_PARK)) {
            typeLabel = getResources().getString(R.string.amusement_park);
            markerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_amusement_park);
        } else if (type.contentEquals(PlacesState.CATEGORY_SHOPPING)) {
            typeLabel = getResources().getString(R.string.shopping);
        } else if (type.contentEquals(PlacesState.CLOTHING_STORE)) {
            typeLabel = getResources().getString(R.string.clothing);
            markerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_clothes);
        } else if (type.contentEquals(PlacesState.CHURCH)) {
            typeLabel = getResources().getString(R.string.church);
            markerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_church);
        } else if (type.contentEquals(PlacesState.GYM)) {
            typeLabel = getResources().getString(R.string.gym);
            markerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_gym);
        } else if (type.contentEquals(PlacesState.SHOE_STORE)) {
            typeLabel = getResources().getString(R.string.shoe_shop);
            markerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_shoe_shop);
        } else if (type.contentEquals(PlacesState.STORE)) {
            typeLabel = getResources().getString(R.string.store);
            markerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_store);
        } else if (type.contentEquals(PlacesState.ELECTRONICS_STORE)) {
            typeLabel = getResources().getString(R.string.electronics_shop);
            markerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_electronics_shop);
        } else if (type.contentEquals(PlacesState.PHARMACY)) {
            typeLabel = getResources().getString(R.string.pharmacy);
            markerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_pharmacy);
        } else if (type.contentEquals(PlacesState.DRUGSTORE)) {
            typeLabel = getResources().getString(R.string.drugstore);
            markerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_pharmacy);
        } else if (type.contentEquals(PlacesState.CATEGORY_HEALTH)) {
            typeLabel = getResources().getString(R.string.health);
        } else if (type.contentEquals(PlacesState.HOSPITAL)) {
            typeLabel = getResources().getString(R.string.hospital);
            markerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_hospital);
        } else if (type.contentEquals(PlacesState.CONVENIENCE_STORE)) {
            typeLabel = getResources().getString(R.string.convenience_store);
            markerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_convenience_store);
        } else if (type.contentEquals(PlacesState.PARK)) {
            typeLabel = getResources().getString(R.string.park);
            markerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_park);
        } else if (type.contentEquals(PlacesState.DOCTOR)) {
            typeLabel = getResources().getString(R.string.doctor);
            markerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_doctor);
        } else if (type.contentEquals(PlacesState.GROCERY)) {
            typeLabel = getResources().getString(R.string.grocery);
            markerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_grocery);
        } else if (type.contentEquals(PlacesState.CATEGORY_HOTELS)) {
            typeLabel = getResources().getString(R.string.hotels);
        } else if (type.contentEquals(PlacesState.GUEST_HOUSE)) {
            typeLabel = getResources().getString(R.string.guest_house);
            markerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_guest_house);
        } else if (type.contentEquals(PlacesState.MOTEL)) {
            typeLabel = getResources().getString(R.string.motel);
            markerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_motel);
        } else if (type.contentEquals(PlacesState.RV_PARK)) {
            typeLabel = getResources().getString(R.string.rv_park);
            markerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_rv_park);
        } else if (type.contentEquals(PlacesState.GAS_STATION)) {
            typeLabel = getResources().getString(R.string.gas_station);
            markerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_gas_station);
        } else if (type.contentEquals("search")) {
            typeLabel = PlacesState.searchTerm;
        }
    }

    /**
     * Picks a per-place icon from the stored types text when the screen shows a whole category.
     * Null types get the generic marker, as does a type that is not one of these categories.
     * Inside a category, indexOfEarliestMatch always returns an index, so the last drawable of
     * each list serves as that category's fallback icon.
     */
    private Bitmap typeIcon(String placeTypes) {
        // defaultIcon is returned when placeTypes is null, or when the screen type is none of the
        // categories listed below.
        Bitmap defaultIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_generic_map_marker);
        if (placeTypes == null) {
            defaultIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_generic_map_marker);
        } else {
            // The stored text is lowercased, but the keys are compared as given. indexOf matches a
            // key anywhere in the text, including inside a longer type name.
            placeTypes = placeTypes.toLowerCase();
            if (type.contentEquals(PlacesState.CATEGORY_BANKS)) {
                // typeKeys and drawables are parallel: the index returned for typeKeys[i] selects
                // drawables[i], so both arrays in every branch must keep the same length and
                // order.
                String[] typeKeys = new String[]{PlacesState.ATM, PlacesState.BANK, PlacesState.BUREAU_DE_CHANGE};
                int[] drawables = {R.drawable.ic_atm, R.drawable.ic_bank, R.drawable.ic_bureau_de_change};
                int index = indexOfEarliestMatch(placeTypes, typeKeys);
                if (index != -1) {
                    return BitmapFactory.decodeResource(getResources(), drawables[index]);
                }
            } else if (type.contentEquals(PlacesState.CATEGORY_TRANSPORT)) {
                String[] typeKeys = new String[]{PlacesState.BUS_STATION, PlacesState.AIRPORT};
                int[] drawables = {R.drawable.ic_bus_station, R.drawable.ic_airport};
                int index = indexOfEarliestMatch(placeTypes, typeKeys);
                if (index != -1) {
                    return BitmapFactory.decodeResource(getResources(), drawables[index]);
                }
            } else if (type.contentEquals(PlacesState.CATEGORY_EDUCATION)) {
                String[] typeValues = new String[]{PlacesState.LIBRARY, PlacesState.MUSEUM, PlacesState.ART_GALLERY, PlacesState.SCHOOL
                };
                int[] drawables = {R.drawable.ic_library, R.drawable.ic_museum, R.drawable.ic_art_gallery, R.drawable.ic_school};
                int index = indexOfEarliestMatch(placeTypes, typeValues);
                if (index != -1) {
                    return BitmapFactory.decodeResource(getResources(), drawables[index]);
                }
            } else if (type.contentEquals(PlacesState.CATEGORY_LEISURE)) {
                String[] typeValues = new String[]{PlacesState.NIGHTLIFE, PlacesState.CAFE, PlacesState.NIGHT_CLUB, PlacesState.BAR, PlacesState.AMUSEMENT_PARK
                };
                int[] drawables = {R.drawable.ic_nighlife, R.drawable.ic_cafe, R.drawable.ic_night_club, R.drawable.ic_bar, R.drawable.ic_amusement_park};
                int index = indexOfEarliestMatch(placeTypes, typeValues);
                if (index != -1) {
                    return BitmapFactory.decodeResource(getResources(), drawables[index]);
                }
            } else if (type.contentEquals(PlacesState.CATEGORY_SHOPPING)) {
                String[] typeValues = new String[]{PlacesState.CLOTHING_STORE, PlacesState.CHURCH, PlacesState.GYM, PlacesState.SHOE_STORE, PlacesState.STORE, PlacesState.ELECTRONICS_STORE
                };
                int[] drawables = {R.drawable.ic_clothes, R.drawable.ic_church, R.drawable.ic_gym, R.drawable.ic_shoe_shop, R.drawable.ic_store, R.drawable.ic_electronics_shop};
                int index = indexOfEarliestMatch(placeTypes, typeValues);
                if (index != -1) {
                    return BitmapFactory.decodeResource(getResources(), drawables[index]);
                }
            } else if (type.contentEquals(PlacesState.CATEGORY_HEALTH)) {
                String[] typeValues = new String[]{PlacesState.HOSPITAL, PlacesState.CONVENIENCE_STORE, PlacesState.PARK, PlacesState.DOCTOR, PlacesState.GROCERY
                };
                int[] drawables = {R.drawable.ic_hospital, R.drawable.ic_convenience_store, R.drawable.ic_park, R.drawable.ic_doctor, R.drawable.ic_grocery};
                int index = indexOfEarliestMatch(placeTypes, typeValues);
                if (index != -1) {
                    return BitmapFactory.decodeResource(getResources(), drawables[index]);
                }
            } else if (type.contentEquals(PlacesState.CATEGORY_HOTELS)) {
                // HOTEL has no single-type branch in resolveTypeIcon, so its icon comes only from
                // the category lists here.
                String[] typeValues = new String[]{PlacesState.GUEST_HOUSE, PlacesState.MOTEL, PlacesState.RV_PARK, PlacesState.GAS_STATION, PlacesState.HOTEL
                };
                int[] drawables = {R.drawable.ic_guest_house, R.drawable.ic_motel, R.drawable.ic_rv_park, R.drawable.ic_gas_station, R.drawable.ic_hotel};
                int index = indexOfEarliestMatch(placeTypes, typeValues);
                if (index != -1) {
                    return BitmapFactory.decodeResource(getResources(), drawables[index]);
                }
            } else if (type.contentEquals(PlacesState.CATEGORY_ALL)) {
                // The list ends with CATEGORY_ALL mapped to the generic marker. Because ties and
                // missing keys go to the later key, a place matching none of the other keys gets
                // that last generic marker.
                String[] typeValues = new String[]{PlacesState.ATM, PlacesState.BANK, PlacesState.BUREAU_DE_CHANGE, PlacesState.BUS_STATION, PlacesState.AIRPORT,
                        PlacesState.LIBRARY, PlacesState.MUSEUM, PlacesState.ART_GALLERY, PlacesState.SCHOOL, PlacesState.RESTAURANT, PlacesState.NIGHTLIFE, PlacesState.CAFE,
                        PlacesState.NIGHT_CLUB, PlacesState.BAR, PlacesState.AMUSEMENT_PARK, PlacesState.CLOTHING_STORE, PlacesState.CHURCH, PlacesState.GYM, PlacesState.SHOE_STORE, PlacesState.STORE,
                        PlacesState.ELECTRONICS_STORE, PlacesState.DRUGSTORE, PlacesState.HOSPITAL, PlacesState.CONVENIENCE_STORE, PlacesState.PARK, PlacesState.DOCTOR, PlacesState.GROCERY, PlacesState.GUEST_HOUSE, PlacesState.MOTEL, PlacesState.RV_PARK,
                        PlacesState.GAS_STATION, PlacesState.HOTEL, PlacesState.CATEGORY_ALL
                };
                int[] drawables = {R.drawable.ic_atm, R.drawable.ic_bank, R.drawable.ic_bureau_de_change, R.drawable.ic_bus_station, R.drawable.ic_airport,
                        R.drawable.ic_library, R.drawable.ic_museum, R.drawable.ic_art_gallery, R.drawable.ic_school, R.drawable.ic_generic_food, R.drawable.ic_nighlife, R.drawable.ic_cafe,
                        R.drawable.ic_night_club, R.drawable.ic_bar, R.drawable.ic_amusement_park, R.drawable.ic_clothes,
                        R.drawable.ic_church, R.drawable.ic_gym, R.drawable.ic_shoe_shop, R.drawable.ic_store, R.drawable.ic_electronics_shop, R.drawable.ic_pharmacy,
                        R.drawable.ic_hospital, R.drawable.ic_convenience_store, R.drawable.ic_park, R.drawable.ic_doctor, R.drawable.ic_grocery,
                        R.drawable.ic_guest_house, R.drawable.ic_motel, R.drawable.ic_rv_park, R.drawable.ic_gas_station, R.drawable.ic_hotel, R.drawable.ic_generic_map_marker
                };
                int index = indexOfEarliestMatch(placeTypes, typeValues);
                if (index != -1) {
                    return BitmapFactory.decodeResource(getResources(), drawables[index]);
                }
            }
        }
        return defaultIcon;
    }

    // returns the index of the key found at the earliest position in placeTypes; keys not found count as
    // position 1000 and ties go to the later key
    private int indexOfEarliestMatch(String placeTypes, String[] typeKeys) {
        // Example with three keys: positions 12, 2 and not found become {12, 2, 1000}. The scan
        // starts with earliest 12, takes index 0 (12 <= 12), then index 1 (2 <= 12, earliest
        // becomes 2), skips 1000, and returns 1. A key found at position 1000 or later ranks no
        // earlier than a missing one.
        int[] typePositions = new int[typeKeys.length];
        for (int i = 0; i < typeKeys.length; i++) {
            typePositions[i] = placeTypes.indexOf(typeKeys[i]);
            if (typePositions[i] == -1) {
                typePositions[i] = 1000;
            }
        }
        int earliestIndex = typePositions[0];
        int drawableIndex = -1;
        for (int i = 0; i < typePositions.length; i++) {
            if (typePositions[i] <= earliestIndex) {
                earliestIndex = typePositions[i];
                drawableIndex = i;
            }

        }
        return drawableIndex;
    }

}
