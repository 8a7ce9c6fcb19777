/*
 * Runs a sign-in screen that offers email and password, Facebook and Google sign-in, sign-up and
 * password reset, and reports success to the hosting activity through SignInListener. Each click
 * first passes a connectivity check. It then calls Firebase Auth directly, hands Google sign-in to
 * the activity, starts a sign-up activity, or begins the Facebook flow. The main Facebook path
 * runs LoginManager, then a Graph "me" request for the email, then Firebase credential sign-in,
 * then a one-shot read of the user's database node that writes a UserProfile only when no email is
 * stored. A second group of methods handles Facebook users held as Parse users: it checks
 * permissions, business-scoped app ids and a cloud function before saving or switching sessions.
 * Email and Facebook successes end in onUserLoggedIn, while failures go through showSignInError or
 * undo the Facebook, Firebase or Parse session.
 */
package com.EvmeBex.WAMLibrary.ui.feature.signin;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import app.EvmeBex.WorldAroundMe.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.EvmeBex.WAMLibrary.ui.base.BaseFragment;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseAuthInvalidUserException;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.parse.DeleteCallback;
import com.parse.FunctionCallback;
import com.parse.LogInCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.LocaleHelper;
import unnamed.Log;
import unnamed.NetworkUtils;
import unnamed.UserProfile;

/**
 * The hosting activity is expected to implement SignInListener; if it does not, onAttach only logs
 * the ClassCastException and listener stays null.
 */
public class LoginFragment extends BaseFragment {

  /**
   * Facebook app ids compared with the app entries of the /me/ids_for_business response; appType
   * decides which of the two is checked.
   */
  private static final String PAID_APP_ID = "YOUR_PAID_FACEBOOK_APP_ID";
  private static final String FREE_APP_ID = "YOUR_FREE_FACEBOOK_APP_ID";

  /**
   * Child of the Realtime Database root under which each user's record is keyed by Firebase uid,
   * as users/<uid>.
   */
  private static final String USERS_NODE = "users";

  /**
   * Set to "paid" or "free" in onCreateView from the package name and null for any other package;
   * it is stored in UserProfile and compared in checkFacebookBusinessManager.
   */
  private String appType;
  private Animation shakeAnimation;
  private ProgressDialog progressDialog;
  private InputMethodManager inputMethodManager;
  private Unbinder unbinder;
  /**
   * The hosting activity cast in onAttach; it receives login success and the request to start
   * Google sign-in.
   */
  private SignInListener listener;

  // Views
  @BindView(R.id.etLoginUsername)
  EditText etUsername;
  @BindView(R.id.etLoginPassword)
  EditText etPassword;
  /**
   * These views and the two edit texts above are assigned by ButterKnife.bind in onCreateView and
   * released by unbinder in onDestroyView, so code touching them must run between those two calls.
   */
  @BindView(R.id.pbLogin)
  ProgressBar progressBar;

  /**
   * The cast uses getActivity(), which at this point already returns the activity passed in.
   */
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    try {
      listener = (SignInListener) getActivity();
    } catch (ClassCastException e) {
      Log.error(e, "onAttach");
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    // Inflate the layout for this fragment
    View view = inflater.inflate(R.layout.login_fragment, container, false);

    // Set up butter knife
    unbinder = ButterKnife.bind(this, view);

    // Services and resources are resolved here rather than in fields because getActivity() and
    // getResources() need the fragment to be attached.
    inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    // Written to the locale field declared in the Firebase section; saveFacebookUserDetails later
    // stores its string form on new Parse users.
    locale = getResources().getConfiguration().locale;
    shakeAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);

    // The dialog is recreated with each view; hide and show check for null, so they do nothing if
    // called before this.
    initProgressDialog();

    // Get the firebase auth instance
    firebaseAuth = FirebaseAuth.getInstance();
    // Get the users table
    usersRef = FirebaseDatabase.getInstance().getReference(USERS_NODE);

    // Register facebook callback
    registerFacebookCallback();

    // The package name picks the value stored later in UserProfile and compared with the app ids.
    // A package matching neither name leaves appType null.
    if (getActivity().getPackageName().contentEquals("app.EvmeBex.WorldAroundMe")) {
      appType = "paid";
    } else if (getActivity().getPackageName().contentEquals("app.EvmeBex.WorldAroundMeLite")) {
      appType = "free";
    }

    return view;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // After unbinding, the bound views are no longer usable, yet async callbacks registered with
    // getActivity() may still arrive while the activity lives.
    unbinder.unbind();
  }

  /**
   * Every result is forwarded to callbackManager so LoginManager can deliver a Facebook login
   * result to the callback registered in registerFacebookCallback. Request code 1 is the sign-up
   * activity started in onSignUpClick, and RESULT_OK from it counts as a login.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    Log.info("onActivityResult");
    callbackManager.onActivityResult(requestCode, resultCode, data);
    if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
      listener.onLoginSuccess();
    }
  }

  /**
   * Shows a short toast and returns false when NetworkUtils reports no connection; every click
   * handler below runs its action only when this returns true.
   */
  private boolean isInternetAvailable() {
    if (!NetworkUtils.isConnected(getActivity())) {
      Toast.makeText(getActivity(), getString(R.string.noInternetConnection), Toast.LENGTH_SHORT)
          .show();
      return false;
    }
    return true;
  }

  /**
   * The dialog is not cancelable, so the user cannot close it during a request; it closes only
   * through hideProgressDialog or a direct dismiss.
   */
  private void initProgressDialog() {
    progressDialog = new ProgressDialog(getActivity());
    progressDialog.setMessage(getString(R.string.loggingInDialogMessage));
    progressDialog.setCancelable(false);
  }

  /**
   * The null and isShowing guards let this be called repeatedly or from several callbacks without
   * error.
   */
  public void hideProgressDialog() {
    if (progressDialog != null && progressDialog.isShowing()) {
      progressDialog.dismiss();
    }
  }

  public void showProgressDialog() {
    if (progressDialog != null && !progressDialog.isShowing()) {
      progressDialog.show();
    }
  }

  /**
   * The event is tracked after signInWithEmail returns, even when that call only shakes an empty
   * field and sends no request.
   */
  @OnClick(R.id.btnLoginLogin)
  void onLoginButtonClick() {
    if (isInternetAvailable()) {
      signInWithEmail();
      trackEvent("login click", "login", "");
    }
  }

  /**
   * Any Facebook result comes back later through onActivityResult, not from this call.
   */
  @OnClick(R.id.signInButton)
  void onFacebookLoginButtonClick() {
    if (isInternetAvailable()) {
      loginWithFacebook();
      trackEvent("login click", "facebook", "");
    }
  }

  /**
   * Google sign-in itself runs in the activity; this fragment only checks Play Services and asks
   * the listener.
   */
  @OnClick(R.id.googleSignInButton)
  void onGoogleLoginButtonClick() {
    if (isInternetAvailable()) {
      signInWithGoogle();
      trackEvent("login click", "google plus", "");
    }
  }

  @OnClick(R.id.btnLoginRegister)
  void onSignUpClick() {
    if (isInternetAvailable()) {
      // Request code 1 is the value onActivityResult checks to treat a successful sign-up as a
      // login.
      startActivityForResult(new Intent(getActivity(), SignupActivity.class), 1);
      trackEvent("login click", "sign up", "");
    }
  }

  @OnClick(R.id.btnLoginForgotPassword)
  void onForgotPasswordClick() {
    if (isInternetAvailable()) {
      showForgotPasswordDialog();
      trackEvent("login click", "forgot password", "");
    }
  }

  /**
   * Only when Play Services report SUCCESS is the listener asked to start sign-in. Otherwise the
   * platform error dialog for that status is shown with request code 9, and the numeric status is
   * tracked as the event label.
   */
  private void signInWithGoogle() {

    // Check for Google Play Services
    int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getActivity());
    if (result == ConnectionResult.SUCCESS) {
      listener.onGoogleSignInRequested();
      // Shown directly and left up; nothing in this class dismisses it on the Google path, so it
      // stays until hideProgressDialog or dismiss is called.
      progressDialog.show();
    } else {
      Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog(getActivity(), result, 9);
      dialog.show();
      trackEvent("Google Play Services", "Google Plus Sign On", String.valueOf(result));
    }
  }

  /**
   * Builds a dialog with one email field that closes only after a valid address has been
   * submitted.
   */
  private void showForgotPasswordDialog() {

    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    LayoutInflater inflater = getActivity().getLayoutInflater();
    View view = inflater.inflate(R.layout.forgot_password_dialog, null);
    final EditText emailInput = (EditText) view.findViewById(R.id.forgotPasswordDialogEditText);

    // Set dialog message
    builder.setTitle(getString(R.string.forgotPassword)).setView(view)

        // Set positive button
        .setPositiveButton(getString(R.string.addPlaceButtonSubmit), null);
    // The positive button was given a null listener and is wired only after show(), because
    // getButton returns the button only once the dialog is shown. Replacing its listener this way
    // stops the automatic dismiss on click.
    final AlertDialog dialog = builder.show();
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {

            // Get the email address
            String email = emailInput.getText().toString();

            if (!email.isEmpty()) {
              // Validate the email address
              if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                sendPasswordResetEmail(email);
                dialog.dismiss();
              } else {
                emailInput.startAnimation(shakeAnimation);
                Toast.makeText(getActivity(), getString(R.string.invalidEmail), Toast.LENGTH_LONG)
                    .show();
              }
            } else {
              emailInput.startAnimation(shakeAnimation);
            }
          }
        });
  }

  /**
   * Hides the keyboard, then asks Firebase to send a reset email. Success shows a long
   * confirmation toast.
   */
  private void sendPasswordResetEmail(String email) {

    // Hide keyboard
    inputMethodManager
        .hideSoftInputFromWindow(etUsername.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

    // Send password reset email
    firebaseAuth.sendPasswordResetEmail(email).addOnCompleteListener(getActivity(),
        new OnCompleteListener<Void>() {
          @Override
          public void onComplete(@NonNull Task<Void> task) {
            if (task.isSuccessful()) {
              showToast(getString(R.string.forgotPasswordEmailSentConfirmation), Toast.LENGTH_LONG);
            } else {
              try {
                // Rethrowing the task's exception lets the catch clauses pick the handling by
                // exception type.
                throw task.getException();
              } catch (FirebaseAuthInvalidUserException e) {
                // An address with no account is only logged, and the user gets no message.
                Log.error(e, "User does not exist");
              } catch (Exception e) {
                // Any other failure gets the generic error toast and a tracked event.
                showSignInError(task.getException(), "Error sending password reset email", false);
              }
            }
          }
        });
  }

  /**
   * Validation checks only for empty fields, and the email field shakes first when both are empty.
   * Otherwise the spinner is shown and Firebase email/password sign-in runs.
   */
  private void signInWithEmail() {

    // Hide keyboard
    inputMethodManager
        .hideSoftInputFromWindow(etUsername.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

    // Get the email and password
    final String email = etUsername.getText().toString();
    final String password = etPassword.getText().toString();

    // Validate the input
    if (email.isEmpty()) {
      etUsername.startAnimation(shakeAnimation);
    } else if (password.isEmpty()) {
      etPassword.startAnimation(shakeAnimation);
    } else {

      // Show spinner
      showProgressDialog();

      // Try and sign in
      firebaseAuth.signInWithEmailAndPassword(email, password)
          .addOnCompleteListener(getActivity(), new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
              // Hidden before branching so the spinner closes on both success and failure.
              hideProgressDialog();
              if (task.isSuccessful()) {
                onUserLoggedIn();
              } else {
                try {
                  throw task.getException();
                } catch (FirebaseAuthInvalidCredentialsException e) {
                  // Wrong credentials show their specific localized message, because the flag is
                  // true; all other errors fall back to the generic message.
                  showSignInError(e, getString(R.string.invalid_email_password), true);
                } catch (Exception e) {
                  showSignInError(e, "Error signing in email password", false);
                }
              }
            }
          });
    }
  }

  /**
   * Returns whatever LocaleHelper.localeName gives for this context; the value is passed into the
   * UserProfile built in onFacebookProfileReady.
   */
  private String getDeviceId() {
    return LocaleHelper.localeName(getContext());
  }

  /**
   * Logs, hides the spinner, shows either the given message or the generic one depending on the
   * flag, and always tracks "message: exception message". For example, a failed Facebook
   * credential sign-in is tracked as "Error signing in with facebook: " followed by the exception
   * text. Callers always pass an exception, because its getMessage is read here.
   */
  private void showSignInError(Exception e, String message, boolean showMessager) {
    Log.error(e, message);
    hideProgressDialog();
    if (showMessager) {
      showErrorToast(message);
    } else {
      showErrorToast(getString(R.string.something_went_wrong_error_message));
    }
    trackEvent("backend error", "login", message + ": " + e.getMessage());
  }

  private void showErrorToast(String message) {
    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
  }

  /**
   * The 0..1 range matches Toast.LENGTH_SHORT (0) and Toast.LENGTH_LONG (1).
   */
  private void showToast(String message, @IntRange(from = 0, to = 1) int duration) {
    Toast.makeText(getActivity(), message, duration).show();
  }

  /**
   * Shared last step of the email, Firebase Facebook and Parse Facebook paths. It touches the edit
   * texts, so the view must still be bound when it runs.
   */
  private void onUserLoggedIn() {
    Log.info("userLoggedIn");
    // Hide the spinner
    hideProgressDialog();
    // Clear the edit texts
    etUsername.getText().clear();
    etPassword.getText().clear();
    // Notify listener that user signed in
    listener.onLoginSuccess();
  }

  // ****************************************************************************
  // ************************** Start Facebook Stuff ****************************
  // ****************************************************************************
  SaveCallback facebookSaveCallback = new SaveCallback() {
    // Completion of the save in saveFacebookUserDetails. The spinner and dialog are hidden in both
    // cases.
    @Override
    public void done(ParseException e) {

      // Hide progress bar
      progressBar.setVisibility(View.INVISIBLE);
      // Hide the dialog
      progressDialog.dismiss();

      if (e == null) {
        // All is okay, let the listener know that user is logged in
        onUserLoggedIn();
      } else {
        // On failure the session is rolled back: the current Parse user is deleted, the Facebook
        // token is cleared and Parse is logged out. The Parse error is then shown with "parse"
        // rewritten.
        Log.error(e, "facebookSaveCallback");
        // Something went wrong, undo everything
        ParseUser.getCurrentUser().deleteInBackground();
        logoutFromFacebook();
        ParseUser.logOut();
        // Notify the user
        Toast.makeText(getActivity(), replaceParseWithWam(e.getLocalizedMessage()),
            Toast.LENGTH_SHORT).show();
        trackEvent("backend error", "login", "Error saving fb user details " + e.getMessage());

        // Code 202 is ParseException.USERNAME_TAKEN. Here it means the Facebook email is already a
        // username, so a second, specific toast follows the generic one.
        if (e.getCode() == 202) {
          //Log duplicate username try
          Toast.makeText(getActivity(), getString(R.string.emailAlreadyRegisteredFacebook),
              Toast.LENGTH_LONG).show();
          trackEvent("backend error", "login",
              "Tried Facebook login. Email already registered. Login using email/google+."
                  + e.getMessage());
        }
      }
    }
  };

  // ****************************************************************************
  // ************************** Start Firebase Stuff ****************************
  // ****************************************************************************
  private String facebookEmail, gender;
  /**
   * firebaseAuth and usersRef are set in onCreateView. facebookEmail and gender are filled by the
   * Graph callbacks, so methods reading them must run after a Graph request completes.
   */
  private FirebaseAuth firebaseAuth;
  private Locale locale;
  /**
   * Created in registerFacebookCallback and fed every activity result in onActivityResult.
   */
  private CallbackManager callbackManager;
  private DatabaseReference usersRef;

  /**
   * Success starts the Graph profile fetch with the new token. Cancel and error only log, so the
   * dialog shown by loginWithFacebook stays as it is.
   */
  private void registerFacebookCallback() {
    // Register the Facebook login callback
    callbackManager = CallbackManager.Factory.create();
    LoginManager.getInstance()
        .registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
          @Override
          public void onSuccess(LoginResult loginResult) {
            Log.debug("facebook:onSuccess: %s", loginResult);
            fetchFacebookProfile(loginResult.getAccessToken());
          }

          @Override
          public void onCancel() {
            Log.debug("facebook:onCancel");
          }

          @Override
          public void onError(FacebookException error) {
            Log.error(error, "facebook:onError");
          }
        });
  }

  /**
   * Asks Graph for email and name and reads the email from the response JSON. A missing email key
   * makes getString throw JSONException, which reaches the catch and the generic error. A present
   * email continues to Firebase credential sign-in.
   */
  private void fetchFacebookProfile(final AccessToken accessToken) {
    GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
      @Override
      public void onCompleted(JSONObject object, GraphResponse response) {
        Log.debug("GraphRequest onCompleted");
        try {
          facebookEmail = response.getJSONObject().getString("email");
          if (facebookEmail == null) {
            Log.error("Facebook email is null");
            disconnectFromFacebook(accessToken);
          } else {
            handleFacebookAccessToken(accessToken);
          }
        } catch (Exception e) {
          showSignInError(e, "Error getting email from facebook graph request", false);
        }
      }
    });
    // The "fields" parameter limits the Graph response to the listed fields.
    Bundle params = new Bundle();
    params.putString("fields", "email,name");
    request.setParameters(params);
    request.executeAsync();
  }

  /**
   * Exchanges the Facebook token for a Firebase credential. On success the profile is built and
   * checked against the database. Both failure branches log out of Facebook, so the next attempt
   * starts with no Facebook session.
   */
  private void handleFacebookAccessToken(AccessToken token) {
    Log.debug("handleFacebookAccessToken: %s", token);
    AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());
    firebaseAuth.signInWithCredential(credential)
        .addOnCompleteListener(getActivity(), new OnCompleteListener<AuthResult>() {
          @Override
          public void onComplete(@NonNull Task<AuthResult> task) {
            Log.debug("signInWithCredential:onComplete: %b", task.isSuccessful());
            if (task.isSuccessful()) {
              onFacebookProfileReady();
            } else {
              try {
                throw task.getException();
              } catch (FirebaseAuthUserCollisionException e) {
                // A collision means the email already belongs to an account under another
                // provider, so the specific message is shown instead of the generic one.
                showSignInError(e, getString(R.string.emailAlreadyRegisteredFacebook), true);
                logoutFromFacebook();
              } catch (Exception e) {
                showSignInError(e, "Error signing in with facebook", false);
                logoutFromFacebook();
              }
            }
          }
        });
  }

  /**
   * Reads the Facebook SDK's current Profile and builds the record to store. The two
   * ServerValue.TIMESTAMP entries are replaced by the Realtime Database with the server's time
   * when written.
   */
  private void onFacebookProfileReady() {
    Profile profile = Profile.getCurrentProfile();
    Log.debug("Facebook Login info");
    Log.debug("Id: %s", profile.getId());
    Log.debug("First name: %s", profile.getFirstName());
    Log.debug("Last name: %s", profile.getLastName());
    Log.debug("Name: %s", profile.getName());
    Log.debug("Profile: %s", profile.getLinkUri().toString());
    Log.debug("Picture %s", profile.getProfilePictureUri(360, 360).toString());

    UserProfile userProfile = new UserProfile(facebookEmail, profile.getFirstName(),
        profile.getLastName(), profile.getName(), null, 0L, 0L,
        "facebook", null, facebookEmail, getDeviceId(), appType,
        ServerValue.TIMESTAMP, ServerValue.TIMESTAMP);

    checkUserExistsInDb(userProfile);
  }

  /**
   * Does nothing if Firebase has no current user. Otherwise it reads users/<uid> once, for example
   * users/abc for uid "abc". An existing email child means the record is already there and is left
   * untouched; without one, the new profile is written.
   */
  private void checkUserExistsInDb(final UserProfile userProfile) {
    FirebaseUser user = firebaseAuth.getCurrentUser();
    if (user != null) {
      final String userId = user.getUid();
      usersRef.child(userId).getRef().addListenerForSingleValueEvent(new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
          if (dataSnapshot.hasChild("email")) {
            Log.debug("onDataChange: Has email, just update");
            onUserDataExists();
          } else {
            Log.debug("onDataChange: No email, add user data");
            saveUserToDb(userProfile, userId);
          }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
          // A failed read rolls back both sessions, Firebase and Facebook, so the user is not left
          // half signed in.
          showSignInError(databaseError.toException(), "Error checking if user data exists", false);
          firebaseAuth.signOut();
          logoutFromFacebook();
        }
      });
    }
  }

  /**
   * setValue replaces the whole users/<uid> node with the profile. Login completes only after the
   * write succeeds; a failure signs out of Firebase and Facebook.
   */
  private void saveUserToDb(UserProfile userProfile, String userId) {
    usersRef.child(userId).setValue(userProfile)
        .addOnCompleteListener(getActivity(), new OnCompleteListener<Void>() {

          @Override
          public void onComplete(@NonNull Task<Void> task) {
            if (task.isSuccessful()) {
              Log.debug("User added");
              onUserLoggedIn();
            } else {
              showSignInError(task.getException(), "User adding failed", false);
              firebaseAuth.signOut();
              logoutFromFacebook();
            }
          }
        });
  }

  /**
   * Existing users need no write, so this goes straight to the shared login step.
   */
  private void onUserDataExists() {
    onUserLoggedIn();
  }

  /**
   * Requests the email and public_profile read permissions. The result returns through
   * onActivityResult to callbackManager and then to the registered callback, while the dialog
   * shown here covers the wait.
   */
  private void loginWithFacebook() {

    Log.debug("onFacebookLoginButtonClicked");

    // Log user in
    LoginManager.getInstance()
        .logInWithReadPermissions(this, Arrays.asList("email", "public_profile"));
    showProgressDialog();
  }

  /**
   * Sends GET /me/ids_for_business with the current token and scans the data array for an entry
   * whose app.id equals the id for the current appType. For example, with appType "free" and data
   * [{"app":{"id":FREE_APP_ID}}], result becomes true. A JSON error leaves result false.
   */
  private void checkFacebookBusinessManager() {
    GraphRequest request =
        new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/ids_for_business", null,
            HttpMethod.GET, new GraphRequest.Callback() {
          public void onCompleted(GraphResponse response) {
            Log.debug("Ids for business onCompleted");

            JSONObject responseJsonObject = response.getJSONObject();
            Log.debug(responseJsonObject.toString());
            boolean result = false;

            try {
              JSONArray data = responseJsonObject.getJSONArray("data");
              for (int i = 0; i < data.length(); i++) {
                JSONObject dataJsonObject = data.getJSONObject(i);
                JSONObject appJsonObject = dataJsonObject.getJSONObject("app");
                String id = appJsonObject.optString("id");
                if (appType.contentEquals("paid")) {
                  if (id.contentEquals(PAID_APP_ID)) {
                    result = true;
                  }
                }
                if (appType.contentEquals("free")) {
                  if (id.contentEquals(FREE_APP_ID)) {
                    result = true;
                  }
                }
              }
            } catch (JSONException e) {
              e.printStackTrace();
            }
            // No match leads to a plain Parse save; a match means the email may already have a
            // Parse account, so the cloud function is asked.
            if (!result) {
              Log.debug("User does not exist on facebook business manager");
              saveFacebookUserDetails();
            } else {
              Log.debug("User exists on facebook business manager");
              checkFacebookUserInParse(facebookEmail);
            }
          }
        });
    request.executeAsync();
  }

  /**
   * Calls the checkIfFacebookUserExists cloud function with {"email": facebookEmail} and treats
   * the result as a map.
   */
  private void checkFacebookUserInParse(String facebookEmail) {
    Log.info("checkIfFacebookUserExistsInDb: %s", facebookEmail);

    HashMap<String, String> map = new HashMap<>();
    map.put("email", facebookEmail);
    ParseCloud.callFunctionInBackground("checkIfFacebookUserExists", map, new FunctionCallback<Object>() {
      @Override
      public void done(Object result, ParseException e) {

        HashMap<String, Object> resultHashMap = (HashMap<String, Object>) result;
        Log.debug("done");

        if (resultHashMap != null) {
          Log.debug("Response: \n %s \n %s", resultHashMap.toString(), resultHashMap.get("newUser"));
        }

        if (e == null) {

          // The value is compared through its string form, so a Boolean false and the string
          // "false" both select the existing-user branch.
          if (resultHashMap.get("newUser").toString().contentEquals("false")) {

            // Get user session id
            final String facebookSessionToken = resultHashMap.get("sessionToken").toString();

            // Delete the newly created parse user
            ParseUser.getCurrentUser().deleteInBackground(new DeleteCallback() {
              @Override
              public void done(ParseException e) {
                Log.debug("delete temp user");
                if (e == null) {
                  ParseUser.logOut();
                  // Become the facebook user
                  upgradeFacebookUser(facebookSessionToken);
                } else {
                  progressDialog.dismiss();
                  progressBar.setVisibility(View.INVISIBLE);
                  trackEvent("backend error", "login",
                      "Deleting facebook user on pro: " + ParseUser.getCurrentUser().getUsername()
                          + " - " + e.getMessage());
                }
              }
            });
          } else {
            // newUser = true
            progressDialog.dismiss();
            progressBar.setVisibility(View.INVISIBLE);
            trackEvent("backend error", "login",
                "User on BM not on Parse: " + ParseUser.getCurrentUser().getUsername());
          }
        } else {
          progressDialog.dismiss();
          progressBar.setVisibility(View.INVISIBLE);
          trackEvent("backend error", "login", "checkIfFbUserExistsFunctionCall" + e.getMessage());
        }
      }
    });
  }

  /**
   * ParseUser.becomeInBackground makes the session token's owner the current Parse user. Login
   * completes only if that user is linked to Facebook; otherwise the outcome is only tracked.
   */
  private void upgradeFacebookUser(String facebookSessionToken) {
    ParseUser.becomeInBackground(facebookSessionToken, new LogInCallback() {
      @Override
      public void done(ParseUser user, ParseException e) {
        Log.debug("Become: done");
        if (ParseFacebookUtils.isLinked(user)) {
          Log.debug("ParseFB linked");

          onUserLoggedIn();

          trackEvent("facebooklogin", "upgrade", "");

        } else {
          trackEvent("backend error", "login", "Error in facebook upgrade become - " + e.getMessage());
        }
      }
    });
  }

  /**
   * Reads the permissions granted to the current Facebook token. With email granted, the email is
   * fetched. Without it, the Parse user is cleaned up, the spinner is hidden and a toast explains
   * that email is required.
   */
  private void checkFacebookPermissionsGranted(boolean checkBusinessManager) {
    // If user authorized email permissions, then fetch the email
    Log.info("checkIfFacebookPermissionsGranted");
    Set<String> permissions = AccessToken.getCurrentAccessToken().getPermissions();
    if (permissions.contains("email")) {
      Log.info("has email permission");
      // Perform a New Me Request to get the user's email address
      fetchFacebookEmail(AccessToken.getCurrentAccessToken(), checkBusinessManager);
    } else {
      // If email permissions was NOT granted, notify user and log them out
      cleanupFailedFacebookLogin();
      progressBar.setVisibility(View.INVISIBLE);
      hideProgressDialog();
      Toast.makeText(getActivity(), "Email is required for facebook login", Toast.LENGTH_SHORT)
          .show();
    }
  }

  /**
   * The flag chooses between checking business-scoped app ids first and saving the Parse user
   * right away.
   */
  private void onFacebookEmailResolved(boolean checkBusinessManager) {
    Log.info("facebookNewMeRequest");
    if (checkBusinessManager) {
      checkFacebookBusinessManager();
    } else {
      // Email address has been resolved correctly.
      saveFacebookUserDetails();
    }
  }

  /**
   * Asks Graph for email, name and gender and reads them from the parsed object. getString throws
   * for a missing email or gender key, and that exception is only logged, so the flow stops there
   * with the dialog still shown.
   */
  private void fetchFacebookEmail(final AccessToken accessToken, final boolean checkBusinessManager) {
    Log.info("getFacebookUserEmail");
    GraphRequest request =
        GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
          @Override
          public void onCompleted(JSONObject object, GraphResponse response) {
            Log.debug("GraphRequest onCompleted");
            Log.debug(response.toString());
            Log.debug(object.toString());
            try {
              facebookEmail = object.getString("email");
              gender = object.getString("gender");
              if (facebookEmail == null) {
                Log.error("Facebook email is null");
                disconnectFromFacebook(accessToken);
              } else {
                onFacebookEmailResolved(checkBusinessManager);
              }
            } catch (Exception e) {
              Log.error(e, "Error getting email from facebook graph request");
            }
          }
        });
    Bundle params = new Bundle();
    params.putString("fields", "email,name,gender");
    request.setParameters(params);
    request.executeAsync();
  }

  /**
   * Sending DELETE to /me/permissions/ revokes the permissions granted to this app. The local
   * logout runs in the callback whatever the response is. A null token means no session, so there
   * is nothing to revoke.
   */
  private void disconnectFromFacebook(final AccessToken accessToken) {
    Log.info("disconnectFromFacebook");
    if (accessToken == null) {
      Log.debug("already logged out");
    } else {
      new GraphRequest(accessToken, "/me/permissions/", null, HttpMethod.DELETE,
          new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse graphResponse) {
              logoutFromFacebook();
            }
          }).executeAsync();
    }
  }

  /**
   * logoutFromFacebook as a result of an error in the log in process
   */
  private void logoutFromFacebook() {
    // LoginManager.logOut clears the locally stored access token and profile; unlike
    // disconnectFromFacebook, it does not revoke permissions.
    Log.info("logoutFromFacebook");
    LoginManager.getInstance().logOut();
  }

  /**
   * The Parse user is deleted only if isNew, meaning it was created in this session. Then Facebook
   * permissions are revoked and Parse is logged out. The user reference is taken before logOut, so
   * the delete targets the right object.
   */
  private void cleanupFailedFacebookLogin() {
    // Destroy the parse user
    ParseUser user = ParseUser.getCurrentUser();
    if (user.isNew()) user.deleteInBackground();
    // Log the user out of facebook
    disconnectFromFacebook(AccessToken.getCurrentAccessToken());
    // Log the user out of parse
    ParseUser.logOut();
  }

  /**
   * Fills the current Parse user from the Facebook profile and saves it, with facebookSaveCallback
   * handling the result.
   */
  private void saveFacebookUserDetails() {
    Log.info("onFacebookUserLoggedIn");

    // Get current parse user and profile
    ParseUser parseUser = ParseUser.getCurrentUser();
    Profile profile = Profile.getCurrentProfile();

    // Get user first and last name
    String firstName = profile.getFirstName();
    String lastName = profile.getLastName();

    // Check if user is new, if so one-time setup
    if (parseUser.isNew() || parseUser.getEmail() == null) {
      Log.debug("Current User is New");
      // Set the user's primary login, no. added place, etc...
      parseUser.setUsername(facebookEmail);
      parseUser.setEmail(facebookEmail);
      parseUser.put("primaryLogin", "facebook");
      parseUser.put("numPlacesAdded", 0);
      parseUser.put("numPlacesApproved", 0);
      parseUser.put("numReviews", 0);
      parseUser.put("numReviewsApproved", 0);
      parseUser.put("locale", locale.toString());
      parseUser.put("isGoogleLogin", false);
    }
    parseUser.put("facebookEmail", facebookEmail);
    parseUser.put("gender", gender);
    parseUser.put("firstName", firstName);
    parseUser.put("lastName", lastName);
    // The same package check as in onCreateView; for any other package the appType key is left as
    // it was.
    if (getActivity().getPackageName().contentEquals("app.EvmeBex.WorldAroundMe")) {
      parseUser.put("appType", "paid");
    } else if (getActivity().getPackageName().contentEquals("app.EvmeBex.WorldAroundMeLite")) {
      parseUser.put("appType", "free");
    }
    // Save the user details
    parseUser.saveInBackground(facebookSaveCallback);
  }

  // ****************************************************************************
  // ****************************** Helper methods ******************************
  // ****************************************************************************

  private static String replaceParseWithWam(String message) {
    // Case-sensitive replacement: "Parse error" becomes "WAM error" and "parse" becomes "wam",
    // while "PARSE" stays unchanged.
    return message.replace("parse", "wam").replace("Parse", "WAM");
  }

  /**
   * onLoginSuccess comes from onUserLoggedIn and from a successful sign-up result;
   * onGoogleSignInRequested comes from signInWithGoogle once Play Services are available.
   */
  public interface SignInListener {
    void onLoginSuccess();

    void onGoogleSignInRequested();
  }
}
