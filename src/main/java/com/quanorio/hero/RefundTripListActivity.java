/*
 * Shows the signed-in user's trips, fetched from a web service, in a list view. Each call to
 * onResume or updateData installs a fresh empty adapter and starts a RequestItemsServiceTask. That
 * task shows a blocking spinner and reads the stored user and session ids from shared preferences.
 * It requests the operation URL and turns each element of the response's "oldPendingTrips" array
 * into a Trip. Back on the UI thread it fills the adapter, or toasts errorMessage when the
 * background step returned null. The background step and onPostExecute pass results to each other
 * through activity fields, mainly serviceResults, items, checkList and errorMessage.
 */
package com.quanorio.hero;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;
import android.widget.Toast;

import com.quanorio.hero.adapter.RefundTripAdapter;
import com.quanorio.hero.exception.HttpStatus;
import com.quanorio.hero.exception.HttpStatusCodeException;
import com.quanorio.hero.model.Trip;
import com.quanorio.hero.util.WebServiceUtil;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RefundTripListActivity extends AppCompatActivity {
	/**
	 * Preferences file that holds the "_id" and "despSessionID" values used to authorize the trip
	 * request.
	 */
	public static final String PREFS_DETAILS = "MatDespatch.Hero.Details";
	public static int CONNECTION_TIMEOUT = 60;
	public static int DATARETRIEVAL_TIMEOUT = 30;
	public ProgressDialog mProgressDialog;
	private ListView mListView;

	/**
	 * Set by the background step on each failure it maps to a message, and shown by onPostExecute
	 * whenever the result is null.
	 */
	private String errorMessage = null;
	private JSONArray items;
	private JSONObject serviceResults;
	private RefundTripAdapter adpt;
	/**
	 * Raw text of the "oldPendingTrips" value; onPostExecute compares it with "[]" to spot an
	 * empty trip list.
	 */
	private String checkList;
	private String id = null;

	public static RefundTripListActivity newInstance() {
		return new RefundTripListActivity();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_custom_adapter);


		//Initiating the toolbar and setting it as the actionbar
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle("Refund Trip");
		mListView = (ListView) findViewById(R.id.listView);
		mListView.setFitsSystemWindows(true);
		// Starts empty; rows arrive only when a RequestItemsServiceTask finishes.
		adpt = new RefundTripAdapter(new ArrayList<Trip>(), this,
				RefundTripListActivity.this);
		mListView.setAdapter(adpt);
		AlphaInAnimationAdapter alphaInAnimationAdapter = new AlphaInAnimationAdapter(
				adpt);
	}

	@Override
	public void onResume() {
		super.onResume();
		// A new empty adapter is installed before every reload, so stale rows are not shown while
		// the request runs. Because onResume also runs after onCreate, the first load starts here.
		adpt = new RefundTripAdapter(new ArrayList<Trip>(), this,
				RefundTripListActivity.this);
		 mListView.setAdapter(adpt);

		new RequestItemsServiceTask().execute();

	}

	/**
	 * Does the same reload as onResume: empties the list, then fetches the trips again.
	 */
	public void updateData() {

		adpt = new RefundTripAdapter(new ArrayList<Trip>(), this,
				RefundTripListActivity.this);

		mListView.setAdapter(adpt);

		new RequestItemsServiceTask().execute();
	}

	@SuppressWarnings("unused")
	private class RequestItemsServiceTask extends AsyncTask<String, Void, List<Trip>> {
		/** The dialog this load opened; a later load replaces mProgressDialog but not this. */
		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			/** create a progress bar dialog **/
			dialog = mProgressDialog = new ProgressDialog(RefundTripListActivity.this);
			mProgressDialog.setMessage("Loading....");
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		}

		@Override
		protected List<Trip> doInBackground(String...params) {
			List<Trip> resultList = new ArrayList<Trip>();
			/* Fetching data from webservice using web API */
			try {
				SharedPreferences settings = getSharedPreferences(PREFS_DETAILS, MODE_PRIVATE);
				id = settings.getString("_id", null);

				// To do service call; the operator's session headers authorize it
				StringBuilder url = new StringBuilder();
				// The request URL is the base URL resource followed by the operation path
				// resource.
				url.append(getResources().getString(R.string.url))
						.append(getResources().getString(R.string.apiOperation));

				String userId = settings.getString("_id", null);
				String sessionId = settings.getString("despSessionID", null);
				// If this returns null, the next line throws NullPointerException, which is
				// reported as "No Internet Connection".
				serviceResults = WebServiceUtil.requestWebService(url.toString(), userId, sessionId);
				// A missing or non-array "oldPendingTrips" raises JSONException, which makes the
				// task return null.
				items = serviceResults.getJSONArray("oldPendingTrips");
				checkList = serviceResults.getString("oldPendingTrips");


				//extracting the objects from webservice and passing it to the adapter
				for (int i = 0; i < items.length(); i++) {

					// Elements are converted in array order, so the list keeps the server's order.
					Trip trip = Trip.convertObject(items.getJSONObject(i));
					resultList.add(trip);
				}

				return resultList;
			} catch (HttpStatusCodeException ex) {

				// Maps the HTTP status to a user message, for example 403 becomes "Invalid
				// access." Codes not listed become "Unknown Error."
				if (ex.getStatusCode() == HttpStatus.NOT_FOUND)

					errorMessage = "Invalid record.";
				else if (ex.getStatusCode() == HttpStatus.FORBIDDEN)
					errorMessage = "Invalid access.";
				else if (ex.getStatusCode() == HttpStatus.SERVICE_UNAVAILABLE)
					errorMessage = "Service Temporarily Unavailable.";
				else if (ex.getStatusCode() == HttpStatus.UNAUTHORIZED)
					errorMessage = "Authorization Error";
				else
					errorMessage = "Unknown Error.";

				ex.printStackTrace();

			} catch (JSONException ex) {

			} catch (NullPointerException ex) {
				errorMessage = "No Internet Connection";
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reached after every caught failure; the null tells onPostExecute to show
			// errorMessage instead of a list.
			return null;
		}

		@Override
		protected void onPostExecute(List<Trip> result) {
			// Dismisses the dialog this task opened, even if another load has since replaced
			// mProgressDialog.
			dialog.dismiss();
			// The adapter is emptied first, so a failed load leaves the list blank rather than
			// stale.
			adpt.clear();

			try {

				// Every failure returns a null result; errorMessage is then shown.
				if (result != null) {

					if (checkList.equalsIgnoreCase("[]")) {
						super.onPostExecute(result);
					}

					// An empty result still reaches this line, so the list is simply shown with no
					// rows.
					adpt.setItemList(result);
					adpt.notifyDataSetChanged();
					AlphaInAnimationAdapter alphaInAnimationAdapter = new AlphaInAnimationAdapter(
							adpt);
					System.out.println("result.size:" + result.size());
					// Reattaching the same adapter makes the list view rebuild its rows from the
					// new item list.
					mListView.setAdapter(adpt);
				} else {
					Toast.makeText(RefundTripListActivity.this, errorMessage, Toast.LENGTH_LONG).show();
				}
			} catch (Exception ex) {

				ex.printStackTrace();
			}
		}
	}
}
