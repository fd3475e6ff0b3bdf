/*
 * Binds a list of Trip objects to a sticky-header list of trip history rows, each showing
 * receiver, drop-off place, tracking number, status and a date, with every five rows grouped under
 * a header. The base adapter holds only placeholder strings, one per trip, added by setItemList,
 * while each row's content is read by position from the separate trip list. getView writes each
 * row's position into the tags of its views, and onClick reads that tag back to find the trip and
 * open ViewHistoryActivity with its id.
 */
package com.quanorio.hero.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanorio.hero.R;
import com.quanorio.hero.ViewHistoryActivity;
import com.quanorio.hero.fragment.HistoryListFragment;
import com.quanorio.hero.model.Trip;
import com.nhaarman.listviewanimations.ArrayAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class HistoryAdapter extends ArrayAdapter<String> implements StickyListHeadersAdapter, View.OnClickListener {

	private List<Trip> mList;
	public SharedPreferences settings;
	private LayoutInflater mInflater;
	public ProgressDialog mProgressDialog;
	private View mConvertView;
	private ViewHolder holder;
	private Context mContext;
	private Date headerDate;
	private String dateToDisplay;
	public static final String PREFS_DETAILS = "MatDespatch.Hero.Details";
	/**
	 * Static and overwritten on every getView, so it holds the id of the most recently bound trip,
	 * shared by all instances.
	 */
	public static String tripsID;
	/**
	 * Static: each new adapter replaces the fragment that all instances see.
	 */
	public static HistoryListFragment historyListFragment;
	private static class HeaderViewHolder {
		public TextView day;
		public TextView date;
	}

	private static class ViewHolder {
		public TextView pickUp;
		public TextView dropOff;
		public ImageView image;
		public TextView track;
		public TextView nama;
		public TextView tripStatus;
		public TextView button;
	}

	/**
	 * The constructor adds no placeholders to the base adapter; those come from a later
	 * setItemList call.
	 */
	public HistoryAdapter(final List<Trip> list, Context context, HistoryListFragment historyListFragment) {

		mContext = context;
		settings = mContext.getSharedPreferences(PREFS_DETAILS, Context.MODE_PRIVATE);
		mList = list;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		HistoryAdapter.historyListFragment = historyListFragment;

	}

	@Override
	public long getItemId(final int position) {
		// getItem returns the placeholder string, so position N's id is the hash of the text "Row
		// number N".
		return getItem(position).hashCode();

	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {

		// The row holder lives in a field and is replaced on each call, so during this call it
		// refers to the row being bound.
		mConvertView = convertView;
		View view = convertView;
		if (convertView == null) {
			view = mInflater.inflate(R.layout.list_item_history, parent, false);

			holder = new ViewHolder();
			holder.image = (ImageView) view.findViewById(R.id.despPic);
			holder.track = (TextView) view.findViewById(R.id.tracking);
			holder.nama = (TextView) view.findViewById(R.id.despName);
			holder.tripStatus = (TextView) view.findViewById(R.id.tripStatus);
			holder.dropOff = (TextView) view.findViewById(R.id.desc2);
			holder.pickUp = (TextView) view.findViewById(R.id.desc2);
			holder.button = (TextView) view.findViewById(R.id.actionBtn);

			// The image view gets no listener, so only these text views open the trip details.
			holder.nama.setOnClickListener(this);
			holder.tripStatus.setOnClickListener(this);
			holder.track.setOnClickListener(this);
			holder.dropOff.setOnClickListener(this);
			holder.button.setOnClickListener(this);

			view.setTag(holder);

		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		final Trip currentItem = mList.get(position);
		Drawable dropOffIcon=view.getResources().getDrawable(R.drawable.ic_drop_off);
		holder.image.setImageDrawable(dropOffIcon);
		holder.nama.setText(currentItem.getTripsReceiverName());
		holder.dropOff.setText(currentItem.getTripsDropOffCity()+" "+currentItem.getTripsDropOffPostcode() +" "+currentItem.getTripsDropOffProvince());
		holder.track.setText(currentItem.getTripsTrackingNo());
		// The status string is parsed as an int code before lookup; a non-numeric status throws
		// NumberFormatException here.
		holder.tripStatus.setText(Trip.getCodeText(Integer.parseInt(currentItem.getTripsStatus())));
		tripsID = currentItem.getId();

		String tripDate = currentItem.getTripsScheduleDate();
		// A due date takes precedence over the schedule date when present.
		if(currentItem.getTripsDueDate()!=null){
			tripDate = currentItem.getTripsDueDate();
		}
		// The 'Z' is quoted as a literal, so the string is parsed as if in the device's zone and
		// the offset added below moves it forward; with an offset of +8 hours, a stored 10:00
		// shows as 18:00.
		SimpleDateFormat oldFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
		Date convertedDate = null;
		try {
			convertedDate = oldFormat.parse(tripDate);

			// Shift the UTC timestamp into the device's local time zone
			Calendar cal = Calendar.getInstance();
			TimeZone tz = TimeZone.getDefault();
			cal.setTimeInMillis(convertedDate.getTime());
			cal.add(Calendar.MILLISECOND, tz.getOffset(cal.getTimeInMillis()));
			convertedDate = cal.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// getHeaderView works out its own row's date instead of reading these fields. If parsing
		// fails, convertedDate is null and no date is shown.
		headerDate = convertedDate;
		dateToDisplay = convertedDate == null ? "" : dateFormat.format(convertedDate);

		// Positions are rewritten on each bind so a recycled row's views point at its new trip,
		// not the one it showed before.
		holder.tripStatus.setTag(Integer.valueOf(position));
		holder.image.setTag(Integer.valueOf(position));
		holder.track.setTag(Integer.valueOf(position));
		holder.nama.setTag(Integer.valueOf(position));
		holder.dropOff.setTag(Integer.valueOf(position));
		holder.button.setTag(Integer.valueOf(position));

		return view;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder holder;

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_header_social, parent, false);
			holder = new HeaderViewHolder();
			holder.day = (TextView) convertView.findViewById(R.id.list_header_social_day);
			holder.date= (TextView) convertView.findViewById(R.id.list_header_social_date);
			convertView.setTag(holder);
		}
		else {
			holder = (HeaderViewHolder) convertView.getTag();
		}
		// The header shows the date of the trip at its own position, worked out as getView does.
		final Trip currentItem = mList.get(position);
		String tripDate = currentItem.getTripsDueDate() != null ? currentItem.getTripsDueDate() : currentItem.getTripsScheduleDate();
		Date headerDate = Trip.convertDateStringToLocalDate(tripDate);
		String dateToDisplay = headerDate == null ? "" : new SimpleDateFormat("dd/MM/yyyy HH:mm").format(headerDate);

		// Relative day text, such as "Yesterday", from that trip's date.
		holder.day.setText(headerDate == null ? "" : DateUtils.getRelativeDateTimeString(mContext, headerDate.getTime(), DateUtils.DAY_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE));
		holder.date.setText(dateToDisplay);
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// Integer division groups rows in fives: positions 0 to 4 share header 0, 5 to 9 header 1,
		// and so on.
		return (position / 5);
	}

	@Override
	public void onClick(View v) {
		// The position tag written in getView leads back to the trip of the clicked row.
		int position = ((Integer) v.getTag()).intValue();
		TextView name = (TextView) v;
		final Intent intent;
		final Trip currentItem = mList.get(position);

		// Every listed view opens the same details screen with the trip id under the "ID" extra;
		// any other id does nothing.
		switch (v.getId()) {

			case R.id.actionBtn:
				intent = new Intent(mContext, ViewHistoryActivity.class);
				intent.putExtra("ID",currentItem.getId());
				mContext.startActivity(intent);

				break;
			case R.id.tracking:
				intent = new Intent(mContext, ViewHistoryActivity.class);
				intent.putExtra("ID",currentItem.getId());
				mContext.startActivity(intent);
				break;
			case R.id.desc2:
				intent = new Intent(mContext, ViewHistoryActivity.class);
				intent.putExtra("ID", currentItem.getId());
				mContext.startActivity(intent);
				break;
			case R.id.tripStatus:
				intent = new Intent(mContext, ViewHistoryActivity.class);
				intent.putExtra("ID", currentItem.getId());
				mContext.startActivity(intent);
				break;
			case R.id.despName:
				intent = new Intent(mContext, ViewHistoryActivity.class);
				intent.putExtra("ID", currentItem.getId());
				mContext.startActivity(intent);
				break;
			default:
				break;
		}


	}

	public List<Trip> getItemList() {
		return mList;
	}

	/**
	 * Replaces the placeholders with one per trip so the base adapter's count matches the list.
	 */
	public void setItemList(final List<Trip> list) {
		clear();
		mList = list;

		// One placeholder per trip, e.g. three trips give "Row number 0" to "Row number 2", which
		// also fixes the ids getItemId returns.
		for (int i = 0; i < mList.size(); i++) {
			add("Row number " + i);
		}
	}

	@Override
	public boolean hasStableIds() {
		// Ids count as stable because each depends only on its position's placeholder text.
		return true;
	}
}
