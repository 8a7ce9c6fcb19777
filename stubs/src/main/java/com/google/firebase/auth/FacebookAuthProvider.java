/*
 * Stand-in for Firebase Auth's FacebookAuthProvider. The Facebook service is not rebuilt: the
 * access token string itself is the identity, so the same token always signs in the same account.
 */
package com.google.firebase.auth;

public class FacebookAuthProvider {

    public static AuthCredential getCredential(String accessToken) {
        return new AuthCredential("facebook.com", accessToken, null, null, null);
    }
}
