// Stand-in for Google Play services' MapView (no Play services here): a FrameLayout that shows
// the markers of its GoogleMap as plain labelled views, one under the other.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class MapView extends FrameLayout {
    final LinearLayout markerViews;
    private GoogleMap map;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        markerViews = new LinearLayout(context);
        markerViews.setOrientation(LinearLayout.VERTICAL);
        addView(markerViews);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    /** Hands the callback this view's map at once (the same map on every call). */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (map == null) {
            map = new GoogleMap(this);
        }
        callback.onMapReady(map);
    }
}
