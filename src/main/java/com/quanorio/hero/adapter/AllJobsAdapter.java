/*
 * Binds a list of Trip records to rows of a sticky-header list and turns taps on parts of a row
 * into phone calls, other screens, a browser view and server requests. setItemList keeps the
 * inherited String list in step with mList by adding one placeholder per trip, so the base
 * adapter's count and ids follow the trips, while getView and onClick read the Trip itself from
 * mList by position. getView stores each row's position in the tag of every clickable view, and
 * onClick reads that tag back to find the trip. The open, refund and cancel actions each confirm
 * through a dialog and then run an AsyncTask. Each task shows the shared mProgressDialog, sends a
 * request with the user id and session id stored in the PREFS_DETAILS preferences, and reports the
 * outcome through the shared serviceRespond, message and errorMessage fields.
 */
package com.quanorio.hero.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.quanorio.hero.AssignJobListActivity;
import com.quanorio.hero.R;
import com.quanorio.hero.TrackJobActivity;
import com.quanorio.hero.ViewJobActivity;
import com.quanorio.hero.exception.HttpStatus;
import com.quanorio.hero.exception.HttpStatusCodeException;
import com.quanorio.hero.fragment.AllJobListFragment;
import com.quanorio.hero.model.Trip;
import com.quanorio.hero.util.WebServiceUtil;
import com.quanorio.hero.view.FloatLabeledEditText;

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
 * The adapter is also the click listener for every clickable view in every row, so one onClick
 * serves all rows and tells them apart by view id and tag.
 */
public class AllJobsAdapter extends com.nhaarman.listviewanimations.ArrayAdapter<String>
        implements StickyListHeadersAdapter, View.OnClickListener {

    /**
     * Name of the private preferences file opened by both constructors and by all three tasks; the
     * tasks read the keys "_id" and "despSessionID" from it to authenticate each request.
     */
    public static final String PREFS_DETAILS = "MatDespatch.Hero.Details";

    /**
     * Static, so it is shared by every adapter instance; only the three-argument constructor
     * writes it, so it holds the fragment passed to the most recent adapter built that way.
     */
    public static AllJobListFragment allJobListFragment;

    /**
     * Each task creates a new dialog in onPreExecute and dismisses it in onPostExecute through
     * this field. The dialog is not cancelable, so it blocks the screen until the request ends.
     */
    public ProgressDialog mProgressDialog;

    /**
     * Static and overwritten often: getView stores the id of every row it binds, so after a layout
     * pass it holds the id of the last row bound. Confirming the open action sets it to that
     * trip's id.
     */
    public static String tripsID;

    // for enter code
    private Dialog enterCode = null;
    public static EditText deliveryName, deliveryIC, deliveryCode;

    /**
     * Raw reply body of the latest request. The cancel and refund tasks reset it to null before
     * sending and test it afterwards to decide between the error toast and the success dialog.
     */
    private String serviceRespond = null;
    private SharedPreferences settings;
    /**
     * Text shown to the user after a request. The open task also stores the server's message here
     * on success, so its dialog shows whichever text ended up here.
     */
    private String errorMessage;
    /**
     * Server message from a successful cancel request; the cancel task's success dialog shows it.
     */
    private String message;
    private Context mContext;
    private List<Trip> mList;
    private LayoutInflater mInflater;
    private View mConvertView;
    /**
     * Reassigned on every getView call to the holder of the row being bound, so it is only
     * meaningful during that call.
     */
    private ViewHolder holder;
    private Date headerDate;
    private String dateToDisplay;

    public static String statusCode;

    /**
     * Keeps the caller's list by reference and adds no placeholders; setItemList is what adds one
     * placeholder per trip. allJobListFragment is left unchanged.
     */
    public AllJobsAdapter(List<Trip> items, Context ctx) {
        mContext = ctx;
        settings = mContext.getSharedPreferences(
                PREFS_DETAILS, Context.MODE_PRIVATE);
        mList = items;
        mInflater = (LayoutInflater) mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Same setup as the two-argument constructor, plus it stores the fragment in the static field
     * shared by all instances.
     */
    public AllJobsAdapter(List<Trip> items, Context ctx, AllJobListFragment fragment) {
        mContext = ctx;
        settings = mContext.getSharedPreferences(
                PREFS_DETAILS, Context.MODE_PRIVATE);
        mList = items;
        mInflater = (LayoutInflater) mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        allJobListFragment = fragment;
    }

    @Override
    public long getItemId(int pos) {
        // getItem returns the placeholder string added by setItemList, so the id is that string's
        // hash; for example, position 3 gives "Row number 3".hashCode(). The id therefore depends
        // only on the position, which is what hasStableIds reports.
        return getItem(pos).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        mConvertView = convertView;
        // With no recycled view, the row is inflated, every child is looked up once into a new
        // ViewHolder, and the holder is kept in the view's tag. A recycled view already carries
        // its holder and listeners.
        if (convertView == null) {
            view = mInflater.inflate(R.layout.list_item_all_jobs, parent, false);
            holder = new ViewHolder();

            holder.image = (ImageView) view.findViewById(R.id.despPic);
            holder.track = (TextView) view.findViewById(R.id.tracking);
            holder.nama = (TextView) view.findViewById(R.id.custName);
            holder.hero = (TextView) view.findViewById(R.id.despName);

            holder.callIcon = (TextView) view.findViewById(R.id.callIcon);
            holder.detailIcon = (TextView) view.findViewById(R.id.detailIcon);
            holder.navigateIcon = (TextView) view.findViewById(R.id.navigateIcon);
            holder.trackIcon = (TextView) view.findViewById(R.id.trackIcon);

            holder.tripStatus = (TextView) view.findViewById(R.id.tripStatus);
            holder.tripDistance = (TextView) view.findViewById(R.id.tripDistance);
            holder.tripsInpostCust = (CheckBox) view.findViewById(R.id.tripsOfficeHour);
            holder.tripsReturn= (CheckBox) view.findViewById(R.id.tripsReturn);
            holder.tripsCharge = (TextView) view.findViewById(R.id.tripCharge);
            holder.tripsNote = (TextView) view.findViewById(R.id.tripNote);
            holder.tripsScheduleDate = (TextView) view.findViewById(R.id.tripsScheduleDate);
            holder.tripsRequestPickup = (TextView) view.findViewById(R.id.tripsRequestPickup);
            holder.tripsPickupTime = (TextView) view.findViewById(R.id.tripsPickupTime);
            holder.tripsDeliverTime = (TextView) view.findViewById(R.id.tripsDeliverTime);
            holder.tripsVolWeight = (TextView) view.findViewById(R.id.tripsVolWeight);

            holder.tripsIsCod= (CheckBox) view.findViewById(R.id.tripsIsCod);
            holder.tripsCodAmount = (TextView) view.findViewById(R.id.tripsCodAmount);

            holder.dropOff = (TextView) view.findViewById(R.id.to);
            holder.pickUp = (TextView) view.findViewById(R.id.from);

            holder.openTripBtn = (TextView) view.findViewById(R.id.openTripBtn);
            holder.changeTripBtn = (TextView) view.findViewById(R.id.changeTripBtn);
            holder.refundTripBtn = (TextView) view.findViewById(R.id.refundTripBtn);
            holder.cancelTripBtn = (TextView) view.findViewById(R.id.cancelTripBtn);

            // Listeners are set only at inflation. Because the listener is the adapter itself,
            // they stay valid when the view is reused for another row; the row is identified by
            // the position tags set at the end of getView.
            holder.nama.setOnClickListener(this);
            holder.hero.setOnClickListener(this);
            holder.tripStatus.setOnClickListener(this);
            holder.tripDistance.setOnClickListener(this);
            holder.track.setOnClickListener(this);
            holder.callIcon.setOnClickListener(this);
            holder.detailIcon.setOnClickListener(this);
            holder.navigateIcon.setOnClickListener(this);
            holder.trackIcon.setOnClickListener(this);
            holder.openTripBtn.setOnClickListener(this);
            holder.changeTripBtn.setOnClickListener(this);
            holder.refundTripBtn.setOnClickListener(this);
            holder.cancelTripBtn.setOnClickListener(this);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // If position is past the end of mList, the view is returned without binding and keeps
        // whatever a recycled view last showed.
        if (mList.size() > position) {
            Trip t = mList.get(position);

            // The status must be a numeric string; Integer.parseInt throws NumberFormatException
            // on null or non-numeric text, and nothing here catches it.
            int tripStatus = Integer.parseInt(t.getTripsStatus());

            // "1" checks the box and any other number clears it. A null value leaves the box as a
            // recycled view had it.
            if (t.getTripsInpostCust() != null) {
                if (Integer.parseInt(t.getTripsInpostCust()) == 1) {
                    holder.tripsInpostCust.setChecked(true);
                } else {
                    holder.tripsInpostCust.setChecked(false);
                }
            }

            // A missing return or COD flag counts as 0, so the matching box is cleared below.
            int isReturn = 0;
            if (t.getTripsReturn() != null) {
                isReturn = Integer.parseInt(t.getTripsReturn());
            }

            int isCod = 0;
            if (t.getTripsIsCod() != null) {
                isCod = Integer.parseInt(t.getTripsIsCod());
            }

            // The schedule date is used only when the trip has no due date.
            String tripsDueDate= t.getTripsScheduleDate();
            //check which one needed to be set
            if(t.getTripsDueDate() != null){
                tripsDueDate = t.getTripsDueDate();
            }

            // The 'Z' is quoted, so it is matched as a literal letter. The pattern also requires
            // the millisecond part, so a string without ".SSS" throws ParseException and leaves
            // displayDate null.
            SimpleDateFormat iso8601Format = new SimpleDateFormat(
                    "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            Date displayDate = null;

            // Uses a 12-hour clock with an AM/PM marker after the date and " | ". For example,
            // 14:05 is written as 02:05 PM.
            SimpleDateFormat writeFormat = new SimpleDateFormat(
                    "dd/MM/yyyy | hh:mm a");

            try {
                displayDate = iso8601Format.parse(tripsDueDate);

                // shift the UTC time into the device's time zone
                Calendar cal = Calendar.getInstance();
                TimeZone tz = TimeZone.getDefault();
                cal.setTimeInMillis(displayDate.getTime());
                // The zone offset at that instant is added in milliseconds. In a zone eight hours
                // ahead of UTC, 28,800,000 ms is added, so a stamp ending in T06:00:00.000Z shows
                // as 02:00 PM.
                cal.add(Calendar.MILLISECOND, tz.getOffset(cal.getTimeInMillis()));

                displayDate = cal.getTime();

            } catch (ParseException e) {
                e.printStackTrace();
            }

            // headerDate and dateToDisplay are adapter fields, not per-row values; getHeaderView
            // works out its own trip's date instead of reading them.
            headerDate = displayDate;
            // If parsing failed, displayDate is still null and the row shows no date.
            dateToDisplay = displayDate == null ? "" : writeFormat.format(displayDate);

            Log.i("date_check", tripsDueDate);

            // The label is always written, so a row whose date failed to parse shows "Due Date: "
            // with nothing after it.
            holder.tripsScheduleDate.setText("Due Date: " + dateToDisplay);
            Log.i("date_check", dateToDisplay);

            if (isCod == 1) {
                holder.tripsIsCod.setChecked(true);
            } else {
                holder.tripsIsCod.setChecked(false);
            }

            if (isReturn == 1) {
                holder.tripsReturn.setChecked(true);
            } else {
                holder.tripsReturn.setChecked(false);
            }

            // Status 500 is the dividing line. For example, status 300 shows the pick-up icon and
            // the sender's name and number, and status 600 shows the drop-off icon and the
            // receiver's. The same split picks the number dialled in onClick.
            if (tripStatus < 500) {
                Drawable pickUp = view.getResources().getDrawable(R.drawable.ic_pick_up);
                holder.image.setImageDrawable(pickUp);

                // When a customer record is attached, its name is appended in square brackets
                // after the contact number.
                if (t.getCustomer() != null) {
                    holder.nama.setText(t.getTripsSenderName() +
                            " (" + t.getTripsSenderContactNo() + ")" + " [" + t.getCustomer().getCustName() + "]");
                } else {
                    holder.nama.setText(t.getTripsSenderName() +
                            " (" + t.getTripsSenderContactNo() + ")");
                }

                // Both branches fill the from and to cities the same way; only the icon and the
                // contact person differ.
                holder.pickUp.setText(t.getTripsPickUpSortCodeCity());
                holder.dropOff.setText(t.getTripsDropOffSortCodeCity());
            } else if (tripStatus >= 500) {
                Drawable dropOff = view.getResources().getDrawable(R.drawable.ic_drop_off);
                holder.image.setImageDrawable(dropOff);

                if (t.getCustomer() != null){
                    holder.nama.setText(t.getTripsReceiverName() +
                            " (" + t.getTripsReceiverContactNo() + ")" + " [" + t.getCustomer().getCustName() + "]");
                } else {
                    holder.nama.setText(t.getTripsReceiverName() +
                            " (" + t.getTripsReceiverContactNo() + ")");
                }


                holder.pickUp.setText(t.getTripsPickUpSortCodeCity());
                holder.dropOff.setText(t.getTripsDropOffSortCodeCity());
            }

            holder.track.setText(t.getTripsTrackingNo());

            // Without a despatch, the hero text is cleared so a recycled view shows no old value.
            if (t.getDespatch() != null) {
                holder.hero.setText(t.getDespatch().getDespName() +
                        " (" + t.getDespatch().getDespContactNo() + ")");
            } else {
                holder.hero.setText("");
            }

            // A missing cost shows as 0.00. Non-numeric text makes Double.parseDouble throw
            // NumberFormatException. For example, cost "12.5" is shown as "RM 12.50".
            double cost = 0.00;

            if (t.getTripsCost() != null) {
                cost = Double.parseDouble(t.getTripsCost());
            }

            // 2 decimal values
            holder.tripsCharge.setText("RM " + String.format("%.2f", cost));

            // Same rule as the cost: a missing amount shows as RM 0.00. For example, "30" is shown
            // as "RM 30.00".
            double codAmount = 0.00;

            if (t.getTripsCodAmount() != null) {
                codAmount = Double.parseDouble(t.getTripsCodAmount());
            }
            // 2 decimal values
            holder.tripsCodAmount.setText("RM " + String.format("%.2f", codAmount));

            holder.tripsNote.setText(t.getTripsNote());

            // The status string is parsed again here and passed to Trip.getCodeText for its
            // display text.
            holder.tripStatus.setText(Trip.getCodeText(Integer.parseInt(t.getTripsStatus())));
            // Shows the estimated distance with the mileage in parentheses. For example, 12 and 15
            // give "12 km (15 km)".
            holder.tripDistance.setText(t.getTripsEstimateDistanceArrival()
                     + " km (" + t.getTripsMileage() + " km)");

            if (t.getTripsRequestPickup() != null) {
                holder.tripsRequestPickup.setText(
                        Trip.getTextTripsRequestPickup(t.getTripsRequestPickup()));
            }

            // When the item type is also present, this replaces the text set just above with the
            // same text plus the item type in parentheses.
            if ((t.getTripsRequestPickup() != null) &&
                    (t.getTripsItemType() != null)) {
                holder.tripsRequestPickup.setText(
                        Trip.getTextTripsRequestPickup(t.getTripsRequestPickup()) +
                                " (" + Trip.getTextItemType(t.getTripsItemType()) + ")");
            }

            if (t.getTripsPickupTime() != null) {
                holder.tripsPickupTime.setText(
                        Trip.getTextTripsPickupTime(t.getTripsPickupTime()));
            }

            if (t.getTripsDeliverTime() != null) {
                holder.tripsDeliverTime.setText(
                        Trip.getTextTripsDeliverTime(t.getTripsDeliverTime()));
            }

            // Rounded to one decimal place. For example, "2.46" is shown as "2.5 kg".
            if (t.getTripsVolWeight() != null) {
                double volWeight = Double.parseDouble(t.getTripsVolWeight());
                holder.tripsVolWeight.setText(String.format("%.1f", volWeight) + " kg");
            }

            tripsID = t.getId();

            // Each clickable view carries its row position as an Integer. onClick casts the tag
            // back to Integer, so every view registered with this listener must be tagged here.
            holder.tripDistance.setTag(position);
            holder.tripStatus.setTag(position);
            holder.image.setTag(position);
            holder.track.setTag(position);
            holder.nama.setTag(position);
            holder.hero.setTag(position);
            holder.callIcon.setTag(position);
            holder.detailIcon.setTag(position);
            holder.navigateIcon.setTag(position);
            holder.trackIcon.setTag(position);
            holder.openTripBtn.setTag(position);
            holder.changeTripBtn.setTag(position);
            holder.refundTripBtn.setTag(position);
            holder.cancelTripBtn.setTag(position);
        }
        return view;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        // Follows the same pattern as getView: inflate and cache the two text views on the first
        // call, then reuse the holder from the tag.
        HeaderViewHolder holder;

        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = LayoutInflater.from(mContext)
                    .inflate(R.layout.list_header_social, parent, false);
            holder.day = (TextView) convertView.findViewById(R.id.list_header_social_day);
            holder.date = (TextView) convertView.findViewById(R.id.list_header_social_date);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        // The header shows the date of the trip at its own position, worked out as getView does.
        Trip t = mList.get(position);
        String tripsDueDate = t.getTripsDueDate() != null ? t.getTripsDueDate() : t.getTripsScheduleDate();
        // When Trip.convertDateStringToLocalDate returns null, both header texts are set to empty
        // strings.
        Date headerDate = Trip.convertDateStringToLocalDate(tripsDueDate);
        String dateToDisplay = headerDate == null ? "" : new SimpleDateFormat("dd/MM/yyyy | hh:mm a").format(headerDate);

        // Gives a relative day such as yesterday or today for times within a week of now, and an
        // absolute date beyond that. DAY_IN_MILLIS is the smallest unit used, and
        // FORMAT_ABBREV_RELATIVE abbreviates the wording.
        holder.day.setText(headerDate == null ? "" : DateUtils.getRelativeDateTimeString(mContext,
                headerDate.getTime(), DateUtils.DAY_IN_MILLIS, DateUtils.WEEK_IN_MILLIS,
                DateUtils.FORMAT_ABBREV_RELATIVE));

        holder.date.setText(dateToDisplay);

        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // Rows are grouped by position in blocks of five: positions 0 to 4 share header id 0, and
        // positions 5 to 9 share id 1.
        return position / 5;
    }

    @Override
    public void onClick(View v) {
        // Every view registered with this listener in getView is a TextView whose tag holds its
        // row position, so both casts rely on that setup.
        final int tag = (Integer) v.getTag();
        final TextView view = (TextView) v;

        // The trip is looked up at tap time, so the click acts on whatever mList holds at that
        // position now.
        final Trip tripRec = mList.get(tag);

        switch (view.getId()) {
            case R.id.callIcon:
                String phnum = "";
                // Same split as getView: below 500 the sender is called, otherwise the receiver.
                int status = Integer.parseInt(tripRec.getTripsStatus());

                if (status < 500) {
                    phnum = tripRec.getTripsSenderContactNo();
                } else if (status >= 500) {
                    phnum = tripRec.getTripsReceiverContactNo();
                }

                // ACTION_CALL dials at once and needs the call-phone permission. A
                // SecurityException or any other failure is caught and only printed, so the tap
                // then has no visible effect.
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + phnum));
                try {
                    mContext.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // The detail icon, tracking number, picture, customer name, status and distance cases
            // all open ViewJobActivity with the trip id in the "ID" extra.
            case R.id.detailIcon:
                Intent intToDetail = new Intent(mContext, ViewJobActivity.class);
                intToDetail.putExtra("ID", tripRec.getId());
                mContext.startActivity(intToDetail);
                break;
            // Opens TrackJobActivity for this trip, passing its id in the same "ID" extra.
            case R.id.navigateIcon:
                Intent intNavi = new Intent(mContext, TrackJobActivity.class);
                intNavi.putExtra("ID", tripRec.getId());
                mContext.startActivity(intNavi);
                break;
            case R.id.trackIcon:
                // The tracking number is appended as the id query parameter of the tracking page,
                // and the page is opened by whatever app handles ACTION_VIEW.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://www.tracking-portal.example/track.html?id=" + tripRec.getTripsTrackingNo()));
                mContext.startActivity(browserIntent);
                break;
            case R.id.tracking:
                Intent intViewJob = new Intent(mContext, ViewJobActivity.class);
                intViewJob.putExtra("ID", tripRec.getId());
                mContext.startActivity(intViewJob);
                break;
            case R.id.despName:
                // Tapping the despatch name calls the despatch's number, but only when a despatch
                // is attached; otherwise the tap does nothing.
                if (tripRec.getDespatch() != null) {
                    String despPhone = tripRec.getDespatch().getDespContactNo();
                    Intent despCallIntent = new Intent(Intent.ACTION_CALL);
                    despCallIntent.setData(Uri.parse("tel:" + despPhone));
                    try {
                        mContext.startActivity(despCallIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.despPic:
                Intent intViewJobFromPic = new Intent(mContext, ViewJobActivity.class);
                intViewJobFromPic.putExtra("ID", tripRec.getId());
                mContext.startActivity(intViewJobFromPic);
                break;
            case R.id.custName:
                Intent intViewJobFromName = new Intent(mContext, ViewJobActivity.class);
                intViewJobFromName.putExtra("ID", tripRec.getId());
                mContext.startActivity(intViewJobFromName);
                break;
            case R.id.tripStatus:
                Intent intViewJobFromStatus = new Intent(mContext, ViewJobActivity.class);
                intViewJobFromStatus.putExtra("ID", tripRec.getId());
                mContext.startActivity(intViewJobFromStatus);
                break;
            case R.id.tripDistance:
                Intent intViewJobFromDistance = new Intent(mContext, ViewJobActivity.class);
                intViewJobFromDistance.putExtra("ID", tripRec.getId());
                mContext.startActivity(intViewJobFromDistance);
                break;
            case R.id.openTripBtn:
                // Only the positive button starts the request. "No" and closing the dialog do
                // nothing.
                DialogInterface.OnClickListener dialogClickListener =
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which){
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // Concatenating with "" turns the id into a String before
                                        // it is stored in the static field.
                                        tripsID = tripRec.getId() + "";
                                        OpenJobAsyncTask mTask = new OpenJobAsyncTask(tripRec);
                                        mTask.execute();
                                        break;

                                    case DialogInterface.BUTTON_NEGATIVE:
                                        //No button clicked
                                        break;
                                }
                            }
                        };

                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage("Are you sure?").setPositiveButton("Yes", dialogClickListener)
                        .setNegativeButton("No", dialogClickListener).show();

                break;
            case R.id.refundTripBtn:
                // Same confirmation pattern as the open action; a positive answer starts a
                // RefundAsyncTask for the trip captured at tap time.
                DialogInterface.OnClickListener refundClickListener =
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which){
                                    case DialogInterface.BUTTON_POSITIVE:
                                        RefundAsyncTask mTask = new RefundAsyncTask(tripRec);
                                        mTask.execute();
                                        break;

                                    case DialogInterface.BUTTON_NEGATIVE:
                                        //No button clicked
                                        break;
                                }
                            }
                        };

                AlertDialog.Builder refundBuilder = new AlertDialog.Builder(mContext);
                refundBuilder.setMessage("Are you sure?").setPositiveButton("Yes", refundClickListener)
                        .setNegativeButton("No", refundClickListener).show();

                break;
            case R.id.cancelTripBtn:
                // A new dialog is built on every tap and stored in the editDialog field, so
                // CancelAsyncTask can dismiss it when its request finishes.
                editDialog = new Dialog(mContext);
                editDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                editDialog.setContentView(R.layout.trip_cancel);

                final Spinner cancelTypeSpinner = (Spinner) editDialog.findViewById(R.id.despTypeSpinner);

                final android.widget.ArrayAdapter<String> adapter = new android.widget.ArrayAdapter<String>(mContext,
                        android.R.layout.simple_spinner_dropdown_item) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View row;
                        row = super.getView(position, convertView, parent);

                        if (position == getCount()) {
                            ((TextView) row.findViewById(android.R.id.text1)).setText("");
                            ((TextView) row.findViewById(android.R.id.text1)).setHint(getItem(getCount()));
                        }

                        return row;
                    }

                    @Override
                    public int getCount() {
                        return super.getCount();
                    }

                };
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                // Choices in spinner order: index 0 is REFUND, 1 is HALF-REFUND and 2 is
                // NO-REFUND.
                adapter.add("REFUND");
                adapter.add("HALF-REFUND");
                adapter.add("NO-REFUND");

                cancelTypeSpinner.setAdapter(adapter);
                cancelTypeSpinner.setSelection(adapter.getCount());
                // The last call wins, so the spinner opens with REFUND selected.
                cancelTypeSpinner.setSelection(0);

                final FloatLabeledEditText cancelRemarksField = (FloatLabeledEditText) editDialog.findViewById(R.id.cancelRemark);

                TextView editSubmit = (TextView) editDialog.findViewById(R.id.submit);

                editSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Written to the static fields that CancelAsyncTask reads in
                        // doInBackground, so they are set before the task starts.
                        cancelType = cancelTypeSpinner.getSelectedItem().toString();
                        cancelRemarks = String.valueOf(cancelRemarksField.getText());

                        // An empty type shows a toast and keeps the dialog open. The remarks are
                        // not checked, so empty remarks are sent as they are.
                        if (cancelType.equals("")){
                            Toast toast = Toast.makeText(mContext,
                                    "Incomplete form. Please fill required fields.", Toast.LENGTH_LONG);
                            toast.show();
                        } else {
                            // The form dialog stays open while the task runs; the task's
                            // onPostExecute dismisses it on both success and failure.
                            CancelAsyncTask cancelAsyncTask = new CancelAsyncTask(tripRec);
                            cancelAsyncTask.execute();
                        }
                    }
                });

                TextView editCancel = (TextView) editDialog.findViewById(R.id.cancel);

                editCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closes the form without sending anything.
                        editDialog.dismiss();
                    }
                });

                editDialog.show();

                break;
            case R.id.changeTripBtn:
                // Opens AssignJobListActivity with the trip id in the "ID" extra.
                Intent intAssignList = new Intent(mContext, AssignJobListActivity.class);
                intAssignList.putExtra("ID", tripRec.getId());
                mContext.startActivity(intAssignList);
                break;
        }

    }

    /**
     * Static, so the values are shared by all adapter instances. They hold the last submitted
     * cancel form until the next submit overwrites them.
     */
    private static String cancelType;
    private static String cancelRemarks;
    private Dialog editDialog;

    /**
     * Text made only of whitespace also counts as empty, because it is trimmed before the length
     * check.
     */
    private boolean isEmpty(EditText etText) {
        return etText.getText().toString().trim().length() == 0;
    }

    /**
     * Returns the list this adapter reads from, not a copy.
     */
    public List<Trip> getItemList() {
        return mList;
    }

    /**
     * Replaces the trip list and its placeholders with one placeholder per trip.
     */
    public void setItemList(List<Trip> mList) {
        // clear() removes the old placeholders first, so the count ends equal to the new list's
        // size. For example, three trips give "Row number 0", "Row number 1" and "Row number 2".
        clear();
        this.mList = mList;
        for (int i = 0; i < this.mList.size(); i++)
            add("Row number " + i);
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * One holder per inflated row, kept in the row's tag so recycled rows skip the findViewById
     * lookups.
     */
    private static class ViewHolder {
        public TextView track;

        public TextView callIcon;
        public TextView detailIcon;
        public TextView navigateIcon;
        public TextView trackIcon;

        public ImageView image;
        public TextView nama;
        public TextView hero;
        public TextView tripStatus;
        public TextView tripDistance;
        public CheckBox tripsInpostCust;
        public CheckBox tripsReturn;
        public TextView tripsCharge;
        public TextView tripsNote;
        public TextView tripsScheduleDate;
        public TextView tripsRequestPickup;
        public TextView tripsPickupTime;
        public TextView tripsDeliverTime;
        public TextView tripsVolWeight;

        public CheckBox tripsIsCod;
        public TextView tripsCodAmount;

        public TextView dropOff;
        public TextView pickUp;

        public TextView openTripBtn;
        public TextView changeTripBtn;
        public TextView refundTripBtn;
        public TextView cancelTripBtn;
    }

    private static class HeaderViewHolder {
        public TextView day;
        public TextView date;
    }

    /**
     * Sends a PUT to the change-hero endpoint with an empty newDespID for one trip. The trip id is
     * captured at construction, so later changes to the list do not affect the request.
     */
    private class OpenJobAsyncTask extends AsyncTask<Void, Void, Void> {
        private String id;

        public OpenJobAsyncTask(Trip trip) {
            this.id = trip.getId();
        }

        @Override
        protected void onPreExecute() {
            // A fresh, non-cancelable spinner dialog is created for each run and replaces any
            // earlier one in the shared field.
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setMessage("In progress....");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setCancelable(false);

            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                SharedPreferences _preferences = mContext.getSharedPreferences(PREFS_DETAILS,
                        Context.MODE_PRIVATE);

                // Endpoint is the base url resource followed by the change-hero path resource.
                String link = mContext.getResources().getString(R.string.url)
                        + mContext.getResources().getString(R.string.apiChangeTripHero);

                Map<String, String> map = new HashMap<String, String>();
                map.put("tripID", this.id);
                // The trip is sent with an empty newDespID value.
                map.put("newDespID", "");

                String urlParameters = WebServiceUtil.createQueryStringForParameters(map);

                // Either credential is null if it was never stored, and it is passed to requestUrl
                // as it is.
                String userID = _preferences.getString("_id", null);
                String userDespatchSessionID = _preferences.getString(
                        "despSessionID", null);
                serviceRespond = WebServiceUtil.requestUrl(link, urlParameters,
                        "PUT", userID, userDespatchSessionID);
                // The reply must be JSON with a "message" key. A parse failure or a missing key
                // throws and falls into the generic catch, which sets the unknown-error text.
                JSONObject respond = new JSONObject(serviceRespond);

                // On success the server's message is stored in errorMessage, so onPostExecute
                // shows it in the same dialog used for failures.
                errorMessage = respond.getString("message");
            } catch (HttpStatusCodeException hex) {
                // Status codes not listed here get the generic unknown-error text.
                if (hex.getStatusCode() == HttpStatus.NOT_FOUND) {
                    errorMessage = "Invalid Code";
                } else if (hex.getStatusCode() == HttpStatus.FORBIDDEN) {
                    errorMessage = "Please stay Online and Active to start collecting.";
                } else if (hex.getStatusCode() == HttpStatus.SERVICE_UNAVAILABLE) {
                    errorMessage = "Service Temporarily Unavailable.";
                } else {
                    errorMessage = "Unknown Error.Try again.";
                }
                hex.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
                // A SecurityException from the request is reported to the user as an invalid
                // password.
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
            mProgressDialog.dismiss();

            // Any text left in errorMessage is shown. It is cleared only when "Dismiss" is
            // pressed, which makes that button the reset for the next run.
            if (errorMessage != null) {
                new AlertDialog.Builder(mContext)
                        .setMessage(errorMessage)
                        .setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                errorMessage = null;
                            }
                        })
                        .show();
            }
        }
    }

    /**
     * Sends the cancel form for one trip, reading the cancel type and remarks from the static
     * fields at run time, not from the tap.
     */
    private class CancelAsyncTask extends AsyncTask<Void, Void, Void> {
        private String id;

        public CancelAsyncTask(Trip trip) {
            this.id = trip.getId();
        }

        @Override
        protected void onPreExecute() {
            // A null response after the request means this run failed, so it is reset first.
            serviceRespond = null;
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setMessage("Loading....");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setCancelable(false);

            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                SharedPreferences _preferences = mContext.getSharedPreferences(PREFS_DETAILS,
                        Context.MODE_PRIVATE);

                // The cancel path resource contains ":trip_id", which is replaced with this trip's
                // id before the path is appended to the base url.
                String link = mContext.getResources().getString(R.string.url)
                        + mContext.getResources().getString(R.string.apiTripCancel)
                        .replace(":trip_id", this.id);

                Map<String, String> map = new HashMap<String, String>();
                // Reads the values stored by the submit click; they are set before execute is
                // called.
                map.put("cancelType", cancelType);
                map.put("tripsHistoryRemarks", cancelRemarks);

                String urlParameters = WebServiceUtil.createQueryStringForParameters(map);

                String userID = _preferences.getString("_id", null);
                String userDespatchSessionID = _preferences.getString(
                        "despSessionID", null);
                serviceRespond = WebServiceUtil.requestUrl(link, urlParameters,
                        "PUT", userID, userDespatchSessionID);
                JSONObject respond = new JSONObject(serviceRespond);

                // Kept for the success dialog in onPostExecute.
                message = respond.getString("message");

                Log.i("Cancel Trip", respond.getString("message"));
                Log.i("URL Cancel Trip", link);
            } catch (HttpStatusCodeException hex) {
                // Same status mapping as the open task, with an added case for UNAUTHORIZED.
                if (hex.getStatusCode() == HttpStatus.NOT_FOUND) {
                    errorMessage = "Invalid Code";
                } else if (hex.getStatusCode() == HttpStatus.FORBIDDEN) {
                    errorMessage = "Please stay Online and Active to start collecting.";
                } else if (hex.getStatusCode() == HttpStatus.SERVICE_UNAVAILABLE) {
                    errorMessage = "Service Temporarily Unavailable.";
                } else if (hex.getStatusCode() == HttpStatus.UNAUTHORIZED) {
                    errorMessage = "Unauthorized access";
                } else {
                    errorMessage = "Unknown Error.Try again.";
                }
                hex.printStackTrace();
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
            // The form dialog is dismissed first, whatever the outcome, and then the progress
            // dialog.
            editDialog.dismiss();
            mProgressDialog.dismiss();

            // Success is judged by serviceRespond being non-null; onPreExecute resets it, so an
            // earlier request's reply does not count.
            if (serviceRespond == null) {
                Toast t = Toast.makeText(mContext, errorMessage,
                        Toast.LENGTH_SHORT);
                t.show();
            } else {
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(
                        mContext);
                alertBuilder.setTitle("Successful!");
                alertBuilder.setMessage(
                        message)
                        .setCancelable(false)
                        .setPositiveButton("Dismiss",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int id) {
                                        dialog.dismiss();
                                    }
                                });

                AlertDialog alert = alertBuilder.create();
                alert.show();
            }

        }
    }

    /**
     * Asks the server to refund credit for one trip with a POST. The tracking number is captured
     * at construction for the success text.
     */
    private class RefundAsyncTask extends AsyncTask<Void, Void, Void> {
        private String id;
        private String trackingNo;

        public RefundAsyncTask(Trip trip) {
            this.id = trip.getId();
            this.trackingNo = trip.getTripsTrackingNo();
        }

        @Override
        protected void onPreExecute() {
            // A null response after the request means this run failed, so it is reset first.
            serviceRespond = null;
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setMessage("Loading....");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setCancelable(false);

            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                SharedPreferences _preferences = mContext.getSharedPreferences(PREFS_DETAILS,
                        Context.MODE_PRIVATE);

                String link = mContext.getResources().getString(R.string.url)
                        + mContext.getResources().getString(R.string.apiRefundCredit);

                Map<String, String> map = new HashMap<String, String>();
                // The id is sent under the key "tripsID".
                map.put("tripsID", this.id);

                String urlParameters = WebServiceUtil.createQueryStringForParameters(map);

                String userID = _preferences.getString("_id", null);
                String userDespatchSessionID = _preferences.getString(
                        "despSessionID", null);
                // Unlike the other two tasks, this request uses POST.
                serviceRespond = WebServiceUtil.requestUrl(link, urlParameters,
                        "POST", userID, userDespatchSessionID);
                JSONObject respond = new JSONObject(serviceRespond);

                // The server message is stored but not shown; the success dialog uses the tracking
                // number instead.
                message = respond.getString("message");

                Log.i("Refund Credit", respond.getString("message"));
                Log.i("URL Refund Credit", link);
            } catch (HttpStatusCodeException hex) {
                if (hex.getStatusCode() == HttpStatus.NOT_FOUND) {
                    errorMessage = "Invalid Code";
                } else if (hex.getStatusCode() == HttpStatus.FORBIDDEN) {
                    errorMessage = "Please stay Online and Active to start collecting.";
                } else if (hex.getStatusCode() == HttpStatus.SERVICE_UNAVAILABLE) {
                    errorMessage = "Service Temporarily Unavailable.";
                } else if (hex.getStatusCode() == HttpStatus.UNAUTHORIZED) {
                    errorMessage = "Unauthorized access";
                } else {
                    errorMessage = "Unknown Error.Try again.";
                }
                hex.printStackTrace();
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
            // Only the progress dialog needs closing, because the confirmation dialog closed
            // itself when its button was pressed.
            mProgressDialog.dismiss();

            // Uses the same test as the cancel task. On success the dialog shows the tracking
            // number captured in the constructor, not the server message.
            if (serviceRespond == null) {
                Toast t = Toast.makeText(mContext, errorMessage,
                        Toast.LENGTH_SHORT);
                t.show();
            } else {
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(
                        mContext);
                alertBuilder.setTitle("Successful!");
                alertBuilder.setMessage(
                        "Refund successful for " + this.trackingNo + ".")
                        .setCancelable(false)
                        .setPositiveButton("Dismiss",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int id) {
                                        dialog.dismiss();
                                    }
                                });

                AlertDialog alert = alertBuilder.create();
                alert.show();
            }

        }
    }
}
