package com.kosalgeek.android.photoutil;

import android.content.Context;

/**
 * Stand-in for com.kosalgeek.android.photoutil, which no registry here serves: the camera helper.
 * PhotouploadActivity builds its own capture intent, so this holds only the context.
 */
public class CameraPhoto {

    private final Context context;

    public CameraPhoto(Context context) {
        this.context = context;
    }
}
