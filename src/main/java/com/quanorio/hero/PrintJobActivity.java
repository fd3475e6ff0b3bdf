/*
 * Displays the print-job screen under a toolbar titled "Print", reading an optional "ID" string
 * from the launching intent's extras. The lifecycle overrides only call through to the superclass.
 * A click closes the screen only when the view is a TextView whose text is "DONE".
 */
package com.quanorio.hero;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;

public class PrintJobActivity extends AppCompatActivity implements View.OnClickListener {

    public static int CONNECTION_TIMEOUT = 60;
    public static int DATARETRIEVAL_TIMEOUT = 30;

    protected String ID;
    protected TextView pickUpLoc, dropOffLoc, status, trackingNo;
    public static final String CURRENT_LIST_NUMBER = "com.flairwork.despatch.user.CURRENT_LIST_NUMBER";
    private JSONObject serviceResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Bundle b = getIntent().getExtras();
        // ID stays null when there are no extras or no "ID" key.
        ID = null;
        // Since containsKey is checked first, the getString fallback applies only when "ID" maps
        // to null.
        if (b != null && b.containsKey("ID"))
            ID = b.getString("ID", "55a4b10b3d998eceeb1eeb13");


        setContentView(R.layout.activity_print_job);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // This must follow setSupportActionBar, because getSupportActionBar returns the toolbar
        // installed there.
        getSupportActionBar().setTitle("Print");

    }

    @Override
    public void onResume() {

        super.onResume();
    }


    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    @Override
    public void onClick(View v) {

       // The comparison is exact and case-sensitive, so "Done" does not finish the activity.
       if ((v instanceof TextView) && (((TextView)v).getText().equals("DONE")))
        finish();
    }
}
