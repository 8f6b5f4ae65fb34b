/*
 * Binds a Firebase-backed list of campground events to rows showing a day header, start time,
 * location, cost, character and host icons, and a favorite or RSVP button. Each row's key is the
 * event's start time in milliseconds, which drives the ended-event check, the day headers and the
 * per-user database paths. Favorite state comes from preloaded user maps or, failing that, from a
 * live listener that each holder keeps and drops when it is bound again. Tapping the star writes
 * the new state to two database paths and then passes the event to EventAlarmReceiver to schedule
 * or cancel its reminder.
 */
package com.galrodor.resortnavigator.events;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrodor.resortnavigator.R;
import com.galrodor.resortnavigator.model.CampgroundLocation;
import com.galrodor.resortnavigator.model.Event;
import com.galrodor.resortnavigator.model.Location;
import com.galrodor.resortnavigator.utils.FirebaseUtils;
import com.galrodor.resortnavigator.utils.StyleUtils;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * The adapter keeps state in its fields from one bind to the next, namely which days already have
 * a header row and the last hosted toast text, so results depend on the order in which rows are
 * bound.
 */
class EventAdapter extends FirebaseRecyclerAdapter<Event, EventAdapter.MyHolder> {
    /**
     * Formats each row's time of day. The constructor replaces it with a copy in the campground's
     * time zone, because Joda formatters are immutable and withZone returns a new one.
     */
    private DateTimeFormatter dfItem = DateTimeFormat.forPattern("h:mm a");
    /**
     * Formats the day header and also serves as the per-day key in firstEventsFound. Two events
     * share one header exactly when they print as the same day in the campground's zone.
     */
    private DateTimeFormatter dfRow = DateTimeFormat.forPattern("EEEE M/d");
    /**
     * Kept as an Activity rather than a plain Context because both click handlers call
     * startActivityForResult on it.
     */
    private Activity mContext;
    private Map<String, Location> inCampgroundLocations;
    private Map<String, Boolean> userRSVPS;
    /**
     * Duration of the toast shown when the hosted icon is tapped.
     */
    private int duration = Toast.LENGTH_LONG;
    private CharSequence toastText = "";
    /**
     * Start times of the rows chosen to carry a day header. They are kept so that a rebound row
     * shows its header again, even though its day is already in firstEventsFound.
     */
    private Set<Long> firstEvents = new HashSet<>();
    /**
     * Printed day strings that already have a header row.
     */
    private Set<String> firstEventsFound = new HashSet<>();
    private int mColorAccent;
    /**
     * True only until the first row that has not ended is bound, which forces that row to take a
     * header.
     */
    private Boolean setFirstEvent = true;
    private Boolean sentOldEventCall = false;
    private Boolean allowMemberEvents = false;
    private String mUserId;
    private String mLocationID;
    /**
     * Start times, as decimal strings, that the user has starred. A match here tints the star
     * without any database read.
     */
    private Set<String> userFavorites;
    private Long currentTimeInMillis;
    private Boolean hasSpecialEventIcon = false;

    /**
     * Reads the campground's ID and time zone, the signed-in user and the accent color once, so
     * campgroundLocation must not be null. The maps and the set are stored by reference and read
     * on every bind.
     */
    EventAdapter(FirebaseRecyclerOptions<Event> options, Activity context, Boolean allowMemberEvents,
                 Map<String, Location> inCampgroundLocations, Set<String> userFavorites,
                 Map<String, Boolean> userRSVPS, CampgroundLocation campgroundLocation) {
        super(options);
        mContext = context;
        mLocationID = campgroundLocation.getID();
        // Joda's forID throws IllegalArgumentException for an unknown zone ID, so an invalid time
        // zone on the campground makes construction fail.
        DateTimeZone timeZone = DateTimeZone.forID(campgroundLocation.getTimeZone());
        dfItem = dfItem.withZone(timeZone);
        dfRow = dfRow.withZone(timeZone);
        // mUserId stays null when no user is signed in. It is used as a path segment of the favorites path.
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        if (firebaseUser !=  null) {
            mUserId = firebaseUser.getUid();
        }
        this.inCampgroundLocations = inCampgroundLocations;
        this.allowMemberEvents = allowMemberEvents;
        this.userFavorites = userFavorites;
        this.userRSVPS = userRSVPS;
        // Accent color used to tint starred events and accepted RSVPs.
        mColorAccent = new StyleUtils(context).getColorAccent();
        // This is captured once, when the adapter is built. The favorite and RSVP lookups use
        // this snapshot, while the ended-event check reads the live clock on every bind.
        currentTimeInMillis = Calendar.getInstance().getTimeInMillis();
    }

    @NonNull
    @Override
    public EventAdapter.MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The character icon is enabled only when this string resource is non-empty. It names a
        // drawable that is looked up by name when a row is bound.
        hasSpecialEventIcon = !mContext.getString(R.string.character_drawable).equals("");
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_event, parent, false);
        return new MyHolder(view);
    }

    /**
     * Each bind either collapses an ended row or fills every view and registers every click
     * listener again, because the holder may still carry the views and listeners of another event.
     */
    @Override
    protected void onBindViewHolder(@NonNull final MyHolder holder, int position, @NonNull final Event model) {
        // A one-element array lets the location lookup's listener write the name and the click
        // handler of the favorite button read it, since inner classes only capture effectively final locals.
        final String[] locationName = new String[1];
        // Long.parseLong throws NumberFormatException on a non-numeric key. This value is also
        // copied into the model as its start date, and the favorite and RSVP paths use it as their key.
        Long startTime = Long.parseLong(this.getRef(position).getKey());
        // A holder keeps the live favorite or RSVP listener of one bind only, so the one of its
        // earlier event is removed first.
        if (holder.stateListener != null) {
            holder.stateRef.removeEventListener(holder.stateListener);
            holder.stateListener = null;
        }
        // events that have already ended are collapsed to zero height
        if (startTime + model.getEndDateDuration() < Calendar.getInstance().getTimeInMillis()) {
            // Example: an event starting at 1,000,000 ms with a duration of 3,600,000 ms is hidden
            // once the clock passes 4,600,000 ms. The item stays in the adapter and is only drawn
            // with zero height.
            holder.view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            if (!sentOldEventCall) {
                sentOldEventCall = true;
            }
        } else {
            if (hasSpecialEventIcon && model.getCharacter()) {
                // getIdentifier returns 0 when no drawable has that name.
                int resID = mContext.getResources().getIdentifier(mContext.getString(R.string.character_drawable), "drawable", mContext.getPackageName());
                holder.imageViewCharacter.setImageResource(resID);
                holder.imageViewCharacter.setVisibility(View.VISIBLE);
            } else {
                holder.imageViewCharacter.setVisibility(View.GONE);
            }
            if (model.getCost()) {
                holder.imageViewCost.setVisibility(View.VISIBLE);
            } else {
                holder.imageViewCost.setVisibility(View.GONE);
            }

            // Copying the key into the model makes getStartDate valid for the header set, the
            // favorite keys, the intents and the alarm below.
            model.setStartDate(startTime);
            // the first event of each day shows the date header
            if (setFirstEvent || !firstEventsFound.contains(dfRow.print(startTime))) {
                // Example: for rows at 9:00 and 14:00 on the same day bound in that order, the
                // 9:00 row is added and its day string recorded, so the 14:00 row finds its day
                // and gets no header. If the 14:00 row were bound first, it would carry the header
                // instead.
                firstEvents.add(model.getStartDate());
                firstEventsFound.add(dfRow.print(startTime));
            }
            setFirstEvent = false;
            // Restores full height, since this holder may last have shown a collapsed ended row.
            holder.view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            if (firstEvents.contains(model.getStartDate())) {
                holder.startDateTextView.setText(dfRow.print(startTime));
                holder.startDateTextView.setVisibility(View.VISIBLE);
            } else {
                holder.startDateTextView.setVisibility(View.GONE);
            }

            holder.titleTextView.setText(model.getTitle());
            // The location text is chosen in this order: the title from the preloaded campground
            // map, then the event's free-text location, then an asynchronous lookup under
            // locations/<id>.
            if (model.getResortLocationId() != null && !model.getResortLocationId().equals("") && inCampgroundLocations.containsKey(model.getResortLocationId())) {
                locationName[0] = "@" + inCampgroundLocations.get(model.getResortLocationId()).getTitle();
                holder.locationTextView.setText(locationName[0]);
            } else if (model.getLocation() != null && !model.getLocation().equals("")) {
                locationName[0] = "@" + model.getLocation();
                holder.locationTextView.setText(locationName[0]);
            } else {
                locationName[0] = "";
                // The text view is set only when the lookup answers, so until then it keeps
                // whatever text this holder showed before.
                DatabaseReference locationsRef = FirebaseUtils.getDatabaseLocationRef(mContext);
                locationsRef.child("locations/" + model.getResortLocationId()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        if (dataSnapshot.getValue() != null) {
                            Location location = dataSnapshot.getValue(Location.class);
                            if (location != null && location.getTitle() != null && !location.getTitle().equals("")) {
                                locationName[0] = "@" + location.getTitle();
                            }
                        }
                        // Runs even when the lookup finds no title, which clears the text to
                        // empty.
                        holder.locationTextView.setText(locationName[0]);
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                    }
                });
            }

            holder.startTimeTextView.setText(dfItem.print(startTime));

            // Hosted Imageview
            if (allowMemberEvents && model.getType() != null && model.getType().equals("resort")) {
                holder.imageViewHosted.setImageResource(R.drawable.ic_store_white_24dp);
                holder.imageViewHosted.setVisibility(View.VISIBLE);
                // toastText is a single field shared by the whole adapter and overwritten by every
                // bind, so each row's click keeps its own copy below.
                toastText = mContext.getString(R.string.toast_events_resort_hosted);
            } else if (allowMemberEvents && model.getType() != null && model.getType().equals("member")) {
                holder.imageViewHosted.setImageResource(R.drawable.ic_person_white_24dp);
                holder.imageViewHosted.setVisibility(View.VISIBLE);
                toastText = mContext.getString(R.string.toast_events_member_hosted);
            } else {
                holder.imageViewHosted.setVisibility(View.GONE);
            }

            final CharSequence hostedToastText = toastText;
            holder.imageViewHosted.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(mContext, hostedToastText, duration).show();
                }
            });

            // Favorites Imageview
            final String childStringFavorites;
            // Only the type "local" maps to events-local. Every other type, including resort and
            // member, shares events-resort. The value keys both the RSVP and the favorites paths.
            if (model.getType().equals("local")) {
                childStringFavorites = "events-local";
            } else {
                childStringFavorites = "events-resort";
            }

            // Decimal string of the start time, for example "1000000", which matches the row key
            // and is the key into userRSVPS, userFavorites and the database paths.
            String startDate = model.getStartDate().toString();

            // RSVP events use a person icon whose tint has three states and opens a separate
            // screen. Other events use a star that is toggled in place.
            if (model.getRsvpRequest()) {
                holder.imageViewFavorite.setImageResource(R.drawable.ic_person_add_white_36dp);
                // get from the user's list
                if (userRSVPS != null && userRSVPS.containsKey(startDate)) {
                    // The preloaded map takes precedence over the database: true tints accent and
                    // false tints grey, with no white state on this path.
                    if (userRSVPS.get(startDate)) {
                        model.setFavorite(true);
                        holder.imageViewFavorite.setColorFilter(mColorAccent, PorterDuff.Mode.SRC_ATOP);
                    } else {
                        model.setFavorite(false);
                        holder.imageViewFavorite.setColorFilter(ContextCompat.getColor(mContext, R.color.greyed_out), PorterDuff.Mode.SRC_ATOP);
                    }
                } else {
                    // otherwise look up whether the user said yes
                    if (startTime < currentTimeInMillis) {
                        // addValueEventListener keeps listening after the first result, so later
                        // changes to "attending" repaint this holder until it is bound again.
                        // Accent means yes, grey means no, and white means no answer.
                        holder.stateRef = FirebaseUtils.getUserRef(mContext).child("campground-locations").child(mLocationID).child("user-rsvp").child(childStringFavorites).child(startDate);
                        holder.stateListener = holder.stateRef.addValueEventListener(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                if (dataSnapshot.hasChild("attending")) {
                                    if ((Boolean) dataSnapshot.child("attending").getValue()) {
                                        model.setFavorite(true);
                                        holder.imageViewFavorite.setColorFilter(mColorAccent, PorterDuff.Mode.SRC_ATOP);
                                    } else {
                                        model.setFavorite(false);
                                        holder.imageViewFavorite.setColorFilter(ContextCompat.getColor(mContext, R.color.greyed_out), PorterDuff.Mode.SRC_ATOP);
                                    }
                                } else {
                                    model.setFavorite(false);
                                    holder.imageViewFavorite.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {
                            }
                        });
                    } else {
                        model.setFavorite(false);
                        holder.imageViewFavorite.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                    }
                }

                // open EventRSVPActivity
                holder.imageViewFavorite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(v.getContext(), EventRSVPActivity.class);
                        intent.putExtra("com.galrodor.resortnavigator.model.Event", model);
                        // The campground entry is looked up by the event's location ID and sent
                        // along as a parcelable extra.
                        intent.putExtra("campgroundLocation", (Parcelable) inCampgroundLocations.get(model.getResortLocationId()));
                        // Request code 2 here and 1 for the detail screen let the activity tell RSVP results
                        // apart from detail results.
                        mContext.startActivityForResult(intent, 2);
                    }
                });

            } else {
                // Star events have two tints only: accent when starred and white otherwise.
                holder.imageViewFavorite.setImageResource(R.drawable.ic_star_white_24dp);
                // A match in the preloaded favorites set tints accent and attaches no database
                // listener.
                if (userFavorites != null && userFavorites.contains(startDate)) {
                    model.setFavorite(true);
                    holder.imageViewFavorite.setColorFilter(mColorAccent, PorterDuff.Mode.SRC_ATOP);
                } else {
                    if (startTime < currentTimeInMillis) {
                        // This listener stays attached until the holder is bound again and
                        // repaints on every change to "favorite". A missing or false value shows
                        // white.
                        holder.stateRef = FirebaseUtils.getUserRef(mContext).child("campground-locations").child(mLocationID).child("favorites").child(childStringFavorites).child(startDate);
                        holder.stateListener = holder.stateRef.addValueEventListener(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                if (dataSnapshot.hasChild("favorite")) {
                                    if ((Boolean) dataSnapshot.child("favorite").getValue()) {
                                        model.setFavorite(true);
                                        holder.imageViewFavorite.setColorFilter(mColorAccent, PorterDuff.Mode.SRC_ATOP);
                                    } else {
                                        model.setFavorite(false);
                                        holder.imageViewFavorite.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                                    }
                                } else {
                                    model.setFavorite(false);
                                    holder.imageViewFavorite.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {
                            }
                        });
                    } else {
                        model.setFavorite(false);
                        holder.imageViewFavorite.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                    }
                }
                // events-local/57970582981 || events-resort/57970582981
                DatabaseReference dbRef = FirebaseUtils.getUserRef(mContext).child("campground-locations").child(mLocationID).child("favorites").child(childStringFavorites).child(startDate);
                // Per-event mirror under user-written, holding one child per user ID with the same
                // true or false value.
                DatabaseReference eventFavoritesRef = FirebaseUtils.getDatabaseRef(mContext).child("user-written").child(mLocationID).child("favorites").child(childStringFavorites).child(startDate).child(mUserId);

                holder.imageViewFavorite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The toggle reads model.getFavorite, which was set by the bind or by the
                        // listener. The tint changes at once without waiting for the writes.
                        // model.setFavorite must run before setNotification, which reads it to
                        // choose between scheduling and cancelling the reminder.
                        if (model.getFavorite()) {
                            holder.imageViewFavorite.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                            dbRef.child("favorite").setValue(false);
                            dbRef.child("startDate").setValue(model.getStartDate());
                            eventFavoritesRef.setValue(false);
                            model.setFavorite(false);
                            // Passes the location text as it stands at click time, so it is empty
                            // if the asynchronous lookup has not answered yet.
                            EventAlarmReceiver.setNotification(model, mContext, locationName[0]);
                        } else {
                            holder.imageViewFavorite.setColorFilter(mColorAccent, PorterDuff.Mode.SRC_ATOP);
                            dbRef.child("favorite").setValue(true);
                            dbRef.child("startDate").setValue(model.getStartDate());
                            eventFavoritesRef.setValue(true);
                            model.setFavorite(true);
                            EventAlarmReceiver.setNotification(model, mContext, locationName[0]);
                        }
                    }
                });
            }

            // Tapping the whole row opens the detail screen with the event parcel and its
            // campground entry, using request code 1.
            holder.eventRelativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), EventDetailActivity.class);
                    intent.putExtra("com.galrodor.resortnavigator.model.Event", model);
                    intent.putExtra("campgroundLocation", (Parcelable) inCampgroundLocations.get(model.getResortLocationId()));
                    mContext.startActivityForResult(intent, 1);
                }
            });
        }
    }

    /**
     * Looks up the row's views once at creation so that binds skip findViewById. It also carries
     * the live database listener of its current event so that the next bind can detach it.
     */
    public static class MyHolder extends RecyclerView.ViewHolder {
        /**
         * The item root. Binds replace its layout params to collapse or restore the row.
         */
        public View view;
        RelativeLayout eventRelativeLayout;
        TextView startDateTextView;
        TextView titleTextView;
        TextView locationTextView;
        TextView startTimeTextView;
        ImageView imageViewFavorite;
        ImageView imageViewCost;
        ImageView imageViewCharacter;
        ImageView imageViewHosted;
        // the live favorite or RSVP lookup of the event bound last, if any
        DatabaseReference stateRef;
        ValueEventListener stateListener;

        public MyHolder(View itemView) {
            super(itemView);
            view = itemView;
            eventRelativeLayout = itemView.findViewById(R.id.event);
            startDateTextView = itemView.findViewById(R.id.list_start_date);
            titleTextView = itemView.findViewById(R.id.list_title);
            locationTextView = itemView.findViewById(R.id.list_location);
            startTimeTextView = itemView.findViewById(R.id.list_start_time);
            imageViewFavorite = itemView.findViewById(R.id.imageview_favorite);
            imageViewCost = itemView.findViewById(R.id.imageview_cost);
            imageViewCharacter = itemView.findViewById(R.id.imageview_character);
            imageViewHosted = itemView.findViewById(R.id.imageview_hosted);

        }
    }
}
