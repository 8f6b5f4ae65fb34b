/*
 * Sets up the toolbar, then binds a FirebaseUI adapter to the location node named by the menu ID
 * and starts it listening, so each child is mapped to a ContactInfo and shown as a row in a
 * vertical list. The same menu ID and base reference are then handed to the ad display.
 */
package com.galrodor.resortnavigator.contactinfo;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.galrodor.resortnavigator.R;
import com.galrodor.resortnavigator.model.ContactInfo;
import com.galrodor.resortnavigator.utils.FirebaseUtils;
import com.galrodor.resortnavigator.utils.ResortNavigatorUtils;
import com.galrodor.resortnavigator.utils.StyleUtils;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.database.DatabaseReference;

/**
 * Lists the contacts of one menu, read from the child of the location database reference named by
 * the "menuId" extra. The "menuName" extra, when given, becomes the toolbar title.
 */
public class ContactInfoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_item);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Up navigation is enabled only when setSupportActionBar actually produced an action bar.
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Without the menuName extra the toolbar keeps the title it already has.
        if ((getIntent().getExtras() != null) && getIntent().hasExtra("menuName")) {
            getSupportActionBar().setTitle(getIntent().getExtras().getString("menuName"));
        }
        new StyleUtils(this).setToolbarAndBackground(toolbar);

        // Starts empty so the variable is assigned on both branches; it holds the extra only when
        // one was passed.
        String menuId = "";
        if ((getIntent().getExtras() != null) && getIntent().hasExtra("menuId")) {
            menuId = getIntent().getExtras().getString("menuId");
        } else {
            finish();
        }

        DatabaseReference mBaseRef = FirebaseUtils.getDatabaseLocationRef(this);

        RecyclerView mRecyclerView = findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Each child of the menu node becomes one ContactInfo row, in the order the query returns
        // them.
        FirebaseRecyclerOptions<ContactInfo> options =
                new FirebaseRecyclerOptions.Builder<ContactInfo>()
                        .setQuery(mBaseRef.child(menuId), ContactInfo.class)
                        .build();

        ContactInfoAdapter mAdapter = new ContactInfoAdapter(options);
        // FirebaseUI adapters show nothing until startListening attaches the query listener; after
        // that, rows update live as the node changes.
        mAdapter.startListening();
        mRecyclerView.setAdapter(mAdapter);

        ResortNavigatorUtils.displayAd(null, menuId, mBaseRef, this);
    }

}
