/*
 * Drives the current jobs list fragment inside a signed-in MainActivity and checks its rows
 * against the test server. setUp shows a fresh fragment before each test. The static show and row
 * helpers are shared with HistoryListFragmentTest. Status changes and reports are checked by
 * reading the trip back through serverTrip. Taps that start activities are read with the started
 * and action helpers, which consume the activity's started-intent queue as they search, so each
 * check takes the next matching intent.
 */
package com.quanorio.hero.fragment;

import static com.quanorio.hero.fragment.MyTasksListFragmentTest.action;
import static com.quanorio.hero.fragment.MyTasksListFragmentTest.serverTrip;
import static com.quanorio.hero.fragment.MyTasksListFragmentTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.SearchView;
import android.widget.TextView;

import com.quanorio.hero.MainActivity;
import com.quanorio.hero.R;
import com.quanorio.hero.Robo;
import com.quanorio.hero.TrackJobActivity;
import com.quanorio.hero.ViewJobActivity;
import com.quanorio.hero.model.Trip;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** The drawer's current jobs list (tag 25) of driver D603, rows bound by JobsAdapter. */
@RunWith(RobolectricTestRunner.class)
public class CurrentJobListFragmentTest {
    /**
     * The activity set up for each test; its content_frame holds the fragment under test.
     */
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Each test starts from its own sign-in and a newly created fragment, so no list state of
        // the fragment carries over between tests.
        activity = show("0124000603", "suresh1234", CurrentJobListFragment.newInstance());
    }

    /** Signs the driver in and shows a drawer screen as MainActivity does. */
    static MainActivity show(String phone, String password, Fragment screen) throws Exception {
        // Robo.startMain gives a signed-in MainActivity. The screen is then committed and the main
        // looper idled, so the fragment's view exists before the caller looks it up.
        MainActivity activity = Robo.startMain(phone, password);
        activity.commitFragment(screen);
        // Runs the queued transaction and other pending main-thread work; without it
        // findFragmentById could still miss the new screen.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The row of a trip in a sticky list, once the list shows it at that status. */
    static View row(View root, String tracking, String status) throws Exception {
        StickyListHeadersListView list = (StickyListHeadersListView) root.findViewById(R.id.fragment_stickylistheaders_listview);
        // A one-element array because the lambda cannot assign a local; -1 means no match yet.
        int[] at = {-1};
        // Polls until a row matches, which covers a list whose data arrives after the fragment is
        // shown.
        Robo.await(() -> {
            StickyListHeadersAdapter adapter = list.getAdapter();
            // The adapter stays null until the first load binds it, so the null check keeps early
            // polls from failing.
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                // Builds a fresh row view instead of reading an on-screen child, so a match is
                // found whether or not the list has laid that row out.
                View row = adapter.getView(i, null, list.getWrappedList());
                // Both the tracking text and the status text must match. With several matches the
                // last one wins, because the loop does not stop early.
                if (tracking.equals(((TextView) row.findViewById(R.id.tracking)).getText().toString())
                        && status.equals(((TextView) row.findViewById(R.id.tripStatus)).getText().toString())) {
                    at[0] = i;
                }
            }
            return at[0] >= 0;
        });
        // Returns another freshly built view of the matched position; clicks then reach the
        // listeners the adapter set on that view.
        return list.getAdapter().getView(at[0], null, list.getWrappedList());
    }

    /**
     * Takes the status as a numeric code string. For example, "200" is parsed to 200 and turned
     * into display text by Trip.getCodeText, which is what the static row compares.
     */
    private View row(String tracking, String status) throws Exception {
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        return row(shown.getView(), tracking, Trip.getCodeText(Integer.parseInt(status)));
    }

    @Test
    public void actionButtonMovesTheTripOnAndTheReportIconReports() throws Exception {
        // The status-200 row's action button must read Start Collecting before it is used.
        TextView action = (TextView) row("MY2400621", "200").findViewById(R.id.actionBtn);
        assertEquals("Start Collecting", action.getText().toString());
        action.performClick();
        // The test answers the confirmation with its negative button and then waits for the server
        // to hold status 400.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Robo.await(() -> "400".equals(serverTrip("T621").getString("tripsStatus")));
        // Also waits until the list itself shows the trip at the new status, not only the server.
        row("MY2400621", "400");

        // Counts the reports first, so the check below proves exactly one report was added.
        int before = serverTrip("T622").getJSONArray("tripsReports").length();
        row("MY2400622", "500").findViewById(R.id.reportIcon).performClick();
        Dialog report = ShadowDialog.getLatestDialog();
        ((EditText) report.findViewById(R.id.length)).setText("40");
        ((EditText) report.findViewById(R.id.width)).setText("30");
        ((EditText) report.findViewById(R.id.height)).setText("30");
        // Tapping kg fills in the weight. Here 40 × 30 × 30 = 36000, and the expected 7.20 kg
        // equals 36000 / 5000.
        report.findViewById(R.id.kg).performClick();
        assertEquals("7.20 kg", ((TextView) report.findViewById(R.id.kg)).getText().toString());
        report.findViewById(R.id.submit).performClick();
        // The result alert may appear only after the request finishes, so both its presence and
        // its message are polled.
        Robo.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "Report for successfully submitted".equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertEquals(before + 1, serverTrip("T622").getJSONArray("tripsReports").length());
        // Only the prefix of the stored size text is compared.
        assertTrue(serverTrip("T622").getString("tripsActualSize").startsWith("L10 - 7kg > 10kg"));
    }

    @Test
    public void callTrackAndNameTapsOpenTheirScreens() throws Exception {
        // All three taps go to the same built row of the status-500 trip, and each must start its
        // own intent.
        View row = row("MY2400622", "500");
        row.findViewById(R.id.callIcon).performClick();
        assertEquals("tel:0192220622", action(activity, Intent.ACTION_CALL).getDataString());
        row.findViewById(R.id.trackingIcon).performClick();
        assertEquals("T622", started(activity, TrackJobActivity.class).getStringExtra("ID"));
        row.findViewById(R.id.despName).performClick();
        assertEquals("T622", started(activity, ViewJobActivity.class).getStringExtra("ID"));
    }

    /**
     * Settles pending work first, so the fragment's initial load has finished before a test drives
     * it.
     */
    private CurrentJobListFragment shown() throws Exception {
        Robo.settle();
        return (CurrentJobListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void aFailedReloadShowsItsErrorInsteadOfTheOldList() throws Exception {
        CurrentJobListFragment screen = shown();
        // Overwriting the stored session makes the next reload fail; the test expects the toast
        // the fragment shows for that failure.
        Robo.prefs().edit().putString("despSessionID", "expired").commit();
        // Clears earlier toasts, so one left from the first load cannot satisfy the wait.
        ShadowToast.reset();
        // Reloads directly through updateData, with no UI gesture.
        screen.updateData();
        Robo.await(() -> "Authorization Error".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aSearchWithAnAmpersandLooksForTheWholeTerm() throws Exception {
        CurrentJobListFragment screen = shown();
        ShadowToast.reset();
        ((SearchView) screen.getView().findViewById(R.id.searchView)).setQuery("Jalan & Co", true);
        Robo.await(() -> "You have not accepted any job.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void leavingDuringALoadClosesTheSpinner() throws Exception {
        // Hands a fresh, uncommitted fragment to the shared helper in TransactionListFragmentTest.
        TransactionListFragmentTest.leaveDuringTheFirstLoad(CurrentJobListFragment.newInstance());
    }
}
