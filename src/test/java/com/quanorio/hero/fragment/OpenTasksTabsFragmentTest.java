/*
 * Drives the open tasks tabs screen of MainActivity for an online and an offline driver. Results
 * are checked on screen and also by querying the test server directly with the stored id and
 * session. Static helpers sign in, switch the ViewPager and wait for the resumed child page, and
 * find rows by tracking or job number. Others wait for an alert dialog by message prefix and pick
 * a started intent by class. Nearly every step waits through Robo.await, because loads, dialogs
 * and markers appear only after asynchronous replies.
 */
package com.quanorio.hero.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import com.quanorio.hero.MainActivity;
import com.quanorio.hero.R;
import com.quanorio.hero.Robo;
import com.quanorio.hero.TestServer;
import com.quanorio.hero.ViewJobActivity;
import com.quanorio.hero.ViewNewJobActivity;
import com.quanorio.hero.adapter.NewJobsAdapter;
import com.quanorio.hero.model.Job;
import com.quanorio.hero.model.Trip;
import com.quanorio.hero.util.WebServiceUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** The drawer's first screen (open tasks, open jobs, map, news) for Kuching driver D501 (D502 is offline). */
@RunWith(RobolectricTestRunner.class)
public class OpenTasksTabsFragmentTest {
    public static final String ONLINE = "0125000501";
    public static final String OFFLINE = "0125000502";

    /**
     * Only ONLINE gets the first password; any other phone, unknown ones included, signs in with
     * the second. Returns a MainActivity that has gone through create, start and resume.
     */
    public static MainActivity signIn(String phone) throws Exception {
        Robo.signIn(phone, phone.equals(ONLINE) ? "awang1234" : "dayang1234");
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Shows the given tab and returns its page once the page has a view. */
    public static <T extends Fragment> T tab(MainActivity activity, int position, Class<T> type) throws Exception {
        // MainActivity may place the tabs fragment into the content frame after setup, so its
        // presence is polled before the cast.
        Robo.await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof OpenTasksTabsFragment);
        Fragment tabs = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        ((ViewPager) tabs.getView().findViewById(R.id.fragment_tab_open_tasks_pager)).setCurrentItem(position, false);
        // A one-element array lets the lambda hand back its result, since a lambda can only
        // capture effectively final locals.
        Object[] found = new Object[1];
        Robo.await(() -> {
            for (Fragment f : tabs.getChildFragmentManager().getFragments()) {
                // A page counts only once it is resumed and has a view, so a half-created page is
                // never returned; if several match, the last one in the list wins.
                if (type.isInstance(f) && f.isResumed() && f.getView() != null) found[0] = f;
            }
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    public static ExpandableListView tasks(Fragment page) {
        return (ExpandableListView) page.getView().findViewById(R.id.fragment_expandable_list_view);
    }

    /**
     * Scans groups in order and returns -1 when the tracking number is absent or no adapter is set
     * yet, so it can be polled before the first load finishes.
     */
    public static int group(ExpandableListView list, String tracking) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int i = 0; adapter != null && i < adapter.getGroupCount(); i++) {
            // Every group is assumed to be a Trip; any other group object fails with
            // ClassCastException.
            if (((Trip) adapter.getGroup(i)).getTripsTrackingNo().equals(tracking)) return i;
        }
        return -1;
    }

    public static View groupView(ExpandableListView list, String tracking) throws Exception {
        Robo.await(() -> group(list, tracking) >= 0);
        // Builds a fresh group view from the adapter instead of reading an on-screen child, so it
        // works whether or not the row is visible; clicks on it still run that row's listeners.
        return list.getExpandableListAdapter().getGroupView(group(list, tracking), false, null, list);
    }

    public static AlertDialog dialog(String message) throws Exception {
        // Only the latest dialog is checked, by message prefix; String.valueOf turns a missing
        // message into "null" rather than throwing.
        Robo.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).startsWith(message));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The next started activity of the given class; others started meanwhile are skipped. */
    public static Intent started(android.app.Activity from, Class<?> type) {
        // Runs pending main-looper tasks first, so a startActivity posted by a click has already
        // been recorded.
        shadowOf(Looper.getMainLooper()).idle();
        // Reading the queue consumes it: intents skipped here can no longer be found by a later
        // call.
        for (Intent i = shadowOf(from).getNextStartedActivity(); i != null; i = shadowOf(from).getNextStartedActivity()) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) return i;
        }
        throw new AssertionError(type.getSimpleName() + " was not started");
    }

    public static JSONObject get(String path) throws Exception {
        // The signed-in dispatcher id replaces ":id" and goes out with the session id, so checks
        // see the server's view of that driver. For example, "/api/jobs/J501" has no ":id" and is
        // sent unchanged.
        String id = Robo.prefs().getString("_id", null);
        return WebServiceUtil.requestWebService(TestServer.URL + path.replace(":id", id), id, Robo.prefs().getString("despSessionID", null));
    }

    static boolean hasTrip(JSONArray trips, String id) throws Exception {
        // Throws JSONException if an element has no "_id".
        for (int i = 0; i < trips.length(); i++) if (trips.getJSONObject(i).getString("_id").equals(id)) return true;
        return false;
    }

    @Test
    public void openTasksListSearchExpandAndAcceptIntoMyTasks() throws Exception {
        MainActivity activity = signIn(ONLINE);
        OpenTasksListFragment page = tab(activity, 0, OpenTasksListFragment.class);
        ExpandableListView list = tasks(page);
        // Waiting for the row first ensures the load is done before the toast text is compared
        // with the group count.
        groupView(list, "MY2400501");
        assertTrue(ShadowToast.showedToast("(" + list.getExpandableListAdapter().getGroupCount() + ") open tasks"));

        // The flat position equals the group index here only because no group above it is expanded
        // yet.
        list.performItemClick(null, group(list, "MY2400501"), 0);
        assertTrue(list.isGroupExpanded(group(list, "MY2400501")));

        SearchView search = (SearchView) page.getView().findViewById(R.id.searchView);
        AutoCompleteTextView box = (AutoCompleteTextView) search.findViewById(
                activity.getResources().getIdentifier("android:id/search_src_text", null, null));
        box.setText("NEA");
        Robo.await(() -> search.getSuggestionsAdapter().getCount() == 4);
        // Picking suggestion 0 must replace the query with "NEAR", which drops MY2400505 while
        // MY2400501 stays listed.
        box.getOnItemClickListener().onItemClick(null, null, 0, 0);
        assertEquals("NEAR", search.getQuery().toString());
        Robo.await(() -> group(list, "MY2400505") < 0);
        groupView(list, "MY2400501");

        search.setQuery("matches nothing at all", true);
        Robo.await(() -> list.getExpandableListAdapter().getGroupCount() == 0);
        assertTrue(ShadowToast.showedToast("No open tasks."));

        search.setQuery("MY2400501", true);
        Robo.await(() -> list.getExpandableListAdapter().getGroupCount() == 1);
        groupView(list, "MY2400501").findViewById(R.id.actionBtn).performClick();
        // Counting takes place before the dialog opens, so the check below measures only this
        // accept.
        long sent = Robo.requestsTo("/takeTrip");
        dialog("Are you sure want to ACCEPT task MY2400501 ?").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AlertDialog accepted = dialog("Trip MY2400501 accepted");
        // Settling before the count lets any second request go out first, so a duplicate would be
        // caught.
        Robo.settle();
        // One accept is one request.
        assertEquals(sent + 1, Robo.requestsTo("/takeTrip"));
        accepted.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Closing the confirmation reloads the list, which is filtered to MY2400501 and so becomes
        // empty.
        Robo.await(() -> list.getExpandableListAdapter().getGroupCount() == 0);
        // The server must now list T501 among the driver's current trips.
        assertTrue(hasTrip(get("/api/dispatchers/:id/currentTrips?q=").getJSONArray("data"), "T501"));
    }

    @Test
    public void offlineDriverCannotAcceptAnOpenTaskNorAnOpenJob() throws Exception {
        MainActivity activity = signIn(OFFLINE);
        ExpandableListView list = tasks(tab(activity, 0, OpenTasksListFragment.class));
        groupView(list, "MY2400504").findViewById(R.id.actionBtn).performClick();
        dialog("Are you sure want to ACCEPT task MY2400504 ?").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the refusal, the server still reports the trip's status as "100".
        dialog("Please stay Online and Active to start collecting.").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("100", get("/api/dispatchers/:id/trips/T504").getJSONObject("data").getString("tripsStatus"));

        NewJobListFragment page = tab(activity, 1, NewJobListFragment.class);
        StickyListHeadersListView jobList = (StickyListHeadersListView) page.getView().findViewById(R.id.fragment_stickylistheaders_listview);
        jobRow(jobList, "JOB-25003").findViewById(R.id.actionBtn).performClick();
        // In the job accept dialog the confirming button is the negative one.
        dialog("Are you sure you want to accept this job?").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // This test only waits for the refusal dialog and presses no button.
        dialog("Please stay Online and Active to start collecting.");
        assertEquals("100", get("/api/jobs/J503").getJSONObject("data").getString("jobStatus"));
    }

    @Test
    public void acceptRefusedWithAnExpiredSessionShowsAnError() throws Exception {
        // The row is taken while the session is still valid; the session is broken before its
        // button is pressed.
        View row = groupView(tasks(tab(signIn(ONLINE), 0, OpenTasksListFragment.class)), "MY2400504");
        Robo.settle();
        Robo.prefs().edit().putString("despSessionID", "expired").commit();
        row.findViewById(R.id.actionBtn).performClick();
        dialog("Are you sure want to ACCEPT task MY2400504 ?").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A refused accept shows this generic message, while a refused reload shows "Authorization
        // Error".
        dialog("Unknown Error.Try again.");
    }

    @Test
    public void aRefreshThatFailsAfterOneThatWorkedShowsItsError() throws Exception {
        OpenTasksListFragment page = tab(signIn(ONLINE), 0, OpenTasksListFragment.class);
        groupView(tasks(page), "MY2400504");
        Robo.settle();
        Robo.prefs().edit().putString("despSessionID", "expired").commit();
        // Calls the refresh callback directly instead of using a swipe gesture.
        page.onRefresh();
        Robo.settle();
        assertEquals("Authorization Error", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchTextWithAHashIsSentWhole() throws Exception {
        OpenTasksListFragment page = tab(signIn(ONLINE), 0, OpenTasksListFragment.class);
        ExpandableListView list = tasks(page);
        groupView(list, "MY2400504");
        Robo.settle();
        ((SearchView) page.getView().findViewById(R.id.searchView)).setQuery("#504", true);
        Robo.settle();
        assertEquals("No open tasks.", ShadowToast.getTextOfLatestToast());
        // The hash is kept in the term, and that search matches no task.
        assertEquals(0, list.getExpandableListAdapter().getGroupCount());
    }

    static NewJobsAdapter jobs(StickyListHeadersListView list) {
        // Returns null until the list holds a NewJobsAdapter, so callers can poll before the first
        // load.
        return list.getAdapter() instanceof NewJobsAdapter ? (NewJobsAdapter) list.getAdapter() : null;
    }

    static int job(StickyListHeadersListView list, String number) {
        NewJobsAdapter adapter = jobs(list);
        // With no adapter yet the scan sees no items and returns -1.
        List<Job> items = adapter == null ? new ArrayList<Job>() : adapter.getItemList();
        for (int i = 0; i < items.size(); i++) if (number.equals(items.get(i).getJobNo())) return i;
        return -1;
    }

    static View jobRow(StickyListHeadersListView list, String number) throws Exception {
        Robo.await(() -> job(list, number) >= 0);
        // The wrapped inner list is passed as parent, since StickyListHeadersListView wraps a
        // ListView.
        return jobs(list).getView(job(list, number), null, list.getWrappedList());
    }

    @Test
    public void openJobsSearchAndAcceptReloadsTheList() throws Exception {
        MainActivity activity = signIn(ONLINE);
        NewJobListFragment page = tab(activity, 1, NewJobListFragment.class);
        StickyListHeadersListView list = (StickyListHeadersListView) page.getView().findViewById(R.id.fragment_stickylistheaders_listview);
        View row = jobRow(list, "JOB-25001");
        // For this job the tripDistance view shows an item count rather than a distance.
        assertEquals("2 items", ((TextView) row.findViewById(R.id.tripDistance)).getText().toString());

        ((SearchView) page.getView().findViewById(R.id.searchView)).setQuery("JOB-25001", true);
        // The search must leave exactly one item, and it must be JOB-25001 at position 0.
        Robo.await(() -> jobs(list) != null && jobs(list).getItemList().size() == 1 && job(list, "JOB-25001") == 0);
        jobRow(list, "JOB-25001").findViewById(R.id.actionBtn).performClick();
        dialog("Are you sure you want to accept this job?").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        dialog("Job JOB-25001 accepted").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Robo.await(() -> jobs(list) != null && job(list, "JOB-25001") < 0 && ShadowToast.showedToast("No open jobs."));
        JSONObject taken = get("/api/jobs/J501");
        assertEquals("200", taken.getJSONObject("data").getString("jobStatus"));
        // Accepting the job also moves its second trip, index 1, to status "200".
        assertEquals("200", taken.getJSONArray("trips").getJSONObject(1).getString("tripsStatus"));
    }

    @Test
    public void openJobRowOpensItsDetailsWhoseAcceptTakesTheJob() throws Exception {
        MainActivity activity = signIn(ONLINE);
        NewJobListFragment page = tab(activity, 1, NewJobListFragment.class);
        StickyListHeadersListView list = (StickyListHeadersListView) page.getView().findViewById(R.id.fragment_stickylistheaders_listview);
        // Clicking the status view of a row opens the job's details screen.
        jobRow(list, "JOB-25002").findViewById(R.id.tripStatus).performClick();
        Intent intent = started(activity, ViewNewJobActivity.class);

        // Robolectric only records started activities, so the details screen is built here from
        // the captured intent.
        ViewNewJobActivity details = Robolectric.buildActivity(ViewNewJobActivity.class, intent).setup().get();
        TextView action = (TextView) details.findViewById(R.id.details_action_button);
        TextView number = (TextView) details.findViewById(R.id.currentlist_textview_2);
        // The job number fills in after an asynchronous load; the button text is checked only
        // after that.
        Robo.await(() -> "JOB-25002".equals(number.getText().toString()));
        assertEquals("Accept", action.getText().toString());
        action.performClick();
        dialog("Are you sure you want to accept this job?").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        dialog("Job JOB-25002 accepted").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the accept from details starts MainActivity.
        started(details, MainActivity.class);
        assertEquals("200", get("/api/jobs/J502").getJSONObject("data").getString("jobStatus"));
    }

    /**
     * Collects every TextView in pre-order, root first, into the given list, which is also
     * returned.
     */
    public static List<TextView> labels(View root, List<TextView> into) {
        if (root instanceof TextView) into.add((TextView) root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) labels(((ViewGroup) root).getChildAt(i), into);
        }
        return into;
    }

    public static TextView label(View map, String start) {
        // The first match in tree order wins; null if none matches.
        for (TextView t : labels(map, new ArrayList<TextView>())) if (t.getText().toString().startsWith(start)) return t;
        return null;
    }

    @Test
    public void mapShowsThePositionAndOneMarkerPerOpenTripWhoseLabelOpensIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Permissions and a simulated GPS fix are set before MainActivity is built, so the map
        // page can place the driver's own position.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(1.5535);
        here.setLongitude(110.3593);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);

        MainActivity activity = signIn(ONLINE);
        View map = tab(activity, 2, OpenTasksMapFragment.class).getView().findViewById(R.id.map);
        // Both trip markers appear only after the trips load; the " - $" prefix keeps a tracking
        // number from matching a longer one.
        Robo.await(() -> label(map, "MY2400504 - $") != null && label(map, "MY2400505 - $") != null);
        // The first marker is the driver's own position, added with neither title nor snippet.
        assertEquals("null\nnull", labels(map, new ArrayList<TextView>()).get(0).getText().toString());
        assertEquals("MY2400504 - $14.40\nKuching to Kuching", label(map, "MY2400504 - $").getText().toString());

        label(map, "MY2400505 - $").performClick();
        // The label opens ViewJobActivity with the trip id, not the tracking number.
        assertEquals("T505", started(activity, ViewJobActivity.class).getStringExtra("ID"));
    }

    @Test
    public void newsShowsTheBroadcastPictureInEachOfFiveViews() throws Exception {
        // Page 3 of the pager is the news list.
        View news = tab(signIn(ONLINE), 3, NewsListFragment.class).getView();
        for (int id : new int[] {R.id.image1, R.id.image2, R.id.image3, R.id.image4, R.id.image5}) {
            ImageView image = (ImageView) news.findViewById(id);
            // Each image is awaited on its own, since the pictures are loaded asynchronously.
            Robo.await(() -> image.getDrawable() != null);
        }
    }
}
