/*
 * Shows open jobs from a web service in a sticky-header list, with a search box whose text is sent
 * as the "q" parameter. A load is an AsyncTask: its background step reads the stored id and
 * session value from shared preferences, calls WebServiceUtil, and turns each element of the
 * response's "data" array into a Job. Its main-thread step then refills the adapter, or shows
 * errorMessage in a toast. Loads start on resume, on pull-to-refresh, on a submitted search and
 * from updateData. A second task variant has no progress dialog; updateDataWithoutLoading runs it
 * on each timer tick after startTimer, and onPause stops the timer.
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
import com.quanorio.hero.adapter.NewJobsAdapter;
import com.quanorio.hero.exception.HttpStatus;
import com.quanorio.hero.exception.HttpStatusCodeException;
import com.quanorio.hero.model.Job;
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

public class NewJobListFragment extends Fragment
        implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    private StickyListHeadersListView mListView;
    private NewJobsAdapter adpt;
    /**
     * Holds the last raw response; either task writes it from its background thread.
     */
    private JSONObject serviceResults;
    /**
     * Holds the parsed "data" array; each task's local list has the same name, so the code reaches
     * this field as NewJobListFragment.this.items.
     */
    private JSONArray items;
    public static final String PREFS_DETAILS  = "MatDespatch.Hero.Details";
    public static int CONNECTION_TIMEOUT = 60;
    public static int DATARETRIEVAL_TIMEOUT = 30;
    /**
     * Holds the same "data" value as JSON text; onPostExecute compares it with "[]" to spot an
     * empty result.
     */
    private String checkList;
    /**
     * The code only assigns this and never clears it, so it keeps the message from the most recent
     * failure that set one.
     */
    private String errorMessage = null;
    public ProgressDialog mProgressDialog;
    private RequestItemsServiceTask loadTask; // the latest load, cancelled in onDestroyView
    /**
     * Holds a copy of the stored "_id" preference, which each load refreshes from its background
     * thread.
     */
    private String id = null;
    /**
     * Created on the thread that builds the fragment, the main thread; timer ticks are posted
     * through it so that UI work and AsyncTask.execute run there.
     */
    final android.os.Handler handler = new android.os.Handler();
    private Timer timer;
    private TimerTask timerTask;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Starts as "" in onCreateView, so the first request sends an empty q=; it is URL-encoded into
     * every request.
     */
    private String searchText;
    private SearchView searchView;
    private SearchSuggestionsAdapter searchAdapter;
    /**
     * The fixed suggestion words, which SuggestionsCursor filters by prefix, ignoring case.
     */
    private static final String[] SUGGESTIONS = { "HOME", "SUGGEST", "NEAR", "NEAR20", "NEAR30", "NEAR40" };

    public static NewJobListFragment newInstance() {
        return new NewJobListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_stickylistheaders, container, false);
        mListView = (StickyListHeadersListView) view.findViewById(R.id.fragment_stickylistheaders_listview);
        mListView.setFitsSystemWindows(true);

        // Starts with an empty adapter; the items arrive when a load finishes.
        adpt = new NewJobsAdapter(new ArrayList<Job>(), getActivity(), this);

        // Wraps the adapter in a fade-in animator, then in a sticky-header decorator; both
        // animators wait 500 ms before the first item animates.
        final AlphaInAnimationAdapter animAdapter = new AlphaInAnimationAdapter(adpt);
        final StickyListHeadersAdapterDecorator stickyListHeadersAdapterDecorator = new StickyListHeadersAdapterDecorator(animAdapter);
        stickyListHeadersAdapterDecorator.setListViewWrapper(new StickyListHeadersListViewWrapper(mListView));
        animAdapter.getViewAnimator().setInitialDelayMillis(500);
        stickyListHeadersAdapterDecorator.getViewAnimator().setInitialDelayMillis(500);

        mListView.setAdapter(stickyListHeadersAdapterDecorator);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);

        // Pull-to-refresh starts a full load with the progress dialog; the fragment's own
        // onRefresh is not the listener used here.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                new RequestItemsServiceTask().execute();
            }
        });

        searchText = "";

        searchAdapter = new SearchSuggestionsAdapter(getActivity());

        searchView = (SearchView) view.findViewById(R.id.searchView);
        searchView.setSuggestionsAdapter(searchAdapter);

        searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {

            @Override
            public boolean onSuggestionSelect(int position) {
                // getItem moves the suggestion cursor to this row; column 1 is the "result" column
                // that holds the word.
                final String selected = ((SearchSuggestionsAdapter.SuggestionsCursor) searchAdapter.getItem(position))
                        .getString(1);

                // Passing submit=true fires onQueryTextSubmit, which stores the text and starts a
                // load.
                searchView.setQuery(selected, true);
                // Returning false lets SearchView run its default selection handling as well.
                return false;
            }

            @Override
            public boolean onSuggestionClick(int position) {
                final String clicked = ((SearchSuggestionsAdapter.SuggestionsCursor) searchAdapter.getItem(position))
                        .getString(1);

                searchView.setQuery(clicked, true);
                searchView.clearFocus();
                // Returning true marks the click as handled, so SearchView skips its own handling.
                return true;
            }

        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                // Appending "" gives a String; a null query would become the text "null".
                searchText = query + "";

                new RequestItemsServiceTask().execute();

                // Returning false lets SearchView run its default submit handling after the load
                // has been started.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {

                // Typing only stores the text; no request is sent until the query is submitted.
                searchText = query + "";

                return false;
            }
        });

        // Looks up the platform SearchView's internal text field by its framework id.
        // AutoCompleteTextView treats a threshold of 0 or less as 1 character.
        AutoCompleteTextView searchTextView = (AutoCompleteTextView) searchView.findViewById(getResources().getIdentifier("android:id/search_src_text", null, null));
        searchTextView.setThreshold(0);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Replaces the decorated adapter from onCreateView with a bare, empty one, then starts a
        // full load with the dialog on every resume.
        adpt = new NewJobsAdapter(new ArrayList<Job>(), getActivity(), this);
        mListView.setAdapter(adpt);
        mListView.setOnItemClickListener(this);

        new RequestItemsServiceTask().execute();

        Toast.makeText(getActivity(), "Open Jobs List Refresh", Toast.LENGTH_SHORT).show();
    }

    /**
     * The first tick comes after 90 000 ms, then one every 90 000 ms; each call creates a new
     * Timer and a new task.
     */
    public void startTimer() {

        timer = new Timer();
        initializeTimerTask();
        timer.schedule(timerTask, 90000, 90000);

    }

    /**
     * Does nothing when no timer exists; cancel stops all future ticks, and the field is cleared
     * so a later startTimer makes a fresh Timer.
     */
    public void stoptimertask(View v) {

        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void initializeTimerTask() {

        // run executes on the Timer's own background thread, so the work is posted to the handler
        // instead of touching views there.
        timerTask = new TimerTask() {
            public void run() {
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

        // Stops the periodic refresh while the fragment is not in the foreground.
        stoptimertask(getView());
    }

    /**
     * Swaps in an empty adapter, then loads with the progress dialog.
     */
    public void updateData() {

        adpt = new NewJobsAdapter(new ArrayList<Job>(), getActivity(), this);
        mListView.setAdapter(adpt);
        new RequestItemsServiceTask().execute();

    }

    /**
     * Does the same as updateData but runs the silent task; the timer ticks call this.
     */
    public void updateDataWithoutLoading() {

        adpt = new NewJobsAdapter(new ArrayList<Job>(), getActivity(), this);
        mListView.setAdapter(adpt);
        new RequestItemsServiceTaskWithoutLoading().execute();

    }

    /**
     * The listener set in onCreateView handles refresh, so this override does nothing.
     */
    @Override
    public void onRefresh() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the dialog task sets loadTask, so silent loads are not cancelled here.
        // mProgressDialog is created in the same onPreExecute that sets loadTask, so it is
        // non-null at this point. cancel(true) interrupts the worker, and onPostExecute then does
        // not run.
        if (loadTask != null) {
            loadTask.cancel(true);
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


    }

    /**
     * Sends the same request as RequestItemsServiceTask, but shows no dialog and does not register
     * itself as loadTask.
     */
    private class RequestItemsServiceTaskWithoutLoading extends AsyncTask<String, Void, List<Job>> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected List<Job> doInBackground(String... params) {
            final List<Job> items = new ArrayList<Job>();
            String resource;
            String identification;
            String authorization;

            try {
                // Any NullPointerException in this block, including one from a null service
                // result, ends up with the message "No Internet Connection".
                final SharedPreferences prefs = getActivity().getSharedPreferences(PREFS_DETAILS, Context.MODE_PRIVATE);
                NewJobListFragment.this.id = prefs.getString("_id", null);

                // Builds base url + new-job path + "?q=" + the UTF-8 encoded search text; for
                // example, "near 20" is sent as "near+20".
                resource = getResources().getString(R.string.url) + getResources().getString(R.string.apiJobNew) + "?q=" + URLEncoder.encode(searchText, "UTF-8");
                identification = prefs.getString("_id", null);
                authorization = prefs.getString("despSessionID", null);
                Log.i("identification", identification);
                serviceResults = WebServiceUtil.requestWebService(resource, identification, authorization);

                // A "data" value that is missing or not an array throws JSONException; in this
                // task that exception leaves errorMessage unchanged.
                NewJobListFragment.this.items = serviceResults.getJSONArray("data");
                checkList = serviceResults.getString("data");

                for (int i = 0; i < NewJobListFragment.this.items.length(); i++) {
                    final Job job = Job.convertObject(NewJobListFragment.this.items.getJSONObject(i));

                    items.add(job);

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
            } catch (NullPointerException e) {
                errorMessage = "No Internet Connection";

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Every caught exception reaches this point; null tells onPostExecute to show the
            // error toast.
            return null;

        }

        @Override
        protected void onPostExecute(List<Job> result) {

            // Stops any pull-to-refresh spinner, whatever the outcome.
            swipeRefreshLayout.setRefreshing(false);
            // Clears whichever adapter is current, so a failed load leaves the list empty.
            adpt.clear();

            try {
                // A null result means the request failed; the toast shows errorMessage,
                // which can be null when the cause was an unlisted exception.
                if (result == null) {
                    Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
                } else {
                    // "[]" is the text of an empty array, so an empty result shows this toast and
                    // then an empty list.
                    if (checkList.equalsIgnoreCase("[]")) {
                        Toast.makeText(getActivity(), "No open jobs.", Toast.LENGTH_LONG).show();
                    }
                    super.onPostExecute(result);

                    adpt.setItemList(result);
                    adpt.notifyDataSetChanged();

                    // The decorated adapter is set and then replaced by the bare adpt a few lines
                    // later, so the list ends up showing adpt directly.
                    final AlphaInAnimationAdapter animAdapter = new AlphaInAnimationAdapter(adpt);
                    final StickyListHeadersAdapterDecorator stickyListHeadersAdapterDecorator = new StickyListHeadersAdapterDecorator(animAdapter);
                    stickyListHeadersAdapterDecorator.setListViewWrapper(new StickyListHeadersListViewWrapper(mListView));
                    animAdapter.getViewAnimator().setInitialDelayMillis(500);
                    stickyListHeadersAdapterDecorator.getViewAnimator().setInitialDelayMillis(500);
                    mListView.setAdapter(stickyListHeadersAdapterDecorator);

                    System.out.println("result.size:" + result.size());
                    mListView.setAdapter(adpt);
                }
            } catch (Exception e) {
                // If updating the list fails, the error is only logged; the list stays cleared.
                e.printStackTrace();
            }
        }
    }

    private class RequestItemsServiceTask extends AsyncTask<String, Void, List<Job>> {

        @Override
        protected void onPreExecute() {
            // Recording the task lets onDestroyView cancel the latest dialog load; an earlier load
            // is no longer referenced.
            loadTask = this;
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setMessage("Loading....");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // A cancelable dialog can be dismissed with back, but that does not cancel the task.
            mProgressDialog.setCancelable(true);
            mProgressDialog.show();
        }

        @Override
        protected List<Job> doInBackground(String... params) {
            final List<Job> items = new ArrayList<Job>();
            String resource;
            String identification;
            String authorization;

            try {
                final SharedPreferences prefs = getActivity().getSharedPreferences(PREFS_DETAILS, Context.MODE_PRIVATE);
                id = prefs.getString("_id", null);

                resource = getResources().getString(R.string.url) + getResources().getString(R.string.apiJobNew) + "?q=" + URLEncoder.encode(searchText, "UTF-8");
                identification = prefs.getString("_id", null);
                authorization = prefs.getString("despSessionID", null);
                Log.i("identification", identification);
                serviceResults = WebServiceUtil.requestWebService(resource, identification, authorization);

                NewJobListFragment.this.items = serviceResults.getJSONArray("data");
                checkList = serviceResults.getString("data");

                for (int i = 0; i < NewJobListFragment.this.items.length(); i++) {
                    final Job job = Job.convertObject(NewJobListFragment.this.items.getJSONObject(i));

                    items.add(job);
                    // Logs the index of each parsed job, with the index as the log tag.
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
                // Unlike the silent task, this one reports JSON problems to the user as "Data
                // Error".
                errorMessage = "Data Error";
                e.printStackTrace();

            } catch (NullPointerException e) {
                errorMessage = "No Internet Connection";
                e.printStackTrace();

            } catch (Exception e) {

                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(List<Job> result) {

            // The dialog is dismissed before anything else, so it closes whether or not the load
            // succeeded.
            mProgressDialog.dismiss();
            swipeRefreshLayout.setRefreshing(false);
            adpt.clear();

            try {
                if (result == null) {
                    Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
                } else {
                    if (checkList.equalsIgnoreCase("[]")) {
                        Toast.makeText(getActivity(), "No open jobs.", Toast.LENGTH_LONG).show();
                    }
                    super.onPostExecute(result);

                    adpt.setItemList(result);
                    adpt.notifyDataSetChanged();
                    final AlphaInAnimationAdapter animAdapter = new AlphaInAnimationAdapter(adpt);
                    final StickyListHeadersAdapterDecorator stickyListHeadersAdapterDecorator = new StickyListHeadersAdapterDecorator(animAdapter);
                    stickyListHeadersAdapterDecorator.setListViewWrapper(new StickyListHeadersListViewWrapper(mListView));
                    animAdapter.getViewAnimator().setInitialDelayMillis(500);
                    stickyListHeadersAdapterDecorator.getViewAnimator().setInitialDelayMillis(500);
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
     * Feeds SearchView suggestions from an in-memory cursor. SimpleCursorAdapter's filter passes
     * the typed text to runQueryOnBackgroundThread, and the "result" column of the returned cursor
     * is bound to text1 in simple_list_item_1.
     */
    public static class SearchSuggestionsAdapter extends SimpleCursorAdapter {

        private static class SuggestionsCursor extends AbstractCursor {

            private ArrayList<String> mResults;
            /**
             * Copies all the suggestions, then removes each one that does not start with the
             * constraint, ignoring case; for example, "near3" keeps only "NEAR30", and an empty or
             * null constraint keeps all six.
             */
            public SuggestionsCursor(CharSequence constraint) {

                int count = SUGGESTIONS.length;
                mResults = new ArrayList<String>(count);
                for (int i = 0; i < count; i++) {
                    mResults.add(SUGGESTIONS[i]);
                }

                if (!TextUtils.isEmpty(constraint)) {
                    final String match = constraint.toString().toLowerCase(Locale.ROOT);

                    Iterator<String> it = mResults.iterator();
                    while (it.hasNext()) {
                        String s = it.next();
                        if (!s.toLowerCase(Locale.ROOT).startsWith(match)) {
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
                // CursorAdapter needs an "_id" column, which is column 0; "result", column 1,
                // holds the word.
                return mFields;
            }

            @Override
            public long getLong(int column) {
                if (column == 0) {
                    // The row position serves as the _id, so each row's _id is unique.
                    return mPos;
                }
                throw new UnsupportedOperationException("unimplemented");
            }

            @Override
            public String getString(int column) {
                if (column == 1) {
                    // mPos is the row AbstractCursor is currently on, set when the adapter moves
                    // the cursor.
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
                // No cell is ever reported as null.
                return false;
            }
        }

        private static final String[] mFields = { "_id", "result" };
        private static final String[] mVisible = { "result" };
        private static final int[] mViewIds = { android.R.id.text1 };

        public SearchSuggestionsAdapter(Context ctx) {
            // Starts with no cursor; flags of 0 turn off auto-requery and the content observer.
            super(ctx, android.R.layout.simple_list_item_1, null, mVisible, mViewIds, 0);
        }

        @Override
        public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
            // Runs on the filter's worker thread and builds a new cursor for each constraint.
            return new SuggestionsCursor(constraint);
        }
    }
}
