/*
 * Shows the payment_popup layout as a window anchored to the bottom of the screen, with Cancel and
 * Pay buttons wired in setupView. Both buttons share the inherited TOUCH listener and use this
 * activity as their click listener.
 */
package com.quanorio.hero;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.quanorio.hero.custom.CustomActivity;

public class PaymentPopup extends CustomActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_popup);

        // Changing gravity after setContentView places the popup at the bottom.
        getWindow().getAttributes().gravity = Gravity.BOTTOM;
        setupView();
    }

    private void setupView(){

        View btn = findViewById(R.id.btnCancel);
        btn.setOnTouchListener(TOUCH);
        btn.setOnClickListener(this);

        btn = findViewById(R.id.btnPay);
        btn.setOnTouchListener(TOUCH);
        btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        // Either button closes the popup once the inherited click handling has run.
        super.onClick(v);
        finish();
    }
}
