/*
 * Stand-in for Firebase Auth's FirebaseAuthInvalidUserException: no account has the given e-mail
 * address.
 */
package com.google.firebase.auth;

public class FirebaseAuthInvalidUserException extends Exception {

    FirebaseAuthInvalidUserException(String message) {
        super(message);
    }
}
