package com.quanorio.hero;

import android.os.Bundle;

/**
 * The parallax page of ParallaxActivity whose header picture also zooms in slowly.
 */
public class ParallaxKenBurnsActivity extends ParallaxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        header.animate().scaleX(1.3f).scaleY(1.3f).setDuration(10000);
    }
}
