package com.google.firebase.storage;

/** Stand-in for Firebase Storage: told how far an upload has gone. */
public interface OnProgressListener<ProgressT> {
    void onProgress(ProgressT snapshot);
}
