/*
 * Shows one job fetched by the "ID" Intent extra and lets the user accept it. onCreate starts
 * RequestItemsServiceTask, whose worker thread runs getData to GET the job detail into job and
 * mList; its onPostExecute then fills the text views and shows the action button labelled
 * "Accept". Tapping that button asks for confirmation, and confirming runs SetJobHeroAsyncTask,
 * which PUTs status 200 for the job and shows the server message or an error before opening
 * MainActivity. Both requests send the user id and session token stored in the PREFS_DETAILS
 * preferences. job is written on a worker thread and read on the UI thread only after the load
 * task completes.
 */
package com.quanorio.hero;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quanorio.hero.exception.HttpStatus;
import com.quanorio.hero.exception.HttpStatusCodeException;
import com.quanorio.hero.font.RobotoTextView;
import com.quanorio.hero.model.Job;
import com.quanorio.hero.model.Trip;
import com.quanorio.hero.util.WebServiceUtil;
import com.balysv.materialripple.MaterialRippleLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViewNewJobActivity extends AppCompatActivity implements View.OnClickListener {


    /**
     * Looked up only in RequestItemsServiceTask.onPostExecute, after a job has loaded, so they
     * stay null until then.
     */
    private TextView date, quantity, charge, status, note, pickUpLoc, dropOffLoc,
            trackingNo, volWeight, resquestPickup, pickupTime, deliverTime;

    /**
     * Spinner for the detail load, created in RequestItemsServiceTask.onPreExecute and dismissed
     * in its onPostExecute and again in onDestroy; SetJobHeroAsyncTask keeps its own dialog under
     * the same name.
     */
    public ProgressDialog mProgressDialog;

    /**
     * Kept so onDestroy can cancel a load that is still running.
     */
    private AsyncTask<Void, Void, Void> requestTask;

    /**
     * Reassigned from worker threads by getData and SetJobHeroAsyncTask, always to the same
     * preference file.
     */
    private SharedPreferences settings;

    /**
     * ID is taken from the launching Intent and replaces ":job_id" in both the detail URL and the
     * status URL.
     */
    protected String ID = null, TRACNO = null, STATUS = null, TO = null, FROM = null;

    /**
     * Trips from the latest detail response, rebuilt in response order on every getData call.
     */
    private List<Trip> mList;

    /**
     * Set by getData on the worker thread; it stays null when the load fails, which onPostExecute
     * checks before binding.
     */
    private Job job;

    /**
     * Preference file read for "_id" and "despSessionID", which go with every request.
     */
    public static final String PREFS_DETAILS = "MatDespatch.Hero.Details";

    /**
     * Whole detail response; getData reads its "data" object and its "trips" array.
     */
    private JSONObject serviceResult;


    /**
     * Its label is set to "Accept" after a successful load, and its clicks go to this activity's
     * onClick.
     */
    private RobotoTextView action_button;

    /**
     * Copied from job.getId() when the user confirms, then sent as the "jobID" parameter of the
     * PUT.
     */
    private String jobID;


    private RobotoTextView accept, reject;


    public static int CONNECTION_TIMEOUT = 60;

    public static int DATARETRIEVAL_TIMEOUT = 30;

    public static final int FAIL_REMARK = 300;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Get extra data included in the Intent
        Bundle extras = getIntent().getExtras();

        // Get assign extras value into var
        TRACNO = null;
        STATUS = null;
        TO = null;
        FROM = null;
        ID = null;

        // With no "ID" extra, ID stays null and getData's replace(":job_id", null) throws; that is
        // caught, job stays null, and the user sees the error toast. The "0" default applies only
        // when the key maps to null.
        if (null != extras) {
            if (extras.containsKey("ID")) {
                ID = extras.getString("ID", "0");
            }
        }

        // Setup the View

        setContentView(R.layout.activity_view_job_detail);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The toolbar was installed on the line above, so getSupportActionBar returns it here.
        getSupportActionBar().setTitle("Details");

        // Both tasks reread the same preference file.
        settings = getSharedPreferences(PREFS_DETAILS,
                Context.MODE_PRIVATE);


        accept = (RobotoTextView) findViewById(R.id.details_accept);
        reject = (RobotoTextView) findViewById(R.id.details_reject);
        action_button = (RobotoTextView) findViewById(R.id.details_action_button);
        // The action button is the only view given this listener.
        action_button.setOnClickListener(this);

        // The load starts at once; its handle is stored so onDestroy can cancel it.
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
    public void onClick(final View v) {


        if (v instanceof TextView) {

            final TextView text = (TextView) v;


            Log.i("TextView", (String) text.getText());


            // Compares against the literal label that onPostExecute sets, so clicks on other text
            // do nothing.
            if (text.getText().equals("Accept")) {

                AlertDialog.Builder builder = new AlertDialog.Builder(ViewNewJobActivity.this);
                builder.setMessage("Are you sure you want to accept this job?");

                // The positive slot is labelled "No": it returns to MainActivity and finishes this
                // screen without sending anything.
                builder.setPositiveButton("No", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                        startActivity(intent);
                        finish();

                    }
                }).setNegativeButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The "Yes" path takes the id from the loaded job and starts the PUT;
                        // jobID must be set first because doInBackground reads it.
                        jobID = job.getId();
                        new SetJobHeroAsyncTask().execute();

                    }
                });
                // Back and outside taps cannot close the dialog, so the user must pick one of the
                // two buttons.
                builder.setCancelable(false);
                builder.create().show();
            }
        }
    }

    /**
     * Hero get Accept Job
     */
    private class SetJobHeroAsyncTask extends AsyncTask<Void, Void, Void> {
        /**
         * Shadows the activity's field, so onDestroy never dismisses this spinner; only
         * onPostExecute does.
         */
        ProgressDialog mProgressDialog;

        String serviceRespond;
        JSONObject data;
        String message;
        /**
         * A non-null value makes onPostExecute show this text instead of the server message.
         */
        String errorMessage;

        @Override
        protected void onPreExecute() {
            //Create a new progress dialog
            mProgressDialog = new ProgressDialog(ViewNewJobActivity.this);
            // Set the dialog message to 'Loading...'
            mProgressDialog.setMessage("Loading....");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

            // This dialog can't be canceled by pressing the back key
            mProgressDialog.setCancelable(false);

            // Display the progress dialog
            mProgressDialog.show();

        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {

                // Re-read on the worker thread before each request.
                settings = getApplication().getSharedPreferences(
                        PREFS_DETAILS, Context.MODE_PRIVATE);

                // The path uses the Intent's ID, while the body carries jobID from the loaded job.
                String apiJobRequest = getApplication().getResources().getString(R.string.url)
                        + getApplication().getResources().getString(R.string.apiJobStatus)
                        .replace(":job_id", ID);

                Map<String, String> params = new HashMap<String, String>();
                params.put("jobID", jobID);
                // The status is sent as the string "200", together with jobID, in the query string
                // built below.
                params.put("status", String.valueOf(200));

                String paramsString = WebServiceUtil.createQueryStringForParameters(params);

                //PUT to server
                serviceRespond = WebServiceUtil.requestUrl(apiJobRequest, paramsString, "PUT",
                        settings.getString("_id", "0"),
                        settings.getString("despSessionID", null));


                // The reply must be a JSON object with a "message" key; a missing key or an
                // unparseable body throws JSONException, which the last catch turns into the
                // generic error.
                data = new JSONObject(serviceRespond);
                message = data.getString("message");
                Log.i("msg", data.getString("message"));
                Log.i("url", apiJobRequest);


            } catch (HttpStatusCodeException e) {
                // These three status codes have their own message; any other gets the generic
                // one.
                if (e.getStatusCode() == HttpStatus.NOT_FOUND) {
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
                e.printStackTrace();
                // A SecurityException from the request is reported to the user as a password
                // error.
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
        protected void onPostExecute(Void unused) {
            mProgressDialog.dismiss();

            // Only one branch runs: errorMessage wins whenever any catch ran.
            if (errorMessage != null) {

                new AlertDialog.Builder(ViewNewJobActivity.this)
                        .setMessage(errorMessage)
                        .setPositiveButton("Dismiss",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int whichButton) {
                                        // Dismiss opens MainActivity without calling finish, so
                                        // this screen stays on the back stack.
                                        errorMessage = null;

                                        Intent intent = new Intent(
                                                getApplicationContext(),
                                                MainActivity.class);
                                        startActivity(intent);

                                    }
                                }).show();


            } else {

                new android.app.AlertDialog.Builder(ViewNewJobActivity.this)
                        .setMessage(message)
                        .setPositiveButton("Dismiss",
                                new android.content.DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int whichButton) {
                                        message = null;

                                        Intent intent = new Intent(
                                                getApplicationContext(),
                                                MainActivity.class);
                                        startActivity(intent);

                                    }
                                }).show();
            }

        }
    }

    /**
     * Retrieve data from service - Async task
     **/

    private class RequestItemsServiceTask extends AsyncTask<Void, Void, Void> {

        /**
         * This writes the activity-level field, which is the spinner onDestroy dismisses.
         */
        @Override
        protected void onPreExecute() {
            //Create a new progress dialog
            mProgressDialog = new ProgressDialog(ViewNewJobActivity.this);
            // Set the dialog message to 'Loading...'
            mProgressDialog.setMessage("Loading....");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

            // This dialog can't be canceled by pressing the back key
            mProgressDialog.setCancelable(false);

            // Display the progress dialog
            mProgressDialog.show();


        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // getData already catches Exception, so this outer catch mostly meets Errors;
                // either way job stays as getData left it.
                getData();

            } catch (Throwable t) {
                return null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            mProgressDialog.dismiss();
            // A null job means the load failed; the views stay unbound and the action button keeps
            // its layout visibility.
            if (job == null) {
                Toast.makeText(ViewNewJobActivity.this, "Unknown Error.Try again.", Toast.LENGTH_LONG).show();
                return;
            }
            // Any exception below stops binding at that step: later fields keep their layout text
            // and the action button is not made visible.
            try {


                date = (TextView) findViewById(R.id.date);
                quantity = (TextView) findViewById(R.id.quantity);
                charge = (TextView) findViewById(R.id.price);
                status = (TextView) findViewById(R.id.status);
                note = (TextView) findViewById(R.id.note);
                pickUpLoc = (TextView) findViewById(R.id.pickup);
                dropOffLoc = (TextView) findViewById(R.id.dropoff);
                trackingNo = (TextView) findViewById(R.id.currentlist_textview_2);
                volWeight = (TextView) findViewById(R.id.tripsVolWeight);
                resquestPickup = (TextView) findViewById(R.id.tripsRequestPickup);
                pickupTime = (TextView) findViewById(R.id.tripsPickupTime);
                deliverTime = (TextView) findViewById(R.id.tripsDeliverTime);

                if (job.getJobVolumeWeight() != null) {
                    // For example, "12.04" parses to 12.04 and is shown as "12.0".
                    double jobVolWeight = Double.parseDouble(job.getJobVolumeWeight());
                    volWeight.setText(String.format("%.1f", jobVolWeight));
                }

                if (job.getJobPlan() != null) {
                    resquestPickup.setText(Trip.getTextTripsRequestPickup(job.getJobPlan()));

                }

                if (job.getJobPickUpTime() != null) {
                    pickupTime.setText(Trip.getTextTripsPickupTime(job.getJobPickUpTime()));
                }

                if (job.getJobDeliveryTime() != null) {
                    deliverTime.setText(Trip.getTextTripsDeliverTime(job.getJobDeliveryTime()));
                }

                // The text is read when the user clicks, so the copy holds the location set
                // further down.
                pickUpLoc.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        String text = pickUpLoc.getText().toString();
                        // Before Honeycomb only the older android.text clipboard exists, which
                        // takes plain text; later versions use ClipData.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                            clipboard.setText(text);
                        } else {
                            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                            android.content.ClipData clip = ClipData.newPlainText("Copied Text", text);
                            clipboard.setPrimaryClip(clip);
                        }
                        Toast.makeText(getApplicationContext(), "Copied " + text + " to clipboard.",
                                Toast.LENGTH_SHORT).show();
                    }
                });

                // Same copy-to-clipboard behaviour as the pickup field, using the drop-off text.
                dropOffLoc.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        String text = dropOffLoc.getText().toString();
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                            clipboard.setText(text);
                        } else {
                            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                            android.content.ClipData clip = ClipData.newPlainText("Copied Text", text);
                            clipboard.setPrimaryClip(clip);
                        }
                        Toast.makeText(getApplicationContext(), "Copied " + text + " to clipboard.",
                                Toast.LENGTH_SHORT).show();
                    }
                });

                // A due date, when present, replaces the schedule date.
                String dateString = job.getJobScheduleDate();

                if (job.getJobDueDate() != null) {
                    dateString = job.getJobDueDate();
                }

                TimeZone tz = TimeZone.getDefault();
                // The quoted 'Z' is matched as a literal, so the parse uses the formatter's
                // default zone. A null or unparseable dateString throws here and skips every field
                // after it.
                SimpleDateFormat sdf = new SimpleDateFormat(
                        "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                SimpleDateFormat formatterOut = new SimpleDateFormat(
                        "dd/MM/yyyy HH:mm");

                //Var dateFull raw data
                Date dateFull = sdf.parse(dateString);

                formatterOut.setTimeZone(tz);
                formatterOut.format(dateFull);


                // The text shown comes from Trip's own conversion of dateString, not from
                // formatterOut.
                date.setText("Due Date: "
                        + Trip.convertDateStringToDateTimeFormat(dateString));

                quantity.setText(job.getJobQuantity());


                // For example, "15" becomes "RM 15.0"; a null or non-numeric cost throws and ends
                // the binding.
                double jobCost = Double.parseDouble(job.getJobTotalCost());

                charge.setText("RM "
                        + String.format("%.1f", jobCost));
                // The status must be an integer string; Trip.getCodeText maps it to display text.
                status.setText(Trip.getCodeText(Integer.parseInt(job.getJobStatus())));
                note.setText(job.getJobTripNotes());

                pickUpLoc.setText(job.getJobPickUpLocation());

                dropOffLoc.setText(job.getJobDropOffLocation());

                trackingNo.setText(job.getJobNo());

                action_button.setText("Accept");

                LinearLayout layoutAcceptReject = (LinearLayout) findViewById(R.id.action_button_accept_reject);

                MaterialRippleLayout actionButtonLayout = (MaterialRippleLayout) findViewById(R.id.action_button_layout);

                if (job.getJobStatus() != null) {
                    Integer.parseInt(job.getJobStatus());
                }
                // Made visible last, so the Accept button appears only when every step above
                // succeeded.
                actionButtonLayout.setVisibility(View.VISIBLE);


            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }

    /**
     * Runs on the AsyncTask worker thread. It loads the job detail for ID, sets job from the
     * "data" object and fills mList from the "trips" array. Any exception is only printed, so job
     * stays null and onPostExecute then reports the error.
     */
    public void getData() {
        // Run get data on Background
        mList = new ArrayList<Trip>();

        try {

            settings = getSharedPreferences(PREFS_DETAILS,
                    Context.MODE_PRIVATE);

            // Create URL String

            String url = getResources().getString(R.string.url)
                    + getResources().getString(R.string.apiJobDetail)
                    .replace(":job_id", ID);
            // The session defaults to "0" here, while the PUT in SetJobHeroAsyncTask defaults it
            // to null.
            serviceResult = WebServiceUtil.requestWebService(url,
                    settings.getString("_id", "0"),
                    settings.getString("despSessionID", "0"));

            System.out.println("Results " + serviceResult.toString());

            // job is assigned before "trips" is read, so a reply without trips still leaves job
            // set, with mList empty or partly filled.
            job = Job.convertObject(serviceResult.getJSONObject("data"));

            JSONArray trips = serviceResult.getJSONArray("trips");


            // Each trip is converted in array order; a bad element throws, and mList keeps the
            // trips added before it.
            for (int i = 0; i < trips.length(); i++) {
                Trip mTrip = Trip.convertObject(trips.getJSONObject(i));
                mList.add(mTrip);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
