/*
 * Shows two tabs of event lists, resort and local, each fed by a Firebase query through an
 * EventAdapter, plus a filter dialog that narrows the visible list by audience or host type.
 * onCreate sets shared static state (database reference, user id, current tab, filter,
 * member-hosted flag) before it attaches the pager adapter, and each tab's PlaceholderFragment
 * reads that state. A fragment waits for three reads, the campground's locations and the user's
 * favorites and RSVPs, counting them down before it builds its first adapter. A page change resets
 * the filter and rebuilds the visible list; FilterDialog returns a new filter through onComplete,
 * which rebuilds the visible list with a filtered query.
 */
package com.galrodor.resortnavigator.events;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrodor.resortnavigator.R;
import com.galrodor.resortnavigator.model.CampgroundLocation;
import com.galrodor.resortnavigator.model.Event;
import com.galrodor.resortnavigator.model.Location;
import com.galrodor.resortnavigator.utils.FirebaseUtils;
import com.galrodor.resortnavigator.utils.ResortNavigatorUtils;
import com.galrodor.resortnavigator.utils.StyleUtils;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;

import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class EventsActivity extends AppCompatActivity implements FilterDialog.OnCompleteListener {
    private static final String TAG = "EventsActivity";
    /**
     * Static so the fragments' asyncsCompleted and updateAdapter can query it; it is assigned in
     * onCreate before the pager adapter is attached, so the fragments find it set.
     */
    private static DatabaseReference mLocationDatabase;
    private ViewPager mViewPager;
    /**
     * Firebase uid of the signed-in user, or an empty string when nobody is signed in.
     */
    private static String mUserId;
    /**
     * Either "resort" or "local"; the fragments append it to "events-" to pick the database child,
     * and use it to choose which recycler view to update.
     */
    private static String tab = "resort";
    /**
     * The current filter, replaced with a fresh instance in onCreate and on every page change.
     */
    private static FilterItems fi = new FilterItems();
    /**
     * True only when the stored campground allows member-hosted events; it decides whether the FAB
     * shows and is passed to every EventAdapter.
     */
    private static Boolean allowMemberEvents = false;
    /**
     * Keyed by the database key under "locations/", holding only entries with a non-empty title;
     * every fragment's read adds to it and both tabs share it.
     */
    private static Map<String, Location> inCampgroundLocations = new HashMap<>();
    /**
     * Keyed by "events-resort" or "events-local", so the two tabs' sets sit side by side; each set
     * holds the keys of favorites marked true whose start date was at or after the time of the
     * read.
     */
    private static Map<String, Set<String>> userFavorites = new HashMap<>();
    /**
     * Keyed the same way as userFavorites; each inner map goes from an RSVP key to its "attending"
     * value.
     */
    private static Map<String, Map<String, Boolean>> userRSVPs = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_events);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //noinspection ConstantConditions
        if (getSupportActionBar()!= null) {
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        //set page title if it exists
        if (getIntent().getExtras()!=null) {
            if (getIntent().hasExtra("menuName")) {
                //noinspection ConstantConditions
                getSupportActionBar().setTitle(getIntent().getExtras().getString("menuName"));
            }
        }

        StyleUtils su = new StyleUtils(this);
        su.setToolbarAndBackground(toolbar);

        mLocationDatabase = FirebaseUtils.getDatabaseLocationRef(this);
        // The pager opens on the resort tab with no filter, whatever an earlier screen left here.
        tab = "resort";
        fi = new FilterItems();
        if (FirebaseAuth.getInstance().getCurrentUser()!= null) {
            //there is a user logged in
            mUserId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        } else {
            // The empty id marks the signed-out case.
            mUserId = "";
        }

        final FloatingActionButton fab = findViewById(R.id.fab);
        fab.setBackgroundTintList(ColorStateList.valueOf(su.getColorPrimary()));
        Drawable d = fab.getDrawable();
        // mutate gives this drawable its own state, so the color filter does not spread to other
        // drawables loaded from the same resource.
        d.mutate().setColorFilter(su.getColorAccent(), PorterDuff.Mode.SRC_ATOP);
        fab.setImageDrawable(d);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getBaseContext(),AddEventActivity.class);
                startActivity(intent);
            }
        });

        //this sets up the ViewPager with tabs
        SectionsPagerAdapter mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = findViewById(R.id.container);
        // The adapter is attached only after mLocationDatabase, tab and fi are set, so the
        // fragments it creates see those values.
        mViewPager.setAdapter(mSectionsPagerAdapter);

        //Draw the FAB only on the Resort tab and only if the campground Allows Member Hosted Events
        SharedPreferences sp = getSharedPreferences("resort_navigator",MODE_PRIVATE);
        // The current campground is stored as Gson JSON under "currentLocationJson"; with no
        // entry, cLocation stays null and the FAB is hidden.
        String locationJson = sp.getString("currentLocationJson",null);
        CampgroundLocation cLocation = null;
        if (locationJson!=null) {
            Gson gson = new Gson();
            cLocation = gson.fromJson(locationJson,CampgroundLocation.class);
        }
        if (cLocation!= null && cLocation.getAllowMemberHosted()) {
            fab.show();
            allowMemberEvents = true;
        } else {
            fab.hide();
            allowMemberEvents = false;
        }

        //track tab selected and hide the FAB on the Local tab
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                //blow out filter settings with each page change
                fi = new FilterItems();
                // Position 0 is the resort tab and any other position is local; tab must change
                // before updateAdapter runs below, because updateAdapter reads it to pick the
                // database child and the recycler view.
                switch (position) {
                    case 0:
                        tab = "resort";
                        // Leaving the local tab brings the FAB back only when member-hosted events
                        // are allowed.
                        if (allowMemberEvents) {
                            fab.show();
                        }
                        break;
                    default:
                        tab = "local";
                        fab.hide();
                }
                // FragmentPagerAdapter tags its fragments "android:switcher:<container
                // id>:<position>", so this finds the fragment of the page now shown.
                PlaceholderFragment fragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":" + mViewPager.getCurrentItem());
                //if the fragment has ben created add in the adapter, if not it will be added to the adapter when the fragment is created
                if (fragment.isRecyclerCreated()) {
                    fragment.updateAdapter();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        //configure tabs to match active style when the tab is selected
        TabLayout tabLayout = findViewById(R.id.tabs);
        su.setTabLayout(tabLayout);
        tabLayout.setupWithViewPager(mViewPager);

        ResortNavigatorUtils.displayAd(mViewPager,"events",mLocationDatabase,this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_events, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch(id) {
            case R.id.action_filter:
                FragmentManager fm = getSupportFragmentManager();
                Bundle args = new Bundle();
                // The dialog reads the filter back from its arguments under "fi" to preselect its
                // spinners.
                args.putParcelable("fi",fi);
                FilterDialog filterDialog = new FilterDialog();
                filterDialog.setArguments(args);
                filterDialog.show(fm,"Filter Dialog");
                return true;

        }

        return super.onOptionsItemSelected(item);
    }

    //Track filter settings from the filter dialogue and refresh the page adapter
    @Override
    public void onComplete(FilterItems updatedFilterItems) {
        // fi is replaced before updateAdapter runs so the rebuilt query uses the new settings;
        // only the visible page is rebuilt, and its fragment is found by the pager tag, as in
        // onPageSelected.
        fi = updatedFilterItems;
        PlaceholderFragment fragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" +R.id.container + ":" + mViewPager.getCurrentItem());
        fragment.updateAdapter();
    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    private class SectionsPagerAdapter extends FragmentPagerAdapter {

        SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Section numbers are 1 and 2; onCreateView treats 2 as the local tab and any other
            // number as resort.
            return PlaceholderFragment.newInstance(position + 1);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.title_section_events_tab1);
                case 1:
                    return getString(R.string.title_section_events_tab2);
            }
            // Reached only for a position past the two pages that getCount reports.
            return null;
        }

        @Override
        public int getCount() {
            // Show 2 total pages.
            return 2;
        }
    }

    /**
     * A fragment showing the event list of one tab.
     */
    public static class PlaceholderFragment extends Fragment {
        /**
         * The fragment argument representing the section number for a fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";
        /**
         * Set in onAttach and passed to every EventAdapter this fragment builds.
         */
        private Activity mActivity;

        //delay the creation and insertion of the recycler adapter until all three database calls have returned
        private int totalAsyncs = 3;
        /**
         * Parsed from the stored JSON in onCreateView and passed to each EventAdapter; it stays
         * null when no location is stored.
         */
        private CampgroundLocation cLocation;
        /**
         * Each fragment fills only one of these two fields, chosen by its section number, and the
         * other stays null.
         */
        private RecyclerView mResortRecyclerView;
        private RecyclerView mLocalRecyclerView;
        // the list's current adapter and the two live reads, released in onDestroyView
        private EventAdapter mAdapter;
        /**
         * The favorites and RSVP queries keep their listeners attached until onDestroyView removes
         * them.
         */
        private Query mFavoritesQuery;
        private ValueEventListener mFavoritesListener;
        private Query mRSVPsQuery;
        private ValueEventListener mRSVPsListener;


        public PlaceholderFragment() {
        }

        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            mActivity = getActivity();
        }

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            final View rootView = inflater.inflate(R.layout.fragment_events, container, false);

            String locationId = "";
            SharedPreferences sp = rootView.getContext().getSharedPreferences("resort_navigator", MODE_PRIVATE);
            String locationJson = sp.getString("currentLocationJson",null);
            if (locationJson!=null) {
                Gson gson = new Gson();
                cLocation = gson.fromJson(locationJson,CampgroundLocation.class);
                // With no stored location, locationId stays the empty string that the two user
                // queries below use.
                locationId = cLocation.getID();
                // The disclaimer names the stored campground; without a stored location it keeps
                // its layout text.
                String tzSnackBarText = getString(R.string.snackbar_time_zone,cLocation.getName());
                TextView timeZoneDisclaimer = rootView.findViewById(R.id.timezone_disclaimer);
                timeZoneDisclaimer.setText(tzSnackBarText);
            }

            final RecyclerView mRecyclerView = rootView.findViewById(R.id.recycler_view);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(rootView.getContext()));
            int fragment_position = getArguments().getInt(ARG_SECTION_NUMBER);
            final String eventType;
            if (fragment_position ==2) {
                eventType="events-local";
                mLocalRecyclerView = mRecyclerView;
            } else {
                eventType="events-resort";
                mResortRecyclerView = mRecyclerView;
            }

            //get in campground locations
            DatabaseReference locationDatabase = FirebaseUtils.getDatabaseLocationRef(rootView.getContext());
            // A one-time read of every location, merged into the shared static map: entries are
            // overwritten by key and never cleared, so both tabs' reads add to the same map.
            locationDatabase.child("locations/").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    for (DataSnapshot ds : dataSnapshot.getChildren()) {
                        if (ds.getValue() != null) {
                            Location loc = ds.getValue(Location.class);
                            if (loc != null && loc.getTitle() != null && !loc.getTitle().equals("")) {
                                inCampgroundLocations.put(ds.getKey(),loc);

                            }
                        }
                    }

                    //if database calls have finished make the adapter and attach it
                    totalAsyncs = totalAsyncs-1;
                    // Only an exact zero triggers a build here; this read fires once, and later
                    // changes from the two persistent listeners push the count below zero.
                    if(totalAsyncs ==0) {
                        asyncsCompleted(mRecyclerView,eventType);
                    }
                }



                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });

            //load user's favorites for the recycleview
            mFavoritesQuery = FirebaseUtils.getUserRef(rootView.getContext()).child("campground-locations").child(locationId).child("favorites").child(eventType).orderByChild("startDate").startAt(Calendar.getInstance().getTimeInMillis());
            mFavoritesListener = mFavoritesQuery.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    Set<String> tempUserFavorites = new HashSet<>();

                    for (DataSnapshot child : dataSnapshot.getChildren()) {
                        // A child counts only when it has a "favorite" child whose value is true.
                        if (child.hasChild("favorite") && (Boolean) child.child("favorite").getValue()) {
                            tempUserFavorites.add(child.getKey());
                        }
                    }
                    // The whole set is replaced on every change, so a removed favorite drops out
                    // at the next callback.
                    userFavorites.put(eventType, tempUserFavorites);

                    totalAsyncs = totalAsyncs-1;
                    //for if the database call finishes after the others
                    if(totalAsyncs <=0 && (mRecyclerView.getAdapter() == null || !mRecyclerView.isShown())) {
                        asyncsCompleted(mRecyclerView,eventType);
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });

            //load user's RSVP's
            final String nowTime = Long.toString(Calendar.getInstance().getTimeInMillis());
            // Also persistent; because the test below is <=0 with no other condition, every later
            // change rebuilds the adapter, through the filter when one is set on this tab.
            mRSVPsQuery = FirebaseUtils.getUserRef(rootView.getContext()).child("campground-locations").child(locationId).child("user-rsvp").child(eventType).orderByKey().startAt(nowTime);
            mRSVPsListener = mRSVPsQuery.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    Map<String, Boolean> tempUserRSVPs = new HashMap<>();

                    for (DataSnapshot child : dataSnapshot.getChildren()) {
                        if (child.hasChild("attending")) {
                            tempUserRSVPs.put(child.getKey(),(Boolean)child.child("attending").getValue());
                        }
                    }
                    userRSVPs.put(eventType,tempUserRSVPs);

                    totalAsyncs = totalAsyncs-1;
                    //for if the database call finishes after the others
                    if(totalAsyncs <=0 && eventType.equals("events-" + tab)
                            && (fi.filterMap.get("audience") != null || fi.filterMap.get("type") != null)) {
                        updateAdapter();
                    } else if(totalAsyncs <=0) {
                        asyncsCompleted(mRecyclerView,eventType);
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });

            return rootView;
        }

        @Override
        public void onDestroyView() {
            // Both persistent listeners and the adapter's query listener are released with the
            // view so they stop calling back once it is gone; the one-time locations read needs no
            // removal.
            mFavoritesQuery.removeEventListener(mFavoritesListener);
            mRSVPsQuery.removeEventListener(mRSVPsListener);
            if (mAdapter != null) {
                mAdapter.stopListening();
            }
            super.onDestroyView();
        }

        /**
         * Reached only after all three callbacks of this fragment have run, so userFavorites and
         * userRSVPs both hold an entry for eventType. The current filter is not applied here;
         * an RSVP change on a filtered tab goes to updateAdapter instead.
         */
        public void asyncsCompleted(RecyclerView mRecyclerView,String eventType) {
            // 24*60*60*1000*14 is 1,209,600,000 ms, fourteen days, which stays inside int range;
            // the query starts at the decimal string of now minus that, and keys are compared as
            // strings.
            Long limitEventsDate = System.currentTimeMillis()-(24*60*60*1000*14);
            String key = String.valueOf(limitEventsDate);
            Query eventsQuery =  mLocationDatabase.child(eventType).orderByKey().startAt(key);
            FirebaseRecyclerOptions<Event> options =
                    new FirebaseRecyclerOptions.Builder<Event>()
                            .setQuery(eventsQuery, Event.class)
                            .build();

            // The adapter replaced here stops listening to its query.
            if (mAdapter != null) {
                mAdapter.stopListening();
            }
            // The set and map passed here are the current entries for this list type, which the
            // favorites and RSVP callbacks filled before the count reached zero.
            mAdapter = new EventAdapter(options,mActivity, allowMemberEvents,inCampgroundLocations,userFavorites.get(eventType), userRSVPs.get(eventType),cLocation);
            mAdapter.startListening();
            mRecyclerView.setAdapter(mAdapter);
        }

        /**
         * Chooses the recycler view by the shared tab, so this reaches a list only when this
         * fragment owns the current tab's field.
         */
        public void setAdapter(EventAdapter mAdapter) {
            if (tab.equals("local")) {
                mLocalRecyclerView.setAdapter(mAdapter);
            } else {
                mResortRecyclerView.setAdapter(mAdapter);
            }
        }

        /**
         * True when this fragment holds the recycler view of the current tab; the other tab's
         * fragment holds null in that field and returns false.
         */
        public Boolean isRecyclerCreated() {
            return (tab.equals("local") && mLocalRecyclerView!=null) || (!tab.equals("local") && mResortRecyclerView !=null);
        }

        public void updateAdapter() {
            String attribute = null;
            String queryValue = null;
            Query eventsQuery = null;
            // With both set, the query matches the combined "audience_type" child: type "member"
            // with audience "Kids" gives "member_kids". Only the audience and type keys are read,
            // so other entries in filterMap do not affect the query.
            if (fi.filterMap.get("audience")!=null && fi.filterMap.get("type")!=null) {
                attribute = "audience_type";
                queryValue = fi.filterMap.get("type").toLowerCase()+"_"+fi.filterMap.get("audience").toLowerCase();
            } else if (fi.filterMap.get("audience")!=null) {
                attribute = "audience";
                queryValue = fi.filterMap.get("audience");
            } else if (fi.filterMap.get("type")!=null) {
                attribute = "type";
                queryValue = fi.filterMap.get("type");
            }

            FirebaseRecyclerOptions<Event> options;
            EventAdapter adapter;
            String eventType = "events-"+tab;
            if (attribute!=null) {
                // equalTo matches exact values only and sets no date bound, so a filtered list can
                // include events of any date.
                eventsQuery = mLocationDatabase.child(eventType).orderByChild(attribute).equalTo(queryValue);
                options = new FirebaseRecyclerOptions.Builder<Event>()
                        .setQuery(eventsQuery, Event.class)
                        .build();
                adapter = new EventAdapter(options, mActivity, allowMemberEvents,inCampgroundLocations,userFavorites.get(eventType),userRSVPs.get(eventType),cLocation);
            } else {
                // Two subtractions of 1,209,600,000 ms put this cutoff 28 days back.
                Long limitEventsDate = System.currentTimeMillis()-(24*60*60*1000*14);
                limitEventsDate = limitEventsDate-(24*60*60*1000*14);
                String key = String.valueOf(limitEventsDate);

                eventsQuery = mLocationDatabase.child(eventType).orderByKey().startAt(key);
                options = new FirebaseRecyclerOptions.Builder<Event>()
                        .setQuery(eventsQuery, Event.class)
                        .build();
                adapter = new EventAdapter(options, mActivity, allowMemberEvents,inCampgroundLocations,userFavorites.get(eventType),userRSVPs.get(eventType),cLocation);
            }
            // The adapter replaced here stops listening to its query.
            if (mAdapter != null) {
                mAdapter.stopListening();
            }
            mAdapter = adapter;
            adapter.startListening();
            // The adapter goes to the current tab's recycler field, which is null on the other
            // tab's fragment.
            if (tab.equals("local")) {
                mLocalRecyclerView.setAdapter(adapter);
            } else {
                mResortRecyclerView.setAdapter(adapter);
            }

        }

    }
}
