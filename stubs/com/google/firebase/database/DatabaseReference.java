package com.google.firebase.database;

/** Stand-in for Firebase Realtime Database: a path in the in-memory tree of FirebaseDatabase. */
public class DatabaseReference {

    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, path + "/" + pathString);
    }

    /** Writes the value at this path (null removes it) and calls the listeners it concerns again. */
    public void setValue(Object value) {
        // Stores the object as is; Firebase would turn a bean into a map.
        database.write(FirebaseDatabase.segments(path), value);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(FirebaseDatabase.segments(path), listener, true);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.unlisten(listener);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.listen(FirebaseDatabase.segments(path), listener, false);
    }
}
