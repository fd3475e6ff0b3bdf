/*
 * Signs in through the main activity and waits until the support email has been stored in
 * preferences. It then shows the about screen and checks its version, support phone and support
 * email lines. The fragment commit is only queued, so the main looper is idled before the views
 * are read.
 */
package com.quanorio.hero.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.quanorio.hero.MainActivity;
import com.quanorio.hero.R;
import com.quanorio.hero.Robo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutUsFragmentTest {

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aboutOpensInMainActivityWithTheCompanyContact() throws Exception {
        MainActivity activity = Robo.startMain("0123456701", "aina1234");
        Robo.await(() -> Robo.prefs().contains("compSupportEmail"));
        activity.commitFragment(AboutUsFragment.newInstance());
        // Idling the main looper runs the queued fragment transaction so its views exist.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Version 1.0", text(activity, R.id.about_version));
        assertEquals("Support phone: 0380001234", text(activity, R.id.about_support_phone));
        assertEquals("Support email: support@courier.example", text(activity, R.id.about_support_email));
    }
}
