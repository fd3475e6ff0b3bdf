/*
 * Builds a three-page screen in which a sliding tab strip drives a ViewPager, and an inner adapter
 * supplies the pages. The layout is inflated in onCreateView, the pager gets an adapter bound to
 * the child fragment manager, and the strip is tied to the pager. The adapter returns
 * POSITION_NONE for every page, so the notifyDataSetChanged call on each resume makes the pager
 * drop and re-add its current pages.
 */
package com.quanorio.hero.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quanorio.hero.R;
import com.astuetz.PagerSlidingTabStrip;

import java.util.ArrayList;

public class MyTasksTabsFragment extends Fragment {

    private PagerSlidingTabStrip tabs;
    private ViewPager pager;
    private MyTasksTabsPagerAdapter adapter;
    public static final String PREFS_DETAILS  = "MatDespatch.Hero.Details";
    public static int CONNECTION_TIMEOUT = 60;
    public static int DATARETRIEVAL_TIMEOUT = 30;

    public static MyTasksTabsFragment newInstance() {
        return new MyTasksTabsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_tab_my_tasks, container, false);

        tabs = (PagerSlidingTabStrip) view.findViewById(R.id.fragment_tab_my_tasks_tabs);
        pager = (ViewPager) view.findViewById(R.id.fragment_tab_my_tasks_pager);
        // The child fragment manager makes the page fragments belong to this fragment rather than
        // to the activity.
        adapter = new MyTasksTabsPagerAdapter(getChildFragmentManager());

        pager.setAdapter(adapter);
        tabs.setViewPager(pager);

        // Turns 4 dp into pixels for the current screen density; for example, at density 2.0 the
        // gap between pages is 8 px.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        pager.setPageMargin(pageMargin);

        // Tapping the tab that is already selected scrolls smoothly to that same page again.
        tabs.setOnTabReselectedListener(new PagerSlidingTabStrip.OnTabReselectedListener() {
            @Override
            public void onTabReselected(int position) {
                pager.setCurrentItem(position, true);
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Because getItemPosition always answers POSITION_NONE, this call marks every current page
        // as stale.
        adapter.notifyDataSetChanged();

        // Force the pager to redraw its pages
        pager.destroyDrawingCache();
        pager.refreshDrawableState();


    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public class MyTasksTabsPagerAdapter extends FragmentPagerAdapter {

        /**
         * The page titles, in page order; the list size gives getCount (3), and each index must
         * match the branch for the same position in getItem.
         */
        private final ArrayList<String> tabNames = new ArrayList<String>() {{
            add("Incomplete Tasks");
            add("Map");
            add("Completed Tasks");

        }};

        public MyTasksTabsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // A position outside 0 to 2 throws IndexOutOfBoundsException from the list.
            return tabNames.get(position);
        }

        @Override
        public int getCount() {
            return tabNames.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Each call builds a new fragment; FragmentPagerAdapter calls getItem only when its
            // manager holds no fragment for that position. Any position above 2 falls back to the
            // incomplete-task list.
            if (position == 0)
                return MyTasksListFragment.newInstance();
            else if (position == 1)
                return MyTasksMapFragment.newInstance();
            else if (position == 2)
                return CompletedTasksListFragment.newInstance();
            else
                return MyTasksListFragment.newInstance();

        }

        @Override
        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_NONE;
        }

    }
}
