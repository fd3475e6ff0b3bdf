/*
 * Shows the fail-reason string array as a plain one-line list and returns the tapped entry to the
 * activity that started this one for a result. onCreate fills reasons and wires the list to this
 * activity as click listener; onItemClick reads the same array by position, so the adapter and the
 * click handler must stay on one array.
 */
package com.quanorio.hero;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Picks the reason of a failed delivery. Tapping a reason finishes with RESULT_OK and the reason
 * as a String extra under RESULT_CONTRYCODE.
 */
public class CountrycodeActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    public static final String RESULT_CONTRYCODE = "com.quanorio.hero.RESULT_CONTRYCODE";

    /**
     * Kept as a field because the click handler maps the tapped position back to this array, which
     * the ArrayAdapter shows in the same order.
     */
    private String[] reasons;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_countrycode);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.fail_reason_title);

        reasons = getResources().getStringArray(R.array.fail_reasons);
        ListView listView = (ListView) findViewById(R.id.fail_reason_list);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, reasons));
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent data = new Intent();
        // The position indexes reasons directly: tapping the third row returns reasons[2].
        data.putExtra(RESULT_CONTRYCODE, reasons[position]);
        setResult(RESULT_OK, data);
        finish();
    }
}
