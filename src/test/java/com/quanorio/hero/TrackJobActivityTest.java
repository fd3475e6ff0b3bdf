/*
 * Checks that the tracking icon of a current job row starts TrackJobActivity for that trip, and
 * that the tracking screen then shows the trip's number, status and both map labels. It signs in
 * an online driver through OpenTasksTabsFragmentTest's helpers, hosts CurrentJobListFragment in
 * MainActivity and waits for the trip's row to appear.
 */
package com.quanorio.hero;

import static com.quanorio.hero.fragment.OpenTasksTabsFragmentTest.ONLINE;
import static com.quanorio.hero.fragment.OpenTasksTabsFragmentTest.label;
import static com.quanorio.hero.fragment.OpenTasksTabsFragmentTest.signIn;
import static com.quanorio.hero.fragment.OpenTasksTabsFragmentTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.quanorio.hero.adapter.JobsAdapter;
import com.quanorio.hero.fragment.CurrentJobListFragment;
import com.quanorio.hero.model.Trip;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
public class TrackJobActivityTest {

    /**
     * Index of the trip with this tracking number in the list's JobsAdapter, or -1 while the
     * adapter is not yet a JobsAdapter or holds no such trip, so it can be polled until the list
     * loads.
     */
    private static int row(StickyListHeadersListView list, String tracking) {
        if (!(list.getAdapter() instanceof JobsAdapter)) return -1;
        List<Trip> trips = ((JobsAdapter) list.getAdapter()).getItemList();
        for (int i = 0; i < trips.size(); i++) if (trips.get(i).getTripsTrackingNo().equals(tracking)) return i;
        return -1;
    }

    @Test
    public void trackingIconOfARowShowsTheTripNumberStatusAndRoute() throws Exception {
        MainActivity main = signIn(ONLINE);
        CurrentJobListFragment page = CurrentJobListFragment.newInstance();
        main.commitFragment(page);
        Robo.await(() -> page.isResumed());
        StickyListHeadersListView list = (StickyListHeadersListView) page.getView().findViewById(R.id.fragment_stickylistheaders_listview);
        Robo.await(() -> row(list, "MY2400521") >= 0);
        // Builds the row view straight from the adapter, with no view to reuse, so the click
        // reaches the row's own listener.
        View view = ((JobsAdapter) list.getAdapter()).getView(row(list, "MY2400521"), null, list.getWrappedList());
        view.findViewById(R.id.trackingIcon).performClick();
        Intent intent = started(main, TrackJobActivity.class);
        assertEquals("T521", intent.getStringExtra("ID"));

        TrackJobActivity track = Robolectric.buildActivity(TrackJobActivity.class, intent).setup().get();
        TextView number = (TextView) track.findViewById(R.id.track_tracking_no);
        Robo.await(() -> number.getText().toString().equals("Tracking no.: MY2400521"));
        // Status 400 goes through Trip.getCodeText so the expected label follows the app's own
        // mapping.
        assertEquals("Status: " + Trip.getCodeText(400), ((TextView) track.findViewById(R.id.track_status)).getText().toString());
        View map = track.findViewById(R.id.map);
        assertNotNull(label(map, "Pickup\n15, Jalan Simpang Tiga"));
        assertNotNull(label(map, "Drop-off\n30, Jalan Kulas"));
    }
}
