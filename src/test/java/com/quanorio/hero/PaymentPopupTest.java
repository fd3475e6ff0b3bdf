/*
 * Checks that both the cancel and the pay button close PaymentPopup, building a fresh popup for
 * each button so that the second click is not made on a screen that is already finishing.
 */
package com.quanorio.hero;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PaymentPopupTest {

    @Test
    public void cancelAndPayCloseThePopup() {
        for (int button : new int[]{R.id.btnCancel, R.id.btnPay}) {
            PaymentPopup popup = Robolectric.buildActivity(PaymentPopup.class).setup().get();
            popup.findViewById(button).performClick();
            assertTrue(popup.isFinishing());
        }
    }
}
