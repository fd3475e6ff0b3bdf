/*
 * Checks that MainActivity starts UpdateLocationService and that the service reports the driver's
 * position, battery, network, speed and altitude to the server. The test fakes a GPS fix, a
 * battery broadcast and an operator name, starts the service by hand from the intent MainActivity
 * sent, and polls the server's copy of the driver until despCoord matches.
 */
package com.quanorio.hero;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class UpdateLocationServiceTest {

    @Test
    public void serviceStartedByMainActivityReportsPositionBatteryNetworkSpeedAndAltitude() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        final Location here = new Location(LocationManager.GPS_PROVIDER);
        // n from 1000 to 9999 gives a latitude unique to this run, e.g. n = 4321 gives 3.14321, so
        // a coordinate left by an earlier run cannot satisfy the wait.
        final int n = new Random().nextInt(9000) + 1000;
        here.setLatitude(3.1 + n / 100000.0);
        here.setLongitude(101.6);
        here.setSpeed(8.5f);
        here.setAltitude(56.0);
        here.setTime(System.currentTimeMillis());
        here.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // Level runs from 1 to 50 on a scale of 50; e.g. level 17 is expected on the server as
        // "34%".
        final int level = n % 50 + 1;
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 50));
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperatorName("Maxis");
        Robo.signIn("0124000408", "siti1234");

        Robolectric.buildActivity(MainActivity.class).setup();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(UpdateLocationService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records started services, so the service is created and started here
        // from the recorded intent.
        Robolectric.buildService(UpdateLocationService.class, started).create().startCommand(0, 1);
        Robo.await(() -> ("[" + here.getLatitude() + ",101.6]").equals(MainActivityAccountTest.serverDriver().getString("despCoord")));

        here.setLongitude(101.7);
        // The new longitude tells the second report apart from the first.
        shadowOf(lm).simulateLocation(here);
        Robo.await(() -> ("[" + here.getLatitude() + ",101.7]").equals(MainActivityAccountTest.serverDriver().getString("despCoord")));
        JSONObject driver = MainActivityAccountTest.serverDriver();
        assertEquals(level * 2 + "%", driver.getString("despCurrentBattery"));
        assertEquals("8.5", driver.getString("despCurrentVelocity"));
        assertEquals("56.0", driver.getString("despCurrentAltitude"));
        assertEquals("0 Maxis", driver.getString("despCurrentNetwork"));
    }
}
