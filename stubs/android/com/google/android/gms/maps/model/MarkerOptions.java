// Stand-in for Google Play services' MarkerOptions (no Play services here): the stand-in map shows
// a marker as its title and snippet, so the position and icon are not kept.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    private String title;
    private String snippet;

    public MarkerOptions position(LatLng position) {
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }
}
