/*
 * Stand-in for Firebase Auth's AuthCredential: a provider id ("google.com", "facebook.com") and
 * the identity that the provider's token names, plus the profile the token carries. The identity
 * is null when the token could not be read; signing in or linking with it then fails.
 */
package com.google.firebase.auth;

import android.net.Uri;

public class AuthCredential {

    final String provider;
    final String identity;
    final String email;
    final String displayName;
    final Uri photoUrl;

    AuthCredential(String provider, String identity, String email, String displayName, Uri photoUrl) {
        this.provider = provider;
        this.identity = identity;
        this.email = email;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
    }
}
