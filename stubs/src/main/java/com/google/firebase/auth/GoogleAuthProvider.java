/*
 * Stand-in for Firebase Auth's GoogleAuthProvider. The ID token is a JWT (header.payload.signature,
 * base64url): its payload's "sub" is the Google account, the same sub signs in the same Firebase
 * account, and "email", "name" and "picture" fill a new account's profile. Google's signature is not
 * checked, since Google's sign-in service is not rebuilt. The access token is not used.
 */
package com.google.firebase.auth;

import android.net.Uri;

import org.json.JSONObject;

public class GoogleAuthProvider {

    public static AuthCredential getCredential(String idToken, String accessToken) {
        try {
            JSONObject payload = FirebaseAuth.jwtPayload(idToken);
            String picture = payload.optString("picture", null);
            return new AuthCredential("google.com", payload.getString("sub"),
                    payload.optString("email", null), payload.optString("name", null),
                    picture == null ? null : Uri.parse(picture));
        } catch (Exception e) {
            return new AuthCredential("google.com", null, null, null, null);
        }
    }
}
