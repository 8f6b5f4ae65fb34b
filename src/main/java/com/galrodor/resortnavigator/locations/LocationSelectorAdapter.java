/*
 * Binds campground locations to list rows and keeps each active row's favorite star in step with
 * the user's record in Firebase Realtime Database. The hosting screen builds the adapter once with
 * a distance-sorted list, calls updateData when a newer position gives a new order, and calls
 * filter as the search text changes. onBindViewHolder attaches a value listener for each active
 * row and stores it on the holder, and onViewRecycled removes it when the holder goes back to the
 * pool. A row tap saves the location's time zone, colors and icon set to shared preferences before
 * starting the next screen.
 */
package com.galrodor.resortnavigator.locations;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.location.Location;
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
import com.galrodor.resortnavigator.business.BusinessDetailActivity;
import com.galrodor.resortnavigator.menu.GridMenuActivity;
import com.galrodor.resortnavigator.model.CampgroundLocation;
import com.galrodor.resortnavigator.utils.FirebaseUtils;
import com.galrodor.resortnavigator.utils.SubscriptionGeofence;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class LocationSelectorAdapter extends RecyclerView.Adapter<LocationSelectorAdapter.MyHolder> {
    /**
     * The list that rows are drawn from; the constructor keeps the caller's list object itself, so
     * filter clears and refills that same list in place.
     */
    private List<CampgroundLocation> jLocations;
    /**
     * A full copy taken at construction, which filter always rebuilds from; updateData does not
     * change it, so after a filter pass the rows follow the order this copy had at construction.
     */
    private List<CampgroundLocation> origJLocations;
    private Location mLocation;
    private Activity mContext;
    private SharedPreferences sharedPref;
    private static final String TAG = "LocationSelectorAdaptor";

    /**
     * The context must be an Activity because it is cast here and later used to start activities;
     * a plain Context throws ClassCastException on this cast.
     */
    LocationSelectorAdapter(Context context, List<CampgroundLocation> locationList, Location currentLocation) {
        mContext = (Activity) context;
        jLocations = locationList;
        origJLocations = new ArrayList<>();
        origJLocations.addAll(locationList);
        mLocation = currentLocation;
        sharedPref = context.getSharedPreferences("resort_navigator", Context.MODE_PRIVATE);
    }

    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.list_item_campground_locations, parent, false);

        return new MyHolder(v);
    }

    // Fills in the location's name, city and state, colors its favorite star and sets up the click handlers
    @Override
    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(@NonNull MyHolder holder, int position)
    {

        // Positions index jLocations, which may be filtered, not origJLocations.
        final CampgroundLocation currentItem = jLocations.get(position);

        holder.titleTextView.setText(currentItem.getName());

        float[] distanceArray = new float[3];
        Location.distanceBetween(mLocation.getLatitude(), mLocation.getLongitude(), currentItem.getLatitude(), currentItem.getLongitude(), distanceArray);
        holder.locationTextView.setText(currentItem.getCity() + ", " + currentItem.getState());
        // Each bind resets the icon and tint, since a recycled holder otherwise keeps the previous
        // location's tint; the tint starts from the cached favorite flag and the Firebase listener
        // below corrects it once its value arrives.
        holder.imageViewFavorite.setImageResource(R.drawable.ic_star_white_24dp);
        if (currentItem.getFavorite()) {
            holder.imageViewFavorite.setColorFilter(ContextCompat.getColor(mContext, R.color.app_colorAccent), PorterDuff.Mode.SRC_ATOP);
        }
        else {
            holder.imageViewFavorite.setColorFilter(ContextCompat.getColor(mContext, R.color.greyed_out), PorterDuff.Mode.SRC_ATOP);
        }
        if (currentItem.getActive()) {
            holder.activeTextView.setText(null);
            holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The chosen location's theme and time zone are written before the next screen
                    // starts so that screen can read them; apply updates the in-memory preferences
                    // at once and writes to disk afterwards.
                    SharedPreferences.Editor editor = mContext.getSharedPreferences("resort_navigator", Context.MODE_PRIVATE).edit();
                    editor.putString("campgroundTimeZone", currentItem.getTimeZone());
                    editor.putInt("colorAccent", Color.parseColor(currentItem.getColorAccent()));
                    editor.putInt("colorBackground", Color.parseColor(currentItem.getColorBackground()));
                    editor.putInt("colorPrimary", Color.parseColor(currentItem.getColorPrimary()));
                    editor.putString("iconSet", currentItem.getIconSet());
                    editor.apply();


                    FirebaseUtils.updateLocationRef(mContext);

                    Intent intent;
                    // getBusinessOnly may return null; null and false both lead to
                    // GridMenuActivity, and only true leads to BusinessDetailActivity.
                    if (currentItem.getBusinessOnly() != null && currentItem.getBusinessOnly()) {
                        intent = new Intent(mContext, BusinessDetailActivity.class);
                    }
                    else {
                        intent = new Intent(mContext, GridMenuActivity.class);
                    }
                    intent.putExtra("currentLocationParcel", currentItem);
                    mContext.startActivity(intent);
                }
            });

            // Add favorites value to locations
            final DatabaseReference userLocationDBRef = FirebaseUtils.getUserRef(mContext).child("campground-locations").child(currentItem.getID());
            // This listener stays attached until the holder is recycled. It fires once with the
            // current value and again on every change, each time updating currentItem and this
            // holder.
            holder.favoriteRef = userLocationDBRef.child("favorite");
            holder.favoriteListener = holder.favoriteRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    // A missing value counts as not favorite; otherwise the stored value is read
                    // as a Boolean.
                    if (dataSnapshot.getValue() != null && (Boolean) dataSnapshot.getValue()) {
                        currentItem.setFavorite(true);
                        holder.imageViewFavorite.setColorFilter(ContextCompat.getColor(mContext, R.color.app_colorAccent), PorterDuff.Mode.SRC_ATOP);
                    }
                    else {
                        currentItem.setFavorite(false);
                        holder.imageViewFavorite.setColorFilter(ContextCompat.getColor(mContext, R.color.greyed_out), PorterDuff.Mode.SRC_ATOP);
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
            // This handles adding and removing favorite status when the star is clicked
            holder.imageViewFavorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String toastString;
                    final SubscriptionGeofence mSubGeofence = new SubscriptionGeofence("GeoFence");
                    // The toggle reads currentItem's flag, which the listener above sets from the
                    // database, so the action taken follows the last known stored state.
                    if (currentItem.getFavorite()) {
                        mSubGeofence.removeSubscriptionGeofence(currentItem, mContext);
                        // Unfavoriting also clears the saved "currentLocationJson" preference and
                        // drops the geofence and topic subscriptions for this location.
                        sharedPref.edit().putString("currentLocationJson", null).apply();
                        holder.imageViewFavorite.setColorFilter(ContextCompat.getColor(mContext, R.color.greyed_out), PorterDuff.Mode.SRC_ATOP);
                        toastString = mContext.getString(R.string.toast_remove_favorite_resort);
                        FirebaseUtils.unsubscribeToTopics(userLocationDBRef, currentItem.getID());
                        // Writing the flag makes the value listener fire again with the new value,
                        // which sets the same tint and flag this branch has already set.
                        userLocationDBRef.child("favorite").setValue(false);
                        currentItem.setFavorite(false);
                    }
                    else {
                        mSubGeofence.buildSubscriptionGeofence(currentItem, mContext);
                        holder.imageViewFavorite.setColorFilter(ContextCompat.getColor(mContext, R.color.app_colorAccent), PorterDuff.Mode.SRC_ATOP);
                        toastString = mContext.getString(R.string.toast_add_favorite_resort);
                        final DatabaseReference dataDBRef = FirebaseUtils.getDatabaseRef(mContext).child("location-data").child(currentItem.getID());
                        FirebaseUtils.subscribeToTopics(userLocationDBRef, dataDBRef, currentItem.getID(), mContext);
                        userLocationDBRef.child("favorite").setValue(true);
                        currentItem.setFavorite(true);
                    }
                    Toast.makeText(mContext, toastString, Toast.LENGTH_LONG).show();
                }
            });
        }
        else {
            holder.activeTextView.setText(R.string.location_inactive);
            // Inactive rows cannot be opened or starred. The listeners are cleared because a
            // recycled holder may still carry them from an active row.
            holder.relativeLayout.setOnClickListener(null);
            holder.imageViewFavorite.setOnClickListener(null);
        }
    }

    // A holder going back to the pool drops the favorite listener of the location it showed.
    @Override
    public void onViewRecycled(@NonNull MyHolder holder) {
        // favoriteRef is assigned together with favoriteListener in onBindViewHolder, so it is
        // non-null whenever the listener is; nulling the listener keeps a later recycle from
        // removing it again.
        if (holder.favoriteListener != null) {
            holder.favoriteRef.removeEventListener(holder.favoriteListener);
            holder.favoriteListener = null;
        }
    }

    @Override
    public int getItemCount()
    {
        // Counts the current, possibly filtered list, e.g. 2 rows when a query matches 2 of 10
        // locations.
        return jLocations.size();
    }

    static public class MyHolder extends RecyclerView.ViewHolder
    {
        TextView titleTextView;
        TextView distanceTextView;
        TextView locationTextView;
        ImageView imageViewFavorite;
        TextView activeTextView;
        RelativeLayout relativeLayout;
        /**
         * The database path and listener of the active row this holder shows, kept so
         * onViewRecycled can detach exactly that listener; favoriteListener is null until an
         * active row is bound.
         */
        DatabaseReference favoriteRef;
        ValueEventListener favoriteListener;

        public MyHolder(View itemView)
        {
            super(itemView);
            titleTextView = itemView.findViewById(R.id.list_title);
            distanceTextView = itemView.findViewById(R.id.list_distance);
            locationTextView = itemView.findViewById(R.id.list_location);
            activeTextView = itemView.findViewById(R.id.active);
            imageViewFavorite = itemView.findViewById(R.id.imageview_favorite);
            relativeLayout = itemView.findViewById(R.id.location);

        }
    }

    /**
     * Replaces the row list and the reference position, then redraws every row in the new order;
     * origJLocations is left unchanged.
     */
    void updateData(List<CampgroundLocation> viewModels, Location currentLocation) {
        jLocations = viewModels;
        mLocation = currentLocation;
        notifyDataSetChanged();
    }

    // Filters the locations listview and locations array when the user types a query into the filter editText box
    void filter(String text) {
        // Clearing first means each call starts from an empty list, so repeated calls do not pile
        // up matches.
        jLocations.clear();
        // An empty query restores every location held in origJLocations.
        if(text.length() == 0){
            jLocations.addAll(origJLocations);
        }
        else{
            for (CampgroundLocation campgroundLocation : origJLocations){
                // The query arrives lower-cased from the search field; each field is lower-cased
                // with the same default locale and matched as a substring, e.g. "tx" matches a
                // state of "TX", and "lake" matches a name "Pine Lake" or a city "Lakeside".
                if(campgroundLocation.getName().toLowerCase(Locale.getDefault()).contains(text)
                        || campgroundLocation.getCity().toLowerCase(Locale.getDefault()).contains(text)
                        || campgroundLocation.getState().toLowerCase(Locale.getDefault()).contains(text))
                {
                    jLocations.add(campgroundLocation);
                }

            }
        }
        notifyDataSetChanged();
    }
}
