/*
 * Shows a Google map of the driver's jobs and nearby lockers, refreshed each time the map becomes
 * ready. onCreateView takes a GPS fix into latitude and longitude, then onMapReady starts
 * GetCurrentJob, whose background step postData fills trips from the current-job service. Its UI
 * step clears the map, draws a despatch marker and one marker per trip, and only then starts
 * RequestLockersServiceTask, which loads lockers near the stored pickup point and adds them on
 * top. Background steps write shared fields (trips, lockers, errorMessage) that the next
 * onPostExecute reads, and an info-window tap is matched against trips by tracking number.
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
import android.provider.Settings;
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

public class MainFragment extends Fragment implements View.OnClickListener,
		OnMapReadyCallback {

	protected JSONObject serviceResult;
	private JSONArray items;
	private JSONObject serviceResults;
	private String checkList;
	private Handler myHandler;

	private MapView mMapView;
	private GoogleMap mMap;

	/**
	 * Written by the background steps when a request fails and shown as a toast by
	 * RequestItemsServiceTask when its result is null; it keeps its last value between runs.
	 */
	protected String errorMessage;
	/**
	 * Name of the private preferences file that holds the values read here: _id, despSessionID,
	 * pickuplatitude and pickuplongitude.
	 */
	public static final String PREFS_DETAILS = "MatDespatch.Hero.Details";

	/**
	 * Fallback position, kept when GPS cannot give a fix; it places the despatch marker and is the
	 * default for the locker search point.
	 */
	private Double latitude = 3.148743;
	private Double longitude = 101.692529;

	private String id;
	public static final int UPDATE_LOCATION_TIME_INTERVAL = 3600000;

	public String statsMsg = "";

	private ArrayList<Trip> trips;

	public static MainFragment newInstance() {
		return new MainFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflating with a null root means the layout's own root layout parameters are not
		// applied; the fragment manager attaches the returned view.
		View view = inflater.inflate(R.layout.main_container, null);

		GPSTracker gps = new GPSTracker(getActivity());

		// Without a location provider the fallback coordinates stay in place and the tracker's own
		// settings prompt is shown instead.
		if (gps.canGetLocation()) {
			gps = new GPSTracker(getActivity());
			latitude = gps.getLatitude();
			longitude = gps.getLongitude();

		} else {
			// can't get location
			// GPS or Network is not enabled
			// Ask user to enable GPS/network in settings
			gps.showSettingsAlert();
		}
		// The map must be set up before the buttons only in the sense that both need the inflated
		// view; neither depends on the other.
		initMap(view, savedInstanceState);
		initButtons(view);
		return view;
	}

	private void initButtons(View view) {
		View button = view.findViewById(R.id.btnSearch);
		button.setOnTouchListener(CustomActivity.TOUCH);
		button.setOnClickListener(this);

		button = view.findViewById(R.id.btnCall);
		button.setOnTouchListener(CustomActivity.TOUCH);
		button.setOnClickListener(this);

		button = view.findViewById(R.id.btnCheckin);
		button.setOnTouchListener(CustomActivity.TOUCH);
		button.setOnClickListener(this);
	}

	private void initMap(View v, Bundle savedInstanceState) {

		// A failure to initialise map services is only printed, so the MapView is still created
		// and may show a blank map.
		try {
			MapsInitializer.initialize(this.getActivity());
		} catch (Exception e) {
			e.printStackTrace();
		}

		mMapView = (MapView) v.findViewById(R.id.map);
		// MapView needs its lifecycle forwarded by hand, starting with onCreate and the saved
		// state, before the map can be requested.
		mMapView.onCreate(savedInstanceState);

		mMapView.getMapAsync(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		mMapView.onResume();
		// Requesting the map here as well as in initMap makes onMapReady, and so a full reload of
		// jobs and lockers, run on each resume.
		mMapView.getMapAsync(this);
		// The old list is emptied so a tap made before postData replaces it finds no job; on the
		// first resume trips is still null.
		if (trips != null)
			trips.clear();
	}

	@Override
	public void onPause() {
		mMapView.onPause();
		if (mMap != null) {
			// Resets the map to its default info windows while the fragment is paused.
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

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		mMap = googleMap;

		// Each map-ready callback starts a fresh load; nothing cancels a load still running from
		// an earlier callback.
		new GetCurrentJob().execute();

	}

	@Override
	public void onClick(View source) {
	}

	/**
	 * Fetches the operation list and its counters, then shows a summary toast and draws markers on
	 * the map.
	 */
	private class RequestItemsServiceTask extends
			AsyncTask<String, Void, List<Trip>> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected List<Trip> doInBackground(String... params) {
			List<Trip> result = new ArrayList<Trip>();
			try {
				SharedPreferences prefs = getActivity().getSharedPreferences(
						PREFS_DETAILS, Context.MODE_PRIVATE);
				id = prefs.getString("_id", null);
				String url = getResources().getString(R.string.url)
						+ getResources().getString(R.string.apiOperation)
						+ "?key="
						+ getResources().getString(R.string.apiAdminKey);

				String dispatchersID = prefs.getString("_id", null);
				String despSessionID = prefs.getString("despSessionID", null);

				serviceResults = WebServiceUtil.requestWebService(url,
						dispatchersID, despSessionID);

				// The same trips value is kept twice: parsed as an array for the loop and as raw
				// text so onPostExecute can test for an empty list with "[]".
				items = serviceResults.getJSONArray("trips");
				checkList = serviceResults.getString("trips");

				for (int x = 0; x < items.length(); x++) {
					JSONObject item = items.getJSONObject(x);
					Trip trip = Trip.convertObject(item);
					result.add(trip);

				}

				// Each line adds the new and old pending counts as integers; for example "2" and
				// "3" give "SD Pending (5)". A missing key throws JSONException, which leaves
				// errorMessage as it was and returns null.
				statsMsg = "SD Pending ("
						+ (Integer.parseInt(serviceResults
								.getString("newPendingTripsCount")) + Integer
								.parseInt(serviceResults
										.getString("oldPendingTripsCount")))
						+ ") | Collecting ("
						+ serviceResults.getString("collectingTripsCount")
						+ ") | Current ("
						+ serviceResults.getString("currentTripsCount")
						+ ")\n"
						+ "EX Pending ("
						+ (Integer.parseInt(serviceResults
								.getString("newPendingTripsCountEX")) + Integer
								.parseInt(serviceResults
										.getString("oldPendingTripsCountEX")))
						+ ") | Collecting ("
						+ serviceResults.getString("collectingTripsCountEX")
						+ ") | Current ("
						+ serviceResults.getString("currentTripsCountEX")
						+ ")\n"
						+ "1HREX Pending ("
						+ (Integer.parseInt(serviceResults
								.getString("newPendingTripsCount1HREX")) + Integer
								.parseInt(serviceResults
										.getString("oldPendingTripsCount1HREX")))
						+ ") | Collecting ("
						+ serviceResults.getString("collectingTripsCount1HREX")
						+ ") | Current ("
						+ serviceResults.getString("currentTripsCount1HREX")
						+ ")";

				return result;
			} catch (HttpStatusCodeException httpException) {
				// Maps the HTTP status to a user message; any status other than 404, 403, 503 or
				// 401 gives "Unknown Error.".
				if (httpException.getStatusCode() == HttpStatus.NOT_FOUND) {
					errorMessage = "Invalid record.";
				} else if (httpException.getStatusCode() == HttpStatus.FORBIDDEN) {
					errorMessage = "Invalid access.";
				} else if (httpException.getStatusCode() == HttpStatus.SERVICE_UNAVAILABLE) {
					errorMessage = "Service Temporarily Unavailable.";
				} else if (httpException.getStatusCode() == HttpStatus.UNAUTHORIZED) {
					errorMessage = "Authorization Error";
				} else {
					errorMessage = "Unknown Error.";
				}

				httpException.printStackTrace();
			} catch (JSONException je) {
			} catch (NullPointerException npe) {
				errorMessage = "Empty";
				Log.i("Test Masuk", "Error Msg " + errorMessage);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Reached only after one of the catches, so a null list always means the request
			// failed.
			return null;
		}

		@Override
		protected void onPostExecute(List<Trip> result) {
			try {
				// Every failure returns a null list, so this run's own result tells failure apart.
				if (result == null) {
					Toast.makeText(getActivity(), errorMessage,
							Toast.LENGTH_LONG).show();
				} else {
					if (checkList.equalsIgnoreCase("[]"))
						Toast.makeText(getActivity(), "No record found.",
								Toast.LENGTH_LONG).show();
					else {

						// The same toast is queued twice, so it stays up for two long periods in a
						// row.
						int shownCount = 0;
						while (shownCount < 2) {
						Toast.makeText(
								getActivity(),
								"There are (" + result.size() + ") jobs.\n"
										+ statsMsg,
								Toast.LENGTH_LONG).show();
						shownCount++;
						}
					}

					super.onPostExecute(result);

					try {

						for (Trip t : result) {

							// A non-numeric status throws NumberFormatException, caught below,
							// which stops drawing the remaining trips but still moves the camera.
							int iStatus = Integer
									.parseInt(t.getTripsStatus());

							// Here a trip below 500 gets a pickup marker and every trip gets a
							// delivery marker; status "300" gives both, "500" gives only the
							// delivery one.
							if (iStatus < 500) {
								MarkerOptions markerOptions = new MarkerOptions();
								double latPickup = Double.parseDouble(t
										.getTripsPickUpLocationLatitude());
								double longPickup = Double.parseDouble(t
										.getTripsPickUpLocationLongitude());
								markerOptions.position(new LatLng(latPickup,
										longPickup));
								markerOptions
										.icon(BitmapDescriptorFactory
												.fromResource(R.drawable.marker_parcel_pickup));
								markerOptions.title(t.getTripsTrackingNo());
								markerOptions
										.snippet("COLLECT: Pickup from "
												+ t.getTripsPickUpCity()
												+ " & Deliver to "
												+ t.getTripsDropOffCity());
								mMap.addMarker(markerOptions);
								// The map keeps a single info-window listener, so each call
								// replaces the previous one; every copy does the same lookup, so
								// the last one serves all markers.
								mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

									@Override
									public void onInfoWindowClick(
											Marker marker) {
										Intent intent = new Intent(
												getActivity(),
												ViewJobActivity.class);

										// The lookup reads the trips field from postData, not this
										// task's result, so a tracking number missing from trips
										// opens nothing and each match starts its own activity.
										for (int x = 0; x < trips.size(); x++) {
											String trackingNo = trips.get(x)
													.getTripsTrackingNo();
											if (marker.getTitle()
													.equalsIgnoreCase(trackingNo)) {
												String id = trips.get(x)
														.getId();
												intent.putExtra("ID", id);
												getActivity()
														.startActivity(intent);
											}
										}
									}
								});
							}

							double latDropoff = Double.parseDouble(t
									.getTripsDropOffLocationLatitude());
							double longDropoff = Double.parseDouble(t
									.getTripsDropOffLocationLongitude());

							MarkerOptions markerOptions = new MarkerOptions();
							markerOptions.position(new LatLng(latDropoff,
									longDropoff));
							markerOptions
									.icon(BitmapDescriptorFactory
											.fromResource(R.drawable.marker_parcel_delivery));
							markerOptions.title(t.getTripsTrackingNo());
							markerOptions
									.snippet("DELIVERY: Pickup from "
											+ t.getTripsPickUpCity()
											+ " & Deliver to "
											+ t.getTripsDropOffCity());

							mMap.addMarker(markerOptions);

							mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

								@Override
								public void onInfoWindowClick(
										Marker marker) {
									Intent intent = new Intent(
											getActivity(),
											ViewJobActivity.class);

									for (int x = 0; x < trips.size(); x++) {
										String trackingNo = trips.get(x)
												.getTripsTrackingNo();
										if (marker.getTitle()
												.equalsIgnoreCase(trackingNo)) {
											String id = trips.get(x)
													.getId();
											intent.putExtra("ID", id);
											getActivity()
													.startActivity(intent);
										}
									}
								}
							});

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The camera is centred on a fresh GPS reading at zoom 12, not on the stored
					// latitude and longitude.
					GPSTracker gps = new GPSTracker(getActivity());

					double latCurrent = gps.getLatitude();
					double longCurrent = gps.getLongitude();
					LatLng curPos = new LatLng(latCurrent, longCurrent);

					mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(curPos,
							12));
					System.out.println("result.size:" + result.size());
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs on a background thread; any failure, including a missing _id that makes replace throw,
	 * lands in the catch and leaves trips as it was.
	 */
	public void postData() {

		try {
			SharedPreferences prefs = getActivity().getSharedPreferences(
					MainFragment.PREFS_DETAILS, Context.MODE_PRIVATE);
			id = prefs.getString("_id", null);
			// The dispatcher id is put into the path by replacing the :dispatchers_id placeholder
			// in the current-job endpoint.
			String url = getResources().getString(R.string.url)
					+ getResources().getString(R.string.apiCurrentJob)
							.replace(":dispatchers_id", id);

			String dispatchersID = prefs.getString("_id", null);
			String despSessionID = prefs.getString("despSessionID", null);

			serviceResult = WebServiceUtil.requestWebService(url,
					dispatchersID, despSessionID);

			JSONArray jobs = serviceResult.getJSONArray("data");
			// A new list is built each run, so listeners created earlier read the newest trips
			// when tapped.
			trips = new ArrayList<Trip>(jobs.length());

			for (int x = 0; x < jobs.length(); x++) {
				JSONObject item = jobs.getJSONObject(x);
				Trip trip = Trip.convertObject(item);
				trips.add(trip);
			}

		} catch (Exception e) {
			errorMessage = "Unknown Error.Try again.";
			e.printStackTrace();
		}

	}

	/**
	 * Loads current jobs off the UI thread, redraws the map, then chains the locker load.
	 */
	private class GetCurrentJob extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Void doInBackground(Void... params) {

			try {
				// postData already catches Exception, so this catch only swallows errors outside
				// that range.
				postData();

			} catch (Throwable th) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// Each refresh wipes every marker and redraws from scratch: the despatch position
			// first, then the trips, then the lockers near the driver.
			mMap.clear();
			// Placed at the position taken in onCreateView, which can differ from the fresh GPS
			// reading the camera uses just below.
			MarkerOptions despatchMarker = new MarkerOptions();

			despatchMarker.position(new LatLng(latitude, longitude));

			despatchMarker.icon(BitmapDescriptorFactory
					.fromResource(R.drawable.marker_despatch));

			mMap.addMarker(despatchMarker);

			GPSTracker gps = new GPSTracker(getActivity());

			double latCurrent = gps.getLatitude();
			double longCurrent = gps.getLongitude();
			LatLng curPos = new LatLng(latCurrent, longCurrent);

			mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(curPos, 12));

			try {
				// A null trips, as before any successful load, throws a NullPointerException
				// caught below, so no trip markers appear but lockers are still requested.
				for (final Trip t : trips) {

					int iStatus = Integer.parseInt(t.getTripsStatus());

					// Status below 500 shows only the pickup point and 500 or more only the
					// drop-off point; for example "499" shows pickup and "500" shows delivery.
					if (iStatus < 500) {
						MarkerOptions markerOptions = new MarkerOptions();
						double latPickup = Double.parseDouble(t
								.getTripsPickUpLocationLatitude());
						double longPickup = Double.parseDouble(t
								.getTripsPickUpLocationLongitude());
						markerOptions.position(new LatLng(latPickup,
								longPickup));

						markerOptions
								.icon(BitmapDescriptorFactory
										.fromResource(R.drawable.marker_parcel_pickup));
						markerOptions.title(t.getTripsTrackingNo());
						markerOptions.snippet("Pickup from "
								+ t.getTripsPickUpCity()
								+ " & Deliver to "
								+ t.getTripsDropOffCity());

						mMap.addMarker(markerOptions);

						mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

							@Override
							public void onInfoWindowClick(
									Marker marker) {
								Intent intent = new Intent(
										getActivity(),
										ViewJobActivity.class);

								for (int x = 0; x < trips.size(); x++) {
									String trackingNo = trips.get(x)
											.getTripsTrackingNo();
									if (marker.getTitle()
											.equalsIgnoreCase(trackingNo)) {
										String id = trips.get(x)
												.getId();
										intent.putExtra("ID", id);
										getActivity()
												.startActivity(intent);
									}
								}
							}
						});

					} else if (iStatus >= 500) {
						double latDropoff = Double.parseDouble(t
								.getTripsDropOffLocationLatitude());
						double longDropoff = Double.parseDouble(t
								.getTripsDropOffLocationLongitude());

						MarkerOptions markerOptions = new MarkerOptions();
						markerOptions.position(new LatLng(latDropoff,
								longDropoff));
						markerOptions
								.icon(BitmapDescriptorFactory
										.fromResource(R.drawable.marker_parcel_delivery));
						markerOptions.title(t.getTripsTrackingNo());
						markerOptions.snippet("Pickup from "
								+ t.getTripsPickUpCity()
								+ " & Deliver to "
								+ t.getTripsDropOffCity());

						mMap.addMarker(markerOptions);

						mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

							@Override
							public void onInfoWindowClick(
									Marker marker) {
								Intent intent = new Intent(
										getActivity(),
										ViewJobActivity.class);

								for (int x = 0; x < trips.size(); x++) {
									String trackingNo = trips.get(x)
											.getTripsTrackingNo();
									if (marker.getTitle()
											.equalsIgnoreCase(trackingNo)) {
										String id = trips.get(x)
												.getId();
										intent.putExtra("ID", id);
										getActivity()
												.startActivity(intent);
									}
								}
							}
						});
					}

				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			// Started after the map was cleared and the trips were drawn, so the locker markers
			// are not wiped by this refresh.
			new RequestLockersServiceTask().execute();

		}

	}

	/**
	 * Loads lockers near the stored pickup point and adds one marker per locker.
	 */
	private class RequestLockersServiceTask extends AsyncTask<Void, Void, Void> {
		boolean check;
		Intent i;

		private RelativeLayout relativeView;

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				getLockersData();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			try {
				// lockers is null until the first successful load; the resulting
				// NullPointerException is caught and no locker markers appear.
				for (Locker l : lockers) {
					MarkerOptions markerOptions = new MarkerOptions();
					markerOptions.position(new LatLng(Double.parseDouble(l
							.getLat()), Double.parseDouble(l.getLon())));

					markerOptions
							.icon(BitmapDescriptorFactory
									.fromResource(R.drawable.marker_inpost));
					markerOptions.title(l.getName() + "-" + l.getDesc());

					Marker currentMarker = mMap.addMarker(markerOptions);
					// The map shows one info window at a time, so after the loop only the last
					// locker's window stays open.
					currentMarker.showInfoWindow();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Written by getLockersData on the background thread and read in RequestLockersServiceTask's
	 * onPostExecute, which AsyncTask runs after that write.
	 */
	private List<Locker> lockers;

	public void getLockersData() {
		try {
			SharedPreferences prefs = getActivity().getSharedPreferences(
					MainFragment.PREFS_DETAILS, Context.MODE_PRIVATE);

			// Pickup coordinates are stored as strings; when absent the fallback is the fragment's
			// own position as text, for example 3.148743 becomes "3.148743".
			String latCurrent = prefs.getString("pickuplatitude", "" + latitude);
			String longCurrent = prefs.getString("pickuplongitude", ""
					+ longitude);

			// Unlike the other requests, this URL is built from apiInpostLockers alone and sent as
			// a plain GET without the dispatcher or session id.
			String url = getResources().getString(R.string.apiInpostLockers)
					+ "?lat="
					+ prefs.getString("pickuplatitude", "" + latitude) + "&lon="
					+ prefs.getString("pickuplongitude", "" + longitude);

			System.out.println(url);
			String sResponse = WebServiceUtil.requestUrl(url, null, "GET",
					null, null);
			// The response must be a top-level JSON array; anything else throws JSONException and
			// lockers keeps its previous list.
			JSONArray items = new JSONArray(sResponse);
			lockers = new ArrayList<Locker>(items.length());

			for (int x = 0; x < items.length(); x++) {
				JSONObject item = items.getJSONObject(x);
				Locker locker = Locker.convertObject(item);
				lockers.add(locker);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only the GPS provider is checked; network location being on does not stop the prompt.
	 */
	public void statusCheck() {
		final LocationManager manager = (LocationManager) getActivity()
				.getSystemService(Context.LOCATION_SERVICE);

		if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			buildAlertMessageNoGps();
		}

	}

	/**
	 * The dialog cannot be dismissed by back or outside taps; Yes opens the system location
	 * settings and No just closes it.
	 */
	private void buildAlertMessageNoGps() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(
				getActivity());
		builder.setMessage(
				"Your GPS seems to be disabled, do you want to enable it?")
				.setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(
							final DialogInterface dialog,
							final int id) {
						startActivity(new Intent(
								Settings.ACTION_LOCATION_SOURCE_SETTINGS));
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(
							final DialogInterface dialog,
							final int id) {
						dialog.cancel();
					}
				});
		final AlertDialog alert = builder.create();
		alert.show();
	}

}
