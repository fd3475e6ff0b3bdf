/*
 * Lets the user phone customer support or send typed feedback to the server. Both buttons go
 * through the one onClick, which tells them apart by label text. A submit with non-blank text
 * starts RequestItemsServiceTask, whose background step calls postData to POST the stored name,
 * email and contact number along with the feedback text. The errorMessage field is the only link
 * between the two threads: postData sets it on failure, and onPostExecute reads it to choose the
 * error dialog or the thank-you dialog.
 */
package com.quanorio.hero.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.quanorio.hero.R;
import com.quanorio.hero.exception.HttpStatus;
import com.quanorio.hero.exception.HttpStatusCodeException;
import com.quanorio.hero.util.WebServiceUtil;

import java.util.HashMap;
import java.util.Map;

public class SupportFragment extends Fragment implements View.OnClickListener{

    public ProgressDialog mProgressDialog;

    private SharedPreferences settings;

    public static final String PREFS_DETAILS = "MatDespatch.Hero.Details";

    private EditText feedback;

    private String errorMessage;

    public static SupportFragment newInstance() {
        SupportFragment fragment = new SupportFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_support, container, false);

        TextView callButton = (TextView) view.findViewById(R.id.call_customer_support);
        TextView submitButton = (TextView) view.findViewById(R.id.submit_feedback);

        feedback = (EditText) view.findViewById(R.id.feedback);

        callButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        // The preferences are fetched here rather than in onCreate, so onClick depends on
        // onCreateView having run first to read the support number.
        settings = getActivity().getSharedPreferences(PREFS_DETAILS, Activity.MODE_PRIVATE);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onClick(View view)
    {
        if(view instanceof TextView)

        {
            TextView clickedButton = (TextView) view;

            // A button is recognised by its shown text equalling a string resource, not by its
            // view id, so a label changed in the layout but not in the resources makes the click
            // do nothing.
            if(clickedButton.getText().equals(getResources().getString(R.string.call_customer_support)))
            {
                // A support number saved under "compSupportMobile" wins over the built-in default
                // number resource.
                String num = settings.getString("compSupportMobile", getResources().getString(R.string.support_phone_no));

                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + num));
                // If the call cannot start, for example because the call permission is missing or
                // no app handles tel: links, the exception is only printed and the user sees
                // nothing.
                try {
                    getActivity().startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if(clickedButton.getText().equals(getResources().getString(R.string.submit)))
            {
                // Feedback made only of spaces counts as empty and brings up the prompt instead of
                // being sent.
                if(isEmpty(feedback))
                {
                    new AlertDialog.Builder(getActivity())
                            .setMessage("Please fill feedback form")
                            .setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                }
                            }).show();
                }
                else
                {
                    new RequestItemsServiceTask().execute();
                }
            }
        }
    }

    /**
     * Runs on the background thread. It sets errorMessage on a 503 and on any other failure, so
     * the user sees the thank-you dialog only when the feedback was sent.
     */
    public void postData()
    {
        try
        {
            SharedPreferences settings = getActivity().getSharedPreferences(PREFS_DETAILS, Context.MODE_PRIVATE);

            String url = getResources().getString(R.string.url) + getResources().getString(R.string.apiFeedback);

            Map<String, String> parameters = new HashMap<>();
            // A missing preference is sent as an empty string rather than left out, so the server
            // always gets all four fields.
            parameters.put("fName", settings.getString("despName", ""));
            parameters.put("fEmail", settings.getString("despEmail", ""));
            parameters.put("fContactNo", settings.getString("despContactNo", ""));
            parameters.put("fSuggestion", feedback.getText().toString());
            String urlParameters = WebServiceUtil.createQueryStringForParameters(parameters);

            // The request is sent without the id or session values, unlike the scan request.
            String despatcherServiceRespond = WebServiceUtil.requestUrl(url, urlParameters, "POST", null, null);

            // The response body is only printed and never parsed, so success means the request
            // threw no exception.
            if(despatcherServiceRespond != null)
                System.out.println(despatcherServiceRespond);

        } catch (HttpStatusCodeException e)
        {
            e.printStackTrace();

            // Only a 503 gets its own text; 404, 403 and every other status share the generic
            // message.
            if (e.getStatusCode() == HttpStatus.SERVICE_UNAVAILABLE)
                errorMessage = "Service Temporarily Unavailable";
            else
                errorMessage = "Unknown Error.";
        } catch (Exception e) {

            e.printStackTrace();
            errorMessage = "Unknown Error.";
        }
    }

    private class RequestItemsServiceTask extends AsyncTask<Void, Void, Void> {


        @Override
        protected void onPreExecute() {
            errorMessage = null;
            mProgressDialog = new ProgressDialog(getActivity());

            mProgressDialog.setMessage("Loading....");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // The spinner cannot be dismissed by the user, so it stays up until onPostExecute
            // closes it and blocks a second submit while the request runs.
            mProgressDialog.setCancelable(false);

            mProgressDialog.show();
        }


        @Override
        protected Void doInBackground(Void... params) {

            try {

                // Throwables are caught as well as exceptions, so the background thread does not
                // crash and onPostExecute still runs to close the spinner.
                postData();
            } catch (Throwable e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            mProgressDialog.dismiss();
           // errorMessage is a fragment field, cleared when the dialog is dismissed and when the
           // next submit starts.
           if(errorMessage != null)
            {
                new AlertDialog.Builder(getActivity())
                        .setMessage(errorMessage)
                        .setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                errorMessage = null;
                            }
                        }).show();
            }

            else
            {
                new AlertDialog.Builder(getActivity())
                        .setMessage("Thanks for your feedback!")
                        .setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                errorMessage = null;
                            }
                        }).show();
            }
        }
    }

    /**
     * The text is trimmed before its length is checked, so "  " trims to "" with length 0 and
     * counts as empty, while " a " has length 1 and does not.
     */
    private boolean isEmpty(EditText etText) {
        if (etText.getText().toString().trim().length() > 0)
            return false;

        return true;
    }
}
