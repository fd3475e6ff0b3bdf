/*
 * Checks the progress demo. A click on the first wheel flips its spinning state and a second click
 * flips it back. Clicking circular buttons 3 and 4 once each ends one at progress 100 labelled
 * "Done" and the other at -1 labelled "Error". The host helper from ImageGalleryFragmentTest puts
 * the fragment in an activity.
 */
package com.quanorio.hero.fragment;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.dd.CircularProgressButton;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.quanorio.hero.R;
import com.quanorio.hero.Robo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProgressBarsFragmentTest {

    @Test
    public void wheelsToggleAndButtonsEndInSuccessOrError() throws Exception {
        Activity activity = ImageGalleryFragmentTest.host(ProgressBarsFragment.newInstance());
        ProgressWheel wheel = (ProgressWheel) activity.findViewById(R.id.progress_bar_1);
        // The starting state is read rather than assumed, so the test holds whether or not the
        // wheel starts out spinning.
        boolean spinning = wheel.isSpinning();
        wheel.performClick();
        assertEquals(!spinning, wheel.isSpinning());
        wheel.performClick();
        assertEquals(spinning, wheel.isSpinning());

        final CircularProgressButton odd = (CircularProgressButton) activity.findViewById(R.id.circular_progress_bar_3);
        final CircularProgressButton even = (CircularProgressButton) activity.findViewById(R.id.circular_progress_bar_4);
        odd.performClick();
        even.performClick();
        // The buttons reach their final progress over time, so the test waits for both before
        // reading their labels.
        Robo.await(() -> odd.getProgress() == 100 && even.getProgress() == -1);
        assertEquals("Done", odd.getText().toString());
        assertEquals("Error", even.getText().toString());
    }
}
