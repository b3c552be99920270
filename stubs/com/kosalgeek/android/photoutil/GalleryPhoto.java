package com.kosalgeek.android.photoutil;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Stand-in for com.kosalgeek.android.photoutil, which no registry here serves: picks an image from
 * the gallery and finds the file behind its Uri.
 */
public class GalleryPhoto {

    private final Context context;
    private Uri photoUri;

    public GalleryPhoto(Context context) {
        this.context = context;
    }

    public Intent openGalleryIntent() {
        return new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }

    public void setPhotoUri(Uri photoUri) {
        this.photoUri = photoUri;
    }

    /** The file path behind a file: Uri, or a content: Uri's DATA column; null where there is none. */
    public String getPath() {
        if (photoUri == null) {
            return null;
        }
        if ("file".equals(photoUri.getScheme())) {
            return photoUri.getPath();
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = context.getContentResolver().query(photoUri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        }
        return null;
    }
}
