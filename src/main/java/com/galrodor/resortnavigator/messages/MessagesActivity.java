/*
 * Shows a list of messages read from the location's Firebase database. onCreate takes the title,
 * menu id, an optional message id and an optional URL from the launching intent, picks the query,
 * and reads the saved location JSON and scan permission from shared preferences. Only when a saved
 * location exists does it read messages-config/topics once and build the set of topics the current
 * user may see. It then creates and starts the MessagesAdapter with that set. onDestroy stops the
 * adapter if it was ever created.
 */
package com.galrodor.resortnavigator.messages;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.galrodor.resortnavigator.R;
import com.galrodor.resortnavigator.model.CampgroundLocation;
import com.galrodor.resortnavigator.model.Message;
import com.galrodor.resortnavigator.utils.FirebaseUtils;
import com.galrodor.resortnavigator.utils.ResortNavigatorUtils;
import com.galrodor.resortnavigator.utils.StyleUtils;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;

import java.util.HashSet;
import java.util.Set;

public class MessagesActivity extends AppCompatActivity {
    /**
     * This activity, kept so the database callback and the adapter can start activities and read
     * resources.
     */
    private Activity mContext;
    private static String TAG = "MessagesActivity";
    // the list's adapter once the topics are read; it stops listening in onDestroy
    private MessagesAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_item);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The title comes from the "menuName" extra; without it the toolbar title is left as it
        // is.
        if (getIntent().getExtras() != null && getIntent().hasExtra("menuName")) {
            this.getSupportActionBar().setTitle(getIntent().getExtras().getString("menuName"));
        }
        StyleUtils su = new StyleUtils(this);
        su.setToolbarAndBackground(toolbar);
        final DatabaseReference database = FirebaseUtils.getDatabaseLocationRef(this);
        mContext = this;
        final String menuId;
        // Without a "menuId" extra the menu is "messages", which the adapter treats as a menu
        // where expired messages always collapse.
        if (getIntent().getExtras() != null && getIntent().hasExtra("menuId")) {
            menuId = getIntent().getExtras().getString("menuId");
        } else {
            menuId = "messages";
        }
        final String messageId;
        // A given messageId is logged as a view_item event under "notification_open", and the
        // adapter later expands the row whose key equals it; otherwise it stays empty.
        if (getIntent().getExtras() != null && getIntent().hasExtra("messageId")) {
            messageId = getIntent().getExtras().getString("messageId");
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            Bundle bundle = new Bundle();
            bundle.putString("notification_open", messageId);
            mFirebaseAnalytics.logEvent("view_item", bundle);
        } else {
            messageId = "";
        }
        // A "messageURL" extra opens that address in a browser at once, on top of building the
        // list below.
        if (getIntent().getExtras() != null && getIntent().hasExtra("messageURL")) {
            String messageURL = getIntent().getExtras().getString("messageURL");
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(messageURL));
            mContext.startActivity(browserIntent);
        }
        Query query;
        // Giveaways are filtered to giveaway == true. Every other menu gets all messages ordered
        // by deliveryTime.
        if (menuId.equals("giveaways")) {
            query = database.child("messages").orderByChild("giveaway").equalTo(true);
        } else {
            query = database.child("messages").orderByChild("deliveryTime");
        }
        // Reverse layout with stack-from-end puts the last query item at the top, so with
        // deliveryTime ordering the latest delivery is listed first.
        final RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setReverseLayout(true);
        layoutManager.setStackFromEnd(true);
        mRecyclerView.setLayoutManager(layoutManager);

        // The user id is matched against each topic's users map below.
        final String userId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        SharedPreferences sharedPref = getSharedPreferences("resort_navigator", Context.MODE_PRIVATE);
        String locationJson = sharedPref.getString("currentLocationJson", null);
        // Scan permission is passed on to the adapter, which shows the scanner button only when it
        // is true.
        final Boolean userCanScan = sharedPref.getBoolean("canScan", false);

        // Without saved location JSON no topics are read, no adapter is set and no ad is shown, so
        // the list stays empty.
        if (locationJson != null) {
            database.child("messages-config/topics").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Build the list of topics available to this user.
                    Set<String> topics = new HashSet<>();
                    // These two topics are always in the set, whatever the database holds.
                    topics.add("all");
                    topics.add("currentGuest");
                    for (DataSnapshot child : dataSnapshot.getChildren()) {
                        System.out.println(child.toString());

                        // A topic flagged userSelectable is open to every user, so it is added and
                        // the users check is skipped.
                        if (child.hasChild("userSelectable") && child.child("userSelectable").getValue(Boolean.class)) {
                            topics.add(child.getKey());
                            continue;
                        }
                        // Any other topic is added only when users/<userId> under it is true; a
                        // false entry or a missing user leaves it out.
                        if (child.hasChild("users")) {
                            if (child.child("users").hasChild(userId) && child.child("users").child(userId).getValue(Boolean.class)) {
                                topics.add(child.getKey());
                            }
                        }
                    }


                    // The location is parsed here because the adapter needs its ID, time zone and
                    // member-hosted setting.
                    CampgroundLocation locationObj = new Gson().fromJson(locationJson, CampgroundLocation.class);
                    FirebaseRecyclerOptions<Message> options =
                            new FirebaseRecyclerOptions.Builder<Message>()
                                    .setQuery(query, Message.class)
                                    .build();
                    // The adapter is built only after the topic set is complete, since it filters
                    // every row by those topics when binding.
                    mAdapter = new MessagesAdapter(options, mContext, menuId, userCanScan, messageId, locationObj, topics);
                    mAdapter.startListening();
                    mRecyclerView.setAdapter(mAdapter);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });

            ResortNavigatorUtils.displayAd(null, menuId, database, mContext);

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
    }

    @Override
    protected void onDestroy() {
        // mAdapter is still null when there was no saved location or the topics read never
        // completed.
        if (mAdapter != null) {
            mAdapter.stopListening();
        }
        super.onDestroy();
    }
}
