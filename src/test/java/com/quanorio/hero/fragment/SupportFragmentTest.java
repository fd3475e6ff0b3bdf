/*
 * Tests the support page. Its call button starts an ACTION_CALL intent for the company's stored
 * support phone, or for the app's default number when none is stored. Its feedback form sends one
 * request and shows a thank-you alert, while blank text only shows a notice and sends nothing. The
 * feedback test then posts the same text again to read back the stored record and check the
 * driver's details on it.
 */
package com.quanorio.hero.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;

import com.quanorio.hero.MainActivity;
import com.quanorio.hero.R;
import com.quanorio.hero.Robo;
import com.quanorio.hero.util.WebServiceUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SupportFragmentTest {

    /** Opens Support from the drawer once the profile refresh has stored the company's contact. */
    private static MainActivity openFromDrawer() throws Exception {
        MainActivity activity = Robo.startMain("0123456701", "aina1234");
        Robo.await(() -> Robo.prefs().contains("compSupportMobile"));
        ((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(null, 6, 0);
        // Idling runs the transaction that the click on drawer position 6 posted, so the support
        // page is showing when the activity is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Clicks the call button and returns the data URI of the intent it started. It fails unless
     * that intent's action is ACTION_CALL.
     */
    private static String dialed(FragmentActivity activity) {
        activity.findViewById(R.id.call_customer_support).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        return call.getDataString();
    }

    /**
     * Returns the latest alert's message as text, or null while no alert has been shown, so it can
     * be polled.
     */
    private static String alertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    @Test
    public void callDialsTheCompanySupportPhone() throws Exception {
        assertEquals("tel:0380001234", dialed(openFromDrawer()));
    }

    @Test
    public void callWithoutAStoredPhoneDialsTheDefaultNumber() throws Exception {
        // Signing in without starting MainActivity runs no profile refresh, so no company phone is
        // stored.
        Robo.signIn("0123456701", "aina1234");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, SupportFragment.newInstance()).commitNow();
        // The expected URI is built from the app's own default support number resource.
        assertEquals("tel:" + activity.getString(R.string.support_phone_no), dialed(activity));
    }

    @Test
    public void feedbackIsSentWithTheDriversDetails() throws Exception {
        MainActivity activity = openFromDrawer();
        // The nanoTime suffix makes the text unique, so the lookup below finds this submission and
        // not an earlier one.
        String text = "Scanner drawer works " + System.nanoTime();
        ((EditText) activity.findViewById(R.id.feedback)).setText(text);
        long sent = Robo.requestsTo("/api/feedback");
        activity.findViewById(R.id.submit_feedback).performClick();
        Robo.await(() -> "Thanks for your feedback!".equals(alertMessage()));
        Robo.settle();
        // One submit is one request.
        assertEquals(sent + 1, Robo.requestsTo("/api/feedback"));

        // The same text from the same phone within 10 s is not stored again: the reply is the stored record.
        SharedPreferences prefs = Robo.prefs();
        // The fields are sent in insertion order, with the phone from preferences and the exact
        // text that was just submitted.
        Map<String, String> form = new LinkedHashMap<>();
        form.put("fContactNo", prefs.getString("despContactNo", null));
        form.put("fSuggestion", text);
        // Posts straight to the feedback endpoint. The reply's data is the record stored by the
        // app's own submit, so its fields show what the app sent.
        JSONObject stored = new JSONObject(WebServiceUtil.requestUrl(activity.getString(R.string.url)
                + activity.getString(R.string.apiFeedback), WebServiceUtil.createQueryStringForParameters(form), "POST", null, null))
                .getJSONObject("data");
        // The stored name is the signed-in driver's name as the server keeps it.
        assertEquals("Aina Rahman", stored.getString("fName"));
        // The email must match the one stored in preferences at sign-in.
        assertEquals(prefs.getString("despEmail", null), stored.getString("fEmail"));
        assertEquals("0123456701", stored.getString("fContactNo"));
    }

    @Test
    public void emptyFeedbackAsksToFillItAndSendsNothing() throws Exception {
        MainActivity activity = openFromDrawer();
        ((EditText) activity.findViewById(R.id.feedback)).setText("   ");
        // Whitespace-only text counts as empty.
        shadowOf(Looper.getMainLooper()).idle();
        // Counts the dialogs shown so far, so the check below can require exactly one new dialog.
        int shown = ShadowDialog.getShownDialogs().size();
        activity.findViewById(R.id.submit_feedback).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please fill feedback form", alertMessage());
        // Only that notice opened: no progress dialog, so no request was started.
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
    }
}
