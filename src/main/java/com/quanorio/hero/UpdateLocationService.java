/*
 * Runs as a sticky background service that reports a dispatcher's position and device state to a
 * web API. onStartCommand subscribes this service to GPS updates and to signal-strength changes,
 * and reads the stored "_id". When no position is held yet, it also sends one immediate update
 * from GPSTracker's coordinates. Each onLocationChanged call refreshes string fields with the
 * coordinates, battery percentage, signal reading with operator name, speed and altitude, then
 * starts an UpdateLocation task. That task calls postData on a worker thread, which builds the URL
 * from the id and sends the fields as a PUT query.
 */
package com.quanorio.hero;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;

import com.quanorio.hero.util.WebServiceUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class UpdateLocationService extends Service implements LocationListener{
    public static final String PREFS_DETAILS = "MatDespatch.Hero.Details";
    /**
     * 10 * 60 * 1000 = 600000 ms, the minimum time between GPS updates; the distance filter passed
     * with it is 0, so time alone throttles fixes.
     */
    public static final int UPDATE_LOCATION_TIME_INTERVAL = 10 * 60 * 1000;

    private Timer timer;
    private TimerTask timerTask;
    private final Handler handler = new Handler();
    /**
     * String snapshots of the last readings, written on the main thread by onStartCommand and
     * onLocationChanged and read by postData on the AsyncTask worker thread.
     */
    private String serviceRespond=null;
    private String latitude=null;
    private String longitude=null;
    private String batteryInfo=null;
    private String networkInfo=null;
    private String velocityInfo=null;
    private String altitudeInfo=null;
    /**
     * Set from preferences in onStartCommand and substituted into the URL by postData, so postData
     * relies on onStartCommand having run first; with no stored "_id" the replace call throws and
     * postData's catch only prints the trace.
     */
    private String id;

    // Listener for signal strength changes.
    private MyPhoneStateListener mPhoneStatelistener;

    // To get access to telephony & signal strength
    private TelephonyManager mTelephonyManager;

    // Storage for current signal strength
    private int mSignalStrength = 0;

    @Override
    public int onStartCommand(Intent intent,  int flags, int startId) {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Registers this service as the LocationListener for GPS fixes, so onLocationChanged below
        // is what drives the periodic uploads.
        lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, UPDATE_LOCATION_TIME_INTERVAL, 0, this);

        // Initialize listener
        mPhoneStatelistener = new MyPhoneStateListener();
        // Get telephony manager
        mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Start listening for signal strength
        mTelephonyManager.listen(mPhoneStatelistener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

        SharedPreferences sharedPreferences = getSharedPreferences(PREFS_DETAILS,
                MODE_PRIVATE);

        id = sharedPreferences.getString("_id", null);

        // Only when both coordinates are still null, as on the first start of this instance, is a
        // one-off update sent; battery, network, velocity and altitude are still null in that
        // first post.
        if(latitude==null && longitude==null) {
            GPSTracker gps = new GPSTracker(getApplication());
            double latitude = gps.getLatitude();
            double longitude = gps.getLongitude();
            // Concatenating with "" turns each double into text such as "3.1412"; postData later
            // joins the two as "lat,lon".
            this.latitude = ""+latitude;
            this.longitude = ""+longitude;
            Log.i("latitude", this.latitude);
            Log.i("longitude", this.longitude);
            new UpdateLocation().execute();
        }
        // START_STICKY asks the system to recreate the service after it is killed; the new
        // instance starts with null coordinates, so the one-off update branch runs again.
        return START_STICKY;
    }

    /**
     * Creates a new Timer and schedules timerTask on it; initializeTimerTask has to run before
     * schedule so that timerTask is not null.
     */
    public void startTimer() {
        //set a new Timer
        timer = new Timer();

        //initialize the TimerTask's job
        initializeTimerTask();

        //schedule the timer, after the first 5000ms the TimerTask will run every 10000ms
        Integer.parseInt(getResources().getString(R.string.updateLocationTime));
        // First run after 5000 ms, then every 10000 ms; each run posts a Runnable to the
        // main-thread handler.
        timer.schedule(timerTask, 5000, 10000);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Cancels the Timer and clears the reference so a later startTimer builds a fresh one; the
     * View argument is not read.
     */
    public void stoptimertask(View v) {
        //stop the timer, if it's not already null
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void initializeTimerTask() {

        timerTask = new TimerTask() {
            public void run() {

                //use a handler to post onto the main thread
                handler.post(new Runnable() {
                    public void run() {
                    }
                });
            }
        };
    }

    @Override
    public void onLocationChanged(Location location) {
        // Coordinates come from a new GPSTracker rather than from the location argument, which
        // supplies only speed and altitude below.
        GPSTracker gps = new GPSTracker(getApplication());
        double latitude = gps.getLatitude();
        double longitude = gps.getLongitude();
        this.latitude = ""+latitude;
        this.longitude = ""+longitude;
        Log.i("latitude", this.latitude);
        Log.i("longitude", this.longitude);

        //Battery Check
        // Initialize Battery check
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Passing a null receiver for the sticky ACTION_BATTERY_CHANGED broadcast returns its last
        // intent without leaving a registration behind.
        Intent batteryStatus = getApplicationContext().registerReceiver(null, ifilter);
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
        // Integer percentage, e.g. level 45 and scale 50 give 45*100/50 = 90%; when either extra
        // is 0 (its default when missing) the raw level is sent without a percent sign.
        if(level>0 & scale>0){
            batteryInfo=level*100/scale +"%";
        }else{
            batteryInfo=""+level;
        }

        //Network Check
        TelephonyManager tel = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Positive readings are scaled against 31, the top of the GSM ASU range, e.g. 15 gives
        // 15*100/31 = 48%; zero or negative values, such as CDMA dBm, are sent raw with the
        // operator name.
        if(mSignalStrength>0){
            networkInfo=mSignalStrength*100/31 +"% " + tel.getNetworkOperatorName();
        }else{
            networkInfo=mSignalStrength + " " + tel.getNetworkOperatorName();
        }

        //Velocity Check
        velocityInfo=location.getSpeed()+"";

        //Altitude Check
        altitudeInfo = location.getAltitude()+"";

        // Each fix starts a new AsyncTask because postData does network I/O, which must not run on
        // the main thread.
        new UpdateLocation().execute();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * Keeps the latest reading in mSignalStrength: the GSM ASU value when the signal is GSM,
     * otherwise CDMA dBm, which is negative and so takes the raw branch in onLocationChanged.
     */
    public class MyPhoneStateListener extends PhoneStateListener {
        /* Get the Signal strength from the provider, each time there is an update */
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            int asu =0;
            if(signalStrength.isGsm()){
                if(signalStrength.getGsmSignalStrength()!= 99)
                    asu = signalStrength.getGsmSignalStrength();
                else
                    asu = signalStrength.getGsmSignalStrength();
            }
            else
                asu = signalStrength.getCdmaDbm();
            mSignalStrength=asu;

        }
    }

    private class UpdateLocation extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {

        }

        protected Void doInBackground(Void... arg0) {

            // Any Throwable escaping postData is swallowed so a failed upload ends the task
            // quietly instead of crashing the process.
            try {
                postData();
            } catch (Throwable t) {


            }

            return null;
        }

        protected void onPostExecute(Void result) {
        }

    }

    public void postData() {
        try {
            String urlPath="";
            // The API path contains the ":dispatchers_id" placeholder, replaced by id, and is
            // appended to the base url resource.
            urlPath = getResources().getString(R.string.url)
                    + getResources().getString(R.string.apiUpdateLocation)
                    .replace(":dispatchers_id", id);

            Map<String,Object> params = new HashMap<String,Object>();
            params.put("latLon", latitude+","+longitude);
            params.put("despCurrentBattery", batteryInfo);
            params.put("despCurrentNetwork", networkInfo);
            params.put("despCurrentVelocity", velocityInfo);
            params.put("despCurrentAltitude", altitudeInfo);
            // Fields that are still null are handed to the query builder as null values.
            String query = WebServiceUtil.createQueryStringForParameters(params);

            SharedPreferences sharedPreferences = getSharedPreferences(PREFS_DETAILS,
                    MODE_PRIVATE);

            // The query is submitted through WebServiceUtil with the stored id and session ID, and
            // the parsed reply's "message" is logged.
            serviceRespond = WebServiceUtil.requestUrl(urlPath, query, "PUT",
                    sharedPreferences.getString("_id", null), sharedPreferences.getString("despSessionID", null));
            // The reply must be a JSON object with a "message" field; otherwise JSONObject or
            // getString throws and the catch below prints the stack trace.
            JSONObject serviceResults = new JSONObject(this.serviceRespond);

            Log.i("UpdateResult",serviceResults.getString("message"));
            Log.i("URL Update Location",urlPath);



        } catch (Exception e){
            e.printStackTrace();
        }

    }
}
