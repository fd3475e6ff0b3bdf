/*
 * Checks that pressing the print screen's DONE control closes it.
 */
package com.quanorio.hero;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PrintJobActivityTest {

    @Test
    public void doneClosesTheScreen() {
        PrintJobActivity activity = Robolectric.buildActivity(PrintJobActivity.class).setup().get();
        ArrayList<View> done = new ArrayList<>();
        // The control is found by its visible text anywhere in the window rather than by id, and
        // the first match is the one clicked.
        activity.getWindow().getDecorView().findViewsWithText(done, "DONE", View.FIND_VIEWS_WITH_TEXT);
        ((TextView) done.get(0)).performClick();
        assertTrue(activity.isFinishing());
    }
}
