/*
 * Hosts the in-hub and in-transit list fragments in plain activities. It checks that they load,
 * that they report a failed reload, and that they close their loading dialog. Each fragment gets
 * its own activity from host, and its list is found through the fragment's view, so each loop pass
 * drives one fragment on its own. Loads need a signed-in session, so every test calls Robo.signIn
 * before hosting.
 */
package com.quanorio.hero.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.widget.TextView;

import com.quanorio.hero.R;
import com.quanorio.hero.Robo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** The in-hub and in-transit lists: framework fragments in an activity's fragment manager. */
@RunWith(RobolectricTestRunner.class)
public class InHubFragmentTest {

    /**
     * Returns the controller rather than the activity, so a test can later pause, stop and destroy
     * it. commitNow attaches the fragment and creates its view before returning.
     */
    private static ActivityController<Activity> host(Fragment fragment) {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        controller.get().getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return controller;
    }

    private static StickyListHeadersListView list(Fragment fragment) {
        return (StickyListHeadersListView) fragment.getView().findViewById(R.id.fragment_stickylistheaders_listview);
    }

    @Test
    public void eachListLoadsItsTrips() throws Exception {
        Robo.signIn("0124000603", "suresh1234");
        for (Fragment fragment : new Fragment[]{InHubFragment.newInstance(), InTransitToDeliveryFragment.newInstance(),
                InTransitToHubFragment.newInstance()}) {
            host(fragment);
            StickyListHeadersListView list = list(fragment);
            // Waits until the adapter is set and holds at least one row, because the load finishes
            // after hosting.
            Robo.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
            // Builds the first row outside the layout to read its status text.
            TextView status = (TextView) list.getAdapter().getView(0, null, list.getWrappedList()).findViewById(R.id.tripStatus);
            assertEquals("Schedule In Arrangement", status.getText().toString());
        }
    }

    @Test
    public void aFailedReloadAfterASuccessShowsTheError() throws Exception {
        for (Fragment fragment : new Fragment[]{InHubFragment.newInstance(), InTransitToDeliveryFragment.newInstance()}) {
            // Signs in again on each pass, because the previous pass left the session expired.
            Robo.signIn("0124000603", "suresh1234");
            host(fragment);
            StickyListHeadersListView list = list(fragment);
            Robo.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
            // Settles the first load before the session is broken, so its result cannot mix with
            // the reload's.
            Robo.settle();
            Robo.prefs().edit().putString("despSessionID", "expired").commit();
            ShadowToast.reset();
            // Each type is cast on its own to reach its updateData.
            if (fragment instanceof InHubFragment) {
                ((InHubFragment) fragment).updateData();
            } else {
                ((InTransitToDeliveryFragment) fragment).updateData();
            }
            Robo.await(() -> "Authorization Error".equals(ShadowToast.getTextOfLatestToast()));
            // Lets the failed reload finish binding before the rows are counted; the list must
            // then be empty rather than keep the old rows.
            Robo.settle();
            assertEquals(0, list.getAdapter().getCount());
        }
    }

    @Test
    public void twoLoadsBackToBackLeaveNoSpinnerShowing() throws Exception {
        Robo.signIn("0124000603", "suresh1234");
        for (Fragment fragment : new Fragment[]{InHubFragment.newInstance(), InTransitToDeliveryFragment.newInstance()}) {
            // Hosting already starts a load, so the updateData call below overlaps a second load
            // with it.
            host(fragment);
            if (fragment instanceof InHubFragment) {
                ((InHubFragment) fragment).updateData();
            } else {
                ((InTransitToDeliveryFragment) fragment).updateData();
            }
            Robo.settle();
            // Checks every dialog shown so far, so a spinner left open by either load fails the
            // test.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                assertFalse(dialog.isShowing());
            }
        }
    }

    @Test
    public void leavingDuringALoadClosesTheSpinnerAndDoesNotCrash() throws Exception {
        Robo.signIn("0124000603", "suresh1234");
        for (Fragment fragment : new Fragment[]{InHubFragment.newInstance(), InTransitToDeliveryFragment.newInstance()}) {
            ActivityController<Activity> controller = host(fragment);
            // Right after hosting, the latest dialog is the loading dialog of the first load.
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading.isShowing());
            // Tears the activity down while that load is still running.
            controller.pause().stop().destroy();
            assertFalse(loading.isShowing());
            // Lets the pending load complete after destroy; a crash at that point would fail the
            // test.
            Robo.settle();
        }
    }
}
