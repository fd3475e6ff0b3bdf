/*
 * Shows a searchable, pull-to-refresh list of dispatchers fetched from the partner endpoint,
 * handed to AssignJobAdapter together with the "ID" extra this screen was opened with. Every load
 * goes through RequestItemsServiceTask: it shows a progress dialog, sends the current searchText
 * with the stored session ids, and turns the "dispatchers" array into Despatch objects. Back on
 * the main thread it replaces the adapter's contents or shows errorMessage. Loads are started by
 * onResume, a swipe, a search submit and updateData; typing alone only updates searchText.
 */
package com.quanorio.hero;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import com.quanorio.hero.adapter.AssignJobAdapter;
import com.quanorio.hero.exception.HttpStatus;
import com.quanorio.hero.exception.HttpStatusCodeException;
import com.quanorio.hero.model.Despatch;
import com.quanorio.hero.util.WebServiceUtil;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssignJobListActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    public static final String PREFS_DETAILS = "MatDespatch.Hero.Details";
    private AssignJobAdapter adpt;
    private ListView mListView;
    private JSONObject serviceResults;
    public ProgressDialog mProgressDialog;
    private JSONArray items;
    private SwipeRefreshLayout swipeRefreshLayout;
    public static int CONNECTION_TIMEOUT = 60;
    public static int DATARETRIEVAL_TIMEOUT = 30;
    private SearchView searchView;
    /**
     * Text of the search box as last typed or submitted; each load sends it as the q parameter.
     */
    private String searchText;
    private String errorMessage = null;
    private String id = null;
    /**
     * String form of the "dispatchers" value from the last successful reply, compared with "[]" in
     * onPostExecute.
     */
    private String checkList;

    public static AssignJobListActivity newInstance() {
        return new AssignJobListActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // id stays null without an "ID" extra.
        if (extras != null && extras.containsKey("ID")) {
            // Bundle.getString returns "0" only when the key exists but holds null.
            id = extras.getString("ID","0");
        }
        setContentView(R.layout.activity_custom_adapter);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Assign Job");

        mListView = (ListView) findViewById(R.id.listView);
        mListView.setFitsSystemWindows(true);

        // A fresh empty adapter is bound before any data arrives; loads fill it later.
        adpt = new AssignJobAdapter(new ArrayList<Despatch>(),this,this,id);
        mListView.setAdapter(adpt);
        AlphaInAnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(adpt);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                            // Swipes start a new load with the current searchText; onPostExecute
                            // stops the refresh spinner.
                            new RequestItemsServiceTask().execute();
                    }//end onRefresh
                }//end SwipeRefreshLayout
        );

        // Starts empty, so the first load sends "?q=" with no value.
        searchText = "";
        searchView = (SearchView) findViewById(R.id.searchView);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchText = "" + query;

                new RequestItemsServiceTask().execute();
                // Returning false leaves SearchView to carry out its default submit handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // No request here; a changed query is only sent on submit or on the next swipe or
                // resume.
                searchText = "" + newText;
                return false;
            }
        });

    }

    public void updateData() {
        // Replaces the adapter with an empty one so old rows disappear before the new load
        // finishes.
        adpt = new AssignJobAdapter(new ArrayList<Despatch>(),this,this,id);
        mListView.setAdapter(adpt);
        new RequestItemsServiceTask().execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so the first load of the screen happens here,
        // and coming back to the screen reloads it.
        adpt = new AssignJobAdapter(new ArrayList<Despatch>(),this,this,id);
        mListView.setAdapter(adpt);
        new RequestItemsServiceTask().execute();
    }

    @Override
    public void onRefresh() {

    }

    private class RequestItemsServiceTask extends AsyncTask<String, Void, List<Despatch>> {

        @Override
        protected void onPreExecute() {
            mProgressDialog = new ProgressDialog(AssignJobListActivity.this);
            mProgressDialog.setMessage("Loading....");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // This dialog can be cancelled with back; that only hides it, and the load keeps
            // running.
            mProgressDialog.setCancelable(true);
            mProgressDialog.show();
        }

        @Override
        protected List<Despatch> doInBackground(String... params) {
            List<Despatch> result = new ArrayList<Despatch>();
            try {
                SharedPreferences settings = getSharedPreferences(PREFS_DETAILS,MODE_PRIVATE);

                // The operator's session headers authorize the request.
                String url = getResources().getString(R.string.url)
                        + getResources().getString(R.string.apiPartner)
                        + "?q=" + URLEncoder.encode(searchText, "UTF-8");

                // With searchText "Ali Baba" the URL ends in "?q=Ali+Baba"; the reply is read as a
                // JSON object.
                serviceResults = WebServiceUtil.requestWebService(
                        url, settings.getString("_id", null),
                        settings.getString("despSessionID", null));

                items = serviceResults.getJSONArray("dispatchers");
                // The same key is read again as text; for an empty array this gives "[]".
                checkList = serviceResults.getString("dispatchers");

                for (int i = 0; i < items.length(); i++) {
                    result.add(Despatch.convertObject(items.getJSONObject(i)));
                }

            } catch (HttpStatusCodeException e) {
                // Each known status gets its own message; the task then returns null so
                // onPostExecute shows it.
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
                return null;
            } catch (JSONException e) {
                // A malformed reply returns null without setting errorMessage, so the toast shows
                // whatever message was set before.
                return null;
            } catch (NullPointerException e) {
                // Any NullPointerException in the try block is reported this way, whatever its
                // cause.
                errorMessage = "No Internet Connection";
                return null;
            } catch (Exception e) {
                // Every failure returns null; onPostExecute then shows errorMessage.
                e.printStackTrace();
                return null;
            }

            return result;
        }//end doInBackground

        @Override
        protected void onPostExecute(List<Despatch> result) {
            mProgressDialog.dismiss();
            swipeRefreshLayout.setRefreshing(false);
            // Cleared before the branch, so a failed load leaves the list empty rather than
            // showing the previous rows.
            adpt.clear();
            try {
                if(result != null)
                {
                    // An empty list still falls through to setItemList below, so the screen simply
                    // shows no rows.
                    if (checkList.equalsIgnoreCase("[]")) {
                        super.onPostExecute(result);
                    }

                    adpt.setItemList(result);
                    adpt.notifyDataSetChanged();

                    AlphaInAnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(adpt);
                    System.out.println("result.size:"+result.size());
                    // Re-binds the same adapter to the list view after its items were replaced.
                    mListView.setAdapter(adpt);
                } else {
                    Toast.makeText(AssignJobListActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        };//onPostExecute

    }
}
