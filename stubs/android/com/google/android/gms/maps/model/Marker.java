// Stand-in for Google Play services' Marker (no Play services here): the stand-in GoogleMap
// makes one per addMarker and always shows its label, so showInfoWindow has nothing to do.
package com.google.android.gms.maps.model;

public final class Marker {
    private final String title;

    public Marker(MarkerOptions options) {
        title = options.getTitle();
    }

    public String getTitle() {
        return title;
    }

    public void showInfoWindow() {
    }
}
