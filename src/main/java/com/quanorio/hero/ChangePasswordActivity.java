/*
 * Lets the signed-in dispatcher change their password. onCreate loads the PREFS_DETAILS
 * preferences before setup, which reads them to show the stored name and starts
 * RequestPhotoServiceTask to load the profile picture through Glide. Submit runs validateForm and
 * then RequestItemsServiceTask, whose background step calls postData to PUT the three password
 * fields with the stored session ids. onPostExecute treats a non-null serviceRespond as success
 * and closes the screen, otherwise it shows errorMessage.
 */
package com.quanorio.hero;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import de.hdodenhof.circleimageview.CircleImageView;
import com.quanorio.hero.exception.HttpStatus;
import com.quanorio.hero.exception.HttpStatusCodeException;
import com.quanorio.hero.util.WebServiceUtil;
import com.quanorio.hero.view.FloatLabeledEditText;

import java.util.HashMap;
import java.util.Map;

public class ChangePasswordActivity extends AppCompatActivity implements View.OnClickListener {
    public static final String PREFS_DETAILS = "MatDespatch.Hero.Details";
    protected TextView username;
    protected FloatLabeledEditText current_password,new_password,confirm_new_password;
    private ProgressDialog mProgressDialog;
    protected TextView submit,cancel;
    private String serviceRespond = null;
    /**
     * Loaded once in onCreate and shared by setup and postData, both of which call getString on
     * it, so it must be set first.
     */
    SharedPreferences settings = null;
    private String errorMessage = null;
    protected CircleImageView photo;
    protected Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        // Must come before setup(), which calls settings.getString for the displayed name.
        settings = getSharedPreferences(PREFS_DETAILS,MODE_PRIVATE);
        setup();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Change Password");

        // The buttons are only assigned in setup, so the listeners are attached after it.
        submit.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    private void setup() {
        photo = (CircleImageView) findViewById(R.id.photo);
        username = (TextView) findViewById(R.id.username_change_password);
        current_password = (FloatLabeledEditText) findViewById(R.id.current_password);
        new_password = (FloatLabeledEditText) findViewById(R.id.new_password);
        confirm_new_password = (FloatLabeledEditText) findViewById(R.id.confirm_new_password);
        submit = (TextView) findViewById(R.id.submit_change_password);
        cancel = (TextView) findViewById(R.id.cancel_change_password);
        username.setText(settings.getString("despName", null));
        RequestPhotoServiceTask task = new RequestPhotoServiceTask();
        task.execute();
    }

    @Override
    public void onClick(View v) {

        if (v instanceof  TextView) {
            TextView buttonText = (TextView) v;
            // The submit button is recognised by its text equalling the submit_feedback string,
            // and cancel by the cancel1 string.
            if (buttonText.getText().equals(getResources().getString(R.string.submit_feedback)) ) {
                if ( validateForm() ) {
                    new RequestItemsServiceTask().execute();
                }
            }if (buttonText.getText().equals(getResources().getString(R.string.cancel1))) {
                // Cancel starts MainActivity explicitly, whereas a successful change only calls
                // finish.
                Intent i = new Intent(getApplication(), MainActivity.class);
                startActivity(i);
                finish();
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public boolean validateForm() {

        boolean valid = false;

        // Each field only has to be non-blank after trimming, and the first empty one gets a
        // toast; this method does not compare the new and repeated passwords.
        if(current_password.getText().toString().trim().length() < 1)
        {
            Toast.makeText(ChangePasswordActivity.this, "Please fill Current Password", Toast.LENGTH_SHORT).show();
        }else if(new_password.getText().toString().trim().length() < 1)
        {
            Toast.makeText(ChangePasswordActivity.this, "Please New Password", Toast.LENGTH_SHORT).show();
        }else if(confirm_new_password.getText().toString().trim().length() < 1)
        {
            Toast.makeText(ChangePasswordActivity.this, "Please Confirm New Password", Toast.LENGTH_SHORT).show();
        }else{
            valid = true;
        }

        return valid;
    }

    /**
     * Sends the form once through WebServiceUtil.requestUrl, whose result decides success.
     */
    public void postData() {
        try {

            String url = getResources().getString(R.string.url)
                    + getResources().getString(R.string.apiChangePassword).replace(":dispatchers_id",settings.getString("_id", ""));

            // The three values are sent untrimmed under these keys, turned into a query string by
            // WebServiceUtil.
            Map<String, String> postObj = new HashMap<String, String>() ;

            postObj.put("currentPassword", current_password.getText().toString());
            postObj.put("newPassword", new_password.getText().toString());
            postObj.put("repeatPassword", confirm_new_password.getText().toString());

            String query = WebServiceUtil.createQueryStringForParameters(postObj);

            // On success serviceRespond holds the reply text; onPostExecute uses its being
            // non-null as the success test.
            serviceRespond = WebServiceUtil.requestUrl(
                    url,query,"PUT",
                    settings.getString("_id", null),
                    settings.getString("despSessionID", null));

        } catch (HttpStatusCodeException e) {

            // 404 and 403 are mapped to password-specific messages. Other codes get the generic
            // message.
            if (e.getStatusCode() == HttpStatus.NOT_FOUND) {
                errorMessage = "Invalid current password";
            } else if (e.getStatusCode() == HttpStatus.FORBIDDEN) {
                errorMessage = "New password does not match";
            } else if (e.getStatusCode() == HttpStatus.SERVICE_UNAVAILABLE) {
                errorMessage = "Service Temporarily Unavailable.";
            } else {
                errorMessage = "Unknown Error.";
            }

            e.printStackTrace();

        } catch (Exception e) {

            // Non-HTTP failures leave errorMessage as it was, so the toast shows the previous
            // message if any.
            e.printStackTrace();
        }
    }

    private class RequestPhotoServiceTask extends AsyncTask<Void, Void, Void> {

        /**
         * Built in doInBackground and read on the main thread in onPostExecute.
         */
        private String photoUrl;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            try{

                SharedPreferences settings = getSharedPreferences(PREFS_DETAILS,MODE_PRIVATE);
                // The picture path from preferences is appended to the image host; without a
                // stored path the URL is the host alone.
                photoUrl = getResources().getString(R.string.apiImageHost) + settings.getString("despProfilePic","");
            }catch(Exception e){
                e.printStackTrace();
            }

            return null;
        }


        @Override
        protected void onPostExecute(Void response) {


            // Glide fetches and decodes the image itself and puts it into the circular photo view.
            Glide.with(ChangePasswordActivity.this)
                    .load(photoUrl)
                    .into(photo);

        };
    }

    private class RequestItemsServiceTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            mProgressDialog = new ProgressDialog(ChangePasswordActivity.this);
            mProgressDialog.setMessage("Loading....");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // The dialog blocks input until onPostExecute dismisses it.
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                postData();

            } catch (Throwable e) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            mProgressDialog.dismiss();

            try{
                // serviceRespond stays null when postData failed, so this branch reports
                // errorMessage.
                if(serviceRespond == null){
                    Toast toast = Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT);
                    toast.show();
                }else{
                    Toast toast = Toast.makeText(getApplicationContext(), "Change password successful", Toast.LENGTH_LONG);
                    toast.show();
                    // Success closes this screen and returns to whatever opened it.
                    finish();
                }


            } catch(Exception e){
                e.printStackTrace();
            }


        };

    }

}
