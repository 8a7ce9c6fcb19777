/*
 * Shows a hotel filter screen with six tabs (star rating, property type, facility, theme, deal and
 * radius) and returns the chosen options to the calling activity as pipe-joined strings. The
 * options come from JSON array strings in the starting Intent. Option values, names and selection
 * flags live in static lists on FilterLists, which outlive this instance. Hotel counts live in
 * this activity's own lists, which are index-aligned with those static lists and kept in the saved
 * instance state. onCreate fills both kinds of list and opens a tab through showFilterView, while
 * resetFilters clears every flag and re-queries hotels through fetchHotels; populateFilters with
 * refreshCounts true rewrites counts in place, and on back setResultIntent turns the flags into
 * result extras.
 */
package com.EvmeBex.WAMLibrary.hotel;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.transition.Fade;
import android.transition.Transition;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.EvmeBex.WAMLibrary.BaseActivity;
import com.EvmeBex.WAMLibrary.R;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.Arrays;

import me.zhanghai.android.materialprogressbar.IndeterminateProgressDrawable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.VolleySingleton;

/**
 * Handles clicks on the six tab buttons itself. Clicks on the apply button and the map image go to
 * separate listener objects that are given this activity.
 */
public class HotelFilter extends BaseActivity implements View.OnClickListener {
    /**
     * Tab identifiers stored in currentViewFilter; updateViewFilter maps each value from 2 to 7
     * back to its button.
     */
    private static final int VIEW_HOME = 1;
    static final int STAR_RATING_VIEW = 2;
    static final int PROPERTY_TYPE_VIEW = 3;
    static final int FACILITY_VIEW = 4;
    static final int THEME_VIEW = 5;
    static final int DEAL_VIEW = 6;
    private static final int RADIUS_VIEW = 7;
    /**
     * The starting value 0 matches no tab, so updateViewFilter does nothing until showFilterView
     * has recorded a tab.
     */
    int currentViewFilter = 0;
    /**
     * Passed to setResult on back. It stays 0 (Activity.RESULT_CANCELED) unless resetFilters sets
     * it to -1, the value of Activity.RESULT_OK, and it is kept across recreation.
     */
    int resultCode = 0;
    /**
     * Records the URL of the most recent fetchHotels call.
     */
    String lastRequestUrl;
    /**
     * resetFilters appends searchHotelParams and destinationParam to this prefix verbatim, with no
     * separator added between the parts.
     */
    String hotelsBaseUrl = "https://www.hotelscombined.com/api/1.0/hotels?";
    String searchHotelParams = "";
    JSONArray starRatingsJson;
    JSONArray propertyTypesJson;
    JSONArray facilitiesJson;
    JSONArray themesJson;
    JSONArray dealsJson;
    JSONArray radiusJson;
    /**
     * Rows for the tab on screen. showFilterView clears and refills this same list object rather
     * than replacing it.
     */
    ArrayList<FilterItem> filterItems = new ArrayList<>();
    ProgressBar progressBar;
    ImageView mapImageView;
    String destinationParam;
    private RequestQueue requestQueue;
    private FilterAdapter filterAdapter;
    private TextView starRatingButton,propertyTypeButton,facilityButton,themeButton,dealButton,radiusButton;
    private RecyclerView filterRecyclerView;
    /**
     * Hotel counts per option, index-aligned with the matching FilterLists value or id list, so
     * count i belongs to option i. Unlike FilterLists, these belong to the instance, which is why
     * onSaveInstanceState stores them.
     */
    private ArrayList<Integer> starRatingCounts = new ArrayList<>();
    private ArrayList<Integer> propertyTypeCounts = new ArrayList<>();
    private ArrayList<Integer> facilityCounts = new ArrayList<>();
    private ArrayList<Integer> themeCounts = new ArrayList<>();
    private ArrayList<Integer> dealCounts = new ArrayList<>();
    /**
     * Distances paired by index with the search_distance labels once the first label is dropped,
     * and setResultIntent sends the selected ones. For example, checking the third radius row
     * sends "1000".
     */
    private Integer[] radiusValueArray = new Integer[]{100, 500, 1000, 2000, 5000, 10000, 20000, 50000};
    /**
     * Both listeners are built with this activity when it is constructed, and every fetchHotels
     * request reports its result to one of them.
     */
    private Response.Listener<JSONObject> hotelsListener = new HotelsResponseListener(this);
    private Response.ErrorListener hotelsErrorListener = new HotelsErrorListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window transitions exist only from API 21, so the fade is set only there. Excluding the
        // status bar background keeps it from fading with the content.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Transition fade = new Fade();
            fade.excludeTarget(android.R.id.statusBarBackground, true);
            getWindow().setExitTransition(fade);
            getWindow().setEnterTransition(fade);
        }
        setContentView(R.layout.activity_hotel_filter);
        Intent intent = getIntent();
        JSONArray starRatings;
        JSONArray propertyTypes;
        JSONArray facilities;
        JSONArray themes;
        JSONArray deals;
        // Each filter arrives as a JSON array string, and an array that fails to parse becomes
        // null.
        String starRatingsString = intent.getStringExtra("hotelPostFilterStarRatings");
        String propertyTypesString = intent.getStringExtra("hotelPropertyTypes");
        String facilitiesString = intent.getStringExtra("hotelFacilities");
        String themesString = intent.getStringExtra("hotelThemes");
        String dealsString = intent.getStringExtra("deals");
        // When this flag is true, FilterLists is expected to already hold the options, and only
        // the counts are rebuilt. When it is false, options are added from these arrays.
        boolean isFromMap = intent.getBooleanExtra("isFilterApplied", false);
        searchHotelParams = intent.getStringExtra("searchHotelParams");
        destinationParam = intent.getStringExtra("destinationParam");
        try {
            starRatings = new JSONArray(starRatingsString);
        } catch (JSONException e) {
            starRatings = null;
            e.printStackTrace();
        }
        try {
            propertyTypes = new JSONArray(propertyTypesString);
        } catch (JSONException e) {
            propertyTypes = null;
            e.printStackTrace();
        }
        try {
            facilities = new JSONArray(facilitiesString);
        } catch (JSONException e) {
            facilities = null;
            e.printStackTrace();
        }
        try {
            themes = new JSONArray(themesString);
        } catch (JSONException e) {
            themes = null;
            e.printStackTrace();
        }
        try {
            deals = new JSONArray(dealsString);
        } catch (JSONException e) {
            deals = null;
            e.printStackTrace();
        }

        // With refreshCounts false, populateFilters appends every count and also appends options
        // while the static lists are shorter than the incoming arrays.
        if (!isFromMap) {
            populateFilters(null, starRatings, propertyTypes, facilities, themes, deals, false);
        } else {
            // Each count list is first padded with zeros to the length of its option list, so the
            // set(index) calls below stay in range.
            for (int i = 0; i < FilterLists.starRatingValues.size(); i++) {
                starRatingCounts.add(0);
            }
            // Star rating entries use "key" for the rating and "value" for its hotel count, while
            // the other four arrays use id, name and hotelCount.
            for (int i = 0; i < starRatings.length(); i++) {
                try {
                    final JSONObject jsonObject = starRatings.getJSONObject(i);
                    final int starRatingValueName = jsonObject.optInt("key");
                    final int ratingHotelCount = jsonObject.optInt("value");
                    final int valueIndex = FilterLists.starRatingValues.indexOf(starRatingValueName);
                    if (valueIndex != -1) {
                        starRatingCounts.set(valueIndex, ratingHotelCount);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Counts are matched by id, not by position. With propertyTypeIds [10, 20, 30] and
            // JSON entries {id 20, hotelCount 7} and {id 99}, the counts become [0, 7, 0]: the
            // unknown id 99 is skipped and missing options keep 0.
            for (int i = 0; i < FilterLists.propertyTypeIds.size(); i++) {
                propertyTypeCounts.add(0);
            }
            for (int i = 0; i < propertyTypes.length(); i++) {
                try {
                    final JSONObject jsonObject = propertyTypes.getJSONObject(i);
                    final int id = jsonObject.optInt("id");
                    final String name = jsonObject.optString("name");
                    final int hotelCount = jsonObject.optInt("hotelCount");
                    final int idIndex = FilterLists.propertyTypeIds.indexOf(id);
                    if (idIndex != -1) {
                        propertyTypeCounts.set(idIndex, hotelCount);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            for (int i = 0; i < FilterLists.facilityIds.size(); i++) {
                facilityCounts.add(0);
            }
            for (int i = 0; i < facilities.length(); i++) {
                try {
                    final JSONObject jsonObject = facilities.getJSONObject(i);
                    final int id = jsonObject.optInt("id");
                    final String name = jsonObject.optString("name");
                    final int hotelCount = jsonObject.optInt("hotelCount");
                    final int idIndex = FilterLists.facilityIds.indexOf(id);
                    if (idIndex != -1) {
                        facilityCounts.set(idIndex, hotelCount);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            for (int i = 0; i < FilterLists.themeIds.size(); i++) {
                themeCounts.add(0);
            }
            for (int i = 0; i < themes.length(); i++) {
                try {
                    final JSONObject jsonObject = themes.getJSONObject(i);
                    final int id = jsonObject.optInt("id");
                    final String name = jsonObject.optString("name");
                    final int hotelCount = jsonObject.optInt("hotelCount");
                    final int idIndex = FilterLists.themeIds.indexOf(id);
                    if (idIndex != -1) {
                        themeCounts.set(idIndex, hotelCount);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            for (int i = 0; i < FilterLists.dealIds.size(); i++) {
                dealCounts.add(0);
            }
            for (int i = 0; i < deals.length(); i++) {
                try {
                    final JSONObject jsonObject = deals.getJSONObject(i);
                    final int id = jsonObject.optInt("id");
                    final String name = jsonObject.optString("name");
                    final int hotelCount = jsonObject.optInt("hotelCount");
                    final int idIndex = FilterLists.dealIds.indexOf(id);
                    if (idIndex != -1) {
                        dealCounts.set(idIndex, hotelCount);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // Radius labels and values are rebuilt on every create. The first resource label is
        // removed so that label i pairs with radiusValueArray[i].
        String[] radiusLabelsArray = getResources().getStringArray(R.array.search_distance);
        FilterLists.radiusLabels = new ArrayList<>(Arrays.asList(radiusLabelsArray));
        FilterLists.radiusLabels.remove(0);
        FilterLists.radiusValues = new ArrayList<>(Arrays.asList(radiusValueArray));
        // FilterLists is reached through the class, so its lists outlive this activity instance.
        // Radius flags are appended on a fresh start, or when the lists are empty because the
        // process was restarted. Otherwise, on recreation the existing flags and their selections
        // are kept.
        if (savedInstanceState == null || FilterLists.radiusSelected.isEmpty()) {
            for (int i = 0; i < FilterLists.radiusLabels.size(); i++) {
                FilterLists.radiusSelected.add(false);
            }
        }

        // Restored counts replace whatever the branches above built, so after recreation the
        // screen shows the counts last saved.
        if (savedInstanceState != null) {
            starRatingCounts = savedInstanceState.getIntegerArrayList("mHotelStarRatingValues");
            propertyTypeCounts = savedInstanceState.getIntegerArrayList("mHotelPropertyTypehotelCounts");
            facilityCounts = savedInstanceState.getIntegerArrayList("mHotelFacilityhotelCounts");
            themeCounts = savedInstanceState.getIntegerArrayList("mHotelThemehotelCounts");
            dealCounts = savedInstanceState.getIntegerArrayList("mHotelDealhotelCounts");
            resultCode = savedInstanceState.getInt("mResultCode");
        }

        //Views
        progressBar = findViewById(R.id.progressBar);
        // An indeterminate drawable from the material progress bar library, tinted blue_500,
        // replaces the bar's default spinner.
        IndeterminateProgressDrawable indeterminateProgressDrawable = new IndeterminateProgressDrawable(this);
        indeterminateProgressDrawable.setTintMode(PorterDuff.Mode.SRC_IN);
        indeterminateProgressDrawable.setTintList(ColorStateList.valueOf(
                getResources().getColor(R.color.blue_500)));
        progressBar.setIndeterminateDrawable(indeterminateProgressDrawable);
        mapImageView = findViewById(R.id.mapImageView);
        starRatingButton = findViewById(R.id.starRatingButton);
        propertyTypeButton = findViewById(R.id.propertyTypeButton);
        facilityButton = findViewById(R.id.facilityButton);
        themeButton = findViewById(R.id.thumbButton);
        dealButton = findViewById(R.id.dealButton);
        radiusButton = findViewById(R.id.radiusButton);
        Button applyButton = findViewById(R.id.applyButton);
        filterRecyclerView = findViewById(R.id.filterRecyclerView);
        filterRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter must exist before showFilterView or updateViewFilter runs below, since both
        // call into it.
        filterAdapter = new FilterAdapter(this, this);
        filterRecyclerView.setAdapter(filterAdapter);

        //Listeners
        starRatingButton.setOnClickListener(this);
        propertyTypeButton.setOnClickListener(this);
        facilityButton.setOnClickListener(this);
        themeButton.setOnClickListener(this);
        dealButton.setOnClickListener(this);
        radiusButton.setOnClickListener(this);
        applyButton.setOnClickListener(new ApplyClickListener(this));
        mapImageView.setOnClickListener(new CloseClickListener(this));

        // After recreation the saved tab is redrawn without detaching the adapter. A fresh start
        // opens on the star rating tab with a full rebuild.
        if (savedInstanceState != null) {
            currentViewFilter = savedInstanceState.getInt("mCurrentViewFilter");
            updateViewFilter();
        } else {
            showFilterView(starRatingButton, true);
        }

        // The request queue is obtained last, so fetchHotels must not run before onCreate has
        // finished.
        requestQueue = VolleySingleton.getInstance(this).getRequestQueue();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("mCurrentViewFilter", currentViewFilter);
        outState.putIntegerArrayList("mHotelStarRatingValues", starRatingCounts);
        outState.putIntegerArrayList("mHotelPropertyTypehotelCounts", propertyTypeCounts);
        outState.putIntegerArrayList("mHotelFacilityhotelCounts", facilityCounts);
        outState.putIntegerArrayList("mHotelThemehotelCounts", themeCounts);
        outState.putIntegerArrayList("mHotelDealhotelCounts", dealCounts);
        outState.putInt("mResultCode", resultCode);
    }

    /**
     * Hides the map image, shows the spinner and queues a Volley request; with no request body it
     * is sent as a GET. hotelsListener or hotelsErrorListener receives the outcome later, on the
     * main thread by Volley's default delivery.
     */
    final void fetchHotels(String filterItemUrl) {
        lastRequestUrl = filterItemUrl;
        mapImageView.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(filterItemUrl, null, hotelsListener, hotelsErrorListener);
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Redraws the current tab with rebuildList false, so only notifyDataSetChanged refreshes the
     * list. A currentViewFilter outside 2 to 7 leaves the screen unchanged.
     */
    final void updateViewFilter() {
        if (currentViewFilter == STAR_RATING_VIEW) {
            showFilterView(starRatingButton, false);
        } else if (currentViewFilter == PROPERTY_TYPE_VIEW) {
            showFilterView(propertyTypeButton, false);
        } else if (currentViewFilter == FACILITY_VIEW) {
            showFilterView(facilityButton, false);
        } else if (currentViewFilter == THEME_VIEW) {
            showFilterView(themeButton, false);
        } else if (currentViewFilter == DEAL_VIEW) {
            showFilterView(dealButton, false);
        } else if (currentViewFilter == RADIUS_VIEW) {
            showFilterView(radiusButton, false);
        }
    }

    /**
     * Sets the result to RESULT_OK (-1), unchecks every option in all six categories and redraws
     * the current tab. It then re-queries hotels with only the stored search and destination
     * parameters, since no filter parameters are added to the URL.
     */
    final void resetFilters() {
        resultCode = -1;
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
        updateViewFilter();
        fetchHotels(hotelsBaseUrl + searchHotelParams + destinationParam);
    }

    /**
     * With refreshCounts false it builds options and counts for a first load. With true it zeroes
     * the counts and writes new ones by matching ids, leaving the option lists as they are.
     */
    final void populateFilters(JSONArray currencies, JSONArray starRatings, JSONArray propertyTypes,
                         JSONArray facilities, JSONArray themes, JSONArray deals, boolean refreshCounts) {
        // Counts are zeroed by index, so each count list must already be at least as long as its
        // option list. Options absent from a refreshed response end up with 0.
        if (refreshCounts) {
            for (int i = 0; i < FilterLists.starRatingValues.size(); i++) {
                starRatingCounts.set(i, 0);
            }
            for (int i = 0; i < FilterLists.propertyTypeIds.size(); i++) {
                propertyTypeCounts.set(i, 0);
            }
            for (int i = 0; i < FilterLists.facilityIds.size(); i++) {
                facilityCounts.set(i, 0);
            }
            // The theme and deal loops are bounded by their selection lists. Those lists grow
            // together with the id lists in the append branch below, so the lengths match.
            for (int i = 0; i < FilterLists.themeSelected.size(); i++) {
                themeCounts.set(i, 0);
            }
            for (int i = 0; i < FilterLists.dealSelected.size(); i++) {
                dealCounts.set(i, 0);
            }
        }
        for (int i = 0; i < starRatings.length(); i++) {
            try {
                final JSONObject jsonObject = starRatings.getJSONObject(i);
                final int starRatingValueName = jsonObject.optInt("key");
                final int ratingHotelCount = jsonObject.optInt("value");
                // On refresh, a star rating whose count drops to 0 is also unchecked, so an empty
                // option cannot stay selected. Property types do the same, while facilities,
                // themes and deals keep their flags.
                if (refreshCounts) {
                    final int valueIndex = FilterLists.starRatingValues.indexOf(starRatingValueName);
                    if (valueIndex != -1) {
                        starRatingCounts.set(valueIndex, ratingHotelCount);
                        if (ratingHotelCount == 0) {
                            FilterLists.starRatingSelected.set(valueIndex, false);
                        }
                    }
                } else {
                    // Options are appended only while the static list is shorter than the incoming
                    // array, so a later instance that finds FilterLists filled adds no duplicates.
                    // Counts are always appended, in JSON order. A first load of 6 ratings appends
                    // 6 values and 6 counts, and a second load of 6 appends only the 6 counts,
                    // which line up with the options only if the JSON keeps its order.
                    if (FilterLists.starRatingValues.size() < starRatings.length()) {
                        FilterLists.starRatingValues.add(starRatingValueName);
                        FilterLists.starRatingSelected.add(false);
                    }
                    starRatingCounts.add(ratingHotelCount);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        for (int i = 0; i < propertyTypes.length(); i++) {
            try {
                final JSONObject jsonObject = propertyTypes.getJSONObject(i);
                final int id = jsonObject.optInt("id");
                final String name = jsonObject.optString("name");
                final int hotelCount = jsonObject.optInt("hotelCount");
                if (refreshCounts) {
                    final int idIndex = FilterLists.propertyTypeIds.indexOf(id);
                    if (idIndex != -1) {
                        propertyTypeCounts.set(idIndex, hotelCount);
                        if (hotelCount == 0) {
                            FilterLists.propertyTypeSelected.set(idIndex, false);
                        }
                    }
                } else {
                    // Ids, names and flags are appended together. This keeps the three lists the
                    // same length, because showFilterView and setResultIntent index them in
                    // parallel.
                    if (FilterLists.propertyTypeIds.size() < propertyTypes.length()) {
                        FilterLists.propertyTypeIds.add(id);
                        FilterLists.propertyTypeNames.add(name);
                        FilterLists.propertyTypeSelected.add(false);
                    }
                    propertyTypeCounts.add(hotelCount);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        for (int i = 0; i < facilities.length(); i++) {
            try {
                final JSONObject jsonObject = facilities.getJSONObject(i);
                final int id = jsonObject.optInt("id");
                final String name = jsonObject.optString("name");
                final int hotelCount = jsonObject.optInt("hotelCount");
                if (refreshCounts) {
                    final int idIndex = FilterLists.facilityIds.indexOf(id);
                    if (idIndex != -1) {
                        facilityCounts.set(idIndex, hotelCount);
                    }
                } else {
                    if (FilterLists.facilityIds.size() < facilities.length()) {
                        FilterLists.facilityIds.add(id);
                        FilterLists.facilityNames.add(name);
                        FilterLists.facilitySelected.add(false);
                    }
                    facilityCounts.add(hotelCount);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        for (int i = 0; i < themes.length(); i++) {
            try {
                final JSONObject jsonObject = themes.getJSONObject(i);
                final int id = jsonObject.optInt("id");
                final String name = jsonObject.optString("name");
                final int hotelCount = jsonObject.optInt("hotelCount");
                if (refreshCounts) {
                    final int idIndex = FilterLists.themeIds.indexOf(id);
                    if (idIndex != -1) {
                        themeCounts.set(idIndex, hotelCount);
                    }
                } else {
                    if (FilterLists.themeIds.size() < themes.length()) {
                        FilterLists.themeIds.add(id);
                        FilterLists.themeNames.add(name);
                        FilterLists.themeSelected.add(false);
                    }
                    themeCounts.add(hotelCount);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        for (int i = 0; i < deals.length(); i++) {
            try {
                final JSONObject jsonObject = deals.getJSONObject(i);
                final int id = jsonObject.optInt("id");
                final String name = jsonObject.optString("name");
                final int hotelCount = jsonObject.optInt("hotelCount");
                if (refreshCounts) {
                    final int idIndex = FilterLists.dealIds.indexOf(id);
                    if (idIndex != -1) {
                        dealCounts.set(idIndex, hotelCount);
                    }
                } else {
                    if (FilterLists.dealIds.size() < deals.length()) {
                        FilterLists.dealIds.add(id);
                        FilterLists.dealNames.add(name);
                        FilterLists.dealSelected.add(false);
                    }
                    dealCounts.add(hotelCount);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The result must be set before super.onBackPressed finishes the activity, or the caller
        // would not receive it. The transition override then replaces the default exit animation.
        setResultIntent();
        super.onBackPressed();
        overridePendingTransition(android.R.anim.fade_in, R.anim.hotelspro_exit_in_activity);
    }

    /**
     * Builds one extra per category by joining the selected values with "|". A category with
     * nothing selected sends an empty string.
     */
    private void setResultIntent() {
        String starRatingParams = "";
        for (int i = 0; i < FilterLists.starRatingSelected.size(); i++) {
            if (FilterLists.starRatingSelected.get(i)) {
                starRatingParams = starRatingParams + String.valueOf(FilterLists.starRatingValues.get(i)) + "|";
            }
        }
        // Drops the trailing separator. Selected ratings 3 and 5 give "3|5|" and then "3|5"; a
        // single selection "4|" (length 2) gives "4"; with nothing selected the string stays "".
        if (starRatingParams.length() > 1) {
            starRatingParams = starRatingParams.substring(0, starRatingParams.length() - 1);
        }
        String propertyTypeParams = "";
        for (int i = 0; i < FilterLists.propertyTypeSelected.size(); i++) {
            if (FilterLists.propertyTypeSelected.get(i)) {
                propertyTypeParams = propertyTypeParams + String.valueOf(FilterLists.propertyTypeIds.get(i)) + "|";
            }
        }
        if (propertyTypeParams.length() > 1) {
            propertyTypeParams = propertyTypeParams.substring(0, propertyTypeParams.length() - 1);
        }
        String featureParams = "";
        // Facility, theme, deal and radius loops are bounded by the id or value list, while star
        // rating and property type loops use the flag list. Both lengths match when the lists were
        // filled together.
        for (int i = 0; i < FilterLists.facilityIds.size(); i++) {
            if (FilterLists.facilitySelected.get(i)) {
                featureParams = featureParams + String.valueOf(FilterLists.facilityIds.get(i)) + "|";
            }
        }
        if (featureParams.length() > 1) {
            featureParams = featureParams.substring(0, featureParams.length() - 1);
        }
        String themeParams = "";
        for (int i = 0; i < FilterLists.themeIds.size(); i++) {
            if (FilterLists.themeSelected.get(i)) {
                themeParams = themeParams + String.valueOf(FilterLists.themeIds.get(i)) + "|";
            }
        }
        if (themeParams.length() > 1) {
            themeParams = themeParams.substring(0, themeParams.length() - 1);
        }
        String dealParams = "";
        for (int i = 0; i < FilterLists.dealIds.size(); i++) {
            if (FilterLists.dealSelected.get(i)) {
                dealParams = dealParams + String.valueOf(FilterLists.dealIds.get(i)) + "|";
            }
        }
        if (dealParams.length() > 1) {
            dealParams = dealParams.substring(0, dealParams.length() - 1);
        }
        String radiusParams = "";
        // Radius values are the distances from radiusValueArray, so checking 5000 and 20000 sends
        // "5000|20000".
        for (int i = 0; i < FilterLists.radiusValues.size(); i++) {
            if (FilterLists.radiusSelected.get(i)) {
                radiusParams = radiusParams + String.valueOf(FilterLists.radiusValues.get(i)) + "|";
            }
        }
        if (radiusParams.length() > 1) {
            radiusParams = radiusParams.substring(0, radiusParams.length() - 1);
        }
        Intent resultIntent = new Intent();
        resultIntent.putExtra("starRatingParams", starRatingParams);
        resultIntent.putExtra("propertyTypeParams", propertyTypeParams);
        resultIntent.putExtra("featureParams", featureParams);
        resultIntent.putExtra("themeParams", themeParams);
        resultIntent.putExtra("dealParams", dealParams);
        resultIntent.putExtra("radiusParams", radiusParams);
        // The extras are sent with whichever code is set, 0 unless resetFilters has run.
        setResult(resultCode, resultIntent);
    }

    @Override
    public void onClick(View view) {
        // Clicks on the tab already shown are ignored. This check relies on clearSelectedButtons
        // keeping exactly one tab selected.
        if (!view.isSelected()) {
            showFilterView(view, true);
        }
    }

    /**
     * Marks the tab, refills filterItems for it and records currentViewFilter. With rebuildList
     * true the adapter is detached before the refill and reattached after, so the RecyclerView
     * drops its current rows and binds every row again. With false only notifyDataSetChanged runs.
     */
    private void showFilterView(View view, boolean rebuildList) {
        clearSelectedButtons(view);
        filterItems.clear();
        // Description mode is switched off for every tab, and the radius case switches it back on.
        filterAdapter.setDescription(false);
        if (rebuildList)
            filterRecyclerView.setAdapter(null);
        // A view id that matches no case leaves filterItems empty and currentViewFilter unchanged.
        switch (view.getId()) {
            case R.id.starRatingButton:
                // Star ratings are listed from the last index down, which reverses the stored
                // order. Count and flag are read at the same index i, so each row keeps its own
                // values. A rating outside 0 to 5 gets an empty label.
                for (int i = FilterLists.starRatingValues.size() - 1; i >= 0; i--) {
                    int hotelRating = FilterLists.starRatingValues.get(i);
                    String starRatingLabel = "";
                    if (hotelRating == 0) {
                        starRatingLabel = "0 stars";
                    } else if (hotelRating == 1) {
                        starRatingLabel = "1 stars";
                    } else if (hotelRating == 2) {
                        starRatingLabel = "2 stars";
                    } else if (hotelRating == 3) {
                        starRatingLabel = "3 stars";
                    } else if (hotelRating == 4) {
                        starRatingLabel = "4 stars";
                    } else if (hotelRating == 5) {
                        starRatingLabel = "5 stars";
                    }
                    FilterItem filterItem = new FilterItem(this, starRatingLabel, FilterLists.starRatingSelected.get(i), FilterLists.starRatingValues.get(i), starRatingCounts.get(i));
                    filterItems.add(filterItem);
                }
                currentViewFilter = STAR_RATING_VIEW;
                break;
            case R.id.propertyTypeButton:
                for (int i = 0; i < FilterLists.propertyTypeIds.size(); i++) {
                    FilterItem filterItem = new FilterItem(this, FilterLists.propertyTypeNames.get(i),
                            FilterLists.propertyTypeSelected.get(i), FilterLists.propertyTypeIds.get(i), propertyTypeCounts.get(i));
                    filterItems.add(filterItem);
                }
                currentViewFilter = PROPERTY_TYPE_VIEW;
                break;
            case R.id.facilityButton:
                for (int i = 0; i < FilterLists.facilityIds.size(); i++) {
                    FilterItem filterItem = new FilterItem(this, FilterLists.facilityNames.get(i),
                            FilterLists.facilitySelected.get(i), FilterLists.facilityIds.get(i), facilityCounts.get(i));
                    filterItems.add(filterItem);
                }
                currentViewFilter = FACILITY_VIEW;
                break;
            case R.id.thumbButton:
                for (int i = 0; i < FilterLists.themeIds.size(); i++) {
                    FilterItem filterItem = new FilterItem(this, FilterLists.themeNames.get(i),
                            FilterLists.themeSelected.get(i), FilterLists.themeIds.get(i), themeCounts.get(i));
                    filterItems.add(filterItem);
                }
                currentViewFilter = THEME_VIEW;
                break;
            case R.id.dealButton:
                for (int i = 0; i < FilterLists.dealIds.size(); i++) {
                    FilterItem filterItem = new FilterItem(this, FilterLists.dealNames.get(i),
                            FilterLists.dealSelected.get(i), FilterLists.dealIds.get(i), dealCounts.get(i));
                    filterItems.add(filterItem);
                }
                currentViewFilter = DEAL_VIEW;
                break;
            case R.id.radiusButton:
                for (int i = 0; i < FilterLists.radiusLabels.size(); i++) {
                    FilterItem filterItem = new FilterItem(this, FilterLists.radiusLabels.get(i),
                            FilterLists.radiusSelected.get(i), FilterLists.radiusValues.get(i), -1);
                    filterItems.add(filterItem);
                }
                filterAdapter.setDescription(true);
                currentViewFilter = RADIUS_VIEW;
                break;
        }
        if (rebuildList)
            filterRecyclerView.setAdapter(filterAdapter);
        filterAdapter.notifyDataSetChanged();
    }

    /**
     * Unselects all six tabs and then selects the given view, so that view ends up selected even
     * when it is not one of the six.
     */
    private void clearSelectedButtons(View selectedButton) {
        starRatingButton.setSelected(false);
        propertyTypeButton.setSelected(false);
        facilityButton.setSelected(false);
        themeButton.setSelected(false);
        dealButton.setSelected(false);
        radiusButton.setSelected(false);
        selectedButton.setSelected(true);
    }
}
