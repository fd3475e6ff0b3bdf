/*
 * Exercises the completed-trips list both inside the main activity's tasks pager and hosted alone
 * in a bare FragmentActivity. The pager test uses MyTasksListFragmentTest helpers to check the
 * finished trips shown and that a search narrows the list. The hosted tests first wait for the
 * job-count toast of the first load. They then check that a failed reload and a search containing
 * an ampersand report through toasts, and that leaving during a load closes the spinner.
 */
package com.quanorio.hero.fragment;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.ExpandableListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.quanorio.hero.MainActivity;
import com.quanorio.hero.R;
import com.quanorio.hero.Robo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CompletedTasksListFragmentTest {

    @Test
    public void listsTheDriversFinishedTripsAndSearches() throws Exception {
        MainActivity activity = MyTasksListFragmentTest.openMyTasks("0124000601", "faizal1234");
        ((ViewPager) activity.findViewById(R.id.fragment_tab_my_tasks_pager)).setCurrentItem(2);
        CompletedTasksListFragment completed = MyTasksListFragmentTest.page(activity, CompletedTasksListFragment.class);
        // Each group call looks up the row with that tracking number and status code. The 700 row
        // must show the finished-delivery label.
        assertEquals("Finish Delivered Item", ((TextView) MyTasksListFragmentTest.group(completed, "MY2400605", "700")
                .findViewById(R.id.tripStatus)).getText().toString());
        MyTasksListFragmentTest.group(completed, "MY2400606", "650");

        ((SearchView) completed.getView().findViewById(R.id.searchView)).setQuery("LAST WEEK", true);
        ExpandableListView list = (ExpandableListView) completed.getView().findViewById(R.id.fragment_expandable_list_view);
        // The search result arrives asynchronously. The test waits until the first trip is gone
        // and the 650 trip remains, then expects exactly one group.
        Robo.await(() -> MyTasksListFragmentTest.position(list, "MY2400605", null) < 0
                && MyTasksListFragmentTest.position(list, "MY2400606", "650") >= 0);
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
    }

    private static CompletedTasksListFragment host() throws Exception {
        CompletedTasksListFragment screen = CompletedTasksListFragment.newInstance();
        Robolectric.buildActivity(FragmentActivity.class).setup().get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, screen).commitNow();
        // The two-jobs toast marks the end of the first load. Settling after it lets the remaining
        // work finish before the test acts.
        Robo.await(() -> "You have (2) jobs.".equals(ShadowToast.getTextOfLatestToast()));
        Robo.settle();
        return screen;
    }

    @Test
    public void aFailedReloadShowsItsErrorInsteadOfTheOldList() throws Exception {
        Robo.signIn("0124000601", "faizal1234");
        CompletedTasksListFragment screen = host();
        Robo.prefs().edit().putString("despSessionID", "expired").commit();
        // Resetting toasts drops the first load's message, so the awaited error can only come from
        // this reload with the expired session.
        ShadowToast.reset();
        screen.updateData();
        Robo.await(() -> "Authorization Error".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aSearchWithAnAmpersandLooksForTheWholeTerm() throws Exception {
        Robo.signIn("0124000601", "faizal1234");
        CompletedTasksListFragment screen = host();
        // The toasts are reset so that only this search's result is awaited.
        ShadowToast.reset();
        ((SearchView) screen.getView().findViewById(R.id.searchView)).setQuery("Jalan & Co", true);
        // The whole phrase, ampersand included, must be searched. It matches no trip, so the
        // empty-result toast is expected.
        Robo.await(() -> "You have not accepted any job.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void leavingDuringALoadClosesTheSpinner() throws Exception {
        Robo.signIn("0124000601", "faizal1234");
        // The shared helper from the transaction list test runs the leave-during-load check on a
        // new instance of this fragment.
        TransactionListFragmentTest.leaveDuringTheFirstLoad(CompletedTasksListFragment.newInstance());
    }
}
