/*
 * Lists the campsite deliveries of the current location. The location's database reference comes
 * from FirebaseUtils, and its "campsite-deliveries" child becomes a FirebaseUI query. The query is
 * handed to CampsiteDeliveryAdapter, which starts listening in onCreate and stops in onDestroy.
 * The toolbar gets up navigation and can take its title from the launching intent, and an ad is
 * shown for this screen.
 */
package com.galrodor.resortnavigator.delivery;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.galrodor.resortnavigator.R;
import com.galrodor.resortnavigator.model.CampsiteDelivery;
import com.galrodor.resortnavigator.utils.FirebaseUtils;
import com.galrodor.resortnavigator.utils.ResortNavigatorUtils;
import com.galrodor.resortnavigator.utils.StyleUtils;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.database.DatabaseReference;

public class CampsiteDeliveryActivity extends AppCompatActivity {

    private CampsiteDeliveryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The same reference feeds both the list query and the ad call below.
        DatabaseReference locationRef = FirebaseUtils.getDatabaseLocationRef(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_item);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title comes from the "menuName" extra only when it is present. Otherwise the toolbar
        // keeps the title from the layout.
        if (getIntent().getExtras() != null && getIntent().hasExtra("menuName"))
            getSupportActionBar().setTitle(getIntent().getExtras().getString("menuName"));

        StyleUtils styleUtils = new StyleUtils(this);
        styleUtils.setToolbarAndBackground(toolbar);

        // Each child of this node becomes one row, deserialized into CampsiteDelivery.
        DatabaseReference campsiteDeliveryReference = locationRef.child("campsite-deliveries");

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        FirebaseRecyclerOptions<CampsiteDelivery> options =
                new FirebaseRecyclerOptions.Builder<CampsiteDelivery>()
                        .setQuery(campsiteDeliveryReference, CampsiteDelivery.class)
                        .build();

        adapter = new CampsiteDeliveryAdapter(options);
        // Listening starts before the adapter is attached, so rows appear as the query's data
        // arrives.
        adapter.startListening();
        recyclerView.setAdapter(adapter);
        ResortNavigatorUtils.displayAd(null, "deliveries", locationRef, this);
    }

    @Override
    protected void onDestroy() {
        // The list listens from onCreate on, so it stops with the screen.
        adapter.stopListening();
        super.onDestroy();
    }
}
