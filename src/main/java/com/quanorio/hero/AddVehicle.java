/*
 * Collects a vehicle type from a spinner and a plate number, then registers the vehicle for the
 * signed-in dispatcher on the server. A spinner listener keeps the chosen item text in
 * typeOfVehicle, and the submit button runs validateForm and, if it passes, starts AddingVehicle.
 * That task shows a blocking progress dialog and calls postData off the main thread. It then reads
 * the shared fields: a non-null data means success and returns to MainActivity, otherwise
 * errorMessage is shown. The dispatcher id and session id come from the PREFS_DETAILS shared
 * preferences.
 */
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.quanorio.hero.exception.HttpStatus;
import com.quanorio.hero.exception.HttpStatusCodeException;
import com.quanorio.hero.util.WebServiceUtil;
import com.quanorio.hero.view.FloatLabeledEditText;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.json.JSONObject;

public class AddVehicle extends AppCompatActivity implements AdapterView.OnItemSelectedListener, View.OnClickListener{
    /**
     * Name of the shared preferences file holding "_id" and "despSessionID", which postData puts
     * into the URL and passes with the request.
     */
    public static final String PREFS_DETAILS = "MatDespatch.Hero.Details";
    private ProgressDialog mProgressDialog;
    private String typeOfVehicle;
    private FloatLabeledEditText plate;
    private String msg;
    /**
     * data is the success signal for onPostExecute: it is only assigned when the reply parses and
     * holds a "data" object.
     */
    protected JSONObject serviceResult,data;
    private TextView submit,cancel,vehicle;
    /**
     * errorMessage is set by postData's catch blocks and shown by onPostExecute when data is null.
     */
    private String message = null,errorMessage = null;
    private String serviceRespond = null;
    String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_vehicle);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Add Vehicle");
        initialize();
    }

    private void initialize() {
        submit  = (TextView) findViewById(R.id.submit_add_vehicle);
        cancel  = (TextView) findViewById(R.id.cancel_add_vehicle);
        Spinner addTypeOfVehicle = (Spinner) findViewById(R.id.addTypeVehicle);

        // The adapter hides its last item from the dropdown so that item can serve as a
        // placeholder prompt on the closed spinner.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item)
        {
            public View getView(int position, View convertView, ViewGroup parent) {

                View v = super.getView(position, convertView, parent);

                // With five items added, getCount reports 4, so position 4 is the placeholder; its
                // text is blanked and shown as a hint instead. getItem(getCount()) reads that
                // fifth item straight from the backing list.
                if (position == getCount()) {
                    ((TextView)v.findViewById(android.R.id.text1)).setText("");
                    ((TextView)v.findViewById(android.R.id.text1)).setHint(getItem(getCount())); //"Hint to be displayed"
                }

                return v;
            }
            @Override
            public int getCount() {
                // Reporting one less than the stored count keeps the last item out of the dropdown
                // rows while it stays selectable by position.
                return super.getCount()-1;
            }
        };
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adapter.add("Motor");
        adapter.add("Car");
        adapter.add("Van");
        adapter.add("Lorry");
        // Must be added last, since the getCount and getView overrides treat the final item as the
        // prompt.
        adapter.add("Type of vehicle");
        addTypeOfVehicle.setAdapter(adapter);
        // getCount() is 4 here, so the spinner starts on the hidden prompt at position 4.
        addTypeOfVehicle.setSelection(adapter.getCount());
        // This listener, not the activity's own empty onItemSelected, is what fills typeOfVehicle.
        addTypeOfVehicle.setOnItemSelectedListener(new MySpinnerSelectedListener());
        plate = (FloatLabeledEditText) findViewById(R.id.addPlate);

        submit.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if (v instanceof TextView) {
            TextView buttonText = (TextView) v;
            // Buttons are told apart by their displayed text matching string resources, so a
            // change to a button label must stay equal to these resources.
            if (buttonText.getText().equals(getResources().getString(R.string.submit))) {
                if (validateForm()) {
                    // The post runs in the background; onPostExecute reports the outcome.
                    new AddingVehicle().execute();
                }
            }if (buttonText.getText().equals(getResources().getString(R.string.cancel1))) {
                // Cancel opens MainActivity and closes this screen rather than only finishing.
                Intent i = new Intent(getApplicationContext(),MainActivity.class);
                startActivity(i);
                finish();
            }
        }
    }//end onClick

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    public class MySpinnerSelectedListener implements AdapterView.OnItemSelectedListener {

        public void onItemSelected(AdapterView<?> parent, View view,
                                   int pos, long id) {
            // Stores the item's text, e.g. "Van" for position 2; validateForm and postData read it
            // later.
            typeOfVehicle = parent.getItemAtPosition(pos).toString();
        }

        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    public boolean validateForm() {

        // Checks run in order and stop at the first failure, showing one toast; only when all pass
        // does it return true.
        boolean valid = false;

        if(typeOfVehicle == "Type of vehicle")
        {
            Toast.makeText(AddVehicle.this, "Please choose vehicle", Toast.LENGTH_SHORT).show();
        }
        else if(plate.getText().toString().trim().length() < 1)
        {
            Toast.makeText(AddVehicle.this, "Please fill plate no.", Toast.LENGTH_SHORT).show();
        }
        else if(plate.getText().toString().trim().length() > 8)
        {
            // Length is measured after trimming: "  WXY 1234 " trims to 8 characters and passes,
            // while 9 or more lands here.
            Toast.makeText(AddVehicle.this, "Plate No. too long.", Toast.LENGTH_SHORT).show();
        }
        else
        {
            valid = true;
        }
        return valid;
    }

    /**
     * Runs on the background thread. It builds a multipart body and stores the parsed message and
     * data fields. Any failure sets errorMessage and leaves data null.
     */
    public void postData() {
        SharedPreferences settings = getSharedPreferences(PREFS_DETAILS,MODE_PRIVATE);
        // Keeps the dispatcher id in the id field; the same preference is read again below for the
        // URL and the request.
        id = settings.getString("_id",null);
        try {
            // The endpoint template's ":dispatchers_id" placeholder is replaced with the stored
            // id, or with an empty string if none is stored.
            String url = getResources().getString(R.string.url)
                    + getResources().getString(R.string.apiAddvehicle).replace(":dispatchers_id",settings.getString("_id", ""));
            // A fresh boundary per request, made from the current time, is set on the builder and
            // also passed to requestUrlMultiPart.
            String boundary = "-------------" + System.currentTimeMillis();

            MultipartEntityBuilder entity = MultipartEntityBuilder.create();
            entity.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            entity.setBoundary(boundary);
            Log.i("vehicleType",typeOfVehicle);
            // The two text parts carry the spinner choice and the plate text as typed.
            entity.addTextBody("vehicleType",typeOfVehicle);
            entity.addTextBody("vehiclePlateNo",plate.getText().toString());

            String responseS = WebServiceUtil.requestUrlMultiPart(url, entity, "POST", boundary, settings.getString("_id", null), settings.getString("despSessionID", null));
            System.out.println("responseS: "+responseS);
            serviceResult = new JSONObject(responseS);
            msg = serviceResult.getString("message");
            // getJSONObject throws if "data" is missing or not an object; that JSONException lands
            // in the generic catch below and yields "Unknown Error.".
            data = serviceResult.getJSONObject("data");

        } catch (HttpStatusCodeException e) {

            // Only 503 gets its own message; every other HTTP status is reported as unknown.
            if (e.getStatusCode() == HttpStatus.SERVICE_UNAVAILABLE) {
                errorMessage = "Service Temporarily Unavailable.";
            } else {
                errorMessage = "Unknown Error.";
            }
            e.printStackTrace();

        } catch (Exception e) {
            errorMessage = "Unknown Error.";
            e.printStackTrace();
        }
    }

    private class AddingVehicle extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            // A new dialog for each run; it cannot be cancelled, so the user waits until
            // onPostExecute dismisses it.
            mProgressDialog = new ProgressDialog(AddVehicle.this);
            mProgressDialog.setMessage("Loading....");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Catches everything; onPostExecute tells success from failure by data.
            try {
                postData();

            } catch (Throwable e) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            mProgressDialog.dismiss();
            // A reply without a "data" object, or any failure in postData, leaves data unassigned
            // by this run and takes the error branch when it is null.
            if (data != null) {
                Toast.makeText(AddVehicle.this, "Adding car to list is succesful.", Toast.LENGTH_SHORT).show();
                Intent i = new Intent(getApplicationContext(),MainActivity.class);
                startActivity(i);
                finish();
            } else {
                Toast.makeText(AddVehicle.this, errorMessage, Toast.LENGTH_SHORT).show();
            }
        }

    }
}
