/*
 * Robolectric tests for the pending-trip details screen, reached from the first open-tasks tab or
 * built directly with a trip id in its "ID" extra. The screen loads its trip after setup, so each
 * test waits for the tracking number before it acts. The tests check the bound fields, the
 * copy-to-clipboard tap on the pickup address and the accept flow, which is one confirmation
 * dialog followed by a result dialog. Server state is then read back through get. The
 * session-expiry cases work as in the new-job tests: changing "despSessionID" to "expired" after
 * loading fails only the accept, and changing it before building fails the load.
 */
package com.quanorio.hero;

import static com.quanorio.hero.fragment.OpenTasksTabsFragmentTest.OFFLINE;
import static com.quanorio.hero.fragment.OpenTasksTabsFragmentTest.ONLINE;
import static com.quanorio.hero.fragment.OpenTasksTabsFragmentTest.dialog;
import static com.quanorio.hero.fragment.OpenTasksTabsFragmentTest.get;
import static com.quanorio.hero.fragment.OpenTasksTabsFragmentTest.groupView;
import static com.quanorio.hero.fragment.OpenTasksTabsFragmentTest.signIn;
import static com.quanorio.hero.fragment.OpenTasksTabsFragmentTest.started;
import static com.quanorio.hero.fragment.OpenTasksTabsFragmentTest.tab;
import static com.quanorio.hero.fragment.OpenTasksTabsFragmentTest.tasks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.quanorio.hero.fragment.OpenTasksListFragment;
import com.quanorio.hero.model.Trip;


import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ViewPendingJobActivityTest {

    private static String text(ViewPendingJobActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void trackingNumberOpensTheDetailsWhereAnAddressCopiesAndAcceptTakesTheTrip() throws Exception {
        MainActivity main = signIn(ONLINE);
        // Taps the tracking view of the MY2400502 group row in the first tab's task list. started
        // returns the intent that main launched for ViewPendingJobActivity.
        groupView(tasks(tab(main, 0, OpenTasksListFragment.class)), "MY2400502").findViewById(R.id.tracking).performClick();
        Intent intent = started(main, ViewPendingJobActivity.class);
        assertEquals("T502", intent.getStringExtra("ID"));

        // The screen is built from the very intent the list produced, so this covers the
        // list-to-details hand-off and not a hand-made extra.
        ViewPendingJobActivity details = Robolectric.buildActivity(ViewPendingJobActivity.class, intent).setup().get();
        Robo.await(() -> "MY2400502".equals(text(details, R.id.currentlist_textview_2)));
        assertEquals("Accept", text(details, R.id.details_action_button));
        // The expected label is taken from Trip.getCodeText(100), so the test follows any change
        // to that text.
        assertEquals(Trip.getCodeText(100), text(details, R.id.status));
        assertEquals("Ling Siew Ping", text(details, R.id.senName));
        // Compared exactly, so the two spaces before "Kuching" must stay as they are.
        String pickup = "22, Jalan Song Tabuan Jaya  Kuching 93350 Sarawak";
        assertEquals(pickup, text(details, R.id.pickup));

        details.findViewById(R.id.pickup).performClick();
        // The tap must put the address in the first item of the clipboard's primary clip and show
        // a toast naming it.
        ClipboardManager clipboard = (ClipboardManager) details.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(pickup, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied " + pickup + " to clipboard.", ShadowToast.getTextOfLatestToast());

        details.findViewById(R.id.details_action_button).performClick();
        // The negative button confirms the accept; the dialog that follows names the tracking
        // number, and its positive button returns to MainActivity.
        dialog("Are you sure you want to accept this job?").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        dialog("Trip MY2400502 accepted").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        started(details, MainActivity.class);
        // After the accept the server's copy of T502 must have tripsStatus "200". The first
        // element of its tDespID array must be D501.
        JSONObject trip = get("/api/dispatchers/:id/trips/T502").getJSONObject("data");
        assertEquals("200", trip.getString("tripsStatus"));
        assertEquals("D501", trip.getJSONArray("tDespID").getJSONObject(0).getString("_id"));
    }

    private static ViewPendingJobActivity open(String id) throws Exception {
        ViewPendingJobActivity details = Robolectric.buildActivity(ViewPendingJobActivity.class, new Intent().putExtra("ID", id)).setup().get();
        // The expected tracking number is fetched from the server for the given id, so open works
        // for any trip and not only T504.
        String tracking = get("/api/dispatchers/:id/trips/" + id).getJSONObject("data").getString("tripsTrackingNo");
        Robo.await(() -> tracking.equals(text(details, R.id.currentlist_textview_2)));
        return details;
    }

    private static void accept(ViewPendingJobActivity details, String reply) throws Exception {
        details.findViewById(R.id.details_action_button).performClick();
        dialog("Are you sure you want to accept this job?").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Robo.settle();
        assertEquals(reply, String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
    }

    @Test
    public void acceptSendsTheTakeOnce() throws Exception {
        Robo.signIn(OFFLINE, "dayang1234");
        // Counts are compared as a difference, so the accept must add exactly one request to
        // /takeTrip.
        long sent = Robo.requestsTo("/takeTrip");
        accept(open("T504"), "Please stay Online and Active to start collecting.");
        assertEquals(sent + 1, Robo.requestsTo("/takeTrip"));
    }

    @Test
    public void acceptRefusedForAnExpiredSessionIsReported() throws Exception {
        Robo.signIn(ONLINE, "awang1234");
        ViewPendingJobActivity details = open("T504");
        // The session is spoiled after loading, so the load succeeds and only the take is refused
        // with the generic error.
        Robo.prefs().edit().putString("despSessionID", "expired").commit();
        accept(details, "Unknown Error.Try again.");
    }

    @Test
    public void aTripThatFailsToLoadIsReported() throws Exception {
        Robo.signIn(ONLINE, "awang1234");
        // Spoiled before the activity is built, so the trip load fails and the error arrives as a
        // toast rather than an alert.
        Robo.prefs().edit().putString("despSessionID", "expired").commit();
        Robolectric.buildActivity(ViewPendingJobActivity.class, new Intent().putExtra("ID", "T504")).setup();
        Robo.settle();
        assertEquals("Unknown Error.Try again.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTripWithoutAPaymentMethodShowsItsButton() throws Exception {
        // Signs in with its own phone number and password instead of a shared constant, because
        // trip T9C02 is loaded under this account.
        Robo.signIn("0124000602", "kokwai1234");
        ViewPendingJobActivity details = Robolectric.buildActivity(ViewPendingJobActivity.class, new Intent().putExtra("ID", "T9C02")).setup().get();
        Robo.settle();
        // Here the test does not wait for the text. It settles and then expects MY29C0002 to be
        // bound already, with the action button layout visible.
        assertEquals("MY29C0002", text(details, R.id.currentlist_textview_2));
        assertEquals(View.VISIBLE, details.findViewById(R.id.action_button_layout).getVisibility());
    }

    @Test
    public void closingTheScreenBeforeTheTripLoadsStopsTheLoad() throws Exception {
        Robo.signIn(ONLINE, "awang1234");
        ActivityController<ViewPendingJobActivity> screen = Robolectric.buildActivity(ViewPendingJobActivity.class, new Intent().putExtra("ID", "T504"));
        assertFalse(Robo.closeBeforeItsLoad(screen));
        // Closed before its load, the screen keeps an empty tracking number instead of T504's.
        assertEquals("", text(screen.get(), R.id.currentlist_textview_2));
    }
}
