/*
 * List adapter for handing a trip to another driver: rows show each Despatch's name, contact and
 * status, and tapping a row starts ChangeTripHeroAsyncTask with that driver's id. The adapter's
 * item count comes from placeholder strings added by setItemList, while row content is read from
 * mList, so both are set together there. The task PUTs the trip id and new driver id with the
 * stored driver id and session, then toasts either the server's "message" or an error mapped from
 * the HTTP status.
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

import com.quanorio.hero.AssignJobListActivity;
import com.quanorio.hero.R;
import com.quanorio.hero.exception.HttpStatus;
import com.quanorio.hero.exception.HttpStatusCodeException;
import com.quanorio.hero.model.Despatch;
import com.quanorio.hero.util.WebServiceUtil;
import com.nhaarman.listviewanimations.ArrayAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The drivers a trip can be handed to. Its own items are placeholder strings and the row data
 * comes from mList at the same index. Tapping a row gives the trip of tripId to that driver.
 * The activity argument is not needed: the list is not reloaded after a hand-over.
 */
public class AssignJobAdapter extends ArrayAdapter<String> {

	public static final String PREFS_DETAILS = "MatDespatch.Hero.Details";
	/**
	 * Read for the "_id" and "despSessionID" sent with each request.
	 */
	public SharedPreferences settings;
	public ProgressDialog mProgressDialog;

	private Context mContext;
	private List<Despatch> mList;
	private LayoutInflater mInflater;
	private String tripId;
	/**
	 * Shared by every task this adapter starts; onPreExecute clears serviceRespond and
	 * errorMessage before each request.
	 */
	private String serviceRespond = null, errorMessage, message;

	public AssignJobAdapter(List<Despatch> list, Context mContext, AssignJobListActivity assignJobListActivity, String tripId) {
		this.mContext = mContext;
		settings = mContext.getSharedPreferences(PREFS_DETAILS, Context.MODE_PRIVATE);
		this.mList = list;
		this.tripId = tripId;
		mInflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are inflated once with their three TextViews cached in a ViewHolder tag; recycled
		// rows reuse them.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_assign_job, parent, false);
			holder = new ViewHolder();
			holder.despName = (TextView) convertView.findViewById(R.id.despName);
			holder.despContactNo = (TextView) convertView.findViewById(R.id.despContactNo);
			holder.despStatus = (TextView) convertView.findViewById(R.id.despStatus);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Placeholders beyond the driver list keep what the recycled row showed.
		if (mList.size() > position) {
			final Despatch row = mList.get(position);
			holder.despName.setText(row.getDespName());
			holder.despContactNo.setText(row.getDespContactNo());
			holder.despStatus.setText(row.getDespStatus());
			// The new listener replaces the one the recycled row had, so a tap uses this
			// position's driver.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The driver's id is the single parameter, read as despIDs[0].
					new ChangeTripHeroAsyncTask().execute(row.getId());
				}
			});
		}
		return convertView;
	}

	private static class ViewHolder {
		public TextView despName;
		public TextView despContactNo;
		public TextView despStatus;
	}

	/**
	 * Hands the trip to the driver id given, then shows the server's message.
	 */
	private class ChangeTripHeroAsyncTask extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {
			serviceRespond = null;
			errorMessage = null;
			mProgressDialog = new ProgressDialog(mContext);
			mProgressDialog.setMessage("Loading....");
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// Cancelable, so the user can dismiss the spinner while the request keeps running;
			// onPostExecute still dismisses it and toasts.
			mProgressDialog.setCancelable(true);
			mProgressDialog.show();
		}

		@Override
		protected Void doInBackground(String... despIDs) {
			try {
				String url = mContext.getResources().getString(R.string.url)
						+ mContext.getResources().getString(R.string.apiChangeTripHero);

				Map<String, String> parameters = new HashMap<String, String>();
				// tripId comes from the constructor and is the same for every row.
				parameters.put("tripID", tripId);
				parameters.put("newDespID", despIDs[0]);
				String query = WebServiceUtil.createQueryStringForParameters(parameters);

				serviceRespond = WebServiceUtil.requestUrl(url, query, "PUT",
						settings.getString("_id", null), settings.getString("despSessionID", null));

				// A reply without a "message" key throws JSONException and ends in the generic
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
			// When errorMessage is set it is shown instead of the server message.
			Toast.makeText(mContext, errorMessage != null ? errorMessage : message, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * One placeholder is added for each driver so the adapter's count matches the list.
	 */
	public void setItemList(List<Despatch> mList) {
		this.mList = mList;
		// Placeholders accumulate across calls: two calls with three drivers give six items, and
		// rows 3 to 5 fall under the size check in getView.
		for (int i = 0; i < this.mList.size(); i++) {
			add("Row number " + i);
		}
	}
}
