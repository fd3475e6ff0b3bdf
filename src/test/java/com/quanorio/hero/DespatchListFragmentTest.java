/*
 * Signs in as the operator, hosts the drivers screen from drawer tag 35 and waits for its summary
 * toast before each test. Rows are always found by driver id through the live adapter, and buttons
 * are clicked on freshly rendered row views. The tests cover the summary counts, the credit form
 * in two categories, and editing details, checked by reading the driver back from the server. They
 * also cover the per-driver transaction list, reloading with the operator session, a rejected
 * reload, and leaving the screen while a load is running.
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
import android.widget.Spinner;

import com.quanorio.hero.adapter.DespatchAdapter;
import com.quanorio.hero.adapter.ListTransactionAdapter;
import com.quanorio.hero.fragment.DespatchListFragment;
import com.quanorio.hero.fragment.TransactionListFragmentTest;
import com.quanorio.hero.model.Despatch;
import com.quanorio.hero.model.Transaction;
import com.quanorio.hero.util.WebServiceUtil;
import com.quanorio.hero.view.FloatLabeledEditText;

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

/** Operator screen "drivers" (drawer tag 35), on the driver D801 seeded for it. */
@RunWith(RobolectricTestRunner.class)
public class DespatchListFragmentTest {
    /**
     * Both fields are rebuilt for each test by setUp.
     */
    private MainActivity main;
    private Fragment fragment;

    @Before
    public void setUp() throws Exception {
        main = Robo.startMain("0123456706", "farid1234");
        ShadowToast.reset();
        fragment = Robo.hostByTag(main, 35);
        // The list counts as loaded once its summary toast appears, and each test reads rows only
        // after this point.
        Robo.await(() -> toast().startsWith(" There are ("));
    }

    /**
     * The adapter is fetched from the fragment's current view on every call, so it reflects any
     * reload.
     */
    private DespatchAdapter adapter() {
        return (DespatchAdapter) ((StickyListHeadersListView) fragment.getView()
                .findViewById(R.id.fragment_stickylistheaders_listview)).getAdapter();
    }

    /**
     * Finds a row by id rather than by position; a missing id fails the test with an
     * AssertionError.
     */
    private Despatch driver(String id) {
        for (Despatch d : adapter().getItemList()) {
            if (d.getId().equals(id)) {
                return d;
            }
        }
        throw new AssertionError("no row for " + id);
    }

    /**
     * Renders the row into a throwaway parent and clicks one of its buttons; the dialog or
     * activity it opens is read by the caller.
     */
    private void tap(String id, int viewId) {
        int i = adapter().getItemList().indexOf(driver(id));
        adapter().getView(i, null, new FrameLayout(main)).findViewById(viewId).performClick();
    }

    @Test
    public void listsEveryDriverWithTheCounts() {
        // The record count in the toast must equal the adapter's size, while the six status counts
        // are checked only for shape.
        assertTrue(toast(), toast().matches(" There are \\(" + adapter().getItemList().size() + "\\) records\\.\n Heroes Statistics \n"
                + " Online \\(\\d+\\) \n Offline \\(\\d+\\) \n New \\(\\d+\\) \n Active \\(\\d+\\) \n Inactive \\(\\d+\\) \n Banned \\(\\d+\\)"));
        assertEquals("Kamarul Azman", driver("D801").getDespName());
    }

    @Test
    public void payCreditShowsTheNewCredit() throws Exception {
        // The two payments build on each other: with a starting credit of 50, category 0 with 10
        // gives 40, then category 1 with 4 gives 44, which is 50 - 6. Category 1 therefore adds
        // the amount back.
        double credit = Double.parseDouble(driver("D801").getDespCredit());
        pay(0, "10", credit - 10);
        pay(1, "4", credit - 6);
    }

    /**
     * Opens the credit dialog on the driver's row, picks the category by spinner position, enters
     * the amount and submits. It then waits for the alert showing the expected credit with two
     * decimals.
     */
    private void pay(int category, String amount, double expected) throws Exception {
        tap("D801", R.id.payCreditBtn);
        Dialog form = ShadowDialog.getLatestDialog();
        ((Spinner) form.findViewById(R.id.categorySpinner)).setSelection(category);
        ((FloatLabeledEditText) form.findViewById(R.id.amountDeduct)).setText(amount);
        form.findViewById(R.id.submit).performClick();
        String message = "Credit amount already be deducted , new Credit is " + String.format("%.2f", expected);
        Robo.await(() -> alert().equals(message));
    }

    @Test
    public void editSavesTheDriversDetails() throws Exception {
        tap("D801", R.id.editDespatchBtn);
        Dialog form = ShadowDialog.getLatestDialog();
        ((FloatLabeledEditText) form.findViewById(R.id.despatchemail)).setText("kamarul.a@hero.example");
        ((FloatLabeledEditText) form.findViewById(R.id.despatchzipcode)).setText("15150");
        form.findViewById(R.id.submit).performClick();
        Robo.await(() -> alert().equals("Hero Kamarul Azman updated."));
        // Reads the driver back through the admin endpoint with the operator key; the contact
        // number was not edited, so it must keep its value.
        org.json.JSONObject saved = WebServiceUtil.requestWebService(TestServer.URL
                + "/api/admin/partner?key=operator-key-1&q=D801", null, null).getJSONArray("dispatchers").getJSONObject(0);
        assertEquals("kamarul.a@hero.example", saved.getString("despEmail"));
        assertEquals("15150", saved.getString("despPreferredZipcode"));
        assertEquals("0124000801", saved.getString("despContactNo"));
    }

    @Test
    public void transactionsOpensThatDriversList() throws Exception {
        // The transactions button starts DespListTransactionActivity from MainActivity; building
        // the activity from that intent keeps its extras.
        tap("D801", R.id.addTransactionBtn);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(DespListTransactionActivity.class.getName(), started.getComponent().getClassName());
        DespListTransactionActivity screen = Robolectric.buildActivity(DespListTransactionActivity.class, started).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.listView);
        Robo.await(() -> list.getAdapter().getCount() > 0);
        List<String> remarks = new ArrayList<>();
        for (Transaction t : ((ListTransactionAdapter) list.getAdapter()).getItemList()) {
            remarks.add(t.getTransactionRemarks());
        }
        // The list must contain the MY2400805 delivery-fee remark and must not contain the
        // MY2400014 one.
        assertTrue(remarks.toString(), remarks.contains("Delivery fee for MY2400805") && !remarks.contains("Delivery fee for MY2400014"));
    }

    @Test
    public void theOperatorsSessionLoadsTheListWithoutTheAdminKey() throws Exception {
        // The number of requests already recorded is noted so that only those sent by this reload
        // are inspected.
        int from = Robo.requests().size();
        ShadowToast.reset();
        ((DespatchListFragment) fragment).updateData();
        Robo.await(() -> toast().startsWith(" There are ("));
        List<String> sent = AllJobListFragmentTest.sentSince(from);
        // Exactly one list request and no URL containing key= means the list was fetched with the
        // operator's session.
        assertEquals(sent.toString(), 1, sent.stream().filter(u -> u.contains("/api/admin/partner")).count());
        assertTrue(sent.toString(), sent.stream().noneMatch(u -> u.contains("key=")));
        assertEquals("Kamarul Azman", driver("D801").getDespName());
    }

    @Test
    public void aFailedReloadShowsItsErrorInsteadOfTheOldList() throws Exception {
        // Letting earlier loads finish first keeps their toasts from being mistaken for this
        // reload's result.
        Robo.settle();
        // Replacing the stored session id with a value the server does not know makes the reload
        // fail.
        Robo.prefs().edit().putString("despSessionID", "expired").commit();
        ShadowToast.reset();
        ((DespatchListFragment) fragment).updateData();
        Robo.await(() -> toast().equals("Invalid access."));
    }

    @Test
    public void leavingDuringALoadClosesTheSpinner() throws Exception {
        // The shared helper checks that leaving the screen while the first load is running closes
        // its progress spinner.
        TransactionListFragmentTest.leaveDuringTheFirstLoad(DespatchListFragment.newInstance());
    }
}
