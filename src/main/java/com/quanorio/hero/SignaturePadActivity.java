/*
 * Collects proof of delivery: a SignaturePad view records finger strokes, two fields take the
 * receiver's name and IC number, and Submit checks for a stroke and a name before DeliverTripTask
 * PUTs status 700 with the name and IC to the trip-status endpoint. The task reads the driver id
 * and session from the details preferences and shows a blocking progress dialog. On success it
 * returns to MainActivity; on failure it maps the HTTP status to a message in an alert and leaves
 * the screen as it was.
 */
package com.quanorio.hero;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quanorio.hero.exception.HttpStatus;
import com.quanorio.hero.exception.HttpStatusCodeException;
import com.quanorio.hero.util.WebServiceUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Proof of delivery for the trip of extras "ID" and "trackingNo": the receiver signs on a pad and
 * gives name and IC number; Submit sends status 700 with them, then goes back to MainActivity.
 */
public class SignaturePadActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * The same preferences file name the other screens use for the logged-in driver.
     */
    public static final String PREFS_DETAILS = "MatDespatch.Hero.Details";

    /**
     * Sent as tripsID; read from the "ID" extra once in onCreate.
     */
    private String tripId;
    private SignaturePad pad;
    private EditText receiverName;
    private EditText receiverIc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature_pad);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.signature_title);

        tripId = getIntent().getStringExtra("ID");
        ((TextView) findViewById(R.id.signature_tracking_no)).setText(
                getString(R.string.track_tracking_no, getIntent().getStringExtra("trackingNo")));

        // Built in code and added to the FrameLayout placeholder, so the pad fills that frame.
        pad = new SignaturePad(this);
        ((FrameLayout) findViewById(R.id.signature_pad)).addView(pad);
        receiverName = (EditText) findViewById(R.id.signature_receiver_name);
        receiverIc = (EditText) findViewById(R.id.signature_receiver_ic);
        findViewById(R.id.signature_clear).setOnClickListener(this);
        findViewById(R.id.signature_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.signature_clear) {
            pad.clear();
        } else if (v.getId() == R.id.signature_submit) {
            // Checks run in this order, so with no stroke and no name only the signature message
            // shows; the IC field may be empty.
            if (!pad.hasSignature()) {
                Toast.makeText(this, R.string.signature_missing, Toast.LENGTH_SHORT).show();
            } else if (receiverName.getText().toString().trim().length() == 0) {
                Toast.makeText(this, R.string.signature_name_missing, Toast.LENGTH_SHORT).show();
            } else {
                // Name and IC are trimmed before sending, and the same trimmed name passed the
                // empty check.
                new DeliverTripTask(receiverName.getText().toString().trim(),
                        receiverIc.getText().toString().trim()).execute();
            }
        }
    }

    /** Draws the finger's strokes; it has a signature once a stroke is drawn. */
    public static class SignaturePad extends View {
        private final Path path = new Path();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private boolean signed;

        public SignaturePad(Context context) {
            super(context);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            // Four density-independent pixels: at density 2 this is 8 px.
            paint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // DOWN starts a new sub-path at the touch point without drawing, so separate strokes
            // are not joined by a line.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                path.moveTo(event.getX(), event.getY());
            } else if (event.getAction() == MotionEvent.ACTION_MOVE
                    || event.getAction() == MotionEvent.ACTION_UP) {
                // UP also adds a segment, so even a tap with no movement counts as a signature.
                path.lineTo(event.getX(), event.getY());
                signed = true;
            }
            invalidate();
            // Returning true consumes DOWN, which Android needs in order to keep sending the MOVE
            // and UP events of that gesture.
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawPath(path, paint);
        }

        public boolean hasSignature() {
            return signed;
        }

        /**
         * Resets the path and the flag together so a cleared pad again fails the signature check.
         */
        public void clear() {
            path.reset();
            signed = false;
            invalidate();
        }
    }

    private class DeliverTripTask extends AsyncTask<Void, Void, Void> {
        private final String name;
        private final String icNo;
        private String errorMessage;
        /**
         * Made not cancelable in onPreExecute, so the user cannot act on the screen while the
         * request runs.
         */
        private ProgressDialog progressDialog;

        DeliverTripTask(String name, String icNo) {
            this.name = name;
            this.icNo = icNo;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(SignaturePadActivity.this);
            progressDialog.setMessage("Loading....");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                SharedPreferences prefs = getSharedPreferences(PREFS_DETAILS, MODE_PRIVATE);
                String id = prefs.getString("_id", null);
                // The stored driver id replaces the :dispatchers_id placeholder; if no id is
                // stored, String.replace throws on null and the generic catch reports the unknown
                // error.
                String url = getString(R.string.url) + getString(R.string.apiUpdateTripStatus)
                        .replace(":dispatchers_id", id);
                Map<String, String> form = new HashMap<String, String>();
                form.put("tripsID", tripId);
                // 700 is the status this screen sends for a delivered trip.
                form.put("statusCode", "700");
                form.put("tripsOtherReceiverName", name);
                form.put("tripsOtherReceiverIcNo", icNo);
                String reply = WebServiceUtil.requestUrl(url, WebServiceUtil.createQueryStringForParameters(form),
                        "PUT", id, prefs.getString("despSessionID", null));
                // The parsed object is discarded; parsing only checks that the reply is JSON, and
                // a non-JSON reply falls to the generic catch.
                new JSONObject(reply);
            } catch (HttpStatusCodeException e) {
                // errorMessage left null means success in onPostExecute, so every failure path
                // here must set it.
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
            } catch (Exception e) {
                errorMessage = "Unknown Error.Try again.";
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            progressDialog.dismiss();
            if (errorMessage != null) {
                new AlertDialog.Builder(SignaturePadActivity.this).setMessage(errorMessage)
                        .setPositiveButton("Dismiss", null).show();
            } else {
                Toast.makeText(SignaturePadActivity.this, "Item is successfully delivered", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(SignaturePadActivity.this, MainActivity.class);
                // Clears any activities above an existing MainActivity so back does not return to
                // this trip's screens; finish also removes this one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        }
    }
}
