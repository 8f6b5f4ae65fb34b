/*
 * Shows the rewards screen, titled from the "menuName" extra when it is present. It then reads the
 * location's "rewards" node once and picks a layout from how many children the node has: one child
 * sets the single rewards layout again, and more than one switches to the detail layout.
 */
package com.galrodor.resortnavigator.rewards;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.galrodor.resortnavigator.BaseActivity;
import com.galrodor.resortnavigator.R;
import com.galrodor.resortnavigator.utils.FirebaseUtils;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

public class RewardsActivity extends BaseActivity {
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // BaseActivity builds its drawer from setContentView, which must run during onCreate.
        setContentView(R.layout.activity_rewards);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mContext = this;

        // The title is set only when extras exist and include "menuName"; otherwise the toolbar
        // keeps its default title.
        if (getIntent().getExtras() != null) {
            if (getIntent().hasExtra("menuName")) {
                getSupportActionBar().setTitle(getIntent().getExtras().getString("menuName"));
            }
        }

        // The database reference for the current location comes from FirebaseUtils; the rewards
        // data sits under its "rewards" child.
        DatabaseReference mLocationDatabase = FirebaseUtils.getDatabaseLocationRef(this);

        DatabaseReference mDatabase = mLocationDatabase.child("rewards");

        // This reads the node once. Later changes do not swap the layout, and with no children the
        // layout set above stays.
        mDatabase.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getChildrenCount() == 1) {
                    setContentView(R.layout.activity_rewards);
                }

                // detail page
                else if (dataSnapshot.getChildrenCount() > 1) {
                    setContentView(R.layout.activity_rewards_detail);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }

        });
    }
}
