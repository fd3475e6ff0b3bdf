/*
 * Loads a header picture from the image host and, on every scroll change of the page, shifts the
 * header down by half the scroll distance so it trails the content.
 */
package com.quanorio.hero;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.quanorio.hero.util.ImageUtil;

/**
 * A scrolling page whose header picture, loaded from the image host, moves at half the speed of
 * the text below it.
 */
public class ParallaxActivity extends Activity {
    /**
     * Protected so subclasses can animate the same view after this onCreate has set it.
     */
    protected View header;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parallax);
        header = findViewById(R.id.parallax_header);
        ImageUtil.displayImage((ImageView) header, getString(R.string.apiImageHost) + "parallax_header.png", null);
        final ScrollView scrollView = (ScrollView) findViewById(R.id.parallax_scroll);
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // The header scrolls up with the content and is pushed back down by half:
                // scrolling 200 px moves it down 100 px, so on screen it rises only 100 px.
                header.setTranslationY(scrollView.getScrollY() / 2f);
            }
        });
    }
}
