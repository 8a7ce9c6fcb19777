/*
 * Stand-in for Firebase Auth's FirebaseUser: one account kept in memory by FirebaseAuth. Its
 * providers map each linked provider id ("password", "google.com", "facebook.com") to what
 * identifies the account there (the password, the Google sub, the Facebook token). Each change is
 * made at once; the returned task's listeners run on the main thread.
 */
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds one account's profile and linked providers; each change runs synchronously through
 * FirebaseAuth.complete and checks for collisions against auth's account list. None of these calls
 * asks for a recent sign-in, unlike Firebase, where updateEmail and delete can fail with
 * FirebaseAuthRecentLoginRequiredException.
 */
public class FirebaseUser {

    private final FirebaseAuth auth;
    private final String uid;
    final Map<String, String> providers = new LinkedHashMap<>();
    String email;
    private String displayName;
    private Uri photoUrl;

    FirebaseUser(FirebaseAuth auth, String uid, String email, String displayName, Uri photoUrl) {
        this.auth = auth;
        this.uid = uid;
        this.email = email;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }

    public List<String> getProviders() {
        return new ArrayList<>(providers.keySet());
    }

    public Task<Void> updateEmail(final String email) {
        return FirebaseAuth.complete(() -> {
            FirebaseAuth.checkEmail(email);
            FirebaseUser owner = auth.withEmail(email);
            if (owner != null && owner != this) {
                throw new FirebaseAuthUserCollisionException("The email address is already in use by another account.");
            }
            this.email = email;
            return null;
        });
    }

    public Task<Void> updateProfile(final UserProfileChangeRequest request) {
        return FirebaseAuth.complete(() -> {
            if (request.displayNameSet) displayName = request.displayName;
            if (request.photoUriSet) photoUrl = request.photoUri;
            return null;
        });
    }

    public Task<AuthResult> linkWithCredential(final AuthCredential credential) {
        return FirebaseAuth.complete(() -> {
            FirebaseUser owner = auth.withCredential(credential);
            if (owner != null && owner != this) {
                throw new FirebaseAuthUserCollisionException("This credential is already associated with a different user account.");
            }
            providers.put(credential.provider, credential.identity);
            return new AuthResult() { };
        });
    }

    public Task<Void> sendEmailVerification() {
        return FirebaseAuth.complete(() -> {
            auth.sentEmails.add("VERIFY_EMAIL:" + email);
            return null;
        });
    }

    public Task<Void> delete() {
        return FirebaseAuth.complete(() -> {
            auth.accounts.remove(this);
            if (auth.getCurrentUser() == this) auth.signOut();
            return null;
        });
    }
}
