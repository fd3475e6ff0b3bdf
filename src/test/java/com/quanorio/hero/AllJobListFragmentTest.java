/*
 * Tests the operator's all-trips screen, hosted in MainActivity under Robolectric. setUp starts
 * MainActivity, hosts the fragment by drawer tag and waits for the summary toast that ends each
 * load. search, tap and confirm drive the list and its dialogs, and serverTrip reads the outcome
 * back from the server's admin endpoint. The static helpers toast, alert, serverTrip and sentSince
 * are package-visible, so other tests can call them.
 */
package com.quanorio.hero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import com.quanorio.hero.adapter.AllJobsAdapter;
import com.quanorio.hero.adapter.AssignJobAdapter;
import com.quanorio.hero.fragment.AllJobListFragment;
import com.quanorio.hero.fragment.TransactionListFragmentTest;
import com.quanorio.hero.model.Trip;
import com.quanorio.hero.util.WebServiceUtil;
import com.quanorio.hero.view.FloatLabeledEditText;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** Operator screen "all trips" (drawer tag 34), on the trips T801-T807 seeded for it (note text OPS8). */
@RunWith(RobolectricTestRunner.class)
public class AllJobListFragmentTest {
    private MainActivity main;
    private Fragment fragment;

    @Before
    public void setUp() throws Exception {
        main = Robo.startMain("0123456706", "farid1234");
        // Cleared so that the wait below sees only the toast of this load, not one left over from
        // startup.
        ShadowToast.reset();
        fragment = Robo.hostByTag(main, 34);
        Robo.await(() -> toast().startsWith("There are ("));
    }

    /**
     * Never returns null, so conditions such as startsWith can run before any toast has been
     * shown.
     */
    static String toast() {
        String text = ShadowToast.getTextOfLatestToast();
        return text == null ? "" : text;
    }

    /**
     * Gives "" when no dialog has been shown, and otherwise the message of the most recent one.
     */
    static String alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? "" : String.valueOf(shadowOf(dialog).getMessage());
    }

    private AllJobsAdapter adapter() {
        return (AllJobsAdapter) ((StickyListHeadersListView) fragment.getView()
                .findViewById(R.id.fragment_stickylistheaders_listview)).getAdapter();
    }

    /**
     * Resets the toast first and then submits the query; the wait ends when the new load's summary
     * toast appears.
     */
    private void search(String words) throws Exception {
        ShadowToast.reset();
        ((SearchView) fragment.getView().findViewById(R.id.searchView)).setQuery(words, true);
        Robo.await(() -> toast().startsWith("There are ("));
    }

    /** Taps a view of the row of trip {@code id} as the list draws it. */
    private void tap(String id, int viewId) {
        // Finds the trip's position in the adapter's list, then asks the adapter for that row with
        // a throwaway FrameLayout as parent and clicks the inner view. The click therefore runs
        // the listener the adapter attached to it.
        List<Trip> trips = adapter().getItemList();
        for (int i = 0; i < trips.size(); i++) {
            if (trips.get(i).getId().equals(id)) {
                adapter().getView(i, null, new FrameLayout(main)).findViewById(viewId).performClick();
                return;
            }
        }
        throw new AssertionError("no row for " + id);
    }

    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static JSONObject serverTrip(String q) throws Exception {
        // Queries the admin endpoint with the operator key and returns only the first match, so q
        // must be specific enough, such as a full tracking number.
        return WebServiceUtil.requestWebService(TestServer.URL + "/api/admin/operation?key=operator-key-1&q=" + q, null, null)
                .getJSONArray("data").getJSONObject(0);
    }

    @Test
    public void listsEveryTripWithCountsAndSearches() throws Exception {
        // Matches one status block, for example "(3) | Collecting (1) | Current (2)". The whole
        // toast must hold a total line followed by three such blocks, for SD, EX and 1HREX.
        String counts = "\\(\\d+\\) \\| Collecting \\(\\d+\\) \\| Current \\(\\d+\\)";
        assertTrue(toast(), toast().matches("There are \\(\\d+\\) tasks\\.\nSD Pending " + counts + "\nEX Pending " + counts
                + "\n1HREX Pending " + counts));
        assertTrue(toast().startsWith("There are (" + adapter().getItemList().size() + ") tasks."));
        search("OPS8");
        // The search term matches the seven seeded trips, and all of them have tracking numbers
        // starting with "MY240080".
        assertTrue(toast(), toast().startsWith("There are (7) tasks.\nSD Pending ("));
        assertEquals(7, adapter().getCount());
        for (Trip t : adapter().getItemList()) {
            assertTrue(t.getTripsTrackingNo().startsWith("MY240080"));
        }
    }

    @Test
    public void openPutsTheTripBackAmongTheOpenOnes() throws Exception {
        search("OPS8");
        tap("T801", R.id.openTripBtn);
        assertEquals("Are you sure?", alert());
        confirm();
        // The server's copy is read only after the result alert has shown, so the change has been
        // made by then.
        Robo.await(() -> alert().equals("Trip MY2400801 is open again."));
        JSONObject trip = serverTrip("MY2400801");
        assertEquals("100", trip.getString("tripsStatus"));
        assertEquals(0, trip.getJSONArray("tDespID").length());
    }

    @Test
    public void cancelWithTypeAndRemarksCancelsTheTrip() throws Exception {
        search("OPS8");
        tap("T802", R.id.cancelTripBtn);
        // The cancel form is a plain dialog rather than an AlertDialog, so it is fetched through
        // ShadowDialog.
        Dialog form = ShadowDialog.getLatestDialog();
        ((Spinner) form.findViewById(R.id.despTypeSpinner)).setSelection(1);
        ((FloatLabeledEditText) form.findViewById(R.id.cancelRemark)).setText("Sender called it off");
        form.findViewById(R.id.submit).performClick();
        Robo.await(() -> alert().equals("Trip MY2400802 cancelled; RM 6.00 refunded to Wan Nur Izzati."));
        JSONObject trip = serverTrip("MY2400802");
        assertEquals("900", trip.getString("tripsStatus"));
        // Spinner position 1 must be stored as cancel type "HALF-REFUND", together with the remark
        // typed into the form.
        assertEquals("HALF-REFUND", trip.getString("tripsCancelType"));
        assertEquals("Sender called it off", trip.getString("tripsCancelRemarks"));
    }

    @Test
    public void refundSaysRefundSuccessful() throws Exception {
        search("OPS8");
        tap("T803", R.id.refundTripBtn);
        confirm();
        Robo.await(() -> alert().equals("Refund successful for MY2400803."));
        assertEquals("900", serverTrip("MY2400803").getString("tripsStatus"));
    }

    @Test
    public void changeHandsTheTripToTheDriverTapped() throws Exception {
        search("OPS8");
        tap("T804", R.id.changeTripBtn);
        // Change opens AssignJobListActivity. Building that activity from this same intent keeps
        // the extras that tell it which trip to assign.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(AssignJobListActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<AssignJobListActivity> controller = Robolectric.buildActivity(AssignJobListActivity.class, started).setup();
        ListView list = (ListView) controller.get().findViewById(R.id.listView);
        Robo.await(() -> list.getAdapter().getCount() > 0);
        controller.pause().resume(); // coming back rebuilds the adapter, which must still name the trip
        Robo.await(() -> list.getAdapter().getCount() > 0);
        AssignJobAdapter drivers = (AssignJobAdapter) list.getAdapter();
        // Builds each driver row and clicks the one whose despName text matches. The toast then
        // confirms the assignment, and the server must list that driver, D801, first in tDespID.
        for (int i = 0; i < drivers.getCount(); i++) {
            View row = drivers.getView(i, null, list);
            if (((TextView) row.findViewById(R.id.despName)).getText().toString().equals("Kamarul Azman")) {
                row.performClick();
            }
        }
        Robo.await(() -> toast().equals("Trip MY2400804 assigned to Kamarul Azman."));
        JSONObject trip = serverTrip("MY2400804");
        assertEquals("D801", trip.getJSONArray("tDespID").getJSONObject(0).getString("_id"));
        assertEquals("200", trip.getString("tripsStatus"));
    }

    @Test
    public void iconsDialTrackAndNavigate() throws Exception {
        search("OPS8");
        // Each tap's intent is taken off the started-activity queue before the next tap, so every
        // check reads the intent of its own tap.
        tap("T801", R.id.callIcon);
        assertEquals("tel:0174000801", next(Intent.ACTION_CALL).getDataString());
        // The same icon dials a different number on T801 than on T805, and on T805 tapping the
        // driver's name dials yet another.
        tap("T805", R.id.callIcon);
        assertEquals("tel:0194000815", next(Intent.ACTION_CALL).getDataString());
        tap("T805", R.id.despName);
        assertEquals("tel:0124000801", next(Intent.ACTION_CALL).getDataString());
        tap("T805", R.id.trackIcon);
        assertTrue(next(Intent.ACTION_VIEW).getDataString().endsWith("?id=MY2400805"));
        tap("T805", R.id.navigateIcon);
        Intent navigate = shadowOf(main).getNextStartedActivity();
        assertEquals(TrackJobActivity.class.getName(), navigate.getComponent().getClassName());
        assertEquals("T805", navigate.getStringExtra("ID"));
        tap("T805", R.id.custName);
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(ViewJobActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("T805", details.getStringExtra("ID"));
    }

    /**
     * Pops the next intent the activity started and fails unless it has the given action.
     */
    private Intent next(String action) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(action, intent.getAction());
        return intent;
    }

    /** The addresses the app opened after the first {@code from} recorded ones. */
    static List<String> sentSince(int from) throws Exception {
        // Copies the recorded requests first, so the returned subList is a view of that snapshot.
        // For example, with 12 requests recorded before and 14 now, a from of 12 gives the last
        // two.
        List<String> all = new ArrayList<>(Robo.requests());
        return all.subList(from, all.size());
    }

    @Test
    public void theOperatorsSessionLoadsTheListWithoutTheAdminKey() throws Exception {
        int from = Robo.requests().size();
        ShadowToast.reset();
        ((AllJobListFragment) fragment).updateData();
        Robo.await(() -> toast().startsWith("There are ("));
        assertTrue(adapter().getCount() > 0);
        ((AllJobListFragment) fragment).updateDataWithoutLoading();
        Robo.settle();
        List<String> sent = sentSince(from);
        // Each of the two reloads must send exactly one admin operation request, and none of them
        // may carry a key= parameter, unlike serverTrip; the app has to load the list with the
        // operator's session alone.
        assertEquals(sent.toString(), 2, sent.stream().filter(u -> u.contains("/api/admin/operation")).count());
        assertTrue(sent.toString(), sent.stream().noneMatch(u -> u.contains("key=")));
        assertTrue(adapter().getCount() > 0);
    }

    @Test
    public void aFailedReloadShowsItsErrorInsteadOfTheOldList() throws Exception {
        // Lets the startup work finish before the session is replaced, so that only the reloads
        // below use "expired".
        Robo.settle();
        Robo.prefs().edit().putString("despSessionID", "expired").commit();
        ShadowToast.reset();
        ((AllJobListFragment) fragment).updateData();
        Robo.await(() -> toast().equals("Invalid access."));
        ShadowToast.reset();
        ((AllJobListFragment) fragment).updateDataWithoutLoading();
        Robo.await(() -> toast().equals("Invalid access."));
    }

    @Test
    public void aSearchWithAnAmpersandLooksForTheWholeTerm() throws Exception {
        ShadowToast.reset();
        ((SearchView) fragment.getView().findViewById(R.id.searchView)).setQuery("Jalan & Co", true);
        // Expects no match and an empty list for the full term, ampersand included.
        Robo.await(() -> toast().equals("No record found."));
        assertEquals(0, adapter().getCount());
    }

    @Test
    public void leavingDuringALoadClosesTheSpinner() throws Exception {
        // Shares the check with the transaction-list tests, run here on a fresh
        // AllJobListFragment.
        TransactionListFragmentTest.leaveDuringTheFirstLoad(AllJobListFragment.newInstance());
    }
}
