/*
 * Shows the current jobs list for the user id saved in shared preferences, narrowed by a search
 * term. onCreateView builds the list, the swipe-to-refresh layout and the search box, and it must
 * run before onResume because it assigns mListView. onResume, updateData, a swipe and a submitted
 * search each start a RequestItemsServiceTask. That task shows a spinner, fetches and converts the
 * "data" array into Trip objects off the UI thread, then toasts a summary and fills the adapter.
 * The task and the fragment share searchText, checkList, errorMessage, mProgressDialog, loadTask
 * and adpt.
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
import com.quanorio.hero.adapter.JobsAdapter;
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

public class CurrentJobListFragment extends Fragment implements AdapterView.OnItemClickListener
{

	/**
	 * Name of the shared preferences file the load reads "_id" and "despSessionID" from.
	 */
	public static final String PREFS_DETAILS = "MatDespatch.Hero.Details";


	/**
	 * Replaced by onResume and updateData; onPostExecute fills whichever instance the field holds
	 * when it runs.
	 */
	private JobsAdapter adpt;

	public static CurrentJobListFragment newInstance()
	{
		return new CurrentJobListFragment();
	}

	private StickyListHeadersListView mListView;

	private SearchView searchView;
	/**
	 * Updated on every keystroke, so a later swipe refresh sends the last typed text even if it
	 * was never submitted.
	 */
	private String searchText;

	private SwipeRefreshLayout swipeRefreshLayout;

	private JSONObject serviceResults;
	public static int CONNECTION_TIMEOUT = 60;
	public static int DATARETRIEVAL_TIMEOUT = 30;
	/**
	 * Each task's onPreExecute overwrites this, so onPostExecute and onDestroyView dismiss
	 * whichever dialog was created most recently.
	 */
	public ProgressDialog mProgressDialog;
	private RequestItemsServiceTask loadTask; // the latest load, cancelled in onDestroyView

	private String errorMessage = null;

	private JSONArray items;
	/**
	 * Raw text of the "data" array, kept so onPostExecute can tell an empty "[]" reply apart.
	 */
	private String checkList;
	private String id= null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_stickylistheaders, container, false);
	
		mListView = (StickyListHeadersListView) rootView.findViewById(R.id.fragment_stickylistheaders_listview);

		mListView.setFitsSystemWindows(true);
		
		// The plain adapter is set first, then wrapped; the setAdapter call below replaces it with
		// the fade-in and sticky-header decorator chain.
		adpt = new JobsAdapter(new ArrayList<Trip>(), getActivity(), this);
		mListView.setAdapter(adpt);

		AlphaInAnimationAdapter alphaInAnimationAdapter = new AlphaInAnimationAdapter(adpt);
		StickyListHeadersAdapterDecorator stickyListHeadersAdapterDecorator = new StickyListHeadersAdapterDecorator(
				alphaInAnimationAdapter);
		// The sticky decorator needs the list view wrapper before its animator can place rows.
		stickyListHeadersAdapterDecorator.setListViewWrapper(new StickyListHeadersListViewWrapper(mListView));
		// New rows wait 500 ms before their fade-in starts.
		alphaInAnimationAdapter.getViewAnimator().setInitialDelayMillis(500);
		stickyListHeadersAdapterDecorator.getViewAnimator().setInitialDelayMillis(500);

		mListView.setAdapter(stickyListHeadersAdapterDecorator);
	
		
		swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The refresh spinner is turned off again in onPostExecute.
				new RequestItemsServiceTask().execute();
			}
		});
		
		this.searchText = "";
		searchView = (SearchView) rootView.findViewById(R.id.searchView);
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
			
				// Concatenating with "" turns a null query into the text "null".
				CurrentJobListFragment.this.searchText = ""+query;
				new RequestItemsServiceTask().execute();
				// Returning false leaves the SearchView's default submit handling in place.
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
			
				CurrentJobListFragment.this.searchText = ""+newText;
				return false;
			}
		});
		

		return rootView;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		
		// Swaps in a fresh plain JobsAdapter without the decorators, so the list is empty while
		// the load runs; a load starts on every resume.
		adpt = new JobsAdapter(new ArrayList<Trip>(), getActivity(), this);
		mListView.setAdapter(adpt);

		mListView.setOnItemClickListener(this);

		new RequestItemsServiceTask().execute();
		
		
		Toast.makeText(getActivity(), "Current List Refresh", Toast.LENGTH_SHORT).show();
		
	}
	
	/**
	 * Clears the list to a new empty adapter and reloads with the current searchText, the same as
	 * onResume but without the toast or click listener.
	 */
	public void updateData()
	{
	
        adpt = new JobsAdapter(new ArrayList<Trip>(), getActivity(), this);
		mListView.setAdapter(adpt);
		new RequestItemsServiceTask().execute();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// loadTask is set in onPreExecute, so it is non-null once any load has started; only the
		// most recent task is cancelled, interrupting its background work.
		if (loadTask != null) {
			loadTask.cancel(true);
			mProgressDialog.dismiss();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long rowId)
	{
	
		
	}

	/**
	 * Loads the job list off the UI thread. The returned list (null on failure) and the outer
	 * fields checkList and errorMessage carry the outcome to onPostExecute.
	 */
	private class RequestItemsServiceTask extends AsyncTask<String, Void, List<Trip>>
	{
		
		@Override
		protected void onPreExecute()
		{
			// Runs on the UI thread before doInBackground and records this task as the latest for
			// onDestroyView.
			loadTask = this;
			mProgressDialog = new ProgressDialog(getActivity());
			mProgressDialog.setMessage("Loading....");
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// Back dismisses the dialog, but no cancel listener is set, so the load keeps running.
			mProgressDialog.setCancelable(true);
			mProgressDialog.show();

		}

		@Override 
		protected List<Trip> doInBackground(String... args)
		{
			List<Trip> result = new ArrayList<Trip>();		
			
			try {		
				SharedPreferences prefs = getActivity().getSharedPreferences(PREFS_DETAILS, Activity.MODE_PRIVATE);
				// Stored in the outer field as well as used for the URL below.
				id = prefs.getString("_id", null);

				
				// Fills the ":dispatchers_id" placeholder with the saved id. If no id is saved,
				// String.replace throws NullPointerException, which lands in the
				// NullPointerException branch below. The search term is URL-encoded as UTF-8.
				String url = getResources().getString(R.string.url)+getResources().getString(R.string.apiCurrentJob).replace( ":dispatchers_id", id)+"?q="+URLEncoder.encode(searchText, "UTF-8");			
				
				
				String userID = prefs.getString("_id", null);
				String credential = prefs.getString("despSessionID", null);
				
				Log.i("identification", userID);
				
				// The reply is a JSON object; if "data" is missing or not an array, getJSONArray
				// throws JSONException and the user sees "Data Error".
				serviceResults = WebServiceUtil.requestWebService(url,userID,credential);
				
				items = serviceResults.getJSONArray("data");
				checkList = serviceResults.getString("data");

				for( int i = 0; i < items.length(); i++)
				{
					
					JSONObject jo = items.getJSONObject(i);
					
					// A conversion failure on any one element discards the whole list and the
					// method returns null.
					result.add(Trip.convertObject(jo));
					Log.i(i+"", "convertObject");
					
				}

				return result;
			}
			catch (HttpStatusCodeException e) {	
				
				// Maps the HTTP status to a message; for example 404 gives "Invalid record." and
				// any unlisted code, such as 500, gives "Unknown Error.".
				if( e.getStatusCode() == HttpStatus.NOT_FOUND ){
					errorMessage = "Invalid record.";
				}else if( e.getStatusCode() == HttpStatus.FORBIDDEN ){
					errorMessage = "Invalid access.";
				}else if( e.getStatusCode() == HttpStatus.SERVICE_UNAVAILABLE ){
					errorMessage = "Service Temporarily Unavailable.";
				}else if( e.getStatusCode() == HttpStatus.UNAUTHORIZED ){
					errorMessage = "Authorization Error";
				}else{
					errorMessage = "Unknown Error.";
				}
				e.printStackTrace();
			}catch (JSONException e) {
				
				errorMessage = "Data Error";
				e.printStackTrace();
			}catch (NullPointerException e) {
				
				errorMessage = "No Internet Connection";
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}
			
			// Every failure path returns null, which onPostExecute shows as errorMessage.
			return null;
		}

		@Override
		protected void onPostExecute(List<Trip> result)
		{
			// Runs on the UI thread after doInBackground; the spinner and refresh indicator are
			// cleared on both success and failure.
			mProgressDialog.dismiss();
			
			swipeRefreshLayout.setRefreshing(false);

			// Old rows are removed before checking the result, so a failed load leaves the list
			// empty.
			adpt.clear();
			
			
				try {
					
					// A null result means this load failed. In that case errorMessage from
					// doInBackground is shown.
					if(result == null){
						Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
					}else{
							
						// Compares the raw array text; with three jobs the else branch shows "You
						// have (3) jobs.".
						if(checkList.equalsIgnoreCase("[]")){
							Toast.makeText(getActivity(), "You have not accepted any job.", Toast.LENGTH_LONG).show();
						}else{
							Toast.makeText(getActivity(), "You have ("+result.size()+") jobs." , Toast.LENGTH_LONG).show();
						}
						
						super.onPostExecute(result); 
						adpt.setItemList(result);
						adpt.notifyDataSetChanged();
						// Builds a new decorator chain and sets it, but the setAdapter(adpt) call
						// after it runs last, so the list ends up showing adpt directly.
						AlphaInAnimationAdapter alphaInAnimationAdapter = new AlphaInAnimationAdapter(adpt);
						StickyListHeadersAdapterDecorator stickyListHeadersAdapterDecorator = new StickyListHeadersAdapterDecorator(
								alphaInAnimationAdapter);
						stickyListHeadersAdapterDecorator.setListViewWrapper(new StickyListHeadersListViewWrapper(mListView));
						alphaInAnimationAdapter.getViewAnimator().setInitialDelayMillis(500);
						stickyListHeadersAdapterDecorator.getViewAnimator().setInitialDelayMillis(500);
						mListView.setAdapter(stickyListHeadersAdapterDecorator);
	
						mListView.setAdapter(adpt);
					}
				
				} catch (Exception e) {
					
					e.printStackTrace();
					
					
				}				
			
		}
	}
	

}
