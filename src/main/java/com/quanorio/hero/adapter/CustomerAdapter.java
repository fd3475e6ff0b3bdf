/*
 * Binds a list of Customer records to list rows grouped under sticky date headers, and turns taps
 * on a row into clipboard copies, a phone call, a transaction screen, or dialogs that send a
 * failed top-up or a contact edit to the server. The adapter's count comes from placeholder String
 * rows added in setItemList, while getView and onClick read the Customer at the same index in
 * mList. Each clickable view carries its position as a tag, which is how onClick finds the record.
 * Dialog input is copied into fields (amount, order_id, trans_id, chanel, and the static custEmail
 * and custPhone) before an AsyncTask reads them on a background thread. Both tasks share
 * serviceRespond and errorMessage: onPreExecute clears the response, doInBackground fills it or an
 * error text, and onPostExecute dismisses the open dialog and shows a toast or a success alert.
 */
package com.quanorio.hero.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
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
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.quanorio.hero.CustListTransactionActivity;
import com.quanorio.hero.R;
import com.quanorio.hero.exception.HttpStatus;
import com.quanorio.hero.exception.HttpStatusCodeException;
import com.quanorio.hero.fragment.CustomerListFragment;
import com.quanorio.hero.model.Customer;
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
 * Acts as the single click listener for every row's buttons and dispatches on the clicked view's
 * id.
 */
public class CustomerAdapter extends ArrayAdapter<String> implements View.OnClickListener, StickyListHeadersAdapter {
	/**
	 * Preferences file named by PREFS_DETAILS; both tasks read the stored "_id" and
	 * "despSessionID" values from it and pass them with each request.
	 */
	public SharedPreferences settings;
	/**
	 * Created in each task's onPreExecute and dismissed through this field in onPostExecute.
	 */
	public ProgressDialog mProgressDialog;

	private Context mContext;
	private List<Customer> mList;
	private LayoutInflater mInflater;
	/**
	 * Holder of the row currently being bound; getView reassigns it on every call.
	 */
	private ViewHolder holder;
	private View mConvertView;

	/**
	 * Set by getView for each row it binds; getHeaderView works from its own local values with the
	 * same names instead.
	 */
	private Date headerDate;
	private String dateToDisplay;

	/**
	 * Static, so the last submitted edit values are shared by every adapter instance;
	 * UpdateProfileAsyncTask reads them when building its request.
	 */
	private static String custPhone, custEmail;
	private Dialog editDialog;
	/**
	 * Top-up form values copied in by the submit listener and read by AmountTopupAsyncTask on its
	 * background thread.
	 */
	private String amount, order_id, trans_id, chanel;
	/**
	 * Raw server reply of the latest task; null after a run means the request did not complete.
	 */
	private String serviceRespond;
	/**
	 * Holds either the server's "message" text or a local error text, and onPostExecute shows
	 * whichever is set.
	 */
	private String errorMessage;
	/**
	 * Top-up dialog, kept as a field so AmountTopupAsyncTask can dismiss it when the request ends.
	 */
	private Dialog dialog = null;

	public static EditText deliveryName, deliveryIC, deliveryCode;

	public static String statusCode;
	public static String tripsID;
	/**
	 * Static and set only by the three-argument constructor, so the adapter most recently built
	 * that way determines its value.
	 */
	public static CustomerListFragment customerListFragment;
	public static final String PREFS_DETAILS = "MatDespatch.Hero.Details";

	/**
	 * Leaves customerListFragment holding whatever an earlier three-argument constructor stored.
	 */
	public CustomerAdapter(List<Customer> list, Context context) {
		mContext = context;
		settings = mContext.getSharedPreferences(PREFS_DETAILS, Context.MODE_PRIVATE);

		mList = list;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public CustomerAdapter(List<Customer> list, Context context, CustomerListFragment customerFragment) {
		mContext = context;
		settings = mContext.getSharedPreferences(PREFS_DETAILS, Context.MODE_PRIVATE);

		mList = list;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		customerListFragment = customerFragment;
	}

	/**
	 * getItem returns the placeholder String, so the id is the hash of text such as "Row number 3"
	 * and depends only on the position.
	 */
	@Override
	public long getItemId(int position) {
		return getItem(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Customer customerrec = null;
		mConvertView = convertView;

		// On first use of a row view, its children are looked up once into a ViewHolder and the
		// listener is attached; recycled views reuse the holder stored in their tag.
		if (mConvertView == null) {
			mConvertView = mInflater.inflate(R.layout.list_item_customer, parent, false);

			holder = new ViewHolder();
			holder.image = (ImageView) mConvertView.findViewById(R.id.custProfileImg);
			holder.custName = (TextView) mConvertView.findViewById(R.id.custName);
			holder.custEmail = (TextView) mConvertView.findViewById(R.id.custEmail);
			holder.custContactNo = (TextView) mConvertView.findViewById(R.id.custContactNo);
			holder.custPendingJobCount = (TextView) mConvertView.findViewById(R.id.custPendingJobCount);
			holder.custCurrentJobCount = (TextView) mConvertView.findViewById(R.id.custCurrentJobCount);
			holder.custPastJobCount = (TextView) mConvertView.findViewById(R.id.custPastJobCount);
			holder.custIsUsed = (TextView) mConvertView.findViewById(R.id.custIsUsed);
			holder.custIsPaid = (TextView) mConvertView.findViewById(R.id.custIsPaid);
			holder.custCredit = (TextView) mConvertView.findViewById(R.id.custCredit);
			holder.custTotalPaid = (TextView) mConvertView.findViewById(R.id.custTotalPaid);
			holder.custBankName = (TextView) mConvertView.findViewById(R.id.custBankName);
			holder.custBankAccNo = (TextView) mConvertView.findViewById(R.id.custBankAccNo);
			holder.addTransactionBtn = (TextView) mConvertView.findViewById(R.id.addTransactionBtn);
			holder.payFailedTopupBtn = (TextView) mConvertView.findViewById(R.id.payFailedTopupBtn);
			holder.editCustomerBtn = (TextView) mConvertView.findViewById(R.id.editCustomerBtn);

			// Only these six views get the click listener; custName and custBankName are tagged
			// below but do not respond to taps.
			holder.custEmail.setOnClickListener(this);
			holder.custContactNo.setOnClickListener(this);
			holder.addTransactionBtn.setOnClickListener(this);
			holder.payFailedTopupBtn.setOnClickListener(this);
			holder.editCustomerBtn.setOnClickListener(this);
			holder.custBankAccNo.setOnClickListener(this);

			mConvertView.setTag(holder);
		} else {
			holder = (ViewHolder) mConvertView.getTag();
		}

		// Guards against positions past the end of mList, which can occur if the list changed
		// after setItemList built the rows; such a row keeps whatever its recycled view last
		// showed.
		if (mList.size() > position) {
			customerrec = mList.get(position);

			// The image URL is the API image host string followed by the customer's image path.
			Glide.with(mContext).load(mContext.getResources().getString(R.string.apiImageHost) + customerrec.getCustProfileImg()).into(holder.image);

			// Appends the bank account name in brackets, so a name "A" with account name "B" shows
			// as "A (B)".
			if (customerrec.getCustBankAccName() != null && customerrec.getCustBankAccName() != "") {
				holder.custName.setText(customerrec.getCustName() + " (" + customerrec.getCustBankAccName() + ")");
			} else {
				holder.custName.setText(customerrec.getCustName());
			}

			holder.custEmail.setText(customerrec.getCustEmail());
			holder.custContactNo.setText(customerrec.getCustContactNo());
			holder.custPendingJobCount.setText(customerrec.getCustPendingJobCount());
			holder.custCurrentJobCount.setText(customerrec.getCustCurrentJobCount());
			holder.custPastJobCount.setText(customerrec.getCustPastJobCount());
			holder.custIsUsed.setText(customerrec.getCustIsUsed());
			holder.custIsPaid.setText(customerrec.getCustIsPaid());
			holder.custTotalPaid.setText(customerrec.getCustTotalPaid());
			holder.custBankName.setText(customerrec.getCustBankName());
			holder.custBankAccNo.setText(customerrec.getCustBankAccNo());

			String custUpdatedAt = customerrec.getCustUpdatedAt();
			// The 'Z' is matched as a literal, so the parser reads the time in the device's
			// default zone, and the offset added below moves it to local wall time. With an offset
			// of 28800000 ms, a stamp ending T10:00:00.000Z displays as 06:00 PM in the hh:mm a
			// form.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
			SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy | hh:mm a");

			Date updatedAt = null;
			try {
				updatedAt = formatter.parse(custUpdatedAt);

				Calendar mCal = Calendar.getInstance();
				TimeZone mTz = TimeZone.getDefault();

				// shift the UTC timestamp into the device's local time zone
				mCal.setTimeInMillis(updatedAt.getTime());
				mCal.add(Calendar.MILLISECOND, mTz.getOffset(mCal.getTimeInMillis()));

				updatedAt = mCal.getTime();
			} catch (ParseException | NullPointerException e) {
				e.printStackTrace();
			}
			headerDate = updatedAt;
			// If parsing failed or custUpdatedAt is missing, updatedAt is still null and no date is
			// shown.
			dateToDisplay = updatedAt == null ? "" : format.format(updatedAt);

			double custCredit;
			// A null credit shows as RM 0.00; otherwise the string must parse as a double, and
			// "12.5" becomes "RM 12.50" after two-decimal formatting.
			if(customerrec.getCustCredit() != null){
				custCredit = Double.parseDouble(customerrec.getCustCredit());
			}
			else{
				custCredit = 0.00;
			}
			String formattedCredit = String.format("%.2f", custCredit);
			holder.custCredit.setText("RM "+formattedCredit);

			// Tags each clickable view with its row index so the shared onClick can look up the
			// Customer; views are recycled, so the tag is rewritten on every bind.
			holder.custName.setTag(Integer.valueOf(position));
			holder.custEmail.setTag(Integer.valueOf(position));
			holder.custContactNo.setTag(Integer.valueOf(position));
			holder.custBankName.setTag(Integer.valueOf(position));
			holder.custBankAccNo.setTag(Integer.valueOf(position));
			holder.addTransactionBtn.setTag(Integer.valueOf(position));
			holder.payFailedTopupBtn.setTag(Integer.valueOf(position));
			holder.editCustomerBtn.setTag(Integer.valueOf(position));

		}

		return mConvertView;
	}

	/**
	 * Caches the child views of one inflated row so rebinding a recycled row skips findViewById.
	 */
	private static class ViewHolder {
		public ImageView image;
		public TextView custName;
		public TextView custEmail;
		public TextView custContactNo;
		public TextView custPendingJobCount;
		public TextView custCurrentJobCount;
		public TextView custPastJobCount;
		public TextView custIsUsed;
		public TextView custIsPaid;
		public TextView custCredit;
		public TextView custTotalPaid;
		public TextView custBankName;
		public TextView custBankAccNo;
		public TextView editCustomerBtn;
		public TextView addTransactionBtn;
		public TextView payFailedTopupBtn;
	}

	/**
	 * Binds the header for the group containing position; because getHeaderId groups rows by
	 * fives, the date comes from the customer at the given position, not from the whole group.
	 */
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

		// The header shows the update date of the customer at its own position, worked out as
		// getView does.
		String updatedAt = mList.get(position).getCustUpdatedAt();
		Date headerDate = updatedAt == null ? null : Trip.convertDateStringToLocalDate(updatedAt);
		String dateToDisplay = headerDate == null ? "" : new SimpleDateFormat("dd/MM/yyyy | hh:mm a").format(headerDate);

		// The relative line uses day resolution and switches to an absolute date once the time is
		// more than a week away, with the time appended; a null date leaves both lines empty.
		holder.day.setText(headerDate == null ? "" : DateUtils.getRelativeDateTimeString(mContext, headerDate.getTime(), DateUtils.DAY_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE));
		holder.date.setText(dateToDisplay);

		return convertView;
	}

	/**
	 * Groups rows in fives by position, not by date: positions 0 to 4 share header 0, and
	 * positions 5 to 9 share header 1.
	 */
	@Override
	public long getHeaderId(int position) {
		return position / 5;
	}

	/**
	 * Reports true because getItemId depends only on the placeholder label at each position.
	 */
	@Override
	public boolean hasStableIds() {
		return true;
	}

	private static class HeaderViewHolder {
		public TextView date;
		public TextView day;
	}

	/**
	 * Every registered view carries an Integer position tag set in getView, which is unboxed here
	 * to find the customer in mList; the switch then picks the action by view id.
	 */
	@Override
	public void onClick(View v) {

		int index = (Integer) v.getTag();

		TextView textView = (TextView) v;

		Customer custRec = mList.get(index);

		Intent myIntent;
		String copiedText;

		switch (v.getId()) {

		case R.id.custEmail:

			copiedText = custRec.getCustEmail().toString();

			// Before Honeycomb only the older text ClipboardManager exists; later versions use the
			// content ClipboardManager with a plain-text ClipData.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				android.text.ClipboardManager clipboard = (android.text.ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText(copiedText);
			} else {
				android.content.ClipboardManager clipboard = (android.content.ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText("Copied Text", copiedText);
				clipboard.setPrimaryClip(clip);
			}

			Toast.makeText(mContext, "Copied " + copiedText + " to clipboard.", Toast.LENGTH_SHORT).show();

			break;

		case R.id.custBankAccNo:

			// Follows the same copy-and-toast steps as the email case, applied to the bank account
			// number.
			copiedText = custRec.getCustBankAccNo().toString();

			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				android.text.ClipboardManager clipboard = (android.text.ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText(copiedText);
			} else {
				android.content.ClipboardManager clipboard = (android.content.ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText("Copied Text", copiedText);
				clipboard.setPrimaryClip(clip);
			}

			Toast.makeText(mContext, "Copied " + copiedText + " to clipboard.", Toast.LENGTH_SHORT).show();

			break;

		case R.id.custContactNo:

			final String custContactNo = custRec.getCustContactNo();

			// ACTION_CALL dials at once rather than opening the dialer and needs the CALL_PHONE
			// permission; if the activity cannot start, the exception is only logged.
			Intent callIntent = new Intent(Intent.ACTION_CALL);
			callIntent.setData(Uri.parse("tel:" + custContactNo));

			try {
				mContext.startActivity(callIntent);
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;

		case R.id.addTransactionBtn:

			// Opens the transaction screen for this customer, passing its id under the extra key
			// "ID".
			myIntent = new Intent(mContext, CustListTransactionActivity.class);
			myIntent.putExtra("ID", custRec.getId());
			mContext.startActivity(myIntent);

			break;

		case R.id.payFailedTopupBtn:

			// Builds a fresh untitled top-up dialog on each tap and stores it in the dialog field
			// so AmountTopupAsyncTask can dismiss it.
			dialog = new Dialog(mContext);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.customer_payment_popup);

			final FloatLabeledEditText credit = (FloatLabeledEditText) dialog.findViewById(R.id.amountTopup);
			final FloatLabeledEditText orderId = (FloatLabeledEditText) dialog.findViewById(R.id.orderId);
			final FloatLabeledEditText transId = (FloatLabeledEditText) dialog.findViewById(R.id.transId);
			final FloatLabeledEditText channel = (FloatLabeledEditText) dialog.findViewById(R.id.channel);
			TextView submit = (TextView) dialog.findViewById(R.id.submit);
			TextView cancel = (TextView) dialog.findViewById(R.id.cancel);

			submit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					// Values go into adapter fields rather than task arguments, and the task reads
					// them later on its worker thread; only the customer id is passed to execute.
					amount = String.valueOf(credit.getText());
					order_id = String.valueOf(orderId.getText());
					trans_id = String.valueOf(transId.getText());
					chanel = String.valueOf(channel.getText());

					// All four fields must be non-empty; otherwise the dialog stays open and a
					// toast asks for the missing input.
					if (!amount.equals("") && !order_id.equals("") && !trans_id.equals("") && !chanel.equals("")) {
						CustomerAdapter.AmountTopupAsyncTask task = new CustomerAdapter.AmountTopupAsyncTask();
						task.execute(custRec.getId());
					} else {
						Toast.makeText(mContext, "Incomplete form. Please fill up mandatory (*) input.", Toast.LENGTH_LONG).show();
					}
				}
			});

			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});

			dialog.show();

			break;

		case R.id.editCustomerBtn:

			// Prefills the edit dialog with the customer's current name, email and phone; only
			// email and phone are submitted.
			editDialog = new Dialog(mContext);
			editDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			editDialog.setContentView(R.layout.customer_edit);

			TextView customerNameField = (TextView) editDialog.findViewById(R.id.customername);
			customerNameField.setText(custRec.getCustName());

			final FloatLabeledEditText customerEmailField = (FloatLabeledEditText) editDialog.findViewById(R.id.customeremail);
			customerEmailField.setText(custRec.getCustEmail());

			final FloatLabeledEditText customerContactField = (FloatLabeledEditText) editDialog.findViewById(R.id.customerphone);
			customerContactField.setText(custRec.getCustContactNo());

			TextView submitButton = (TextView) editDialog.findViewById(R.id.submit);
			submitButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					// Stores the input in the static fields that UpdateProfileAsyncTask reads;
					// both values must be non-empty before the task starts.
					custEmail = String.valueOf(customerEmailField.getText());
					custPhone = String.valueOf(customerContactField.getText());

					if (!custEmail.equals("") && !custPhone.equals("")) {
						UpdateProfileAsyncTask task = new UpdateProfileAsyncTask();
						task.execute(custRec.getId());
					} else {
						Toast.makeText(mContext, "Incomplete form. Please fill all fields.", Toast.LENGTH_LONG).show();
					}
				}
			});

			TextView cancelButton = (TextView) editDialog.findViewById(R.id.cancel);
			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					editDialog.dismiss();
				}
			});

			editDialog.show();

			break;
		}
	}

	/**
	 * Posts a failed top-up for one customer, whose id is the only parameter, and reports the
	 * server's message.
	 */
	private class AmountTopupAsyncTask extends AsyncTask<String, Void, Void> {

		String newAmount;

		@Override
		protected void onPreExecute() {
			// A null response after the request means this run failed, so it is reset first.
			serviceRespond = null;
			//progress bar
			mProgressDialog = new ProgressDialog(mContext);
			mProgressDialog.setMessage("Loading....");
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// Not cancelable, so the back key cannot dismiss the spinner while the request runs.
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		}

		@Override
		protected Void doInBackground(String... params) {

			String customerId = params[0];
			try {
				String urlParameters = null;

				// The endpoint path contains the placeholder ":customers_id", which is replaced by
				// the customer id.
				String urlStr = mContext.getResources().getString(R.string.url) + mContext.getResources().getString(R.string.apiTransactionTopupFailed);
				urlStr = urlStr.replace(":customers_id", customerId);

				// WebServiceUtil encodes the form values as the pairs amount, orderid, tranID and
				// channel.
				urlParameters = WebServiceUtil.createQueryStringForParameters(
						new HashMap<String, String>() {
							{
								put("amount", amount);
								put("orderid", order_id);
								put("tranID", trans_id);
								put("channel", chanel);
							}
						}
				);

				String userID = settings.getString("_id", null);
				String cookieValPair = settings.getString("despSessionID", null);

				// The body is sent through WebServiceUtil.requestUrl with the stored user id and
				// session cookie.
				serviceRespond = WebServiceUtil.requestUrl(urlStr, urlParameters, "POST", userID, cookieValPair);
				// A successful reply must be JSON with "data" and "message" keys; the message
				// becomes the text of the success alert.
				JSONObject jsonObject = new JSONObject(serviceRespond);

				newAmount = jsonObject.getString("data");
				errorMessage = jsonObject.getString("message");

			} catch (HttpStatusCodeException exception) {

				// Maps four HTTP statuses to fixed texts; any other status leaves errorMessage as
				// it was.
				if (exception.getStatusCode() == HttpStatus.NOT_FOUND) {
					errorMessage = "Record not found";
				} else if (exception.getStatusCode() == HttpStatus.FORBIDDEN) {
					errorMessage = "Invalid password.";
				} else if (exception.getStatusCode() == HttpStatus.UNPROCESSABLE_ENTITY) {
					errorMessage = "Invalid access";
				} else if (exception.getStatusCode() == HttpStatus.UNAUTHORIZED) {
					errorMessage = "Unauthorized access";
				}

				exception.printStackTrace();
			} catch (SecurityException exception) {
				exception.printStackTrace();
				errorMessage = "Invalid password.";
			} catch (NullPointerException exception) {
				exception.printStackTrace();
				errorMessage = "Unknown Error.Try again.";
			} catch (Exception e) {
				errorMessage = "Unknown Error.Try again.";
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// Runs on the UI thread and closes both the top-up dialog and the spinner before
			// reporting the result.
			dialog.dismiss();
			mProgressDialog.dismiss();

			// A null serviceRespond means the request failed before a response came back, and the
			// toast shows the error text. onPreExecute clears it, so an earlier success does not
			// count.
			if (serviceRespond == null) {

				Toast.makeText(mContext, errorMessage, Toast.LENGTH_SHORT).show();
			} else {
				// On success, shows the server message in a non-cancelable alert with a single
				// Dismiss button.
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle("Successful!");
				builder.setMessage(errorMessage)
						.setCancelable(false)
						.setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
				AlertDialog alert = builder.create();
				alert.show();
			}
		}
	}

	/**
	 * Sends the edited email and phone for one customer as a PUT and reports the result the same
	 * way the top-up task does.
	 */
	private class UpdateProfileAsyncTask extends AsyncTask<String, Void, Void> {

		String responseData;

		@Override
		protected void onPreExecute() {
			// A null response after the request means this run failed, so it is reset first.
			serviceRespond = null;
			//progress bar
			mProgressDialog = new ProgressDialog(mContext);
			mProgressDialog.setMessage("Loading....");
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// Unlike the top-up spinner, this one can be cancelled with back; the request still
			// runs, and onPostExecute still dismisses the spinner.
			mProgressDialog.setCancelable(true);
			mProgressDialog.show();
		}

		@Override
		protected Void doInBackground(String... params) {

			String customerId = params[0];
			try {
				String urlParameters = null;

				// Applies the same placeholder replacement as the top-up task, here on the
				// customer edit endpoint.
				String urlStr = mContext.getResources().getString(R.string.url) + mContext.getResources().getString(R.string.apiCustomerEdit);
				urlStr = urlStr.replace(":customers_id", customerId);

				urlParameters = WebServiceUtil.createQueryStringForParameters(
						new HashMap<String, String>() {
							{
								put("custEmail", custEmail);
								put("custContactNo", custPhone);
							}
						}
				);

				String userID = settings.getString("_id", null);
				String cookieValPair = settings.getString("despSessionID", null);

				serviceRespond = WebServiceUtil.requestUrl(urlStr, urlParameters, "PUT", userID, cookieValPair);
				JSONObject jsonObject = new JSONObject(serviceRespond);

				responseData = jsonObject.getString("data");
				errorMessage = jsonObject.getString("message");

			} catch (HttpStatusCodeException exception) {

				// Uses the same status mapping pattern, with texts specific to profile edits.
				if (exception.getStatusCode() == HttpStatus.NOT_FOUND) {
					errorMessage = "Phone number not found";
				} else if (exception.getStatusCode() == HttpStatus.FORBIDDEN) {
					errorMessage = "Invalid password.";
				} else if (exception.getStatusCode() == HttpStatus.UNPROCESSABLE_ENTITY) {
					errorMessage = "Please insert contact number";
				} else if (exception.getStatusCode() == HttpStatus.UNAUTHORIZED) {
					errorMessage = "Unauthorized access";
				}

				exception.printStackTrace();
			} catch (SecurityException exception) {
				exception.printStackTrace();
				errorMessage = "Invalid password.";
			} catch (NullPointerException exception) {
				exception.printStackTrace();
				errorMessage = "Unknown Error.Try again.";
			} catch (Exception e) {
				errorMessage = "Unknown Error.Try again.";
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// Closes the edit dialog stored by onClick, then the spinner.
			editDialog.dismiss();
			mProgressDialog.dismiss();

			if (serviceRespond == null) {
				Toast.makeText(mContext, errorMessage, Toast.LENGTH_SHORT).show();
			} else {

				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle("Successful!");
				builder.setMessage(errorMessage)
						.setCancelable(false)
						.setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
				AlertDialog alert = builder.create();
				alert.show();
			}
		}
	}

	/**
	 * Returns the adapter's own list object, so changes made through it appear on the next
	 * getView.
	 */
	public List<Customer> getItemList() {
		return mList;
	}

	/**
	 * The adapter's own count comes from the String rows added here, one per customer, while
	 * getView reads from mList. Each call replaces the earlier rows, so the count follows the
	 * latest list.
	 */
	public void setItemList(List<Customer> list) {
		clear();
		mList = list;
		for (int x = 0; x < mList.size(); x++) {
			// The label text matters only to getItemId, which hashes it.
			this.add("Row number " + x);
		}
	}

}
