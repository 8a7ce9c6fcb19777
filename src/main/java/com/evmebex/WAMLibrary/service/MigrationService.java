/*
 * Moves the logged-in Parse user over to Firebase as a chain of asynchronous steps, each started
 * from the previous step's success callback. The steps run in this order: fetch a custom token for
 * the Parse object id, sign in to Firebase, copy the email and display name, link a Facebook or
 * Google credential, and log out of Parse. It then reads the user's database record and, when the
 * picture URL still points at the Parse file host, downloads, PNG-encodes and uploads the picture
 * and stores its new URL. Error callbacks go to handleError, which logs and stops the service. The
 * steps share state only through the Parse and Firebase current users and the static Google token.
 */
package com.EvmeBex.WAMLibrary.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.android.volley.RequestQueue;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.AccessToken;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.UserProfileChangeRequest;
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
import com.parse.ParseFacebookUtils;
import com.parse.ParseUser;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.UserProfile;
import unnamed.VolleySingleton;
import unnamed.Log;

public class MigrationService extends Service {

    /**
     * This class never assigns it and only linkAccounts reads it; while it is null, no Google
     * credential is built.
     */
    public static String GOOGLE_ID_TOKEN = null;

    /**
     * Base address of the token endpoint; the Parse object id is appended as the last path segment
     * to request a custom Firebase token.
     */
    private static final String CUSTOM_TOKEN_URL = "https://token-service.example/_ah/api/authTokenApi/v1/createAuthToken/";
    /**
     * Root database node under which each user's record is keyed by Firebase uid.
     */
    private static final String USERS_DB_PATH = "users";
    /**
     * Root storage folder under which each user's files are kept by Firebase uid.
     */
    private static final String USERS_STORAGE_PATH = "users";
    /**
     * Obtained in onCreate, so it is set before onStartCommand and before any callback that uses
     * it.
     */
    private FirebaseAuth firebaseAuth;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound; returning null refuses binding.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.debug("onCreate");
        firebaseAuth = FirebaseAuth.getInstance();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.debug("onStartCommand");

        // Without a logged-in Parse user there is nothing to migrate, so the service stops at
        // once.
        if(getCurrentParseUser() == null) {
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }

        RequestQueue queue = VolleySingleton.getInstance(getApplicationContext()).getRequestQueue();
        String url = CUSTOM_TOKEN_URL + getParseObjectId();

        // A null body makes this a GET whose JSON reply must hold a "token" field; Volley delivers
        // the listener callbacks on the main thread.
        JsonObjectRequest request
                = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String customToken = response.getString("token");
                            loginWithCustomToken(customToken);
                        } catch (JSONException e) {
                            handleError(e, "Error reading custom token");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        handleError(error, "Error getting custom token");
                    }
                });

        // Timeout 9000 ms, at most 2 retries and a backoff multiplier of 2. Volley adds the
        // timeout times the multiplier on each retry, so the attempts wait 9000, 27000 and then
        // 81000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(9000, 2, 2));

        queue.add(request);
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Signs in with the server-made token; on success the Firebase current user becomes the
     * account that every later step edits.
     */
    private void loginWithCustomToken(String token) {
        Log.debug("loginUsingCustomToken: " + token);

        firebaseAuth.signInWithCustomToken(token).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    Log.info("Custom login success!");
                    updateEmail2();
                } else {
                    handleError(task.getException(), "Custom login failed");
                }
            }
        });
    }

    /**
     * Copies the Parse email onto the new Firebase user. If this fails, the Firebase user is
     * deleted before stopping so that no partly filled account remains, and the Parse session
     * stays intact because logout comes later.
     */
    private void updateEmail2() {
        FirebaseUser firebaseUser = getCurrentFirebaseUser();

        firebaseUser.updateEmail(getCurrentParseUser().getEmail())
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            Log.info("Email updated");
                            updateDisplayName();
                        } else {
                            deleteFirebaseUser();
                            handleError(task.getException(), "Error updating email: " +
                                    getCurrentParseUser().getObjectId());
                        }
                    }
                });
    }

    /**
     * Builds the name as first name, a space, then last name, so "Ana" and "Ruiz" give "Ana Ruiz".
     * A failed profile update deletes the Firebase user, just as the email step does.
     */
    private void updateDisplayName() {

        ParseUser parseUser = getCurrentParseUser();
        String parseUserFullName = parseUser.getString("firstName")
                + " " + parseUser.getString("lastName");
        Log.info("updateUserDisplayName: " + parseUserFullName);



        UserProfileChangeRequest profileUpdate = new UserProfileChangeRequest.Builder()
                .setDisplayName(parseUserFullName).build();

        getCurrentFirebaseUser().updateProfile(profileUpdate).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    Log.info("User profile update successful");
                    linkAccounts();
                } else {
                    deleteFirebaseUser();
                    handleError(task.getException(), "Error updating user profile: " +
                            getCurrentParseUser().getObjectId());
                }
            }
        });
    }

    /**
     * Picks one credential: Facebook when the Parse user is Facebook-linked and a current access
     * token exists, otherwise Google when the static token is set. A Facebook-linked user without
     * a token never falls back to Google.
     */
    private void linkAccounts() {
        AuthCredential credential = null;
        if (ParseFacebookUtils.isLinked(getCurrentParseUser())) {
            AccessToken facebookToken = AccessToken.getCurrentAccessToken();
            if (facebookToken != null) {
                credential = FacebookAuthProvider.getCredential(facebookToken.getToken());
            }
        } else if (GOOGLE_ID_TOKEN != null){
            credential = GoogleAuthProvider.getCredential(GOOGLE_ID_TOKEN, null);
        }
        // With no credential, linking is skipped but migration still continues through Parse
        // logout.
        if (credential == null) {
            Log.error("Auth credential null");
            logOutOfParse();

            return;

        }

        // Linking lets the Facebook or Google sign-in reach this same Firebase account. If linking
        // fails, the service stops before Parse logout, so the Parse session remains.
        getCurrentFirebaseUser().linkWithCredential(credential).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    Log.info("User linking successful");
                    logOutOfParse();
                } else {
                    handleError(task.getException(), "Error linking user: " +
                            getCurrentParseUser().getObjectId());
                }
            }
        });
    }

    /**
     * Ends the Parse session; from here on the chain uses only Firebase state.
     */
    private void logOutOfParse() {
        Log.debug("logOutOfParse");
        ParseUser.logOut();
        loadUserData();
    }

    private void loadUserData() {
        Log.debug("getUserData");

        DatabaseReference userDataRef = FirebaseDatabase.getInstance().getReference(USERS_DB_PATH);
        // A single-value listener reads the record once instead of subscribing to later changes,
        // and the snapshot is then mapped to UserProfile.
        userDataRef.child(getFirebaseUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Log.debug("onDataChange");

                UserProfile userData = dataSnapshot.getValue(UserProfile.class);

                // Only pictures still stored on the Parse file host are moved. A null URL or any
                // other host ends the migration here.
                if (userData.getProfilePictureUrl() != null &&
                        userData.getProfilePictureUrl().startsWith("http://files.parsetfss.com")) {

                    downloadProfilePicture(userData.getProfilePictureUrl());

                } else {
                    Log.info("Stopping: profile picture url: " +
                            userData.getProfilePictureUrl());
                    stopSelf();
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                handleError(databaseError.toException(), "Error getting user data");
            }
        });
    }

    private void downloadProfilePicture(String url) {
        Log.debug("downloadUserProfilePicture: " + url);

        ImageLoader imageLoader = VolleySingleton.getInstance(getApplicationContext()).getImageLoader();

        // Fetches the picture through the shared Volley image loader.
        imageLoader.get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // Volley's image loader can call back first with an empty container before the
                // download finishes; the chain continues only once a bitmap arrives.
                if (response == null || response.getBitmap() == null){
                    Log.error("Reponse or bitmap null");
                    return;
                }

                compressBitmap(response.getBitmap());
            }
            @Override
            public void onErrorResponse(VolleyError error) {
                handleError(error, "Error downloading image");
            }
        });
    }

    private void compressBitmap(final Bitmap bitmap) {
        Log.debug("convertBitmapToByteArray");
        // PNG encoding runs in doInBackground, off the main thread, and onPostExecute passes the
        // bytes to the upload back on the main thread. PNG is lossless, so the quality value 100
        // has no effect.
        new AsyncTask<Void, Integer, byte[]>() {
            @Override
            protected byte[] doInBackground(Void... params) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                return stream.toByteArray();
            }

            @Override
            protected void onPostExecute(byte[] result) {
                super.onPostExecute(result);
                uploadProfilePicture(result);
            }
        }.execute();
    }

    private void uploadProfilePicture(byte[] byteArray) {
        Log.debug("uploadUserProfilePictureOnFirebase");

        // The storage path is users/<uid>/profilePicture.png, so running the migration again
        // overwrites the same object.
        StorageReference firebaseUserStorage = FirebaseStorage.getInstance().getReference()
                .child(USERS_STORAGE_PATH)
                .child(getFirebaseUid())
                .child("profilePicture.png");

        UploadTask uploadTask = firebaseUserStorage.putBytes(byteArray);

        uploadTask.addOnCompleteListener(new OnCompleteListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<UploadTask.TaskSnapshot> task) {
                if (task.isSuccessful()) {
                    UploadTask.TaskSnapshot result = task.getResult();
                    // This download URL from the finished upload is the value written into the
                    // database record.
                    String imageUrl = result.getDownloadUrl().toString();
                    Log.info("Image upload complete: " + imageUrl);
                    updateProfilePictureUrl(imageUrl);
                } else {
                    handleError(task.getException(), "Error uploading image");
                }
            }
        }).addOnPausedListener(new OnPausedListener() {
            @Override
            public void onPaused(Object o) {
                logPaused((UploadTask.TaskSnapshot) o);
            }

            public void logPaused(UploadTask.TaskSnapshot taskSnapshot) {
                Log.info("Uploading image paused");
            }
        }).addOnProgressListener(new OnProgressListener() {
            @Override
            public void onProgress(Object o) {
                logProgress((UploadTask.TaskSnapshot) o);
            }

            public void logProgress(UploadTask.TaskSnapshot taskSnapshot) {
                // The arithmetic is done in whole numbers before the cast: 1500 of 4000 bytes
                // gives 150000 / 4000 = 37, which is logged as 37.0.
                double progress =
                        (double) (100L * taskSnapshot.getBytesTransferred() / taskSnapshot.getTotalByteCount());
                Log.info("Upload is " + progress + " % done");
            }
        });
    }

    private void updateProfilePictureUrl(String url) {
        Log.debug("updateUserDataWithProfilePictureUrl");

        DatabaseReference userDataRef = FirebaseDatabase.getInstance().getReference(USERS_DB_PATH);

        // Only these two children are updated, so other fields of the record stay untouched;
        // ServerValue.TIMESTAMP makes the server fill in updatedAt with its own clock.
        Map<String, Object> updates = new HashMap<String, Object>();
        updates.put("profilePictureUrl", url);
        updates.put("updatedAt", ServerValue.TIMESTAMP);
        userDataRef.child(getFirebaseUid()).updateChildren(updates)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            Log.debug("Updated profile picture url");
                            // Success at the last step of the chain.
                            stopSelf();
                        } else {
                            handleError(task.getException(), "Error updating profile picture url");
                        }
                    }
                });
    }

    /**
     * Returns the Parse SDK's current session user, which is null when no one is logged in.
     */
    private ParseUser getCurrentParseUser() {
        return ParseUser.getCurrentUser();
    }

    private String getParseObjectId() {
        return getCurrentParseUser().getObjectId();
    }

    /**
     * Returns the signed-in Firebase account, set by the custom-token sign-in.
     */
    private FirebaseUser getCurrentFirebaseUser() {
        return firebaseAuth.getCurrentUser();
    }

    private String getFirebaseUid() {
        return getCurrentFirebaseUser().getUid();
    }

    /**
     * Removes the Firebase account created by the custom-token sign-in; the result of the delete
     * is not awaited.
     */
    private void deleteFirebaseUser() {
        getCurrentFirebaseUser().delete();
    }

    /**
     * Shared exit for errors: it logs the exception with its message and stops the service, which
     * ends the chain.
     */
    private void handleError(Exception exception, String message) {
        Log.error(exception, message);
        stopSelf();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.debug("onDestroy");
    }
}
