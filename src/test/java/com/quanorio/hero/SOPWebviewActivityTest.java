/*
 * Opens the guide screen against the server replacement and checks that its WebView was asked to
 * load the apiSOP string resource and that the title reads "Guide"; it then fetches that URL
 * directly and expects a 200 reply whose page contains the guide heading.
 */
package com.quanorio.hero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class SOPWebviewActivityTest {

    @Test
    public void theWebViewLoadsTheGuidePage() throws Exception {
        TestServer.start();
        SOPWebviewActivity activity = Robolectric.buildActivity(SOPWebviewActivity.class).setup().get();
        String url = shadowOf((WebView) activity.findViewById(R.id.SOPwebView)).getLastLoadedUrl();
        assertEquals(activity.getString(R.string.apiSOP), url);
        assertEquals("Guide", activity.getSupportActionBar().getTitle());

        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, page.getResponseCode());
        // The \A delimiter makes next() return the whole body as one token.
        try (InputStream in = page.getInputStream(); Scanner all = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            assertTrue(all.next().contains("<h1>Hero guide</h1>"));
        }
    }
}
