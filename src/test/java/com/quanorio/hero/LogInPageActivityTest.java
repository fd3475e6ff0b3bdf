/*
 * Tests the sign-in screen against the test server started in setUp. Each test fills the phone and
 * password fields, presses login, and then checks what was written to the shared preferences or
 * which alert or toast appeared. login and alertMessage are the shared steps, and the counters
 * from Robo.requestsTo show how many calls reached a given endpoint.
 */
package com.quanorio.hero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.quanorio.hero.view.FloatLabeledEditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LogInPageActivityTest {
    private LogInPageActivity activity;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        activity = Robolectric.buildActivity(LogInPageActivity.class).setup().get();
    }

    private void login(String phone, String password) {
        ((EditText) activity.findViewById(R.id.login_phone)).setText(phone);
        ((EditText) activity.findViewById(R.id.login_password)).setText(password);
        activity.findViewById(R.id.login).performClick();
    }

    private static String alertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null while no alert has appeared, so await conditions can call equals on a
        // constant string without a separate null check.
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    @Test
    public void loginStoresTheSessionAndOpensMainActivity() throws Exception {
        long sent = Robo.requestsTo("/dispatchers/login");
        login("0123456702", "hafiz1234");
        // Success shows either as a started activity or as the login screen finishing; settle then
        // lets the remaining work run before the prefs and request count are read.
        Robo.await(() -> shadowOf(activity).getNextStartedActivity() != null || activity.isFinishing());
        Robo.settle();
        assertEquals(sent + 1, Robo.requestsTo("/dispatchers/login"));
        assertEquals("D002", Robo.prefs().getString("_id", null));
        // Only the presence of a non-empty session id is checked, not its value.
        assertEquals(false, Robo.prefs().getString("despSessionID", "").isEmpty());
        assertEquals("Hafiz Ismail", Robo.prefs().getString("despName", null));
    }

    @Test
    public void wrongPasswordShowsInvalidPassword() throws Exception {
        login("0123456702", "nope");
        Robo.await(() -> "Invalid password.".equals(alertMessage()));
        // A refused login must leave no driver id in the prefs.
        assertNull(Robo.prefs().getString("_id", null));
    }

    @Test
    public void emptyPhoneAsksToFillIt() {
        login("", "x");
        // The toast is asserted without waiting, so the empty phone is rejected in the same call
        // as the click.
        assertEquals("Please fill Phone number", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forgotPasswordSendsThePhone() throws Exception {
        activity.findViewById(R.id.forgetPassword_bttn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        FloatLabeledEditText phone = (FloatLabeledEditText) dialog.findViewById(R.id.forgotPassword);
        TextView submit = (TextView) dialog.findViewById(R.id.submit_forgot_password);
        phone.setText("01");
        submit.performClick();
        // A two-digit phone gets the same toast as an empty one, and the counter is read only
        // afterwards, so only the valid submit below is counted.
        assertEquals("Please fill Phone number", ShadowToast.getTextOfLatestToast());
        phone.setText("0123456701");
        long sent = Robo.requestsTo("/forgotPassword");
        submit.performClick();
        Robo.await(() -> "New password will be sent to you by SMS".equals(alertMessage()));
        Robo.settle();
        assertEquals(sent + 1, Robo.requestsTo("/forgotPassword"));
    }

    @Test
    public void storedSessionSkipsTheForm() throws Exception {
        // With a session already stored by signIn, a newly built login screen goes straight on to
        // MainActivity.
        Robo.signIn("0123456702", "hafiz1234");
        LogInPageActivity again = Robolectric.buildActivity(LogInPageActivity.class).setup().get();
        Intent next = shadowOf(again).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
