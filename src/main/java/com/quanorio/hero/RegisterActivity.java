/*
 * Registration screen for a new user. It collects text fields, a vehicle type from a spinner, a
 * profile photo and a license photo, and posts them all as one multipart request. Each photo is
 * taken by camera or picked from the gallery through a chooser dialog; onActivityResult files the
 * returned URI under its request code, and profile photos also go through a crop activity whose
 * bitmap is displayed. Submit runs validateForm and then a RequestItemsServiceTask, which calls
 * postData off the UI thread. postData leaves its outcome in msg, data and errorMessage, and
 * onPostExecute reads those to show either a success dialog that opens the login page or an error
 * dialog. picUri is shared by both photo flows and always holds the URI of the most recent capture
 * or pick.
 */
package com.quanorio.hero;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import de.hdodenhof.circleimageview.CircleImageView;
import com.quanorio.hero.exception.HttpStatus;
import com.quanorio.hero.exception.HttpStatusCodeException;
import com.quanorio.hero.util.WebServiceUtil;

import java.io.File;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.json.JSONObject;

public class RegisterActivity extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

	/**
	 * Theme names chosen in onCreate; setContentView(String) uses the same layout for either one.
	 */
	public static final String LIGHT = "Light";
	public static final String DARK = "Dark";

	/**
	 * Intent extra key whose string value selects the theme.
	 */
	public static final String LOGIN_PAGE_AND_LOADERS_CATEGORY = "com.quanorio.hero.LogInPageAndLoadersActivity";

	private TextView cancel;
	private EditText email;
	private EditText identification;
	private EditText phone;
	private TextView submit;
	private TextView vehicle;
	/**
	 * URI of the latest capture or pick from either photo flow; onActivityResult copies it into
	 * profile_picture or license_picture.
	 */
	private Uri picUri;
	/**
	 * Gallery or camera URI of the profile photo; postData uploads the file behind it, not the
	 * cropped bitmap.
	 */
	private Uri profile_picture;
	private CircleImageView upload;
	private EditText name;
	private EditText plate;
	private EditText zipcode;
	private EditText inviteCode;
	private EditText license_no;
	private TextView license;
	/**
	 * URI of the license photo; postData uploads the file behind it as "despLicensePic".
	 */
	private Uri license_picture;
	private String typeOfVehicle;

	/**
	 * Set only when the server answers with status_code "200"; onPostExecute treats a non-null
	 * value as success.
	 */
	protected JSONObject data;
	protected String msg;

	private ProgressDialog mProgressDialog;

	/**
	 * Request codes that onActivityResult uses to tell the crop, gallery, camera and license
	 * results apart.
	 */
	final int PIC_CROP = 2;
	private static int RESULT_LOAD_IMAGE = 1;
	private static final int CAMERA_REQUEST = 1888;
	/**
	 * Used for both the camera and the gallery license flows; onActivityResult tells them apart by
	 * whether the result Intent carries a URI.
	 */
	private static final int IMAGE_LICENSE = 123;
	private String serviceRespond = null;
	protected String status_code;
	protected JSONObject serviceResult;
	protected String errorMessage;
	protected Bitmap license_picture_display;

	protected Bitmap profile_picture_display;
	/**
	 * Controls the license-number hint: it shows on each touch until the user taps Dismiss once.
	 */
	public boolean info = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		Bundle bundle = getIntent().getExtras();
		// Key present with a string value gives that string; key present but null gives DARK; no
		// extras or no key gives LIGHT.
		String theme = bundle != null && bundle.containsKey(LOGIN_PAGE_AND_LOADERS_CATEGORY) ? bundle.getString(LOGIN_PAGE_AND_LOADERS_CATEGORY, DARK) : LIGHT;
		setTitle(R.string.register);
		setContentView(theme);
	}

	private void setContentView(String theme) {
		// The one register layout is used for every theme; the findViewById calls below rely on it.
		setContentView(R.layout.activity_register);
		name = ((EditText) findViewById(R.id.name));
		identification = ((EditText) findViewById(R.id.identification));
		phone = ((EditText) findViewById(R.id.phone));
		email = ((EditText) findViewById(R.id.email));
		plate = ((EditText) findViewById(R.id.plate));
		license_no = ((EditText) findViewById(R.id.license_no));
		zipcode = ((EditText) findViewById(R.id.zipcode));
		inviteCode = ((EditText) findViewById(R.id.inviteCode));

		submit = ((TextView) findViewById(R.id.submit));
		cancel = ((TextView) findViewById(R.id.cancel));
		upload = ((CircleImageView) findViewById(R.id.uploadImage));
		license = ((TextView) findViewById(R.id.license));

		//----------------listener for ic number warning-------------------------
		license_no.setOnTouchListener(new View.OnTouchListener() {
			@Override

			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the touch also reach the EditText, so it still takes focus
				// while the hint is shown.
				if (info && event.getAction() == MotionEvent.ACTION_DOWN) {
					AlertDialog.Builder builder = new AlertDialog.Builder(RegisterActivity.this);
					builder.setMessage("If you had new license just enter IC number")
							.setCancelable(false)
							.setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									info = false;
								}
							})
							.show();
				}
				return false;
			}
		});

		//--------------------------spinner for vehicle---------------------------------
		Spinner dropdown = (Spinner)findViewById(R.id.typeVehicle);

		// The last added item acts as a hint. getCount hides it, so the dropdown lists only the
		// real vehicle types, while the closed spinner can still show it.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item)
		{
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				View v = super.getView(position, convertView, parent);
				// Position getCount() is the hidden hint row. With six items added, getCount() is
				// 5, so row 5 shows "Type of vehicle" as grey hint text instead of as a value.
				if (position == getCount()) {
					((TextView)v.findViewById(android.R.id.text1)).setText("");
					((TextView)v.findViewById(android.R.id.text1)).setHint(getItem(getCount())); //"Hint to be displayed"
				}

				return v;
			}

			@Override
			public int getCount() {
				return super.getCount()-1; // you dont display last item. It is used as hint.
			}

		};
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapter.add("motor");
		adapter.add("car");
		adapter.add("pickup-truck");
		adapter.add("van");
		adapter.add("lorry");
		adapter.add("Type of vehicle");
		dropdown.setAdapter(adapter);
		// setSelection(5) selects the hidden hint row, so the spinner opens showing "Type of
		// vehicle".
		dropdown.setSelection(adapter.getCount()); //display hint
		// The listener stores the chosen text in typeOfVehicle, which postData reads.
		dropdown.setOnItemSelectedListener(new MySpinnerSelectedListener());

		submit.setOnClickListener(this);
		cancel.setOnClickListener(this);
		license.setOnClickListener(this);
		upload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				AlertDialog.Builder builder = new AlertDialog.Builder(RegisterActivity.this);
				builder.setMessage("Choose to take photo from camera or gallery");
				builder.setPositiveButton("Camera", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// The camera writes the photo to this gallery entry, whose file postData uploads.
						picUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
						cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, picUri);
						try {
							startActivityForResult(cameraIntent, CAMERA_REQUEST);
						} catch (ActivityNotFoundException e) {
							String errorMessage = "Whoops - your device doesn't support capturing images!";
							Toast.makeText(RegisterActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
						}
					}
				}).setNegativeButton("Gallery", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// A gallery pick returns the chosen image's URI in the result Intent's
						// data.
						Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						try {
							startActivityForResult(i, RESULT_LOAD_IMAGE);
						} catch (ActivityNotFoundException e) {
							String errorMessage = "Whoops - your device doesn't support Gallery";
							Toast.makeText(RegisterActivity.this, errorMessage, Toast.LENGTH_SHORT).show();

						}
					}
				});
				builder.setCancelable(true);
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The result code is not checked here; if data is null, the NullPointerException is
		// swallowed and the earlier profile picture stays in place.
		if (requestCode == RESULT_LOAD_IMAGE) {
			try{
				picUri = data.getData();
				profile_picture = picUri;
				// Cropping only changes the displayed image; profile_picture still points at the
				// uncropped source.
				performCrop();
				profile_picture_display = BitmapFactory.decodeFile(getRealPathFromURI(picUri));
			}
			catch(NullPointerException e){

			}
		}

		if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK) {
			try {
				// The photo is at the output location given to the camera, unless it names another.
				if (data != null && data.getData() != null) picUri = data.getData();
				profile_picture = picUri;
				performCrop();
				profile_picture_display = BitmapFactory.decodeFile(getRealPathFromURI(picUri));
			} catch (NullPointerException npe) {

			}

		}
		if (requestCode == IMAGE_LICENSE && resultCode == RESULT_OK) {
			try{
				// A camera photo is at the output location given to it; a gallery pick names its own.
				if (data != null && data.getData() != null) picUri = data.getData();
				license_picture = picUri;
				String selectedImagePath = getRealPathFromURI(picUri);
				Log.i("filePath", selectedImagePath);
				license_picture_display = BitmapFactory.decodeFile(selectedImagePath);

				Toast.makeText(this, "License Selected", Toast.LENGTH_SHORT).show();
			}
			catch(NullPointerException e){

			}
			// The tick icon appears only when the chosen license URI resolves to a file path,
			// which is what postData needs to upload it.
			ImageView selectLicense = (ImageView)findViewById(R.id.rightIcon);
			if(picUri!=null && getRealPathFromURI(picUri)!=null)
			{
				selectLicense.setVisibility(View.VISIBLE);
			}

		}

		// The cropped bitmap comes back inline in the "data" extra because performCrop asks for
		// return-data. A null Intent is swallowed and leaves the current image.
		if (requestCode == PIC_CROP) {
			// get the returned data
			try{
				Bundle extras = data.getExtras();
				// get the cropped bitmap
				Bitmap thePic = extras.getParcelable("data");
				CircleImageView iv = (CircleImageView) findViewById(R.id.uploadImage);
				iv.setImageBitmap(thePic);
			}
			catch(NullPointerException e){

			}
		}
	}

	/**
	 * Asks the system crop activity for a square 256 by 256 crop of picUri. The bitmap comes back
	 * through onActivityResult under PIC_CROP.
	 */
	private void performCrop() {
		try {
			Intent cropIntent = new Intent("com.android.camera.action.CROP");
			// indicate image type and Uri
			cropIntent.setDataAndType(picUri, "image/*");
			// set crop properties
			cropIntent.putExtra("crop", "true");
			// indicate aspect of desired crop
			cropIntent.putExtra("aspectX", 1);
			cropIntent.putExtra("aspectY", 1);
			// indicate output X and Y
			cropIntent.putExtra("outputX", 256);
			cropIntent.putExtra("outputY", 256);
			// retrieve data on return
			cropIntent.putExtra("return-data", true);
			// start the activity - we handle returning in onActivityResult
			startActivityForResult(cropIntent, PIC_CROP);
		}
		// respond to users whose devices do not support the crop action
		catch (ActivityNotFoundException anfe) {
			// display an error message
			String errorMessage = "Whoops - your device doesn't support the crop action!";
			Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		// Buttons are told apart by their visible text compared with string resources, so changing
		// a label or its resource changes which branch runs.
		if (v instanceof TextView) {
			TextView b = (TextView) v;
			if (b.getText().equals(getResources().getString(R.string.submit))) {
				// The request starts only if every checked field passes; validateForm has already
				// toasted the failures.
				if (validateForm()) {
					new RequestItemsServiceTask().execute();
				}
			}
			if (b.getText().equals(getResources().getString(R.string.cancel1))) {
				// Opens the login page; this activity is not finished and stays on the back stack.
				startActivity(new Intent(getApplicationContext(), LogInPageActivity.class));
			}
			if (b.getText().equals(getResources().getString(R.string.license))) {
				AlertDialog.Builder builder = new AlertDialog.Builder(RegisterActivity.this);
				builder.setMessage("Choose to take photo from camera or gallery");
				builder.setPositiveButton("Camera", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						picUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
						cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, picUri);
						try {
							startActivityForResult(cameraIntent, IMAGE_LICENSE);
						} catch (ActivityNotFoundException e) {
							String errorMessage = "Whoops - your device doesn't support capturing images!";
							Toast.makeText(RegisterActivity.this, errorMessage, Toast.LENGTH_SHORT).show();

						}
					}
				}).setNegativeButton("Gallery", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						try {
							startActivityForResult(i, IMAGE_LICENSE);
						} catch (ActivityNotFoundException e) {
							String errorMessage = "Whoops - your device doesn't support Gallery";
							Toast.makeText(RegisterActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
						}
					}
				});
				builder.setCancelable(true);
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		}
	}

	/**
	 * Checks every rule without stopping at the first failure and toasts each failing field. Name,
	 * phone and email must be non-empty after trimming, and the postcode must be at least 4
	 * characters; for example " 12 " trims to "12", length 2, and fails. Identification, plate,
	 * license number and photos are not checked.
	 */
	public boolean validateForm() {
		boolean isValid = true;
		int validLength = 1;

		String temp = name.getText().toString().trim();
		if (temp.length() < validLength) {
			isValid = false;
			String errorMessage = "Please fill Name";
			Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
		}

		temp = phone.getText().toString().trim();
		if (temp.length() < validLength) {
			isValid = false;
			String errorMessage = "Please fill Phone.";
			Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
		}
		temp = email.getText().toString().trim();
		if (temp.length() < validLength) {
			isValid = false;
			String errorMessage = "Please fill Email.";
			Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
		}

		temp = zipcode.getText().toString().trim();
		if (temp.length() < 4) {
			isValid = false;
			String errorMessage = "Please fill Postcode.";
			Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
		}

		return isValid;
	}

	public void postData() {

		try {
			String serviceName = getResources().getString(R.string.apiRegister);
			String serviceUrl = getResources().getString(R.string.url);
			StringBuilder url = new StringBuilder();
			url.append(serviceUrl).append(serviceName);

			// The same boundary string is given to the builder and to the request call.
			String boundary = "-------------" + System.currentTimeMillis();

			MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder.create();
			multipartEntityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
			multipartEntityBuilder.setBoundary(boundary);

			multipartEntityBuilder.addTextBody("despName", name.getText().toString());
			multipartEntityBuilder.addTextBody("despContactNo", phone.getText().toString());
			multipartEntityBuilder.addTextBody("despEmail", email.getText().toString());
			multipartEntityBuilder.addTextBody("despIcNo", identification.getText().toString());
			multipartEntityBuilder.addTextBody("despPreferredZipcode", zipcode.getText().toString());
			multipartEntityBuilder.addTextBody("inviteCode", inviteCode.getText().toString());
			multipartEntityBuilder.addTextBody("despReferral", "android");
			multipartEntityBuilder.addTextBody("despVehiclePlateNo", plate.getText().toString());
			multipartEntityBuilder.addTextBody("despLicenseNo", license_no.getText().toString());
			// The spinner opens on its hint row, which is no vehicle type.
			if (typeOfVehicle != null && !typeOfVehicle.equals("Type of vehicle"))
				multipartEntityBuilder.addTextBody("despVehicleType", typeOfVehicle);

			// A picture without a file path is left out rather than failing the registration.
			String profilePath = profile_picture == null ? null : getRealPathFromURI(profile_picture);
			if (profilePath != null)
				multipartEntityBuilder.addBinaryBody("despProfilePic", new File(profilePath));

			String licensePath = license_picture == null ? null : getRealPathFromURI(license_picture);
			if (licensePath != null)
				multipartEntityBuilder.addBinaryBody("despLicensePic", new File(licensePath));



			String responseS = WebServiceUtil.requestUrlMultiPart(url.toString(), multipartEntityBuilder, "POST", boundary, null, null);
			System.out.println("responseS: " + responseS);
			// Success is read from the "status_code" field in the body, as a string. A missing
			// field throws JSONException, which ends up as "Unknown Error.Try again.".
			serviceResult = new JSONObject(responseS);
			status_code = serviceResult.getString("status_code");

			// Only a "200" sets data, which onPostExecute needs to show the success dialog; any
			// other code stores the server message as the error.
			if (status_code.equals("200")) {

				msg = serviceResult.getString("message");
				data = serviceResult.getJSONObject("data");

			} else {
				msg = serviceResult.getString("message");
				errorMessage = serviceResult.getString("message");
			}

		} catch (HttpStatusCodeException ex) {
			// Example: a 403 becomes the already-registered message. Status codes not listed here
			// leave errorMessage as it was.
			if (ex.getStatusCode() == HttpStatus.NOT_FOUND) {
				errorMessage = "Invalid user.";
			} else if (ex.getStatusCode() == HttpStatus.FORBIDDEN) {
				errorMessage = "You have register using this phone number or this email";
			} else if (ex.getStatusCode() == HttpStatus.SERVICE_UNAVAILABLE) {
				errorMessage = "Service Temporarily Unavailable.";
			}
			ex.printStackTrace();
		} catch (SecurityException ex) {
			ex.printStackTrace();
			errorMessage = "Invalid password.";
		} catch (NullPointerException ex) {
			ex.printStackTrace();
			errorMessage = "Unknown Error.Try again.";
		} catch (Exception e) {
			errorMessage = "Unknown Error.Try again.";
			e.printStackTrace();
		}

	}

	@SuppressWarnings("deprecation")
	public String getRealPathFromURI(Uri contentUri){

		Cursor cursor = managedQuery(contentUri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);

		if(null == cursor){
			// postData calls this on a background thread, so the toast is shown on the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(RegisterActivity.this, "Image is not supported, please choose other image", Toast.LENGTH_SHORT).show();
				}
			});
			return null;
		}
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();

		return cursor.getString(column_index);
	}

	/**
	 * doInBackground swallows any Throwable from postData, so onPostExecute always runs and
	 * decides the outcome from the fields postData set.
	 */
	private class RequestItemsServiceTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			/** create a progress bar dialog **/
			mProgressDialog = new ProgressDialog(RegisterActivity.this);
			mProgressDialog.setMessage("Loading....");
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			try {

				postData();
			} catch (Throwable ex) {

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mProgressDialog.dismiss();

			// All three fields must be set; data is non-null only after a "200" response.
			if ((serviceResult != null) && msg != null && data != null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(RegisterActivity.this);
				builder.setMessage(msg);
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						startActivity(new Intent(getApplicationContext(), LogInPageActivity.class));
					}
				});
				builder.setCancelable(true);
				AlertDialog dialog = builder.create();
				dialog.show();
			} else {
				// Shows whatever errorMessage postData left, in a dialog that cannot be dismissed
				// by tapping outside it.
				new AlertDialog.Builder(RegisterActivity.this)
						.setMessage(errorMessage)
						.setCancelable(false)
						.setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						})
						.show();
			}
		}
	}

	/**
	 * The spinner is given MySpinnerSelectedListener, not this activity, so this callback is not
	 * wired to it.
	 */
	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long id) {


	}
	/**
	 * Records the spinner's current text, which can be the hint row; postData filters that value
	 * out.
	 */
	public class MySpinnerSelectedListener implements AdapterView.OnItemSelectedListener
	{
		public void onItemSelected(AdapterView<?> parent, View v, int pos, long id)
		{
			// The chosen vehicle type is sent with the registration request.
			typeOfVehicle = parent.getItemAtPosition(pos).toString();
		}

		/**
		 * Nothing selected leaves typeOfVehicle at its last value.
		 */
		public void onNothingSelected(AdapterView<?> arg0)
		{}

	}
	@Override
	public void onNothingSelected(AdapterView<?> adapterView) {

	}



}
