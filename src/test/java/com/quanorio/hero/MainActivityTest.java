/*
 * Checks MainActivity's navigation drawer and startup behaviour for a signed-in driver who has a
 * saved vehicle plate. setUp signs in, stores the plate, builds the activity and settles pending
 * work before any test reads the header or clicks a drawer row. shown settles again and returns
 * the fragment that fills content_frame. Drawer position 0 is the header row, which opens the
 * profile, and positions 1 to 6 map in order to the six listed fragment screens.
 */
package com.quanorio.hero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.quanorio.hero.fragment.MyTasksTabsFragment;
import com.quanorio.hero.fragment.OpenTasksTabsFragment;
import com.quanorio.hero.fragment.PackageCalculatorFragment;
import com.quanorio.hero.fragment.SimpleScannerFragment;
import com.quanorio.hero.fragment.SupportFragment;
import com.quanorio.hero.fragment.TransactionListFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;
    private ListView drawer;

    @Before
    public void setUp() throws Exception {
        Robo.signIn("0123456702", "hafiz1234");
        // The plate is stored before the activity is created so the header can show it.
        Robo.prefs().edit().putString("vehiclePlateNo", "BKT5678").commit();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Robo.settle();
        drawer = (ListView) activity.findViewById(R.id.left_drawer);
    }

    private Fragment shown() throws Exception {
        // A drawer click may leave fragment work pending, so the work is settled before the
        // fragment in content_frame is looked up.
        Robo.settle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void noticeOkOpensTheStoreListing() {
        AlertDialog notice = null;
        // The obsolete-app notice is found by its message among all shown dialogs, and the last
        // match is kept.
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && "This app is now obsolete. Please download the new app."
                    .equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
                notice = (AlertDialog) dialog;
            }
        }
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        // Only the market scheme and the details prefix are checked, not the package id that
        // follows.
        assertTrue(store.getDataString().startsWith("market://details?id="));
    }

    @Test
    public void headerAndItemsShowAndTheFirstScreenIsOpen() throws Exception {
        assertEquals("Hafiz", ((TextView) activity.findViewById(R.id.status)).getText().toString());
        assertEquals("BKT5678", ((TextView) activity.findViewById(R.id.plate_number)).getText().toString());
        // The expected credit and points are taken from the prefs that signIn filled and formatted
        // like the header, so this driver's balance is not written into the test.
        assertEquals("$ " + String.format("%.2f", Double.parseDouble(Robo.prefs().getString("despCredit", ""))),
                ((TextView) activity.findViewById(R.id.credit)).getText().toString());
        assertEquals(Robo.prefs().getString("despPoints", "") + " P",
                ((TextView) activity.findViewById(R.id.points)).getText().toString());
        // Seven rows: the header plus six screens.
        assertEquals(7, drawer.getAdapter().getCount());
        assertTrue(shown() instanceof OpenTasksTabsFragment);
    }

    @Test
    public void eachDrawerItemShowsItsScreen() throws Exception {
        Class<?>[] screens = {OpenTasksTabsFragment.class, SimpleScannerFragment.class, MyTasksTabsFragment.class,
                PackageCalculatorFragment.class, TransactionListFragment.class, SupportFragment.class};
        // The loop starts at 1 because position 0 is the header; position 3, for example, must
        // show screens[2], which is MyTasksTabsFragment.
        for (int position = 1; position <= screens.length; position++) {
            drawer.performItemClick(null, position, 0);
            assertEquals(screens[position - 1], shown().getClass());
        }
    }

    @Test
    public void headerOpensTheProfile() {
        drawer.performItemClick(null, 0, 0);
        assertEquals(ProfileActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void homeItemIsHandledByTheDrawerToggle() {
        // A menu item with android.R.id.home must be reported as handled.
        assertTrue(activity.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(android.R.id.home)));
    }
}
