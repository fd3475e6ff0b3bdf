/*
 * Signs in as a driver and opens ChooseVehicle. It picks whichever of two seeded vehicles the
 * server does not already hold for that driver and taps its row. The test then checks that the
 * plate, type and vehicle id are saved in preferences, that the server records the plate, and that
 * MainActivity shows it. rowOf is static so other tests can reuse it to locate a row by plate.
 */
package com.quanorio.hero;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChooseVehicleTest {

    /** The row of the list that shows {@code plate}, waiting for the list to load; -1 if none. */
    static int rowOf(ListView list, String plate) throws Exception {
        Robo.await(() -> list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is rendered through getView, so the plate is read exactly as the adapter
            // would show it.
            View row = list.getAdapter().getView(i, null, list);
            if (plate.equals(((TextView) row.findViewById(R.id.vehiclePlateNo)).getText().toString())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void tappingAVehicleStoresAndSendsItAndMainActivityShowsItsPlate() throws Exception {
        Robo.signIn("0124000408", "siti1234");
        // Choosing the plate the server does not currently hold makes the tap a real change on
        // every run. For example, if the server holds VCE4090, the test picks WKL4080, expects the
        // type Motor and the id V408.
        String plate = "VCE4090".equals(MainActivityAccountTest.serverDriver().getString("despVehiclePlateNo"))
                ? "WKL4080" : "VCE4090";
        String type = plate.equals("VCE4090") ? "Car" : "Motor";
        ChooseVehicle activity = Robolectric.buildActivity(ChooseVehicle.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listView);
        int row = rowOf(list, plate);
        View view = list.getAdapter().getView(row, null, list);
        assertEquals(type, ((TextView) view.findViewById(R.id.vehicleType)).getText().toString());

        // The row index is passed as both position and id.
        list.performItemClick(view, row, row);
        assertEquals(plate, Robo.prefs().getString("vehiclePlateNo", null));
        assertEquals(type, Robo.prefs().getString("vehicleType", null));
        assertEquals(plate.equals("VCE4090") ? "V409" : "V408", Robo.prefs().getString("_idVehicle", null));
        // The started intent is kept and reused below to build MainActivity, so the next screen
        // receives exactly what ChooseVehicle passed.
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The driver is read back from the server only after the activity finishes.
        Robo.await(activity::isFinishing);
        assertEquals(plate, MainActivityAccountTest.serverDriver().getString("despVehiclePlateNo"));

        MainActivity next = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        assertEquals(plate, ((TextView) next.findViewById(R.id.plate_number)).getText().toString());
    }
}
