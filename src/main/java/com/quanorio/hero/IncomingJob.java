package com.quanorio.hero;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * Screen shown for a newly offered job: the user has about 16 seconds to accept or reject before
 * being sent back to MainActivity.
 */
public class IncomingJob extends FragmentActivity {
    CountDownTimer time;

    protected void onCreate(Bundle saveInstanceState){
        super.onCreate(saveInstanceState);
        setContentView(R.layout.activity_timer);

        final TextView text1 = (TextView)findViewById(R.id.text1);
        final TextView text2 = (TextView)findViewById(R.id.text2);
        final ImageButton btnOn =(ImageButton)findViewById(R.id.accept);
        final ImageButton btnOff = (ImageButton)findViewById(R.id.reject);
        final TextView timer = (TextView)findViewById(R.id.timer);

        /**
         * if onclick on [green button]
         * alert dialog box will pop-up
         *
         * and will allow to start new activity
          */

        btnOn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(IncomingJob.this)
                        .setTitle("Important")
                        .setMessage("Job will be display on JobList menu")


                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                /**
                                 * if ok on alert pop up
                                 * start new activity
                                 */

                                startActivity(new Intent(getApplicationContext(),TrackJobActivity.class));
                                // Cancelling stops onFinish from also starting MainActivity after
                                // the user has already accepted.
                                time.cancel();
                            }
                        })

                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        });

        /**
         * if on red button onclick
         * run start new activity
         */

        btnOff.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(),MainActivity.class));
                // Without cancel the timer keeps running and onFinish would open MainActivity a
                // second time.
                time.cancel();
            }
        });

        // 16000 ms total with a 1000 ms tick, so the display counts down from 15; integer division
        // drops the remainder of each second.
        time = new CountDownTimer(16000,1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                timer.setText(""+ (millisUntilFinished)/1000);
                // Fires on the tick where two whole seconds remain, clearing the first line and
                // warning that the redirect is close.
                if((millisUntilFinished)/1000 == 2) {
                    text1.setText("");
                    text2.setText("Redirecting");
                }
            }

            // Reached only if neither a button nor onDestroy cancelled the timer first.
            public void onFinish() {
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
            }
        };
        time.start();

    }

    /** Stops the count when the screen goes away before either button, so nothing opens later. */
    @Override
    protected void onDestroy() {
        time.cancel();
        super.onDestroy();
    }
}
