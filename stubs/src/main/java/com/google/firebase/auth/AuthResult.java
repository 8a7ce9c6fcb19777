/*
 * Stand-in for Firebase Auth's AuthResult, the result of a sign-in or link task. The app only
 * waits for the task, so the result carries nothing; FirebaseAuth.getCurrentUser() gives the user.
 */
package com.google.firebase.auth;

public interface AuthResult {
}
