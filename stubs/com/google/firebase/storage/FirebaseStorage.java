package com.google.firebase.storage;

import java.io.File;

/**
 * Stand-in for Firebase Storage, a server that can't be had here: objects are files under the
 * stand-in's own folder, firebase-storage in the temporary directory.
 */
public class FirebaseStorage {

    private static final FirebaseStorage instance = new FirebaseStorage();
    final File folder = new File(System.getProperty("java.io.tmpdir"), "firebase-storage");

    public static FirebaseStorage getInstance() {
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(new File(folder, "root"));
    }

    public StorageReference getReference(String path) {
        return new StorageReference(new File(folder, path));
    }
}
