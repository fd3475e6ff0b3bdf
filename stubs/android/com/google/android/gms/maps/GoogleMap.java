// Stand-in for Google Play services' GoogleMap (no Play services here): keeps its markers and
// shows each as a TextView (title and snippet) inside the MapView; tapping one calls the
// info-window click listener. Camera moves are only remembered.
package com.google.android.gms.maps;

import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
    }

    private final MapView mapView;
    private final List<Marker> markers = new ArrayList<Marker>();
    private OnInfoWindowClickListener infoWindowClickListener;

    GoogleMap(MapView mapView) {
        this.mapView = mapView;
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker(options);
        markers.add(marker);
        TextView label = new TextView(mapView.getContext());
        label.setText(options.getTitle() + "\n" + options.getSnippet());
        label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (infoWindowClickListener != null) {
                    infoWindowClickListener.onInfoWindowClick(marker);
                }
            }
        });
        mapView.markerViews.addView(label);
        return marker;
    }

    public void clear() {
        markers.clear();
        mapView.markerViews.removeAllViews();
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
    }

    /** The stand-in draws no map, so there is no camera to move. */
    public void moveCamera(CameraUpdate update) {
    }
}
