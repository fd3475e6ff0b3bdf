package com.quanorio.hero.fragment;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Fragment;
import android.widget.TextView;

import com.quanorio.hero.R;
import com.quanorio.hero.Robo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** The in-hub and in-transit lists: framework fragments in an activity's fragment manager. */
@RunWith(RobolectricTestRunner.class)
public class InHubFragmentTest {

    @Test
    public void eachListLoadsItsTrips() throws Exception {
        Robo.signIn("0124000603", "suresh1234");
        for (Fragment fragment : new Fragment[]{InHubFragment.newInstance(), InTransitToDeliveryFragment.newInstance(),
                InTransitToHubFragment.newInstance()}) {
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            host.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
            StickyListHeadersListView list = (StickyListHeadersListView) fragment.getView()
                    .findViewById(R.id.fragment_stickylistheaders_listview);
            Robo.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
            TextView status = (TextView) list.getAdapter().getView(0, null, list.getWrappedList()).findViewById(R.id.tripStatus);
            assertEquals("Schedule In Arrangement", status.getText().toString());
        }
    }
}
