/*
 * Binds each Business child of a Firebase query into a list row showing its title, an optional
 * distance and an optional category. Tapping a row opens BusinessDetailActivity with that Business
 * as a parcel. onCreateViewHolder inflates the row and keeps the parent's context, which the click
 * listener set in onBindViewHolder later uses to start the detail screen. The dbContext given at
 * construction switches the distance off for "dining-resort" lists, and MyHolder caches the row's
 * view lookups.
 */
package com.galrodor.resortnavigator.business;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrodor.resortnavigator.R;
import com.galrodor.resortnavigator.model.Business;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;

public class BusinessAdapter extends FirebaseRecyclerAdapter<Business, BusinessAdapter.MyHolder> {

    private String dbContext;

    /**
     * dbContext must be non-null, because onBindViewHolder calls equals on it whenever a distance
     * is present.
     */
    public BusinessAdapter(@NonNull FirebaseRecyclerOptions<Business> options, String dbContext) {
        super(options);
        this.dbContext = dbContext;
    }

    @Override
    protected void onBindViewHolder(@NonNull final MyHolder holder, final int position, @NonNull final Business model) {
        // The database key of this row becomes the business id and travels in the parcel; the
        // detail screen builds its special-popup preference key from it.
        model.setId(getRef(position).getKey());
        holder.titleTextView.setText(model.getTitle());
        // Both branches set visibility explicitly because holders are reused. For example, in
        // "attractions" a distance of 2.5 shows "2.5" with its unit, while in "dining-resort" the
        // same row hides both views.
        if (model.getDistance() != null && !dbContext.equals("dining-resort")) {
            holder.distanceTextView.setText(model.getDistance().toString());
            holder.distanceTextView.setVisibility(View.VISIBLE);
            holder.distanceUnitTextView.setVisibility(View.VISIBLE);
        } else {
            holder.distanceTextView.setVisibility(View.GONE);
            holder.distanceUnitTextView.setVisibility(View.GONE);
        }
        // An empty category counts as missing; the row then hides it and centres the title
        // vertically. A row with a category undoes both, since its holder may have been recycled
        // from such a row.
        if (model.getCategory() != null  &&
                !model.getCategory().equals("")) {
            holder.categoryTimeTextView.setText(model.getCategory());
            holder.categoryTimeTextView.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.titleTextView.getLayoutParams();
            // 0 removes the rule.
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, 0);
            holder.titleTextView.setLayoutParams(layoutParams);
        } else {
            holder.categoryTimeTextView.setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.titleTextView.getLayoutParams();
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            holder.titleTextView.setLayoutParams(layoutParams);
        }

        // A new listener is attached on every bind so that it captures the current model rather
        // than the one the recycled holder first showed.
        holder.recreationRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent detailIntent = new Intent(v.getContext(), BusinessDetailActivity.class);
                // This extra key is the one BusinessDetailActivity reads when no
                // "currentLocationParcel" extra is present.
                detailIntent.putExtra("com.galrodor.resortnavigator.model.Recreation", model);
                ((Activity) mContext).startActivityForResult(detailIntent, 1);
            }
        });

    }

    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Overwritten each time a holder is created; the cast to Activity on click requires the
        // RecyclerView's context to be an Activity.
        mContext = viewGroup.getContext();
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.list_item_business, viewGroup, false);

        return new MyHolder(view);

    }

    /**
     * Static, so it holds no reference to the adapter; the fields are looked up once per inflated
     * row.
     */
    static public class MyHolder extends RecyclerView.ViewHolder {

        public TextView titleTextView;
        TextView distanceTextView, distanceUnitTextView, categoryTimeTextView;
        RelativeLayout recreationRelativeLayout;

        public MyHolder(View view) {
            super(view);
            titleTextView = view.findViewById(R.id.list_title);
            distanceTextView = view.findViewById(R.id.list_distance);
            distanceUnitTextView = view.findViewById(R.id.list_distance_unit);
            categoryTimeTextView = view.findViewById(R.id.list_category);
            recreationRelativeLayout = view.findViewById((R.id.recreation));
        }

    }

    private Context mContext;

}
