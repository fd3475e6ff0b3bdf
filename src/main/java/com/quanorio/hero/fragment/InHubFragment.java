/*
 * Fetches a job list for the stored dispatcher from a web service and shows it in a sticky-header
 * list with pull-to-refresh. onCreateView builds the list and swipe layout, and onResume,
 * updateData and a swipe each start a RequestItemsServiceTask. The task shows a blocking spinner,
 * builds the request from shared preferences and turns each element of the response's "data" array
 * into a Trip. Its background step writes serviceResults, checkList and errorMessage, and
 * onPostExecute chooses by the returned list (null on failure) between an error toast and filling
 * the adapter. onCreateView must run first, since the task uses mListView and swipeRefreshLayout;
 * onDestroyView cancels the latest task and closes its spinner.
 */
package com.quanorio.hero.fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.quanorio.hero.R;
import com.quanorio.hero.adapter.JobsAdapter;
import com.quanorio.hero.exception.HttpStatus;
import com.quanorio.hero.exception.HttpStatusCodeException;
import com.quanorio.hero.model.Trip;
import com.quanorio.hero.util.WebServiceUtil;
import com.nhaarman.listviewanimations.appearance.StickyListHeadersAdapterDecorator;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;
import com.nhaarman.listviewanimations.util.StickyListHeadersListViewWrapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Implements both listener interfaces, but only the item-click one is registered on a view here,
 * and its handler is empty.
 */
public class InHubFragment extends Fragment implements AdapterView.OnItemClickListener,SwipeRefreshLayout.OnRefreshListener {

    private StickyListHeadersListView mListView;
    /**
     * Private preferences file from which the task reads "_id" and "despSessionID".
     */
    public static final String PREFS_DETAILS = "MatDespatch.Hero.Details";
    private SwipeRefreshLayout swipeRefreshLayout;
    private JobsAdapter adpt;
    /**
     * Replaced on every task run in onPreExecute; each task dismisses the dialog it opened.
     */
    public ProgressDialog mProgressDialog;
    /**
     * The latest load, cancelled in onDestroyView.
     */
    private RequestItemsServiceTask loadTask;
    /**
     * The last response stored; onPostExecute tells a failure by the task's null result instead.
     */
    private JSONObject serviceResults;
    private JSONArray items;
    /**
     * Set only in the background catch blocks and never cleared between runs.
     */
    private String errorMessage = null;
    public static int CONNECTION_TIMEOUT = 60;
    public static int DATARETRIEVAL_TIMEOUT = 30;
    private String id = null;
    /**
     * The "data" value read as text, used only to spot an empty array: an empty response array
     * reads as "[]".
     */
    private String checkList;


    /**
     * @return A new instance of fragment InHubFragment.
     */
    public static InHubFragment newInstance() {

        InHubFragment fragment = new InHubFragment();
        return fragment;
    }

    public InHubFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Inflates without attaching, because the framework adds the returned view to root itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_stickylistheaders, root, false);

        mListView = (StickyListHeadersListView) v.findViewById(R.id.fragment_stickylistheaders_listview);
        mListView.setFitsSystemWindows(true);

        adpt =new JobsAdapter(new ArrayList<Trip>(),getActivity(),this);

        // AlphaInAnimationAdapter fades rows in and StickyListHeadersAdapterDecorator drives that
        // animation through the list wrapper; both wait 500 ms before the first row animates.
        AlphaInAnimationAdapter animAdapter = new AlphaInAnimationAdapter(adpt);
        StickyListHeadersAdapterDecorator stickyAdapter = new StickyListHeadersAdapterDecorator(animAdapter);
        StickyListHeadersListViewWrapper wr = new StickyListHeadersListViewWrapper(mListView);
        stickyAdapter.setListViewWrapper(wr);
        animAdapter.getViewAnimator().setInitialDelayMillis(500);
        stickyAdapter.getViewAnimator().setInitialDelayMillis(500);
        mListView.setAdapter(stickyAdapter);

        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh_layout);

        // Each pull starts a new task; the swipe indicator stays until onPostExecute calls
        // setRefreshing(false), on failure too.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new RequestItemsServiceTask().execute();

            }
        });

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Swaps the animated adapter from onCreateView for a bare empty JobsAdapter, then reloads
        // from the server each time the fragment returns to the foreground.
        adpt =new JobsAdapter(new ArrayList<Trip>(),getActivity(),this);
        mListView.setAdapter(adpt);

        mListView.setOnItemClickListener(this);
        new RequestItemsServiceTask().execute();


    }
    /**
     * Lets other code force a reload: the same steps as onResume without re-registering the click
     * listener.
     */
    public void updateData()
    {
        adpt =new JobsAdapter(new ArrayList<Trip>(),getActivity(),this);
        mListView.setAdapter(adpt);
        new RequestItemsServiceTask().execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * The swipe layout's listener is the anonymous class in onCreateView, so pulls never reach
     * this method.
     */
    @Override
    public void onRefresh() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask.dialog.dismiss();
        }
    }

    /**
     * Non-static, so it reads and writes the fragment's fields; every caller starts it with
     * execute() and no arguments.
     */
    private class RequestItemsServiceTask extends AsyncTask<String, Void, List<Trip>> {
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {

            loadTask = this;
            dialog = mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setMessage("Loading....");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Not cancelable, so the spinner blocks the screen until onPostExecute or
            // onDestroyView dismisses it.
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();

        }

        @Override
        protected List<Trip> doInBackground(String... strings) {

            List<Trip> trips = new ArrayList<Trip>();

            try {

                SharedPreferences settings = getActivity().getSharedPreferences(PREFS_DETAILS, Context.MODE_PRIVATE);
                id = settings.getString("_id", null);
                // Replaces ":dispatchers_id" in the apiPendingJob path with the stored id and
                // appends it to the base url, e.g. an id of "abc" turns ".../:dispatchers_id" into
                // ".../abc". A missing id makes replace throw NullPointerException.
                String url = getResources().getString(R.string.url) + getResources().getString(R.string.apiPendingJob).replace(":dispatchers_id", id);

                String identification = settings.getString("_id", null);
                String despSessionID = settings.getString("despSessionID", null);
                Log.i("identification",identification);
                serviceResults = WebServiceUtil.requestWebService(url,identification,despSessionID);

                items = serviceResults.getJSONArray("data");
                checkList = serviceResults.getString("data");

                // An element that is not a JSON object throws JSONException and aborts the whole
                // list.
                for (int i = 0; i < items.length(); i++) {
                    trips.add(Trip.convertObject(items.getJSONObject(i)));
                }

                return trips;
            } catch (HttpStatusCodeException e) {


                // E.g. SERVICE_UNAVAILABLE yields "Service Temporarily Unavailable.", while any
                // status not listed here, such as an internal server error, yields "Unknown
                // Error."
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

            } catch (NullPointerException e){
                // Any NullPointerException in the try block lands here, whatever its source, such
                // as a null stored id or a null response.
                errorMessage = "No Internet Connection";

            } catch (Exception e ){
                e.printStackTrace();
            }

            // Reached only after a caught exception.
            return null;
        }

        @Override
        protected void onPostExecute(List<Trip> trips) {
            dialog.dismiss();
            swipeRefreshLayout.setRefreshing(false);
            // Runs before the branch, so it applies on failure as well as success.
            adpt.clear();
            try {
                if (trips==null) {
                    Toast toast = Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG);
                    toast.show();
                } else {
                    // notify when the job list is empty
                    if (checkList.equalsIgnoreCase("[]")) {
                        // Shown in addition to loading the list, not instead of it.
                        Toast toast = Toast.makeText(getActivity(), "Job List is empty", Toast.LENGTH_LONG);
                        toast.show();
                    }

                    super.onPostExecute(trips);
                    adpt.setItemList(trips);
                    adpt.notifyDataSetChanged();
                    // This animated wrapper is set on the list, but the final setAdapter replaces
                    // it with adpt itself, which is what stays shown.
                    AlphaInAnimationAdapter animAdapter = new AlphaInAnimationAdapter(adpt);
                    StickyListHeadersAdapterDecorator stickyAdapter = new StickyListHeadersAdapterDecorator(animAdapter);
                    StickyListHeadersListViewWrapper wr = new StickyListHeadersListViewWrapper(mListView);
                    stickyAdapter.setListViewWrapper(wr);
                    animAdapter.getViewAnimator().setInitialDelayMillis(500);
                    stickyAdapter.getViewAnimator().setInitialDelayMillis(500);
                    mListView.setAdapter(stickyAdapter);
                    System.out.println("result.size:" + trips.size());
                    mListView.setAdapter(adpt);
                }
            } catch (Exception ex) {
                // Exceptions while updating the UI are only printed.
                ex.printStackTrace();
            }
        }
    }
}
