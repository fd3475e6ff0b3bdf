/*
 * Exercises the open jobs list hosted alone in a plain FragmentActivity. After the stored session
 * id is overwritten, both update methods report an authorization error by toast. A search term
 * containing an ampersand ends in the empty-list toast. Leaving during the first load goes through
 * a helper shared with the transaction list test. Every test signs in as the same driver before
 * the fragment loads.
 */
package com.quanorio.hero.fragment;

import android.support.v4.app.FragmentActivity;
import android.widget.SearchView;

import com.quanorio.hero.R;
import com.quanorio.hero.Robo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** The open jobs list of driver D501 (jobs J501-J503), hosted on its own. */
@RunWith(RobolectricTestRunner.class)
public class NewJobListFragmentTest {

    private static NewJobListFragment host() throws Exception {
        Robo.signIn("0125000501", "awang1234");
        NewJobListFragment screen = NewJobListFragment.newInstance();
        // commitNow attaches the fragment synchronously, so its view exists on the next line.
        Robolectric.buildActivity(FragmentActivity.class).setup().get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, screen).commitNow();
        StickyListHeadersListView list = (StickyListHeadersListView) screen.getView().findViewById(R.id.fragment_stickylistheaders_listview);
        // Waits until the adapter holds at least one row, then settles pending work so each test
        // starts from a loaded list.
        Robo.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        Robo.settle();
        return screen;
    }

    @Test
    public void aFailedReloadShowsItsErrorInsteadOfTheOldList() throws Exception {
        NewJobListFragment screen = host();
        // commit writes the preference synchronously, so the very next reload already sends the
        // overwritten session id.
        Robo.prefs().edit().putString("despSessionID", "expired").commit();
        // Clears earlier toasts so the wait can only match one raised by this reload.
        ShadowToast.reset();
        screen.updateData();
        Robo.await(() -> "Authorization Error".equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
        // The same error must also come from the update path that shows no loading spinner.
        screen.updateDataWithoutLoading();
        Robo.await(() -> "Authorization Error".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aSearchWithAnAmpersandLooksForTheWholeTerm() throws Exception {
        NewJobListFragment screen = host();
        ShadowToast.reset();
        ((SearchView) screen.getView().findViewById(R.id.searchView)).setQuery("Jalan & Co", true);
        // The empty-list toast is what the whole term, ampersand included, is expected to produce.
        Robo.await(() -> "No open jobs.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void leavingDuringALoadClosesTheSpinner() throws Exception {
        // Sign-in has to come first, because the fragment loads with the stored session as soon as
        // it is shown.
        Robo.signIn("0125000501", "awang1234");
        TransactionListFragmentTest.leaveDuringTheFirstLoad(NewJobListFragment.newInstance());
    }
}
