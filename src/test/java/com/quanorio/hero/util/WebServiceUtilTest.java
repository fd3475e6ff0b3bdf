/*
 * Calls the web service helpers directly against TestServer under plain JUnit, without
 * Robolectric. A login by form POST returns a session and the driver. A wrong password raises
 * HttpStatusCodeException with FORBIDDEN. The profile needs the session, and a missing one gives
 * UNAUTHORIZED. A multipart PUT switches a driver's status online and offline. The server is
 * started once for the class, and login is package-visible for reuse by other tests.
 */
package com.quanorio.hero.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.quanorio.hero.TestServer;
import com.quanorio.hero.exception.HttpStatus;
import com.quanorio.hero.exception.HttpStatusCodeException;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.LinkedHashMap;
import java.util.Map;

public class WebServiceUtilTest {
    private static final String URL = TestServer.URL;

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    static JSONObject login(String phone, String password) throws Exception {
        // LinkedHashMap keeps the fields in insertion order in the encoded form.
        Map<String, String> form = new LinkedHashMap<>();
        form.put("despContactNo", phone);
        form.put("despPassword", password);
        // The form is sent as a POST body. No session exists yet, so the last two arguments are
        // null.
        return new JSONObject(WebServiceUtil.requestUrl(URL + "/api/dispatchers/login",
                WebServiceUtil.createQueryStringForParameters(form), "POST", null, null));
    }

    @Test
    public void loginReturnsSessionAndDriver() throws Exception {
        JSONObject reply = login("0123456702", "hafiz1234");
        assertEquals("200", reply.getString("status_code"));
        assertFalse(reply.getString("session").isEmpty());
        assertEquals("0123456702", reply.getJSONObject("data").getString("despContactNo"));
    }

    @Test
    public void wrongPasswordIsForbidden() throws Exception {
        try {
            login("0123456702", "wrong");
            // fail is reached only if the login did not throw.
            fail();
        } catch (HttpStatusCodeException e) {
            assertEquals(HttpStatus.FORBIDDEN, e.getStatusCode());
        }
    }

    @Test
    public void profileNeedsTheSession() throws Exception {
        JSONObject driver = login("0123456704", "ravi1234");
        String id = driver.getJSONObject("data").getString("_id");
        String profile = URL + "/api/dispatchers/" + id;
        JSONObject reply = WebServiceUtil.requestWebService(profile, id, driver.getString("session"));
        assertEquals(id, reply.getJSONObject("data").getString("_id"));
        // The profile reply also carries the company record, with a non-empty support phone.
        assertFalse(reply.getJSONObject("company").getString("compSupportMobile").isEmpty());
        try {
            // The same URL with neither id nor session must be refused.
            WebServiceUtil.requestWebService(profile, null, null);
            fail();
        } catch (HttpStatusCodeException e) {
            assertEquals(HttpStatus.UNAUTHORIZED, e.getStatusCode());
        }
    }

    @Test
    public void statusTurnsTheDriverOnlineAndOffline() throws Exception {
        JSONObject driver = login("0123456705", "nurul1234");
        String id = driver.getJSONObject("data").getString("_id");
        String session = driver.getString("session");
        // Each change is checked twice: once by the reply message and once by reading the profile
        // back.
        assertEquals("You are Online!", status(id, session, "Online"));
        assertEquals("Online", profileStatus(id, session));
        assertEquals("You are Offline!", status(id, session, "Offline"));
        assertEquals("Offline", profileStatus(id, session));
    }

    @Test
    public void queryStringEncodesAndSendsNullEmpty() {
        Map<String, Object> form = new LinkedHashMap<>();
        form.put("latLon", "3.1,101.6");
        form.put("despCurrentAltitude", null);
        // The comma is percent-encoded as %2C, and the null value is sent as nothing after "=".
        // Pairs are joined with "&" in map order.
        assertEquals("latLon=3.1%2C101.6&despCurrentAltitude=", WebServiceUtil.createQueryStringForParameters(form));
    }

    private static String status(String id, String session, String status) throws Exception {
        // The same boundary goes to both the builder and the request. The time suffix varies it
        // per call.
        String boundary = "-------------" + System.currentTimeMillis();
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        // BROWSER_COMPATIBLE mode writes the parts the way a browser form would.
        builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        builder.setBoundary(boundary);
        builder.addTextBody("despStatus", status);
        return new JSONObject(WebServiceUtil.requestUrlMultiPart(URL + "/api/dispatchers/" + id + "/status",
                builder, "PUT", boundary, id, session)).getString("message");
    }

    /**
     * Reads despStatus from the driver's profile, so the status change is seen from the server's
     * side.
     */
    private static String profileStatus(String id, String session) throws Exception {
        return WebServiceUtil.requestWebService(URL + "/api/dispatchers/" + id, id, session)
                .getJSONObject("data").getString("despStatus");
    }
}
