/*
 * Shows the stored user's jobs as Trip rows in a sticky-header list, and reloads them from a web
 * service on resume, on swipe-to-refresh, on a submitted search and, once startTimer is called, on
 * a repeating timer. Each load runs in an AsyncTask. Its doInBackground reads the user id and
 * session from shared preferences, fetches JSON and parses its data array into Trips. It leaves
 * the response, the raw data text and any error text in fields that onPostExecute then reads on
 * the UI thread. The search field offers fixed keyword suggestions through an in-memory cursor,
 * and only the task with a loading dialog sends the search text as the q parameter.
 */
package com.quanorio.hero.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.AbstractCursor;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.SearchView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import com.quanorio.hero.R;
import com.quanorio.hero.adapter.AllJobsAdapter;
import com.quanorio.hero.exception.HttpStatus;
import com.quanorio.hero.exception.HttpStatusCodeException;
import com.quanorio.hero.model.Trip;
import com.quanorio.hero.util.WebServiceUtil;
import com.nhaarman.listviewanimations.appearance.StickyListHeadersAdapterDecorator;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;
import com.nhaarman.listviewanimations.util.StickyListHeadersListViewWrapper;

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

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * A fragment that lists all jobs in a sticky-header list, with a searchable filter.
 */
public class AllJobListFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Parsed data array of the latest response, written on the background thread and read only
     * within the same doInBackground.
     */
    private JSONArray items;
    private String id;
    private StickyListHeadersListView mListView;
    /**
     * The adapter that loads fill. Several methods replace it with a new empty one, so
     * onPostExecute writes to whichever instance is current when it runs.
     */
    private AllJobsAdapter adpt;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Name of the private shared-preferences file holding "_id" and "despSessionID", which every
     * load reads to build its request.
     */
    public static final String PREFS_DETAILS = "MatDespatch.Hero.Details";

    /**
     * Fixed keywords offered by the search field. SuggestionsCursor filters them by prefix, and
     * picking one submits it as the query.
     */
    private static final String[] SUGGESTIONS = {"OPEN", "PENDING", "COLLECTING", "CURRENT", "INCOMPLETE", "CANCELLED", "COMPLETED", "TODAY", "TOMORROW", "YESTERDAY", "SD", "EX", "1HREX", "CAR", "PTRUCK", "VAN", "LORRY"};

    public static int CONNECTION_TIMEOUT = 60;
    public static int DATARETRIEVAL_TIMEOUT = 30;
    /**
     * serviceResults, errorMessage and checkList are set by doInBackground and read by
     * onPostExecute. errorMessage keeps its earlier value when a run fails with a JSONException.
     */
    private JSONObject serviceResults;
    private String errorMessage = null, checkList;
    public String statsMsg = "";

    private SearchView searchView;
    private SearchSuggestionsAdapter searchAdapter;
    /**
     * Updated on every keystroke but only sent when a RequestItemsServiceTask starts.
     */
    private String searchText;

    /**
     * Created with the fragment, so it posts to the looper of the thread that constructs the
     * fragment. The timer task uses it to leave the Timer thread.
     */
    final Handler handler = new Handler();
    private Timer timer;
    private TimerTask timerTask;
    public ProgressDialog mProgressDialog;
    /**
     * Only RequestItemsServiceTask sets this. Timer refresh tasks are never stored here.
     */
    private RequestItemsServiceTask loadTask; // the latest load, cancelled in onDestroyView

    public static AllJobListFragment newInstance() {
        AllJobListFragment fragment = new AllJobListFragment();
        return fragment;
    }

    public AllJobListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_stickylistheaders, container, false);

        Log.i("Test Masuk", "Masuk onRefresh");

        mListView = (StickyListHeadersListView) v.findViewById(R.id.fragment_stickylistheaders_listview);

        mListView.setFitsSystemWindows(true);

        // The plain adapter is set first and then replaced by the decorated one below. adpt stays
        // the data holder that loads fill.
        adpt = new AllJobsAdapter(new ArrayList<Trip>(), getActivity(), this);
        mListView.setAdapter(adpt);

        // Chains a fade-in over the sticky headers, and both animators wait 500 ms before the
        // first item animates.
        AlphaInAnimationAdapter animAdapter = new AlphaInAnimationAdapter(adpt);
        StickyListHeadersAdapterDecorator stickyListHeadersAdapterDecorator = new StickyListHeadersAdapterDecorator(animAdapter);
        stickyListHeadersAdapterDecorator.setListViewWrapper(new StickyListHeadersListViewWrapper(mListView));
        animAdapter.getViewAnimator().setInitialDelayMillis(500);
        stickyListHeadersAdapterDecorator.getViewAnimator().setInitialDelayMillis(500);
        mListView.setAdapter(stickyListHeadersAdapterDecorator);

        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh_layout);

        // A pull starts a full load with a progress dialog. The current rows are not cleared
        // first, so they stay until onPostExecute clears them.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new RequestItemsServiceTask().execute();
            }
        });


        // Starts empty, so the first load sends a bare "?q=" with no filter.
        searchText = "";
        searchAdapter = new SearchSuggestionsAdapter(getActivity());

        searchView = (SearchView) v.findViewById(R.id.searchView);

        searchView.setSuggestionsAdapter(searchAdapter);
        searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            @Override
            public boolean onSuggestionSelect(int position) {
                // The adapter's item is its cursor moved to this row. Column 1 is the "result"
                // column, which holds the keyword.
                Cursor item = (Cursor) searchAdapter.getItem(position);
                String text = item.getString(1);
                // Passing true submits the query, which runs onQueryTextSubmit and starts a
                // filtered load.
                searchView.setQuery(text, true);

                // Returning false leaves the default selection handling to SearchView.
                return false;
            }

            @Override
            public boolean onSuggestionClick(int position) {
                Cursor item = (Cursor) searchAdapter.getItem(position);
                String text = item.getString(1);
                searchView.setQuery(text, true);
                searchView.clearFocus();

                // Returning true marks the click as handled, so SearchView applies no suggestion
                // action of its own after this query is set.
                return true;
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Concatenating with "" turns a null query into the text "null" instead of passing
                // null to URLEncoder later.
                searchText = "" + query;
                new RequestItemsServiceTask().execute();
                // Returning false lets SearchView carry out its default submit handling as well.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                searchText = "" + query;

                return false;
            }
        });

        // show suggestions as soon as the search field gets focus
        AutoCompleteTextView searchTextView = (AutoCompleteTextView)searchView.findViewById(this.getResources().getIdentifier("android:id/search_src_text", null, null));
        searchTextView.setThreshold(0);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume drops the shown rows and binds a fresh empty plain adapter, not the animated
        // decorator, before reloading. Item clicks are attached here rather than in onCreateView.
        adpt = new AllJobsAdapter(new ArrayList<Trip>(), getActivity(), this);
        mListView.setAdapter(adpt);
        mListView.setOnItemClickListener(this);

        new RequestItemsServiceTask().execute();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // loadTask is set in onPreExecute together with mProgressDialog, so a non-null task means
        // the dialog exists too. cancel(true) interrupts doInBackground if it is still running,
        // and onCancelled then runs instead of onPostExecute.
        if (loadTask != null) {
            loadTask.cancel(true);
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * Creates a fresh Timer each time, because stoptimertask cancels the old one and a cancelled
     * Timer throws IllegalStateException on schedule.
     */
    public void startTimer() {
        //set a new Timer
        timer = new Timer();

        //initialize the TimerTask's job
        initializeTimerTask();

        //schedule the timer, after the first 5000ms the TimerTask will run every 30000ms
        timer.schedule(timerTask, 5000, 30000);
    }

    /**
     * Called from onPause, so the periodic refresh stops while the fragment is not in the
     * foreground.
     */
    public void stoptimertask(View v) {
        //stop the timer, if it's not already null
        if (timer != null) {
            timer.cancel();
            // Setting timer to null makes a second call do nothing.
            timer = null;
        }
    }

    /**
     * The TimerTask runs on the Timer's own thread, so it posts to handler and the refresh, which
     * touches views, runs on the handler's thread.
     */
    public void initializeTimerTask() {

        timerTask = new TimerTask() {
            public void run() {

                //use a handler to refresh the list on the main thread
                handler.post(new Runnable() {
                    public void run() {
                        updateDataWithoutLoading();
                    }
                });
            }

        };

    }

    @Override
    public void onPause() {
        super.onPause();
        stoptimertask(getView());
    }

    /**
     * Quiet refresh: it empties the list by binding a new adapter, then fetches without the
     * progress dialog and without the search filter.
     */
    public void updateDataWithoutLoading() {
        adpt = new AllJobsAdapter(new ArrayList<Trip>(), getActivity(), this);
        mListView.setAdapter(adpt);

        new RequestItemsServiceTaskWithoutLoading().execute();
    }

    /**
     * Does the same as the reload in onResume: it empties the list, then loads with the dialog and
     * the current searchText.
     */
    public void updateData() {
        adpt = new AllJobsAdapter(new ArrayList<Trip>(), getActivity(), this);
        mListView.setAdapter(adpt);

        new RequestItemsServiceTask().execute();
    }

    /**
     * Loads with a progress dialog. onPreExecute runs on the UI thread, doInBackground runs off
     * it, and onPostExecute runs back on it.
     */
    private class RequestItemsServiceTask extends AsyncTask<String, Void, List<Trip>> {


        @Override
        protected void onPreExecute() {

            // Recording the task here lets onDestroyView cancel it and dismiss the dialog.
            loadTask = this;
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setMessage("Loading....");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Back closes only the dialog. The request keeps running, and onPostExecute still
            // updates the list.
            mProgressDialog.setCancelable(true);
            mProgressDialog.show();

        }

        @Override
        protected List<Trip> doInBackground(String... arg0) {
            List<Trip> result = new ArrayList<Trip>();
            try {
                // getActivity() returns null once the fragment is detached, and that case falls
                // into the NullPointerException branch below.
                SharedPreferences prefs = getActivity().getSharedPreferences(PREFS_DETAILS, Context.MODE_PRIVATE);
                id = prefs.getString("_id", null);
                // searchText is URL-encoded as UTF-8; the operator is known by the session headers.
                String url = getResources().getString(R.string.url) + getResources().getString(R.string.apiOperation) + "?q=" + URLEncoder.encode(searchText, "UTF-8");

                // The URL ends in "?q=" plus the encoded search. For example "CAR VAN" gives
                // "?q=CAR+VAN", and an empty search gives a bare "?q=". A missing preference
                // passes null to the request.
                String userId = prefs.getString("_id", null);
                String userSession = prefs.getString("despSessionID", null);
                serviceResults = WebServiceUtil.requestWebService(url, userId, userSession);

                // "data" must be a JSON array, otherwise getJSONArray throws a JSONException and
                // the run returns null.
                items = serviceResults.getJSONArray("data");
                // Holds the same array as text. onPostExecute compares it with "[]" to tell an
                // empty result from a filled one.
                checkList = serviceResults.getString("data");

                for (int i = 0; i < items.length(); i++) {
                    result.add(Trip.convertObject(items.getJSONObject(i)));

                }

                // Each count is read as a string and parsed, so a missing key throws JSONException
                // and a non-numeric value throws NumberFormatException; either way null is
                // returned.
                int newpendingSDCount = Integer.parseInt(serviceResults.getString("newPendingTripsCount"));
                int oldpendingSDCount = Integer.parseInt(serviceResults.getString("oldPendingTripsCount"));
                int newpendingExCount = Integer.parseInt(serviceResults.getString("newPendingTripsCountEX"));
                int oldpendingExCount = Integer.parseInt(serviceResults.getString("oldPendingTripsCountEX"));
                int newpending1HRCount = Integer.parseInt(serviceResults.getString("newPendingTripsCount1HREX"));
                int oldpending1HRCount = Integer.parseInt(serviceResults.getString("oldPendingTripsCount1HREX"));

                // Example: newPendingTripsCount "2" and oldPendingTripsCount "3" give "SD Pending
                // (5)". The collecting and current counts are copied as the server's text without
                // parsing.
                statsMsg = "SD Pending (" + (newpendingSDCount + oldpendingSDCount) + ") | Collecting (" + serviceResults.getString("collectingTripsCount") + ") | Current (" + serviceResults.getString("currentTripsCount") + ")\n" +
                        "EX Pending (" + (newpendingExCount + oldpendingExCount) + ") | Collecting (" + serviceResults.getString("collectingTripsCountEX") + ") | Current (" + serviceResults.getString("currentTripsCountEX") + ")\n" +
                        "1HREX Pending (" + (newpending1HRCount + oldpending1HRCount) + ") | Collecting (" + serviceResults.getString("collectingTripsCount1HREX") + ") | Current (" + serviceResults.getString("currentTripsCount1HREX") + ")";

                // statsMsg is only rebuilt here, so a failed run leaves the previous summary in
                // place.
                return result;
            } catch (HttpStatusCodeException e) {

                // Maps known HTTP statuses to user text, and any other status gives "Unknown
                // Error.".
                if (e.getStatusCode() == HttpStatus.NOT_FOUND)
                    errorMessage = "Invalid record.";
                else if (e.getStatusCode() == HttpStatus.FORBIDDEN)
                    errorMessage = "Invalid access.";
                else if (e.getStatusCode() == HttpStatus.SERVICE_UNAVAILABLE)
                    errorMessage = "Service Temporarily Unavailable.";
                else if (e.getStatusCode() == HttpStatus.UNAUTHORIZED)
                    errorMessage = "Authorization Error";
                else
                    errorMessage = "Unknown Error.";

                e.printStackTrace();
            } catch (JSONException e) {

            } catch (NullPointerException e) {
                // Any NullPointerException in the try is reported as "Empty", including one caused
                // by a null activity or a null response.
                errorMessage = "Empty";
                Log.i("Test Masuk", "Error Msg " + errorMessage);

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Every failure path ends here with null. A JSONException sets no message, so
            // onPostExecute shows whatever errorMessage an earlier run left.
            return null;
        }

        @Override
        protected void onPostExecute(List<Trip> result) {
            // The dialog is dismissed first, so it closes on success and failure alike.
            mProgressDialog.dismiss();

            //Stop refresh action here

            swipeRefreshLayout.setRefreshing(false);

            // Clearing before the null check means a failed load also empties the list.
            adpt.clear();

            try {
                // A null result is a failure of this run, whatever an earlier run left in
                // serviceResults.
                if (result == null)
                    Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
                else {

                    // A non-null result means doInBackground got past the checkList assignment, so
                    // this text belongs to the current run.
                    if (checkList.equalsIgnoreCase("[]")) {
                        Toast.makeText(getActivity(), "No record found.", Toast.LENGTH_LONG).show();
                    } else {
                        // The same summary toast is queued twice, so it is shown for two
                        // long-toast durations in a row.
                        for (int x = 0; x < 2; x++) {
                            Toast.makeText(getActivity(), "There are (" + result.size() + ") tasks.\n" + statsMsg, Toast.LENGTH_LONG).show();
                        }
                    }

                    super.onPostExecute(result);

                    // Hands the parsed Trips to the adapter, and notifyDataSetChanged then redraws
                    // them.
                    adpt.setItemList(result);

                    //animate list item
                    adpt.notifyDataSetChanged();
                    // A new animated wrapper around adpt is built and bound here. The
                    // setAdapter(adpt) call a few lines down replaces it, so at the end the list
                    // is bound to the plain adapter.
                    AlphaInAnimationAdapter animAdapter = new AlphaInAnimationAdapter(adpt);
                    StickyListHeadersAdapterDecorator stickyListHeadersAdapterDecorator = new StickyListHeadersAdapterDecorator(animAdapter);
                    stickyListHeadersAdapterDecorator.setListViewWrapper(new StickyListHeadersListViewWrapper(mListView));
                    animAdapter.getViewAnimator().setInitialDelayMillis(500);
                    stickyListHeadersAdapterDecorator.getViewAnimator().setInitialDelayMillis(500);
                    mListView.setAdapter(stickyListHeadersAdapterDecorator);

                    System.out.println("result.size:" + result.size());

                    mListView.setAdapter(adpt);
                }
            } catch (Exception e) {
                // An exception while updating is only printed, so the task ends without further
                // action.
                e.printStackTrace();
            }
        }
    }

    /**
     * Background refresh used by the timer. It shows no dialog, sends no q parameter and builds no
     * stats summary. It is never stored in loadTask, so onDestroyView does not cancel it.
     */
    private class RequestItemsServiceTaskWithoutLoading extends AsyncTask<String, Void, List<Trip>> {


        /**
         * Nothing to prepare, because no dialog is shown.
         */
        @Override
        protected void onPreExecute() {


        }

        @Override
        protected List<Trip> doInBackground(String... arg0) {

            List<Trip> result = new ArrayList<Trip>();
            try {
                SharedPreferences prefs = getActivity().getSharedPreferences(PREFS_DETAILS, Context.MODE_PRIVATE);
                id = prefs.getString("_id", null);
                // There is no query string, so this refresh returns the unfiltered list even while
                // a search is active.
                String url = getResources().getString(R.string.url) + getResources().getString(R.string.apiOperation);

                String userId = prefs.getString("_id", null);
                String userSession = prefs.getString("despSessionID", null);
                serviceResults = WebServiceUtil.requestWebService(url, userId, userSession);

                items = serviceResults.getJSONArray("data");
                checkList = serviceResults.getString("data");

                for (int i = 0; i < items.length(); i++) {
                    result.add(Trip.convertObject(items.getJSONObject(i)));

                }

                return result;
            } catch (HttpStatusCodeException e) {

                if (e.getStatusCode() == HttpStatus.NOT_FOUND)
                    errorMessage = "Invalid record.";
                else if (e.getStatusCode() == HttpStatus.FORBIDDEN)
                    errorMessage = "Invalid access.";
                else if (e.getStatusCode() == HttpStatus.SERVICE_UNAVAILABLE)
                    errorMessage = "Service Temporarily Unavailable.";
                else if (e.getStatusCode() == HttpStatus.UNAUTHORIZED)
                    errorMessage = "Authorization Error";
                else
                    errorMessage = "Unknown Error.";

                e.printStackTrace();
            } catch (JSONException e) {

            } catch (NullPointerException e) {
                // Here a NullPointerException is reported as "No Internet Connection", unlike the
                // "Empty" message in RequestItemsServiceTask.
                errorMessage = "No Internet Connection";

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<Trip> result) {

            //Stop refresh action here
            swipeRefreshLayout.setRefreshing(false);

            // As in the other task, the list is emptied before the result is checked.
            adpt.clear();

            try {
                if (result == null)
                    Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
                else {

                    // An empty list gets only this toast. Unlike the other task, a filled list
                    // shows no count.
                    if (checkList.equalsIgnoreCase("[]"))
                        Toast.makeText(getActivity(), "No record found", Toast.LENGTH_LONG).show();

                    super.onPostExecute(result);

                    adpt.setItemList(result);

                    //animate list item
                    adpt.notifyDataSetChanged();
                    AlphaInAnimationAdapter animAdapter = new AlphaInAnimationAdapter(adpt);
                    StickyListHeadersAdapterDecorator stickyListHeadersAdapterDecorator = new StickyListHeadersAdapterDecorator(animAdapter);
                    stickyListHeadersAdapterDecorator.setListViewWrapper(new StickyListHeadersListViewWrapper(mListView));
                    animAdapter.getViewAnimator().setInitialDelayMillis(500);
                    stickyListHeadersAdapterDecorator.getViewAnimator().setInitialDelayMillis(500);
                    // The same wrap-then-replace sequence as above, so the plain adapter ends up
                    // bound.
                    mListView.setAdapter(stickyListHeadersAdapterDecorator);

                    System.out.println("result.size:" + result.size());

                    mListView.setAdapter(adpt);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Feeds the suggestion list of SearchView from SUGGESTIONS. Each filter pass builds a new
     * in-memory cursor instead of querying a database.
     */
    public static class SearchSuggestionsAdapter extends SimpleCursorAdapter {
        /**
         * CursorAdapter needs a column named "_id". The "result" column holds the keyword and is
         * shown in text1 of the simple list item.
         */
        private final static String mFields[] = {"_id", "result"};
        private final static String mVisible[] = {"result"};
        private final static int mViewIds[] = {android.R.id.text1};

        public SearchSuggestionsAdapter(Context ctx) {
            // Starts with a null cursor, and rows appear once the filter calls
            // runQueryOnBackgroundThread and the adapter takes the returned cursor.
            super(ctx, android.R.layout.simple_list_item_1, null, mVisible, mViewIds, 0);
        }

        @Override
        public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
            // Called from the filter's worker thread with the typed text.
            return new SuggestionsCursor(constraint);
        }

        /**
         * Read-only cursor over the filtered keywords, where column 0 is the row position and
         * column 1 is the keyword.
         */
        private static class SuggestionsCursor extends AbstractCursor {
            private ArrayList<String> mResults;

            public SuggestionsCursor(CharSequence constraint) {

                int count = AllJobListFragment.SUGGESTIONS.length;
                mResults = new ArrayList<String>(count);
                for (int i = 0; i < count; i++) {
                    mResults.add(AllJobListFragment.SUGGESTIONS[i]);
                }

                // An empty or null constraint keeps all 17 keywords. For example "co" keeps
                // COLLECTING and COMPLETED, while "c" keeps five: COLLECTING, CURRENT, CANCELLED,
                // COMPLETED and CAR. Locale.ROOT makes the case folding independent of the device
                // language.
                if (!TextUtils.isEmpty(constraint)) {

                    String match = constraint.toString().toLowerCase(Locale.ROOT);
                    // Removes items through the iterator, because removing from the list inside a
                    // for-each loop would throw ConcurrentModificationException.
                    for (Iterator<String> it = mResults.iterator(); it.hasNext(); ) {
                        String s = it.next();
                        if (!s.toLowerCase(Locale.ROOT).startsWith(match))
                            it.remove();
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
                // mPos is the current row of the AbstractCursor, so each row's _id is its position
                // in the filtered list.
                if (column == 0) {
                    return mPos;
                }
                throw new UnsupportedOperationException("unimplemented");
            }

            @Override
            public String getString(int column) {
                // Only column 1 can be read as text, and the adapter reads "result" this way to
                // fill text1.
                if (column == 1) {
                    return mResults.get(mPos);
                }
                throw new UnsupportedOperationException("unimplemented");
            }

            @Override
            public short getShort(int column) {
                // Only getLong(0) and getString(1) are supported, and every other typed read
                // throws.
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
                // No cell is ever null.
                return false;
            }

        }

    }

}
