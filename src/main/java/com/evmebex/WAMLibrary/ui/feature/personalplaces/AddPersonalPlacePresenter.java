/*
 * Reads, writes and deletes a user's personal places in Firebase Realtime Database and keeps their
 * photos in Firebase Storage. loadPlace reads one record and fetches its photo on an IO thread.
 * addPlace and updatePlace go through store, which uploads a photo when needed before writing the
 * field map from values. Results reach the view only through whenWritten, showPlace or
 * showMessage, and all three skip the view when none is attached.
 */
package com.EvmeBex.WAMLibrary.ui.feature.personalplaces;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.EvmeBex.WAMLibrary.ui.base.BasePresenter;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import unnamed.AuthHelper;
import unnamed.Coordinates;
import unnamed.Log;
import unnamed.PersonalPlace;
import unnamed.SyncStatus;

/**
 * Keeps the signed-in user's personal places in the database under personal_places/{uid}/{id},
 * and their photos in storage beside them. A place's sync status says what is still to be written.
 */
public class AddPersonalPlacePresenter<V extends AddPersonalPlaceContract.View> extends BasePresenter<V>
        implements AddPersonalPlaceContract.Presenter<V> {

    /**
     * Used only to find the current user's id when loading; writes use the userId carried by the
     * place.
     */
    private final AuthHelper session;

    public AddPersonalPlacePresenter(AuthHelper session) {
        this.session = session;
    }

    /** Shows the stored place, with its photo once downloaded (without it if that fails). */
    @Override
    public void loadPlace(String placeId) {
        reference(session.currentUserId(), placeId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // Photo and sync status start as null, and the two dates are read back from the
                // epoch milliseconds that values writes.
                PersonalPlace place = new PersonalPlace(snapshot.getKey(),
                        snapshot.child("name").getValue(String.class),
                        new Coordinates(snapshot.child("latitude").getValue(Double.class),
                                snapshot.child("longitude").getValue(Double.class)),
                        snapshot.child("address").getValue(String.class),
                        snapshot.child("note").getValue(String.class), null,
                        snapshot.child("userId").getValue(String.class),
                        snapshot.child("photoUrl").getValue(String.class),
                        new Date(snapshot.child("createdAt").getValue(Long.class)),
                        new Date(snapshot.child("updatedAt").getValue(Long.class)), null);
                if (place.getPhotoUrl() == null) {
                    showPlace(place);
                    return;
                }
                // Runs on the IO pool because download opens a network stream, and returns to the
                // main thread before touching the view.
                Single.fromCallable(() -> download(place.getPhotoUrl()))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(photo -> {
                            place.setPhoto(photo);
                            showPlace(place);
                        }, error -> {
                            Log.e(error, "Error loading the place's photo");
                            showPlace(place);
                        });
            }

            @Override
            public void onCancelled(DatabaseError error) {
                showMessage(error.getMessage());
            }
        });
    }

    @Override
    public void addPlace(PersonalPlace place) {
        store(place, () -> getView().onPlaceAdded());
    }

    @Override
    public void updatePlace(PersonalPlace place) {
        if (place.getSyncStatus() == SyncStatus.DELETED) {
            // Writing null at the place's path removes the whole node; the view then hears
            // onPlaceDeleted.
            whenWritten(reference(place.getUserId(), place.getId()).setValue(null), () -> getView().onPlaceDeleted());
        } else {
            store(place, () -> getView().onPlaceUpdated());
        }
    }

    /**
     * A new place's photo, or a changed one, is uploaded first and its download URL stored with the
     * place; otherwise photoUrl is stored as it is (null once the photo was removed).
     */
    private void store(PersonalPlace place, Runnable done) {
        // The upload is skipped when there is no photo or the status is UPDATED_SYNC_PENDING, and
        // then photoUrl is written as it stands. Any other status with a photo uploads first: a
        // new place with a bitmap goes to storage and gets its download URL before the record is
        // written.
        if (place.getPhoto() == null || place.getSyncStatus() == SyncStatus.UPDATED_SYNC_PENDING) {
            whenWritten(reference(place.getUserId(), place.getId()).setValue(values(place)), done);
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // JPEG at quality 90, held in memory and sent in one putBytes call.
        place.getPhoto().compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        FirebaseStorage.getInstance().getReference()
                .child("personal_places/" + place.getUserId() + "/" + place.getId() + ".jpg")
                .putBytes(bytes.toByteArray())
                .addOnSuccessListener(snapshot -> {
                    // The URL is set on the place before values reads it, so the record stores the
                    // new link.
                    place.setPhotoUrl(snapshot.getDownloadUrl().toString());
                    whenWritten(reference(place.getUserId(), place.getId()).setValue(values(place)), done);
                })
                .addOnFailureListener(error -> showMessage(error.getMessage()));
    }

    private void whenWritten(Task<Void> write, Runnable done) {
        // Failures are always reported. done runs only on success and only while a view is
        // attached, so a detached view misses the confirmation.
        write.addOnCompleteListener(task -> {
            if (!task.isSuccessful()) {
                showMessage(task.getException().getMessage());
            } else if (isViewAttached()) {
                done.run();
            }
        });
    }

    private void showPlace(PersonalPlace place) {
        if (isViewAttached()) getView().showPlace(place);
    }

    private void showMessage(String message) {
        if (isViewAttached()) getView().showMessage(message);
    }

    private static DatabaseReference reference(String userId, String placeId) {
        return FirebaseDatabase.getInstance().getReference("personal_places").child(userId).child(placeId);
    }

    private static Map<String, Object> values(PersonalPlace place) {
        Map<String, Object> values = new HashMap<>();
        values.put("name", place.getName());
        values.put("latitude", place.getLatLng().getLatitude());
        values.put("longitude", place.getLatLng().getLongitude());
        values.put("address", place.getAddress());
        values.put("note", place.getNote());
        values.put("photoUrl", place.getPhotoUrl());
        values.put("userId", place.getUserId());
        // Dates go in as epoch milliseconds, the form that loadPlace turns back into Date.
        values.put("createdAt", place.getCreatedAt().getTime());
        values.put("updatedAt", place.getUpdatedAt().getTime());
        return values;
    }

    private static Bitmap download(String url) throws IOException {
        // try-with-resources closes the stream whether or not decoding succeeds.
        try (InputStream in = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(in);
        }
    }
}
