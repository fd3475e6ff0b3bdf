/*
 * Drives the add-vehicle screen under Robolectric and checks the results in two places: on screen,
 * through toasts and started activities, and on the server, through WebServiceUtil calls made with
 * the stored id and session. submit fills in and sends the form, while serverVehicles and
 * serverType read the driver's vehicles back.
 */
package com.quanorio.hero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.Spinner;

import com.quanorio.hero.util.WebServiceUtil;
import com.quanorio.hero.view.FloatLabeledEditText;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class AddVehicleTest {
    private AddVehicle activity;

    @Before
    public void setUp() throws Exception {
        // Runs before the activity is built; serverVehicles later reads "_id" and "despSessionID"
        // from Robo.prefs().
        Robo.signIn("0124000408", "siti1234");
        activity = Robolectric.buildActivity(AddVehicle.class).setup().get();
    }

    private void submit(int type, String plate) {
        // A negative type leaves the spinner untouched, which the missing-type case uses. Idling
        // the main looper lets the spinner's posted selection callback run before the click reads
        // the choice.
        if (type >= 0) {
            ((Spinner) activity.findViewById(R.id.addTypeVehicle)).setSelection(type);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ((FloatLabeledEditText) activity.findViewById(R.id.addPlate)).setText(plate);
        activity.findViewById(R.id.submit_add_vehicle).performClick();
    }

    private static JSONArray serverVehicles() throws Exception {
        String id = Robo.prefs().getString("_id", null);
        return WebServiceUtil.requestWebService(TestServer.URL + "/api/dispatchers/" + id + "/vehicles", id,
                Robo.prefs().getString("despSessionID", null)).getJSONArray("data");
    }

    /** The type the server holds for the driver's vehicle {@code plate}, or null. */
    private static String serverType(String plate) throws Exception {
        JSONArray vehicles = serverVehicles();
        for (int i = 0; i < vehicles.length(); i++) {
            if (plate.equals(vehicles.getJSONObject(i).getString("vehiclePlateNo"))) {
                return vehicles.getJSONObject(i).getString("vehicleType");
            }
        }
        return null;
    }

    @Test
    public void addedVehicleShowsInChooseVehicle() throws Exception {
        // Six random digits after "AV", for example "AV512345", so repeated runs are unlikely to
        // reuse a plate.
        String plate = "AV" + (100000 + new Random().nextInt(900000));
        submit(2, plate);
        Robo.settle();
        assertEquals("Adding car to list is succesful.", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Waits for the plate to appear on the server before checking that it was stored with the
        // type at spinner position 2.
        Robo.await(() -> serverType(plate) != null);
        assertEquals("Van", serverType(plate));

        ChooseVehicle choose = Robolectric.buildActivity(ChooseVehicle.class).setup().get();
        // A freshly built ChooseVehicle screen must list the new plate in one of its rows.
        assertTrue(ChooseVehicleTest.rowOf((ListView) choose.findViewById(R.id.listView), plate) >= 0);
    }

    @Test
    public void refusedPlateShowsTheFailureAndKeepsTheForm() throws Exception {
        submit(0, "WKL4080"); // already registered: the server answers 403
        Robo.settle();
        assertEquals("Unknown Error.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void missingTypeEmptyOrLongPlateShowTheirToastAndSendNothing() throws Exception {
        // The server's vehicle count before the three invalid submissions must equal the count
        // after them, which shows that none of them was sent.
        int before = serverVehicles().length();
        submit(-1, "AB1234");
        assertEquals("Please choose vehicle", ShadowToast.getTextOfLatestToast());
        // A plate made only of spaces counts as empty.
        submit(1, "  ");
        assertEquals("Please fill plate no.", ShadowToast.getTextOfLatestToast());
        submit(1, "ABC123456");
        assertEquals("Plate No. too long.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(before, serverVehicles().length());
    }
}
