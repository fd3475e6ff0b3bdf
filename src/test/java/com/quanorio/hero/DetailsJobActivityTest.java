package com.quanorio.hero;

import static com.quanorio.hero.fragment.MyTasksListFragmentTest.serverTrip;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DetailsJobActivityTest {

    @Test
    public void showsTheTripAndEnterCodeDeliversItWithTheReceiversDetails() throws Exception {
        Robo.signIn("0124000602", "kokwai1234");
        DetailsJobActivity screen = Robolectric.buildActivity(DetailsJobActivity.class,
                new Intent().putExtra("tripID", "T614")).setup().get();
        TextView accept = (TextView) screen.findViewById(R.id.details_accept);
        Robo.await(() -> "MY2400614".equals(((TextView) screen.findViewById(R.id.details_track_no)).getText().toString()));
        assertEquals("Arrive To Deliver Item", ((TextView) screen.findViewById(R.id.details_status)).getText().toString());
        assertEquals("Enter Code", accept.getText().toString());

        accept.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog code = ShadowDialog.getLatestDialog();
        ((EditText) code.findViewById(R.id.deliveryCode)).setText("4321");
        ((EditText) code.findViewById(R.id.deliveryIC)).setText("920202-14-5566");
        ((EditText) code.findViewById(R.id.deliveryName)).setText("Nurul Ain");
        code.findViewById(R.id.delivery_sumbit_button).performClick();
        Robo.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "Item is successfully delivered".equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        JSONObject trip = serverTrip("T614");
        assertEquals("700", trip.getString("tripsStatus"));
        assertEquals("4321", trip.getString("tripsDeliveredCode"));
        assertEquals("920202-14-5566", trip.getString("tripsOtherReceiverIcNo"));
        assertEquals("Nurul Ain", trip.getString("tripsOtherReceiverName"));
    }
}
