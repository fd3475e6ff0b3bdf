/*
 * Drives the jobs adapter directly over trips fetched from the test server for a signed-in driver.
 * It checks header binding, view recycling, status updates and package reports. Setup signs in,
 * clears the adapter's static fragment reference and builds a fresh FragmentActivity with a parent
 * frame. Server effects are measured by counting requests to an endpoint before and after an
 * action. What the user sees is read from alerts and toasts through Robolectric shadows. Several
 * tests overwrite the stored session ID with "expired" so the server refuses the next request.
 */
package com.quanorio.hero.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/** JobsAdapter driven directly over trips of Kuching driver D501 (T521 at 400, T9F01 at 500). */
@RunWith(RobolectricTestRunner.class)
public class JobsAdapterTest {
    private FragmentActivity activity;
    private FrameLayout parent;

    @Before
    public void setUp() throws Exception {
        // serverTrip reads the "_id" and "despSessionID" preferences, so this sign-in must run
        // before any trip is fetched.
        Robo.signIn("0125000501", "awang1234");
        // The field is static and outlives one test, so it is cleared to keep an earlier test's
        // fragment out of this one.
        JobsAdapter.currentJobListFragment = null;
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        parent = new FrameLayout(activity);
    }

    /**
     * Requests the trip with the signed-in id in both the path and the call and unwraps its "data"
     * object. Tests call it again after a report to read what the server stored.
     */
    static JSONObject serverTrip(String id) throws Exception {
        String me = Robo.prefs().getString("_id", null);
        return WebServiceUtil.requestWebService(TestServer.URL + "/api/dispatchers/" + me + "/trips/" + id, me,
                Robo.prefs().getString("despSessionID", null)).getJSONObject("data");
    }

    /**
     * Tests call this once per row they need and then change fields on the results to build
     * variants of one trip.
     */
    static Trip trip(String id) throws Exception {
        return Trip.convertObject(serverTrip(id));
    }

    /**
     * The adapter starts empty and is filled through setItemList, the same call the reload tests
     * repeat.
     */
    private JobsAdapter adapter(Trip... trips) {
        JobsAdapter adapter = new JobsAdapter(new ArrayList<Trip>(), activity);
        adapter.setItemList(new ArrayList<Trip>(Arrays.asList(trips)));
        return adapter;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** How many alerts with this message have been shown. */
    private static long shown(String message) {
        // Counts over every dialog Robolectric has recorded, so an alert that was shown and then
        // replaced still counts. Dialogs that are not AlertDialogs are skipped.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog
                && message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))).count();
    }

    private static String latestAlert() {
        // Returns null when no alert exists yet; otherwise it returns the newest alert's message
        // as a string.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    @Test
    public void eachHeaderShowsTheDateOfItsOwnRow() throws Exception {
        // Both rows come from the same trip and only the second gets another pickup date. The two
        // headers can differ only if each header reads its own row.
        Trip first = trip("T521");
        Trip second = trip("T521");
        second.setTripsRequestPickupDate("2024-03-05T02:00:00.000Z");
        JobsAdapter adapter = adapter(first, second);
        // The row shows the date after a fixed label. Stripping the label leaves the bare date
        // that header 0 is expected to repeat.
        String firstDate = text(adapter.getView(0, null, parent), R.id.tripsScheduleDate).replace("Ready for pick up: ", "");
        // Row 1 is bound before header 0 is read, which catches a header that shows the last bound
        // trip.
        adapter.getView(1, null, parent);
        View header = adapter.getHeaderView(0, null, parent);
        assertEquals(firstDate, text(header, R.id.list_header_social_date));
        assertNotEquals(text(adapter.getHeaderView(1, null, parent), R.id.list_header_social_date), firstDate);
    }

    @Test
    public void aTripWithoutAReadableDateStillBinds() throws Exception {
        // One trip has no dates at all and the other has a date with no time part. Both must bind
        // without throwing, showing only the label and an empty header.
        Trip missing = trip("T521");
        missing.setTripsRequestPickupDate(null);
        missing.setTripsScheduleDate(null);
        Trip unreadable = trip("T521");
        unreadable.setTripsRequestPickupDate("2024-03-05");
        JobsAdapter adapter = adapter(missing, unreadable);
        for (int i = 0; i < 2; i++) {
            assertEquals("Ready for pick up: ", text(adapter.getView(i, null, parent), R.id.tripsScheduleDate));
            assertEquals("", text(adapter.getHeaderView(i, null, parent), R.id.list_header_social_date));
        }
    }

    @Test
    public void aRecycledRowDropsTheTimesAndWeightItsNewTripLacks() throws Exception {
        // The first trip has a weight and the second has no times or weight. Rebinding the first
        // view for the second trip must clear those fields instead of leaving the old values.
        Trip full = trip("T521");
        full.setTripsVolWeight("2.5");
        Trip bare = trip("T521");
        bare.setTripsPickupTime(null);
        bare.setTripsDeliverTime(null);
        bare.setTripsVolWeight(null);
        JobsAdapter adapter = adapter(full, bare);
        View row = adapter.getView(0, null, parent);
        assertEquals("2.5 kg", text(row, R.id.tripsVolWeight));
        // Passing the earlier row as convertView makes the adapter reuse it, as a scrolling list
        // would.
        adapter.getView(1, row, parent);
        assertEquals("", text(row, R.id.tripsPickupTime));
        assertEquals("", text(row, R.id.tripsDeliverTime));
        assertEquals("", text(row, R.id.tripsVolWeight));
    }

    @Test
    public void aRefusedStatusUpdateIsSentOnceAndShowsAnError() throws Exception {
        JobsAdapter adapter = adapter(trip("T521"));
        View row = adapter.getView(0, null, parent);
        // The session is broken only after the row is bound, so binding works and the status
        // update itself is refused.
        Robo.prefs().edit().putString("despSessionID", "expired").commit();
        long before = Robo.requestsTo("/statusTrip");
        row.findViewById(R.id.actionBtn).performClick();
        // Clicking the confirmation alert's negative button is what sends the update in these
        // tests.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Settling before the checks lets the request and its reply finish.
        Robo.settle();
        // Exactly one request more than before means the refused update was not retried.
        assertEquals(before + 1, Robo.requestsTo("/statusTrip"));
        assertEquals("Unknown Error.Try again.", latestAlert());
    }

    /**
     * Opens the report dialog from the row, fills length, width and height, clicks the kg control,
     * submits and settles. Passing empty strings sends a report with no dimensions.
     */
    private void report(View row, String length, String width, String height) throws Exception {
        row.findViewById(R.id.reportIcon).performClick();
        Dialog report = ShadowDialog.getLatestDialog();
        ((EditText) report.findViewById(R.id.length)).setText(length);
        ((EditText) report.findViewById(R.id.width)).setText(width);
        ((EditText) report.findViewById(R.id.height)).setText(height);
        report.findViewById(R.id.kg).performClick();
        report.findViewById(R.id.submit).performClick();
        Robo.settle();
    }

    @Test
    public void aFailedReportAfterASuccessfulOneIsShownAsFailed() throws Exception {
        View row = adapter(trip("T9F01")).getView(0, null, parent);
        long before = Robo.requestsTo("/statusTrip");
        // The first report succeeds: one status request is sent and the success alert is shown
        // once.
        report(row, "", "", "");
        assertEquals(before + 1, Robo.requestsTo("/statusTrip"));
        assertEquals(1, shown("Report for successfully submitted"));

        Robo.prefs().edit().putString("despSessionID", "expired").commit();
        // With the session expired, the second report must show the refusal as a toast. The
        // success count must stay at 1, so the earlier success is not shown again.
        report(row, "", "", "");
        assertEquals("Unauthorized access", ShadowToast.getTextOfLatestToast());
        assertEquals(1, shown("Report for successfully submitted"));
    }

    @Test
    public void aReportWithoutDimensionsSendsNoWeightFromAnEarlierReport() throws Exception {
        View row = adapter(trip("T9F01")).getView(0, null, parent);
        // A 40 × 30 × 30 report must be stored with a weight of 7.2. Each check reads the last
        // entry of tripsReports as the report just sent.
        report(row, "40", "30", "30");
        JSONArray reports = serverTrip("T9F01").getJSONArray("tripsReports");
        assertEquals("7.2", reports.getJSONObject(reports.length() - 1).getString("actualWeight"));
        report(row, "", "", "");
        reports = serverTrip("T9F01").getJSONArray("tripsReports");
        // The follow-up report has no dimensions, so the stored weight and size must be empty
        // rather than repeat 7.2.
        assertEquals("", reports.getJSONObject(reports.length() - 1).getString("actualWeight"));
        assertEquals("", reports.getJSONObject(reports.length() - 1).getString("actualSize"));
    }

    @Test
    public void aSuccessfulUpdateAfterAFailedReportShowsNoError() throws Exception {
        Trip stale = trip("T521");
        // Setting the status to 200 locally makes the row offer the start-collecting action that
        // is checked at the end.
        stale.setTripsStatus("200");
        View row = adapter(stale).getView(0, null, parent);
        String session = Robo.prefs().getString("despSessionID", null);
        Robo.prefs().edit().putString("despSessionID", "expired").commit();
        report(row, "", "", "");
        assertEquals("Unauthorized access", ShadowToast.getTextOfLatestToast());

        // Restoring the real session lets the status update succeed. The earlier failed report
        // must then leave no "Unauthorized access" alert behind.
        Robo.prefs().edit().putString("despSessionID", session).commit();
        row.findViewById(R.id.actionBtn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Robo.settle();
        assertEquals(1, shown("Are you sure want to start collecting?"));
        assertEquals(0, shown("Unauthorized access"));
    }

    @Test
    public void aSecondListReplacesTheFirstInTheCount() throws Exception {
        // Two rows replaced by one must leave a count of 1.
        JobsAdapter adapter = adapter(trip("T521"), trip("T521"));
        adapter.setItemList(new ArrayList<Trip>(Arrays.asList(trip("T521"))));
        assertEquals(1, adapter.getCount());
    }
}
