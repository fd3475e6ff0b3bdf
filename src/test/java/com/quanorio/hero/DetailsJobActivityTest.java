/*
 * Tests DetailsJobActivity under Robolectric against the test server, opening a trip through the
 * "tripID" extra and then checking both the screen and the trip as the server now stores it. The
 * helper open builds the screen and returns only once details_track_no shows the tracking number
 * read from the server's copy of the trip, so later clicks act on a loaded screen.
 * tapStartCollecting presses the action button, answers its alert with the negative button and
 * returns the message of the alert that follows. Some tests overwrite the stored "despSessionID"
 * so that later server calls fail, then check what the user is shown.
 */
package com.quanorio.hero;

import static com.quanorio.hero.fragment.MyTasksListFragmentTest.serverTrip;
import static com.quanorio.hero.fragment.MyTasksListFragmentTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DetailsJobActivityTest {

    @Test
    public void showsTheTripAndEnterCodeDeliversItWithTheReceiversDetails() throws Exception {
        Robo.signIn("0124000602", "kokwai1234");
        DetailsJobActivity screen = Robolectric.buildActivity(DetailsJobActivity.class,
                new Intent().putExtra("tripID", "T614")).setup().get();
        TextView accept = (TextView) screen.findViewById(R.id.details_accept);
        // The trip loads asynchronously, so the status and button labels are asserted only after
        // the tracking number from the server has reached the view.
        Robo.await(() -> "MY2400614".equals(((TextView) screen.findViewById(R.id.details_track_no)).getText().toString()));
        assertEquals("Arrive To Deliver Item", ((TextView) screen.findViewById(R.id.details_status)).getText().toString());
        assertEquals("Enter Code", accept.getText().toString());

        accept.performClick();
        // The negative button of this first alert is the one that goes on, and the looper is idled
        // so that the code-entry dialog it opens is already shown when getLatestDialog looks it
        // up.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog code = ShadowDialog.getLatestDialog();
        ((EditText) code.findViewById(R.id.deliveryCode)).setText("4321");
        ((EditText) code.findViewById(R.id.deliveryIC)).setText("920202-14-5566");
        ((EditText) code.findViewById(R.id.deliveryName)).setText("Nurul Ain");
        code.findViewById(R.id.delivery_sumbit_button).performClick();
        // The success alert appears only after the server has replied, so the test waits on its
        // message; the null check covers the time before any alert exists.
        Robo.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "Item is successfully delivered".equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // Reading the trip back from the server checks what was saved, not what the screen shows.
        JSONObject trip = serverTrip("T614");
        assertEquals("700", trip.getString("tripsStatus"));
        assertEquals("4321", trip.getString("tripsDeliveredCode"));
        assertEquals("920202-14-5566", trip.getString("tripsOtherReceiverIcNo"));
        assertEquals("Nurul Ain", trip.getString("tripsOtherReceiverName"));
    }

    /**
     * Fails with a JSONException if the server's copy of the trip has no tracking number, so the
     * id must name a seeded trip.
     */
    private static DetailsJobActivity open(String id) throws Exception {
        DetailsJobActivity screen = Robolectric.buildActivity(DetailsJobActivity.class, new Intent().putExtra("tripID", id)).setup().get();
        String tracking = serverTrip(id).getString("tripsTrackingNo");
        Robo.await(() -> tracking.equals(((TextView) screen.findViewById(R.id.details_track_no)).getText().toString()));
        return screen;
    }

    /**
     * String.valueOf turns a missing message into the text "null" rather than throwing, so callers
     * can compare the result with equals.
     */
    private static String tapStartCollecting(DetailsJobActivity screen) throws Exception {
        screen.findViewById(R.id.details_accept).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Robo.settle();
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void aConfirmedUpdateIsSentOnce() throws Exception {
        Robo.signIn("0124000604", "azri1234");
        // The request count is taken before the tap, so a rise of exactly one shows that the
        // confirmation sent a single status update.
        long sent = Robo.requestsTo("/statusTrip");
        assertEquals("Please stay Online and Active to start collecting.", tapStartCollecting(open("T631")));
        assertEquals(sent + 1, Robo.requestsTo("/statusTrip"));
    }

    @Test
    public void anUpdateRefusedForAnExpiredSessionIsReported() throws Exception {
        Robo.signIn("0124000604", "azri1234");
        DetailsJobActivity screen = open("T631");
        // The session is spoiled only after the trip has loaded, so the load succeeds and only the
        // status update fails.
        Robo.prefs().edit().putString("despSessionID", "expired").commit();
        assertEquals("Unknown Error.Try again.", tapStartCollecting(screen));
        // A failed update must leave the screen open.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aFailReasonIsNotSentWithTheNextUpdate() throws Exception {
        Robo.signIn("0124000602", "kokwai1234");
        DetailsJobActivity screen = open("T9C01");
        screen.findViewById(R.id.details_reject).performClick();
        Intent pick = started(screen, CountrycodeActivity.class);
        CountrycodeActivity reasons = Robolectric.buildActivity(CountrycodeActivity.class, pick).setup().get();
        ((ListView) reasons.findViewById(R.id.fail_reason_list)).performItemClick(null, 0, 0);
        // The test builds the reason picker itself, clicks its first row and hands that result
        // back to the details screen as if the picker had returned.
        shadowOf(screen).receiveResult(pick, shadowOf(reasons).getResultCode(), shadowOf(reasons).getResultIntent());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Robo.await(() -> "650".equals(serverTrip("T9C01").getString("tripsStatus")));
        assertEquals("Receiver not available", serverTrip("T9C01").getString("tripsFailReason"));

        // Reopening builds a new screen for the same trip, and its action button now offers to
        // start delivering again.
        screen = open("T9C01");
        TextView again = (TextView) screen.findViewById(R.id.details_action_button);
        assertEquals("Start Deliver Again", again.getText().toString());
        again.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Robo.await(() -> "600".equals(serverTrip("T9C01").getString("tripsStatus")));
        JSONArray history = serverTrip("T9C01").getJSONArray("tripsHistory");
        // The last history entry belongs to the second update, and its empty remark shows that the
        // earlier fail reason was not carried over.
        assertEquals("", history.getJSONObject(history.length() - 1).getString("tripsHistoryRemarks"));
    }

    @Test
    public void aTripThatFailsToLoadIsReported() throws Exception {
        Robo.signIn("0124000602", "kokwai1234");
        // Spoiling the session before the screen is built makes the first trip load fail, so the
        // error appears as a toast.
        Robo.prefs().edit().putString("despSessionID", "expired").commit();
        Robolectric.buildActivity(DetailsJobActivity.class, new Intent().putExtra("tripID", "T613")).setup();
        Robo.settle();
        assertEquals("Unknown Error.Try again.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closingTheScreenBeforeTheTripLoadsStopsTheLoad() throws Exception {
        Robo.signIn("0124000602", "kokwai1234");
        ActivityController<DetailsJobActivity> screen = Robolectric.buildActivity(DetailsJobActivity.class, new Intent().putExtra("tripID", "T613"));
        // The test asserts a false result from closeBeforeItsLoad, and the tracking field must
        // still hold its placeholder text, so no late result was drawn on the closed screen.
        assertFalse(Robo.closeBeforeItsLoad(screen));
        assertEquals("Tracking no.", ((TextView) screen.get().findViewById(R.id.details_track_no)).getText().toString());
    }
}
