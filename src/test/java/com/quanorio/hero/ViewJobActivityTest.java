/*
 * Walks trips through the job details screen against the server replacement and checks the status
 * the server records. open builds the screen and waits until it shows the status the server holds
 * for the trip; tap presses a button, confirms and waits for the server's new status; step also
 * waits for the screen to finish and reopens the ViewJobActivity it started, since each change
 * closes the screen and starts a fresh one. Error cases replace the stored session with "expired"
 * so the server refuses, and dialogs are read through the Robolectric shadows.
 */
package com.quanorio.hero;

import static com.quanorio.hero.fragment.MyTasksListFragmentTest.action;
import static com.quanorio.hero.fragment.MyTasksListFragmentTest.serverTrip;
import static com.quanorio.hero.fragment.MyTasksListFragmentTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quanorio.hero.model.Trip;


import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ViewJobActivityTest {

    /** Opens the details of a trip and waits until they show the trip's status. */
    private static ViewJobActivity open(Intent intent) throws Exception {
        ViewJobActivity screen = Robolectric.buildActivity(ViewJobActivity.class, intent).setup().get();
        // Reads the trip from the server, parses its numeric tripsStatus and maps it through
        // Trip.getCodeText, so the wait holds for any trip without a hard-coded label.
        String status = Trip.getCodeText(Integer.parseInt(serverTrip(intent.getStringExtra("ID")).getString("tripsStatus")));
        Robo.await(() -> status.equals(((TextView) screen.findViewById(R.id.status)).getText().toString()));
        return screen;
    }

    private static ViewJobActivity open(String id) throws Exception {
        return open(new Intent().putExtra("ID", id));
    }

    /** Taps a button showing the given label, answers "Yes" and waits for the server's new status. */
    private static void tap(ViewJobActivity screen, int id, String label, String trip, String status) throws Exception {
        TextView button = (TextView) screen.findViewById(id);
        // Asserting the label first shows which action the button stands for at this status.
        assertEquals(label, button.getText().toString());
        button.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Robo.await(() -> status.equals(serverTrip(trip).getString("tripsStatus")));
    }

    private static ViewJobActivity step(ViewJobActivity screen, int id, String label, String trip, String status) throws Exception {
        tap(screen, id, label, trip, status);
        // Waits for the old screen to finish before reading the ViewJobActivity intent it started.
        Robo.await(() -> screen.isFinishing());
        return open(started(screen, ViewJobActivity.class));
    }

    @Test
    public void acceptThenRejectWithAReasonOfAtLeastFiveCharacters() throws Exception {
        Robo.signIn("0124000602", "kokwai1234");
        // Accept moves T611 to status 200; the reject that follows asks for confirmation and then
        // a reason.
        ViewJobActivity screen = step(open("T611"), R.id.details_accept, "Accept", "T611", "200");
        screen.findViewById(R.id.details_reject).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog reason = ShadowDialog.getLatestDialog();
        ((EditText) reason.findViewById(R.id.reasonReject)).setText(" abc ");
        reason.findViewById(R.id.reason_reject_sumbit_button).performClick();
        assertEquals("Please enter more than 5 character", ShadowToast.getTextOfLatestToast());
        ((EditText) reason.findViewById(R.id.reasonReject)).setText("Parcel too big for a motorcycle");
        reason.findViewById(R.id.reason_reject_sumbit_button).performClick();
        // A long enough reason moves the trip to 300 and is stored as tripsRejectReason.
        Robo.await(() -> "300".equals(serverTrip("T611").getString("tripsStatus")));
        assertEquals("Parcel too big for a motorcycle", serverTrip("T611").getString("tripsRejectReason"));
    }

    @Test
    public void actionsCarryATripFromCollectingToAFailedDeliveryAndOutAgain() throws Exception {
        Robo.signIn("0124000602", "kokwai1234");
        // Each step checks the button label at the current status and the status it leads to: 400,
        // 450, 500, 600, then 625.
        ViewJobActivity screen = step(open("T612"), R.id.details_accept, "Start Collecting", "T612", "400");
        screen = step(screen, R.id.details_action_button, "Arrive to Collect", "T612", "450");
        screen = step(screen, R.id.details_action_button, "Collected", "T612", "500");
        screen = step(screen, R.id.details_action_button, "Start Deliver Item", "T612", "600");
        screen = step(screen, R.id.details_action_button, "Arrive To Deliver", "T612", "625");

        screen.findViewById(R.id.details_reject).performClick();
        // At status 625 the reject button starts CountrycodeActivity to pick a fail reason instead
        // of opening a dialog.
        Intent pick = started(screen, CountrycodeActivity.class);
        CountrycodeActivity reasons = Robolectric.buildActivity(CountrycodeActivity.class, pick).setup().get();
        ListView list = (ListView) reasons.findViewById(R.id.fail_reason_list);
        // Clicking the first row sets the picker's result, which is then handed back to the
        // details screen by hand.
        list.performItemClick(null, 0, 0);
        shadowOf(screen).receiveResult(pick, shadowOf(reasons).getResultCode(), shadowOf(reasons).getResultIntent());
        AlertDialog chosen = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You choose the reason :\n\nReceiver not available", String.valueOf(shadowOf(chosen).getMessage()));
        chosen.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Robo.await(() -> "650".equals(serverTrip("T612").getString("tripsStatus")));
        assertEquals("Receiver not available", serverTrip("T612").getString("tripsFailReason"));

        // After a failed delivery at 650, a fresh screen offers to deliver again and moves the
        // trip back to 600, with an empty remark in the last history entry.
        step(open("T612"), R.id.details_action_button, "Start Deliver Again", "T612", "600");
        JSONArray history = serverTrip("T612").getJSONArray("tripsHistory");
        assertEquals("", history.getJSONObject(history.length() - 1).getString("tripsHistoryRemarks"));
    }

    @Test
    public void deliveredOpensTheSignaturePadNamesCallAndAddressesCopy() throws Exception {
        Robo.signIn("0124000602", "kokwai1234");
        ViewJobActivity screen = open("T613");
        TextView delivered = (TextView) screen.findViewById(R.id.details_accept);
        assertEquals("Delivered", delivered.getText().toString());
        delivered.performClick();
        assertEquals("T613", started(screen, SignaturePadActivity.class).getStringExtra("ID"));

        screen.findViewById(R.id.senName).performClick();
        // Tapping the sender or receiver name starts a call to that party's number.
        assertEquals("tel:0171110613", action(screen, Intent.ACTION_CALL).getDataString());
        screen.findViewById(R.id.recName).performClick();
        assertEquals("tel:0192220613", action(screen, Intent.ACTION_CALL).getDataString());
        screen.findViewById(R.id.dropoff).performClick();
        // Tapping the drop-off address copies it to the clipboard as one line.
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("613, Jalan SS 2/24 SS 2  Petaling Jaya 47300 Selangor", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void aDriverWhoIsNotOnlineIsToldToStayOnline() throws Exception {
        Robo.signIn("0124000604", "azri1234");
        // This driver is not online, so starting to collect is refused and the trip stays at 200.
        tapExpectingError(open("T631"));
        assertEquals("200", serverTrip("T631").getString("tripsStatus"));
    }

    private static void tapExpectingError(Activity screen) throws Exception {
        tapExpectingError(screen, "Please stay Online and Active to start collecting.");
    }

    /**
     * Presses the accept button, confirms, and waits, up to Robo.await's 20 seconds, for an alert
     * whose whole message equals error.
     */
    private static void tapExpectingError(Activity screen, String error) throws Exception {
        screen.findViewById(R.id.details_accept).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Robo.await(() -> error.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
    }

    @Test
    public void startCollectingOpensOneConfirmation() throws Exception {
        Robo.signIn("0124000604", "azri1234");
        open("T631").findViewById(R.id.details_accept).performClick();
        // Counts alert dialogs still showing, so exactly one confirmation must be open after one
        // click.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog && d.isShowing()).count());
    }

    @Test
    public void aConfirmedUpdateIsSentOnce() throws Exception {
        Robo.signIn("0124000604", "azri1234");
        // The first call to requestsTo installs the recorder, so the count is taken before opening
        // the screen and only the difference is checked.
        long sent = Robo.requestsTo("/statusTrip");
        tapExpectingError(open("T631"));
        // Waits until no AsyncTask is working or queued, so a second request would already have
        // been recorded.
        Robo.settle();
        assertEquals(sent + 1, Robo.requestsTo("/statusTrip"));
    }

    @Test
    public void anUpdateRefusedForAnExpiredSessionIsReported() throws Exception {
        Robo.signIn("0124000604", "azri1234");
        ViewJobActivity screen = open("T631");
        Robo.prefs().edit().putString("despSessionID", "expired").commit();
        tapExpectingError(screen, "Unknown Error.Try again.");
        // A refused update leaves the screen open.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void anErrorClosedWithBackIsNotShownForTheNextUpdate() throws Exception {
        Robo.signIn("0124000602", "kokwai1234");
        String session = Robo.prefs().getString("despSessionID", null);
        ViewJobActivity screen = open("T9G01");
        Robo.prefs().edit().putString("despSessionID", "expired").commit();
        tapExpectingError(screen, "Unknown Error.Try again.");
        // Cancels the error as the back key would; the next update must still go through and
        // reopen the screen.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        // Restores the session saved before the test replaced it.
        Robo.prefs().edit().putString("despSessionID", session).commit();
        step(screen, R.id.details_accept, "Start Collecting", "T9G01", "400");
    }

    @Test
    public void aTripThatFailsToLoadIsReported() throws Exception {
        Robo.signIn("0124000602", "kokwai1234");
        Robo.prefs().edit().putString("despSessionID", "expired").commit();
        Robolectric.buildActivity(ViewJobActivity.class, new Intent().putExtra("ID", "T613")).setup();
        Robo.settle();
        // A refused load is reported with a toast.
        assertEquals("Unknown Error.Try again.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTripWithoutAPaymentMethodShowsItsButtons() throws Exception {
        Robo.signIn("0124000602", "kokwai1234");
        ViewJobActivity screen = open("T9C02");
        // Settles so every request of the screen has finished before the buttons are checked.
        Robo.settle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.action_button_accept_reject).getVisibility());
    }

    @Test
    public void closingTheScreenBeforeTheTripLoadsStopsTheLoad() throws Exception {
        Robo.signIn("0124000602", "kokwai1234");
        ActivityController<ViewJobActivity> screen = Robolectric.buildActivity(ViewJobActivity.class, new Intent().putExtra("ID", "T613"));
        // False means the spinner was dismissed when the screen closed; the tracking field must
        // stay empty after the held load is released.
        assertFalse(Robo.closeBeforeItsLoad(screen));
        assertEquals("", ((TextView) screen.get().findViewById(R.id.currentlist_textview_2)).getText().toString());
    }
}
