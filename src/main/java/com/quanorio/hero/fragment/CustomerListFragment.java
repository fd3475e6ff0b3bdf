/*
 * Shows the customer list from the marketing endpoint, narrowed by a search term, together with a
 * toast of totals from the same reply. onCreateView builds the decorated list, the swipe layout
 * and the search box, and it must run before onResume because it assigns mListView. onResume,
 * updateData, a swipe and a submitted search start a RequestItemsServiceTask. In the background,
 * that task converts the "customers" array into Customer objects and builds statsMsg.
 * onPostExecute then toasts and fills the adapter. The task and the fragment share searchText,
 * checkList, statsMsg, errorMessage, mProgressDialog, loadTask and adpt.
 */
package com.quanorio.hero.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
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
import com.quanorio.hero.adapter.CustomerAdapter;
import com.quanorio.hero.exception.HttpStatus;
import com.quanorio.hero.exception.HttpStatusCodeException;
import com.quanorio.hero.model.Customer;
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

public class CustomerListFragment extends Fragment implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener
{

	/**
	 * Name of the shared preferences file holding "_id" and "despSessionID".
	 */
	public static final String PREFS_DETAILS = "MatDespatch.Hero.Details";


	/**
	 * Replaced by onResume and updateData; onPostExecute fills the instance current when it runs.
	 */
	private CustomerAdapter adpt;

	public static CustomerListFragment newInstance()
	{
		return new CustomerListFragment();
	}

	private StickyListHeadersListView mListView;

	private  SearchView searchView;
	/**
	 * Set on every keystroke, so a swipe refresh sends the last typed text even if unsubmitted.
	 */
	private  String searchText;

	private SwipeRefreshLayout swipeRefreshLayout;

	private JSONObject serviceResults;
	public static int CONNECTION_TIMEOUT = 60;
	public static int DATARETRIEVAL_TIMEOUT = 30;
	/**
	 * Overwritten by each task's onPreExecute; later dismiss calls act on the most recent dialog.
	 */
	public ProgressDialog mProgressDialog;
	private RequestItemsServiceTask loadTask; // the latest load, cancelled in onDestroyView

	private String errorMessage = null;

	private JSONArray items;
	/**
	 * Raw text of the "customers" array, used by onPostExecute to detect an empty "[]" reply.
	 */
	private String checkList;
	private String id= null;
	/**
	 * Written on the background thread after the list is parsed and read in onPostExecute for the
	 * success toast.
	 */
	public String statsMsg = "";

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
	
		// Unlike the jobs list, the adapter goes straight into the fade-in and sticky-header
		// decorators with a 500 ms start delay.
		adpt = new CustomerAdapter(new ArrayList<Customer>(), getActivity(), this);
		AlphaInAnimationAdapter alphaInAnimationAdapter = new AlphaInAnimationAdapter(adpt);
		StickyListHeadersAdapterDecorator stickyListHeadersAdapterDecorator = new StickyListHeadersAdapterDecorator(
				alphaInAnimationAdapter);
		stickyListHeadersAdapterDecorator.setListViewWrapper(new StickyListHeadersListViewWrapper(mListView));
		alphaInAnimationAdapter.getViewAnimator().setInitialDelayMillis(500);
		stickyListHeadersAdapterDecorator.getViewAnimator().setInitialDelayMillis(500);
		mListView.setAdapter(stickyListHeadersAdapterDecorator);
	
		
		swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The swipe layout calls this anonymous listener; the refresh indicator is cleared
				// in onPostExecute.
				new RequestItemsServiceTask().execute();
			}
		});
		
		// An empty term sends "?q=" with nothing after it.
		this.searchText = "";
		searchView = (SearchView) rootView.findViewById(R.id.searchView);
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
			
				// A null query becomes the text "null" through concatenation.
				CustomerListFragment.this.searchText = ""+query;
				new RequestItemsServiceTask().execute();
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
			
				CustomerListFragment.this.searchText = ""+newText;
				return false;
			}
		});
		

		return rootView;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		
		// Replaces the decorated adapter with a fresh plain CustomerAdapter, so the list is empty
		// during the load started below.
		adpt = new CustomerAdapter(new ArrayList<Customer>(), getActivity(), this);
		mListView.setAdapter(adpt);

		mListView.setOnItemClickListener(this);

		new RequestItemsServiceTask().execute();
		
	
	}
	
	public void updateData()
	{
	
		// Clears the list and reloads with the current searchText.
		adpt = new CustomerAdapter(new ArrayList<Customer>(), getActivity(), this);
		mListView.setAdapter(adpt);
		new RequestItemsServiceTask().execute();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// loadTask is non-null once any load has begun; only the latest task is cancelled, with
		// its background thread interrupted.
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
	 * Fetches customers in the background. Results pass to onPostExecute as the returned list (null
	 * on failure) and through the outer fields checkList, statsMsg and errorMessage.
	 */
	private class RequestItemsServiceTask extends AsyncTask<String, Void, List<Customer>>
	{
		
		@Override
		protected void onPreExecute()
		{
			// Records this task as the latest so onDestroyView can cancel it.
			loadTask = this;
			mProgressDialog = new ProgressDialog(getActivity());
			mProgressDialog.setMessage("Loading....");
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// Back closes the dialog, but the load continues because no cancel listener is set.
			mProgressDialog.setCancelable(true);
			mProgressDialog.show();

		}

		@Override 
		protected List<Customer> doInBackground(String... args)
		{
			List<Customer> result = new ArrayList<Customer>();		
			
			try {		
				SharedPreferences prefs = getActivity().getSharedPreferences(PREFS_DETAILS, Activity.MODE_PRIVATE);
				id = prefs.getString("_id", null);

				
				// The query carries the current search term, URL-encoded as UTF-8; the operator is
				// known by the session headers.
				String url = getResources().getString(R.string.url)+getResources().getString(R.string.apiMarketing)
						+"?q="+URLEncoder.encode(searchText, "UTF-8"); 

				
				String userID = prefs.getString("_id", null);
				String credential = prefs.getString("despSessionID", null);
				
				serviceResults = WebServiceUtil.requestWebService(url,userID,credential);

				// The reply must hold a "customers" array, otherwise JSONException is thrown.
				items = serviceResults.getJSONArray("customers");
				
				checkList = serviceResults.getString("customers");

				for( int i = 0; i < items.length(); i++)
				{
					
					JSONObject jo = items.getJSONObject(i);
					
					// One element failing conversion makes the whole load return null.
					result.add(Customer.convertObject(jo));
					
				}
				
				// All four fields must be present; a missing one throws JSONException after the
				// list is parsed, so the load still fails. With totalPaid "120.50" and counts 3, 2
				// and 1, the text reads " Customers Statistics \n Total Paid Credits (RM 120.50)
				// \n Paid (3) \n Active (2) \n Inactive (1)".
				statsMsg = " Customers Statistics \n Total Paid Credits (RM "+serviceResults.getString("totalPaid")+") "+
						"\n Paid ("+serviceResults.getString("customerPaidCount")+") "+
						"\n Active ("+serviceResults.getString("customerActiveCount")+") "+
						"\n Inactive ("+serviceResults.getString("customerInactiveCount")+")"; 
				
				
				
				
				return result;
			}
			catch (HttpStatusCodeException e) {	
				
				// For example 403 gives "Invalid access." and an unlisted code such as 500 gives
				// "Unknown Error.".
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
				
				
			}catch (NullPointerException e) {
				
				errorMessage = "No Internet Connection";
			}catch (Exception e) {
				e.printStackTrace();
			}
			
			// Reached only after an exception.
			return null;
		}

		@Override
		protected void onPostExecute(List<Customer> result)
		{
			// Runs on the UI thread; spinner and refresh indicator are cleared whatever the
			// outcome.
			mProgressDialog.dismiss();
			
			swipeRefreshLayout.setRefreshing(false);

			// Rows are cleared first, so a failure leaves the list empty.
			adpt.clear();
			
			
				try {
					
					// A null result means this load failed. The stored errorMessage is shown
					// instead of data.
					if(result == null){
						Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
					}else{
							
						if(checkList.equalsIgnoreCase("[]")){
							Toast.makeText(getActivity()," No record found." , Toast.LENGTH_LONG).show();
						}else{
							
							// The same toast is queued twice, so it stays on screen for two long
							// durations in a row; with five customers it begins " There are (5)
							// records." followed by statsMsg.
							for(int x=0;x<2;x++){
								Toast.makeText(getActivity()," There are ("+ result.size() +") records.\n"+statsMsg , Toast.LENGTH_LONG).show();
							}							
						}
						
						super.onPostExecute(result); 
						adpt.setItemList( result);
						adpt.notifyDataSetChanged();
						// This decorator chain is set and then immediately replaced by
						// setAdapter(adpt) below, so adpt is what the list finally shows.
						AlphaInAnimationAdapter alphaInAnimationAdapter = new AlphaInAnimationAdapter(adpt);
						StickyListHeadersAdapterDecorator stickyListHeadersAdapterDecorator = new StickyListHeadersAdapterDecorator(
								alphaInAnimationAdapter);
						stickyListHeadersAdapterDecorator.setListViewWrapper(new StickyListHeadersListViewWrapper(mListView));
						alphaInAnimationAdapter.getViewAnimator().setInitialDelayMillis(500);
						stickyListHeadersAdapterDecorator.getViewAnimator().setInitialDelayMillis(500);
						mListView.setAdapter(stickyListHeadersAdapterDecorator);
	
						System.out.println("result.size:"+ result.size());
						mListView.setAdapter(adpt);
					}
				
				} catch (Exception e) {
					
					e.printStackTrace();
					
					
				}				
			
		}
	}

	@Override
	public void onRefresh() {

	}
	

}
