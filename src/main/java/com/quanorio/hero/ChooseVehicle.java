package com.quanorio.hero;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.quanorio.hero.adapter.CarlistAdapter;
import com.quanorio.hero.util.WebServiceUtil;
import com.quanorio.hero.view.Contact;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the vehicles of the logged-in dispatcher. Tapping a row stores that vehicle in the shared
 * details preferences, sends the choice to the server and opens MainActivity.
 */
public class ChooseVehicle extends AppCompatActivity
		implements AdapterView.OnItemClickListener  {

	private CarlistAdapter adpt;
	private ListView mListView;
	protected ProgressDialog mProgressDialog;
	private String id;
	private String vehicleId;


	/**
	 * This preferences file name is shared with the transaction screens, so renaming it in one
	 * place loses the stored login values in the others.
	 */
	public static final String PREFS_DETAILS = "MatDespatch.Hero.Details";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_custom_adapter);
		mListView = (ListView) findViewById(R.id.listView);

		//Initiallly create an empty adapter. We will update it as we load the data.
		adpt = new CarlistAdapter(new ArrayList<Contact>(), this);
		mListView.setAdapter(adpt);
		mListView.setOnItemClickListener(this);

		//Initialize the toolbar and set it as the actionbar
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle("Choose Vehicle");

		RequestItemsServiceTask task = new RequestItemsServiceTask();
		task.execute();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

		// The chosen vehicle is committed synchronously before the update task starts, so the next
		// screen can read it at once.
		SharedPreferences settings = this.getSharedPreferences(PREFS_DETAILS, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		editor.putString("_idVehicle", adpt.getItem(position).getId());
		editor.putString("vehiclePlateNo", adpt.getItem(position).getVehiclePlateNo());
		editor.putString("vehicleType",adpt.getItem(position).getVehicleType());
		editor.commit();

		// Kept in a field because UpdateChooseVehicle reads it on its background thread; a second
		// tap before the upload runs overwrites it.
		vehicleId = adpt.getItem(position).getId();



		// The update runs in the background while MainActivity starts straight away, so the next
		// screen does not wait for the server reply.
		UpdateChooseVehicle chooseVehicle = new UpdateChooseVehicle();
		chooseVehicle.execute();


		Toast.makeText(this, adpt.getItem(position).getVehiclePlateNo(), Toast.LENGTH_SHORT).show();

		Intent intent = new Intent(ChooseVehicle.this,MainActivity.class);
		startActivity(intent);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_custom_adapter, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		if (item.getItemId() == R.id.action_settings) {
			// Each settings tap starts a new load with a new progress dialog; nothing stops two
			// loads overlapping.
			new RequestItemsServiceTask().execute();

			return true;
		}

		return super.onOptionsItemSelected(item);
	}


	/**
	 * Loads the vehicle list on a background thread and returns null on any failure, including a
	 * missing "data" array.
	 */
	private class RequestItemsServiceTask extends AsyncTask < String, Void, List < Contact >> {

		@Override
		protected void onPreExecute() {
			mProgressDialog = new ProgressDialog(ChooseVehicle.this);
			mProgressDialog.setMessage("Loading....");
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// Not cancelable, so the screen stays blocked until onPostExecute dismisses the
			// dialog.
			mProgressDialog.setCancelable(false);
			// Show progress dialog
			mProgressDialog.show();

			super.onPreExecute();

		}

		@Override
		protected List < Contact > doInBackground(String...params) {
			List < Contact > resultList = new ArrayList < Contact > ();
			//get SharedPreferences name
			SharedPreferences settings = getSharedPreferences(PREFS_DETAILS, MODE_PRIVATE);
			//get Sharedpreferences id value
			id = settings.getString("_id", null);
			try {
				//copy the access server url
				String url = getResources().getString(R.string.url);
				String endpoint = getResources().getString(R.string.apiListVehicle);
				//store the url in string which will replace the URL endpoint placeholder with the following code
				//setting the endpoint placeholder with the 'id' value
				endpoint = endpoint.replace(":dispatchers_id", id);
				//join both the endpoint and url to call the access server
				JSONObject responseAll;
				url += endpoint;

				Log.d("url", url.toString());
				//get _id and despSessionID value and copy the value
				String identification = settings.getString("_id", null);
				String session = settings.getString("despSessionID", null);
				// Log.d throws on a null message, so a missing "_id" ends the task here before any
				// request.
				Log.d("identification", identification);
				//get data from server database
				responseAll = WebServiceUtil.requestWebService(url, identification, session);
				Log.d("item", responseAll.toString());
				//place data from server database into array list
				JSONArray array = responseAll.getJSONArray("data");
				Log.d("item", array.toString());

				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					Contact contact = convertContact(object);
					resultList.add(contact);
				}

				//Return the parsed result
				return resultList;
			} catch(Throwable e) {
				e.printStackTrace();
				return null;
			}
		}

		/**
		 * Helper method to convert a JSONObject to a Contact object
		 * @param object
		 * @return
		 * @throws JSONException
		 */
		private Contact convertContact(JSONObject object) throws JSONException {

			// Absent or JSON-null fields become Java null; the Log.d call below then throws for a
			// null "_id" and fails the whole list.
			String id = object.isNull("_id") ? null : object.getString("_id");
			String vehiclePlateNo = object.isNull("vehiclePlateNo") ? null : object.getString("vehiclePlateNo");
			String vehicleType = object.isNull("vehicleType") ? null : object.getString("vehicleType");
			Log.d("_id",id);

			return new Contact(id,vehiclePlateNo,vehicleType);
		}

		@Override
		protected void onPostExecute(List < Contact > result) {
			// The dialog is dismissed before the adapter update so that a failure below cannot
			// leave the screen blocked.
			mProgressDialog.dismiss();

			try {
				super.onPostExecute(result);
				// A null result from a failed load is passed on as it is; any exception from the
				// adapter is only printed.
				adpt.setItemList(result);
				adpt.notifyDataSetChanged();
				mListView.setAdapter(adpt);

			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}


	////////////Update chooseVehicle Service/////////////////////////////
	/**
	 * Service to update choose vehicle function
	 */
	private class UpdateChooseVehicle extends AsyncTask <Void, Void, Void> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... parms) {
			SharedPreferences settings = getSharedPreferences(PREFS_DETAILS, MODE_PRIVATE);

			try {
				String url = getResources().getString(R.string.url);
				String endpoint = getResources().getString(R.string.apiUpdateChooseVehicle);
				// An empty string stands in for a missing "_id" here, unlike the list request, so
				// the URL is still built.
				endpoint = endpoint.replace(":dispatchers_id",settings.getString("_id",""));
				url += endpoint;

				// The boundary is set on the builder and also passed to the request, so both sides
				// of the multipart body agree.
				String boundary = "-------------" + System.currentTimeMillis();

				MultipartEntityBuilder mpEntity = MultipartEntityBuilder.create();
				mpEntity.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
				mpEntity.setBoundary(boundary);
			    mpEntity.addTextBody("vehicleId", vehicleId);

				String userId = settings.getString("_id", null);
				String session = settings.getString("despSessionID", null);

				String responseS = WebServiceUtil.requestUrlMultiPart(url, mpEntity, "PUT", boundary, userId, session);
				System.out.println("responseS: " + responseS);

			} catch (Throwable e) {

				e.printStackTrace();

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			// Runs whether or not the upload succeeded, because failures are only printed.
			finish();

		}
	}

}
