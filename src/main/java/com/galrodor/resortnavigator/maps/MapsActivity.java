/*
 * Shows two map tabs, resort and local, each filled from a database node read once. onCreate
 * styles the toolbar, takes its title from the "menuName" extra, stores the location's database
 * reference in a static field and attaches a two-page adapter to a swipe-locked pager whose tabs
 * take their titles from that adapter. Each page fragment reads that static reference when its
 * view is built, so onCreate must assign it before the pager creates pages. A page shows the last
 * usable entry of its node in a zoomable drawee view, loaded from a URL or from a bundled
 * drawable.
 */
package com.galrodor.resortnavigator.maps;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galrodor.resortnavigator.R;
import com.galrodor.resortnavigator.helpers.LockableViewPager;
import com.galrodor.resortnavigator.utils.FirebaseUtils;
import com.galrodor.resortnavigator.utils.ResortNavigatorUtils;
import com.galrodor.resortnavigator.utils.StyleUtils;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.net.MalformedURLException;
import java.net.URL;

import me.relex.photodraweeview.PhotoDraweeView;

public class MapsActivity extends AppCompatActivity {

    /**
     * Static so the nested static fragment can reach it; assigned in onCreate and read by each
     * page's onCreateView.
     */
    private static DatabaseReference mLocationDatabase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The title is the tapped grid item's name, which GridMenuAdapter puts in "menuName".
        if (getIntent().getExtras() != null
                && getIntent().hasExtra("menuName")) {
            getSupportActionBar().setTitle(getIntent().getExtras().getString("menuName"));
        }

        StyleUtils su = new StyleUtils(this);
        su.setToolbarAndBackground(toolbar);

        mLocationDatabase = FirebaseUtils.getDatabaseLocationRef(this);

        // Create the adapter that will return a fragment for each of the two
        // primary sections of the activity.
        SectionsPagerAdapter mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        LockableViewPager mViewPager = (LockableViewPager) findViewById(R.id.container);
        // Swiping is off, so pages change only by tapping a tab.
        mViewPager.setSwipeable(false);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        su.setTabLayout(tabLayout);

        // Called after setAdapter so the tabs are built from the adapter's two page titles.
        tabLayout.setupWithViewPager(mViewPager);

        ResortNavigatorUtils.displayAd(mViewPager, "maps", FirebaseUtils.getDatabaseLocationRef(this), this);
    }

    /**
     * A fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {

        /**
         * The fragment argument representing the section number for a fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";

        /**
         * Returns a new instance of this fragment for the given section number.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            // Passing the section through arguments rather than a field keeps it when the system
            // recreates the fragment with its saved arguments.
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);

            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
            final View rootView = inflater.inflate(R.layout.fragment_maps, container, false);

            int sectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);

            final ImageViewTouch imageView = (ImageViewTouch) rootView.findViewById(R.id.imageView);

            String queryChild;
            // Section 2 (the second tab, position 1) reads "maps-local"; section 1 and any other
            // number read "maps-resort".
            if (sectionNumber == 2) {
                queryChild = "maps-local";
            } else {
                queryChild = "maps-resort";
            }

            ValueEventListener valueEventListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    String drawableId;
                    Uri fileUri = null;
                    Context context = rootView.getContext();
                    // Each child with a non-null "drawable" value overwrites fileUri and the
                    // drawee's image, so with several such children the last one is shown;
                    // children without that value are skipped.
                    for (DataSnapshot item : dataSnapshot.getChildren()) {
                        if (item.child("drawable").exists() &&
                                item.child("drawable").getValue() != null) {
                            drawableId = item.child("drawable").getValue().toString();

                            // First we try to load from local drawable
                            if (item.child("localDrawable").exists() &&
                                    item.child("localDrawable").getValue() != null) {
                                drawableId = item.child("localDrawable").getValue().toString();
                                // getIdentifier returns 0 when no drawable has that name, so the
                                // "drawable" value is used instead; e.g. a localDrawable of
                                // "trail_map" that the app does not contain falls back to
                                // drawable.
                                int resId = context.getResources().getIdentifier(drawableId, "drawable", context.getPackageName());
                                if (resId == 0) {
                                    drawableId = item.child("drawable").getValue().toString();
                                }
                            }

                            try {
                                // The URL constructor is used only as a test: it throws for a
                                // string with no known protocol, such as a bare resource name,
                                // sending it to the catch branch, while an http or https string
                                // parses and is passed straight to the view.
                                new URL(drawableId);
                                fileUri = Uri.parse(drawableId);
                            } catch (MalformedURLException e) {
                                // Not a URL, so treat it as the name of a bundled drawable resource
                                int resId = context.getResources().getIdentifier(drawableId, "drawable", context.getPackageName());
                                // The numeric resource id becomes an android.resource URI under
                                // this package, which the drawee loads from the app's own
                                // resources.
                                fileUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + resId);
                            }
                            PhotoDraweeView mPhotoDraweeView = (PhotoDraweeView) rootView.findViewById(R.id.photoDraweeView);
                            mPhotoDraweeView.setPhotoUri(fileUri);
                        }
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            };

            // A single-value read: the page is filled once when the view is created and does not
            // follow later database changes.
            mLocationDatabase.child(queryChild).addListenerForSingleValueEvent(valueEventListener);

            return rootView;
        }
    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Positions are zero-based and sections one-based, so position 0 gives section 1 (resort)
         * and position 1 gives section 2 (local), matching the titles below.
         */
        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            return PlaceholderFragment.newInstance(position + 1);
        }

        @Override
        public int getCount() {
            // Show 2 total pages.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles follow the same order as getItem; a position other than 0 or 1 returns null.
            switch (position) {
                case 0:
                    return getString(R.string.title_section_maps_resort);
                case 1:
                    return getString(R.string.title_section_maps_local);
            }
            return null;
        }
    }

    public class urlToBitmap extends AsyncTask<String, Void, String> {

        private String url;
        private ImageViewTouch imageView;

        public urlToBitmap(ImageViewTouch imageView, String url) {
            this.imageView = imageView;
            this.url = url;
        }

        @Override
        protected String doInBackground(String... params) {
            return null;
        }
    }
}
