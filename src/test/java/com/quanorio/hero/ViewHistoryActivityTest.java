/*
 * Checks the past trip screen: it shows trip T623's tracking number, toasts "Unknown Error." when
 * the session is refused, and leaves no spinner open and nothing shown when closed before its load
 * runs.
 */
package com.quanorio.hero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ViewHistoryActivityTest {

    private static String tracking(ViewHistoryActivity screen) {
        return ((TextView) screen.findViewById(R.id.currentlist_textview_2)).getText().toString();
    }

    @Test
    public void showsAPastTrip() throws Exception {
        Robo.signIn("0124000603", "suresh1234");
        ViewHistoryActivity screen = Robolectric.buildActivity(ViewHistoryActivity.class, new Intent().putExtra("ID", "T623")).setup().get();
        Robo.await(() -> "MY2400623".equals(tracking(screen)));
    }

    @Test
    public void aTripThatFailsToLoadIsReported() throws Exception {
        Robo.signIn("0124000603", "suresh1234");
        // Replacing the stored session makes the server refuse the trip request.
        Robo.prefs().edit().putString("despSessionID", "expired").commit();
        Robolectric.buildActivity(ViewHistoryActivity.class, new Intent().putExtra("ID", "T623")).setup();
        Robo.settle();
        assertEquals("Unknown Error.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closingTheScreenBeforeTheTripLoadsStopsTheLoad() throws Exception {
        Robo.signIn("0124000603", "suresh1234");
        ActivityController<ViewHistoryActivity> screen = Robolectric.buildActivity(ViewHistoryActivity.class, new Intent().putExtra("ID", "T623"));
        // False means the spinner opened by the screen was dismissed when the screen closed.
        assertFalse(Robo.closeBeforeItsLoad(screen));
        // The tracking field must still be empty once the held load has been let go and settled.
        assertEquals("", tracking(screen.get()));
    }
}
