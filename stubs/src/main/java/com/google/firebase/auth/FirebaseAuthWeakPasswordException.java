/*
 * Stand-in for Firebase Auth's FirebaseAuthWeakPasswordException: a new password shorter than six
 * characters. Like the real one it is a kind of invalid credential.
 */
package com.google.firebase.auth;

public class FirebaseAuthWeakPasswordException extends FirebaseAuthInvalidCredentialsException {

    FirebaseAuthWeakPasswordException(String message) {
        super(message);
    }
}
