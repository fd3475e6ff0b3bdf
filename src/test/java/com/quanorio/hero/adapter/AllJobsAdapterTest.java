/*
 * Tests for the operator trip list adapter, run against a MainActivity signed in as an operator.
 * Each trip is fetched from the operator search endpoint as JSON and turned into a Trip with
 * Trip.convertObject. The list is handed to the adapter through setItemList, and rows are bound
 * with getView. The open, refund and cancel helpers tap a row button, confirm it and then wait on
 * the adapter's mProgressDialog. After the wait the test checks either the latest alert or the
 * latest toast, and request counts show each action is sent exactly once. Some cases set
 * "despSessionID" to "expired" so the server refuses; others use trips it won't change.
 */
package com.quanorio.hero.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quanorio.hero.MainActivity;
import com.quanorio.hero.R;
import com.quanorio.hero.Robo;
import com.quanorio.hero.TestServer;
import com.quanorio.hero.model.Trip;
import com.quanorio.hero.util.WebServiceUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The operator's trip rows, bound and tapped directly, signed in as the operator D006. */
@RunWith(RobolectricTestRunner.class)
public class AllJobsAdapterTest {
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // MainActivity is the Context for the adapter and for every parent FrameLayout, so it must
        // exist before any adapter is built.
        main = Robo.startMain("0123456706", "farid1234");
        // Clears toasts left over from signing in, so getTextOfLatestToast only sees what the test
        // itself causes.
        ShadowToast.reset();
    }

    /** The trip as the operator list receives it. */
    static JSONObject trip(String trackingNo) throws Exception {
        // The search by tracking number takes the first element of "data", so the query must match
        // the wanted trip first.
        return WebServiceUtil.requestWebService(TestServer.URL + "/api/admin/operation?key=operator-key-1&q=" + trackingNo,
                null, null).getJSONArray("data").getJSONObject(0);
    }

    static List<Trip> trips(JSONObject... json) throws Exception {
        List<Trip> list = new ArrayList<>();
        for (JSONObject t : json) {
            list.add(Trip.convertObject(t));
        }
        return list;
    }

    private AllJobsAdapter adapter(JSONObject... json) throws Exception {
        // The adapter starts empty and gets its trips through setItemList, so every test goes
        // through the same reload path as the app.
        AllJobsAdapter adapter = new AllJobsAdapter(new ArrayList<Trip>(), main);
        adapter.setItemList(trips(json));
        return adapter;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private void tap(AllJobsAdapter adapter, int position, int viewId) {
        // A null convertView forces a fresh row, so a button's click listener is always bound for
        // this position and not left over from a recycled row.
        adapter.getView(position, null, new FrameLayout(main)).findViewById(viewId).performClick();
    }

    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static String alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Gives "" when no alert has been shown, so the assertions compare strings instead of
        // failing on null.
        return dialog == null ? "" : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** Waits until the request the adapter just started has finished (its progress dialog is closed). */
    private static void awaitDone(AllJobsAdapter adapter) throws Exception {
        shadowOf(Looper.getMainLooper()).idle(); // a dialog button's listener runs on the main looper
        // The dialog instance is captured before waiting, so the wait is on the dialog of the
        // request just started.
        final ProgressDialog progress = adapter.mProgressDialog;
        Robo.await(() -> !progress.isShowing());
        Robo.settle();
    }

    private void open(AllJobsAdapter adapter, int position) throws Exception {
        tap(adapter, position, R.id.openTripBtn);
        confirm();
        awaitDone(adapter);
    }

    private void refund(AllJobsAdapter adapter, int position) throws Exception {
        tap(adapter, position, R.id.refundTripBtn);
        confirm();
        awaitDone(adapter);
    }

    private void cancel(AllJobsAdapter adapter, int position) throws Exception {
        tap(adapter, position, R.id.cancelTripBtn);
        // Cancel opens a custom dialog with a submit view instead of an alert, so it is confirmed
        // through R.id.submit.
        ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
        awaitDone(adapter);
    }

    @Test
    public void aTripDateInAnotherFormatStillBinds() throws Exception {
        // With "2024-05-01 10:00" as the due date, the row still binds its tracking number. The
        // date parts come out empty: "Due Date: " alone and a blank header.
        AllJobsAdapter adapter = adapter(trip("MY2400805").put("tripsDueDate", "2024-05-01 10:00"));
        FrameLayout parent = new FrameLayout(main);
        View row = adapter.getView(0, null, parent);
        assertEquals("MY2400805", text(row, R.id.tracking));
        assertEquals("Due Date: ", text(row, R.id.tripsScheduleDate));
        assertEquals("", text(adapter.getHeaderView(0, null, parent), R.id.list_header_social_date));
    }

    @Test
    public void aTripWithoutAHeroClearsTheRecycledHero() throws Exception {
        JSONObject withHero = trip("MY2400805");
        // A deep copy through toString with an empty tDespID array, so the second trip differs
        // from the first only in having no hero.
        JSONObject without = new JSONObject(withHero.toString()).put("tDespID", new JSONArray());
        AllJobsAdapter adapter = adapter(withHero, without);
        FrameLayout parent = new FrameLayout(main);
        View row = adapter.getView(0, null, parent);
        assertTrue(text(row, R.id.despName), text(row, R.id.despName).startsWith("Kamarul Azman ("));
        // Row 0 is passed back as the convertView for position 1. assertSame proves it is reused,
        // and the hero name bound for row 0 must then be cleared.
        assertSame(row, adapter.getView(1, row, parent));
        assertEquals("", text(row, R.id.despName));
    }

    @Test
    public void eachHeaderShowsTheDateOfItsOwnTrip() throws Exception {
        AllJobsAdapter adapter = adapter(trip("MY2400019"), trip("MY2400805"));
        FrameLayout parent = new FrameLayout(main);
        String first = text(adapter.getView(0, null, parent), R.id.tripsScheduleDate);
        String second = text(adapter.getView(1, null, parent), R.id.tripsScheduleDate);
        assertNotEquals(first, second);
        // Header 0 must carry the date of trip 0 even though row 1 was bound after it, so header
        // dates come from each position's own trip.
        assertEquals(first, "Due Date: " + text(adapter.getHeaderView(0, null, parent), R.id.list_header_social_date));
    }

    @Test
    public void reloadingKeepsOneRowPerTrip() throws Exception {
        AllJobsAdapter adapter = adapter(trip("MY2400019"), trip("MY2400805"));
        // Loading one trip after two must replace the list, leaving a count of 1 and not 3.
        adapter.setItemList(trips(trip("MY2400805")));
        assertEquals(1, adapter.getCount());
    }

    @Test
    public void openIsSentOnce() throws Exception {
        AllJobsAdapter adapter = adapter(trip("MY2400504"));
        long before = Robo.requestsTo("/api/admin/changeTripHero");
        open(adapter, 0);
        assertEquals(before + 1, Robo.requestsTo("/api/admin/changeTripHero"));
        assertEquals("Trip MY2400504 is open again.", alert());
    }

    @Test
    public void openingADeliveredTripSaysItFailed() throws Exception {
        // The server won't reopen MY2400019, so the open ends in the generic error alert.
        open(adapter(trip("MY2400019")), 0);
        assertEquals("Unknown Error.Try again.", alert());
    }

    @Test
    public void refundAndCancelAreEachSentOnce() throws Exception {
        AllJobsAdapter adapter = adapter(trip("MY2400805"));
        Robo.prefs().edit().putString("despSessionID", "expired").commit(); // refused, so the trip stays as it is
        long refunds = Robo.requestsTo("/api/admin/refund");
        refund(adapter, 0);
        assertEquals(refunds + 1, Robo.requestsTo("/api/admin/refund"));
        // The cancel path holds the trip id T805, not the tracking number, so this count only
        // grows for that trip.
        long cancels = Robo.requestsTo("/api/admin/trips/T805/cancel");
        cancel(adapter, 0);
        assertEquals(cancels + 1, Robo.requestsTo("/api/admin/trips/T805/cancel"));
    }

    @Test
    public void refundAndCancelOfADeliveredTripSayTheyFailed() throws Exception {
        AllJobsAdapter adapter = adapter(trip("MY2400019"));
        refund(adapter, 0);
        // Refund and cancel report failure as a toast, unlike open, which uses an alert.
        assertEquals("Unknown Error.Try again.", ShadowToast.getTextOfLatestToast());
        // Cleared between the two actions so the second assertion can only see cancel's toast.
        ShadowToast.reset();
        cancel(adapter, 0);
        assertEquals("Unknown Error.Try again.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRefundOrCancelFailingAfterASuccessShowsTheFailure() throws Exception {
        AllJobsAdapter adapter = adapter(trip("MY2400504"), trip("MY2400805"));
        open(adapter, 0);
        assertEquals("Trip MY2400504 is open again.", alert());
        Robo.prefs().edit().putString("despSessionID", "expired").commit(); // the server now refuses (403)
        String refused = "Please stay Online and Active to start collecting.";
        refund(adapter, 1);
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
        // The earlier open success alert is still the latest one, so the check is only that no
        // refund success alert replaced it.
        assertNotEquals("Refund successful for MY2400805.", alert());
        ShadowToast.reset();
        cancel(adapter, 1);
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
    }
}
