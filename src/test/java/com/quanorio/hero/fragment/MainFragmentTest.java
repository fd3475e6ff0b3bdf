/*
 * Shows the map screen in MainActivity for a signed-in driver and checks the trip and locker
 * labels drawn on it. Labels are found through MyTasksMapFragmentTest.label, which the test treats
 * as null until a label with the given leading text exists. Tapping a trip label must start
 * ViewJobActivity for that trip.
 */
package com.quanorio.hero.fragment;

import static com.quanorio.hero.fragment.MyTasksMapFragmentTest.label;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import com.quanorio.hero.MainActivity;
import com.quanorio.hero.R;
import com.quanorio.hero.Robo;
import com.quanorio.hero.ViewJobActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The drawer's map (tag 9) of driver D601: its position, its current trips and the lockers near it. */
@RunWith(RobolectricTestRunner.class)
public class MainFragmentTest {

    @Test
    public void showsTheTripsAndNearbyLockersAndATripLabelOpensTheTrip() throws Exception {
        MainActivity activity = CurrentJobListFragmentTest.show("0124000601", "faizal1234", MainFragment.newInstance());
        View map = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView().findViewById(R.id.map);
        // A tracking number followed by a line break selects a trip label. Both trips and lockers
        // must be on the map before any checks begin.
        Robo.await(() -> label(map, "MY2400603\n") != null && label(map, "Locker Bangsar South-") != null);
        assertEquals("MY2400604\nPickup from Kuala Lumpur & Deliver to Petaling Jaya", label(map, "MY2400604\n").getText().toString());
        assertNotNull(label(map, "Locker Bangsar South-Ground floor lobby, Jalan Kerinchi, 59200 Kuala Lumpur"));

        label(map, "MY2400603\n").performClick();
        assertEquals("T603", MyTasksListFragmentTest.started(activity, ViewJobActivity.class).getStringExtra("ID"));
    }
}
