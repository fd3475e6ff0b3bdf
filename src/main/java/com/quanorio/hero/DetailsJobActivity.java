/*
 * Shows one trip's details loaded from the server and lets the dispatcher move the trip through
 * status changes. onCreate finds the views, then starts GetDetailsData for the trip id in the
 * launch extras; that task fills the views and picks which buttons show, and their labels, from
 * the trip's status. A tapped button is matched by its label text, confirmed in a dialog, and
 * leads to statusCode being set and UpdateTripStatus being run. That task PUTs the status along
 * with any pending delivery code or fail remark, then opens the main screen or reopens this screen
 * to reload. Static fields carry the trip id, status code and pending extras between the click
 * handlers and the task, and both tasks share the one progress dialog field.
 */
package com.quanorio.hero;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quanorio.hero.exception.HttpStatus;
import com.quanorio.hero.exception.HttpStatusCodeException;
import com.quanorio.hero.model.Trip;
import com.quanorio.hero.util.WebServiceUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Serves as the click listener for the three action views, which setup wires to this activity.
 */
public class DetailsJobActivity extends AppCompatActivity implements View.OnClickListener{
    /**
     * Private preferences file that both tasks read the dispatcher id "_id" and session
     * "despSessionID" from, so these must be stored before a task runs.
     */
    public static final String PREFS_DETAILS = "MatDespatch.Hero.Details";
    SharedPreferences settings;
    public static final String HISTORY_LIST_NUMBER = "com.quanorio.hero.HISTORY_LIST_NUMBER";
    /**
     * Static, so every instance shares one value; it is set from the launch extras and read by
     * both background tasks when they build their requests.
     */
    public static String tripsID;
    /**
     * Each task's onPreExecute replaces this with a new dialog, and that task's onPostExecute
     * dismisses whichever dialog the field holds at that point; onDestroy dismisses it too.
     */
    public ProgressDialog mProgressDialog;
    /**
     * Holds only the details load; status update tasks are not kept, so onDestroy cannot cancel
     * them.
     */
    private AsyncTask<Void, Void, Void> detailsTask;
    /**
     * The texts of action_button, accept and reject are what onClick matches on, so the labels set
     * in GetDetailsData decide which action a tap runs.
     */
    TextView track_no,sender_name,sender_pickup,receiver_name,receiver_dropoff,length,width,height,mileage,status,note,action_button,accept,reject;
    /**
     * Set only from the fail-reason screen. It is sent with the next status update and then
     * cleared.
     */
    private static String tripsHistoryRemarks;
    /**
     * Written by the confirmation handlers just before UpdateTripStatus starts, and read by that
     * task both to build the request and to pick where to go afterwards.
     */
    public static String statusCode;
    /**
     * Request code for the fail-reason screen; onActivityResult acts only on a result that carries
     * this code.
     */
    public static final int FAIL_REMARK = 300;
    /**
     * Written on the background thread in doInBackground and read in onPostExecute; null there
     * means the update went through.
     */
    private String errorMessage;
    /**
     * Raw body of the last status update response, parsed as JSON right after the request.
     */
    private String serviceRespond = null;
    /**
     * A new dialog is built each time Enter Code is confirmed.
     */
    Dialog enterCode = null;
    /**
     * Static references to the inputs of the most recently built Enter Code dialog; the submit
     * handler reads them.
     */
    public static EditText deliveryCode,deliveryIC,deliveryName;
    /**
     * Set when the "Enter Code" form is submitted. The next UpdateTripStatus sends them, as long
     * as all three are non-null, and then clears them.
     */
    private static String enterDeliveryCode, enterDeliveryIC, enterDeliveryName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();

        // settings must be assigned before gettingFromExtra runs, because the load task reads the
        // dispatcher id and session from it.
        settings =this.getSharedPreferences(PREFS_DETAILS, MODE_PRIVATE);
        setContentView(R.layout.activity_details_job);
        // Views are looked up before the load starts so that onPostExecute has non-null views to
        // bind into.
        setup();
        gettingFromExtra(bundle);


    }

    private void gettingFromExtra(Bundle bundle){
        // With no extras, no load is started and the views keep their layout defaults.
        if(bundle != null  )
        {   tripsID = String.valueOf(bundle.get("tripID"));
            detailsTask = new GetDetailsData().execute();

        }
    }

    private void setup() {
        track_no= (TextView) findViewById(R.id.details_track_no);
        sender_name= (TextView) findViewById(R.id.details_sender_name);
        sender_pickup= (TextView) findViewById(R.id.details_sender_pickup);
        receiver_name= (TextView) findViewById(R.id.details_receiver_name);
        receiver_dropoff= (TextView) findViewById(R.id.details_receiver_dropoff);
        length= (TextView) findViewById(R.id.details_length);
        width= (TextView) findViewById(R.id.details_width);
        height= (TextView) findViewById(R.id.details_height);
        mileage= (TextView) findViewById(R.id.details_mileage);
        status= (TextView) findViewById(R.id.details_status);
        note= (TextView) findViewById(R.id.details_note);
        action_button= (TextView) findViewById(R.id.details_action_button);
        accept= (TextView) findViewById(R.id.details_accept);
        reject= (TextView) findViewById(R.id.details_reject);


        // Only these three views get listeners; what a tap does depends on the text they show at
        // that moment.
        action_button.setOnClickListener(this);
        accept.setOnClickListener(this);
        reject.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {

        // The label checks below are separate ifs, not else-ifs, so every block runs whose text
        // matches; since each checks a different label, at most one fires per tap.
        if( v instanceof TextView )
        {
            TextView clicked = (TextView)v;
            Log.i("TextView",(String) clicked.getText());
            if(clicked.getText().equals("Start Pickup Item")){
                // In each of these dialogs the positive button is labelled "No" and the negative
                // one "Yes"; only the "Yes" handler changes the status.
                AlertDialog.Builder a_builder = new AlertDialog.Builder(DetailsJobActivity.this);
                a_builder.setMessage("Are you sure want to start pickup item?");
                // In this dialog, answering "No" closes the whole screen rather than only the
                // dialog.
                a_builder.setPositiveButton("No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                finish();
                            }
                        }).setNegativeButton("Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Example: "Start Pickup Item" confirmed with "Yes" sends status
                                // 500 for the current trip.
                                statusCode="500";
                                new UpdateTripStatus().execute();
                            }
                        });
                a_builder.setCancelable(false);
                AlertDialog alert = a_builder.create();
                alert.show();
            }
            if(clicked.getText().equals("Start Deliver Item")){
                AlertDialog.Builder a_builder = new AlertDialog.Builder(DetailsJobActivity.this);
                a_builder.setMessage("Are you sure want to start deliver the item?");
                a_builder.setPositiveButton("No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                finish();
                            }
                        }).setNegativeButton("Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                statusCode="600";
                                new UpdateTripStatus().execute();
                            }
                        });
                a_builder.setCancelable(false);
                AlertDialog alert = a_builder.create();
                alert.show();
            }
            // "Collected" sends the same code 500 as "Start Pickup Item", but its "No" only closes
            // the dialog.
            if(clicked.getText().equals("Collected")){
                AlertDialog.Builder a_builder = new AlertDialog.Builder(DetailsJobActivity.this);
                a_builder.setMessage("Are you sure you already arrive to collect item?");
                // An empty handler, so "No" closes the dialog and leaves the screen open.
                a_builder.setPositiveButton("No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        }).setNegativeButton("Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                statusCode="500";
                                new UpdateTripStatus().execute();
                            }
                        });
                a_builder.setCancelable(false);
                AlertDialog alert = a_builder.create();
                alert.show();
            }
            // "Arrive To Deliver" sends 625, the status under which GetDetailsData later shows the
            // Enter Code and Fail Deliver pair.
            if(clicked.getText().equals("Arrive To Deliver")){
                AlertDialog.Builder a_builder = new AlertDialog.Builder(DetailsJobActivity.this);
                a_builder.setMessage("Are you sure you are arrive to deliver?");
                a_builder.setPositiveButton("No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        }).setNegativeButton("Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                statusCode="625";
                                new UpdateTripStatus().execute();
                            }
                        });
                a_builder.setCancelable(false);
                AlertDialog alert = a_builder.create();
                alert.show();
            }
            // "Start Collecting" is set as the accept label when the trip status is 200;
            // confirming it sends 400.
            if(clicked.getText().equals("Start Collecting")){
                AlertDialog.Builder a_builder = new AlertDialog.Builder(DetailsJobActivity.this);
                a_builder.setMessage("Are you sure want to start collecting?");
                a_builder.setPositiveButton("No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        }).setNegativeButton("Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                statusCode="400";
                                new UpdateTripStatus().execute();
                            }
                        });
                a_builder.setCancelable(false);
                AlertDialog alert = a_builder.create();
                alert.show();
            }
            // "Reject" appears beside "Start Collecting"; a successful 300 update goes back to
            // MainActivity.
            if(clicked.getText().equals("Reject")){
                AlertDialog.Builder a_builder = new AlertDialog.Builder(DetailsJobActivity.this);
                a_builder.setMessage("Are you sure want to Reject this job?");
                a_builder.setPositiveButton("No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        }).setNegativeButton("Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                statusCode="300";
                                new UpdateTripStatus().execute();
                            }
                        });
                a_builder.setCancelable(false);
                AlertDialog alert = a_builder.create();
                alert.show();
            }
            // Confirming opens a second dialog where a delivery code, or a receiver IC and name,
            // is entered before status 700 is sent.
            if(clicked.getText().equals("Enter Code")){
                AlertDialog.Builder a_builder = new AlertDialog.Builder(DetailsJobActivity.this);
                a_builder.setMessage("Are you sure want to Enter code for this job?");
                a_builder.setPositiveButton("No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        }).setNegativeButton("Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {


                                // The input fields are looked up in the new dialog's own layout,
                                // so the static EditText fields always point at the dialog being
                                // shown.
                                enterCode = new Dialog(DetailsJobActivity.this);
                                enterCode.setContentView(R.layout.enter_delivery_code);
                                enterCode.setTitle("Enter Code");
                                deliveryCode = (EditText) enterCode.findViewById(R.id.deliveryCode);
                                deliveryIC = (EditText) enterCode.findViewById(R.id.deliveryIC);
                                deliveryName = (EditText) enterCode.findViewById(R.id.deliveryName);
                                TextView submit_button = (TextView) enterCode.findViewById(R.id.delivery_sumbit_button);

                                submit_button.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The raw, untrimmed texts are kept for the request, while
                                        // the check below uses trimmed text.
                                        enterDeliveryCode = deliveryCode.getText().toString();
                                        enterDeliveryIC = deliveryIC.getText().toString();
                                        enterDeliveryName = deliveryName.getText().toString();

                                        if(enterDeliveryCode.matches("")){
                                            enterDeliveryCode = "";
                                        }
                                        if(enterDeliveryIC.matches("")){
                                            enterDeliveryIC = "";
                                        }
                                        if(enterDeliveryName.matches("")){
                                            enterDeliveryName = "";
                                        }

                                        // The form is accepted when a code is given, or when both
                                        // IC and name are given. For example, code "", IC "A1",
                                        // name "" is refused; code "", IC "A1", name "Ali" is
                                        // sent.
                                        if(isEmpty(deliveryCode) &&  (isEmpty(deliveryIC) || isEmpty(deliveryName))){
                                            Toast.makeText(getApplication(), "Please Enter delivery Code OR IC and Name", Toast.LENGTH_LONG).show();
                                        }else {
                                            // The pending code, IC and name are picked up by this
                                            // UpdateTripStatus because all three were just set to
                                            // non-null strings.
                                            statusCode = "700";
                                            new UpdateTripStatus().execute();
                                        }

                                    }
                                });

                                enterCode.show();
                            }
                        });
                a_builder.setCancelable(false);
                AlertDialog alert = a_builder.create();
                alert.show();
            }
            // Opens the reason screen; the chosen reason comes back through onActivityResult,
            // which sends status 650.
            if(clicked.getText().equals("Fail Deliver")){
                Intent fail_intent = new Intent(this,CountrycodeActivity.class);
                startActivityForResult(fail_intent,FAIL_REMARK);
            }
            // Same flow as "Start Deliver Item": "Yes" sends 600 and "No" closes the screen.
            if(clicked.getText().equals("Start Deliver Again")){
                AlertDialog.Builder a_builder = new AlertDialog.Builder(DetailsJobActivity.this);
                a_builder.setMessage("Are you sure want to start deliver the item?");
                a_builder.setPositiveButton("No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                finish();
                            }
                        }).setNegativeButton("Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                statusCode="600";
                                new UpdateTripStatus().execute();
                            }
                        });
                a_builder.setCancelable(false);
                AlertDialog alert = a_builder.create();
                alert.show();
            }

            // A cancelled trip only echoes its label in a toast and sends nothing.
            if(clicked.getText().equals("Canceled")){
                Toast.makeText(this,clicked.getText(),Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled reason screen, or a result for another request code, leaves the status
        // unchanged.
        if (requestCode == FAIL_REMARK && resultCode == RESULT_OK) {
            try {
                // With no result intent, data is null, this line throws, and the catch below
                // swallows it, so no dialog appears.
                tripsHistoryRemarks = data.getStringExtra(CountrycodeActivity.RESULT_CONTRYCODE);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("You choose the reason :\n\n" + tripsHistoryRemarks).setPositiveButton("Submit",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // tripsHistoryRemarks is already set, so this update carries the reason
                        // along with status 650.
                        statusCode = "650";
                        new UpdateTripStatus().execute();
                    }
                }).show();
            }catch (NullPointerException e){

            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A load still running is cancelled, so it neither binds nor dismisses after this screen
        // is gone; the spinner is dismissed here instead.
        if (detailsTask != null) {
            detailsTask.cancel(true);
            mProgressDialog.dismiss();
        }
    }

    /**
     * Trims first, so input made only of spaces counts as empty.
     */
    private boolean isEmpty(EditText etText) {
        return etText.getText().toString().trim().length() == 0;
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
            // The settings item is consumed here with no action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads the trip for tripsID and binds it into the views. While the fetch runs, a
     * non-cancelable spinner blocks the screen.
     */
    private class GetDetailsData extends AsyncTask<Void, Void, Void> {
        JSONObject item;
        Trip tripRec;
        @Override
        protected void onPreExecute() {
            // Stored in the shared field so that onDestroy can dismiss it if the screen closes
            // mid-load.
            mProgressDialog = new ProgressDialog(DetailsJobActivity.this);
            mProgressDialog.setMessage("Loading....");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                String despatcherID = settings.getString("_id",null);
                // The dispatcher and trip ids are put into the URL by replacing the
                // ":dispatchers_id" and ":trip_id" placeholders in the string resource. A null id
                // makes replace throw, which the catch below absorbs.
                String apiURI = getResources().getString(R.string.url) + getResources().getString(R.string.apiJobDetails).replace(":dispatchers_id", despatcherID).replace(":trip_id", tripsID);
                // Any failure leaves tripRec null. onPostExecute then reports the error and the
                // views stay empty.
                item= WebServiceUtil.requestWebService(apiURI,settings.getString("_id",null),settings.getString("despSessionID",null)).getJSONObject("data");
                tripRec = Trip.convertObject(item);

            } catch(Exception e){
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // The spinner is dismissed before any check, so it goes away on failure as well.
            mProgressDialog.dismiss();
            if (tripRec == null) {
                Toast.makeText(DetailsJobActivity.this, "Unknown Error.Try again.", Toast.LENGTH_LONG).show();
                return;
            }

            // Any exception in this block stops binding at the step that threw; views after that
            // point keep their earlier text and visibility.
            try {
                track_no.setText(tripRec.getTripsTrackingNo());
                sender_name.setText(tripRec.getTripsSenderName());
                sender_pickup.setText(tripRec.getTripsPickUpAddr1()+" "+tripRec.getTripsPickUpAddr2()+" "+tripRec.getTripsPickUpAddr3()+" "+tripRec.getTripsPickUpCity()+" "+tripRec.getTripsPickUpPostcode()+" "+tripRec.getTripsPickUpProvince());
                receiver_name.setText(tripRec.getTripsReceiverName());
                receiver_dropoff.setText(tripRec.getTripsDropOffAddr1()+" "+tripRec.getTripsDropOffAddr2()+" "+tripRec.getTripsDropOffAddr3()+" "+tripRec.getTripsDropOffCity()+" "+tripRec.getTripsDropOffPostcode()+" "+tripRec.getTripsDropOffProvince());
                // Blank dimensions are shown only when all three are null; if any one is present,
                // each getter's value is set as it is.
                if(tripRec.getTripsItemWidth() == null && tripRec.getTripsItemLength() == null && tripRec.getTripsItemHeight()== null  ){
                    width.setText("");  length.setText("");  height.setText("");
                }else {
                    width.setText(tripRec.getTripsItemWidth());
                    length.setText(tripRec.getTripsItemLength());
                    height.setText(tripRec.getTripsItemHeight());
                }
                mileage.setText(tripRec.getTripsEstimateDistanceArrival());
                // The status is parsed as an integer; a non-numeric value throws and leaves the
                // buttons unset.
                status.setText(Trip.getCodeText(Integer.parseInt(tripRec.getTripsStatus())));
                // The label set here must equal one of the texts onClick checks, or tapping the
                // button does nothing.
                action_button.setText(Trip.getTextToDisplayFromCodeStatus(Integer.parseInt(tripRec.getTripsStatus())));
                if(tripRec.getTripsNote() != null) {
                    note.setText(tripRec.getTripsNote());
                }

                // Exactly one of these two containers is made visible, depending on the status.
                LinearLayout linearLayout = (LinearLayout)findViewById(R.id.action_button_accept_reject);
                RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.action_button_layout);

                int trip_status = Integer.parseInt(tripRec.getTripsStatus());
                // Example: status 200 shows the pair "Start Collecting" / "Reject"; 625 shows
                // "Enter Code" / "Fail Deliver"; any other status shows the single action button.
                if(trip_status == 200 ) {
                    linearLayout.setVisibility(View.VISIBLE);
                    accept.setText("Start Collecting");
                    reject.setText("Reject");
                }else if(trip_status == 625){
                    linearLayout.setVisibility(View.VISIBLE);
                    accept.setText("Enter Code");
                    reject.setText("Fail Deliver");
                }else if(trip_status == 700){
                    relativeLayout.setVisibility(View.VISIBLE);
                    // Status 700 still shows the single button, but with this grey background on
                    // the container and the button.
                    relativeLayout.setBackgroundColor(0xffdedede);
                    action_button.setBackgroundColor(0xffdedede);
                }else {
                    relativeLayout.setVisibility(View.VISIBLE);
                }

            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }

    /**
     * Sends statusCode for tripsID as a PUT. It also attaches the pending delivery fields or fail
     * remark, then routes by outcome and code.
     */
    private class UpdateTripStatus extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            // Clearing first means a message left over from an earlier run cannot be shown for
            // this one.
            errorMessage = null;
            mProgressDialog = new ProgressDialog(DetailsJobActivity.this);
            mProgressDialog.setMessage("Loading....");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            String dispatchers_id = settings.getString("_id", null);

            try {

                // Only the dispatcher id is placed in the path; the trip id and status go in the
                // request body.
                String apiURI = getResources().getString(R.string.url) + getResources().getString(R.string.apiUpdateTripStatus).replace(":dispatchers_id",dispatchers_id);

                Map<String,String> arguments = new HashMap<>();
                arguments.put("tripsID",tripsID);
                arguments.put("statusCode",statusCode);
                // The delivery fields are sent only when all three are non-null. They are cleared
                // once added to the map, before the request is made, so each value goes out with
                // at most one request, whether or not it succeeds.
                if(enterDeliveryCode != null && enterDeliveryIC != null && enterDeliveryName != null) {
                    arguments.put("tripsDeliveredCode", enterDeliveryCode);
                    arguments.put("tripsOtherReceiverIcNo",enterDeliveryIC);
                    arguments.put("tripsOtherReceiverName", enterDeliveryName);
                    enterDeliveryCode = enterDeliveryIC = enterDeliveryName = null;
                }
                // The fail remark follows the same rule: it is sent once and cleared before the
                // request.
                if(tripsHistoryRemarks != null) {
                    arguments.put("tripsHistoryRemarks", tripsHistoryRemarks);
                    tripsHistoryRemarks = null;
                }

                // The map becomes an encoded parameter string that is sent as the PUT body.
                String query = WebServiceUtil.createQueryStringForParameters(arguments);

                // This reads the same preferences file as settings, so userId matches
                // dispatchers_id above.
                SharedPreferences sharedPrefs = getSharedPreferences(PREFS_DETAILS, MODE_PRIVATE);
                String userId = sharedPrefs.getString("_id", null);
                String sessionId = sharedPrefs.getString("despSessionID", null);
                serviceRespond = WebServiceUtil.requestUrl(apiURI, query,"PUT",userId,sessionId);
                // A response that lacks a "message" key makes getString throw; the final catch
                // turns that into the generic error.
                JSONObject updateResponseJSON = new JSONObject(serviceRespond);
                String message = updateResponseJSON.getString("message");
                Log.i("UpdateTripStatus", message);

                Log.i("URL Update Trips Status", apiURI);

            } catch (HttpStatusCodeException e) {
                // 404, 403 and 503 have their own message; any other HTTP status gets the generic
                // one.
                if (e.getStatusCode() == HttpStatus.NOT_FOUND) {

                    // A 404 is reported as a wrong code, the case the Enter Code form leads to.
                    errorMessage = "Invalid Code";

                } else if (e.getStatusCode() == HttpStatus.FORBIDDEN) {
                    errorMessage = "Please stay Online and Active to start collecting.";
                } else if (e.getStatusCode() == HttpStatus.SERVICE_UNAVAILABLE) {
                    errorMessage = "Service Temporarily Unavailable.";
                } else {
                    errorMessage = "Unknown Error.Try again.";
                }
                e.printStackTrace();
            } catch (SecurityException e) {

                // Unable to authenticate user.
                e.printStackTrace();
                // Any SecurityException from the request becomes this password message.
                errorMessage = "Invalid password.";


            } catch (NullPointerException e) {
                e.printStackTrace();
                errorMessage = "Unknown Error.Try again.";
            } catch (Exception e) {
                errorMessage = "Unknown Error.Try again.";
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

                // The spinner is dismissed first on every path, including before an error dialog.
                mProgressDialog.dismiss();

                // errorMessage is cleared when the dialog is dismissed and when the next update
                // starts.
                if(errorMessage != null ){

                    AlertDialog.Builder builder = new AlertDialog.Builder(DetailsJobActivity.this);
                    builder.setMessage(errorMessage).setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            errorMessage = null;
                        }
                    }).show();

                }else if(statusCode == "300"){

                    // Status 300 (Reject) lands here. statusCode is compared by reference, and
                    // each assignment in this class uses a string literal; equal literals share
                    // one interned instance, so the branch for the code last set here matches.
                    Intent i = new Intent(DetailsJobActivity.this, MainActivity.class);
                    startActivity(i);
                    finish();

                }else if(statusCode == "700") {

                    // After 700, MainActivity opens only when the success dialog is dismissed.
                    AlertDialog.Builder builder = new AlertDialog.Builder(DetailsJobActivity.this);
                    builder.setMessage("Item is successfully delivered").setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent i = new Intent(DetailsJobActivity.this, MainActivity.class);
                            startActivity(i);
                            finish();
                        }
                    }).show();


                }else if(statusCode == "650"){

                    // After a fail remark (650), the app goes straight to MainActivity.
                    Intent i = new Intent(DetailsJobActivity.this, MainActivity.class);
                    startActivity(i);
                    finish();

                }else {
                    // Every other code reopens this screen with the same trip id in its extras,
                    // which runs a fresh load. The new status then selects the next button label.
                    Intent i = new Intent(DetailsJobActivity.this, DetailsJobActivity.class);
                    i.putExtra("tripID", tripsID);
                    startActivity(i);
                    finish();
                }

        }
    }


}
