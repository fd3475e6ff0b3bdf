/*
 * Shows the dispatcher's current tasks in an animated expandable list and lets the dispatcher move
 * each task to its next status, call a contact, open a map or file a report.
 * RequestItemsServiceTask loads the tasks from the web service with the dispatcher and session ids
 * kept in shared preferences and the current search text, then rebuilds the adapter; it runs on
 * resume, on pull-to-refresh, on search submit and after each status update or report. Row buttons
 * write fragment fields (statusCode, the delivery fields, the report fields, reportDialog) that
 * UpdateTripStatusAsyncTask and AddRemarkAsyncTask read when they run, so those fields must be set
 * before the task is executed. All three tasks share mProgressDialog and errorMessage: a null
 * errorMessage after the background step means success. Search suggestions come from a fixed list
 * filtered by prefix, and camera or gallery photos for a report come back through
 * onActivityResult.
 */
package com.quanorio.hero.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.AbstractCursor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.SearchView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.quanorio.hero.R;
import com.quanorio.hero.SignaturePadActivity;
import com.quanorio.hero.exception.HttpStatus;
import com.quanorio.hero.exception.HttpStatusCodeException;
import com.quanorio.hero.model.Trip;
import com.quanorio.hero.util.WebServiceUtil;
import com.quanorio.hero.view.AnimatedExpandableListView;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plain support fragment whose state lives in the fields below; the background tasks are inner
 * classes that read and write those fields directly.
 */
public class MyTasksListFragment extends Fragment implements
        AdapterView.OnItemClickListener,
        SwipeRefreshLayout.OnRefreshListener{
    /**
     * Built with no arguments, so it posts to the looper of the thread that creates the fragment;
     * initializeTimerTask uses it to start a reload from that thread rather than from the Timer
     * thread.
     */
    private final Handler handler = new Handler();
    /**
     * Empty list given to the first adapter so the list view has data before the first load; later
     * loads install a new adapter instead of filling this list.
     */
    private List<Trip> mList;
    private AnimatedExpandableListView listView;
    /**
     * Replaced by a new instance after every successful load in
     * RequestItemsServiceTask.onPostExecute.
     */
    private ExpandableAdapter adapter;
    /**
     * Name of the preferences file every task reads "_id" and "despSessionID" from.
     */
    public final static String PREFS_DETAILS = "MatDespatch.Hero.Details";
    private SharedPreferences settings;
    private Timer timer;
    /**
     * Built by initializeTimerTask; when run it posts updateData to the handler.
     */
    private TimerTask timerTask;
    /**
     * Shared by all three tasks: each onPreExecute puts a new dialog here, and each onPostExecute
     * dismisses whatever dialog the field holds at that moment.
     */
    private ProgressDialog mProgressDialog;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Last response of the task list request; its "data" entry holds the array of trips.
     */
    private JSONObject serviceResults;
    /**
     * Set by a task's background step when it fails and read, then cleared, on the UI thread; null
     * means the last request succeeded.
     */
    private String errorMessage = null;
    /**
     * The "data" array of the last list response as text, compared with "[]" to tell an empty
     * result from a non-empty one.
     */
    private String checkList;
    private JSONArray aitems;
    /**
     * Dispatcher id read from preferences by each list load.
     */
    private String id = null;
    /**
     * Id of the trip whose row button was tapped last; the call, map, report and action handlers
     * all set it.
     */
    private String tripID;
    /**
     * Next status chosen by the action button and read by UpdateTripStatusAsyncTask only when its
     * background step runs, so it must be set before execute; "0" marks a label the button does
     * not recognise.
     */
    private String statusCode;
    /**
     * Fixed set the suggestions cursor filters by case-insensitive prefix.
     */
    private static final String[] SUGGESTIONS = {
            "TODAY", "TOMORROW", "YESTERDAY", "THIS WEEK", "LAST WEEK", "THIS MONTH", "LAST MONTH", "THIS YEAR", "LAST YEAR"
    };
    private SearchSuggestionsAdapter searchAdapter;
    private SearchView searchView;
    /**
     * Sent as the q parameter on every load; it follows each keystroke, so a refresh or resume
     * uses the text typed last even if it was never submitted.
     */
    private String searchText = null;
    public static int CONNECTION_TIMEOUT = 60;
    public static int DATARETRIEVAL_TIMEOUT = 30;
    /**
     * Raw body of the last PUT response from either update task.
     */
    private String serviceRespond = null;
    /**
     * Report popup opened by the row's report button; AddRemarkAsyncTask.onPostExecute and the
     * cancel button dismiss it.
     */
    private Dialog reportDialog = null;
    /**
     * The six report fields are all overwritten by the submit button just before
     * AddRemarkAsyncTask starts, and read by it in the background.
     */
    private String reportWeight;
    private String reportLength;
    private String reportWidth;
    private String reportHeight;
    private String reportCategory = null;
    private String reportSize = null;

    /**
     * Receiver details sent with a status update only when all three are non-null; the MAIL branch
     * of the action button fills them with placeholder values.
     */
    private String mdeliveryCode;
    private String mdeliveryIC;
    private String mdeliveryName;

    protected Bitmap bitmap;
    final int PIC_CROP = 2;

    /**
     * Takes no arguments; the fragment reads everything it needs from preferences.
     */
    public static MyTasksListFragment newInstance() {
        MyTasksListFragment fragment = new MyTasksListFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds the list, pull-to-refresh and search views; the first data load comes from onResume,
     * which runs after this.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View root = inflater.inflate(R.layout.fragment_expandable_list_view, container, false);
        // The file is private to this app. The same preferences file holds the "_id" and
        // "despSessionID" values that every request sends.
        settings = getContext().getSharedPreferences(PREFS_DETAILS, Context.MODE_PRIVATE);
        // Starts with an empty list so the adapter never holds a null list before the first load
        // finishes.
        mList = new ArrayList<>();
        adapter = new ExpandableAdapter(getContext());
        adapter.setData(mList);

        listView = (AnimatedExpandableListView) root.findViewById(R.id.fragment_expandable_list_view);
        listView.setAdapter(adapter);
        // In order to show animations, we need to use a custom click handler
        // for our ExpandableListView.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // We call collapseGroupWithAnimation(int) and
                // expandGroupWithAnimation(int) to animate group
                // expansion/collapse.
                if (listView.isGroupExpanded(groupPosition)) {
                    listView.collapseGroupWithAnimation(groupPosition);
                } else {
                    listView.expandGroupWithAnimation(groupPosition);
                }
                // Returning true tells the list the click is handled, so the default unanimated
                // expand or collapse does not run as well.
                return true;
            }

        });
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        // The group indicator is kept in a 50 dp strip at the right edge; for example a 1080 px
        // wide screen at density 3 gives indicatorWidth 150 and bounds 930 to 1080.
        int indicatorWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
        // setIndicatorBoundsRelative exists from API 18 (JELLY_BEAN_MR2); older devices get the
        // same bounds through the absolute setter.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            listView.setIndicatorBounds(width - indicatorWidth, width);
        } else {
            listView.setIndicatorBoundsRelative(width - indicatorWidth, width);
        }

        swipeRefreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads with the current searchText; RequestItemsServiceTask.onPostExecute stops
                // the refresh spinner whether the load succeeds or fails.
                new RequestItemsServiceTask().execute();
            }
        });

        // Set before any load so the first request sends an empty q parameter.
        searchText = "";

        searchAdapter = new SearchSuggestionsAdapter(getActivity());
        searchView = (SearchView) root.findViewById(R.id.searchView);
        searchView.setSuggestionsAdapter(searchAdapter);
        searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {

            @Override
            public boolean onSuggestionSelect(int position) {
                // CursorAdapter.getItem moves the cursor to the given row, so getString(1) then
                // returns that row's "result" column.
                SearchSuggestionsAdapter.SuggestionsCursor cursor = (SearchSuggestionsAdapter.SuggestionsCursor) searchAdapter.getItem(position);
                String txt = cursor.getString(1);
                // Passing true submits the query, which goes through onQueryTextSubmit and starts
                // a reload with this text.
                searchView.setQuery(txt, true);
                // Returning false leaves the SearchView's own selection handling in place after
                // the query has been set and submitted.
                return false;
            }

            @Override
            public boolean onSuggestionClick(int position) {
                SearchSuggestionsAdapter.SuggestionsCursor cursor = (SearchSuggestionsAdapter.SuggestionsCursor) searchAdapter.getItem(position);
                String txt = cursor.getString(1);
                searchView.setQuery(txt, true);
                searchView.clearFocus();
                // Returning true stops the SearchView's default action for a suggestion click,
                // since the query was already submitted here.
                return true;
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchText = "" + query;
                // Submit is the only search event that reloads; the new text is in searchText
                // before the task reads it.
                new RequestItemsServiceTask().execute();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Only stores the text; nothing is requested until the next submit, refresh or
                // resume.
                searchText = "" + newText;
                return false;
            }
        });

        // The SearchView's inner text field is looked up by its platform resource name so its
        // completion threshold can be set.
        AutoCompleteTextView search_text = (AutoCompleteTextView) searchView.findViewById(getResources().getIdentifier("android:id/search_src_text", null, null));
        search_text.setThreshold(0);

        return root;
    }

    /**
     * Runs on every return to the fragment, so coming back from the dialer, the map or
     * SignaturePadActivity reloads the task list.
     */
    @Override
    public void onResume() {
        super.onResume();
        //reload tasks
        new RequestItemsServiceTask().execute();
    }

    /**
     * Only builds the task; when a Timer runs it, the Timer thread posts updateData to the handler
     * so the AsyncTask is started from the handler's thread.
     */
    public void initializeTimerTask() {
        timerTask = new TimerTask() {
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        updateData();
                    }
                });
            }
        };
    }

    @Override
    public void onRefresh() {
        // Does the same reload as the anonymous refresh listener set in onCreateView.
        new RequestItemsServiceTask().execute();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Common reload entry used after status updates, by the timer task and by the error dialog's
     * button.
     */
    public void updateData() {
        new RequestItemsServiceTask().execute();
    }

    /**
     * Sends a report for the trip id passed to execute, using the report fields the submit button
     * has just set; success shows a confirmation dialog, failure a toast.
     */
    private class AddRemarkAsyncTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            // The spinner cannot be cancelled, so the screen stays blocked until onPostExecute
            // dismisses it.
            mProgressDialog = new ProgressDialog(getContext());
            mProgressDialog.setMessage("Loading....");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(String ... tripIDs) {
            // Only the first argument is used; the submit button passes the row's trip id.
            String reportTripID = tripIDs[0];
            String dispatcherID;
            try {
                // Same statusTrip endpoint that UpdateTripStatusAsyncTask uses, but this request
                // carries reportText and the measured dimensions instead of a statusCode.
                String urlString = getContext().getResources().getString(R.string.url) + "/api/dispatchers/" + settings.getString("_id", null) + "/statusTrip";
                Map<String, String> parms = new HashMap<String, String>();
                parms.put("tripsID", reportTripID);
                // The category is wrapped in parentheses, for example "(Returned)". The submit
                // button sets every dimension field, empty when no valid dimensions were given.
                parms.put("reportText", "("+reportCategory+")");
                parms.put("actualLength",""+reportLength);
                parms.put("actualWidth",""+reportWidth);
                parms.put("actualHeight",""+reportHeight);
                parms.put("actualWeight",""+reportWeight);
                // Size text from Trip.calculatePackageWeightSize, or empty when the dimensions
                // were not valid.
                parms.put("actualSize",""+reportSize);

                // send data
                String params = WebServiceUtil
                        .createQueryStringForParameters(parms);

                // Dispatcher and session ids are read again from preferences for the request
                // headers.
                dispatcherID = settings.getString("_id", null);
                String sessionID = settings.getString("despSessionID", null);

                // The form body is sent once, through WebServiceUtil, together with the
                // dispatcher and session ids.
                serviceRespond = WebServiceUtil.requestUrl(urlString,
                        params, "PUT", dispatcherID, sessionID);

                // Parsing checks that the body is a JSON object; any other body throws
                // JSONException, which the last catch turns into the generic error.
                JSONObject jobj = new JSONObject(serviceRespond);
            } catch (HttpStatusCodeException e) {
                // Each HTTP status the server may send maps to its own message; every other status
                // gets the generic text.
                if (e.getStatusCode() == HttpStatus.NOT_FOUND) {
                    errorMessage = "Not found";
                } else if (e.getStatusCode() == HttpStatus.FORBIDDEN) {
                    errorMessage = "Invalid access. You must be Online to do anything.";
                } else if (e.getStatusCode() == HttpStatus.UNPROCESSABLE_ENTITY) {
                    errorMessage = "Invalid input";
                } else if (e.getStatusCode() == HttpStatus.UNAUTHORIZED) {
                    errorMessage = "Unauthorized access";
                } else {
                    errorMessage = "Unknown Error.Try again.";
                }
                e.printStackTrace();
            } catch (SecurityException e) {
                // Reported with the same text as a 403 response.
                e.printStackTrace();
                errorMessage = "Invalid access. You must be Online to do anything.";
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
        protected void onPostExecute(final Void result) {
            // The report popup closes on success and on failure alike, so after an error the
            // report has to be filled in again.
            reportDialog.dismiss();
            mProgressDialog.dismiss();
            if(errorMessage!=null){
                Toast.makeText(getContext(),errorMessage,Toast.LENGTH_SHORT).show();
                // Cleared once shown so the next task starts with no stale error.
                errorMessage = null;
            } else {
                AlertDialog.Builder builder;
                builder = new AlertDialog.Builder(getContext());
                builder.setTitle("Successful");
                builder.setMessage("Report submitted")
                        .setCancelable(false)
                        .setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    }
    /**
     * Receives the photo picked from the gallery or taken with the camera from the report popup,
     * keeping it in updateBitmap and picUri; any other request code, or a result other than OK,
     * only shows a toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {

        if(requestCode == REQUEST_GALLERY_CODE && resultCode == Activity.RESULT_OK) {
            try {
                // A null Intent or Uri makes one of these calls throw NullPointerException, which
                // is caught below and reported as no photo.
                picUri = imageReturnedIntent.getData();
                String selectedImagePath = getRealPathFromURI(picUri);
                // The gallery Uri is turned into a file path through the media store, then decoded
                // from that path.
                updateBitmap = BitmapFactory.decodeFile(selectedImagePath);
                Log.i("picUri", selectedImagePath);
                Toast.makeText(getActivity(), "Photo selected. Click Submit to proceed.", Toast.LENGTH_SHORT).show();
            } catch (NullPointerException e){
                e.printStackTrace();
                Toast.makeText(getActivity(), "No photo selected. Try again.", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == REQUEST_CAMERA_CODE && resultCode == Activity.RESULT_OK) {

            try {
                // Without an output Uri the camera returns a small bitmap in the "data" extra; it
                // is then stored in the media store to get a Uri for it.
                updateBitmap = (Bitmap) imageReturnedIntent.getExtras().get("data");
                picUri = getImageUri(getActivity(), updateBitmap);
                Log.i("picUri", getRealPathFromURI(picUri));
                Toast.makeText(getActivity(), "Photo captured. Click Submit to proceed.", Toast.LENGTH_SHORT).show();
            } catch (NullPointerException e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), "No photo captured. Try again.", Toast.LENGTH_SHORT).show();
            }

        } else {
            Toast.makeText(getActivity(), "No photo selected/captured. Try again.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Saves the bitmap in the device's media store with the title "Title" and returns the content
     * Uri that the store reports for it.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }
    /**
     * Queries the Uri and returns the DATA column of the first row, the file path the media store
     * records for the image.
     */
    public String getRealPathFromURI(Uri uri) {
        Cursor cursor = getActivity().getContentResolver().query(uri, null, null, null, null);
        cursor.moveToFirst();
        int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
        return cursor.getString(idx);
    }
    /**
     * Left empty; clicks on the list go through the group click listener set on the list view.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
    }

    /*************Items - services resources tasks***************/
    private class UpdateTripStatusAsyncTask extends
            AsyncTask<Void, Void, Void> {
        /**
         * Trip id taken when the task is built; inside this class it hides the fragment's id
         * field, which holds the dispatcher id.
         */
        private String id;

        public UpdateTripStatusAsyncTask(Trip items) {
            id = items.getId();
        }

        @Override
        protected void onPreExecute() {
            // Cleared before the request so onPostExecute sees only this run's failure.
            errorMessage = null;
            mProgressDialog = new ProgressDialog(getContext());
            mProgressDialog.setMessage("Loading....");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            String dispatcherID;
            String webServiceUrl;
            SharedPreferences prefs;
            try {
                prefs = getContext().getSharedPreferences(PREFS_DETAILS, Context.MODE_PRIVATE);
                // URL is the base url resource plus "/api/dispatchers/<dispatcher id>/statusTrip".
                webServiceUrl = getContext().getResources().getString(R.string.url) + "/api/dispatchers/"+prefs.getString("_id",null)+"/statusTrip";
                Map<String, String> parms = new HashMap<String, String>();
                parms.put("tripsID", id);
                parms.put("statusCode", statusCode);
                // For the MAIL branch the code is "" and IC and name are "MAIL - N/A"; all are
                // non-null, so all three are sent.
                if(mdeliveryCode!=null && mdeliveryIC!=null && mdeliveryName!=null){
                    parms.put("tripsDeliveredCode", mdeliveryCode);
                    parms.put("tripsOtherReceiverIcNo", mdeliveryIC);
                    parms.put("tripsOtherReceiverName", mdeliveryName);
                }
                // Cleared right after being read and before the request, so they apply to this one
                // update even when it fails.
                mdeliveryCode=null;mdeliveryIC=null;mdeliveryName=null;
                // send data
                String params = WebServiceUtil
                        .createQueryStringForParameters(parms);

                dispatcherID = prefs.getString("_id", null);
                String sessionID = prefs.getString("despSessionID", null);

                serviceRespond = WebServiceUtil.requestUrl(webServiceUrl,
                        params, "PUT", dispatcherID, sessionID);

                // A body that is not a JSON object throws here and ends in the generic error
                // message.
                JSONObject jobj = new JSONObject(serviceRespond);
                Log.i("URL Update Trips Status", webServiceUrl);
                Log.i("UpdateTripStatus serviceRespond", serviceRespond);
                Log.i("UpdateTripStatus data", jobj.toString());

            } catch (HttpStatusCodeException e) {
                // 404, 403 and 503 get their own texts; every other status gets the generic one.
                if (e.getStatusCode() == HttpStatus.NOT_FOUND) {
                    errorMessage = "Invalid Code";
                } else if(e.getStatusCode() == HttpStatus.FORBIDDEN) {
                    errorMessage = "Please stay Online and Active to start collecting.";
                } else if (e.getStatusCode() == HttpStatus.SERVICE_UNAVAILABLE) {
                    errorMessage = "Service Temporarily Unavailable.";
                } else {
                    errorMessage = "Unknown Error.Try again.";
                }
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
                // A SecurityException is shown with this password text.
                errorMessage = "Invalid password.";
            }catch (NullPointerException e){
                e.printStackTrace();
                errorMessage = "Unknown Error.Try again.";
            } catch (Exception e) {
                errorMessage = "Unknown Error.Try again.";
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Void result) {
            mProgressDialog.dismiss();
            // The list is reloaded when the dialog's button is pressed; the error is cleared then
            // and when the next update starts.
            if(errorMessage!=null){
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage(errorMessage).setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        errorMessage = null;
                        updateData();
                    }
                }).show();
            }else {
                // Each branch calls updateData, so after a successful update the list always
                // reloads with the new status.
                if (statusCode == "300") {
                    updateData();
                } else if (statusCode == "650") {
                    updateData();
                } else {
                    updateData();
                }
            }
        }
    }

    /**
     * Loads the dispatcher's task list, filtered by searchText, as Trip objects; the background
     * step returns null on every caught failure and onPostExecute then shows errorMessage instead
     * of touching the list.
     */
    private class RequestItemsServiceTask extends AsyncTask<String, Void, List<Trip>> {
        @Override
        protected void onPreExecute() {
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setMessage("Loading....");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // The spinner can be dismissed with back; the load carries on and onPostExecute still
            // dismisses the field's dialog.
            mProgressDialog.setCancelable(true);
            mProgressDialog.show();
        }

        @Override
        protected List<Trip> doInBackground(String ... params) {
            List<Trip> items= new ArrayList<>();
            try {
                SharedPreferences prefs = getActivity().getSharedPreferences(PREFS_DETAILS, Context.MODE_PRIVATE);
                // Dispatcher id used to fill the URL placeholder below and as the request's
                // dispatcher header.
                id = prefs.getString("_id",null);
                // The ":dispatchers_id" placeholder in apiCurrentJob is replaced with the stored
                // id. searchText is URL-encoded into the query string.
                String webServiceUrl = getResources().getString(R.string.url) + getResources().getString(R.string.apiCurrentJob).replace(":dispatchers_id",id)+"?"+"q="+ URLEncoder.encode(searchText, "UTF-8");
                String dispatcherID = prefs.getString("_id", null);
                String sessionID = prefs.getString("despSessionID", null);
                Log.i("identification", dispatcherID);
                // The response object's "data" entry must be an array with one JSON object per
                // trip; any other shape throws JSONException.
                serviceResults = WebServiceUtil.requestWebService(
                        webServiceUrl, dispatcherID, sessionID);
                aitems = serviceResults.getJSONArray("data");
                // The same "data" entry is also kept as text for the empty-list check in
                // onPostExecute.
                checkList = serviceResults.getString("data");
                for (int i = 0; i < aitems.length(); i++) {
                    JSONObject row = aitems.getJSONObject(i);
                    Trip curr = Trip.convertObject(row);
                    // Each trip adds itself to its own items list, which the adapter uses as the
                    // group's children, so the child row shows more details of the same trip.
                    curr.items.add(curr);
                    items.add(curr);
                    Log.i(i + "", "convertObject");
                }
                return items;
            } catch (HttpStatusCodeException e) {
                if (e.getStatusCode() == HttpStatus.NOT_FOUND) {
                    errorMessage = "Invalid record.";
                } else if (e.getStatusCode() == HttpStatus.FORBIDDEN) {
                    errorMessage = "Invalid access.";
                } else if (e.getStatusCode() == HttpStatus.SERVICE_UNAVAILABLE) {
                    errorMessage = "Service Temporarily Unavailable.";
                } else if (e.getStatusCode() == HttpStatus.UNAUTHORIZED) {
                    errorMessage = "Authorization Error";
                } else {
                    errorMessage = "Unknown Error.";
                }
                e.printStackTrace();
            } catch (JSONException e) {
                errorMessage = "Data Error";
                e.printStackTrace();
            } catch (NullPointerException e){
                // Any NullPointerException raised in the try block is shown with this text.
                errorMessage = "No Internet Connection";
                e.printStackTrace();
            } catch (Exception e) {
                // This catch sets no message, so the text shown afterwards is whatever
                // errorMessage already held.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<Trip> items) {
            // Both spinners stop first, whether the load succeeded or not.
            mProgressDialog.dismiss();
            swipeRefreshLayout.setRefreshing(false);
            try{
                // Every failure in doInBackground returns null, so the only thing to show then is
                // the error text it set; the text is cleared once shown.
                if(items==null){
                    Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
                    errorMessage = null;
                } else {
                    // "[]" is the text of an empty "data" array; with three trips the toast reads
                    // "You have (3) tasks."
                    if(checkList.equalsIgnoreCase("[]")){
                        Toast.makeText(getActivity(), "You have not accepted any task.", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getActivity(), "You have (" + items.size() + ") tasks.", Toast.LENGTH_LONG).show();
                    }
                    super.onPostExecute(items);
                    // A new adapter is built for every load; setting it resets the list, so groups
                    // that were open before the reload show collapsed.
                    adapter = new ExpandableAdapter(getContext());
                    adapter.setData(items);
                    adapter.notifyDataSetChanged();
                    listView.setAdapter(adapter);
                    // Same animated click handling and indicator bounds as in onCreateView,
                    // applied again after the new adapter is set.
                    listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

                        @Override
                        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                            // We call collapseGroupWithAnimation(int) and
                            // expandGroupWithAnimation(int) to animate group
                            // expansion/collapse.
                            if (listView.isGroupExpanded(groupPosition)) {
                                listView.collapseGroupWithAnimation(groupPosition);
                            } else {
                                listView.expandGroupWithAnimation(groupPosition);
                            }
                            return true;
                        }

                    });
                    Display display = getActivity().getWindowManager().getDefaultDisplay();
                    Point size = new Point();
                    display.getSize(size);
                    int width = size.x;
                    int indicatorWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        listView.setIndicatorBounds(width - indicatorWidth, width);
                    } else {
                        listView.setIndicatorBoundsRelative(width - indicatorWidth, width);
                    }
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /************** Adapter ******************/
    private class ExpandableAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {
        private LayoutInflater inflater;
        private List<Trip> items;
        public ExpandableAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        /**
         * Keeps the given list itself, not a copy.
         */
        public void setData(List<Trip> items) {
            this.items = items;
        }

        @Override
        public Trip getChild(int groupPosition, int childPosition) {
            // Children come from the group trip's own items list, which the list load fills with
            // the trip itself.
            return items.get(groupPosition).items.get(childPosition);
        }

        @Override
        public int getRealChildrenCount(int groupPosition) {
            return items.get(groupPosition).items.size();
        }

        @Override
        public Trip getGroup(int groupPosition) {
            return items.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return items.size();
        }

        /**
         * Binds one trip to a group row and attaches fresh click listeners on every bind, so each
         * recycled row acts on the trip it shows now.
         */
        @Override
        public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
            GroupHolder holder;
            View returnView;
            // Views are looked up once per inflated row and cached in the holder; a recycled row
            // reuses the holder from its tag.
            if (convertView == null) {
                holder = new GroupHolder();
                convertView = inflater.inflate(R.layout.group_item_my_tasks, parent, false);
                holder.track = (TextView) convertView.findViewById(R.id.tracking);

                holder.tripStatus = (TextView) convertView.findViewById(R.id.tripStatus);
                holder.tripDistance = (TextView) convertView.findViewById(R.id.tripDistance);
                holder.tripsVolWeight = (TextView) convertView.findViewById(R.id.tripsVolWeight);
                holder.tripsCharge = (TextView) convertView.findViewById(R.id.tripCharge);

                holder.tripsScheduleDate = (TextView) convertView.findViewById(R.id.tripsScheduleDate);
                holder.tripsRequestPickup = (TextView) convertView.findViewById(R.id.tripsRequestPickup);
                holder.dropOff = (TextView) convertView.findViewById(R.id.to);
                holder.pickUp = (TextView) convertView.findViewById(R.id.from);

                holder.tripsPickupTime = (TextView) convertView.findViewById(R.id.pickupTime);
                holder.tripsDeliverTime = (TextView) convertView.findViewById(R.id.deliverTime);
                holder.callIcon = (TextView) convertView.findViewById(R.id.callIcon);
                holder.trackIcon = (TextView) convertView.findViewById(R.id.trackingIcon);
                holder.reportIcon = (TextView) convertView.findViewById(R.id.reportIcon);
                holder.actionBtn = (TextView) convertView.findViewById(R.id.actionBtn);

                returnView = convertView;
                returnView.setTag(holder);
            }
            else {
                holder = (GroupHolder) convertView.getTag();
                returnView = convertView;
            }
            // Out-of-range positions return the row without binding it.
            if (items.size() > groupPosition) {
                // Inside this block "items" is a single Trip and hides the adapter's list field of
                // the same name.
                final Trip items = getGroup(groupPosition);
                // print items
                String tripsSchedule = items.getTripsScheduleDate();
                String shownDate = "";
                // The requested pickup date is shown when present, otherwise the schedule date,
                // both formatted by Trip.convertDateStringToDateTimeFormat.
                if (items.getTripsRequestPickupDate() != null) {
                    shownDate = items.getTripsRequestPickupDate();
                } else {
                    shownDate = tripsSchedule;
                }

                String shownDateTime = Trip.convertDateStringToDateTimeFormat(shownDate);

                holder.tripsScheduleDate.setText(shownDateTime);
                holder.track.setText(items.getTripsTrackingNo());
                // The linked number is shown only when longer than five characters; tracking "A1",
                // linked "L12345" and route order "2" give "A1 (L12345-2)", while route order "0"
                // or null gives "A1 (L12345)".
                if(items.getTripsLinkedTrackingNo()!=null && items.getTripsLinkedTrackingNo().length()>5) {
                    holder.track.setText(items.getTripsTrackingNo()+" ("+items.getTripsLinkedTrackingNo()+")");
                    if(items.getTripsRouteOrder()!=null && !items.getTripsRouteOrder().equals("0")){
                        holder.track.setText(items.getTripsTrackingNo()+" ("+items.getTripsLinkedTrackingNo()+"-"+items.getTripsRouteOrder()+")");
                    }
                }
                String charge = items.getTripsCost();
                // The cost text must parse as a number; "12.5" is shown as "$ 12.50".
                double chargeValue = Double.parseDouble(charge);
                holder.tripsCharge.setText("$ "+String.format("%.2f", chargeValue));
                // The status text is parsed as an integer and turned into its label by
                // Trip.getCodeText.
                holder.tripStatus.setText(Trip.getCodeText(Integer.parseInt(items.getTripsStatus())));
                holder.tripDistance.setText(items.getTripsInitialDistance() + " km / " + items.getTripsMileage() + " km");
                // A non-empty title wins; otherwise the pickup type text is followed by the item
                // type in parentheses.
                if (items.getTripsTitle() != null && items.getTripsTitle() != "" && ! items.getTripsTitle().isEmpty()) {
                    holder.tripsRequestPickup.setText(items.getTripsTitle());
                } else {
                    holder.tripsRequestPickup.setText(Trip.getTextTripsRequestPickup(items.getTripsRequestPickup())+" ("+Trip.getTextItemType(items.getTripsItemType())+") ");
                }
                // A return trip takes its color before any pickup-type color is checked.
                if (items.getTripsReturn().equals("1")) {
                    holder.tripsRequestPickup.setTextColor(Color.rgb(138,43,226)); //Purple
                } else if (items.getTripsRequestPickup().equals("SD")) {
                    holder.tripsRequestPickup.setTextColor(Color.rgb(0,0,255)); //Blue
                } else if (items.getTripsRequestPickup().equals("NDD")) {
                    holder.tripsRequestPickup.setTextColor(Color.rgb(0,128,0)); // Green
                } else if (items.getTripsRequestPickup().equals("EX")) {
                    holder.tripsRequestPickup.setTextColor(Color.rgb(255,140,0)); //Orange
                } else if (items.getTripsRequestPickup().equals("ODD")) {
                    holder.tripsRequestPickup.setTextColor(Color.rgb(255,0,0)); //Red
                } else if (items.getTripsRequestPickup().equals("MOV")) {
                    holder.tripsRequestPickup.setTextColor(Color.rgb(128,0,0)); //Maroon
                }
                if (items.getTripsVolWeight() != null) {
                    // Shown to one decimal, so "3.456" becomes "3.5 kg"; when the value is null
                    // the text is not changed.
                    double weightDouble = Double.parseDouble(items.getTripsVolWeight());
                    holder.tripsVolWeight.setText(String.format("%.1f", weightDouble) + " kg");
                }
                holder.pickUp.setText(items.getTripsPickUpSortCodeCity());
                holder.dropOff.setText(items.getTripsDropOffSortCodeCity());
                if(items.getTripsPickupTime()!=null) {
                    holder.tripsPickupTime.setText(Trip.getTextTripsPickupTime(items.getTripsPickupTime()));
                }
                if(items.getTripsDeliverTime()!=null) {
                    holder.tripsDeliverTime.setText(Trip.getTextTripsDeliverTime(items.getTripsDeliverTime()));
                }
                holder.tripDistance.setTag(groupPosition);
                holder.tripStatus.setTag(groupPosition);
                holder.track.setTag(groupPosition);
                holder.tripsRequestPickup.setTag(groupPosition);
                holder.callIcon.setTag(groupPosition);
                holder.trackIcon.setTag(groupPosition);
                holder.reportIcon.setTag(groupPosition);
                // The action button's label comes from the trip's status; its click handler below
                // decides the next status by matching this label.
                String actionText = Trip.getTextToDisplayFromCodeStatusForAdapter(Integer.parseInt(items.getTripsStatus()));
                holder.actionBtn.setText(actionText);

                // A focusable view inside a list row stops the row itself from taking clicks, so
                // the button is made non-focusable.
                holder.actionBtn.setFocusable(false);
                holder.actionBtn.setTag(groupPosition);

                holder.callIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Toast.makeText(getActivity(),view.getContentDescription(), Toast.LENGTH_SHORT).show();
                        tripID = items.getId();
                        String phone = "";
                        // Status below 500 calls the sender and 500 or above calls the receiver;
                        // for example 400 dials the sender's number.
                        int status = Integer.parseInt(items.getTripsStatus());
                        if (status < 500) {
                            phone = items.getTripsSenderContactNo();
                        } else if (status >= 500 ) {
                            phone = items.getTripsReceiverContactNo();
                        }
                        try {
                            // ACTION_CALL needs the call permission; without it startActivity
                            // throws SecurityException, which is caught and printed.
                            Intent callIntent = new Intent(Intent.ACTION_CALL);
                            callIntent.setData(Uri.parse("tel:" + phone));
                            getContext().startActivity(callIntent);
                        } catch (SecurityException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                holder.trackIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Toast.makeText(getActivity(),view.getContentDescription(), Toast.LENGTH_SHORT).show();
                        tripID = items.getId();
                        int status = Integer.parseInt(items.getTripsStatus());
                        String location= "";

                        // Below status 500 the map goes to the pickup address, otherwise to the
                        // drop-off address; the parts are joined with single spaces and passed as
                        // daddr.
                        if (status < 500){
                            location = items.getTripsPickUpAddr1() + " " + items.getTripsPickUpAddr2() + " " + items.getTripsPickUpAddr3() + " " + items.getTripsPickUpCity() + " " + items.getTripsPickUpPostcode() + " " +items.getTripsPickUpProvince();
                        } else {
                            location = items.getTripsDropOffAddr1() + " " + items.getTripsDropOffAddr2() + " " + items.getTripsDropOffAddr3() + " " + items.getTripsDropOffCity() + " " + items.getTripsDropOffPostcode() + " " + items.getTripsDropOffProvince() ;
                        }
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                                Uri.parse("http://maps.google.com/maps?&daddr="+ location));
                        startActivity(intent);
                    }
                });
                holder.reportIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Toast.makeText(getActivity(), view.getContentDescription(), Toast.LENGTH_SHORT).show();
                        tripID = items.getId();
                        // A new popup is built on every tap and kept in reportDialog so
                        // AddRemarkAsyncTask can close it after sending.
                        reportDialog = new Dialog(getContext());
                        reportDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        reportDialog.setContentView(R.layout.trip_report_popup);
                        Spinner spin = (Spinner) reportDialog.findViewById(R.id.categorySpinner);
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
                                android.R.layout.simple_spinner_dropdown_item)
                        {
                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                View v = super.getView(position, convertView, parent);
                                if (position == getCount()) {
                                    ((TextView)v.findViewById(android.R.id.text1)).setText("");
                                    ((TextView)v.findViewById(android.R.id.text1)).setHint(getItem(getCount()));
                                }
                                return v;
                            }
                            @Override
                            public int getCount() {
                                return super.getCount();
                            }
                        };
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        // The selected text of these categories is sent as the report text,
                        // wrapped in parentheses by AddRemarkAsyncTask.
                        adapter.add("Invalid Size");
                        adapter.add("Sender does not pick up call");
                        adapter.add("Sender not available at the location");
                        adapter.add("Receiver does not pick up call");
                        adapter.add("Receiver not available at the location");
                        adapter.add("Receiver request to deliver later");
                        adapter.add("Cancelled by sender");
                        adapter.add("Receiver reject the item");
                        adapter.add("Receiver refused to pay");
                        adapter.add("Unable to get into the location");
                        adapter.add("Unable to find address");
                        adapter.add("Invalid address");
                        adapter.add("Delivery Failed");
                        adapter.add("Returned");
                        adapter.add("Others");
                        spin.setAdapter(adapter);
                        spin.setSelection(adapter.getCount());
                        // After these calls the first category is selected.
                        spin.setSelection(0);
                        final EditText length = (EditText) reportDialog.findViewById(R.id.length);
                        final EditText width = (EditText) reportDialog.findViewById(R.id.width);
                        final EditText height = (EditText) reportDialog.findViewById(R.id.height);
                        final TextView weight = (TextView) reportDialog.findViewById(R.id.kg);
                        final TextView charge = (TextView) reportDialog.findViewById(R.id.charge);
                        // Tapping the weight field previews volumetric weight and size; it only
                        // works when all three sizes are filled and none is "0", so length "10",
                        // width "" and height "5" change nothing.
                        weight.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                reportLength = length.getText().toString();
                                reportWidth = width.getText().toString();
                                reportHeight = height.getText().toString();
                                if(!reportLength.equals("") && reportLength != null && !reportLength.equals("0") && !reportWidth.equals("") && reportWidth != null && !reportWidth.equals("0") && !reportHeight.equals("") && reportHeight != null && !reportHeight.equals("0")){
                                    reportWeight = ""+ Trip.calculateVolWeight(Double.parseDouble(reportLength),Double.parseDouble(reportWidth),Double.parseDouble(reportHeight));
                                    // The weight is shown with two decimals and the size text goes
                                    // into the charge field.
                                    weight.setText(String.format("%.2f",Double.parseDouble(reportWeight))+" kg");
                                    reportSize = Trip.calculatePackageWeightSize(Double.parseDouble(reportLength),Double.parseDouble(reportWidth),Double.parseDouble(reportHeight));
                                    charge.setText(reportSize);
                                }
                            }
                        });
                        // Camera is the positive button and Gallery the negative one; both results
                        // come back through this fragment's onActivityResult.
                        TextView photo = (TextView) reportDialog.findViewById(R.id.photo);
                        photo.setOnClickListener(new View.OnClickListener(){
                            public void onClick(View v) {
                                AlertDialog.Builder builder;
                                builder = new AlertDialog.Builder(getContext());
                                builder.setMessage("Choose to take photo from camera or gallery");
                                builder.setPositiveButton("Camera", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                                        try {
                                            // The fragment's own startActivityForResult is used,
                                            // so the result is delivered to this fragment rather
                                            // than only to its activity.
                                            startActivityForResult(cameraIntent, REQUEST_CAMERA_CODE);
                                        } catch (ActivityNotFoundException anfe) {
                                            //display an error message
                                            Toast.makeText(getContext(), "Whoops - your device doesn't support capturing images!", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }).setNegativeButton("Gallery", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                        try {
                                            startActivityForResult(photoPickerIntent, REQUEST_GALLERY_CODE);
                                        } catch (ActivityNotFoundException anfe) {
                                            //display an error message
                                            Toast.makeText(getContext(), "Whoops - your device doesn't support Gallery", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                                builder.setCancelable(true);
                                AlertDialog alert = builder.create();
                                alert.show();

                            }
                        });
                        TextView submitReport = (TextView) reportDialog.findViewById(R.id.submit);
                        submitReport.setOnClickListener(new View.OnClickListener(){
                            public void onClick(View v) {
                                // All six report fields are set below before the task runs, so
                                // values from an earlier popup never carry over.
                                reportCategory = spin.getSelectedItem().toString();
                                reportLength = length.getText().toString();
                                reportWidth = width.getText().toString();
                                reportHeight = height.getText().toString();
                                // Same check as the weight preview; the weight and size are
                                // computed again here, so they are sent even if the weight field
                                // was never tapped.
                                if(!reportLength.equals("") && reportLength != null && !reportLength.equals("0") && !reportWidth.equals("") && reportWidth != null && !reportWidth.equals("0") && !reportHeight.equals("") && reportHeight != null && !reportHeight.equals("0")){
                                    reportWeight = ""+ Trip.calculateVolWeight(Double.parseDouble(reportLength),Double.parseDouble(reportWidth),Double.parseDouble(reportHeight));
                                    weight.setText(String.format("%.2f",Double.parseDouble(reportWeight))+" kg");
                                    reportSize = Trip.calculatePackageWeightSize(Double.parseDouble(reportLength),Double.parseDouble(reportWidth),Double.parseDouble(reportHeight));
                                    charge.setText(reportSize);
                                }else {
                                    // Without valid dimensions the remark is still sent, with
                                    // empty length, width, height, weight and size.
                                    reportLength = "";
                                    reportWidth =  "";
                                    reportHeight = "";
                                    reportWeight = "";
                                    reportSize = "";
                                    weight.setText("");
                                    charge.setText("");
                                }
                                // The trip id is passed to the task; the other values travel
                                // through the report fields.
                                new AddRemarkAsyncTask().execute(items.getId());
                            }
                        });
                        TextView cancelReport = (TextView) reportDialog.findViewById(R.id.cancel);
                        cancelReport.setOnClickListener(new View.OnClickListener(){
                            public void onClick(View v) {
                                // Closes the popup without sending anything.
                                reportDialog.dismiss();
                            }
                        });
                        reportDialog.show();
                    }

                });
                // Maps the button's current label to the next status: labels for 100, 200, 400,
                // 450, 550, 600 and 625 lead to 200, 400, 450, 500, 600, 625 and 700; any other
                // label gives "0" and only a toast.
                holder.actionBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        tripID = items.getId();
                        // Final copy so the dialog listeners below can use the trip.
                        final Trip tripRec = items;

                        // The match is on label text, so if two statuses shared a label the first
                        // matching branch would win.
                        String assignment = ((TextView) view).getText().toString();
                        Toast.makeText(getActivity(), assignment, Toast.LENGTH_SHORT).show();
                        final String action;
                        if(assignment.equals(Trip.getTextToDisplayFromCodeStatusForAdapter(100))){
                            action = Trip.getTextToDisplayFromCodeStatusForAdapter(100);
                            statusCode = "200";
                        } else if(assignment.equals(Trip.getTextToDisplayFromCodeStatusForAdapter(200))){
                            action = Trip.getTextToDisplayFromCodeStatusForAdapter(200);
                            statusCode = "400";
                        } else if(assignment.equals(Trip.getTextToDisplayFromCodeStatusForAdapter(400))){
                            action = Trip.getTextToDisplayFromCodeStatusForAdapter(400);
                            statusCode = "450";
                        } else if(assignment.equals(Trip.getTextToDisplayFromCodeStatusForAdapter(450))){
                            action = Trip.getTextToDisplayFromCodeStatusForAdapter(450);
                            statusCode = "500";
                        }else if(assignment.equals(Trip.getTextToDisplayFromCodeStatusForAdapter(550))){
                            action = Trip.getTextToDisplayFromCodeStatusForAdapter(550);
                            statusCode = "600";
                        }else if(assignment.equals(Trip.getTextToDisplayFromCodeStatusForAdapter(600))){
                            action = Trip.getTextToDisplayFromCodeStatusForAdapter(600);
                            statusCode = "625";
                        }else if(assignment.equals(Trip.getTextToDisplayFromCodeStatusForAdapter(625))){
                            action = Trip.getTextToDisplayFromCodeStatusForAdapter(625);
                            statusCode = "700";
                        }else {
                            action = "Invalid action";
                            statusCode = "0";
                        }
                        // Status 700 splits by pickup type: MAIL trips send the update at once
                        // with placeholder receiver details, every other type goes to the
                        // signature screen instead.
                        if (statusCode.equals("700")) {
                            if (tripRec.getTripsRequestPickup().equals("MAIL")){
                                mdeliveryCode = "";
                                mdeliveryIC = "MAIL - N/A";
                                mdeliveryName = "MAIL - N/A";
                                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                builder.setMessage("Are you sure want to "+action.toUpperCase()+" for task " + tripRec.getTripsTrackingNo() + " ?").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        new UpdateTripStatusAsyncTask(tripRec).execute();
                                    }
                                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                                builder.setCancelable(false);
                                AlertDialog alert = builder.create();
                                alert.show();
                            }else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                builder.setMessage("Are you sure want to " + action.toUpperCase() + " for task " + tripRec.getTripsTrackingNo() + " ?").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The signature screen gets the trip id and tracking
                                        // number; nothing is sent from here, and the list reloads
                                        // in onResume when the fragment comes back.
                                        tripID = tripRec.getId();
                                        Intent i = new Intent (getContext(), SignaturePadActivity.class);
                                        i.putExtra("ID", tripRec.getId());
                                        i.putExtra("trackingNo", tripRec.getTripsTrackingNo());
                                        getContext().startActivity(i);
                                    }
                                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                                builder.setCancelable(false);
                                AlertDialog alert = builder.create();
                                alert.show();
                            }
                        } else if(!statusCode.equals("0")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                            builder.setMessage("Are you sure want to "+ action.toUpperCase() +" for task " + tripRec.getTripsTrackingNo() + " ?").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    new UpdateTripStatusAsyncTask(tripRec).execute();
                                }
                            }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            builder.setCancelable(false);
                            AlertDialog alert = builder.create();
                            alert.show();
                        } else {
                            Toast.makeText(getActivity(), "Invalid action.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
            return returnView;
        }

        /**
         * Binds the trip's sender, receiver, description, flags and payment details into a child
         * row, reusing the cached holder of a recycled row.
         */
        @Override
        public View getRealChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildHolder holder;
            View returnView;
            if (convertView == null) {
                holder = new ChildHolder();
                convertView = inflater.inflate(R.layout.group_child_item_my_tasks, parent, false);
                holder.tripsFromName = (TextView) convertView.findViewById(R.id.sendName);
                holder.tripsFromText = (TextView) convertView.findViewById(R.id.pickupAddress);
                holder.tripsPickupTime = (TextView) convertView.findViewById(R.id.pickupTime);

                holder.tripsToName = (TextView) convertView.findViewById(R.id.receiverName);
                holder.tripsDeliverTime = (TextView) convertView.findViewById(R.id.deliverTime);
                holder.tripsToText = (TextView) convertView.findViewById(R.id.deliverAddress);

                holder.description = (TextView) convertView.findViewById(R.id.description);
                holder.tripsReturn = (CheckBox) convertView.findViewById(R.id.tripsReturn);
                holder.tripsIsCod = (CheckBox) convertView.findViewById(R.id.tripsIsCod);
                holder.tripsCodAmount = (TextView) convertView.findViewById(R.id.tripsCodAmount);
                holder.tripsPaymentMethodLabel = (TextView) convertView.findViewById(R.id.tripsPaymentMethodLabel);
                holder.tripsPaymentMethodValue = (TextView) convertView.findViewById(R.id.tripsPaymentMethodValue);
                holder.tripsNote = (TextView) convertView.findViewById(R.id.tripNote);

                returnView = convertView;
                returnView.setTag(holder);
            }
            else {
                holder = (ChildHolder) convertView.getTag();
                returnView = convertView;
            }
            // Only the group index is checked before the child is looked up.
            if (items.size() > groupPosition) {
                // As in getGroupView, "items" here is one Trip and hides the adapter's list.
                final Trip items = getChild(groupPosition, childPosition);
                // Description color follows the same order as the group row: return flag first,
                // then pickup type, with black for any type not listed.
                if (items.getTripsReturn().equals("1")) {
                    holder.description.setTextColor(Color.parseColor("#8e44ad")); //Purple
                } else if (items.getTripsRequestPickup().equals("SD")) {
                    holder.description.setTextColor(Color.parseColor("#16a085")); //Turquoise
                } else if (items.getTripsRequestPickup().equals("NDD")) {
                    holder.description.setTextColor(Color.parseColor("#2980b9")); // Blue
                } else if (items.getTripsRequestPickup().equals("EX")) {
                    holder.description.setTextColor(Color.parseColor("#d35400")); //Brown
                } else if (items.getTripsRequestPickup().equals("ODD")) {
                    holder.description.setTextColor(Color.parseColor("#f39c12")); //Orange
                } else if (items.getTripsRequestPickup().equals("HIRE")) {
                    holder.description.setTextColor(Color.parseColor("#8e44ad")); //Purple
                } else if (items.getTripsRequestPickup().equals("TASK")) {
                    holder.description.setTextColor(Color.parseColor("#c0392b")); //Red
                } else if (items.getTripsRequestPickup().equals("REGISTERED-MAIL")) {
                    holder.description.setTextColor(Color.parseColor("#2c3e50")); //Blue-gray
                } else if (items.getTripsRequestPickup().equals("MAIL")) {
                    holder.description.setTextColor(Color.parseColor("#7f8c8d")); //Gray
                } else {
                    holder.description.setTextColor(Color.parseColor("#000000")); //Black
                }
                // An empty description is hidden with GONE so it takes no room in the row.
                if(items.getTripsDescription()!=null && items.getTripsDescription()!= ""&& ! items.getTripsDescription().isEmpty()){
                    holder.description.setText(items.getTripsDescription());
                    holder.description.setVisibility(View.VISIBLE);
                } else {
                    holder.description.setText("");
                    holder.description.setVisibility(View.GONE);
                }

                holder.tripsFromName.setText(items.getTripsSenderName());
                // String concatenation writes a null address part as the text "null".
                String fromAddress = items.getTripsPickUpAddr1() + " " + items.getTripsPickUpAddr2() + " " + items.getTripsPickUpAddr3() + " " + items.getTripsPickUpCity() + " " + items.getTripsPickUpPostcode() + " " + items.getTripsPickUpProvince();
                holder.tripsFromText.setText(fromAddress);
                if(items.getTripsPickupTime()!=null) {
                    holder.tripsPickupTime.setText(Trip.getTextTripsPickupTime(items.getTripsPickupTime()));
                }
                holder.tripsToName.setText(items.getTripsReceiverName());
                String toAddress = items.getTripsDropOffAddr1() + " " + items.getTripsDropOffAddr2() + " " + items.getTripsDropOffAddr3() + " " + items.getTripsDropOffCity() + " " + items.getTripsDropOffPostcode() + " " + items.getTripsDropOffProvince();
                holder.tripsToText.setText(toAddress);
                if(items.getTripsDeliverTime()!=null) {
                    holder.tripsDeliverTime.setText(Trip.getTextTripsDeliverTime(items.getTripsDeliverTime()));
                }

                // A null flag counts as 0; only "1" ticks the box, and any other number leaves it
                // unticked.
                int tripsReturn =  (items.getTripsReturn() != null) ? Integer.parseInt(items.getTripsReturn()) : 0;
                if (tripsReturn == 1) {
                    holder.tripsReturn.setChecked(true);
                } else {
                    holder.tripsReturn.setChecked(false);
                }
                int tripsIsCod =  (items.getTripsIsCod() != null) ? Integer.parseInt(items.getTripsIsCod()) : 0;
                if (tripsIsCod == 1) {
                    holder.tripsIsCod.setChecked(true);
                } else {
                    holder.tripsIsCod.setChecked(false);
                }
                // A null charge counts as 0.00, so no payment line is shown for it.
                double tripsCharge =  (items.getTripsCharge() != null) ? Double.parseDouble(items.getTripsCharge()) : 0.00;
                // The payment label and value are filled only for cash methods with a positive
                // charge, and are empty otherwise (also on a recycled row).
                holder.tripsPaymentMethodLabel.setText("");
                holder.tripsPaymentMethodValue.setText("");
                // Calling equals on the constant keeps a null payment method from throwing;
                // CASHDELIVER with charge "15" shows the method in the label and "RM 15.00" as the
                // value.
                if("CASHPICKUP".equals(items.getTripsPaymentMethod()) || "CASHDELIVER".equals(items.getTripsPaymentMethod())){
                    if (tripsCharge > 0) {
                        String calculateText = getResources().getString(R.string.paymentMethod);
                        holder.tripsPaymentMethodLabel.setText(calculateText+" ("+items.getTripsPaymentMethod()+")");
                        holder.tripsPaymentMethodValue.setText("RM " + String.format("%.2f", tripsCharge));
                    }
                }
                // A null COD amount is shown as "$ 0.00".
                double tripsCodAmount =  (items.getTripsCodAmount() != null) ? Double.parseDouble(items.getTripsCodAmount()) : 0.00;
                holder.tripsCodAmount.setText("$ " + String.format("%.2f", tripsCodAmount));
                holder.tripsNote.setText(items.getTripsNote());
                holder.description.setTag(childPosition);
            }
            return returnView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Child and group ids are simply their positions.
            return childPosition;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }
    }

    /**
     * Views of a group row, found once when the row is inflated and stored as its tag.
     */
    private static class GroupHolder {
        public TextView track;
        public TextView tripStatus;
        public TextView tripDistance;
        public TextView tripsCharge;
        public TextView tripsVolWeight;
        public TextView tripsScheduleDate;
        public TextView tripsRequestPickup;
        public TextView title;

        public TextView tripsPickupTime;
        public TextView tripsDeliverTime;
        public TextView dropOff;
        public TextView pickUp;
        public TextView description;

        public TextView callIcon;
        public TextView detailIcon;
        public TextView reportIcon;
        public TextView trackIcon;
        public TextView actionBtn;

        public TextView tripsFromText;
        public TextView tripsFromName;
        public TextView tripsToText;
        public TextView tripsToName;
        public CheckBox tripsReturn;
        public CheckBox tripsIsCod;
        public TextView tripsCodAmount;
        public TextView tripsNote;
    }

    /**
     * Views of a child row, found once when the row is inflated and stored as its tag.
     */
    private static class ChildHolder {
        public TextView callIcon;
        public TextView description;
        public TextView detailIcon;
        public TextView reportIcon;
        public TextView trackIcon;
        public TextView actionBtn;
        public TextView track;
        public TextView tripStatus;
        public TextView tripDistance;
        public TextView tripsCharge;
        public TextView tripsVolWeight;
        public TextView tripsScheduleDate;
        public TextView tripsRequestPickup;
        public TextView title;
        public TextView tripsPickupTime;
        public TextView tripsDeliverTime;
        public TextView dropOff;
        public TextView pickUp;

        public TextView tripsFromText;
        public TextView tripsFromName;
        public TextView tripsToText;
        public TextView tripsToName;
        public CheckBox tripsReturn;
        public CheckBox tripsIsCod;
        public TextView tripsCodAmount;
        public TextView tripsNote;
        public TextView tripsPaymentMethodLabel;
        public TextView tripsPaymentMethodValue;
    }

    /**
     * Shows the "result" column of a SuggestionsCursor in a one-line list item; it starts with no
     * cursor and gets a new one for each filter constraint.
     */
    public static class SearchSuggestionsAdapter extends SimpleCursorAdapter {

        /**
         * CursorAdapter needs an "_id" column, so the cursor reports one next to "result".
         */
        private static final String[] mFields = {"_id", "result"};
        private static final String[] mVisible = {"result"};
        private static final int[] mViewIds = {android.R.id.text1};

        public SearchSuggestionsAdapter(Context context) {
            super(context, android.R.layout.simple_list_item_1, null, mVisible, mViewIds, 0);
        }

        @Override
        public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
            // Called by the adapter's filter for each change of the typed text; every call builds
            // a fresh cursor over the fixed list.
            return new SuggestionsCursor(constraint);
        }

        /**
         * In-memory cursor over the filtered suggestions: column 0 is the row position, column 1
         * the suggestion text.
         */
        private static class SuggestionsCursor extends AbstractCursor {

            private ArrayList<String> mResults;

            public SuggestionsCursor(CharSequence constraint) {

                final int length = SUGGESTIONS.length;
                mResults = new ArrayList<String>(length);
                for (int i = 0; i < length; i++) {
                    mResults.add(SUGGESTIONS[i]);
                }

                // An empty constraint keeps all nine entries; otherwise matching is a
                // case-insensitive prefix test, so "th" keeps THIS WEEK, THIS MONTH and THIS YEAR.
                if (!TextUtils.isEmpty(constraint)) {
                    // Locale.ROOT keeps lower-casing the same on every device language.
                    String key = constraint.toString().toLowerCase(Locale.ROOT);
                    Iterator<String> iterator = mResults.iterator();
                    while (iterator.hasNext()) {
                        String value = iterator.next().toLowerCase(Locale.ROOT);
                        if (!value.startsWith(key)) {
                            iterator.remove();
                        }
                    }
                }
            }

            @Override
            public int getCount() {
                return mResults.size();
            }

            @Override
            public String[] getColumnNames() {
                return mFields;
            }

            @Override
            public long getLong(int column) {
                if (column == 0) {
                    // mPos is AbstractCursor's current row, so the "_id" of each row is its index.
                    return mPos;
                }
                throw new UnsupportedOperationException("unimplemented");
            }

            @Override
            public String getString(int column) {
                if (column == 1) {
                    // Returns the suggestion at the cursor's current row.
                    return mResults.get(mPos);
                }
                throw new UnsupportedOperationException("unimplemented");
            }

            @Override
            public short getShort(int column) {
                throw new UnsupportedOperationException("unimplemented");
            }

            @Override
            public int getInt(int column) {
                throw new UnsupportedOperationException("unimplemented");
            }

            @Override
            public float getFloat(int column) {
                throw new UnsupportedOperationException("unimplemented");
            }

            @Override
            public double getDouble(int column) {
                throw new UnsupportedOperationException("unimplemented");
            }

            @Override
            public boolean isNull(int column) {
                // No column of this cursor ever holds null.
                return false;
            }
        }
    }
    /**for taking pictures**/
    private static final int REQUEST_GALLERY_CODE = 1888;
    /**
     * The two request codes only have to differ so onActivityResult can tell camera results from
     * gallery ones.
     */
    private static final int REQUEST_CAMERA_CODE = 1999;
    /**
     * Last photo picked or captured for a report, together with its Uri in picUri.
     */
    protected Bitmap updateBitmap;
    private Uri picUri;
}
