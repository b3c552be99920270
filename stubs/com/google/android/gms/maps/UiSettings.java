package com.google.android.gms.maps;

/** Stand-in for Google Play services maps: the map's controls and gestures switches. */
public class UiSettings {

    private boolean zoomControlsEnabled, compassEnabled, allGesturesEnabled;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public void setAllGesturesEnabled(boolean enabled) {
        allGesturesEnabled = enabled;
    }
}
