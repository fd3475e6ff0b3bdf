/*
 * Loads the dispatcher's open tasks from a web service and shows them as trips in an animated
 * expandable list, with a search box, pull-to-refresh and a per-task accept action. Loads start
 * from onResume, a swipe, a submitted search, a timer tick and the dismissal of a successful
 * accept. Each load runs RequestItemsServiceTask, which reads the stored "_id" and
 * "despSessionID", requests the pending-job URL with searchText as q, and replaces the list
 * adapter with the parsed Trip rows. Confirming ACCEPT on a row stores that trip's id in tripID
 * and runs AcceptTaskAsyncTask, which PUTs it and shows the server's message. The fields
 * searchText, tripID, errorMessage and checkList are shared between the UI thread and the
 * background tasks.
 */
package com.quanorio.hero.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.AbstractCursor;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.BaseColumns;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListView;
import android.widget.SearchView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.quanorio.hero.R;
import com.quanorio.hero.ViewPendingJobActivity;
import com.quanorio.hero.exception.HttpStatus;
import com.quanorio.hero.exception.HttpStatusCodeException;
import com.quanorio.hero.model.Trip;
import com.quanorio.hero.util.AccessServiceUtil;
import com.quanorio.hero.util.WebServiceUtil;
import com.quanorio.hero.view.AnimatedExpandableListView;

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
 * Registers as OnRefreshListener, but the swipe layout in onCreateView is given its own anonymous
 * listener; both paths start the same load.
 */
public class OpenTasksListFragment extends Fragment implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener{

    /**
     * Empty list handed to the first adapter so the list can render before any data arrives. Later
     * loads install a new adapter with their own list and leave this one untouched.
     */
    private List<Trip> mList;
    /**
     * Replaced by a fresh instance after every successful load.
     */
    private ExpandableAdapter adapter;
    public static int CONNECTION_TIMEOUT = 60;
    public static int DATARETRIEVAL_TIMEOUT = 30;
    /**
     * Name of the private SharedPreferences file holding the dispatcher "_id" and the
     * "despSessionID" session value, which both tasks read.
     */
    public static final String PREFS_DETAILS = "MatDespatch.Hero.Details";
    private AnimatedExpandableListView listView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private SearchSuggestionsAdapter searchAdapter;
    private SearchView searchView;
    /**
     * Bound to the looper of the thread that builds the fragment. The timer task posts through it
     * so that AsyncTask.execute is called from that thread and not from the Timer's own thread.
     */
    private final Handler handler = new Handler();
    /**
     * Each load's onPreExecute overwrites this reference, and that load's onPostExecute dismisses
     * whichever dialog is current at the time.
     */
    private ProgressDialog mProgressDialog;
    private JSONArray aitems;
    /**
     * Whole JSON response of the latest load, written on the background thread.
     */
    private JSONObject serviceResults;
    /**
     * Null until startTimer runs, and reset to null by stoptimertask so that a later start builds
     * a new Timer.
     */
    private Timer timer; //our timer to schedule tasks. This will be instantiated in startTimer()
    //this will be our task (extending TimerTask)
    private TimerTask timerTask;
    /**
     * Text of the latest failed load, shown by onPostExecute when the result is null. The generic
     * Exception branch leaves it as it was, and nothing in the load task clears it.
     */
    private String errorMessage = null;
    private String id  = null;
    /**
     * Starts as "" and follows every keystroke, so any load, including a swipe or a timer tick,
     * uses whatever text is typed even if it was never submitted.
     */
    private String searchText = null;
    /**
     * Written by the ACCEPT confirmation just before AcceptTaskAsyncTask starts, and read by that
     * task's doInBackground.
     */
    private String tripID;
    /**
     * Raw text of the response's "data" array. An empty array reads as "[]", which onPostExecute
     * checks for to show the no-tasks message.
     */
    private String checkList;

    public OpenTasksListFragment() {
    }

    /**
     * Fixed keywords offered as search suggestions. SuggestionsCursor filters them by prefix, and
     * a chosen entry is submitted as the q parameter.
     */
    private static final String[] SUGGESTIONS = new String[] {
            "ALL", "HOME", "SUGGEST", "NEAR", "NEAR20", "NEAR30", "NEAR40", "CAR",
    };

    /**
     * Takes no arguments, so no arguments Bundle is set.
     */
    public static OpenTasksListFragment newInstance() {
        OpenTasksListFragment fragment = new OpenTasksListFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Wires the list, the swipe layout and the search view. The first load is not started here but
     * in onResume, which follows view creation.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_expandable_list_view, container, false);
        mList = new ArrayList<>();
        adapter = new ExpandableAdapter(getContext());
        adapter.setData(mList);
        listView = (AnimatedExpandableListView) rootView.findViewById(R.id.fragment_expandable_list_view);
        listView.setAdapter(adapter);

        // In order to show animations, we need to use a custom click handler
        // for our ExpandableListView.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            // Returning true marks the click as handled, so ExpandableListView skips its own
            // instant expand and only the animated version runs.
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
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

        // Screen width in pixels, used as the right edge of the group indicator.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;

        // Set the indicator's bounds.
        // Convert dp to pixels to support any phone density.
        int indicatorWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                50, getResources().getDisplayMetrics());
        // The indicator is 50 dp wide, converted with the display density. For example, at density
        // 2.0 and a width of 1080 px it spans 980 to 1080. Before API 18 only the absolute setter
        // exists; from API 18 on, the relative setter takes start and end edges.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            listView.setIndicatorBounds(width - indicatorWidth, width);
        } else {
            listView.setIndicatorBoundsRelative(width - indicatorWidth, width);
        }

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // The swipe spinner keeps turning until onPostExecute calls
                        // setRefreshing(false).
                        new RequestItemsServiceTask().execute();

                    }
                }
        );

        // Load up the search suggestions.
        searchText = "";
        // Created with no cursor. Its filter builds a SuggestionsCursor for the text typed so far.
        searchAdapter = new SearchSuggestionsAdapter(getActivity());

        // Set up the search view.
        searchView = (SearchView) rootView.findViewById(R.id.searchView);
        searchView.setSuggestionsAdapter(searchAdapter);
        searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {

            @Override
            public boolean onSuggestionSelect(int position) {
                SearchSuggestionsAdapter.SuggestionsCursor cursor = (SearchSuggestionsAdapter.SuggestionsCursor) searchAdapter.getItem(position);
                // Column 1 of the cursor is "result", the suggestion text. Setting the query with
                // submit true runs onQueryTextSubmit, which starts a load.
                String txt = cursor.getString(1);
                searchView.setQuery(txt, true);
                // Returning false leaves the SearchView's own selection handling in place.
                return false;
            }

            @Override
            public boolean onSuggestionClick(int position) {
                SearchSuggestionsAdapter.SuggestionsCursor cursor = (SearchSuggestionsAdapter.SuggestionsCursor) searchAdapter.getItem(position);
                String txt = cursor.getString(1);
                searchView.setQuery(txt, true);
                searchView.clearFocus();
                // Returning true tells the SearchView the click is handled, so only the query set
                // above is used.
                return true;
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Concatenation always yields a non-null String, so URLEncoder.encode in the load
                // never receives null.
                searchText = ""+query;
                new RequestItemsServiceTask().execute();


                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Only records the text; no request is sent until a submit, swipe, resume or timer
                // tick.
                searchText = ""+newText;

                return false;
            }
        });
        // Show suggestions by default.
        final int textViewID = getResources().getIdentifier("android:id/search_src_text", null, null);
        // Looks up the SearchView's inner text field through the framework id name and sets its
        // auto-complete threshold.
        final AutoCompleteTextView searchTextView = (AutoCompleteTextView) searchView.findViewById(textViewID);
        searchTextView.setThreshold(0);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to the fragment reloads the list, including the first display after
        // onCreateView.
        new RequestItemsServiceTask().execute();
    }

    /**
     * Builds a new Timer and a new TimerTask on each call; a TimerTask instance cannot be
     * scheduled a second time. With the 120000 ms delay and period, the first run comes after two
     * minutes and the next ones every two minutes.
     */
    public void startTimer() {
        //set a new Timer
        timer = new Timer();

        //initialize the TimerTask's job
        initializeTimerTask();

        //schedule the timer, after the first 120000ms the TimerTask will run every 120000ms
        timer.schedule(timerTask, 120000, 120000);
    }

    /**
     * The View argument is not read. Cancelling discards any pending runs, and the null check
     * makes repeated calls harmless.
     */
    public void stoptimertask(View v) {
        //stop the timer, if it's not already null
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void initializeTimerTask() {
        // run() executes on the Timer's background thread, hence the post to the handler before
        // starting a load.
        timerTask = new TimerTask() {
            public void run() {

                //use a handler to refresh the data on the main thread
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
        // Same load as the swipe listener set in onCreateView.
        new RequestItemsServiceTask().execute();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops periodic reloads while the fragment is not in the foreground.
        stoptimertask(getView());
    }

    /**
     * Reload entry point shared by the timer task and the accept result dialog.
     */
    public void updateData() {
        new RequestItemsServiceTask().execute();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }

    // service requester
    private class RequestItemsServiceTask extends AsyncTask<String, Void, List<Trip>> {

        /**
         * Shows a cancelable spinner on the UI thread before the request starts.
         */
        @Override
        protected void onPreExecute() {
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setMessage("Loading....");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setCancelable(true);
            mProgressDialog.show();
        }

        @Override
        protected List<Trip> doInBackground(String... strings) {

            List<Trip> responseList = new ArrayList<>();

            try {
                // Reads preferences through getActivity from the background thread.
                SharedPreferences details = getActivity().getSharedPreferences(
                        PREFS_DETAILS, Context.MODE_PRIVATE);
                // If no "_id" is stored, the replace call below receives null and throws
                // NullPointerException, which the NullPointerException branch reports as "No
                // Internet Connection".
                id = details.getString("_id",
                        null);
                // The request URL is the base URL plus the pending-job path, with
                // ":dispatchers_id" replaced by the stored "_id" and the current search text
                // URL-encoded as the "q" parameter.
                String webServiceUrl = getResources().getString(
                        R.string.url)
                        + getResources().getString(
                        R.string.apiPendingJob).replace(
                        ":dispatchers_id", id) + "?q=" + URLEncoder.encode(searchText, "UTF-8");
                // Making a request to url and getting response

                String identification = details.getString("_id",
                        null);

                // Session value sent with the request along with the dispatcher id.
                String sessionID = details.getString("despSessionID",
                        null);

                Log.i("identification", identification);

                // Any failure here or in the parsing below ends in one of the catch branches, and
                // the method then returns null.
                serviceResults = WebServiceUtil.requestWebService(webServiceUrl, identification, sessionID);

                // Reads the "data" array twice: once as an array for the rows, and once as text,
                // kept in checkList for the empty-result check.
                aitems = serviceResults.getJSONArray("data");
                checkList = serviceResults.getString("data");
                for (int i = 0;i < aitems.length(); i++ )
                {
                    Trip trip = Trip.convertObject(aitems.getJSONObject(i));
                    // Each trip is added to its own items list, so every group has the trip itself
                    // among its children, and getRealChildView shows its address and description
                    // from it.
                    trip.items.add(trip);
                    responseList.add(trip);
                    Log.i("" + i, "convertObject");
                }
                // A non-null list, possibly empty, marks success for onPostExecute.
                return responseList;
            } catch (HttpStatusCodeException e) {

                // check record, access error
                if (e.getStatusCode() == HttpStatus.NOT_FOUND) {
                    errorMessage = "Invalid record.";
                } else if (e.getStatusCode() == HttpStatus.FORBIDDEN) {
                    errorMessage = "Invalid access.";
                } else if (e.getStatusCode() == HttpStatus.SERVICE_UNAVAILABLE) {
                    errorMessage = "Service Temporarily Unavailable.";
                } else if (e.getStatusCode() == HttpStatus.UNAUTHORIZED) {
                    errorMessage = "Authorization Error";
                    // Only UNAUTHORIZED also logs the user out, and it does so from this
                    // background thread.
                    AccessServiceUtil.logOut(getActivity());
                } else {
                    errorMessage = "Unknown Error.";

                }
                e.printStackTrace();
            } catch (JSONException e) {

                errorMessage = "Data Error";
                e.printStackTrace();
            } catch (NullPointerException e) {

                errorMessage = "No Internet Connection";
                e.printStackTrace();
            } catch (Exception e) {

                e.printStackTrace();
            }
            // Reached by every failure path; null tells onPostExecute to show errorMessage instead
            // of replacing the list.
            return null;
        }

        @Override
        protected void onPostExecute(List<Trip> tripList)
        {
            // Both spinners are cleared first, so they stop whether the load succeeded or failed.
            mProgressDialog.dismiss();
            swipeRefreshLayout.setRefreshing(false);
            try {
                // Every failure in doInBackground returns null, so the error text it set is shown
                // instead of updating the list.
                if (tripList == null) {
                    Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
                } else {

                    // Chooses the toast from the raw text. For example, "[]" gives "No open
                    // tasks.", while three rows give "(3) open tasks".
                    if (checkList.equalsIgnoreCase("[]")){

                        Toast.makeText(getActivity(), "No open tasks.", Toast.LENGTH_LONG).show();
                    }else {

                        Toast.makeText(getActivity(), "("+tripList .size()+")"+" " +"open tasks", Toast.LENGTH_LONG).show();
                    }
                    super.onPostExecute(tripList);
                    // A fresh adapter is installed rather than updating the old one, so the list
                    // rebuilds from tripList and groups that were open show collapsed.
                    adapter = new ExpandableAdapter(getContext());
                    adapter.setData(tripList);
                    adapter.notifyDataSetChanged();
                    listView.setAdapter(adapter);
                    // In order to show animations, we need to use a custom click handler
                    // for our ExpandableListView.
                    listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

                        @Override
                        public boolean onGroupClick(ExpandableListView parent, View v,
                                                    int groupPosition, long id) {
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

                    // Set the indicator's bounds.
                    // Convert dp to pixels to support any phone density.
                    int indicatorWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            50, getResources().getDisplayMetrics());
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        listView.setIndicatorBounds(width - indicatorWidth, width);
                    } else {
                        listView.setIndicatorBoundsRelative(width - indicatorWidth, width);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Its own mProgressDialog and errorMessage shadow the fragment's fields, so an accept's dialog
     * and error text stay separate from those of list loads.
     */
    private class AcceptTaskAsyncTask extends AsyncTask<Void,Void,Void> {
        ProgressDialog mProgressDialog;
        String serviceRespond;
        String errorMessage;
        String message;
        String idDespatch;
        /**
         * Parsed PUT response. The local String data in doInBackground shadows it, which is why
         * the code writes this.data.
         */
        JSONObject data;
        @Override
        protected void onPreExecute() {

            // Not cancelable, so the user waits for the accept to finish.
            mProgressDialog = new ProgressDialog(getContext());
            mProgressDialog.setMessage("Loading....");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();



        }

        @Override
        protected Void doInBackground(Void... voids)
        {


            try
            {

                SharedPreferences _HeroDetails = getContext().getSharedPreferences(
                        PREFS_DETAILS, Context.MODE_PRIVATE);

                // If no "_id" is stored, the replace below throws NullPointerException, reported
                // as "Unknown Error.Try again.".
                idDespatch = _HeroDetails.getString("_id",
                        null);


                // Create a URL for the desired page
                String urlText = getContext().getResources().getString(R.string.url) + getContext().getResources().getString(R.string.
                        apiSetTripHero).replace(":dispatchers_id",
                        idDespatch);

                // The only parameter is tripID, read from the fragment field that the confirmation
                // dialog set just before this task started.
                Map<String, String> params = new HashMap<>();
                params.put("tripID", tripID);

                //convert parameters to string
                String data = WebServiceUtil.createQueryStringForParameters(params);

                // The PUT data is sent through WebServiceUtil with the dispatcher id and session.
                // Its response is the one parsed for the message.
                serviceRespond = WebServiceUtil.requestUrl(urlText, data,"PUT",idDespatch, _HeroDetails.getString("despSessionID",
                        null));

                // json service result
                this.data = new JSONObject(serviceRespond);
                // A response without "message" throws JSONException, which lands in the generic
                // branch and gives "Unknown Error.Try again.".
                message = this.data.getString("message");


                Log.i("msg", this.data.getString("message"));
                Log.i("url", urlText);

            } catch (HttpStatusCodeException e) {
                // Status codes other than these three get the unknown error text.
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
                errorMessage = "Invalid password.";

            } catch (NullPointerException e) {
                e.printStackTrace();
                errorMessage = "Unknown Error.Try again.";

            } catch (Exception e) {
                errorMessage = "Unknown Error.Try again.";
                e.printStackTrace();

            }

            // The outcome travels in the errorMessage and message fields instead of the return
            // value.
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            mProgressDialog.dismiss();
            // A set errorMessage means the accept failed; otherwise the server's message is shown.
            if (errorMessage != null)
            {
                new AlertDialog.Builder(getContext())
                        .setMessage(errorMessage)
                        .setPositiveButton("Dismiss", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // Clears this task's own field, not the fragment's.
                                errorMessage = null;
                            }
                        }).show();
            }
            else
            {

                new AlertDialog.Builder(getContext())
                        .setMessage(message)
                        .setPositiveButton("Dismiss", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                message = null;
                                // Re-fetches the list after the user acknowledges a successful
                                // accept.
                                updateData();

                            }
                        }).show();

            }


        }
    }

    /**
     * Each group is a Trip from the loaded list, and its children are that trip's items list.
     * Views are recycled through holders stored in each row's tag.
     */
    private class ExpandableAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {
        private LayoutInflater inflater;
        private List<Trip> items;

        public ExpandableAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        /**
         * Keeps a reference to the given list; the list is not copied.
         */
        public void setData(List<Trip> items) {
            this.items = items;
        }

        @Override
        public Trip getChild(int groupPosition, int childPosition) {
            return items.get(groupPosition).items.get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Ids are positions within the group or the list.
            return childPosition;
        }

        /**
         * Size of the trip's items list, which the load made include the trip itself.
         */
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

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }
        //group view
        @Override
        public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
            // Row views are inflated only when no recycled view is given. Their TextViews are
            // cached in a GroupHolder so that findViewById runs once per row view.
            GroupHolder holder;
            if (convertView == null) {
                holder = new GroupHolder();
                convertView = inflater.inflate(R.layout.group_item_open_tasks, parent, false);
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
                holder.actionBtn = (TextView) convertView.findViewById(R.id.actionBtn);
                convertView.setTag(holder);
            } else {
                holder = (GroupHolder) convertView.getTag();
            }
            // For a position past the end of the list, the view is returned with whatever content
            // it already had.
            if (items.size() > groupPosition) {
                final Trip tripRec = getGroup(groupPosition);

                int status = Integer.parseInt(tripRec.getTripsStatus());
                final String tripsRequestPickupDate;

                String tripsScheduleDate = tripRec.getTripsScheduleDate();

                // Falls back to the schedule date when the trip has no requested pickup date.
                if (tripRec.getTripsRequestPickupDate() != null) {
                    tripsRequestPickupDate = tripRec.getTripsRequestPickupDate();
                } else {
                    tripsRequestPickupDate = tripsScheduleDate;
                }

                String myDate = Trip.convertDateStringToDateTimeFormat(tripsRequestPickupDate);

                holder.tripsScheduleDate.setText(myDate);
                holder.track.setText(tripRec.getTripsTrackingNo());
                if (tripRec.getTripsLinkedTrackingNo() != null) {
                    // The linked number is appended only when it is longer than five characters,
                    // giving text such as "A1 (B123456)".
                    if (tripRec.getTripsLinkedTrackingNo().length() > 5) {
                        holder.track.setText(tripRec.getTripsTrackingNo() + " (" + tripRec.getTripsLinkedTrackingNo() +")");
                    }
                }
                double cost = Double.parseDouble(tripRec.getTripsCost());

                // Two decimals in the device's default locale. For example, "12.5" shows as "$
                // 12.50".
                holder.tripsCharge.setText("$ " + String.format("%.2f",cost));
                holder.tripStatus.setText(Trip.getCodeText(Integer.parseInt(tripRec.getTripsStatus())));
                holder.tripDistance.setText(tripRec.getTripsInitialDistance() + " km / " + tripRec.getTripsMileage() + " km");
                //request type/title
                if (tripRec.getTripsTitle() != null && tripRec.getTripsTitle() != "") {

                    if (tripRec.getTripsTitle().isEmpty()){

                        holder.tripsRequestPickup.setText(Trip.getTextTripsRequestPickup(tripRec.getTripsRequestPickup()) + " ("+Trip.getTextItemType(tripRec.getTripsItemType())+") ");
                    }else{

                        holder.tripsRequestPickup.setText(tripRec.getTripsTitle());
                    }
                } else {

                    holder.tripsRequestPickup.setText(Trip.getTextTripsRequestPickup(tripRec.getTripsRequestPickup()) + " ("+Trip.getTextItemType(tripRec.getTripsItemType())+") ");
                }

                // Return trips take purple whatever their request type. Other rows are colored by
                // request-type code, and codes not listed leave the text color unchanged.
                if (tripRec.getTripsReturn().equals("1")) {
                    holder.tripsRequestPickup.setTextColor(Color.rgb(138, 43, 226));
                } else if (tripRec.getTripsRequestPickup().equals("SD")) {
                    holder.tripsRequestPickup.setTextColor(Color.rgb(0, 0, 255));
                } else if (tripRec.getTripsRequestPickup().equals("NDD")) {
                    holder.tripsRequestPickup.setTextColor(Color.rgb(0, 128, 0));
                } else if (tripRec.getTripsRequestPickup().equals("EX")) {
                    holder.tripsRequestPickup.setTextColor(Color.rgb(255, 140, 0));
                } else if (tripRec.getTripsRequestPickup().equals("ODD")) {
                    holder.tripsRequestPickup.setTextColor(Color.rgb(255, 0, 0));
                } else if (tripRec.getTripsRequestPickup().equals("MOV")) {
                    holder.tripsRequestPickup.setTextColor(Color.rgb(128, 0, 0));
                }

                // One decimal. For example, "4" shows as "4.0 kg". When the weight is null, the
                // view keeps its previous text, as do the pickup and deliver time views below.
                if (tripRec.getTripsVolWeight()!= null) {
                    double volWeight = Double.parseDouble(tripRec.getTripsVolWeight());
                    holder.tripsVolWeight.setText(String.format("%.1f",volWeight) + " kg");
                }



                holder.pickUp.setText(tripRec.getTripsPickUpSortCodeCity());
                holder.dropOff.setText(tripRec.getTripsDropOffSortCodeCity());
                //pickup and deliver

                if (tripRec.getTripsPickupTime() != null) {
                    holder.tripsPickupTime.setText(Trip.getTextTripsPickupTime(tripRec.getTripsPickupTime()));
                }

                if (tripRec.getTripsDeliverTime() != null) {
                    holder.tripsDeliverTime.setText(Trip.getTextTripsDeliverTime(tripRec.getTripsDeliverTime()));
                }

                holder.tripDistance.setTag(groupPosition);
                holder.tripStatus.setTag(groupPosition);
                holder.track.setTag(groupPosition);
                holder.tripsRequestPickup.setTag(groupPosition);



                holder.actionBtn.setText("ACCEPT");
                // A focusable child would take clicks away from the row, which would stop group
                // clicks from expanding it.
                holder.actionBtn.setFocusable(false);
                holder.actionBtn.setTag(groupPosition);

                // Tapping the tracking number opens ViewPendingJobActivity with the trip id as the
                // "ID" extra.
                holder.track.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getContext(), ViewPendingJobActivity.class);
                        intent.putExtra("ID", tripRec.getId());
                        getContext().startActivity(intent);
                    }
                });
                //ask for confirmation before accepting the task
                holder.actionBtn.setOnClickListener(
                        new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                // The confirmation cannot be dismissed by tapping outside it.
                                // "Yes" starts the accept, and "No" does nothing further.
                                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                builder.setMessage("Are you sure want to ACCEPT task "+tripRec.getTripsTrackingNo()+" ?");
                                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {

                                        Toast.makeText(getActivity(), tripRec.getTripsTrackingNo(), Toast.LENGTH_SHORT).show();
                                        // Must be set before execute, because AcceptTaskAsyncTask
                                        // reads tripID in doInBackground.
                                        tripID = tripRec.getId();
                                        new AcceptTaskAsyncTask().execute();

                                    }
                                })
                                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {

                                            }
                                        });
                                builder.setCancelable(false);
                                AlertDialog dialog = builder.create();

                                dialog.show();

                            }
                        });


            }
            return convertView;
        }

        // child view
        @Override
        public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // Same holder recycling as the group rows, using ChildHolder and the child layout.
            ChildHolder holder;
            if (convertView == null) {
                holder = new ChildHolder();
                convertView = inflater.inflate(R.layout.group_child_item_open_tasks, parent, false);
                holder.tripsFromText = (TextView) convertView.findViewById(R.id.tripsFromText);
                holder.tripsToText= (TextView) convertView.findViewById(R.id.tripsToText);
                holder.description = (TextView) convertView.findViewById(R.id.description);
                holder.tripsNote = (TextView) convertView.findViewById(R.id.tripNote);

                convertView.setTag(holder);
            } else {
                holder = (ChildHolder) convertView.getTag();
            }
            if (items.size() > groupPosition) {
                Trip child = getChild(groupPosition, childPosition);

                //description text color by task type
                if (child.getTripsReturn().equals("1")) {

                    holder.description.setTextColor(android.graphics.Color.parseColor("#8e44ad"));

                } else if (child.getTripsRequestPickup().equals("SD")) {

                    holder.description.setTextColor(android.graphics.Color.parseColor("#16a085"));

                } else if (child.getTripsRequestPickup().equals("NDD")) {

                    holder.description.setTextColor(android.graphics.Color.parseColor("#2980b9"));
                } else if (child.getTripsRequestPickup().equals("EX")) {

                    holder.description.setTextColor(android.graphics.Color.parseColor("#d35400"));
                } else if (child.getTripsRequestPickup().equals("ODD")) {

                    holder.description.setTextColor(android.graphics.Color.parseColor("#f39c12"));

                } else if (child.getTripsRequestPickup().equals("HIRE")) {

                    holder.description.setTextColor(android.graphics.Color.parseColor("#8e44ad"));
                } else if (child.getTripsRequestPickup().equals("TASK")) {

                    holder.description.setTextColor(android.graphics.Color.parseColor("#c0392b"));


                } else if (child.getTripsRequestPickup().equals("REGISTERED-MAIL")) {

                    holder.description.setTextColor(android.graphics.Color.parseColor("#2c3e50"));

                } else if (child.getTripsRequestPickup().equals("MAIL")) {

                    holder.description.setTextColor(android.graphics.Color.parseColor("#7f8c8d"));

                } else {

                    holder.description.setTextColor(android.graphics.Color.parseColor("#000000"));
                }

                //sender and receiver address
                String fromAddress = child.getTripsPickUpAddr2() + " " + child.getTripsPickUpAddr3() + " " + child.getTripsPickUpCity() + " "
                        + child.getTripsPickUpPostcode() + " " + child.getTripsPickUpProvince();

                holder.tripsFromText.setText(fromAddress);

                String toAddress = child.getTripsDropOffAddr2() + " " + child.getTripsDropOffAddr3() + " " + child.getTripsDropOffCity() + " "
                        + child.getTripsDropOffPostcode() + " " + child.getTripsDropOffProvince();

                holder.tripsToText.setText(toAddress);

                // The description is hidden with GONE when it is null or empty, and shown
                // otherwise.
                if (child.getTripsDescription() != null && child.getTripsDescription() != "") {

                    if (child.getTripsDescription().isEmpty()){

                        holder.description.setText("");
                        holder.description.setVisibility(View.GONE);
                    }else{

                        holder.description.setText(child.getTripsDescription());
                        holder.description.setVisibility(View.VISIBLE);

                    }
                } else {

                    holder.description.setText("");
                    holder.description.setVisibility(View.GONE);
                }
                holder.tripsNote.setText(child.getTripsNote());
                holder.description.setTag(childPosition);

            }
            return convertView;
        }


        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Child rows can be selected and clicked.
            return true;
        }
        @Override
        public boolean hasStableIds() {
            return true;
        }

    }

    /**
     * Holds the TextViews of one group row; getGroupView fills them on inflation and binds them on
     * each call.
     */
    private static class GroupHolder {
        public TextView title;
        public TextView track;
        public TextView tripStatus;

        public TextView tripDistance;
        public TextView tripsVolWeight;
        public TextView tripsCharge;
        public TextView tripsScheduleDate;

        public TextView tripsRequestPickup;
        public TextView pickUp;
        public TextView dropOff;
        public TextView tripsPickupTime;
        public TextView tripsDeliverTime;
        public TextView actionBtn;//accept button

        public TextView detailIcon;//detail icon

        public TextView description;
        public TextView tripsNote;
        public TextView tripsFromText;
        public TextView tripsToText;

    }

    //childholder
    private static class ChildHolder {
        public TextView title;
        public TextView track;
        public TextView tripStatus;

        public TextView tripDistance;
        public TextView tripsVolWeight;
        public TextView tripsCharge;
        public TextView tripsScheduleDate;

        public TextView tripsRequestPickup;
        public TextView pickUp;
        public TextView dropOff;
        public TextView tripsPickupTime;
        public TextView tripsDeliverTime;
        public TextView actionBtn;//accept button

        public TextView detailIcon;//detail icon

        public TextView description;
        public TextView tripsNote;

        public TextView tripsFromText; // sender address
        public TextView tripsToText; // receiver address
    }

    @SuppressWarnings("WeakerAccess")
    public static class SearchSuggestionsAdapter extends SimpleCursorAdapter {

        /**
         * CursorAdapter requires an "_id" column. Column 0 is that id and column 1 is the text,
         * matching getLong(0) and getString(1).
         */
        private static final String[] mFields = new String[] {
                BaseColumns._ID, "result",
        };

        private static final String[] mVisible = new String[] {
                "result",
        };

        private static final int[] mViewIds = new int[] {
                android.R.id.text1,
        };

        public SearchSuggestionsAdapter(Context context) {
            // Starts with a null cursor and flag 0, so rows appear only after the first filter
            // run.
            super(context, android.R.layout.simple_list_item_1, null, mVisible, mViewIds, 0);

        }

        @Override
        public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
            // Builds the cursor in memory from the constraint; no content provider is queried.
            return new SuggestionsCursor(constraint);
        }

        /**
         * Read-only in-memory cursor over the filtered suggestions. AbstractCursor keeps the
         * current row in mPos.
         */
        private static class SuggestionsCursor extends AbstractCursor {

            private ArrayList<String> mResults;

            public SuggestionsCursor(CharSequence constraint) {
                // Copies every suggestion, then removes those whose lowercase form does not start
                // with the lowercase constraint. For example, "ne" keeps NEAR, NEAR20, NEAR30 and
                // NEAR40, while a null or empty constraint keeps all eight.
                int size = SUGGESTIONS.length;
                mResults = new ArrayList<String>(size);
                for (int i = 0; i < size; i++) {
                    mResults.add(SUGGESTIONS[i]);
                }
                // Filter.
                if (!TextUtils.isEmpty(constraint)) {
                    // Locale.ROOT keeps lowercasing the same on every device locale.
                    String filter = constraint.toString().toLowerCase(Locale.ROOT);
                    for (Iterator<String> it = mResults.iterator(); it.hasNext();) {
                        if (!it.next().toLowerCase(Locale.ROOT).startsWith(filter)) {
                            it.remove();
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
                // The row position serves as the _id value.
                if (column == 0) {
                    return mPos;
                }
                throw new UnsupportedOperationException("unimplemented");
            }

            @Override
            public String getString(int column) {
                // Column 1 returns the suggestion at the current row; onSuggestionSelect and
                // onSuggestionClick read it here.
                if (column == 1) {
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
                // No column is ever null.
                return false;
            }
        }
    }

}
