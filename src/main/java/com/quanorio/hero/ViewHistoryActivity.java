/*
 * Shows the details of one past trip whose id arrives as the "ID" intent extra. onCreate sets up
 * the toolbar and starts RequestItemsServiceTask. That task shows a non-cancelable spinner, then
 * calls getData on a worker thread to fetch the trip JSON using the stored dispatcher id and
 * session id and turn its "data" object into a Trip. onPostExecute closes the spinner and either
 * toasts an error when no trip was built or fills the text views. The trip and serviceResult
 * fields carry the result from the worker thread to the main thread.
 */
package com.quanorio.hero;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quanorio.hero.model.Trip;
import com.quanorio.hero.util.WebServiceUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONObject;

public class ViewHistoryActivity  extends AppCompatActivity implements View.OnClickListener {

    protected TextView date;
    protected TextView mileage;
    protected TextView status;
    protected TextView note;

    protected TextView length;
    protected TextView width;
    protected TextView height;
    protected TextView charge;

    protected TextView senderName;
    protected TextView pickUpLoc;
    protected TextView receiverName;
    protected TextView dropOffLoc;
    protected TextView trackingNo;

    /**
     * Of these, only ID is ever given a value, in onCreate; the others are reset to null there.
     */
    protected String TRACNO;
    protected String STATUS;
    protected String TO;
    protected String FROM;
    protected String ID;

    private SharedPreferences settings;
    private Trip trip;
    public ProgressDialog mProgressDialog;
    private AsyncTask<Void, Void, Void> requestTask;
    private JSONObject serviceResult;
    public static final String PREFS_DETAILS = "MatDespatch.Hero.Details";
    public static final int FAIL_REMARK = 300;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        TRACNO = null;
        STATUS = null;
        TO = null;
        FROM = null;
        ID = null;
        if (bundle != null) {
            if(bundle.containsKey("ID")) {
                // The "0" default applies only if the key maps to null, since containsKey was
                // checked; without the key, ID stays null.
                ID = bundle.getString("ID", "0");
            }
        }
        // Inflate the layout
        setContentView(R.layout.activity_view_history);

        // Views come from R.id, matching the ids used in activity_view_history.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Details");

        settings = getSharedPreferences(PREFS_DETAILS,
                MODE_PRIVATE);

        // Task to load the trip details.
        requestTask = new RequestItemsServiceTask().execute();
    }
    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A load still running is cancelled, so it neither binds nor dismisses after this screen
        // is gone; its spinner is dismissed here instead.
        requestTask.cancel(true);
        mProgressDialog.dismiss();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

    }

    @Override
    public void onClick(View v) {
        if(v instanceof TextView) {
            Log.i("TextView", (String) ((TextView) v).getText());
        }
    }

    /**
     * Fetches the trip on the worker thread; on any failure trip stays null and onPostExecute
     * reports the error.
     */
    public void getData(){
        try {
            SharedPreferences sharedPreferences = getSharedPreferences(PREFS_DETAILS,
                    MODE_PRIVATE);
            // URL is the base url resource plus the history path with ":dispatchers_id" replaced
            // by the stored "_id" and ":trip_id" by ID; "_id" and "despSessionID" are also passed
            // to the request, both defaulting to "0". A null ID makes replace throw, so trip stays
            // null and the user sees the error toast.
            serviceResult = WebServiceUtil.requestWebService(
                    getResources().getString(R.string.url) + getResources().getString(R.string.apiHistoryDetails).replace(":dispatchers_id", sharedPreferences.getString("_id", "0")).replace(":trip_id",ID),
                    sharedPreferences.getString("_id", "0"), sharedPreferences.getString("despSessionID", "0"));
            System.out.println("Results " + serviceResult.toString());
            // trip is assigned only after the "data" object parses, so a reply without it leaves
            // trip null.
            trip = Trip.convertObject(serviceResult.getJSONObject("data"));
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    private class RequestItemsServiceTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            // Showing progress dialog
            mProgressDialog = new ProgressDialog(ViewHistoryActivity.this);
            mProgressDialog.setMessage("Loading....");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Back press cannot dismiss the spinner; only onPostExecute or onDestroy closes it.
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                // Catching Throwable, not just Exception, means even errors end as a null trip
                // rather than a crash of the worker thread.
                getData();
            } catch (Throwable t) {

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // Close progress dialog
            mProgressDialog.dismiss();
            // A null trip means the fetch or parse failed, so binding is skipped entirely.
            if (trip == null) {
                Toast.makeText(ViewHistoryActivity.this, "Unknown Error.", Toast.LENGTH_LONG).show();
                return;
            }

            // Bind the trip details to the views.
            try{

                date =(TextView)findViewById(R.id.date);
                mileage  =(TextView)findViewById(R.id.mileage);
                width=(TextView)findViewById(R.id.width);
                length=(TextView)findViewById(R.id.length);
                height = (TextView)findViewById(R.id.height);
                charge = (TextView)findViewById(R.id.price);
                status = (TextView)findViewById(R.id.status);
                note = (TextView)findViewById(R.id.note);

                senderName = (TextView)findViewById(R.id.senName);
                pickUpLoc = (TextView)findViewById(R.id.pickup);
                receiverName =(TextView)findViewById(R.id.recName);
                dropOffLoc =(TextView)findViewById(R.id.dropoff);
                trackingNo = (TextView) findViewById(R.id.currentlist_textview_2);

                // Parts are joined with commas without skipping empty ones, so an empty part
                // leaves ",," and a null part prints as the text "null".
                String senderAddress = trip.getTripsPickUpAddr1()+","+
                        trip.getTripsPickUpAddr2()+","+
                        trip.getTripsPickUpAddr3()+","+
                        trip.getTripsPickUpCity()+","+
                        trip.getTripsPickUpPostcode()+","+
                        trip.getTripsPickUpProvince();
                String receiverAddress = trip.getTripsDropOffAddr1()+","+
                        trip.getTripsDropOffAddr2()+","+
                        trip.getTripsDropOffAddr3()+","+
                        trip.getTripsDropOffCity()+","+
                        trip.getTripsDropOffPostcode()+","+
                        trip.getTripsDropOffProvince();
                String scheduleDate = trip.getTripsScheduleDate();
                // The due date takes precedence over the schedule date whenever it is not null.
                if(trip.getTripsDueDate()!=null){
                    scheduleDate=trip.getTripsDueDate();
                }
                TimeZone tz = TimeZone.getDefault();
                String datePattern = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
                String newPattern = "dd/MM/yyyy HH:mm";
                // The input pattern treats 'Z' as a literal, so the text is parsed in the default
                // time zone; the output formatter uses that same zone, so a value ending
                // "T14:05:00.000Z" shows as "14:05".
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(datePattern);
                SimpleDateFormat newDateFormat = new SimpleDateFormat(newPattern);
                Date parsed = simpleDateFormat.parse(scheduleDate);
                newDateFormat.setTimeZone(tz);
                String newDate = newDateFormat.format(parsed);
                date.setText("Due Date: "+newDate);
                // This second setText replaces the text from newDate, but the parse above still
                // runs first, so an unparsable date throws before it and the catch leaves all the
                // later views unfilled.
                date.setText("Due Date: "+ Trip.convertDateStringToDateFormat(scheduleDate));
                width.setText(trip.getTripsItemWidth());
                length.setText(trip.getTripsItemLength());
                height.setText(trip.getTripsItemHeight());
                mileage.setText(trip.getTripsEstimateDistanceArrival() + " (" + trip.getTripsMileage() +")");
                charge.setText(trip.getTripsCost());
                // Status text comes from parsing the code as an int; a non-numeric status throws
                // NumberFormatException, caught below, which leaves the note, names, addresses and
                // tracking number empty.
                status.setText(Trip.getCodeText(Integer.parseInt(trip.getTripsStatus())));
                note.setText(trip.getTripsNote());

                senderName.setText(trip.getTripsSenderName());
                pickUpLoc.setText(senderAddress);
                receiverName.setText(trip.getTripsReceiverName());
                dropOffLoc.setText(receiverAddress);
                trackingNo.setText(trip.getTripsTrackingNo());
            }catch(Exception e){
                e.printStackTrace();
            }

        }
    }
}
