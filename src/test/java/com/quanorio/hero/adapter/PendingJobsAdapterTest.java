/*
 * Drives the pending-jobs adapter over trips fetched from the test server through
 * JobsAdapterTest.trip, after signing in the same driver. The header, binding and recycling tests
 * use an open trip. The accept tests use a trip that is already this driver's own, which the
 * server will not hand out again. Setup clears the adapter's static fragment reference before each
 * test.
 */
package com.quanorio.hero.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quanorio.hero.R;
import com.quanorio.hero.Robo;
import com.quanorio.hero.model.Trip;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;

/** PendingJobsAdapter driven directly over trips of Kuching driver D501 (open T504, own T521 at 400). */
@RunWith(RobolectricTestRunner.class)
public class PendingJobsAdapterTest {
    private FragmentActivity activity;
    private FrameLayout parent;

    @Before
    public void setUp() throws Exception {
        Robo.signIn("0125000501", "awang1234");
        PendingJobsAdapter.pendingJobListFragment = null;
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        parent = new FrameLayout(activity);
    }

    private PendingJobsAdapter adapter(Trip... trips) {
        PendingJobsAdapter adapter = new PendingJobsAdapter(new ArrayList<Trip>(), activity);
        adapter.setItemList(new ArrayList<Trip>(Arrays.asList(trips)));
        return adapter;
    }

    private static Trip trip(String id) throws Exception {
        // Reuses the jobs test's fetch, so both test classes read trips from the same endpoint
        // with the same session.
        return JobsAdapterTest.trip(id);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void eachHeaderShowsTheDateOfItsOwnRow() throws Exception {
        // Only the second copy gets a different pickup date, so header 1 can differ from header 0
        // only if each header reads its own row.
        Trip second = trip("T504");
        second.setTripsRequestPickupDate("2024-03-05T02:00:00.000Z");
        PendingJobsAdapter adapter = adapter(trip("T504"), second);
        String firstDate = text(adapter.getView(0, null, parent), R.id.tripsScheduleDate).replace("Ready for pick up: ", "");
        adapter.getView(1, null, parent);
        assertEquals(firstDate, text(adapter.getHeaderView(0, null, parent), R.id.list_header_social_date));
        assertNotEquals(firstDate, text(adapter.getHeaderView(1, null, parent), R.id.list_header_social_date));
    }

    @Test
    public void aTripWithoutAReadableDateStillBinds() throws Exception {
        // One trip has no dates and the other a date without a time part. Both must bind to the
        // bare label and an empty header.
        Trip missing = trip("T504");
        missing.setTripsRequestPickupDate(null);
        missing.setTripsScheduleDate(null);
        Trip unreadable = trip("T504");
        unreadable.setTripsRequestPickupDate("2024-03-05");
        PendingJobsAdapter adapter = adapter(missing, unreadable);
        for (int i = 0; i < 2; i++) {
            assertEquals("Ready for pick up: ", text(adapter.getView(i, null, parent), R.id.tripsScheduleDate));
            assertEquals("", text(adapter.getHeaderView(i, null, parent), R.id.list_header_social_date));
        }
    }

    @Test
    public void aRecycledRowDropsTheTimesAndWeightItsNewTripLacks() throws Exception {
        // Rebinding the first row for a trip with no times or weight must clear those fields
        // instead of keeping "2.5 kg".
        Trip full = trip("T504");
        full.setTripsVolWeight("2.5");
        Trip bare = trip("T504");
        bare.setTripsPickupTime(null);
        bare.setTripsDeliverTime(null);
        bare.setTripsVolWeight(null);
        PendingJobsAdapter adapter = adapter(full, bare);
        View row = adapter.getView(0, null, parent);
        assertEquals("2.5 kg", text(row, R.id.tripsVolWeight));
        adapter.getView(1, row, parent);
        assertEquals("", text(row, R.id.tripsPickupTime));
        assertEquals("", text(row, R.id.tripsDeliverTime));
        assertEquals("", text(row, R.id.tripsVolWeight));
    }

    /**
     * Binds a one-row adapter, clicks the action button, confirms with the alert's negative button
     * and settles. It then returns the newest alert's message, which is the answer shown after the
     * request.
     */
    private String accept(Trip trip) throws Exception {
        adapter(trip).getView(0, null, parent).findViewById(R.id.actionBtn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Robo.settle();
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void acceptingSendsTheRequestOnce() throws Exception {
        // Even when the server refuses, one confirmed accept must produce exactly one request to
        // the take-trip endpoint.
        long before = Robo.requestsTo("/takeTrip");
        accept(trip("T521"));
        assertEquals(before + 1, Robo.requestsTo("/takeTrip"));
    }

    @Test
    public void acceptingATripNoLongerOpenShowsAnError() throws Exception {
        // The trip is already this driver's own, so accepting it must end in the generic error
        // alert.
        assertEquals("Unknown Error.Try again.", accept(trip("T521")));
    }

    @Test
    public void aSecondListReplacesTheFirstInTheCount() throws Exception {
        // Two trips replaced by one must leave a count of 1.
        PendingJobsAdapter adapter = adapter(trip("T504"), trip("T504"));
        adapter.setItemList(new ArrayList<Trip>(Arrays.asList(trip("T504"))));
        assertEquals(1, adapter.getCount());
    }
}
