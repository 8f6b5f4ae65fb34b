/*
 * Shows a three-column grid of menu tiles bound live to the database node named by the
 * "gridDbContext" extra, or "main-menu" when that extra is absent, under the current location's
 * reference. onCreate builds the query and GridMenuAdapter and starts it listening; onDestroy
 * stops it. setActivityTheme styles the collapsing header from the inherited mLocation and, when
 * the name is not to be displayed, shows it only while the bar is collapsed. onPause and onResume
 * carry the grid's scroll position through a static bundle keyed by the menu name, and onResume
 * also requests an ad, passing whether it is the first resume.
 */
package com.galrodor.resortnavigator.menu;

import android.app.Activity;
import android.graphics.Color;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;

import com.galrodor.resortnavigator.BaseActivity;
import com.galrodor.resortnavigator.R;
import com.galrodor.resortnavigator.model.GridMenuItem;
import com.galrodor.resortnavigator.utils.FirebaseUtils;
import com.galrodor.resortnavigator.utils.ResortNavigatorUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.database.DatabaseReference;

public class GridMenuActivity extends BaseActivity {

    private DatabaseReference mLocationDatabase;
    private static Bundle mActivityState;
    private static final String TAG = "GridMenuActivity";
    private final String KEY_RECYCLER_STATE = "recycler_state";
    private RecyclerView mRecyclerView;
    /**
     * True only until the first onResume has run, so displayAd can be told which resume is the
     * first; later resumes pass false.
     */
    private Boolean mFirstRun = true;
    private Activity mContext;
    private String gridDbContext = "main-menu";
    private CollapsingToolbarLayout mCollapsingToolbarLayout;
    private GridMenuAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setActivityTheme looks up the header image through mContext, so it is set before
        // anything else.
        mContext = this;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        // A tap on the splash image puts its link on this screen's intent: open it once.
        if (savedInstanceState == null && getIntent().hasExtra("openURL")) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getIntent().getStringExtra("openURL"))));
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        mLocationDatabase = FirebaseUtils.getDatabaseLocationRef(this);
        DatabaseReference databaseReference;
        if (getIntent().getExtras() != null
                && getIntent().hasExtra("gridDbContext")) {
            Log.d(TAG, "Inside has Extra");
            // The extra selects both the database node and the key used for ads and saved scroll
            // state, so nested menus reuse this activity with different nodes.
            gridDbContext = getIntent().getStringExtra("gridDbContext");
        }
        Log.d(TAG, "gridDbContext" + gridDbContext);
        databaseReference = mLocationDatabase.child(gridDbContext);
        mRecyclerView = (RecyclerView) findViewById(R.id.gridview);

        // Use a GridLayoutManager to lay out items in a grid format
        // 3 = the number of columns in the grid
        mRecyclerView.setLayoutManager(new GridLayoutManager(getBaseContext(), 3));
        // Construct the data source
        FirebaseRecyclerOptions<GridMenuItem> gridMenuItems =
                new FirebaseRecyclerOptions.Builder<GridMenuItem>()
                        .setQuery(databaseReference, GridMenuItem.class)
                        .build();
        // Create the adapter to convert the items to views
        adapter = new GridMenuAdapter(gridMenuItems, mLocation);
        // Listening begins here and lasts until onDestroy, so the grid keeps updating while the
        // activity is stopped in the back stack.
        adapter.startListening();
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    protected void setActivityTheme() {
        super.setActivityTheme();

        ResortNavigatorUtils.setLocalOrRemoteDrawable((SimpleDraweeView) mContext.findViewById(R.id.expandedImage), this,
                mLocation.getLocalDrawable(), mLocation.getDrawable());

        mCollapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        su.setCollapsableToolbarAndBackground(mCollapsingToolbarLayout);
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so the
        // location's colour values must be in a form such as "#RRGGBB".
        mCollapsingToolbarLayout.setBackgroundColor(Color.parseColor(mLocation.getColorPrimary()));
        mCollapsingToolbarLayout.getRootView().setBackgroundColor(Color.parseColor(mLocation.getColorBackground()));

        if (!mLocation.getDisplayName()) {
            // A single space, rather than the name, keeps the expanded header free of a title.
            mCollapsingToolbarLayout.setTitle(" ");
            findViewById(R.id.scrim_bottom).setVisibility(View.GONE);
            findViewById(R.id.scrim_top).setVisibility(View.GONE);
            AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
            // Show the title only while the toolbar is fully collapsed
            appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                boolean isShow = false;
                int scrollRange = -1;

                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                    // The total range is read on the first callback and then kept; verticalOffset
                    // runs from 0 when expanded to minus that range when collapsed.
                    if (scrollRange == -1) {
                        scrollRange = appBarLayout.getTotalScrollRange();
                    }
                    // E.g. with a range of 300, an offset of -300 sums to 0 and shows the name; at
                    // -120 the sum is 180 and, if the name was showing, it is blanked. isShow
                    // keeps the title from being reset on every intermediate offset.
                    if (scrollRange + verticalOffset == 0) {
                        mCollapsingToolbarLayout.setTitle(mLocation.getName());
                        isShow = true;
                    } else if (isShow) {
                        mCollapsingToolbarLayout.setTitle(" ");
                        isShow = false;
                    }
                }
            });
        } else {
            mCollapsingToolbarLayout.setTitle(mLocation.getName());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The bundle is static, so whichever instance paused last supplies the scroll state. It is
        // kept under its menu's key, so only an instance of the same menu restores it.
        mActivityState = new Bundle();

        Parcelable mRecyclerViewState = mRecyclerView.getLayoutManager().onSaveInstanceState();
        // The key is "recycler_state" plus the menu name, e.g. "recycler_statemain-menu".
        mActivityState.putParcelable(KEY_RECYCLER_STATE + gridDbContext, mRecyclerViewState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        ResortNavigatorUtils.displayAd(findViewById(R.id.nested_scroll_view), gridDbContext, mLocationDatabase, this, mFirstRun);
        mFirstRun = false;

        if (mActivityState != null && !mActivityState.isEmpty()) {
            // When the bundle came from another menu, no entry exists under this key and
            // getParcelable returns null.
            Parcelable mRecyclerViewState = mActivityState.getParcelable(KEY_RECYCLER_STATE + gridDbContext);
            mRecyclerView.getLayoutManager().onRestoreInstanceState(mRecyclerViewState);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The grid stops listening to the database once the screen is gone.
        adapter.stopListening();
    }
}
