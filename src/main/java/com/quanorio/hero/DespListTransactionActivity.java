/*
 * Shows the transactions for one dispatcher whose id arrives as the "ID" intent extra. On every
 * resume, or on a call to updateData, the list gets a fresh empty adapter and a background task
 * fetches the records. The request goes to the base url plus a dispatcher endpoint and sends the
 * stored user id and session. The task records the response, the "data" text and any error message
 * in fields that onPostExecute reads on the UI thread, and it then either fills the adapter or
 * shows the error as a toast.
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

import com.quanorio.hero.adapter.ListTransactionAdapter;
import com.quanorio.hero.exception.HttpStatus;
import com.quanorio.hero.exception.HttpStatusCodeException;
import com.quanorio.hero.model.Transaction;
import com.quanorio.hero.util.WebServiceUtil;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DespListTransactionActivity extends AppCompatActivity {
	/**
	 * Stays null without an "ID" extra. Passing null to String.replace then throws in the task,
	 * which is reported as "No Internet Connection".
	 */
	private String id = null;
	private JSONArray items;
	private JSONObject serviceResults;
	private String checkList;
	private String errorMessage = null;
	private ListTransactionAdapter adpt;
	private android.widget.ListView mListView;
	public ProgressDialog mProgressDialog;

	public static final String PREFS_DETAILS = "MatDespatch.Hero.Details";

	/**
	 * Builds the activity object directly with new and so does not go through onCreate or the
	 * intent extras.
	 */
	public static DespListTransactionActivity newInstance() {
		return new DespListTransactionActivity();
	}

	public static int CONNECTION_TIMEOUT = 60;
	public static int DATARETRIEVAL_TIMEOUT = 30;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getIntent().getExtras();
		if(bundle != null && bundle.containsKey("ID"))
		{
			// The fallback "0" is used only when "ID" is present but mapped to null, since
			// containsKey was checked first.
			id = bundle.getString("ID", "0");
		}

		setContentView(R.layout.activity_custom_adapter);


		//Initialize the toolbar and set it as the actionbar
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle("List Transaction");


		mListView = (android.widget.ListView) findViewById(R.id.listView);
		mListView.setFitsSystemWindows(true);

		adpt = new ListTransactionAdapter(new ArrayList<Transaction>(), this,this);
		mListView.setAdapter(adpt);

		new AlphaInAnimationAdapter(adpt);

	}

	/**
	 * Runs after onCreate and on every return to the screen, so each visit discards the current
	 * rows and refetches them.
	 */
	@Override
	public void onResume() {
		super.onResume();
		//Initially create an empty adapter. We will update it as we
		// load the data.
		adpt = new ListTransactionAdapter(new ArrayList<Transaction>(),this, this);
		mListView.setAdapter(adpt);

		RequestItemsServiceTask task = new RequestItemsServiceTask();
		task.execute();
	}

	/**
	 * Repeats the onResume reset and fetch on demand. Each call starts its own task, and all tasks
	 * share the adapter and the result fields.
	 */
	public void updateData() {
		adpt = new ListTransactionAdapter(new ArrayList<Transaction>(),this, this);
		mListView.setAdapter(adpt);

		RequestItemsServiceTask task = new RequestItemsServiceTask();
		task.execute();
	}

	private class RequestItemsServiceTask extends AsyncTask <String, Void, List< Transaction >> {
		@Override
		protected void onPreExecute() {
			mProgressDialog = new ProgressDialog(DespListTransactionActivity.this);
			mProgressDialog.setMessage("Loading....");
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setCancelable(true);
			mProgressDialog.show();
		}

		@Override
		protected List < Transaction > doInBackground(String...params) {
			List < Transaction > resultList = new ArrayList < Transaction > ();
			try {


				SharedPreferences settings = DespListTransactionActivity.this.getSharedPreferences(PREFS_DETAILS, MODE_PRIVATE);

				String url = getResources().getString(R.string.url);
				// add endpoint to the url string
				String endpoint = getResources().getString(R.string.apiDespTrans);
				// Every ":dispatchers_id" in the endpoint is swapped; with id "7", each
				// placeholder becomes "7" before the base url is prepended.
				endpoint = endpoint.replace(":dispatchers_id", id);
				url += endpoint;

				String userId = settings.getString("_id", null);
				String session = settings.getString("despSessionID", null);

				//get data from server database
				serviceResults = WebServiceUtil.requestWebService(url, userId, session);
				//place data from server database into array list
				items = serviceResults.getJSONArray("data");

				// Stores the "data" array as text so that onPostExecute can detect an empty array
				// by comparing it with "[]".
				checkList = serviceResults.getString("data");

				for(int i = 0; i < items.length(); i++)
					resultList.add(Transaction.convertObject(items.getJSONObject(i)));

				return resultList;
			}catch(HttpStatusCodeException err)
			{
				// Turns the HTTP status into the text later shown in the toast; any status outside
				// these four gives "Unknown Error.".
				if(err.getStatusCode() == HttpStatus.NOT_FOUND)
					errorMessage = "Invalid record.";
				else if(err.getStatusCode() == HttpStatus.FORBIDDEN)
					errorMessage = "Invalid access.";
				else if(err.getStatusCode() == HttpStatus.SERVICE_UNAVAILABLE)
					errorMessage = "Service Temporarily Unavailable.";
				else if(err.getStatusCode() == HttpStatus.UNAUTHORIZED)
					errorMessage = "Authorization Error";
				else
					errorMessage = "Unknown Error.";

				err.printStackTrace();
			} catch(JSONException jex)
			{
			}catch(NullPointerException iex)
			{
				// Any NullPointerException during the fetch, such as one caused by a null id, is
				// reported as a connection problem.
				errorMessage = "No Internet Connection";
			}catch(Exception ex)
			{
				ex.printStackTrace();
			}
			// Every caught exception ends here with null. A JSON parse failure sets no message, so
			// the toast then shows whatever errorMessage held before.
			return null;
		}

		@Override
		protected void onPostExecute(List < Transaction > result) {
			System.out.println("result :" + result);

			mProgressDialog.dismiss();

			// Clearing first means a failed fetch leaves an empty list rather than stale rows.
			adpt.clear();

			try{

				// Every failure returns a null result; the list then stays empty and errorMessage
				// is shown.
				if(result != null) {


					// super.onPostExecute is only called when the data array came back empty; the
					// adapter is filled in both cases.
					if (checkList.equalsIgnoreCase("[]")) {
						super.onPostExecute(result);
					}

					adpt.setItemList(result);
					adpt.notifyDataSetChanged();
					new AlphaInAnimationAdapter(adpt);

					System.out.println("result.size:" + result.size());
					mListView.setAdapter(adpt);
				} else {
					// Nothing resets errorMessage between runs, so the toast can repeat the text
					// from an earlier failure.
					Toast.makeText(DespListTransactionActivity.this, errorMessage, Toast.LENGTH_LONG).show();
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
