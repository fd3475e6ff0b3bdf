/*
 * Shows the dispatcher's pending trips on a map centred on the device's location. onCreateView
 * takes a starting position from GPSTracker and sets up the MapView. onResume requests the map
 * asynchronously, and onMapReady stores it in mMap and starts GetCurrentJob. That task runs
 * postData on a background thread to fill the shared trips list from the pending-job service, then
 * draws a dispatcher marker and one marker per trip on the UI thread. Every lifecycle callback the
 * fragment gets must be forwarded to the MapView. Two other AsyncTask classes load operation
 * counts and nearby lockers into the same shared fields and draw them on mMap.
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
 * Implements OnMapReadyCallback so that drawing starts only once getMapAsync delivers the map, and
 * OnClickListener for the three buttons wired in initButtons.
 */
public class OpenTasksMapFragment extends Fragment implements
		android.view.View.OnClickListener, OnMapReadyCallback {

	/**
	 * Response Data
	 */
	protected JSONObject serviceResult;
	/**
	 * Set only by RequestItemsServiceTask; its onPostExecute takes a null value as a failed
	 * request.
	 */
	private JSONObject serviceResults;
	/**
	 * Written on background threads and shown in a toast on the UI thread by
	 * RequestItemsServiceTask.
	 */
	protected String errorMessage;
	private String id;
	/**
	 * Null until postData first assigns it; read by GetCurrentJob and by every info-window click
	 * listener, which look up trips here by tracking number.
	 */
	private ArrayList<Trip> trips;
	private List<Locker> lockers;

	// Map
	private GoogleMap mMap;
	private MapView mMapView;
	/**
	 * Zoom level passed to newLatLngZoom each time the camera is moved.
	 */
	private int mapZoom = 10;
	/**
	 * Fallback position kept when GPSTracker cannot supply one; also used for the dispatcher
	 * marker and as the default locker query position.
	 */
	private Double latitude = Double.valueOf(3.148743);
	private Double longitude = Double.valueOf(101.692529);

	private JSONArray items;

	private Handler myHandler;
	private GetCurrentJob loadTask;
	/**
	 * 3600 * 1000 = 3,600,000 milliseconds, one hour.
	 */
	public static final int UPDATE_LOCATION_TIME_INTERVAL = 3600 * 1000;
	/**
	 * Raw text of the "trips" array; onPostExecute compares it with "[]" to detect an empty list.
	 */
	private String checkList;
	/**
	 * Built on the background thread and appended to the job-count toast.
	 */
	public String statsMsg = "";

	/**
	 * Preferences
	 */
	public final static String PREFS_DETAILS = "MatDespatch.Hero.Details";

	/**
	 * Creates a new instance of this fragment.
	 * 
	 * @return The new instance.
	 */
	public static OpenTasksMapFragment newInstance() {
		// Created without an arguments bundle; the fragment reads everything it needs from
		// preferences and GPS.
		OpenTasksMapFragment fragment = new OpenTasksMapFragment();
		return fragment;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {

		// Inflated with a null parent; the fragment manager attaches the returned view to the
		// container.
		final View view = inflater.inflate(R.layout.main_container, null);

		// If a location is available, latitude and longitude are replaced with the tracker's
		// reading; otherwise the defaults stay and the user is offered the settings alert.
		GPSTracker gps = new GPSTracker(getActivity());
		// check if GPS enabled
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

		// initMap must run before any map use, because it forwards onCreate to the MapView that
		// later callbacks rely on.
		initMap(view, savedInstanceState);
		initButtons(view);
		return view;
	}

	private void initButtons(View view) {
		// Buttons
		View button = view.findViewById(R.id.btnSearch);
		// Each button gets the shared CustomActivity.TOUCH listener and routes clicks to onClick
		// below.
		button.setOnTouchListener(CustomActivity.TOUCH);
		button.setOnClickListener(this);
		button = view.findViewById(R.id.btnCall);
		button.setOnTouchListener(CustomActivity.TOUCH);
		button.setOnClickListener(this);
		button = view.findViewById(R.id.btnCheckin);
		button.setOnTouchListener(CustomActivity.TOUCH);
		button.setOnClickListener(this);

	}

	/**
	 * Clicks on the search, call and check-in buttons arrive here and trigger no action.
	 */
	@Override
	public void onClick(View v) {
	}

	private void initMap(View view, Bundle savedInstanceState) {

		try {
			// Initialises the maps library so BitmapDescriptorFactory can build marker icons; a
			// failure is only printed and setup continues.
			MapsInitializer.initialize(getActivity());
		} catch (Exception e) {
			e.printStackTrace();
		}

		mMapView = (MapView) view.findViewById(R.id.map);
		// MapView needs onCreate forwarded with the saved state before it can be resumed or asked
		// for its map.
		mMapView.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();

		mMapView.onResume();
		// Requested on every resume, so onMapReady runs again and a fresh GetCurrentJob clears and
		// redraws the map.
		mMapView.getMapAsync(this);

		if (trips != null) {
			trips.clear();
		}
	}

	@Override
	public void onPause() {
		mMapView.onPause();
		if (mMap != null) {
			// Removes any custom info-window adapter while the fragment is paused.
			mMap.setInfoWindowAdapter(null);
		}
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		// A load still running when the view goes is cancelled, so it does not draw for a
		// fragment that may have lost its activity; onResume starts a new one.
		if (loadTask != null) {
			loadTask.cancel(true);
		}
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		// Pairs with the onCreate forwarded in initMap; the MapView releases its resources here.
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
		// mMap must be stored before the task starts, because the task's onPostExecute draws on
		// it.
		mMap = googleMap;
		loadTask = new GetCurrentJob();
		loadTask.execute();
	}

	/**
	 * Loads the operation trips and counters and shows them on the map.
	 */
	private class RequestItemsServiceTask extends
			AsyncTask<String, Void, List<Trip>> {

		@Override
		protected void onPreExecute() {

		}

		/**
		 * Reads the user id and session from preferences and calls the operation endpoint with the
		 * admin key. It converts each element of "trips" into a Trip and builds statsMsg. On any
		 * failure it returns null. HTTP errors map to a message, a JSONException leaves
		 * errorMessage unchanged, and a NullPointerException sets "Empty".
		 */
		@Override
		protected List<Trip> doInBackground(String... params) {
			List<Trip> result = new ArrayList<Trip>();
			try {
				final SharedPreferences settings = getActivity()
						.getSharedPreferences(PREFS_DETAILS, Context.MODE_PRIVATE);
				id = settings.getString("_id", null);
				String serviceUrl = getResources().getString(R.string.url)
						+ getResources().getString(R.string.apiOperation)
						+ "?key="
						+ getResources().getString(R.string.apiAdminKey);
				final String userId = settings.getString("_id", null);
				final String despSessionID = settings.getString(
						"despSessionID", null);
				serviceResults = WebServiceUtil.requestWebService(serviceUrl,
						userId, despSessionID);
				// Throws JSONException if "trips" is missing or is not an array; that is caught
				// below and the task returns null.
				items = serviceResults.getJSONArray("trips");
				checkList = serviceResults.getString("trips");

				for (int i = 0; i < items.length(); i++) {
					result.add(Trip.convertObject(items.getJSONObject(i)));
				}

				// Each Pending figure is the sum of the new and old counts parsed as integers. For
				// example, newPendingTripsCount "3" and oldPendingTripsCount "2" give "SD Pending
				// (5)". A non-numeric count raises NumberFormatException, which falls to the
				// generic catch.
				statsMsg = "SD Pending ("
						+ (Integer.parseInt(serviceResults
								.getString("newPendingTripsCount")) + Integer
								.parseInt(serviceResults
										.getString("oldPendingTripsCount")))
						+ ") | Collecting ("
						+ serviceResults.getString("collectingTripsCount")
						+ ") | Current ("
						+ serviceResults.getString("currentTripsCount")
						+ ")\nEX Pending ("
						+ (Integer.parseInt(serviceResults
								.getString("newPendingTripsCountEX")) + Integer
								.parseInt(serviceResults
										.getString("oldPendingTripsCountEX")))
						+ ") | Collecting ("
						+ serviceResults.getString("collectingTripsCountEX")
						+ ") | Current ("
						+ serviceResults.getString("currentTripsCountEX")
						+ ")\n1HREX Pending ("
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
			} catch (HttpStatusCodeException e) {
				// Maps the common HTTP failures to short user messages; any other status gives
				// "Unknown Error."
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
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<Trip> result) {
			try {
				// When no response object was stored, the toast shows whatever errorMessage the
				// background step left.
				if (serviceResults == null) {
					Toast.makeText(getActivity(), errorMessage,
							Toast.LENGTH_LONG).show();
				} else {
					if (checkList.equalsIgnoreCase("[]")) {
						Toast.makeText(getActivity(), "No record found.",
								Toast.LENGTH_LONG).show();
					} else {
						// Shows the same toast twice in a row, so the long statistics text stays
						// on screen about twice as long.
						for (int i = 0; i < 2; i++) {
							Toast.makeText(
									getActivity(),
									"There are (" + result.size() + ") jobs.\n"
											+ statsMsg, Toast.LENGTH_LONG)
									.show();
						}
					}
					super.onPostExecute(result);

					try {
						for (Trip trip : result) {
							// A status below 500 also gets a pickup marker, and every trip gets a
							// drop-off marker below. For example, status "300" gives both markers
							// and "500" gives only the drop-off marker.
							if (Integer.parseInt(trip.getTripsStatus()) < 500) {
								Marker pickuplocation = mMap.addMarker(new MarkerOptions()
										.position(
												new LatLng(
														Double.parseDouble(trip
																.getTripsPickUpLocationLatitude()),
														Double.parseDouble(trip
																.getTripsPickUpLocationLongitude())))
										.icon(BitmapDescriptorFactory
												.fromResource(R.drawable.marker_parcel_pickup))
										.title(trip.getTripsTrackingNo())
										.snippet("COLLECT: Pickup from "
												+ trip.getTripsPickUpCity()
												+ " & Deliver to "
												+ trip.getTripsDropOffCity()));

								// The map holds a single info-window click listener, so each call
								// replaces the previous one. The last one set handles every
								// marker: it scans trips and starts ViewJobActivity with the ID of
								// each trip whose tracking number appears in the marker title.
								mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

									@Override
									public void onInfoWindowClick(Marker marker) {
										Intent i = new Intent(getActivity(),
												ViewJobActivity.class);
										for (int j = 0; j < trips.size(); j++) {

											String trackingNo = trips.get(j)
													.getTripsTrackingNo();

											// The title is tested with contains rather than
											// equals, which still matches when a title carries
											// extra text after the tracking number, as
											// GetCurrentJob's titles do.
											if (marker.getTitle().contains(
													trackingNo)) {
												i.putExtra("ID", trips.get(j)
														.getId());
												getActivity().startActivity(i);
											}
										}

									}
								});

								// The map keeps only one info window open, so the window of the
								// last marker drawn stays visible.
								pickuplocation.showInfoWindow();
							}

							Marker droplocation = mMap.addMarker(new MarkerOptions()
									.position(
											new LatLng(
													Double.parseDouble(trip
															.getTripsDropOffLocationLatitude()),
													Double.parseDouble(trip
															.getTripsDropOffLocationLongitude())))
									.icon(BitmapDescriptorFactory
											.fromResource(R.drawable.marker_parcel_delivery))
									.title(trip.getTripsTrackingNo())
									.snippet("DELIVERY: Pickup from "
											+ trip.getTripsPickUpCity()
											+ " & Deliver to "
											+ trip.getTripsDropOffCity()));

							mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

								@Override
								public void onInfoWindowClick(Marker marker) {
									Intent i = new Intent(getActivity(),
											ViewJobActivity.class);
									for (int j = 0; j < trips.size(); j++) {

										String trackingNo = trips.get(j)
												.getTripsTrackingNo();

										if (marker.getTitle().contains(
												trackingNo)) {
											i.putExtra("ID", trips.get(j)
													.getId());
											getActivity().startActivity(i);
										}
									}

								}
							});

							droplocation.showInfoWindow();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					// The camera is centred on a fresh GPS reading rather than on the latitude and
					// longitude fields.
					GPSTracker newgps = new GPSTracker(getActivity());
					double dispatchLatitude = newgps.getLatitude();
					double dispatchLongitude = newgps.getLongitude();
					LatLng dispatchPosition = new LatLng(dispatchLatitude,
							dispatchLongitude);
					mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
							dispatchPosition, mapZoom));
					System.out.println("result.size:" + result.size());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private class GetCurrentJob extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Any Throwable from postData is discarded; the UI step then draws whatever trips
				// holds.
				postData();
			} catch (Throwable t) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// Clearing first stops markers from stacking up when onMapReady runs again on each
			// resume.
			mMap.clear();
			MarkerOptions markerOptions = new MarkerOptions();
			// The dispatcher marker uses the position taken in onCreateView, while the camera uses
			// a new reading, so the two can differ.
			markerOptions.position(new LatLng(latitude, longitude));
			markerOptions.icon(BitmapDescriptorFactory
					.fromResource(R.drawable.marker_despatch));
			mMap.addMarker(markerOptions);
			GPSTracker newgps = new GPSTracker(getActivity());
			double dispatchLatitude = newgps.getLatitude();
			double dispatchLongitude = newgps.getLongitude();
			LatLng dispatchPosition = new LatLng(dispatchLatitude, dispatchLongitude);
			mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(dispatchPosition,
					mapZoom));

			try {
				// If postData never assigned trips, the loop throws a NullPointerException, which
				// is caught below, and only the dispatcher marker remains.
				for (Trip trip : trips) {
					int status = Integer.parseInt(trip
							.getTripsStatus());
					// Each trip gets exactly one marker: a pickup marker below status 500, a
					// delivery marker from 500 up. For example, status "499" shows the pickup
					// point and "500" shows the drop-off point.
					if (status < 500) {
						// Titles read "trackingNo - $cost", which the click listener still matches
						// through contains.
						Marker pickuplocation = mMap.addMarker(new MarkerOptions().position(
								new LatLng(Double.parseDouble(trip
										.getTripsPickUpLocationLatitude()), Double.parseDouble(trip
										.getTripsPickUpLocationLongitude())))
								.icon(BitmapDescriptorFactory
										.fromResource(R.drawable.marker_parcel_pickup))
								.title(trip.getTripsTrackingNo() + " - $" + trip.getTripsCost())
								 .snippet(trip.getTripsPickUpCity() + " to " + trip.getTripsDropOffCity()));

						mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

							@Override
							public void onInfoWindowClick(Marker marker) {
								Intent i = new Intent(getActivity(),
										ViewJobActivity.class);
								for (int j = 0; j < trips.size(); j++) {

									String trackingNo = trips.get(j)
											.getTripsTrackingNo();

									if (marker.getTitle().contains(
											trackingNo)) {
										i.putExtra("ID", trips.get(j)
												.getId());
										getActivity().startActivity(i);
									}
								}

							}
						});

						pickuplocation.showInfoWindow();

					} 
					
					if(status >= 500){
						Marker droplocation = mMap
								.addMarker(new MarkerOptions()
										.position(
												new LatLng(
														Double.parseDouble(trip
																.getTripsDropOffLocationLatitude()),
														Double.parseDouble(trip
																.getTripsDropOffLocationLongitude())))
										.icon(BitmapDescriptorFactory
												.fromResource(R.drawable.marker_parcel_delivery))
										.title(trip.getTripsTrackingNo()
												+ " - $"
												+ trip.getTripsCost())
										.snippet(trip.getTripsPickUpCity()
												+ " to "
												+ trip.getTripsDropOffCity()));

						mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

							@Override
							public void onInfoWindowClick(Marker marker) {
								Intent i = new Intent(getActivity(),
										ViewJobActivity.class);
								for (int j = 0; j < trips.size(); j++) {

									String trackingNo = trips.get(j)
											.getTripsTrackingNo();

									if (marker.getTitle().contains(
											trackingNo)) {
										i.putExtra("ID", trips.get(j)
												.getId());
										getActivity().startActivity(i);
									}
								}

							}
						});

						droplocation.showInfoWindow();

						
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs on GetCurrentJob's background thread. It puts the stored dispatcher id in place of
	 * ":dispatchers_id" in the pending-job path and appends an empty "?q=" query. It then rebuilds
	 * trips from the response's "data" array. Any failure, including a missing id that makes
	 * replace throw, sets a generic errorMessage.
	 */
	public void postData() {
		try {
			final SharedPreferences settings = getActivity()
					.getSharedPreferences(PREFS_DETAILS, Context.MODE_PRIVATE);
			id = settings.getString("_id", null);
			String serviceUrl = getResources().getString(R.string.url)
					+ getResources().getString(R.string.apiPendingJob)
							.replace(":dispatchers_id", id) + "?q=";
			final String despSessionID = settings.getString("despSessionID",
					null);
			serviceResult = WebServiceUtil.requestWebService(serviceUrl,
					settings.getString("_id", null), despSessionID);

			JSONArray jsonArray = serviceResult.getJSONArray("data");
			// trips is replaced before the loop, so a conversion failure partway through leaves it
			// holding only the trips parsed so far.
			trips = new ArrayList<Trip>(jsonArray.length());

			for (int i = 0; i < jsonArray.length(); i++) {

				JSONObject tripJson = jsonArray.getJSONObject(i);
				trips.add(Trip.convertObject(tripJson));

			}

		} catch (Exception e) {
			errorMessage = "Unknown Error.Try again.";
			e.printStackTrace();
		}
	}

	public void getLockersData() {
		try {
			final SharedPreferences settings = getActivity()
					.getSharedPreferences(PREFS_DETAILS, Context.MODE_PRIVATE);
			String pickuplatitude = settings.getString("pickuplatitude", "" + latitude);
			String pickuplongitude = settings.getString("pickuplongitude","" + longitude);
			// Latitude and longitude come from the stored pickup values, or else from the current
			// fields printed through Double's string form, for example "3.148743".
			String serviceUrl = getResources().getString(R.string.apiInpostLockers)
					+ "?lat=" + settings.getString("pickuplatitude","" + latitude) + "&lon=" + settings.getString("pickuplongitude","" + longitude);
			System.out.println(serviceUrl);
			String response = WebServiceUtil.requestUrl(serviceUrl, null, "GET", null, null);

			// The locker response must be a top-level JSON array; anything else throws and leaves
			// lockers unchanged.
			JSONArray jsonArray = new JSONArray(response);


			// lockers stays null if the request fails before this point, and the locker task's
			// loop then throws and draws nothing.
			lockers = new ArrayList<Locker>(jsonArray.length());

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject lockerJson = jsonArray.getJSONObject(i);
				lockers.add(Locker.convertObject(lockerJson));

			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only the GPS provider is checked; a device locating by network alone still gets the prompt.
	 */
	public void statusCheck() {
		final LocationManager manager = (LocationManager) getActivity()
				.getSystemService(Context.LOCATION_SERVICE);

		if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			buildAlertMessageNoGps();
		}
	}

	/**
	 * The dialog cannot be dismissed by tapping outside it. "Yes" opens the system location
	 * settings and "No" just closes it.
	 */
	private void buildAlertMessageNoGps() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(
				getActivity());
		builder.setMessage("Your GPS seems to be disabled, do you want to enable it?")
				.setCancelable(false)
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(
									final DialogInterface dialog,
									@SuppressWarnings("unused") final int id) {
								// Launched through the fragment, so it must still be attached to
								// its activity when the button is pressed.
								startActivity(new Intent(
										android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
							}
						});
		builder.setNegativeButton("No",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(final DialogInterface dialog,
							@SuppressWarnings("unused") final int id) {
						dialog.cancel();
					}
				});
		final AlertDialog alert = builder.create();
		alert.show();
	}

	private class RequestLockersServiceTask extends
			AsyncTask<Void, Void, Void> {

		Intent i;
		boolean check;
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
			// One marker per locker, titled "name-desc"; a coordinate that fails to parse stops
			// the loop and skips the remaining lockers.
			for(Locker locker : lockers) {
				Marker marker = mMap.addMarker(new MarkerOptions().position(
						new LatLng(Double.parseDouble(locker.getLat()), Double
								.parseDouble(locker.getLon()))).icon(BitmapDescriptorFactory
						.fromResource(R.drawable.marker_inpost))
						.title(locker.getName() + "-" + locker.getDesc()));
				marker.showInfoWindow();
			}
			}catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

}
