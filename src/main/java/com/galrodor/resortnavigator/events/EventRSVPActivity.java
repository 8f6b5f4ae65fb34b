/*
 * Records whether the signed-in user attends an event, how many people come (1 to 10), and an
 * optional comment. onCreate needs the event as a parcel extra and goes back when it is missing.
 * It reads any saved RSVP from the user's tree to prefill the radio buttons, the spinner and the
 * comment. submitRSVP writes the RSVP to the user's tree and to a public "user-written" mirror. It
 * sets the same favorite flags as EventDetailActivity and passes the event to EventAlarmReceiver.
 * Both steps rely on uid and on the stored location from shared preferences.
 */
package com.galrodor.resortnavigator.events;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.galrodor.resortnavigator.R;
import com.galrodor.resortnavigator.model.CampgroundLocation;
import com.galrodor.resortnavigator.model.Event;
import com.galrodor.resortnavigator.model.Location;
import com.galrodor.resortnavigator.model.UserRSVP;
import com.galrodor.resortnavigator.user.LoginRequiredActivity;
import com.galrodor.resortnavigator.utils.FirebaseUtils;
import com.galrodor.resortnavigator.utils.StyleUtils;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;

public class EventRSVPActivity extends LoginRequiredActivity {
    private String uid;
    private Event event;
    /**
     * Starts empty, so getAttending is null until a radio button is chosen or a saved RSVP is
     * loaded. submitRSVP refuses to save while it is null.
     */
    private UserRSVP userRSVP = new UserRSVP();
    private DatabaseReference dbRef;
    private static StyleUtils su;
    /**
     * The event's start time as a string. It is the event key in every path below.
     */
    private String eventId;
    /**
     * Spinner values. Position p means p + 1 people, so position 2 stores 3.
     */
    private Integer [] items = new Integer[]{1,2,3,4,5,6,7,8,9,10};
    private CampgroundLocation cLocation = null;
    private Location inCampgroundLocation;

    /**
     * Selects the resort or local subtree, the same split EventDetailActivity uses for favorites.
     */
    private String eventType = "/events-resort/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_rsvp);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        su = new StyleUtils(this);
        su.setToolbarAndBackground(toolbar);

        FirebaseAuth.getInstance();
        if (getIntent().hasExtra("com.galrodor.resortnavigator.model.Event")) {

            FirebaseUser firebaseUser =FirebaseAuth.getInstance().getCurrentUser();
            // uid stays null when no one is signed in, and every database path below uses it.
            if (firebaseUser != null) {
                uid = firebaseUser.getUid();
            }

            SharedPreferences sp = this.getSharedPreferences(
                    "resort_navigator",
                    Context.MODE_PRIVATE);
            // The stored location supplies the location ID for every path. cLocation.getID() is
            // called without a null check.
            String locationJson = sp.getString("currentLocationJson", null);
            if (locationJson != null) {
                cLocation = new Gson().fromJson(locationJson, CampgroundLocation.class);
            }

            Bundle extras = this.getIntent().getExtras();
            event = extras.getParcelable("com.galrodor.resortnavigator.model.Event");
            if ( getIntent().hasExtra("campgroundLocation")) {
                inCampgroundLocation = (Location) extras.getParcelable("campgroundLocation");
            }


            setTitle(event.getTitle());

            // The event's RSVP note is shown only when it is non-empty. Otherwise its row is
            // hidden.
            if (event.getRsvpComments() != null && !event.getRsvpComments().equals("")) {
                TextView comments = (TextView)findViewById(R.id.rsvp_comments);
                comments.setText(event.getRsvpComments());
            } else {
                findViewById(R.id.comments_row).setVisibility(View.GONE);
            }

            final LinearLayout spinnerRow = (LinearLayout)findViewById(R.id.spinner_row);
            final LinearLayout commentsRow = (LinearLayout)findViewById(R.id.comments_row);

            final Spinner mspin = (Spinner) findViewById(R.id.spinner);
            ArrayAdapter<Integer> adapter =
                    new ArrayAdapter<>(this,
                            android.R.layout.simple_spinner_item, items);
            mspin.setAdapter(adapter);

            mspin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Keeps the count in step with the spinner. This also runs after the
                    // setSelection calls below.
                    userRSVP.setNumberAttending(items[position]);
                    System.out.println("DEBUG number selected: " + String.valueOf(items[position]));
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            final RadioButton attendingButton = (RadioButton)findViewById(R.id.radio_attending);
            attendingButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    commentsRow.setVisibility(View.VISIBLE);
                    spinnerRow.setVisibility(View.VISIBLE);
                    // Choosing attending resets the count and the spinner to 1, the first entry.
                    mspin.setSelection(0);
                    userRSVP.setNumberAttending(1);
                    userRSVP.setAttending(true);
                }
            });

            final RadioButton notAttendingButton = (RadioButton)findViewById(R.id.radio_not_attending);
            notAttendingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Not attending hides the count and comment rows and stores a count of 0.
                    commentsRow.setVisibility(View.GONE);
                    spinnerRow.setVisibility(View.GONE);
                    userRSVP.setAttending(false);
                    userRSVP.setNumberAttending(0);
                }
            });

            if (event.getType().equals("local")) {
                eventType = "/events-local/";
            }
            eventId = event.getStartDate().toString();
            dbRef = FirebaseUtils.getDatabaseRef(EventRSVPActivity.this);

            // Saved RSVP path: users/<uid>/campground-locations/<location>/user-rsvp/<type>/<start
            // time>. The same path is written back by submitRSVP.
            dbRef.child("users").child(uid)
                    .child("campground-locations")
                    .child(cLocation.getID())
                    .child("user-rsvp")
                    .child(eventType)
                    .child(eventId)
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            // Only a stored object with children replaces userRSVP. Otherwise the
                            // form stays blank and no attendance is chosen yet.
                            if (dataSnapshot != null && dataSnapshot.hasChildren()) {
                                userRSVP = dataSnapshot.getValue(UserRSVP.class);
                                if (userRSVP.getAttending()) {
                                    attendingButton.setChecked(true);
                                    commentsRow.setVisibility(View.VISIBLE);
                                    spinnerRow.setVisibility(View.VISIBLE);
                                } else {
                                    notAttendingButton.setChecked(true);
                                    commentsRow.setVisibility(View.GONE);
                                    spinnerRow.setVisibility(View.GONE);
                                }
                                // The spinner position is the count minus one. For example, a
                                // saved count of 4 selects position 3.
                                mspin.setSelection(userRSVP.getNumberAttending() - 1);
                                TextView rsvpComments = (TextView) findViewById(R.id.rsvp_comments_value);
                                rsvpComments.setText(userRSVP.getRsvpComments());
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });

        } else {
            // Without the event extra there is nothing to RSVP to, so the screen goes back
            // straight away.
            onBackPressed();
        }

    }

    public void submitRSVP (View view) {
        // Saving needs an attendance choice. Without one, a toast asks for it and nothing is
        // written.
        if (userRSVP != null && userRSVP.getAttending() != null) {
            TextView rsvpComments = (TextView)findViewById(R.id.rsvp_comments_value);
            userRSVP.setRsvpComments(rsvpComments.getText().toString());
            // This local reference points to the user's favorites node for the event. The field
            // this.dbRef, used further down, is the database root.
            final DatabaseReference dbRef = FirebaseUtils.getDatabaseRef(this).child("users").child(uid)
                    .child("campground-locations")
                    .child(cLocation.getID())
                    .child("favorites")
                    .child(eventType)
                    .child(eventId);

            final DatabaseReference eventFavoritesRef = FirebaseUtils.getDatabaseRef(this)
                    .child("user-written")
                    .child(cLocation.getID())
                    .child("favorites")
                    .child(eventType)
                    .child(eventId)
                    .child(uid);
            String locationName;

            // The passed location's title is used only when the event also names a resort
            // location. Otherwise the raw location text is used, then "". Unlike
            // EventDetailActivity, no "@" prefix is added.
            if (inCampgroundLocation != null && event.getResortLocationId() != null
                    && !event.getResortLocationId().equals("")) {
                locationName = inCampgroundLocation.getTitle();
            } else if (event.getLocation() != null){
                locationName = event.getLocation();
            } else {
                locationName = "";
            }

            // Declining clears the count and the comments and unsets the favorite. Attending sets
            // the favorite. In both cases, EventAlarmReceiver receives the updated event.
            if (!userRSVP.getAttending()) {
                userRSVP.setNumberAttending(0);
                userRSVP.setRsvpComments("");
                dbRef.child("favorite").setValue(false);
                dbRef.child("startDate").setValue(event.getStartDate());
                eventFavoritesRef.setValue(false);
                event.setFavorite(false);
                EventAlarmReceiver.setNotification(event, this, locationName);
            } else {
                dbRef.child("favorite").setValue(true);
                dbRef.child("startDate").setValue(event.getStartDate());
                eventFavoritesRef.setValue(true);
                event.setFavorite(true);
                EventAlarmReceiver.setNotification(event, this, locationName);
            }
            // Overwrites the user's saved RSVP, which is the node onCreate reads to prefill the
            // form.
            this.dbRef.child("users").child(uid).
                    child("campground-locations").
                    child(cLocation.getID()).
                    child("user-rsvp").
                    child(eventType).
                    child(eventId). // event id is the start date time
                    setValue(userRSVP);

            DatabaseReference mUserWrittenDB = FirebaseUtils.getDatabaseRef(this).child("user-written");

            // A public copy of the same RSVP, keyed by user ID under the location's user-rsvp
            // tree.
            mUserWrittenDB.child(cLocation.getID()).
                    child("user-rsvp").
                    child(eventType).
                    child(eventId).
                    child(uid).setValue(userRSVP);
            // Finishes right after starting the writes, without waiting for any of them to
            // complete.
            finish();
        } else {
            Toast.makeText(view.getContext(), getString(R.string.select_attendence),
                    Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // The toolbar's up arrow acts as back.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


}
