/*
 * Shows the signed-in user's name, email, places-added count and picture, from Firebase when a
 * Firebase user is signed in and from the current Parse user otherwise. On the Firebase path the
 * user's record is read once in onCreateView, which also loads the picture, and a live listener
 * held between onStart and onStop keeps the text current. A picture fetched from Facebook or
 * Google is cropped to a circle, shown, compressed to PNG off the main thread and uploaded to
 * Firebase Storage. Its download URL is then written into the user's record. The auth instance and
 * users reference set in onCreateView serve the later lifecycle callbacks.
 */
package com.EvmeBex.WAMLibrary.ui.feature.explore;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.EvmeBex.WorldAroundMe.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.EvmeBex.WAMLibrary.ui.base.BaseFragment;
import com.EvmeBex.WAMLibrary.ui.feature.profile.PlacesAddedListActivity;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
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
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnPausedListener;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseFile;
import com.parse.ParseUser;
import com.parse.ProgressCallback;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import unnamed.Log;
import unnamed.NetworkUtils;
import unnamed.UserProfile;
import unnamed.VolleySingleton;

public class ProfileFragment extends BaseFragment {

    /**
     * Constants
     */
    private static final String STORAGE_USERS_PATH = "users";

    /**
     * Root node of user records in the Realtime Database, with each child keyed by the Firebase
     * uid.
     */
    private static final String DATABASE_USERS_PATH = "users";

    /**
     * Edge length in pixels that scaleBitmap gives the picture before toCircleBitmap crops it, so
     * uploaded pictures are 360 wide.
     */
    private static final int PROFILE_PICTURE_SIZE = 360;

    /**
     * Fields
     */
    @BindView(R.id.ivProfilePic)
    ImageView ivProfilePicture;

    /**
     * These views are filled by ButterKnife.bind in onCreateView and set back to null by unbind in
     * onDestroyView, so callbacks that arrive after the view is destroyed find them null.
     */
    @BindView(R.id.tvProfileName)
    TextView tvProfileName;

    @BindView(R.id.tvProfileEmail)
    TextView tvProfileEmail;

    @BindView(R.id.tvProfilePlacesAddedNumber)
    TextView tvProfileAddedPlaceNumber;

    /**
     * Returned by ButterKnife.bind; onDestroyView calls unbind on it, and that may be done only
     * once.
     */
    private Unbinder unbinder;

    /**
     * Set in onCreateView; every lifecycle callback asks it for the current user again to decide
     * between the Firebase and Parse paths.
     */
    private FirebaseAuth firebaseAuth;

    /**
     * Assigned only on the Firebase path, which is also the only path where addUserValueListener
     * and removeUserValueListener use it.
     */
    private DatabaseReference usersReference;

    /**
     * Kept as a field because removeEventListener needs the exact object that was added; each
     * onStart replaces it.
     */
    private ValueEventListener userValueListener;

    /**
     * Assigned only in loadParseUserProfile, which onResume depends on when no Firebase user is
     * signed in.
     */
    private ParseUser currentParseUser;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.debug("onCreateView");
        View root = inflater.inflate(R.layout.profile_fragment, container, false);
        // Binding comes before the loaders below, because they write into the bound views, some of
        // them synchronously.
        unbinder = ButterKnife.bind(this, root);

        firebaseAuth = FirebaseAuth.getInstance();
        if (firebaseAuth.getCurrentUser() != null) {
            usersReference = FirebaseDatabase.getInstance().getReference(DATABASE_USERS_PATH);
            loadUserOnce();
        } else {
            loadParseUserProfile();
        }
        return root;
    }

    private void loadUserOnce() {
        DatabaseReference currentUserReference = usersReference.child(getCurrentUserId());
        // A single-value read fires once. It passes firstTime as true, so the picture is loaded
        // only from here; the live listener passes false and never downloads the picture again.
        currentUserReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                Log.debug("Photo onDataChange");
                UserProfile user = snapshot.getValue(UserProfile.class);
                updateUI(user, true);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.error(databaseError.toException(), "Photo DB onCancelled");
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.debug("onStart");
        // Attaching here and detaching in onStop means database updates reach the views only while
        // the fragment is started. Both methods test the same condition so that every add is
        // paired with a remove.
        if (firebaseAuth.getCurrentUser() != null) { //user is signed in
            addUserValueListener();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.debug("onResume");
        if (firebaseAuth.getCurrentUser() == null) {
            // On the Parse path the count is read again on every resume, for example after coming
            // back from the places-added list.
            Number numPlacesAdded = currentParseUser.getNumber("numPlacesAdded");
            tvProfileAddedPlaceNumber.setText(String.valueOf(numPlacesAdded));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.debug("onStop");
        if (firebaseAuth.getCurrentUser() != null) { //user is signed in
            removeUserValueListener();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.debug("onDestroyView");
        unbinder.unbind();
    }

    @OnClick(R.id.profilePlacesAddedLayout)
    void onPlacesAddedLayoutClick() {
        // Opens the list only when connected; otherwise checkInternetConnection shows a toast and
        // nothing is started.
        if (checkInternetConnection()) {
            startActivity(new Intent(getActivity(), PlacesAddedListActivity.class));
        }
    }

    private void addUserValueListener() {
        Log.debug("setupUserValueEventListener");
        FirebaseUser currentUser = getCurrentUser();
        // Name and email from the auth profile appear at once, before the database answers.
        // updateUI overwrites them with the stored values on each onDataChange.
        tvProfileName.setText(currentUser.getDisplayName());
        tvProfileEmail.setText(currentUser.getEmail());

        userValueListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                Log.debug("onDataChange");
                UserProfile user = snapshot.getValue(UserProfile.class);
                updateUI(user, false);
            }

            @Override
            public void onCancelled(DatabaseError error) {
                Log.error(error.toException(), "DB onCancelled");
            }
        };
        // addValueEventListener delivers the current data right away and again after every change
        // at this path, until it is removed.
        usersReference
                .child(getCurrentUserId())
                .addValueEventListener(userValueListener);
    }

    private void removeUserValueListener() {
        Log.debug("removeUserValueEventListener");
        // Must address the same child path and pass the same listener object as
        // addUserValueListener, or the listener stays attached.
        usersReference
                .child(getCurrentUserId())
                .removeEventListener(userValueListener);
    }

    /**
     * The picture is chosen on the first load only. A stored profilePictureUrl is shown as-is,
     * with no crop and no upload. Without one, the primary login picks Facebook or Google, and
     * downloadProfilePicture crops and uploads that picture. The upload writes profilePictureUrl,
     * so the next first load takes the stored-URL branch.
     */
    private void updateUI(UserProfile user, boolean firstTime) {
        Log.debug("updateUI");
        tvProfileName.setText(user.getDisplayName());
        tvProfileEmail.setText(user.getEmail());
        tvProfileAddedPlaceNumber.setText(String.valueOf(user.getNumPlacesAdded()));

        if (firstTime) {
            String profilePictureUrl = user.getProfilePictureUrl();
            if (profilePictureUrl != null) {
                VolleySingleton
                        .getInstance(getActivity().getApplicationContext())
                        .getImageLoader()
                        .get(profilePictureUrl,
                                new ImageLoader.ImageListener() {
                                    @Override
                                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                                        Log.debug("Image download onResponse");
                                        Bitmap bitmap = response.getBitmap();
                                        if (bitmap != null) {
                                            // The fade-in starts on each non-null bitmap delivered
                                            // by the loader.
                                            ivProfilePicture.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
                                            ivProfilePicture.setImageBitmap(bitmap);
                                        }
                                    }

                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        Log.error(error, "Error downloading image");
                                    }
                                });
            } else {
                Log.info("profilePictureUrl Null");
                String loginMethod;
                // loginMethod is assigned inside the condition so the google check below can reuse
                // it; a single value can match at most one of the two strings.
                if ((loginMethod = user.getPrimaryLogin()).contentEquals("facebook")) {
                    Log.debug("Primary login facebook");
                    // Asks the Facebook SDK's current profile for a 360 by 360 picture, the same
                    // size as PROFILE_PICTURE_SIZE.
                    Uri facebookPictureUri = com.facebook.Profile.getCurrentProfile().getProfilePictureUri(360, 360);
                    if (facebookPictureUri != null) {
                        downloadProfilePicture(facebookPictureUri.toString());
                    }
                }
                if (loginMethod.contentEquals("google")) {
                    Log.debug("Primary login google");
                    Uri googlePicUri = getCurrentUser().getPhotoUrl();
                    Log.info("Photo Url: %s", googlePicUri);
                    if (googlePicUri != null) {
                        String uriStr = googlePicUri.toString();
                        // Replaces every "s96-c" in the photo URL with "s360-c"; a URL without
                        // that substring is downloaded unchanged.
                        downloadProfilePicture(uriStr.replace("s96-c", "s360-c"));
                    }
                }
            }
        }

    }

    private String getCurrentUserId() {
        return getCurrentUser().getUid();
    }

    private FirebaseUser getCurrentUser() {
        return firebaseAuth.getCurrentUser();
    }

    /**
     * Picture priority: a stored Parse file first, then the Facebook picture if the account is
     * linked; otherwise no picture is loaded. The text fields are set right away while any
     * download runs. For example, firstName "first" and lastName "last" display as "first last".
     */
    private void loadParseUserProfile() {
        currentParseUser = ParseUser.getCurrentUser();
        String firstName = currentParseUser.getString("firstName");
        String lastName = currentParseUser.getString("lastName");
        final ParseFile profilePicParseFile = currentParseUser.getParseFile("profilePicture");
        if (profilePicParseFile != null) {
            // The bytes are fetched in the background and decoded in the callback. A failure is
            // reported through trackEvent and not shown to the user. The progress callback ignores
            // its updates.
            profilePicParseFile.getDataInBackground(new GetDataCallback() {
                @Override
                public void done(byte[] data, ParseException e) {
                    if (e == null) {
                        setProfilePictureFromBytes(data);
                    } else {
                        trackEvent("backend error", "profile", "downloading user profile pic: " + e.getMessage());
                    }
                }
            }, new ProgressCallback() {
                @Override
                public void done(Integer percentDone) {
                }
            });
        } else if (ParseFacebookUtils.isLinked(currentParseUser)) {
            Uri facebookPictureUri = com.facebook.Profile.getCurrentProfile().getProfilePictureUri(360, 360);
            if (facebookPictureUri != null) {
                downloadProfilePicture(facebookPictureUri.toString());
            }
        }
        Number numPlacesAdded = currentParseUser.getNumber("numPlacesAdded");
        tvProfileName.setText(String.format("%s %s", firstName, lastName));
        tvProfileEmail.setText(currentParseUser.getString("email"));
        tvProfileAddedPlaceNumber.setText(String.valueOf(numPlacesAdded));
    }

    private void setProfilePictureFromBytes(byte[] bitmapBytes) {
        // decodeByteArray returns null for bytes that are not a decodable image, and in that case
        // the image view is left as it was.
        Bitmap profilePic = BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length);
        if (profilePic != null) {
            ivProfilePicture.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
            ivProfilePicture.setImageBitmap(profilePic);
        }
    }

    private void downloadProfilePicture(String url) {
        Log.debug("downloadUserProfilePicture");
        VolleySingleton
                .getInstance(getActivity().getApplicationContext())
                .getImageLoader()
                .get(url,
                        new ImageLoader.ImageListener() {
                            @Override
                            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                                // Volley's ImageLoader can call onResponse at once with a null
                                // bitmap when the image is not cached yet, and again once it
                                // arrives. This check skips the empty call.
                                if (response.getBitmap() != null) {
                                    Log.debug("onResponse");
                                    Bitmap profilePic = toCircleBitmap(response.getBitmap());
                                    ivProfilePicture.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
                                    ivProfilePicture.setImageBitmap(profilePic);
                                    // The cropped, scaled bitmap is uploaded, not the original
                                    // download, so storage holds a 360-wide circular PNG.
                                    compressAndUpload(profilePic);
                                }
                            }

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.error(error, "Error downloading image");
                            }
                        });

    }

    /**
     * First scales to 360 wide. It then draws an opaque oval filling the top-left square of side
     * min(width, height), and draws the bitmap with SRC_IN, so only pixels inside the oval survive
     * and the rest stay transparent. For example, a 720 by 720 download becomes 360 by 360 with a
     * circle of diameter 360.
     */
    private Bitmap toCircleBitmap(Bitmap bitmap) {

        // Scale bitmap to the profile picture width
        bitmap = scaleBitmap(bitmap, PROFILE_PICTURE_SIZE);

        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        // Only this colour's alpha counts: SRC_IN keeps the drawn bitmap where the oval is opaque
        // and takes none of the oval's colour.
        final int color = 0xffff0000;
        final Paint paint = new Paint();
        int squareSideLength = Math.min(bitmap.getWidth(), bitmap.getHeight());
        final Rect rect = new Rect(0, 0, squareSideLength, squareSideLength);
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        // Clears the new bitmap to fully transparent, which is what shows outside the circle.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);

        canvas.drawOval(rectF, paint);

        // The oval has to be on the canvas before this mode is set and the bitmap drawn, because
        // SRC_IN masks against whatever is already there.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    /**
     * The scale factor comes from the width alone, and the source is cropped to a loadedSize
     * square from the top-left. For example, width 96 gives factor 3.75 and a 360 by 360 result.
     * createBitmap requires that square to lie inside the bitmap, so the height must be at least
     * the width.
     */
    private Bitmap scaleBitmap(Bitmap bitmap, int newSize) {
        int loadedSize = bitmap.getWidth();

        float scaleFactor = (float) newSize / loadedSize;

        Matrix matrix = new Matrix();
        matrix.postScale(scaleFactor, scaleFactor);

        // Create the scaled bitmap using matrix
        return Bitmap.createBitmap(bitmap, 0, 0, loadedSize, loadedSize, matrix, true);

    }

    /**
     * PNG encoding runs on the background thread, and onPostExecute, which runs on the main
     * thread, starts the upload. PNG is lossless, so the quality argument of 100 has no effect on
     * the output.
     */
    private void compressAndUpload(final Bitmap bitmap) {
        //use asyncTask to run the following code in the background
        new AsyncTask<Void, Integer, byte[]>() {
            @Override
            protected byte[] doInBackground(Void... params) {
                return compressBitmap(params);
            }

            @Override
            protected void onPostExecute(byte[] compressedBitmapBytes) {
                handleCompressed(compressedBitmapBytes);
            }

            protected byte[] compressBitmap(Void... params) {
                ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteStream);
                return byteStream.toByteArray();
            }

            protected void handleCompressed(final byte[] bytes) {
                super.onPostExecute(bytes);
                uploadPictureBytes(bytes);
            }

        }.execute();
    }

    private void uploadPictureBytes(final byte[] bytes) {
        uploadImageToStorage(bytes);
    }

    /**
     * Upload picture to firebase storage
     */
    private UploadTask uploadImageToStorage(final byte[] data) {
        Log.debug("uploadImageToFirebaseStorage");
        FirebaseStorage firebaseStorage = FirebaseStorage.getInstance();
        StorageReference reference = firebaseStorage.getReference();
        StorageReference userImageReference = reference.child(STORAGE_USERS_PATH)
                .child(getCurrentUserId())
                .child("profilePicture.png");

        UploadTask uploadTask = userImageReference.putBytes(data);
        uploadTask.addOnCompleteListener(getActivity(), new OnCompleteListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<UploadTask.TaskSnapshot> task) {
                if (task.isSuccessful()) {
                    // This URL is what updateUI later finds as profilePictureUrl on a first load.
                    String downloadUrl = task.getResult().getDownloadUrl().toString();
                    Log.info("Image upload complete: %s", downloadUrl);
                    saveProfilePictureUrl(downloadUrl);
                } else {
                    reportError(task.getException(), "Error uploading image");
                }
            }
        }).addOnPausedListener(getActivity(), new OnPausedListener() {
            @Override
            public void onPaused(Object o) {
                logPaused((UploadTask.TaskSnapshot) o);
            }

            public void logPaused(UploadTask.TaskSnapshot taskSnapshot) {
                Log.info("Uploading image paused");
            }
        }).addOnProgressListener(getActivity(), new OnProgressListener() {
            @Override
            public void onProgress(Object o) {
                logProgress((UploadTask.TaskSnapshot) o);
            }

            public void logProgress(UploadTask.TaskSnapshot taskSnapshot) {
                // Long arithmetic truncates before the value is widened to double. For example, 50
                // of 200 bytes gives 100*50/200 = 25, and 1 of 3 bytes gives 33.
                double progress =
                        100L * taskSnapshot.getBytesTransferred() / taskSnapshot.getTotalByteCount();
                Log.info("Upload is %f percent done", progress);
            }
        });

        return uploadTask;
    }

    /** Save profile picture url to firebase database */
    private void saveProfilePictureUrl(final String url) {
        // Builds its own database reference, so it does not depend on the usersReference field
        // being set.
        FirebaseDatabase firebaseDb = FirebaseDatabase.getInstance();
        DatabaseReference usersReference = firebaseDb.getReference(DATABASE_USERS_PATH);
        final String userId = getCurrentUserId();
        // updateChildren changes only these two keys and leaves the rest of the user record alone.
        // ServerValue.TIMESTAMP is filled in by the database server when the write is applied.
        Map<String, Object> updatedField = new HashMap<String, Object>();
        updatedField.put("profilePictureUrl", url);
        updatedField.put("updatedAt", ServerValue.TIMESTAMP);

        usersReference.child(userId).updateChildren(updatedField).addOnCompleteListener(getActivity(), new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    Log.debug("Updated profile picture url");
                } else {
                    reportError(task.getException(), "Error updating profile picture url");
                }
            }
        });
    }

    /**
     * Logs the error and also records it through trackEvent as a backend error, with the message
     * and the exception text joined by ": ".
     */
    private void reportError(Exception error, String message) {
        Log.error(error, message);
        trackEvent("backend error", "profile", message + ": " + error.getMessage());
    }

    /**
     * Returns true when connected; otherwise it shows the no-connection toast and returns false.
     */
    private boolean checkInternetConnection() {
        if (!NetworkUtils.isConnected(getActivity())) {
            Toast.makeText(getActivity(), getString(R.string.noInternetConnection), Toast.LENGTH_SHORT).show();
            return false;
        } else return true;
    }


}
