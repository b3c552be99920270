package com.google.firebase.database;

/** Stand-in for Firebase Realtime Database: what a reference calls with its data. */
public interface ValueEventListener {
    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
