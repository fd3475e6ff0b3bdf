/*
 * Tests the refund screen against the test server. open signs in, builds the activity and waits
 * for a non-empty list; the tests then find rows by tracking number, press a row's refund button,
 * and read the toast and the reloaded list. Other tests swap in a plain driver's session, spoil
 * the session or send a wrong key so that the server refuses, and check how each refusal is
 * reported. Counting requests that contain "key=" shows whether the list was loaded without the
 * key-based route.
 */
package com.quanorio.hero;

import static com.quanorio.hero.AllJobListFragmentTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quanorio.hero.adapter.RefundTripAdapter;
import com.quanorio.hero.exception.HttpStatusCodeException;
import com.quanorio.hero.util.WebServiceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Refund screen: the open trips older than a day (T806 is seeded to be refunded, T807 to be refused). */
@RunWith(RobolectricTestRunner.class)
public class RefundTripListActivityTest {
    private ActivityController<RefundTripListActivity> controller;
    private ListView list;

    private void open(String phone, String password) throws Exception {
        Robo.signIn(phone, password);
        controller = Robolectric.buildActivity(RefundTripListActivity.class).setup();
        list = (ListView) controller.get().findViewById(R.id.listView);
        // The list fills asynchronously, so row lookups are meaningful only once at least one row
        // exists.
        Robo.await(() -> list.getAdapter().getCount() > 0);
    }

    /** The row of that tracking number as the list draws it, or null. */
    private View row(String trackingNo) {
        RefundTripAdapter adapter = (RefundTripAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // No recycled view is passed in, so each position is drawn into a new row before its
            // tracking text is compared.
            View row = adapter.getView(i, null, list);
            if (((TextView) row.findViewById(R.id.tracking)).getText().toString().equals(trackingNo)) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void listsOldPendingTripsEachRefundable() throws Exception {
        open("0123456706", "farid1234");
        // This seeded trip must not appear in the list at all.
        assertEquals(null, row("MY2400801"));
        View row = row("MY2400806");
        assertEquals("RM 18.00", ((TextView) row.findViewById(R.id.tripCharge)).getText().toString());
        row.findViewById(R.id.refundBtn).performClick();
        // The toast must name the tracking number, the amount and the receiver.
        Robo.await(() -> toast().equals("Refund successful for MY2400806: RM 18.00 to Wan Nur Izzati."));
        // The count check stops the missing-row test from passing on a list that is empty in the
        // middle of its reload.
        Robo.await(() -> list.getAdapter().getCount() > 0 && row("MY2400806") == null);
    }

    @Test
    public void operatorRequestsNeedTheKeyOrAnOperatorSession() throws Exception {
        open("0123456706", "farid1234");
        Robo.signIn("0124000801", "kamarul1234"); // a plain driver's session from here on
        // The button is pressed on the already loaded list, but the request now carries the plain
        // driver's session, which the server refuses.
        row("MY2400807").findViewById(R.id.refundBtn).performClick();
        Robo.await(() -> toast().equals("Invalid access."));
        try {
            // A wrong key must raise HttpStatusCodeException; the AssertionError is reached only
            // if the call returns normally, and the catch handles only the HTTP exception, so that
            // error is not caught there.
            WebServiceUtil.requestWebService(TestServer.URL + "/api/admin/operation?key=wrong-key", null, null);
            throw new AssertionError("a wrong key was accepted");
        } catch (HttpStatusCodeException e) {
            assertEquals(403, e.getStatusCode());
        }
    }

    @Test
    public void listIsLoadedWithTheOperatorSessionAloneAndAFailedReloadIsReported() throws Exception {
        // Counting keyed requests before opening means an unchanged count afterwards shows that
        // the list was loaded with the session alone.
        long keyed = Robo.requestsTo("key=");
        open("0123456706", "farid1234");
        assertEquals(keyed, Robo.requestsTo("key="));
        Robo.prefs().edit().putString("despSessionID", "expired").commit();
        ShadowToast.reset();
        // ShadowToast.reset clears earlier toasts, so the toast read afterwards comes from the
        // reload that pause and resume start with the spoiled session.
        controller.pause().resume();
        Robo.settle();
        assertEquals("Invalid access.", toast());
        // The failed reload must leave the list empty rather than keep the old rows.
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void reloadsBackToBackLeaveNoSpinnerShowing() throws Exception {
        open("0123456706", "farid1234");
        // Two reloads are started one right after the other, and once work has settled no dialog
        // may still be showing.
        controller.get().updateData();
        controller.get().updateData();
        Robo.settle();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }
}
