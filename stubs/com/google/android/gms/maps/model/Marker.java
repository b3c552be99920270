package com.google.android.gms.maps.model;

/** Stand-in for Google Play services maps: a marker on the map. */
public class Marker {

    private LatLng position;
    private final String title;
    private final boolean draggable;

    public Marker(MarkerOptions options) {
        position = options.position;
        title = options.title;
        draggable = options.draggable;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public boolean isDraggable() {
        return draggable;
    }
}
