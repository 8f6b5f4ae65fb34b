/*
 * Hosts a two-tab services screen: a ViewPager fed by a FragmentPagerAdapter that creates a
 * PlaceholderFragment per tab. The first tab lists resort services from "services-resort" through
 * SimpleAdapter. The second shows the local category grid through CategoryAdapter, which can swap
 * itself for a business list. Selecting the second tab, pressing back or tapping the toolbar arrow
 * calls updateAdapter on the current fragment to return it to its grid. Back leaves the activity
 * only when that fragment reports its grid is showing, which the resort tab always does. The
 * fragments read a static database reference that onCreate must set before the pager creates them.
 */
package com.galrodor.resortnavigator.services;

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
import com.galrodor.resortnavigator.simple.SimpleAdapter;
import com.galrodor.resortnavigator.utils.FirebaseUtils;
import com.galrodor.resortnavigator.utils.ResortNavigatorUtils;
import com.galrodor.resortnavigator.utils.StyleUtils;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.database.DatabaseReference;

public class ServicesActivity extends AppCompatActivity {

    /**
     * Static so the static nested fragment can read it. It is assigned in onCreate before the
     * pager adapter is attached, since onCreateView dereferences it.
     */
    private static DatabaseReference mLocationDatabase;
    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_services);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        if (getIntent().getExtras() != null) {
            if (getIntent().hasExtra("menuName")) {
                getSupportActionBar().setTitle(getIntent().getExtras().getString("menuName"));
            }
        }

        // Routing the toolbar arrow through onBackPressed makes it follow the same grid-first rule
        // as the back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        StyleUtils styleUtils = new StyleUtils(this);
        styleUtils.setToolbarAndBackground(toolbar);

        mLocationDatabase = FirebaseUtils.getDatabaseLocationRef(this);

        SectionsPagerAdapter mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        mViewPager = findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // return the local services tab to its category grid
                if (position == 1) {
                    // "android:switcher:<container id>:<position>" is the tag FragmentPagerAdapter
                    // gives its fragments, so this finds the local-services fragment, which is at
                    // position 1.
                    PlaceholderFragment f = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":" + mViewPager.getCurrentItem());
                    f.updateAdapter();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        TabLayout tabLayout = findViewById(R.id.tabs);
        styleUtils.setTabLayout(tabLayout);

        tabLayout.setupWithViewPager(mViewPager);

        // The pager, the "services" key, the location reference and this activity are passed to
        // the shared ad helper.
        ResortNavigatorUtils.displayAd(mViewPager, "services", mLocationDatabase, this);

    }

    @Override
    public void onBackPressed() {
        // The same tag lookup finds the fragment on the current page. On the resort tab, cAdapter
        // is null, so isCategoryView is true and back leaves normally.
        PlaceholderFragment f = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":" + mViewPager.getCurrentItem());

        if (f.isCategoryView()) {
            super.onBackPressed();
        } else {
            // While a category's businesses are showing, back returns to the grid instead of
            // closing the activity.
            f.updateAdapter();
        }
    }

    public static class PlaceholderFragment extends Fragment {
        private static final String ARG_SECTION_NUMBER = "section_number";
        private RecyclerView categoryRecyclerView;
        private RecyclerView servicesRecyclerView;
        private CategoryAdapter cAdapter;

        public PlaceholderFragment() {
        }

        /**
         * Sections are numbered from 1: the pager passes position + 1, so 1 is resort and 2 is
         * local.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_services, container, false);

            // Resort Services
            if (getArguments().getInt(ARG_SECTION_NUMBER) != 2) {
                // Any section number other than 2 gets the resort list; only section 1 occurs
                // here.
                DatabaseReference mDatabase = mLocationDatabase.child("services-resort");

                servicesRecyclerView = rootView.findViewById(R.id.services_recycler_view);
                servicesRecyclerView.setLayoutManager(new LinearLayoutManager(servicesRecyclerView.getContext()));

                FirebaseRecyclerOptions<Simple> options =
                        new FirebaseRecyclerOptions.Builder<Simple>()
                                .setQuery(mDatabase, Simple.class)
                                .build();

                SimpleAdapter mAdapter = new SimpleAdapter(options);
                // The adapter starts listening here and is stopped in onDestroyView through
                // servicesRecyclerView's adapter.
                mAdapter.startListening();
                servicesRecyclerView.setVisibility(View.VISIBLE);
                servicesRecyclerView.setAdapter(mAdapter);

            }
            // Local Services
            else {
                // The slash in the child path reaches the nested services-categories node in one
                // call.
                DatabaseReference mDatabase = mLocationDatabase.child("services-local-categories/services-categories");

                categoryRecyclerView = rootView.findViewById(R.id.category_grid_view);
                servicesRecyclerView = rootView.findViewById(R.id.services_recycler_view);

                // The category grid has three columns.
                GridLayoutManager gl = new GridLayoutManager(categoryRecyclerView.getContext(), 3);
                categoryRecyclerView.setLayoutManager(gl);

                FirebaseRecyclerOptions<Category> options =
                        new FirebaseRecyclerOptions.Builder<Category>()
                                .setQuery(mDatabase, Category.class)
                                .build();

                // "services-local" becomes the adapter's dbContext, so a tapped category's
                // businesses are read from services-local/<categoryId>.
                cAdapter = new CategoryAdapter(options, servicesRecyclerView, categoryRecyclerView, "services-local");
                cAdapter.startListening();
                categoryRecyclerView.setAdapter(cAdapter);
                categoryRecyclerView.setVisibility(View.VISIBLE);
            }

            return rootView;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // Once the views are gone, the category grid and the list (resort services or a
            // category's businesses) stop listening to the database.
            if (cAdapter != null) {
                cAdapter.stopListening();
            }
            // servicesRecyclerView is assigned in both branches of onCreateView, so it is set
            // whenever a view was created.
            if (servicesRecyclerView.getAdapter() != null) {
                ((FirebaseRecyclerAdapter<?, ?>) servicesRecyclerView.getAdapter()).stopListening();
            }
        }

        /**
         * Acts only on the local tab and only after a tap has switched it to businesses. It puts
         * the category adapter back on the grid, shows the grid, hides the business list and
         * resets the flag. The business adapter stays on the hidden list until the next tap or
         * onDestroyView.
         */
        public void updateAdapter() {
            if (cAdapter != null && !cAdapter.getCategoryView()) {
                categoryRecyclerView.setAdapter(cAdapter);
                categoryRecyclerView.setVisibility(View.VISIBLE);
                servicesRecyclerView.setVisibility(View.GONE);
                cAdapter.setCategoryView(true);
            }
        }

        /**
         * True for the resort tab, which has no category adapter, and for the local tab while its
         * grid is showing.
         */
        public Boolean isCategoryView() {
            return (cAdapter == null || cAdapter.getCategoryView());
        }
    }

    /**
     * Not static, because getPageTitle uses the activity's getString.
     */
    private class SectionsPagerAdapter extends FragmentPagerAdapter {

        SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 creates section 1 (resort) and position 1 creates section 2 (local).
            return PlaceholderFragment.newInstance(position + 1);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.title_section_services_resort);
                case 1:
                    return getString(R.string.title_section_services_local);
            }
            // Positions other than 0 and 1 get no title; getCount limits the pager to those two.
            return null;
        }
    }
}
