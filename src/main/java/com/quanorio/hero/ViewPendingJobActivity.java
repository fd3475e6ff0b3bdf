/*
 * Shows one pending delivery job and lets the dispatcher accept it. onCreate reads the trip ID
 * from the intent extras and starts RequestItemsServiceTask. That task calls getData on a
 * background thread to fetch the job JSON and turn its "data" object into the shared trip field,
 * then binds trip to the views on the UI thread and labels the action button "Accept". Tapping
 * that button opens a confirmation dialog whose "Yes" copies the trip id into tripID and starts
 * SetTripHeroAsyncTask, which sends a PUT and shows the server's message or a mapped error before
 * opening MainActivity. Both network paths read the dispatcher id "_id" and the session id
 * "despSessionID" from the PREFS_DETAILS preferences, so those must already be stored.
 */
package com.quanorio.hero;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quanorio.hero.exception.HttpStatus;
import com.quanorio.hero.exception.HttpStatusCodeException;
import com.quanorio.hero.font.RobotoTextView;
import com.quanorio.hero.model.Trip;
import com.quanorio.hero.util.WebServiceUtil;
import com.balysv.materialripple.MaterialRippleLayout;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

public class ViewPendingJobActivity extends AppCompatActivity implements View.OnClickListener {

    public static int DATARETRIEVAL_TIMEOUT = 30;
    public static int CONNECTION_TIMEOUT = 60;
    public static final int FAIL_REMARK = 300;
    /**
     * Name of the private preferences file read by onCreate, getData and SetTripHeroAsyncTask; the
     * keys used from it are "_id" and "despSessionID".
     */
    public static final String PREFS_DETAILS = "MatDespatch.Hero.Details";
    public static final String CURRENT_LIST_NUMBER = "com.quanorio.hero.CURRENT_LIST_NUMBER";

    private Dialog enterCode = null;
    String reasonReject = null;
    private SharedPreferences settings;
    private JSONObject serviceResult;
    /**
     * Written by getData on a background thread and read on the UI thread after the load finishes;
     * it stays null when the fetch or conversion fails, which is the signal onPostExecute checks.
     */
    private Trip trip;
    /**
     * Set in the accept dialog just before SetTripHeroAsyncTask starts, and sent by that task as
     * the "tripID" form parameter.
     */
    private String tripID;
    private String serviceRespond = null;
    private String errorMessage;
    /**
     * The load spinner created by RequestItemsServiceTask; SetTripHeroAsyncTask keeps its own
     * field of the same name, so its spinner never lands here.
     */
    public ProgressDialog mProgressDialog;
    /**
     * Kept so onDestroy can cancel the load.
     */
    private AsyncTask<Void, Void, Void> requestTask;

    protected String ID;
    protected String STATUS, STATUSCODE;
    protected String TO;
    protected String FROM;
    RobotoTextView accept, reject, action_button;
    protected String TRACNO;
    protected TextView trackingNo, resquestPickup, pickupTime, deliverTime, senderName, receiverName,
            date, mileage, width, length, height, volWeight, charge, note,
            pickUpLoc, dropOffLoc, status, paymentMethodLabel, paymentMethodValue;
    protected CheckBox tripReturn;


    private static String tripsHistoryRemarks;
    public static EditText deliveryName, deliveryCode, deliveryIC;
    private static String enterDeliveryName, enterDeliveryCode, enterDeliveryIC;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();


        TRACNO = null;
        STATUS = null;
        TO = null;
        FROM = null;
        ID = null;

        // ID stays null when the extras are missing or lack "ID"; the "0" default applies only
        // when the key is present but maps to null.
        if (bundle != null && (bundle.containsKey("ID"))) {
            ID = bundle.getString("ID", "0");
        }

        setContentView(R.layout.activity_view_job);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Details");

        settings = getSharedPreferences(PREFS_DETAILS, Context.MODE_PRIVATE);

        // accept and reject are looked up but get no listener here; only action_button routes taps
        // to onClick.
        accept = (RobotoTextView) findViewById(R.id.details_accept);
        reject = (RobotoTextView) findViewById(R.id.details_reject);
        action_button = (RobotoTextView) findViewById(R.id.details_action_button);
        action_button.setOnClickListener(this);

        // Started after setContentView so that its onPostExecute can find the views it binds.
        requestTask = new ViewPendingJobActivity.RequestItemsServiceTask().execute();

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
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
    }


    @Override
    public void onClick(View v) {
        // The action is chosen by the button's visible text, and only "Accept" is handled;
        // onPostExecute sets that text only after trip has been checked non-null and the fields
        // above it have been bound, so any other text makes a tap do nothing.
        if (v instanceof TextView) {
            TextView view = (TextView) v;
            Log.i("TextView", (String) view.getText());

            if (view.getText().equals("Accept")) {
                final AlertDialog.Builder builderAccept = new AlertDialog.Builder(this);
                builderAccept.setMessage("Are you sure you want to accept this job?");
                // The labels sit on opposite roles: "No" is the positive button, which opens
                // MainActivity and finishes this screen, while "Yes" is the negative button, which
                // starts the accept request.
                builderAccept
                        .setPositiveButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        })
                        .setNegativeButton("Yes", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int id) {

                                // tripID is copied at tap time so the background task reads a
                                // plain field rather than the trip object.
                                tripID = trip.getId();
                                new ViewPendingJobActivity.SetTripHeroAsyncTask().execute();
                            }

                        });

                // Not cancelable, so the back key cannot dismiss the dialog; one of the two
                // buttons must be chosen.
                builderAccept.setCancelable(false);
                AlertDialog action = builderAccept.create();
                action.show();
            } // end if details accept
        }
    }

    /**
     * Fills the job-details URL template by replacing the ":dispatchers_id" placeholder with the
     * stored "_id" and ":trip_id" with ID; with _id "d1" and ID "t9", each placeholder becomes
     * that value. Every exception is caught and printed here, so a failure only shows up as trip
     * left unchanged, which is null on the first load.
     */
    public void getData() {
        try {

            SharedPreferences settings = getSharedPreferences(PREFS_DETAILS, Context.MODE_PRIVATE);

            String jobDetailUrl = getResources().getString(R.string.url) + getResources().getString(R.string.apiJobDetails);
            jobDetailUrl = jobDetailUrl.replace(":dispatchers_id", settings.getString("_id", "0"));
            // If ID is null, String.replace throws NullPointerException, which the catch below
            // absorbs, leaving trip null.
            jobDetailUrl = jobDetailUrl.replace(":trip_id", ID);
            serviceResult = WebServiceUtil.requestWebService(jobDetailUrl, settings.getString("_id", "0"), settings.getString("despSessionID", "0"));
            System.out.println("Results " + serviceResult.toString());
            // getJSONObject throws JSONException when the response has no "data" object, which
            // also leaves trip unset.
            trip = Trip.convertObject(serviceResult.getJSONObject("data"));
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Sends the accept request. Its fields shadow the activity's errorMessage, serviceRespond and
     * mProgressDialog, and onPostExecute chooses which dialog to show by whether errorMessage was
     * set.
     */
    private class SetTripHeroAsyncTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog mProgressDialog;
        JSONObject data;
        String idDespatch;
        String errorMessage;
        String serviceRespond;
        String message;

        @Override
        protected void onPreExecute() {
            mProgressDialog = new ProgressDialog(ViewPendingJobActivity.this);
            mProgressDialog.setMessage("Loading....");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }

        protected Void doInBackground(Void... params) {

            String url = null;
            String postParameters = null;
            try {

                SharedPreferences sp = getApplication().getSharedPreferences(PREFS_DETAILS, Context.MODE_PRIVATE);
                // With no stored "_id", idDespatch is null and the replace below throws
                // NullPointerException, which the matching catch reports as "Unknown Error.Try
                // again.".
                idDespatch = sp.getString("_id", null);

                url = getApplication().getResources().getString(R.string.url)
                        + getApplication().getResources().getString(R.string.apiSetTripHero).replace(":dispatchers_id",
                        idDespatch);
                // The only form field sent is the trip id, encoded into a query string by
                // WebServiceUtil.
                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("tripID", tripID);

                postParameters = WebServiceUtil.createQueryStringForParameters(parameters);
                serviceRespond = WebServiceUtil.requestUrl(url, postParameters, "PUT", idDespatch,
                        sp.getString("despSessionID", null));
                // The reply must be JSON with a "message" string; otherwise JSONException falls to
                // the generic catch and the generic error is shown.
                data = new JSONObject(serviceRespond);
                message = data.getString("message");

                Log.i("msg", data.getString("message"));
                Log.i("url", url);
            } catch (HttpStatusCodeException e) {
                // HTTP failures map to fixed texts: 404 gives "Invalid Code", 403 asks the
                // dispatcher to stay online, 503 reports the service unavailable, and every other
                // code gives the generic retry text.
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
                // A SecurityException from the request is reported as an invalid password.
                e.printStackTrace();
                errorMessage = "Invalid password.";
            } catch (NullPointerException e) {
                e.printStackTrace();
                errorMessage = "Unknown Error.Try again.";
            } catch (Exception e) {
                errorMessage = "Unknown Error.Try again.";
                e.printStackTrace();
            }
            // After this returns, errorMessage is set only if a step failed, and message is set
            // only when the reply was parsed through its "message" field.
            return null;
        }

        @Override
        protected void onPostExecute(Void res) {
            // The spinner is dismissed first so the result dialog is not hidden behind it.
            mProgressDialog.dismiss();

            // Both branches open MainActivity when dismissed; unlike the "No" button they do not
            // call finish, so this screen stays on the back stack.
            if (errorMessage != null) {
                new AlertDialog.Builder(ViewPendingJobActivity.this).setMessage(errorMessage)
                        .setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                errorMessage = null;
                                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                startActivity(intent);
                            }
                        }).show();
            } else {
                new AlertDialog.Builder(ViewPendingJobActivity.this).setMessage(message)
                        .setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                message = null;
                                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                startActivity(intent);
                            }
                        }).show();
            }
        }
    }


    /**
     * Loads the job and binds it to the screen. It shares the activity's mProgressDialog and trip
     * fields, and onDestroy dismisses that spinner and cancels this task.
     */
    private class RequestItemsServiceTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            mProgressDialog = new ProgressDialog(ViewPendingJobActivity.this);
            mProgressDialog.setMessage("Loading....");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }

        protected Void doInBackground(Void... params) {

            try {

                // getData already catches Exception; this outer catch also takes Errors, so the
                // only failure signal left is trip being null.
                getData();
            } catch (Throwable e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            mProgressDialog.dismiss();
            // On failure only a toast appears; the views stay unbound, the action button never
            // reads "Accept", and accepting is not possible.
            if (trip == null) {
                Toast.makeText(ViewPendingJobActivity.this, "Unknown Error.Try again.", Toast.LENGTH_LONG).show();
                return;
            }

            try {

                // Views are looked up only once data has arrived, so the binding below never runs
                // against an unloaded layout.
                date = (TextView) findViewById(R.id.date);
                mileage = (TextView) findViewById(R.id.mileage);
                width = (TextView) findViewById(R.id.width);
                length = (TextView) findViewById(R.id.length);
                height = (TextView) findViewById(R.id.height);
                charge = (TextView) findViewById(R.id.price);
                status = (TextView) findViewById(R.id.status);
                note = (TextView) findViewById(R.id.note);
                senderName = (TextView) findViewById(R.id.senName);
                pickUpLoc = (TextView) findViewById(R.id.pickup);
                receiverName = (TextView) findViewById(R.id.recName);
                dropOffLoc = (TextView) findViewById(R.id.dropoff);
                trackingNo = (TextView) findViewById(R.id.currentlist_textview_2);
                tripReturn = (CheckBox) findViewById(R.id.tripsReturn);
                volWeight = (TextView) findViewById(R.id.tripsVolWeight);
                resquestPickup = (TextView) findViewById(R.id.tripsRequestPickup);
                pickupTime = (TextView) findViewById(R.id.tripsPickupTime);
                deliverTime = (TextView) findViewById(R.id.tripsDeliverTime);
                paymentMethodLabel = (TextView) findViewById(R.id.tripsPaymentMethodLabel);
                paymentMethodValue = (TextView) findViewById(R.id.tripsPaymentMethodValue);

                // Shown with one decimal: "2.345" becomes "2.3". String.format uses the default
                // locale, so some locales show a comma.
                if (trip.getTripsVolWeight() != null) {
                    double volWeightValue = Double.parseDouble(trip.getTripsVolWeight());
                    volWeight.setText(String.format("%.1f", volWeightValue));
                }

                // These two assignments are always overwritten below, because the following
                // if/else sets this view on both branches.
                if (trip.getTripsRequestPickup() != null) {
                    resquestPickup.setText(trip.getTextTripsRequestPickup(trip.getTripsRequestPickup()));
                }

                if (trip.getTripsRequestPickup() != null && trip.getTripsItemType() != null) {
                    resquestPickup.setText(trip.getTextTripsRequestPickup(trip.getTripsRequestPickup())
                            + " (" + trip.getTextItemType(trip.getTripsItemType()) + ")");
                }

                // Title wins only when it is non-null and non-empty and the description is
                // non-null, giving "Title", a newline, then "Description"; otherwise the view
                // shows the pickup text followed by the item type label in parentheses.
                if (!(trip.getTripsTitle() == null) && !(trip.getTripsDescription() == null) && !(trip.getTripsTitle().isEmpty())) {
                    resquestPickup.setText(trip.getTripsTitle() + "\n" + trip.getTripsDescription());
                }

                else {
                    resquestPickup.setText(trip.getTextTripsRequestPickup(trip.getTripsRequestPickup())
                            + " (" + trip.getTextItemType(trip.getTripsItemType()) + ")");
                }
                if (trip.getTripsPickupTime() != null) {
                    pickupTime.setText(trip.getTextTripsPickupTime(trip.getTripsPickupTime()));
                }
                if (trip.getTripsDeliverTime() != null) {
                    deliverTime.setText(trip.getTextTripsDeliverTime(trip.getTripsDeliverTime()));
                }
                // Both CASHPICKUP checks have empty bodies.
                if ("CASHPICKUP".equals(trip.getTripsPaymentMethod())) {

                }
                if ("CASHPICKUP".equals(trip.getTripsPaymentMethod())) {

                }

                // Tapping the pickup view copies its current text, the address set further down,
                // to the clipboard. Below Honeycomb the older android.text.ClipboardManager is
                // used, and newer releases get a plain-text ClipData. A toast then echoes the
                // copied text.
                pickUpLoc.setOnClickListener(new View.OnClickListener() {
                    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                    @Override
                    public void onClick(View v) {
                        String copy_data = pickUpLoc.getText().toString();
                        int android_version = android.os.Build.VERSION.SDK_INT;

                        if (android_version < Build.VERSION_CODES.HONEYCOMB) {
                            android.text.ClipboardManager cmb = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                            cmb.setText(copy_data); //data is the string that you want to copy.
                        } else {
                            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText("Copied Text", copy_data);
                            clipboard.setPrimaryClip(clip);
                        }
                        Toast.makeText(getApplicationContext(), "Copied " + copy_data + " to clipboard.", Toast.LENGTH_SHORT).show();
                    }
                });

                // Same copy-to-clipboard behaviour as the pickup view, for the drop-off address.
                dropOffLoc.setOnClickListener(new View.OnClickListener() {
                    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                    @Override
                    public void onClick(View v) {
                        String copy_data = dropOffLoc.getText().toString();
                        final int android_version = android.os.Build.VERSION.SDK_INT;

                        if (android_version < Build.VERSION_CODES.HONEYCOMB) {
                            android.text.ClipboardManager cmb = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                            cmb.setText(copy_data); //data is the string that you want to copy.
                        } else {
                            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText("Copied Text", copy_data);
                            clipboard.setPrimaryClip(clip);
                        }
                        Toast.makeText(getApplicationContext(), "Copied " + copy_data + " to clipboard.", Toast.LENGTH_SHORT).show();
                    }
                });

                // Parts are joined with single spaces; Java string concatenation turns any null
                // part into the text "null".
                String pickUpAddress = trip.getTripsPickUpAddr1() + " " + trip.getTripsPickUpAddr2() + " " + trip.getTripsPickUpAddr3()
                        + " " + trip.getTripsPickUpCity() + " " + trip.getTripsPickUpPostcode() + " " + trip.getTripsPickUpProvince();
                String dropOffAddress = trip.getTripsDropOffAddr1() + " " + trip.getTripsDropOffAddr2() + " " + trip.getTripsDropOffAddr3()
                        + " " + trip.getTripsDropOffCity() + " " + trip.getTripsDropOffPostcode() + " " + trip.getTripsDropOffProvince();

                // The requested pickup date takes precedence over the scheduled date whenever it
                // is present.
                String dateText = trip.getTripsScheduleDate();

                if (trip.getTripsRequestPickupDate() != null) {
                    dateText = trip.getTripsRequestPickupDate();
                }

                TimeZone tz = TimeZone.getDefault();
                // The trailing 'Z' is matched as a literal, so the text is parsed in the device's
                // default time zone. A null or unparseable dateText throws, and the catch at the
                // end skips every remaining binding, including the "Accept" label.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                SimpleDateFormat sdfDate = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                Date pickupDate;

                pickupDate = sdf.parse(dateText);

                sdfDate.setTimeZone(tz);
                String strDate = sdfDate.format(pickupDate);
                // The visible text comes from the trip's own conversion of dateText, not from the
                // locally formatted value.
                date.setText("Ready for pick up: " + trip.convertDateStringToDateTimeFormat(dateText));
                width.setText(trip.getTripsItemWidth());
                length.setText(trip.getTripsItemLength());
                height.setText(trip.getTripsItemHeight());
                mileage.setText(trip.getTripsMileage());
                // The cost must parse as a number, or the rest of the binding is skipped; "12" is
                // shown as "RM 12.0".
                double cost = Double.parseDouble(trip.getTripsCost());
                charge.setText("RM " + String.format("%.1f", cost));
                // The numeric status code is turned into display text by the trip; a non-numeric
                // status throws and stops binding here.
                status.setText(trip.getCodeText(Integer.parseInt(trip.getTripsStatus())));
                note.setText(trip.getTripsNote());
                senderName.setText(trip.getTripsSenderName());
                pickUpLoc.setText(pickUpAddress);
                receiverName.setText(trip.getTripsReceiverName());
                dropOffLoc.setText(dropOffAddress);
                trackingNo.setText(trip.getTripsTrackingNo());
                // Setting this text is what enables the accept branch in onClick.
                action_button.setText("Accept");

                LinearLayout acceptRejectLayout = (LinearLayout) findViewById(R.id.action_button_accept_reject);

                MaterialRippleLayout actionLayout = (MaterialRippleLayout) findViewById(R.id.action_button_layout);


                int statusJobs = Integer.parseInt(trip.getTripsStatus());
                // A return flag of 1 ticks the box; any other number leaves the box as the layout
                // defines it.
                int tripsReturn = Integer.parseInt(trip.getTripsReturn());
                // A missing charge counts as 0.0, so no payment amount is shown for it.
                double tripsCharge;
                if (trip.getTripsCharge() != null) {
                    tripsCharge = Double.parseDouble(trip.getTripsCharge());
                } else {
                    tripsCharge = 0.0;
                }

                // The amount is shown only for the two cash methods with a positive charge; a
                // charge of "5" under CASHDELIVER appends " (CASHDELIVER)" to the existing label
                // and shows "RM 5.00" with two decimals.
                if ("CASHPICKUP".equals(trip.getTripsPaymentMethod())
                        || "CASHDELIVER".equals(trip.getTripsPaymentMethod())) {
                    if (tripsCharge > 0) {
                        String paymentMethodText = paymentMethodLabel.getText() + "";
                        paymentMethodLabel.setText(paymentMethodText + " (" + trip.getTripsPaymentMethod() + ")");
                        paymentMethodValue.setText("RM " + String.format("%.2f", tripsCharge));
                    }
                }

                if (tripsReturn == 1) {
                    tripReturn.setChecked(true);
                }
                // Made visible last, so the action area appears only when every step above
                // completed without an exception.
                actionLayout.setVisibility(View.VISIBLE);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }
}
