/*
 * Shows a trip history list for the id stored in shared preferences as an expandable list, fetched
 * from a web service and filtered by a search query that offers fixed date-range suggestions. Each
 * fetch is a RequestItemsServiceTask. Its onPreExecute records the task in loadTask and shows a
 * progress dialog. Its doInBackground builds the history URL from resources, preferences and
 * searchText, then converts the response's "data" array into Trip objects. Its onPostExecute
 * reports a count or an error in a toast and installs a fresh ExpandableAdapter. Fetches start on
 * resume, on swipe-to-refresh, on search submit and from the timer task, all on the main thread as
 * AsyncTask requires.
 */
package com.quanorio.hero.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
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
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.SearchView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.quanorio.hero.R;
import com.quanorio.hero.exception.HttpStatus;
import com.quanorio.hero.exception.HttpStatusCodeException;
import com.quanorio.hero.model.Trip;
import com.quanorio.hero.util.WebServiceUtil;
import com.quanorio.hero.view.AnimatedExpandableListView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fragment representing a list of Items.
 * <p/>
 */
public class CompletedTasksListFragment extends Fragment implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Name of the private shared-preferences file from which each fetch reads the "_id" and
     * "despSessionID" values it sends with the request.
     */
    public final static String PREFS_DETAILS = "MatDespatch.Hero.Details";

    public static int CONNECTION_TIMEOUT = 60;
    public static int DATARETRIEVAL_TIMEOUT = 30;

    private ProgressDialog mProgressDialog;
    private RequestItemsServiceTask loadTask; // the latest load, cancelled in onDestroyView

    /**
     * Empty list given to the first adapter in onCreateView so the list can be shown before any
     * fetch finishes; later fetches install a new adapter instead of filling this list.
     */
    private List<Trip> mList;

    private AnimatedExpandableListView listView;
    /**
     * Holds the last response's "data" array. This field, checkList (the same array as raw text)
     * and serviceResults are written on the background thread of each fetch and read afterwards in
     * onPostExecute.
     */
    private JSONArray aitems;
    /**
     * Replaced by a new instance after every successful fetch rather than updated in place.
     */
    private ExpandableAdapter adapter;
    private JSONObject serviceResults;

    private SwipeRefreshLayout swipeRefreshLayout;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Created when the fragment is constructed, so it posts to that thread's looper, normally the
     * main thread; the timer task relies on it to start fetches there because AsyncTask.execute
     * must be called from the main thread.
     */
    private final Handler handler = new Handler();

    /**
     * Set by doInBackground when a fetch fails and shown by onPostExecute; a failure caught only
     * by the generic Exception handler leaves the value from an earlier failure, or null if there
     * was none.
     */
    private String errorMessage = null;
    /**
     * Holds the "_id" preference read by the latest fetch; it is substituted into the history URL.
     */
    private String id = null;
    private String tripID;
    private String checkList;
    /**
     * Query text sent as the q parameter. Typing updates it, but only a submit or another fetch
     * trigger actually sends it.
     */
    private String searchText = null;

    private SearchView searchView;

    /**
     * Date-range phrases offered as search suggestions; SuggestionsCursor filters them by prefix
     * and keeps this order.
     */
    private static final String[] SUGGESTIONS = {
            "TODAY", "TOMORROW", "YESTERDAY", "THIS WEEK",
            "LAST WEEK", "THIS MONTH", "LAST MONTH",
            "THIS YEAR", "LAST YEAR"
    };

    /**
     * Mandatory constructor for instantiating the fragment.
     */
    public CompletedTasksListFragment() {
    }

    /**
     * Creates a new instance of this fragment.
     *
     * @return the new fragment.
     */
    public static CompletedTasksListFragment newInstance() {
        CompletedTasksListFragment fragment = new CompletedTasksListFragment();
        return fragment;
    }

    private SearchSuggestionsAdapter searchAdapter;

    /**
     * This is called before onCreateView in the fragment and is used to setup variables.
     * Nothing must be done in here that relies on having a view.
     *
     * @param savedInstanceState the saved Instance State
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Called to create the view for this fragment.
     * Called in between the onCreate and onActivityCreated methods.
     * For this fragment, creates the list view, sets the adaptor and
     * the group click listener, and sets up the search view.
     *
     * @param inflater The standard layout inflater for this application
     * @param container The container for this view
     * @param savedInstanceState The previous bundle state data.
     * @return The view constructed.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_expandable_list_view, container, false);

        // Set the adapter
        mList = new ArrayList<>();
        adapter = new ExpandableAdapter(getContext());
        adapter.setData(mList);
        listView = (AnimatedExpandableListView) view.findViewById(R.id.fragment_expandable_list_view);
        listView.setAdapter(adapter);
        // Group clicks are handled here so groups open and close with animation; returning true
        // stops the list from also running its default toggle.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                if (listView.isGroupExpanded(groupPosition)) {
                    listView.collapseGroupWithAnimation(groupPosition);
                } else {
                    listView.expandGroupWithAnimation(groupPosition);
                }
                return true;
            }

        });

        //get screen width
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;

        //get 50dp
        Resources resources = getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Converts 50dp to pixels for the current density; at density 3.0 this is 150px, so on a
        // 1080px-wide screen the indicator bounds below are 930 to 1080, the rightmost 50dp of
        // each group row.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, metrics);

        // setIndicatorBoundsRelative exists only from API 18 (JELLY_BEAN_MR2), so older devices
        // use the absolute setter with the same values.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            listView.setIndicatorBounds(width - px, width);
        } else {
            listView.setIndicatorBoundsRelative(width - px, width);
        }

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        // Swipe-to-refresh starts a new fetch; onPostExecute turns the refresh spinner off again,
        // whether the fetch succeeds or fails.
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        new RequestItemsServiceTask().execute();
                    }
                }
        );

        // Reset on each view creation, so the fetch that onResume starts afterwards carries no
        // search text.
        searchText  = "";
        searchAdapter = new SearchSuggestionsAdapter(getActivity());
        searchView = (SearchView) view.findViewById(R.id.searchView);
        // The cursors this adapter produces hold the suggestion text in column 1, which both
        // suggestion listeners below read.
        searchView.setSuggestionsAdapter(searchAdapter);

        searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {

            @Override
            public boolean onSuggestionSelect(int position) {
                // CursorAdapter.getItem returns the cursor moved to that row, and column 1 is its
                // suggestion text. Passing true to setQuery also submits, so onQueryTextSubmit
                // runs and starts a fetch. Returning false lets SearchView continue its default
                // selection handling.
                SearchSuggestionsAdapter.SuggestionsCursor cursor = (SearchSuggestionsAdapter.SuggestionsCursor) searchAdapter
                        .getItem(position);
                String txt = cursor.getString(1);
                searchView.setQuery(txt, true);
                return false;
            }

            @Override
            public boolean onSuggestionClick(int position) {

                // Same submit as on selection, but focus is then cleared from the search field.
                // Returning true tells SearchView the click is handled, so it does not apply its
                // own default.
                SearchSuggestionsAdapter.SuggestionsCursor cursor = (SearchSuggestionsAdapter.SuggestionsCursor) searchAdapter
                        .getItem(position);
                String txt = cursor.getString(1);
                searchView.setQuery(txt, true);
                searchView.clearFocus();

                return true;
            }
        });


        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchText = "" + query;
                // Only a submit starts a fetch here; returning false lets SearchView also perform
                // its default submit action.
                new RequestItemsServiceTask().execute();

                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing only records the text, so it goes out with the next fetch from any
                // trigger, not only a submit.
                searchText = "" + newText;
                return false;
            }
        });

        // Show suggestions without requiring any typed characters
        int id = getResources().getIdentifier("android:id/search_src_text", null, null);
        // The SearchView's inner text field is found by its framework id name; with threshold 0
        // its dropdown can open on an empty query and list all nine suggestions.
        AutoCompleteTextView autoCompleteTextView = (AutoCompleteTextView) searchView.findViewById(id);
        autoCompleteTextView.setThreshold(0);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each time the fragment resumes, a new fetch reloads the list with the current search
        // text.
        new RequestItemsServiceTask().execute();
    }

    /**
     * A new Timer and task are created on every call because a cancelled Timer cannot be scheduled
     * again. The 120000ms delay and period are two minutes.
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
     * Cancelling stops all future runs of the task; the View argument is not read. Setting the
     * field to null makes a second call do nothing.
     */
    public void stoptimertask(View v) {
        //stop the timer, if it's not already null
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void initializeTimerTask() {
        // The TimerTask runs on the Timer's own background thread, so it only posts to handler;
        // updateData then starts the fetch on the handler's thread, where AsyncTask needs it.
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

    /**
     * Implements the interface method, although onCreateView registers a separate anonymous
     * listener; both start a fetch the same way.
     */
    @Override
    public void onRefresh() {
        new RequestItemsServiceTask().execute();
    }

    /**
     * Executed when the fragment is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Stops periodic refreshes while the fragment is paused; getView() is passed but the
        // method ignores it.
        stoptimertask(getView());
    }

    public void updateData() {
        new RequestItemsServiceTask().execute();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the latest task is tracked because every onPreExecute overwrites loadTask. A
        // cancelled AsyncTask gets onCancelled instead of onPostExecute, so its dialog would not
        // be dismissed there; it is dismissed here instead. mProgressDialog is the dialog that the
        // same onPreExecute created.
        if (loadTask != null) {
            loadTask.cancel(true);
            mProgressDialog.dismiss();
        }
    }

    /**
     * Required by AdapterView.OnItemClickListener; item clicks do nothing here, and group clicks
     * go through the group click listener instead.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * The service task to fetch the completed trips list from the server.
     */
    private class RequestItemsServiceTask extends AsyncTask<String, Void, List<Trip>> {
        /**
         * Runs on the main thread before the background work. Records this task as the latest one
         * and shows a new spinner dialog; since the dialog is cancellable, Back can close it, but
         * that does not stop the task.
         */
        protected void onPreExecute() {

            loadTask = this;
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setMessage("Loading....");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setCancelable(true);
            mProgressDialog.show();

        }

        /**
         * The String params are not used. Returns the converted trips on success and null on any
         * failure, leaving errorMessage to describe the failure where a handler below sets it.
         */
        @SuppressWarnings("unused")
        protected List<Trip> doInBackground(String... params) {
            List<Trip> trips = new ArrayList<>();
            try {
                SharedPreferences preferences = getActivity().getSharedPreferences(PREFS_DETAILS, Context.MODE_PRIVATE);
                id = preferences.getString("_id", null);


                String base = getResources().getString(R.string.url);
                // The history path resource contains the placeholder ":dispatchers_id", which is
                // replaced by the stored id. For example, a path "/history/:dispatchers_id" with
                // id "42" and search text "THIS WEEK" would give base + "/history/42?q=THIS+WEEK",
                // since URLEncoder turns a space into '+'.
                String query = getResources().getString(R.string.apiHistoryList).replace(":dispatchers_id", id);
                // searchText is URL-encoded as UTF-8. An empty string still sends "?q=".
                String newquery = query + "?q=" + URLEncoder.encode(searchText, "UTF-8");

                String url = base + newquery;
                // The same "_id" value is read again and passed to WebServiceUtil together with
                // the stored session id.
                String identification = preferences.getString("_id", null);
                String despSessionID = preferences.getString("despSessionID", null);
                Log.i("identification", identification);


                serviceResults = WebServiceUtil.requestWebService(url, identification, despSessionID);

                // getJSONArray throws JSONException when "data" is missing or not an array, which
                // is reported as "Data Error". checkList keeps the same value as text, so
                // onPostExecute can spot an empty array by comparing it with "[]".
                aitems = serviceResults.getJSONArray("data");
                checkList = serviceResults.getString("data");

                for (int i = 0; i < aitems.length(); i++) {
                    // Each trip is appended to its own items list, so the adapter shows it again
                    // as a child of its own group, and the group's child count is the size of that
                    // list.
                    Trip trip = Trip.convertObject(aitems.getJSONObject(i));
                    trip.items.add(trip);

                    trips.add(trip);
                    Log.i("" + i, "convertObject");
                }

                return trips;

            } catch (HttpStatusCodeException e) {
                // Maps the HTTP status to the message onPostExecute shows: 404, 403, 503 and 401
                // each get their own text, and any other status gives "Unknown Error.".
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
            } catch (NullPointerException e) {
                errorMessage = "No Internet Connection";
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Every failure path returns null, which onPostExecute shows as errorMessage.
            return null;
        }

        /**
         * Runs on the main thread with the background result. The dialog and the refresh spinner
         * are closed first, whatever the outcome.
         */
        protected void onPostExecute(List<Trip> result) {

            mProgressDialog.dismiss();
            swipeRefreshLayout.setRefreshing(false);

            try {
                // A null result means this fetch failed, whatever an earlier fetch left in
                // serviceResults.
                if (result == null) {
                    Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
                } else {
                    // An empty "data" array arrives as the text "[]"; otherwise the toast gives
                    // the trip count, e.g. "You have (3) jobs." for three trips.
                    if (checkList.equalsIgnoreCase("[]")) {
                        Toast.makeText(getActivity(), ("You have not accepted any job."), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getActivity(), ("You have" + " (" + result.size() + ") " + "jobs."), Toast.LENGTH_LONG).show();
                    }
                    super.onPostExecute(result);

                    // A new adapter is built for the fetched list and set on the list view. The
                    // group click listener and indicator bounds are then applied again with the
                    // same logic as onCreateView.
                    adapter = new ExpandableAdapter(getContext());
                    adapter.setData(result);
                    adapter.notifyDataSetChanged();
                    listView.setAdapter(adapter);
                    listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

                        @Override
                        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                            if (listView.isGroupExpanded(groupPosition)) {
                                listView.collapseGroupWithAnimation(groupPosition);
                            } else {
                                listView.expandGroupWithAnimation(groupPosition);
                            }
                            return true;
                        }

                    });

                    //get screen width
                    Display display = getActivity().getWindowManager().getDefaultDisplay();
                    Point size = new Point();
                    display.getSize(size);
                    int width = size.x;

                    //get 50dp
                    Resources resources = getResources();
                    DisplayMetrics metrics = resources.getDisplayMetrics();
                    int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, metrics);

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        listView.setIndicatorBounds(width - px, width);
                    } else {
                        listView.setIndicatorBoundsRelative(width - px, width);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //Expandable list view
    private class ExpandableAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {

        private LayoutInflater inflater;

        /**
         * The trips shown, one group per trip, set through setData before the adapter is attached
         * to the list. Each group's children come from that trip's own items list.
         */
        private List<Trip> items;

        public ExpandableAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public void setData(List<Trip> items) {
            this.items = items;
        }

        /**
         * Looks the child up in the group trip's items list, so childPosition must lie within that
         * list.
         */
        @Override
        public Trip getChild(int groupPosition, int childPosition) {
            return items.get(groupPosition).items.get(childPosition);
        }

        /**
         * Number of children for a group: the size of the group trip's items list.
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

        /**
         * Inflates the row layout once and caches its views in a GroupHolder stored as the view's
         * tag, so recycled rows reuse the holder. Status, cost and volume weight arrive as text
         * and are parsed here, so a non-numeric value throws NumberFormatException while the row
         * is drawn.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupHolder holder;
            Trip item = getGroup(groupPosition);
            if (convertView == null) {
                holder = new GroupHolder();
                convertView = inflater.inflate(R.layout.group_item_completed_tasks, parent, false);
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
                convertView.setTag(holder);
            } else {
                holder = (CompletedTasksListFragment.GroupHolder) convertView.getTag();
            }

            int statusNo = Integer.parseInt(item.getTripsStatus());
            String scheduleDate = item.getTripsScheduleDate();
            // The requested pickup date is shown when present, otherwise the schedule date; Trip
            // formats it for display.
            String shownDate = (item.getTripsRequestPickupDate() != null) ? item.getTripsRequestPickupDate() : scheduleDate;
            String tripDate = Trip.convertDateStringToDateTimeFormat(shownDate);
            holder.tripsScheduleDate.setText(tripDate);

            holder.track.setText(item.getTripsTrackingNo());

            // A linked tracking number longer than five characters is appended in brackets, e.g.
            // "A1234" with linked "B123456" shows "A1234 (B123456)"; shorter or null linked
            // numbers are ignored.
            if ((item.getTripsLinkedTrackingNo() != null) && item.getTripsLinkedTrackingNo().length()>5){
                holder.track.setText(item.getTripsTrackingNo() + " (" + item.getTripsLinkedTrackingNo() + ")");
            }

            double tripCharge = Double.parseDouble(item.getTripsCost());
            // Two decimals: a cost of "12.5" shows as "$ 12.50".
            holder.tripsCharge.setText("$ " + String.format("%.2f", tripCharge));

            holder.tripStatus.setText(Trip.getCodeText(Integer.parseInt(item.getTripsStatus())));

            // Initial distance and mileage side by side, e.g. "5 km / 7 km".
            holder.tripDistance.setText(item.getTripsInitialDistance() + " " + "km" + " / " + item.getTripsMileage() + " km");

            // tripsTitle
            if ((item.getTripsTitle() == null) || (item.getTripsTitle() == "") || (item.getTripsTitle().isEmpty())) {
                holder.tripsRequestPickup.setText(Trip.getTextTripsRequestPickup(item.getTripsRequestPickup()) +
                        " (" + Trip.getTextItemType(item.getTripsItemType()) + ") ");
            } else {
                holder.tripsRequestPickup.setText(item.getTripsTitle());
            }

            // A return trip gets purple ahead of any pickup-type color; SD, NDD, EX, ODD and MOV
            // each have their own color, and any other code leaves the text color as it already
            // was on the view.
            if (item.getTripsReturn().equals("1")) {
                holder.tripsRequestPickup.setTextColor(Color.rgb(138, 43, 226));
            } else if (item.getTripsRequestPickup().equals("SD")) {
                holder.tripsRequestPickup.setTextColor(Color.rgb(0, 0, 255));
            } else if (item.getTripsRequestPickup().equals("NDD")) {
                holder.tripsRequestPickup.setTextColor(Color.rgb(0, 128, 0));
            } else if (item.getTripsRequestPickup().equals("EX")) {
                holder.tripsRequestPickup.setTextColor(Color.rgb(255, 140, 0));
            } else if (item.getTripsRequestPickup().equals("ODD")) {
                holder.tripsRequestPickup.setTextColor(Color.rgb(255, 0, 0));
            } else if (item.getTripsRequestPickup().equals("MOV")) {
                holder.tripsRequestPickup.setTextColor(Color.rgb(128, 0, 0));
            }

            // Volume weight is shown to one decimal, e.g. "3.46" as "3.5 kg"; when it is null the
            // text view is not updated.
            if (item.getTripsVolWeight() != null) {
                double tripsVolWeight = Double.parseDouble(item.getTripsVolWeight());
                holder.tripsVolWeight.setText(String.format("%.1f", tripsVolWeight) + " " + "kg");
            }

            holder.pickUp.setText(item.getTripsPickUpSortCodeCity());

            holder.dropOff.setText(item.getTripsDropOffSortCodeCity());

            if (item.getTripsPickupTime() != null) {
                holder.tripsPickupTime.setText(Trip.getTextTripsPickupTime(item.getTripsPickupTime()));
            }

            if (item.getTripsDeliverTime() != null) {
                holder.tripsDeliverTime.setText(Trip.getTextTripsDeliverTime(item.getTripsDeliverTime()));
            }

            holder.tripDistance.setTag(groupPosition);
            holder.tripStatus.setTag(groupPosition);
            holder.track.setTag(groupPosition);
            holder.tripsRequestPickup.setTag(groupPosition);
            return convertView;
        }

        /**
         * Children report as selectable so the list can deliver child clicks.
         */
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * Builds the detail row for one child trip, reusing a ChildHolder as getGroupView does. It
         * colors the description like the group label and fills in the sender and receiver with
         * full addresses, the times, the return and cash-on-delivery boxes, the amount and the
         * note.
         */
        @Override
        public View getRealChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup viewGroup) {
            final CompletedTasksListFragment.ChildHolder holder;
            Trip item = getChild(groupPosition, childPosition);
            if (convertView == null) {
                holder = new CompletedTasksListFragment.ChildHolder();
                convertView = inflater.inflate(R.layout.group_child_item_completed_tasks, viewGroup, false);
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
                holder.tripsNote = (TextView) convertView.findViewById(R.id.tripNote);
                convertView.setTag(holder);
            } else {
                holder = (CompletedTasksListFragment.ChildHolder) convertView.getTag();
            }


            if (item.getTripsReturn().equals("1")) {
                holder.description.setTextColor(Color.rgb(138, 43, 226));
            } else if (item.getTripsRequestPickup().equals("SD")) {
                holder.description.setTextColor(Color.rgb(0, 0, 255));
            } else if (item.getTripsRequestPickup().equals("NDD")) {
                holder.description.setTextColor(Color.rgb(0, 128, 0));
            } else if (item.getTripsRequestPickup().equals("EX")) {
                holder.description.setTextColor(Color.rgb(255, 140, 0));
            } else if (item.getTripsRequestPickup().equals("ODD")) {
                holder.description.setTextColor(Color.rgb(255, 0, 0));
            } else if (item.getTripsRequestPickup().equals("MOV")) {
                holder.description.setTextColor(Color.rgb(128, 0, 0));
            }

            String pFullAddress = item.getTripsPickUpAddr2() + " " +
                    item.getTripsPickUpAddr3() + " " +
                    item.getTripsPickUpCity() + " " +
                    item.getTripsPickUpPostcode() + " " +
                    item.getTripsPickUpProvince();
            holder.tripsFromText.setText(pFullAddress);

            String dFullAddress = item.getTripsDropOffAddr2() + " " +
                    item.getTripsDropOffAddr3() + " " +
                    item.getTripsDropOffCity() + " " +
                    item.getTripsDropOffPostcode() + " " +
                    item.getTripsDropOffProvince();

            holder.tripsToText.setText(dFullAddress);

            // Description
            if ((item.getTripsDescription() == null) || (item.getTripsDescription() == "") || (item.getTripsDescription().isEmpty())) {
                holder.description.setText("");
                holder.description.setVisibility(View.GONE);
            } else {
                holder.description.setText(item.getTripsDescription());
                holder.description.setVisibility(View.VISIBLE);
            }

            holder.tripsFromName.setText(item.getTripsSenderName());

            //  PickUp address
            String senderFullAddr = item.getTripsPickUpAddr1() + " " +
                    item.getTripsPickUpAddr2() + " " +
                    item.getTripsPickUpAddr3() + " " +
                    item.getTripsPickUpCity() + " " +
                    item.getTripsPickUpPostcode() + " " +
                    item.getTripsPickUpProvince();

            holder.tripsFromText.setText(senderFullAddr);

            //  PickUp Time
            if (item.getTripsPickupTime() != null) {
                holder.tripsPickupTime.setText(Trip.getTextTripsPickupTime(item.getTripsPickupTime()));
            }

            holder.tripsToName.setText(item.getTripsReceiverName());

            // Delivery address
            String receiverFullAddr = item.getTripsDropOffAddr1() + " " +
                    item.getTripsDropOffAddr2() + " " +
                    item.getTripsDropOffAddr3() + " " +
                    item.getTripsDropOffCity() + " " +
                    item.getTripsDropOffPostcode() + " " +
                    item.getTripsDropOffProvince();

            holder.tripsToText.setText(receiverFullAddr);

            //   Delivery Time
            if (item.getTripsDeliverTime() != null) {
                holder.tripsDeliverTime.setText(Trip.getTextTripsDeliverTime(item.getTripsDeliverTime()));
            }

            // tripsReturn
            int isReturn = (item.getTripsReturn() != null) ? Integer.parseInt(item.getTripsReturn()) : 0;
            if (isReturn == 1) {
                holder.tripsReturn.setChecked(true);
            } else {
                holder.tripsReturn.setChecked(false);
            }

            // tripsIsCod
            int isCod = (item.getTripsIsCod() != null) ? Integer.parseInt(item.getTripsIsCod()) : 0;
            if (isCod == 1) {
                holder.tripsIsCod.setChecked(true);
            } else {
                holder.tripsIsCod.setChecked(false);
            }

            // tripsCodAmount
            double codAmount = (item.getTripsCodAmount() != null) ? Double.parseDouble(item.getTripsCodAmount()) : 0;
            holder.tripsCodAmount.setText("$ " + String.format("%.2f", codAmount));

            holder.tripsNote.setText(item.getTripsNote());

            holder.description.setTag(childPosition);
            return convertView;
        }

        /**
         * Child and group ids are their positions within the current data.
         */
        @Override
        public long getChildId(int groupPosition, int childPosition) {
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
     * Cache of a group row's views, kept in the row's tag so recycled rows skip findViewById.
     * getGroupView assigns only the views its layout has; the other fields stay null.
     */
    private static class GroupHolder {
        public TextView tripStatus;
        public TextView tripDistance;
        public TextView tripsVolWeight;
        public TextView title;
        public TextView tripsScheduleDate;
        public TextView pickUp;
        public TextView tripsFromName;
        public TextView dropOff;
        public TextView tripsToName;
        public TextView track;
        public TextView description;
        public TextView tripsPickupTime;
        public TextView tripsDeliverTime;
        public TextView tripsCharge;

        public TextView detailIcon;
        public TextView actionBtn;

        public TextView tripsFromText;

        public TextView tripsToText;
        public CheckBox tripsReturn;
        public CheckBox tripsIsCod;
        public TextView tripsCodAmount;

        public TextView trackIcon;
        public TextView callIcon;
        public TextView reportIcon;
        public TextView tripsRequestPickup;
        public TextView tripsNote;

    }

    /**
     * Same fields as GroupHolder, used for child rows. getRealChildView fills the name, address,
     * time, description, checkbox, amount and note views.
     */
    private static class ChildHolder {
        public TextView tripStatus;
        public TextView tripDistance;
        public TextView tripsVolWeight;
        public TextView title;
        public TextView tripsScheduleDate;
        public TextView pickUp;
        public TextView tripsFromName;
        public TextView dropOff;
        public TextView tripsToName;
        public TextView track;
        public TextView description;
        public TextView tripsPickupTime;
        public TextView tripsDeliverTime;
        public TextView tripsCharge;

        public TextView detailIcon;
        public TextView actionBtn;

        public TextView tripsFromText;

        public TextView tripsToText;
        public CheckBox tripsReturn;
        public CheckBox tripsIsCod;
        public TextView tripsCodAmount;

        public TextView trackIcon;
        public TextView callIcon;
        public TextView reportIcon;
        public TextView tripsRequestPickup;
        public TextView tripsNote;

    }

    /**
     * Feeds the SearchView's dropdown. SimpleCursorAdapter binds the "result" column into
     * android.R.id.text1 of a simple list item, and each change of the typed text gets a new
     * cursor from runQueryOnBackgroundThread.
     */
    public static class SearchSuggestionsAdapter extends SimpleCursorAdapter {

        /**
         * Column 0 is _id, which CursorAdapter requires; column 1 holds the suggestion text.
         */
        private static final String[] mFields={
                BaseColumns._ID, "result"
        };
        private static final String[] mVisible={
                "result"
        };
        private static final int[] mViewIds={
                android.R.id.text1
        };

        public SearchSuggestionsAdapter(Context context) {
            // Starts with no cursor (null), and flags 0 turn off automatic requery.
            super(context, android.R.layout.simple_list_item_1, null, mVisible, mViewIds, 0);

        }

        @Override
        public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
            return (new SuggestionsCursor(constraint));
        }

        private static class SuggestionsCursor extends AbstractCursor {

            private ArrayList<String> mResults;

            /**
             * Copies all suggestions, then, when the constraint is not empty, drops those whose
             * lowercase form does not start with the lowercase constraint. For "th" this keeps
             * THIS WEEK, THIS MONTH and THIS YEAR; "t" also keeps TODAY and TOMORROW; an empty or
             * null constraint keeps all nine.
             */
            public SuggestionsCursor(CharSequence constraint) {

                int sizeOfSuggestions=SUGGESTIONS.length;
                mResults=new ArrayList<String>(sizeOfSuggestions);

                for (int i=0; i<sizeOfSuggestions; i++)
                    mResults.add(SUGGESTIONS[i]);

                if (!TextUtils.isEmpty(constraint)) {
                    // Locale.ROOT keeps the lowercasing independent of the device language.
                    String filter=constraint.toString().toLowerCase(Locale.ROOT);

                    // Removing through the iterator is needed; removing from the list itself
                    // inside this loop would throw ConcurrentModificationException.
                    for (Iterator<String> i=mResults.iterator();i.hasNext();) {
                        String suggestion=i.next().toLowerCase(Locale.ROOT);

                        if (!suggestion.startsWith(filter))
                            i.remove();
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

            /**
             * mPos is AbstractCursor's current row position, used as each row's _id; any other
             * column throws.
             */
            @Override
            public long getLong(int column) {
                if (column == 0)
                    return mPos;

                throw new UnsupportedOperationException("unimplemented");
            }

            /**
             * Column 1 returns the suggestion at the current position, the value the adapter binds
             * and the listeners read; any other column throws.
             */
            @Override
            public String getString(int column) {
                if (column == 1)
                    return mResults.get(mPos);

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

            /**
             * Neither column is ever null, since every row has a position and a suggestion.
             */
            @Override
            public boolean isNull(int column) {
                return(false);
            }
        }
    }
}
