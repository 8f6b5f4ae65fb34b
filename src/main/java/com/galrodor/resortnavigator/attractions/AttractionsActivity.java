/*
 * Lists the attraction businesses stored under the "attractions" child of the location-specific
 * database reference, one row per child, using BusinessAdapter. onCreate sets up the toolbar and
 * its styling, builds the Firebase query options, and starts the adapter listening before
 * attaching it and requesting an ad. onDestroy stops the listening that onCreate started, so the
 * two must stay paired.
 */
package com.galrodor.resortnavigator.attractions;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.galrodor.resortnavigator.R;
import com.galrodor.resortnavigator.business.BusinessAdapter;
import com.galrodor.resortnavigator.model.Business;
import com.galrodor.resortnavigator.utils.FirebaseUtils;
import com.galrodor.resortnavigator.utils.ResortNavigatorUtils;
import com.galrodor.resortnavigator.utils.StyleUtils;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.database.DatabaseReference;

public class AttractionsActivity extends AppCompatActivity {

    /**
     * Passed to the adapter, which hides distances only when this equals "dining-resort"; it is
     * also the child node queried below.
     */
    String dbContext = "attractions";
    private BusinessAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attractions);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The title is replaced only when the launching intent carries a "menuName" extra;
        // otherwise the toolbar keeps its default title.
        if (this.getIntent().getExtras() != null &&
                this.getIntent().hasExtra("menuName")) {
            getSupportActionBar().setTitle(this.getIntent().getExtras().getString("menuName"));
        }
        StyleUtils styleUtils = new StyleUtils(this);
        styleUtils.setToolbarAndBackground(toolbar);

        DatabaseReference databaseReference = FirebaseUtils.getDatabaseLocationRef(this);

        // Each child under this node is converted into a Business for one row.
        DatabaseReference query = databaseReference.child(dbContext);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

                FirebaseRecyclerOptions<Business> options =
                new FirebaseRecyclerOptions.Builder<Business>()
                        .setQuery(query, Business.class)
                        .build();

        adapter = new BusinessAdapter(options, dbContext);
        // Listening starts here and stops only in onDestroy, so rows keep updating for the whole
        // life of the activity, including while it is in the background.
        adapter.startListening();

        recyclerView.setAdapter(adapter);

        ResortNavigatorUtils.displayAd(null, "attractions", databaseReference, this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The list stops listening to the database once the screen is gone.
        adapter.stopListening();
    }

}
