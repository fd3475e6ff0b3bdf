/*
 * Runs the driver's main screen: a navigation drawer whose header shows profile details cached in
 * shared preferences, and whose entries swap fragments into the content frame by numeric tag. On
 * create it builds the drawer items, then the header and adapter, shows the first entry, and opens
 * a dialog that cannot be cancelled and points to a replacement app. Each resume fetches the
 * profile in a background task, copies the returned fields into the same preferences file and
 * re-syncs the online toggle in the action bar. Flipping that toggle sends a status PUT in a
 * background task, and the server's reply decides whether despStatus is stored and the location
 * service restarted.
 */
package com.quanorio.hero;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.bumptech.glide.Glide;
import com.quanorio.hero.adapter.DrawerAdapter;
import de.hdodenhof.circleimageview.CircleImageView;
import com.quanorio.hero.exception.HttpStatus;
import com.quanorio.hero.exception.HttpStatusCodeException;
import com.quanorio.hero.fragment.AboutUsFragment;
import com.quanorio.hero.fragment.AllJobListFragment;
import com.quanorio.hero.fragment.CurrentJobListFragment;
import com.quanorio.hero.fragment.CustomerListFragment;
import com.quanorio.hero.fragment.DespatchListFragment;
import com.quanorio.hero.fragment.HistoryListFragment;
import com.quanorio.hero.fragment.MainFragment;
import com.quanorio.hero.fragment.MessageFragment;
import com.quanorio.hero.fragment.MyTasksTabsFragment;
import com.quanorio.hero.fragment.NewJobListFragment;
import com.quanorio.hero.fragment.OpenTasksMapFragment;
import com.quanorio.hero.fragment.OpenTasksTabsFragment;
import com.quanorio.hero.fragment.PackageCalculatorFragment;
import com.quanorio.hero.fragment.PendingJobListFragment;
import com.quanorio.hero.fragment.SimpleScannerFragment;
import com.quanorio.hero.fragment.SupportFragment;
import com.quanorio.hero.fragment.TransactionListFragment;
import com.quanorio.hero.model.DrawerItem;
import com.quanorio.hero.util.AccessServiceUtil;
import com.quanorio.hero.util.WebServiceUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.json.JSONObject;

/**
 * All methods and inner tasks here share one SharedPreferences file named by PREFS_DETAILS: _id
 * and despSessionID are sent with every request, despStatus drives the toggle, and the profile
 * fields fill the drawer header.
 */
public class MainActivity extends AppCompatActivity {
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private ListView mDrawerList;
    public static String onlineStatus;
    private CharSequence mTitle;
    private CharSequence mDrawerTitle;
    private List<DrawerItem> mDrawerItems;
    /**
     * Holds the raw reply of the last RegisterToken request; it is static, so it outlives any
     * single activity instance.
     */
    private static String serviceRespond;
    private Handler mHandler;
    /**
     * Name of the preferences file read and written by every method and task in this class.
     */
    public static final String PREFS_DETAILS= "MatDespatch.Hero.Details";
    /**
     * Written only by RegisterToken; ProfileInfoRequest declares its own errorMessage field, which
     * hides this one inside that task.
     */
    private static String errorMessage;
    private static final String TAG = "MainActivity";
    private String message;
    private String title;
    private Toolbar toolbar;
    /**
     * Request code passed to the Play services error dialog in checkPlayServices.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Sent by RegisterToken as the despDeviceTokenID parameter.
     */
    private static String tokenFromGCM;
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    /**
     * Set only in onCreateOptionsMenu, so it stays null until the action bar menu has been
     * inflated.
     */
    private ToggleButton toggle;

    boolean birthSort = false;
    /**
     * Request code attached to the permission request in showPermissionDialog.
     */
    private static final int PERMISSION_REQUEST_CODE_LOCATION = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Created with no Looper argument, so it posts to the main thread; it must exist before
        // selectItem runs, because commitFragment posts through it.
        mHandler = new Handler();
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        // Items must be built before setAdapter, which hands mDrawerItems to the adapter and reads
        // them again through selectItem.
        prepareNavigationDrawerItems();
        setAdapter();
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
        // Links the toolbar's navigation icon to the drawer; onPostCreate syncs its state and
        // onConfigurationChanged forwards changes to it.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        // On recreation the fragment manager restores the previous fragment, so the default screen
        // is committed only on a fresh start.
        if (savedInstanceState == null) {
            // Position 0 is the header view, so position 1 is the first drawer item (tag 39, the
            // open tasks tabs).
            selectItem(1);
        }

        // Runs on every create, recreation included, so the replacement-app dialog appears each
        // time the activity is built.
        divertToNewApp();
    }

    private void showPermissionDialog(){
        // The full permission list is requested only when fine location or camera is missing; if
        // both are granted, nothing is asked.
        if(ContextCompat.checkSelfPermission(getApplicationContext(),Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(getApplicationContext(),Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
        {
            // One request covers all listed permissions; the platform shows prompts only for those
            // that need runtime approval, and the result arrives under
            // PERMISSION_REQUEST_CODE_LOCATION.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.INTERNET,Manifest.permission.ACCESS_NETWORK_STATE,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CALL_PHONE,
                            Manifest.permission.READ_PHONE_STATE,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.VIBRATE,Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.CAMERA,Manifest.permission.WAKE_LOCK,Manifest.permission.BLUETOOTH},
                    PERMISSION_REQUEST_CODE_LOCATION);



        }

    }

    /**
     * Called from onCreate after the toolbar, mHandler, the drawer and the first item's screen are
     * set up. The dialog cannot be cancelled, so the only way out is the OK button.
     */
    public void divertToNewApp(){
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage("This app is now obsolete. Please download the new app.")
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Tries the store app's market scheme first.
                            startActivity(new Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=com.delyvax.driver.matdespatch")));
                        } catch (ActivityNotFoundException anfe) {
                            // Falls back to the store's web page when no installed app handles the
                            // market scheme.
                            startActivity(new Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=com.delyvax.driver.matdespatch")));
                        }
                    }
                })
                .show();
    }

    private void setAdapter(){
        Bundle extras = getIntent().getExtras();
        final SharedPreferences sharedPreferences = getSharedPreferences(PREFS_DETAILS, Context.MODE_PRIVATE);
        View headerView;

        // Each header value falls back to a fixed default when its preference key is absent; the
        // picture path joins the apiImageHost resource with the stored despProfilePic value.
        headerView = prepareHeaderView(R.layout.header_navigation_drawer_2, getResources().getString(R.string.apiImageHost)+sharedPreferences.getString("despProfilePic","http://despatch-app.example/img/profile_pic.png"), sharedPreferences.getString("despName", "Name"),
                sharedPreferences.getString("despCredit", "Credit"), sharedPreferences.getString("despPoints", "Points"), sharedPreferences.getString("vehiclePlateNo","Vehicle No"));
        final DrawerAdapter adapter = new DrawerAdapter(this, mDrawerItems, true);

        // The header must be added before setAdapter, and it shifts every drawer position by one,
        // which selectItem undoes with position - 1.
        mDrawerList.addHeaderView(headerView);
        mDrawerList.setAdapter(adapter);
    }

    private View prepareHeaderView(int headerViewRes, String path, String despName, String despCredit, String despPoints, String despVehicle){
        // Inflating against mDrawerList without attaching gives the header ListView layout params
        // while leaving the add to addHeaderView.
        View headerView = getLayoutInflater().inflate(headerViewRes, mDrawerList, false);
        final CircleImageView profileImage = (CircleImageView) headerView.findViewById(R.id.image);
        final TextView plate_no = (TextView) headerView.findViewById(R.id.plate_number);
        final TextView credit =  (TextView) headerView.findViewById(R.id.credit);
        final TextView points =  (TextView) headerView.findViewById(R.id.points);
        final TextView firstName =  (TextView) headerView.findViewById(R.id.status);
        // Glide loads the picture asynchronously and sets it on the image view when it arrives.
        Glide.with(this).load(path).into(profileImage);

        //parse name
        String firstnameOnly;
        // Keeps the text before the first space, so "Ali Bin Abu" shows as "Ali"; a name that
        // starts with a space yields an empty first element and an empty label.
        if(despName.contains(" ")){
            String name[] = despName.split(" ");
            firstnameOnly = name[0];
        } else {
            firstnameOnly = despName;
        }

        firstName.setText(firstnameOnly);
        // A stored "40" is shown as "40 P".
        points.setText(despPoints +" P");
        // The credit string is parsed as a double and shown with two decimals, so "12.5" becomes
        // "$ 12.50".
        credit.setText("$ " + String.format("%.2f", Double.parseDouble(despCredit)));
        plate_no.setText(despVehicle);


        return headerView;
    }

    private void prepareNavigationDrawerItems() {
        final SharedPreferences sharedPreferences = getSharedPreferences(PREFS_DETAILS, Context.MODE_PRIVATE);
        // The third DrawerItem argument is the tag that selectItem and getFragmentByDrawerTag
        // switch on; list order fixes drawer positions 1 to 6.
        mDrawerItems = new ArrayList<DrawerItem>();
        mDrawerItems.add(new DrawerItem(R.string.material_icon_shop,
                R.string.drawer_title_pending_list, 39)); // open tasks
        mDrawerItems.add(new DrawerItem(R.string.material_icon_info,
                R.string.drawer_title_scan, 5)); //Open the Scanner

        mDrawerItems.add(new DrawerItem(R.string.material_icon_checked_full,
                R.string.drawer_title_job_list, 41)); //current jobs

        mDrawerItems.add(new DrawerItem(R.string.material_icon_box_full,
                R.string.drawer_title_package_calculator, 20));
        mDrawerItems.add(new DrawerItem(R.string.material_icon_dollar,
                R.string.drawer_title_transactions, 38));

        mDrawerItems.add(new DrawerItem(R.string.material_icon_favorite, R.string.drawer_title_support, 3));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // The toggle lives inside the menu item's action view, so it can be reached only after the
        // menu is inflated.
        MenuItem item = menu.findItem(R.id.toggleLayout);
        toggle = (ToggleButton) item.getActionView().findViewById(R.id.toggleButton);
        // Needs toggle, which was assigned just above.
        checkOnlineMenuBar();

        return super.onCreateOptionsMenu(menu);
    }
    public void checkOnlineMenuBar(){
        SharedPreferences sharedPreferences = getSharedPreferences(PREFS_DETAILS, Context.MODE_PRIVATE);
        Log.i("despStatus",sharedPreferences.getString("despStatus",""));

        // Only a stored despStatus equal to "Online" (any case) counts as online; a missing key
        // reads as "" and gives offline.
        boolean status = sharedPreferences.getString("despStatus","").equalsIgnoreCase("Online")? true:false;
        if(status){
            toggle.setChecked(true);

            // Both branches stop and start UpdateLocationService, so the service restarts with the
            // current status on each call.
            MainActivity.this.stopService(new Intent(getApplicationContext(), UpdateLocationService.class));

            MainActivity.this.startService(new Intent(getApplicationContext(), UpdateLocationService.class));
        }else{
            toggle.setChecked(false);
            MainActivity.this.stopService(new Intent(getApplicationContext(), UpdateLocationService.class));

            MainActivity.this.startService(new Intent(getApplicationContext(), UpdateLocationService.class));
        }

        // On the first call no listener is attached yet, so the setChecked above sends no request;
        // once attached, any later change of the checked state, by the user or by code, sends one.
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // Checked sends the Online request and unchecked sends the Offline request, each
                // in its own background task with a blocking progress dialog.
                if(checked){
                    ChangeDespStatusToOnline changeDespStatus = new ChangeDespStatusToOnline();
                    changeDespStatus.execute();
                } else {
                    ChangeDespStatusToOffline changeDespStatus = new ChangeDespStatusToOffline();
                    changeDespStatus.execute();
                }
            }
        });
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar home/up action should open or close the drawer.
        // ActionBarDrawerToggle will take care of this.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /* The click listener for ListView in the navigation drawer */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectItem(position);
        }
    }

    private void selectItem(int position) {
        // Position 0 is the header, which opens the profile screen instead of a fragment.
        if (position < 1) {
            startActivity(new Intent(this, ProfileActivity.class));
        } else {
            // Drawer positions are offset by the header, so position 3 reads mDrawerItems.get(2),
            // tag 41.
            int tag = mDrawerItems.get(position - 1).getTag();

            // Only the first item shows the logo with the title hidden; every other item shows the
            // second logo drawable with the title shown.
            if (position == 1){
                toolbar.setLogo(R.drawable.matdespatch_logo);
                getSupportActionBar().setDisplayShowTitleEnabled(false);
            } else {
                toolbar.setLogo(R.drawable.matdespatch_logo_dummy);
                getSupportActionBar().setDisplayShowTitleEnabled(true);
            }

            // Tag 11 opens SOPWebviewActivity rather than a fragment, so the checked item, title
            // and drawer stay as they were.
            if (tag == 11) {
                startActivity(new Intent(this, SOPWebviewActivity.class));
                invalidateOptionsMenu();
            } else {
                // Example: tag 41 gives a MyTasksTabsFragment, which is committed through the
                // handler while the drawer state below updates at once.
                commitFragment(getFragmentByDrawerTag(tag));

                // Uses the raw position, header included, because that is how the ListView counts
                // its rows.
                mDrawerList.setItemChecked(position, true);
                setTitle(mDrawerItems.get(position - 1).getTitle());
                mDrawerLayout.closeDrawer(mDrawerList);
            }
        }
    }

    /**
     * Maps a drawer tag to a new fragment instance: tag 8 yields null, and any tag without a
     * branch yields a plain empty Fragment.
     */
    private Fragment getFragmentByDrawerTag(int tag) {
        Fragment fragment;
        if (tag == 8) {
            fragment = null;
        } else if (tag == 9) {
            fragment = MainFragment.newInstance();
        } else if (tag == 25) {
            fragment = CurrentJobListFragment.newInstance();
        } else if (tag == 24) {
            fragment = PendingJobListFragment.newInstance();
        } else if (tag == 39) {
            fragment = OpenTasksTabsFragment.newInstance();
        } else if (tag == 41) {
            fragment = MyTasksTabsFragment.newInstance();
        } else if (tag == 10) {
            fragment = OpenTasksMapFragment.newInstance();
        } else if (tag == 1) {
            fragment = HistoryListFragment.newInstance();
        } else if (tag == 3) {

            fragment = SupportFragment.newInstance();

        } else if (tag == 4) {

            fragment = AboutUsFragment.newInstance();

        } else if (tag == 20) {
            fragment = PackageCalculatorFragment.newInstance();
        } else if (tag == 33) {
            fragment = MessageFragment.newInstance();
        } else if (tag == 34) {
            fragment = AllJobListFragment.newInstance();
        } else if (tag == 35) {
            fragment = DespatchListFragment.newInstance();
        } else if (tag == 36) {
            fragment = CustomerListFragment.newInstance();
        } else if (tag == 37) {
            fragment = NewJobListFragment.newInstance();
        } else if (tag == 38) {
            fragment = TransactionListFragment.newInstance();
        } else if (tag == 5) {
            fragment = SimpleScannerFragment.newInstance();
        }  else if (tag == 38) {
            fragment = TransactionListFragment.newInstance();
        }

        else {
            // Tags with no branch end here, so an unmapped drawer item shows an empty content
            // frame.
            fragment = new Fragment();
        }
        return fragment;
    }

    public void commitFragment(Fragment fragment) {
        // The transaction is posted instead of run directly, so it runs on a later turn of the
        // main thread, after the caller (for example onCreate) has returned.
        mHandler.post(new CommitFragmentRunnable(fragment));
    }

    private class CommitFragmentRunnable implements Runnable {
        private Fragment fragment;

        public CommitFragmentRunnable(Fragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            // replace removes whatever fragment is in content_frame, so only one drawer screen is
            // shown at a time.
            getSupportFragmentManager()
                    .beginTransaction().replace(R.id.content_frame, fragment)
                    .commit();
        }
    }

    public void setTitle(int titleId) {
        // Resolves the string resource and passes it to the CharSequence overload, which sets the
        // action bar title.
        setTitle(getString(titleId));
    }


    public void setTitle(CharSequence title) {
        // Keeps the title in mTitle as well as on the action bar.
        mTitle = title;
        getSupportActionBar().setTitle(mTitle);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        if (mDrawerToggle != null) {
            // Aligns the drawer icon with the drawer's open or closed state once any saved state
            // has been restored.
            mDrawerToggle.syncState();
        }
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // False when there is no active network or the active one is not connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggls
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        // Any code other than SUCCESS means Play services cannot be used yet.
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            // A fixable problem shows the platform's error dialog under
            // PLAY_SERVICES_RESOLUTION_REQUEST; otherwise the activity closes itself. Both paths
            // return false.
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(TAG, "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    @Override
    public void onResume(){
        super.onResume();
        // A new task on every resume, so returning from another screen refreshes the cached
        // profile and the toggle.
        ProfileInfoRequest profileRequest = new ProfileInfoRequest();
        profileRequest.execute();
    }

    /**
     * Sends tokenFromGCM to the push-register endpoint with a PUT through WebServiceUtil.requestUrl.
     */
    private class RegisterToken extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute(){

        }

        @Override
        protected Void doInBackground(Void... params){
            final SharedPreferences sharedPreferences = getSharedPreferences(PREFS_DETAILS, Context.MODE_PRIVATE);
            try{

                // The endpoint template's ":dispatchers_id" is replaced with the stored _id, or
                // "0" when none is stored.
                String url = getResources().getString(R.string.url) + getResources().getString(R.string.apiPushRegister).replace(":dispatchers_id", sharedPreferences.getString("_id", "0"));
                Map<String,String> parameters = new HashMap<>();
                parameters.put("despDeviceTokenID",tokenFromGCM);
                Log.i(TAG, "fcm RegisterToken token: " + tokenFromGCM);

                // The single token parameter is turned into a query string and sent as the PUT
                // body together with the stored _id and session ID.
                String query = WebServiceUtil.createQueryStringForParameters(parameters);
                String _id = sharedPreferences.getString("_id", null);
                String sessionID = sharedPreferences.getString("despSessionID", null);
                Log.i("_id",sharedPreferences.getString("_id", null));
                serviceRespond = WebServiceUtil.requestUrl(url, query,"PUT",_id, sessionID);

            }catch(HttpStatusCodeException e){
                // Only 404, 403 and 503 set errorMessage; other status codes are only logged.
                if(e.getStatusCode() == HttpStatus.NOT_FOUND){
                    errorMessage = "Invalid current password";

                } else if(e.getStatusCode() == HttpStatus.FORBIDDEN){
                    errorMessage = "New password does not match";

                }else if(e.getStatusCode() == HttpStatus.SERVICE_UNAVAILABLE){
                    errorMessage = "Service Temporarily Unavailable.";

                }
                e.printStackTrace();
            }catch(Exception e){
                e.printStackTrace();
            }
            // The result is kept in the static fields serviceRespond and errorMessage rather than
            // passed to onPostExecute, which does nothing.
            return null;
        }
        @Override
        protected void onPostExecute(Void result){

        }

    }

    private class ProfileInfoRequest extends AsyncTask<Void, Void, Void> {
        /**
         * Filled in doInBackground and read in onPostExecute; dispatchObject left null signals
         * failure.
         */
        JSONObject dispatchObject, companyObject, serviceResult;
        /**
         * This task's own message, separate from the static errorMessage of the activity.
         */
        String errorMessage;

        @Override
        protected void onPreExecute() {
            Log.i("ProfileInfoRequest", "Code pass here");
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                final SharedPreferences sharedPreferences = MainActivity.this.getSharedPreferences(PREFS_DETAILS, Context.MODE_PRIVATE);

                String drivers_id = sharedPreferences.getString("_id", null);
                String sessionID = sharedPreferences.getString("despSessionID", null);
                String url = getResources().getString(R.string.url) + getResources().getString(R.string.apiDispatchProfile).replace(":dispatchers_id", drivers_id );
                // Sends the stored _id and session ID with the profile request; the reply must
                // hold "data" and "company" objects.
                serviceResult = WebServiceUtil.requestWebService(url,drivers_id, sessionID);

                // dispatchObject is assigned only when the request and the "data" lookup succeed,
                // so any failure before this point leaves it null.
                dispatchObject = serviceResult.getJSONObject("data");
                companyObject = serviceResult.getJSONObject("company");

            } catch (HttpStatusCodeException e) {
                if (e.getStatusCode() == HttpStatus.NOT_FOUND) {
                    errorMessage = "Dispatch not found. Please register";

                } else if (e.getStatusCode() == HttpStatus.FORBIDDEN) {
                    errorMessage = "Invalid password.";

                } else if (e.getStatusCode() == HttpStatus.SERVICE_UNAVAILABLE) {
                    errorMessage = "Service Temporarily Unavailable.";

                } else if (e.getStatusCode() == HttpStatus.UNPROCESSABLE_ENTITY) {
                    errorMessage = "Please insert contact number";
                }
                e.printStackTrace();
            } catch (Exception e) {
                // Any failure that is not an HTTP status error, such as a missing "data" object,
                // gets this generic message.
                errorMessage = "Unknown Error.Try again.";
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // A null dispatchObject means doInBackground failed, so the message set there is shown
            // and no preference changes.
            if (dispatchObject == null) {
                Toast.makeText(MainActivity.this.getApplicationContext(), errorMessage,
                        Toast.LENGTH_SHORT).show();

            } else {
                try {

                    SharedPreferences sharedPreferences = MainActivity.this.getSharedPreferences(PREFS_DETAILS, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();

                    // Each key is copied only when present and not JSON null, so a field the
                    // server omits keeps its previously cached value.
                    if(!dispatchObject.isNull("_id")){
                        editor.putString("_id", dispatchObject.getString("_id"));
                    }

                    if(!dispatchObject.isNull("despTempCredit")){
                        editor.putString("despTempCredit", dispatchObject.getString("despTempCredit"));
                    }

                    if(!dispatchObject.isNull("despCredit")){
                        editor.putString("despCredit", dispatchObject.getString("despCredit"));
                    }

                    if(!dispatchObject.isNull("despActiveStatus")){
                        editor.putString("despActiveStatus", dispatchObject.getString("despActiveStatus"));
                    }

                    if(!dispatchObject.isNull("despLicensePic")){
                        editor.putString("despLicensePic", dispatchObject.getString("despLicensePic"));
                    }

                    if(!dispatchObject.isNull("despProfilePic")){
                        editor.putString("despProfilePic", dispatchObject.getString("despProfilePic"));
                    }

                    if(!dispatchObject.isNull("despLicenseNo")){
                        editor.putString("despLicenseNo", dispatchObject.getString("despLicenseNo"));
                    }

                    if(!dispatchObject.isNull("despName")){
                        editor.putString("despName", dispatchObject.getString("despName"));
                    }

                    if(!dispatchObject.isNull("__v")){
                        editor.putString("__v", dispatchObject.getString("__v"));
                    }

                    if(!dispatchObject.isNull("despContactNo")){
                        editor.putString("despContactNo", dispatchObject.getString("despContactNo"));
                    }

                    if(!dispatchObject.isNull("despEmail")){
                        editor.putString("despEmail", dispatchObject.getString("despEmail"));
                    }

                    if(!dispatchObject.isNull("despBankName")){
                        editor.putString("despBankName", dispatchObject.getString("despBankName"));
                    }

                    if(!dispatchObject.isNull("despBankAccNo")){
                        editor.putString("despBankAccNo", dispatchObject.getString("despBankAccNo"));
                    }

                    if(!dispatchObject.isNull("despBankAccName")){
                        editor.putString("despBankAccName", dispatchObject.getString("despBankAccName"));
                    }

                    if(!dispatchObject.isNull("despEmergencyName")){
                        editor.putString("despEmergencyName", dispatchObject.getString("despEmergencyName"));
                    }

                    if(!dispatchObject.isNull("despEmergencyContactNo")){
                        editor.putString("despEmergencyContactNo", dispatchObject.getString("despEmergencyContactNo"));
                    }
                    if(!dispatchObject.isNull("despStatus")){
                        editor.putString("despStatus", dispatchObject.getString("despStatus"));
                    }

                    // The referral fields are stored under different key names, "referralCode" and
                    // "referralLink", than the server uses.
                    if(!dispatchObject.isNull("despReferralCode")){
                        editor.putString("referralCode", dispatchObject.getString("despReferralCode"));
                    }

                    if(!dispatchObject.isNull("despReferLink")){
                        editor.putString("referralLink", dispatchObject.getString("despReferLink"));
                    }

                    if(!dispatchObject.isNull("despPendingJobCount")){
                        editor.putString("despPendingJobCount", dispatchObject.getString("despPendingJobCount"));
                    }

                    if(!dispatchObject.isNull("despPastJobCount")){
                        editor.putString("despPastJobCount", dispatchObject.getString("despPastJobCount"));
                    }

                    // The two support contact fields come from the company object, not the
                    // dispatcher object.
                    if(!companyObject.isNull("compSupportMobile")){
                        editor.putString("compSupportMobile", companyObject.getString("compSupportMobile"));
                    }

                    if(!companyObject.isNull("compSupportEmail")){
                        editor.putString("compSupportEmail", companyObject.getString("compSupportEmail"));
                    }
                    if(!dispatchObject.isNull("despRating")){
                        editor.putString("despRating", dispatchObject.getString("despRating"));
                    }

                    if(!dispatchObject.isNull("despPoints")){
                        editor.putString("despPoints", dispatchObject.getString("despPoints"));
                    }

                    if(!dispatchObject.isNull("despBonus")){
                        editor.putString("despBonus", dispatchObject.getString("despBonus"));
                    }
                    // commit writes synchronously, so checkOnlineMenuBar below already reads the
                    // new despStatus.
                    editor.commit();
                    Log.i("despStatus",sharedPreferences.getString("despStatus", null));
                    // Re-syncs the toggle and restarts the location service to match the status
                    // just fetched.
                    checkOnlineMenuBar();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Asks the server to set the dispatcher Online and acts on the text of the reply's "message"
     * field.
     */
    private class ChangeDespStatusToOnline extends AsyncTask<Void, Void, Void> {
        String onlineStatusResponse;
        JSONObject data;
        ProgressDialog mProgressDialog;

        @Override
        protected void onPreExecute() {
            // The dialog cannot be cancelled, so the screen stays blocked until onPostExecute
            // dismisses it.
            mProgressDialog = new ProgressDialog(MainActivity.this);
            mProgressDialog.setMessage("Loading....");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            final SharedPreferences sharedPreferences = getSharedPreferences(PREFS_DETAILS, Context.MODE_PRIVATE);

            try {

                // The status endpoint template's ":dispatchers_id" is filled with the stored _id,
                // or "" when none is stored.
                String url = getResources().getString(R.string.url) + getResources().getString(R.string.apiDispatchStatus).replace(":dispatchers_id", sharedPreferences.getString("_id", ""));
                // The boundary is made unique per request from the current time and is passed both
                // to the builder and to requestUrlMultiPart so the header and body agree.
                String boundary = "-------------" + System.currentTimeMillis();

                MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder.create();
                multipartEntityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                multipartEntityBuilder.setBoundary(boundary);

                // The only form field sent is despStatus with the value "Online".
                multipartEntityBuilder.addTextBody("despStatus", "Online");


                String responseS = WebServiceUtil.requestUrlMultiPart(url, multipartEntityBuilder, "PUT", boundary, sharedPreferences.getString("_id", null), sharedPreferences.getString("despSessionID", null));
                System.out.println("responseS: "+ responseS);
                // A reply that is not JSON, or has no "message", throws here and leaves
                // onlineStatusResponse null.
                data = new JSONObject(responseS);

                onlineStatusResponse = data.getString("message");


            } catch (HttpStatusCodeException e) {
                // A 401 reply logs the user out through AccessServiceUtil; onlineStatusResponse
                // stays null, so the retry dialog still appears.
                if(e.getStatusCode() == HttpStatus.UNAUTHORIZED){
                    AccessServiceUtil.logOut(getApplicationContext());

                }
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Dismissed first so the dialogs and screens below are not covered by it.
            mProgressDialog.dismiss();
            if (onlineStatusResponse != null) {
                // The reply text is matched exactly (case aside); a message that matches neither
                // branch changes nothing and leaves the toggle as the user set it.
                if (onlineStatusResponse.equalsIgnoreCase("You are not yet active. You cannot go online.")){
                    // Turning the toggle back off fires the checked-change listener with false,
                    // which starts a ChangeDespStatusToOffline request.
                    toggle.setChecked(false);
                    new AlertDialog.Builder(MainActivity.this)
                            .setMessage(onlineStatusResponse)
                            .setPositiveButton("Dismiss",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {

                                            onlineStatusResponse = null;
                                        }
                                    }).show();
                }
                else if (onlineStatusResponse.equalsIgnoreCase("You are Online!")) {
                    // The Online status is cached only after the server confirms it, so a failed
                    // request never marks the driver online.
                    SharedPreferences sharedPreferences = getSharedPreferences(PREFS_DETAILS, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("despStatus", "Online");
                    editor.commit();
                    // Restarting the service makes it start again after despStatus has been
                    // committed.
                    MainActivity.this.stopService(new Intent(getApplicationContext(),UpdateLocationService.class));

                    MainActivity.this.startService(new Intent(getApplicationContext(),UpdateLocationService.class));
                    // Going online leads on to the vehicle choice screen.
                    Intent intent = new Intent(getApplicationContext(),ChooseVehicle.class);
                    startActivity(intent);
                }
            } else {
                // A null reply means the request failed; the dialog's button starts a fresh
                // MainActivity and finishes this one, which puts the toggle back to the cached
                // status.
                new AlertDialog.Builder(MainActivity.this)
                        .setMessage("Please try again Later")
                        .setPositiveButton("Dismiss",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                        onlineStatusResponse = null;

                                        // The new instance resumes with a ProfileInfoRequest,
                                        // which reloads the status from the server.
                                        Intent intent = new Intent(MainActivity.this, MainActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                }).show();
            }
        }
    }

    /**
     * Mirrors ChangeDespStatusToOnline with "Offline" as the despStatus value and a different
     * reply check.
     */
    private class ChangeDespStatusToOffline extends AsyncTask<Void, Void, Void> {
        private String onlineStatusResponse;
        private JSONObject data;
        private ProgressDialog mProgressDialog;

        @Override
        protected void onPreExecute() {
            mProgressDialog = new ProgressDialog(MainActivity.this);
            mProgressDialog.setMessage("Loading....");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            final SharedPreferences sharedPreferences = getSharedPreferences(PREFS_DETAILS, Context.MODE_PRIVATE);

            try {

                String url = getResources().getString(R.string.url) + getResources().getString(R.string.apiDispatchStatus).replace(":dispatchers_id", sharedPreferences.getString("_id", ""));
                String boundary = "-------------" + System.currentTimeMillis();

                MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder.create();
                multipartEntityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                multipartEntityBuilder.setBoundary(boundary);

                // The only form field sent is despStatus with the value "Offline".
                multipartEntityBuilder.addTextBody("despStatus", "Offline");


                String responseS = WebServiceUtil.requestUrlMultiPart(url, multipartEntityBuilder, "PUT", boundary, sharedPreferences.getString("_id", null), sharedPreferences.getString("despSessionID", null));
                System.out.println("responseS: "+ responseS);
                data = new JSONObject(responseS);

                onlineStatusResponse = data.getString("message");


            } catch (HttpStatusCodeException e) {
                // A 401 reply logs the user out; the retry dialog still follows because
                // onlineStatusResponse stays null.
                if(e.getStatusCode() == HttpStatus.UNAUTHORIZED){
                    AccessServiceUtil.logOut(getApplicationContext());

                }
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            mProgressDialog.dismiss();
            if (onlineStatusResponse != null) {
                // Only the exact reply "You are Offline!" (case aside) caches Offline and restarts
                // the location service; any other message changes nothing.
                if (onlineStatusResponse.equalsIgnoreCase("You are Offline!")) {
                    SharedPreferences sharedPreferences = getSharedPreferences(PREFS_DETAILS, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("despStatus", "Offline");
                    editor.commit();
                    MainActivity.this.stopService(new Intent(getApplicationContext(),UpdateLocationService.class));

                    MainActivity.this.startService(new Intent(getApplicationContext(),UpdateLocationService.class));
                    // A toast rather than a dialog, since going offline needs no further step.
                    Toast.makeText(MainActivity.this.getApplication(), "You are now Offline",Toast.LENGTH_SHORT).show();
                }
            } else {
                // Same retry path as the online task: the button restarts MainActivity so the
                // toggle is rebuilt from the fetched profile.
                new AlertDialog.Builder(MainActivity.this)
                        .setMessage("Please try again Later")
                        .setPositiveButton("Dismiss",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                        onlineStatusResponse = null;

                                        Intent intent = new Intent(MainActivity.this, MainActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                }).show();
            }
        }
    }




}
