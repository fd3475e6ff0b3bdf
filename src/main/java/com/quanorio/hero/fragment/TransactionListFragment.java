/*
 * Lists the dispatcher's transactions from a web service in a sticky-header list with a fade-in
 * animation, reloading on resume, on pull-to-refresh and on search submit. onCreateView builds the
 * adapter chain: ListTransactionAdapter, wrapped by AlphaInAnimationAdapter, wrapped by
 * StickyListHeadersAdapterDecorator. It also wires the refresh and search listeners, and each of
 * these starts a new RequestDataAsync. That task shows a progress dialog, reads the dispatcher id
 * and session from shared preferences, fetches and parses the "transactions" array off the UI
 * thread, then either refills and re-wraps the adapter or toasts errorMessage. The task and the
 * fragment share mProgressDialog, errorMessage and loadTask.
 */
package com.quanorio.hero.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.SearchView;
import android.widget.Toast;

import com.quanorio.hero.R;
import com.quanorio.hero.adapter.ListTransactionAdapter;
import com.quanorio.hero.exception.HttpStatus;
import com.quanorio.hero.exception.HttpStatusCodeException;
import com.quanorio.hero.model.Transaction;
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

public class TransactionListFragment extends Fragment implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    public static int CONNECTION_TIMEOUT = 60;
    public static int DATARETRIEVAL_TIMEOUT = 30;
    /**
     * Each RequestDataAsync replaces this in onPreExecute, so it always refers to the dialog of
     * the most recently started load.
     */
    public ProgressDialog mProgressDialog;
    /**
     * Name of the SharedPreferences file from which doInBackground reads "_id" and
     * "despSessionID".
     */
    public static final String PREFS_DETAILS = "MatDespatch.Hero.Details"; //Preference for despatcher details
    private SearchView searchView;
    /**
     * searchText is overwritten on every query change and submit; checkList receives the raw
     * "transactions" value as a string.
     */
    private String searchText,checkList;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListTransactionAdapter adpt;
    private StickyListHeadersListView mListView;
    /**
     * Written on the background thread in doInBackground and read in onPostExecute; it keeps its
     * value between loads, and only HTTP-status and NullPointerException failures assign it.
     */
    private String errorMessage=null;
    /**
     * Latest parsed response and its "transactions" array, overwritten by each load.
     */
    private JSONObject serviceResults ;
    private JSONArray items;
    private RequestDataAsync loadTask; // the latest load, cancelled in onDestroyView
    public String statsMsg = "";

    public static TransactionListFragment newInstance() {
        return new TransactionListFragment();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_stickylistheaders,container,false);
        mListView = (StickyListHeadersListView) view.findViewById(R.id.fragment_stickylistheaders_listview);
        mListView.setFitsSystemWindows(true);

        // The adapter starts empty and is only filled in onPostExecute.
        ArrayList<Transaction> arrayList = new ArrayList<Transaction>();
        adpt = new ListTransactionAdapter(arrayList,getActivity());

        /* APPLY AnimationAdapter OF THE LIBRARY !!*/
        AlphaInAnimationAdapter adapter = new AlphaInAnimationAdapter(adpt);


        /* APPLY StickyListHeadersAdapterDecorator OF THE LIBRARY !!*/
        StickyListHeadersAdapterDecorator decorator = new StickyListHeadersAdapterDecorator(adapter);

        /* SET THE LIST VIEW (NO NEED TO PREPARE WITH HEADER) !!*/
        decorator.setListViewWrapper(new StickyListHeadersListViewWrapper(mListView));

        // Both wrappers wait 500 ms before animating the first items.
        adapter.getViewAnimator().setInitialDelayMillis(500);
        decorator.getViewAnimator().setInitialDelayMillis(500);
        mListView.setAdapter(decorator);


        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        // This anonymous listener is the one registered, so the fragment's own empty onRefresh is
        // not what a pull calls; the spinner is stopped in onPostExecute.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new RequestDataAsync().execute();

            }
        });

        searchText = "";
        searchView = (SearchView) view.findViewById(R.id.searchView);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Concatenating with "" turns a null query into the text "null".
                searchText = ""+query;
                new RequestDataAsync().execute();
                // Returning false lets SearchView run its default submit handling after the reload
                // starts.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                searchText = ""+newText;
                return false;
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on first display and every return to the foreground, so each resume refetches the
        // full list.
        new RequestDataAsync().execute();

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (loadTask != null) {
            // cancel(true) means onPostExecute will not run for this task, so the dialog is
            // dismissed here to avoid leaving it showing after the view is gone.
            loadTask.cancel(true);
            mProgressDialog.dismiss();
        }
    }

    // fetch data from webservice
    private class RequestDataAsync extends AsyncTask<String, Void, List<Transaction>> {

        @Override
        protected void onPreExecute() {
            // Recorded so onDestroyView can cancel whichever load started last.
            loadTask = this;
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setMessage("Loading Data....");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Back dismisses the dialog but does not cancel the task.
            mProgressDialog.setCancelable(true);
            mProgressDialog.show();
        }

        @Override
        protected List<Transaction> doInBackground(String... params) {

            String despatchId;
            List<Transaction> returnList = new ArrayList<Transaction>();
            try {
                //get data from sharedpreferences
                SharedPreferences prefrences = getActivity().getSharedPreferences(PREFS_DETAILS, Context.MODE_PRIVATE);
                // If "_id" is absent this is null, and the replace below throws
                // NullPointerException, which is caught and reported as "No Internet Connection".
                despatchId = prefrences.getString("_id", null);

                String despatchSessionId;
                despatchSessionId =prefrences.getString("despSessionID", null);


                //api url path
                String urlpath = getResources().getString(R.string.apiTransactions);
                // For example, a template "transactions/:dispatch_id" and id "abc" give the base
                // url followed by "transactions/abc".
                urlpath = getResources().getString(R.string.url) + urlpath.replace(":dispatch_id",despatchId);

                // An HttpStatusCodeException from here is mapped to a message by status code in
                // the first catch.
                serviceResults = WebServiceUtil.requestWebService(urlpath, despatchId, despatchSessionId); //fetch data from webservice

                // Throws JSONException if the key is missing or not an array, which ends the load
                // with a null result.
                items = serviceResults.getJSONArray("transactions");//get data only transactions array
                checkList = serviceResults.getString("transactions");



                //loop for convert json to Transaction object
                for (int i = 0; i < items.length(); i++) {
                    // Order of the JSON array is kept; one element failing conversion aborts the
                    // whole list.
                    returnList.add(Transaction.convertObject(items.getJSONObject(i)));
                }

                return returnList;
            } catch (HttpStatusCodeException he) {
                // check status code
                if (he.getStatusCode() == HttpStatus.NOT_FOUND) {
                    errorMessage = "Invalid record.";
                } else if (he.getStatusCode() == HttpStatus.FORBIDDEN) {
                    errorMessage = "Invalid access.";
                } else if (he.getStatusCode() == HttpStatus.SERVICE_UNAVAILABLE) {
                    errorMessage = "Service Temporarily Unavailable.";
                } else if (he.getStatusCode() == HttpStatus.UNAUTHORIZED) {
                    errorMessage = "Authorization Error";
                } else {
                    errorMessage = "Unknown Error.";
                }

                he.printStackTrace();

            } catch (JSONException je) {
                je.printStackTrace();
            } catch (NullPointerException np) {
                // Any NullPointerException in the block lands here, whatever its cause.
                errorMessage = "No Internet Connection";
                np.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Every failure path returns null, which onPostExecute shows as errorMessage.
            return null;
        }

        @Override
        protected void onPostExecute(List<Transaction> result) {
            super.onPostExecute(result);

            System.out.println("result :" + result);
            // Dialog and spinner are stopped before branching, so they close on success and
            // failure alike.
            mProgressDialog.dismiss();
            swipeRefreshLayout.setRefreshing(false);

            // Cleared on both paths, so a failed load also empties the adapter's data before the
            // toast.
            adpt.clear();

            try{
                if (result == null ){
                    Toast.makeText(getActivity(), errorMessage,Toast.LENGTH_LONG).show();
                }else{

                    //set list
                    adpt.setItemList(result);
                    adpt.notifyDataSetChanged();

                    // A fresh wrapper pair with its own view animator is built around the updated
                    // adapter and set on the list, again with the 500 ms delay.
                    AlphaInAnimationAdapter adapter = new AlphaInAnimationAdapter(adpt);

            /* APPLY StickyListHeadersAdapterDecorator OF THE LIBRARY !!*/
                    StickyListHeadersAdapterDecorator decorator = new StickyListHeadersAdapterDecorator(adapter);
                    decorator.setListViewWrapper(new StickyListHeadersListViewWrapper(mListView));

                    adapter.getViewAnimator().setInitialDelayMillis(500);
                    decorator.getViewAnimator().setInitialDelayMillis(500);
                    mListView.setAdapter(decorator);


                    System.out.println("result.size:" + result.size());

                }

            }catch(Exception e){
                // Any failure while updating the UI is only printed, leaving the dialog already
                // dismissed.
                e.printStackTrace();
            }



        }
    }
}
