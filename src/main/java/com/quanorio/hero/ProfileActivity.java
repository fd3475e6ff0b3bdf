/*
 * Shows the logged-in driver's details read from the shared details preferences file: photo, name,
 * contact, licence, credit, points, rating, referral code, bank and emergency contact, each
 * formatted into its own string resource. Nothing is fetched from the server here; the screen
 * shows whatever the preferences hold when it is created. Two buttons open the password change and
 * add-vehicle screens.
 */
package com.quanorio.hero;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * The driver's profile as stored in the preferences by the login and by MainActivity's profile
 * refresh, with buttons to ChangePasswordActivity and AddVehicle.
 */
public class ProfileActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Same file name as the other screens use, so all of them read one preferences file.
     */
    public static final String PREFS_DETAILS = "MatDespatch.Hero.Details";

    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.profile_title);

        prefs = getSharedPreferences(PREFS_DETAILS, MODE_PRIVATE);
        // The stored picture name is appended to the image host; with no stored picture the empty
        // default leaves only the host string.
        Glide.with(this).load(getString(R.string.apiImageHost) + prefs.getString("despProfilePic", ""))
                .into((ImageView) findViewById(R.id.profile_photo));

        ((TextView) findViewById(R.id.profile_name)).setText(prefs.getString("despName", ""));
        show(R.id.profile_phone, R.string.profile_phone, "despContactNo");
        show(R.id.profile_email, R.string.profile_email, "despEmail");
        show(R.id.profile_licence, R.string.profile_licence, "despLicenseNo");
        show(R.id.profile_credit, R.string.profile_credit, "despCredit");
        show(R.id.profile_points, R.string.profile_points, "despPoints");
        show(R.id.profile_rating, R.string.profile_rating, "despRating");
        show(R.id.profile_referral, R.string.profile_referral, "referralCode");
        ((TextView) findViewById(R.id.profile_bank)).setText(getString(R.string.profile_bank,
                prefs.getString("despBankName", ""), prefs.getString("despBankAccName", ""),
                prefs.getString("despBankAccNo", "")));
        ((TextView) findViewById(R.id.profile_emergency)).setText(getString(R.string.profile_emergency,
                prefs.getString("despEmergencyName", ""), prefs.getString("despEmergencyContactNo", "")));

        findViewById(R.id.profile_change_password).setOnClickListener(this);
        findViewById(R.id.profile_add_vehicle).setOnClickListener(this);
    }

    /**
     * Fills one TextView by formatting the string resource with the value stored under key; a
     * missing key passes the empty string, so the label shows with no value.
     */
    private void show(int viewId, int formatId, String key) {
        ((TextView) findViewById(viewId)).setText(getString(formatId, prefs.getString(key, "")));
    }

    @Override
    public void onClick(View v) {
        // Ids are compared because both buttons share this one listener.
        if (v.getId() == R.id.profile_change_password) {
            startActivity(new Intent(this, ChangePasswordActivity.class));
        } else if (v.getId() == R.id.profile_add_vehicle) {
            startActivity(new Intent(this, AddVehicle.class));
        }
    }
}
