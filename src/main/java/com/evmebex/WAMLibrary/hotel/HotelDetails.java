/*
 * Shows one hotel's details, prices and rooms, fetched as a single JSON object. onCreate builds a
 * query URL from intent extras plus today's and tomorrow's dates, then either rebuilds the screen
 * from the JSON string kept in saved state or calls requestDetails to fetch it through the shared
 * Volley queue. populateDetails turns that JSON into views: header, rating, description, up to six
 * room cards, features, reviews and an image pager. The rooms, providers, currency symbol and
 * coordinates it stores are later read by onClick and openDirections. Requests carry the
 * class-name tag, so onStop can cancel them and onRestart can reissue one if the screen is still
 * loading.
 */
package com.EvmeBex.WAMLibrary.hotel;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.EvmeBex.WAMLibrary.BaseActivity;
import com.EvmeBex.WAMLibrary.R;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Currency;
import java.util.Locale;

import me.zhanghai.android.materialprogressbar.IndeterminateProgressDrawable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.LastLocation;
import unnamed.VolleySingleton;

public class HotelDetails extends BaseActivity implements View.OnClickListener {

    /**
     * The same value is attached to the details request in requestDetails and passed to requestQueue
     * in onStop.
     */
    private final String tag = getClass().getSimpleName();
    /**
     * The base URL ends with a query parameter, so everything onCreate appends starts with '&';
     * the hotel id is appended last.
     */
    private String detailsUrl = "https://www.hotelscombined.com/api/1.0/hotel?apiKey=YOUR_API_KEY";
    /**
     * These package-private fields are reachable from the listener and adapter classes in this
     * package that are built with this activity.
     */
    LayoutInflater inflater;
    IndeterminateProgressDrawable progressDrawable;
    ImageLoader imageLoader;
    private RequestQueue requestQueue;
    /**
     * Filled with the "large" image URLs in populateDetails; the pager is only set up when at
     * least one URL was collected.
     */
    ArrayList<String> imageUrls = new ArrayList<>();
    JSONObject responseJson;
    /**
     * Both listeners are created with this activity, and requestDetails hands them to every
     * details request.
     */
    private Response.Listener<JSONObject> responseListener = new DetailsResponseListener(this);
    private Response.ErrorListener errorListener = new DetailsErrorListener(this);

    /**
     * latitude and longitude stay null when the response lacks them, which openDirections uses to
     * choose its branch.
     */
    private String currencySymbol, latitude, longitude, hotelDistance;
    String hotelName;
    /**
     * Kept after populateDetails so the show-all-rooms click can pass the full lists on, not only
     * the six cards shown.
     */
    private JSONArray providers, rooms;

    private ScrollView scrollView;
    private ImageView reviewsIcon;
    ProgressBar progressBar;
    ImageView retryButton;
    private ViewPager viewPager;
    TextView imageCounter;
    private ImageView noImageView, ratingIcon, starRatingImage;
    private TextView hotelNameView, addressView, ratingView, sentimentView, shortDescriptionView, readMoreButton, fullDescriptionView, showAllRoomsButton, featuresTitle;
    private LinearLayout roomsContainer, featuresContainer, reviewsContainer;
    private ImageView mapIcon;

    /**
     * Views are looked up before the click listeners are attached and before populateDetails can
     * run, since both use these fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_hotel_details);

        inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        scrollView = (ScrollView) findViewById(R.id.hotel_details_scrollview);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // A tinted indeterminate drawable replaces the bar's default one, coloured with the accent
        // colour through SRC_IN tinting.
        progressDrawable = new IndeterminateProgressDrawable(this);
        progressDrawable.setTintMode(PorterDuff.Mode.SRC_IN);
        progressDrawable.setTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorAccent)));
        progressBar.setIndeterminateDrawable(progressDrawable);
        retryButton = (ImageView) findViewById(R.id.hotel_image_retry);
        viewPager = (ViewPager) findViewById(R.id.hotel_image_view_pager);
        imageCounter = (TextView) findViewById(R.id.hotel_image_counter);
        noImageView = (ImageView) findViewById(R.id.hotel_image_no_image);
        hotelNameView = (TextView) findViewById(R.id.hotel_name);
        mapIcon = (ImageView) findViewById(R.id.hotel_address_map_icon);
        addressView = (TextView) findViewById(R.id.hotel_address);
        ratingView = (TextView) findViewById(R.id.hotel_rating);
        ratingIcon = (ImageView) findViewById(R.id.icon_rating);
        sentimentView = (TextView) findViewById(R.id.hotel_guest_rating_sentiment);
        starRatingImage = (ImageView) findViewById(R.id.icon_star);
        shortDescriptionView = (TextView) findViewById(R.id.hotel_description_short);
        readMoreButton = (TextView) findViewById(R.id.hotel_description_read_more);
        fullDescriptionView = (TextView) findViewById(R.id.hotel_description_full);
        TextView dateRangeView = (TextView) findViewById(R.id.hotel_rooms_dates);
        roomsContainer = (LinearLayout) findViewById(R.id.hotel_rooms_container);
        showAllRoomsButton = (TextView) findViewById(R.id.show_all_rooms);
        featuresTitle = (TextView) findViewById(R.id.title_hotel_features);
        featuresContainer = (LinearLayout) findViewById(R.id.hotel_features_container);
        reviewsContainer = (LinearLayout) findViewById(R.id.hotel_reviews_container);
        reviewsIcon = (ImageView) findViewById(R.id.icon_review);

        // The queue and image loader come from one shared singleton, so requests from this screen
        // share a queue with the rest of the app.
        requestQueue = VolleySingleton.getInstance(this).getRequestQueue();
        imageLoader = VolleySingleton.getInstance(this).getImageLoader();

        //Get Intent Data
        Intent intent = getIntent();
        hotelName = intent.getStringExtra("hotelName");
        String hotelId = intent.getStringExtra("hotelId");
        hotelDistance = intent.getStringExtra("hotelDistance");
        // A missing sessionId extra falls back to 1; the other extras are null when absent and are
        // concatenated into the URL as they are.
        long sessionId = intent.getLongExtra("sessionId", 1);
        String currencyCode = intent.getStringExtra("currencyCode");
        String destinationParam = intent.getStringExtra("destinationParam");
        String radiusParam = intent.getStringExtra("radiusParam");

        setupToolbar();

        //Various ClickListeners
        mapIcon.setOnClickListener(this);
        addressView.setOnClickListener(this);
        readMoreButton.setOnClickListener(this);
        viewPager.setOnClickListener(this);
        showAllRoomsButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);

        //Format Date
        Calendar myCalendar = Calendar.getInstance();
        DateFormat dateFormat = SimpleDateFormat.getDateInstance();
        // The URL needs a fixed yyyy-MM-dd form in English digits, while the visible range uses
        // the device's default date format. For example, if today is 3 May, the URL gets
        // checkin=2024-05-03 and checkout=2024-05-04.
        SimpleDateFormat outFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        String checkInString = outFormat.format(myCalendar.getTime());
        String checkInDate = dateFormat.format(myCalendar.getTime());
        myCalendar.add(Calendar.DAY_OF_MONTH, 1);
        String checkOutString = outFormat.format(myCalendar.getTime());
        String checkOutDate = dateFormat.format(myCalendar.getTime());
        String dates = " • " + checkInDate + " - " + checkOutDate;
        dateRangeView.append(dates);

        //Get Hotel Rooms and Details
        detailsUrl = detailsUrl + destinationParam + radiusParam + "&checkin=" + checkInString + "&checkout=" + checkOutString + "&rooms=1" + "&sessionID=" + sessionId + "&currencyCode=" + currencyCode + getLanguageParam() + "&hotel=";
        detailsUrl = detailsUrl + hotelId;

        // After a configuration change, the JSON saved by onSaveInstanceState is parsed again so
        // the screen is rebuilt without a network call. If parsing fails, responseJson stays null
        // and a fresh request is made instead.
        if (savedInstanceState != null && savedInstanceState.getString("mResponseJsonObject") != null) {
            String jsonString = savedInstanceState.getString("mResponseJsonObject");
            try {
                responseJson = new JSONObject(jsonString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (responseJson != null) {
                populateDetails(responseJson);
            } else {
                requestDetails();
            }
        } else {
            requestDetails();
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a received response is saved; before one arrives, nothing is stored and the next
        // onCreate fetches again.
        if (responseJson != null) {
            outState.putString("mResponseJsonObject", responseJson.toString());
        }
    }

    /**
     * Sends a GET (no request body) to detailsUrl; the result goes to responseListener or
     * errorListener. It is called from onCreate, the retry button and onRestart.
     */
    final void requestDetails() {

        final JsonObjectRequest jsObjRequest;
        jsObjRequest = new JsonObjectRequest(
                detailsUrl, null, responseListener, errorListener);
        // The tag lets onStop cancel this request while it is still pending.
        jsObjRequest.setTag(tag);
        requestQueue.add(jsObjRequest);
    }

    /**
     * Must run after hotelName has been read from the intent, because the title is taken from that
     * field.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.hotel_details_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(hotelName);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Fills every section from one response object. It hides the spinner first, and it appends
     * rooms, features, reviews and image URLs to their containers. Each section copes with its own
     * missing fields: most are read with opt getters, and getter failures are logged and the
     * section skipped.
     */
    void populateDetails(JSONObject response) {

        progressBar.setVisibility(View.INVISIBLE);
        scrollView.setVisibility(View.VISIBLE);
        //Get currency
        String currencyCode = null;
        try {
            currencyCode = response.getString("currencyCode");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The symbol comes from the ISO 4217 code in the response, so prices show as, for example,
        // "€ 120" for "EUR".
        currencySymbol = Currency.getInstance(currencyCode).getSymbol();
        //Lat Lon
        latitude = response.optString("latitude", null);
        longitude = response.optString("longitude", null);
        //Star rating and address
        String address = response.optString("address");
        int starRating = response.optInt("starRating");

        //Guest Rating Sentiment
        String ratingSentiment2 = response.optString("guestRatingSentiment");
        String sentiment, ratingSentiment;
        // The sentiment and numeric rating arrive in one string, split at the first ", ", or at
        // the Arabic comma when the locale starts with "ar". For example, "Excellent, 8.7" gives
        // sentiment "Excellent" and rating "8.7". Without a separator, the whole string is treated
        // as the rating and the sentiment is left null.
        String tag = ", ";
        if (getResources().getConfiguration().locale.toString().regionMatches(true, 0, "ar", 0, 2)) {
            tag = "،";
        }
        if (ratingSentiment2 != null && ratingSentiment2.indexOf(tag) != -1) {
            int commaIndex = ratingSentiment2.indexOf(tag);
            sentiment = ratingSentiment2.substring(0, commaIndex);
            // The two characters after the separator's start are skipped, for both the
            // two-character and the one-character separator.
            ratingSentiment = ratingSentiment2.substring(commaIndex + 2);
        } else {
            sentiment = null;
            ratingSentiment = ratingSentiment2;
        }
        //Hotel Description
        String descriptionFull = response.optString("description");
        String descriptionShort, descriptionLong;
        // start begins at the first line break; each pass moves it to the next one, and on the
        // second pass index records the third break. For "a\nb\nc\nd", index is 5, giving short
        // "a\nb\nc" and long "d". With fewer than three breaks, index stays -1 and the whole text
        // becomes the short description.
        int index = -1, repeats = 0, start = descriptionFull.indexOf('\n');
        // The short description ends at the third line break, if there is one
        do {
            if (start != -1) {
                start = descriptionFull.indexOf('\n', start + 1);
            }
            repeats++;
            if (repeats == 2) {
                index = start;
            }
        } while (start != -1 && repeats < 10);
        if (index != -1) {
            descriptionShort = descriptionFull.substring(0, index);
            descriptionLong = descriptionFull.substring(index + 1);
        } else if (!descriptionFull.contentEquals("")) {
            descriptionLong = null;
            descriptionShort = descriptionFull;
        } else {
            descriptionLong = null;
            descriptionShort = null;
        }
        //Providers
        try {
            providers = response.getJSONArray("providers");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //Rooms
        rooms = new JSONArray();
        try {
            rooms = response.getJSONArray("results");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // At most six cards are inflated here. The show-all button stays visible only when there
        // are seven or more rooms; HotelRoomsList gets the full array.
        int roomsToDisplay = Math.min(rooms.length(), 6);
        if (rooms.length() < 7) {
            showAllRoomsButton.setVisibility(View.INVISIBLE);
        }
        //Inflate Rooms List
        for (int i = 0; i < roomsToDisplay; i++) {
            View roomView = inflater.inflate(R.layout.hotel_room, roomsContainer, false);
            TextView name = (TextView) roomView.findViewById(R.id.hotel_room_name);
            TextView amenities = (TextView) roomView.findViewById(R.id.hotel_room_amenities);
            LinearLayout badges = (LinearLayout) roomView.findViewById(R.id.badges);
            TextView availability = (TextView) roomView.findViewById(R.id.rooms_available);
            TextView cheapest = (TextView) roomView.findViewById(R.id.cheapest);
            Button button = (Button) roomView.findViewById(R.id.button);
            TextView brandName = (TextView) roomView.findViewById(R.id.hotel_brand_name);
            JSONObject room = null;
            try {
                room = rooms.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (room != null) {
                String roomName = room.optString("roomName");
                int price = room.optInt("totalRate");
                // providerIndex indexes into the providers array to find the seller's name shown
                // on the card.
                int providerIndex = room.optInt("providerIndex");
                boolean isCheapest = room.optBoolean("isCheapestRate");
                String bookUri = getBrandParam(room.optString("bookUri"));
                int roomsAvailable = room.optInt("availableRooms");
                boolean freeCancellation = room.optBoolean("hasFreeCancellation");
                boolean payLater = room.optBoolean("canPayLater");
                String inclusionsString = "";
                JSONArray inclusions = room.optJSONArray("inclusions");
                // Inclusion codes 0 to 4 are found by looking for the digit in the array's JSON
                // text. For example, [0,2] turns on breakfast and parking.
                if (inclusions.toString().contains("0")) {
                    inclusionsString = inclusionsString + "" + getString(R.string.breakfast_included) + " • ";
                }
                if (inclusions.toString().contains("1")) {
                    inclusionsString = inclusionsString + "" + getString(R.string.free_wifi) + " • ";
                }
                if (inclusions.toString().contains("2")) {
                    inclusionsString = inclusionsString + "" + getString(R.string.free_parking) + " • ";
                }
                if (inclusions.toString().contains("3")) {
                    inclusionsString = inclusionsString + "" + getString(R.string.pool) + " • ";
                }
                if (inclusions.toString().contains("4")) {
                    inclusionsString = inclusionsString + "" + getString(R.string.Bus_shuttle) + " • ";
                }
                // Each item adds a label plus " • ". The final three characters are removed, so
                // "Free WiFi • Pay at the hotel • " ends as "Free WiFi • Pay at the hotel".
                String amenitiesString = "";
                if (!inclusionsString.contentEquals("")) {
                    amenitiesString = amenitiesString + "" + inclusionsString;
                }
                if (freeCancellation) {
                    amenitiesString = amenitiesString + "" + getString(R.string.free_cancellation) + " • ";
                }
                if (payLater) {
                    amenitiesString = amenitiesString + "" + getString(R.string.pay_at_the_hotel) + " • ";
                }
                if (amenitiesString.length() > 3) {
                    amenitiesString = amenitiesString.substring(0, amenitiesString.length() - 3);
                }
                amenities.setText(amenitiesString);
                if (amenitiesString.contentEquals("")) {
                    amenities.setVisibility(View.GONE);
                }
                boolean allTaxes = room.optBoolean("includesAllTaxes");
                String providerName = null;
                try {
                    providerName = providers.getJSONObject(providerIndex).optString("name");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                name.setText(roomName);
                button.setText(currencySymbol + " " + price);
                button.setOnClickListener(new BookButtonClickListener(this, bookUri));
                roomView.setOnClickListener(new RoomCardClickListener(this, bookUri));
                if (providerName != null) {
                    // Set as SPANNABLE so the text can be cast to Spannable below and coloured
                    // after the provider name.
                    brandName.setText(providerName, TextView.BufferType.SPANNABLE);
                }
                if (allTaxes) {
                    brandName.append(" • Includes all taxes");
                    Spannable spannable = (Spannable) brandName.getText();
                    // Colours only the appended " • Includes all taxes" part, from the end of the
                    // provider name to the end of the text.
                    spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.secondary_text)), providerName.length(), brandName.getText().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (!isCheapest) {
                    cheapest.setVisibility(View.GONE);
                }
                // The "left" badge appears only for 1 to 4 available rooms. Zero, or more than
                // four, hides it, and the badge row is hidden when it and the cheapest badge are
                // both gone.
                if (roomsAvailable == 0 || roomsAvailable > 4) {
                    availability.setVisibility(View.GONE);
                }
                if (cheapest.getVisibility() == View.GONE && availability.getVisibility() == View.GONE) {
                    badges.setVisibility(View.GONE);
                }
                if (roomsAvailable != 0 && roomsAvailable <= 4) {
                    availability.setText(roomsAvailable + " " + getResources().getQuantityString(R.plurals.left, roomsAvailable));
                }
            }
            roomsContainer.addView(roomView);
        }
        //Get Features
        JSONArray featuresArray = null;
        try {
            featuresArray = response.getJSONArray("features");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (featuresArray != null) {

            //Inflate Features List
            for (int i = 0; i < featuresArray.length(); i++) {
                View feature = inflater.inflate(R.layout.hotel_feature, featuresContainer, false);
                TextView featureTitle = (TextView) feature.findViewById(R.id.hotel_feature_title);
                TextView featureDescription = (TextView) feature.findViewById(R.id.hotel_feature_explanation);
                ImageView featureIcon = (ImageView) feature.findViewById(R.id.icon_feature);
                JSONObject hotelFeature = null;
                try {
                    hotelFeature = featuresArray.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String title = hotelFeature.optString("name");
                String description = hotelFeature.optString("description");
                featureTitle.setText(title);
                featureDescription.setText(description);
                // Icons are chosen by comparing the server's feature name with localized string
                // resources; a title matching none keeps the layout's default icon.
                if (title.contentEquals(getString(R.string.title_free_wi_fi))) {
                    featureIcon.setImageResource(R.drawable.wifi);
                } else if (title.contentEquals(getString(R.string.feature_title_casino))) {
                    featureIcon.setImageResource(R.drawable.dice);
                } else if (title.contentEquals(getString(R.string.feature_title_free_airport_shuttle))) {
                    featureIcon.setImageResource(R.drawable.plane);
                } else if (title.contentEquals(getString(R.string.feature_title_fitness_centre))) {
                    featureIcon.setImageResource(R.drawable.weights);
                } else if (title.contentEquals(getString(R.string.feature_title_room_service))) {
                    featureIcon.setImageResource(R.drawable.bell);
                } else if (title.contentEquals(getString(R.string.feature_title_front_desk))) {
                    featureIcon.setImageResource(R.drawable.hotel);
                } else if (title.contentEquals(getString(R.string.feature_title_hot_tub))) {
                    featureIcon.setImageResource(R.drawable.pool);
                }
                featuresContainer.addView(feature);
            }
        }
        // The title and container are hidden both when "features" is missing and when it is an
        // empty array.
        if (featuresArray == null || featuresArray.length() == 0) {
            featuresTitle.setVisibility(View.GONE);
            featuresContainer.setVisibility(View.GONE);
        }


        //Get Reviews
        JSONArray reviewsArray = null;
        try {
            reviewsArray = response.getJSONArray("reviewAspects");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (reviewsArray != null) {

            //Inflate Review List
            for (int i = 0; i < reviewsArray.length(); i++) {
                View review = inflater.inflate(R.layout.hotel_review, reviewsContainer, false);
                TextView reviewText = (TextView) review.findViewById(R.id.hotel_review_text);
                JSONObject hotelReview = null;
                try {
                    hotelReview = reviewsArray.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String title = hotelReview.optString("text");
                // Breaks each review at its first comma, keeping the comma and dropping the next
                // character. For example, "Great location, near shops" becomes "Great
                // location,\nnear shops".
                int commaIndex = title.indexOf(",");
                if (commaIndex != -1) {
                    title = title.substring(0, commaIndex + 1) + "\n" + title.substring(commaIndex + 2);
                }
                reviewText.setText(title);
                reviewsContainer.addView(review);
                // A rule line goes between reviews, not after the last one.
                if ((i + 1) < reviewsArray.length()) {
                    View rule = inflater.inflate(R.layout.rule_line, reviewsContainer, false);
                    reviewsContainer.addView(rule);
                }
            }
        }
        if (reviewsArray == null || reviewsArray.length() == 0) {
            reviewsContainer.setVisibility(View.GONE);
            reviewsIcon.setVisibility(View.GONE);
        }

        //Image Loading
        try {
            JSONArray images = response.getJSONArray("images");
            for (int i = 0; i < images.length(); i++) {
                JSONObject image = images.getJSONObject(i);
                String url = image.getString("large");
                if (url != null) {
                    imageUrls.add(url);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (imageUrls != null && imageUrls.size() > 0) {
            ImagePagerAdapter imagePagerAdapter = new ImagePagerAdapter(this);
            viewPager.setAdapter(imagePagerAdapter);
            viewPager.addOnPageChangeListener(new ImagePageChangeListener(this));
            // The counter starts at the first page; ImagePageChangeListener is attached for later
            // page changes.
            imageCounter.setText("1 / " + imageUrls.size());
        } else {
            viewPager.setVisibility(View.INVISIBLE);
            imageCounter.setVisibility(View.INVISIBLE);
            noImageView.setVisibility(View.VISIBLE);
        }

        //Address Bar
        hotelNameView.setText(hotelName);
        // Set as SPANNABLE so the spans below can style its parts. The text is address + " • " +
        // distance; the separator covers [len, len+3) and the distance starts at len+3. For
        // address "12 Main St" (length 10), the separator is characters 10 to 12 and the distance
        // begins at 13.
        addressView.setText(address + " • " + hotelDistance, TextView.BufferType.SPANNABLE);
        Spannable spannable = (Spannable) addressView.getText();
        spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.theme_text)), address.length() + 3, address.length() + 3 + hotelDistance.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new StyleSpan(Typeface.ITALIC), address.length() + 3, address.length() + 3 + hotelDistance.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.secondary_text)), address.length(), address.length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        //Rating and Guest Rating Sentiment
        if (ratingSentiment != null && !ratingSentiment.contentEquals("null")) {
            String rating = ratingSentiment;
            // A perfect score is shortened to "10" for both the dot and the comma decimal forms.
            if (rating.contentEquals("10.0") || rating.contentEquals("10,0")) {
                rating =  "10";
            }
            ratingView.setText(rating);
        } else {
            ratingView.setText(" - ");
            ratingIcon.setVisibility(View.INVISIBLE);
        }
        sentimentView.setText(sentiment);

        //Description
        shortDescriptionView.setText(descriptionShort);
        // When there is no long part, read-more is hidden and the full-description view stays as
        // the layout left it.
        if (descriptionLong != null) {
            fullDescriptionView.setText(descriptionLong);
        } else {
            readMoreButton.setVisibility(View.GONE);
        }

        //Star-Rating
        setStarRating(starRating);

    }

    /**
     * Values outside 1 to 5, including 0 from a missing "starRating", leave the image as the
     * layout set it.
     */
    private void setStarRating(int starRating) {
        if (starRating == 5) {
            starRatingImage.setImageResource(R.drawable.star5);
        } else if (starRating == 4) {
            starRatingImage.setImageResource(R.drawable.star4);
        } else if (starRating == 3) {
            starRatingImage.setImageResource(R.drawable.star3);
        } else if (starRating == 2) {
            starRatingImage.setImageResource(R.drawable.star2);
        } else if (starRating == 1) {
            starRatingImage.setImageResource(R.drawable.star1);
        }
    }

    /**
     * Opens the booking URI in whatever app handles ACTION_VIEW, then records the event with
     * trackEvent.
     */
    void openBookingPage(Uri uri) {
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
        trackEvent("Hotels Details", "Book Button Click", "");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.hotel_address_map_icon:
                openDirections();
                break;
            case R.id.hotel_address:
                openDirections();
                break;
            case R.id.hotel_description_read_more:
                // The full text fades in from alpha 0 to 1 over 500 ms, and the button is hidden
                // so it can't be tapped twice.
                readMoreButton.setVisibility(View.INVISIBLE);
                fullDescriptionView.setVisibility(View.VISIBLE);
                fullDescriptionView.setAlpha(0f);
                fullDescriptionView.animate().alpha(1f).setDuration(500);
                trackEvent("Hotels Details", "Read More Click", "");
                break;
            case R.id.show_all_rooms:
                // Rooms and providers travel as JSON strings in the extras, along with the
                // currency symbol and hotel name.
                Intent i = new Intent(this, HotelRoomsList.class);
                i.putExtra("roomsJsonArray", rooms.toString());
                i.putExtra("providersJsonArray", providers.toString());
                i.putExtra("currencySymbol", currencySymbol);
                i.putExtra("hotelName", hotelName);
                startActivity(i);
                break;
            case R.id.hotel_image_retry:
                // The spinner is shown again, since a new request is now pending, and the retry
                // button is hidden.
                retryButton.setVisibility(View.INVISIBLE);
                requestDetails();
                progressBar.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void openDirections() {
        // When LastLocation returns a location, it becomes the maps start point.
        Location location = LastLocation.getLocation();
        String currentLatitude = null;
        String currentLongitude = null;
        if (location != null) {
            currentLatitude = String.valueOf(location.getLatitude());
            currentLongitude = String.valueOf(location.getLongitude());
        }
        // With both ends known, a route from the current position is requested; with only the
        // hotel's coordinates, just the destination is given; otherwise an error toast is shown.
        // The event is tracked in every case.
        if (currentLatitude != null && currentLongitude != null && latitude != null && longitude != null) {
            startActivity(new Intent(android.content.Intent.ACTION_VIEW,
                    Uri.parse("http://maps.google.com/maps?saddr=" + currentLatitude
                            + "," + currentLongitude +
                            "&daddr=" + latitude + "," + longitude)));
        } else if (latitude != null && longitude != null) {
            startActivity(new Intent(android.content.Intent.ACTION_VIEW,
                    Uri.parse("http://maps.google.com/maps?daddr=" + latitude + "," + longitude)));
        } else {
            Toast.makeText(this, getResources().getString(R.string.error_address), Toast.LENGTH_SHORT).show();
        }
        trackEvent("Hotels Details", "directions", "");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the toolbar's up arrow has an action (going back), yet true is returned for every
        // item.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // No response yet and a still-visible spinner mean the request was cancelled in onStop
        // before it finished, so it is sent again.
        if (responseJson == null && progressBar.getVisibility() == View.VISIBLE) {
            requestDetails();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels this screen's pending requests, so no response is delivered while it is stopped;
        // onRestart reissues one if needed.
        requestQueue.cancelAll(tag);
    }
}
