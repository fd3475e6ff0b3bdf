/*
 * List adapter for refundable trips: each row shows a tracking number and the charge, and its
 * refund button starts RefundCreditAsyncTask with that trip's id. Item count comes from
 * placeholder strings added by setItemList while row content comes from mList at the same index.
 * The task POSTs the trip id with the stored driver id and session, toasts the server's "message"
 * or a status-mapped error, and on success asks the owning activity to reload.
 */
package com.quanorio.hero.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.quanorio.hero.R;
import com.quanorio.hero.RefundTripListActivity;
import com.quanorio.hero.exception.HttpStatus;
import com.quanorio.hero.exception.HttpStatusCodeException;
import com.quanorio.hero.model.Trip;
import com.quanorio.hero.util.WebServiceUtil;
import com.nhaarman.listviewanimations.ArrayAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Trips that can be refunded. Its own items are placeholder strings and the row data comes from
 * mList at the same index. Each row's refund button refunds that trip's credit, then the screen
 * reloads.
 */
public class RefundTripAdapter extends ArrayAdapter<String> {

	public static final String PREFS_DETAILS = "MatDespatch.Hero.Details";
	/**
	 * Read for "_id" and "despSessionID" on every refund request.
	 */
	public SharedPreferences settings;
	public ProgressDialog mProgressDialog;

	private Context mContext;
	private List<Trip> mList;
	private LayoutInflater mInflater;
	/**
	 * May be null; then a successful refund only shows the toast and nothing reloads.
	 */
	private RefundTripListActivity refundTripListActivity;
	/**
	 * Shared by every task this adapter starts; onPreExecute resets serviceRespond and
	 * errorMessage before each one.
	 */
	private String serviceRespond = null, errorMessage, message;

	public RefundTripAdapter(List<Trip> list, Context mContext, RefundTripListActivity refundTripListActivity) {
		this.mContext = mContext;
		settings = mContext.getSharedPreferences(PREFS_DETAILS, Context.MODE_PRIVATE);
		this.mList = list;
		this.refundTripListActivity = refundTripListActivity;
		mInflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_refund_trip, parent, false);
			holder = new ViewHolder();
			holder.tracking = (TextView) convertView.findViewById(R.id.tracking);
			holder.tripCharge = (TextView) convertView.findViewById(R.id.tripCharge);
			holder.refundBtn = (TextView) convertView.findViewById(R.id.refundBtn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Placeholders beyond the trip list keep what the recycled row showed.
		if (mList.size() > position) {
			final Trip trip = mList.get(position);
			holder.tracking.setText(trip.getTripsTrackingNo());
			// A trip with no charge shows 0.00; a non-numeric charge throws NumberFormatException
			// while the row binds.
			double charge = 0.0;
			if (trip.getTripsCharge() != null)
				charge = Double.parseDouble(trip.getTripsCharge());
			// Two decimals in the default locale, prefixed with RM: a charge of "12.5" shows "RM
			// 12.50".
			holder.tripCharge.setText("RM " + String.format("%.2f", charge));
			// The listener goes on the button rather than the row, and replaces the recycled row's
			// listener so it refunds this position's trip.
			holder.refundBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new RefundCreditAsyncTask().execute(trip.getId());
				}
			});
		}
		return convertView;
	}

	private static class ViewHolder {
		public TextView tracking;
		public TextView tripCharge;
		public TextView refundBtn;
	}

	/**
	 * Refunds the credit of the trip id given, shows the server's message and, on success,
	 * reloads the list.
	 */
	private class RefundCreditAsyncTask extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {
			serviceRespond = null;
			errorMessage = null;
			mProgressDialog = new ProgressDialog(mContext);
			mProgressDialog.setMessage("Loading....");
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// Cancelable spinner; the request continues and onPostExecute still dismisses it.
			mProgressDialog.setCancelable(true);
			mProgressDialog.show();
		}

		@Override
		protected Void doInBackground(String... tripIDs) {
			try {
				String url = mContext.getResources().getString(R.string.url)
						+ mContext.getResources().getString(R.string.apiRefundCredit);

				Map<String, String> parameters = new HashMap<String, String>();
				parameters.put("tripsID", tripIDs[0]);
				String query = WebServiceUtil.createQueryStringForParameters(parameters);

				// Sent as POST with the trip id as the only form field, plus the stored driver id
				// and session.
				serviceRespond = WebServiceUtil.requestUrl(url, query, "POST",
						settings.getString("_id", null), settings.getString("despSessionID", null));

				// A reply missing "message" throws JSONException and is reported as the unknown
				// error.
				message = new JSONObject(serviceRespond).getString("message");

			} catch (HttpStatusCodeException e) {
				if (e.getStatusCode() == HttpStatus.NOT_FOUND)
					errorMessage = "Record not found";
				else if (e.getStatusCode() == HttpStatus.FORBIDDEN)
					errorMessage = "Invalid access.";
				else if (e.getStatusCode() == HttpStatus.SERVICE_UNAVAILABLE)
					errorMessage = "Service Temporarily Unavailable.";
				else if (e.getStatusCode() == HttpStatus.UNAUTHORIZED)
					errorMessage = "Unauthorized access";
				else
					errorMessage = "Unknown Error.Try again.";
				e.printStackTrace();
			} catch (Exception e) {
				errorMessage = "Unknown Error.Try again.";
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mProgressDialog.dismiss();
			if (errorMessage != null) {
				Toast.makeText(mContext, errorMessage, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
				if (refundTripListActivity != null) {
					// Reloading is left to the activity's updateData; this adapter itself does not
					// remove the refunded row.
					refundTripListActivity.updateData();
				}
			}
		}
	}

	/**
	 * One placeholder is added for each trip so the adapter's count matches the list.
	 */
	public void setItemList(List<Trip> mList) {
		this.mList = mList;
		// Appends without clearing: calling again with a reloaded list adds to the placeholders
		// already there, and rows past mList's size fall under the check in getView.
		for (int i = 0; i < this.mList.size(); i++) {
			add("Row number " + i);
		}
	}
}
