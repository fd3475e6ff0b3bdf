/*
 * Checks that a token refresh sends the current Firebase token to the push registration endpoint
 * exactly once, and that the server's driver record then holds that token. The service is started
 * directly through Robolectric after signing in. The record is read back through
 * MainActivityAccountTest.serverDriver.
 */
package com.quanorio.hero.services;

import static org.junit.Assert.assertEquals;

import com.google.firebase.iid.FirebaseInstanceId;
import com.quanorio.hero.MainActivityAccountTest;
import com.quanorio.hero.Robo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseInstanceIDServiceTest {

    @Test
    public void tokenRefreshSendsTheTokenWhichTheServerKeeps() throws Exception {
        Robo.signIn("0124000408", "siti1234");
        long sent = Robo.requestsTo("/pushRegister");
        // Creates the service and delivers one start command with flags 0 and start id 1.
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().startCommand(0, 1);
        final String token = FirebaseInstanceId.getInstance().getToken();
        Robo.await(() -> token.equals(MainActivityAccountTest.serverDriver().optString("despDeviceTokenID")));
        Robo.settle();
        assertEquals(sent + 1, Robo.requestsTo("/pushRegister"));
    }
}
