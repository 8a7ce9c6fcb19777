/*
 * Collects a public place (name, address, phone, website, type and a point on a map) and writes it
 * to Firebase Realtime Database, either as a new child of public_places/<uid> or as an update to
 * an existing one. onCreate reads the intent extras, and the "isFromAddedPlaces" flag switches to
 * edit mode, which pre-fills the form. Tapping the small map opens MapDialogFragment, and the
 * chosen point arrives through onLocationSelected, which moves the marker and reverse-geocodes
 * country, city and sub-locality. The review button runs validateInput. For a new place it then
 * reads the user record and sends one multi-path write; in edit mode it updates the existing node.
 * The location GeoPoint, selectedType, typeSelected and the geocoded names are shared by the map,
 * the validation, the save and the saved instance state.
 */
package com.EvmeBex.WAMLibrary.ui.feature.addpublicplace;

import android.content.Context;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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

import app.EvmeBex.WorldAroundMe.R;

import com.EvmeBex.WAMLibrary.ui.base.BaseActivity;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import unnamed.GeoPoint;
import unnamed.LastLocation;
import unnamed.Log;
import unnamed.NetworkUtils;
import unnamed.PickedLocation;
import unnamed.Place2;
import unnamed.StringFormatter;
import unnamed.UserProfile;

/**
 * Acts as the click listener for the review button, as the map callback for the embedded map
 * fragment, and as the receiver of picked coordinates through onLocationSelected.
 */
@SuppressWarnings("ConstantConditions")
public class AddPlaceActivity extends BaseActivity
        implements
        View.OnClickListener,
        AddPublicPlaceMapFragment.MapInsideDialogInterface,
        OnMapReadyCallback {

    private EditText nameEditText;
    private EditText addressEditText;
    private EditText phoneEditText;
    private EditText websiteEditText;
    private Spinner typeSpinner;
    private LayoutInflater inflater;
    private Button reviewButton;
    private ProgressBar progressBar;
    /**
     * Shared coordinates for the map, the validation, the save and the saved state; a latitude or
     * longitude of exactly 0 is treated everywhere as not picked yet.
     */
    private GeoPoint location;
    /**
     * Spinner position last reported by the selection listener; stays -1 until the spinner first
     * reports a selection, and is written to saved state.
     */
    private int selectedPosition = -1;
    private String selectedType;
    private String country;
    private String city;
    private String subLocality;
    /**
     * When false, the collapsed spinner shows the hint text instead of a type name, and validation
     * rejects the form even if selectedType is set.
     */
    private boolean typeSelected;
    /**
     * Both arrays are replaced in onCreate by resource arrays. The adapter reports TYPE_COUNT rows
     * and indexes both arrays by row position, so each resource array needs at least 97 entries,
     * and display name i must pair with stored value i.
     */
    private String[] typeNames = new String[97];
    private String[] typeValues = new String[97];
    private DatabaseReference rootRef;
    private DatabaseReference usersRef;
    private DatabaseReference publicPlacesRef;
    private FirebaseAuth mAuth;
    private static final String USERS_NODE = "users";
    private static final String PUBLIC_PLACES_NODE = "public_places";
    /**
     * Fixed to English so the reverse-geocoded names do not depend on device language, unlike
     * locale, which is stored as the place's language.
     */
    private Geocoder geocoder;
    private Locale locale;
    private static final int TYPE_COUNT = 97;
    private Animation shakeAnimation;

    //Edit mode
    private String placeId;
    private String placeName;
    private String placeAddress;
    private String placePhone;
    private String placeType;
    private String placeWebsite;
    /**
     * Filled from Bundle.getDouble, which gives 0.0 when the extra is missing, so these hold a
     * number once edit mode has read them.
     */
    private Double placeLatitude;
    private Double placeLongitude;

    private GoogleMap googleMap;

    /**
     * Chooses between updatePlace and fetchUserAndSave on submit, and sets the title and button
     * text.
     */
    private boolean isEditMode;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addplace);

        Bundle data = getIntent().getExtras();

        // Without extras the screen stays in add mode, which also keeps data from being read below
        // while it is null.
        if (data != null) {
            isEditMode = data.getBoolean("isFromAddedPlaces", false);
        }

        //Get location data if in edit mode
        if (isEditMode) {
            this.placeId = data.getString("objectId");
            this.placeName = data.getString("name");
            this.placeAddress = data.getString("address");
            this.placePhone = data.getString("phone");
            this.placeType = data.getString("type");
            this.placeWebsite = data.getString("website");
            this.placeLatitude = data.getDouble("latitude");
            this.placeLongitude = data.getDouble("longitude");
        }

        //Setup actionbar
        setupActionBar(isEditMode);

        //Animation
        shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);

        // Layout Inflater for spinner
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Firebase auth
        mAuth = FirebaseAuth.getInstance();
        // Database
        rootRef = FirebaseDatabase.getInstance().getReference();
        usersRef = FirebaseDatabase.getInstance().getReference(USERS_NODE);
        publicPlacesRef = FirebaseDatabase.getInstance().getReference(PUBLIC_PLACES_NODE);
        // Model
        location = new GeoPoint();
        // Inits
        geocoder = new Geocoder(this, Locale.ENGLISH);
        locale = getResources().getConfiguration().locale;
        // Get type titles and values
        typeNames = getResources().getStringArray(R.array.typesCapitalised);
        // Display names pass through StringFormatter before use; typeValues below keep the raw
        // resource strings that are written to the database.
        for (int i = 0; i < typeNames.length; i++) {
            typeNames[i] = StringFormatter.format(typeNames[i]);
        }
        typeValues = getResources().getStringArray(R.array.types);

        // Must run after the type arrays are loaded, because edit mode looks up placeType in
        // typeValues to preselect the spinner.
        setupViews(isEditMode);

        // Restore state
        if (savedInstanceState != null) {
            // Runs after setupViews, so on recreation the saved coordinates replace the ones
            // pre-filled from the edit-mode extras.
            Double latitude = savedInstanceState.getDouble("locationGeoPointLatitude");
            Double longitude = savedInstanceState.getDouble("locationGeoPointLongitude");
            country = savedInstanceState.getString("country");
            city = savedInstanceState.getString("city");
            subLocality = savedInstanceState.getString("subLocality");
            location.setLatitude(latitude);
            location.setLongitude(longitude);

            // Only a position above 0 brings back the type name; the default -1 or position 0
            // leaves the hint showing.
            int spinnerPosition = savedInstanceState.getInt("spinnerCategoryItemSelected");
            if (spinnerPosition > 0) {
                typeSelected = true;
                ((BaseAdapter) typeAdapter).notifyDataSetChanged();
            }
        }
        SupportMapFragment mapFragment =
                (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapSetLocation);
        // onMapReady is called once the map is available, and the marker or camera position is set
        // there.
        mapFragment.getMapAsync(this);


        // Registered after setupViews, because reviewButton is only looked up there.
        reviewButton.setOnClickListener(this);
    }

    /**
     * Replaces the standard title with a custom view whose text view setActionBarTitle fills,
     * choosing the update or add title by mode.
     */
    private void setupActionBar(boolean isEditMode) {

        ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayHomeAsUpEnabled(Boolean.TRUE);

        actionBar.setDisplayShowCustomEnabled(Boolean.TRUE);

        actionBar.setDisplayShowTitleEnabled(false);

        //setup actionbar title & background
        actionBar.setCustomView(R.layout.actionbar_title_text);

        if (isEditMode) {
            setActionBarTitle(getString(R.string.updatePlace));
        } else {
            setActionBarTitle(getString(R.string.addPlace));
        }

        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_background));
    }

    /**
     * Needs the custom view from setupActionBar to be set already, since it looks up
     * actionbar_title inside it.
     */
    private void setActionBarTitle(String title) {

        //step 1 - get the actionbar item view (customview)
        View customView = getSupportActionBar().getCustomView();

        //step2 - get title view object
        TextView toolbarTitle = (TextView) customView.findViewById(R.id.actionbar_title);

        //step3 -(settext)
        toolbarTitle.setText(title);
    }

    /**
     * The up arrow behaves like back; true is returned for every item, so no item is passed on for
     * further handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            default:
                //Do nothing
                break;
        }

        return true;
    }


    @Override
    public void onMapReady(GoogleMap map) {
        setupMap(map);
    }

    /**
     * Keeps the first map it receives, then installs the tap handler and centres the camera at
     * zoom 16, on the picked location or, if none, on the last known one.
     */
    private void setupMap(GoogleMap map) {

        if (googleMap == null) {
            googleMap = map;
        }

        // The tapped LatLng is not used; the tap only opens the full-screen picker dialog, and the
        // chosen point comes back through onLocationSelected.
        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                MapDialogFragment mapDialogFragment = new MapDialogFragment();
                mapDialogFragment.show(fragmentManager, "MapDialogFragment");
            }
        });

        // Turned off in onPause and back on in onResume, so the my-location layer runs only while
        // the screen is in the foreground.
        googleMap.setMyLocationEnabled(true);
        //Lat & lng that will be placed in mapfrag centre.
        double mLat = 0;
        double mLng = 0;

        Location location = LastLocation.getLocation();
        if (location != null) {
            mLat = location.getLatitude();
            mLng = location.getLongitude();
        }

        // The local variable location shadows the field, so this.location is needed to read the
        // picked point; for example, edit mode with 51.5, -0.12 drops the marker there instead of
        // centring on the device.
        if (this.location.getLatitude() != 0 && this.location.getLongitude() != 0) {
            //Place a mark on location if set previously
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_search));
            LatLng locationLatLng = new LatLng(this.location.getLatitude(), this.location.getLongitude());
            markerOptions.position(locationLatLng);
            // Clearing first leaves only one marker on the map.
            googleMap.clear();
            googleMap.addMarker(markerOptions);
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(locationLatLng, 16));
        } else {
            //If no location set previously, move to the last known location
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mLat, mLng), 16));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (googleMap != null) {
            googleMap.setMyLocationEnabled(false);
        }
    }

    /**
     * Looks up all form views and wires the spinner; in edit mode it also fills the form and the
     * location from the extras.
     */
    private void setupViews(boolean isEditMode) {

        // Setup view
        nameEditText = (EditText) findViewById(R.id.etName);
        addressEditText = (EditText) findViewById(R.id.etAddress);
        phoneEditText = (EditText) findViewById(R.id.etPhone);
        websiteEditText = (EditText) findViewById(R.id.etWebsite);
        reviewButton = (Button) findViewById(R.id.bReview);
        progressBar = (ProgressBar) findViewById(R.id.progressSubmit);
        typeSpinner = (Spinner) findViewById(R.id.spinnerType);

        // Phone number
        phoneEditText.addTextChangedListener(new PhoneNumberFormattingTextWatcher());

        // Setup spinner category
        typeSpinner.setAdapter(typeAdapter);
        typeSpinner.setOnItemSelectedListener(itemSelectedListener);
        // The touch listener flips typeSelected, so the collapsed spinner swaps its hint for a
        // type name once the user opens it.
        typeSpinner.setOnTouchListener(touchListener);

        //Set data
        if (isEditMode) {
            nameEditText.setText(placeName);
            addressEditText.setText(placeAddress);
            phoneEditText.setText(placePhone);
            websiteEditText.setText(placeWebsite);
            reviewButton.setText(getString(R.string.updatePlace));

            location.setLatitude(placeLatitude);
            location.setLongitude(placeLongitude);

            // Also stored as strings in the shared PickedLocation holder; resetForm sets them back
            // to null.
            PickedLocation.latitude = String.valueOf(placeLatitude);
            PickedLocation.longitude = String.valueOf(placeLongitude);

            // indexOf compares with equals, so the stored type must match a typeValues entry
            // exactly; an unknown type leaves the hint in place, and validation will then ask for
            // a type.
            int placeTypeIndex = Arrays.asList(typeValues).indexOf(placeType);

            //-1 means index was not found. Hence, we skip it.
            if (placeTypeIndex != -1) {
                typeSpinner.setSelection(placeTypeIndex);
                typeSelected = true;
                ((BaseAdapter) typeAdapter).notifyDataSetChanged();
            }

        }
    }

    /**
     * The keys written here must match the ones onCreate reads back.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("spinnerCategoryItemSelected", selectedPosition);
        outState.putDouble("locationGeoPointLatitude", location.getLatitude());
        outState.putDouble("locationGeoPointLongitude", location.getLongitude());
        outState.putString("country", country);
        outState.putString("city", city);
        outState.putString("subLocality", subLocality);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (googleMap != null) {
            googleMap.setMyLocationEnabled(true);
        }

    }

    /**
     * Submits only for the review button and only when validateInput passes; edit mode updates the
     * existing node, and otherwise the user record is read first to get the counter.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.bReview && validateInput()) {
            //Update place
            if (isEditMode) {
                updatePlace();
                return;
            }

            //Save new place
            fetchUserAndSave();
        }
    }

    /**
     * Runs every field check instead of stopping at the first failure, so all bad fields shake at
     * once; for example, an empty name plus a website of "abc def" shakes both and shows the URL
     * toast. With no connection only the network toast is shown, and no field is checked.
     */
    private boolean validateInput() {
        boolean isValid = true;

        if (!NetworkUtils.isConnected(this)) {
            Toast.makeText(this, getString(R.string.noInternetConnection), Toast.LENGTH_SHORT).show();
            isValid = false;
        } else {
            String name = nameEditText.getText().toString();
            String address = addressEditText.getText().toString();
            String website = websiteEditText.getText().toString();
            if (name.isEmpty()) {
                nameEditText.startAnimation(shakeAnimation);
                isValid = false;
            }
            if (address.isEmpty()) {
                addressEditText.startAnimation(shakeAnimation);
                isValid = false;
            }
            // Either coordinate being exactly 0 counts as not picked, matching the check in
            // setupMap.
            if (location == null || location.getLatitude() == 0 || location.getLongitude() == 0) {
                Toast.makeText(this, getString(R.string.addPlaceMapTitle), Toast.LENGTH_SHORT).show();
                isValid = false;
            }
            // typeSelected must be true as well, so a type that is selected but still hidden
            // behind the hint is rejected.
            if (selectedType == null || selectedType.isEmpty() || !typeSelected) {
                typeSpinner.startAnimation(shakeAnimation);
                isValid = false;
            }
            // The website is optional; it is only matched against Patterns.WEB_URL when something
            // was typed.
            if (!website.isEmpty() && !Patterns.WEB_URL.matcher(website).matches()) {
                websiteEditText.startAnimation(shakeAnimation);
                Toast.makeText(this, getString(R.string.addPlaceErrorInvalidUrl), Toast.LENGTH_SHORT).show();
                isValid = false;
            }

        }
        return isValid;
    }

    /**
     * Reads users/<uid> once, then passes the profile's numPlacesAdded to savePlace, so the new
     * count can be written in the same update as the place; needs a signed-in user.
     */
    private void fetchUserAndSave() {
        usersRef.child(getCurrentUserId()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Log.info("Got User");
                UserProfile userProfile = dataSnapshot.getValue(UserProfile.class);
                long numPlacesAdded = userProfile.getNumPlacesAdded();
                savePlace(numPlacesAdded);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.error(databaseError.toException(), "Error getting user data");
                Toast.makeText(AddPlaceActivity.this, R.string.something_went_wrong_error_message, Toast.LENGTH_LONG).show();
                trackEvent("Firebase error", "Add Place getting user data", databaseError.toException().getMessage());
            }
        });
    }

    /**
     * Builds the place with status "NEW", platform "android", the device locale and server
     * timestamps. It then sends one multi-path update from the root, so the place, the user's
     * counter and updatedAt change together or not at all.
     */
    private void savePlace(long numPlacesAdded) {
        String name = nameEditText.getText().toString();
        String address = addressEditText.getText().toString();
        String phone = phoneEditText.getText().toString();
        String website = websiteEditText.getText().toString();
        String appType = null;
        // "paid" for the full build, "free" for the lite build, and null if neither check holds.
        if (isFullVersion()) {
            appType = "paid";
        } else if (isLiteVersion()) {
            appType = "free";
        }
        Place2 place = new Place2(name, selectedType, address, location, phone, website, subLocality, city, country, "NEW", locale.toString(), "android", appType, ServerValue.TIMESTAMP, ServerValue.TIMESTAMP, null, null);
        Map placeValues = place.toMap();

        // Generate key for user
        String userPlaceKey = publicPlacesRef.child(getCurrentUserId()).push().getKey();


        // push().getKey() above only generates a unique key on the client; nothing is written
        // until updateChildren.
        Map<String, Object> values = new HashMap<>();
        // Produces paths such as /public_places/<uid>/<key>, relative to rootRef.
        values.put(String.format("/" + PUBLIC_PLACES_NODE + "/%s/%s", getCurrentUserId(), userPlaceKey), placeValues);
        // The counter is the value read in fetchUserAndSave plus one; with 4 places already
        // recorded this writes 5.
        values.put(String.format("/" + USERS_NODE + "/%s/numPlacesAdded", getCurrentUserId()), numPlacesAdded + 1);
        values.put(String.format("/" + USERS_NODE + "/%s/updatedAt", getCurrentUserId()), ServerValue.TIMESTAMP);


        // Hiding the button while the write is pending keeps it from being tapped again; both
        // views are restored in the completion callback whatever the result.
        progressBar.setVisibility(View.VISIBLE);
        reviewButton.setVisibility(View.INVISIBLE);

        // Registering with the activity ties the listener to its lifecycle, so it is removed when
        // the activity stops.
        rootRef.updateChildren(values).addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                progressBar.setVisibility(View.INVISIBLE);
                reviewButton.setVisibility(View.VISIBLE);

                if (task.isSuccessful()) {
                    Log.debug("Place added");
                    showSavedDialog();
                    // Clears the form after the dialog is shown, so another place can be entered.
                    resetForm();
                } else {
                    Log.error(task.getException(), "Error adding place");
                    Toast.makeText(AddPlaceActivity.this, R.string.something_went_wrong_error_message, Toast.LENGTH_LONG).show();
                    trackEvent("Firebase error", "Add Place", task.getException().getMessage());
                }

            }
        });
    }

    private FirebaseUser getCurrentUser() {
        return mAuth.getCurrentUser();
    }

    /**
     * Needs a signed-in user, since getUid is called on the current user directly.
     */
    private String getCurrentUserId() {
        return getCurrentUser().getUid();
    }

    // Custom spinner adapter that shows a hint until a type is chosen
    private SpinnerAdapter typeAdapter = new BaseAdapter() {

        // A fixed row count from TYPE_COUNT, not the length of typeNames.
        private int maxCount = TYPE_COUNT;
        private TextView dropdownTitle;

        // Builds the collapsed spinner view. Rows are recycled through a ViewHolder stored as the
        // view's tag, and while typeSelected is false every position shows the hint in light grey
        // instead of its name.
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final ViewHolder holder;
            View row = convertView;
            // Initiate new view holder if "row" is null
            if (row == null) {
                holder = new ViewHolder();
                row = inflater.inflate(R.layout.row_spinner, parent, false);
                // Find view
                holder.title = (TextView) row.findViewById(R.id.spinnerItemTitle);
                row.setTag(holder);
            } else {
                holder = (ViewHolder) row.getTag();
            }
            // Set the title
            if (!typeSelected) {
                holder.title.setText(getString(R.string.addPlaceCategory));
                holder.title.setTextColor(getResources().getColor(R.color.lightGrey));
            } else {
                holder.title.setText(typeNames[position]);
                holder.title.setTextColor(getResources().getColor(R.color.darkGrey));
            }
            return row;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return typeNames[position];

        }

        @Override
        public int getCount() {
            return maxCount;
        }


        // The dropdown list always shows real type names, so the hint appears only in the
        // collapsed view.
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            if (row == null) {
                row = inflater.inflate(R.layout.row_spinner_item, parent, false);
            }
            // The title view is looked up again on every call, because no holder is kept for
            // dropdown rows.
            dropdownTitle = (TextView) row.findViewById(R.id.spinnerItemDropdownTitle);
            dropdownTitle.setText(typeNames[position]);
            return row;
        }

        class ViewHolder {
            private TextView title;
        }
    };

    // Listener that stores the selected type and its position
    private AdapterView.OnItemSelectedListener itemSelectedListener =
            new AdapterView.OnItemSelectedListener() {
                // Maps the spinner position to the stored value; for example, position 3 sets
                // selectedType to typeValues[3] while the spinner shows typeNames[3].
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    int position = typeSpinner.getSelectedItemPosition();
                    selectedType = typeValues[position];
                    selectedPosition = position;
                    Log.debug("onItemSelected: " + selectedType);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            };

    // Get typeSelected when selecting spinner for hide/show hint item
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        // Any touch sets typeSelected, even one that opens and closes the dropdown without a
        // choice, so the collapsed view then shows the name of the current position.
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            typeSelected = true;
            ((BaseAdapter) typeAdapter).notifyDataSetChanged();
            // Returning false lets the spinner still handle the touch and open its dropdown.
            return false;
        }
    };

    /**
     * Writes the same form fields as savePlace into the existing public_places/<uid>/<placeId>
     * node. updateChildren changes only these keys, so other children of the node stay as they
     * were, and the user's counter is not touched.
     */
    private void updatePlace() {

        String name = nameEditText.getText().toString();
        String address = addressEditText.getText().toString();
        String phone = phoneEditText.getText().toString();
        String website = websiteEditText.getText().toString();
        String appType = null;
        if (isFullVersion()) {
            appType = "paid";
        } else if (isLiteVersion()) {
            appType = "free";
        }

        Map<String, Object> values = new HashMap<>();
        values.put("name", name);
        values.put("type", selectedType);
        values.put("address", address);
        values.put("location", location);
        values.put("phone", phone);
        values.put("website", website);
        values.put("subLocality", subLocality);
        values.put("city", city);
        values.put("country", country);
        // The status goes back to "NEW" on every edit, as for a new place.
        values.put("status", "NEW");
        values.put("language", locale.toString());
        values.put("platform", "android");
        values.put("appType", appType);
        values.put("updatedAt", ServerValue.TIMESTAMP);

        progressBar.setVisibility(View.VISIBLE);
        reviewButton.setVisibility(View.INVISIBLE);

        publicPlacesRef.child(getCurrentUserId())
                .child(placeId)
                .updateChildren(values, new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                        progressBar.setVisibility(View.INVISIBLE);
                        reviewButton.setVisibility(View.VISIBLE);
                        // A null error means the update succeeded.
                        if (databaseError == null) {
                            showSavedDialog();
                            resetForm();
                        } else {
                            Toast.makeText(AddPlaceActivity.this, getString(R.string.updatePlaceError), Toast.LENGTH_LONG).show();
                            trackEvent("backend error", "update place", "onGet - " + databaseError.toException().getMessage());
                        }
                    }
                });
    }

    /**
     * Empties the text fields and puts the spinner back to its hint by re-attaching the adapter
     * with typeSelected false; the location, selectedType and geocoded names keep their values.
     */
    private void resetForm() {
        nameEditText.getText().clear();
        addressEditText.getText().clear();
        phoneEditText.getText().clear();
        websiteEditText.getText().clear();
        typeSpinner.setAdapter(null);
        typeSpinner.setAdapter(typeAdapter);
        typeSelected = false;
        PickedLocation.latitude = null;
        PickedLocation.longitude = null;

        //Send result okay
        setResult(RESULT_OK);
    }

    /**
     * The same title and message are shown after both adding and updating.
     */
    private void showSavedDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder
                .setTitle(getString(R.string.addPlaceDataSavedDialogTitle))
                .setMessage(getString(R.string.addPlaceDataSavedNew))
                .setCancelable(true)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    // DialogFragment MapInsideDialogInterface
    @Override
    public void onLocationSelected(Double latitude, Double longitude) {
        // Stores the picked point in the shared GeoPoint that the validation, the save and the
        // saved state read.
        this.location.setLatitude(latitude);
        this.location.setLongitude(longitude);

        // The map may not be ready yet; setupMap then uses the stored point when it runs.
        if (googleMap != null) {
            googleMap.clear();
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_search));
            markerOptions.position(new LatLng(latitude, longitude));
            googleMap.addMarker(markerOptions);
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 16));
        }

        // getFromLocation blocks while it looks up the address, on whichever thread calls this
        // method.
        try {
            // Asks for at most one result. When the list is empty, country, city and subLocality
            // keep their earlier values; an IOException clears them.
            List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (!addresses.isEmpty()) {
                Address address = addresses.get(0);
                String country = address.getCountryName();
                String city = address.getLocality();
                String subLocality = address.getSubLocality();
                this.country = country;
                this.city = city;
                this.subLocality = subLocality;
            }
        } catch (IOException e) {
            this.country = null;
            this.city = null;
            this.subLocality = null;
            e.printStackTrace();
        }
    }

}
