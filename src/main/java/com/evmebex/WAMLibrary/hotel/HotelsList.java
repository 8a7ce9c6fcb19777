/*
 * Shows hotels near a location, given in the launching intent, as a list fetched with Volley JSON
 * requests from a hotel search API. Each request URL joins the base address, fixed search params,
 * the destination, optional sort params and the current filter params, in that order; loadHotels
 * adds the filter params last. HotelsResponseListener and HotelsErrorListener receive the replies.
 * Sorting is picked from a bottom sheet, and filtering runs through HotelFilter under request code
 * 1001, whose result rebuilds the filter params and reloads. The hotel list and the filter option
 * arrays survive recreation through the saved-instance bundle, and the list goes to HotelMap and
 * HotelsAR as Parcelable Hotel objects.
 */
package com.EvmeBex.WAMLibrary.hotel;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.transition.Fade;
import android.transition.Transition;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.EvmeBex.WAMLibrary.BaseActivity;
import com.EvmeBex.WAMLibrary.R;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cocosw.bottomsheet.BottomSheet;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Currency;
import java.util.Locale;
import java.util.Random;

import me.zhanghai.android.materialprogressbar.IndeterminateProgressDrawable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.LastLocation;
import unnamed.VolleySingleton;

public class HotelsList extends BaseActivity implements View.OnClickListener {
    /**
     * Every request is tagged with this, so onStop can cancel all of this activity's pending
     * requests in one call.
     */
    private final String tag = getClass().getSimpleName();
    private RequestQueue requestQueue;
    ImageLoader imageLoader;
    String cachedParams;
    String currencyCode = "";
    ProgressBar progressBar;
    LinearLayout loadingLayout;
    RecyclerView recyclerView;
    ImageView refreshButton;
    HotelsAdapter adapter;
    String distanceUnit;
    NumberFormat distanceFormat;
    DecimalFormat decimalFormat;
    Bitmap mapPinRed;
    Bitmap mapPinOrange;
    Bitmap mapPinYellow;
    Bitmap mapPinGreen;
    Bitmap mapPinBlue;
    String label;

    /**
     * Random value below 10^14 from generateSessionId, sent as sessionID in the search params and
     * passed on to the map and AR screens.
     */
    long sessionId;
    /**
     * Set to true by reloadResults once a filter result is loaded; it is saved with the instance
     * and handed to HotelFilter.
     */
    private boolean filterApplied;
    private BottomSheet.Builder bottomSheet;
    private String baseUrl = "https://www.hotelscombined.com/api/1.0/hotels?";
    private String searchParams = "apiKey=YOUR_API_KEY";
    /**
     * Destination built once from the intent's location; onActivityResult copies it back into
     * destinationParam.
     */
    private String locationParam;
    String destinationParam = "";
    String radiusParam = "";
    /**
     * Rebuilt from each filter result and appended by loadHotels when a request is sent, so it is
     * never part of lastRequestUrl.
     */
    private String filterParams = "";
    /**
     * Set in onStop when a request was still pending, so that onStart sends it again.
     */
    private boolean reloadOnStart;
    private static final String sortAscending = "ascending";
    private static final String sortDescending = "descending";
    /**
     * Defaults give popularity, descending; sortHotels compares against these to skip a reload
     * that would change nothing.
     */
    private String sortField = "popularity";
    private String sortDirection = "descending";
    ArrayList<Hotel> hotels = new ArrayList<>();

    /**
     * URL of the last request without filterParams, reused by the refresh button and by onStart.
     */
    String lastRequestUrl;
    // save instance
    JSONArray starRatingsJson;
    JSONArray propertyTypesJson;
    JSONArray facilitiesJson;
    JSONArray themesJson;
    JSONArray dealsJson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set Up Activity Transition
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Transition slide = new Fade();
            slide.excludeTarget(android.R.id.statusBarBackground, true);
            slide.excludeTarget(R.id.toolbar_main, true);
            getWindow().setExitTransition(slide);
            getWindow().setEnterTransition(slide);
        }

        setContentView(R.layout.activity_hotels_list);

        setupBottomSheet();

        resetFilterSelections();

        // The id is made once per creation; a restored instance later replaces searchParams with
        // the saved string.
        sessionId = generateSessionId(new Random());
        if (LastLocation.countryCode != null) {
            // Maps the country of the last known location to that country's currency code; with no
            // country code the param is sent with an empty value.
            currencyCode = Currency.getInstance(new Locale("", LastLocation.countryCode)).getCurrencyCode();
        }
        // pageSize=100 asks for up to 100 hotels per request; the language param comes from the
        // base activity.
        searchParams += "&pageSize=100&sessionID=" + sessionId + "&currencyCode=" + currencyCode +
                getLanguageParam();

        // Location
        Location location = getIntent().getParcelableExtra("location");
        // The launching intent must carry a Location under "location", or these calls fail on
        // null.
        Double latitude = location.getLatitude();
        Double longitude = location.getLongitude();
        // For example, latitude 51.5 and longitude -0.12 give "&destination=latlon:51.5,-0.12".
        locationParam = "&destination=latlon:" + latitude + "," + longitude;
        destinationParam = locationParam;

        // Display
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        IndeterminateProgressDrawable pd = new IndeterminateProgressDrawable(this);
        pd.setTintMode(PorterDuff.Mode.SRC_IN); // Set blend mode.
        pd.setTintList(ColorStateList.valueOf(this.getResources().getColor(R.color.green_500))); // Set color.
        progressBar.setIndeterminateDrawable(pd);
        TextView sortButton = (TextView) findViewById(R.id.button_sort);
        TextView filterButton = (TextView) findViewById(R.id.button_filter);
        ImageView mapButton = (ImageView) findViewById(R.id.button_map);
        ImageView arButton = (ImageView) findViewById(R.id.button_ar);
        loadingLayout = (LinearLayout) findViewById(R.id.loadingLayout);
        refreshButton = (ImageView) findViewById(R.id.refreshButton);
        recyclerView = (RecyclerView) findViewById(R.id.ah_list);
        // Tablets get a two-column grid; other devices get a single column.
        if(getResources().getBoolean(R.bool.isTablet)) {
            GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
            recyclerView.setLayoutManager(gridLayoutManager);
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
        }
        adapter = new HotelsAdapter(this, this);
        recyclerView.setAdapter(adapter);
        sortButton.setOnClickListener(this);
        filterButton.setOnClickListener(this);
        mapButton.setOnClickListener(this);
        arButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);

        // Toolbar
        setupToolbar();

        // Set start date to today's date and end date to tomorrow's date
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        String startDate = sdf.format(calendar.getTime());
        // Adding one day rolls month and year as needed, so Jan 31 gives a checkout of Feb 1.
        calendar.add(Calendar.DATE, 1);
        String endDate = sdf.format(calendar.getTime());
        searchParams += "&checkin=" + startDate + "&checkout=" + endDate + "&rooms=1";

        // Decimal formatter
        decimalFormat = new DecimalFormat();
        // Whole numbers are then formatted without a trailing decimal separator.
        decimalFormat.setDecimalSeparatorAlwaysShown(false);

        distanceFormat = NumberFormat.getNumberInstance(Locale.getDefault());
        // Exactly one fraction digit, with the default locale's separator: 2 becomes "2.0" and
        // 2.46 becomes "2.5".
        distanceFormat.setMaximumFractionDigits(1);
        distanceFormat.setMinimumFractionDigits(1);

        // Set up image loader and request queue
        requestQueue = VolleySingleton.getInstance(this).getRequestQueue();
        imageLoader = VolleySingleton.getInstance(this).getImageLoader();

        // The five marker bitmaps are decoded once here rather than each time they are drawn.
        mapPinRed = BitmapFactory.decodeResource(getResources(), R.drawable.ic_map_marker_red_small);
        mapPinOrange = BitmapFactory.decodeResource(getResources(), R.drawable.ic_map_marker_orange_small);
        mapPinYellow = BitmapFactory.decodeResource(getResources(), R.drawable.ic_map_marker_yellow_small);
        mapPinGreen = BitmapFactory.decodeResource(getResources(), R.drawable.ic_map_marker_green_small);
        mapPinBlue = BitmapFactory.decodeResource(getResources(), R.drawable.ic_map_marker_blue_small);

        // Get distance unit
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String distanceUnitPref = sharedPref.getString("prefDistanceUnit", getString(R.string.pref_distance_unit_default));
        // A preference value that contains the miles string selects "mi"; any other value, the
        // default included, selects "km".
        if (distanceUnitPref.contains(getString(R.string.pref_distance_unit_miles))) {
            distanceUnit = "mi";
        } else {
            distanceUnit = "km";
        }

        // Load
        if (savedInstanceState == null || savedInstanceState.getString("mHotelPostFilterStarRatingsJsonArray") == null) {
            loadHotels(baseUrl + searchParams + destinationParam);
        } else {
            // The restored list replaces the empty one, so no request is made on this path.
            hotels = savedInstanceState.getParcelableArrayList("hotelsList");
            try {
                // A string that fails to parse is logged and leaves its array null.
                starRatingsJson = new JSONArray(savedInstanceState.getString("mHotelPostFilterStarRatingsJsonArray"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                propertyTypesJson = new JSONArray(savedInstanceState.getString("mHotelPropertyTypesJsonArray"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                facilitiesJson = new JSONArray(savedInstanceState.getString("mHotelFacilitiesJsonArray"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                themesJson = new JSONArray(savedInstanceState.getString("mHotelThemesJsonArray"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                dealsJson = new JSONArray(savedInstanceState.getString("mHotelDealsJsonArray"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            filterApplied = savedInstanceState.getBoolean("mIsFilterApplied");
            // The saved search params replace the ones built above, so the restored session keeps
            // its old dates and session id.
            searchParams = savedInstanceState.getString("searchHotelsParams");
            destinationParam = savedInstanceState.getString("destinationParam");
            // The defaults keep the current value when a key is absent.
            sortField = savedInstanceState.getString("sortField", sortField);
            sortDirection = savedInstanceState.getString("sortDirection", sortDirection);
            filterParams = savedInstanceState.getString("filterParams", filterParams);
            radiusParam = savedInstanceState.getString("radiusParam", radiusParam);
            // Tells the adapter to redraw from the restored data.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Records the URL, shows the spinner and queues a tagged request; the reply arrives later
     * through responseListener or errorListener.
     */
    final void loadHotels(String url) {
        lastRequestUrl = url;
        progressBar.setVisibility(View.VISIBLE);

        // Filters are appended now and not stored in lastRequestUrl, so a repeated URL always
        // carries the filters current when it is sent.
        JsonObjectRequest jsonRequest = new JsonObjectRequest(url + filterParams, null, responseListener, errorListener);
        jsonRequest.setTag(tag);
        requestQueue.add(jsonRequest);
    }

    @Override
    protected void onStop() {
        // Visibility is read before the cancel: a visible spinner is taken to mean a request is
        // still pending and must be sent again on restart.
        reloadOnStart = progressBar.getVisibility() == View.VISIBLE;
        requestQueue.cancelAll(tag);
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The flag is cleared before sending, so one stop and start leads to at most one repeat.
        if (reloadOnStart) {
            reloadOnStart = false;
            loadHotels(lastRequestUrl);
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setTitle(getString(R.string.ph_title));
            ab.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reset destination to the current location
        destinationParam = locationParam;

        // Filter
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            // Starts from empty, so a filter left out of this result is dropped; null or empty
            // extras add nothing.
            filterParams = "";
            String starRatingParams = data.getStringExtra("starRatingParams");
            if (starRatingParams != null && !starRatingParams .contentEquals("")) {
                filterParams += "&starRating=" + starRatingParams;
            }
            String propertyTypeParams = data.getStringExtra("propertyTypeParams");
            if (propertyTypeParams != null && !propertyTypeParams .contentEquals("")) {
                filterParams += "&propertyTypes=" + propertyTypeParams;
            }
            String featureParams = data.getStringExtra("featureParams");
            if (featureParams != null && !featureParams .contentEquals("")) {
                filterParams += "&features=" + featureParams;
            }
            String themeParams = data.getStringExtra("themeParams");
            if (themeParams != null && !themeParams .contentEquals("")) {
                filterParams += "&themes=" + themeParams;
            }
            String dealParams = data.getStringExtra("dealParams");
            if (dealParams != null && !dealParams .contentEquals("")) {
                filterParams += "&deals=" + dealParams;
            }
            // For example, star ratings "4,5" with radius "10" give "&starRating=4,5&radius=10"
            // and radiusParam "&radius=10"; the radius is also kept apart from the other filters
            // for the map and AR screens.
            String radiusParams = data.getStringExtra("radiusParams");
            if (radiusParams != null && !radiusParams .contentEquals("")) {
                filterParams += "&radius=" + radiusParams;
                radiusParam = "&radius=" + radiusParams;
            } else {
                radiusParam = "";
            }
            // Reloads with the current sort and the new filterParams.
            reloadResults();
        }
    }

    /**
     * Created with the instance, before onCreate runs; each request reuses the same pair.
     */
    private Response.Listener<JSONObject> responseListener = new HotelsResponseListener(this);

    private Response.ErrorListener errorListener = new HotelsErrorListener(this);

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.refreshButton:
                // Hides the retry button, shows the list again and sends the last URL again.
                refreshButton.setVisibility(View.INVISIBLE);
                recyclerView.setVisibility(View.VISIBLE);
                loadHotels(lastRequestUrl);
                progressBar.setVisibility(View.VISIBLE);
                break;
            case R.id.button_sort:
                bottomSheet.show();
                trackEvent("Hotels List", "Sort Open", "");
                break;
            case R.id.button_filter:
                // Filter, map and AR do nothing until at least one hotel is loaded.
                if (hotels.size() != 0) {
                    Intent filterIntent = new Intent(HotelsList.this, HotelFilter.class);
                    // The option arrays are passed as JSON text; each must be non-null here.
                    filterIntent.putExtra("hotelPostFilterStarRatings", starRatingsJson.toString());
                    filterIntent.putExtra("hotelPropertyTypes", propertyTypesJson.toString());
                    filterIntent.putExtra("hotelFacilities", facilitiesJson.toString());
                    filterIntent.putExtra("hotelThemes", themesJson.toString());
                    filterIntent.putExtra("deals", dealsJson.toString());
                    filterIntent.putExtra("isFilterApplied", filterApplied);
                    filterIntent.putExtra("searchHotelParams", searchParams);
                    filterIntent.putExtra("destinationParam", destinationParam);
                    // The result comes back to onActivityResult under 1001.
                    startActivityForResult(filterIntent, 1001);
                    overridePendingTransition(R.anim.slide_in_up, android.R.anim.fade_out);
                }
                break;
            case R.id.button_map:
                if (hotels.size() != 0) {
                    Intent mapIntent = new Intent(HotelsList.this, HotelMap.class);
                    // The whole hotel list is sent as Parcelable Hotel objects, with the session,
                    // currency, destination and radius.
                    mapIntent.putParcelableArrayListExtra("hotelsList", hotels);
                    mapIntent.putExtra("sessionId", sessionId);
                    mapIntent.putExtra("currencyCode", currencyCode);
                    mapIntent.putExtra("destinationParam", destinationParam);
                    mapIntent.putExtra("radiusParam", radiusParam);
                    startActivity(mapIntent);
                }
                break;
            case R.id.button_ar:
                if (hotels.size() != 0) {
                    Intent arIntent = new Intent(HotelsList.this, HotelsAR.class);
                    arIntent.putParcelableArrayListExtra("hotelsList", hotels);
                    arIntent.putExtra("sessionId", sessionId);
                    arIntent.putExtra("currencyCode", currencyCode);
                    arIntent.putExtra("destinationParam", destinationParam);
                    arIntent.putExtra("radiusParam", radiusParam);
                    startActivity(arIntent);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing when the field and direction already match the current ones; otherwise it
     * empties the list and asks for a freshly sorted one.
     */
    void sortHotels(String sortField, String sortDirection) {
        if (!this.sortField.contentEquals(sortField) ||
                !this.sortDirection.contentEquals(sortDirection)) {
            // Detaching and reattaching the adapter around the clear makes the view drop its old
            // rows at once while the new request runs.
            recyclerView.setAdapter(null);
            hotels.clear();
            recyclerView.setAdapter(adapter);
            String sortedUrl = baseUrl + searchParams + "&sortField=" +
                    sortField + "&sortDirection=" + sortDirection;
            // filterParams are appended by loadHotels, so the active filters stay in force with
            // the new sort.
            loadHotels(sortedUrl + destinationParam);
            this.sortField = sortField;
            // The fields are updated after queuing, so later saved state and reloads use the new
            // sort.
            this.sortDirection = sortDirection;
            trackEvent("Hotels List", "Sort Applied", sortField + " " + sortDirection);
        }
    }

    /**
     * Clears the list and sends the search again with the current sort and destination; the
     * filters come in through filterParams.
     */
    private void reloadResults() {
        filterApplied = true;
        recyclerView.setAdapter(null);
        hotels.clear();
        recyclerView.setAdapter(adapter);
        String sortedUrl = baseUrl + searchParams + "&sortField=" +
                sortField + "&sortDirection=" + sortDirection;
        loadHotels(sortedUrl + destinationParam);
        trackEvent("Hotels List", "Filter Applied", "");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved until starRatingsJson is set; onCreate then treats the instance as new
        // and fetches again.
        if (starRatingsJson != null) {
            outState.putParcelableArrayList("hotelsList", hotels);
            outState.putString("mHotelPostFilterStarRatingsJsonArray", starRatingsJson.toString());
            outState.putString("mHotelPropertyTypesJsonArray", propertyTypesJson.toString());
            outState.putString("mHotelFacilitiesJsonArray", facilitiesJson.toString());
            outState.putString("mHotelThemesJsonArray", themesJson.toString());
            outState.putString("mHotelDealsJsonArray", dealsJson.toString());
            outState.putBoolean("mIsFilterApplied", filterApplied);
            outState.putString("searchHotelsParams", searchParams);
            outState.putString("destinationParam", destinationParam);
            outState.putString("sortField", sortField);
            outState.putString("sortDirection", sortDirection);
            outState.putString("filterParams", filterParams);
            outState.putString("radiusParam", radiusParam);
        }
    }

////////////////////////////////////////////// Bottom Sheet

    private void setupBottomSheet() {
        // Built once and reused; the sort button only calls show.
        bottomSheet = new BottomSheet.Builder(this);
        bottomSheet.title(getString(R.string.hl_bs_sort_title));
        // The sort options come from the hotel_sort_bs menu resource.
        bottomSheet.sheet(R.menu.hotel_sort_bs);
        bottomSheet.listener(new SortSheetListener(this));
    }

////////////////////////////////////////////// Filter

    private void resetFilterSelections() {
        // The selection flags are static and outlive this activity, so every creation, recreation
        // included, sets each flag to false while keeping the list sizes.
        for (int i = 0; i < FilterLists.starRatingSelected.size(); i++) {
            FilterLists.starRatingSelected.set(i, false);
        }

        for (int i = 0; i < FilterLists.propertyTypeSelected.size(); i++) {
            FilterLists.propertyTypeSelected.set(i, false);
        }

        for (int i = 0; i < FilterLists.facilitySelected.size(); i++) {
            FilterLists.facilitySelected.set(i, false);
        }

        for (int i = 0; i < FilterLists.themeSelected.size(); i++) {
            FilterLists.themeSelected.set(i, false);
        }

        for (int i = 0; i < FilterLists.dealSelected.size(); i++) {
            FilterLists.dealSelected.set(i, false);
        }

        for (int i = 0; i < FilterLists.radiusSelected.size(); i++) {
            FilterLists.radiusSelected.set(i, false);
        }
    }

////////////////////////////////////////////// Session ID

    // Non-negative random value below 10^14; draws that would bias the modulo are rejected
    public long generateSessionId(Random random) {
        long bits;
        long sessionId;
        do {
            // Shifting left then unsigned right clears the sign bit, so bits is the random value's
            // low 63 bits, from 0 to Long.MAX_VALUE.
            bits = (random.nextLong() << 1) >>> 1;
            sessionId = bits % 100000000000000L;
        } while (bits - sessionId + (100000000000000L - 1L) < 0L);
        return sessionId;
    }

////////////////////////////////////////////// Hotel

    /**
     * One hotel of the search results: price and distance are display text ("-" when the hotel
     * has no rate for the dates), the guest rating a score out of 10 or null.
     */
    public static class Hotel implements Parcelable {
        /**
         * All fields are final and set only by the constructor, so a Hotel does not change after
         * it is built.
         */
        private final String id, name, price, distance, guestRating, imageUrl;
        private final Double latitude, longitude;
        private final int starRating;

        Hotel(String id, String name, Double latitude, Double longitude, String price, String distance,
              int starRating, String guestRating, String imageUrl) {
            this.id = id;
            this.name = name;
            this.latitude = latitude;
            this.longitude = longitude;
            this.price = price;
            this.distance = distance;
            this.starRating = starRating;
            this.guestRating = guestRating;
            this.imageUrl = imageUrl;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public Double getLatitude() {
            return latitude;
        }

        public Double getLongitude() {
            return longitude;
        }

        public String getPrice() {
            return price;
        }

        public String getDistance() {
            return distance;
        }

        public int getStarRating() {
            return starRating;
        }

        public String getGuestRating() {
            return guestRating;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            // The write order must match the read order in CREATOR: id, name, latitude, longitude,
            // price, distance, star rating, guest rating, image URL.
            out.writeString(id);
            out.writeString(name);
            // The boxed coordinates are unboxed here, so latitude and longitude must be non-null
            // for the hotel to be parcelled.
            out.writeDouble(latitude);
            out.writeDouble(longitude);
            out.writeString(price);
            out.writeString(distance);
            out.writeInt(starRating);
            out.writeString(guestRating);
            out.writeString(imageUrl);
        }

        /**
         * Parcelable requires this static field named CREATOR to rebuild hotels from a parcel or
         * bundle.
         */
        public static final Creator<Hotel> CREATOR = new Creator<Hotel>() {
            @Override
            public Hotel createFromParcel(Parcel in) {
                // Java evaluates arguments left to right, so the reads match the constructor's
                // parameter order, which follows the write order.
                return new Hotel(in.readString(), in.readString(), in.readDouble(), in.readDouble(),
                        in.readString(), in.readString(), in.readInt(), in.readString(), in.readString());
            }

            @Override
            public Hotel[] newArray(int size) {
                // Returns an array of the given size with every slot null.
                return new Hotel[size];
            }
        };
    }
}
