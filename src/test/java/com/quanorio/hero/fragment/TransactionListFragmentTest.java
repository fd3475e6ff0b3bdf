/*
 * Tests the transactions page. Its rows show a seeded delivery fee with its date, type and amount.
 * A refused session shows an authorization error both on the first load and on a reload triggered
 * by pause and resume. Leaving during the first load closes the loading dialog.
 * leaveDuringTheFirstLoad is public static, so other page tests, such as the pending-jobs list,
 * reuse it with their own fragments.
 */
package com.quanorio.hero.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quanorio.hero.MainActivity;
import com.quanorio.hero.R;
import com.quanorio.hero.Robo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
public class TransactionListFragmentTest {

    /**
     * Returns the text of the TextView with the given id inside a row view.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheDriversTransactions() throws Exception {
        MainActivity activity = Robo.startMain("0123456701", "aina1234");
        ((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(null, 5, 0);
        // Idling runs the transaction posted by the click on drawer position 5, which opens the
        // transactions page.
        shadowOf(Looper.getMainLooper()).idle();
        StickyListHeadersListView list = (StickyListHeadersListView) activity.findViewById(R.id.fragment_stickylistheaders_listview);
        // Rows are only read once the list has an adapter with at least one entry.
        Robo.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);

        // Seed transaction X0003 of D001: a delivery fee of 8.00 paid seven days ago.
        StickyListHeadersAdapter adapter = list.getAdapter();
        View fee = null;
        // Every position is rendered to a new view and matched by its remarks. If several rows
        // carry the same remarks, the last one wins.
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list.getWrappedList());
            if ("(DEARNING) Delivery fee for MY2400019".equals(text(row, R.id.transactionRemarks))) {
                fee = row;
            }
        }
        assertNotNull(fee);
        // The expected day is seven days before today in Asia/Kuala_Lumpur, written as dd/MM/yyyy.
        String day = LocalDate.now(ZoneId.of("Asia/Kuala_Lumpur")).minusDays(7).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
        assertEquals(day, text(fee, R.id.transactionTime));
        assertEquals("CREDIT", text(fee, R.id.transactionType));
        // The amount is shown with an "RM " prefix and two decimals.
        assertEquals("RM 8.00", text(fee, R.id.transactionAmount));
    }

    @Test
    public void aRefusedSessionShowsAuthorizationError() throws Exception {
        Robo.signIn("0123456701", "aina1234");
        Robo.prefs().edit().putString("despSessionID", "expired").commit();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, TransactionListFragment.newInstance()).commitNow();
        Robo.await(() -> "Authorization Error".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Returns the controller rather than the activity, so a test can drive lifecycle steps such as
     * pause and resume.
     */
    private static ActivityController<FragmentActivity> host() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, TransactionListFragment.newInstance()).commitNow();
        return controller;
    }

    @Test
    public void aFailedReloadAfterASuccessShowsTheError() throws Exception {
        Robo.signIn("0123456701", "aina1234");
        ActivityController<FragmentActivity> controller = host();
        StickyListHeadersListView list = (StickyListHeadersListView) controller.get().findViewById(R.id.fragment_stickylistheaders_listview);
        Robo.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // Settling lets the first load finish before the session is spoiled, so the error comes
        // from the reload.
        Robo.settle();
        Robo.prefs().edit().putString("despSessionID", "expired").commit();
        ShadowToast.reset();
        // Pausing and resuming makes the page load again, now with the expired session.
        controller.pause().resume();
        Robo.await(() -> "Authorization Error".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Hosts the screen, leaves it before its first load replies, and checks the spinner closed with it. */
    public static void leaveDuringTheFirstLoad(Fragment screen) throws Exception {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, screen).commitNow();
        // The latest dialog is taken to be the first load's spinner, which must still be open at
        // this point.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // Pausing, stopping and destroying the activity must close the spinner. The settle that
        // follows lets the pending reply arrive against the gone screen without a crash.
        controller.pause().stop().destroy();
        assertFalse(loading.isShowing());
        Robo.settle();
    }

    @Test
    public void leavingDuringALoadClosesTheSpinnerAndDoesNotCrash() throws Exception {
        Robo.signIn("0123456701", "aina1234");
        leaveDuringTheFirstLoad(TransactionListFragment.newInstance());
    }
}
