/*
 * Tests for the operator customer adapter, run against a MainActivity signed in as an operator.
 * Customers are fetched from the marketing search endpoint and turned into Customer objects. They
 * are loaded with setItemList, and position 0 is bound to tap its buttons. Each button opens a
 * form dialog that the test fills and submits. The test then waits for the adapter's
 * mProgressDialog to close before reading the latest alert or toast. Request counts show that a
 * top-up and an edit each reach the server once, and that a repeated top-up is refused.
 */
package com.quanorio.hero.adapter;

import static com.quanorio.hero.adapter.AllJobsAdapterTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.widget.FrameLayout;

import com.quanorio.hero.MainActivity;
import com.quanorio.hero.R;
import com.quanorio.hero.Robo;
import com.quanorio.hero.TestServer;
import com.quanorio.hero.model.Customer;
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

/** The operator's customer rows, bound and tapped directly, signed in as the operator D006. */
@RunWith(RobolectricTestRunner.class)
public class CustomerAdapterTest {
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        main = Robo.startMain("0123456706", "farid1234");
        ShadowToast.reset();
    }

    /**
     * Takes the first element of the "customers" array returned for the id search.
     */
    private static JSONObject customer(String id) throws Exception {
        return WebServiceUtil.requestWebService(TestServer.URL + "/api/admin/marketing?key=operator-key-1&q=" + id,
                null, null).getJSONArray("customers").getJSONObject(0);
    }

    private static List<Customer> customers(JSONObject... json) throws Exception {
        List<Customer> list = new ArrayList<>();
        for (JSONObject c : json) {
            list.add(Customer.convertObject(c));
        }
        return list;
    }

    private CustomerAdapter adapter(JSONObject... json) throws Exception {
        CustomerAdapter adapter = new CustomerAdapter(new ArrayList<Customer>(), main);
        adapter.setItemList(customers(json));
        return adapter;
    }

    /**
     * Always binds position 0 and returns the dialog its button opened, since that is the latest
     * dialog shown.
     */
    private Dialog tap(CustomerAdapter adapter, int viewId) {
        adapter.getView(0, null, new FrameLayout(main)).findViewById(viewId).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static void fill(Dialog form, int id, String text) {
        ((FloatLabeledEditText) form.findViewById(id)).setText(text);
    }

    private static String alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? "" : String.valueOf(shadowOf(dialog).getMessage());
    }

    private void topup(CustomerAdapter adapter, String tranId) throws Exception {
        Dialog form = tap(adapter, R.id.payFailedTopupBtn);
        // Amount "5" is what makes the later alert start with "RM 5.00".
        fill(form, R.id.amountTopup, "5");
        fill(form, R.id.orderId, "ORD-9E");
        fill(form, R.id.transId, tranId);
        fill(form, R.id.channel, "FPX");
        form.findViewById(R.id.submit).performClick();
        awaitDone(adapter);
    }

    /** Waits until the request the adapter just started has finished (its progress dialog is closed). */
    private static void awaitDone(CustomerAdapter adapter) throws Exception {
        // The dialog instance is captured before waiting, so a dialog from a later request can't
        // end this wait.
        final ProgressDialog progress = adapter.mProgressDialog;
        Robo.await(() -> !progress.isShowing());
        Robo.settle();
    }

    @Test
    public void aMissingOrOtherUpdateDateStillBinds() throws Exception {
        JSONObject missing = customer("C801");
        // One copy has no custUpdatedAt and the other a date-only value. Both must still bind the
        // name, with an empty header date.
        missing.remove("custUpdatedAt");
        CustomerAdapter adapter = adapter(missing, customer("C801").put("custUpdatedAt", "2024-05-01"));
        FrameLayout parent = new FrameLayout(main);
        for (int i = 0; i < 2; i++) {
            assertEquals("Wan Nur Izzati (WAN NUR IZZATI)", text(adapter.getView(i, null, parent), R.id.custName));
            assertEquals("", text(adapter.getHeaderView(i, null, parent), R.id.list_header_social_date));
        }
    }

    @Test
    public void eachHeaderShowsTheDateOfItsOwnCustomer() throws Exception {
        CustomerAdapter adapter = adapter(customer("C801").put("custUpdatedAt", "2024-03-05T12:00:00.000Z"),
                customer("C801").put("custUpdatedAt", "2024-06-07T12:00:00.000Z"));
        FrameLayout parent = new FrameLayout(main);
        // Both rows are bound before header 0 is read, so the header must not take the date of the
        // last bound row.
        adapter.getView(0, null, parent);
        adapter.getView(1, null, parent);
        String date = text(adapter.getHeaderView(0, null, parent), R.id.list_header_social_date);
        // "2024-03-05T12:00:00.000Z" must show as day/month/year, "05/03/2024", followed by " | ".
        // Only that prefix is checked.
        assertTrue(date, date.startsWith("05/03/2024 | "));
    }

    @Test
    public void reloadingKeepsOneRowPerCustomer() throws Exception {
        CustomerAdapter adapter = adapter(customer("C801"), customer("C001"));
        adapter.setItemList(customers(customer("C001")));
        assertEquals(1, adapter.getCount());
    }

    @Test
    public void aTopupIsSentOnceAndARepeatedOneShowsItsFailure() throws Exception {
        CustomerAdapter adapter = adapter(customer("C801"));
        // A fresh transaction id on every run, so the first top-up is always new to the server.
        String tranId = "TX9E" + System.currentTimeMillis();
        long before = Robo.requestsTo("/topupFailed");
        topup(adapter, tranId);
        assertEquals(before + 1, Robo.requestsTo("/topupFailed"));
        assertTrue(alert(), alert().startsWith("RM 5.00 added to Wan Nur Izzati"));
        // The same transaction id again is refused. The refusal comes as an "Invalid access" toast
        // and must not become the latest alert.
        topup(adapter, tranId);
        assertEquals("Invalid access", ShadowToast.getTextOfLatestToast());
        assertNotEquals("Invalid access", alert());
    }

    @Test
    public void anEditIsSentOnce() throws Exception {
        CustomerAdapter adapter = adapter(customer("C801"));
        long before = Robo.requestsTo("/api/admin/customers/C801");
        // The edit form is submitted unchanged, which must still send exactly one request to the
        // customer's path.
        tap(adapter, R.id.editCustomerBtn).findViewById(R.id.submit).performClick();
        awaitDone(adapter);
        assertEquals(before + 1, Robo.requestsTo("/api/admin/customers/C801"));
        assertEquals("Customer Wan Nur Izzati updated.", alert());
    }
}
