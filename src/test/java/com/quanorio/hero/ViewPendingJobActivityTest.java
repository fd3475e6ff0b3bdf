package com.quanorio.hero;

import static com.quanorio.hero.fragment.OpenTasksTabsFragmentTest.ONLINE;
import static com.quanorio.hero.fragment.OpenTasksTabsFragmentTest.dialog;
import static com.quanorio.hero.fragment.OpenTasksTabsFragmentTest.get;
import static com.quanorio.hero.fragment.OpenTasksTabsFragmentTest.groupView;
import static com.quanorio.hero.fragment.OpenTasksTabsFragmentTest.signIn;
import static com.quanorio.hero.fragment.OpenTasksTabsFragmentTest.started;
import static com.quanorio.hero.fragment.OpenTasksTabsFragmentTest.tab;
import static com.quanorio.hero.fragment.OpenTasksTabsFragmentTest.tasks;
import static org.junit.Assert.assertEquals;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.quanorio.hero.fragment.OpenTasksListFragment;
import com.quanorio.hero.model.Trip;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ViewPendingJobActivityTest {

    private static String text(ViewPendingJobActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void trackingNumberOpensTheDetailsWhereAnAddressCopiesAndAcceptTakesTheTrip() throws Exception {
        MainActivity main = signIn(ONLINE);
        groupView(tasks(tab(main, 0, OpenTasksListFragment.class)), "MY2400502").findViewById(R.id.tracking).performClick();
        Intent intent = started(main, ViewPendingJobActivity.class);
        assertEquals("T502", intent.getStringExtra("ID"));

        ViewPendingJobActivity details = Robolectric.buildActivity(ViewPendingJobActivity.class, intent).setup().get();
        Robo.await(() -> "MY2400502".equals(text(details, R.id.currentlist_textview_2)));
        assertEquals("Accept", text(details, R.id.details_action_button));
        assertEquals(Trip.getCodeText(100), text(details, R.id.status));
        assertEquals("Ling Siew Ping", text(details, R.id.senName));
        String pickup = "22, Jalan Song Tabuan Jaya  Kuching 93350 Sarawak";
        assertEquals(pickup, text(details, R.id.pickup));

        details.findViewById(R.id.pickup).performClick();
        ClipboardManager clipboard = (ClipboardManager) details.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(pickup, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied " + pickup + " to clipboard.", ShadowToast.getTextOfLatestToast());

        details.findViewById(R.id.details_action_button).performClick();
        dialog("Are you sure you want to accept this job?").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        dialog("Trip MY2400502 accepted").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        started(details, MainActivity.class);
        JSONObject trip = get("/api/dispatchers/:id/trips/T502").getJSONObject("data");
        assertEquals("200", trip.getString("tripsStatus"));
        assertEquals("D501", trip.getJSONArray("tDespID").getJSONObject(0).getString("_id"));
    }
}
