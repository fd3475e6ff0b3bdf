/*
 * Fragment that inflates the message layout and returns it, with no data loading in onCreateView.
 */
package com.quanorio.hero.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quanorio.hero.R;

import org.json.JSONArray;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class MessageFragment extends Fragment {

	private StickyListHeadersListView mListView;
	public static int CONNECTION_TIMEOUT = 60;
	public static int DATARETRIEVAL_TIMEOUT = 30;
	private String errorMessage = null;
	private JSONObject serviceResults;
	private JSONArray items;
	private String checkList;
	private String id = null;
	/**
	 * Same preferences file name as MainFragment uses, so both read one shared store.
	 */
	public static final String PREFS_DETAILS = "MatDespatch.Hero.Details";
	private SwipeRefreshLayout swipeRefreshLayout;
	public ProgressDialog mProgressDialog;

	public static MessageFragment newInstance() {
		return new MessageFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Passing the container with attach set to false applies its layout parameters while
		// leaving attachment to the fragment manager.
		View view = inflater.inflate(R.layout.list_item_message, container,
				false);
		return view;
	}

}
