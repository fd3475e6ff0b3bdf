/*
 * Checks the history list fragment and the two screens a finished trip opens. The list is hosted
 * both in MainActivity and in a bare FragmentActivity. Row lookups reuse
 * CurrentJobListFragmentTest.show and row, here with the status given as display text. Tests that
 * host the fragment directly first call Robo.signIn, so a stored session is in place when the
 * fragment loads.
 */
package com.quanorio.hero.fragment;

import static com.quanorio.hero.fragment.MyTasksListFragmentTest.started;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.quanorio.hero.DetailsHistoryActivity;
import com.quanorio.hero.MainActivity;
import com.quanorio.hero.R;
import com.quanorio.hero.Robo;
import com.quanorio.hero.ViewHistoryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The drawer's history (tag 1) of driver D603, rows bound by HistoryAdapter, and the finished trip's screens. */
@RunWith(RobolectricTestRunner.class)
public class HistoryListFragmentTest {

    @Test
    public void eachPartOfARowOpensTheFinishedTrip() throws Exception {
        MainActivity activity = CurrentJobListFragmentTest.show("0124000603", "suresh1234", HistoryListFragment.newInstance());
        View root = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
        // The status is given as display text, because the static row compares text directly,
        // unlike the numeric codes used in CurrentJobListFragmentTest.
        View row = CurrentJobListFragmentTest.row(root, "MY2400623", "Finish Delivered Item");
        assertEquals("Zainab Omar", ((TextView) row.findViewById(R.id.despName)).getText().toString());
        // Five parts of the same built row are tapped in turn, and each must start
        // ViewHistoryActivity for the same trip.
        for (int id : new int[]{R.id.actionBtn, R.id.tracking, R.id.tripStatus, R.id.despName, R.id.desc2}) {
            row.findViewById(id).performClick();
            Intent open = started(activity, ViewHistoryActivity.class);
            // Mapping a missing intent to null makes the assertion fail with a message instead of
            // a NullPointerException.
            assertEquals("T623", open == null ? null : open.getStringExtra("ID"));
        }
        // Builds the details screen from the same kind of intent a tap starts, then waits for its
        // tracking number to load.
        ViewHistoryActivity details = Robolectric.buildActivity(ViewHistoryActivity.class,
                new Intent().putExtra("ID", "T623")).setup().get();
        Robo.await(() -> "MY2400623".equals(((TextView) details.findViewById(R.id.currentlist_textview_2)).getText().toString()));
    }

    @Test
    public void detailsHistoryShowsTheFinishedTrip() throws Exception {
        Robo.signIn("0124000603", "suresh1234");
        // This screen takes the trip id under the tripID extra, while ViewHistoryActivity above
        // takes ID.
        DetailsHistoryActivity screen = Robolectric.buildActivity(DetailsHistoryActivity.class,
                new Intent().putExtra("tripID", "T623")).setup().get();
        Robo.await(() -> "MY2400623".equals(((TextView) screen.findViewById(R.id.details_track_no)).getText().toString()));
        assertEquals("Zainab Omar", ((TextView) screen.findViewById(R.id.details_receiver_name)).getText().toString());
        assertEquals("Finish Delivered Item", ((TextView) screen.findViewById(R.id.details_status)).getText().toString());
    }

    /**
     * Hosts the fragment in a bare FragmentActivity; commitNow creates its view before host
     * returns, without any of MainActivity's setup.
     */
    private static HistoryListFragment host() {
        HistoryListFragment screen = HistoryListFragment.newInstance();
        Robolectric.buildActivity(FragmentActivity.class).setup().get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, screen).commitNow();
        return screen;
    }

    @Test
    public void aFailedFirstLoadShowsItsError() throws Exception {
        Robo.signIn("0124000603", "suresh1234");
        // The session is broken before hosting, so the very first load already fails.
        Robo.prefs().edit().putString("despSessionID", "expired").commit();
        host();
        Robo.await(() -> "Unknown Error.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aFailedReloadShowsItsErrorInsteadOfTheOldList() throws Exception {
        Robo.signIn("0124000603", "suresh1234");
        HistoryListFragment screen = host();
        // Waits for the first load's success toast, so the reload below follows a load that
        // worked.
        Robo.await(() -> "You have (1) completed jobs.".equals(ShadowToast.getTextOfLatestToast()));
        // Settles the rest of the first load before the session is broken.
        Robo.settle();
        Robo.prefs().edit().putString("despSessionID", "expired").commit();
        // Removes the success toast, so only the reload's own toast can end the wait below.
        ShadowToast.reset();
        screen.updateData();
        Robo.await(() -> "Unknown Error.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void leavingDuringALoadClosesTheSpinner() throws Exception {
        Robo.signIn("0124000603", "suresh1234");
        TransactionListFragmentTest.leaveDuringTheFirstLoad(HistoryListFragment.newInstance());
    }
}
