package com.quanorio.hero.fragment;

import android.support.v4.app.FragmentActivity;

import com.quanorio.hero.Robo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OpenTasksMapFragmentTest {

    @Test
    public void leavingTheMapWhileItsTripsLoadDoesNotCrash() throws Exception {
        Robo.signIn(OpenTasksTabsFragmentTest.ONLINE, "awang1234");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        OpenTasksMapFragment map = OpenTasksMapFragment.newInstance();
        // Shown (its map is ready and the load starts) and removed before the main looper handles the reply.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, map).commitNow();
        host.getSupportFragmentManager().beginTransaction().remove(map).commitNow();
        Robo.settle();
    }
}
