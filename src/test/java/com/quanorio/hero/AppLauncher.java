/*
 * Starts the server replacement and reads the launcher activity from the package manager's launch
 * intent. It runs that activity through Robolectric's setup, then drains the main looper. The
 * window's decor view is laid out at a fixed 480 by 800 pixels, drawn into an ARGB bitmap and
 * written as a PNG. printTexts then walks that same view tree.
 */
package com.quanorio.hero;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as a phone would: the server replacement, then the manifest's launcher activity.
 * Saves a picture of the screen to target/screen.png and prints the texts shown on it. Not a test:
 * run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    @Test
    public void launch() throws Exception {
        TestServer.start();
        Intent start = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Class.forName followed by asSubclass turns the manifest's class name into an Activity
        // class, and it throws if the named class is not an Activity.
        Activity activity = Robolectric.buildActivity(
                Class.forName(start.getComponent().getClassName()).asSubclass(Activity.class), start).setup().get();
        // Idling the main looper runs the work queued during setup, so the picture includes its
        // effects.
        shadowOf(Looper.getMainLooper()).idle();
        View screen = activity.getWindow().getDecorView();
        // EXACTLY specs force the 480 by 800 size whatever the views ask for, and layout must
        // follow measure before draw can place anything.
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        Bitmap picture = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The build.dir system property overrides the output folder; without it the file goes
        // under target.
        String file = System.getProperty("build.dir", "target") + "/screen.png";
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen of " + activity.getClass().getSimpleName() + " saved to " + file);
        printTexts(screen);
    }

    /**
     * Walks the tree depth first and prints the text of each visible TextView, or its hint when
     * the text is empty; a hint that is absent prints as null. A view that is not VISIBLE is
     * skipped together with its whole subtree. Buttons and edit fields are TextView subclasses, so
     * they print too.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString() : String.valueOf(text.getHint());
            System.out.println("  " + shown);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
