/*
 * Shows a list of transactions in sticky-header groups. The rows come from a separate transaction
 * list, while the base ArrayAdapter holds only placeholder strings. The constructors never add
 * placeholders, so setItemList must be called before the list has any rows; it keeps the base item
 * count equal to the number of transactions. getView fills a recycled row from the transaction at
 * its position. getHeaderId puts every five rows under one header, and getHeaderView shows the
 * creation time of the transaction at the position it is given.
 */
package com.quanorio.hero.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanorio.hero.CustListTransactionActivity;
import com.quanorio.hero.DespListTransactionActivity;
import com.quanorio.hero.R;
import com.quanorio.hero.model.Transaction;
import com.nhaarman.listviewanimations.ArrayAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class ListTransactionAdapter extends ArrayAdapter<String> implements StickyListHeadersAdapter {

	/**
	 * Name of the private preferences file that each constructor opens into settings.
	 */
	public static final String PREFS_DETAILS = "MatDespatch.Hero.Details";
	
	private List<Transaction> mList;
	private ViewHolder holder;
	private Context mContext;
	private LayoutInflater mInflater;

	public ProgressDialog mProgressDialog;
	public SharedPreferences settings;
	
	private static String enterDeliveryCode;
	private static String enterDeliveryName;
	private static String enterDeliveryIC;
	private static String tripsHistoryRemarks;
	
	private String errorMessage;	
	private Date headerDate;
	private String dateToDisplay;
	
	private View mConvertView;
	private String serviceRespond = null;
	public static String tripsID;
	public static String statusCode;
	
	public static EditText deliveryCode;
	public static EditText deliveryName;
	public static EditText deliveryIC;
	public static DespListTransactionActivity despListTransactionActivity;
	public static CustListTransactionActivity custListTransactionActivity;
	
	/**
	 * The three constructors do the same setup, and the last two also keep a calling activity.
	 */
	public ListTransactionAdapter(List<Transaction> list, Context context) {
		mContext = context;
		settings = mContext.getSharedPreferences(PREFS_DETAILS,
				Context.MODE_PRIVATE);
		mList = list;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);				
	}
	
	public ListTransactionAdapter(List<Transaction> list, Context context, CustListTransactionActivity custListTransactionActivity) {
		mContext = context;
		settings = mContext.getSharedPreferences(PREFS_DETAILS,
				Context.MODE_PRIVATE);
		mList = list;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The field is static, so this assignment is seen by every instance and replaces any
		// activity set by an earlier adapter.
		this.custListTransactionActivity = custListTransactionActivity;		
	}
	
	public ListTransactionAdapter(List<Transaction> list, Context context, DespListTransactionActivity despListTransactionActivity) {
		mContext = context;
		settings = mContext.getSharedPreferences(PREFS_DETAILS,
				Context.MODE_PRIVATE);
		mList = list;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.despListTransactionActivity = despListTransactionActivity;		
	}
	
	@Override
	public long getItemId(int position) {
		// Hashes the placeholder string, so row i always gets the id of "Row number i"; this keeps
		// ids stable per position, as hasStableIds promises.
		return getItem(position).hashCode();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A row view is inflated and given a ViewHolder only the first time; a recycled view
		// brings its holder back through the tag, so findViewById runs once per view.
		this.mConvertView = convertView;
		
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_transaction,
					parent, false);

			holder = new ViewHolder();
			holder.transactionModifyTime = (TextView) convertView.findViewById(R.id.transactionModifyTime);
			holder.transactionCreatedTime = (TextView) convertView.findViewById(R.id.transactionCreatedTime);
			holder.transactionRemarks = (TextView) convertView.findViewById(R.id.transactionRemarks);
			holder.transactionTime = (TextView) convertView.findViewById(R.id.transactionTime);
			holder.transactionAmount = (TextView) convertView.findViewById(R.id.transactionAmount);
			holder.transactionType = (TextView) convertView.findViewById(R.id.transactionType);
			holder.tAccountID = (TextView) convertView.findViewById(R.id.tAccountID);			
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// If there are more placeholders than transactions, the row is returned unchanged and may
		// still show the data of an earlier row.
		if (mList.size() > position) {
			final Transaction transaction = mList.get(position);
			double transactionAmount = 0;
			
			/* SHOW LIST ITEM */		
			holder.transactionModifyTime.setText(transaction.getTransactionModifyTime());
			holder.transactionCreatedTime.setText(transaction.getTransactionCreatedTime());
			holder.transactionRemarks.setText(transaction.getTransactionRemarks());
			// When a category is present it prefixes the remarks, so category "Fuel" with remarks
			// "Toll" shows as "(Fuel) Toll".
			if (transaction.getTransactionCategory()!=null)
			{
				holder.transactionRemarks.setText("(" + transaction.getTransactionCategory() + ") " + transaction.getTransactionRemarks());
			}
			holder.transactionTime.setText(transaction.getTransactionDate());	
			holder.transactionType.setText(transaction.getTransactionType());
			holder.tAccountID.setText(transaction.gettAccountID());
			
			// A null amount stays 0 and shows as "RM 0.00". A text that is not a number makes
			// parseDouble throw. "12.5" shows as "RM 12.50" because of the two-decimal format.
			if(transaction.getTransactionAmount()!=null)
			{
				transactionAmount = Double.parseDouble(transaction.getTransactionAmount());
			}
	      	holder.transactionAmount.setText("RM " + String.format("%.2f", transactionAmount)); 
	        
		}

		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// Integer division puts rows 0 to 4 under header 0, rows 5 to 9 under header 1, and so on.
		return position/5;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_header_social, parent, false);
			holder = new HeaderViewHolder();
			holder.day = (TextView) convertView.findViewById(R.id.list_header_social_day);
			holder.date = (TextView) convertView.findViewById(R.id.list_header_social_date);
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}
		
		// Position must be within the transaction list or this throws; setItemList keeps one
		// placeholder per transaction.
		Transaction transaction = mList.get(position);
		
		// The header shows when the transaction at its own position was made; the UTC time is
		// shown in the device's time zone, and a missing or unparsable time shows no date.
		Date transactionDate = null;
		// Matches timestamps with milliseconds and a literal Z suffix; other forms throw
		// ParseException and leave the date null.
		SimpleDateFormat iso8601Format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		iso8601Format.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			transactionDate = iso8601Format.parse(transaction.getTransactionCreatedAt());
		} catch (ParseException | NullPointerException e) {
			e.printStackTrace();
		}
		// Uses the device's default time zone and a 12-hour clock with an AM/PM marker.
		String dateToDisplay = transactionDate == null ? "" : new SimpleDateFormat("dd/MM/yyyy | hh:mm a").format(transactionDate);
		
		// Display date/datetime into word format
		holder.day.setText(transactionDate == null ? "" : DateUtils.getRelativeDateTimeString(mContext, transactionDate.getTime(), 
				DateUtils.DAY_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE));
		
		// Both header texts come from the same parsed date, so a missing date blanks both.
		holder.date.setText(dateToDisplay);		
		
		return convertView;
	}
	
	/**
	 * Caches a row's text views so rebinding does not search the view tree. The image field is
	 * never assigned in getView.
	 */
	private static class ViewHolder {
		public TextView transactionModifyTime;
		public TextView transactionCreatedTime;
		public TextView transactionRemarks;
		public TextView transactionTime;
		public TextView transactionAmount;
		public TextView transactionType;
		public TextView tAccountID;
		public ImageView image;
	}
	
	private static class HeaderViewHolder {
		public TextView day;
		public TextView date;
	}
	
	/**
	 * Returns the adapter's own list reference, so any change to it changes what getView binds.
	 */
	public List<Transaction> getItemList() {
		return mList;
	}
	
	public void setItemList(List<Transaction> list) {
		clear();
		mList = list;		
		for(int i=0; i<mList.size(); i++) {
			// The base adapter holds one placeholder string per transaction, so its item count
			// tracks the transaction list; the earlier placeholders were cleared above.
			add("Row number " + i);
		}
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}
}
