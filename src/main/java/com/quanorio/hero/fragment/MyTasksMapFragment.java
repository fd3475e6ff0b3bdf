/*
 * Shows a dispatcher's current jobs as markers on a Google map inside a support fragment.
 * onCreateView takes a GPS position, starts the async map load and wires the three buttons. When
 * onMapReady supplies the map, GetCurrentJob runs postData on a worker thread to rebuild the
 * shared trips list. Then, on the UI thread, it clears the map and draws a position marker plus
 * one marker per trip. Tapping an info window looks up trips by tracking number and opens
 * ViewJobActivity with that trip's ID. RequestItemsServiceTask and RequestLockersServiceTask use
 * the same worker/UI split and pass data between their halves through fields such as statsMsg,
 * checkList, errorMessage and lockers.
 */
package com.quanorio.hero.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.quanorio.hero.GPSTracker;
import com.quanorio.hero.R;
import com.quanorio.hero.ViewJobActivity;
import com.quanorio.hero.custom.CustomActivity;
import com.quanorio.hero.exception.HttpStatus;
import com.quanorio.hero.exception.HttpStatusCodeException;
import com.quanorio.hero.model.Locker;
import com.quanorio.hero.model.Trip;
import com.quanorio.hero.util.WebServiceUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for its own buttons and as the map-ready callback, so map drawing
 * starts only after getMapAsync has delivered a GoogleMap.
 */
public class MyTasksMapFragment extends Fragment implements View.OnClickListener,
OnMapReadyCallback {

    /**
     * Assigned in onMapReady before GetCurrentJob is started, because that task's onPostExecute
     * draws on it.
     */
    private GoogleMap mMap;
    /**
     * A MapView only renders when it receives the host's lifecycle calls, so every lifecycle
     * override below forwards to it.
     */
    private
    MapView mMapView;
    /**
     * Dispatcher id from the "_id" preference; postData substitutes it into the current-job
     * endpoint path.
     */
    private String id;
    /**
     * Raw reply of the current-job request; its "data" array becomes trips.
     */
    protected JSONObject serviceResult;
    /**
     * Rebuilt by postData on each GetCurrentJob run and searched by every info-window click
     * listener; emptied on resume until the refetch replaces it.
     */
    private ArrayList<Trip> trips;
    /**
     * Filled by getLockersData on a worker thread and read by
     * RequestLockersServiceTask.onPostExecute; null until the first assignment.
     */
    private List<Locker> lockers;
    public static final int UPDATE_LOCATION_TIME_INTERVAL = 3600000;
    private Handler myHandler;
    /**
     * Fallback position kept when GPSTracker cannot report one; it also places the marker_despatch
     * marker and defaults the locker query.
     */
    private Double latitude = 3.148743;
    private Double longitude = 101.692529;
    /**
     * Shared preferences file holding "_id", "despSessionID" and the pickup coordinates read by
     * getLockersData.
     */
    public static final String PREFS_DETAILS = "MatDespatch.Hero.Details";
    /**
     * Reply of the operation request; RequestItemsServiceTask reads its "trips" array and its
     * counters.
     */
    private JSONObject serviceResults;
    /**
     * Built in doInBackground and appended to the job-count toasts in onPostExecute.
     */
    public String statsMsg = "";
    /**
     * Set on the worker thread when a request fails; RequestItemsServiceTask toasts it when its
     * result is null.
     */
    protected String errorMessage;
    /**
     * The "trips" value as text, so onPostExecute can recognise an empty list by comparing it with
     * "[]".
     */
    private String checkList;
    private JSONArray items;

    public static MyTasksMapFragment newInstance() {
        return new MyTasksMapFragment();
    }

    public MyTasksMapFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_container, null);

        // If no location is available, GPSTracker's settings alert is shown, and latitude and
        // longitude keep their defaults.
        GPSTracker gps = new GPSTracker(getActivity());

        if(gps.canGetLocation()){
            GPSTracker gpsGet = new GPSTracker(getActivity());
            latitude = gpsGet.getLatitude(); // returns latitude
            longitude = gpsGet.getLongitude(); // returns longitude
        }else{
            // can't get location
            // GPS or Network is not enabled
            // Ask user to enable GPS/network in settings
            gps.showSettingsAlert();
        }

        // Only starts the async map load; the job fetch waits for onMapReady.
        initMap(view, savedInstanceState);
        initButtons(view);


        return view;
    }

    /**
     * All three buttons get CustomActivity.TOUCH for touch handling, and their clicks route to
     * this fragment's onClick.
     */
    private void initButtons(View view) {
        View btnSearchView = view.findViewById(R.id.btnSearch);
        btnSearchView.setOnTouchListener(CustomActivity.TOUCH);
        // register listener
        btnSearchView.setOnClickListener(this);

        View btnCallView = view.findViewById(R.id.btnCall);
        btnCallView.setOnTouchListener(CustomActivity.TOUCH);
        // register listener
        btnCallView.setOnClickListener(this);

        View btnCheckinView = view.findViewById(R.id.btnCheckin);
        btnCheckinView.setOnTouchListener(CustomActivity.TOUCH);
        // register listener
        btnCheckinView.setOnClickListener(this);
    }

    /**
     * MapsInitializer readies the Maps classes, such as BitmapDescriptorFactory and
     * CameraUpdateFactory, before markers use them. A failure there is only logged and setup
     * continues. The MapView needs onCreate with the saved state before getMapAsync, whose
     * callback is onMapReady.
     */
    private void initMap(View view, Bundle savedInstanceState) {
        try {
            MapsInitializer.initialize(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
        mMapView = (MapView) view.findViewById(R.id.map);
        mMapView.onCreate(savedInstanceState);
        mMapView.getMapAsync(this);
    }


    @Override
    public void onClick(View v) {
    }


    /**
     * Requesting the map again makes onMapReady run anew, so GetCurrentJob refetches and redraws.
     * trips is emptied first and stays empty until postData assigns a new list.
     */
    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
        mMapView.getMapAsync(this);
        if (trips != null) {
            trips.clear();
        }
    }

    /**
     * Removes any custom info window adapter while the fragment is paused, after forwarding the
     * pause to the MapView.
     */
    @Override
    public void onPause() {
        mMapView.onPause();
        if (mMap != null) {
            mMap.setInfoWindowAdapter(null);
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        mMapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    /**
     * The MapView writes its own state into the same bundle that initMap later hands to onCreate.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        new GetCurrentJob().execute();


    }


    /**
     * Fetches the operation list and per-category counters using the admin key. It then toasts a
     * summary and draws markers for the returned trips. A null result signals any failure, with
     * the reason left in errorMessage.
     */
    private class RequestItemsServiceTask extends AsyncTask<String, Void, List<Trip>> {

        public RequestItemsServiceTask() {
            super();
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected List<Trip> doInBackground(String... param) {
            ArrayList<Trip> result = new ArrayList<Trip>();
            try {
                // getActivity() returns null once the fragment is detached, and the
                // NullPointerException that follows lands in the "Empty" branch below.
                SharedPreferences settings = getActivity().getSharedPreferences(PREFS_DETAILS, Context.MODE_PRIVATE);
                id = settings.getString("_id", null);
                String url = getResources().getString(R.string.url);
                String api = getResources().getString(R.string.apiOperation);
                String admin = getResources().getString(R.string.apiAdminKey);
                // The key goes in the query string, while the user id and session id travel as
                // separate arguments to requestWebService.
                String apiTotalByStatus = url + api + "?key=" + admin;
                String userId = settings.getString("_id", null);
                String sessionId = settings.getString("despSessionID", null);
                serviceResults = WebServiceUtil.requestWebService(apiTotalByStatus,
                        userId, sessionId);


                // A reply without a "trips" array throws JSONException, which is swallowed, so the
                // result is null.
                items = serviceResults.getJSONArray("trips");

                checkList = serviceResults.getString("trips");

                for (int i = 0; i < items.length(); i++) {
                    JSONObject data = items.getJSONObject(i);
                    Trip item = Trip.convertObject(data);
                    result.add(item);
                }

                // Builds three lines, one per category: unsuffixed, EX and 1HREX. Each line sums
                // its new and old pending counts; for example, "2" and "3" give "SD Pending (5) |
                // Collecting (...) | Current (...)". A non-numeric count makes parseInt throw,
                // which the generic catch turns into a null result.
                statsMsg = "SD Pending (" + ((Integer.parseInt(serviceResults.getString("newPendingTripsCount"))) + (Integer.parseInt(serviceResults.getString("oldPendingTripsCount"))))
                        + ") | Collecting (" + serviceResults.getString("collectingTripsCount") + ") | Current ("
                        + serviceResults.getString("currentTripsCount") + ")\n" +
                        "EX Pending (" + ((Integer.parseInt(serviceResults.getString("newPendingTripsCountEX"))) + (Integer.parseInt(serviceResults.getString("oldPendingTripsCountEX"))))
                        + ") | Collecting (" + serviceResults.getString("collectingTripsCountEX") + ") | Current ("
                        + serviceResults.getString("currentTripsCountEX") + ")\n" +
                        "1HREX Pending (" + ((Integer.parseInt(serviceResults.getString("newPendingTripsCount1HREX"))) + (Integer.parseInt(serviceResults.getString("oldPendingTripsCount1HREX"))))
                        + ") | Collecting (" + serviceResults.getString("collectingTripsCount1HREX") + ") | Current ("
                        + serviceResults.getString("currentTripsCount1HREX") + ")";
                // Reached only after statsMsg is complete, so a non-null result means every
                // counter was read.
                return result;

            } catch (HttpStatusCodeException e) {
                // Maps the HTTP status to the text onPostExecute toasts; any other status gets
                // "Unknown Error.".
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
            } catch (JSONException e) {

            } catch (NullPointerException e) {
                errorMessage = "Empty";
                Log.i("Test Masuk", "Error Msg " + errorMessage);
            }

            catch (Exception e) {
                e.printStackTrace();
            }
            // Every catch branch falls through to this null return.
            return null;
        }

        @Override
        protected void onPostExecute(List<Trip> results) {
            try {
                // Every failure returns a null list, so this run's own result tells failure apart.
                if (results == null) {
                    Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
                } else {
                    // An empty "trips" array still gives a non-null, empty list. The toast says
                    // "No record found.", no trip markers are added, and the camera still moves.
                    if (checkList.equalsIgnoreCase("[]")) {
                        Toast.makeText(getActivity(), "No record found.", Toast.LENGTH_LONG).show();
                    } else {
                        // Queues the same toast twice, so it stays up for two long durations; for
                        // example, "There are (3) jobs." followed by the three statsMsg lines.
                        for (int i = 0; i < 2; i++) {
                            Toast.makeText(getActivity(), "There are (" + results.size() + ") jobs.\n" + statsMsg,
                                    Toast.LENGTH_LONG).show();
                        }
                    }

                    super.onPostExecute(results);
                    // Add pickup and delivery markers for each trip
                    try {
                        // Every trip gets a "DELIVERY:" marker, and a trip whose status is below
                        // 500 also gets a "COLLECT:" pickup marker, so a status of 420 shows two
                        // markers. A non-numeric status or coordinate throws, the inner catch ends
                        // the loop, and later trips get no marker.
                        for (Trip trip : results) {

                            int status = Integer.parseInt(trip.getTripsStatus());
                            if(status < 500) {
                                double pickupLat = Double.parseDouble(trip.getTripsPickUpLocationLatitude());
                                double pickupLong = Double.parseDouble(trip.getTripsPickUpLocationLongitude());

                                Marker marker = mMap.addMarker(new MarkerOptions()
                                        .position(new LatLng(pickupLat, pickupLong))
                                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_parcel_pickup))
                                        .title(trip.getTripsTrackingNo())
                                        .snippet("COLLECT: Pickup from " + trip.getTripsPickUpCity() + " & Deliver to " + trip.getTripsDropOffCity())

                                );
                                // Adding listener to marker
                                mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

                                    // GoogleMap keeps a single info-window click listener, so each
                                    // call replaces the previous one and the last one handles
                                    // every marker. It searches trips rather than this task's
                                    // results. A title matches every tracking number it contains,
                                    // and each match starts ViewJobActivity with that trip's ID.
                                    @Override
                                    public void onInfoWindowClick(Marker m) {
                                        Intent i = new Intent(getActivity(), ViewJobActivity.class);

                                        for(int x=0;x<trips.size();x++) {
                                            String trackingNo = trips.get(x).getTripsTrackingNo();
                                            if (m.getTitle().contains(trackingNo)) {
                                                i.putExtra("ID",trips.get(x).getId());
                                                getActivity().startActivity(i);
                                            }
                                        }

                                    }
                                });
                                // Google Maps shows one info window at a time, so after the loop
                                // only the last marker's window stays open.
                                marker.showInfoWindow();
                            }

                            double dropoffLat = Double.parseDouble(trip.getTripsDropOffLocationLatitude());
                            double dropoffLong = Double.parseDouble(trip.getTripsDropOffLocationLongitude());

                            Marker marker = mMap.addMarker(new MarkerOptions()
                                    .position(new LatLng(dropoffLat, dropoffLong))
                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_parcel_delivery))
                                    .title(trip.getTripsTrackingNo())
                                    .snippet("DELIVERY: Pickup from " + trip.getTripsPickUpCity() + " & Deliver to " + trip.getTripsDropOffCity())

                            );
                            mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

                                @Override
                                public void onInfoWindowClick(Marker m) {
                                    Intent i = new Intent(getActivity(), ViewJobActivity.class);

                                    for(int x=0;x<trips.size();x++) {
                                        String trackingNo = trips.get(x).getTripsTrackingNo();
                                        if (m.getTitle().contains(trackingNo)) {
                                            i.putExtra("ID",trips.get(x).getId());
                                            getActivity().startActivity(i);
                                        }
                                    }

                                }
                            });
                            marker.showInfoWindow();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Centers on a fresh GPS reading at zoom 12, not on the markers.
                    GPSTracker gpsGet = new GPSTracker(getActivity());
                    Double lat = gpsGet.getLatitude(); // returns latitude
                    Double lon = gpsGet.getLongitude(); // returns longitude
                    LatLng myLocation = new LatLng(lat, lon);
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myLocation, 12.0f));
                    System.out.println("result.size:" + results.size());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Runs on GetCurrentJob's worker thread. It replaces ":dispatchers_id" in apiCurrentJob with
     * the stored id, then requests the URL with the id and session id. If no "_id" is stored,
     * replace throws, and the catch sets errorMessage while trips stays unchanged.
     */
    public void postData() {
        try {
            SharedPreferences settings = getActivity().getSharedPreferences(PREFS_DETAILS, Context.MODE_PRIVATE);
            id = settings.getString("_id", null);
            String url = getResources().getString(R.string.url);
            String api = getResources().getString(R.string.apiCurrentJob).replace(":dispatchers_id", id);
            String apiCurrentJob = url + api;
            serviceResult = WebServiceUtil.requestWebService(apiCurrentJob,
                    settings.getString("_id", null), settings.getString("despSessionID", null));
            JSONArray items = serviceResult.getJSONArray("data");
            // trips is replaced before the loop, so a failure partway leaves it holding only the
            // trips parsed so far.
            trips = new ArrayList<Trip>(items.length());
            for (int i = 0; i < items.length(); i++) {
                JSONObject data = items.getJSONObject(i);
                Trip item = Trip.convertObject(data);
                trips.add(item);
            }
        } catch (Exception e) {
            errorMessage = "Unknown Error.Try again.";
            e.printStackTrace();
        }
    }

    /**
     * Queries lockers near the stored pickup coordinates, falling back to the fragment's position
     * as text. For example, with nothing stored and the default position, the URL ends in
     * "?lat=3.148743&lon=101.692529".
     */
    public void getLockersData() {
        try {
            SharedPreferences settings = getActivity().getSharedPreferences(PREFS_DETAILS, Context.MODE_PRIVATE);
            String lat = settings.getString("pickuplatitude", "" + latitude);
            String lon = settings.getString("pickuplongitude", "" + longitude);
            String url = getResources().getString(R.string.apiInpostLockers);
            String inpostLockersApi = url + "?lat=" + settings.getString("pickuplatitude", "" + latitude) + "&lon=" + settings.getString("pickuplongitude", "" + longitude);
            System.out.println(inpostLockersApi);
            // A GET with no body; the reply must be a top-level JSON array, otherwise the
            // JSONException is only logged.
            String serviceLockerResult = WebServiceUtil.requestUrl(inpostLockersApi, null, "GET", null, null);
            JSONArray items = new JSONArray(serviceLockerResult);
            // lockers is replaced before filling, so a parse failure leaves a partial list.
            lockers = new ArrayList<Locker>(items.length());
            for (int i = 0; i < items.length(); i++) {
                JSONObject data = items.getJSONObject(i);
                Locker item = Locker.convertObject(data);
                lockers.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the GPS provider is checked; network location being on does not suppress the dialog.
     */
    public void statusCheck() {
        final LocationManager manager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            buildAlertMessageNoGps();
        }

    }

    /**
     * The dialog cannot be dismissed by back or an outside touch. "Yes" opens the system location
     * source settings, and "No" just cancels.
     */
    private void buildAlertMessageNoGps() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("Your GPS seems to be disabled, do you want to enable it?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                        startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }



    /**
     * Runs postData off the UI thread, then rebuilds the whole map from trips on the UI thread.
     */
    private class GetCurrentJob extends AsyncTask<Void, Void, Void> {

        public GetCurrentJob() {
            super();
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... param) {
            try {
                postData();
            } catch (Throwable e) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Removes every marker from earlier runs, so each resume redraws from scratch.
            mMap.clear();
            MarkerOptions markerOptions = new MarkerOptions();
            // Uses the position captured in onCreateView, or the default, so this marker can
            // differ from the camera center below.
            markerOptions.position(new LatLng(latitude, longitude));
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_despatch));
            mMap.addMarker(markerOptions);

            GPSTracker gpsGet = new GPSTracker(getActivity());
            Double lat = gpsGet.getLatitude(); // returns latitude
            Double lon = gpsGet.getLongitude(); // returns longitude
            LatLng myLocation = new LatLng(lat, lon);
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myLocation, 12.0f));

            try {
                // If trips is null, the for-each throws and the catch leaves only the position
                // marker. A bad status or coordinate also stops the loop at that trip.
                for (Trip trip : trips) {


                    int status = Integer.parseInt(trip.getTripsStatus());
                    // Each trip gets exactly one marker: status "300" puts a pickup marker at the
                    // pickup coordinates, and "500" puts a delivery marker at the drop-off
                    // coordinates.
                    if (status < 500) {
                        double pickupLat = Double.parseDouble(trip.getTripsPickUpLocationLatitude());
                        double pickupLong = Double.parseDouble(trip.getTripsPickUpLocationLongitude());

                        Marker m = mMap.addMarker(new MarkerOptions()
                                .position(new LatLng(pickupLat, pickupLong))
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_parcel_pickup))
                                .title(trip.getTripsTrackingNo())
                                .snippet("Pickup from " + trip.getTripsPickUpCity() + " & Deliver to " + trip.getTripsDropOffCity())

                        );
                        // Adding listener to marker
                        mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

                            // Same title-substring lookup over trips as in
                            // RequestItemsServiceTask; each call replaces the listener set for the
                            // previous marker.
                            @Override
                            public void onInfoWindowClick(Marker markerMap) {
                                Intent i = new Intent(getActivity(), ViewJobActivity.class);

                                for(int x=0;x<trips.size();x++) {
                                    String trackingNo = trips.get(x).getTripsTrackingNo();
                                    if (markerMap.getTitle().contains(trackingNo)) {
                                        i.putExtra("ID",trips.get(x).getId());
                                        getActivity().startActivity(i);
                                    }
                                }

                            }
                        });
                        // Only one info window can be open, so the last trip drawn keeps its
                        // window shown.
                        m.showInfoWindow();
                    } else if (status >= 500) {
                        double dropoffLat = Double.parseDouble(trip.getTripsDropOffLocationLatitude());
                        double dropoffLong = Double.parseDouble(trip.getTripsDropOffLocationLongitude());

                        Marker m = mMap.addMarker(new MarkerOptions()
                                .position(new LatLng(dropoffLat, dropoffLong))
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_parcel_delivery))
                                .title(trip.getTripsTrackingNo())
                                .snippet("Pickup from " + trip.getTripsPickUpCity() + " & Deliver to " + trip.getTripsDropOffCity())

                        );
                        mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

                            @Override
                            public void onInfoWindowClick(Marker markerMap) {
                                Intent i = new Intent(getActivity(), ViewJobActivity.class);

                                for(int x=0;x<trips.size();x++) {
                                    String trackingNo = trips.get(x).getTripsTrackingNo();
                                    if (markerMap.getTitle().contains(trackingNo)) {
                                        i.putExtra("ID",trips.get(x).getId());
                                        getActivity().startActivity(i);
                                    }
                                }

                            }
                        });
                        m.showInfoWindow();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Runs getLockersData in the background and then adds one marker per locker, titled with its
     * name and description. It does not clear the map, so locker markers are added to whatever is
     * already drawn.
     */
    private class RequestLockersServiceTask extends AsyncTask<Void, Void, Void> {
        boolean check;
        Intent i;
        private RelativeLayout relativeView;

        public RequestLockersServiceTask() {
            super();
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... param) {
            try {
                getLockersData();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void results) {
            try {
                // If lockers is still null, the for-each throws and nothing is drawn. An
                // unparsable latitude or longitude stops the loop at that locker.
                for (Locker locker : lockers) {
                    Marker m = mMap.addMarker(new MarkerOptions()
                            .position(new LatLng(Double.parseDouble(locker.getLat()), Double.parseDouble(locker.getLon())))
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_inpost))
                            .title(locker.getName() + "-" + locker.getDesc())
                    );
                    // As with trips, only the last locker's info window remains open.
                    m.showInfoWindow();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
