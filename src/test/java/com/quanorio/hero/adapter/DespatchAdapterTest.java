/*
 * Tests for the operator driver adapter, run against a MainActivity signed in as an operator.
 * Drivers are fetched from the partner search endpoint and turned into Despatch objects, loaded
 * with setItemList and bound with getView. Binding tests cover missing or odd update dates,
 * headers and reloads. The action tests open a row's form dialog, submit it and wait for the
 * adapter's mProgressDialog to close. They then read the latest alert and count requests to the
 * driver's transaction and edit paths. The payment helper checks the new credit given in the
 * alert, so the two payment calls must run in order.
 */
package com.quanorio.hero.adapter;

import static com.quanorio.hero.adapter.AllJobsAdapterTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.widget.FrameLayout;
import android.widget.Spinner;

import com.quanorio.hero.MainActivity;
import com.quanorio.hero.R;
import com.quanorio.hero.Robo;
import com.quanorio.hero.TestServer;
import com.quanorio.hero.model.Despatch;
import com.quanorio.hero.util.WebServiceUtil;
import com.quanorio.hero.view.FloatLabeledEditText;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The operator's driver rows, bound and tapped directly, signed in as the operator D006. */
@RunWith(RobolectricTestRunner.class)
public class DespatchAdapterTest {
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        main = Robo.startMain("0123456706", "farid1234");
        ShadowToast.reset();
    }

    /**
     * Takes the first element of the "dispatchers" array returned for the id search.
     */
    private static JSONObject driver(String id) throws Exception {
        return WebServiceUtil.requestWebService(TestServer.URL + "/api/admin/partner?key=operator-key-1&q=" + id,
                null, null).getJSONArray("dispatchers").getJSONObject(0);
    }

    private static List<Despatch> drivers(JSONObject... json) throws Exception {
        List<Despatch> list = new ArrayList<>();
        for (JSONObject d : json) {
            list.add(Despatch.convertObject(d));
        }
        return list;
    }

    private DespatchAdapter adapter(JSONObject... json) throws Exception {
        DespatchAdapter adapter = new DespatchAdapter(new ArrayList<Despatch>(), main);
        adapter.setItemList(drivers(json));
        return adapter;
    }

    private Dialog tap(DespatchAdapter adapter, int viewId) {
        adapter.getView(0, null, new FrameLayout(main)).findViewById(viewId).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static String alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? "" : String.valueOf(shadowOf(dialog).getMessage());
    }

    @Test
    public void aMissingOrOtherUpdateDateStillBinds() throws Exception {
        JSONObject missing = driver("D801");
        missing.remove("despUpdatedAt");
        // One copy lacks despUpdatedAt and the other has "2024-05-01". Both must bind the name,
        // with an empty header date.
        DespatchAdapter adapter = adapter(missing, driver("D801").put("despUpdatedAt", "2024-05-01"));
        FrameLayout parent = new FrameLayout(main);
        for (int i = 0; i < 2; i++) {
            assertEquals("Kamarul Azman", text(adapter.getView(i, null, parent), R.id.despName));
            assertEquals("", text(adapter.getHeaderView(i, null, parent), R.id.list_header_social_date));
        }
    }

    @Test
    public void eachHeaderShowsTheDateOfItsOwnDriver() throws Exception {
        DespatchAdapter adapter = adapter(driver("D801").put("despUpdatedAt", "2024-03-05T12:00:00.000Z"),
                driver("D801").put("despUpdatedAt", "2024-06-07T12:00:00.000Z"));
        FrameLayout parent = new FrameLayout(main);
        adapter.getView(0, null, parent);
        // Row 1 is bound last, so a header that used the last bound row would show June instead of
        // 05/03/2024.
        adapter.getView(1, null, parent);
        String date = text(adapter.getHeaderView(0, null, parent), R.id.list_header_social_date);
        assertTrue(date, date.startsWith("05/03/2024 | "));
    }

    @Test
    public void reloadingKeepsOneRowPerDriver() throws Exception {
        DespatchAdapter adapter = adapter(driver("D801"), driver("D004"));
        adapter.setItemList(drivers(driver("D004")));
        assertEquals(1, adapter.getCount());
        // Row 0 must now be D004's, so setItemList replaced the list and did not just shorten it.
        assertEquals("Ravi Kumar", text(adapter.getView(0, null, new FrameLayout(main)), R.id.despName));
    }

    /** Waits until the request the adapter just started has finished (its progress dialog is closed). */
    private static void awaitDone(DespatchAdapter adapter) throws Exception {
        final ProgressDialog progress = adapter.mProgressDialog;
        Robo.await(() -> !progress.isShowing());
        Robo.settle();
    }

    /**
     * Picks the spinner category by position, deducts an amount of "1" and submits. The alert must
     * then name the expected credit with two decimals.
     */
    private void pay(DespatchAdapter adapter, int category, double expected) throws Exception {
        Dialog form = tap(adapter, R.id.payCreditBtn);
        ((Spinner) form.findViewById(R.id.categorySpinner)).setSelection(category);
        ((FloatLabeledEditText) form.findViewById(R.id.amountDeduct)).setText("1");
        form.findViewById(R.id.submit).performClick();
        awaitDone(adapter);
        assertEquals("Credit amount already be deducted , new Credit is " + String.format("%.2f", expected), alert());
    }

    @Test
    public void aPaymentAndACashReturnAreEachSentOnce() throws Exception {
        JSONObject d801 = driver("D801");
        // despCredit arrives as a string, so it is parsed to work out the expected amounts.
        double credit = Double.parseDouble(d801.getString("despCredit"));
        DespatchAdapter adapter = adapter(d801);
        long before = Robo.requestsTo("/api/admin/dispatchers/D801/transactions");
        // Category 0 lowers the credit by 1. For a credit of 50 the alert must read 49.00, and
        // category 1 then brings it back to 50.00.
        pay(adapter, 0, credit - 1);
        assertEquals(before + 1, Robo.requestsTo("/api/admin/dispatchers/D801/transactions"));
        pay(adapter, 1, credit);
        // Both submissions go to the same transactions path, so the count must rise by exactly
        // two.
        assertEquals(before + 2, Robo.requestsTo("/api/admin/dispatchers/D801/transactions"));
    }

    @Test
    public void anEditIsSentOnce() throws Exception {
        DespatchAdapter adapter = adapter(driver("D801"));
        long before = Robo.requestsTo("/api/admin/dispatchers/D801");
        // The edit form is submitted unchanged and must send one request to the driver's path.
        tap(adapter, R.id.editDespatchBtn).findViewById(R.id.submit).performClick();
        awaitDone(adapter);
        assertEquals(before + 1, Robo.requestsTo("/api/admin/dispatchers/D801"));
        assertEquals("Hero Kamarul Azman updated.", alert());
    }
}
