/*
 * Runs the partner login screen and its forgot-password dialog. On start it checks the stored
 * "_id" and "despSessionID" preferences and opens MainActivity when both are present; otherwise it
 * builds the form and wires its text views to onClick. Sign-in and forgot-password each run an
 * AsyncTask: a spinner on the UI thread, a POST through WebServiceUtil on a background thread,
 * then a result step back on the UI thread. The background steps hand their outcome to the UI
 * steps through the fields serviceResult, session and errorMessage. mProgressDialog is also a
 * field, shared by both tasks.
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
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quanorio.hero.exception.HttpStatus;
import com.quanorio.hero.exception.HttpStatusCodeException;
import com.quanorio.hero.util.WebServiceUtil;
import com.quanorio.hero.view.FloatLabeledEditText;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LogInPageActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Login page.
     */

    private ProgressDialog mProgressDialog;
    /**
     * Holds the "data" object of a successful login reply and is null after a failed one.
     * onPostExecute uses its nullness to choose between the error dialog and saving the account.
     */
    private JSONObject serviceResult;
    private String serviceRespond = null;
    private String errorMessage = null;
    /**
     * Phone text typed in the forgot-password dialog, stored by the submit listener so the
     * ForgetPassword background step can read it.
     */
    private String phone_forget_password = null;
    private String session = null;
    /**
     * The forgot-password dialog is kept in a field so ForgetPassword.onPostExecute can close it
     * once the request ends.
     */
    private Dialog dialog =null;

    protected EditText e_phone, e_pass;


    /**
     * Name of the private preferences file that holds the account data after login. onCreate reads
     * the same file to skip the form.
     */
    public static final String PREFS_DETAILS = "MatDespatch.Hero.Details";
    /**
     * Category for the login-page-and-loaders-activity.
     */
    public static final String LOGIN_PAGE_AND_LOADERS_CATEGORY =
            "com.quanorio.hero.LogInPageAndLoadersActivity";

    public static final String DARK = "Dark";

    public static final String LIGHT = "Light";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences pref = LogInPageActivity.this.getSharedPreferences(LogInPageActivity.PREFS_DETAILS, MODE_PRIVATE);
        final String id =pref.getString("_id",null);
        final String session = pref.getString("despSessionID", null);

        // Both values are needed to skip the form. A stored id without a session shows the login
        // page again.
        if(id != null && session != null){
            Log.i("id",id);
            startActivity(new Intent(getApplicationContext(),MainActivity.class));
            // finish() only schedules the close. onCreate carries on, so the layout and toolbar
            // below are still set up.
            finish();
        }


        String theme = LIGHT;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey(LOGIN_PAGE_AND_LOADERS_CATEGORY)) {
            // The DARK default is returned only when the key is present but maps to null. An
            // absent key keeps LIGHT from the line above.
            theme = bundle.getString(LOGIN_PAGE_AND_LOADERS_CATEGORY, DARK);
        }

        setContentView(theme);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.partner_login);

    }

    private void setContentView(String theme) {
        // the light layout is used for every theme
        setContentView(R.layout.activity_login_page_light);

        // The sign-in, register and forgot-password controls are TextViews. All three share this
        // activity as their listener, and onClick tells them apart.
        TextView sign_in = (TextView) findViewById(R.id.login);
        TextView register  = (TextView) findViewById(R.id.register);
        TextView forget_password = (TextView)findViewById(R.id.forgetPassword_bttn);
        e_phone = (EditText) findViewById(R.id.login_phone);
        e_pass = (EditText) findViewById(R.id.login_password);

        CheckBox chkShow = (CheckBox) findViewById(R.id.checkBoxPassword);

        sign_in.setOnClickListener(this);
        register.setOnClickListener(this);
        forget_password.setOnClickListener(this);

    }

    /**
     * HideReturnsTransformationMethod shows the password as plain text, and
     * PasswordTransformationMethod masks it again.
     */
    public void onCheckboxClicked(View view) {
        // Is the checkbox Checked?
        boolean checked = ((CheckBox) view).isChecked();

        // Check which checkbox was clicked
        switch (view.getId()) {
            case R.id.checkBoxPassword:
                if (checked) {
                    e_pass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    e_pass.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
        }
    }

    @Override
    public void onClick(final View v) {

        // Buttons are told apart by their displayed text, compared with string resources, not by
        // view id. Changing a label string or the view text changes which branch runs, or stops
        // any from running.
        if(v instanceof TextView){
            /**
             * one View clicked
             */

            TextView textViewButton = (TextView)v;

            if(textViewButton.getText().equals(getResources().getString(R.string.login))) {

                /**
                 * if Sign In Button on click
                 * will check for validate the field
                 * will do request
                 */
                if (validateForm()) {
                    // A new task is built for each tap because an AsyncTask instance can be
                    // executed only once.
                    RequestItemsServiceTask loginRequest = new RequestItemsServiceTask();
                    loginRequest.execute();



                }
            }

            if(textViewButton.getText().equals(getResources().getString(R.string.register))){

                /**
                 * Register button
                 */

                Intent SignUp = new Intent(Intent.ACTION_VIEW, Uri.parse("https://courier-portal.example/partner/register.php"));
                startActivity(SignUp);


            }

            if(textViewButton.getText().equals(getResources().getString(R.string.forgotPassword))){
                /**
                 * forget password
                 */
                dialog = new Dialog(LogInPageActivity.this);
                // The dialog gets its own layout, so its views are looked up through
                // dialog.findViewById, not the activity.
                dialog.setContentView(R.layout.forgot_password);
                dialog.setTitle(getResources().getString(R.string.forgotPassword));
                final FloatLabeledEditText phone = (FloatLabeledEditText)dialog.findViewById(R.id.forgotPassword);

                TextView submit_forget_password = (TextView)dialog.findViewById(R.id.submit_forgot_password);

                submit_forget_password.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The stored number is the raw text. Trimming is used only for the length
                        // check below, so surrounding spaces are sent to the server.
                        phone_forget_password = String.valueOf(phone.getText());

                        // Needs at least three non-space characters. For example "12" only shows
                        // the toast, while "123" starts the request.
                        if(phone.getText().toString().trim().length()<3) {
                            Toast.makeText(getApplication(), "Please fill " + "Phone number", Toast.LENGTH_SHORT).show();
                        } else {
                            // A new task per submit, since each AsyncTask may run once. The dialog
                            // stays open until that task finishes.
                            ForgetPassword forgetPassword = new ForgetPassword();
                            forgetPassword.execute();
                        }

                    }
                });

                dialog.show();
            }
        }

    }

    public boolean validateForm() {
        // Trimming means a field of only spaces counts as empty. For example "   " has trimmed
        // length 0 and shows the phone toast. The untrimmed text is what postData sends.
        if (e_phone.getText().toString().trim().length() < 1) {
            Toast.makeText(this, "Please fill " + "Phone number", Toast.LENGTH_SHORT)
                    .show();
        } else if (e_pass.getText().toString().trim().length() < 1) {
            Toast.makeText(this, "Please fill " + "Password.", Toast.LENGTH_SHORT)
                    .show();
        } else {
            // True only when both fields are non-blank. Phone is checked first, so only one toast
            // shows at a time.
            return true;
        }
        return false;
    }

    /**
     * An {@link AsyncTask} class to perform the login request on a background thread, and then
     * update the UI with the result.
     */

    private class RequestItemsServiceTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            // The spinner is non-cancelable, so the form cannot be used until onPostExecute
            // dismisses it.
            mProgressDialog = new ProgressDialog(LogInPageActivity.this);
            mProgressDialog.setMessage("Loading....");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }

        /**
         * Sends the login request to the server.
         */
        @Override
        protected Void doInBackground(Void... unused) {

            try {
                // postData catches its own exceptions and records them in errorMessage. This outer
                // catch stops anything else from ending the task, so onPostExecute still runs and
                // closes the spinner.
                postData();
            } catch (Throwable t) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            mProgressDialog.dismiss();
            try {
                // A null result means postData failed, and errorMessage then holds the server
                // message or the mapped HTTP error.
                if (serviceResult == null){
                    AlertDialog alertDialog = new AlertDialog.Builder(LogInPageActivity.this)
                            .setMessage(errorMessage)
                            .setCancelable(false)
                            .setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Do Nothing
                                }
                            })
                            .show();
                }
                else {
                    // Each field is copied only when the key exists and is not JSON null, since
                    // isNull is true in both cases. getString also turns numbers into text, so a
                    // "__v" of 0 is stored as "0".
                    final SharedPreferences sharedPreferences=getSharedPreferences(PREFS_DETAILS,MODE_PRIVATE);
                    final SharedPreferences.Editor editor = sharedPreferences.edit();
                    if(!serviceResult.isNull("despName"))
                        Toast.makeText(getApplicationContext(),getResources().getString(R.string.welcome)+" "+serviceResult.getString("despName")+"!",Toast.LENGTH_LONG).show();
                    // store the data of Despatch in SharedPreferences
                    if(!serviceResult.isNull("_id")) {
                        editor.putString("_id", serviceResult.getString("_id"));
                    }
                    if(!serviceResult.isNull("despTempCredit")) {
                        editor.putString("despTempCredit", serviceResult.getString("despTempCredit"));
                    }
                    if(!serviceResult.isNull("despCredit")){
                        editor.putString("despCredit", serviceResult.getString("despCredit"));
                    }
                    if(!serviceResult.isNull("despActiveStatus")){
                        editor.putString("despActiveStatus", serviceResult.getString("despActiveStatus"));
                    }
                    if(!serviceResult.isNull("despLicensePic")) {
                        editor.putString("despLicensePic", serviceResult.getString("despLicensePic"));
                    }
                    if(!serviceResult.isNull("despProfilePic")){
                        editor.putString("despProfilePic", serviceResult.getString("despProfilePic"));
                    }
                    if(!serviceResult.isNull("despLicenseNo")) {
                        editor.putString("despLicenseNo", serviceResult.getString("despLicenseNo"));
                    }
                    if(!serviceResult.isNull("despName")) {
                        editor.putString("despName", serviceResult.getString("despName"));
                    }
                    if(!serviceResult.isNull("__v")) {
                        editor.putString("__v", serviceResult.getString("__v"));
                    }
                    // Saves the session taken from the reply's top-level "session", not from
                    // "data". Together with "_id", this lets the next launch skip the form.
                    if(!session.isEmpty()){
                        editor.putString("despSessionID",session);
                    }
                    if(!serviceResult.isNull("despContactNo")) {
                        editor.putString("despContactNo", serviceResult.getString("despContactNo"));
                    }
                    if(!serviceResult.isNull("despEmail")) {
                        editor.putString("despEmail", serviceResult.getString("despEmail"));
                    }
                    if(!serviceResult.isNull("despStatus")) {
                        editor.putString("despStatus", serviceResult.getString("despStatus"));
                    }
                    if(!serviceResult.isNull("despRole")) {
                        editor.putString("despRole", serviceResult.getString("despRole"));
                    }
                    if(!serviceResult.isNull("despAdminId")) {
                        editor.putString("despAdminId", serviceResult.getString("despAdminId"));
                    }
                    if(!serviceResult.isNull("despAdminKey")) {
                        editor.putString("despAdminKey", serviceResult.getString("despAdminKey"));
                    }
                    // Builds a full picture URL by putting the base url resource in front of the
                    // path stored under "despProfilePic".
                    if(!serviceResult.isNull("despProfilePic")){
                        editor.putString("despProfilePicUrl",getResources().getString(R.string.url)+serviceResult.getString("despProfilePic"));
                    }

                    // commit writes at once, before MainActivity starts, so what it reads already
                    // holds the new values. If any step above throws, this is skipped and nothing
                    // from the edit is saved.
                    editor.commit();


                    Intent mainActivity = new Intent(getApplicationContext(),MainActivity.class);
                    startActivity(mainActivity);
                    // Finishing removes the login page from the back stack, so Back from
                    // MainActivity does not return here.
                    LogInPageActivity.this.finish();
                }
            }catch (NullPointerException e){
                // A failure here only prints the trace. The spinner is already gone, and the user
                // stays on the form with no message.
                e.printStackTrace();
            }
            catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Runs on the background thread. It leaves its result in serviceResult, session and
     * errorMessage rather than returning it.
     */
    public void postData() {
        try {

            String url = getResources().getString(R.string.url)+getResources().getString(R.string.apiLogin);

            String phone  = e_phone.getText().toString();
            String password = e_pass.getText().toString();

            Map<String,String> parms = new HashMap<>();
            parms.put("despContactNo",phone);
            parms.put("despPassword",password);

            // The phone and password are sent as form parameters named "despContactNo" and
            // "despPassword".
            String param = WebServiceUtil.createQueryStringForParameters(parms);

            // Success is decided by this call's reply.
            serviceRespond = WebServiceUtil.requestUrl(url, param, "POST", null, null);

            // The reply must be JSON with "status_code" and "message". If either is missing,
            // getString throws, and the generic catch below handles it.
            JSONObject serviceRespondJson = new JSONObject(serviceRespond);
            String statusCode = serviceRespondJson.getString("status_code");
            String message = serviceRespondJson.getString("message");

            // The code is compared as text. A numeric 200 in the JSON still matches, because
            // getString turns it into "200".
            if (statusCode.equals("200")) {
                errorMessage = message;
                serviceResult = serviceRespondJson.getJSONObject("data");
                // "data" is read before "session", so serviceResult is already set if "session" is
                // missing and getString throws.
                session = serviceRespondJson.getString("session");
            } else {
                errorMessage = message;
                serviceResult = null;
            }

        } catch (HttpStatusCodeException statusCodeException) {
            // Only 404, 403, 401 and 503 get their own text. Any other status leaves errorMessage
            // as it was from an earlier attempt, which is null on the first try.
            if (statusCodeException.getStatusCode() == HttpStatus.NOT_FOUND)
                errorMessage = "Invalid Despatch, Please register before login"; //404
            else if (statusCodeException.getStatusCode() == HttpStatus.FORBIDDEN)
                errorMessage = "Invalid password."; //403
            else if (statusCodeException.getStatusCode() == HttpStatus.UNAUTHORIZED)
                errorMessage = "Invalid access."; //401
            else if(statusCodeException.getStatusCode() == HttpStatus.SERVICE_UNAVAILABLE)
                errorMessage = "Service Temporarily Unavailable."; //503

            statusCodeException.printStackTrace();

        } catch (SecurityException e) {
            e.printStackTrace();
            // A SecurityException from the request is shown to the user as a wrong password.
            errorMessage = "Invalid password.";
        } catch (NullPointerException e){
            e.printStackTrace();
            errorMessage = "Unknown Error.Try again.";
        }catch (Exception e) {
            errorMessage = "Unknown Error.Try again.";
            e.printStackTrace();
        }

    }



    /**
     * forget password http
     */

    private class ForgetPassword extends AsyncTask<Void,Void,Void>{

        /**
         * This String is separate from the outer JSONObject of the same name and hides it inside
         * this task. Null here means the reset failed.
         */
        String serviceResult;

        @Override
        protected void onPreExecute() {
            mProgressDialog = new ProgressDialog(LogInPageActivity.this);
            mProgressDialog.setMessage("Loading....");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }
        @Override
        protected Void doInBackground(Void... params) {

            try{
                String url = getResources().getString(R.string.url)+getResources().getString(R.string.apiForgetPassword);

                Map<String,String> parmas = new HashMap<>();

                // Sends the number captured by the dialog's submit listener under the same key the
                // login request uses for the phone.
                parmas.put("despContactNo",phone_forget_password);

                String param = WebServiceUtil.createQueryStringForParameters(parmas);

                serviceRespond = WebServiceUtil.requestUrl(url, param, "POST", null, null);

                JSONObject serviceRespondJson = new JSONObject(serviceRespond);
                // As for login, only the status_code text "200" counts as success.
                if (serviceRespondJson.getString("status_code").equals("200")) {
                    // Only success fills serviceResult, with the server's message. A non-200 reply
                    // leaves it null and puts the message in the shared errorMessage.
                    serviceResult = serviceRespondJson.getString("message");
                } else {
                    errorMessage = serviceRespondJson.getString("message");
                }
            }catch (HttpStatusCodeException statusCodeException){
                if (statusCodeException.getStatusCode() == HttpStatus.NOT_FOUND)
                    errorMessage = "Dispatch not found. Please register"; //404
                else if (statusCodeException.getStatusCode() == HttpStatus.FORBIDDEN)
                    errorMessage = "Invalid password."; //403
                else if (statusCodeException.getStatusCode() == HttpStatus.SERVICE_UNAVAILABLE)
                    errorMessage = "Service Temporarily Unavailable."; //503
                else if (statusCodeException.getStatusCode()==HttpStatus.UNPROCESSABLE_ENTITY)
                    errorMessage = "Please insert contact number"; //422
                // Codes outside 404, 403, 503 and 422 keep whatever errorMessage already held,
                // possibly from an earlier login attempt.
                statusCodeException.printStackTrace();

            } catch (SecurityException e) {
                e.printStackTrace();
                errorMessage = "Invalid password.";
            } catch (NullPointerException e){
                e.printStackTrace();
                errorMessage = "Unknown Error.Try again.";
            }catch (Exception e) {
                errorMessage = "Unknown Error.Try again.";
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            // The forgot-password dialog is closed whatever the outcome, so a retry means opening
            // it again from the link.
            dialog.dismiss();
            mProgressDialog.dismiss();
            if(serviceResult == null){
                // On failure the reason appears only as a short toast, using the errorMessage that
                // the background step filled in.
                Toast.makeText(getApplicationContext(),errorMessage,Toast.LENGTH_SHORT).show();
            }else{
                AlertDialog.Builder builder = new AlertDialog.Builder(LogInPageActivity.this);
                builder.setTitle("Successful!");
                // On success a fixed message is shown instead of the server's text, which is kept
                // only to mark success.
                builder.setMessage("New password will be sent to you by SMS")
                        .setCancelable(false)
                        .setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        }
    }


}
