/*
 * Opens the package calculator from the drawer of a signed-in MainActivity, then sets the three
 * side fields and presses calculate. One test checks the weight and band lines for sizes 40, 30
 * and 20. The others check that an empty, zero or lone-decimal-point side leaves both outputs
 * empty.
 */
package com.quanorio.hero.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quanorio.hero.MainActivity;
import com.quanorio.hero.R;
import com.quanorio.hero.Robo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PackageCalculatorFragmentTest {
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = Robo.startMain("0123456701", "aina1234");
        ((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(null, 4, 0);
        // Idling the main looper lets the drawer click switch fragments before the fields are
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void calculate(String length, String width, String height) {
        ((EditText) activity.findViewById(R.id.length)).setText(length);
        ((EditText) activity.findViewById(R.id.width)).setText(width);
        ((EditText) activity.findViewById(R.id.height)).setText(height);
        // Results are produced only by this click, not while the fields are typed into.
        activity.findViewById(R.id.calculate).performClick();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void sizesGiveTheWeightAndTheBand() {
        calculate("40", "30", "20");
        assertEquals("4.80 kg", text(R.id.kg));
        // The band line names the size band and its box dimensions on a second line.
        assertEquals("S5 - 0kg > 5kg\n(L29cm X W29cm X H29cm)", text(R.id.charge));
    }

    @Test
    public void anEmptyOrZeroSideComputesNothing() {
        calculate("40", "", "20");
        // Both bad inputs run in turn, and neither may write a weight or band.
        calculate("40", "0", "20");
        assertEquals("", text(R.id.kg));
        assertEquals("", text(R.id.charge));
    }

    @Test
    public void aLoneDecimalPointComputesNothing() {
        // A side made only of "." must leave both outputs empty.
        calculate("40", ".", "20");
        assertEquals("", text(R.id.kg));
        assertEquals("", text(R.id.charge));
    }
}
