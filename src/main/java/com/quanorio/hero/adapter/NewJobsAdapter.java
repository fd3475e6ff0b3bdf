/*
 * Binds a list of Job records into list rows with sticky date headers, and lets the user open a
 * job's detail or tracking screen or accept it. The base ArrayAdapter holds only placeholder
 * strings, one per job, which setItemList fills, so the row count comes from them while each row
 * renders from mList by position. getView tags every clickable view with its position, and onClick
 * uses that tag to find the job. Accepting asks for confirmation, then SetJobHero sends a PUT with
 * status 200 on a background thread. Dismissing the server's success message calls updateData on
 * the static fragment reference.
 */
package com.quanorio.hero.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.InputType;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanorio.hero.R;
import com.quanorio.hero.TrackJobActivity;
import com.quanorio.hero.ViewNewJobActivity;
import com.quanorio.hero.exception.HttpStatus;
import com.quanorio.hero.exception.HttpStatusCodeException;
import com.quanorio.hero.fragment.NewJobListFragment;
import com.quanorio.hero.model.Job;
import com.quanorio.hero.model.Trip;
import com.quanorio.hero.util.WebServiceUtil;
import com.nhaarman.listviewanimations.ArrayAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class NewJobsAdapter extends ArrayAdapter<String> implements
		StickyListHeadersAdapter,View.OnClickListener {
	private List<Job> mList;
	private Context mContext;
	/**
	 * Holder of the row last bound by getView; it is overwritten on every call, so it is valid
	 * only inside the current getView.
	 */
	private ViewHolder holder;
	private LayoutInflater mInflater;
	/**
	 * Row view being bound by the latest getView call, shared across calls rather than local.
	 */
	private View mConvertView;
	private String dateToDisplay;
	/**
	 * Id of the job being accepted; the confirm dialog sets it just before SetJobHero starts, and
	 * doInBackground reads it to build the URL and the parameters.
	 */
	private String jobID;
	public ProgressDialog mProgressDialog;
	private SharedPreferences settings;
	private Date headerDate;
	/**
	 * Preferences file that supplies the stored "_id" and "despSessionID" sent with the accept
	 * request.
	 */
	public static final String PREFS_DETAILS = "MatDespatch.Hero.Details";
	/**
	 * Static, so it is shared by every adapter instance; only the three-argument constructor sets
	 * it, and updateFragment calls updateData on it after a successful accept.
	 */
	public static NewJobListFragment newJobListFragment;
	public static String statusCode;
	
	/**
	 * Caches one row's child views in the row's tag, so a recycled row skips the findViewById
	 * lookups.
	 */
	private static class ViewHolder {
		public ImageView image;
		public TextView track;
		public TextView detailIcon;
		public TextView tripStatus;
		public TextView tripDistance;
		public TextView tripsCharge;
		public TextView tripsNote;
		public TextView tripsScheduleDate;
		public TextView tripsRequestPickup;
		public TextView tripsPickupTime;
		public TextView tripsDeliverTime;
		public TextView tripsVolWeight;
		public CheckBox tripsIsCod;
		public TextView tripsCodLabel;
		public TextView tripsCodAmount;
		public TextView pickUp;
		public TextView dropOff;
		public TextView actionBtn;
	}
	
	private static class HeaderViewHolder {
	    public TextView day;
	    public TextView date;
	}
	
	/**
	 * Leaves the static fragment reference as it was. Neither constructor adds placeholders, so
	 * the list shows no rows until setItemList runs.
	 */
	public NewJobsAdapter(List<Job> mlist, Context mContext) {
		super();
		this.mContext = mContext;
		settings = mContext.getSharedPreferences(PREFS_DETAILS, Context.MODE_PRIVATE);
		this.mList = mlist;
		mInflater = (LayoutInflater) this.mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public NewJobsAdapter(List<Job> mlist, Context mContext,  NewJobListFragment newJobListFragment) {
		super();
		this.mContext = mContext;
		settings = mContext.getSharedPreferences(PREFS_DETAILS, Context.MODE_PRIVATE);
		this.mList = mlist;
		mInflater = (LayoutInflater) this.mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.newJobListFragment = newJobListFragment;
	}
	
	@Override
	public long getItemId(final int position) {
		// Hashes the placeholder string at this position, such as "Row number 3". That string
		// depends only on the position, so the id is fixed per position, which is what
		// hasStableIds promises.
		return getItem(position).hashCode();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		mConvertView = convertView;
		if (mConvertView == null) {
			mConvertView = mInflater.inflate(R.layout.list_item_new_jobs,
					parent, false);
			holder = new ViewHolder();
			holder.image = (ImageView) mConvertView.findViewById(R.id.despPic);
			holder.track = (TextView) mConvertView.findViewById(R.id.tracking);
			holder.detailIcon = (TextView) mConvertView.findViewById(R.id.detailIcon);
			holder.tripStatus = (TextView) mConvertView.findViewById(R.id.tripStatus);
			holder.tripDistance = (TextView) mConvertView.findViewById(R.id.tripDistance);
			holder.tripsCharge = (TextView) mConvertView.findViewById(R.id.tripCharge);
			holder.tripsNote = (TextView) mConvertView.findViewById(R.id.tripNote);
			holder.tripsScheduleDate = (TextView) mConvertView.findViewById(R.id.tripsScheduleDate);
			holder.tripsRequestPickup = (TextView) mConvertView.findViewById(R.id.tripsRequestPickup);
			holder.tripsPickupTime = (TextView) mConvertView.findViewById(R.id.tripsPickupTime);
			holder.tripsDeliverTime = (TextView) mConvertView.findViewById(R.id.tripsDeliverTime);
			holder.tripsVolWeight = (TextView) mConvertView.findViewById(R.id.tripsVolWeight);
			holder.tripsIsCod = (CheckBox) mConvertView.findViewById(R.id.tripsIsCod);
			holder.tripsCodLabel = (TextView) mConvertView.findViewById(R.id.tripsCodLabel);
			holder.tripsCodAmount = (TextView) mConvertView.findViewById(R.id.tripsCodAmount);
			// getView never fills the COD views, and this layout is hidden once, when the row is
			// inflated.
			LinearLayout codLayout = (LinearLayout) mConvertView.findViewById(R.id.tripsCodLayout);
			codLayout.setVisibility(View.GONE);
			holder.dropOff = (TextView) mConvertView.findViewById(R.id.to);
			holder.dropOff.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
			holder.pickUp = (TextView) mConvertView.findViewById(R.id.from);
			holder.pickUp.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
			holder.actionBtn = (TextView) mConvertView.findViewById(R.id.actionBtn);
			
			
			// Listeners are attached only when a row is first inflated; the adapter itself handles
			// the clicks.
			holder.tripStatus.setOnClickListener(this);
			holder.tripDistance.setOnClickListener(this);
			holder.track.setOnClickListener(this);
			holder.detailIcon.setOnClickListener(this);
			holder.actionBtn.setOnClickListener(this);
			
			mConvertView.setTag(holder);
		} else {
			holder = (ViewHolder) mConvertView.getTag();
		}
		// If the base count runs ahead of mList, the view is returned without being bound.
		if (mList.size() > position) {
			Job job = mList.get(position);
			Log.i("statusCode","S"+job.getJobStatus());
			// A null status counts as 0 and falls in the pickup branch below; a non-numeric status
			// makes parseInt throw.
			int statusCode = 0;
			if(job.getJobStatus() != null){
				statusCode = Integer.parseInt(job.getJobStatus());
			}

			// The due date, when present, takes precedence over the schedule date.
			String dateString = job.getJobScheduleDate();
		    if(job.getJobDueDate() != null){
		    	dateString = job.getJobDueDate();
			}
			
			SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
			SimpleDateFormat outputFormat = new SimpleDateFormat("dd/MM/yyyy | hh:mm a");
			Date pendingDate = null;
			try {

				// The input pattern needs milliseconds and a literal Z; a string in any other
				// shape, or a missing date, leaves pendingDate null, and the row then shows no
				// date.
				pendingDate = inputFormat.parse(dateString);
			// Shift the parsed UTC time by the device's time zone offset
			Calendar cal = Calendar.getInstance();
			TimeZone tz = TimeZone.getDefault();
	        cal.setTimeInMillis(pendingDate.getTime());
	        // getOffset at that instant includes daylight saving. With a +8 hour offset, 10:00 UTC
	        // becomes 18:00 and is shown as "06:00 PM".
	        cal.add(Calendar.MILLISECOND, tz.getOffset(cal.getTimeInMillis()));
			pendingDate = cal.getTime();
			} catch (ParseException e1) {

				e1.printStackTrace();
			}
			catch (Exception e) {

				e.printStackTrace();
			}
			// The date stays null when parsing failed, so the due date text ends up empty.
			headerDate = pendingDate;
			dateToDisplay = pendingDate == null ? "" : outputFormat.format(pendingDate);
			holder.tripsScheduleDate.setText("Due Date: " + dateToDisplay);
			// Statuses below 500 get the pickup icon, and 500 or above the drop-off icon; for
			// example, 300 shows pickup. Both branches set the same location texts.
			if(statusCode < 500 ){
			    Drawable pendingPickup = mConvertView.getResources().getDrawable(R.drawable.ic_pick_up);
			    holder.image.setImageDrawable(pendingPickup);
			    holder.pickUp.setText(job.getJobPickUpLocation());
			    holder.dropOff.setText(job.getJobDropOffLocation());
		    }else if(statusCode >= 500){
		    	Drawable pendingDropOff = mConvertView.getResources().getDrawable(R.drawable.ic_drop_off);
			    holder.image.setImageDrawable(pendingDropOff);
			    holder.pickUp.setText(job.getJobPickUpLocation());
			    holder.dropOff.setText(job.getJobDropOffLocation());
		    }
			
			holder.track.setText(job.getJobNo());
			double total = 0;
			// A null cost shows "RM 0.0"; "12.345" shows "RM 12.3", rounded to one decimal place.
			if(job.getJobTotalCost() != null){
				total = Double.parseDouble(job.getJobTotalCost());
			}
			holder.tripsCharge.setText("RM "+String.format("%.1f", total));
			holder.tripsNote.setText(job.getJobTripNotes());
			holder.tripStatus.setText(Trip.getCodeText(statusCode));
			   // Every row's action label is "Accept", and onClick keys the confirm dialog on this
			   // exact text.
			   holder.actionBtn.setText("Accept");
			holder.tripDistance.setText(job.getJobQuantity()+" items");
			// A missing value clears its text, so a recycled view keeps nothing of its last job.
			if(job.getJobPlan() != null){
				holder.tripsRequestPickup.setText(Trip.getTextTripsRequestPickup(job.getJobPlan()));
			} else {
				holder.tripsRequestPickup.setText("");
			}
			if(job.getJobPickUpTime() != null){
				holder.tripsPickupTime.setText(Trip.getTextTripsPickupTime(job.getJobPickUpTime()));
			} else {
				holder.tripsPickupTime.setText("");
			}
			if(job.getJobDeliveryTime() != null){
				holder.tripsDeliverTime.setText(Trip.getTextTripsDeliverTime(job.getJobDeliveryTime()));
			} else {
				holder.tripsDeliverTime.setText("");
			}
			if(job.getJobVolumeWeight() != null){
				double volWeight = Double.parseDouble(job.getJobVolumeWeight());
				holder.tripsVolWeight.setText(String.format("%.1f",volWeight)+" kg");
			} else {
				holder.tripsVolWeight.setText("");
			}
			
			 
			 
			// onClick reads these tags to find the job at the clicked position.
			holder.tripDistance.setTag(position);
			holder.tripStatus.setTag(position);
			holder.image.setTag(position);
			holder.track.setTag(position);
			holder.detailIcon.setTag(position);
			holder.actionBtn.setTag(position);

		}
		return mConvertView;
	}
	
	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
	    HeaderViewHolder holder;
	    if (convertView == null) {
	        holder = new HeaderViewHolder();
	        convertView = LayoutInflater.from(mContext).inflate(R.layout.list_header_social, parent, false);
	        holder.day = (TextView) convertView.findViewById(R.id.list_header_social_day);
	        holder.date = (TextView) convertView.findViewById(R.id.list_header_social_date);
	        convertView.setTag(holder);
	    } else {
	        holder = (HeaderViewHolder) convertView.getTag();
	    }

		// The header shows the date of the job at its own position, worked out as getView does.
		Job job = mList.get(position);
		String dateString = job.getJobScheduleDate();
		if(job.getJobDueDate() != null){
			dateString = job.getJobDueDate();
		}
		// A null date string, or a null result from the conversion, leaves both header texts
		// empty.
		Date headerDate = dateString == null ? null : Trip.convertDateStringToLocalDate(dateString);
		String dateToDisplay = headerDate == null ? "" : new SimpleDateFormat("dd/MM/yyyy | hh:mm a").format(headerDate);
		// Gives a relative day string such as "2 days ago", counted in whole days, for dates up to
		// a week away; beyond that it gives an absolute date.
		holder.day.setText(headerDate == null ? "" : DateUtils.getRelativeDateTimeString(mContext, headerDate.getTime(), DateUtils.DAY_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE));
	    holder.date.setText(dateToDisplay);
	    return convertView;
	}

	@Override
	public long getHeaderId(int position) {
	    // Groups rows by position in fives, not by date: positions 0 to 4 get id 0, and position 7
	    // gets id 1. A new header appears wherever the id changes.
	    return position / 5;
	}
	
	public void onClick(final View v) {
		// The tag is the position set in getView; the cast assumes the clicked view is a TextView.
		final int position = (Integer) v.getTag();
		final TextView tv = (TextView) v;
		final Job jobRec = mList.get(position);

		// Each screen receives the job's id under the extra "ID".
		switch (v.getId()) {
		case R.id.tripStatus:
			Intent statusIntent = new Intent(mContext, ViewNewJobActivity.class);
			statusIntent.putExtra("ID", jobRec.getId());
			mContext.startActivity(statusIntent);
			break;
		case R.id.tripDistance:
			Intent distanceIntent = new Intent(mContext, ViewNewJobActivity.class);
			distanceIntent.putExtra("ID", jobRec.getId());
			mContext.startActivity(distanceIntent);
			break;
		case R.id.despPic:
			Intent picIntent = new Intent(mContext, ViewNewJobActivity.class);
			picIntent.putExtra("ID", jobRec.getId());
			mContext.startActivity(picIntent);
			break;
		case R.id.tracking:
			Intent trackIntent = new Intent(mContext, TrackJobActivity.class);
			trackIntent.putExtra("ID", jobRec.getId());
			mContext.startActivity(trackIntent);
			break;
		case R.id.detailIcon:
			Intent detailIntent = new Intent(mContext, ViewNewJobActivity.class);
			detailIntent.putExtra("ID", jobRec.getId());
			mContext.startActivity(detailIntent);
			break;
		}

		// Runs after the switch for any clicked view whose text is "Accept", which in getView is
		// the action label.
		if (tv.getText().equals("Accept")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setMessage("Are you sure you want to accept this job?");
			builder.setPositiveButton("No",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {

						}
					});

			// This "Yes" choice records the job's id and starts the request; the "No" choice does
			// nothing.
			builder.setNegativeButton("Yes",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							jobID = jobRec.getId();
							new SetJobHero().execute();
							
						}
					});

			// The dialog cannot be cancelled, so the user has to pick one of the two buttons.
			builder.setCancelable(false);
			builder.create().show();
		}

	}
	
	/**
	 * Reports whether the field holds only whitespace or nothing at all.
	 */
	private boolean isEmpty(EditText aTrackInput) {
		return aTrackInput.getText().toString().trim().length() == 0;
	}

	private void updateFragment() {
		// With no fragment registered, a successful accept refreshes nothing.
		if (NewJobsAdapter.newJobListFragment != null) {
			NewJobsAdapter.newJobListFragment.updateData();
		}
	}
	
	/**
	 * Sets the chosen job's status over the network. A progress dialog is shown before the request
	 * and dismissed afterwards, then the outcome is shown in a dialog.
	 */
	private class SetJobHero extends AsyncTask<Void, Void, Void> {

		JSONObject data;
		String serviceRespond;
		/**
		 * Its own progress dialog, separate from the adapter's public field of the same name.
		 */
		ProgressDialog mProgressDialog;
		String errorMessage;
		String message;

		/* Before starting background thread Show Progress Dialog */
		@Override
		protected void onPreExecute() {
			mProgressDialog = new ProgressDialog(mContext);
			mProgressDialog.setMessage("Loading....");
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... args) {

			try {
				SharedPreferences sp = mContext.getSharedPreferences(
						PREFS_DETAILS, Context.MODE_PRIVATE);

				// The base URL string followed by the job-status path, with ":job_id" replaced by
				// the job id; a path ending "/:job_id" with id "abc" ends in "/abc".
				String networkPath = mContext.getResources().getString(
						R.string.url)
						+ mContext.getResources().getString(
								R.string.apiJobStatus)
								.replace(":job_id", jobID);

				// The job id and status "200" are sent as a query string.
				Map<String, String> params = new HashMap<String, String>();
				params.put("jobID", jobID);
				params.put("status", "200");

				String queryString = WebServiceUtil
						.createQueryStringForParameters(params);

				// Sent once, with the stored id and session; the message shown comes from its
				// response.
				serviceRespond = WebServiceUtil.requestUrl(networkPath,
						queryString, "PUT",
						sp.getString("_id", null),
						sp.getString("despSessionID", null));
				// A response that is not JSON, or that lacks "message", throws and is reported as
				// the unknown error.
				data = new JSONObject(serviceRespond);
				message = data.getString("message");
				Log.i("msg",data.getString("message"));
				Log.i("url", networkPath);
			} catch (HttpStatusCodeException e) {
				// Status codes not listed here get the generic unknown-error text.
				if (e.getStatusCode() == HttpStatus.NOT_FOUND) {
					errorMessage = "Invalid Code";
				} else if (e.getStatusCode() == HttpStatus.FORBIDDEN) {
					errorMessage = "Please stay Online and Active to start collecting.";
				} else if (e.getStatusCode() == HttpStatus.SERVICE_UNAVAILABLE) {
					errorMessage = "Service Temporarily Unavailable.";
				} else {
					errorMessage = "Unknown Error.Try again.";
				}
				e.printStackTrace();
			} catch (SecurityException e) {
				// Any SecurityException raised during the request is reported as an invalid
				// password.
				e.printStackTrace();
				errorMessage = "Invalid password.";
			} catch (NullPointerException e) {
				e.printStackTrace();
				errorMessage = "Unknown Error.Try again.";
			} catch (Exception e) {
				errorMessage = "Unknown Error.Try again.";
				e.printStackTrace();
			}
			return null;
		}

		/* After completing background task Dismiss the progress dialog */
		@Override
		protected void onPostExecute(Void result) {

			// dismiss progress
			mProgressDialog.dismiss();
			// Failure takes precedence, so the server's message is shown only when errorMessage is
			// null; only dismissing the success dialog refreshes the fragment.
			if (errorMessage != null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						mContext).setMessage(errorMessage)
						.setPositiveButton("Dismiss",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int id) {
										errorMessage = null;
									}
								});
				builder.show();
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						mContext)
						.setMessage(message)
						.setPositiveButton(
								"Dismiss",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int id) {
										message = null;
										updateFragment();
									}
								});
				builder.show();

			}
		}

	}
	
	/**
	 * Returns the list object itself, not a copy, so changes to it show up in later rows.
	 */
	public List<Job> getItemList() {
		return mList;
	}

	public void setItemList(List<Job> mlist) {
		// Clearing the old placeholders first keeps the base count equal to the new list's size.
		clear();
		this.mList = mlist;

		for (int i = 0; i < this.mList.size(); i++) {
			// The base ArrayAdapter holds one placeholder string per job so its count matches
			// mList; rows render from mList by position, not from these strings. The placeholders
			// of an earlier list are cleared first.
			add("Row number " + i);
		}
	}


}
