/*
 * Checks the incoming-job screen's fifteen-second countdown and that each way out (running out of
 * time, accepting, rejecting or leaving) starts at most one follow-up screen. idleFor moves the
 * main looper's clock forward, so the timer runs in simulated seconds with no real wait, and each
 * test runs the clock well past the end to show that the countdown no longer starts anything.
 */
package com.quanorio.hero;

import static com.quanorio.hero.fragment.OpenTasksTabsFragmentTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class IncomingJobTest {

    /**
     * Reads the digits currently shown in the countdown view.
     */
    private static String timer(IncomingJob activity) {
        return ((TextView) activity.findViewById(R.id.timer)).getText().toString();
    }

    @Test
    public void countsDownFromFifteenAndOpensMainActivityAtTheEnd() {
        IncomingJob activity = Robolectric.buildActivity(IncomingJob.class).setup().get();
        assertEquals("15", timer(activity));
        // After 13 of the 15 seconds the display reads 2 and nothing has been started; three more
        // seconds pass the end, and MainActivity must then have been started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(13));
        assertEquals("2", timer(activity));
        assertEquals("Redirecting", ((TextView) activity.findViewById(R.id.text2)).getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        started(activity, MainActivity.class);
    }

    @Test
    public void acceptThenYesOpensTrackingAndStopsTheCount() {
        IncomingJob activity = Robolectric.buildActivity(IncomingJob.class).setup().get();
        activity.findViewById(R.id.accept).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        started(activity, TrackJobActivity.class);
        // Twenty more simulated seconds with no further started activity show that accepting
        // stopped the countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void rejectOpensMainActivityAndStopsTheCount() {
        IncomingJob activity = Robolectric.buildActivity(IncomingJob.class).setup().get();
        activity.findViewById(R.id.reject).performClick();
        started(activity, MainActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void leavingBeforeAnAnswerOpensNothingLater() {
        org.robolectric.android.controller.ActivityController<IncomingJob> controller =
                Robolectric.buildActivity(IncomingJob.class).setup();
        // The activity is torn down before any answer, and 20 simulated seconds later it must not
        // have started a screen.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }
}
