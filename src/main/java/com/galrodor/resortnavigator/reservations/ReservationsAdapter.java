/*
 * Binds Firebase reservation records to list rows, one per child in the adapter's query. Each row
 * shows a heading built from type and title, the sleeps count and the lowest of its rates, and a
 * tap opens ReservationDetailActivity. The context is captured when a holder is created and later
 * read by binding and by the click handler. The tab name passed in decides how a row without
 * sleeps is drawn, and it is forwarded to the detail screen.
 */
package com.galrodor.resortnavigator.reservations;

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
import com.galrodor.resortnavigator.model.Reservation;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;

import java.text.DecimalFormat;

class ReservationsAdapter extends FirebaseRecyclerAdapter<Reservation, ReservationsAdapter.MyHolder> {
    /**
     * Assigned in onCreateViewHolder. onBindViewHolder reads it for the no-charge string, and the
     * click listener reads it to start the detail activity.
     */
    private Context mContext;
    /**
     * Adds a dollar sign, grouping commas and two decimals, so 1234.5 becomes "$1,234.50".
     */
    private DecimalFormat decFormatter = new DecimalFormat("$#,###,###,##0.00");
    /**
     * Compared with "misc" in onBindViewHolder and passed to the detail screen as
     * "ReservationTab". A null tab throws in tab.equals for any row with zero or negative sleeps.
     */
    private String tab;

    ReservationsAdapter(FirebaseRecyclerOptions<Reservation> options, String tab) {
        super(options);
        this.tab = tab;
    }

    @Override
    protected void onBindViewHolder(@NonNull MyHolder viewHolder, int position, @NonNull final Reservation model) {
        // Keep the database key on the model
        model.setKey(getRef(position).getKey());
        // Type "Cabin" with title "Lakeview" gives "Cabin - Lakeview". Type only gives "Cabin",
        // title only gives "Lakeview", and both null or empty give "".
        String type = model.getType() != null ? model.getType() : "";
        if (model.getTitle() != null && !model.getTitle().equals("")) {
            if (model.getType() != null && !model.getType().equals("")) {
                type = type + " - ";
            }
            type = type + model.getTitle();
        }
        viewHolder.titleTextView.setText(type);

        // With zero or negative sleeps, the "misc" tab hides the sleeps views and centres the
        // title vertically; other tabs show "N/A". A row with sleeps undoes both, since its holder
        // may have been recycled from such a row.
        if (model.getSleeps() > 0) {
            viewHolder.sleepsTextView.setText(String.valueOf(model.getSleeps()));
            viewHolder.sleepsTextView.setVisibility(View.VISIBLE);
            viewHolder.sleepsLabelTextView.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.titleTextView.getLayoutParams();
            // A value of 0 removes the rule.
            params.addRule(RelativeLayout.CENTER_VERTICAL, 0);
            viewHolder.titleTextView.setLayoutParams(params);
        } else if (tab.equals("misc")) {
            viewHolder.sleepsTextView.setVisibility(View.GONE);
            viewHolder.sleepsLabelTextView.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.titleTextView.getLayoutParams();
            params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            viewHolder.titleTextView.setLayoutParams(params);
        } else {
            // Only the text changes here. In an adapter whose tab is not "misc", the sleeps views
            // are never hidden, so there is nothing to restore.
            viewHolder.sleepsTextView.setText("N/A");
        }

        if (model.getRates() != null) {
            // -1 means no rate has been seen yet, so the first rate is always taken and each later
            // one replaces it only if it is smaller. Rates [120.0, 95.5, 110.0] give 95.5. An
            // empty list leaves -1, which falls under .01 and shows no charge.
            double rate = -1;
            for (int i = 0; i < model.getRates().size(); i++) {
                if ((model.getRates().get(i).getRate() < rate) || (rate == -1)) {
                    rate = model.getRates().get(i).getRate();
                }
            }
            // Any minimum under one cent, including 0 or the -1 left by an empty list, shows the
            // no-charge string rather than a price.
            if (rate < .01) {
                viewHolder.rateTextView.setText(mContext.getString(R.string.no_charge));
            } else {
                viewHolder.rateTextView.setText(decFormatter.format(rate));
            }
        } else {
            // Cleared so a recycled row does not keep the rate of the reservation it last showed.
            viewHolder.rateTextView.setText("");
        }
        // The listener captures this bind's model, with the key set above, so rebinding the holder
        // replaces it with the new row's reservation. The whole model travels as the
        // "reservationParcel" extra.
        viewHolder.relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(mContext, ReservationDetailActivity.class);
                i.putExtra("reservationParcel", model);
                i.putExtra("ReservationTab", tab);
                mContext.startActivity(i);
            }
        });
    }

    @Override
    @NonNull
    public MyHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // The context is kept from the parent so that later binds and clicks can use it.
        mContext = viewGroup.getContext();
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View view = inflater.inflate(R.layout.list_item_lodging, viewGroup, false);
        return new MyHolder(view);
    }

    /**
     * Caches the row's views once per inflated layout, so binding does not search the view tree
     * each time.
     */
    public static class MyHolder extends RecyclerView.ViewHolder {
        TextView titleTextView;
        TextView sleepsTextView;
        TextView sleepsLabelTextView;
        TextView rateTextView;
        RelativeLayout relativeLayout;

        public MyHolder(View itemView) {
            super(itemView);
            titleTextView = itemView.findViewById(R.id.list_title);
            sleepsTextView = itemView.findViewById(R.id.list_sleeps_value);
            sleepsLabelTextView = itemView.findViewById(R.id.list_sleeps);
            rateTextView = itemView.findViewById(R.id.list_rate);
            relativeLayout = itemView.findViewById(R.id.item_lodging);
        }
    }
}
