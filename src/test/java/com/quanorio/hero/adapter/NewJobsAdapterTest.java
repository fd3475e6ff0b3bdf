/*
 * Drives the new-jobs adapter over copies of one open job fetched from the test server after
 * sign-in. It covers header dates, binding with missing or differently formatted dates, view
 * recycling, opening tracking from the job number and a refused accept. Setup signs in, clears the
 * adapter's static fragment reference and creates a fresh activity and parent. Each call to job()
 * fetches the job again, and tests edit fields on the results to build their variants.
 */
package com.quanorio.hero.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quanorio.hero.R;
import com.quanorio.hero.Robo;
import com.quanorio.hero.TestServer;
import com.quanorio.hero.TrackJobActivity;
import com.quanorio.hero.model.Job;
import com.quanorio.hero.util.WebServiceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;

/** NewJobsAdapter driven directly over open job J503 of Kuching driver D501. */
@RunWith(RobolectricTestRunner.class)
public class NewJobsAdapterTest {
    private FragmentActivity activity;
    private FrameLayout parent;

    @Before
    public void setUp() throws Exception {
        Robo.signIn("0125000501", "awang1234");
        // The static fragment reference is cleared so that no earlier test's fragment reaches this
        // adapter.
        NewJobsAdapter.newJobListFragment = null;
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        parent = new FrameLayout(activity);
    }

    /**
     * Reads the job endpoint with the id and session ID stored in preferences by sign-in and
     * converts its "data" object.
     */
    private static Job job() throws Exception {
        String me = Robo.prefs().getString("_id", null);
        return Job.convertObject(WebServiceUtil.requestWebService(TestServer.URL + "/api/jobs/J503", me,
                Robo.prefs().getString("despSessionID", null)).getJSONObject("data"));
    }

    private NewJobsAdapter adapter(Job... jobs) {
        NewJobsAdapter adapter = new NewJobsAdapter(new ArrayList<Job>(), activity);
        adapter.setItemList(new ArrayList<Job>(Arrays.asList(jobs)));
        return adapter;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void eachHeaderShowsTheDateOfItsOwnRow() throws Exception {
        // Only the second copy gets a different due date, so header 1 can differ from header 0
        // only if each header reads its own job.
        Job second = job();
        second.setJobDueDate("2024-03-05T02:00:00.000Z");
        NewJobsAdapter adapter = adapter(job(), second);
        // Stripping the "Due Date: " label leaves the date that header 0 should repeat.
        String firstDate = text(adapter.getView(0, null, parent), R.id.tripsScheduleDate).replace("Due Date: ", "");
        adapter.getView(1, null, parent);
        assertEquals(firstDate, text(adapter.getHeaderView(0, null, parent), R.id.list_header_social_date));
        assertNotEquals(firstDate, text(adapter.getHeaderView(1, null, parent), R.id.list_header_social_date));
    }

    @Test
    public void aJobWithoutAReadableDateStillBinds() throws Exception {
        Job missing = job();
        missing.setJobDueDate(null);
        missing.setJobScheduleDate(null);
        // The unreadable case here is a full timestamp without milliseconds. Like a missing date,
        // it must leave only the label in the row and an empty header.
        Job noMillis = job();
        noMillis.setJobDueDate("2024-03-05T02:00:00Z");
        NewJobsAdapter adapter = adapter(missing, noMillis);
        for (int i = 0; i < 2; i++) {
            assertEquals("Due Date: ", text(adapter.getView(i, null, parent), R.id.tripsScheduleDate));
            assertEquals("", text(adapter.getHeaderView(i, null, parent), R.id.list_header_social_date));
        }
    }

    @Test
    public void aRecycledRowDropsTheValuesItsNewJobLacks() throws Exception {
        Job full = job();
        // The full job gets placeholder times and a 2.5 weight. The bare job lacks plan, times and
        // weight, so rebinding must also clear the pickup-request text.
        full.setJobPickUpTime("A");
        full.setJobDeliveryTime("A");
        full.setJobVolumeWeight("2.5");
        Job bare = job();
        bare.setJobPlan(null);
        bare.setJobPickUpTime(null);
        bare.setJobDeliveryTime(null);
        bare.setJobVolumeWeight(null);
        NewJobsAdapter adapter = adapter(full, bare);
        View row = adapter.getView(0, null, parent);
        assertEquals("2.5 kg", text(row, R.id.tripsVolWeight));
        // Reusing the first row as convertView is what exposes values left over from the earlier
        // job.
        adapter.getView(1, row, parent);
        assertEquals("", text(row, R.id.tripsRequestPickup));
        assertEquals("", text(row, R.id.tripsPickupTime));
        assertEquals("", text(row, R.id.tripsDeliverTime));
        assertEquals("", text(row, R.id.tripsVolWeight));
    }

    @Test
    public void tappingTheJobNumberOpensTracking() throws Exception {
        // Clicking the tracking number must start the tracking activity, with the job id passed as
        // the "ID" extra.
        adapter(job()).getView(0, null, parent).findViewById(R.id.tracking).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(TrackJobActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("J503", started.getStringExtra("ID"));
    }

    @Test
    public void aRefusedAcceptIsSentOnceAndShowsAnError() throws Exception {
        View row = adapter(job()).getView(0, null, parent);
        // The session is broken after binding so the accept is refused. The job status endpoint
        // must get exactly one request, and the newest alert must show the generic error.
        Robo.prefs().edit().putString("despSessionID", "expired").commit();
        long before = Robo.requestsTo("/api/jobs/J503/status");
        row.findViewById(R.id.actionBtn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Robo.settle();
        assertEquals(before + 1, Robo.requestsTo("/api/jobs/J503/status"));
        assertEquals("Unknown Error.Try again.", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
    }

    @Test
    public void aSecondListReplacesTheFirstInTheCount() throws Exception {
        // Two jobs replaced by one must leave a count of 1.
        NewJobsAdapter adapter = adapter(job(), job());
        adapter.setItemList(new ArrayList<Job>(Arrays.asList(job())));
        assertEquals(1, adapter.getCount());
    }
}
