package com.quanorio.hero.fragment;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.widget.ExpandableListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.quanorio.hero.MainActivity;
import com.quanorio.hero.R;
import com.quanorio.hero.Robo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CompletedTasksListFragmentTest {

    @Test
    public void listsTheDriversFinishedTripsAndSearches() throws Exception {
        MainActivity activity = MyTasksListFragmentTest.openMyTasks("0124000601", "faizal1234");
        ((ViewPager) activity.findViewById(R.id.fragment_tab_my_tasks_pager)).setCurrentItem(2);
        CompletedTasksListFragment completed = MyTasksListFragmentTest.page(activity, CompletedTasksListFragment.class);
        assertEquals("Finish Delivered Item", ((TextView) MyTasksListFragmentTest.group(completed, "MY2400605", "700")
                .findViewById(R.id.tripStatus)).getText().toString());
        MyTasksListFragmentTest.group(completed, "MY2400606", "650");

        ((SearchView) completed.getView().findViewById(R.id.searchView)).setQuery("LAST WEEK", true);
        ExpandableListView list = (ExpandableListView) completed.getView().findViewById(R.id.fragment_expandable_list_view);
        Robo.await(() -> MyTasksListFragmentTest.position(list, "MY2400605", null) < 0
                && MyTasksListFragmentTest.position(list, "MY2400606", "650") >= 0);
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
    }
}
