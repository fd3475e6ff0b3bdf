/*
 * Shows the details of one past trip fetched from a web service. onCreate opens the preferences
 * store, inflates the layout and binds the text views through setup, then gettingFromExtra copies
 * the trip id from the intent extras into tripsID and starts GetDetailsData. The task shows a
 * blocking spinner, builds the request URL from string resources, the stored dispatcher id and
 * tripsID, sends it with the stored session, and turns the reply's "data" object into a Trip. Back
 * on the UI thread it dismisses the spinner and copies the Trip's fields into the views, so setup
 * must run before the task finishes.
 */
package com.quanorio.hero;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.quanorio.hero.model.Trip;
import com.quanorio.hero.util.WebServiceUtil;

import org.json.JSONObject;

public class DetailsHistoryActivity extends AppCompatActivity implements View.OnClickListener {

    //Global Variables
    public static final String PREFS_DETAILS = "MatDespatch.Hero.Details";
    /**
     * Holds the "_id" and "despSessionID" values that the background request reads, so it must be
     * assigned before the task starts.
     */
    SharedPreferences settings;
    /**
     * Static, so it is shared by every instance of this screen; written on the UI thread just
     * before execute and read in doInBackground.
     */
    public static String tripsID;
    /**
     * Created in onPreExecute and dismissed in onPostExecute.
     */
    public ProgressDialog mProgressDialog;


    TextView track_no,
            sender_name,
            sender_pickup,
            receiver_name,
            receiver_dropoff,
            length,
            width,
            height,
            mileage,
            status,
            note;

    public static final String HISTORY_LIST_NUMBER = "com.quanorio.hero.HISTORY_LIST_NUMBER";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            if (extras.containsKey(HISTORY_LIST_NUMBER)) {
                String positionValue = extras.getString(HISTORY_LIST_NUMBER, null);
            }
        }

        // Opened before gettingFromExtra because doInBackground reads settings as soon as the task
        // runs.
        settings = getSharedPreferences(PREFS_DETAILS, MODE_PRIVATE);

        setContentView(R.layout.activity_details_history);

        // Views are bound first so they are non-null when onPostExecute fills them; with no extras
        // no request is made and the views keep their layout text.
        setup();
        gettingFromExtra(extras);

    }


    /**
     * Method for getting the details from extra
     *
     * @param extra
     */
    private void gettingFromExtra(Bundle extra) {

        if (extra != null) {
            // String.valueOf accepts a String or numeric extra alike; a missing "tripID" key gives
            // the text "null", which then goes into the URL.
            tripsID = String.valueOf(extra.get("tripID"));
            GetDetailsData myTask = new GetDetailsData();
            myTask.execute();
        }

    }


    /**
     * Setup method
     */
    private void setup() {

        track_no = (TextView) findViewById(R.id.details_track_no);
        sender_name = (TextView) findViewById(R.id.details_sender_name);
        sender_pickup = (TextView) findViewById(R.id.details_sender_pickup);
        receiver_name = (TextView) findViewById(R.id.details_receiver_name);
        receiver_dropoff = (TextView) findViewById(R.id.details_receiver_dropoff);
        length = (TextView) findViewById(R.id.details_length);
        width = (TextView) findViewById(R.id.details_width);
        height = (TextView) findViewById(R.id.details_height);
        status = (TextView) findViewById(R.id.details_status);
        note = (TextView) findViewById(R.id.details_note);

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_job_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onClick(View v) {

    }


    /**
     * Separate thread for getting the data
     */
    private class GetDetailsData extends AsyncTask<Void, Void, Void> {

        /**
         * These fields carry the parsed reply from the background thread to onPostExecute.
         */
        JSONObject item;
        Trip tripRec;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mProgressDialog = new ProgressDialog(DetailsHistoryActivity.this);
            mProgressDialog.setMessage("Loading....");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Not cancelable, so the spinner stays until onPostExecute dismisses it.
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();

        }

        @Override
        protected Void doInBackground(Void... voids) {

            try {

                // With no stored "_id" the replace call below throws, which lands in the catch and
                // leaves tripRec null.
                String dispatchers_id = settings.getString("_id", null);
                // Placeholders are substituted by plain text replacement, e.g. a template holding
                // ":dispatchers_id" and ":trip_id" with id "abc" and trip "42" gets "abc" and "42"
                // in those spots.
                String url = getResources().getString(R.string.url) +
                        getResources().getString(R.string.apiHistory)
                                .replace(":dispatchers_id", dispatchers_id)
                                .replace(":trip_id", tripsID);

                // Request the trip with the stored session
                JSONObject job = WebServiceUtil.requestWebService(url, settings.getString("_id", null), settings.getString("despSessionID", null));
                // Only the "data" object of the reply is kept; a reply without it throws and is
                // caught below.
                item = job.getJSONObject("data");

                // Assigning the value
                tripRec = Trip.convertObject(item);

            } catch (Exception e) {
                // Failures are only printed; tripRec stays null, so the first getter in
                // onPostExecute throws and its catch leaves the views unchanged.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // Dismissing the spinner
            mProgressDialog.dismiss();

            try {

                track_no.setText(tripRec.getTripsTrackingNo());
                sender_name.setText(tripRec.getCustomer().getCustName());
                sender_pickup.setText(tripRec.getTripsPickUpAddr1() + " " + tripRec.getTripsPickUpAddr2() + " " + tripRec.getTripsPickUpAddr3() + " " + tripRec.getTripsPickUpCity() + " " + tripRec.getTripsPickUpPostcode() + " " + tripRec.getTripsPickUpProvince());
                receiver_name.setText(tripRec.getTripsReceiverName());
                receiver_dropoff.setText(tripRec.getTripsDropOffAddr1() + " " + tripRec.getTripsDropOffAddr2() + " " + tripRec.getTripsDropOffAddr3() + " " + tripRec.getTripsDropOffCity() + " " + tripRec.getTripsDropOffPostcode() + " " + tripRec.getTripsDropOffProvince());

                // Blank the dimensions when none of them is set
                if (tripRec.getTripsItemWidth() == null &&
                        tripRec.getTripsItemLength() == null &&
                        tripRec.getTripsItemHeight() == null) {
                    width.setText("");
                    length.setText("");
                    height.setText("");
                } else {
                    width.setText(tripRec.getTripsItemWidth());
                    length.setText(tripRec.getTripsItemLength());
                    height.setText(tripRec.getTripsItemHeight());
                }

                // The status text must parse as an int for Trip.getCodeText; a non-numeric value
                // throws and skips the note below.
                status.setText(Trip.getCodeText(Integer.parseInt(tripRec.getTripsStatus())));
                // The note view keeps its layout text when the trip has no note.
                if (tripRec.getTripsNote() != null) {
                    note.setText(tripRec.getTripsNote());
                }
            } catch (Exception e) {
                // Filling stops at the first failure; views set before it keep their new text.
                e.printStackTrace();
            }
        }
    }
}
