/*
 * Shows the open tasks (Trip items) for the id stored under "_id" in a sticky-header list, loading
 * them from a web service on resume, on swipe-to-refresh, on search submit, on updateData and,
 * once startTimer runs, every two minutes. Each load is an AsyncTask: doInBackground reads the
 * stored "_id" and "despSessionID" preferences, builds the request URL with the current searchText
 * and parses the "data" array, then onPostExecute resets the adapter and reports a count or an
 * error in a toast. The two task classes share the fragment's serviceResults, items, checkList and
 * errorMessage fields. Only RequestItemsServiceTask shows a progress dialog, records itself in
 * loadTask and logs out on an authorization error. A static SearchSuggestionsAdapter offers prefix
 * matches from SUGGESTIONS in the search box.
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
import com.quanorio.hero.adapter.PendingJobsAdapter;
import com.quanorio.hero.exception.HttpStatus;
import com.quanorio.hero.exception.HttpStatusCodeException;
import com.quanorio.hero.model.Trip;
import com.quanorio.hero.util.AccessServiceUtil;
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

public class PendingJobListFragment extends Fragment implements AdapterView.OnItemClickListener,SwipeRefreshLayout.OnRefreshListener {

	private PendingJobsAdapter adpt;
	private StickyListHeadersListView mListView;
	/**
	 * Name of the SharedPreferences file both load tasks read; they take the user id from "_id"
	 * and the session code from "despSessionID".
	 */
	public static final String PREFS_DETAILS = "MatDespatch.Hero.Details";
	/**
	 * Created anew in each RequestItemsServiceTask.onPreExecute and dismissed in its onPostExecute
	 * or in onDestroyView; it stays null until the first such task starts.
	 */
	public ProgressDialog mProgressDialog;
	private RequestItemsServiceTask loadTask; // the latest load, cancelled in onDestroyView
	public static int CONNECTION_TIMEOUT = 60;
	public static int DATARETRIEVAL_TIMEOUT = 30;
    /**
     * Shared by both load tasks; onPostExecute selects the error toast by the task's null result
     * instead.
     */
    private JSONObject serviceResults;
    /**
     * Array under "data" from the latest successful response, written by whichever load task
     * finished its request last.
     */
    private JSONArray items;
    /**
     * Text for the error toast; each catch branch except the generic Exception one overwrites it,
     * so a generic failure shows whatever an earlier failure left, or null if none has.
     */
    private String errorMessage = null;
    private String id = null;
    /**
     * The "data" value as text; org.json's getString turns the array into its JSON form, so an
     * empty list reads "[]", which onPostExecute tests to choose the "No open tasks." toast.
     */
    private String checkList;
    private SwipeRefreshLayout swipeRefreshLayout;
    public static PendingJobListFragment newInstance() {
		return new PendingJobListFragment();
	}

    /**
     * Built with the no-argument constructor, so it posts to the Looper of the thread that
     * constructs the fragment; the timer task relies on it to leave the Timer thread.
     */
    final Handler handler = new Handler();

    //to refresh in background
    private Timer timer;

    private TimerTask timerTask;
    public PendingJobListFragment()
    {

    }

    @Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

    private SearchView searchView;
    /**
     * 搜索建议
     */
    private SearchSuggestionsAdapter searchAdapter;
    /**
     * 利用搜索组建存储的值
     */
    private String searchText;
    /**
     * Builds the list with an adapter chain, wires refresh and search, and returns the root view;
     * loading itself starts in onResume, which runs afterwards and swaps in a plain
     * PendingJobsAdapter.
     */
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_stickylistheaders, container, false);

        mListView = (StickyListHeadersListView) rootView.findViewById(R.id.fragment_stickylistheaders_listview);
        mListView.setFitsSystemWindows(true);
        adpt = new PendingJobsAdapter(new ArrayList(), getActivity(), this);

        // The fade-in adapter wraps adpt and the sticky-header decorator wraps that; the wrapper
        // lets the decorator animate rows in mListView, each layer waiting 500 ms before its first
        // animation.
        final AlphaInAnimationAdapter animAdapter = new AlphaInAnimationAdapter(adpt);
        final StickyListHeadersAdapterDecorator stickyListHeadersAdapterDecorator = new StickyListHeadersAdapterDecorator(animAdapter);
        stickyListHeadersAdapterDecorator.setListViewWrapper(new StickyListHeadersListViewWrapper(mListView));

        animAdapter.getViewAnimator().setInitialDelayMillis(500);
        stickyListHeadersAdapterDecorator.getViewAnimator().setInitialDelayMillis(500);

        mListView.setAdapter(stickyListHeadersAdapterDecorator);


        // Initialize SwipeRefreshLayout
        swipeRefreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.swipe_refresh_layout);

        // Pull-to-refresh starts a full load with the progress dialog; the layout gets this
        // anonymous listener rather than the fragment's own onRefresh.
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {

                        new RequestItemsServiceTask().execute();

                    }
                }
        );
        // Starts empty so the first load sends an empty q parameter.
        searchText="";
        searchAdapter = new SearchSuggestionsAdapter(this.getActivity());
        searchView = (SearchView) rootView.findViewById(R.id.searchView);
        searchView.setSuggestionsAdapter(searchAdapter);
        searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            @Override
            public boolean onSuggestionSelect(int position) {
                // getItem moves the adapter's cursor to position and returns it, so getString(1)
                // reads that row's suggestion text; setQuery with true submits it, which runs
                // onQueryTextSubmit and a new load.
                SearchSuggestionsAdapter.SuggestionsCursor selectedItem = (SearchSuggestionsAdapter.SuggestionsCursor)searchAdapter.getItem(position);
                String selectedName = selectedItem.getString(1);
                searchView.setQuery(selectedName, true);
                return false;
            }

            @Override
            public boolean onSuggestionClick(int position) {
                SearchSuggestionsAdapter.SuggestionsCursor selectedItem = (SearchSuggestionsAdapter.SuggestionsCursor)searchAdapter.getItem(position);
                String selectedName = selectedItem.getString(1);
                searchView.setQuery(selectedName, true);
                searchView.clearFocus();
                // Returning true marks the click as handled once the query has been set, submitted
                // and focus cleared.
                return true;
            }
        });

		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {

                // The submitted text becomes the q parameter of a new load with the progress
                // dialog.
                searchText = ""+query;
                new RequestItemsServiceTask().execute();
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {

                // Typing only records the text; it takes effect at the next load, whether from
                // submit, refresh, resume or the timer.
                searchText = ""+newText;
                return false;
			}
		});

        // show suggestions even before anything is typed
        final AutoCompleteTextView searchTextView = (AutoCompleteTextView) searchView
                .findViewById(getResources().getIdentifier(
                        "android:id/search_src_text", null, null));
        // Threshold 0 lets the suggestion adapter query with an empty constraint, which
        // SuggestionsCursor answers with every entry of SUGGESTIONS.
        searchTextView.setThreshold(0);



        return rootView;
	}
	
	/**
	 * Each return to the foreground discards the current list, attaches a fresh undecorated
	 * adapter and reloads with the progress dialog.
	 */
	@Override
    public void onResume() {
        super.onResume();
        
        adpt = new PendingJobsAdapter(new ArrayList(), getActivity(), this);
        mListView.setAdapter(adpt);
        mListView.setOnItemClickListener(this);

        new RequestItemsServiceTask().execute();
        Toast.makeText(getActivity(), "Open Tasks List Refresh",
                Toast.LENGTH_SHORT).show();
    }
	
	/**
	 * Timer runs its task on its own background thread, which is why initializeTimerTask routes
	 * the work through handler; both delays are 2 × 60 × 1000 = 120000 ms.
	 */
	public void startTimer() {
        //set a new Timer
        timer = new Timer();

        //initialize the TimerTask's job
        initializeTimerTask();

        //schedule the timer, after the first 2 minutes the TimerTask will run every 2 minutes
        timer.schedule(timerTask, 2 * 60 * 1000, 2 * 60 * 1000);

    }

    /**
     * Cancelling discards any scheduled runs; clearing the field lets a later startTimer build a
     * new Timer, since a cancelled Timer cannot be scheduled again.
     */
    public void stoptimertask(View v) {
        //stop the timer, if it's not already null
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Each run only posts to handler, so the list reload, which touches views and must start its
     * AsyncTask on the main thread, happens on the handler's thread rather than the Timer thread.
     */
    public void initializeTimerTask() {

        timerTask = new TimerTask() {
            public void run() {

                //use a handler to reload the list on the main thread
                handler.post(new Runnable() {
                    public void run() {
                        updateDataWithoutLoading();
                    }
                });
            }
        };
    }

    /**
     * Stops background refresh while the fragment is not in the foreground.
     */
    @Override
    public void onPause(){
        super.onPause();
        stoptimertask(getView());
    }

    /**
     * Empties the list by attaching a new empty adapter, then runs a full load with the progress
     * dialog.
     */
    public void updateData()
    {

        adpt = new PendingJobsAdapter(new ArrayList(), getActivity(), this);
        mListView.setAdapter(adpt);

        new RequestItemsServiceTask().execute();
    }

    /**
     * Same as updateData but uses the task with no progress dialog, which is the one the timer
     * triggers.
     */
    public void updateDataWithoutLoading()
    {
        adpt = new PendingJobsAdapter(new ArrayList(), getActivity(), this);
        mListView.setAdapter(adpt);

        new RequestItemsServiceTaskWithoutLoading().execute();
    }




	/**
	 * Only the loading task is recorded in loadTask, so only it is cancelled here; a cancelled
	 * AsyncTask skips onPostExecute, which is why the dialog is dismissed here instead.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (loadTask != null) {
			loadTask.cancel(true);
			mProgressDialog.dismiss();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
		
		
	}

	@Override
    public void onRefresh() {

    }


	
	/**
	 * Full load: shows a spinner dialog, fetches and converts the open tasks off the main thread,
	 * then rebuilds the list; doInBackground returns null on any caught failure.
	 */
	private class RequestItemsServiceTask extends AsyncTask<String, Void, List<Trip>>
    {

        @Override
        protected void onPreExecute()
        {


                // Recording the task lets onDestroyView cancel it; a newer task replaces the
                // reference, so only the latest is cancelled.
                loadTask = this;
                mProgressDialog = new ProgressDialog(getActivity());
                // Set progressdialog message
                mProgressDialog.setMessage("Loading....");
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                // A cancelable dialog can be dismissed by the user while the request keeps
                // running; onPostExecute dismisses it again when the task ends.
                mProgressDialog.setCancelable(true);
                mProgressDialog.show();


        }
    
		@Override
        protected List<Trip> doInBackground(String... aArguments)
        {
			List<Trip> result = new ArrayList<Trip>();
            try {

                SharedPreferences prefs = getActivity().getSharedPreferences(PREFS_DETAILS, Context.MODE_PRIVATE);

				// If "_id" is missing, replace below receives null and throws
				// NullPointerException, which lands in the "No Internet Connection" branch; a
				// search text such as "near 20" is sent as q=near+20.
				id =prefs.getString("_id",null);
            	// The ":dispatchers_id" placeholder in the endpoint is replaced by the stored id,
            	// and searchText is added as q, URL-encoded as UTF-8.
            	final String targetUrl = getResources().getString(R.string.url)
            			+ getResources().getString(R.string.apiPendingJob).replace(":dispatchers_id",id)+"?q="+URLEncoder.encode(searchText, "UTF-8");
                    String identification = prefs.getString("_id",null);
                    String accessCode = prefs.getString("despSessionID", null);
                        Log.i("identification", identification);
					// The id and session code go to the service with the URL; a status failure
					// reported as HttpStatusCodeException is mapped to a message below.
					serviceResults = WebServiceUtil.requestWebService(targetUrl, identification, accessCode);
                    items = serviceResults.getJSONArray("data");
                    checkList = serviceResults.getString("data");

                    // Elements are converted in order with Trip.convertObject; a JSONException on
                    // any element drops the whole list, since the catch path returns null.
                    for (int i = 0; i < items.length(); i++) {	
        				Trip t = Trip.convertObject(items.getJSONObject(i));
        				result.add(t);
                        Log.i(i+"","convertObject");
        			}
                    return result;
					
			}
            catch(HttpStatusCodeException hsce)
            {
                // Maps the status to the toast text; only UNAUTHORIZED also logs the user out,
                // through AccessServiceUtil with the current activity.
                if (hsce.getStatusCode() == HttpStatus.NOT_FOUND) {
                    errorMessage="Invalid record.";
                }
                else if (hsce.getStatusCode() == HttpStatus.FORBIDDEN) {
                    errorMessage="Invalid access.";
                } else if (hsce.getStatusCode() == HttpStatus.SERVICE_UNAVAILABLE) {
                    errorMessage="Service Temporarily Unavailable.";
                }
                else if (hsce.getStatusCode() == HttpStatus.UNAUTHORIZED) {
                    errorMessage="Authorization Error";
                    AccessServiceUtil.logOut(getActivity());
                } else {
                    errorMessage="Unknown Error.";
                }
                hsce.printStackTrace();
            }
            catch(JSONException e)
            {
                errorMessage="Data Error";
                e.printStackTrace();
            }
            catch(NullPointerException npe)
            {
                errorMessage="No Internet Connection";
                npe.printStackTrace();
            }
            catch (Exception e) {
                e.printStackTrace();
			}

			// Reached only after a caught exception; null tells onPostExecute to show errorMessage
			// instead of a list.
			return null;
        }

        @Override
        protected void onPostExecute(List<Trip> result)
        {
            // Whether the load failed or not, the dialog and the swipe spinner stop and the
            // adapter is emptied before the result is examined.
            mProgressDialog.dismiss();


        	swipeRefreshLayout.setRefreshing(false);
            
        	adpt.clear();
			try {
				// A null result means this load failed, whatever an earlier load left in
				// serviceResults.
				if(result == null)
				{
					Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
				}
				else
				{

                    // checkList comes from this same successful response, so "[]" means zero
                    // items; otherwise the count is shown, e.g. three trips give "(3) open tasks".
                    if(checkList.equalsIgnoreCase("[]"))
                    {
                        Toast.makeText(getActivity(), "No open tasks.",
                                Toast.LENGTH_LONG).show();
                    }
                    else {
                        Toast.makeText(getActivity(), "(" + result.size() + ") open tasks",
                                Toast.LENGTH_LONG).show();
                    }
					super.onPostExecute(result);
		            // The list is handed to the adapter, then the same fade-in and sticky-header
		            // chain as in onCreateView is built around it, and the later setAdapter(adpt)
		            // replaces that chain, leaving the plain adapter attached.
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
				// Any failure while updating the list is printed and swallowed, leaving the list
				// in whatever state it reached.
				e.printStackTrace();
			}

        	
        }
    }

    /**
     * Variant the timer uses: same request, parsing and list update as RequestItemsServiceTask,
     * but no progress dialog, no loadTask entry and no logout; JSON and null-pointer failures set
     * errorMessage without printing a trace.
     */
    private class RequestItemsServiceTaskWithoutLoading extends AsyncTask<String, Void, List<Trip>>
    {

        @Override
        protected void onPreExecute()
        {




        }

        @Override
        protected List<Trip> doInBackground(String... aArguments)
        {
            List<Trip> result = new ArrayList<Trip>();
            try {

                SharedPreferences prefs = getActivity().getSharedPreferences(PREFS_DETAILS, Context.MODE_PRIVATE);

                id =prefs.getString("_id",null);
                final String targetUrl = getResources().getString(R.string.url)
                        + getResources().getString(R.string.apiPendingJob).replace(":dispatchers_id",id)+"?q="+URLEncoder.encode(searchText, "UTF-8");
                String identification = prefs.getString("_id",null);
                String accessCode = prefs.getString("despSessionID", null);
                Log.i("identification", identification);
                serviceResults = WebServiceUtil.requestWebService(targetUrl, identification, accessCode);
                items = serviceResults.getJSONArray("data");
                checkList = serviceResults.getString("data");

                for (int i = 0; i < items.length(); i++) {
                    Trip t = Trip.convertObject(items.getJSONObject(i));
                    result.add(t);
                }
                return result;

            }
            catch(HttpStatusCodeException hsce)
            {
                if (hsce.getStatusCode() == HttpStatus.NOT_FOUND) {
                    errorMessage="Invalid record.";
                }
                else if (hsce.getStatusCode() == HttpStatus.FORBIDDEN) {
                    errorMessage="Invalid access.";
                } else if (hsce.getStatusCode() == HttpStatus.SERVICE_UNAVAILABLE) {
                    errorMessage="Service Temporarily Unavailable.";
                }
                else if (hsce.getStatusCode() == HttpStatus.UNAUTHORIZED) {
                    // Unlike the loading task, an authorization error here only sets the message.
                    errorMessage="Authorization Error";
                } else {
                    errorMessage="Unknown Error.";
                }
                hsce.printStackTrace();
            }
            catch(JSONException e)
            {
                errorMessage="Data Error";
            }
            catch(NullPointerException npe)
            {
                errorMessage="No Internet Connection";
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(List<Trip> result)
        {


            // With no dialog to dismiss, only the swipe spinner is reset before the result is
            // examined.
            swipeRefreshLayout.setRefreshing(false);

            adpt.clear();
            try {
                if(result == null)
                {
                    Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
                }
                else
                {
                    if(checkList.equalsIgnoreCase("[]"))
                    {
                        Toast.makeText(getActivity(), "No open tasks.",
                                Toast.LENGTH_LONG).show();
                    }
                    else {
                        Toast.makeText(getActivity(), "(" + result.size() + ") open tasks",
                                Toast.LENGTH_LONG).show();
                    }

                    super.onPostExecute(result);
                    // Same adapter sequence as the loading task: the decorated chain is attached,
                    // then replaced by adpt itself.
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
     * 自动完成的Suggestion Adapter
     */
    public static class SearchSuggestionsAdapter extends SimpleCursorAdapter {

        /**
         * Cursor中的列
         */
        private static final String[] mFields = { "_id", "result" };

        /**
         * 实际显示时的列
         */
        private static final String[] mVisible = { "result" };

        /**
         * 需要将数据写入的View的ID
         */
        private static final int[] mViewIds = { android.R.id.text1 };

        /**
         * Starts with no cursor and flags 0; the "result" column of each cursor row is shown in
         * android.R.id.text1 of simple_list_item_1.
         */
        public SearchSuggestionsAdapter(Context context) {
            // 使用支持的simple_list_item_1样式显示Suggestion列表项
            super(context, android.R.layout.simple_list_item_1, null, mVisible, mViewIds, 0);
        }

        /**
         * Called by the adapter's filter off the main thread for each constraint; a fresh cursor
         * is built every time from the static SUGGESTIONS.
         */
        @Override
        public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
            return new SuggestionsCursor(constraint);
        }

        /**
         * 模拟一个的Suggestions的Cursor
         */
        private static class SuggestionsCursor extends AbstractCursor {

            /**
             * Suggestions left after filtering, in SUGGESTIONS order; the cursor position indexes
             * into it.
             */
            private ArrayList<String> mResults;

            /**
             * Copies all eight SUGGESTIONS, then for a non-empty constraint removes those not
             * starting with it, ignoring case under Locale.ROOT; e.g. "ne" keeps NEAR, NEAR20,
             * NEAR30 and NEAR40, and empty or null keeps all.
             */
            public SuggestionsCursor(CharSequence constraint) {
                final int results = SUGGESTIONS.length;
                mResults = new ArrayList<String>(results);

                for (int i = 0; i < results; i++) {
                    mResults.add(SUGGESTIONS[i]);
                }

                if (!TextUtils.isEmpty(constraint)) {
                    final String match = constraint.toString().toLowerCase(Locale.ROOT);
                    Iterator<String> iterator = mResults.iterator();
                    while (iterator.hasNext()) {
                        String value = iterator.next();
                        if (!value.toLowerCase(Locale.ROOT).startsWith(match)) {
                            iterator.remove();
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
                // Column 0 is "_id", which CursorAdapter requires, and column 1 is "result"; the
                // getters below serve only these two by index.
                return PendingJobListFragment.SearchSuggestionsAdapter.mFields;
            }

            @Override
            public long getLong(int column) {
                // The row's position doubles as its _id, so ids run 0..count-1 and change with the
                // filter.
                if (column == 0) {
                    return mPos;
                }
                throw new UnsupportedOperationException("unimplemented");
            }

            @Override
            public String getString(int column) {
                // Only column 1 yields text; any other column throws, as do the numeric getters
                // below.
                if (column == 1) {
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
                // No row is null, since every entry is copied from the constant array.
                return false;
            }
        }
    }
    /**
     * 搜索关键词
     */
    private static final String[] SUGGESTIONS = { "ALL", "HOME", "SUGGEST", "NEAR", "NEAR20", "NEAR30", "NEAR40", "CAR" };

}
