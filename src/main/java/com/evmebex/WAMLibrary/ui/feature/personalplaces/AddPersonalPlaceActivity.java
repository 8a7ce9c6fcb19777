/*
 * Activity for creating a personal place, or for editing or deleting one, using a form and a map.
 * createEditIntent adds a "placeId" extra that switches it to edit mode: onCreate asks the
 * presenter to load the place, and the place comes back through showPlace. A map tap opens
 * AddPersonalPlaceMapActivity (request 111), whose coordinates become a marker and a
 * reverse-geocoded address. A photo pick (request 101) is decoded, scaled and rotated off the main
 * thread. save validates the form and hands a PersonalPlace to the presenter, whose onPlaceAdded,
 * onPlaceUpdated or onPlaceDeleted callback resets state and finishes with RESULT_OK.
 */
package com.EvmeBex.WAMLibrary.ui.feature.personalplaces;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import app.EvmeBex.WorldAroundMe.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.EvmeBex.WAMLibrary.Application.WamLibraryApplication;
import com.EvmeBex.WAMLibrary.ui.base.BaseActivity;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

import io.reactivex.Maybe;
import io.reactivex.MaybeObserver;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import unnamed.Analytics;
import unnamed.AuthHelper;
import unnamed.Coordinates;
import unnamed.ErrorReporter;
import unnamed.ImageUtils;
import unnamed.LastLocation;
import unnamed.Log;
import unnamed.PersonalPlace;
import unnamed.PersonalPlacesComponent;
import unnamed.PersonalPlacesComponentBuilder;
import unnamed.SyncStatus;
import unnamed.Transformers;

@SuppressLint("MissingPermission")
public class AddPersonalPlaceActivity extends BaseActivity implements AddPersonalPlaceContract.View, OnMapReadyCallback {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.til_personalplaces_add_name)
    TextInputLayout tilName;
    @BindView(R.id.til_personalplaces_add_address)
    TextInputLayout tilAddress;
    @BindView(R.id.til_personalplaces_add_note)
    TextInputLayout tilNote;
    @BindView(R.id.et_personalplaces_add_name)
    EditText etName;
    @BindView(R.id.et_personalplaces_add_address)
    EditText etAddress;
    @BindView(R.id.et_personalplaces_add_note)
    EditText etNote;
    @BindView(R.id.imageview_personalplaces_add_photo)
    ImageView ivAddPhoto;
    @BindView(R.id.imageview_personalplaces_add_photo_remove)
    ImageView ivRemovePhoto;

    @Inject
    AddPersonalPlaceContract.Presenter<AddPersonalPlaceContract.View> presenter;
    @Inject
    AuthHelper session;

    /**
     * Built on first use by getComponent; it injects presenter and session.
     */
    private PersonalPlacesComponent component;
    /**
     * Bitmap shown in the add-photo view, or null when none is chosen; save stores it in the
     * place.
     */
    private Bitmap photo;
    private Geocoder geocoder;
    /**
     * Chosen location. onCreate starts it at (0, 0), which save treats as no location chosen yet.
     */
    private Coordinates latLng;
    private BitmapDescriptor markerIcon;
    /**
     * Node personal_places/<user uid>; used here only to generate ids for new places.
     */
    private DatabaseReference databaseReference;
    /**
     * Null until onMapReady runs, so every other use outside onMapReady checks it first.
     */
    private GoogleMap map;
    /**
     * True when the activity was started with a placeId; it selects the update branch of save.
     */
    private boolean editing;
    /**
     * Set only in edit mode when a new photo is picked; it chooses between the two update sync
     * statuses in save.
     */
    private boolean photoChanged;
    /**
     * The loaded place in edit mode, set by showPlace; save and the delete dialog change this
     * object and pass it back to the presenter.
     */
    private PersonalPlace place;


    public static Intent createIntent(Context context) {
        return new Intent(context, AddPersonalPlaceActivity.class);
    }

    /**
     * The "placeId" extra is read again in onCreate and in onCreateOptionsMenu.
     */
    public static Intent createEditIntent(Context context, String placeId) {
        Intent intent = createIntent(context);
        intent.putExtra("placeId", placeId);
        return intent;
    }

    private PersonalPlacesComponent getComponent() {
        if (component == null) {
            component = PersonalPlacesComponentBuilder.builder()
                    .appComponent(WamLibraryApplication.getComponent(this))
                    .build();
        }
        return component;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personalplaces_add);
        ButterKnife.bind(this);

        setupToolbar();
        // Injection has to come before attachView and before databaseReference is built, because
        // both presenter and session are injected fields.
        getComponent().inject(this);
        presenter.attachView(this);

        markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_map_personalplace);
        // Uses the current user's uid, so a user must be signed in when this activity is created.
        databaseReference = FirebaseDatabase.getInstance().getReference("personal_places").child(session.currentUser().getUid());
        geocoder = new Geocoder(this);
        latLng = new Coordinates(0, 0);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map arrives later through onMapReady, so map stays null for some time after
        // onCreate.
        mapFragment.getMapAsync(this);

        String placeId = getIntent().getStringExtra("placeId");
        if (placeId != null) {
            editing = true;
            // The loaded place comes back through showPlace, which fills the form and the marker.
            presenter.loadPlace(placeId);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Keeps the soft keyboard hidden each time the activity becomes visible.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The my-location layer is switched on in onResume and off in onPause; the null checks
        // cover the time before the map is ready.
        if (map != null) {
            map.setMyLocationEnabled(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (map != null) {
            map.setMyLocationEnabled(false);
        }
    }

    @Override
    protected void onDestroy() {
        ErrorReporter.reset();
        presenter.detachView();
        super.onDestroy();
    }

    private void setupToolbar() {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.add_personal_place_title);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add_personalplace_menu, menu);
        String placeId = getIntent().getStringExtra("placeId");
        // A new place has nothing to delete, so the delete item is hidden when there is no
        // placeId.
        if (placeId == null) {
            menu.findItem(R.id.delete_addpersonalplace).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Home is checked outside the else-if chain, but its id matches neither of the other
        // branches. Every item returns true, so all are reported as handled.
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        if (menuItem.getItemId() == R.id.done_addpersonalplace) {
            Log.d("Done clicked");
            save();
        } else if (menuItem.getItemId() == R.id.delete_addpersonalplace) {
            Log.d("Delete clicked");
            showDeleteDialog();
        }
        return true;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        map.setMyLocationEnabled(true);

        // The camera starts on the last known location at zoom 15; with no known location it
        // starts at (0, 0).
        double latitude = 0;
        double longitude = 0;
        Location location = LastLocation.getLocation();
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 15));
        // The lambda's own latLng parameter (the tapped point) is not used. this.latLng passes the
        // current choice so the picker opens there, and the result returns under request code 111.
        map.setOnMapClickListener(latLng -> startActivityForResult(AddPersonalPlaceMapActivity.createIntent(this, this.latLng.getLatitude(), this.latLng.getLongitude()), 111));
    }

    @OnClick(R.id.imageview_personalplaces_add_photo)
    void onAddPhotoClick() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // The chosen image comes back in onActivityResult under request code 101.
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), 101);
    }

    @OnClick(R.id.imageview_personalplaces_add_photo_remove)
    void onRemovePhotoClick() {
        // On yes, restores the plus image, drops the photo and hides the remove icon; in edit mode
        // it also clears the place's photo URL.
        new AlertDialog.Builder(this)
                .setTitle(R.string.remove_photo_dialog_title)
                .setMessage(R.string.remove_photo_dialog_message)
                .setPositiveButton(R.string.yes, (dialog, which) -> {
                    ivAddPhoto.setImageResource(R.drawable.ic_personalplaces_add_photo_plus);
                    photo = null;
                    ivRemovePhoto.setVisibility(View.INVISIBLE);
                    if (place != null) {
                        place.setPhotoUrl(null);
                    }
                })
                .setNegativeButton(R.string.no, (dialog, which) -> dialog.cancel())
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101 && resultCode == RESULT_OK && data != null) {
            // Single.just evaluates decodeScaled immediately on the calling main thread, before
            // subscribeOn has any effect; only loadBitmap and the rotation run on the io
            // scheduler.
            Single.just(ImageUtils.decodeScaled(this, data.getData(), 360))
                    .subscribeOn(Schedulers.io())
                    .map(ImageUtils::loadBitmap)
                    .map(bitmap -> rotateBitmap(bitmap, ImageUtils.getRotation(this, data.getData())))
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(Transformers.errorHandler())
                    .subscribe(new SingleObserver<Bitmap>() {
                        @Override
                        public void onSubscribe(Disposable subscription) {
                            ErrorReporter.track(subscription);
                        }

                        @Override
                        public void onSuccess(Bitmap bitmap) {
                            Log.d("Got image from file");
                            photo = bitmap;
                            ivAddPhoto.setImageBitmap(photo);
                            ivRemovePhoto.setVisibility(View.VISIBLE);
                            // Only edits track a photo change; a new place always saves with
                            // NEW_SYNC_PENDING.
                            if (editing) {
                                photoChanged = true;
                            }
                        }

                        @Override
                        public void onError(Throwable error) {
                            Log.e(error, "Error getting image from file");
                        }
                    });
        }
        if (requestCode == 111 && resultCode == RESULT_OK && data != null) {
            // Missing extras default to 0, which leaves the location at (0, 0), so save still
            // refuses it.
            double latitude = data.getDoubleExtra("latitude", 0);
            double longitude = data.getDoubleExtra("longitude", 0);
            updateLocation(latitude, longitude);
        }
    }

    private Bitmap rotateBitmap(Bitmap bitmap, int rotationAngleDegree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotationAngleDegree);
        // Applies the rotation and filters the result. With a 90 degree angle, a 400x300 bitmap
        // becomes 300x400.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public void updateLocation(Double latitude, Double longitude) {
        // The marker and latLng change at once, while the address field fills in later when
        // geocoding finishes.
        showMarker(latitude, longitude);
        // defer makes reverseGeocode query the Geocoder on the io scheduler. observeOn moves
        // delivery of the result to the main thread.
        Maybe.defer(() -> reverseGeocode(latitude, longitude))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(Transformers.errorHandler())
                .subscribe(new MaybeObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable subscription) {
                        ErrorReporter.track(subscription);
                    }

                    @Override
                    public void onSuccess(String address) {
                        Log.d("onSuccess: %s", address);
                        etAddress.setText(address);
                    }

                    @Override
                    public void onError(Throwable error) {
                        Log.e(error, "Error reverse geocoding");
                    }

                    @Override
                    public void onComplete() {
                        Log.d("geocoding observer onComplete");
                    }
                });
    }

    private void showMarker(Double latitude, Double longitude) {
        // latLng is updated even when the map is not ready yet, so save still sees the chosen
        // location.
        latLng = new Coordinates(latitude, longitude);
        if (map != null) {
            // Clearing first keeps a single marker on the map.
            map.clear();
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.icon(markerIcon);
            LatLng position = new LatLng(latitude, longitude);
            markerOptions.position(position);
            map.addMarker(markerOptions);
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 15));
        }
    }

    // Completes without a value when the geocoder finds no address.
    private Maybe<String> reverseGeocode(Double latitude, Double longitude) {
        try {
            // Asks for at most one result.
            List<Address> list = geocoder.getFromLocation(latitude, longitude, 1);
            if (!list.isEmpty()) {
                Address address = list.get(0);
                StringBuilder stringBuilder = new StringBuilder();
                // getMaxAddressLineIndex is an inclusive index (-1 when there are no lines), hence
                // <=. Lines "1 Main St" and "Springfield" give "1 Main St Springfield" once the
                // trailing space is trimmed.
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                    Log.v(address.getAddressLine(i));
                    stringBuilder.append(address.getAddressLine(i)).append(" ");
                }
                return Maybe.just(stringBuilder.toString().trim());
            }
        } catch (IOException e) {
            // A geocoder IOException reaches the observer's onError, which logs it.
            return Maybe.error(e);
        }
        return Maybe.empty();
    }

    private void save() {
        String name = etName.getText().toString();
        String address = etAddress.getText().toString();
        String notes = etNote.getText().toString();

        // Both fields are checked before any return, so empty name and empty address errors show
        // together. The TextInputLayouts' error flags then serve as the validity state read
        // further down.
        if (name.isEmpty()) {
            tilName.setErrorEnabled(true);
            tilName.setError(getString(R.string.add_personal_place_error_required));
        } else {
            tilName.setError(null);
            tilName.setErrorEnabled(false);
        }

        if (address.isEmpty()) {
            tilAddress.setErrorEnabled(true);
            tilAddress.setError(getString(R.string.add_personal_place_error_required));
        } else {
            tilAddress.setError(null);
            tilAddress.setErrorEnabled(false);
        }

        // Only exactly (0, 0) counts as no location. This check returns before the field errors
        // are checked, so with no location only the toast appears, even if the name is also empty.
        if (latLng.getLatitude() == 0 && latLng.getLongitude() == 0) {
            showToast(getString(R.string.addPlaceMapTitle));
            return;
        }

        if (tilName.isErrorEnabled() || tilAddress.isErrorEnabled()) {
            return;
        }

        // An empty note is stored as null, not as an empty string.
        if (notes.isEmpty()) {
            notes = null;
        }

        if (editing) {
            Log.d("Update done click");

            // Updates the object that showPlace loaded rather than building a new one, so its id
            // and other fields carry over.
            place.setName(name);
            place.setLatLng(latLng);
            place.setAddress(address);
            place.setNote(notes);
            place.setPhoto(photo);
            place.setUserId(session.currentUserId());
            place.setUpdatedAt(new Date(System.currentTimeMillis()));
            if (photoChanged) {
                place.setSyncStatus(SyncStatus.UPDATED_WITH_PHOTO_SYNC_PENDING);
            } else {
                place.setSyncStatus(SyncStatus.UPDATED_SYNC_PENDING);
            }

            presenter.updatePlace(place);
        } else {
            // push().getKey() creates a new unique child key on the device without writing
            // anything, and it becomes the place's id.
            String placeId = databaseReference.push().getKey();
            // Creation and update times are both set to now, and the sync status marks the place
            // as new and not yet synced.
            PersonalPlace place = new PersonalPlace(placeId, name, latLng, address, notes, photo,
                    session.currentUserId(), null, new Date(System.currentTimeMillis()),
                    new Date(System.currentTimeMillis()), SyncStatus.NEW_SYNC_PENDING);

            presenter.addPlace(place);
        }

    }

    void showDeleteDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.delete_place_dialog_title)
                .setMessage(R.string.delete_place_dialog_message)
                .setPositiveButton(R.string.yes, (dialog, which) -> {
                    // Deletion is sent as an update carrying the DELETED status rather than as a
                    // separate call.
                    place.setSyncStatus(SyncStatus.DELETED);
                    presenter.updatePlace(place);
                })
                .setNegativeButton(R.string.no, (dialog, which) -> dialog.cancel())
                .show();
    }

    @Override
    public void onPlaceAdded() {
        // State is reset and the form cleared before finishing, and the "added" action is recorded
        // through both Analytics and trackEvent.
        resetState();
        clearForm();
        Bundle bundle = new Bundle();
        bundle.putString("action", "added");
        Analytics.logEvent(AddPersonalPlaceActivity.this, "personal_places", bundle);
        trackEvent("personal_places", "added", null);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void showMessage(String messageRes) {
        showToast(messageRes);
    }

    @Override
    public void showPlace(PersonalPlace place) {
        this.place = place;
        etName.setText(place.getName());
        etAddress.setText(place.getAddress());
        etNote.setText(place.getNote());
        // Without a stored photo, the placeholder image and hidden remove icon stay as they are.
        if (place.getPhoto() != null) {
            ivAddPhoto.setImageBitmap(place.getPhoto());
            photo = place.getPhoto();
            ivRemovePhoto.setVisibility(View.VISIBLE);
        }
        showMarker(place.getLatLng().getLatitude(), place.getLatLng().getLongitude());
    }

    @Override
    public void onPlaceUpdated() {
        resetState();
        clearForm();
        Bundle bundle = new Bundle();
        bundle.putString("action", "updated");
        Analytics.logEvent(AddPersonalPlaceActivity.this, "personal_places", bundle);
        trackEvent("personal_places", "updated", null);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onPlaceDeleted() {
        resetState();
        clearForm();
        Bundle bundle = new Bundle();
        bundle.putString("action", "deleted");
        Analytics.logEvent(AddPersonalPlaceActivity.this, "personal_places", bundle);
        trackEvent("personal_places", "deleted", null);
        Intent resultIntent = new Intent();
        // The "deleted" extra lets the caller tell a deletion apart from an add or an update,
        // since all three return RESULT_OK.
        resultIntent.putExtra("deleted", true);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    private void clearForm() {
        etName.getText().clear();
        etAddress.getText().clear();
        etNote.getText().clear();
        ivAddPhoto.setImageResource(R.drawable.ic_profile_fab_add);
        ivRemovePhoto.setVisibility(View.INVISIBLE);
        map.clear();
    }

    /**
     * Also nulls latLng, so nothing may call save after this until the activity finishes.
     */
    private void resetState() {
        editing = false;
        photoChanged = false;
        place = null;
        photo = null;
        latLng = null;
    }
}
