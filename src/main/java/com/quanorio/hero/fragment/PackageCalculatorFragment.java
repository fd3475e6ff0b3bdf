/*
 * Computes a package's volumetric weight and a charge text from three typed dimensions when the
 * calculate view is tapped. onCreateView looks up the input and result views. The click listener
 * reads the three fields, checks and parses them into the mLength, mWidth and mHeight fields, and
 * passes those to Trip's static helpers. It then writes the results into the kg and charge views.
 */
package com.quanorio.hero.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanorio.hero.R;
import com.quanorio.hero.model.Trip;

public class PackageCalculatorFragment extends Fragment {

    public static final String PREFS_DETAILS = "MatDespatch.Hero.Details";
    private String errorMessage;
    private ProgressDialog mProgressDialog;
    private EditText length;
    private EditText width;
    private EditText height;
    private TextView kg;
    private TextView charge;
    private TextView cal;
    private EditText feedback;
    private ImageView loading;
    /**
     * Hold the most recently parsed dimensions; they start at 0.0 and are read only after parsing
     * in the click handler.
     */
    private Double mLength = 0.0,mWidth = 0.0,mHeight = 0.0;

    /**
     * Last result of Trip.calculateVolWeight; it stays null until the first calculation that gets
     * past parsing.
     */
    private Double volWeight;

    public static PackageCalculatorFragment newInstance() {
        PackageCalculatorFragment f = new PackageCalculatorFragment();
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_package_calculator, container, false);

        length = (EditText) view.findViewById(R.id.length);
        width = (EditText) view.findViewById(R.id.width);
        height = (EditText) view.findViewById(R.id.height);
        kg = (TextView) view.findViewById(R.id.kg);
        charge = (TextView) view.findViewById(R.id.charge);
        cal = (TextView) view.findViewById(R.id.calculate);


        cal.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String lengthText = length.getText().toString();
                String widthText = width.getText().toString();
                String heightText = height.getText().toString();

                // The null checks run after equals, so they cannot guard anything; empty text and
                // a literal "0" are rejected; text that is not a number (such as a lone ".")
                // computes nothing.
                if(!lengthText.equals("") && lengthText != null && !lengthText.equals("0") && !widthText.equals("") && widthText != null && !widthText.equals("0") && !heightText.equals("") && heightText != null && !heightText.equals("0")) {
                    try {
                        // Parsing runs field by field, so if width fails after length parsed,
                        // mLength already holds the new value while the other two keep their old
                        // ones.
                        mLength = Double.parseDouble(lengthText);
                        mWidth = Double.parseDouble(widthText);
                        mHeight = Double.parseDouble(heightText);
                    } catch (NumberFormatException e) {
                        // On unparsable input the handler stops before touching the result views,
                        // so they keep whatever the previous calculation showed.
                        return;
                    }

                    volWeight = Trip.calculateVolWeight(mLength,mWidth,mHeight);
                    // Formats to two decimals in the default locale, e.g. 3.456 becomes "3.46 kg",
                    // or "3,46 kg" where a comma is the decimal separator.
                    kg.setText(String.format("%.2f",volWeight)+" kg");
                    // The charge view shows the helper's returned text as is.
                    charge.setText(Trip.calculatePackageWeightSize(mLength,mWidth,mHeight));

                }
            }
        });
        return view;
    }
}
