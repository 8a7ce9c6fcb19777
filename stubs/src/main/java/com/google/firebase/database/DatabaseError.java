/*
 * Stand-in for the Realtime Database's DatabaseError. The in-memory database has no security rules
 * and no network, so no operation of the stand-in fails with one; the type is there for the
 * callers' error branches.
 */
package com.google.firebase.database;

public class DatabaseError {

    private final String message;

    private DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public DatabaseException toException() {
        return new DatabaseException("Firebase Database error: " + message);
    }
}
