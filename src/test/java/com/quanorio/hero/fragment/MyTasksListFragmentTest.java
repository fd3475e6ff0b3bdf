/*
 * Exercises the tasks tabs of MainActivity: the expandable task list, its row buttons and report
 * dialog, search, and the signature pad that completes a delivery. openMyTasks opens the tabs
 * through the drawer, and page waits for a tab's fragment among the tabs' child fragments. group
 * and position find a trip's row by tracking number and status. serverTrip reads the trip back
 * from the test server with the stored session. Several helpers are static and public because
 * other test classes import them.
 */
package com.quanorio.hero.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import com.quanorio.hero.MainActivity;
import com.quanorio.hero.R;
import com.quanorio.hero.Robo;
import com.quanorio.hero.SignaturePadActivity;
import com.quanorio.hero.TestServer;
import com.quanorio.hero.model.Trip;
import com.quanorio.hero.util.WebServiceUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

/** The drawer's "current jobs" tabs of driver D601: Incomplete Tasks, Map and Completed Tasks. */
@RunWith(RobolectricTestRunner.class)
public class MyTasksListFragmentTest {
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Each test begins with its own sign-in and a freshly opened tabs screen.
        activity = openMyTasks("0124000601", "faizal1234");
    }

    /** Signs the driver in and opens the drawer's "current jobs" tabs. */
    static MainActivity openMyTasks(String phone, String password) throws Exception {
        MainActivity activity = Robo.startMain(phone, password);
        ((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(null, 3, 0);
        // Runs the resulting fragment transaction before callers look up content_frame.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    <T extends Fragment> T page(Class<T> type) throws Exception {
        // The instance form of page, bound to this test's activity.
        return page(activity, type);
    }

    /** The tab page of the given type, once its view exists. */
    static <T extends Fragment> T page(MainActivity activity, final Class<T> type) throws Exception {
        // The fragment in content_frame holds the tabs, and their pages live in its child fragment
        // manager.
        final Fragment tabs = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        final Object[] found = new Object[1];
        Robo.await(() -> {
            for (Fragment f : tabs.getChildFragmentManager().getFragments()) {
                // A page counts only once its view exists, because callers read views from it at
                // once; with several matches the last one wins.
                if (type.isInstance(f) && f.getView() != null) found[0] = f;
            }
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    /** The group row of a trip in a tasks list, once the list shows it at that status. */
    static View group(Fragment f, String tracking, String status) throws Exception {
        // The list is looked up once, and the lambda re-reads its adapter on each poll.
        final ExpandableListView list = (ExpandableListView) f.getView().findViewById(R.id.fragment_expandable_list_view);
        final int[] at = {-1};
        try {
            // Stores the position inside the poll condition, so the value is ready as soon as the
            // wait ends.
            Robo.await(() -> (at[0] = position(list, tracking, status)) >= 0);
        } catch (AssertionError e) {
            StringBuilder sb = new StringBuilder();
            ExpandableListAdapter a = list.getExpandableListAdapter();
            for (int i = 0; a != null && i < a.getGroupCount(); i++) sb.append(((Trip) a.getGroup(i)).getTripsTrackingNo()).append(':').append(((Trip) a.getGroup(i)).getTripsStatus()).append(' ');
            throw new AssertionError("no " + tracking + " at " + status + " in " + sb);
        }
        // Builds a fresh group view at that position; clicks on it reach the adapter's listeners.
        return list.getExpandableListAdapter().getGroupView(at[0], false, null, list);
    }

    /**
     * Returns the first group whose trip has the tracking number and, when status is non-null, an
     * equal status string. It returns -1 when nothing matches or no adapter is set. A null status
     * accepts any status, which tests use to find a trip in any state or to check that it left the
     * list.
     */
    static int position(ExpandableListView list, String tracking, String status) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int i = 0; adapter != null && i < adapter.getGroupCount(); i++) {
            Trip trip = (Trip) adapter.getGroup(i);
            if (trip.getTripsTrackingNo().equals(tracking) && (status == null || trip.getTripsStatus().equals(status))) return i;
        }
        return -1;
    }

    /** The trip as the server holds it now, read with the stored session. */
    public static JSONObject serverTrip(String id) throws Exception {
        // Reads _id and despSessionID at call time, so after a test overwrites the session this
        // read uses the overwritten one too.
        SharedPreferences p = Robo.prefs();
        // The path is built from the stored dispatcher id and the trip id, and the reply's data
        // object is returned.
        return WebServiceUtil.requestWebService(TestServer.URL + "/api/dispatchers/" + p.getString("_id", null) + "/trips/" + id,
                p.getString("_id", null), p.getString("despSessionID", null)).getJSONObject("data");
    }

    static String message(AlertDialog dialog) {
        // String.valueOf turns the dialog message into comparable text, including "null" when
        // there is none.
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    /** The next started activity of the given class (others started meanwhile are skipped). */
    public static Intent started(android.app.Activity from, Class<?> type) {
        // Each getNextStartedActivity call removes an intent, so intents of other classes are
        // dropped while searching. The loop ends with null once the queue is empty.
        for (Intent i = shadowOf(from).getNextStartedActivity(); i != null; i = shadowOf(from).getNextStartedActivity()) {
            // Intents without a component, such as action-only ones, are skipped.
            if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) return i;
        }
        return null;
    }

    @Test
    public void actionButtonCarriesAMailTripFromAcceptedToDelivered() throws Exception {
        MyTasksListFragment list = page(MyTasksListFragment.class);
        // from[i] and to[i] pair each status with the one its confirmed action must reach, for
        // example 200 to 400. Each of the six steps starts from the previous step's result.
        String[] from = {"200", "400", "450", "500", "600", "625"};
        String[] to = {"400", "450", "500", "600", "625", "700"};
        for (int i = 0; i < from.length; i++) {
            // group waits until the list shows the trip at the step's starting status before the
            // button is used.
            group(list, "MY2400601", from[i]).findViewById(R.id.actionBtn).performClick();
            AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(message(confirm).endsWith(" for task MY2400601 ?"));
            // Counts status requests before confirming, so the check after settling sees exactly
            // what this confirmation sent.
            long sent = Robo.requestsTo("/statusTrip");
            confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Copied into an effectively final local for use in the lambda.
            String next = to[i];
            Robo.await(() -> next.equals(serverTrip("T601").getString("tripsStatus")));
            // Settles pending work, so a late extra request would also be counted.
            Robo.settle();
            // One confirmed change is one request.
            assertEquals(sent + 1, Robo.requestsTo("/statusTrip"));
        }
        assertEquals("MAIL - N/A", serverTrip("T601").getString("tripsOtherReceiverName"));
        // After the last step the trip must leave the list, checked with any status.
        Robo.await(() -> position((ExpandableListView) list.getView().findViewById(R.id.fragment_expandable_list_view), "MY2400601", null) < 0);
    }

    @Test
    public void deliveredOpensTheSignaturePadWhoseSubmitDelivers() throws Exception {
        // Confirming the action on the status-625 row must start the signature pad for the trip.
        group(page(MyTasksListFragment.class), "MY2400602", "625").findViewById(R.id.actionBtn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent sign = started(activity, SignaturePadActivity.class);
        assertEquals("T602", sign.getStringExtra("ID"));

        SignaturePadActivity pad = Robolectric.buildActivity(SignaturePadActivity.class, sign).setup().get();
        // The drawing view is the first child of the signature_pad frame.
        View canvas = ((FrameLayout) pad.findViewById(R.id.signature_pad)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        // A down event followed by a move event draws a stroke, so the pad has a signature to
        // submit.
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 60, 40, 0));
        ((EditText) pad.findViewById(R.id.signature_receiver_name)).setText("Ong Bee Leng");
        ((EditText) pad.findViewById(R.id.signature_receiver_ic)).setText("900101-10-1234");
        pad.findViewById(R.id.signature_submit).performClick();
        // Submitting the pad must bring the trip to 700 and store the receiver fields typed above.
        Robo.await(() -> "700".equals(serverTrip("T602").getString("tripsStatus")));
        assertEquals("Ong Bee Leng", serverTrip("T602").getString("tripsOtherReceiverName"));
        assertEquals("900101-10-1234", serverTrip("T602").getString("tripsOtherReceiverIcNo"));
    }

    @Test
    public void reportIconSendsAProblemReportWithTheComputedSize() throws Exception {
        group(page(MyTasksListFragment.class), "MY2400603", "450").findViewById(R.id.reportIcon).performClick();
        // The report dialog is the latest dialog shown after the tap.
        Dialog report = ShadowDialog.getLatestDialog();
        ((Spinner) report.findViewById(R.id.categorySpinner)).setSelection(13);
        ((EditText) report.findViewById(R.id.length)).setText("30");
        ((EditText) report.findViewById(R.id.width)).setText("20");
        ((EditText) report.findViewById(R.id.height)).setText("10");
        TextView kg = (TextView) report.findViewById(R.id.kg);
        // Tapping kg computes the weight from the three sizes. Here 30 × 20 × 10 = 6000, and the
        // expected 1.20 kg equals 6000 / 5000.
        kg.performClick();
        assertEquals("1.20 kg", kg.getText().toString());
        // The charge text filled from the same sizes is compared in full.
        assertEquals("S5 - 0kg > 5kg\n(L29cm X W29cm X H29cm)", ((TextView) report.findViewById(R.id.charge)).getText().toString());
        int before = serverTrip("T603").getJSONArray("tripsReports").length();
        // Submitting a report is also expected to send exactly one status request.
        long sent = Robo.requestsTo("/statusTrip");
        report.findViewById(R.id.submit).performClick();
        Robo.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Report submitted".equals(message(ShadowAlertDialog.getLatestAlertDialog())));
        Robo.settle();
        assertEquals(sent + 1, Robo.requestsTo("/statusTrip"));
        JSONArray reports = serverTrip("T603").getJSONArray("tripsReports");
        assertEquals(before + 1, reports.length());
        JSONObject last = reports.getJSONObject(reports.length() - 1);
        // With the spinner at index 13 the report text is expected to be (Returned), and the
        // weight is stored as 1.2, without the trailing zero shown in the dialog.
        assertEquals("(Returned)", last.getString("reportText"));
        assertEquals("1.2", last.getString("actualWeight"));
        // The typed length is stored on the trip as well.
        assertEquals("30", serverTrip("T603").getString("tripsActualLength"));
    }

    @Test
    public void callDialsSenderBeforePickupAndReceiverAfterAndNavigateOpensTheAddress() throws Exception {
        MyTasksListFragment list = page(MyTasksListFragment.class);
        View row = group(list, "MY2400603", "450");
        ExpandableListView view = (ExpandableListView) list.getView().findViewById(R.id.fragment_expandable_list_view);
        int at = position(view, "MY2400603", "450");
        // Expands the group through an item click, converting the group index to the list's flat
        // position.
        view.performItemClick(row, view.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(at)), at);
        assertTrue(view.isGroupExpanded(at));
        // Builds the group's first child, the details row, outside the layout.
        View details = view.getExpandableListAdapter().getChildView(at, 0, true, null, view);
        assertEquals("Kedai Kasut Aman", ((TextView) details.findViewById(R.id.sendName)).getText().toString());
        assertEquals("Harith Zulkifli", ((TextView) details.findViewById(R.id.receiverName)).getText().toString());

        // The call icons of the status-450 row and the status-600 row are expected to dial
        // different numbers.
        row.findViewById(R.id.callIcon).performClick();
        assertEquals("tel:0171110603", action(activity, Intent.ACTION_CALL).getDataString());
        group(list, "MY2400604", "600").findViewById(R.id.callIcon).performClick();
        assertEquals("tel:0192220604", action(activity, Intent.ACTION_CALL).getDataString());
        // The tracking icon on this row opens a maps URL with the trip's address as daddr.
        group(list, "MY2400604", "600").findViewById(R.id.trackingIcon).performClick();
        assertEquals("http://maps.google.com/maps?&daddr=604, Jalan SS 2/24 SS 2  Petaling Jaya 47300 Selangor",
                action(activity, Intent.ACTION_VIEW).getDataString());
    }

    @Test
    public void searchSuggestionFiltersTheListAndTimesShowInLocalTime() throws Exception {
        MyTasksListFragment list = page(MyTasksListFragment.class);
        group(list, "MY2400604", "600");
        SearchView search = (SearchView) list.getView().findViewById(R.id.searchView);
        // Runs the suggestions query directly on the adapter instead of typing, which gives a
        // cursor with two matches for "to".
        android.database.Cursor suggestions = ((MyTasksListFragment.SearchSuggestionsAdapter) search.getSuggestionsAdapter())
                .runQueryOnBackgroundThread("to");
        assertEquals(2, suggestions.getCount());
        suggestions.moveToFirst();
        // Submits column 1 of the first suggestion as the query.
        search.setQuery(suggestions.getString(1), true);
        ExpandableListView view = (ExpandableListView) list.getView().findViewById(R.id.fragment_expandable_list_view);
        // The filtered list must drop MY2400604 and keep MY2400603.
        Robo.await(() -> position(view, "MY2400604", null) < 0 && position(view, "MY2400603", null) >= 0);

        // T603 is ready at 20:30 in Kuala Lumpur, 12:30 UTC.
        String utc = serverTrip("T603").getString("tripsRequestPickupDate");
        // Parses the server's timestamp as UTC, so the formatter below renders the same instant in
        // the default time zone.
        SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        in.setTimeZone(TimeZone.getTimeZone("UTC"));
        assertTrue(utc.contains("T12:30:00"));
        String shown = ((TextView) group(list, "MY2400603", "450").findViewById(R.id.tripsScheduleDate)).getText().toString();
        // The row's text must equal that instant formatted with this pattern in the default zone.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy | hh:mm a").format(in.parse(utc)), shown);
    }

    @Test
    public void aReportWithoutSizesSendsNoneAfterOneWithSizes() throws Exception {
        // A null status accepts the trip at whatever status it holds.
        View row = group(page(MyTasksListFragment.class), "MY2400603", null);
        row.findViewById(R.id.reportIcon).performClick();
        Dialog report = ShadowDialog.getLatestDialog();
        ((EditText) report.findViewById(R.id.length)).setText("30");
        ((EditText) report.findViewById(R.id.width)).setText("20");
        ((EditText) report.findViewById(R.id.height)).setText("10");
        // The first report carries the three sizes.
        report.findViewById(R.id.submit).performClick();
        Robo.settle();
        // The second report is opened from the same built row and submitted untouched.
        row.findViewById(R.id.reportIcon).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
        Robo.settle();
        JSONArray reports = serverTrip("T603").getJSONArray("tripsReports");
        JSONObject last = reports.getJSONObject(reports.length() - 1);
        // The newest report must have empty weight and size, so the first report's sizes must not
        // carry over to the second.
        assertEquals("", last.getString("actualWeight"));
        assertEquals("", last.getString("actualSize"));
    }

    @Test
    public void aStatusChangeRefusedWithAnExpiredSessionShowsAnError() throws Exception {
        View row = group(page(MyTasksListFragment.class), "MY2400603", "450");
        // Lets the list load finish with the valid session before breaking it.
        Robo.settle();
        Robo.prefs().edit().putString("despSessionID", "expired").commit();
        row.findViewById(R.id.actionBtn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Robo.settle();
        // The refused change must be reported in an alert with exactly this message.
        assertEquals("Unknown Error.Try again.", message(ShadowAlertDialog.getLatestAlertDialog()));
    }

    @Test
    public void aReloadThatFailsAfterOneThatWorkedShowsItsError() throws Exception {
        MyTasksListFragment list = page(MyTasksListFragment.class);
        group(list, "MY2400603", null);
        Robo.settle();
        Robo.prefs().edit().putString("despSessionID", "expired").commit();
        // Reloads through onRefresh while the session is broken.
        list.onRefresh();
        Robo.settle();
        assertEquals("Authorization Error", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aReportAfterAFailedReloadShowsItsOwnResult() throws Exception {
        MyTasksListFragment list = page(MyTasksListFragment.class);
        View row = group(list, "MY2400603", null);
        Robo.settle();
        String session = Robo.prefs().getString("despSessionID", null);
        Robo.prefs().edit().putString("despSessionID", "expired").commit();
        list.onRefresh();
        Robo.settle();
        // Restores the valid session, so only the reload failed and the report can succeed.
        Robo.prefs().edit().putString("despSessionID", session).commit();
        row.findViewById(R.id.reportIcon).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
        Robo.settle();
        // The alert must show the report's own result, not the reload's error.
        assertEquals("Report submitted", message(ShadowAlertDialog.getLatestAlertDialog()));
    }

    @Test
    public void searchTextWithAHashIsSentWhole() throws Exception {
        MyTasksListFragment list = page(MyTasksListFragment.class);
        group(list, "MY2400603", null);
        Robo.settle();
        ((SearchView) list.getView().findViewById(R.id.searchView)).setQuery("#603", true);
        Robo.settle();
        assertEquals("You have not accepted any task.", ShadowToast.getTextOfLatestToast());
        assertTrue(position((ExpandableListView) list.getView().findViewById(R.id.fragment_expandable_list_view), "MY2400603", null) < 0);
    }

    @Test
    public void aRecycledDetailRowDropsTheCashAmountOfTheTripBefore() throws Exception {
        // Opens the tabs for a different signed-in driver, whose trips this test needs.
        MyTasksListFragment list = page(openMyTasks("0123456702", "hafiz1234"), MyTasksListFragment.class);
        group(list, "MY2400011", null);
        group(list, "MY2400012", null);
        ExpandableListView view = (ExpandableListView) list.getView().findViewById(R.id.fragment_expandable_list_view);
        ExpandableListAdapter adapter = view.getExpandableListAdapter();
        // The first trip's details row shows an amount, and the same view is then passed back as
        // convertView for the second trip.
        View row = adapter.getChildView(position(view, "MY2400011", null), 0, true, null, view);
        assertEquals("RM 16.00", ((TextView) row.findViewById(R.id.tripsPaymentMethodValue)).getText().toString());
        // assertSame shows the adapter rebinds the passed view. The test then expects both the
        // payment label and the payment value emptied.
        assertSame(row, adapter.getChildView(position(view, "MY2400012", null), 0, true, row, view));
        assertEquals("", ((TextView) row.findViewById(R.id.tripsPaymentMethodLabel)).getText().toString());
        assertEquals("", ((TextView) row.findViewById(R.id.tripsPaymentMethodValue)).getText().toString());
    }

    @Test
    public void aTripWithoutAPaymentMethodShowsItsDetails() throws Exception {
        MyTasksListFragment list = page(openMyTasks("0124000602", "kokwai1234"), MyTasksListFragment.class);
        group(list, "MY29C0002", null);
        ExpandableListView view = (ExpandableListView) list.getView().findViewById(R.id.fragment_expandable_list_view);
        // The details row must still build and show the receiver name for this trip.
        View row = view.getExpandableListAdapter().getChildView(position(view, "MY29C0002", null), 0, true, null, view);
        assertEquals("Wong Mei Fong", ((TextView) row.findViewById(R.id.receiverName)).getText().toString());
    }

    /** The next started activity with the given action. */
    public static Intent action(android.app.Activity from, String action) {
        // Drains the queue like started, but matches on the intent action instead of the
        // component.
        for (Intent i = shadowOf(from).getNextStartedActivity(); i != null; i = shadowOf(from).getNextStartedActivity()) {
            if (action.equals(i.getAction())) return i;
        }
        return null;
    }
}
