/*
 * Builds the about screen from its layout. It shows the installed version name from the package
 * manager, and the support phone and email read from the "MatDespatch.Hero.Details" preferences,
 * the same file AccessServiceUtil clears the session from. Each value is formatted into its string
 * resource once, when the view is created, so a later change to the preferences shows only after
 * the view is rebuilt.
 */
package com.quanorio.hero.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanorio.hero.R;

/**
 * About screen: the app's name and version, and the company's support phone and email that the
 * profile refresh in MainActivity stores in the preferences.
 */
public class AboutUsFragment extends Fragment {
    public static final String PREFS_DETAILS = "MatDespatch.Hero.Details";

    public static AboutUsFragment newInstance() {
        return new AboutUsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_about_us, container, false);
        // Missing support keys read as empty strings, so those lines still show their labels, just
        // with no value.
        SharedPreferences prefs = getActivity().getSharedPreferences(PREFS_DETAILS, Context.MODE_PRIVATE);

        // Stays empty when the package lookup fails, so the version line still shows, only without
        // a number.
        String version = "";
        try {
            version = getActivity().getPackageManager()
                    .getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        ((TextView) v.findViewById(R.id.about_version)).setText(getString(R.string.about_version, version));
        ((TextView) v.findViewById(R.id.about_support_phone)).setText(
                getString(R.string.about_support_phone, prefs.getString("compSupportMobile", "")));
        ((TextView) v.findViewById(R.id.about_support_email)).setText(
                getString(R.string.about_support_email, prefs.getString("compSupportEmail", "")));
        return v;
    }
}
