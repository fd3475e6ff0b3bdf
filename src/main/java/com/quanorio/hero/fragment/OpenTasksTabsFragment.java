/*
 * Hosts a four-page swipeable tab screen. onCreateView wires a ViewPager to an inner
 * FragmentPagerAdapter built on the child fragment manager, then binds a PagerSlidingTabStrip to
 * that pager so the tab titles come from the adapter's page titles. The adapter keeps a fixed list
 * of tab names: its size sets the page count, and each index picks a fragment class in getItem. On
 * every resume onResume calls notifyDataSetChanged, and because getItemPosition answers
 * POSITION_NONE, the pager rebuilds its pages.
 */
package com.quanorio.hero.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quanorio.hero.R;
import com.astuetz.PagerSlidingTabStrip;

import java.util.ArrayList;

public class OpenTasksTabsFragment extends Fragment {

    public static final String PREFS_DETAILS = "MatDespatch.Hero.Details";
    public static int CONNECTION_TIMEOUT = 60;
    public static int DATARETRIEVAL_TIMEOUT = 30;
    private PagerSlidingTabStrip tabs;
    private ViewPager pager;
    private OpenTasksTabsPagerAdapter adapter;

    public static OpenTasksTabsFragment newInstance() {
        OpenTasksTabsFragment f = new OpenTasksTabsFragment();
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_open_tasks, container, false);
        tabs = (PagerSlidingTabStrip) view.findViewById(R.id.fragment_tab_open_tasks_tabs);
        pager = (ViewPager) view.findViewById(R.id.fragment_tab_open_tasks_pager);

        // The child fragment manager ties the page fragments to this fragment's lifecycle rather
        // than the activity's, as fragments nested in a pager require.
        adapter = new OpenTasksTabsPagerAdapter(getChildFragmentManager());

        pager.setAdapter(adapter);
        // Must come after setAdapter, because the strip reads the pager's adapter for its tab
        // count and titles.
        tabs.setViewPager(pager);

        // Converts 4 dp to pixels for the current screen, e.g. 4 × density 2.0 gives 8 px; the
        // cast drops any fraction, so density 1.33 gives 5.32 and then 5.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        pager.setPageMargin(pageMargin);

        tabs.setOnTabReselectedListener(new PagerSlidingTabStrip.OnTabReselectedListener() {
            @Override
            public void onTabReselected(int position) {
                // Tapping the tab that is already selected smoothly scrolls to that same page.
                pager.setCurrentItem(position, true);
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Because getItemPosition answers POSITION_NONE, this makes the pager drop and
        // re-instantiate its current pages on every resume; adapter and pager are set in
        // onCreateView, which runs before this.
        adapter.notifyDataSetChanged();
        pager.destroyDrawingCache();
        pager.refreshDrawableState();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public class OpenTasksTabsPagerAdapter extends FragmentPagerAdapter {

        /**
         * Order matters: index i is both the tab title and the position getItem maps to a
         * fragment, and the list size is the page count.
         */
        private final ArrayList<String> tabNames = new ArrayList<String>() {{
            add("Open Tasks");
            add("Open Jobs");
            add("Map");
            add("News");
        }};

        public OpenTasksTabsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabNames.get(position);
        }

        @Override
        public int getCount() {
            return tabNames.size();
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return OpenTasksListFragment.newInstance();
            } else if (position == 1) {
                return NewJobListFragment.newInstance();
            } else if (position == 2) {
                return OpenTasksMapFragment.newInstance();
            } else if (position == 3) {
                return NewsListFragment.newInstance();
            }

            // Not reached through the pager, since getCount limits positions to 0–3; any other
            // position falls back to the task list.
            return OpenTasksListFragment.newInstance();
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
