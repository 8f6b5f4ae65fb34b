/*
 * Shows one menu as an expandable list. The menu id and title arrive as intent extras, and the id
 * picks a child of the location database reference. A SimpleAdapter streams that child's entries
 * into the RecyclerView as Simple rows, and an ad is shown for the same menu id and base
 * reference. The adapter starts listening in onCreate and stops in onDestroy.
 */
package com.galrodor.resortnavigator.simple;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.galrodor.resortnavigator.R;
import com.galrodor.resortnavigator.model.Simple;
import com.galrodor.resortnavigator.utils.FirebaseUtils;
import com.galrodor.resortnavigator.utils.ResortNavigatorUtils;
import com.galrodor.resortnavigator.utils.StyleUtils;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.database.DatabaseReference;

public class SimpleActivity extends AppCompatActivity {

    private SimpleAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_item);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Set background image and top banner
        StyleUtils su = new StyleUtils(this);

        // The title extra is optional; without it the toolbar keeps its default title.
        if ((getIntent().getExtras() != null) && getIntent().hasExtra("menuName")) {
            getSupportActionBar().setTitle(getIntent().getExtras().getString("menuName"));
        }
        su.setToolbarAndBackground(toolbar);

        // finish() only marks the activity to close, so without a "menuId" extra the rest of
        // onCreate still runs with menuId left as the empty string.
        String menuId = "";
        if ((getIntent().getExtras() != null) && getIntent().hasExtra("menuId")) {
            menuId = getIntent().getExtras().getString("menuId");
        } else {
            finish();
        }

        /* Child of the location database reference for this menu */
        DatabaseReference mBaseRef = FirebaseUtils.getDatabaseLocationRef(this);
        DatabaseReference mRef = mBaseRef.child(menuId);

        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The query is the menu's node itself, so each child under it becomes one Simple row, in
        // the order the database returns them.
        FirebaseRecyclerOptions<Simple> options =
                new FirebaseRecyclerOptions.Builder<Simple>()
                        .setQuery(mRef, Simple.class)
                        .build();

        mAdapter = new SimpleAdapter(options);

        // Listening starts here and is paired with stopListening in onDestroy, so the list follows
        // database changes for the whole life of the screen.
        mAdapter.startListening();
        mRecyclerView.setAdapter(mAdapter);

        ResortNavigatorUtils.displayAd(null, menuId, mBaseRef, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The list stops listening to the database once the screen is gone.
        mAdapter.stopListening();
    }

}
