package com.google.firebase.auth;

/**
 * Stand-in for Firebase Auth, a sign-in service that can't be had here. Nobody is signed in until
 * signIn, this stand-in's own call, signs a user in; the start and the tests make that call.
 */
public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth firebaseAuth);
    }

    private static final FirebaseAuth instance = new FirebaseAuth();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** The stand-in's own call: signs in the user with this email and display name. */
    public void signIn(String email, String displayName) {
        currentUser = new FirebaseUser(email, displayName);
    }

    /**
     * Tells no AuthStateListener, unlike Firebase Auth.
     */
    public void signOut() {
        currentUser = null;
    }
}
