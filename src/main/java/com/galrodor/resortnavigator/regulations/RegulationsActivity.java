/*
 * Shows the current location's regulations as a list read from its "regulations" node. It can also
 * show a button that opens the location's regulations address outside the app. The location comes
 * from the JSON kept in shared preferences, and the button is made visible only when that JSON
 * exists and holds a non-empty, well-formed address. The list adapter listens to the database from
 * onCreate until onDestroy.
 */
package com.galrodor.resortnavigator.regulations;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.galrodor.resortnavigator.R;
import com.galrodor.resortnavigator.model.CampgroundLocation;
import com.galrodor.resortnavigator.model.Simple;
import com.galrodor.resortnavigator.simple.SimpleAdapter;
import com.galrodor.resortnavigator.utils.FirebaseUtils;
import com.galrodor.resortnavigator.utils.ResortNavigatorUtils;
import com.galrodor.resortnavigator.utils.StyleUtils;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.database.DatabaseReference;
import com.google.gson.Gson;

import java.net.MalformedURLException;
import java.net.URL;

public class RegulationsActivity extends AppCompatActivity {

    /**
     * A field so that onDestroy can stop the listening that onCreate starts.
     */
    private SimpleAdapter sAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regulations);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        if (getIntent().getExtras() != null && getIntent().hasExtra("menuName")) {
            getSupportActionBar().setTitle(getIntent().getExtras().getString("menuName"));
        }
        StyleUtils su = new StyleUtils(this);
        su.setToolbarAndBackground(toolbar);
        AppCompatButton downloadAll = (AppCompatButton) findViewById(R.id.download_all);
        // Tints the button with the style's accent color so it matches the toolbar.
        ViewCompat.setBackgroundTintList(downloadAll, ColorStateList.valueOf(su.getColorAccent()));

        DatabaseReference dbRef = FirebaseUtils.getDatabaseLocationRef(this);
        // Regulations are read from a child of the location's own database reference.
        DatabaseReference locationRef = dbRef.child("regulations");

        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        FirebaseRecyclerOptions<Simple> options =
                new FirebaseRecyclerOptions.Builder<Simple>()
                        .setQuery(locationRef, Simple.class)
                        .build();

        sAdapter = new SimpleAdapter(options);
        sAdapter.startListening();
        mRecyclerView.setAdapter(sAdapter);

        SharedPreferences prefs = getSharedPreferences("resort_navigator", Context.MODE_PRIVATE);
        // Null when no location has been saved; in that case no download button is set up.
        String locJson = prefs.getString("currentLocationJson", null);

        if (locJson != null) {
            // Declared final so the click listener can read the address later.
            final CampgroundLocation cLocation = new Gson().fromJson(locJson, CampgroundLocation.class);
            // A null or empty address leaves the button with no listener and does not make it
            // visible.
            if (cLocation.getRegulationsURL() != null && !cLocation.getRegulationsURL().equals("")) {
                try {
                    // only checks that the address is well-formed
                    new URL(cLocation.getRegulationsURL());

                    downloadAll.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            // The address is read again from the same parsed object at click time.
                            // ACTION_VIEW lets the system choose an app that handles the address.
                            Uri webAddress = Uri.parse(cLocation.getRegulationsURL());
                            Intent intent = new Intent(Intent.ACTION_VIEW, webAddress);
                            startActivity(intent);
                        }
                    });

                    downloadAll.setVisibility(View.VISIBLE);
                } catch (MalformedURLException e) {
                    // A malformed address is only logged, and the button is not made visible.
                    e.printStackTrace();
                }
            }
        }

        // No view is passed to the ad helper here, and dbRef is the location reference itself
        // rather than its regulations child.
        ResortNavigatorUtils.displayAd(null, "regulations", dbRef, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The list stops listening to the database once the screen is gone.
        sAdapter.stopListening();
    }

}
