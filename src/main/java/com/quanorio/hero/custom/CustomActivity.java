package com.quanorio.hero.custom;

import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;

/**
 * Base activity that listens to the clicks of its views, with a shared touch listener that dims a
 * button while it is pressed.
 */
public class CustomActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Dims the touched view while the finger is down. It returns false, so the view's own click
     * handling still runs.
     */
    public static final View.OnTouchListener TOUCH = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.setAlpha(0.6f);
            } else if (event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_CANCEL) {
                v.setAlpha(1f);
            }
            return false;
        }
    };

    /**
     * Nothing is shared by the subclasses' clicks; they handle their own views.
     */
    @Override
    public void onClick(View v) {
    }
}
