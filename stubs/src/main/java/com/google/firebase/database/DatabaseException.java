/*
 * Stand-in for the Realtime Database's DatabaseException: a value that can't be written or read
 * as the asked type.
 */
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {

    DatabaseException(String message) {
        super(message);
    }

    DatabaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
