/*
 * Loads the dispatcher's jobs from the server and lists them under sticky headers, reloading on
 * resume, on a swipe and on updateData. Each load runs a RequestItemsServiceTask: onPreExecute
 * shows a modal spinner, doInBackground reads "_id" and "despSessionID" from shared preferences,
 * calls the apiPendingJob endpoint and converts the "data" array into Trip objects, and
 * onPostExecute fills the adapter or shows a toast, chosen by the returned list (null on failure).
 * The background step also passes checkList and errorMessage through fields. The view from
 * onCreateView must exist before a task starts; onDestroyView cancels the latest task and closes
 * its spinner.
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
 * The click listener is attached in onResume, but the refresh interface method here is not
 * registered anywhere in this class.
 */
public class InTransitToDeliveryFragment extends Fragment implements AdapterView.OnItemClickListener,SwipeRefreshLayout.OnRefreshListener{

    private StickyListHeadersListView mListView;
    /**
     * Shared-preferences file holding the dispatcher id and session id used to build each request.
     */
    public static final String PREFS_DETAILS = "MatDespatch.Hero.Details";
    private SwipeRefreshLayout swipeRefreshLayout;
    private JobsAdapter adpt;
    /**
     * A new dialog is created per load, so this field always points at the latest one; each task
     * dismisses the dialog it opened.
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
     * The last failure message; a successful run leaves it as it was.
     */
    private String errorMessage = null;
    public static int CONNECTION_TIMEOUT = 60;
    public static int DATARETRIEVAL_TIMEOUT = 30;
    private String id = null;
    /**
     * Holds the text form of "data"; comparing it with "[]" tells whether the server returned no
     * jobs.
     */
    private String checkList;

    /**
     * @return A new instance of fragment InTransitToDeliveryFragment.
     */
    public static InTransitToDeliveryFragment newInstance() {

        InTransitToDeliveryFragment fragment = new InTransitToDeliveryFragment();
        return fragment;
    }

    public InTransitToDeliveryFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * attachToRoot is false because the fragment framework attaches the returned view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_stickylistheaders, root, false);

        mListView = (StickyListHeadersListView) v.findViewById(R.id.fragment_stickylistheaders_listview);
        mListView.setFitsSystemWindows(true);

        // Empty at first; rows appear only when a task delivers its list.
        adpt =new JobsAdapter(new ArrayList<Trip>(),getActivity(),this);

        // Fades rows in with a 500 ms initial delay; the wrapper lets the sticky decorator reach
        // the list view.
        AlphaInAnimationAdapter animAdapter = new AlphaInAnimationAdapter(adpt);
        StickyListHeadersAdapterDecorator stickyAdapter = new StickyListHeadersAdapterDecorator(animAdapter);
        StickyListHeadersListViewWrapper wr = new StickyListHeadersListViewWrapper(mListView);
        stickyAdapter.setListViewWrapper(wr);
        animAdapter.getViewAnimator().setInitialDelayMillis(500);
        stickyAdapter.getViewAnimator().setInitialDelayMillis(500);
        mListView.setAdapter(stickyAdapter);

        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh_layout);

        // Pull-to-refresh fires this anonymous listener, which starts a fresh task each time.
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
        // Resets the list to an empty, unanimated adapter before each reload, so stale rows vanish
        // while loading.
        adpt =new JobsAdapter(new ArrayList<Trip>(),getActivity(),this);
        mListView.setAdapter(adpt);

        // Registered here, but onItemClick has an empty body, so row taps have no effect.
        mListView.setOnItemClickListener(this);
        new RequestItemsServiceTask().execute();


    }
    /**
     * Public reload hook for other code; unlike onResume it does not set the click listener.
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
     * Not the listener the swipe layout calls; pulls go to the anonymous class in onCreateView.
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
     * Runs its background step off the UI thread and its pre and post steps on it; results travel
     * through the outer fragment's fields.
     */
    private class RequestItemsServiceTask extends AsyncTask<String, Void, List<Trip>> {
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {

            loadTask = this;
            dialog = mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setMessage("Loading....");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // The user cannot back out of the spinner; only onPostExecute or onDestroyView closes
            // it.
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();

        }

        @Override
        protected List<Trip> doInBackground(String... strings) {

            List<Trip> trips = new ArrayList<Trip>();

            try {

                // getActivity() and getResources() run on the background thread, so the fragment
                // is assumed to be attached while the task runs.
                SharedPreferences settings = getActivity().getSharedPreferences(PREFS_DETAILS, Context.MODE_PRIVATE);
                id = settings.getString("_id", null);
                // The path template's ":dispatchers_id" becomes the stored id; if no id is stored,
                // replace receives null and throws NullPointerException.
                String url = getResources().getString(R.string.url) + getResources().getString(R.string.apiPendingJob).replace(":dispatchers_id", id);

                String identification = settings.getString("_id", null);
                String despSessionID = settings.getString("despSessionID", null);
                Log.i("identification",identification);
                // Any HTTP error status from this call arrives as HttpStatusCodeException and
                // becomes a message below.
                serviceResults = WebServiceUtil.requestWebService(url,identification,despSessionID);

                // Throws JSONException when "data" is missing or is not an array.
                items = serviceResults.getJSONArray("data");
                checkList = serviceResults.getString("data");


                // Keeps the server's order; one non-object element stops the loop with
                // JSONException.
                for (int i = 0; i < items.length(); i++) {
                    trips.add(Trip.convertObject(items.getJSONObject(i)));
                }

                return trips;
            } catch (HttpStatusCodeException e) {


                // E.g. FORBIDDEN shows "Invalid access." and UNAUTHORIZED shows "Authorization
                // Error"; every other status falls through to "Unknown Error."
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
                // Every NullPointerException from the try block is reported with this text,
                // whether it comes from the network result or from a missing stored value.
                errorMessage = "No Internet Connection";

            }catch (Exception e ){
                e.printStackTrace();
            }

            // Only the catch paths get here, so a null result means the load failed.
            return null;
        }


        @Override
        protected void onPostExecute(List<Trip> trips) {
            // Both progress indicators close first, whichever branch follows.
            dialog.dismiss();
            swipeRefreshLayout.setRefreshing(false);
            // Empties the adapter even when the load failed.
            adpt.clear();
            try {
                // A null result means the load failed, so only the failure message is shown.
                if (trips==null) {

                    Toast toast = Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG);
                    toast.show();

                } else {
                    // notify when the job list is empty
                    if (checkList.equalsIgnoreCase("[]")) {
                        Toast toast = Toast.makeText(getActivity(), "Job List is empty", Toast.LENGTH_LONG);
                        toast.show();
                    }

                    // Passes trips to the adapter and refreshes it; a "[]" response gives an empty
                    // list after the toast above.
                    super.onPostExecute(trips);
                    adpt.setItemList(trips);
                    adpt.notifyDataSetChanged();
                    // Wraps the filled adapter for fade-in, though the later setAdapter(adpt) call
                    // leaves the plain adapter on the list.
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
                // Failures here are printed and the list stays as cleared above.
                ex.printStackTrace();
            }
        }
    }
}
