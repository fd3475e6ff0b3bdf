/*
 * Binds a list of Trip objects to rows of a list with sticky headers, and turns taps on a row into
 * phone calls, screen launches, trip status updates and problem reports sent to a web service.
 * getView fills each recycled row through a ViewHolder and tags every clickable view with its
 * position. onClick reads that tag to find the trip, then either starts an activity or, going by
 * the text on the tapped view, asks for confirmation and runs UpdateTripStatus with the next code
 * placed in the static statusCode. The report dialog stores a category and dimensions in instance
 * fields that AddRemarkAsyncTask reads when it builds its request. Both tasks share
 * mProgressDialog, errorMessage and serviceRespond, and a status update ends by refreshing
 * currentJobListFragment when one is set.
 */
package com.quanorio.hero.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.quanorio.hero.R;
import com.quanorio.hero.SignaturePadActivity;
import com.quanorio.hero.TrackJobActivity;
import com.quanorio.hero.ViewJobActivity;
import com.quanorio.hero.exception.HttpStatus;
import com.quanorio.hero.exception.HttpStatusCodeException;
import com.quanorio.hero.fragment.AllJobListFragment;
import com.quanorio.hero.fragment.CurrentJobListFragment;
import com.quanorio.hero.fragment.HistoryListFragment;
import com.quanorio.hero.fragment.InHubFragment;
import com.quanorio.hero.fragment.InTransitToDeliveryFragment;
import com.quanorio.hero.fragment.InTransitToHubFragment;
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

/**
 * The base ArrayAdapter<String> holds only placeholder strings, which give the row count and item
 * ids, while every value shown comes from the Trip at the same index of mList. The constructors
 * store mList without adding placeholders, so setItemList is what brings the count in line with
 * the trips.
 */
public class JobsAdapter extends ArrayAdapter<String> implements StickyListHeadersAdapter,
        OnClickListener {

	/**
	 * Name of the preferences file whose "_id" and "despSessionID" entries go into every request
	 * URL and request made here.
	 */
	public static final String PREFS_DETAILS = "MatDespatch.Hero.Details";
	/**
	 * Each task's onPreExecute creates a new dialog here and its onPostExecute dismisses whatever
	 * the field holds then, so the field refers to only one dialog at a time.
	 */
	public ProgressDialog mProgressDialog;
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Opened once in the constructors. AddRemarkAsyncTask reads from it, while UpdateTripStatus
	 * opens the same file again.
	 */
	private SharedPreferences settings;

	/**
	 * Static, so it is shared by every adapter instance. Each confirmation dialog sets it just
	 * before executing UpdateTripStatus, and that task reads it twice: in doInBackground for the
	 * request, and in onPostExecute to pick the follow-up.
	 */
	static public String statusCode;
	/**
	 * Holds the id of the trip that getView bound last. AddRemarkAsyncTask declares a local with
	 * the same name, which hides this field inside that task.
	 */
	static public String tripsID;

	/**
	 * Static fields set by the constructor of the matching type, so the adapter built last decides
	 * the value for all instances. Of these, updateFragment reads only currentJobListFragment.
	 */
	public static InHubFragment inHubListFragment;
	public static InTransitToHubFragment inTransitToHubListFragment;
	public static InTransitToDeliveryFragment inTransitToDeliveryListFragment;
	public static HistoryListFragment historyListFragment;
	public static AllJobListFragment allJobListFragment;
	public static CurrentJobListFragment currentJobListFragment;
	/**
	 * Dismissed from the success dialog that follows a status update with code "700".
	 */
	private Dialog enterCode = null;
	/**
	 * A new dialog is built on each report tap. AddRemarkAsyncTask dismisses it when the request
	 * ends, whether or not it succeeded.
	 */
	private Dialog reportDialog = null;
	/**
	 * The report fields are filled by the listeners of the report dialog and read later on the
	 * background thread by AddRemarkAsyncTask.doInBackground. They are fields rather than locals
	 * so that the task can reach them after the click handler returns.
	 */
	private String reportCategory = null;
	private String reportLength;
	private String reportWidth;
	private String reportHeight;
	private String reportWeight;
	private String reportSize = null;
	/**
	 * Raw response of the last request made by either task. AddRemarkAsyncTask treats null as
	 * failure.
	 */
	private String serviceRespond = null;
	/**
	 * The recycled view passed to the latest getView call. getView reads the holder through it.
	 */
	private View mConvertView;
	/**
	 * These hold the values of the row that getView bound last. getHeaderView works out its own
	 * trip's date instead of reading them.
	 */
	private String dateToDisplay;
	private Date headerDate;
	/**
	 * Set by either task's doInBackground when its request fails. A null value after the request
	 * means success.
	 */
	private String errorMessage;
	/**
	 * Reassigned on every getView call, so it holds the holder of the row bound last.
	 */
	private ViewHolder holder;
	/**
	 * Static delivery fields. The four-argument UpdateTripStatus constructor copies the text of
	 * fields like these when it runs, so edits made after that do not change a running request.
	 */
	public static EditText deliveryCode;
	public static EditText deliveryIC;
	public static EditText deliveryName;
	private static String enterDeliveryCode;
	private static String enterDeliveryIC;
	private static String enterDeliveryName;

	/**
	 * Returns the same list object the adapter binds from, not a copy made here.
	 */
	public List<Trip> getItemList() {
		return mList;
	}

	/**
	 * Adds one placeholder string per trip so the base adapter's count and item ids line up with
	 * mList. The placeholders of an earlier list are cleared first, so calling it twice on the
	 * same adapter keeps the count.
	 */
	public void setItemList(List<Trip> mList) {
		clear();
		this.mList = mList;
		// Every placeholder text is unique, for example "Row number 3" at index 3. getItemId
		// hashes that text, so an id belongs to a position, not to a trip.
		for( int i = 0; i<this.mList.size(); i++){
			this.add("Row number " + i);
		}
	}

	/**
	 * Indexed by row position in getView, getHeaderView and onClick. It must be at least as long
	 * as the placeholder count for getHeaderView and onClick to find a trip.
	 */
	private List<Trip> mList;

	/**
	 * Sets no fragment reference, so updateFragment refreshes only what another constructor stored
	 * before.
	 */
	public JobsAdapter(List<Trip> mList, Context mContext) {
		this.mContext = mContext;
        settings = mContext.getSharedPreferences(PREFS_DETAILS, Context.MODE_PRIVATE);
		this.mList = mList;
		mInflater = (LayoutInflater) this.mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	/**
	 * Assigns the static field through this, so the fragment passed here replaces the one stored
	 * by any earlier adapter.
	 */
	public JobsAdapter(List<Trip> mList, Context mContext,
			AllJobListFragment allJobListFragment) {
		this.mContext = mContext;
		settings = mContext.getSharedPreferences(PREFS_DETAILS, Context.MODE_PRIVATE);
		this.mList = mList;
		mInflater = (LayoutInflater) this.mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.allJobListFragment = allJobListFragment;
	}

	/**
	 * Stores the fragment that updateFragment refreshes after every status update.
	 */
	public JobsAdapter(List<Trip> mList, Context mContext,
			CurrentJobListFragment currentJobListFragment) {
		this.mContext = mContext;
		settings = mContext.getSharedPreferences(PREFS_DETAILS, Context.MODE_PRIVATE);
		this.mList = mList;
		mInflater = (LayoutInflater) this.mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.currentJobListFragment = currentJobListFragment;
	}

	/**
	 * Like the other constructors, stores the list without adding placeholders.
	 */
	public JobsAdapter(List<Trip> mList, Context mContext,
			HistoryListFragment historyListFragment) {
		this.mContext = mContext;
		settings = mContext.getSharedPreferences(PREFS_DETAILS, Context.MODE_PRIVATE);
		this.mList = mList;
		mInflater = (LayoutInflater) this.mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.historyListFragment = historyListFragment;
	}

	public JobsAdapter(List<Trip> mList, Context mContext,
			InHubFragment inHubListFragment) {
		this.mContext = mContext;
		settings = mContext.getSharedPreferences(PREFS_DETAILS, Context.MODE_PRIVATE);
		this.mList = mList;
		mInflater = (LayoutInflater) this.mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.inHubListFragment = inHubListFragment;
	}

	public JobsAdapter(List<Trip> mList, Context mContext,
			InTransitToDeliveryFragment inTransitToDeliveryListFragment) {
		this.mContext = mContext;
		settings = mContext.getSharedPreferences(PREFS_DETAILS, Context.MODE_PRIVATE);
		this.mList = mList;
		mInflater = (LayoutInflater) this.mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.inTransitToDeliveryListFragment = inTransitToDeliveryListFragment;
	}
	public JobsAdapter(List<Trip> mList, Context mContext,
			InTransitToHubFragment inTransitToHubListFragment) {
		this.mContext = mContext;
		settings = mContext.getSharedPreferences(PREFS_DETAILS, Context.MODE_PRIVATE);
		this.mList = mList;
		mInflater = (LayoutInflater) this.mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.inTransitToHubListFragment = inTransitToHubListFragment;
	}

	/**
	 * Safe to declare only because getItemId returns a value that depends on the position alone.
	 */
	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public long getItemId(int location) {
		// Hashes the placeholder string at this position, so position 0 always gets "Row number
		// 0".hashCode(). A trip that moves to another position gets another id.
		return getItem(location).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A recycled row is reused as is. Only a null convertView leads to inflation below.
		View view = convertView;
		mConvertView = convertView;

		if (convertView == null) {

			// Listeners are registered only on new rows. Recycled rows keep them, and they stay
			// correct because the position is read from tags that are reset on each bind.
			view = mInflater.inflate(R.layout.list_item_jobs, parent, false);
			holder = new ViewHolder();

			holder.image = (ImageView) view.findViewById(R.id.despPic);
			holder.track = (TextView) view.findViewById(R.id.tracking);
			holder.nama = (TextView) view.findViewById(R.id.despName);
			holder.callIcon = (TextView) view.findViewById(R.id.callIcon);
			holder.detailIcon = (TextView) view.findViewById(R.id.detailIcon);
			holder.trackIcon = (TextView) view.findViewById(R.id.trackingIcon);
			holder.reportIcon = (TextView) view.findViewById(R.id.reportIcon);
			holder.tripStatus = (TextView) view.findViewById(R.id.tripStatus);
			holder.tripDistance = (TextView) view
					.findViewById(R.id.tripDistance);
			holder.tripsReturn = (CheckBox) view
					.findViewById(R.id.tripsReturn);
			holder.tripsCharge = (TextView) view.findViewById(R.id.tripCharge);
			holder.tripsNote = (TextView) view.findViewById(R.id.tripNote);
			holder.tripsScheduleDate = (TextView) view
					.findViewById(R.id.tripsScheduleDate);
			holder.tripsRequestPickup = (TextView) view
					.findViewById(R.id.tripsRequestPickup);
			holder.description = (TextView) view
					.findViewById(R.id.description);
			holder.tripsPickupTime = (TextView) view
					.findViewById(R.id.tripsPickupTime);
			holder.tripsDeliverTime = (TextView) view
					.findViewById(R.id.tripsDeliverTime);
			holder.tripsVolWeight = (TextView) view
					.findViewById(R.id.tripsVolWeight);
			holder.tripsIsCod = (CheckBox) view
					.findViewById(R.id.tripsIsCod);
			holder.tripsCodAmount = (TextView) view
					.findViewById(R.id.tripsCodAmount);
			holder.dropOff = (TextView) view.findViewById(R.id.to);
			holder.pickUp = (TextView) view.findViewById(R.id.from);
			holder.actionBtn = (TextView) view.findViewById(R.id.actionBtn);

			// The adapter itself handles clicks on these nine views. onClick tells them apart by
			// view id and by the text each one shows.
			holder.nama.setOnClickListener(this);
			holder.tripStatus.setOnClickListener(this);
			holder.tripDistance.setOnClickListener(this);
			holder.track.setOnClickListener(this);
			holder.callIcon.setOnClickListener(this);
			holder.detailIcon.setOnClickListener(this);
			holder.trackIcon.setOnClickListener(this);
			holder.reportIcon.setOnClickListener(this);
			holder.actionBtn.setOnClickListener(this);

			view.setTag(holder);

		} else {
			// mConvertView was set to convertView at the top of the method, so this reads the
			// holder stored when the row was inflated.
			holder = (ViewHolder) mConvertView.getTag();
		}

		// When the placeholder count exceeds mList, rows past the end are returned without being
		// rebound and keep whatever a recycled view showed.
		if (mList.size() > position) {
			Trip trip = mList.get(position);

			// Use Status coda to display and use
			int tripStatus = Integer.parseInt(trip.getTripsStatus());

			// Use Return indicator to display and use
			int returnFlag;
			// A missing return flag counts as 0. A value that is not an integer throws
			// NumberFormatException out of getView. The COD flag below is read the same way.
			if (trip.getTripsReturn() != null)
				returnFlag = Integer.parseInt(trip.getTripsReturn());
			else
				returnFlag = 0;
			
			// Use COD indicator to display and use
			int codFlag;
			if (trip.getTripsIsCod() != null)
				codFlag = Integer.parseInt(trip.getTripsIsCod());
			else
				codFlag = 0;

			// getting rigth date format
			String dateToUse = trip.getTripsScheduleDate();

			// The requested pickup date, when present, replaces the schedule date as the one
			// shown.
			if (trip.getTripsRequestPickupDate() != null)
				dateToUse = trip.getTripsRequestPickupDate();

			// The 'Z' is quoted, so it is matched as a literal and the text is parsed as
			// device-local time. The offset added below then shifts it.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
			SimpleDateFormat displayFormat = new SimpleDateFormat(
					"dd/MM/yyyy | hh:mm a");
			Date date = null;
			try {
				date = simpleDateFormat.parse(dateToUse);
				Calendar cal = Calendar.getInstance();
				TimeZone tz = TimeZone.getDefault();
				cal.setTimeInMillis(date.getTime());

				// Example: on a device at UTC+8, the input 09:00:00.000Z is parsed as 09:00 local.
				// Adding 8 hours makes the display read 05:00 PM. The offset is taken at the
				// parsed instant, so daylight saving rules of that moment apply.
				cal.add(Calendar.MILLISECOND,
						tz.getOffset(cal.getTimeInMillis()));
				date = cal.getTime();

			} catch (ParseException | NullPointerException e) {
				e.printStackTrace();
			}
			// A missing or unreadable date leaves date null, and the row shows no date.
			headerDate = date;
			dateToDisplay = date == null ? "" : displayFormat.format(date);
			Log.i("date_check", "" + dateToUse);

			holder.tripsScheduleDate.setText("Ready for pick up: " + dateToDisplay);
			Log.i("date_check", dateToDisplay);

			// tick COD checkbox
			if ( codFlag == 1 ) {
					// Any value other than 1, including the 0 used for a missing flag, leaves the
					// box unchecked. Both branches set the state because a recycled row keeps its
					// previous check state.
					holder.tripsIsCod.setChecked(true);
			} else {
				holder.tripsIsCod.setChecked(false);					
			}

			// tick Return checkbox
			if ( returnFlag == 1 ) {
				holder.tripsReturn.setChecked(true);
			} else {
				holder.tripsReturn.setChecked(false);					
			}

			// calculate either pick up from or drop off from to display
			// display pic im list for pick up or drop off
			if (tripStatus < 500) {

				// Status codes below 500 show the pickup icon and the sender's name. Codes of 500
				// and above show the drop-off icon and the receiver's name. The route text is
				// built the same way in both branches.
				Drawable pickUpIcon = view.getResources().getDrawable(
						R.drawable.ic_pick_up);
				holder.image.setImageDrawable(pickUpIcon);

				holder.nama.setText(trip.getTripsSenderName());

				holder.pickUp.setText(trip.getTripsPickUpSortCodeCity() + " ("
						+ trip.getTripsPickUpRouteOrder() + ")");

				holder.dropOff.setText(trip.getTripsDropOffSortCodeCity()
						+ " (" + trip.getTripsDropOffRouteOrder() + ")");
			} else if (tripStatus >= 500) {
				Drawable dropOffIcon = view.getResources().getDrawable(
						R.drawable.ic_drop_off);
				holder.image.setImageDrawable(dropOffIcon);
				holder.nama.setText(trip.getTripsReceiverName());

				holder.pickUp.setText(trip.getTripsPickUpSortCodeCity() + " ("
						+ trip.getTripsPickUpRouteOrder() + ")");

				holder.dropOff.setText(trip.getTripsDropOffSortCodeCity()
						+ " (" + trip.getTripsDropOffRouteOrder() + ")");
			}

			holder.track.setText(trip.getTripsTrackingNo());

			double tripsCharge;
			// A missing cost shows as "RM 0.00". A cost of "12.5" shows as "RM 12.50".
			if (trip.getTripsCost() != null) 
				tripsCharge = Double.parseDouble(trip.getTripsCost());
			else
				tripsCharge = 0.0;
			holder.tripsCharge.setText("RM "
					+ String.format("%.2f", tripsCharge));

			double tripsCodAmount;
			// Same as the cost: a missing COD amount shows as "RM 0.00" whatever the checkbox
			// state.
			if (trip.getTripsCodAmount() != null) 
				tripsCodAmount = Double.parseDouble(trip.getTripsCodAmount());
			else
				tripsCodAmount = 0.0;
			holder.tripsCodAmount.setText("RM "
					+ String.format("%.2f", tripsCodAmount));

			holder.tripsNote.setText(trip.getTripsNote());
			holder.tripStatus.setText(Trip.getCodeText(Integer.parseInt(trip
					.getTripsStatus())));
			// onClick compares the tapped view's text with this same method's output to choose the
			// next status, so the label set here is what drives the action button.
			holder.actionBtn.setText(Trip
					.getTextToDisplayFromCodeStatusForAdapter(Integer
							.parseInt(trip.getTripsStatus())));

			// sequence distance information
			holder.tripDistance.setText(trip.getTripsEstimateDistanceArrival()
					+ " km (" + trip.getTripsInitialDistance() + " km / "
					+ trip.getTripsMileage() + " km)");

			if (trip.getTripsRequestPickup() != null)
				holder.tripsRequestPickup.setText(Trip
						.getTextTripsRequestPickup(trip.getTripsRequestPickup()));

			if (trip.getTripsRequestPickup() != null
					&& trip.getTripsItemType() != null)
				holder.tripsRequestPickup.setText(Trip
						.getTextTripsRequestPickup(trip.getTripsRequestPickup())
						+ " (" + Trip.getTextItemType(trip.getTripsItemType())
						+ ")");

			// This if/else sets the text again on every bind, whatever the steps above set. A
			// non-empty title wins; otherwise the text is the request-pickup label, then the item
			// type in parentheses, then a trailing space.
			if (trip.getTripsTitle() != null && trip.getTripsTitle() != ""
					&& !trip.getTripsTitle().isEmpty())
				holder.tripsRequestPickup.setText(trip.getTripsTitle());
			else
				holder.tripsRequestPickup.setText(Trip
						.getTextTripsRequestPickup(trip.getTripsRequestPickup())
						+ " ("
						+ Trip.getTextItemType(trip.getTripsItemType())
						+ ") ");

			// An empty description is hidden with GONE so that the row takes no space for it.
			if (trip.getTripsDescription() != null
					&& trip.getTripsDescription() != ""
					&& !trip.getTripsDescription().isEmpty()) {
				holder.description.setText(trip.getTripsDescription());
				holder.description.setVisibility(View.VISIBLE);
			} else {
				holder.description.setText("");
				holder.description.setVisibility(View.GONE);
			}

			// color code the tripsRequestPickup and description based on request pick up code / return item
			if ("1".equals(trip.getTripsReturn())) {// return item
				// The return flag is checked before the pickup codes. A code matching none of the
				// four sets no color, so the view keeps the color it last had.
				holder.tripsRequestPickup.setTextColor(Color.rgb(138, 43, 226));//#8A2BE2
				holder.description.setTextColor(Color.rgb(138, 43, 226));//#8A2BE2
			} else if ("SD".equals(trip.getTripsRequestPickup())) {// SD
				holder.tripsRequestPickup.setTextColor(Color.rgb(0, 0, 255));//blue
				holder.description.setTextColor(Color.rgb(0, 0, 255));//blue
			} else if ("NDD".equals(trip.getTripsRequestPickup())) {// NDD
				holder.tripsRequestPickup.setTextColor(Color.rgb(0, 128, 0));//green
				holder.description.setTextColor(Color.rgb(0, 128, 0));//green
			} else if ("EX".equals(trip.getTripsRequestPickup())) {// EX
				holder.tripsRequestPickup.setTextColor(Color.rgb(255, 140, 0));//#FF8C00
				holder.description.setTextColor(Color.rgb(255, 140, 0));//#FF8C00
			} else if ("ODD".equals(trip.getTripsRequestPickup())) {// ODD
				holder.tripsRequestPickup.setTextColor(Color.rgb(255, 0, 0));//red
				holder.description.setTextColor(Color.rgb(255, 0, 0));//red
			}

			// When these values are null, the text views are cleared so a recycled view does not
			// keep the previous row's text.
			if (trip.getTripsPickupTime() != null)
				holder.tripsPickupTime
						.setText(mContext.getResources().getString(
								R.string.pickup_before)
								+ " "
								+ Trip.getTextTripsPickupTime(trip
										.getTripsPickupTime()));
			else
				holder.tripsPickupTime.setText("");

			if (trip.getTripsDeliverTime() != null)
				holder.tripsDeliverTime
						.setText(mContext.getResources().getString(
								R.string.deliver_before)
								+ " "
								+ Trip.getTextTripsDeliverTime(trip
										.getTripsDeliverTime()));
			else
				holder.tripsDeliverTime.setText("");

			// Shown with one decimal, so "2.345" becomes "2.3 kg". A value that is not a number
			// throws from getView.
			if (trip.getTripsVolWeight() != null) {
				double tripsVolWeight = Double.parseDouble(trip
						.getTripsVolWeight());
				holder.tripsVolWeight.setText(String.format("%.1f",
						tripsVolWeight) + " kg");
			} else {
				holder.tripsVolWeight.setText("");
			}
			tripsID = trip.getId();

			// Every clickable view gets the current position. onClick casts the tag back to
			// Integer and uses it to index mList.
			holder.tripsRequestPickup.setTag(position);
			holder.description.setTag(position);
			holder.tripDistance.setTag(position);
			holder.tripStatus.setTag(position);
			holder.image.setTag(position);
			holder.track.setTag(position);
			holder.nama.setTag(position);
			holder.callIcon.setTag(position);
			holder.detailIcon.setTag(position);
			holder.trackIcon.setTag(position);
			holder.reportIcon.setTag(position);
			holder.actionBtn.setTag(position);

		}
		return view;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		final HeaderViewHolder holder;
		// Header views are recycled with their own holder, as row views are.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.list_header_social, parent, false);
			holder = new HeaderViewHolder();
			holder.day = (TextView) convertView
					.findViewById(R.id.list_header_social_day);
			holder.date = (TextView) convertView
					.findViewById(R.id.list_header_social_date);
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();

		}

		// The header shows the date of the trip at its own position, worked out as getView does.
		Trip trip = mList.get(position);
		String dateToUse = trip.getTripsScheduleDate();
		if (trip.getTripsRequestPickupDate() != null)
			dateToUse = trip.getTripsRequestPickupDate();
		// Each header works out its date from its own trip, independent of which row getView bound
		// last.
		Date headerDate = dateToUse == null ? null : Trip.convertDateStringToLocalDate(dateToUse);
		String dateToDisplay = headerDate == null ? "" : new SimpleDateFormat(
				"dd/MM/yyyy | hh:mm a").format(headerDate);

		// Shows a relative phrase for dates within a week, with a resolution of whole days. Older
		// dates show as an absolute date. The time follows either form.
		holder.day.setText(headerDate == null ? "" : (DateUtils.getRelativeDateTimeString(mContext,
				headerDate.getTime(), DateUtils.DAY_IN_MILLIS,
				DateUtils.WEEK_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE)));

		holder.date.setText(dateToDisplay);
		return convertView;
	}

	@Override
	public long getHeaderId(final int position) {
		// Groups rows into blocks of five whatever their dates: positions 0–4 share header 0 and
		// 5–9 share header 1. The header shows the date of whichever position the list passes to
		// getHeaderView.
		return position / 5;

	}

	@Override
	public void onClick(final View v) {
		// getView set this tag on every view it registered.
		final int position = (Integer) v.getTag();
		// Every view registered as a listener in getView is a TextView, so this cast holds for
		// them.
		TextView antonio = (TextView) v;

		final Trip trip = mList.get(position);
		// The switch handles icons and detail views. The text checks after it run for every click,
		// so any tapped view whose text matches an action label triggers that action.
		switch (v.getId()) {
		case R.id.callIcon:
			String callnumber = "";
			int tripsStatus = Integer.parseInt(trip.getTripsStatus());
			// Uses the same 500 threshold as the name on the row, so the number dialled belongs to
			// the person shown.
			if (tripsStatus < 500) {
				callnumber = trip.getTripsSenderContactNo();

			} else if (tripsStatus >= 500) {
				callnumber = trip.getTripsReceiverContactNo();
			}
			Intent callIntent = new Intent(Intent.ACTION_CALL);
			callIntent.setData(Uri.parse("tel:" + callnumber));
			// Starting ACTION_CALL can fail, for example without call permission or with no
			// activity to handle it. The failure is logged and the tap does nothing else.
			try {
				mContext.startActivity(callIntent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case R.id.reportIcon:
			// A fresh dialog, spinner adapter and listener set are built on every tap, so no state
			// carries over from the previous report dialog.
			reportDialog = new Dialog(mContext);
			reportDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			reportDialog.setContentView(R.layout.trip_report_popup);

			Spinner categorySpinner = (Spinner) reportDialog
					.findViewById(R.id.categorySpinner);
			android.widget.ArrayAdapter<String> categoryAdapter = new android.widget.ArrayAdapter<String>(
					mContext, android.R.layout.simple_spinner_dropdown_item) {
				@Override
				public int getCount() {
					return super.getCount();
				}

				@Override
				public View getView(int position, View convertView,
						ViewGroup parent) {
					View v = super.getView(position, convertView, parent);
					if (position == getCount()) {
						((TextView) v.findViewById(android.R.id.text1))
								.setText("");
						((TextView) v.findViewById(android.R.id.text1))
								.setHint(getItem(getCount()));
					}

					return v;
				}
			};
			categoryAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			categoryAdapter.add("Invalid Size");
			categoryAdapter.add("Sender does not pick up call");
			categoryAdapter.add("Sender not available at the location");
			categoryAdapter.add("Receiver does not pick up call");
			categoryAdapter.add("Receiver not available at the location");
			categoryAdapter.add("Receiver request to deliver later");
			categoryAdapter.add("Cancelled by sender");
			categoryAdapter.add("Receiver reject the item");
			categoryAdapter.add("Receiver refused to pay");
			categoryAdapter.add("Unable to get into the location");
			categoryAdapter.add("Unable to find address");
			categoryAdapter.add("Invalid address");
			categoryAdapter.add("Others");
			categorySpinner.setAdapter(categoryAdapter);
			categorySpinner.setSelection(categoryAdapter.getCount());
			// The second call decides the selection, so the dialog opens on the first category,
			// "Invalid Size".
			categorySpinner.setSelection(0);

			final EditText length = (EditText) reportDialog
					.findViewById(R.id.length);
			final EditText width = (EditText) reportDialog
					.findViewById(R.id.width);
			final EditText height = (EditText) reportDialog
					.findViewById(R.id.height);

			final TextView weight = (TextView) reportDialog.findViewById(R.id.kg);// field that shows vol weight
			final TextView charge = (TextView) reportDialog.findViewById(R.id.charge);// field that shows package size
			// Tapping the weight field previews the volumetric weight and the package size. It
			// computes only when all three dimensions are non-empty and not exactly "0"; otherwise
			// both fields stay unchanged. A value such as "0.0" passes the check.
			weight.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					reportLength = length.getText().toString();
					reportWidth = width.getText().toString();
					reportHeight = height.getText().toString();

					if (reportLength.equals("") || reportLength == null
							|| reportLength.equals("0")) {
					}else if (reportWidth.equals("") || reportWidth == null
							|| reportWidth.equals("0")) {
						
					}else if (reportHeight.equals("") || reportHeight == null
							|| reportHeight.equals("0")) {
					
					} else {
						// The weight is kept as a string built by concatenation and parsed again
						// for display with two decimals. AddRemarkAsyncTask sends that string.
						reportWeight = Trip.calculateVolWeight(
								Double.parseDouble(reportLength),
								Double.parseDouble(reportWidth),
								Double.parseDouble(reportHeight))
								+ "";
						weight.setText(String.format("%.2f",
								Double.parseDouble(reportWeight))   + " kg");
						reportSize = Trip.calculatePackageWeightSize(
								Double.parseDouble(reportLength),
								Double.parseDouble(reportWidth),
								Double.parseDouble(reportHeight));
						charge.setText(reportSize);
					}
				}
			});

			TextView submit = (TextView) reportDialog.findViewById(R.id.submit);
			// Submit repeats the preview calculation so the fields hold current values even if the
			// weight field was never tapped. It then starts the report task with this trip's id.
			// The dialog stays open until the task finishes.
			submit.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The category is the text of the spinner item, sent inside parentheses by the
					// task.
					reportCategory = categorySpinner.getSelectedItem().toString();					
					reportLength = length.getText().toString();
					reportWidth = width.getText().toString();
					reportHeight = height.getText().toString();

					if (reportLength.equals("") || reportLength == null
							|| reportLength.equals("0")) {
					}else if (reportWidth.equals("") || reportWidth == null
							|| reportWidth.equals("0")) {
					}else if (reportHeight.equals("") || reportHeight == null
							|| reportHeight.equals("0")) {
					} else {
						reportWeight = Trip.calculateVolWeight(
								Double.parseDouble(reportLength),
								Double.parseDouble(reportWidth),
								Double.parseDouble(reportHeight))
								+ "";
						weight.setText(String.format("%.2f",
								Double.parseDouble(reportWeight))   + " kg");
						reportSize = Trip.calculatePackageWeightSize(
								Double.parseDouble(reportLength),
								Double.parseDouble(reportWidth),
								Double.parseDouble(reportHeight));
						charge.setText(reportSize);
					}
					// If any dimension is missing, all of them are cleared, together with the weight
					// and size of any earlier report, so a partial set of dimensions is never
					// reported.
					if(reportLength.equals("") || reportLength == null
							|| reportLength.equals("0")
							|| reportWidth.equals("") || reportWidth == null
							|| reportWidth.equals("0")
							|| reportHeight.equals("") || reportHeight == null
							|| reportHeight.equals("0")
							) {
						reportLength = "";
						reportWidth = "";
						reportHeight = "";
						reportWeight = null;
						reportSize = null;
						weight.setText("");
						charge.setText("");
					}

					// The task reads the report fields on its background thread, so the values set
					// just above are the ones sent.
					new AddRemarkAsyncTask().execute(trip.getId());

				}
			});

			TextView cancel = (TextView) reportDialog
					.findViewById(R.id.cancel);
			cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Cancel only closes the dialog. The report fields keep their last values
					// until the next submit sets them.
					reportDialog.dismiss();

				}
			});

			reportDialog.show();
			break;
		
			
		// Eight view ids open the job details, passing the trip id under the key "ID".
		case R.id.tripsRequestPickup:
		case R.id.description:
		case R.id.despName:
		case R.id.despPic:
		case R.id.detailIcon:
		case R.id.tracking:			
		case R.id.tripStatus:		
		case R.id.tripDistance:			
			Intent i = new Intent(mContext, ViewJobActivity.class);
			i.putExtra("ID", trip.getId());
			mContext.startActivity(i);
			break;

		// Opens tracking for the trip, with its id under the same "ID" key.
		case R.id.trackingIcon:
			Intent trackIntent = new Intent(mContext, TrackJobActivity.class);
			trackIntent.putExtra("ID", trip.getId());
			mContext.startActivity(trackIntent);
			break;

		}

		// A label equal to the one for status 100 leads to a request for status 200. In this and
		// the following dialogs, "No" is the positive button and does nothing. "Yes" is the
		// negative button, and it is the one that sends the update.
		if (antonio.getText().equals(
				Trip.getTextToDisplayFromCodeStatusForAdapter(100))) {// 100

			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					mContext);

			alertDialogBuilder.setMessage("Are you sure want to Accept this job?");
			alertDialogBuilder.setPositiveButton("No",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
						}
					});
			alertDialogBuilder.setNegativeButton("Yes",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {

							// Must be set before execute, because doInBackground and onPostExecute
							// both read the static field later.
							statusCode = "200";
							UpdateTripStatus updateTask = new UpdateTripStatus(
									trip);
							updateTask.execute();
						}
					});

			// Not cancelable, so the dialog closes only through one of its two buttons.
			alertDialogBuilder.setCancelable(false);

			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		}

		// A label equal to the one for status 200 leads to a request for status 400.
		if (antonio.getText().equals(
				Trip.getTextToDisplayFromCodeStatusForAdapter(200))) {

			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					mContext);
			alertDialogBuilder
					.setMessage("Are you sure want to start collecting?");
			alertDialogBuilder.setPositiveButton("No",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
						}
					});
			alertDialogBuilder.setNegativeButton("Yes",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {

							statusCode = "400";
							UpdateTripStatus updateTask = new UpdateTripStatus(
									trip);
							updateTask.execute();
						}
					});

			alertDialogBuilder.setCancelable(false);

			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		}

		// A label equal to the one for status 400 leads to a request for status 450.
		if (antonio.getText().equals(
				Trip.getTextToDisplayFromCodeStatusForAdapter(400))) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					mContext);
			alertDialogBuilder
					.setMessage("Are you sure want to start deliver the item?");
			alertDialogBuilder.setPositiveButton("No",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
						}
					});
			alertDialogBuilder.setNegativeButton("Yes",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {

							statusCode = "450";
							UpdateTripStatus updateTask = new UpdateTripStatus(
									trip);
							updateTask.execute();
						}
					});
			alertDialogBuilder.setCancelable(false);

			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		}

		// A label equal to the one for status 450 leads to a request for status 500.
		if (antonio.getText().equals(
				Trip.getTextToDisplayFromCodeStatusForAdapter(450))) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					mContext);
			alertDialogBuilder
					.setMessage("Are you sure you already arrive to collect item?");
			alertDialogBuilder.setPositiveButton("No",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
						}
					});
			alertDialogBuilder.setNegativeButton("Yes",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {

							statusCode = "500";
							UpdateTripStatus updateTask = new UpdateTripStatus(
									trip);
							updateTask.execute();
						}
					});
			alertDialogBuilder.setCancelable(false);

			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		}

		// A label equal to the one for status 550 leads to a request for status 600.
		if (antonio.getText().equals(
				Trip.getTextToDisplayFromCodeStatusForAdapter(550))) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					mContext);
			alertDialogBuilder
					.setMessage("Are you sure want to start deliver the item?");
			alertDialogBuilder.setPositiveButton("No",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
						}
					});
			alertDialogBuilder.setNegativeButton("Yes",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {

							statusCode = "600";
							UpdateTripStatus updateTask = new UpdateTripStatus(
									trip);
							updateTask.execute();
						}
					});
			alertDialogBuilder.setCancelable(false);

			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		}

		// A label equal to the one for status 600 leads to a request for status 625.
		if (antonio.getText().equals(
				Trip.getTextToDisplayFromCodeStatusForAdapter(600))) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					mContext);
			alertDialogBuilder
					.setMessage("Are you sure you are arrive to deliver?");
			alertDialogBuilder.setPositiveButton("No",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
						}
					});
			alertDialogBuilder.setNegativeButton("Yes",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {

							statusCode = "625";
							UpdateTripStatus updateTask = new UpdateTripStatus(
									trip);
							updateTask.execute();
						}
					});
			alertDialogBuilder.setCancelable(false);

			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		}

		// The delivered label changes no status here. It opens the signature pad with the trip id
		// and tracking number.
		if (antonio.getText().equals(
				mContext.getString(R.string.title_delivered))) {
			// open the signature pad
			Intent signatureIntent = new Intent(mContext, SignaturePadActivity.class);
			signatureIntent.putExtra("ID", trip.getId());
			signatureIntent.putExtra("trackingNo", trip.getTripsTrackingNo());
			mContext.startActivity(signatureIntent);

		}

		// Matched against this literal text rather than a label from Trip. Yes sends status 600,
		// like the 550 branch.
		if (antonio.getText().equals("Start Deliver Again")) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					mContext);
			alertDialogBuilder
					.setMessage("Are you sure want to start deliver the item?");
			alertDialogBuilder.setPositiveButton("No",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
						}
					});
			alertDialogBuilder.setNegativeButton("Yes",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {

							statusCode = "600";
							UpdateTripStatus updateTask = new UpdateTripStatus(
									trip);
							updateTask.execute();
						}
					});
			alertDialogBuilder.setCancelable(false);

			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		}

		// Shows a notice with a single Dismiss button and sends nothing.
		if (antonio.getText().equals("Waiting Customer Conformation")) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					mContext);
			alertDialogBuilder
					.setMessage("Need customer conformation that item is already being pickup before you can proceed to delivery");
			alertDialogBuilder.setPositiveButton("Dismiss",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
						}
					});

			alertDialogBuilder.setCancelable(false);

			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		}

	}

	/**
	 * Trims the text first, so input made only of spaces counts as empty.
	 */
	private boolean isEmpty(EditText etText) {
		if (etText.getText().toString().trim().length() > 0)
			return false;

		return true;
	}

	/**
	 * Reads the static field, so the list refreshed is the one passed to whichever
	 * CurrentJobListFragment constructor ran last. With none, nothing is refreshed.
	 */
	private void updateFragment() {

		if (JobsAdapter.currentJobListFragment != null) {
			JobsAdapter.currentJobListFragment.updateData();

		}

	}

	/**
	 * Holds the two header text views so a recycled header needs no lookups.
	 */
	private static class HeaderViewHolder {
		public TextView day;
		public TextView date;

	}

	/**
	 * One holder per inflated row, stored as the row view's tag, so rebinding skips findViewById.
	 */
	private static class ViewHolder {

		public ImageView image;
		public TextView track;
		public TextView nama;
		public TextView trackIcon;
		public TextView tripStatus;
		public TextView tripDistance;
		public TextView tripsNote;
		public TextView tripsCharge;
		public TextView tripsScheduleDate;
		public CheckBox tripsReturn;
		public TextView tripsRequestPickup;
		public TextView description;
		public TextView tripsPickupTime;
		public TextView tripsDeliverTime;
		public TextView tripsVolWeight;
		public TextView detailIcon;
		public TextView actionBtn;
		public TextView callIcon;
		public TextView reportIcon;
		public TextView dropOff;
		public TextView pickUp;
		public CheckBox tripsIsCod;
		public TextView tripsCodAmount;
	}

	/**
	 * Sends the current statusCode for one trip with a PUT, shows a blocking spinner while it
	 * runs, and refreshes the current job list afterwards. The trip id is copied when the task is
	 * built.
	 */
	private class UpdateTripStatus extends AsyncTask<Void, Void, Void> {

		private String id;
		private String mdeliveryCode;
		private String mdeliveryIC;
		private String mdeliveryName;

		/**
		 * Leaves the three delivery fields null, so doInBackground adds no delivery parameters.
		 */
		public UpdateTripStatus(Trip trip) {
			this.id = trip.getId();

		}

		/**
		 * Reads the text of the three fields now, at construction, not when the request runs.
		 */
		public UpdateTripStatus(Trip trip, EditText deliveryCode,
				EditText deliveryIC, EditText deliveryName) {
			this.id = trip.getId();
			this.mdeliveryCode = deliveryCode.getText().toString();
			this.mdeliveryIC = deliveryIC.getText().toString();
			this.mdeliveryName = deliveryName.getText().toString();

		}


		@Override
		protected void onPreExecute() {
			// A message left by an earlier failed request is not this update's result.
			errorMessage = null;
			mProgressDialog = new ProgressDialog(mContext);
			mProgressDialog.setMessage("Loading....");
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... args) {

			try {
				SharedPreferences settings = mContext.getSharedPreferences(
						PREFS_DETAILS, Context.MODE_PRIVATE);
				// The base URL comes from a resource and the dispatcher id from preferences. A
				// missing "_id" puts the text "null" into the path through string concatenation.
				String mURL = mContext.getResources().getString(R.string.url)
						+ "/api/dispatchers/" + settings.getString("_id", null)
						+ "/statusTrip";

				// Establish map
				Map<String, String> paramsMap = new HashMap<String, String>();
				paramsMap.put("tripsID", this.id);
				paramsMap.put("statusCode", statusCode);
				// The delivery parameters are sent only when all three values are present. One
				// missing value drops all three.
				if((this.mdeliveryCode != null) && (this.mdeliveryIC != null) && (this.mdeliveryName != null)){
					paramsMap.put("tripsDeliveredCode", this.mdeliveryCode);
					paramsMap.put("tripsOtherReceiverIcNo", this.mdeliveryIC);
					paramsMap.put("tripsOtherReceiverName", this.mdeliveryName);
				}
				this.mdeliveryCode=null;
				this.mdeliveryIC=null;
				this.mdeliveryName=null;

				// map to query string and get bytes
				String params = WebServiceUtil
						.createQueryStringForParameters(paramsMap);

				// The user id and session id travel with the request. requestUrl receives them
				// alongside the query string.
				String userId = settings.getString("_id", null);
				String sessionId = settings.getString("despSessionID", null);

				// requestToken and response will raise error if they fail
				serviceRespond = WebServiceUtil.requestUrl(mURL, params,
						"PUT", userId, sessionId);
				// The response must be JSON with a "message" key. Anything else throws and falls
				// to the generic catch, which shows "Unknown Error.Try again."
				JSONObject jsonVal = new JSONObject(serviceRespond);
				String serverMessage = jsonVal.getString("message");
				Log.i("UpdateTripStatus", serverMessage);
				Log.i("URL Update Trips Status", mURL);
			} catch (HttpStatusCodeException e) {
				// Maps HTTP failures to messages: 404 gives "Invalid Code", 403 asks the user to
				// stay online and active, 503 reports the service as unavailable, and any other
				// code gives the generic message.
				if (e.getStatusCode() == HttpStatus.NOT_FOUND) {
					errorMessage = "Invalid Code";
				} else if (e.getStatusCode() == HttpStatus.FORBIDDEN) {
					errorMessage = "Please stay Online and Active to start collecting.";
				}else if (e.getStatusCode() == HttpStatus.SERVICE_UNAVAILABLE) {
					errorMessage = "Service Temporarily Unavailable.";
				} else {
					errorMessage = "Unknown Error.Try again.";
				}
				e.printStackTrace();
			} catch (SecurityException e) {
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

		@Override
		protected void onPostExecute(Void params) {
			// Dismisses the dialog this task's onPreExecute stored, provided no other task
			// replaced it in the meantime.
			mProgressDialog.dismiss();
			// errorMessage is shared with the report task; onPreExecute clears it, so only this
			// update's failure shows here.
			if (errorMessage != null) {

				// On failure, the list is refreshed only after the user dismisses the error, and
				// errorMessage is cleared at that point.
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						mContext);
				alertDialogBuilder
				.setMessage(errorMessage)
				.setPositiveButton("Dismiss",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								errorMessage = null;
								updateFragment();

							}
						}).show();
			}
			else{
				// On success, every code other than "700" refreshes the list at once. "700" first
				// shows a delivery confirmation and refreshes after it is dismissed.
				if (statusCode == "300"){
					updateFragment();
				}
				else if (statusCode == "700"){
					new AlertDialog.Builder(mContext)
					.setMessage("Item is successfully delivered")
					.setPositiveButton("Dismiss",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									enterCode.dismiss();
									updateFragment();

								}
							}).show();					
				}
				else if (statusCode == "650"){
					updateFragment();
				}
				else{
					updateFragment();
				}
			}
		}

	}

	/**
	 * Sends a problem report for the trip id passed to execute to the same statusTrip endpoint,
	 * with the category and measured size taken from the report fields.
	 */
	private class AddRemarkAsyncTask extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {
			// A null response after the request means this run failed, so the fields are reset
			// first.
			serviceRespond = null;
			errorMessage = null;
			mProgressDialog = new ProgressDialog(mContext);
			mProgressDialog.setMessage("Loading....");
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		}

		@Override
		protected Void doInBackground(String... tripIDs) {

			// onClick passes exactly one id, so only the first argument is read.
			String tripsID = tripIDs[0];

			try {
				//api/dispatchers/:id/statusTrip
				String urlString = mContext.getResources().getString(R.string.url);
				String mURL = urlString + "/api/dispatchers/" + settings.getString("_id", null) + "/statusTrip";

				// Establish map
				Map<String, String> paramsMap = new HashMap<String, String>();
				paramsMap.put("tripsID", tripsID);
				// Each value gets a trailing space, for example "(Invalid Size) " and "10 ". A
				// null weight or size is sent as "null ", because concatenation turns null into
				// "null".
				paramsMap.put("reportText", "(" + reportCategory + ") ");
				paramsMap.put("actualLength", reportLength + " ");
				paramsMap.put("actualWidth", reportWidth + " ");
				paramsMap.put("actualHeight", reportHeight + " ");
				paramsMap.put("actualWeight", reportWeight + " ");
				paramsMap.put("actualSize", reportSize + " ");

				// map to query string and get bytes
				String params = WebServiceUtil
						.createQueryStringForParameters(paramsMap);

				String userId = settings.getString("_id", null);
				String sessionId = settings.getString("despSessionID", null);

				// requestToken will raise error if it fail
				serviceRespond = WebServiceUtil.requestUrl(mURL, params, "PUT", userId,
						sessionId);
				JSONObject jsonVal = new JSONObject(serviceRespond);

			} catch (HttpStatusCodeException e) {
				// Maps HTTP failures to toast messages: 404, 403, 422 and 401 each get their own
				// text, and any other code gets the generic one.
				if (e.getStatusCode() == HttpStatus.NOT_FOUND) {
					errorMessage = "Phone number not found";
				} else if (e.getStatusCode() == HttpStatus.FORBIDDEN) {
					errorMessage = "Invalid password.";
				} else if (e.getStatusCode() == HttpStatus.UNPROCESSABLE_ENTITY) {
					errorMessage = "Please insert contact number";
				} else if (e.getStatusCode() == HttpStatus.UNAUTHORIZED) {
					errorMessage = "Unauthorized access";
				} else {
					errorMessage = "Unknown Error.Try again.";
				}
				e.printStackTrace();
			} catch (SecurityException e) {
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

		@Override
		protected void onPostExecute(Void params) {
			// The report dialog closes in both outcomes, so after a failure the details must be
			// entered again.
			reportDialog.dismiss();
			mProgressDialog.dismiss();
			// Success is decided by whether serviceRespond is set. onPreExecute resets that shared
			// field, so a response left from an earlier call does not count.
			if (serviceRespond == null) {
				// The toast shows the message set in doInBackground.
				Toast.makeText(mContext, errorMessage, Toast.LENGTH_SHORT)
						.show();
			} else {

				// Success is confirmed with a dialog that is not cancelable and closes only
				// through its Dismiss button.
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						mContext);
				alertDialogBuilder.setTitle("Successful!");
				alertDialogBuilder.setMessage("Report for successfully submitted")
						.setCancelable(false)
						.setPositiveButton("Dismiss",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
				alertDialogBuilder.create().show();

			}
		}

	}

}
