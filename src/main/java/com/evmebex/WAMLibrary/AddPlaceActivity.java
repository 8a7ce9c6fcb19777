/*
 * Lets the user add a new place, or edit one passed in through intent extras, by filling a form,
 * choosing a category from a spinner and picking a point on a map. Each chosen point is stored in
 * locationGeoPoint, shown as a marker, and reverse-geocoded into country, city and sub-locality.
 * Pressing submit runs validateInputs first. A new place is then built as a PlaceObject and saved
 * in the background, while an edited place is fetched by its id and handed to a callback together
 * with the current form text. The chosen point, the geocoded names and the category index survive
 * recreation through the instance state bundle.
 */
package com.EvmeBex.WAMLibrary;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.parse.ParseGeoPoint;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import unnamed.BrandHelper;
import unnamed.LocationState;
import unnamed.NetworkUtils;
import unnamed.PlacesState;

/**
 * An activity allowing the user to add/update information of places.
 */
public class AddPlaceActivity extends BaseActivity implements
        View.OnClickListener, LocationSelectionListener {

    /**
     * Stored as the place's app version when the package name matches the first of two fixed
     * names; FREE_TYPE is stored for the second.
     */
    public static final String PAID_TYPE = "paid";
    public static final String FREE_TYPE = "free";

    private EditText            nameInput;
    private EditText            addressInput;
    private EditText            phoneInput;
    private EditText            websiteInput;

    private Animation           shakeAnimation;

    /**
     * Filled by reverse geocoding in onLocationSelected, cleared when geocoding throws, and
     * carried across recreation in the saved state; savePlace writes only the ones that are
     * non-null.
     */
    String                      country, city, subLocality;

    private Geocoder            geocoder;
    private Locale              locale;

    /**
     * validateInputs refuses to submit until this is true. It is set when a category is restored
     * or preselected and cleared by resetForm.
     */
    boolean                     categorySelected;
    private static final int    CATEGORY_COUNT = 97;
    /**
     * Written to the saved state under "spinnerCategoryItemSelected". onCreate treats a restored
     * value above zero as a selected category, so 0 and -1 both leave categorySelected false.
     */
    int                         selectedCategoryIndex =- 1;
    /**
     * Both arrays are replaced in onCreate by string-array resources, so their lengths then follow
     * the resources. Spinner positions index categoryTypes, as the indexOf lookup in initViews
     * relies on.
     */
    String[]                    categoryLabels2 = new String[CATEGORY_COUNT];
    String[]                    categoryTypes = new String[CATEGORY_COUNT];
    /**
     * The adapter, selection listener and touch listener are built with this activity as their
     * only argument and attached to the spinner in initViews.
     */
    SpinnerAdapter              categoryAdapter = new CategorySpinnerAdapter(this);
    Spinner                     categorySpinner;
    private AdapterView.OnItemSelectedListener categorySelectionListener =
            new CategorySelectedListener(this);
    private View.OnTouchListener categoryTouchListener = new CategoryTouchListener(this);
    String                      selectedCategory;

    LayoutInflater              layoutInflater;
    /**
     * Latitude and longitude stay at 0.0 until a point is chosen, restored or preloaded. Both the
     * map setup and validateInputs read an exact 0.0 in either coordinate as no point chosen.
     */
    ParseGeoPoint               locationGeoPoint;
    Button                      submitButton;
    ProgressBar                 progressBar;

    private GoogleMap            googleMap;


    // These will only be used when the user is editing/updating a place
    private boolean             isEditMode;
    /**
     * Copied from the intent extras in onCreate and used to prefill the form in initViews; placeId
     * is the key that updatePlace fetches.
     */
    private String              placeId, placeName, placeAddress,
            placePhone, placeType, placeWebsite;
    private Double              placeLatitude, placeLongitude;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_place);

        // The edit-mode flag is read before anything else, because the action bar title and
        // initViews both depend on it.
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            // Check if the user is editing/updating a place added previously
            isEditMode = extras.getBoolean("isFromAddedPlaces", false);
        }

        // When latitude or longitude is missing from the extras, getDouble returns 0.0, so
        // validateInputs would treat the place as having no location.
        if (isEditMode) {
            // define Place properties from intent extras so we can update the Place later
            placeId = extras.getString("objectId");
            placeName = extras.getString("name");
            placeAddress = extras.getString("address");
            placePhone = extras.getString("phone");
            placeType = extras.getString("type");
            placeWebsite = extras.getString("website");
            placeLatitude = extras.getDouble("latitude");
            placeLongitude = extras.getDouble("longitude");
        }

        // Chooses the update title or the add-place title from the edit-mode flag.
        configureActionBar(isEditMode);

        shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);
        layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        locationGeoPoint = new ParseGeoPoint();
        geocoder = new Geocoder(this, Locale.ENGLISH);
        locale = getResources().getConfiguration().locale;
        // Each display label goes through BrandHelper.normalizeLabel before the spinner's adapter
        // can read it.
        categoryLabels2 = getResources().getStringArray(R.array.category_entries);
        for (int labelIndex = 0; labelIndex < categoryLabels2.length; labelIndex++) {
            categoryLabels2[labelIndex] = BrandHelper.normalizeLabel(categoryLabels2[labelIndex]);
        }
        // Loaded before initViews, because the edit-mode lookup of placeType searches this array.
        categoryTypes = getResources().getStringArray(R.array.category_entry_values);
        // Runs before the saved state is restored, so on recreation the restored point and
        // geocoded names overwrite what edit mode preloaded from the extras.
        initViews(isEditMode);

        // Restore instance state.
        if (savedInstanceState != null) {

            // Bundle.getDouble returns 0.0 for a missing key, which leaves the point counted as
            // not chosen.
            Double latitude = savedInstanceState.getDouble("locationGeoPointLatitude");
            Double longitude = savedInstanceState.getDouble("locationGeoPointLongitude");
            country = savedInstanceState.getString("country");
            city = savedInstanceState.getString("city");
            subLocality = savedInstanceState.getString("subLocality");
            locationGeoPoint.setLatitude(latitude);
            locationGeoPoint.setLongitude(longitude);

            // Only an index above zero restores the selected flag. A saved 0 or the default -1
            // leaves the user to pick again.
            if (savedInstanceState.getInt("spinnerCategoryItemSelected") > 0) {
                categorySelected =  true;
                ((BaseAdapter) categoryAdapter).notifyDataSetChanged();
            }
        }

        // Runs after the restore so the map marker and camera follow the restored point rather
        // than the default 0.0 values.
        setupToolbar();
        submitButton.setOnClickListener(this);
    }

    private void configureActionBar(boolean isUpdate) {

        final ActionBar actionBar = b();

        actionBar.c(true);
        actionBar.e(true);
        actionBar.d(false);
        actionBar.a(R.layout.customactionbar);

        // The custom layout set just above must already be in place, because setActionBarTitle
        // looks up its title_text view.
        if (isUpdate)
            setActionBarTitle(getString(R.string.update_place_text));

        else
            setActionBarTitle(getString(R.string.add_place_question));

        actionBar.c(getResources().getDrawable(R.drawable.ic_action_update));
    }

    private void setActionBarTitle(String title) {

        final ActionBar actionBar = b();

        // Assumes the custom view from configureActionBar is attached; findViewById would return
        // null without it.
        View cView = actionBar.c();
        TextView txtTitle = (TextView) cView.findViewById(R.id.title_text);
        txtTitle.setText(title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                break;
        }

        // Every menu item is reported as handled; only the home item does anything, and it acts
        // like the back button.
        return true;
    }

    /**
     * Sets up the map and moves the camera to the selected point,
     * or to the current location if no point is selected yet.
     */
    private void setupToolbar() {

        // initialize the map if not already instantiated
        if (googleMap == null) {
            // The map is looked up from the fragment only once, and the ready callback is
            // registered only then, so repeated calls reuse the same map.
            googleMap = ((SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.add_place_map)).c();

            googleMap.a(new MapReadyCallback(this));
        }

        googleMap.d(true);
        Location location = PlacesState.getLastKnownLocation();
        // With no last known location the camera falls back to coordinates 0, 0.
        double latitude = 0;
        double longitude = 0;

        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }

        // Add a marker and zoom into marker if a place is selected for update
        if (locationGeoPoint.getLatitude() != 0.0 &&
                locationGeoPoint.getLongitude() != 0.0) {
            // A chosen point, for example one preloaded in edit mode at 51.5, -0.12, gets a red
            // pin and a zoom level of 16. A point with either coordinate at exactly 0.0, such as
            // 0.0, 12.5, takes the else branch instead.
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_red));

            LatLng latLng = new LatLng(locationGeoPoint.getLatitude(),
                    locationGeoPoint.getLongitude());
            markerOptions.position(latLng);
            googleMap.f();
            googleMap.addMarker(markerOptions);
            googleMap.a(CameraUpdateFactory.newLatLngZoom(latLng, 16f));
        }

        // go to our current location
        else {
            // No point has been chosen yet, so the camera centres on the device location, or on 0,
            // 0, without placing a marker.
            googleMap.a(CameraUpdateFactory.newLatLngZoom(
                    new LatLng(latitude, longitude), 16f));
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // The null check covers the case where the map was never created.
        if (googleMap != null)
            googleMap.d(false);
    }

    /**
     * Initializes the user interface elements
     */
    private void initViews(boolean updating) {

        nameInput = (EditText) findViewById(R.id.addplace_et_name);
        addressInput = (EditText) findViewById(R.id.addplace_et_address);
        phoneInput = (EditText) findViewById(R.id.addplace_et_phone);
        websiteInput = (EditText) findViewById(R.id.addplace_et_website);
        submitButton = (Button) findViewById(R.id.addplace_btn_submit);
        progressBar = (ProgressBar) findViewById(R.id.addplace_pb);
        categorySpinner = (Spinner) findViewById(R.id.addplace_spinner);
        // Formats the phone field as the user types; the formatted text is what gets saved.
        phoneInput.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        categorySpinner.setAdapter(categoryAdapter);
        categorySpinner.setOnItemSelectedListener(categorySelectionListener);
        categorySpinner.setOnTouchListener(categoryTouchListener);

        // set properties if place is being updated
        if (updating) {
            nameInput.setText(placeName);
            addressInput.setText(placeAddress);
            phoneInput.setText(placePhone);
            websiteInput.setText(placeWebsite);
            submitButton.setText(getString(R.string.update_place_text));
            // The extras' coordinates become the chosen point, so validation passes without the
            // user picking a location again.
            locationGeoPoint.setLatitude(placeLatitude);
            locationGeoPoint.setLongitude(placeLongitude);

            // The coordinates are also published as strings in the shared LocationState, which
            // resetForm later sets back to null.
            LocationState.latitude = String.valueOf(placeLatitude);
            LocationState.longitude = String.valueOf(placeLongitude);
            // A local variable that shadows the field of the same name, so the index found here is
            // not what onSaveInstanceState writes.
            int selectedCategoryIndex = Arrays.asList(categoryTypes).indexOf(placeType);

            // A stored type not in categoryTypes leaves the spinner unselected, and validation
            // will then ask the user to pick one.
            if (selectedCategoryIndex != -1) {
                categorySpinner.setSelection(selectedCategoryIndex);
                categorySelected = true;
                ((BaseAdapter) categoryAdapter).notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        // Coordinates are saved as plain doubles, so a point that was never chosen comes back as
        // 0.0 and still counts as unselected.
        outState.putInt("spinnerCategoryItemSelected", selectedCategoryIndex);
        outState.putDouble("locationGeoPointLatitude", locationGeoPoint.getLatitude());
        outState.putDouble("locationGeoPointLongitude", locationGeoPoint.getLongitude());
        outState.putString("country", country);
        outState.putString("city", city);
        outState.putString("subLocality", subLocality);
    }

    @Override
    protected void onResume() {

        super.onResume();

        if (googleMap != null)
            googleMap.d(true);

    }

    /**
     * Select View.OnClick() event.
     * @param v View clicked.
     */
    @Override
    public void onClick(View v) {

        // The && short-circuits, so validateInputs shows its feedback only when the submit button
        // was pressed.
        if (v.getId() == R.id.addplace_btn_submit && validateInputs()) {

            if (isEditMode)
                updatePlace();
            else
                savePlace();
        }
    }

    /**
     * Performs several validation on user inputs in form
     * @return true if inputs are valid. False otherwise.
     */
    private boolean validateInputs() {

        // Every field check below runs even after one fails, so all invalid fields shake at once.
        // Only the offline check returns early.
        boolean submissionStatus = true;

        // Without a connection nothing else is checked and no field shakes; only the toast
        // appears.
        if (!NetworkUtils.isOnline(this)) {
            Toast.makeText(this, getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            return false;
        }

        String placeName = nameInput.getText().toString();
        String placeAddress = addressInput.getText().toString();
        String websiteUrl = websiteInput.getText().toString();

        // make sure the name of the place is not null nor empty
        if (placeName == null || placeName.isEmpty()) {
            nameInput.startAnimation(shakeAnimation);
            submissionStatus = false;
        }

        // make sure the address of the place is not null nor empty
        if (placeAddress == null || placeAddress.isEmpty()) {
            addressInput.startAnimation(shakeAnimation);
            submissionStatus = false;
        }

        // Exactly 0.0 in either coordinate counts as no location, so a real point on the equator
        // or the prime meridian would be refused.
        if (locationGeoPoint == null || locationGeoPoint.getLatitude() == 0.0
                || locationGeoPoint.getLongitude() == 0.0) {
            Toast.makeText(this, getString(R.string.location_not_selected),
                    Toast.LENGTH_SHORT).show();
            submissionStatus = false;
        }

        // Needs both a non-empty category value and the categorySelected flag.
        if (selectedCategory == null || selectedCategory.isEmpty() || !categorySelected) {
            categorySpinner.startAnimation(shakeAnimation);
            submissionStatus = false;
        }

        // The website is optional: an empty field skips the check, and a non-empty one must match
        // Patterns.WEB_URL in full.
        if (!websiteUrl.isEmpty()) {
            boolean validURL = Patterns.WEB_URL.matcher(websiteUrl).matches();

            if (!validURL) {
                websiteInput.startAnimation(shakeAnimation);
                Toast.makeText(this, getString(R.string.invalid_url_toast_text),
                        Toast.LENGTH_SHORT).show();
                submissionStatus = false;
            }
        }

        return submissionStatus;
    }

    /**
     * Submits the place from user to backend
     */
    private void savePlace() {

        // Reads the form again at save time, after validation has passed.
        String placeName = nameInput.getText().toString();
        String placeAddress = addressInput.getText().toString();
        String placePhone = phoneInput.getText().toString();
        String placeWebsite = websiteInput.getText().toString();

        PlaceObject placeObject = new PlaceObject();
        placeObject.setName(placeName);
        placeObject.setAddress(placeAddress);
        placeObject.setLocation(locationGeoPoint);
        placeObject.setCategory(selectedCategory);
        placeObject.setPhone(placePhone);
        placeObject.setWebsite(placeWebsite);

        // Country, city and sub-locality are set only when geocoding produced them, and the locale
        // only when it is non-null.
        if (subLocality != null)
            placeObject.setSubLocality(subLocality);

        if (city != null)
            placeObject.setCity(city);

        if (country != null)
            placeObject.setCountry(country);

        if (locale != null)
            placeObject.setLocale(locale.toString());

        // Any other package name leaves the app version unset.
        if (getPackageName().contentEquals("app.example.WorldAroundMe"))
            placeObject.setAppVersion(PAID_TYPE);

        else if (getPackageName().contentEquals("app.example.WorldAroundMeLite"))
            placeObject.setAppVersion(FREE_TYPE);

        placeObject.setUser(ParseUser.getCurrentUser());
        // The submit button is hidden and a progress bar shown while the save runs in the
        // background, so the form cannot be submitted twice in the meantime.
        progressBar.setVisibility(View.VISIBLE);
        submitButton.setVisibility(View.INVISIBLE);

        // save the place in the background
        placeObject.saveInBackground(new PlaceSaveCallback(this));
    }

    /**
     * Update the place on parse
     */
    private void updatePlace() {

        final String placeName = nameInput.getText().toString();
        final String placeAddress = addressInput.getText().toString();
        final String placePhone = phoneInput.getText().toString();
        final String placeWebsite = websiteInput.getText().toString();

        // Only the text fields are captured and passed to PlaceFetchCallback; the fetch is by
        // placeId from the intent extras.
        ParseQuery query = ParseQuery.getQuery("Place");

        progressBar.setVisibility(View.VISIBLE);
        submitButton.setVisibility(View.INVISIBLE);

        // A blank placeId cannot be caught here, because validation does not check it.
        query.getInBackground(placeId,
                new PlaceFetchCallback(this, placeName, placeAddress, placePhone, placeWebsite));
    }

    /**
     * Resets the form
     */
    final void resetForm() {

        nameInput.getText().clear();
        addressInput.getText().clear();
        phoneInput.getText().clear();
        websiteInput.getText().clear();
        // Setting the adapter to null and back rebuilds the spinner so it drops the previous
        // choice; categorySelected is cleared to match.
        categorySpinner.setAdapter(null);
        categorySpinner.setAdapter(categoryAdapter);
        categorySelected = false;
        // Clears the shared coordinates that edit mode published. locationGeoPoint itself keeps
        // its value.
        LocationState.latitude = null;
        LocationState.longitude = null;
        // Marks the activity's result as OK for whichever screen started it.
        setResult(RESULT_OK);
    }

    /**
     * Displays a notice dialog to the user
     */
    final void showAlertDialog() {

        android.support.v7.app.ad builder = new android.support.v7.app.ad(this);

        builder.a(getString(R.string.common_notice)).
                b(getString(R.string.places_display_disclaimer))
                .a(true)
                .a(getString(R.string.ok), new DialogOkListener(this));

        builder.b().show();
    }

    /**
     * Called when the user selects a location
     * @param latitude Latitude of the selected location
     * @param longitude Longitude of the selected location
     */
    @Override
    public void onLocationSelected(Double latitude, Double longitude) {

        // The chosen point replaces any earlier one, whether it was restored or preloaded from the
        // extras.
        locationGeoPoint.setLatitude(latitude);
        locationGeoPoint.setLongitude(longitude);

        if (googleMap != null) {
            googleMap.f();

            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_red));
            LatLng latLng = new LatLng(latitude, longitude);
            markerOptions.position(latLng);
            googleMap.addMarker(markerOptions);
            googleMap.a(CameraUpdateFactory.newLatLngZoom(
                    new LatLng(latitude, longitude), 16f));
        }

        // Use the geocoder to get the location state based on the point
        try {
            // The geocoder was built with Locale.ENGLISH, so the names come back in English even
            // though the device locale is stored separately. The request asks for at most one
            // address.
            List<Address> addressList = geocoder.getFromLocation(
                    locationGeoPoint.getLatitude(),
                    locationGeoPoint.getLongitude(),
                    1); // only get 1 address

            // An empty or null result leaves the earlier country, city and sub-locality in place;
            // only an IOException clears them.
            if (addressList != null && !addressList.isEmpty()) {

                Address address = addressList.get(0);
                String country = address.getCountryName();
                String city = address.getLocality();
                String subLocality = address.getSubLocality();

                this.country = country;
                this.city = city;
                this.subLocality = subLocality;
            }
        } catch (IOException e) {
            // All three names are cleared together, so savePlace omits them rather than saving
            // names from an earlier point.
            this.country = null;
            this.city = null;
            this.subLocality = null;
            e.printStackTrace();
        }
    }
}
