/*
 * Shows reservations in two tabs, lodging and misc. Each tab is a fragment whose list is fed live
 * through ReservationsAdapter from the location's "reservations-lodging" or "reservations-misc"
 * database child. onCreate sets the toolbar and styling, stores the location database reference in
 * a static field, connects the pager to the tab layout and asks ResortNavigatorUtils to show an ad
 * for "reservations". The fragments read that static reference when they build their views, so
 * this activity's onCreate must run before any page is created.
 */
package com.galrodor.resortnavigator.reservations;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrodor.resortnavigator.R;
import com.galrodor.resortnavigator.model.Reservation;
import com.galrodor.resortnavigator.utils.FirebaseUtils;
import com.galrodor.resortnavigator.utils.ResortNavigatorUtils;
import com.galrodor.resortnavigator.utils.StyleUtils;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.database.DatabaseReference;

public class ReservationsActivity extends AppCompatActivity {

    /**
     * Static so that the static nested fragment can reach it. It is assigned in onCreate before
     * the pager adapter is attached.
     */
    private static DatabaseReference mLocationDatabase;

    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reservations);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // An optional "menuName" extra replaces the toolbar title.
        if (getIntent().getExtras() != null && getIntent().hasExtra("menuName")) {
            getSupportActionBar().setTitle(getIntent().getExtras().getString("menuName"));
        }

        StyleUtils styleUtils = new StyleUtils(this);
        styleUtils.setToolbarAndBackground(toolbar);

        mLocationDatabase =  FirebaseUtils.getDatabaseLocationRef(this);

        // Create the adapter that will return a fragment for each of the two
        // primary sections of the activity.
        SectionsPagerAdapter sectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.container);
        mViewPager.setAdapter(sectionsPagerAdapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        styleUtils.setTabLayout(tabLayout);
        // The tabs take their labels from SectionsPagerAdapter.getPageTitle.
        tabLayout.setupWithViewPager(mViewPager);

        ResortNavigatorUtils.displayAd(mViewPager, "reservations", mLocationDatabase, this);
    }

    /**
     * A fragment listing the reservations of one section.
     */
    public static class PlaceholderFragment extends Fragment {

        private static final String ARG_SECTION_NUMBER = "section_number";

        private ReservationsAdapter adapter;

        public PlaceholderFragment() {
        }

        /**
         * Section numbers start at 1: pager position 0 becomes section 1 and position 1 becomes
         * section 2.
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

            View rootView = inflater.inflate(R.layout.fragment_reservations, container, false);

            //Rate disclaimer text
            String rateText = getString(R.string.rates_vary);
            TextView rateTextView = (TextView) rootView.findViewById(R.id.rate_disclaimer);
            rateTextView.setText(rateText);

            // Section 2 selects "misc" and any other section number selects "lodging". Section 1
            // therefore reads "reservations-lodging".
            String tab = "lodging";
            int position = getArguments().getInt(ARG_SECTION_NUMBER);
            if (position == 2)
                tab = "misc";

            DatabaseReference databaseReference = mLocationDatabase.child("reservations-" + tab);

            RecyclerView recycleView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
            recycleView.setLayoutManager(new LinearLayoutManager(rootView.getContext()));

            // The options bind the query on that database child to the Reservation class, so each
            // child node becomes one list item.
            FirebaseRecyclerOptions<Reservation> options =
                    new FirebaseRecyclerOptions.Builder<Reservation>()
                            .setQuery(databaseReference, Reservation.class)
                            .build();

            adapter = new ReservationsAdapter(options, tab);

            // Listening starts when the view is built, not in onStart, and is paired with the stop
            // in onDestroyView.
            adapter.startListening();
            recycleView.setAdapter(adapter);

            return rootView;
        }

        @Override
        public void onDestroyView() {
            // Each new view starts its own adapter, so this one stops with its view.
            adapter.stopListening();
            super.onDestroyView();
        }
    }

    /**
     * A [FragmentPagerAdapter] that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    private class SectionsPagerAdapter extends FragmentPagerAdapter {

        SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Adds one so that the fragment gets the 1-based section number it expects.
            return PlaceholderFragment.newInstance(position + 1);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Only positions 0 and 1 have titles. Any other position returns null, which getCount
            // keeps out of range.
            switch (position) {
                case 0:
                    return ReservationsActivity.this.getString(R.string.title_section_reservations_lodging);
                case 1:
                    return ReservationsActivity.this.getString(R.string.title_section_reservations_misc);
            }
            return null;
        }

        @Override
        public int getCount() {
            // Show 2 total pages.
            return 2;
        }

    }
}
