package com.google.android.gms.location;

import android.content.Context;

/**
 * Stand-in for Google Play services' location API, which works only through the Google Play
 * services program on a phone: the fused client reads the platform LocationManager instead.
 */
public class LocationServices {

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
