/*
 * Exercises the open-tasks list, whose rows come from a PendingJobsAdapter. A tap on a row's
 * tracking number opens the trip's details. The row's action button runs a confirm-then-accept
 * flow that removes the trip from the list and changes its record on the server. A stale session
 * shows an error and signs the driver out. Helpers from OpenTasksTabsFragmentTest sign in, find
 * dialogs by title, read server records and report started activities, and the row helpers here
 * find a trip by its tracking number. Later tests cover reloads, search and leaving mid-load.
 */
package com.quanorio.hero.fragment;

import static com.quanorio.hero.fragment.OpenTasksTabsFragmentTest.ONLINE;
import static com.quanorio.hero.fragment.OpenTasksTabsFragmentTest.dialog;
import static com.quanorio.hero.fragment.OpenTasksTabsFragmentTest.get;
import static com.quanorio.hero.fragment.OpenTasksTabsFragmentTest.signIn;
import static com.quanorio.hero.fragment.OpenTasksTabsFragmentTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.SearchView;

import com.quanorio.hero.LogInPageActivity;
import com.quanorio.hero.MainActivity;
import com.quanorio.hero.R;
import com.quanorio.hero.Robo;
import com.quanorio.hero.ViewPendingJobActivity;
import com.quanorio.hero.adapter.PendingJobsAdapter;
import com.quanorio.hero.model.Trip;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** The pending list that MainActivity maps to drawer tag 24, hosted through commitFragment. */
@RunWith(RobolectricTestRunner.class)
public class PendingJobListFragmentTest {

    /**
     * Returns the adapter position of the trip with the given tracking number. It returns -1 while
     * the adapter is not yet a PendingJobsAdapter or holds no such trip, so it can be polled
     * safely while the list is still loading.
     */
    private static int row(StickyListHeadersListView list, String tracking) {
        if (!(list.getAdapter() instanceof PendingJobsAdapter)) return -1;
        List<Trip> trips = ((PendingJobsAdapter) list.getAdapter()).getItemList();
        for (int i = 0; i < trips.size(); i++) if (trips.get(i).getTripsTrackingNo().equals(tracking)) return i;
        return -1;
    }

    /**
     * Waits for the trip to appear, then asks the adapter for a new row view (no recycled view,
     * parented to the wrapped ListView). This lets the row's buttons be clicked without the list
     * being laid out.
     */
    private static View rowView(StickyListHeadersListView list, String tracking) throws Exception {
        Robo.await(() -> row(list, tracking) >= 0);
        return ((PendingJobsAdapter) list.getAdapter()).getView(row(list, tracking), null, list.getWrappedList());
    }

    @Test
    public void listsOpenTripsWhereARowOpensItsDetailsAndAcceptTakesOne() throws Exception {
        MainActivity activity = signIn(ONLINE);
        PendingJobListFragment page = PendingJobListFragment.newInstance();
        activity.commitFragment(page);
        // commitFragment is MainActivity's own way of showing a page. The view is only read once
        // the fragment has resumed.
        Robo.await(() -> page.isResumed());
        StickyListHeadersListView list = (StickyListHeadersListView) page.getView().findViewById(R.id.fragment_stickylistheaders_listview);

        rowView(list, "MY2400504").findViewById(R.id.tracking).performClick();
        // The extra carries the trip id T504, not the tracking number the row shows.
        assertEquals("T504", started(activity, ViewPendingJobActivity.class).getStringExtra("ID"));

        rowView(list, "MY2400503").findViewById(R.id.actionBtn).performClick();
        // Pressing the negative button on this question is what leads to acceptance, as the next
        // dialog's title shows. That dialog's positive button then closes the notice.
        dialog("Get this task?").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        dialog("Trip MY2400503 accepted").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The list must be non-empty and must no longer hold MY2400503. That way the check cannot
        // pass on an empty or half-loaded adapter.
        Robo.await(() -> list.getAdapter() instanceof PendingJobsAdapter && !((PendingJobsAdapter) list.getAdapter()).getItemList().isEmpty()
                && row(list, "MY2400503") < 0);
        // The expected toast is built from the reloaded adapter's size. For example, three
        // remaining trips must have shown "(3) open tasks".
        assertTrue(ShadowToast.showedToast("(" + ((PendingJobsAdapter) list.getAdapter()).getItemList().size() + ") open tasks"));
        // The trip record is read back from the server, so the acceptance is confirmed there and
        // not only in the list.
        assertEquals("200", get("/api/dispatchers/:id/trips/T503").getJSONObject("data").getString("tripsStatus"));
    }

    @Test
    public void staleSessionShowsAuthorizationErrorAndLogsOut() throws Exception {
        Robo.signIn(ONLINE, "awang1234");
        // Overwriting the stored session with "expired" makes the server refuse the list request.
        Robo.prefs().edit().putString("despSessionID", "expired").commit();
        // A bare FragmentActivity hosts the page instead of MainActivity, and the logout is seen
        // as LogInPageActivity being started from this host.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, PendingJobListFragment.newInstance()).commitNow();
        Robo.await(() -> ShadowToast.showedToast("Authorization Error"));
        // Logging out clears the stored driver id.
        assertNull(Robo.prefs().getString("_id", null));
        started(host, LogInPageActivity.class);
    }

    /**
     * Hosts the list in a bare activity and returns only after the first load's count toast has
     * appeared and pending work has settled. Toasts after that come from the test's own actions.
     */
    private static PendingJobListFragment host() throws Exception {
        PendingJobListFragment screen = PendingJobListFragment.newInstance();
        Robolectric.buildActivity(FragmentActivity.class).setup().get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, screen).commitNow();
        // String.valueOf turns a missing toast into the text "null", so endsWith never throws
        // while polling.
        Robo.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith(") open tasks"));
        Robo.settle();
        return screen;
    }

    @Test
    public void aFailedReloadShowsItsErrorInsteadOfTheOldList() throws Exception {
        Robo.signIn(ONLINE, "awang1234");
        PendingJobListFragment screen = host();
        Robo.prefs().edit().putString("despSessionID", "expired").commit();
        // Toasts are reset before each reload so each wait matches only the reply to that reload.
        ShadowToast.reset();
        // Both reload paths, the one without the loading spinner and the one with it, must show
        // the error instead of keeping the old list.
        screen.updateDataWithoutLoading();
        Robo.await(() -> "Authorization Error".equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
        screen.updateData();
        Robo.await(() -> "Authorization Error".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aSearchWithAnAmpersandLooksForTheWholeTerm() throws Exception {
        Robo.signIn(ONLINE, "awang1234");
        PendingJobListFragment screen = host();
        ShadowToast.reset();
        ((SearchView) screen.getView().findViewById(R.id.searchView)).setQuery("Jalan & Co", true);
        // The submitted query runs at once. The expected reply is the empty-list notice, so the
        // whole term, ampersand included, must have been searched.
        Robo.await(() -> "No open tasks.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void leavingDuringALoadClosesTheSpinner() throws Exception {
        Robo.signIn(ONLINE, "awang1234");
        // The shared check from TransactionListFragmentTest hosts this screen, destroys its
        // activity during the first load and asserts that the spinner closed.
        TransactionListFragmentTest.leaveDuringTheFirstLoad(PendingJobListFragment.newInstance());
    }
}
