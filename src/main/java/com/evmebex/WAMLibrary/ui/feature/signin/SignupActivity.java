/*
 * Registers a new email/password account from a form, optionally with a circular profile picture
 * picked from the device. Submitting validates the fields and then starts a chain of asynchronous
 * steps in which each success callback starts the next. The steps create the auth account, set its
 * display name, write a profile record under users/<uid>, upload a picked picture and store its
 * URL, send a verification email, and finish with RESULT_OK. A modal dialog stays up throughout,
 * and every failure goes through handleSignupError.
 */
package com.EvmeBex.WAMLibrary.ui.feature.signin;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.EvmeBex.WorldAroundMe.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.EvmeBex.WAMLibrary.ui.base.BaseActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.FirebaseAuthWeakPasswordException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnPausedListener;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import unnamed.LocaleHelper;
import unnamed.Log;
import unnamed.NetworkUtils;
import unnamed.UserProfile;

public class SignupActivity extends BaseActivity {
    /**
     * The same "users" key names the profile node in the database and the folder in storage, so
     * each user's record and picture both sit under their uid.
     */
    private static final String USERS_DATABASE_PATH = "users";
    private static final String USERS_STORAGE_PATH = "users";

    /**
     * onActivityResult matches this code to recognise the image chooser's result.
     */
    private static final int PICK_IMAGE_REQUEST_CODE = 101;
    /**
     * Target side in pixels: loading subsamples toward it and scaleBitmap shrinks the shorter side
     * to it, so a stored picture is at most 360x360.
     */
    private static final int PROFILE_PICTURE_SIZE = 360;
    /**
     * validateInput rejects a password shorter than this before any network call.
     */
    private static final int MIN_PASSWORD_LENGTH = 8;

    @BindView(R.id.etSignupEmail)
    EditText mEtEmail;
    @BindView(R.id.etSignupFirstName)
    EditText mEtFirstName;
    @BindView(R.id.etSignupLastName)
    EditText mEtLastName;
    @BindView(R.id.etSignupPassword)
    EditText mEtPassword;
    @BindView(R.id.etSignupConfirmPassword)
    EditText mEtConfirmPassword;
    @BindView(R.id.ivSignupProfilePic)
    ImageView mIvProfilePic;

    private FirebaseAuth firebaseAuth;

    private ProgressDialog progressDialog;

    private Animation shakeAnimation;

    /**
     * Circular picture chosen by the user. It stays null if none was picked, and
     * uploadProfilePicture then skips the upload steps.
     */
    private Bitmap profileBitmap;

    /*
      Lifecycle methods
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both branches request landscape when the isTen resource is true and portrait otherwise.
        // API 18 and later use the USER_ variants, which follow the sensor but respect the user's
        // rotation lock.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
            if (getResources().getBoolean(R.bool.isTen))
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
            else
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
        }else{
            if (getResources().getBoolean(R.bool.isTen))
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            else
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

        }
        // The layout must be set before setupActionBar and ButterKnife.bind, because both look up
        // views inside it.
        setContentView(R.layout.signup_activity);
        setupActionBar();
        ButterKnife.bind(this);
        firebaseAuth = FirebaseAuth.getInstance();
        shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);
        // The dialog is built once here and reused by every show and dismiss. It is not
        // cancelable, so it closes only through dismissProgressDialog.
        setupProgressDialog();
    }

    @OnClick(R.id.tvSignupSubmit)
    void onSubmitButtonClick(){
        // Nothing is sent when validation fails; by then validateInput has already shaken the bad
        // fields or shown a toast.
        if (validateInput())
            signUpUser();
    }

    @OnClick(R.id.ivSignupProfilePic)
    void onProfilePictureImageViewClick(){
        openImagePicker();
    }

    private void setupProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.signingUpDialogMessage));
        progressDialog.setCancelable(false);
    }

    private void showProgressDialog(){
        progressDialog.show();
    }

    private void dismissProgressDialog(){
        progressDialog.dismiss();
    }

    /*
      Action bar
     */
    private void setupActionBar(){
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        // The custom view must be set before setActionBarTitle runs, because that method finds the
        // title TextView inside it.
        actionBar.setCustomView(R.layout.actionbar_title_text);
        setActionBarTitle(getString(R.string.signUp));
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_background));
    }
    private void setActionBarTitle(String actionBarTitle){
        View customNav = getSupportActionBar().getCustomView();
        TextView tv = (TextView)customNav.findViewById(R.id.actionbar_title);
        tv.setText(actionBarTitle);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (up) button acts like Back. true is returned for every item, so no item reaches
        // the default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }

    /*
      Sign up
     */
    private boolean validateInput(){
        // Connectivity is checked first, so an offline user gets one toast instead of field-level
        // errors.
        if (!NetworkUtils.isConnected(this)){
            showToast2(getString(R.string.noInternetConnection));
            return false;
        }
        boolean inputValidated =true;
        String firstName = mEtFirstName.getText().toString();
        String lastName = mEtLastName.getText().toString();
        String email = mEtEmail.getText().toString();
        String password = mEtPassword.getText().toString();
        String confirmPassword = mEtConfirmPassword.getText().toString();
        // Empty fields are collected rather than returned at once: each empty one shakes, and a
        // single "all fields required" toast comes at the end.
        if (firstName.isEmpty()){
            mEtFirstName.startAnimation(shakeAnimation);
            inputValidated = false;
        }
        if (lastName.isEmpty()){
            mEtLastName.startAnimation(shakeAnimation);
            inputValidated = false;
        }
        // A malformed email, a short password and a mismatch each return at once with their own
        // toast, ahead of the empty-field toast. Example: with the first name empty and email
        // "ann@", the first name shakes, then this check returns false and shows only the
        // invalid-email toast.
        if (!email.isEmpty()){
            if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()){
                mEtEmail.startAnimation(shakeAnimation);
                showToast2(getString(R.string.invalidEmail));
                return false;
            }
        }else{
            mEtEmail.startAnimation(shakeAnimation);
            inputValidated = false;
        }
        if (!password.isEmpty()){
            // Length is checked before the match, and this case shows a toast without shaking any
            // field. "1234567" (7 chars) stops here even when the confirmation matches.
            if (password.length() < MIN_PASSWORD_LENGTH) {
                showToast2(getString(R.string.passwordMinLenght));
                return false;
            }else{
                if (!password.contentEquals(confirmPassword)){
                    mEtPassword.startAnimation(shakeAnimation);
                    mEtConfirmPassword.startAnimation(shakeAnimation);
                    showToast2(getString(R.string.passwordsDontMatch));
                    return false;
                }
            }
        }else{
            mEtPassword.startAnimation(shakeAnimation);
            mEtConfirmPassword.startAnimation(shakeAnimation);
            inputValidated = false;
        }
        if (!inputValidated){
            showToast2(getString(R.string.allFieldsAreRequired));
            return false;
        }
        return true;
    }

    private void clearInputFields(){
        mEtFirstName.getText().clear();
        mEtLastName.getText().clear();
        mEtEmail.getText().clear();
        mEtPassword.getText().clear();
        mEtConfirmPassword.getText().clear();
    }

    private void signUpUser() {
        Log.info("signUpUser");
        // The dialog is shown before the first async call and stays up until onSignupComplete or
        // handleSignupError dismisses it.
        showProgressDialog();
        String email = mEtEmail.getText().toString();
        String firstName = mEtFirstName.getText().toString();
        String lastName = mEtLastName.getText().toString();
        String password = mEtPassword.getText().toString();

        String accountType = null;

        // accountType comes from isFullVersion or isLiteVersion; if neither holds, it stays null
        // and is stored that way.
        if (isFullVersion())
            accountType = "paid";
        else if (isLiteVersion())
            accountType = "free";

        // Arguments are positional. The display name joins first and last name with one space, so
        // "Ann" and "Lee" give "Ann Lee". ServerValue.TIMESTAMP is a placeholder that the database
        // replaces with its own clock time when the record is written.
        final UserProfile profile = new UserProfile(
                email,          // Email
                firstName,      // First name
                lastName,       // Last name
                String.format("%s %s", firstName, lastName),    // Display name
                null,
                0L,
                0L,
                "email",
                null,
                null,
                getUserCountry(),
                accountType,    // Account type
                ServerValue.TIMESTAMP,
                ServerValue.TIMESTAMP
        );
        createFirebaseUser(profile, password);
    }

    private String getUserCountry(){
        return LocaleHelper.localeName(this);
    }

    /*
      Firebase create user
     */
    private void createFirebaseUser(final UserProfile profile, String password) {
        Log.info("createFirebaseUser");
        // The listener is bound to this activity, so it is removed if the activity stops first. On
        // success the new user is signed in, and the later steps read that user through
        // getCurrentUser.
        firebaseAuth.createUserWithEmailAndPassword(profile.getEmail(), password).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (task.isSuccessful())
                    updateUserProfile(profile);
                else {
                    // Rethrowing the task's exception lets the catch clauses choose a message by
                    // type. An already-registered email and a weak password each get their own
                    // toast; anything else takes the generic error path.
                    try {
                        throw task.getException();
                    }catch (FirebaseAuthUserCollisionException e){
                        Log.error(e, "Email taken");
                        showToast2(getString(R.string.emailAlreadyRegistered));
                        dismissProgressDialog();
                    }catch (FirebaseAuthWeakPasswordException e){
                        Log.error(e, "Weak password");
                        showToast2(getString(R.string.passwordMinLenght));
                        dismissProgressDialog();
                    }catch (Exception e){
                        // false is passed because account creation itself failed, so this attempt
                        // made no account to delete.
                        handleSignupError(task.getException(), "Error creating User", false);
                    }
                }
            }
        });
    }

    private void updateUserProfile(final UserProfile profile){
        Log.info("updateUserInfo");
        // Only the display name is set on the auth account; the rest of the profile goes to the
        // database in the next step.
        getCurrentUser().updateProfile(new UserProfileChangeRequest.Builder()
                .setDisplayName(profile.getDisplayName())
                .build()).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()){
                    addUserDataToDatabase(profile);
                }else{
                    // From here on the auth account exists, so failures pass true to delete it and
                    // the email is not left registered to a half-built account.
                    handleSignupError(task.getException(), "Error updating user info", true);
                }
            }
        });

    }

    private void addUserDataToDatabase(UserProfile profile){
        Log.info("addUserDataInDatabase");
        // The record path is users/<uid>. setValue replaces whatever is at that node with the
        // whole profile.
        DatabaseReference userReference = FirebaseDatabase.getInstance()
                .getReference(USERS_DATABASE_PATH)
                .child(getCurrentUserId());
        userReference.setValue(profile).addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful())
                    uploadProfilePicture();
                else
                    handleSignupError(task.getException(), "Error adding user data", true);
            }
        });
    }

    private void sendVerificationEmail(){
        getCurrentUser().sendEmailVerification().addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful())
                    Log.info("Verification email sent");
                else
                    Log.error(task.getException(), "Error sending verification email");
                // Sign-up finishes whether or not the email was sent; a send failure is only
                // logged.
                onSignupComplete();
            }
        });
    }

    /**
     * Needs a signed-in user. It is called only from steps that run after
     * createUserWithEmailAndPassword has succeeded.
     */
    private String getCurrentUserId(){
        FirebaseUser currentUser = getCurrentUser();
        return currentUser.getUid();
    }

    private FirebaseUser getCurrentUser(){
        return firebaseAuth.getCurrentUser();
    }

    /**
     * Shared failure path. It logs, shows a generic toast, dismisses the dialog and optionally
     * deletes the current auth account. It then reports a tracking event labelled errorMessage
     * plus ": " plus the exception's message, for example "Error uploading image: " followed by
     * that message.
     */
    private void handleSignupError(Exception error, String errorMessage, boolean deleteUserProfile){
        Log.error(error, errorMessage);
        showToast2(getString(R.string.something_went_wrong_error_message));
        dismissProgressDialog();
        if (deleteUserProfile){
            // Deletion is skipped when no user is signed in, and only a successful delete is
            // logged.
            if (getCurrentUser() != null)
                getCurrentUser().delete().addOnCompleteListener(SignupActivity.this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful())
                            Log.debug("Account deleted");
                    }
                });
        }
        trackEvent("backend error", "signup", errorMessage+": "+error.getMessage());
    }

    private void showToast2(String error){
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
    }

    /**
     * RESULT_OK tells the launching screen the account was created, before this activity closes.
     */
    private void onSignupComplete(){
        Log.info("userSignedUp");
        clearInputFields();
        dismissProgressDialog();
        setResult(RESULT_OK);
        finish();
    }

    /*
      Pick profile picture
     */
    private void openImagePicker(){
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE_REQUEST_CODE);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, cancelled picks and a missing result intent are ignored. Decoding
        // runs off the main thread.
        if (requestCode == PICK_IMAGE_REQUEST_CODE && resultCode == RESULT_OK && data != null)
            new AsyncLoadProfilePicture().execute(data.getData());
    }
    /**
     * doInBackground decodes the picked URI. onPostExecute then crops and displays the picture on
     * the main thread, where the ImageView may be touched.
     */
    private class AsyncLoadProfilePicture extends AsyncTask<Uri, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(Uri... params) {
            return loadBitmapInBackground(params);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            setCroppedProfilePicture(bitmap);
        }

        protected Bitmap loadBitmapInBackground(Uri... params) {
            return loadBitmapFromUri(params[0]);
        }

        protected void setCroppedProfilePicture(Bitmap bitmapFromUri) {
            // The picture could not be loaded
            if (bitmapFromUri == null)
                return;
            // cropToCircle scales and squares first, so the result is at most 360x360 with
            // transparent corners.
            Bitmap croppedBitmap = cropToCircle(bitmapFromUri);
            // This is the bitmap that uploadProfilePicture later checks and compresses.
            profileBitmap = Bitmap.createBitmap(croppedBitmap);
            mIvProfilePic.setImageBitmap(croppedBitmap);
        }

    }

    /*
      Upload profile picture to firebase
     */
    // 1. Compress profile picture
    private void uploadProfilePicture(){
        Log.info("uploadBitmapToFirebaseStorage");
        // Without a picture the upload steps are skipped and the chain goes straight to the
        // verification email.
        if (profileBitmap == null){
            Log.debug("Profice pic is null");
            sendVerificationEmail();
        }else
            new AsyncCompressProfilePicture().execute();
    }
    /**
     * PNG compression runs in the background. The bytes come back on the main thread, where they
     * start the upload.
     */
    private class AsyncCompressProfilePicture extends AsyncTask<Void, Integer, byte[]>{
        @Override
        protected byte[] doInBackground(Void... params) {
            return compressProfilePicture(params);
        }

        @Override
        protected void onPostExecute(byte[] result) {
            onProfilePictureCompressed(result);
        }

        protected byte[] compressProfilePicture(Void... params) {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // PNG is lossless and keeps the transparent corners made by cropToCircle. The quality
            // value 100 has no effect for PNG.
            profileBitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
            return byteArrayOutputStream.toByteArray();
        }

        protected void onProfilePictureCompressed(byte[] result) {
            super.onPostExecute(result);
            uploadImageToStorage(result);
        }
    }
    // 2. Upload profile picture
    private UploadTask uploadImageToStorage(byte[] imageData){
        Log.info("uploadImageToFirebaseStorage");
        StorageReference storageReference = FirebaseStorage.getInstance().getReference();
        String fileKey = getCurrentUserId();
        // The file is stored at users/<uid>/profilePicture.png, so a later upload for the same
        // user replaces it.
        UploadTask uploadTask = storageReference.child(USERS_STORAGE_PATH).child(fileKey).child("profilePicture.png").putBytes(imageData);
        uploadTask.addOnCompleteListener(this, new OnCompleteListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<UploadTask.TaskSnapshot> task) {
                if (task.isSuccessful()) {
                    // The download URL from the finished snapshot is what saveProfilePictureUrl
                    // stores in the user record.
                    String downloadUrl = task.getResult().getDownloadUrl().toString();
                    Log.debug("Image upload complete: %s", downloadUrl);
                    saveProfilePictureUrl(downloadUrl);
                }else{
                    handleSignupError(task.getException(), "Error uploading image", true);
                }
            }
        }).addOnPausedListener(this, new OnPausedListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onPaused(UploadTask.TaskSnapshot taskSnapshot) {
                Log.debug("Uploading image paused");
            }
        }).addOnProgressListener(this, new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                // The product and division are done in long integer arithmetic before the cast, so
                // the logged percent is truncated: 150 of 400 bytes logs 37.
                Log.debug("Upload is %.0f percent done", (double) (100 * taskSnapshot.getBytesTransferred()/taskSnapshot.getTotalByteCount()));
            }
        });
        return uploadTask;
    }

    /*
      Save profile picture download url
     */
    private void saveProfilePictureUrl(String url){
        DatabaseReference usersReference = FirebaseDatabase.getInstance().getReference(USERS_DATABASE_PATH);
        String currentUserId = getCurrentUserId();
        // updateChildren writes only these two keys and leaves the rest of the profile written
        // earlier unchanged. updatedAt receives the server's time.
        Map<String, Object> updateUrlMap = new HashMap<>();
        updateUrlMap.put("profilePictureUrl", url);
        updateUrlMap.put("updatedAt", ServerValue.TIMESTAMP);
        usersReference.child(currentUserId).updateChildren(updateUrlMap).addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    Log.info("Updated profile picture url");
                    sendVerificationEmail();
                }else{
                    handleSignupError(task.getException(), "Error updating profile picture url", true);
                }
            }
        });
    }

    /*
      Helper methods
     */
    private Bitmap loadBitmapFromUri(Uri uri) {
        ParcelFileDescriptor parcelFileDescriptor = null;
        try {
            parcelFileDescriptor = getContentResolver().openFileDescriptor(uri, "r");
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the dimensions, with no pixels, so the sample size can be
            // chosen before the full image is allocated.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
            int smallestSide = Math.min(options.outHeight, options.outWidth);
            // Integer division picks the subsample. A 2000x1500 image gives 1500/360 = 4 and
            // decodes to about 500x375. An image under 360 on its short side gives 0, which
            // BitmapFactory treats as 1, so it is decoded at full size.
            int scaleFactor = smallestSide / PROFILE_PICTURE_SIZE;
            options.inJustDecodeBounds = false;
            options.inSampleSize = scaleFactor;

            Bitmap image = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
            parcelFileDescriptor.close();
            return image;
        } catch (IOException e) {
            Log.error(e, "getBitmapFromUri");
            // When the URI cannot be opened, null is returned, and setCroppedProfilePicture
            // ignores it.
            return null;
        }finally {
            if (parcelFileDescriptor != null){
                try {
                    parcelFileDescriptor.close();
                } catch (IOException e) {
                    Log.error(e, "Closing parceFileDescriptor");
                }
            }
        }
    }
    private Bitmap cropToCircle(Bitmap rawBitmap){
        Bitmap scaledBitmap = scaleBitmap(rawBitmap, PROFILE_PICTURE_SIZE);
        Bitmap output = Bitmap.createBitmap(scaledBitmap.getWidth(), scaledBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = Color.RED;
        final Paint paint = new Paint();
        // The circle fills the top-left square of side diameter. The input is already square from
        // scaleBitmap, so the circle spans the whole image.
        final int diameter = Math.min(scaledBitmap.getWidth(), scaledBitmap.getHeight());
        final Rect rect = new Rect(0, 0, diameter, diameter);
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        // The canvas is cleared to transparent, then an opaque circle is drawn as a mask. Its red
        // never shows, because SRC_IN keeps the bitmap's pixels only where the circle is and
        // leaves the corners transparent.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawOval(rectF, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(scaledBitmap, rect, rect, paint);

        // The scaled intermediate is recycled once it has been drawn; only output is returned.
        scaledBitmap.recycle();
        return output;
    }
    /**
     * Takes a centred square whose side is the shorter dimension. For 480x360 the side is 360 and
     * the crop starts at x = (480-360)/2 = 60, y = 0. For 200x300 it starts at x = 0, y = 50.
     */
    private Bitmap cropToSquare(Bitmap bitmap){
        int width  = bitmap.getWidth();
        int height = bitmap.getHeight();
        int newWidth = (height > width) ? width : height;
        int newHeight = (height > width)? height - (height - width) : height;
        int cropW = (width - height) / 2;
        cropW = (cropW < 0)? 0: cropW;
        int cropH = (height - width) / 2;
        cropH = (cropH < 0)? 0: cropH;
        return Bitmap.createBitmap(bitmap, cropW, cropH, newWidth, newHeight);
    }
    private Bitmap scaleBitmap(Bitmap bitmap, int wantedSize) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float scaleFactor;
        // Scaling by the shorter side brings it to wantedSize: 500x375 gives 360/375 = 0.96, which
        // is about 480x360.
        if (width < height) {
            scaleFactor = (float) wantedSize / (float) width;
        }else{
            scaleFactor = (float) wantedSize / (float) height;
        }
        // Factors above 1 are clamped, so a small image is never enlarged. A 200x300 image keeps
        // its size and is then squared to 200x200.
        if (scaleFactor > 1)
            scaleFactor = (float)1;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleFactor, scaleFactor);
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        Bitmap squaredImage = cropToSquare(resizedBitmap);
        return squaredImage;
    }

}
