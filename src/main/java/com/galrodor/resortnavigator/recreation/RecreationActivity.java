/*
 * Shows recreation listings from the database in two swipeable tabs under a styled toolbar.
 * onCreate stores the location's database reference in a static field, and then the pager adapter
 * builds one fragment per tab. Each fragment reads that field when it creates its view, so the
 * field must be set before any fragment view exists. The first tab lists resort records in a plain
 * list. The second tab shows a grid of local categories, and its adapter is also given the list
 * view. On a back press the activity asks the visible tab's fragment whether it is at its top
 * level; if it is not, that fragment switches from its list back to the grid instead of the screen
 * closing.
 */
package com.galrodor.resortnavigator.recreation;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galrodor.resortnavigator.R;
import com.galrodor.resortnavigator.model.Category;
import com.galrodor.resortnavigator.model.Simple;
import com.galrodor.resortnavigator.services.CategoryAdapter;
import com.galrodor.resortnavigator.simple.SimpleAdapter;
import com.galrodor.resortnavigator.utils.FirebaseUtils;
import com.galrodor.resortnavigator.utils.ResortNavigatorUtils;
import com.galrodor.resortnavigator.utils.StyleUtils;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.database.DatabaseReference;

public class RecreationActivity extends AppCompatActivity {

    private ViewPager mViewPager;
    /**
     * Static so that the static PlaceholderFragment can reach it without holding the activity;
     * onCreate assigns it before the pager creates any fragment.
     */
    private static DatabaseReference mLocationDatabase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recreation);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The title comes from the caller's "menuName" extra; without that extra the toolbar keeps
        // its default title.
        if (getIntent().getExtras() != null && getIntent().hasExtra("menuName")) {
            getSupportActionBar().setTitle(getIntent().getExtras().getString("menuName"));
        }
        // The toolbar's up arrow goes through onBackPressed, so it also returns from a category's
        // list to the grid before leaving.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        StyleUtils su = new StyleUtils(this);
        su.setToolbarAndBackground(toolbar);

        // Must run before the pager adapter is set, because each fragment's onCreateView builds
        // its query from this static reference.
        mLocationDatabase = FirebaseUtils.getDatabaseLocationRef(this);
        SectionsPagerAdapter mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mViewPager = (ViewPager) findViewById(R.id.container);

        mViewPager.setAdapter(mSectionsPagerAdapter);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        su.setTabLayout(tabLayout);
        // setupWithViewPager takes the tab labels from the adapter's getPageTitle, so the two tabs
        // read resort and local.
        tabLayout.setupWithViewPager(mViewPager);

        ResortNavigatorUtils.displayAd(mViewPager, "recreation", mLocationDatabase, this);
    }

    @Override
    public void onBackPressed() {
        // FragmentPagerAdapter tags each fragment it adds as "android:switcher:" plus the
        // container ID and the item position, so this tag finds the fragment of the visible tab.
        PlaceholderFragment pf = (PlaceholderFragment) getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.container + ":" + mViewPager.getCurrentItem());
        // The activity closes only when the tab is at its top level. The resort tab always is; the
        // local tab is at its top level only while its category grid shows, and otherwise the grid
        // is restored.
        if (pf.isCategoryView()) {
            super.onBackPressed();
        } else {
            pf.updateAdapter();
        }
    }

    /**
     * One tab's content. Its section number decides which database node it reads and whether the
     * category grid is used.
     */
    public static class PlaceholderFragment extends Fragment {

        private static final String ARG_SECTION_NUMBER = "section_number";
        private RecyclerView mRecyclerView;
        private RecyclerView categoryRecyclerView;
        private CategoryAdapter cAdapter;

        /**
         * The section number goes into the arguments bundle, which the framework keeps when it
         * recreates the fragment, unlike a constructor argument.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_recreation, container, false);

            mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(rootView.getContext()));

            // Section 2, from the second tab, reads category records into a three-column grid.
            // Section 1, from the first tab, lists resort records directly.
            if (getArguments().getInt(ARG_SECTION_NUMBER) == 2) {

                DatabaseReference locationRef = mLocationDatabase.child("recreation-local-categories/recreation-categories");

                categoryRecyclerView = (RecyclerView) rootView.findViewById(R.id.category_grid_view);
                categoryRecyclerView.setLayoutManager(new GridLayoutManager(categoryRecyclerView.getContext(), 3));

                FirebaseRecyclerOptions<Category> options =
                        new FirebaseRecyclerOptions.Builder<Category>()
                        .setQuery(locationRef, Category.class)
                        .build();

                // The adapter receives the list, the grid and the "recreation-local" key.
                // startListening begins the database subscription before the adapter is attached.
                cAdapter = new CategoryAdapter(options, mRecyclerView, categoryRecyclerView, "recreation-local");
                cAdapter.startListening();
                categoryRecyclerView.setAdapter(cAdapter);
                categoryRecyclerView.setVisibility(View.VISIBLE);
            } else {
                DatabaseReference locationRef = mLocationDatabase.child("recreation-resort");

                FirebaseRecyclerOptions<Simple> options =
                        new FirebaseRecyclerOptions.Builder<Simple>()
                                .setQuery(locationRef, Simple.class)
                                .build();

                // Held only as the list's adapter; onDestroyView gets it back through
                // mRecyclerView.getAdapter().
                SimpleAdapter sAdapter = new SimpleAdapter(options);
                sAdapter.startListening();
                mRecyclerView.setAdapter(sAdapter);
            }

            return rootView;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // Once the views are gone, the category grid and the list (resort items or a
            // category's businesses) stop listening to the database.
            if (cAdapter != null) {
                cAdapter.stopListening();
            }
            if (mRecyclerView.getAdapter() != null) {
                ((FirebaseRecyclerAdapter<?, ?>) mRecyclerView.getAdapter()).stopListening();
            }
        }

        /**
         * Returns from a category's list to the grid: it re-attaches the category adapter, shows
         * the grid, hides the list and marks the adapter as in category view. It does nothing on
         * the resort tab, which has no category adapter, or when the grid already shows.
         */
        public void updateAdapter(){
            if(cAdapter != null && !cAdapter.getCategoryView()) {
                categoryRecyclerView.setAdapter(cAdapter);
                categoryRecyclerView.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.GONE);
                cAdapter.setCategoryView(true);
            }
        }

        /**
         * True for the resort tab, which has no category adapter, so back always leaves from
         * there.
         */
        public Boolean isCategoryView(){
            return ((cAdapter == null) || (cAdapter.getCategoryView()) );
        }

    }

    /**
     * FragmentPagerAdapter calls getItem only when no fragment with that position's tag exists
     * yet, so each call creates a new fragment.
     */
    private class SectionsPagerAdapter extends FragmentPagerAdapter {

        SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 becomes section 1 and position 1 becomes section 2, matching the check in
            // onCreateView.
            return PlaceholderFragment.newInstance(position + 1);
        }

        @Override
        public int getCount() {
            // Matches the two cases in getPageTitle; any other position would get a null title.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.title_section_events_resort);
                case 1:
                    return getString(R.string.title_section_events_local);
            }
            return null;
        }
    }
}
