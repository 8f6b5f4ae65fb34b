/*
 * Shows one event's details: the title, description, audience, an optional hosted-by type, the
 * date and time range in the stored location's time zone, an image, a location name, an RSVP
 * button, a QR code near the start time, and a favorite/scanner menu. onCreate gets the event from
 * a parcel extra, from a one-time database read of the path in "EVENT_URL", or from saved state,
 * and each of these paths ends in createEventScreen. createEventScreen sets mDisplayQRTime, which
 * onCreateOptionsMenu reads. onCreateOptionsMenu sets dbRef and eventFavoritesRef, which the
 * favorite toggle in onOptionsItemSelected needs. The stored location in shared preferences
 * supplies the location ID and the time zone.
 */
package com.galrodor.resortnavigator.events;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrodor.resortnavigator.R;
import com.galrodor.resortnavigator.model.CampgroundLocation;
import com.galrodor.resortnavigator.model.Event;
import com.galrodor.resortnavigator.model.Location;
import com.galrodor.resortnavigator.utils.FirebaseUtils;
import com.galrodor.resortnavigator.utils.QRCodeScannerActivity;
import com.galrodor.resortnavigator.utils.ResortNavigatorUtils;
import com.galrodor.resortnavigator.utils.StyleUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;

import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONException;
import org.json.JSONObject;

public class EventDetailActivity extends AppCompatActivity {
    private Event event;
    /**
     * A location passed in by the caller. When present, its title is used as the location name,
     * and its image is used when the event has none.
     */
    private Location inCampgroundLocation;
    /**
     * The most recently resolved location name. It can be set later by an asynchronous lookup and
     * is used as the notification label.
     */
    private String locationName;

    private StyleUtils su;

    private Context mContext;

    /**
     * Read from the "canScan" preference. The scanner menu item is made visible only when this is
     * true.
     */
    private boolean userCanScan;

    /**
     * Time pattern, for example "7:00 PM". It uses the default zone until onCreate re-zones it to
     * the stored location's time zone.
     */
    private DateTimeFormatter df = DateTimeFormat.forPattern("h:mm a");
    /**
     * Day pattern, for example "Sat 7/4". It is re-zoned together with df.
     */
    private DateTimeFormatter day = DateTimeFormat.forPattern("E M/d");

    private static final String TAG = "EventDetailActivity";

    /**
     * Stays null when no location is stored, and that suppresses the whole options menu.
     */
    private String mLocationID;

    /**
     * Public mirror of this user's favorite flag, keyed by the user ID. It is set only in
     * onCreateOptionsMenu.
     */
    private DatabaseReference eventFavoritesRef;
    /**
     * The user's own favorites node for this event. It is set only in onCreateOptionsMenu and
     * guards the favorite toggle.
     */
    private DatabaseReference dbRef;
    private CampgroundLocation cLocation;

    /**
     * Static, but reassigned on every onCreate. Event paths from "EVENT_URL" and "locations/..."
     * lookups are resolved against it.
     */
    private static DatabaseReference mLocationDatabase;

    /**
     * Becomes true once createEventScreen finds the current time inside the QR window.
     * onCreateOptionsMenu reads it to decide on the scanner item.
     */
    private boolean mDisplayQRTime = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_detail);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        su = new StyleUtils(this);

        CollapsingToolbarLayout collapsingToolbar =
                (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        su.setCollapsableToolbarAndBackground(collapsingToolbar);

        mLocationDatabase = FirebaseUtils.getDatabaseLocationRef(this);

        mContext = this;
        // The same preference file and keys are read by EventRSVPActivity. Without
        // "currentLocationJson", the formatters keep the default zone and mLocationID stays null.
        SharedPreferences sp = mContext.getSharedPreferences(
                "resort_navigator",
                Context.MODE_PRIVATE);
        String locationJson = sp.getString("currentLocationJson", null);
        if (locationJson != null) {
            cLocation = new Gson().fromJson(locationJson, CampgroundLocation.class);
            mLocationID = cLocation.getID();
            // The time zone ID comes from the stored location. An unrecognized ID makes forID
            // throw.
            DateTimeZone zone = DateTimeZone.forID(cLocation.getTimeZone());
            df = df.withZone(zone);
            day = day.withZone(zone);
        }

        userCanScan = sp.getBoolean("canScan", false);

        mContext = this;
        Bundle extras = this.getIntent().getExtras();

        // The sources are tried in this order: a parcel extra, then a database path, then saved
        // state. The "campgroundLocation" extra is optional.
        if (extras != null && getIntent().hasExtra("com.galrodor.resortnavigator.model.Event")) {
            // if already sent this is used
            event = extras.getParcelable("com.galrodor.resortnavigator.model.Event");
            if ( getIntent().hasExtra("campgroundLocation")) {
                inCampgroundLocation = (Location) extras.getParcelable("campgroundLocation");
            }
            createEventScreen(event);
        }
        else if ( extras != null && getIntent().hasExtra("EVENT_URL")) {
            String EVENT_URL = extras.getString("EVENT_URL");
            if (EVENT_URL != null) {
                // EVENT_URL is a path relative to the location database. The snapshot at that path
                // holds one event.
                DatabaseReference eventRef = mLocationDatabase.child(EVENT_URL);

                eventRef.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        event = dataSnapshot.getValue(Event.class);
                        // The snapshot key is the start time in milliseconds and replaces the
                        // stored start date. A non-numeric key makes parseLong throw. An event no
                        // longer stored stays null and leaves the views untouched.
                        if (event != null) {
                            event.setStartDate(Long.parseLong(dataSnapshot.getKey()));
                        }

                        createEventScreen(event);
                        // The menu was built before the event arrived: build it again for it.
                        invalidateOptionsMenu();
                    }

                    // A cancelled read leaves the event null and the screen without event data.
                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });

            }
        } else {
            //handle the case when the activity stopped and we have the state previously saved into
            //the savedInstanceState variable of the bundle
            if (savedInstanceState != null){
                event = savedInstanceState.getParcelable("com.galrodor.resortnavigator.model.Event");
                inCampgroundLocation = savedInstanceState.getParcelable("campgroundLocation");
                createEventScreen(event);
            }

        }

    }

    /**
     * Saves under the same keys that the saved-state path of onCreate reads back. The event is
     * still null if the database read has not finished yet.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        //store all the data that we want to persist
        outState.putParcelable("com.galrodor.resortnavigator.model.Event", event);
        outState.putParcelable("campgroundLocation", inCampgroundLocation);
        super.onSaveInstanceState(outState);
    }


    /**
     * With a null event, every view step and the QR block are skipped, so the layout keeps its
     * defaults.
     */
    private void createEventScreen(Event event) {

        if(event != null) {
            // screen title = event title
            setTitle(event.getTitle());
            // Returns RESULT_OK with an empty intent to any caller that started this screen for a
            // result.
            Intent result = new Intent();
            setResult(Activity.RESULT_OK, result);

            // event description
            TextView eventDescription = (TextView)findViewById(R.id.event_description);
            // from html clean up and set
            su.htmlToTextView(eventDescription, event.getDescription());

            // event audience
            TextView eventAudience = (TextView)findViewById(R.id.event_audience);
            // The audience must be non-empty, because substring(0, 1) throws on an empty string.
            // For example, "adults" is shown as "Adults".
            eventAudience.setText(event.getAudience().substring(0, 1).toUpperCase()
                    + event.getAudience().substring(1));

            // The hosted-by row is shown only when a stored location allows member-hosted events
            // and the event has a type. For example, type "local" is shown as "Local".
            if (cLocation != null && cLocation.getAllowMemberHosted() && !event.getType().equals("")) {
                TextView eventHostedBy = (TextView)findViewById(R.id.event_hosted_by);
                eventHostedBy.setText(event.getType().substring(0, 1).toUpperCase()
                        + event.getType().substring(1));
                eventHostedBy.setVisibility(View.VISIBLE);
                findViewById(R.id.event_hosted_by_label).setVisibility(View.VISIBLE);
            }

            // RSVP button
            LinearLayout rsvp = (LinearLayout) findViewById(R.id.rsvp_button);
            rsvp.setBackgroundColor(su.getColorAccent());
            // Only events that request an RSVP keep the button. Otherwise both the button and the
            // whole button bar are hidden.
            if (event.getRsvpRequest()) {
                rsvp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent rsvpIntent = new Intent(mContext, EventRSVPActivity.class);
                        // getCanonicalName() gives
                        // "com.galrodor.resortnavigator.model.Event", which is the key
                        // EventRSVPActivity checks for.
                        rsvpIntent.putExtra(Event.class.getCanonicalName(), event);

                        // May be null. EventRSVPActivity then falls back to the event's own
                        // location text.
                        rsvpIntent.putExtra("campgroundLocation", inCampgroundLocation);
                        mContext.startActivity(rsvpIntent);
                    }
                });
            } else {
                rsvp.setVisibility(View.GONE);
                LinearLayout buttonBar = (LinearLayout)findViewById(R.id.button_bar);
                buttonBar.setVisibility(View.GONE);
            }

            // Event Card Time & Date
            TextView eventTimeDate = (TextView)findViewById(R.id.event_time_date);
            // The end is the start plus the duration in milliseconds. For example, a start
            // printing "Sat 7/4" and an end printing "Sun 7/5" give "Sat 7/4 - Sun 7/5". A
            // same-day event shows the day once.
            String startDate = day.print(event.getStartDate());
            String endDate = day.print(event.getStartDate() + event.getEndDateDuration());
            if (!startDate.equals(endDate)) {
                startDate = startDate + " - " + endDate;
            }
            eventTimeDate.setText(startDate);

            TextView eventTimeTime = (TextView)findViewById(R.id.event_time_time);
            // For example, a 7:00 PM start with a 9,000,000 ms duration prints "7:00 PM - 9:30
            // PM".
            eventTimeTime.setText(df.print(event.getStartDate()) + " - " +
                    df.print(event.getStartDate() + event.getEndDateDuration()));

            final TextView eventLocation = (TextView)findViewById(R.id.event_location);

            // true while the event itself has no image
            Boolean noEventDrawable = true;

            // card image
            if (event.getDrawable() != null && !event.getDrawable().equals("")) {
                // A string that parses as a URL is loaded remotely. Any other string is treated as
                // a drawable resource name, and getIdentifier returns 0 when no resource has that
                // name.
                try {
                    URL url = new URL(event.getDrawable());
                    Uri imageUri = Uri.parse(event.getDrawable());
                    SimpleDraweeView myDraweeView = (SimpleDraweeView) findViewById(R.id.expandedImage);
                    myDraweeView.setImageURI(imageUri);
                } catch (MalformedURLException e) {
                    Resources resources = getResources();
                    int resourceId = resources.getIdentifier(event.getDrawable(),
                            "drawable", getPackageName());
                    SimpleDraweeView myDraweeView = (SimpleDraweeView) findViewById(R.id.expandedImage);
                    myDraweeView.setImageResource(resourceId);
                }

                noEventDrawable = false;
            }

            // True when the location text will be set in the asynchronous callback below, so the
            // synchronous setText at the end is skipped.
            Boolean notFromResortLocation = false;

            // set location name, either from resort location, a map link id, or raw location
            if (inCampgroundLocation != null) {
                locationName = inCampgroundLocation.getTitle();

                // The passed location's image is used only as a fallback when the event has no
                // image of its own.
                if (noEventDrawable == true) {
                    SimpleDraweeView myDraweeView = (SimpleDraweeView) findViewById(R.id.expandedImage);
                    ResortNavigatorUtils.setLocalOrRemoteDrawable(myDraweeView, (Activity) mContext,
                            inCampgroundLocation.getLocalDrawable(), inCampgroundLocation.getDrawable());

                }
            } else if (event.getResortLocationId() != null && !event.getResortLocationId().equals("")) {
                // Slashes become underscores to form a single key. For example, "pool/main" is
                // read from "locations/pool_main".
                locationName = event.getResortLocationId().replaceAll("/", "_");
                notFromResortLocation = true;
                // A final copy, because the anonymous listener cannot read the non-final local.
                final Boolean drawableNotSet = noEventDrawable;
                DatabaseReference locationDBRef = mLocationDatabase
                        .child("locations/" + locationName);

                locationDBRef.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        Location location = null;
                        if (dataSnapshot.getValue() != null) {
                            System.out.println("DEBUG: dataSnapshot: " + dataSnapshot.getValue());
                            location = dataSnapshot.getValue(Location.class);

                            // Uses the looked-up location's image only when the event had none and
                            // the location has a non-empty drawable.
                            if (drawableNotSet == true && location != null &&
                                    location.getDrawable() != null && !location.getDrawable().equals("")) {
                                SimpleDraweeView myDraweeView = (SimpleDraweeView) findViewById(R.id.expandedImage);
                                ResortNavigatorUtils.setLocalOrRemoteDrawable(myDraweeView,
                                        (Activity) mContext, location.getLocalDrawable(), location.getDrawable());
                            } else if (drawableNotSet == true) {
                                AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
                                appBarLayout.setExpanded(false);
                                NestedScrollView nestedScrollView = (NestedScrollView) findViewById(R.id.nested_scroll_view);
                                nestedScrollView.setNestedScrollingEnabled(false);
                            }
                            // Prefers the stored location's title and falls back to the event's
                            // raw location text.
                            if (location != null && location.getTitle() != null && !location.getTitle().equals("")) {
                                locationName = location.getTitle();
                            } else {
                                locationName = event.getLocation();
                            }

                        } else {
                            if (drawableNotSet == true) {
                                AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
                                appBarLayout.setExpanded(false);
                                NestedScrollView nestedScrollView = (NestedScrollView) findViewById(R.id.nested_scroll_view);
                                nestedScrollView.setNestedScrollingEnabled(false);
                            }
                            locationName = event.getLocation();
                        }
                        // The location text is set here because the synchronous path skipped it
                        // for this case.
                        eventLocation.setText(locationName);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
            } else if (event.getLocation() != null){
                locationName = event.getLocation();
            } else {
                locationName = "";
            }
            if (!notFromResortLocation) {
                eventLocation.setText(locationName);
            }
        }


        // The string resource holds minutes, and multiplying by 60000 converts them to
        // milliseconds. For example, "30" gives 1,800,000, so the QR appears from 30 minutes
        // before the start. A non-numeric value makes parseLong throw.
        long millisToDisplayQR = Long.parseLong(getString(R.string.time_to_display_qr)) * 60000;

        // A window of 0 shows the QR at any time. Otherwise it shows once the current time passes
        // the start minus the window.
        if (event != null && (Calendar.getInstance().getTimeInMillis() > event.getStartDate() - millisToDisplayQR
                || millisToDisplayQR == 0)) {
            // Set even when the event has no QR. The menu checks getDisplayQR again before it
            // shows the scanner.
            mDisplayQRTime = true;
            ImageView qrCode = (ImageView) findViewById(R.id.qr_code);
            if (event.getDisplayQR()) {
                JSONObject jsonObject = new JSONObject();
                try {
                    // The QR payload is JSON holding the signed-in user's ID and the event start
                    // time as the ID. The scanner item sends the same start time as "qrCodeID".
                    jsonObject.put("qrCodeUser", FirebaseAuth.getInstance().getUid());

                    jsonObject.put("qrCodeID", String.valueOf(event.getStartDate()));
                    ResortNavigatorUtils.getQRCode(jsonObject.toString(), qrCode, this);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                qrCode.setVisibility(View.VISIBLE);
            } else {
                qrCode.setVisibility(View.GONE);
            }
        }
    }


    /**
     * The favorite and scanner items are set up only for a signed-in user with a stored location.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();

        if (firebaseUser != null && mLocationID != null) {
            String uid = firebaseUser.getUid();
            final MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.menu_favorite, menu);
            for (int i=0; i < menu.size(); i++) {
                // mutate() gives this item its own drawable, so the tints below do not change
                // other users of the same icon.
                final Drawable currentItem = menu.getItem(i).getIcon().mutate();
                // scanner item is only shown once the QR display time is reached
                if (mDisplayQRTime && menu.getItem(i).getItemId() == R.id.scanner && event.getDisplayQR()) {

                    // The scanner item is made visible and tinted only for users allowed to scan.
                    if (userCanScan) {
                        menu.getItem(i).setVisible(true);
                        currentItem.setColorFilter(ContextCompat.getColor(mContext,
                                R.color.app_color_accent_text), PorterDuff.Mode.SRC_ATOP);
                    }
                } else if ( event != null ) {
                    currentItem.setAlpha(255);
                    // Local and resort events are stored in separate subtrees, chosen by the event
                    // type.
                    String typePrefix = "/events-resort/";
                    if (event.getType().equals("local")) {
                        typePrefix = "/events-local/";
                    }

                    // Public mirror path: user-written/<location>/favorites/<type>/<start
                    // time>/<uid>. The start time string acts as the event key.
                    eventFavoritesRef = FirebaseUtils.getDatabaseRef(mContext).child("user-written").child(mLocationID)
                            .child("favorites").child(typePrefix).child(event.getStartDate().toString())
                            .child(uid);

                    // The user's own path: campground-locations/<location>/favorites/<type>/<start
                    // time>, under the user reference. Its "favorite" and "startDate" children are
                    // written on toggle.
                    dbRef = FirebaseUtils.getUserRef(mContext).child("campground-locations").
                            child(mLocationID).child("favorites").child(typePrefix).
                            child(event.getStartDate().toString());

                    dbRef.child("favorite").addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            // A missing value or false both count as not favorite and get the
                            // plain tint. Only a stored true gets the accent tint and marks the
                            // event as a favorite.
                            if (dataSnapshot == null || dataSnapshot.getValue() == null ||
                                    !(Boolean)dataSnapshot.getValue()) {
                                event.setFavorite(false);
                                currentItem.setColorFilter(ContextCompat.getColor(mContext,
                                        R.color.app_color_accent_text), PorterDuff.Mode.SRC_ATOP);
                            } else {
                                event.setFavorite(true);
                                currentItem.setColorFilter(su.getColorAccent(), PorterDuff.Mode.SRC_ATOP);
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            Log.e(TAG, databaseError.toString());
                        }
                    });
                }
            }
        }
        // Returning true shows the menu, even when it is left empty for a signed-out user or a
        // missing location.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        // Toggles the favorite, writes both mirrors and the start date, then passes the event to
        // EventAlarmReceiver. It does nothing until onCreateOptionsMenu has set dbRef and
        // eventFavoritesRef for a shown event.
        if (id == R.id.action_favorite && dbRef != null) {
            Drawable currentItem = item.getIcon().mutate();
            currentItem.setColorFilter(su.getColorAccent(), PorterDuff.Mode.SRC_ATOP);
            if (event.getFavorite()) {
                currentItem.setColorFilter(ContextCompat.getColor(mContext,
                        R.color.app_color_accent_text), PorterDuff.Mode.SRC_ATOP);
                dbRef.child("favorite").setValue(false);
                dbRef.child("startDate").setValue(event.getStartDate());
                eventFavoritesRef.setValue(false);
                event.setFavorite(false);
                // The notification label is the location name prefixed with "@".
                EventAlarmReceiver.setNotification(event, mContext, "@" + locationName);
            } else {
                currentItem.setColorFilter(su.getColorAccent(), PorterDuff.Mode.SRC_ATOP);
                dbRef.child("favorite").setValue(true);
                dbRef.child("startDate").setValue(event.getStartDate());
                eventFavoritesRef.setValue(true);
                event.setFavorite(true);
                EventAlarmReceiver.setNotification(event, mContext, "@" + locationName);
            }
        }

        // Starts the scanner in "event-scan" mode with the stored location and the event start
        // time as the ID, matching the "qrCodeID" in the QR payload.
        if (id == R.id.scanner) {

            Intent qrCodeIntent = new Intent(this,QRCodeScannerActivity.class);
            qrCodeIntent.putExtra("qrCodeType", "event-scan");
            qrCodeIntent.putExtra("currentLocationParcel", cLocation);
            qrCodeIntent.putExtra("qrCodeID", String.valueOf(event.getStartDate()));
            mContext.startActivity(qrCodeIntent);
        }

        // Handled items still fall through to the superclass, whose return value is passed back.
        return super.onOptionsItemSelected(item);
    }
}
