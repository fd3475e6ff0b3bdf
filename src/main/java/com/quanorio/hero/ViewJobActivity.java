/*
 * Shows one delivery trip, fetched from a web service by the ID passed in the intent, and lets the
 * dispatcher move it to its next status. onCreate wires three buttons and starts
 * RequestItemsServiceTask, which runs getData off the main thread and then, in onPostExecute,
 * fills the views from the parsed Trip and picks which buttons to show. onClick matches the tapped
 * button's text to a confirmation dialog, sets STATUSCODE (and a reject reason or fail remark) and
 * runs UpdateTripStatus, which sends a PUT and then reopens this screen or goes to MainActivity.
 * The tasks share the fields trip, STATUSCODE, reasonReject, errorMessage, the static
 * tripsHistoryRemarks and mProgressDialog, which each task replaces with its own spinner.
 */
package com.quanorio.hero;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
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

/**
 * Serves as the click listener for accept, reject and action_button, so every button tap reaches
 * the single onClick below.
 */
public class ViewJobActivity extends AppCompatActivity implements View.OnClickListener {

	/**
	 * Bound in onCreate. Their labels are set in onPostExecute from the trip status and read back
	 * by onClick to choose an action.
	 */
	protected RobotoTextView accept;
	protected RobotoTextView reject;
	protected RobotoTextView action_button;
	/**
	 * These views stay null until onPostExecute looks them up after a trip has loaded.
	 */
	protected TextView status;
	protected TextView senderName;
	protected TextView receiverName;
	protected TextView date;
	protected TextView lockerAddress;
	protected TextView trackingNo;
	protected TextView resquestPickup;
	protected TextView pickupTime;
	protected TextView deliverTime;
	protected TextView dropOffLoc;
	protected TextView pickUpLoc;
	protected TextView mileage;
	protected TextView charge;
	protected TextView width;
	protected TextView length;
	protected TextView height;
	protected TextView note;
	protected TextView volWeight;
	protected CheckBox tripsIsCod;
	protected TextView tripsCodAmount;
	protected TextView paymentMethodLabel;
	protected TextView paymentMethodValue;
	protected CheckBox tripReturn;

	/**
	 * Trip id from the "ID" extra. It fills ":trip_id" in the details URL and is sent as tripsID
	 * in every update.
	 */
	protected String ID;
	protected String TO;

	protected String FROM;
	protected String TRACNO;
	protected String STATUS;

	/**
	 * Status code that the next UpdateTripStatus sends. Each Yes handler sets it just before
	 * execute, and UpdateTripStatus.onPostExecute reads it again to choose the next screen.
	 */
	protected String STATUSCODE;
	/**
	 * Stays null until getData parses a response, and stays null on any failure.
	 */
	private Trip trip;

	public static EditText deliveryIC;
	public static EditText deliveryName;
	public static EditText deliveryCode;

	private JSONObject serviceResult;
	/**
	 * Opened in onCreate before any task runs. UpdateTripStatus reads "_id" from it.
	 */
	private SharedPreferences settings;
	/**
	 * Name of the preferences file whose "_id" and "despSessionID" are passed to every web service
	 * call here.
	 */
	public static final String PREFS_DETAILS = "MatDespatch.Hero.Details";

	public static int CONNECTION_TIMEOUT = 60;
	public static int DATARETRIEVAL_TIMEOUT = 30;

	/**
	 * Each task's onPreExecute replaces this, so it always holds the spinner of the task started
	 * last.
	 */
	public ProgressDialog mProgressDialog;
	/**
	 * Kept so onDestroy can cancel the details load.
	 */
	private AsyncTask<Void, Void, Void> requestTask;

	private Dialog enterCode = null;
	/**
	 * Request code for CountrycodeActivity. onActivityResult acts only on results carrying it.
	 */
	public static final int FAIL_REMARK = 300;
	/**
	 * Static, so it is shared across instances of this activity until an update sends it.
	 */
	private static String tripsHistoryRemarks;
	/**
	 * Set by the reject dialog and never cleared, so once set this instance sends it with every
	 * later update.
	 */
	String reasonReject = null;

	/**
	 * Static. The three are sent only together, and only when all three are non-null.
	 */
	private static String enterDeliveryIC;
	private static String enterDeliveryName;
	private static String enterDeliveryCode;

	/**
	 * Null after a successful update. Any failure in UpdateTripStatus.doInBackground sets it to
	 * the message shown to the user.
	 */
	private String errorMessage;
	/**
	 * Raw response body of the latest update, parsed into JSON in doInBackground.
	 */
	private String serviceRespond = null;

	/**
	 * Order matters: fields are reset and ID read, the layout is inflated, preferences are opened
	 * and listeners attached, and only then is the load started, because its onPostExecute writes
	 * to these buttons.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();

		this.TRACNO = null;
		this.STATUS = null;
		this.TO = null;
		this.FROM = null;
		this.ID = null;

		// Without the "ID" extra, ID stays null. String.replace then throws a NullPointerException
		// in getData, which is caught, so trip stays null and the load shows the error toast.
		if (extras != null) {
			if (extras.containsKey("ID"))
				this.ID = extras.getString("ID", "0");
		}

		setContentView(R.layout.activity_view_job);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		this.getSupportActionBar().setTitle("Details");

		// UpdateTripStatus reads "_id" from settings, so this must run before any update can
		// start.
		settings = this.getSharedPreferences(PREFS_DETAILS,
				MODE_PRIVATE);

		this.accept = (RobotoTextView) this.findViewById(R.id.details_accept);
		this.reject = (RobotoTextView) this.findViewById(R.id.details_reject);

		this.action_button = (RobotoTextView) this
				.findViewById(R.id.details_action_button);

		// All three buttons share one handler, so each button's label alone decides its action.
		this.accept.setOnClickListener(this);

		this.reject.setOnClickListener(this);

		this.action_button.setOnClickListener(this);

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
		// is gone; the spinner is dismissed here instead.
		requestTask.cancel(true);
		mProgressDialog.dismiss();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * In each confirmation dialog here, "No" is the positive button and "Yes" the negative one.
	 * The Yes handler sets STATUSCODE and starts UpdateTripStatus, whose result decides the next
	 * screen.
	 */
	@Override
	public void onClick(View v) {

		// Each action is picked by the clicked view's current text, so these labels must match
		// what Trip and the layout put on the buttons. The blocks are tested one after another
		// with no else, so each label must match only one block.
		if (v instanceof TextView) {
			TextView textview = (TextView) v;
			Log.i("TextView", (String) textview.getText());

			// Uses getTextToDisplayFromCodeStatus, the same method that labels action_button in
			// onPostExecute, so this matches the action button at status 200. Yes sends 400; No
			// closes the screen without an update.
			if (textview.getText().equals(
					Trip.getTextToDisplayFromCodeStatus(200))) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						ViewJobActivity.this);
				builder.setMessage("Are you sure want to start pickup item?");
				// In this block and those for adapter statuses 100, 400 and 500 and "Start Deliver
				// Again", No calls finish() and leaves the screen. In the other dialogs No only
				// closes the dialog.
				builder.setPositiveButton("No",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {

								finish();

							}
						});
				builder.setNegativeButton("Yes",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg1, int arg2) {

								// Must be assigned before execute, because doInBackground reads
								// STATUSCODE when it builds the request.
								STATUSCODE = "400";

								new UpdateTripStatus().execute();

							}
						});
				builder.setCancelable(false);
				AlertDialog alert = builder.create();
				alert.show();
			}
			// Label for status 100 from the adapter variant of Trip's text lookup. Yes sends 200.
			if (textview.getText().equals(
					Trip.getTextToDisplayFromCodeStatusForAdapter(100))) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						ViewJobActivity.this);
				builder.setMessage("Are you sure you want to accept this job?");
				builder.setPositiveButton("No",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {

								finish();

							}
						});
				builder.setNegativeButton("Yes",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg1, int arg2) {

								STATUSCODE = "200";

								new UpdateTripStatus().execute();

							}
						});
				builder.setCancelable(false);
				AlertDialog alert = builder.create();
				alert.show();
			}

			// Label for adapter status 400. Yes sends 450.
			if (textview.getText().equals(
					Trip.getTextToDisplayFromCodeStatusForAdapter(400))) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						ViewJobActivity.this);
				builder.setMessage("Are you sure you arrive to collect item?");
				builder.setPositiveButton("No",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {

								finish();

							}
						});
				builder.setNegativeButton("Yes",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg1, int arg2) {

								STATUSCODE = "450";

								new UpdateTripStatus().execute();

							}
						});
				builder.setCancelable(false);
				AlertDialog alert = builder.create();
				alert.show();
			}

			// Label for adapter status 500. Yes sends 600.
			if (textview.getText().equals(
					Trip.getTextToDisplayFromCodeStatusForAdapter(500))) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						ViewJobActivity.this);
				builder.setMessage("Are you sure want to start deliver the item?");
				builder.setPositiveButton("No",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {

								finish();

							}
						});
				builder.setNegativeButton("Yes",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg1, int arg2) {

								STATUSCODE = "600";

								new UpdateTripStatus().execute();

							}
						});
				builder.setCancelable(false);
				AlertDialog alert = builder.create();
				alert.show();
			}
			// Label for adapter status 450. Yes sends 500; No only closes the dialog.
			if (textview.getText().equals(
					Trip.getTextToDisplayFromCodeStatusForAdapter(450))) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						ViewJobActivity.this);
				builder.setMessage("Are you sure you already arrive to collect item?");
				builder.setPositiveButton("No",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {

							}
						});
				builder.setNegativeButton("Yes",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg1, int arg2) {

								STATUSCODE = "500";

								new UpdateTripStatus().execute();

							}
						});
				builder.setCancelable(false);
				AlertDialog alert = builder.create();
				alert.show();
			}
			// Label for adapter status 600. Yes sends 625.
			if (textview.getText().equals(
					Trip.getTextToDisplayFromCodeStatusForAdapter(600))) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						ViewJobActivity.this);
				builder.setMessage("Are you sure you are arrive to deliver?");
				builder.setPositiveButton("No",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {

							}
						});
				builder.setNegativeButton("Yes",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg1, int arg2) {

								STATUSCODE = "625";

								new UpdateTripStatus().execute();

							}
						});
				builder.setCancelable(false);
				AlertDialog alert = builder.create();
				alert.show();

			}
			// Label for adapter status 200. Yes sends 400, the same code as the action-button
			// block for 200 above.
			if (textview.getText().equals(
					Trip.getTextToDisplayFromCodeStatusForAdapter(200))) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						ViewJobActivity.this);
				builder.setMessage("Are you sure want to start collecting?");
				builder.setPositiveButton("No",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {

							}
						});
				builder.setNegativeButton("Yes",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg1, int arg2) {

								STATUSCODE = "400";

								new UpdateTripStatus().execute();

							}
						});
				builder.setCancelable(false);
				AlertDialog alert = builder.create();
				alert.show();

			}
			// "Reject" is the text onPostExecute gives the reject button at status 200. Yes opens
			// a second dialog that collects a reason before anything is sent.
			if (textview.getText().equals("Reject")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						ViewJobActivity.this);
				builder.setMessage("Are you sure want to Reject this job?");
				builder.setPositiveButton("No",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {

							}
						});
				builder.setNegativeButton("Yes",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg1, int arg2) {

								final Dialog dialog = new Dialog(
										ViewJobActivity.this);
								dialog.setContentView(R.layout.enter_reason_reject_job);
								dialog.setTitle("Reason to reject");
								final EditText reasonToReject = (EditText) dialog
										.findViewById(R.id.reasonReject);

								TextView submitButton = (TextView) dialog
										.findViewById(R.id.reason_reject_sumbit_button);

								submitButton
										.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View v) {

												// The trimmed reason must be at least 5 characters
												// long: " abcd " trims to 4 and gets the toast,
												// while "abcde" passes.
												if (reasonToReject.getText()
														.toString().trim()
														.length() < 5) {
													Toast.makeText(
															getApplication(),
															"Please enter more than 5 character",
															Toast.LENGTH_SHORT)
															.show();
												} else {
													// The untrimmed text is stored, and UpdateTripStatus
													// sends it as tripsRejectReason.
													reasonReject = reasonToReject
															.getText()
															.toString();
													STATUSCODE = "300";
													new UpdateTripStatus()
															.execute();
												}

											}
										});

								dialog.show();

							}
						});
				builder.setCancelable(false);
				AlertDialog alert = builder.create();
				alert.show();

			}
			// At status 625 onPostExecute sets this text on accept. The tap opens
			// SignaturePadActivity with the trip id and tracking number and sends no status update
			// itself. trip.getId() needs a successful load.
			if (textview.getText().equals(
					getString(R.string.title_delivered))) {

				Intent intent = new Intent(getApplicationContext(),
						SignaturePadActivity.class);
				intent.putExtra("ID", trip.getId());
				intent.putExtra("trackingNo", trip.getTripsTrackingNo());
				this.startActivity(intent);
			}
			// The text of the reject button at status 625. The tap opens CountrycodeActivity for a
			// result under FAIL_REMARK, which onActivityResult handles.
			if (textview.getText().equals("Fail Deliver")) {

				startActivityForResult(new Intent(ViewJobActivity.this,
						CountrycodeActivity.class), FAIL_REMARK);

			}
			// Starts MainActivity without finishing this activity.
			if (textview.getText().equals("Canceled")) {

				startActivity(new Intent(ViewJobActivity.this,
						MainActivity.class));

			}
			// Sends 600, like the adapter-status-500 block.
			if (textview.getText().equals("Start Deliver Again")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						ViewJobActivity.this);
				builder.setMessage("Are you sure want to start deliver the item?");
				builder.setPositiveButton("No",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {

								finish();

							}
						});
				builder.setNegativeButton("Yes",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg1, int arg2) {

								STATUSCODE = "600";

								new UpdateTripStatus().execute();

							}
						});
				builder.setCancelable(false);
				AlertDialog alert = builder.create();
				alert.show();
			}
			// Shows an information dialog only. No status is sent.
			if (textview.getText().equals("Waiting Customer Conformation")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						ViewJobActivity.this);
				builder.setMessage("Need customer confrmation that item is already being pickup before you can proceed to delivery");
				builder.setPositiveButton("Dismiss",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {

							}
						});
				builder.setCancelable(false);
				AlertDialog alert = builder.create();
				alert.show();

			}

		}
	}

	/**
	 * True for whitespace-only text as well: "   " trims to length 0.
	 */
	private boolean isEmpty(EditText etText) {
		return etText.getText().toString().trim().length() == 0;
	}

	/**
	 * Acts only on a FAIL_REMARK result with RESULT_OK. The chosen reason is shown, and Submit
	 * sends 650 with it as the remark. The dialog can be cancelled, and then the remark stays in
	 * the static field until some later update sends it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		if (requestCode == FAIL_REMARK) {
			if (resultCode == RESULT_OK) {
				// A null data intent makes getStringExtra throw, and the empty catch then drops
				// the result without showing anything.
				try {
					// This is kept in a static field until the next update sends it as
					// tripsHistoryRemarks and clears it.
					tripsHistoryRemarks = data
							.getStringExtra(CountrycodeActivity.RESULT_CONTRYCODE);

					AlertDialog.Builder builder = new AlertDialog.Builder(
							ViewJobActivity.this);
					builder.setMessage("You choose the reason :\n\n"
							+ tripsHistoryRemarks);
					builder.setPositiveButton("Submit",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg1,
										int arg2) {

									STATUSCODE = "650";

									new UpdateTripStatus().execute();

								}
							});
					builder.show();
				} catch (NullPointerException e) {
				}
			}
		}
	}

	/**
	 * Checks deliveryIC first, then deliveryName. Only the first empty field gets a toast, and any
	 * empty field makes the result false.
	 */
	public boolean validateForm() {
		boolean valid = true;

		if (deliveryIC.getText().toString().trim().length() < 1) {
			Toast.makeText(this, "Please fill Identification.",
					Toast.LENGTH_SHORT).show();
			valid = false;
		} else if (deliveryName.getText().toString().trim().length() < 1) {
			Toast.makeText(this, "Please fill Phone.", Toast.LENGTH_SHORT)
					.show();
			valid = false;
		}
		return valid;
	}

	/**
	 * Runs on the background thread from RequestItemsServiceTask. It fills the placeholders in
	 * apiJobDetails, ":dispatchers_id" with the stored "_id" (default "0") and ":trip_id" with ID,
	 * and appends the result to the base url. Every exception is caught here, so failure shows
	 * only as trip remaining null.
	 */
	public void getData() {

		try {
			SharedPreferences preferences = getSharedPreferences(PREFS_DETAILS,
					MODE_PRIVATE);
			String urlRequest = getResources().getString(R.string.url)
					+ getResources()
							.getString(R.string.apiJobDetails)
							.replace(":dispatchers_id",
									preferences.getString("_id", "0"))
							.replace(":trip_id", ID);
			// The stored id and session id go with the request, both defaulting to "0" when
			// absent.
			serviceResult = WebServiceUtil.requestWebService(urlRequest,
					preferences.getString("_id", "0"),
					preferences.getString("despSessionID", "0"));

			System.out.println("Results " + serviceResult.toString());
			// If any step fails, trip stays null. onPostExecute then reports the error and
			// leaves the details unfilled.
			trip = Trip.convertObject(serviceResult.getJSONObject("data"));
		} catch (Exception e) {
			e.printStackTrace();

		}

	}

	/**
	 * Loads the trip details once, from onCreate.
	 */
	private class RequestItemsServiceTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			// The spinner cannot be cancelled, so the screen stays blocked until onPostExecute
			// dismisses it.
			mProgressDialog = new ProgressDialog(ViewJobActivity.this);
			mProgressDialog.setMessage("Loading....");
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();

		}

		@Override
		protected Void doInBackground(Void... param) {
			try {
				// getData already catches Exception; this also swallows Errors, so the task always
				// reaches onPostExecute.
				getData();
			} catch (Throwable t) {

			}

			return null;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(Void result) {

			// Dismissed before the null check, so the spinner also closes when loading failed.
			mProgressDialog.dismiss();
			if (trip == null) {
				Toast.makeText(ViewJobActivity.this, "Unknown Error.Try again.",
						Toast.LENGTH_LONG).show();
				return;
			}
			// All binding runs in one try. The first exception, such as a date that fails to parse
			// or a non-numeric cost, stops the binding, and the remaining views and button rows
			// stay as the layout defines them.
			try {

				date = (TextView) ViewJobActivity.this.findViewById(R.id.date);
				mileage = (TextView) ViewJobActivity.this
						.findViewById(R.id.mileage);
				width = (TextView) ViewJobActivity.this
						.findViewById(R.id.width);
				length = (TextView) ViewJobActivity.this
						.findViewById(R.id.length);
				height = (TextView) ViewJobActivity.this
						.findViewById(R.id.height);
				charge = (TextView) ViewJobActivity.this
						.findViewById(R.id.price);
				status = (TextView) ViewJobActivity.this
						.findViewById(R.id.status);
				note = (TextView) ViewJobActivity.this.findViewById(R.id.note);
				lockerAddress = (TextView) ViewJobActivity.this
						.findViewById(R.id.lockerAddress);
				senderName = (TextView) ViewJobActivity.this
						.findViewById(R.id.senName);

				senderName
						.setInputType(android.text.InputType.TYPE_CLASS_TEXT
								| android.text.InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
				pickUpLoc = (TextView) ViewJobActivity.this
						.findViewById(R.id.pickup);
				receiverName = (TextView) ViewJobActivity.this
						.findViewById(R.id.recName);

				receiverName
						.setInputType(android.text.InputType.TYPE_CLASS_TEXT
								| android.text.InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
				dropOffLoc = (TextView) ViewJobActivity.this
						.findViewById(R.id.dropoff);
				trackingNo = (TextView) ViewJobActivity.this
						.findViewById(R.id.currentlist_textview_2);

				tripReturn = (CheckBox) ViewJobActivity.this
						.findViewById(R.id.tripsReturn);
				tripsIsCod = (CheckBox) ViewJobActivity.this
						.findViewById(R.id.tripsIsCod);
				tripsCodAmount = (TextView) ViewJobActivity.this
						.findViewById(R.id.tripsCodAmount);
				volWeight = (TextView) ViewJobActivity.this
						.findViewById(R.id.tripsVolWeight);
				resquestPickup = (TextView) ViewJobActivity.this
						.findViewById(R.id.tripsRequestPickup);
				pickupTime = (TextView) ViewJobActivity.this
						.findViewById(R.id.tripsPickupTime);
				deliverTime = (TextView) ViewJobActivity.this
						.findViewById(R.id.tripsDeliverTime);

				paymentMethodLabel = (TextView) ViewJobActivity.this
						.findViewById(R.id.tripsPaymentMethodLabel);
				paymentMethodValue = (TextView) ViewJobActivity.this
						.findViewById(R.id.tripsPaymentMethodValue);

				// Tapping an address copies its text. Below Honeycomb the older
				// android.text.ClipboardManager is used; otherwise a plain-text ClipData is set.
				pickUpLoc.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						String textToCopy = pickUpLoc.getText().toString();
						if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
							android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(getApplicationContext().CLIPBOARD_SERVICE);
							clipboard.setText(textToCopy);
						} else {
							android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(getApplicationContext().CLIPBOARD_SERVICE);
							android.content.ClipData clip = android.content.ClipData
									.newPlainText("Copied Text", textToCopy);
							clipboard.setPrimaryClip(clip);
						}

						Toast.makeText(getApplicationContext(),
								"Copied " + textToCopy + " to clipboard.",
								Toast.LENGTH_SHORT).show();

					}
				});

				dropOffLoc.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						String textToCopy = dropOffLoc.getText().toString();

						if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
							android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(getApplicationContext().CLIPBOARD_SERVICE);
							clipboard.setText(textToCopy);
						} else {
							android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(getApplicationContext().CLIPBOARD_SERVICE);
							android.content.ClipData clip = android.content.ClipData
									.newPlainText("Copied Text", textToCopy);
							clipboard.setPrimaryClip(clip);
						}

						Toast.makeText(getApplicationContext(),
								"Copied " + textToCopy + " to clipboard.",
								Toast.LENGTH_SHORT).show();
					}
				});

				String pickup;
				String dropoff;
				String dateTime;

				// The parts are joined with single spaces. Any null part appears as the text
				// "null" through string concatenation.
				pickup = trip.getTripsPickUpAddr1() + " "
						+ trip.getTripsPickUpAddr2() + " "
						+ trip.getTripsPickUpAddr3() + " "
						+ trip.getTripsPickUpCity() + " "
						+ trip.getTripsPickUpPostcode() + " "
						+ trip.getTripsPickUpProvince();

				dropoff = trip.getTripsDropOffAddr1() + " "
						+ trip.getTripsDropOffAddr2() + " "
						+ trip.getTripsDropOffAddr3() + " "
						+ trip.getTripsDropOffCity() + " "
						+ trip.getTripsDropOffPostcode() + " "
						+ trip.getTripsDropOffProvince();

				// the requested pick up date takes precedence over the
				// scheduled date
				dateTime = trip.getTripsScheduleDate();
				if (trip.getTripsRequestPickupDate() != null)
					dateTime = trip.getTripsRequestPickupDate();

				// pickupDate is parsed and formatted, but the formatted string is discarded. The
				// displayed date comes from Trip.convertDateStringToDateTimeFormat. The parse
				// still matters: a null or non-matching dateTime throws and ends the binding here.
				TimeZone tz = TimeZone.getDefault();

				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

				SimpleDateFormat dateformat = new SimpleDateFormat(
						"dd/MM/yyyy HH:mm");

				Date pickupDate = sdf.parse(dateTime);

				dateformat.setTimeZone(tz);
				dateformat.format(pickupDate);

				date.setText("Ready for pick up: "
						+ Trip.convertDateStringToDateTimeFormat(dateTime));

				width.setText(trip.getTripsItemWidth());
				length.setText(trip.getTripsItemLength());

				height.setText(trip.getTripsItemHeight());
				mileage.setText(trip.getTripsMileage());
				// A null or non-numeric cost throws and stops the binding. For example, "12.5" is
				// shown as "RM 12.50".
				double cost = Double.parseDouble(trip.getTripsCost());
				charge.setText("RM " + String.format("%.2f", cost));

				status.setText(Trip.getCodeText(Integer.parseInt((trip
						.getTripsStatus()))));

				note.setText(trip.getTripsNote());

				// Shown with one decimal, for example "2.36" becomes "2.4". When this value is
				// null, the view keeps the text from the layout.
				if (trip.getTripsVolWeight() != null) {
					double volWeightValue = Double.parseDouble(trip
							.getTripsVolWeight());
					volWeight.setText(String.format("%.1f", volWeightValue));
				}

				// These three steps overwrite the same view, so only the if/else at the end
				// decides the final text: the title and description on two lines when the title is
				// non-null and non-empty and the description is non-null, and otherwise the
				// request-pickup text followed by the item type in parentheses.
				if (trip.getTripsRequestPickup() != null)
					resquestPickup.setText(Trip
							.getTextTripsRequestPickup(trip
									.getTripsRequestPickup()));

				if (trip.getTripsRequestPickup() != null
						&& trip.getTripsItemType() != null)
					resquestPickup.setText(Trip.getTextTripsRequestPickup(trip
							.getTripsRequestPickup())
							+ " ("
							+ Trip.getTextItemType(trip.getTripsItemType())
							+ ")");

				if (trip.getTripsTitle() == null
						|| trip.getTripsDescription() == null
						|| trip.getTripsTitle().isEmpty())
					resquestPickup.setText(Trip.getTextTripsRequestPickup(trip
							.getTripsRequestPickup())
							+ " ("
							+ Trip.getTextItemType(trip.getTripsItemType())
							+ ")");
				else
					resquestPickup.setText(trip.getTripsTitle() + "\n"
							+ trip.getTripsDescription());


				// Each time is set only when present, so a null value leaves the layout text.
				if (trip.getTripsPickupTime() != null)
					pickupTime.setText(Trip.getTextTripsPickupTime(trip
							.getTripsPickupTime()));
				if (trip.getTripsDeliverTime() != null)
					deliverTime.setText(Trip.getTextTripsDeliverTime(trip
							.getTripsDeliverTime()));

				// Shown as name followed by the contact number in parentheses. A tap places an
				// ACTION_CALL to that number. Any failure to start the call, such as a missing
				// call permission, is caught and only printed.
				senderName.setText(trip.getTripsSenderName() + " ("
						+ trip.getTripsSenderContactNo() + ")");
				senderName.setOnClickListener(new View.OnClickListener() {
					Intent callIntent;

					@Override
					public void onClick(View v) {
						callIntent = new Intent(Intent.ACTION_CALL);
						callIntent.setData(Uri.parse("tel:"
								+ trip.getTripsSenderContactNo()));

						try {
							startActivity(callIntent);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});
				pickUpLoc.setText(pickup);
				receiverName.setText(trip.getTripsReceiverName() + " ("
						+ trip.getTripsReceiverContactNo() + ")");
				receiverName.setOnClickListener(new View.OnClickListener() {
					Intent callIntent;

					@Override
					public void onClick(View v) {
						callIntent = new Intent(Intent.ACTION_CALL);
						callIntent.setData(Uri.parse("tel:"
								+ trip.getTripsReceiverContactNo()));

						try {
							startActivity(callIntent);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});
				dropOffLoc.setText(dropoff);
				trackingNo.setText(trip.getTripsTrackingNo());

				// This is the text onClick compares against Trip.getTextToDisplayFromCodeStatus,
				// which is how the action button's label selects its action.
				action_button.setText(Trip
						.getTextToDisplayFromCodeStatus(Integer
								.parseInt(trip.getTripsStatus())));

				LinearLayout acceptRejectLayout = (LinearLayout) ViewJobActivity.this
						.findViewById(R.id.action_button_accept_reject);

				MaterialRippleLayout actionLayout = (MaterialRippleLayout) ViewJobActivity.this
						.findViewById(R.id.action_button_layout);

				int statusCode = Integer.parseInt(trip.getTripsStatus());

				// A tripsReturn of "1" ticks the box; null or any other integer leaves it
				// unticked. A non-integer value throws and stops the binding.
				int tripReturnInt = 0;
				if (trip.getTripsReturn() != null) {
					tripReturnInt = Integer.parseInt(trip.getTripsReturn());
				}
				if (tripReturnInt == 1)
					tripReturn.setChecked(true);
				else
					tripReturn.setChecked(false);

				double tripsCharge = 0.00;
				int tripsIsCodInt = 0;

				// if tripsCharge is null then 0.0
				if (trip.getTripsCharge() != null) {
					tripsCharge = Double.parseDouble(trip.getTripsCharge());
				}

				// A null payment method matches neither cash method.
				if ("CASHPICKUP".equals(trip.getTripsPaymentMethod())
						|| "CASHDELIVER".equals(trip.getTripsPaymentMethod())) {
					if (tripsCharge > 0) // only display the charge when it is
											// above 0.00
					{
						// The payment method is appended to the label's existing text, so a label
						// "X" becomes "X (CASHDELIVER)".
						String paymentLabel = "" + paymentMethodLabel.getText();
						paymentMethodLabel.setText(paymentLabel + " ("
								+ trip.getTripsPaymentMethod() + ")");
						paymentMethodValue.setText("RM "
								+ String.format("%.2f", tripsCharge));
					}
				}

				if (trip.getTripsIsCod() != null) {
					tripsIsCodInt = Integer.parseInt(trip.getTripsIsCod());
				}
				if (tripsIsCodInt == 1)
					tripsIsCod.setChecked(true);
				else
					tripsIsCod.setChecked(false);

				// Always shown. A null amount shows as "RM 0.00".
				double codAmount = 0.00;
				if (trip.getTripsCodAmount() != null)
					codAmount = Double.parseDouble(trip
							.getTripsCodAmount());
				tripsCodAmount.setText("RM "
						+ String.format("%.2f", codAmount));

				// Statuses 100 and 300 show the accept/reject row with accept set to "Accept".
				// Status 200 shows the row with reject set to "Reject". Status 625 shows it with
				// Delivered and "Fail Deliver". Status 700 shows the action row greyed with
				// 0xFFDEDEDE. Any other status shows the action row with the label set above.
				if (statusCode == 100) {
					acceptRejectLayout.setVisibility(View.VISIBLE);
					accept.setText("Accept");
				}

				// 2 BUTTON ACTION
				else if (statusCode == 200) {
					acceptRejectLayout.setVisibility(View.VISIBLE);
					reject.setText("Reject");
				}

				else if (statusCode == 300) {
					acceptRejectLayout.setVisibility(View.VISIBLE);
					accept.setText("Accept");

				}
				else if (statusCode == 625) {
					acceptRejectLayout.setVisibility(View.VISIBLE);
					accept.setText(getString(R.string.title_delivered));
					reject.setText("Fail Deliver");
				} else if (statusCode == 700) {
					actionLayout.setVisibility(View.VISIBLE);
					actionLayout.setBackgroundColor(0xFFDEDEDE);
					action_button.setBackgroundColor(0xFFDEDEDE);

				} else {
					actionLayout.setVisibility(View.VISIBLE);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Sends the status held in STATUSCODE for trip ID as a PUT, then reports the error or moves to
	 * the next screen according to that code.
	 */
	private class UpdateTripStatus extends AsyncTask<Void, Void, Void> {
		/**
		 * The parsed response. Its "message" is shown as a toast after a reject (300).
		 */
		JSONObject data;

		String message;

		@Override
		protected void onPreExecute() {
			// Cleared first so an earlier failure cannot make this run look failed.
			errorMessage = null;
			mProgressDialog = new ProgressDialog(ViewJobActivity.this);
			mProgressDialog.setMessage("Loading....");
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();

		}

		@Override
		protected Void doInBackground(Void... params) {
			// If "_id" is missing, _ID is null, replace throws a NullPointerException, and the
			// generic error message is shown.
			String _ID = settings.getString("_id", null);

			try {
				String url = getResources().getString(R.string.url)
						+ getResources()
								.getString(R.string.apiUpdateTripStatus)
								.replace(":dispatchers_id", _ID);

				// tripsID and statusCode are always sent. The delivery fields, remark and reject
				// reason are added only when they are set.
				Map<String, String> postParameters = new HashMap<String, String>();
				postParameters.put("tripsID", ID);
				postParameters.put("statusCode", STATUSCODE);

				if (enterDeliveryCode != null && enterDeliveryIC != null
						&& enterDeliveryName != null) {
					postParameters.put("tripsDeliveredCode", enterDeliveryCode);
					postParameters.put("tripsOtherReceiverIcNo",
							enterDeliveryIC);
					postParameters.put("tripsOtherReceiverName",
							enterDeliveryName);

				}

				if (tripsHistoryRemarks != null) {
					postParameters.put("tripsHistoryRemarks",
							tripsHistoryRemarks);
					tripsHistoryRemarks = null;
				}

				if (reasonReject != null)
					postParameters.put("tripsRejectReason", reasonReject);

				// The map is encoded as a query string and sent as the PUT body with the stored id
				// and session id.
				String parameter = WebServiceUtil
						.createQueryStringForParameters(postParameters);
				SharedPreferences preferences = getSharedPreferences(PREFS_DETAILS,
						MODE_PRIVATE);
				String userId = preferences.getString("_id", null);
				String sessionID = preferences.getString("despSessionID", null);
				serviceRespond = WebServiceUtil.requestUrl(url, parameter,
						"PUT", userId, sessionID);

				// The response must be JSON with a "message" key; otherwise a JSONException
				// reaches the generic catch below.
				data = new JSONObject(serviceRespond);
				message = data.getString("message");

				Log.i("UpdateTripStatus", data.getString("message"));

				Log.i("URL Update Trips Status", url);
			} catch (HttpStatusCodeException e) {
				// HTTP status codes are mapped to messages. Any other status code gets the
				// generic message.
				if (e.getStatusCode() == HttpStatus.NOT_FOUND) {
					errorMessage = "Invalid Code";
				}
				else if (e.getStatusCode() == HttpStatus.FORBIDDEN) {
					errorMessage = "Please stay Online and Active to start collecting.";

				}

				else if (e.getStatusCode() == HttpStatus.SERVICE_UNAVAILABLE) {
					errorMessage = "Service Temporarily Unavailable.";
				}

				else {
					errorMessage = "Unknown Error.Try again.";
				}

				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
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
			mProgressDialog.dismiss();

			// errorMessage is cleared when the user taps Dismiss and when the next update starts.
			if (errorMessage != null) {
				new AlertDialog.Builder(ViewJobActivity.this)
						.setMessage(errorMessage)
						.setPositiveButton("Dismiss",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
										errorMessage = null;

									}
								}).show();
			} else {
				// On success, 300 shows the server message and 650 goes straight to MainActivity;
				// both finish this screen. 700 first confirms the delivery in a dialog. Any other
				// code reopens this activity with the same ID, so a new instance fetches the trip
				// again and lays out the buttons for its new status.
				if (STATUSCODE == "300") {
					Toast.makeText(ViewJobActivity.this, message,
							Toast.LENGTH_LONG).show();

					Intent intent = new Intent(ViewJobActivity.this,
							MainActivity.class);
					ViewJobActivity.this.startActivity(intent);
					ViewJobActivity.this.finish();
				} else if (STATUSCODE == "700") // delivered
				{
					new AlertDialog.Builder(ViewJobActivity.this)
							.setMessage("Item is successfully delivered")
							.setPositiveButton("Dismiss",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface arg0, int arg1) {
											Intent intent = new Intent(
													ViewJobActivity.this,
													MainActivity.class);
											ViewJobActivity.this
													.startActivity(intent);
											ViewJobActivity.this.finish();

										}
									}).show();
				} else if (STATUSCODE == "650")
				{
					Intent intent = new Intent(ViewJobActivity.this,
							MainActivity.class);
					ViewJobActivity.this.startActivity(intent);
					ViewJobActivity.this.finish();
				} else {
					Intent intent = new Intent(ViewJobActivity.this,
							ViewJobActivity.class);
					intent.putExtra("ID", ID);
					ViewJobActivity.this.startActivity(intent);
					ViewJobActivity.this.finish();
				}
			}
		}

	}

}
