/*
 * Shows one place's details. It fetches the Google Places details JSON for the place id in the
 * fragment arguments and fills the name, phone, address, types, rating, photo and opening hours
 * views. It then searches Foursquare for a matching venue and fetches that venue's photos, tips
 * and attributes. Every request goes through one shared Volley queue under one tag, so onStop can
 * cancel them all and onStart resends an unanswered details request. The details JSON, the
 * Foursquare lists and attributes, and on older SDKs the photo bitmap, are saved in the instance
 * state and replayed without network on recreation. On tablets reviews and tips are drawn inline;
 * on phones they go to the host activity through ReviewsHandler.
 */
package com.EvmeBex.WAMLibrary.ui.feature.placedetails;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.util.LruCache;
import android.support.v4.util.Pair;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.EvmeBex.WorldAroundMe.R;

import com.EvmeBex.WAMLibrary.data.api.model.placedetails.ClosingTime;
import com.EvmeBex.WAMLibrary.data.api.model.placedetails.Period;
import com.EvmeBex.WAMLibrary.data.api.model.placedetails.PlaceDetailsResponse;
import com.EvmeBex.WAMLibrary.data.api.model.placedetails.PlaceResult;
import com.EvmeBex.WAMLibrary.data.api.model.placedetails.Review;
import com.EvmeBex.WAMLibrary.ui.base.BaseFragment;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.io.IOException;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.IntentUtils;
import unnamed.LocaleHelper;
import unnamed.Log;
import unnamed.OpeningHours;
import unnamed.Photo2;
import unnamed.StringFormatter;
import unnamed.StringIdentity;
import unnamed.VolleySingleton;

// Activities that include this fragment must implement the interface
// to deliver reviews data
public class PlaceDetailsFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Base details endpoint; onCreateView appends the place id and, when known, the language
     * before the request is built.
     */
    private static final String PLACE_DETAILS_URL = "https://maps.googleapis.com/maps/api/place/details/json?key=YOUR_GOOGLE_API_KEY";
    private static final String PLACE_ID_PARAM = "placeid";
    private static final String LANGUAGE_PARAM = "language";

    private static final String FOURSQUARE_CLIENT_ID = "YOUR_FOURSQUARE_CLIENT_ID";
    private static final String FOURSQUARE_CLIENT_SECRET = "YOUR_FOURSQUARE_CLIENT_SECRET";
    private static final String FOURSQUARE_VERSION = "20131203";
    private static final String INTENT_MATCH = "match";
    private static final String RADIUS_VALUE = "100";

    /**
     * Path segment appended to FOURSQUARE_VENUES_URL, giving the venue search endpoint used by
     * searchFoursquareVenue.
     */
    private static final String SEARCH_PATH = "search";
    private static final String QUERY_PARAM = "query";
    private static final String LL_PARAM = "ll";
    private static final String LOCALE_PARAM = "locale";
    private static final String CLIENT_ID_PARAM = "client_id";

    private static final String CLIENT_SECRET_PARAM = "client_secret";
    private static final String VERSION_PARAM = "v";
    private static final String INTENT_PARAM = "intent";

    private static final String RADIUS_PARAM = "radius";

    /**
     * Base for both Foursquare calls: the search call appends SEARCH_PATH, and the venue call
     * appends the chosen venue id.
     */
    private static final String FOURSQUARE_VENUES_URL = "https://api.foursquare.com/v2/venues";
    /**
     * Callbacks the host activity receives on phones. setPlaceSummary and setGoogleReviews come
     * from populateViews, and setFoursquareTips comes from the search or venue parsing; on tablets
     * only the tip callback can fire, for an empty search result is skipped there.
     */
    public interface ReviewsHandler {
        void setPlaceSummary(String phoneNumber, String website, Double lat, Double lng);
        void setFoursquareTips(ArrayList<String> names, ArrayList<String> tips, ArrayList<String> dates);
        void setGoogleReviews(List<Review> googleReviews);
    }

    /**
     * Doubles as the Volley request tag, so cancelAll(logTag) in onStop reaches the details,
     * search and venue requests alike.
     */
    private String logTag = getClass().getSimpleName();
    /**
     * Starts as the bare photo endpoint; populateViews appends the width and photo reference to it
     * before downloading.
     */
    private String photoUrl = "https://maps.googleapis.com/maps/api/place/photo?key=YOUR_GOOGLE_API_KEY";
    /**
     * placeDetailsJson is set only after a response with status OK, so a non-null value means the
     * views can be rebuilt from it without a network call.
     */
    private String placeDetailsJson, canonicalUrl;
    private String placeName = null, postalCode, priceTier, wifi, creditCards, reservations, outdoorSeating;
    private RequestQueue requestQueue;
    private JsonObjectRequest request;
    private ReviewsHandler reviewsHandler;
    /**
     * googlePhotoReferences and googlePhotoAttributes are parallel lists filled together in
     * populateViews, so index i in one matches index i in the other.
     */
    private ArrayList<String> googlePhotoReferences = new ArrayList<>();
    private ArrayList<String> googlePhotoAttributes = new ArrayList<>();
    /**
     * foursquarePhotos pairs by index with foursquarePhotoUsers, and foursquareTips pairs by index
     * with foursquareTipDates and foursquareUserNames; parseFoursquareVenue always adds to each
     * group together.
     */
    private ArrayList<String> foursquarePhotos = new ArrayList<>();
    private ArrayList<String> foursquarePhotoUsers = new ArrayList<>();
    private ArrayList<String> foursquareTips = new ArrayList<>();
    private ArrayList<String> foursquareTipDates = new ArrayList<>();
    private ArrayList<String> foursquareUserNames = new ArrayList<>();

    /**
     * Handle to the running image download, kept so onStop can cancel it.
     */
    private ImageLoader.ImageContainer imageRequest;
    private Bundle savedState;
    /**
     * Once a photo has arrived it is reused by downloadPhoto instead of being fetched again.
     */
    private Bitmap photoBitmap;
    private PlaceDetailsResponse placeDetails;
    private NumberFormat ratingFormat;
    private Geocoder geocoder;
    private Activity activity;

    /**
     * openingHoursListView is non-null only while the all-days opening hours list is shown;
     * toggleOpeningHours uses it as its on/off state.
     */
    private View rootView, openingHoursListView;
    private LayoutInflater inflater;
    /**
     * googleReviewsShown is saved in the instance state so the phone activity receives Google
     * reviews only once per place.
     */
    private boolean googleReviewsShown = false, promoCodeEnabled;

    private LinearLayout infoContainer, reviewsContainerTablet, tabletActions;
    private RelativeLayout contentLayout, priceTierLayout, wifiLayout, creditCardLayout, reservationsLayout, outdoorSeatingLayout;
    private ProgressBar progressBar;
    private TextView nameView, phoneView, addressView, typesView, ratingView, priceTierView, wifiView, creditCardView, reservationsView, outdoorSeatingView, photoCountView, foursquareInfoTitle;

    private FrameLayout openingHoursDetailsFrame;
    private ImageView poweredByGoogleView;

    /**
     * Taken in onAttach; the width sets the requested photo width for both sources, and width
     * times height sets the image cache capacity.
     */
    private int screenWidth, screenHeight;

    @Override
    public void onAttach(Activity activity) {
        // The host must implement ReviewsHandler; a failed cast is rethrown with the activity
        // named in the message, so the mismatch shows at attach time rather than on the first
        // callback.
        super.onAttach(activity);
        try {
            reviewsHandler = (ReviewsHandler) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement ReviewsHandler");
        }

        // Screen size, used for the photo width and the image cache size
        DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
        // Example: a 1080 by 1920 screen asks for photos 1080 pixels wide and gives the image
        // cache a capacity of 2073600.
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Kept so that updateAttributeViews hands Foursquare tips to the phone activity only after
        // a live fetch, not after a restore from saved JSON.
        savedState = savedInstanceState;
        // Cached because Volley callbacks and parseFoursquareVenue use the activity for locale and
        // date formatting.
        activity = getActivity();

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.place_description_fragment, container, false);
        // The system inflater, not the parameter, is kept in the field and used later for photos,
        // opening hours and review rows.
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // When false, the photo loop in populateViews may be capped at one photo for the lite
        // package.
        promoCodeEnabled = PreferenceManager.getDefaultSharedPreferences(activity)
                .getBoolean("prefPromoCode", false);

        contentLayout = (RelativeLayout) rootView.findViewById(R.id.include1);
        infoContainer = (LinearLayout) rootView.findViewById(R.id.include3);
        foursquareInfoTitle = (TextView) rootView.findViewById(R.id.descriptionFoursquareInfoTitle);
        reviewsContainerTablet = (LinearLayout) rootView.findViewById(R.id.descriptionReviewsContainerTablet);

        poweredByGoogleView = (ImageView) rootView.findViewById(R.id.poweredbygoogleDescription);
        nameView = (TextView) rootView.findViewById(R.id.placeDetailsName);
        phoneView = (TextView) rootView.findViewById(R.id.placeDetailsPhone);
        addressView = (TextView) rootView.findViewById(R.id.placeDetailsAddress);
        typesView = (TextView) rootView.findViewById(R.id.placeDetailsTypes);
        ratingView = (TextView) rootView.findViewById(R.id.placeDetailsRating);
        priceTierView = (TextView) rootView.findViewById(R.id.placeDetailsPriceTier);
        wifiView = (TextView) rootView.findViewById(R.id.placeDetailsWifi);
        creditCardView = (TextView) rootView.findViewById(R.id.placeDetailsCreditCard);
        reservationsView = (TextView) rootView.findViewById(R.id.placeDetailsReservations);
        outdoorSeatingView = (TextView) rootView.findViewById(R.id.placeDetailsOutdoorSeating);

        priceTierLayout = (RelativeLayout) rootView.findViewById(R.id.relativePriceTier);
        wifiLayout = (RelativeLayout) rootView.findViewById(R.id.relativeWifi);
        creditCardLayout = (RelativeLayout) rootView.findViewById(R.id.relativeCreditCard);
        reservationsLayout = (RelativeLayout) rootView.findViewById(R.id.relativeReservations);
        outdoorSeatingLayout = (RelativeLayout) rootView.findViewById(R.id.relativeOutdoorSeating);

        // The caller must pass arguments; "reference" holds the place id and place_distance falls
        // back to -1 when absent.
        Bundle arguments = getArguments();
        String placeId = arguments.getString("reference");
        placeName = arguments.getString("place_name");
        int placeDistance = arguments.getInt("place_distance", -1);

        // Ratings show exactly one fractional digit in the default locale, so 4 shows as "4.0" and
        // 4.37 as "4.4", with a comma in locales that use one.
        ratingFormat = NumberFormat.getNumberInstance(Locale.getDefault());
        ratingFormat.setMinimumFractionDigits(1);
        ratingFormat.setMaximumFractionDigits(1);

        // Only the tablet layout has the toolbar and the call, website and directions buttons, so
        // these lookups happen only there.
        if (getResources().getBoolean(R.bool.isTablet)) {

            Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.placeDetailsToolbar);
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

            ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (ab != null) {
                ab.setTitle(placeName);
                ab.setDisplayHomeAsUpEnabled(true);
            }

            tabletActions = (LinearLayout) rootView.findViewById(R.id.tabletDetailsActions);
            RelativeLayout callLayout = (RelativeLayout) rootView.findViewById(R.id.placeDetailsCallButton);
            RelativeLayout websiteLayout = (RelativeLayout) rootView.findViewById(R.id.placeDetailsWebsiteButton);
            RelativeLayout directionsLayout = (RelativeLayout) rootView.findViewById(R.id.placeDetailsDirectionButton);
            TextView distanceView = (TextView) rootView.findViewById(R.id.placeDetailsDistance);

            // The stored unit is matched by whether it contains the localized miles label;
            // anything else, the kilometres default included, becomes "km".
            String currentUnit = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("prefDistanceUnit", getString(R.string.kilometres));

            if (currentUnit.contains(getString(R.string.miles))) {
                currentUnit = "mi";
            } else {
                currentUnit = "km";
            }

            distanceView.setText(formatDistance(placeDistance, currentUnit));
            // Kept invisible until populateViews shows it, so the buttons cannot act on details
            // that have not arrived yet.
            tabletActions.setVisibility(View.INVISIBLE);
            callLayout.setOnClickListener(this);
            websiteLayout.setOnClickListener(this);
            directionsLayout.setOnClickListener(this);
        }

        // Content stays hidden and the progress bar spins until populateViews, or the error
        // listener, hides it.
        progressBar = (ProgressBar) rootView.findViewById(R.id.description_progressBar);
        // Hide the various views before progress is hidden
        contentLayout.setVisibility(View.INVISIBLE);
        infoContainer.setVisibility(View.GONE);
        poweredByGoogleView.setVisibility(View.INVISIBLE);
        // Show progress bar
        progressBar.setVisibility(View.VISIBLE);

        // Example: place id abc gives the base URL plus "&placeid=abc", and "&language=" plus the
        // tag when LocaleHelper returns one.
        Uri.Builder placeDetailsBuilder = Uri.parse(PLACE_DETAILS_URL).buildUpon()
                .appendQueryParameter(PLACE_ID_PARAM, placeId);

        // Request results in the user's language when one is available
        if (LocaleHelper.getLanguageTag(getContext()) != null) {
            placeDetailsBuilder.appendQueryParameter(LANGUAGE_PARAM, LocaleHelper.getLanguageTag(getContext()));
        }

        Uri placeDetailsUri = placeDetailsBuilder.build();
        Log.d(placeDetailsUri.getPath());

        // The queue is shared application-wide; only requests tagged with logTag belong to this
        // fragment.
        requestQueue = VolleySingleton.getInstance(getActivity().getApplicationContext()).getRequestQueue();
        request = new JsonObjectRequest(placeDetailsUri.toString(), null, placeDetailsResponseListener, placeDetailsErrorListener);
        request.setTag(logTag);
        // Volley may answer from its HTTP cache, so reopening the same place can avoid the
        // network.
        request.setShouldCache(true);

        // On recreation every saved field is read back before deciding whether a network request
        // is needed at all.
        if (savedInstanceState != null) {
            placeDetailsJson = savedInstanceState.getString("mPlaceDetailsResponse");
            placeName = savedInstanceState.getString("placename");

            priceTier = savedInstanceState.getString("mPriceTier");
            wifi = savedInstanceState.getString("mWifi");
            creditCards = savedInstanceState.getString("mCreditCards");
            reservations = savedInstanceState.getString("mReservations");
            outdoorSeating = savedInstanceState.getString("mOutdoorSeating");

            canonicalUrl = savedInstanceState.getString("mCanonicalUrl");

            photoBitmap = savedInstanceState.getParcelable("mPhotoBitmap");
            googleReviewsShown = savedInstanceState.getBoolean("mHasDisplayedGoogleReviews");

            // These replace the freshly created lists, so they must be restored before
            // updateAttributeViews reads them.
            foursquarePhotos = savedInstanceState.getStringArrayList("mFoursquarePhotos");
            foursquarePhotoUsers = savedInstanceState.getStringArrayList("mFoursquarePhotoClickers");
            foursquareUserNames = savedInstanceState.getStringArrayList("mFoursquareUserNames");
            foursquareTips = savedInstanceState.getStringArrayList("mFoursquareTips");
            foursquareTipDates = savedInstanceState.getStringArrayList("mFoursquareTipDates");

            // With saved JSON the views are rebuilt with false, so no second Foursquare search is
            // sent, and the restored Foursquare data is drawn straight away.
            if (placeDetailsJson != null) {
                handlePlaceDetails(placeDetailsJson, false);
                updateAttributeViews();
            } else {
                // Saved state without JSON means the first fetch never succeeded, so the request
                // is sent as on a first start.
                requestQueue.add(request);
            }
        } else {
            requestQueue.add(request);
        }

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A details request that onStop cancelled before its answer came is sent again.
        if (request.isCanceled() && placeDetailsJson == null) {
            // A Volley request stays cancelled once cancelled, so a fresh one is built from the
            // old URL and listeners; on the first start request is not cancelled and nothing is
            // resent.
            request = new JsonObjectRequest(request.getUrl(), null, placeDetailsResponseListener, placeDetailsErrorListener);
            request.setTag(logTag);
            request.setShouldCache(true);
            requestQueue.add(request);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels the details, Foursquare search and Foursquare venue requests together, since all
        // carry logTag.
        requestQueue.cancelAll(logTag);

        if (imageRequest != null) {
            imageRequest.cancelRequest();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.i("onSaveInstanceState ");

        // Holds null until an OK response arrived, which onCreateView reads as a cue to fetch
        // again.
        outState.putString("mPlaceDetailsResponse", placeDetailsJson);
        outState.putString("placename", placeName);

        outState.putString("mPriceTier", priceTier);
        outState.putString("mWifi", wifi);
        outState.putString("mCreditCards", creditCards);
        outState.putString("mReservations", reservations);
        outState.putString("mOutdoorSeating", outdoorSeating);

        outState.putString("mCanonicalUrl", canonicalUrl);
        outState.putBoolean("mHasDisplayedGoogleReviews", googleReviewsShown);

        outState.putStringArrayList("mFoursquarePhotos", foursquarePhotos);
        outState.putStringArrayList("mFoursquarePhotoClickers", foursquarePhotoUsers);

        outState.putStringArrayList("mFoursquareUserNames", foursquareUserNames);
        outState.putStringArrayList("mFoursquareTips", foursquareTips);
        outState.putStringArrayList("mFoursquareTipDates", foursquareTipDates);

        // On SDK versions above M the bitmap is not saved, so after recreation downloadPhoto
        // fetches it again.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M)
            outState.putParcelable("mPhotoBitmap", photoBitmap);
    }

    /**
     * Parses with Gson and branches on the result: null logs an error, any status other than OK
     * shows a network error toast and leaves placeDetailsJson untouched, and OK stores the JSON,
     * fills the views and, when asked, starts the Foursquare search. Live responses pass true;
     * restores pass false.
     */
    private void handlePlaceDetails(String response, boolean searchFoursquareVenue) {
        placeDetails = new Gson().fromJson(response, PlaceDetailsResponse.class);

        if (placeDetails == null) {
            Log.e("GSON parsing error");
        } else if (!placeDetails.getStatus().contentEquals("OK")) {
            Toast.makeText(getActivity(), getResources().getString(R.string.networkError), Toast.LENGTH_LONG).show();
        } else {
            Log.d(placeDetails.getResult().getName());
            // Stored only on success, so onSaveInstanceState never saves an error response.
            this.placeDetailsJson = response;
            populateViews();

            if (searchFoursquareVenue) {
                searchFoursquareVenue();
            }
        }
    }

    /**
     * Hides the progress bar on failure so it does not spin forever; the content stays hidden.
     */
    Response.ErrorListener placeDetailsErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Toast.makeText(getActivity(), getResources().getString(R.string.networkTimedOut), Toast.LENGTH_SHORT).show();
            progressBar.setVisibility(View.INVISIBLE);
            trackEvent("network error", "Place Details", "data");
        }
    };

    // Handle the response here
    Response.Listener<JSONObject> placeDetailsResponseListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            // Call the method that provides the data to the views
            handlePlaceDetails(response.toString(), true);
        }
    };

    /**
     * Adds the photo view at once when a bitmap is already held; otherwise starts a download whose
     * success sets photoBitmap and then adds the view.
     */
    public void downloadPhoto(String photoUrl, final int frameLayoutId, final int photoLayout) {
        Log.i("downloadAndDisplayPhoto");

        if (photoBitmap != null) {
            Log.d("Image already downloaded before");
            addPhotoView(frameLayoutId, photoLayout);
        } else {
            // A new cache is made on each call, so it is not shared between downloads.
            // BitmapLruCache does not override sizeOf, so its capacity counts entries, not bytes.
            ImageLoader imageLoader = new ImageLoader(requestQueue, new BitmapLruCache(screenWidth * screenHeight));
            imageRequest = imageLoader.get(photoUrl, new ImageLoader.ImageListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    trackEvent("network error", "Place Details", "photo");
                }

                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    // Volley's ImageLoader may call this at once with a null bitmap while the
                    // download is still pending, so the view is added only when a bitmap is
                    // present.
                    photoBitmap = response.getBitmap();
                    if (photoBitmap != null) {
                        addPhotoView(frameLayoutId, photoLayout);
                    }
                }
            });
        }
    }

    /**
     * Inflates the photo layout into the given frame and keeps its count label in photoCountView,
     * so later Foursquare results can update the count.
     */
    private void addPhotoView(int layoutId, int viewId) {
        FrameLayout layout = (FrameLayout) rootView.findViewById(layoutId);
        View photoLayout = inflater.inflate(viewId, layout, false);

        ImageView photoView = (ImageView) photoLayout.findViewById(R.id.descriptionPhoto);
        photoCountView = (TextView) photoLayout.findViewById(R.id.descriptionPhotoText);

        layout.addView(photoLayout);

        // Apply a fade in animation
        Animation fadeInAnimation = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
        photoView.startAnimation(fadeInAnimation);
        photoView.setImageBitmap(photoBitmap);

        updatePhotoCount();

        // The click routes through onClick to openPhotoGallery.
        photoView.setOnClickListener(this);
    }

    /**
     * photoCountView is null until a photo view has been added, so early calls only log the
     * counts.
     */
    private void updatePhotoCount() {
        if (photoCountView == null) {
            Log.w("mNumberOfPhotosTextView is null");
            Log.d("Number of google photos = " + googlePhotoReferences.size());
            Log.d("Number of foursquare photos = " + foursquarePhotos.size());
        } else {
            // Example: 3 Google references and 5 Foursquare photos give "8 " plus the plural form
            // chosen for 8.
            int numberOfPhotos = googlePhotoReferences.size() + foursquarePhotos.size();
            photoCountView.setText(numberOfPhotos + " " + getResources().getQuantityString(R.plurals.photos, numberOfPhotos));
        }
    }

    /**
     * A failed search only records an event; no venue request follows, and the views stay as
     * Google filled them.
     */
    Response.ErrorListener foursquareSearchErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            trackEvent("network error", "Place Details", "foursquare first");
        }
    };

    Response.Listener<JSONObject> foursquareSearchListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            try {
                JSONArray venues = response.getJSONObject("response").getJSONArray("venues");

                // On phones an empty search hands the activity empty tip lists, for no venue
                // request will follow.
                if (venues.length() == 0 && !getResources().getBoolean(R.bool.isTablet)) {
                    reviewsHandler.setFoursquareTips(new ArrayList<String>(), new ArrayList<String>(), new ArrayList<String>());
                }

                Log.d("onResponse: \n" + response.toString());

                // Log any errors
                JSONObject meta = response.getJSONObject("meta");
                // 0 marks the search call in the tracked event; parseFoursquareVenue uses 1 for
                // the venue call.
                int code = 0;
                logFoursquareError(meta, code);

                // The venue whose name scores lowest against placeName by StringFormatter.distance
                // is chosen; only scores below 1000 count, and on a tie the earliest venue stays.
                int minDistance = 1000;
                int minDistanceIndex = -1;
                String foursquareVenueId = null;

                // Pick the venue whose name is closest to the place name
                for (int j = 0; j < venues.length(); j++) {
                    // Get each place
                    String vName = venues.getJSONObject(j).optString("name");

                    int distance = StringFormatter.distance(placeName, vName);
                    if (distance < minDistance) {
                        minDistance = distance;
                        minDistanceIndex = j;
                    }
                }

                // With no venues the index stays -1 and the id stays null.
                if (minDistanceIndex != -1) {
                    foursquareVenueId = venues.getJSONObject(minDistanceIndex).optString("id");
                }

                Uri.Builder fsqVenueBuilder = Uri.parse(FOURSQUARE_VENUES_URL).buildUpon()
                        .appendPath(foursquareVenueId)
                        .appendQueryParameter(VERSION_PARAM, FOURSQUARE_VERSION)
                        .appendQueryParameter(CLIENT_ID_PARAM, FOURSQUARE_CLIENT_ID)
                        .appendQueryParameter(CLIENT_SECRET_PARAM, FOURSQUARE_CLIENT_SECRET);

                // The basic language is passed as the locale when LocaleHelper gives one.
                if (LocaleHelper.getBasicLanguage(activity) != null) {
                    fsqVenueBuilder.appendQueryParameter(LOCALE_PARAM, LocaleHelper.getBasicLanguage(activity));
                }

                Uri venueUri = fsqVenueBuilder.build();
                Log.d(venueUri.getPath());

                // Run an HTTP request only if venue was found
                if (foursquareVenueId != null) {
                    JsonObjectRequest venueslistrequest = new JsonObjectRequest(Request.Method.GET, venueUri.toString(), null, foursquareVenueListener, foursquareVenueErrorListener);
                    venueslistrequest.setTag(logTag);
                    requestQueue.add(venueslistrequest);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * A failed venue request only records an event, so the attribute views stay hidden.
     */
    Response.ErrorListener foursquareVenueErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            trackEvent("network error", "Place Details", "foursquare second");
        }
    };

    Response.Listener<JSONObject> foursquareVenueListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            parseFoursquareVenue(response);
        }
    };

    /**
     * Fills every Google-backed view from placeDetails and must run after it is parsed. It starts
     * the photo download, reveals the content, formats types and rating, shows today's hours, and
     * passes reviews to the tablet list or the phone activity.
     */
    public void populateViews() {
        List<Photo2> photos = placeDetails.getResult().getPhotos();
        int numberOfPlacePhotos = photos.size();

        // When the package name is the lite one and no promo code is set, only the first photo is
        // used, so gallery and count see at most one Google photo.
        if (getActivity().getPackageName().contentEquals("app.EvmeBex.WorldAroundMeLite") && !promoCodeEnabled && numberOfPlacePhotos > 1) {
            numberOfPlacePhotos = 1;
        }

        for (int i = 0; i < numberOfPlacePhotos; i++) {
            googlePhotoReferences.add(photos.get(i).getPhotoReference());
            // Each photo adds its first HTML attribution, keeping the two lists the same length.
            googlePhotoAttributes.add(photos.get(i).getHtmlAttributions().get(0));
        }

        String photoReference = null;
        if (googlePhotoReferences.size() > 0) {
            photoReference = googlePhotoReferences.get(0);
        }

        if (photoReference != null) {
            // Build the url
            photoUrl = photoUrl + "&maxwidth=" + screenWidth + "&photoreference=" + photoReference;
            downloadPhoto(photoUrl, R.id.descriptionPhotoFrame, R.layout.description_photo_layout);
        }

        PlaceResult place = placeDetails.getResult();

        // Content appears and the progress bar goes only now, once data exists to show.
        contentLayout.setVisibility(View.VISIBLE);

        if (tabletActions != null) {
            tabletActions.setVisibility(View.VISIBLE);
        }

        poweredByGoogleView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.INVISIBLE);

        // Set name
        nameView.setText(placeName);

        // Set phone
        if (place.getFormattedPhoneNumber() == null || place.getFormattedPhoneNumber().isEmpty()) {
            phoneView.setVisibility(View.GONE);
        } else {
            // Appends to the text already in the phone view instead of replacing it; with no
            // number the whole view is hidden.
            phoneView.append(" " + place.getFormattedPhoneNumber());
        }

        // Set address
        addressView.setText(place.getFormattedAddress());

        // Set types
        String typesLabels = "";

        // Example: types cafe and food give the two labels in upper case joined by a space, the
        // divider string and a space; no types give the upper-case establishment label.
        for (int z = 0; z < place.getTypes().size(); z++) {
            typesLabels = typesLabels + LocaleHelper.getPlaceTypeLabel(getContext(), place.getTypes().get(z)).toUpperCase();

            // Add a divider except for last
            if (z + 1 < place.getTypes().size()) {
                typesLabels = typesLabels + " " + getString(R.string.divider) + " ";
            }
        }

        if (typesLabels.isEmpty()) {
            typesLabels = getString(R.string.c_establishment).toUpperCase();
        }

        typesView.setText(typesLabels);

        // Set rating
        if (place.getRating() != null) {
            ratingView.setTextColor(getRatingColor(place.getRating()));
            ratingView.setText(ratingFormat.format(place.getRating()));
        }

        // Tablets start a postal code lookup, used later in the directions event; phones instead
        // send the phone number, website and coordinates to the activity.
        if (getResources().getBoolean(R.bool.isTablet)) {
            lookupPostalCode(place.getGeometry().getLocation().getLat(), place.getGeometry().getLocation().getLng());
        } else {
            reviewsHandler.setPlaceSummary(place.getFormattedPhoneNumber(), place.getWebsite(), place.getGeometry().getLocation().getLat(), place.getGeometry().getLocation().getLng());
        }

        showOpeningHours(place);

        List<Review> reviews = place.getReviews();

        // Formats dates with the user's medium date format.
        DateFormat dateFormat = android.text.format.DateFormat.getMediumDateFormat(getActivity());

        // Prepare reviews and call reviews handler if necessary
        if (getResources().getBoolean(R.bool.isTablet)) {
            // The "Google reviews" header is added only when at least one review exists.
            if (reviews.size() != 0) {
                View headerLayout = inflater.inflate(R.layout.reviews_source_name, reviewsContainerTablet, false);
                TextView reviewSourceName = (TextView) headerLayout.findViewById(R.id.reviewSourceName);
                reviewSourceName.setText(getResources().getString(R.string.googleReviews));
                reviewsContainerTablet.addView(headerLayout);
            }

            for (int k = 0; k < reviews.size(); k++) {
                Review review = reviews.get(k);

                String authorName = review.getAuthorName();

                String reviewText = StringIdentity.identity(review.getText());

                long reviewDate = review.getTime();
                // Review times are in seconds while DateFormat takes milliseconds, so for example
                // 86400 becomes 86400000.
                String reviewDateFormatted = dateFormat.format(reviewDate * 1000);

                addReview(authorName, reviewText, reviewDateFormatted);
            }
        } else {
            // The flag is saved, so a restored fragment does not send the same reviews to the
            // activity again.
            if (!googleReviewsShown) {
                reviewsHandler.setGoogleReviews(reviews);
                googleReviewsShown = true;
            }
        }
    }

    /**
     * Shows today's hours in the opening hours frame. The first period opening today gives the
     * main range, and a later one opening today is appended. If nothing opens today but there are
     * at least two periods, "closed" is shown instead.
     */
    private void showOpeningHours(PlaceResult place) {
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 gives 0 for
        // Sunday through 6, the day numbering compared with each period's open day.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        Integer openPeriodIndex = -1, closePeriodIndex = -1;

        OpeningHours openingHours = place.getOpeningHours();
        if (openingHours != null) {
            List<Period> periods = openingHours.getPeriods();

            // Find up to two periods that open today
            for (int j = 0; j < periods.size(); j++) {
                if (periods.get(j).getOpen().getDay() == today) {
                    // This check comes before the assignment below, so the first match sets only
                    // openPeriodIndex; each later match overwrites closePeriodIndex, which ends up
                    // as the last match.
                    if (openPeriodIndex != -1) {
                        closePeriodIndex = j;
                    }

                    if (openPeriodIndex == -1) {
                        openPeriodIndex = j;
                    }
                }
            }

            if (openPeriodIndex != -1) {
                FrameLayout layout = (FrameLayout) rootView.findViewById(R.id.descriptionOpeningHoursFrame);
                View openingHoursLayout = inflater.inflate(R.layout.place_details_openinghours, layout, false);
                TextView openingHoursTimingsText = (TextView) openingHoursLayout.findViewById(R.id.placeDetailsOpeningHoursTimings);

                String openTime = periods.get(openPeriodIndex).getOpen().getTime();
                ClosingTime closingTime = periods.get(openPeriodIndex).getClose();

                if (closingTime != null) {
                    String closeTime = closingTime.getTime();
                    // Times are four-digit strings split after two characters, so "0900" and
                    // "1730" give "09:00 - 17:30".
                    openingHoursTimingsText.setText(String.format("%s - %s",
                            openTime.substring(0, 2) + ":" + openTime.substring(2),
                            closeTime.substring(0, 2) + ":" + closeTime.substring(2)));
                }

                // A second period on the same day is appended
                if (closePeriodIndex != -1) {
                    String openTime2 = periods.get(closePeriodIndex).getOpen().getTime();
                    String closeTime2 = periods.get(closePeriodIndex).getClose().getTime();

                    String openTimeSliced2 = openTime2.substring(0, 2) + ":" + openTime2.substring(2);
                    String closeTimeSliced2 = closeTime2.substring(0, 2) + ":" + closeTime2.substring(2);

                    openingHoursTimingsText.append(" \u00B7 " + openTimeSliced2 + " - " + closeTimeSliced2);
                }

                // The layout is added and made clickable only when the first period has a closing
                // time; without one, nothing is shown for today.
                if (closingTime != null) {
                    layout.addView(openingHoursLayout);
                    layout.setOnClickListener(this);
                }

            } else {
                // With zero or one period and none today, nothing is added and the frame is not
                // clickable.
                if (periods.size() > 1) {
                    FrameLayout layout = (FrameLayout) rootView.findViewById(R.id.descriptionOpeningHoursFrame);
                    View openingHoursLayout = inflater.inflate(R.layout.place_details_openinghours, layout, false);
                    TextView openingHoursTimingsText = (TextView) openingHoursLayout.findViewById(R.id.placeDetailsOpeningHoursTimings);

                    openingHoursTimingsText.setText(getResources().getString(R.string.closed));
                    layout.addView(openingHoursLayout);

                    layout.setOnClickListener(this);
                }
            }

            // The weekday text is only logged; the views are built from the periods.
            List<String> openingHoursWeekdayText = openingHours.getWeekdayText();
            if (openingHoursWeekdayText != null) {
                for (int k = 0; k < openingHoursWeekdayText.size(); k++) {
                    Log.d(openingHoursWeekdayText.get(k));
                }
            }
        }
    }

    /**
     * Searches near the place's coordinates by its name with the match intent and the RADIUS_VALUE
     * radius; the answer goes to foursquareSearchListener. Called only after an OK details
     * response, so placeDetails is set.
     */
    private void searchFoursquareVenue() {

        // Configure search parameters
        Double placeLatitude = placeDetails.getResult().getGeometry().getLocation().getLat();
        Double placeLongitude = placeDetails.getResult().getGeometry().getLocation().getLng();

        // Construct the uri to search Foursquare venues matching this place
        Uri fsqSearchUri = Uri.parse(FOURSQUARE_VENUES_URL).buildUpon()
                .appendPath(SEARCH_PATH)
                .appendQueryParameter(VERSION_PARAM, FOURSQUARE_VERSION)
                .appendQueryParameter(INTENT_PARAM, INTENT_MATCH)
                .appendQueryParameter(RADIUS_PARAM, RADIUS_VALUE)
                .appendQueryParameter(CLIENT_ID_PARAM, FOURSQUARE_CLIENT_ID)
                .appendQueryParameter(CLIENT_SECRET_PARAM, FOURSQUARE_CLIENT_SECRET)
                .appendQueryParameter(QUERY_PARAM, placeName)
                .appendQueryParameter(LL_PARAM, placeLatitude + "," + placeLongitude)
                .build();

        Log.d(fsqSearchUri.getPath());

        JsonObjectRequest request = new JsonObjectRequest(fsqSearchUri.toString(), null, foursquareSearchListener, foursquareSearchErrorListener);
        // Tagged so onStop cancels it with the other requests.
        request.setTag(logTag);
        requestQueue.add(request);
    }

    // Parses the Foursquare venue details response
    private void parseFoursquareVenue(JSONObject response) {

        // This is the data section of the response
        try {
            // Only the first photo group is read.
            JSONArray photos = response.getJSONObject("response").getJSONObject("venue").getJSONObject("photos").getJSONArray("groups").getJSONObject(0).getJSONArray("items");

            for (int i = 0; i < photos.length(); i++) {
                // Extract the photo sizes and details
                String suffix = photos.getJSONObject(i).optString("prefix");
                String prefix = photos.getJSONObject(i).optString("suffix");
                String userName = photos.getJSONObject(i).getJSONObject("user").optString("firstName");
                String userLastName = photos.getJSONObject(i).getJSONObject("user").optString("lastName");

                // Example: a "prefix" value P, a 1080 pixel screen and a "suffix" value S give P +
                // "width1080" + S.
                foursquarePhotos.add(suffix + "width" + screenWidth + prefix);
                // The user name is first and last name with a space; missing parts become empty
                // strings through optString.
                foursquarePhotoUsers.add(userName + " " + userLastName);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            canonicalUrl = response.getJSONObject("response").getJSONObject("venue").optString("canonicalUrl");
            // The client id is added as a ref query parameter on the link opened from the
            // Foursquare title.
            canonicalUrl = canonicalUrl + "?ref=" + FOURSQUARE_CLIENT_ID;

            JSONArray tips = response.getJSONObject("response").getJSONObject("venue").getJSONObject("tips").getJSONArray("groups").getJSONObject(0).getJSONArray("items");

            DateFormat dateFormat2 = android.text.format.DateFormat.getMediumDateFormat(activity);

            for (int j = 0; j < tips.length(); j++) {
                String tip = tips.getJSONObject(j).optString("text");
                String name = tips.getJSONObject(j).getJSONObject("user").optString("firstName");
                String lastName = tips.getJSONObject(j).getJSONObject("user").optString("lastName");

                String timestamp = tips.getJSONObject(j).optString("createdAt");
                // createdAt is in seconds and is multiplied by 1000 for DateFormat, as with Google
                // reviews.
                String tipDate = dateFormat2.format(Long.parseLong(timestamp) * 1000);

                foursquareTipDates.add(tipDate);
                foursquareTips.add(tip);
                foursquareUserNames.add(name + " " + lastName);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // The container is shown before parsing, so it is visible even if the attributes
            // section is missing.
            infoContainer.setVisibility(View.VISIBLE);

            JSONArray attributes = response.getJSONObject("response").getJSONObject("venue").getJSONObject("attributes").getJSONArray("groups");

            HashMap<String, String> attributeMap = new HashMap<>();

            for (int h = 0; h < attributes.length(); h++) {
                // Maps each group's type to the display value of its first item; if a type
                // repeats, the later group wins.
                attributeMap.put(attributes.getJSONObject(h).optString("type"), attributes.getJSONObject(h).getJSONArray("items").getJSONObject(0).optString("displayValue"));
            }

            // Types absent from the response leave these null, and updateAttributeViews then hides
            // their rows.
            priceTier = attributeMap.get("price");
            wifi = attributeMap.get("wifi");
            creditCards = attributeMap.get("payments");
            reservations = attributeMap.get("reservations");
            outdoorSeating = attributeMap.get("outdoorSeating");

            // Must run after the five fields are set, since it rewrites them in place.
            localizeAttributeValues();

            // Log any errors
            JSONObject meta = response.getJSONObject("meta");
            int code = 1;
            // Reached only when the attributes section parsed, so a venue response without it
            // records no meta event.
            logFoursquareError(meta, code);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        updateAttributeViews();
    }

    // This method replaces English token values of certain attributes with a translation
    private void localizeAttributeValues() {

        // Only for these locales
        Locale locale = getResources().getConfiguration().locale;
        // The locale string is compared case-insensitively on its first 2 or 5 characters, so
        // "nl_NL" matches "nl" and "zh_TW" matches "zh_tw"; "zh" alone matches none of the Chinese
        // entries.
        if (locale.toString().regionMatches(true, 0, "nl", 0, 2) ||
                locale.toString().regionMatches(true, 0, "pl", 0, 2) ||
                locale.toString().regionMatches(true, 0, "zh_tw", 0, 5) ||
                locale.toString().regionMatches(true, 0, "zh_hk", 0, 5) ||
                locale.toString().regionMatches(true, 0, "zh_cn", 0, 5) ||
                locale.toString().regionMatches(true, 0, "ar", 0, 2) ||
                locale.toString().regionMatches(true, 0, "iw", 0, 2) ||
                locale.toString().regionMatches(true, 0, "el", 0, 2) ||
                locale.toString().regionMatches(true, 0, "da", 0, 2) ||
                locale.toString().regionMatches(true, 0, "fi", 0, 2) ||
                locale.toString().regionMatches(true, 0, "nb", 0, 2) ||
                locale.toString().regionMatches(true, 0, "sv", 0, 2)) {

            if (outdoorSeating != null) {
                if (outdoorSeating.toLowerCase().contentEquals("yes")) {
                    outdoorSeating = getString(R.string.yes);
                } else if (outdoorSeating.toLowerCase().contentEquals("no")) {
                    outdoorSeating = getString(R.string.no);
                }
            }

            if (wifi != null) {
                if (wifi.toLowerCase().contentEquals("yes")) {
                    wifi = getString(R.string.yes);
                } else if (wifi.toLowerCase().contentEquals("no")) {
                    wifi = getString(R.string.no);
                } else if (wifi.toLowerCase().contentEquals("free")) {
                    wifi = getString(R.string.free);
                } else if (wifi.toLowerCase().contentEquals("paid")) {
                    wifi = getString(R.string.paid);
                }
            }

            if (creditCards != null) {
                // Payments use contains rather than an exact match, so a value holding "yes" after
                // other words still becomes the translated yes; "no" must match whole.
                if (creditCards.toLowerCase().contains("yes")) {
                    creditCards = getString(R.string.yes);
                } else if (creditCards.toLowerCase().contentEquals("no")) {
                    creditCards = getString(R.string.no);
                }
            }

            if (reservations != null) {
                if (reservations.toLowerCase().contentEquals("yes")) {
                    reservations = getString(R.string.yes);
                } else if (reservations.toLowerCase().contentEquals("no")) {
                    reservations = getString(R.string.no);
                }
            }
        }
    }

    /**
     * Draws the Foursquare data held in the fields: the fallback photo, the attribute rows, the
     * title link and the tips. It runs after a live venue parse and after a restore with saved
     * JSON.
     */
    private void updateAttributeViews() {

        // Display Foursquare images in the description view. Google Places
        // photo would always get priority over a Foursquare photo

        if (googlePhotoReferences.size() == 0 && foursquarePhotos.size() > 0) {
            // Show Foursquare title
            foursquareInfoTitle.setVisibility(View.VISIBLE);
            downloadPhoto(foursquarePhotos.get(0), R.id.descriptionFoursquarePhotoFrame, R.layout.description_foursquare_photo_layout);
        } else if (googlePhotoReferences.size() > 0 && foursquarePhotos.size() > 0) {
            updatePhotoCount();
        }

        // The Foursquare title appears when at least one attribute has a value, and also above
        // when a Foursquare photo is used.
        if ((priceTier != null && !priceTier.isEmpty())
                || (wifi != null && !wifi.isEmpty())
                || (creditCards != null && !creditCards.isEmpty())
                || (reservations != null && !reservations.isEmpty())
                || (outdoorSeating != null && !outdoorSeating.isEmpty())) {

            // Show Foursquare title
            foursquareInfoTitle.setVisibility(View.VISIBLE);
        }

        infoContainer.setVisibility(View.VISIBLE);
        // Each row is shown with its value, or set to GONE when the value is null or empty.
        if (priceTier != null && !priceTier.isEmpty()) {
            priceTierLayout.setVisibility(View.VISIBLE);
            priceTierView.setText(priceTier);
        } else {
            priceTierLayout.setVisibility(View.GONE);
        }

        if (wifi != null && !wifi.isEmpty()) {
            wifiLayout.setVisibility(View.VISIBLE);
            wifiView.setText(wifi);
        } else {
            wifiLayout.setVisibility(View.GONE);
        }

        if (creditCards != null && !creditCards.isEmpty()) {
            creditCardLayout.setVisibility(View.VISIBLE);
            creditCardView.setText(creditCards);
        } else {
            creditCardLayout.setVisibility(View.GONE);
        }

        if (reservations != null && !reservations.isEmpty()) {
            reservationsLayout.setVisibility(View.VISIBLE);
            reservationsView.setText(reservations);
        } else {
            reservationsLayout.setVisibility(View.GONE);
        }

        if (outdoorSeating != null && !outdoorSeating.isEmpty()) {
            outdoorSeatingLayout.setVisibility(View.VISIBLE);
            outdoorSeatingView.setText(outdoorSeating);
        } else {
            outdoorSeatingLayout.setVisibility(View.GONE);
        }

        // Start an intent to Foursquare details
        foursquareInfoTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // canonicalUrl is null when no venue was parsed, so this link works only after
                // parseFoursquareVenue has run.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(canonicalUrl));
                startActivity(intent);
                trackEvent("details click", "foursquare highlights", "");
            }
        });

        // On tablets a "Foursquare tips" header, then one row per tip, are added inline; the three
        // lists are read by the same index.
        if (getResources().getBoolean(R.bool.isTablet)) {
            if (foursquareUserNames.size() != 0) {
                View headerLayout = inflater.inflate(R.layout.reviews_source_name, reviewsContainerTablet, false);
                TextView reviewSourceName = (TextView) headerLayout.findViewById(R.id.reviewSourceName);
                reviewSourceName.setText(getResources().getString(R.string.foursquareTips));
                reviewsContainerTablet.addView(headerLayout);
            }

            for (int z = 0; z < foursquareUserNames.size(); z++) {
                String reviewText = StringIdentity.identity(foursquareTips.get(z));

                addReview(foursquareUserNames.get(z), reviewText, foursquareTipDates.get(z));
            }
        } else if (savedState == null || savedState.getString("mPlaceDetailsResponse") == null) {
            // It's a phone. Call handler to show foursquare tips
            reviewsHandler.setFoursquareTips(foursquareUserNames, foursquareTips, foursquareTipDates);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.descriptionPhoto:
                openPhotoGallery();
                break;

            case R.id.descriptionOpeningHoursFrame:
                toggleOpeningHours();
                break;

            case R.id.placeDetailsCallButton:
                callPlace();
                break;

            case R.id.placeDetailsWebsiteButton:
                openWebsite();
                break;

            case R.id.placeDetailsDirectionButton:
                openDirections();
                break;
        }
    }

    /**
     * Uses the place coordinates from placeDetails. postalCode is set only by the tablet lookup
     * and may still be null when the event is tracked.
     */
    private void openDirections() {
        Double placeLatitude = placeDetails.getResult().getGeometry().getLocation().getLat();
        Double placeLongitude = placeDetails.getResult().getGeometry().getLocation().getLng();

        IntentUtils.navigateTo(getActivity(), String.valueOf(placeLatitude), String.valueOf(placeLongitude));

        // Log the Google Place detail click event
        trackEvent("details click", "directions", placeName + " * " + postalCode);
    }

    private void openWebsite() {
        String placeWebsite = placeDetails.getResult().getWebsite();

        if (placeWebsite != null && !placeWebsite.isEmpty()) {
            if (!placeWebsite.startsWith("http://") && !placeWebsite.startsWith("https://")) {
                placeWebsite = "http://" + placeWebsite;
            }

            IntentUtils.openWebsiteInCustomTab(getActivity(), placeWebsite);
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.websiteNotAvailable), Toast.LENGTH_SHORT).show();
        }

        // Log the Google Place detail click event
        trackEvent("details click", "website", placeName + " * " + placeWebsite);
    }

    /**
     * Passes the formatted number from placeDetails straight to IntentUtils.dialNumber.
     */
    private void callPlace() {
        String placePhone = placeDetails.getResult().getFormattedPhoneNumber();

        IntentUtils.dialNumber(getActivity(), placePhone);

        // Log the Google Place detail click event
        trackEvent("details click", "call", placeName + " * " + placePhone);
    }

    /**
     * Sends both photo sources to the gallery as four lists; each source's URL or reference list
     * is paired by index with its attribution or user list.
     */
    private void openPhotoGallery() {
        Intent photoIntent = new Intent(getActivity(), PlacePhotosActivity.class);

        // Only Google places has these photos
        photoIntent.putStringArrayListExtra("mPhotoReferences", googlePhotoReferences);
        photoIntent.putStringArrayListExtra("mPhotoAttributes", googlePhotoAttributes);


        photoIntent.putStringArrayListExtra("mFoursquarePhotos", foursquarePhotos);
        photoIntent.putStringArrayListExtra("mFoursquarePhotoClickers", foursquarePhotoUsers);

        startActivity(photoIntent);
        // Overrides the transition so the gallery fades in instead of using the default animation.
        getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Toggles the all-days opening hours list under the frame. A non-null openingHoursListView
     * means it is shown, so it is removed and cleared; otherwise it is built for days 0 to 6 and
     * added.
     */
    private void toggleOpeningHours() {
        // If the opening hours details view that shows all days is currently
        // visible then remove it, otherwise inflate it and add it to the view
        if (openingHoursListView != null) {
            if (openingHoursListView.getVisibility() == View.VISIBLE) {
                openingHoursDetailsFrame.removeAllViews();
                openingHoursListView = null;
            }
        } else {
            openingHoursDetailsFrame = (FrameLayout) rootView.findViewById(R.id.descriptionOpeningHoursDetails);
            openingHoursListView = inflater.inflate(R.layout.place_details_openinghours_list, openingHoursDetailsFrame, false);

            // Indexes 0 to 6 hold the same day numbers as the periods, so each text view's index
            // is the day passed to findOpeningHourIndices.
            TextView[] openingHoursTextViews = new TextView[7];

            // Instantiate all TextViews used to populate the opening hours list
            openingHoursTextViews[0] = (TextView) openingHoursListView.findViewById(R.id.openinghours_listitem_timings0);
            openingHoursTextViews[1] = (TextView) openingHoursListView.findViewById(R.id.openinghours_listitem_timings1);
            openingHoursTextViews[2] = (TextView) openingHoursListView.findViewById(R.id.openinghours_listitem_timings2);
            openingHoursTextViews[3] = (TextView) openingHoursListView.findViewById(R.id.openinghours_listitem_timings3);
            openingHoursTextViews[4] = (TextView) openingHoursListView.findViewById(R.id.openinghours_listitem_timings4);
            openingHoursTextViews[5] = (TextView) openingHoursListView.findViewById(R.id.openinghours_listitem_timings5);
            openingHoursTextViews[6] = (TextView) openingHoursListView.findViewById(R.id.openinghours_listitem_timings6);

            OpeningHours openingHours = placeDetails.getResult().getOpeningHours();
            if (openingHours != null) {
                List<Period> periods = openingHours.getPeriods();

                for (int day = 0; day < 7; day++) {
                    // Uses the same selection as showOpeningHours: the first period opening that
                    // day, plus the last later one as a second range.
                    Pair<Integer, Integer> indices = findOpeningHourIndices(day);

                    Integer openPeriodIndex = indices.first;
                    Integer closePeriodIndex = indices.second;

                    if (openPeriodIndex != -1) {
                        String openTime = periods.get(openPeriodIndex).getOpen().getTime();
                        String closeTime = periods.get(openPeriodIndex).getClose().getTime();

                        String openTimeSliced = openTime.substring(0, 2) + ":" + openTime.substring(2);
                        String closeTimeSliced = closeTime.substring(0, 2) + ":" + closeTime.substring(2);

                        openingHoursTextViews[day].setText(String.format("%s - %s", openTimeSliced, closeTimeSliced));

                        // A second period on the same day is appended
                        if (closePeriodIndex != -1) {
                            String openTime2 = periods.get(closePeriodIndex).getOpen().getTime();
                            String closeTime2 = periods.get(closePeriodIndex).getClose().getTime();

                            String openTimeSliced2 = openTime2.substring(0, 2) + ":" + openTime2.substring(2);
                            String closeTimeSliced2 = closeTime2.substring(0, 2) + ":" + closeTime2.substring(2);

                            openingHoursTextViews[day].append(" \u00B7 " + openTimeSliced2 + " - " + closeTimeSliced2);
                        }
                    } else {
                        // A day with no period opening on it shows "closed".
                        openingHoursTextViews[day].setText(getResources().getString(R.string.closed));
                    }
                }

                // The list is attached only when the place has opening hours, though
                // openingHoursListView is set either way.
                openingHoursDetailsFrame.addView(openingHoursListView);
            }
        }
    }

    /**
     * Finds the postal code for the coordinates with an English geocoder created on first use. The
     * result lands in postalCode when the lookup finishes; until then it stays null.
     */
    private void lookupPostalCode(Double latitude, Double longitude) {
        if (geocoder == null)  {
            geocoder = new Geocoder(getActivity(), Locale.ENGLISH);
        }

        // The lookup blocks, so it runs on its own thread.
        new Thread(() -> {
            try {
                List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);

                if (addresses != null && addresses.size() > 0) {
                    postalCode = addresses.get(0).getPostalCode();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * Returns the index of the first period opening on the given day and of the last later one,
     * each -1 when absent, and both -1 when the place has no opening hours.
     */
    private Pair<Integer, Integer> findOpeningHourIndices(int day) {
        Integer openingDayIndex = -1, closingDayIndex = -1;

        OpeningHours openingHours = placeDetails.getResult().getOpeningHours();
        if (openingHours != null) {
            List<Period> periods = openingHours.getPeriods();

            // Find up to two periods that open on the given day
            for (int j = 0; j < periods.size(); j++) {
                if (day == periods.get(j).getOpen().getDay()) {
                    if (openingDayIndex != -1) {
                        closingDayIndex = j;
                    }

                    if (openingDayIndex == -1) {
                        openingDayIndex = j;
                    }
                }
            }
        }

        return new Pair<>(openingDayIndex, closingDayIndex);
    }

    /**
     * Volley image cache keyed by URL. LruCache counts each bitmap as size 1 here, so the capacity
     * passed in is a maximum number of entries.
     */
    public class BitmapLruCache extends LruCache<Object, Object> implements ImageLoader.ImageCache {
        public BitmapLruCache(int size) {
            super(size);
        }

        @Override
        public Bitmap getBitmap(String url) {
            return (Bitmap) this.get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            this.put(url, bitmap);
        }
    }

    /**
     * Picks a colour band by thresholds checked from the top. For example 4.5 gives FivePointZero,
     * 4.2 gives FourPointFive and 1.0 gives OnePointFive; 0 or below keeps the grey text colour.
     */
    public int getRatingColor(@NonNull Double rating) {
        int color = getResources().getColor(R.color.GreyTextDescription);

        if (rating > 4.4) {
            color = getResources().getColor(R.color.FivePointZero);
        } else if (rating > 3.9) {
            color = getResources().getColor(R.color.FourPointFive);
        } else if (rating > 3.4) {
            color = getResources().getColor(R.color.FourPointZero);
        } else if (rating > 2.9) {
            color = getResources().getColor(R.color.ThreePointFive);
        } else if (rating > 2.4) {
            color = getResources().getColor(R.color.ThreePointZero);
        } else if (rating > 1.9) {
            color = getResources().getColor(R.color.TwoPointFive);
        } else if (rating > 1.4) {
            color = getResources().getColor(R.color.TwoPointZero);
        } else if (rating > 0) {
            color = getResources().getColor(R.color.OnePointFive);
        }

        return color;
    }

    /**
     * Records the meta code, error type and detail joined by " : ", with empty strings for missing
     * keys. It tracks every response that reaches it, successful ones included. The request code
     * tells the search call (0) from the venue call (1).
     */
    private void logFoursquareError(JSONObject meta, int requestCode) {
        String code = meta.optString("code");
        String errorType = meta.optString("errorType");
        String errorDetail = meta.optString("errorDetail");

        trackEvent("foursquare api", String.valueOf(requestCode), code + " : " + errorType + " : " + errorDetail);
    }

    /**
     * Inflates one review row into the tablet reviews container and appends it; only the tablet
     * paths of populateViews and updateAttributeViews call it, as only they use that container.
     */
    public void addReview(String authorName, String reviewText, String reviewTime) {
        // The container is passed so the row gets its layout parameters, but it is attached only
        // by the addView below.
        View reviewsView = inflater.inflate(R.layout.reviews_listitem, reviewsContainerTablet, false);

        TextView authorView = (TextView) reviewsView.findViewById(R.id.description_review_author);
        TextView contentsView = (TextView) reviewsView.findViewById(R.id.description_review_content);
        TextView timeView = (TextView) reviewsView.findViewById(R.id.description_review_date);

        authorView.setText(authorName);
        contentsView.setText(reviewText);
        timeView.setText(reviewTime);

        reviewsContainerTablet.addView(reviewsView);
    }
}
