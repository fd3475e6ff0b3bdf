/*
 * Checks that the signed-in driver's map page shows a label for that driver's trips and none for
 * MY2400606, and that clicking a label starts ViewJobActivity for the trip. Sign-in, page lookup
 * and reading the started intent are borrowed from the My Tasks list test; only the recursive
 * label search is local.
 */
package com.quanorio.hero.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanorio.hero.MainActivity;
import com.quanorio.hero.R;
import com.quanorio.hero.Robo;
import com.quanorio.hero.ViewJobActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyTasksMapFragmentTest {

    /** The marker label (a TextView of the map stand-in) whose text starts with the given words. */
    public static TextView label(View root, String start) {
        // Searches depth-first: the root is tested before its children, so the first match in tree
        // order wins, and a leaf that is not a matching TextView yields null.
        if (root instanceof TextView && ((TextView) root).getText().toString().startsWith(start)) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = label(((ViewGroup) root).getChildAt(i), start);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void eachTripOfTheDriverHasAMarkerWhoseLabelOpensTheTrip() throws Exception {
        MainActivity activity = MyTasksListFragmentTest.openMyTasks("0124000601", "faizal1234");
        View map = MyTasksListFragmentTest.page(activity, MyTasksMapFragment.class).getView().findViewById(R.id.map);
        // Waits for both labels because markers appear only after the asynchronous trip load; the
        // newline in each prefix stops one tracking number from matching a longer one that starts
        // the same way.
        Robo.await(() -> label(map, "MY2400603\n") != null && label(map, "MY2400604\n") != null);
        assertEquals("MY2400603\nPickup from Kuala Lumpur & Deliver to Petaling Jaya", label(map, "MY2400603\n").getText().toString());
        // MY2400606 must have no label at all on this page.
        assertNull(label(map, "MY2400606\n"));

        label(map, "MY2400603\n").performClick();
        // The started ViewJobActivity carries the trip id "T603" under "ID", not the tracking
        // number shown on the label.
        assertEquals("T603", MyTasksListFragmentTest.started(activity, ViewJobActivity.class).getStringExtra("ID"));
    }
}
