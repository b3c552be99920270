package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;

/** Stand-in for Firebase Storage: one object, kept as a file. */
public class StorageReference {

    private final File file;

    StorageReference(File file) {
        this.file = file;
    }

    public UploadTask putBytes(byte[] bytes) {
        return new UploadTask(file, bytes);
    }

    /** The object's download URL is its file: Uri. */
    public Task<Uri> getDownloadUrl() {
        if (!file.isFile()) {
            return Tasks.forException(new FileNotFoundException(file.getPath()));
        }
        return Tasks.forResult(Uri.fromFile(file));
    }
}
