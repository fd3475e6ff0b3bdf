/*
 * Robolectric tests for the new-job details screen, which is opened with job J503 in its "ID"
 * extra and loads that job before showing its number. Each test signs in first, because the
 * server's answer depends on who is signed in. Accepting goes through the details button and then
 * a confirmation dialog, and the test reads the reply from the latest alert. Setting the stored
 * "despSessionID" to "expired" makes the server refuse. Where it is set decides which call fails:
 * after loading only the accept fails, before building the load itself fails.
 */
package com.quanorio.hero;

import static com.quanorio.hero.fragment.OpenTasksTabsFragmentTest.OFFLINE;
import static com.quanorio.hero.fragment.OpenTasksTabsFragmentTest.ONLINE;
import static com.quanorio.hero.fragment.OpenTasksTabsFragmentTest.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ViewNewJobActivityTest {

    /** Opens the open job J503 (JOB-25003) and waits for its number. */
    private static ViewNewJobActivity open() throws Exception {
        // setup() takes the activity through create, start and resume, but the job arrives later,
        // so the caller must not read its fields yet.
        ViewNewJobActivity details = Robolectric.buildActivity(ViewNewJobActivity.class, new Intent().putExtra("ID", "J503")).setup().get();
        // The job is loaded after setup returns, so the test waits until the number view shows
        // JOB-25003 before it touches the buttons.
        Robo.await(() -> "JOB-25003".equals(((TextView) details.findViewById(R.id.currentlist_textview_2)).getText().toString()));
        return details;
    }

    private static void accept(ViewNewJobActivity details, String reply) throws Exception {
        details.findViewById(R.id.details_action_button).performClick();
        // In this dialog the negative button confirms the accept, as the request count in
        // acceptSendsTheJobUpdateOnce shows.
        dialog("Are you sure you want to accept this job?").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Robo.settle();
        // getMessage returns a CharSequence, so String.valueOf turns it into a String for
        // assertEquals.
        assertEquals(reply, String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
    }

    @Test
    public void acceptSendsTheJobUpdateOnce() throws Exception {
        Robo.signIn(OFFLINE, "dayang1234");
        // Only the difference is checked, so requests made before this test don't matter: the
        // accept must add exactly one.
        long sent = Robo.requestsTo("/api/jobs/J503/status");
        // Signed in as the offline user, the reply asks them to stay online, yet the request still
        // goes out once.
        accept(open(), "Please stay Online and Active to start collecting.");
        assertEquals(sent + 1, Robo.requestsTo("/api/jobs/J503/status"));
    }

    @Test
    public void acceptRefusedForAnExpiredSessionIsReported() throws Exception {
        Robo.signIn(ONLINE, "awang1234");
        ViewNewJobActivity details = open();
        // The session is spoiled only after the job has loaded, so only the accept call is
        // refused.
        Robo.prefs().edit().putString("despSessionID", "expired").commit();
        accept(details, "Unknown Error.Try again.");
    }

    @Test
    public void aJobThatFailsToLoadIsReported() throws Exception {
        Robo.signIn(ONLINE, "awang1234");
        Robo.prefs().edit().putString("despSessionID", "expired").commit();
        Robolectric.buildActivity(ViewNewJobActivity.class, new Intent().putExtra("ID", "J503")).setup();
        Robo.settle();
        assertEquals("Unknown Error.Try again.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closingTheScreenBeforeTheTripLoadsStopsTheLoad() throws Exception {
        Robo.signIn(ONLINE, "awang1234");
        ActivityController<ViewNewJobActivity> screen = Robolectric.buildActivity(ViewNewJobActivity.class, new Intent().putExtra("ID", "J503"));
        assertFalse(Robo.closeBeforeItsLoad(screen));
        // The number view still reads "Job No" instead of a job number, so no loaded job was bound
        // to the closed screen.
        assertEquals("Job No", ((TextView) screen.get().findViewById(R.id.currentlist_textview_2)).getText().toString());
    }
}
