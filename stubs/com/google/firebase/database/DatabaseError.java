package com.google.firebase.database;

/** Stand-in for Firebase Realtime Database: a failed read. The in-memory tree never fails one. */
public class DatabaseError {

    private final String message;

    public DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
