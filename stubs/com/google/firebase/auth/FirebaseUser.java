package com.google.firebase.auth;

import android.net.Uri;

/** Stand-in for Firebase Auth's signed-in user: its email and display name, with no photo. */
public class FirebaseUser {

    private final String email;
    private final String displayName;

    FirebaseUser(String email, String displayName) {
        this.email = email;
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public Uri getPhotoUrl() {
        return null;
    }
}
