/*
 * Signs in as a dispatcher and submits the change-password form, waiting for the toast that each
 * submit produces. The success test counts requests to the password endpoint and signs in with the
 * new password. It then sets the old password back directly through WebServiceUtil, so later runs
 * start from the same credentials. The failure test walks three rejections in turn: wrong current
 * password, mismatched repeat and expired session. It signs in again at the end so the stored
 * session is no longer the expired one.
 */
package com.quanorio.hero;

import static org.junit.Assert.assertEquals;

import com.quanorio.hero.util.WebServiceUtil;
import com.quanorio.hero.view.FloatLabeledEditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

/** Uses D009, whose password only these tests change (and set back). */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest {
    private static final String PHONE = "0124000409";
    private static final String PASSWORD = "weijie1234";
    private ChangePasswordActivity activity;

    @Before
    public void setUp() throws Exception {
        Robo.signIn(PHONE, PASSWORD);
        activity = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
    }

    /**
     * Fills the three fields, clears earlier toasts, taps submit and waits for a toast; without
     * the reset, the wait could be satisfied by a toast from an earlier submit.
     */
    private void submit(String current, String next, String repeat) throws Exception {
        ((FloatLabeledEditText) activity.findViewById(R.id.current_password)).setText(current);
        ((FloatLabeledEditText) activity.findViewById(R.id.new_password)).setText(next);
        ((FloatLabeledEditText) activity.findViewById(R.id.confirm_new_password)).setText(repeat);
        ShadowToast.reset();
        activity.findViewById(R.id.submit_change_password).performClick();
        Robo.await(() -> ShadowToast.getLatestToast() != null);
    }

    @Test
    public void changedPasswordLogsIn() throws Exception {
        // The restoring PUT below hits the same path, so both counts are taken before it runs;
        // sent + 1 == sentNow shows the form sent exactly one request.
        long sent = Robo.requestsTo("/D009/password");
        submit(PASSWORD, "weijie5678", "weijie5678");
        assertEquals("Change password successful", ShadowToast.getTextOfLatestToast());
        assertEquals(true, activity.isFinishing());
        // The request count is read only after pending work settles, so the form's request is
        // included.
        Robo.settle();
        long sentNow = Robo.requestsTo("/D009/password");
        Robo.signIn(PHONE, "weijie5678");
        Map<String, String> back = new LinkedHashMap<>();
        back.put("currentPassword", "weijie5678");
        back.put("newPassword", PASSWORD);
        back.put("repeatPassword", PASSWORD);
        // Puts the original password back as a PUT, using the dispatcher id and the session id
        // stored by the new sign-in.
        WebServiceUtil.requestUrl(TestServer.URL + "/api/dispatchers/D009/password",
                WebServiceUtil.createQueryStringForParameters(back), "PUT", "D009", Robo.prefs().getString("despSessionID", null));
        assertEquals(sent + 1, sentNow);
    }

    @Test
    public void wrongCurrentDifferentRepeatOrExpiredSessionShowsWhyAndKeepsThePassword() throws Exception {
        submit("wrong", "weijie5678", "weijie5678");
        assertEquals("Invalid current password", ShadowToast.getTextOfLatestToast());
        // The repeat differs from the new password, so the form must reject it with the mismatch
        // message.
        submit(PASSWORD, "weijie5678", "weijie0000");
        assertEquals("New password does not match", ShadowToast.getTextOfLatestToast());
        // An unknown session id makes the server refuse the change, which the app reports as an
        // unknown error.
        Robo.prefs().edit().putString("despSessionID", "expired").commit();
        submit(PASSWORD, "weijie5678", "weijie5678");
        assertEquals("Unknown Error.", ShadowToast.getTextOfLatestToast());
        Robo.signIn(PHONE, PASSWORD);
    }
}
