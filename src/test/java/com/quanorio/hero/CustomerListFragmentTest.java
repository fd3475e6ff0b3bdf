/*
 * Signs in as the operator, hosts the customers screen from drawer tag 36 and waits for its
 * summary toast before each test. Rows are always found by customer id through the live adapter,
 * and buttons are clicked on freshly rendered row views. The tests cover the summary counts, the
 * failed top-up form and its required fields, editing contact details, opening the per-customer
 * transaction list, and reloading with the operator session. They also cover a rejected reload, a
 * search containing an ampersand, and leaving the screen while a load is running.
 */
package com.quanorio.hero;

import static com.quanorio.hero.AllJobListFragmentTest.alert;
import static com.quanorio.hero.AllJobListFragmentTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SearchView;

import com.quanorio.hero.adapter.CustomerAdapter;
import com.quanorio.hero.adapter.ListTransactionAdapter;
import com.quanorio.hero.fragment.CustomerListFragment;
import com.quanorio.hero.fragment.TransactionListFragmentTest;
import com.quanorio.hero.model.Customer;
import com.quanorio.hero.model.Transaction;
import com.quanorio.hero.util.WebServiceUtil;
import com.quanorio.hero.view.FloatLabeledEditText;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** Operator screen "customers" (drawer tag 36), on the customer C801 seeded for it. */
@RunWith(RobolectricTestRunner.class)
public class CustomerListFragmentTest {
    /**
     * Both fields are rebuilt for each test by setUp.
     */
    private MainActivity main;
    private Fragment fragment;

    @Before
    public void setUp() throws Exception {
        main = Robo.startMain("0123456706", "farid1234");
        ShadowToast.reset();
        fragment = Robo.hostByTag(main, 36);
        // The list counts as loaded once its summary toast appears, and each test reads rows only
        // after this point.
        Robo.await(() -> toast().startsWith(" There are ("));
    }

    /**
     * The adapter is fetched from the fragment's current view on every call, so it reflects any
     * reload.
     */
    private CustomerAdapter adapter() {
        return (CustomerAdapter) ((StickyListHeadersListView) fragment.getView()
                .findViewById(R.id.fragment_stickylistheaders_listview)).getAdapter();
    }

    /**
     * Finds a row by id rather than by position; a missing id fails the test with an
     * AssertionError.
     */
    private Customer customer(String id) {
        for (Customer c : adapter().getItemList()) {
            if (c.getId().equals(id)) {
                return c;
            }
        }
        throw new AssertionError("no row for " + id);
    }

    /**
     * Renders the row into a throwaway parent and clicks one of its buttons. It returns the most
     * recent dialog, which is the one this click opened when it opens one.
     */
    private Dialog tap(String id, int viewId) {
        int i = adapter().getItemList().indexOf(customer(id));
        adapter().getView(i, null, new FrameLayout(main)).findViewById(viewId).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static void fill(Dialog form, int id, String text) {
        ((FloatLabeledEditText) form.findViewById(id)).setText(text);
    }

    @Test
    public void listsEveryCustomerWithTheCounts() {
        // The record count in the toast must equal the adapter's size, while the statistics values
        // are checked only for shape; for example, a credit of RM 12.50 matches [0-9.]+.
        assertTrue(toast(), toast().matches(" There are \\(" + adapter().getItemList().size() + "\\) records\\.\n Customers Statistics \n"
                + " Total Paid Credits \\(RM [0-9.]+\\) \n Paid \\(\\d+\\) \n Active \\(\\d+\\) \n Inactive \\(\\d+\\)"));
        assertEquals("Wan Nur Izzati", customer("C801").getCustName());
    }

    @Test
    public void failedTopupNeedsAllFourFieldsAndIsRecorded() throws Exception {
        // The credit is read before topping up so the expected message can be built: a credit of
        // 40 gives "credit is now RM 65.00".
        double credit = Double.parseDouble(customer("C801").getCustCredit());
        Dialog form = tap("C801", R.id.payFailedTopupBtn);
        fill(form, R.id.amountTopup, "25");
        fill(form, R.id.orderId, "ORD-801");
        // A time-based transaction id keeps repeated runs from submitting the same transaction id.
        fill(form, R.id.transId, "TX" + System.currentTimeMillis());
        // The channel is still blank, so submit must refuse with the mandatory-field toast.
        form.findViewById(R.id.submit).performClick();
        assertEquals("Incomplete form. Please fill up mandatory (*) input.", toast());
        // Filling the fourth field lets the same dialog submit successfully.
        fill(form, R.id.channel, "FPX");
        form.findViewById(R.id.submit).performClick();
        String message = "RM 25.00 added to Wan Nur Izzati; credit is now RM " + String.format("%.2f", credit + 25) + ".";
        Robo.await(() -> alert().equals(message));
    }

    @Test
    public void editSavesEmailAndPhone() throws Exception {
        Dialog form = tap("C801", R.id.editCustomerBtn);
        fill(form, R.id.customeremail, "izzati.w@mail.example");
        fill(form, R.id.customerphone, "0174000888");
        form.findViewById(R.id.submit).performClick();
        Robo.await(() -> alert().equals("Customer Wan Nur Izzati updated."));
        // Reads the customer back through the admin endpoint with the operator key, to confirm the
        // server stored both fields.
        JSONObject saved = WebServiceUtil.requestWebService(TestServer.URL + "/api/admin/marketing?key=operator-key-1&q=C801",
                null, null).getJSONArray("customers").getJSONObject(0);
        assertEquals("izzati.w@mail.example", saved.getString("custEmail"));
        assertEquals("0174000888", saved.getString("custContactNo"));
    }

    @Test
    public void transactionsOpensThatCustomersList() throws Exception {
        // The transactions button starts CustListTransactionActivity from MainActivity; building
        // the activity from that intent keeps its extras.
        tap("C801", R.id.addTransactionBtn);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(CustListTransactionActivity.class.getName(), started.getComponent().getClassName());
        CustListTransactionActivity screen = Robolectric.buildActivity(CustListTransactionActivity.class, started).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.listView);
        Robo.await(() -> list.getAdapter().getCount() > 0);
        List<String> remarks = new ArrayList<>();
        for (Transaction t : ((ListTransactionAdapter) list.getAdapter()).getItemList()) {
            remarks.add(t.getTransactionRemarks());
        }
        // The list must contain the counter top-up remark and must not contain the bank-transfer
        // one.
        assertTrue(remarks.toString(), remarks.contains("Top-up at the Kota Bharu counter") && !remarks.contains("Bank transfer top-up"));
    }

    @Test
    public void theOperatorsSessionLoadsTheListWithoutTheAdminKey() throws Exception {
        // The number of requests already recorded is noted so that only those sent by this reload
        // are inspected.
        int from = Robo.requests().size();
        ShadowToast.reset();
        ((CustomerListFragment) fragment).updateData();
        Robo.await(() -> toast().startsWith(" There are ("));
        List<String> sent = AllJobListFragmentTest.sentSince(from);
        // Exactly one list request and no URL containing key= means the list was fetched with the
        // operator's session.
        assertEquals(sent.toString(), 1, sent.stream().filter(u -> u.contains("/api/admin/marketing")).count());
        assertTrue(sent.toString(), sent.stream().noneMatch(u -> u.contains("key=")));
        assertEquals("Wan Nur Izzati", customer("C801").getCustName());
    }

    @Test
    public void aFailedReloadShowsItsErrorInsteadOfTheOldList() throws Exception {
        // Letting earlier loads finish first keeps their toasts from being mistaken for this
        // reload's result.
        Robo.settle();
        Robo.prefs().edit().putString("despSessionID", "expired").commit();
        ShadowToast.reset();
        ((CustomerListFragment) fragment).updateData();
        Robo.await(() -> toast().equals("Invalid access."));
    }

    @Test
    public void aSearchWithAnAmpersandLooksForTheWholeTerm() throws Exception {
        ShadowToast.reset();
        ((SearchView) fragment.getView().findViewById(R.id.searchView)).setQuery("Wan & Co", true);
        Robo.await(() -> toast().equals(" No record found."));
        assertEquals(0, adapter().getCount());
    }

    @Test
    public void leavingDuringALoadClosesTheSpinner() throws Exception {
        // The shared helper checks that leaving the screen while the first load is running closes
        // its progress spinner.
        TransactionListFragmentTest.leaveDuringTheFirstLoad(CustomerListFragment.newInstance());
    }
}
