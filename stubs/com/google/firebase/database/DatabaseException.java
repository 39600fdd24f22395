// Small working replacement for the Firebase Realtime Database client: a failed read.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    DatabaseException(String message) {
        super(message);
    }
}
