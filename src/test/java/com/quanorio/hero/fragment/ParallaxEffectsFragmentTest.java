/*
 * Checks the parallax demo list. Tapping row 0 starts the Ken Burns page and tapping row 1 starts
 * the plain parallax page. The Ken Burns page, built from row 0's intent, must then shift its
 * header picture as its scroll view moves. The host and tap helpers from ImageGalleryFragmentTest
 * put the fragment in an activity and return the intent that a row tap starts.
 */
package com.quanorio.hero.fragment;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.quanorio.hero.ParallaxActivity;
import com.quanorio.hero.ParallaxKenBurnsActivity;
import com.quanorio.hero.R;
import com.quanorio.hero.Robo;
import com.quanorio.hero.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ParallaxEffectsFragmentTest {

    @Test
    public void rowsOpenScrollingPagesWithTheirHeaderPicture() throws Exception {
        TestServer.start();
        Activity activity = ImageGalleryFragmentTest.host(ParallaxEffectsFragment.newInstance());
        Intent kenBurns = ImageGalleryFragmentTest.tap(activity, 0);
        assertEquals(ParallaxKenBurnsActivity.class.getName(), kenBurns.getComponent().getClassName());
        assertEquals(ParallaxActivity.class.getName(),
                ImageGalleryFragmentTest.tap(activity, 1).getComponent().getClassName());

        // The page is built from the exact intent that row 0 produced, so whatever extras the row
        // set reach the page.
        Activity page = Robolectric.buildActivity(ParallaxKenBurnsActivity.class, kenBurns).setup().get();
        ScrollView scroll = (ScrollView) page.findViewById(R.id.parallax_scroll);
        final ImageView header = (ImageView) page.findViewById(R.id.parallax_header);
        // The header is only checked once it has a picture, so the scroll is measured on a header
        // with content rather than an empty one.
        Robo.await(() -> header.getDrawable() != null);
        scroll.scrollTo(0, 200);
        // On a device the next frame's draw tells the observer; Robolectric draws no frames.
        ReflectionHelpers.callInstanceMethod(scroll.getViewTreeObserver(), "dispatchOnScrollChanged");
        // Scrolling 200 must move the header by 100, half the scroll distance. The 0.01 delta
        // absorbs float rounding.
        assertEquals(100f, header.getTranslationY(), 0.01f);
    }
}
