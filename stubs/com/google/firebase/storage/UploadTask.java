/*
 * Posts a write of the bytes to the main looper, then makes one progress call with every byte and
 * a success call, or only failure calls on an IOException.
 */
package com.google.firebase.storage;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Firebase Storage's upload: later on the main thread it writes the bytes to the
 * object's file, reports the progress, then success, or failure where the file can't be written.
 */
public class UploadTask {

    public class TaskSnapshot {
        private final long bytesTransferred;

        TaskSnapshot(long bytesTransferred) {
            this.bytesTransferred = bytesTransferred;
        }

        public long getBytesTransferred() {
            return bytesTransferred;
        }

        public long getTotalByteCount() {
            return bytes.length;
        }
    }

    private final byte[] bytes;
    private final List<OnSuccessListener<? super TaskSnapshot>> successListeners = new ArrayList<>();
    private final List<OnFailureListener> failureListeners = new ArrayList<>();
    private final List<OnProgressListener<? super TaskSnapshot>> progressListeners = new ArrayList<>();

    UploadTask(final File file, byte[] bytes) {
        this.bytes = bytes;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    file.getParentFile().mkdirs();
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        out.write(UploadTask.this.bytes);
                    }
                } catch (IOException e) {
                    for (OnFailureListener listener : failureListeners) {
                        listener.onFailure(e);
                    }
                    return;
                }
                TaskSnapshot snapshot = new TaskSnapshot(UploadTask.this.bytes.length);
                for (OnProgressListener<? super TaskSnapshot> listener : progressListeners) {
                    listener.onProgress(snapshot);
                }
                for (OnSuccessListener<? super TaskSnapshot> listener : successListeners) {
                    listener.onSuccess(snapshot);
                }
            }
        });
    }

    /**
     * A listener added after the write has run is never called in this stub, unlike Firebase,
     * which calls a listener added to a finished task at once.
     */
    public UploadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        successListeners.add(listener);
        return this;
    }

    public UploadTask addOnFailureListener(OnFailureListener listener) {
        failureListeners.add(listener);
        return this;
    }

    public UploadTask addOnProgressListener(OnProgressListener<? super TaskSnapshot> listener) {
        progressListeners.add(listener);
        return this;
    }
}
