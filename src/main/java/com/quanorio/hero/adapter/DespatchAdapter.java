/*
 * Binds a list of Despatch records to sticky-header list rows and runs the actions offered on each
 * row. The adapter's own items are placeholder strings that setItemList adds, one per despatch,
 * while mList holds the real records that getView, getHeaderView and onClick read by position.
 * Each clickable view carries its row position as a tag, so the one shared onClick can find the
 * despatch it belongs to. The payment and edit dialogs store their input in adapter fields and
 * start an AsyncTask. That task sends the input to the web service with the user and session ids
 * from shared preferences, then dismisses the dialog and reports the outcome in a toast or alert.
 */
package com.quanorio.hero.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.quanorio.hero.DespListTransactionActivity;
import com.quanorio.hero.R;
import com.quanorio.hero.exception.HttpStatus;
import com.quanorio.hero.exception.HttpStatusCodeException;
import com.quanorio.hero.fragment.DespatchListFragment;
import com.quanorio.hero.model.Despatch;
import com.quanorio.hero.model.Trip;
import com.quanorio.hero.util.WebServiceUtil;
import com.quanorio.hero.view.FloatLabeledEditText;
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
 * The class is both the list adapter and the click listener, and getView registers this same
 * instance on every row's clickable views.
 */
public class DespatchAdapter extends ArrayAdapter<String> implements StickyListHeadersAdapter, View.OnClickListener {

	/**
	 * Name of the private preferences file. The settings read from it supply the "_id" and
	 * "despSessionID" values that both tasks pass with each request.
	 */
	public static final String PREFS_DETAILS = "MatDespatch.Hero.Details";
	public SharedPreferences settings;

	private Context mContext;
	private List<Despatch> mList;
	private LayoutInflater mInflater;
	/**
	 * dialog holds the latest payment dialog and editDialog the latest edit dialog. The two tasks
	 * dismiss whatever these fields hold when they finish, so opening a new dialog replaces the
	 * reference they will close.
	 */
	private Dialog dialog = null , editDialog;
	/**
	 * Written by the payment dialog's submit handler just before AmountDeductAsyncTask starts,
	 * then read in its doInBackground as POST parameters.
	 */
	private String category = null;
	private String amount = null;
	/**
	 * Shared by both tasks. onPreExecute clears serviceRespond, doInBackground fills it with the
	 * reply body or leaves it null when the request fails, and errorMessage carries the text that
	 * the toast or alert shows.
	 */
	private String serviceRespond = null,errorMessage;
	private Date headerDate;
	private String dateToDisplay;
	/**
	 * Holder of the row bound most recently; getView reassigns it on every call before using it.
	 */
	private ViewHolder holder;
	private View mConvertView;
	public static String statusCode;
	public static String tripsID;
	/**
	 * Static, so every adapter instance shares it. Only the three-argument constructor sets it,
	 * and the two-argument one leaves any earlier value in place.
	 */
	public static DespatchListFragment despatchListFragment;

	/**
	 * Stores the records but adds no placeholder items, so the list counts no rows until
	 * setItemList is called with the records.
	 */
	public DespatchAdapter(List<Despatch> list, Context mContext) {
		this.mContext = mContext;
		settings = mContext.getSharedPreferences(PREFS_DETAILS, Context.MODE_PRIVATE);
		this.mList = list;
		mInflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Same set-up as the other constructor, plus storing the fragment in the shared static field.
	 */
	public DespatchAdapter(List<Despatch> list, Context mContext, DespatchListFragment despatchListFragment) {
		this.mContext = mContext;
		settings = mContext.getSharedPreferences(PREFS_DETAILS, Context.MODE_PRIVATE);
		this.mList = list;
		mInflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		DespatchAdapter.despatchListFragment = despatchListFragment;
	}

	@Override
	public long getItemId(final int position) {
		// The item is the placeholder string "Row number i", so the id is that string's hash. It
		// depends only on the position, not on which despatch sits there.
		return getItem(position).hashCode();
	}

	@Override
    public View getView(final int position, View convertView, final ViewGroup parent) {		
		mConvertView = convertView ;
		// A new row view is inflated, its child views are looked up once into a ViewHolder kept as
		// the view's tag, and the five clickable views are wired to this adapter. A recycled view
		// reuses the holder from its tag.
		if (convertView == null) {
			// Inflate the layout
			convertView = mInflater.inflate(R.layout.list_item_despatch, parent, false);
			holder = new ViewHolder();

			// Setup the ViewHolder
			holder.image = (ImageView) convertView.findViewById(R.id.despProfilePic);
			holder.despName = (TextView) convertView.findViewById(R.id.despName);
			holder.despIcNo = (TextView) convertView.findViewById(R.id.despIcNo);
			holder.despContactNo = (TextView) convertView.findViewById(R.id.despContactNo);
			holder.despLicenseNo = (TextView) convertView.findViewById(R.id.despLicenseNo);
			holder.despEmail = (TextView) convertView.findViewById(R.id.despEmail);
			holder.despType = (TextView) convertView.findViewById(R.id.despType);
			holder.despOthers = (TextView) convertView.findViewById(R.id.despOthers);
			holder.despPendingJobCount = (TextView) convertView.findViewById(R.id.despPendingJobCount);
			holder.despCurrentJobCount = (TextView) convertView.findViewById(R.id.despCurrentJobCount);
			holder.despPastJobCount = (TextView) convertView.findViewById(R.id.despPastJobCount);
			holder.despRejectJobCount = (TextView) convertView.findViewById(R.id.despRejectJobCount);
			holder.despCapacityScore = (TextView) convertView.findViewById(R.id.despCapacityScore);
			holder.despCapacityStatus = (TextView) convertView.findViewById(R.id.despCapacityStatus);
			holder.despCredit = (TextView) convertView.findViewById(R.id.despCredit);
			holder.despStatus = (TextView) convertView.findViewById(R.id.despStatus);
			holder.addTransactionBtn = (TextView) convertView.findViewById(R.id.addTransactionBtn);
			holder.payCreditBtn = (TextView) convertView.findViewById(R.id.payCreditBtn);
			holder.editDespatchBtn = (TextView) convertView.findViewById(R.id.editDespatchBtn);
			holder.despContactNo.setOnClickListener(this);
			holder.despEmail.setOnClickListener(this);
			holder.addTransactionBtn.setOnClickListener(this);
			holder.payCreditBtn.setOnClickListener(this);
			holder.editDespatchBtn.setOnClickListener(this);
			// Store the holder with the view.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// setItemList keeps one placeholder per entry of mList. Rows past the end of mList keep
		// whatever the recycled view last showed.
		if (mList.size() > position) {

			Despatch row = mList.get(position);

			// Glide loads the profile picture from the image host resource with the record's
			// picture path appended.
			String webaddress = mContext.getResources().getString(R.string.apiImageHost);

			Glide.with(mContext)
			.load(webaddress+row.getDespProfilePic())
			.into(holder.image);
			
			holder.despName.setText(row.getDespName());
			holder.despIcNo.setText(row.getDespIcNo());
			holder.despContactNo.setText(row.getDespContactNo());
			holder.despLicenseNo.setText(row.getDespLicenseNo());
			holder.despEmail.setText(row.getDespEmail());
			holder.despType.setText(row.getDespType());
			holder.despPendingJobCount.setText(row.getDespPendingJobCount());
			holder.despCurrentJobCount.setText(row.getDespCurrentJobCount());
			holder.despPastJobCount.setText(row.getDespPastJobCount());
			holder.despRejectJobCount.setText(row.getDespRejectJobCount());
			holder.despCapacityScore.setText(row.getDespCapacityScore());
			holder.despCapacityStatus.setText(row.getDespCapacityStatus());
			// Shows the status with the active status in brackets, so Online and Active give
			// "Online (Active)".
			holder.despStatus.setText(row.getDespStatus()+" ("+row.getDespActiveStatus()+")");			
			
			// Four fields joined by slashes; string concatenation turns any null field into the
			// text null.
			String despOthers = 
					row.getDespPositionType() + "/" +
					row.getVehicleUsedType() + "/" +
					row.getDespPreferredZipcode() + "/" +
					row.getDespComment();
			
			holder.despOthers.setText(despOthers);					
			
			String despUpdatedDate = row.getDespUpdatedAt();
			Date date = null;
			// fmtIn reads the Z as plain text and parses in the device's default zone. Adding that
			// zone's offset afterwards moves the value to the instant the string names in UTC, so
			// 00:00 in the string shows as 12:00 AM-based 08:00 on a UTC+8 device.
			SimpleDateFormat fmtIn = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
			SimpleDateFormat fmtOut = new SimpleDateFormat("dd/MM/yyyy | hh:mm a");

			// A null update string makes parse throw NullPointerException, which is caught along
			// with ParseException, so date stays null.
			try {
				date = fmtIn.parse(despUpdatedDate);
				Calendar calendar = Calendar.getInstance();
				TimeZone tz = TimeZone.getDefault();
				calendar.setTimeInMillis(date.getTime());
				calendar.add(Calendar.MILLISECOND, tz.getOffset(calendar.getTimeInMillis()));
				date = calendar.getTime();

			} catch (ParseException | NullPointerException e) {
				e.printStackTrace();
			}

			// getHeaderView works out its own row's date instead of reading these fields. A missing
			// or unparsable date leaves date null and no date is shown.
			headerDate = date;
			dateToDisplay = date == null ? "" : fmtOut.format(date);
			
			// A null credit shows as zero; otherwise the text is parsed and rounded to two places,
			// so "12.5" shows as "RM 12.50".
			double amount = 0;
			if(row.getDespCredit()!=null){
				amount = Double.parseDouble(row.getDespCredit());
			}
			holder.despCredit.setText("RM " + String.format("%.2f", amount));


			// Each clickable view keeps its row position for onClick. This runs on every bind, so
			// a recycled view takes the new row's position instead of the old one.
			holder.despEmail.setTag(position);
			holder.despContactNo.setTag(position);
			holder.addTransactionBtn.setTag(position);
			holder.payCreditBtn.setTag(position);
			holder.editDespatchBtn.setTag(position);
						
		}
		
		return convertView;
	}

	/**
	 * Caches one row's views, so getView looks them up only when it inflates a view.
	 */
	private static class ViewHolder {public ImageView image;public TextView despName;public TextView despIcNo;public TextView despContactNo;public TextView despLicenseNo;public TextView despEmail;public TextView despType;public TextView despOthers;public TextView despPendingJobCount;public TextView despCurrentJobCount;public TextView despPastJobCount;public TextView despRejectJobCount;public TextView despCapacityScore;public TextView despCapacityStatus;public TextView despCredit;public TextView despStatus;public TextView addTransactionBtn,payCreditBtn,editDespatchBtn;}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {	    
	    HeaderViewHolder holder;
	    if (convertView == null) {
	        holder = new HeaderViewHolder();
	        // Headers use their own layout and holder, separate from the row views.
	        convertView = LayoutInflater.from(mContext).inflate(R.layout.list_header_social, parent, false);
	        holder.day = (TextView) convertView.findViewById(R.id.list_header_social_day);
	        holder.date = (TextView) convertView.findViewById(R.id.list_header_social_date);
	        convertView.setTag(holder);
	    } else {
	        holder = (HeaderViewHolder) convertView.getTag();
	    }

		// The header shows the update date of the despatch at its own position, worked out as
		// getView does.
		String updatedAt = mList.get(position).getDespUpdatedAt();
		// A null update string skips the conversion and leaves both header texts blank.
		Date headerDate = updatedAt == null ? null : Trip.convertDateStringToLocalDate(updatedAt);
		String dateToDisplay = headerDate == null ? "" : new SimpleDateFormat("dd/MM/yyyy | hh:mm a").format(headerDate);

		// Within a week the day text is relative, at day resolution, with the time added; older
		// dates show as an absolute date with the time.
		holder.day.setText(headerDate == null ? "" : DateUtils.getRelativeDateTimeString(mContext, headerDate.getTime(), DateUtils.DAY_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE));
		holder.date.setText(dateToDisplay);

	    return convertView;
	}

	private static class HeaderViewHolder {
	    public TextView day;
	    public TextView date;
	}

	/**
	 * Positions 0 to 4 get id 0 and positions 5 to 9 get id 1. Rows that share an id sit under one
	 * sticky header.
	 */
	@Override
	public long getHeaderId(final int position) {
	    // one header per group of five rows
		return position/5;
	}

	@Override
	public boolean hasStableIds() {
	    // The ids come from getItemId, which ties each id to a position.
	    return true;
	}
	
	@Override
	public void onClick(View v) {
		// The tag set in getView gives the row position, and the despatch is read from mList at
		// click time.
		int position=(Integer)v.getTag();
		
		TextView clickedView = (TextView) v;
		
		Despatch row = mList.get(position);	
		
		String despEmail;
		String despContactNo;
		switch(v.getId()){
		
		case R.id.despContactNo:
			
			despContactNo = row.getDespContactNo();

			// ACTION_CALL dials at once instead of opening the dialer. If it can't start, for
			// example without call permission or with no handler, the exception is caught and only
			// printed.
			Intent callIntent = new Intent(Intent.ACTION_CALL);
			callIntent.setData(Uri.parse("tel:" + despContactNo));
			try {
				mContext.startActivity(callIntent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		
		break;
		case R.id.despEmail:
			despEmail = row.getDespEmail().toString();

			// Before Honeycomb only the text-only clipboard class exists. From Honeycomb on, the
			// text is stored as a ClipData labelled Copied Text.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				android.text.ClipboardManager clipboard = (android.text.ClipboardManager) mContext
						.getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText(despEmail);
			} else {
				android.content.ClipboardManager clipboard = (android.content.ClipboardManager) mContext
						.getSystemService(Context.CLIPBOARD_SERVICE);
				android.content.ClipData clip = android.content.ClipData
						.newPlainText("Copied Text", despEmail);
				clipboard.setPrimaryClip(clip);
			}

			Toast.makeText(mContext,
					"Copied " + despEmail + " to clipboard.",
					Toast.LENGTH_SHORT).show();

		break;
		case R.id.addTransactionBtn:
			
			// The transaction screen receives the despatch id under the extra key ID.
			Intent intent = new Intent(mContext, DespListTransactionActivity.class);
			intent.putExtra("ID", row.getId());			
			mContext.startActivity(intent);
		
		break;
		case R.id.payCreditBtn:
			
			// A fresh payment dialog is built on each click. Its reference is kept in the dialog
			// field so that AmountDeductAsyncTask can dismiss it when it finishes.
			dialog = new Dialog(mContext);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.despatch_payment_popup);
			
			//begin select spinner
			Spinner spinnerCategory = (Spinner) dialog.findViewById(R.id.categorySpinner);
		
			android.widget.ArrayAdapter<String> dataAdapterCategory = new android.widget.ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_dropdown_item) {
				
	            @Override
	            public View getView(int position, View convertView, ViewGroup parent) {
	                View v = super.getView(position, convertView, parent);
	                if(position == getCount()) {
	                    ((TextView)v.findViewById(android.R.id.text1)).setText("");
	                    ((TextView)v.findViewById(android.R.id.text1)).setHint(getItem(getCount()));
	                }
	                return v;
	            }
	           
	            @Override
	            public int getCount() {
	                return super.getCount();
	            }
	        };
       
	        
	        dataAdapterCategory.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);	       
	        
	        // Index 0 is the payment and index 1 the COD cash return. The submit handler maps
	        // these indexes to category codes, so the order must stay in step with it.
	        dataAdapterCategory.add("Payment to Despatch");
	        dataAdapterCategory.add("Despatch return COD cash");	        
	        
	        spinnerCategory.setAdapter(dataAdapterCategory);
	        // After both calls the selection ends at index 0, the payment category.
	        spinnerCategory.setSelection(dataAdapterCategory.getCount());
	        spinnerCategory.setSelection(0);
			//end select spinner
	        
	        FloatLabeledEditText credit = (FloatLabeledEditText) dialog.findViewById(R.id.amountDeduct);
	        
	        
			TextView submit = (TextView) dialog.findViewById(R.id.submit);
			submit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
			        // Index 1 sends DRETURNCASH; any other selection, index 0 included, sends
			        // DPAYMENT.
			        if(spinnerCategory.getSelectedItemPosition() == 1){
			        	category = "DRETURNCASH";
			        }else{
			        	category = "DPAYMENT";
			        }
			        
			        // The typed text is stored unchanged. The dialog stays open until the task
			        // finishes and dismisses it.
			        amount = String.valueOf(credit.getText());
			        
			        // Each tap starts its own task, so two taps send two requests.
			        new AmountDeductAsyncTask().execute(row.getId());
				}

			});

			TextView cancel = (TextView) dialog.findViewById(R.id.cancel);
			cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
	
			dialog.show();

		break;
		
		case R.id.editDespatchBtn:
			
			// The edit dialog is filled from the row's current values, and its reference stays in
			// editDialog for UpdateProfileAsyncTask to dismiss.
			editDialog = new Dialog(mContext);
			editDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			editDialog.setContentView(R.layout.despatch_edit);
		
			TextView despName = (TextView) editDialog.findViewById(R.id.despatchname);
			despName.setText(row.getDespName());
			
			final FloatLabeledEditText despEmailField = (FloatLabeledEditText) editDialog.findViewById(R.id.despatchemail);
			despEmailField.setText(row.getDespEmail());
			
			final FloatLabeledEditText despContactField = (FloatLabeledEditText) editDialog.findViewById(R.id.despatchphone);
			despContactField.setText(row.getDespContactNo());
			
			final FloatLabeledEditText despIcNoField = (FloatLabeledEditText) editDialog.findViewById(R.id.despatchicno);
			despIcNoField.setText(row.getDespIcNo());
		
			final FloatLabeledEditText despLicenseField = (FloatLabeledEditText) editDialog.findViewById(R.id.despatchlicense);
			despLicenseField.setText(row.getDespLicenseNo());
			
			final FloatLabeledEditText despPreferredZipcodeField = (FloatLabeledEditText) editDialog.findViewById(R.id.despatchzipcode);
			despPreferredZipcodeField.setText(row.getDespPreferredZipcode());
			
			final Spinner despTypeSpinner = (Spinner) editDialog.findViewById(R.id.despTypeSpinner);
			
			android.widget.ArrayAdapter<String> despTypeSpinnerDataAdapter = new android.widget.ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_dropdown_item) {
				
	            @Override
	            public View getView(int position, View convertView, ViewGroup parent) {
	                View v = super.getView(position, convertView, parent);
	                if(position == getCount()) {
	                    ((TextView)v.findViewById(android.R.id.text1)).setText("");
	                    ((TextView)v.findViewById(android.R.id.text1)).setHint(getItem(getCount()));
	                }
	                return v;
	            }
	           
	            @Override
	            public int getCount() {
	                return super.getCount();
	            }
	        };
       
			despTypeSpinnerDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);	       
			// The type options in index order; the checks below pick the index that matches the
			// row's type.
			despTypeSpinnerDataAdapter.add("PT");
			despTypeSpinnerDataAdapter.add("ST");
			despTypeSpinnerDataAdapter.add("FT");
	        
			despTypeSpinner.setAdapter(despTypeSpinnerDataAdapter);
			despTypeSpinner.setSelection(despTypeSpinnerDataAdapter.getCount());
			despTypeSpinner.setSelection(0);
	        
	        // A type other than PT, ST or FT keeps the index 0 selection set just above.
	        if(row.getDespType().equals("PT")){
				despTypeSpinner.setSelection(0);
			}else if(row.getDespType().equals("ST")){
				despTypeSpinner.setSelection(1);
			}else if(row.getDespType().equals("FT")){
				despTypeSpinner.setSelection(2);
			}

			final Spinner despActiveStatusSpinner = (Spinner) editDialog.findViewById(R.id.despActiveStatusSpinner);
			
			android.widget.ArrayAdapter<String> despActiveStatusSpinnerDataAdapter = new android.widget.ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_dropdown_item) {
				
	            @Override
	            public View getView(int position, View convertView, ViewGroup parent) {
	                View v = super.getView(position, convertView, parent);
	                if(position == getCount()) {
	                    ((TextView)v.findViewById(android.R.id.text1)).setText("");
	                    ((TextView)v.findViewById(android.R.id.text1)).setHint(getItem(getCount()));
	                }
	                return v;
	            }
	           
	            @Override
	            public int getCount() {
	                return super.getCount();
	            }
	        };
       
			despActiveStatusSpinnerDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);	       
			despActiveStatusSpinnerDataAdapter.add("New");
			despActiveStatusSpinnerDataAdapter.add("Pending");
			despActiveStatusSpinnerDataAdapter.add("Active");
			despActiveStatusSpinnerDataAdapter.add("Inactive");
			despActiveStatusSpinnerDataAdapter.add("Expired");
			despActiveStatusSpinnerDataAdapter.add("Banned");
	        
			despActiveStatusSpinner.setAdapter(despActiveStatusSpinnerDataAdapter);
			despActiveStatusSpinner.setSelection(despActiveStatusSpinnerDataAdapter.getCount());
			despActiveStatusSpinner.setSelection(0);
	        
	        // An active status outside these six keeps index 0, New.
	        if(row.getDespActiveStatus().equals("New")){
	        	despActiveStatusSpinner.setSelection(0);
			}else if(row.getDespActiveStatus().equals("Pending")){
				despActiveStatusSpinner.setSelection(1);
			}else if(row.getDespActiveStatus().equals("Active")){
				despActiveStatusSpinner.setSelection(2);
			}else if(row.getDespActiveStatus().equals("Inactive")){
				despActiveStatusSpinner.setSelection(3);
			}else if(row.getDespActiveStatus().equals("Expired")){
				despActiveStatusSpinner.setSelection(4);
			}else if(row.getDespActiveStatus().equals("Banned")){
				despActiveStatusSpinner.setSelection(5);
			}
	        
			final Spinner despStatusSpinner = (Spinner) editDialog.findViewById(R.id.despStatusSpinner);
			
			android.widget.ArrayAdapter<String> despStatusSpinnerDataAdapter = new android.widget.ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_dropdown_item) {
				
	            @Override
	            public View getView(int position, View convertView, ViewGroup parent) {
	                View v = super.getView(position, convertView, parent);
	                if(position == getCount()) {
	                    ((TextView)v.findViewById(android.R.id.text1)).setText("");
	                    ((TextView)v.findViewById(android.R.id.text1)).setHint(getItem(getCount()));
	                }
	                return v;
	            }
	           
	            @Override
	            public int getCount() {
	                return super.getCount();
	            }
	        };
       
			despStatusSpinnerDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);	       
			despStatusSpinnerDataAdapter.add("Online");
			despStatusSpinnerDataAdapter.add("Offline");
	        
			despStatusSpinner.setAdapter(despStatusSpinnerDataAdapter);
			despStatusSpinner.setSelection(despStatusSpinnerDataAdapter.getCount());
			despStatusSpinner.setSelection(0);
	        
	        // A status other than Online or Offline keeps index 0, Online.
	        if(row.getDespStatus().equals("Online")){
	        	despStatusSpinner.setSelection(0);
			}else if(row.getDespStatus().equals("Offline")){
				despStatusSpinner.setSelection(1);
			}
			
			TextView editSubmit = (TextView) editDialog.findViewById(R.id.submit);
			editSubmit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {	
					// The class name qualifies these two fields because onClick declares locals
					// named despEmail and despContactNo that would otherwise be in scope. The
					// other six fields have no local of the same name.
					DespatchAdapter.despEmail = String.valueOf(despEmailField.getText());
					DespatchAdapter.despContactNo = String.valueOf(despContactField.getText());
					despIcNo = String.valueOf(despIcNoField.getText());
					despLicenseNo = String.valueOf(despLicenseField.getText());
					despPreferredZipcode = String.valueOf(despPreferredZipcodeField.getText());
					// The spinners send the selected option text itself, such as FT or Banned, not
					// its index.
					despType = despTypeSpinner.getSelectedItem().toString();
					despActiveStatus = despActiveStatusSpinner.getSelectedItem().toString();
					despStatus = despStatusSpinner.getSelectedItem().toString();

					// Only email and contact number are required. Empty text in either shows a
					// toast and keeps the dialog open; the other fields may be empty.
					if (DespatchAdapter.despEmail.equals("") || DespatchAdapter.despContactNo.equals("")){
						Toast.makeText(mContext, "Incomplete form. Please fill required fields.",Toast.LENGTH_LONG).show();
					}else{
						// The task reads the static fields set just above, so they must be filled
						// before execute is called.
						new UpdateProfileAsyncTask().execute(row.getId());
					} 
				}

			});

			TextView editCancel = (TextView) editDialog.findViewById(R.id.cancel);
			editCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					editDialog.dismiss();
				}
			});
	
			editDialog.show();

		break;
		
		}
		

	}

	/**
	 * Posts one credit transaction for the despatch id passed to execute and keeps the new credit
	 * from the reply.
	 */
	private class AmountDeductAsyncTask extends
	AsyncTask<String, Void, Void> {
		
		/**
		 * Stays null unless the reply's data object held despCredit, so onPostExecute uses it to
		 * tell success from failure.
		 */
		String newAmount;
		@Override
		protected void onPreExecute() {
			serviceRespond = null;
			// Each run puts a new progress dialog in the shared field, and onPostExecute dismisses
			// whatever the field holds then.
			mProgressDialog = new ProgressDialog(mContext);
			mProgressDialog.setMessage("Loading....");
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setCancelable(true);
			mProgressDialog.show();
		}

		@Override
		protected Void doInBackground(String... despIDs) {
			String despId = despIDs[0];

			try {
				String webaddress = mContext.getResources().getString(R.string.url);
				String urlPath = mContext.getResources().getString(R.string.apiDespAddTx);
				
				// The path resource contains a :dispatch_id placeholder, which is replaced by the
				// despatch id.
				urlPath = urlPath.replace(":dispatch_id", despId);
				
				Map<String, String> postParams = new HashMap<String, String>();
				
				postParams.put("despID", despId);
				postParams.put("amount", amount);
				postParams.put("category", category);
								
				String query = WebServiceUtil.createQueryStringForParameters(postParams);
				
				// The user and session ids are read from the preferences file and passed to
				// requestUrl with the query string. Either is null if its key is absent.
				String userID = settings.getString("_id", null);
				String sessionID = settings.getString("despSessionID", null);
				serviceRespond = WebServiceUtil.requestUrl(webaddress + urlPath, query,"POST",userID,sessionID);

				// Parse the JSON response
				JSONObject jsonObj = new JSONObject(serviceRespond);
				
				// The reply must be a JSON object whose data object has despCredit. A missing key
				// throws JSONException, which the last catch branch handles.
				JSONObject jsonInnerObj = jsonObj.getJSONObject("data");
				
				newAmount = jsonInnerObj.getString("despCredit");
				
			} catch (HttpStatusCodeException e) {
				// Four HTTP statuses are mapped to messages here; any other status leaves
				// errorMessage as it was.
				if (e.getStatusCode() == HttpStatus.NOT_FOUND)
					errorMessage = "Record not found";
				else if (e.getStatusCode() == HttpStatus.FORBIDDEN)
					errorMessage = "Invalid password.";
				else if (e.getStatusCode() == HttpStatus.UNPROCESSABLE_ENTITY)
					errorMessage = "Please insert contact number";
				else if(e.getStatusCode() == HttpStatus.UNAUTHORIZED)
					errorMessage = "Unauthorized access";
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
		protected void onPostExecute(Void result) {
			// The payment dialog is dismissed on both outcomes, so a failed payment has to be
			// entered again.
			dialog.dismiss();
			mProgressDialog.dismiss();
			
			// The toast text comes from the catch branches in doInBackground. newAmount is set only
			// when the reply held the new credit, so a reply without it is a failure too.
			if (newAmount == null) {
				Toast.makeText(mContext, errorMessage, Toast.LENGTH_SHORT).show();
			} else {	

				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle("Successful!");
				// newAmount is parsed and shown to two decimals, so a reply of 40 reads 40.00.
				builder.setMessage("Credit amount already be deducted , new Credit is " + String.format("%.2f", Double.parseDouble(newAmount)))
			     .setCancelable(true).setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
			         @Override
					public void onClick(DialogInterface dialog, int id) {
			        	 dialog.dismiss();
			         }
			     });
				builder.create().show();

			}

		}
	}
	
	
	public static EditText deliveryName;
	public static EditText deliveryIC;
	public static EditText deliveryCode;
	
	/**
	 * Progress dialog shared by both tasks; each onPreExecute replaces it.
	 */
	public ProgressDialog mProgressDialog;

	/**
	 * Edit form values, static and so shared across adapter instances. The edit submit handler
	 * writes them, and UpdateProfileAsyncTask reads them as PUT parameters.
	 */
	private static String despEmail , despContactNo , despIcNo , despLicenseNo , despPreferredZipcode ,despType ,despActiveStatus ,despStatus;
	

	/**
	 * Sends the edited profile with PUT and keeps the reply's message for display.
	 */
	private class UpdateProfileAsyncTask extends
			AsyncTask<String, Void, Void> {


		@Override
		protected void onPreExecute() {
			serviceRespond = null;
			mProgressDialog = new ProgressDialog(mContext);
			mProgressDialog.setMessage("Loading....");
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setCancelable(true);
			mProgressDialog.show();
		}

		@Override
		protected Void doInBackground(String... despIDs) {
			String despId = despIDs[0];

			try {
				String webaddress = mContext.getResources().getString(R.string.url);
				String urlPath = mContext.getResources().getString(R.string.apiDespatchEdit);
				
				// The path resource contains a :dispatchers_id placeholder, which is replaced by
				// the despatch id.
				urlPath = urlPath.replace(":dispatchers_id", despId);
				
				Map<String, String> postParams = new HashMap<String, String>();
				
				postParams.put("despEmail", despEmail);
				postParams.put("despContactNo", despContactNo);
				postParams.put("despIcNo", despIcNo);
				postParams.put("despLicenseNo", despLicenseNo);
				postParams.put("despPreferredZipcode", despPreferredZipcode);
				postParams.put("despType", despType);
				postParams.put("despActiveStatus", despActiveStatus);
				postParams.put("despStatus", despStatus);
								
				String query = WebServiceUtil.createQueryStringForParameters(postParams);
				
				String userID = settings.getString("_id", null);
				String sessionID = settings.getString("despSessionID", null);
				serviceRespond = WebServiceUtil.requestUrl(webaddress + urlPath, query,"PUT",userID,sessionID);

				// Parse the JSON response
				JSONObject jsonObj = new JSONObject(serviceRespond);
				
				// When a reply arrives, errorMessage holds the server's message, which
				// onPostExecute shows as the success text.
				errorMessage = jsonObj.getString("message");
							
			} catch (HttpStatusCodeException e) {
				// Same status mapping as the payment task, except 422, which reads Invalid access
				// here.
				if (e.getStatusCode() == HttpStatus.NOT_FOUND)
					errorMessage = "Record not found";
				else if (e.getStatusCode() == HttpStatus.FORBIDDEN)
					errorMessage = "Invalid password.";
				else if (e.getStatusCode() == HttpStatus.UNPROCESSABLE_ENTITY)
					errorMessage = "Invalid access";
				else if(e.getStatusCode() == HttpStatus.UNAUTHORIZED)
					errorMessage = "Unauthorized access";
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
		protected void onPostExecute(Void result) {
			// Both dialogs close before the outcome is shown, so a rejected edit has to be entered
			// again.
			editDialog.dismiss();
			mProgressDialog.dismiss();
			
			// Success is judged by serviceRespond being set. That happens as soon as requestUrl
			// returns, before the JSON is parsed.
			if (serviceRespond == null) {
				Toast.makeText(mContext, errorMessage, Toast.LENGTH_SHORT).show();
			} else {	
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle("Successful!");
				builder.setMessage(errorMessage)
			     .setCancelable(false).setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
			         @Override
					public void onClick(DialogInterface dialog, int id) {
			        	 dialog.dismiss();
			         }
			     });
				builder.create().show();
				
								
			}
			
		}
	}

	/**
	 * Returns the list the adapter binds from, so changes to it show at the next bind.
	 */
	public List<Despatch> getItemList() {
		return mList;
	}

	/**
	 * One placeholder is added for each entry so the adapter's count matches the list. Earlier
	 * placeholders are cleared first, so a list of 3 after a list of 2 leaves 3 items.
	 */
	public void setItemList(List<Despatch> mList) {
		clear();
		this.mList = mList;
		
		for (int i = 0; i < this.mList.size(); i++) {
			// getItemId hashes these same strings, so index 2 adds "Row number 2" and gets that
			// string's hash as its id.
			add("Row number " + i);
		}
	}

		
}
