/*
 * Shows a list of pending delivery trips and lets a dispatcher claim one. The base ArrayAdapter
 * holds one placeholder string per row, and each row's data comes from the Trip at the same index
 * in mList. getView fills a cached ViewHolder with the trip's date, route, charge and type colour,
 * and tags each clickable view with its position. onClick reads that tag to open the trip's detail
 * screen, or to ask for confirmation when the action button is pressed. The SetTripHero task sends
 * the claim to the server, shows the server's reply, and on success asks the owning fragment to
 * reload.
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
import android.os.AsyncTask;
import android.text.InputType;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanorio.hero.R;
import com.quanorio.hero.ViewPendingJobActivity;
import com.quanorio.hero.exception.HttpStatus;
import com.quanorio.hero.exception.HttpStatusCodeException;
import com.quanorio.hero.fragment.PendingJobListFragment;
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
 * Serves both row views and sticky section headers, and acts as the single click listener for
 * every clickable view in a row.
 */
public class PendingJobsAdapter extends ArrayAdapter<String> implements StickyListHeadersAdapter,
        View.OnClickListener {

    /**
     * Static, so it is shared by every adapter instance. Only the three-argument constructor sets
     * it, so an adapter built with the two-argument constructor keeps whatever fragment an earlier
     * instance stored. updateFragment reloads the list through this fragment after a successful
     * claim.
     */
    public static PendingJobListFragment pendingJobListFragment;

    private String errorMessage;
    private String tripChange;
    private String dateToDisplay;
    private Date headerDate;

    private Dialog enterCode = null;

    private SharedPreferences settings;
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Row data indexed by list position. Its size should match the placeholder count so that
     * positions handed to getView and onClick index valid trips.
     */
    private List<Trip> mList;
    public ProgressDialog mProgressDialog;


    /**
     * Name of the private preferences file. SetTripHero reads the dispatcher id "_id" and the
     * session id "despSessionID" from it.
     */
    public final static String PREFS_DETAILS = "MatDespatch.Hero.Details";

    public static String statusCode;

    /**
     * Static and overwritten on every bind, so it holds the id of the row bound most recently, not
     * the id of a selected trip.
     */
    public static String tripsID;
    private View mConvertView;




    /**
     * Shared across getView calls, so after each call it points at the holder of the row just
     * bound.
     */
    private ViewHolder holder;

    /**
     * Adds no placeholder strings, so the list shows no rows until setItemList fills the base
     * adapter.
     */
    public PendingJobsAdapter(List<Trip> mList, Context c) {

        mContext = c;

        settings = mContext.getSharedPreferences(PREFS_DETAILS, Context.MODE_PRIVATE);

        this.mList = mList;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    /**
     * Same setup as the two-argument constructor, and also stores the fragment statically so a
     * successful claim can refresh it.
     */
    public PendingJobsAdapter(List<Trip> mList, Context c,
                              PendingJobListFragment pendingJobListFragment) {

        mContext = c;

        settings = mContext.getSharedPreferences(PREFS_DETAILS, Context.MODE_PRIVATE);

        this.mList = mList;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        PendingJobsAdapter.pendingJobListFragment = pendingJobListFragment;
    }


    /**
     * The id is the hash of the placeholder string. For example "Row number 3" always hashes the
     * same, so ids stay fixed per position, which matches hasStableIds.
     */
    @Override
    public long getItemId(int position) {
        return getItem(position).hashCode();
    }

    /**
     * Inflates or reuses a row, then binds the trip at this position. The position guard lets a
     * placeholder without a matching trip return an unbound view.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        mConvertView = convertView;
        // Views are looked up and listeners attached only when a row is first inflated. Recycled
        // rows get their holder back from the tag.
        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.list_item_pending_jobs, parent, false);

            holder = new ViewHolder();

            holder.image = (ImageView) convertView.findViewById(R.id.despPic);
            holder.track = (TextView) convertView.findViewById(R.id.tracking);
            holder.tripStatus = (TextView) convertView.findViewById(R.id.tripStatus);

            holder.tripDistance = (TextView) convertView.findViewById(R.id.tripDistance);
            holder.tripsCharge = (TextView) convertView.findViewById(R.id.tripCharge);
            holder.tripsNote = (TextView) convertView.findViewById(R.id.tripNote);
            holder.tripsScheduleDate = (TextView) convertView.findViewById(R.id.tripsScheduleDate);
            holder.tripsRequestPickup = (TextView) convertView.findViewById(R.id.tripsRequestPickup);
            holder.description = (TextView) convertView.findViewById(R.id.description);
            holder.tripsPickupTime = (TextView) convertView.findViewById(R.id.tripsPickupTime);
            holder.tripsDeliverTime = (TextView) convertView.findViewById(R.id.tripsDeliverTime);
            holder.tripsVolWeight = (TextView) convertView.findViewById(R.id.tripsVolWeight);
            holder.tripsFromText = (TextView) convertView.findViewById(R.id.tripsFromText);
            holder.tripsToText = (TextView) convertView.findViewById(R.id.tripsToText);
            holder.detailIcon = (TextView) convertView.findViewById(R.id.detailIcon);

            holder.dropOff = (TextView) convertView.findViewById(R.id.to);
            holder.dropOff.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            holder.pickUp = (TextView) convertView.findViewById(R.id.from);
            holder.pickUp.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            holder.actionBtn = (TextView) convertView.findViewById(R.id.actionBtn);

            // The adapter itself handles all these clicks and tells them apart by view id in
            // onClick. The image, pickUp and dropOff views get no listener.
            holder.tripStatus.setOnClickListener(this);
            holder.tripDistance.setOnClickListener(this);
            holder.track.setOnClickListener(this);
            holder.tripsRequestPickup.setOnClickListener(this);
            holder.description.setOnClickListener(this);
            holder.detailIcon.setOnClickListener(this);
            holder.actionBtn.setOnClickListener(this);

            // The holder is stored on the view so the lookups above run once per inflated row, not
            // once per bind.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Binding is skipped when mList is shorter than the placeholder count, so the row keeps
        // whatever a recycled view last showed.
        if(mList.size() > position){

            Trip tripRec = mList.get(position);

            // The status must be a numeric string. A non-numeric value throws
            // NumberFormatException here and stops the bind.
            int status = Integer.parseInt(tripRec.getTripsStatus());
            String tripDate = tripRec.getTripsScheduleDate();

            // A requested pickup date, when present, takes precedence over the scheduled date.
            if(tripRec.getTripsRequestPickupDate() != null){
                tripDate = tripRec.getTripsRequestPickupDate();
            }

            // The input pattern treats Z as literal text, so the parser reads the timestamp in the
            // device's default zone before the shift below.
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            SimpleDateFormat output = new SimpleDateFormat("dd/MM/yyyy | hh:mm a");
            Date d = null;
            try {
                d = inputFormat.parse(tripDate);
                // shift the parsed UTC time into the device's time zone
                Calendar cal = Calendar.getInstance();
                TimeZone tz = TimeZone.getDefault();
                cal.setTimeInMillis(d.getTime());
                // Adds the zone offset at that instant. With an offset of +8 hours, a stored time
                // of 02:00 is parsed as 02:00 and becomes 10:00, shown as "10:00 AM" in the output
                // pattern.
                cal.add(Calendar.MILLISECOND, tz.getOffset(cal.getTimeInMillis()));
                d = cal.getTime();
            } catch (ParseException | NullPointerException e) {
                e.printStackTrace();
            }
            // A missing or unreadable date leaves d null, and the row shows no date. These two
            // fields keep only the date of the row bound most recently; getHeaderView works out
            // its own trip's date instead.
            headerDate = d;
            dateToDisplay = d == null ? "" : output.format(d);

            holder.tripsScheduleDate.setText("Ready for pick up: " + dateToDisplay);

            // Statuses below 500 get the pickup icon and the rest get the drop-off icon. Both
            // branches write the route text the same way.
            if (status < 500) {

                Drawable image = convertView.getResources().getDrawable(R.drawable.ic_pick_up);
                holder.image.setImageDrawable(image);

                holder.pickUp.setText(tripRec.getTripsPickUpSortCodeCity() + " (" + tripRec.getTripsPickUpRouteOrder() + ")");
                holder.dropOff.setText(tripRec.getTripsDropOffSortCodeCity() + " (" + tripRec.getTripsDropOffRouteOrder() + ")");

            } else if (status >= 500) {

                Drawable image = convertView.getResources().getDrawable(R.drawable.ic_drop_off);
                holder.image.setImageDrawable(image);

                holder.pickUp.setText(tripRec.getTripsPickUpSortCodeCity() + " (" + tripRec.getTripsPickUpRouteOrder() + ")");
                holder.dropOff.setText(tripRec.getTripsDropOffSortCodeCity() + " (" + tripRec.getTripsDropOffRouteOrder() + ")");

            }
            holder.track.setText(tripRec.getTripsTrackingNo());
            // The cost must parse as a double, and it is shown to one decimal place. For example
            // "12.34" displays as "RM 12.3".
            double valueCharge = Double.parseDouble(tripRec.getTripsCost());
            holder.tripsCharge.setText("RM " +  String.format("%.1f",valueCharge));

            String fromText = tripRec.getTripsPickUpAddr2() + " "+
                    tripRec.getTripsPickUpAddr3() +" "+
                    tripRec.getTripsPickUpCity() +" "+
                    tripRec.getTripsPickUpPostcode() +" "+tripRec.getTripsPickUpProvince();
            holder.tripsFromText.setText(fromText);

            String toText = tripRec.getTripsDropOffAddr2() + " "+
                    tripRec.getTripsDropOffAddr3() +" "+
                    tripRec.getTripsDropOffCity() +" "+
                    tripRec.getTripsDropOffPostcode() +" "+tripRec.getTripsDropOffProvince();
            holder.tripsToText.setText(toText);

            holder.tripsNote.setText(tripRec.getTripsNote());
            // Parses the status again and maps the number to display text through Trip.
            holder.tripStatus.setText(Trip.getCodeText(Integer.parseInt(tripRec.getTripsStatus())));
            // onClick checks for this exact label to tell the action button apart from the other
            // clickable views.
            holder.actionBtn.setText("ACCEPT");
            holder.tripDistance.setText(tripRec.getTripsInitialDistance() + " km / " +
                    tripRec.getTripsMileage() + " km");
            // A non-empty title replaces the generated pickup-type label. The isEmpty call is what
            // rejects empty titles, since != compares references.
            if(tripRec.getTripsTitle() != null && tripRec.getTripsTitle() != "" && !tripRec.getTripsTitle().isEmpty()){
                holder.tripsRequestPickup.setText(tripRec.getTripsTitle());
            }
            else
            {
                holder.tripsRequestPickup.setText(Trip.getTextTripsRequestPickup(tripRec.getTripsRequestPickup()) + " ("+Trip.getTextItemType(tripRec.getTripsItemType())+") ");
            }

            // With no description the view is collapsed with GONE, so it takes no space in the
            // row.
            if(tripRec.getTripsDescription()!= null && tripRec.getTripsDescription() != "" && !tripRec.getTripsDescription().isEmpty()){
                holder.description.setText(tripRec.getTripsDescription());
                holder.description.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.description.setText("");
                holder.description.setVisibility(View.GONE);
            }

            // The checks run in order and the first match wins. A return trip takes the return
            // colour whatever its pickup type, and any unlisted type falls back to black.
            if(tripRec.getTripsReturn().equals("1")){
                holder.tripsRequestPickup.setTextColor(Color.parseColor("#8e44ad"));
                holder.description.setTextColor(Color.parseColor("#8e44ad"));
            }else if(tripRec.getTripsRequestPickup().equals("SD")){
                holder.tripsRequestPickup.setTextColor(Color.parseColor("#16a085"));
                holder.description.setTextColor(Color.parseColor("#16a085"));
            }else if(tripRec.getTripsRequestPickup().equals("NDD")){
                holder.tripsRequestPickup.setTextColor(Color.parseColor("#2980b9"));
                holder.description.setTextColor(Color.parseColor("#2980b9"));
            }else if(tripRec.getTripsRequestPickup().equals("EX")){
                holder.tripsRequestPickup.setTextColor(Color.parseColor("#d35400"));
                holder.description.setTextColor(Color.parseColor("#d35400"));
            }else if(tripRec.getTripsRequestPickup().equals("ODD")){
                holder.tripsRequestPickup.setTextColor(Color.parseColor("#f39c12"));
                holder.description.setTextColor(Color.parseColor("#f39c12"));
            }else if(tripRec.getTripsRequestPickup().equals("HIRE")){
                holder.tripsRequestPickup.setTextColor(Color.parseColor("#8e44ad"));
                holder.description.setTextColor(Color.parseColor("#8e44ad"));
            }else if(tripRec.getTripsRequestPickup().equals("TASK")){
                holder.tripsRequestPickup.setTextColor(Color.parseColor("#c0392b"));
                holder.description.setTextColor(Color.parseColor("#c0392b"));
            }else if(tripRec.getTripsRequestPickup().equals("REGISTERED-MAIL")){
                holder.tripsRequestPickup.setTextColor(Color.parseColor("#2c3e50"));
                holder.description.setTextColor(Color.parseColor("#2c3e50"));
            }else if(tripRec.getTripsRequestPickup().equals("MAIL")){
                holder.tripsRequestPickup.setTextColor(Color.parseColor("#7f8c8d"));
                holder.description.setTextColor(Color.parseColor("#7f8c8d"));
            }else{
                holder.tripsRequestPickup.setTextColor(Color.parseColor("#000000"));
                holder.description.setTextColor(Color.parseColor("#000000"));
            }

            // These three fields are cleared when the value is null, so a recycled view does not
            // keep the previous row's text.
            if(tripRec.getTripsPickupTime() != null){
                holder.tripsPickupTime.setText(mContext.getResources().getString(R.string.pickup_before) + " " +  Trip.getTextTripsPickupTime(tripRec.getTripsPickupTime()));
            } else {
                holder.tripsPickupTime.setText("");
            }
            if(tripRec.getTripsDeliverTime() != null){
                holder.tripsDeliverTime.setText(mContext.getResources().getString(R.string.deliver_before)+ " " +  Trip.getTextTripsDeliverTime(tripRec.getTripsDeliverTime()));
            } else {
                holder.tripsDeliverTime.setText("");
            }
            if(tripRec.getTripsVolWeight() != null){
                // Shown to one decimal place. For example "2.25" parses to 2.25 and displays as
                // "2.3 kg" or "2.2 kg" depending on the rounding of that double.
                double valueVol = Double.parseDouble(tripRec.getTripsVolWeight());
                holder.tripsVolWeight.setText( String.format("%.1f", valueVol) + " kg");
            } else {
                holder.tripsVolWeight.setText("");
            }

            tripsID = tripRec.getId();

            // Each clickable view carries its row position, so onClick can find the trip. The tags
            // are reset on every bind, so a recycled view always points at its current row.
            holder.tripDistance.setTag(Integer.valueOf(position));
            holder.tripStatus.setTag(Integer.valueOf(position));
            holder.image.setTag(Integer.valueOf(position));
            holder.track.setTag(Integer.valueOf(position));
            holder.detailIcon.setTag(Integer.valueOf(position));
            holder.tripsRequestPickup.setTag(Integer.valueOf(position));
            holder.description.setTag(Integer.valueOf(position));
            holder.actionBtn.setTag(Integer.valueOf(position));
        }
        return convertView;
    }

    /**
     * Builds the sticky header for a position. The trip date is converted with
     * Trip.convertDateStringToLocalDate rather than the shift used in getView.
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
        // The header shows the date of the trip at its own position, worked out as getView does.
        Trip tripRec = mList.get(position);
        String tripDate = tripRec.getTripsScheduleDate();
        if(tripRec.getTripsRequestPickupDate() != null){
            tripDate = tripRec.getTripsRequestPickupDate();
        }
        // A null date string skips conversion, which leaves both header texts empty.
        Date headerDate = tripDate == null ? null : Trip.convertDateStringToLocalDate(tripDate);
        String dateToDisplay = headerDate == null ? "" : new SimpleDateFormat("dd/MM/yyyy | hh:mm a").format(headerDate);
        // Dates within a week show as relative day text with the time, at day resolution. Older
        // dates fall back to an absolute date.
        holder.day.setText(headerDate == null ? "" : DateUtils.getRelativeDateTimeString(mContext, headerDate.getTime(),DateUtils.DAY_IN_MILLIS, DateUtils.WEEK_IN_MILLIS,DateUtils.FORMAT_ABBREV_RELATIVE));
        holder.date.setText(dateToDisplay);
        return convertView;
    }

    /**
     * Groups rows five at a time by index, not by date. Positions 0 to 4 share header id 0 and
     * positions 5 to 9 share id 1.
     */
    @Override
    public long getHeaderId(int position) {
        return position/5;
    }

    /**
     * Handles every row click. It opens the detail screen for most views, and for the action
     * button it asks for confirmation before claiming the trip.
     */
    @Override
    public void onClick(View view) {

        // Relies on the position tag set in getView. A view clicked before it was bound has no tag
        // and would fail this unboxing.
        final int position = (Integer) view.getTag();
        // The cast holds because only TextViews are registered with this listener in getView.
        final TextView clickedView = (TextView) view;
        final Trip tripRec = mList.get(position);
        // Each listed id opens ViewPendingJobActivity with the trip id as the "ID" extra. The
        // action button and description have no case, so for them only the label check below can
        // act.
        switch (view.getId()) {
            case R.id.tracking:
                Intent intentTracking = new Intent(mContext, ViewPendingJobActivity.class);
                intentTracking.putExtra("ID",tripRec.getId());
                mContext.startActivity(intentTracking);
                break;

            case R.id.tripDistance:
                Intent intentDistance = new Intent(mContext, ViewPendingJobActivity.class);
                intentDistance.putExtra("ID",tripRec.getId());
                mContext.startActivity(intentDistance);
                break;

            case R.id.name:
                Intent intent = new Intent(mContext, ViewPendingJobActivity.class);
                intent.putExtra("ID",tripRec.getId());
                mContext.startActivity(intent);
                break;

            case R.id.tripStatus:
                Intent intentStatus = new Intent(mContext,  ViewPendingJobActivity.class);
                intentStatus.putExtra("ID",tripRec.getId());
                mContext.startActivity(intentStatus);
                break;

            case R.id.detailIcon:
                Intent intentDetail = new Intent(mContext,  ViewPendingJobActivity.class);
                intentDetail.putExtra("ID",tripRec.getId());
                mContext.startActivity(intentDetail);
                break;
            case R.id.despPic:
                Intent intentDespic = new Intent(mContext,  ViewPendingJobActivity.class);
                intentDespic.putExtra("ID",tripRec.getId());
                mContext.startActivity(intentDespic);
                break;
            case R.id.tripsRequestPickup:
                Intent intentRequestPickup = new Intent(mContext,  ViewPendingJobActivity.class);
                intentRequestPickup.putExtra("ID",tripRec.getId());
                mContext.startActivity(intentRequestPickup);
                break;
        }
        // Matches the label set in getView, in either case, so only the action button reaches the
        // confirmation dialog.
        if(clickedView.getText().equals("Accept") || clickedView.getText().equals("ACCEPT")){
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setMessage("Get this task?");

            // The slots are crossed: "No" sits on the positive button and does nothing, while
            // "Yes" on the negative button starts the claim.
            builder.setPositiveButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).setNegativeButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Stores the id in the adapter field that SetTripHero reads when its
                    // background step runs, not when the task is created.
                    tripChange = tripRec.getId();
                    new SetTripHero().execute();
                }
            });
            // The dialog cannot be dismissed with Back, so the user must choose Yes or No.
            builder.setCancelable(false);
            builder.create().show();
        }

    }

    private boolean isEmpty(EditText etText) {
        return etText.getText().toString().trim().length() == 0;
    }

    /**
     * Caches the lookups of one inflated row so rebinding a recycled view costs no findViewById
     * calls.
     */
    private static class ViewHolder {
        public ImageView image;
        public TextView track;
        public TextView tripStatus;
        public TextView tripDistance;
        public TextView tripsCharge;
        public TextView tripsNote;
        public TextView tripsScheduleDate;
        public TextView tripsRequestPickup;
        public TextView description;
        public TextView tripsPickupTime;
        public TextView tripsDeliverTime;
        public TextView tripsVolWeight;
        public TextView tripsFromText;
        public TextView tripsToText;
        public TextView detailIcon;
        public TextView pickUp;
        public TextView dropOff;
        public TextView actionBtn;
    }

    /**
     * Caches the two text views of a header view, reused the same way as ViewHolder.
     */
    private static class HeaderViewHolder {
        public TextView day;
        public TextView date;
    }

    /**
     * Claims the trip in tripChange with a PUT request off the main thread, then shows either the
     * server message or a mapped error text.
     */
    private class SetTripHero extends AsyncTask<Void, Void, Void> {

        String errorMessage;
        JSONObject data;
        String serviceRespond;
        String message;
        String idDespatch;

        /**
         * These fields shadow the adapter's errorMessage and mProgressDialog, so each task run
         * keeps its own dialog and result.
         */
        ProgressDialog mProgressDialog;

        @Override
        protected void onPreExecute() {
            // A spinner that cannot be cancelled blocks the screen until onPostExecute dismisses
            // it.
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setMessage("Loading....");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The dispatcher id stored under "_id" is substituted into the endpoint path.
                SharedPreferences prefs = mContext.getSharedPreferences(PREFS_DETAILS,
                        Context.MODE_PRIVATE);
                // With no stored id this is null, and String.replace with a null replacement
                // throws NullPointerException, which the handler below turns into the
                // unknown-error text.
                idDespatch = prefs.getString("_id", null);

                // The base URL plus the endpoint path, with the ":dispatchers_id" placeholder
                // replaced by the stored dispatcher id.
                String url = mContext.getResources().getString(R.string.url)
                        + mContext.getResources().getString(R.string.apiSetTripHero).replace(":dispatchers_id", idDespatch);
                Map<String, String> parameters = new HashMap<String, String>();

                parameters.put("tripID", tripChange);

                String query = WebServiceUtil.createQueryStringForParameters(parameters);

                // Sends the trip id as the request parameters, along with the dispatcher id and
                // the stored session id.
                serviceRespond = WebServiceUtil.requestUrl(url, query, "PUT", idDespatch, prefs.getString("despSessionID", null));

                data = new JSONObject(serviceRespond);

                // The reply must be JSON with a "message" key. Any other body throws
                // JSONException, which falls to the generic handler and becomes the unknown-error
                // text.
                message = data.getString("message");
                Log.i("msg",data.getString("message"));
                Log.i("url",url);

            } catch (HttpStatusCodeException e) {
                // Status codes other than these three get the generic unknown-error text.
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

            // The spinner is dismissed before either result dialog opens, on both the success and
            // the error path.
            mProgressDialog.dismiss();

            // A set errorMessage means the request failed. Otherwise the server's message is shown
            // as the result.
            if (errorMessage != null) {
                new AlertDialog.Builder(mContext)
                        .setMessage(errorMessage)
                        .setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Closing the error dialog leaves the list as it was; only the
                                // success path reloads it.
                                errorMessage = null;
                            }
                        }).show();
            } else {
                new AlertDialog.Builder(mContext)
                        .setMessage(message)
                        .setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                message = null;
                                // Reloads the list only when the success dialog's button is
                                // pressed. Closing that dialog with Back skips the reload.
                                updateFragment();
                            }
                        }).show();
            }

        }

    }

    /**
     * Does nothing when no fragment was ever supplied through the three-argument constructor.
     */
    private void updateFragment(){
        if(pendingJobListFragment != null){
            pendingJobListFragment.updateData();
        }
    }

    /**
     * Returns the adapter's own list reference, not a copy.
     */
    public List<Trip> getItemList() {
        return this.mList;
    }

    /**
     * Replaces the data list and rebuilds one placeholder per trip, so getCount and the
     * placeholder-based ids line up with the new list.
     */
    public void setItemList(List<Trip> itemList) {
        // The placeholders of an earlier list are cleared, so the count always follows mList.
        clear();
        this.mList = itemList;
        for (int i=0;i < mList.size();i++) {
            add("Row number "+i);
        }
    }

    /**
     * Truthful only while each position keeps the same placeholder. getItemId hashes "Row number "
     * plus the index, so an id belongs to a position rather than to a trip.
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

}
