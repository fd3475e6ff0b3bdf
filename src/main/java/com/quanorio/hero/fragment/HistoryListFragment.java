/*
 * Shows the user's completed jobs in a sticky-header list, with swipe-to-refresh and a search box,
 * using the same load cycle as the despatcher list. RequestItemsServiceTask shows a spinner,
 * builds a URL whose path carries the stored "_id" and whose q parameter is the search text, calls
 * WebServiceUtil with the id and session id, and parses the "data" array into Trip objects.
 * onPostExecute shows a count toast and binds the items. Loads start from onResume, swipe refresh,
 * search submit and updateData, and onDestroyView cancels the latest one.
 */
package com.quanorio.hero.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.SearchView;
import android.widget.Toast;

import com.quanorio.hero.R;
import com.quanorio.hero.adapter.HistoryAdapter;
import com.quanorio.hero.exception.HttpStatus;
import com.quanorio.hero.exception.HttpStatusCodeException;
import com.quanorio.hero.model.Trip;
import com.quanorio.hero.util.WebServiceUtil;
import com.nhaarman.listviewanimations.appearance.StickyListHeadersAdapterDecorator;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;
import com.nhaarman.listviewanimations.util.StickyListHeadersListViewWrapper;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class HistoryListFragment extends Fragment implements AdapterView.OnItemClickListener {
    private HistoryAdapter adpt;
    private StickyListHeadersListView mListView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private SearchView searchView;
    private JSONObject serviceResults;
    private JSONArray items;
    /**
     * Private preferences file holding "_id", which fills the URL path and identifies the caller,
     * and "despSessionID".
     */
    public static final String PREFS_DETAILS = "MatDespatch.Hero.Details";
    public static int DATARETRIEVAL_TIMEOUT = 30;
    public static int CONNECTION_TIMEOUT = 60;
    /**
     * Set by the catch blocks and shown by onPostExecute when the result is null. The generic
     * catch leaves it unchanged.
     */
    private String errorMessage = null;
    public ProgressDialog mProgressDialog;
    /**
     * Overwritten by each new load in onPreExecute, so only the most recent task can be cancelled.
     */
    private RequestItemsServiceTask loadTask; // the latest load, cancelled in onDestroyView
    /**
     * Reset to empty on each view creation. It is updated on every keystroke but read only when a
     * load starts.
     */
    private String searchText;
    /**
     * JSON text of the "data" array. "[]" marks an empty reply.
     */
    private String checkList;
    private String id = null;

    public static HistoryListFragment newInstance() {
        return new HistoryListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_stickylistheaders, container, false);

        mListView = (StickyListHeadersListView) view.findViewById(R.id.fragment_stickylistheaders_listview);
        mListView.setFitsSystemWindows(true);
        adpt = new HistoryAdapter(new ArrayList<Trip>(), getActivity(), HistoryListFragment.this);

        // The plain adapter is bound and then replaced a few lines later by the fade-in and
        // sticky-header wrapping, each with a 500 ms delay. onResume later binds a plain adapter
        // again.
        mListView.setAdapter(adpt);
        AlphaInAnimationAdapter animAdapter = new AlphaInAnimationAdapter(adpt);
        StickyListHeadersAdapterDecorator stickyListHeadersAdapterDecorator = new StickyListHeadersAdapterDecorator(animAdapter);
        stickyListHeadersAdapterDecorator.setListViewWrapper(new StickyListHeadersListViewWrapper(mListView));
        animAdapter.getViewAnimator().setInitialDelayMillis(500);
        stickyListHeadersAdapterDecorator.getViewAnimator().setInitialDelayMillis(500);
        mListView.setAdapter(stickyListHeadersAdapterDecorator);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads without clearing the current rows first.
                new RequestItemsServiceTask().execute();
            }
        });

        searchText = "";
        searchView = (SearchView)view.findViewById(R.id.searchView);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Stores the query and loads at once. Returning false keeps the SearchView's
                // default submit handling.
                searchText = "" + query;
                new RequestItemsServiceTask().execute();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Only records the text for the next load.
                searchText = "" + newText;
                return false;
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume. It binds an empty plain adapter, enables item clicks and starts a
        // load.
        adpt = new HistoryAdapter(new ArrayList<Trip>(), getActivity(), HistoryListFragment.this);
        mListView.setAdapter(adpt);
        mListView.setOnItemClickListener(this);
        new RequestItemsServiceTask().execute();
        // execute returns at once, so this toast appears as soon as the load starts, before any
        // data arrives.
        Toast.makeText(getActivity(), "Completed List Refresh", Toast.LENGTH_SHORT).show();
    }

    public void updateData(){
        // Empties the list by binding a new adapter, then reloads.
        adpt = new HistoryAdapter(new ArrayList<Trip>(), getActivity(), HistoryListFragment.this);
        mListView.setAdapter(adpt);
        new RequestItemsServiceTask().execute();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (loadTask != null) {
            // The dialog exists whenever loadTask is set, because both are assigned in
            // onPreExecute. A cancelled task never reaches onPostExecute, so the dialog is
            // dismissed here.
            loadTask.cancel(true);
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * Produces the parsed trips, or null when any step fails.
     */
    private class RequestItemsServiceTask extends AsyncTask<String, Void, List<Trip>> {

        @Override
        protected void onPreExecute() {
            // Lets onDestroyView cancel this load.
            loadTask = this;
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setMessage("Loading....");
            mProgressDialog.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setCancelable(true);
            mProgressDialog.show();
        }

        @Override
        protected List<Trip> doInBackground(String... params) {
            List<Trip> result = new ArrayList<Trip>();

            try {
                // getActivity() is null after detach, which raises a NullPointerException that is
                // reported as no connection.
                SharedPreferences prefs = getActivity().getSharedPreferences(PREFS_DETAILS, Activity.MODE_PRIVATE);
                id = prefs.getString("_id", null);

                // The ":dispatchers_id" placeholder in the apiHistoryList string is replaced by
                // the stored id. If no "_id" is saved, replace with a null argument throws
                // NullPointerException. The search text is URL-encoded as UTF-8.
                String url = HistoryListFragment.this.getResources().getString(R.string.url) + HistoryListFragment.this.getResources().getString(R.string.apiHistoryList).replace(":dispatchers_id", id) + "?q=" + URLEncoder.encode(searchText, "UTF-8");
                String identification = prefs.getString("_id", null);
                String sessionID = prefs.getString("despSessionID", null);
                Log.i("identification", identification);

                serviceResults = WebServiceUtil.requestWebService(url, identification, sessionID);
                // A missing "data" key throws JSONException, reported below as a data error.
                items = serviceResults.getJSONArray("data");
                // Holds the array's JSON text, which is "[]" when the server has no jobs.
                checkList = serviceResults.getString("data");

                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    result.add(Trip.convertObject(item));
                    // Logs each index as the tag, so the log shows how many items converted before
                    // any failure.
                    Log.i("" + i, "convertObject");
                }
                return result;
            } catch (HttpStatusCodeException e) {
                // Not found, forbidden and service unavailable get their own messages. Every other
                // status, including unauthorized, becomes "Unknown Error.".
                if (e.getStatusCode() == HttpStatus.NOT_FOUND)
                    errorMessage = "Invalid record.";
                else if (e.getStatusCode() == HttpStatus.FORBIDDEN)
                    errorMessage = "Invalid access.";
                else if (e.getStatusCode() == HttpStatus.SERVICE_UNAVAILABLE)
                    errorMessage = "Service Temporarily Unavailable.";
                else
                    errorMessage = "Unknown Error.";
                e.printStackTrace();
            } catch (JSONException e) {
                // Malformed JSON or a missing "data" key ends the load with this message.
                errorMessage = "Data Error";
                e.printStackTrace();
            }
            catch (NullPointerException e) {
                // Any NullPointerException in the try block is reported as a lost connection,
                // whatever its cause.
                errorMessage = "No Internet Connection";
                e.printStackTrace();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            // Reached only after a caught exception. null signals failure to onPostExecute.
            return null;
        }

        @Override
        protected void onPostExecute(List<Trip> result) {
            // Clears the dialog, the swipe spinner and the rows before checking the result, so a
            // failed load leaves an empty list.
            mProgressDialog.dismiss();
            swipeRefreshLayout.setRefreshing(false);
            adpt.clear();
            try{
                // A null result means this load failed, so errorMessage is shown.
                if (result == null) {
                    Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
                } else {
                    // "[]" means no completed jobs. With five records, the toast reads "You have
                    // (5) completed jobs.".
                    if (checkList.equalsIgnoreCase("[]")) {
                        Toast.makeText(getActivity(), "You have no completed job.", Toast.LENGTH_LONG).show();
                    }
                    else
                        Toast.makeText(getActivity(), "You have (" + result.size() + ") completed jobs.", Toast.LENGTH_LONG).show();

                    super.onPostExecute(result);
                    // Fills the adapter bound in onResume or updateData and redraws its rows.
                    adpt.setItemList(result);
                    adpt.notifyDataSetChanged();

                    // Wraps the filled adapter the same way as onCreateView.
                    AlphaInAnimationAdapter animAdapter = new AlphaInAnimationAdapter(adpt);
                    StickyListHeadersAdapterDecorator stickyListHeadersAdapterDecorator = new StickyListHeadersAdapterDecorator(animAdapter);
                    stickyListHeadersAdapterDecorator.setListViewWrapper(new StickyListHeadersListViewWrapper(mListView));
                    animAdapter.getViewAnimator().setInitialDelayMillis(500);
                    stickyListHeadersAdapterDecorator.getViewAnimator().setInitialDelayMillis(500);
                    mListView.setAdapter(stickyListHeadersAdapterDecorator);

                    // This replaces the decorator bound just above, so the list ends up on the
                    // plain adapter.
                    mListView.setAdapter(adpt);
                }
            }
            catch (Exception e){
                // Failures while binding or showing toasts are only printed.
                e.printStackTrace();
            }
        }

    }
}
