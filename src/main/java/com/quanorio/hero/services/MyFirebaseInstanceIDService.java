/*
 * Sends a refreshed Firebase messaging token to the server. onTokenRefresh reads the current token
 * and stores it in a static field, then starts a background task. That task builds the endpoint
 * URL from string resources, takes the dispatcher id and session id from shared preferences, and
 * issues a PUT with the token as a form parameter. The response and any error text are kept in
 * static fields rather than returned.
 */
package com.quanorio.hero.services;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.quanorio.hero.R;
import com.quanorio.hero.exception.HttpStatus;
import com.quanorio.hero.exception.HttpStatusCodeException;
import com.quanorio.hero.util.WebServiceUtil;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import java.util.HashMap;
import java.util.Map;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    /**
     * Preferences file from which the stored "_id" and "despSessionID" are read.
     */
    public static final String PREFS_DETAILS = "MatDespatch.Hero.Details";
    private static final String TAG = "MatDespatch.Hero.FirebaseIIDService";

    /**
     * Last response from the PUT; written only when the request returns without an exception.
     */
    private static String serviceRespond = null;
    private static String errorMessage;

    private static String tokenFromGCM;

    @Override
    public void onTokenRefresh() {
        //Get hold of the registration token
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        //Log the token
        Log.d(TAG, "Refreshed token: " + refreshedToken);

        //Send the token to the server
        sendRegistrationToServer(refreshedToken);
    }

    //Storing the registration token to server
    private void sendRegistrationToServer(String _token){
        // The task reads the token from this static field rather than from a parameter, so it must
        // be assigned before execute().
        tokenFromGCM = _token;
        Log.i(TAG, "fcm sendRegistrationToServer token: " + _token);
        Log.i(TAG, "fcm sendRegistrationToServer tokenFromGCM: " + tokenFromGCM);
        new RegisterToken().execute();
    }

    private class RegisterToken extends AsyncTask<Void, Void, Void> {
        protected void onPreExecute() {
        }

        protected Void doInBackground(Void... noparam) {
            //user's data to server
            SharedPreferences pref = getSharedPreferences(PREFS_DETAILS, MODE_PRIVATE);

            try
            {
                // The base URL and the push-register path are both string resources, joined here.
                String urlString = getResources().getString(R.string.url) + getResources().getString(R.string.apiPushRegister);

                // Fills the ":dispatchers_id" placeholder with the stored id; with no id stored,
                // the path gets "0".
                urlString = urlString.replace(":dispatchers_id", pref.getString("_id", "0"));

                Map<String,String> dataToSend = new HashMap<>();
                dataToSend.put("despDeviceTokenID", tokenFromGCM);
                Log.i(TAG, "fcm RegisterToken token: " + tokenFromGCM);

                String urlParameters = WebServiceUtil.createQueryStringForParameters(dataToSend);

                String loginId, loginKey;
                // Both values are null when nothing is stored, and they are passed to requestUrl
                // as they are.
                loginId = pref.getString("_id", null);
                loginKey = pref.getString("despSessionID", null);
                Log.i("_id", pref.getString("_id", null));

                // requestUrl sends the parameters with the login id and session key.
                serviceRespond = WebServiceUtil.requestUrl(urlString, urlParameters, "PUT", loginId, loginKey);

            }
            catch (HttpStatusCodeException e)
            {
                // Only these three statuses set a message; any other status leaves errorMessage as
                // it was.
                if (e.getStatusCode() == HttpStatus.NOT_FOUND)
                    errorMessage = "Invalid current password";
                else if (e.getStatusCode() == HttpStatus.FORBIDDEN)
                    errorMessage = "New password does not match";
                else if (e.getStatusCode() == HttpStatus.SERVICE_UNAVAILABLE){
                    errorMessage = "Service Temporarily Unavailable.";
                }

                e.printStackTrace();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            return null;
        }

        protected void onPostExecute(Void result) {
        }

    }
}
