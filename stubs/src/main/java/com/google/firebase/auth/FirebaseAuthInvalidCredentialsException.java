/*
 * Stand-in for Firebase Auth's FirebaseAuthInvalidCredentialsException: a malformed e-mail address,
 * a wrong password or a token that can't be read or verified.
 */
package com.google.firebase.auth;

public class FirebaseAuthInvalidCredentialsException extends Exception {

    FirebaseAuthInvalidCredentialsException(String message) {
        super(message);
    }
}
