/*
 * Opens a driver's transaction list as the operator and waits until rows load. It then replaces
 * the stored session with an unknown id and pauses and resumes the activity so the list loads
 * again. The failed reload must show "Invalid access." and leave the list empty rather than keep
 * the old rows.
 */
package com.quanorio.hero;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** A driver's transactions as the operator (D006) sees them. */
@RunWith(RobolectricTestRunner.class)
public class DespListTransactionActivityTest {

    @Test
    public void failedReloadIsReported() throws Exception {
        Robo.signIn("0123456706", "farid1234");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DespListTransactionActivity.class).putExtra("ID", "D801");
        ActivityController<DespListTransactionActivity> controller = Robolectric.buildActivity(DespListTransactionActivity.class, intent).setup();
        ListView list = (ListView) controller.get().findViewById(R.id.listView);
        // Rows must be present first, so the empty count at the end proves the failed reload
        // cleared them.
        Robo.await(() -> list.getAdapter().getCount() > 0);
        Robo.prefs().edit().putString("despSessionID", "expired").commit();
        ShadowToast.reset();
        // The reload is expected to start on resume; the toast reset just before it ties the
        // checked toast to this reload.
        controller.pause().resume();
        Robo.settle();
        assertEquals("Invalid access.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getAdapter().getCount());
    }
}
