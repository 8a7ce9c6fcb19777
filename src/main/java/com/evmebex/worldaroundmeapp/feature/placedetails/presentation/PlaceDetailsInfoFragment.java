/*
 * Shows the details of one place: the presenter loads Google Places and Foursquare data and calls
 * back through the PlaceDetailsView methods, and this fragment turns each answer into views.
 * showGooglePlacesInfo stores the result and runs populateDetails, which fills name, phone,
 * address, types, rating, the first photo, today's opening hours and Google reviews.
 * showFoursquareInfo stores the Foursquare result and runs displayFoursquareInfo, which fills
 * price, wifi, card, reservation and seating rows, a fallback photo and tips. On tablets, reviews,
 * tips and call, website and directions buttons live inside this fragment. On phones, contact
 * data, reviews and tips go to the host activity through ReviewsHandler, which onAttach requires.
 * placeDetails, foursquareData, photoBitmap and googleReviewsShown are saved in
 * onSaveInstanceState and read back in onCreateView, so a rotation redraws without reloading.
 */
package com.evmebex.worldaroundmeapp.feature.placedetails.presentation;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.EvmeBex.WorldAroundMe.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.android.volley.VolleyError;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.evmebex.worldaroundmeapp.feature.placedetails.data.model.fsqdetails.FoursquareData;
import com.evmebex.worldaroundmeapp.feature.placedetails.data.model.placedetails.Close;
import com.evmebex.worldaroundmeapp.feature.placedetails.data.model.placedetails.Open;
import com.evmebex.worldaroundmeapp.feature.placedetails.data.model.placedetails.OpeningHours;
import com.evmebex.worldaroundmeapp.feature.placedetails.data.model.placedetails.Period;
import com.evmebex.worldaroundmeapp.feature.placedetails.data.model.placedetails.Photo;
import com.evmebex.worldaroundmeapp.feature.placedetails.data.model.placedetails.PlaceDetails;
import com.evmebex.worldaroundmeapp.feature.placedetails.data.model.placedetails.Result;
import com.evmebex.worldaroundmeapp.feature.placedetails.data.model.placedetails.Review;
import com.evmebex.worldaroundmeapp.ui.base.BaseFragment;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.inject.Inject;

import org.parceler.Parcels;

import unnamed.ContextColors;
import unnamed.DistanceFormatter;
import unnamed.ImageLoader;
import unnamed.IntentHelper;
import unnamed.AppComponents;
import unnamed.Logger;
import unnamed.PlaceTypes;
import unnamed.TextSanitizer;
import unnamed.ValuePair;
import unnamed.VolleySingleton;

/**
 * Serves as the click listener for its own views and as the view the presenter drives. On phones
 * reviewsHandler, set in onAttach, must exist before populateDetails runs.
 */
public class PlaceDetailsInfoFragment extends BaseFragment implements View.OnClickListener, PlaceDetailsView {
    /**
     * Read only once, for the promo flag that lifts the single-photo limit of the lite package.
     */
    @Inject SharedPreferences prefs;

    /**
     * Null until the component injects it in onCreateView; attached there and detached in
     * onDestroyView.
     */
    @Inject Presenter<PlaceDetailsView> presenter;

    /**
     * ButterKnife fills these bound views in onCreateView and the unbinder releases them in
     * onDestroyView. The five Foursquare rows below start in whatever state the layout gives them
     * until displayFoursquareInfo shows or hides each one.
     */
    @BindView(R.id.descriptionPriceTierLayout) RelativeLayout mPriceTierLayout;
    @BindView(R.id.descriptionPriceTierTextView) TextView mPriceTierTextView;
    @BindView(R.id.descriptionWifiLayout) RelativeLayout mWifiLayout;
    @BindView(R.id.descriptionWifiTextView) TextView mWifiTextView;
    @BindView(R.id.descriptionCreditCardLayout) RelativeLayout mCreditCardLayout;
    @BindView(R.id.descriptionReservationsLayout) RelativeLayout mReservarionsLayout;
    @BindView(R.id.descriptionOutdoorSeatingLayout) RelativeLayout mOutdoorSeatingLayout;
    @BindView(R.id.descriptionCreditCardTextView) TextView mCreditTextView;
    @BindView(R.id.descriptionReservationsTextView) TextView mReservationsTextView;
    @BindView(R.id.descriptionOutdoorSeatingTextView) TextView mOutdoorSeatingTextView;
    @BindView(R.id.descriptionPlaceName) TextView mPlaceNameTextView;
    @BindView(R.id.descriptionPhoneNumber) TextView mPhoneNumberTextView;
    @BindView(R.id.descriptionAddress) TextView mAddressTextView;
    @BindView(R.id.descriptionTypes) TextView mTypesTextView;
    @BindView(R.id.descriptionRating) TextView mRatingTextView;
    @BindView(R.id.foursquare_info) LinearLayout fourSquareInfo;
    @BindView(R.id.foursquare_info_title) TextView fourSquareInfoTitle;
    @BindView(R.id.poweredByGoogleLogo) ImageView poweredByGoogle;
    @BindView(R.id.placeDescriptionRelativeLayout) RelativeLayout descriptionCard;
    @BindView(R.id.progressBar) ProgressBar mProgressBar;

    private Unbinder unbinder;

    /**
     * Assigned only in the tablet branch of onCreateView and null on phones, so every use sits
     * behind a tablet check or a null check.
     */
    private LinearLayout reviewsContainer, tabletActionsLayout;
    /**
     * Set only once a photo view is inflated; Foursquare data can arrive first, which is why
     * updatePhotoCount tolerates null.
     */
    private TextView photoCountTextView;
    private LayoutInflater layoutInflater;
    /**
     * openingHoursListView doubles as the toggle state: non-null means the weekly list was
     * inflated by toggleOpeningHoursList.
     */
    private View rootView, openingHoursListView;
    private FrameLayout openingHoursDetailsFrame;

    private PlaceDetails placeDetails;
    /**
     * Starts as an empty object so code that runs before the presenter answers has an object to
     * read instead of null.
     */
    private FoursquareData foursquareData = new FoursquareData();
    /**
     * Set up in onCreateView for exactly one fractional digit in the default locale, so a rating
     * of 4 shows as "4.0" and 4.25 shows one decimal only.
     */
    private NumberFormat numberFormat;
    /**
     * photoUrlBase holds the photo endpoint with its key parameter; populateDetails appends width
     * and photo reference to it. postalCode is written from a background thread by
     * lookupPostalCode and may still be null when read.
     */
    private String placeName = null, postalCode, photoUrlBase = getPhotoUrlBase();
    /**
     * Parallel lists: attribution i belongs to photo reference i. Both are handed to
     * PlacePhotosActivity as they are.
     */
    private ArrayList<String> photoReferences = new ArrayList<>(), photoAttributions = new ArrayList<>();
    /**
     * Kept so onStop can cancel a photo download that is still in flight.
     */
    private ImageLoader.ImageContainer photoRequest;
    private Geocoder geocoder;
    private ReviewsHandler reviewsHandler;
    /**
     * Cached photo: when it is set, downloadPhoto shows it without any network request. It goes
     * into the saved state only on older API levels.
     */
    private Bitmap photoBitmap;
    /**
     * googleReviewsShown ensures that on phones the Google reviews are handed to the host only
     * once, even across a saved and restored instance.
     */
    private boolean promoEnabled, googleReviewsShown = false;
    /**
     * Tag passed with every presenter load and used again in onStop to cancel the requests queued
     * under it.
     */
    private String tag = this.getClass().getSimpleName();
    /**
     * Remembered so displayFoursquareInfo can skip resending tips to the host after a restore.
     */
    private Bundle savedState;

    @Override
    public View onCreateView(final LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        savedState = savedInstanceState;
        rootView = layoutInflater.inflate(R.layout.place_description_fragment, container, false);
        // All later inflations use this inflater, built from the fragment context, not the one
        // passed in.
        this.layoutInflater = LayoutInflater.from(getContext());
        unbinder = ButterKnife.bind(this, rootView);

        // Injection must happen before attachView and the prefs read below, because both fields
        // stay null until inject runs.
        PlaceDetailsComponent.Builder builder = PlaceDetailsComponent.builder();
        builder.appComponent(AppComponents.Provider.provide(requireActivity().getApplicationContext()));
        builder.build().inject(this);

        presenter.attachView(this);

        promoEnabled = prefs.getBoolean("prefPromoCode", false);

        // Arguments are required. Double.valueOf throws when latitude or longitude is missing or
        // not a number. A missing place_distance comes out as -1.
        Bundle arguments = this.getArguments();
        String placeIdentifier = arguments.getString("reference");
        placeName = arguments.getString("place_name");
        int distanceInMeters = arguments.getInt("place_distance", -1);
        String latitudeString = arguments.getString("latitude");
        String longitudeString = arguments.getString("longitude");
        Double latitude = Double.valueOf(latitudeString);
        Double longitude = Double.valueOf(longitudeString);

        numberFormat = NumberFormat.getNumberInstance(java.util.Locale.getDefault());
        numberFormat.setMinimumFractionDigits(1);
        numberFormat.setMaximumFractionDigits(1);

        // Tablets host their own toolbar, action buttons and distance label. Phones get these from
        // the host activity instead.
        if (getResources().getBoolean(R.bool.isTablet)) {
            Toolbar toolbar = rootView.findViewById(R.id.placeDetailsToolbar);
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(placeName);
                actionBar.setDisplayHomeAsUpEnabled(true);
            }

            reviewsContainer = rootView.findViewById(R.id.descriptionReviewsContainerTablet);
            tabletActionsLayout = rootView.findViewById(R.id.tabletDetailsActions);
            RelativeLayout callButton = rootView.findViewById(R.id.placeDetailsCallButton);
            RelativeLayout websiteButton = rootView.findViewById(R.id.placeDetailsWebsiteButton);
            RelativeLayout directionButton = rootView.findViewById(R.id.placeDetailsDirectionButton);
            TextView distanceTextView = rootView.findViewById(R.id.placeDetailsDistance);

            String distanceString = DistanceFormatter.format(getContext(), distanceInMeters);
            distanceTextView.setText(distanceString);
            // INVISIBLE rather than GONE keeps the row's space; populateDetails makes it visible
            // once data is in.
            tabletActionsLayout.setVisibility(View.INVISIBLE);

            callButton.setOnClickListener(this);
            websiteButton.setOnClickListener(this);
            directionButton.setOnClickListener(this);
        }

        // The card, the Foursquare block and the Google logo stay hidden until data arrives, so an
        // empty layout is never shown.
        descriptionCard.setVisibility(View.INVISIBLE);
        fourSquareInfo.setVisibility(View.GONE);
        poweredByGoogle.setVisibility(View.INVISIBLE);

        // Starts hidden; the presenter toggles it through showProgressBar and hideProgressBar.
        hideProgressBar();

        // A restored state with place details redraws from the saved objects without any network
        // call. Otherwise the place is loaded again.
        if (savedInstanceState != null) {
            placeName = savedInstanceState.getString("placename");
            placeDetails = Parcels.unwrap(savedInstanceState.getParcelable("placeDetails"));
            foursquareData = Parcels.unwrap(savedInstanceState.getParcelable("foursquareData"));
            photoBitmap = savedInstanceState.getParcelable("photoBitmap");
            googleReviewsShown = savedInstanceState.getBoolean("hasDisplayedGoogleReviews");
            if (placeDetails!=null) {
                populateDetails();
                // Must follow populateDetails: displayFoursquareInfo reads photoReferences to
                // choose between the Google photo and a Foursquare photo.
                displayFoursquareInfo();
            } else {
                presenter.loadPlaceDetails(placeName, placeIdentifier, latitude, longitude, tag);
            }
        } else {
            presenter.loadPlaceDetails(placeName, placeIdentifier, latitude, longitude, tag);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding clears the bound view fields. Detaching pairs with attachView in onCreateView.
        unbinder.unbind();
        presenter.detachView();
    }

    /**
     * Builds the photo endpoint up to and including the key parameter; populateDetails appends
     * maxwidth and photoreference after it.
     */
    private String getPhotoUrlBase() {
        StringBuilder photoStringBuilder = new StringBuilder();
        photoStringBuilder.append("https://maps.googleapis.com/maps/api/place/photo?");
        photoStringBuilder.append("key=");
        photoStringBuilder.append("YOUR_GOOGLE_API_KEY");
        return photoStringBuilder.toString();
    }

    /**
     * Requires placeDetails with a result whose photos, types and reviews lists and geometry are
     * all present. On phones reviewsHandler must also be set.
     */
    public void populateDetails() {
        List<Photo> photos = placeDetails.getResult().getPhotos();
        int photoCount = photos.size();

        // For this package name, only one photo is kept unless the promo flag is on. For example,
        // five photos with promo off leave a single reference.
        String appPackageName = getActivity().getPackageName();
        if (appPackageName.contentEquals("app.EvmeBex.WorldAroundMeLite")) {
            if (!promoEnabled && photoCount > 1) {
                photoCount = 1;
            }
        }
        // Only the first attribution of each photo is kept, so every photo is expected to carry at
        // least one.
        for (int i = 0; i < photoCount; i++) {
            photoReferences.add(photos.get(i).getPhotoReference());
            photoAttributions.add(photos.get(i).getHtmlAttributions().get(0));
        }

        String photoReference = null;
        if (photoReferences.size() > 0) {
            photoReference = photoReferences.get(0);
        }
        // The requested width is the screen width in pixels. A 1080-pixel screen adds
        // "&maxwidth=1080&photoreference=" plus the first reference to photoUrlBase.
        if (photoReference != null) {
            int widthPixels = getContext().getResources().getDisplayMetrics().widthPixels;
            photoUrlBase += "&maxwidth=" + widthPixels + "&photoreference=" + photoReference;
            this.downloadPhoto(photoUrlBase, R.id.descriptionPhotoFrame, R.layout.description_photo_layout);
        }

        final Result result = placeDetails.getResult();

        descriptionCard.setVisibility(View.VISIBLE);
        if (tabletActionsLayout != null) {
            tabletActionsLayout.setVisibility(View.VISIBLE);
        }
        poweredByGoogle.setVisibility(View.VISIBLE);

        mPlaceNameTextView.setText(placeName);

        // The number is appended after the label text already in the view; a null or empty number
        // hides the view instead.
        if (result.getFormattedPhoneNumber() != null && !(result.getFormattedPhoneNumber().isEmpty())) {
            mPhoneNumberTextView.append(" " + result.getFormattedPhoneNumber());
        } else {
            mPhoneNumberTextView.setVisibility(View.GONE);
        }
        mAddressTextView.setText(result.getFormattedAddress());


        // Each type becomes its display name in upper case, joined by the divider string with
        // spaces around it, so two types give "A / B" when the divider is "/". An empty list falls
        // back to the establishment string.
        String types = "";
        int size = result.getTypes().size();
        for (int i = 0; i < size; i++) {
            String typeString = result.getTypes().get(i);
            String formattedTypeString = PlaceTypes.getDisplayName(getContext(), typeString);
            String capitalizedWords = formattedTypeString.toUpperCase();
            types += capitalizedWords;
            if ( (i+1) < size) {
                types += (" " + getString(R.string.divider) + " ");
            }
        }
        if (types.isEmpty()) {
            types = getString(R.string.c_establishment).toUpperCase();
        }
        mTypesTextView.setText(types);

        // With a null rating the text view keeps its layout default; otherwise the colour comes
        // from getRatingColor and the text has one decimal.
        if (result.getRating() != null) {
            mRatingTextView.setTextColor(getRatingColor(result.getRating()));
            mRatingTextView.setText(numberFormat.format(result.getRating()));
        }

        // Tablets start a postal-code lookup that openDirections later logs. Phones hand phone,
        // website and coordinates to the host.
        if (getResources().getBoolean(R.bool.isTablet)) {
            lookupPostalCode(result.getGeometry().getLocation().getLat(), result.getGeometry().getLocation().getLng());
        } else {
            reviewsHandler.showPlaceContact(result.getFormattedPhoneNumber(), result.getWebsite(), result.getGeometry().getLocation().getLat(), result.getGeometry().getLocation().getLng());
        }

        displayOpeningHours(result);

        // Review times are multiplied by 1000L, treating them as seconds: 1,600,000,000 becomes
        // 1,600,000,000,000 ms, done in long arithmetic.
        final List<Review> reviews = result.getReviews();
        java.text.DateFormat dateFormat = android.text.format.DateFormat.getMediumDateFormat(getActivity());
        if (getResources().getBoolean(R.bool.isTablet)) {
            // The source header is added only when at least one review exists.
            if (reviews.size() != 0) {
                View reviewSourceView = layoutInflater.inflate(R.layout.reviews_source_name, reviewsContainer, false);
                TextView reviewSourceName = (TextView) reviewSourceView.findViewById(R.id.reviewSourceName);
                reviewSourceName.setText(getResources().getString(R.string.googleReviews));
                reviewsContainer.addView(reviewSourceView);
            }
            for (int i = 0; i < reviews.size(); i++) {
                Review review = reviews.get(i);
                String reviewString = review.getText();
                reviewString = TextSanitizer.sanitize(reviewString);
                String reviewDate = dateFormat.format(review.getTime() * 1000L);
                addReviewView(review.getAuthorName(), reviewString, reviewDate);
            }
        } else {
            // The flag is saved with the instance state, so a restored fragment does not hand the
            // same reviews to the host again.
            if (!googleReviewsShown) {
                reviewsHandler.addGoogleReviews(reviews);
                googleReviewsShown = true;
            }
        }
    }

    /**
     * Puts today's hours into the hours frame. The three checks below are separate ifs, so the
     * frame can receive more than one child.
     */
    private void displayOpeningHours(Result result) {
        Calendar calendar = Calendar.getInstance();
        // Calendar counts Sunday as 1 through Saturday as 7; subtracting one gives the 0–6 range
        // used by each period's open day.
        int day = calendar.get(Calendar.DAY_OF_WEEK) - 1;  // Sunday = 0
        OpeningHours openingHours = result.getOpeningHours();
        if (openingHours != null && openingHours.getPeriods() != null && openingHours.getPeriods().size() > 0) {
            List<Period> periods = openingHours.getPeriods();
            int todayFirstPeriodIndex = -1;
            int todayLastPeriodIndex = -1;

            // The first match fixes the first index and each later match overwrites the last one.
            // With matches at 3, 4 and 5 the result is 3 and 5, and period 4 is not shown.
            for (int dayIndex = 0; dayIndex < periods.size(); dayIndex++) {
                if (periods.get(dayIndex).getOpen().getDay() == day) {
                    if (todayFirstPeriodIndex != -1) {
                        todayLastPeriodIndex = dayIndex;
                    }
                    if (todayFirstPeriodIndex == -1) {
                        todayFirstPeriodIndex = dayIndex;
                    }
                }
            }
            if (todayFirstPeriodIndex != -1) {
                FrameLayout openingHoursFrame = (FrameLayout) rootView.findViewById(R.id.descriptionOpeningHoursFrame);
                View rootView = layoutInflater.inflate(R.layout.place_details_openinghours, openingHoursFrame, false);
                TextView openingHoursText = (TextView) rootView.findViewById(R.id.placeDetailsOpeningHoursTimings);
                // Times are four-digit HHMM strings split after two characters, so "0930" shows as
                // "09:30".
                String startTime = periods.get(todayFirstPeriodIndex).getOpen().getTime();
                Close closing = periods.get(todayFirstPeriodIndex).getClose();
                // A first period without a close time leaves the text empty and is never added to
                // the frame.
                if (closing != null) {
                    String startTime1Text = startTime.substring(0, 2) + ":" + startTime.substring(2);
                    String endTime1 = closing.getTime();
                    String endTime1Text = endTime1.substring(0, 2) + ":" + endTime1.substring(2);
                    openingHoursText.setText((String.format("%s - %s", startTime1Text, endTime1Text)));
                }
                // A second range for the day follows a middle dot, as in "09:00 - 12:00 · 14:00 -
                // 18:00".
                if (todayLastPeriodIndex != -1) {
                    String startTime2 = periods.get(todayLastPeriodIndex).getOpen().getTime();
                    String endTime2 = periods.get(todayLastPeriodIndex).getClose().getTime();
                    String startTime2Text = startTime2.substring(0, 2) + ":" + startTime2.substring(2);
                    String endTime2Text = endTime2.substring(0, 2) + ":" + endTime2.substring(2);
                    openingHoursText.append(" \u00B7 " + startTime2Text + " - " + endTime2Text);
                }

                if (closing != null) {
                    openingHoursFrame.addView(rootView);
                    openingHoursFrame.setOnClickListener(this);
                }
            }
            // Nothing matched today: with more than one period the frame shows the closed text;
            // with a single period nothing is shown.
            if (todayFirstPeriodIndex == -1 && periods.size() > 1) {
                FrameLayout openingHoursFrame = (FrameLayout) rootView.findViewById(R.id.descriptionOpeningHoursFrame);
                View rootView = layoutInflater.inflate(R.layout.place_details_openinghours, openingHoursFrame, false);
                TextView openingHoursText = (TextView) rootView.findViewById(R.id.placeDetailsOpeningHoursTimings);
                openingHoursText.setText(getResources().getString(R.string.closed));
                openingHoursFrame.addView(rootView);
                openingHoursFrame.setOnClickListener(this);
            }

            // A first period that opens on day 0 at "0000" is treated as the round-the-clock
            // pattern. It shows the first weekday text after its first colon, so "Day: text"
            // becomes " text".
            Open firstDay = periods.get(0).getOpen();
            if (firstDay.getDay() == 0 && firstDay.getTime().contentEquals("0000")) {
                FrameLayout openingHoursFrame = (FrameLayout) rootView.findViewById(R.id.descriptionOpeningHoursFrame);
                View rootView = layoutInflater.inflate(R.layout.place_details_openinghours, openingHoursFrame, false);
                TextView openingHoursText = (TextView) rootView.findViewById(R.id.placeDetailsOpeningHoursTimings);

                String weekdayText = openingHours.getWeekdayText().get(0);
                weekdayText = weekdayText.substring(weekdayText.indexOf(":") + 1);
                openingHoursText.setText(weekdayText);
                openingHoursFrame.addView(rootView);
                openingHoursFrame.setOnClickListener(this);
            }

            // The weekday lines are only written to the debug log.
            List<String> weekdayText = openingHours.getWeekdayText();
            if (weekdayText != null) {
                for (int i = 0; i < weekdayText.size(); i++) {
                    Logger.debug(weekdayText.get(i));
                }
            }
        }
    }

    /**
     * Called when the hours frame is tapped. A visible list is removed and its field cleared;
     * otherwise seven rows are built and added.
     */
    private void toggleOpeningHoursList() {
        if (openingHoursListView != null) {
            if (openingHoursListView.getVisibility() == View.VISIBLE) {
                openingHoursDetailsFrame.removeAllViews();
                openingHoursListView = null;
            }
        } else {
            openingHoursDetailsFrame = (FrameLayout) rootView.findViewById(R.id.descriptionOpeningHoursDetails);
            openingHoursListView = layoutInflater.inflate(R.layout.place_details_openinghours_list, openingHoursDetailsFrame, false);

            // Row i shows the periods whose open day equals i, so the row order follows the period
            // day numbering.
            TextView[] openHourTextViews = {
                    (TextView) openingHoursListView.findViewById(R.id.openinghours_listitem_timings0),
                    (TextView) openingHoursListView.findViewById(R.id.openinghours_listitem_timings1),
                    (TextView) openingHoursListView.findViewById(R.id.openinghours_listitem_timings2),
                    (TextView) openingHoursListView.findViewById(R.id.openinghours_listitem_timings3),
                    (TextView) openingHoursListView.findViewById(R.id.openinghours_listitem_timings4),
                    (TextView) openingHoursListView.findViewById(R.id.openinghours_listitem_timings5),
                    (TextView) openingHoursListView.findViewById(R.id.openinghours_listitem_timings6)
            };

            OpeningHours openingHours = placeDetails.getResult().getOpeningHours();

            if (openingHours != null) {
                List<Period> periods = openingHours.getPeriods();
                Open firstDay = periods.get(0).getOpen();
                // For the round-the-clock pattern, all seven rows get the same text from the first
                // weekday line.
                if (firstDay.getDay() == 0 && firstDay.getTime().contentEquals("0000")) {

                    String timingString = openingHours.getWeekdayText().get(0);
                    timingString = timingString.substring(timingString.indexOf(":") + 1);
                    for (int i = 0; i < 7; i++) {
                        openHourTextViews[i].setText(timingString);
                    }
                } else {
                    // Here every matching period must have a close time. Days without a period get
                    // the closed text.
                    for (int i = 0; i < 7; i++) {
                        ValuePair<Integer, Integer> openPeriodIndices = getOpenPeriodIndices(i);
                        int todayFirstPeriodIndex = openPeriodIndices.first;
                        int todayLastPeriodIndex = openPeriodIndices.second;

                        if (todayFirstPeriodIndex != -1) {
                            String startTime1 = periods.get(todayFirstPeriodIndex).getOpen().getTime();
                            String endTime1 = periods.get(todayFirstPeriodIndex).getClose().getTime();
                            String startTime1Text = startTime1.substring(0, 2) + ":" + startTime1.substring(2);
                            String endTime1Text = endTime1.substring(0, 2) + ":" + endTime1.substring(2);
                            openHourTextViews[i].setText(String.format("%s - %s", startTime1Text,endTime1Text));

                            if (todayLastPeriodIndex != -1) {
                                String startTime2 = periods.get(todayLastPeriodIndex).getOpen().getTime();
                                String endTime2 = periods.get(todayLastPeriodIndex).getClose().getTime();
                                String startTime2Text = startTime2.substring(0, 2) + ":" + startTime2.substring(2);
                                String endTime2Text = endTime2.substring(0, 2) + ":" + endTime2.substring(2);
                                openHourTextViews[i].append(" \u00B7 " + startTime2Text + " - " + endTime2Text);
                            }
                        } else {
                            openHourTextViews[i].setText(getResources().getString(R.string.closed));
                        }
                    }
                }
            } else {
                // Without opening hours the list is inflated but never added, and
                // openingHoursListView stays set.
                return;
            }
            openingHoursDetailsFrame.addView(openingHoursListView);
        }
    }

    // Indices of the first and of a later opening period for the given day, -1 where there is none
    private ValuePair<Integer, Integer> getOpenPeriodIndices(int day) {
        // Same scan as in displayOpeningHours. With no opening hours both values stay -1.
        Integer todayFirstPeriodIndex = -1;
        Integer todayLastPeriodIndex = -1;
        OpeningHours openingHours = placeDetails.getResult().getOpeningHours();
        if (openingHours != null) {
            List<Period> periods = openingHours.getPeriods();
            for (int openDayIndex = 0; openDayIndex < periods.size(); openDayIndex++) {
                if (day == periods.get(openDayIndex).getOpen().getDay()) {
                    if (todayFirstPeriodIndex != -1) {
                        todayLastPeriodIndex = openDayIndex;
                    }
                    if (todayFirstPeriodIndex == -1) {
                        todayFirstPeriodIndex = openDayIndex;
                    }
                }
            }
        }
        return new ValuePair<>(todayFirstPeriodIndex, todayLastPeriodIndex);
    }

    /**
     * Sends four lists to the photo screen: Google references and attributions, then Foursquare
     * photo URLs and credits. It fades between the screens.
     */
    private void openPhotos() {
        Intent intent = new Intent(getActivity(), PlacePhotosActivity.class);
        intent.putStringArrayListExtra("mPhotoReferences", photoReferences);
        intent.putStringArrayListExtra("mPhotoAttributes", photoAttributions);
        intent.putStringArrayListExtra("mFoursquarePhotos", foursquareData.getPhotoUrls());
        intent.putStringArrayListExtra("mFoursquarePhotoClickers", foursquareData.getPhotoClickers());
        startActivity(intent);
        getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private void openWebsite() {
        String websiteUrl = placeDetails.getResult().getWebsite();
        if (websiteUrl == null || websiteUrl.isEmpty()) {
            Toast.makeText(getActivity(), getResources().getString(R.string.websiteNotAvailable), Toast.LENGTH_SHORT).show();
        } else {
            if (!(websiteUrl.startsWith("http://") || websiteUrl.startsWith("https://"))) {
                websiteUrl = "http://" + websiteUrl;
            }
            IntentHelper.openUrl(getActivity(), websiteUrl);
        }

        // The analytics events are sent even when no website exists, so the label then carries
        // that missing value.
        trackEvent("details click", "website", placeName + " * " + websiteUrl);
        Bundle bundle = new Bundle();
        bundle.putString("action", "website");
        bundle.putString("place_name", placeName);
        bundle.putString("extra_info", websiteUrl);
        FirebaseAnalytics.getInstance(getContext()).logEvent("place_engagement", bundle);
    }

    /**
     * The formatted number is passed on unchanged, then the call is logged to both trackEvent and
     * Firebase.
     */
    private void callPlace() {
        String phoneNumber = placeDetails.getResult().getFormattedPhoneNumber();
        IntentHelper.dialPhone(getActivity(), phoneNumber);

        trackEvent("details click", "call", placeName + " * " + phoneNumber);

        Bundle bundle = new Bundle();
        bundle.putString("action", "call");
        bundle.putString("place_name", placeName);
        bundle.putString("extra_info", phoneNumber);
        FirebaseAnalytics.getInstance(getContext()).logEvent("place_engagement", bundle);
    }

    /**
     * Reachable only from the tablet directions button. postalCode may still be null if the
     * geocoder thread has not finished or found nothing.
     */
    private void openDirections() {
        Double directionsLatitude = placeDetails.getResult().getGeometry().getLocation().getLat();
        Double directionsLongitude = placeDetails.getResult().getGeometry().getLocation().getLng();

        IntentHelper.openMaps(getActivity(), String.valueOf(directionsLatitude), String.valueOf(directionsLongitude));

        trackEvent("details click", "directions", placeName + " * " + postalCode);

        Bundle bundle = new Bundle();
        bundle.putString("action", "directions");
        bundle.putString("place_name", placeName);
        bundle.putString("extra_info", postalCode);
        FirebaseAnalytics.getInstance(getContext()).logEvent("place_engagement", bundle);
    }

    /**
     * Opens the Foursquare page in any app that handles the URL, then logs the tap without extra
     * info.
     */
    private void openFoursquareUrl(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(foursquareData.getCanonicalUrl()));
        startActivity(intent);

        trackEvent("details click", "foursquare highlights", "");
        Bundle bundle = new Bundle();
        bundle.putString("action", "foursquare_info");
        bundle.putString("place_name", placeName);
        FirebaseAnalytics.getInstance(requireContext()).logEvent("place_engagement", bundle);
    }

    /**
     * The geocoder is created once, with English locale. The lookup runs on a new thread because
     * getFromLocation blocks; on an IOException postalCode keeps its previous value.
     */
    private void lookupPostalCode(Double latitude, Double longitude) {
        if (geocoder == null) {
            geocoder = new Geocoder(getActivity(), java.util.Locale.ENGLISH);
        }
        new Thread(() -> {
        try {
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses != null && addresses.size() > 0) {
                postalCode = addresses.get(0).getPostalCode();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        }).start();
    }

    @Override
    public void onClick(View view) {
        // Ids not listed are ignored. The Foursquare title has its own method-reference listener
        // instead of going through here.
        switch (view.getId()) {
            case R.id.descriptionOpeningHoursFrame:
                toggleOpeningHoursList();
                break;
            case R.id.descriptionPhoto:
                openPhotos();
                break;
            case R.id.placeDetailsCallButton:
                callPlace();
                break;
            case R.id.placeDetailsDirectionButton:
                openDirections();
                break;
            case R.id.placeDetailsWebsiteButton:
                openWebsite();
                break;
        }
    }

    /**
     * A cached bitmap is shown at once with no request. Otherwise the Volley ImageLoader fetches
     * the URL and onResponse caches and shows the result.
     */
    private void downloadPhoto(String photoUrl, final int viewFrame, final int displayLayout) {
        Logger.info("downloadAndDisplayPhoto");
        if (photoBitmap != null) {
            Logger.debug("Image already downloaded before");
            displayPhotoView(viewFrame, displayLayout);
            return;
        }

        photoRequest = VolleySingleton.getInstance(getActivity().getApplicationContext()).
                getImageLoader().get(photoUrl, new ImageLoader.ImageListener() {

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean immediate) {
                // Volley's ImageLoader can call onResponse first with a null bitmap while the
                // fetch is pending, hence the check before displaying.
                photoBitmap = response.getBitmap();
                if (photoBitmap != null) {
                    displayPhotoView(viewFrame, displayLayout);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed download is only tracked; the frame stays empty.
                trackEvent("network error", "Place Details", "photo");
            }
        });
    }

    /**
     * Inflates the photo layout into the given frame, fades the image in, updates the photo count
     * and makes a tap open the gallery.
     */
    private void displayPhotoView(int photoContainer, int layout) {
        FrameLayout photoFrame = (FrameLayout) rootView.findViewById(photoContainer);
        View rootView = layoutInflater.inflate(layout, photoFrame, false);
        ImageView gallery = (ImageView) rootView.findViewById(R.id.descriptionPhoto);
        photoCountTextView = (TextView) rootView.findViewById(R.id.descriptionPhotoText);

        photoFrame.addView(rootView);
        gallery.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
        gallery.setImageBitmap(photoBitmap);
        updatePhotoCount();

        gallery.setOnClickListener(this);
    }

    /**
     * The count adds Google references and Foursquare URLs, so 1 + 3 shows "4" with the plural for
     * four. Before the photo view exists it only logs.
     */
    private void updatePhotoCount() {
        if (photoCountTextView == null) {
            Logger.warning("mNumberOfPhotosTextView is null");
            Logger.debug("Number of google photos = " + photoReferences.size());
            Logger.debug("Number of foursquare photos = " + foursquareData.getPhotoUrls().size());
            return;
        }
        int totalPhotoCount = photoReferences.size() + foursquareData.getPhotoUrls().size();
        String totalPhotoCountText = totalPhotoCount + " " + getResources().getQuantityString(R.plurals.photos, totalPhotoCount);
        photoCountTextView.setText(totalPhotoCountText);
    }

    /**
     * With no Google photo but at least one Foursquare photo, the first Foursquare photo is
     * downloaded into its own frame. With both, only the count is refreshed.
     */
    private void displayFoursquareInfo() {
        if (photoReferences.size() == 0 && foursquareData.getPhotoUrls().size() > 0) {
            fourSquareInfoTitle.setVisibility(View.VISIBLE);
            String photoUrl = foursquareData.getPhotoUrls().get(0);
            this.downloadPhoto(photoUrl, R.id.descriptionFoursquarePhotoFrame, R.layout.description_foursquare_photo_layout);
        } else if (photoReferences.size() > 0 && foursquareData.getPhotoUrls().size() > 0) {
            updatePhotoCount();
        }

        // The title shows when any of the five attributes is non-empty, in addition to the photo
        // case above.
        if ((foursquareData.getPriceTier() != null && !foursquareData.getPriceTier().isEmpty()) || (foursquareData.getWifi() != null && !foursquareData.getWifi().isEmpty()) || (foursquareData.getCreditCard() != null && !foursquareData.getCreditCard().isEmpty()) || (foursquareData.getReservations() != null && !foursquareData.getReservations().isEmpty()) || (foursquareData.getOutdoorSeating() != null && !foursquareData.getOutdoorSeating().isEmpty())) {
            fourSquareInfoTitle.setVisibility(View.VISIBLE);
        }

        // The block is made visible even when every row below ends up hidden.
        fourSquareInfo.setVisibility(View.VISIBLE);

        if (foursquareData.getPriceTier() != null && !foursquareData.getPriceTier().isEmpty()) {
            mPriceTierLayout.setVisibility(View.VISIBLE);
            mPriceTierTextView.setText(foursquareData.getPriceTier());
        } else {
            mPriceTierLayout.setVisibility(View.GONE);
        }

        if (foursquareData.getWifi() != null && !foursquareData.getWifi().isEmpty()) {
            mWifiLayout.setVisibility(View.VISIBLE);
            mWifiTextView.setText(foursquareData.getWifi());
        } else {
            mWifiLayout.setVisibility(View.GONE);
        }

        if (foursquareData.getCreditCard() != null && !foursquareData.getCreditCard().isEmpty()) {
            mCreditCardLayout.setVisibility(View.VISIBLE);
            mCreditTextView.setText(foursquareData.getCreditCard());
        } else {
            mCreditCardLayout.setVisibility(View.GONE);
        }

        if (foursquareData.getReservations() != null && !foursquareData.getReservations().isEmpty()) {
            mReservarionsLayout.setVisibility(View.VISIBLE);
            mReservationsTextView.setText(foursquareData.getReservations());
        } else {
            mReservarionsLayout.setVisibility(View.GONE);
        }

        if (foursquareData.getOutdoorSeating() != null && !foursquareData.getOutdoorSeating().isEmpty()) {
            mOutdoorSeatingLayout.setVisibility(View.VISIBLE);
            mOutdoorSeatingTextView.setText(foursquareData.getOutdoorSeating());
        } else {
            mOutdoorSeatingLayout.setVisibility(View.GONE);
        }

        // Tapping the title opens the place's Foursquare page through openFoursquareUrl.
        fourSquareInfoTitle.setOnClickListener(this::openFoursquareUrl);

        // On tablets, tips are added under a Foursquare header in the same container as the Google
        // reviews. The names, tips and dates lists are read in parallel by index.
        if (getResources().getBoolean(R.bool.isTablet)) {
            if (foursquareData.getTipUserNames().size() != 0) {
                View reviewSourceView = layoutInflater.inflate(R.layout.reviews_source_name, reviewsContainer, false);
                TextView reviewSourceName = (TextView) reviewSourceView.findViewById(R.id.reviewSourceName);
                reviewSourceName.setText(getResources().getString(R.string.foursquareTips));
                reviewsContainer.addView(reviewSourceView);
            }
            for (int i = 0; i < foursquareData.getTipUserNames().size(); i++) {
                String reviewString = foursquareData.getTips().get(i);
                reviewString = TextSanitizer.sanitize(reviewString);
                addReviewView(foursquareData.getTipUserNames().get(i), reviewString, foursquareData.getTipDates().get(i));
            }
        } else {
            // On phones, tips are handed to the host only on a fresh start, not after a restore.
            if (savedState == null) {
                reviewsHandler.showFoursquareTips(foursquareData.getTipUserNames(), foursquareData.getTips(), foursquareData.getTipDates());
            }
        }
    }

    /**
     * Maps a rating to a colour in steps of half a point: 4.2 is above 3.9 and gets FourPointFive,
     * above 4.4 gets FivePointZero. Zero or below keeps the grey default. Callers pass non-null
     * ratings only.
     */
    public int getRatingColor(Double rating) {
        int newColor = ContextColors.getColor(getContext(), R.color.GreyTextDescription);
        if (rating > 4.4) {
            newColor = ContextColors.getColor(getContext(), R.color.FivePointZero);
        } else if (rating > 3.9) {
            newColor = ContextColors.getColor(getContext(), R.color.FourPointFive);
        } else if (rating > 3.4) {
            newColor = ContextColors.getColor(getContext(), R.color.FourPointZero);
        } else if (rating > 2.9) {
            newColor = ContextColors.getColor(getContext(), R.color.ThreePointFive);
        } else if (rating > 2.4) {
            newColor = ContextColors.getColor(getContext(), R.color.ThreePointZero);
        } else if (rating > 1.9) {
            newColor = ContextColors.getColor(getContext(), R.color.TwoPointFive);
        } else if (rating > 1.4) {
            newColor = ContextColors.getColor(getContext(), R.color.TwoPointZero);
        } else if (rating > 0.0) {
            newColor = ContextColors.getColor(getContext(), R.color.OnePointFive);
        }
        return newColor;
    }

    /**
     * Appends one review row to reviewsContainer, which exists only on tablets.
     */
    public void addReviewView(String reviewerName, String review, String date) {
        View reviewSourceView = layoutInflater.inflate(R.layout.reviews_listitem, reviewsContainer, false);
        TextView reviewAuthor = (TextView) reviewSourceView.findViewById(R.id.description_review_author);
        TextView reviewContent = (TextView) reviewSourceView.findViewById(R.id.description_review_content);
        TextView reviewDate = (TextView) reviewSourceView.findViewById(R.id.description_review_date);
        reviewAuthor.setText(reviewerName);
        reviewContent.setText(review);
        reviewDate.setText(date);
        reviewsContainer.addView(reviewSourceView);
    }

    /**
     * The host must implement ReviewsHandler; otherwise a ClassCastException naming the context is
     * thrown.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            reviewsHandler = (ReviewsHandler) context;
        } catch (ClassCastException castException) {
            throw new ClassCastException(context.toString() + " must implement ReviewsHandler");
        }
    }

    /**
     * Cancels queued presenter requests under this fragment's tag and any pending photo download.
     */
    @Override
    public void onStop() {
        super.onStop();
        VolleySingleton.getInstance(getActivity().getApplicationContext()).cancelPendingRequests(tag);
        if (photoRequest != null) {
            photoRequest.cancelRequest();
        }
    }

    /**
     * The host activity receives reviews, contact details and tips through this interface when the
     * layout is not the tablet one.
     */
    interface ReviewsHandler {
        void addGoogleReviews(List<Review> reviews);

        void showPlaceContact(String phoneNumber, String website, Double latitude, Double longitude);

        void showFoursquareTips(ArrayList<String> tipUserNames, ArrayList<String> tips, ArrayList<String> tipDates);
    }

    /**
     * The bitmap goes in only up to API level M. On newer levels photoBitmap is null after a
     * restore, so downloadPhoto fetches the photo again.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Logger.info("onSaveInstanceState ");
        outState.putString("placename", placeName);
        outState.putParcelable("placeDetails", Parcels.wrap(placeDetails));
        outState.putParcelable("foursquareData", Parcels.wrap(foursquareData));
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            outState.putParcelable("photoBitmap", photoBitmap);
        }
        outState.putBoolean("hasDisplayedGoogleReviews", googleReviewsShown);
    }

    @Override
    public void showProgressBar() {
        Logger.info("showProgressBar");
        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgressBar() {
        Logger.info("hideProgressBar");
        mProgressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onNetworkError(String screenName) {
        Logger.error("onNetworkError");
        Toast.makeText(getActivity(), getResources().getString(R.string.networkTimedOut), Toast.LENGTH_SHORT).show();
        // The toast and the tracked event use the same timeout message for every network failure.
        trackEvent("network error", "Place Details", screenName);
    }

    @Override
    public void onFoursquareError(String message) {
        Logger.error("onFoursquareError");
        trackEvent("network error", "Place Details", message);
    }

    /**
     * Hands the host three empty lists in place of tips.
     */
    @Override
    public void onFoursquareInfoNotAvailable() {
        Logger.info("onFoursquareInfoNotAvailable");
        reviewsHandler.showFoursquareTips(new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
    }

    /**
     * Replaces the current data wholesale and redraws the Foursquare block from it.
     */
    @Override
    public void showFoursquareInfo(FoursquareData result) {
        foursquareData = result;
        displayFoursquareInfo();
    }

    @Override
    public void showGooglePlacesInfo(PlaceDetails details) {
        Logger.info("showGooglePlacesInfo");
        placeDetails = details;
        populateDetails();
    }

    @Override
    public void onError(String category, String action, String label) {
        Logger.error("onError");
        Toast.makeText(getActivity(), getResources().getString(R.string.networkTimedOut), Toast.LENGTH_SHORT).show();
        trackEvent(category, action, label);
    }

    /**
     * The category number becomes the event action, and the label joins host, action and label
     * with " : ".
     */
    @Override
    public void logFoursquareRequestMeta(int category, String host, String action, String label) {
        Logger.info("logFoursquareRequestMeta");
        trackEvent("foursquare api", String.valueOf(category), host + " : " + action + " : " + label);
    }
}
