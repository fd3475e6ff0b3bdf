/*
 * Shows the despatcher list from the web service in a sticky-header list, with swipe-to-refresh
 * and a search box. Each load runs in RequestItemsServiceTask. onPreExecute records the task and
 * shows a spinner dialog. doInBackground reads the saved id and session id from shared
 * preferences, calls WebServiceUtil with the search text, and parses the "dispatchers" array into
 * Despatch objects plus a statistics message. onPostExecute shows a toast and fills the adapter.
 * Loads start from onResume, swipe refresh, search submit and updateData, and the task passes
 * searchText, checkList, statsMsg and errorMessage back and forth through fields.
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
import com.quanorio.hero.adapter.DespatchAdapter;
import com.quanorio.hero.exception.HttpStatus;
import com.quanorio.hero.exception.HttpStatusCodeException;
import com.quanorio.hero.model.Despatch;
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

public class DespatchListFragment extends Fragment implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    private DespatchAdapter adpt;
    private StickyListHeadersListView mListView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private SearchView searchView;
    private JSONObject serviceResults;
    private JSONArray items;
    /**
     * Name of the private SharedPreferences file that doInBackground reads for the "_id" and
     * "despSessionID" values sent to the web service.
     */
    public static final String PREFS_DETAILS = "MatDespatch.Hero.Details";
    public static int DATARETRIEVAL_TIMEOUT = 30;
    public static int CONNECTION_TIMEOUT = 60;
    /**
     * Set by doInBackground's catch blocks and read by onPostExecute when the result is null. The
     * JSON and generic catches leave it unchanged, so it can still hold an earlier load's message
     * or be null.
     */
    private String errorMessage = null;
    public ProgressDialog mProgressDialog;
    /**
     * Only the task most recently started can be cancelled here, because each new load overwrites
     * this field in onPreExecute.
     */
    private RequestItemsServiceTask loadTask; // the latest load, cancelled in onDestroyView
    /**
     * Text sent as the q parameter. It is reset to empty each time the view is created, and it is
     * updated on every keystroke but read only when a load starts.
     */
    private String searchText;
    /**
     * JSON text of the returned array, which onPostExecute compares with "[]" to tell an empty
     * reply from a filled one.
     */
    private String checkList;
    private String id = null;
    /**
     * Built in the background from six count fields of the response and appended to the summary
     * toast.
     */
    public String statsMsg = "";

    public static DespatchListFragment newInstance() {
        return new DespatchListFragment();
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

        // The list starts empty, wrapped first in a fade-in adapter and then in the sticky-header
        // decorator, each with a 500 ms initial delay. onResume later replaces this wrapping with
        // the plain adapter.
        adpt = new DespatchAdapter(new ArrayList<Despatch>(), getActivity(), DespatchListFragment.this);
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
                // Swipe refresh starts a load directly and keeps the current rows until it
                // finishes, unlike updateData, which binds an empty adapter first.
                new RequestItemsServiceTask().execute();
            }
        });

        searchText = "";
        searchView = (SearchView)view.findViewById(R.id.searchView);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // A submitted query is stored and loaded at once. Returning false leaves the
                // SearchView's default submit handling in place.
                searchText = "" + query;
                new RequestItemsServiceTask().execute();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing only records the text, so the next load from any trigger uses it.
                searchText = "" + newText;
                return false;
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the foreground, not just the first. It binds a fresh, empty
        // plain adapter in place of the decorator from onCreateView, enables item clicks, and
        // starts a load.
        adpt = new DespatchAdapter(new ArrayList<Despatch>(), getActivity(), DespatchListFragment.this);
        mListView.setAdapter(adpt);
        mListView.setOnItemClickListener(this);
        new RequestItemsServiceTask().execute();
    }

    @Override
    public void onRefresh() {
        // Delegates to updateData, which empties the list before reloading.
        updateData();
    }

    public void updateData(){
        // Binding a new empty adapter clears the visible rows while the request runs.
        adpt = new DespatchAdapter(new ArrayList<Despatch>(), getActivity(), DespatchListFragment.this);
        mListView.setAdapter(adpt);
        new RequestItemsServiceTask().execute();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (loadTask != null) {
            // loadTask is set only in onPreExecute, which also creates the dialog, so the dialog
            // exists whenever loadTask is non-null. A cancelled AsyncTask skips onPostExecute, so
            // the dialog has to be dismissed here.
            loadTask.cancel(true);
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * Takes no arguments from execute() and yields the parsed list, or null when any step of the
     * load fails.
     */
    private class RequestItemsServiceTask extends AsyncTask<String, Void, List<Despatch>> {

        @Override
        protected void onPreExecute() {
            loadTask = this;
            // Each load makes its own dialog. setCancelable lets the back key close it, but that
            // does not stop the task.
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setMessage("Loading....");
            mProgressDialog.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setCancelable(true);
            mProgressDialog.show();
        }

        @Override
        protected List<Despatch> doInBackground(String... params) {
            List<Despatch> result = new ArrayList<Despatch>();

            try {
                // Runs off the main thread. If the fragment is detached, getActivity() returns
                // null, and the resulting NullPointerException is reported below as no connection.
                SharedPreferences prefs = getActivity().getSharedPreferences(PREFS_DETAILS, Activity.MODE_PRIVATE);
                id = prefs.getString("_id", null);

                // The search text is URL-encoded as UTF-8; for example, "a b" is sent as q=a+b.
                // The operator is known by the session headers.
                String url = DespatchListFragment.this.getResources().getString(R.string.url) + DespatchListFragment.this.getResources().getString(R.string.apiPartner) + "?q=" + URLEncoder.encode(searchText, "UTF-8");
                // The same "_id" was already read into id; this copy and the session id are passed
                // to WebServiceUtil.
                String identification = prefs.getString("_id", null);
                String sessionID = prefs.getString("despSessionID", null);
                Log.i("identification", identification);

                serviceResults = WebServiceUtil.requestWebService(url, identification, sessionID);
                // The response must contain a "dispatchers" array. A missing key throws
                // JSONException, and the load ends with null.
                items = serviceResults.getJSONArray("dispatchers");
                // getString on an array value returns its JSON text, so an empty array gives "[]".
                checkList = serviceResults.getString("dispatchers");

                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    // Elements are converted in server order, so the list shows them in the order
                    // received.
                    result.add(Despatch.convertObject(item));
                }
                // With 4 online and 2 offline, the text begins " Heroes Statistics", then " Online
                // (4) " and " Offline (2) " on separate lines, continuing the same way for new,
                // active, inactive and banned. If any count is missing, JSONException discards the
                // rows already parsed.
                statsMsg = " Heroes Statistics \n Online (" + serviceResults.getString("despatchOnlineCount") + ") \n Offline (" + serviceResults.getString("despatchOfflineCount") + ") \n New (" + serviceResults.getString("despatchNewCount") + ") \n Active (" + serviceResults.getString("despatchActiveCount") + ") \n Inactive (" + serviceResults.getString("despatchInactiveCount") + ") \n Banned (" + serviceResults.getString("despatchBannedCount") + ")"
                        ;

                return result;
            }
            catch (HttpStatusCodeException e) {
                // Maps the status to a user message: not found, forbidden, service unavailable and
                // unauthorized each get their own text, and any other status becomes "Unknown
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
            }
            catch (JSONException e) {
            }
            catch (NullPointerException e){
                // Any NullPointerException in the try block, whatever its source, is reported as a
                // lost connection.
                errorMessage = "No Internet Connection";
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            // Reached only after a caught exception. null tells onPostExecute that the load
            // failed.
            return null;
        }

        @Override
        protected void onPostExecute(List<Despatch> result) {
            // Runs on the main thread. The dialog and the swipe spinner are cleared and the
            // adapter emptied before the outcome is checked, so a failed load leaves an empty
            // list.
            mProgressDialog.dismiss();
            swipeRefreshLayout.setRefreshing(false);
            adpt.clear();
            try{
                // A null result means this load failed.
                if (result == null) {
                    Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
                }
                else {
                    // "[]" means the server returned no despatchers. The empty list is still bound
                    // below.
                    if (checkList.equalsIgnoreCase("[]")) {
                        Toast.makeText(getActivity(), "No record found.", Toast.LENGTH_LONG).show();
                    }
                    else{
                        // The loop shows the same summary toast twice in a row. With three
                        // records, the text starts " There are (3) records." followed by statsMsg.
                        for (int i = 0; i < 2; i++) {
                            Toast.makeText(getActivity(), " There are (" + result.size() + ") records.\n" + statsMsg, Toast.LENGTH_LONG).show();
                        }
                    }

                    super.onPostExecute(result);
                    // This refreshes the adapter that is currently bound, which onResume or
                    // updateData set as the plain adapter.
                    adpt.setItemList(result);
                    adpt.notifyDataSetChanged();

                    // Rebuilds around the filled adapter the same fade-in and sticky-header
                    // wrapping used in onCreateView.
                    AlphaInAnimationAdapter animAdapter = new AlphaInAnimationAdapter(adpt);
                    StickyListHeadersAdapterDecorator stickyListHeadersAdapterDecorator = new StickyListHeadersAdapterDecorator(animAdapter);
                    stickyListHeadersAdapterDecorator.setListViewWrapper(new StickyListHeadersListViewWrapper(mListView));
                    animAdapter.getViewAnimator().setInitialDelayMillis(500);
                    stickyListHeadersAdapterDecorator.getViewAnimator().setInitialDelayMillis(500);
                    mListView.setAdapter(stickyListHeadersAdapterDecorator);

                    System.out.println("result.size:" + result.size());
                    // This later setAdapter replaces the decorator set just above, so the list
                    // ends up bound to the plain adapter.
                    mListView.setAdapter(adpt);}
            }
            catch (Exception e){
                // Exceptions thrown while updating the list or showing toasts are only printed.
                e.printStackTrace();
            }
        }

    }

}
