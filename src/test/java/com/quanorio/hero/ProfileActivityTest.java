/*
 * Checks that the profile screen shows the signed-in driver's stored name, phone, email and bank
 * details with their labels, and that its two buttons start the change-password and add-vehicle
 * screens.
 */
package com.quanorio.hero;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    @Test
    public void showsTheStoredProfileAndLeadsToChangePasswordAndAddVehicle() throws Exception {
        Robo.signIn("0123456701", "aina1234");
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // The expected strings are this driver's seeded profile, with the label prefixes that the
        // screen adds.
        assertEquals("Aina Rahman", text(activity, R.id.profile_name));
        assertEquals("Phone: 0123456701", text(activity, R.id.profile_phone));
        assertEquals("Email: aina.rahman@hero.example", text(activity, R.id.profile_email));
        assertEquals("Bank: Maybank, AINA BINTI RAHMAN, 514012345601", text(activity, R.id.profile_bank));

        activity.findViewById(R.id.profile_change_password).performClick();
        assertEquals(ChangePasswordActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.profile_add_vehicle).performClick();
        assertEquals(AddVehicle.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Reads a view's text as a plain string.
     */
    private static String text(ProfileActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
