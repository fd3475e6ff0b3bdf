package com.quanorio.hero;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

/**
 * A scrolling page whose header picture moves at half the speed of the text below it.
 */
public class ParallaxActivity extends Activity {
    protected View header;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parallax);
        header = findViewById(R.id.parallax_header);
        final ScrollView scrollView = (ScrollView) findViewById(R.id.parallax_scroll);
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                header.setTranslationY(scrollView.getScrollY() / 2f);
            }
        });
    }
}
