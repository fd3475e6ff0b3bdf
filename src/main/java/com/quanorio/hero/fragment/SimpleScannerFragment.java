package com.quanorio.hero.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quanorio.hero.R;
import com.quanorio.hero.exception.HttpStatus;
import com.quanorio.hero.exception.HttpStatusCodeException;
import com.quanorio.hero.util.WebServiceUtil;
import com.quanorio.hero.utils.ZXingAutofocusScannerView;
import com.google.zxing.Result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.json.JSONObject;

/**
 * Fragment that takes a tracking number either from a scanned barcode or from a typed popup, then
 * reports it to the server with a PUT. Both paths write the shared ID field and start a
 * ScanAsyncTask with that code.
 */
public class SimpleScannerFragment extends Fragment implements ZXingScannerView.ResultHandler {

    private ZXingAutofocusScannerView mScannerView;

    public static final String PREFS_DETAILS = "MatDespatch.Hero.Details";

    protected String ID;

    private Dialog askDialog = null;
    private final List<ScanAsyncTask> scanTasks = new ArrayList<ScanAsyncTask>();
    private EditText editConsignment = null;

    public SimpleScannerFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment SimpleScannerFragment.
     */
    public static SimpleScannerFragment newInstance() {
        SimpleScannerFragment fragment = new SimpleScannerFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mScannerView = new ZXingAutofocusScannerView(getActivity());   // Programmatically initialize the scanner view
        mScannerView.setAspectTolerance(0.5f);
        mScannerView.setFocusableInTouchMode(true);

        // The manual entry popup opens every time the view is created, before the camera starts in
        // onResume, so it sits over the live scanner.
        askConsignmentNo();
        return mScannerView;  // Set the scanner view as the content view
    }

    public void askConsignmentNo()
    {
        askDialog = new Dialog(getContext());
        askDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        askDialog.setContentView(R.layout.trip_scan_popup);

        editConsignment = (EditText) askDialog.findViewById(R.id.edit_consignment_no);

        TextView submit = (TextView) askDialog.findViewById(R.id.submit);

        submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                // A blank entry is not rejected here, so an empty ID is substituted into the URL
                // unchanged.
                ID =  editConsignment.getText().toString().trim();
                new ScanAsyncTask().execute(ID);
                askDialog.dismiss();

            }
        });

        TextView cancel = (TextView) askDialog.findViewById(R.id.cancel);

        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                askDialog.dismiss();
            }
        });

        askDialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        mScannerView.setResultHandler(this); // Register ourselves as a handler for scan results.
        mScannerView.setFlash(false);
        mScannerView.setAutoFocus(true);
        mScannerView.startCamera();          // Start camera on resume

        Toast.makeText(getActivity(), "Resume now", Toast.LENGTH_LONG).show();

    }

    @Override
    public void handleResult(Result rawResult) {
        Toast.makeText(getActivity(), "Contents = " + rawResult.getText() +
                ", Format = " + rawResult.getBarcodeFormat().toString(), Toast.LENGTH_SHORT).show();

        // The trimmed barcode text replaces any earlier ID. Each task is handed its own code, so a
        // task that is still queued or running keeps the code it was started with.
        ID = rawResult.getText().trim();

        new ScanAsyncTask().execute(ID);


        // Resume scanning after a short delay
        Handler handler = new Handler();
        // The scanner view stops delivering results after each decode. This delayed call
        // re-registers the handler after 3000 ms, which throttles repeat scans of the same code to
        // about one every three seconds.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mScannerView.resumeCameraPreview(SimpleScannerFragment.this);
            }
        }, 3000);

    }

    @Override
    public void onPause()
    {
        super.onPause();
        mScannerView.stopCamera();           // Stop camera on pause
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // A scan still running when the screen goes is cancelled, so it shows no toast for a
        // screen that has no activity any more; its progress dialog is closed here.
        for (ScanAsyncTask task : scanTasks) {
            task.cancel(true);
            task.mProgressDialog.dismiss();
        }
        scanTasks.clear();
    }

    /**
     * Sends the code it is executed with to the job scan endpoint and shows the server's
     * "message" field, or a local error text, in a toast.
     */
    private class ScanAsyncTask extends AsyncTask<String,Void,Void>
    {
        private JSONObject data;
        private String serviceRespond;
        private ProgressDialog mProgressDialog;


        private String message;

        @Override
        protected void onPreExecute()
        {

            mProgressDialog = new ProgressDialog(getActivity());

            mProgressDialog.setMessage("Loading....");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setCancelable(false);

            mProgressDialog.show();
            scanTasks.add(this);
        }

        @Override
        protected Void doInBackground(String... codes)
        {

            SharedPreferences settings = getActivity().getSharedPreferences(PREFS_DETAILS, Context.MODE_PRIVATE);
            try
            {
                // The tracking number is put into the path by replacing the ":tracking_no"
                // placeholder, without any encoding. If the placeholder is absent, the base path
                // is used unchanged.
                String url = getResources().getString(R.string.url)+ getResources().getString(R.string.apiJobScan).replace(":tracking_no", codes[0]);

                // The map stays empty, so the form body is whatever createQueryStringForParameters
                // returns for no pairs.
                HashMap<String, String> pairs = new HashMap<String,String>();

                String urlParameters = WebServiceUtil.createQueryStringForParameters(pairs);

                // The request goes out through WebServiceUtil, carrying the stored "_id" and
                // "despSessionID"; its response is the one parsed. Both values are null if they
                // were never saved.
                serviceRespond = WebServiceUtil.requestUrl(url, urlParameters, "PUT",settings.getString("_id", null), settings.getString("despSessionID", null) );

                data = new JSONObject(serviceRespond);

                // getString throws when the key is missing, and the catch-all below then turns
                // that into the "Unknown error" text.
                message = data.getString("message");

            } catch (HttpStatusCodeException e)
            {
                // 404, 403 and 503 have their own message; any other status gets the unknown
                // error text.
                if(e.getStatusCode() == HttpStatus.NOT_FOUND) {
                    message = "Invalid Code. Error: " + e.getMessage();
                }
                else if(e.getStatusCode() == HttpStatus.FORBIDDEN)
                {
                    message = "Please stay Online and Active to start collecting. Error: " + e.getMessage();
                }
                else if(e.getStatusCode() == HttpStatus.SERVICE_UNAVAILABLE)
                {
                    message = "Service Temporarily Unavailable. Error: " + e.getMessage();
                }
                else
                {
                    message = "Unknown error.Try again. Error: "+ e.getMessage();
                }
                e.printStackTrace();
            } catch (SecurityException e)
            {
                e.printStackTrace();
                message = "Security error. Try again. Error: " + e.getMessage();
            } catch (NullPointerException e) {

                e.printStackTrace();

                message = "Null error.Try again. Error: "+ e.getMessage();
            } catch (Exception e) {
                message = "Unknown error.Try again. Error: "+ e.getMessage();
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // This runs on the UI thread. A task whose screen went away was cancelled in
            // onDestroyView and does not get here.
            scanTasks.remove(this);
            mProgressDialog.dismiss();
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();

        }
    }
}
