/*
 * Loads one trip from the job-details endpoint in a background task while the map view loads
 * asynchronously; both callbacks store their result in a field and call showMarkers, which draws
 * only once both are set. The activity forwards its lifecycle calls to the MapView, which the map
 * needs to start, pause and release. A failed load shows a toast and leaves the map without
 * markers.
 */
package com.quanorio.hero;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.quanorio.hero.exception.HttpStatus;
import com.quanorio.hero.exception.HttpStatusCodeException;
import com.quanorio.hero.model.Trip;
import com.quanorio.hero.util.WebServiceUtil;

/**
 * Tracks the trip named by extra "ID": its tracking number, its status, and its pickup and
 * drop-off as two markers on a map.
 */
public class TrackJobActivity extends AppCompatActivity implements OnMapReadyCallback {
    /**
     * Preferences file holding the logged-in driver's id and session.
     */
    public static final String PREFS_DETAILS = "MatDespatch.Hero.Details";

    private MapView mMapView;
    private GoogleMap mMap;
    private Trip trip;
    private String tripId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_track_job);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.track_title);

        tripId = getIntent().getStringExtra("ID");
        mMapView = (MapView) findViewById(R.id.map);
        // MapView needs the activity's onCreate forwarded before getMapAsync; the saved state is
        // passed on to it.
        mMapView.onCreate(savedInstanceState);
        mMapView.getMapAsync(this);

        // Started right after getMapAsync, so either the map or the trip may arrive first.
        new GetTripTask().execute();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        showMarkers();
    }

    /** Runs once both the map and the trip are there, whichever comes last. */
    private void showMarkers() {
        // Whichever of onMapReady and onPostExecute runs first returns here; the second one draws.
        if (mMap == null || trip == null) {
            return;
        }
        // Clears earlier markers so a second call does not stack duplicates.
        mMap.clear();
        // Coordinates are stored as strings; a null or non-numeric one throws here, before any
        // marker is added.
        LatLng pickup = new LatLng(Double.parseDouble(trip.getTripsPickUpLocationLatitude()),
                Double.parseDouble(trip.getTripsPickUpLocationLongitude()));
        LatLng dropoff = new LatLng(Double.parseDouble(trip.getTripsDropOffLocationLatitude()),
                Double.parseDouble(trip.getTripsDropOffLocationLongitude()));
        mMap.addMarker(new MarkerOptions().position(pickup)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_parcel_pickup))
                .title(getString(R.string.track_pickup)).snippet(trip.getTripsPickUpLocation()));
        mMap.addMarker(new MarkerOptions().position(dropoff)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_parcel_delivery))
                .title(getString(R.string.track_dropoff)).snippet(trip.getTripsDropOffLocation()));
        // Zoom 12 centred on the pickup; the drop-off may lie outside the visible area.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(pickup, 12));
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        mMapView.onPause();
        // MapView pause and destroy run before the superclass call and resume after it, mirroring
        // the activity's own order.
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mMapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    private class GetTripTask extends AsyncTask<Void, Void, Trip> {
        private String errorMessage;

        @Override
        protected Trip doInBackground(Void... params) {
            try {
                SharedPreferences prefs = getSharedPreferences(PREFS_DETAILS, MODE_PRIVATE);
                String id = prefs.getString("_id", null);
                // Both placeholders are filled: the stored driver id for :dispatchers_id and the
                // "ID" extra for :trip_id.
                String url = getString(R.string.url) + getString(R.string.apiJobDetails)
                        .replace(":dispatchers_id", id).replace(":trip_id", tripId);
                // The response's "data" object becomes the Trip; a reply without it throws
                // JSONException, reported below as the unknown error.
                return Trip.convertObject(WebServiceUtil.requestWebService(url, id,
                        prefs.getString("despSessionID", null)).getJSONObject("data"));
            } catch (HttpStatusCodeException e) {
                // Each status gets its own message; the task then returns null, which
                // onPostExecute reads as failure.
                if (e.getStatusCode() == HttpStatus.NOT_FOUND) {
                    errorMessage = "Invalid record.";
                } else if (e.getStatusCode() == HttpStatus.FORBIDDEN) {
                    errorMessage = "Invalid access.";
                } else if (e.getStatusCode() == HttpStatus.SERVICE_UNAVAILABLE) {
                    errorMessage = "Service Temporarily Unavailable.";
                } else if (e.getStatusCode() == HttpStatus.UNAUTHORIZED) {
                    errorMessage = "Authorization Error";
                } else {
                    errorMessage = "Unknown Error.";
                }
                e.printStackTrace();
            } catch (Exception e) {
                errorMessage = "Unknown Error.";
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Trip result) {
            // The trip field stays null on failure, so a later onMapReady draws nothing.
            if (result == null) {
                Toast.makeText(TrackJobActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                return;
            }
            // Set before showMarkers so that call, or a later onMapReady, sees it.
            trip = result;
            ((TextView) findViewById(R.id.track_tracking_no)).setText(
                    getString(R.string.track_tracking_no, trip.getTripsTrackingNo()));
            ((TextView) findViewById(R.id.track_status)).setText(
                    getString(R.string.track_status, Trip.getCodeText(Integer.parseInt(trip.getTripsStatus()))));
            // Only a missing or malformed coordinate is caught here; the tracking number and
            // status are already shown by then.
            try {
                showMarkers();
            } catch (NumberFormatException | NullPointerException e) {
                Toast.makeText(TrackJobActivity.this, R.string.track_no_location, Toast.LENGTH_LONG).show();
            }
        }
    }
}
