/*
 * Runs MainActivity for a signed-in driver against the test server. It checks that the profile
 * refresh rewrites the cached driver fields and support contacts in the shared preferences, and
 * that the Online/Offline toggle changes the status both in the prefs and on the server.
 * serverDriver reads the driver record straight from the server, which lets the assertions compare
 * the app's local copy with the server's. The inactive-driver case shows that a refused attempt to
 * go online is undone on both sides.
 */
package com.quanorio.hero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.quanorio.hero.util.WebServiceUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Profile refresh and the Online/Offline toggle of MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityAccountTest {

    /** The signed-in driver as the server now holds it (profile GET with the stored session). */
    public static JSONObject serverDriver() throws Exception {
        // Uses the id and session that signIn stored; both go with the GET request, and the "data"
        // object of the reply is returned.
        String id = Robo.prefs().getString("_id", null);
        return WebServiceUtil.requestWebService(TestServer.URL + "/api/dispatchers/" + id, id,
                Robo.prefs().getString("despSessionID", null)).getJSONObject("data");
    }

    /** Starts MainActivity and waits for its profile refresh to land in the prefs. */
    private static MainActivity startAndRefresh() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Robo.await(() -> Robo.prefs().contains("compSupportEmail"));
        return activity;
    }

    private static String header(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void resumeFillsTheProfileAndSupportContactAndTheHeaderShowsThem() throws Exception {
        Robo.signIn("0124000408", "siti1234");
        // A stale name and points are written first, so the header values checked below can only
        // come from the refresh.
        Robo.prefs().edit().putString("despPoints", "0").putString("despName", "Old Name").commit();
        startAndRefresh();
        assertEquals("0380001234", Robo.prefs().getString("compSupportMobile", null));
        assertEquals("support@courier.example", Robo.prefs().getString("compSupportEmail", null));
        // The header is read from a second activity that is built after the refresh has already
        // updated the prefs.
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Siti", header(next, R.id.status));
        assertEquals("64 P", header(next, R.id.points));
        // The expected credit is built with the same String.format call, so the decimal separator
        // follows the default locale instead of being fixed in a literal.
        assertEquals("$ " + String.format("%.2f", 18.40), header(next, R.id.credit));
    }

    @Test
    public void toggleGoesOnlineOpensChooseVehicleThenOffline() throws Exception {
        Robo.signIn("0124000408", "siti1234");
        MainActivity activity = startAndRefresh();
        ToggleButton toggle = (ToggleButton) activity.findViewById(R.id.toggleButton);
        assertFalse(toggle.isChecked());
        // Services started during setup are cleared, so the next started service can only come
        // from going online.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();

        toggle.setChecked(true);
        // Going online completes asynchronously, so the test waits for the prefs to show Online
        // before it checks the server, the started screen and the location service.
        Robo.await(() -> "Online".equals(Robo.prefs().getString("despStatus", null)));
        assertEquals("Online", serverDriver().getString("despStatus"));
        assertEquals(ChooseVehicle.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UpdateLocationService.class.getName(), service.getComponent().getClassName());

        toggle.setChecked(false);
        // The Offline toast marks the end of the switch, after which both the prefs and the server
        // must read Offline.
        Robo.await(() -> "You are now Offline".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Offline", Robo.prefs().getString("despStatus", null));
        assertEquals("Offline", serverDriver().getString("despStatus"));
    }

    @Test
    public void inactiveDriverCannotGoOnline() throws Exception {
        Robo.signIn("0123456703", "meiling1234");
        MainActivity activity = startAndRefresh();
        ToggleButton toggle = (ToggleButton) activity.findViewById(R.id.toggleButton);
        // This driver is not active, so turning the toggle on must bring up the refusal alert,
        // switch the toggle back off and leave the status Offline in both places.
        toggle.setChecked(true);
        Robo.await(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && "You are not yet active. You cannot go online.".equals(
                    String.valueOf(shadowOf(dialog).getMessage()));
        });
        assertFalse(toggle.isChecked());
        assertEquals("Offline", Robo.prefs().getString("despStatus", null));
        assertEquals("Offline", serverDriver().getString("despStatus"));
    }
}
