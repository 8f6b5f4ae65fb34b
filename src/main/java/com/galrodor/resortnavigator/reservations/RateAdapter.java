/*
 * Binds a list of Rate entries to list_item_rates rows in a RecyclerView, one row per entry in
 * list order. Each row shows the title, the rate as a dollar amount with its unit, and a pet fee
 * with a description. The sentinel value -1 switches the rate or the pet fee to a fixed string,
 * and other non-positive pet fees hide the whole pets group. The list is held by reference, and
 * both binding and getItemCount read it directly.
 */
package com.galrodor.resortnavigator.reservations;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrodor.resortnavigator.R;
import com.galrodor.resortnavigator.model.Rate;

import java.text.DecimalFormat;
import java.util.List;

public class RateAdapter extends RecyclerView.Adapter<RateAdapter.MyHolder> {

    private Context mContext;
    private List<Rate> rates;
    private DecimalFormat decFormatter;

    public RateAdapter(Context mContext, List<Rate> rates, String tab) {
        // The grouping size comes from the last group, so 1234.5 formats as "$1,234.50" and 0.5 as
        // "$0.50".
        decFormatter = new DecimalFormat("$#,###,###,##0.00");
        this.mContext = mContext;
        this.rates = rates;

    }

    /**
     * Looks up the six TextViews once per inflated row, so that binding only sets their text and
     * visibility.
     */
    public static class MyHolder extends RecyclerView.ViewHolder {
        TextView titleTextView;
        TextView petsLabelTextView, petsTextView, petsDescriptionTextView;
        TextView rateTextView, rateDescriptionTextView;

        public MyHolder(View v) {
            super(v);
            titleTextView = (TextView) v.findViewById(R.id.list_title);
            petsLabelTextView = (TextView) v.findViewById(R.id.list_pets);
            petsTextView = (TextView) v.findViewById(R.id.list_pets_value);
            petsDescriptionTextView = (TextView) v.findViewById(R.id.list_pets_description);
            rateTextView = (TextView) v.findViewById(R.id.list_rate);
            rateDescriptionTextView = (TextView) v.findViewById(R.id.list_rate_description);
        }
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated against the parent for its layout params but not attached, because
        // the RecyclerView attaches it itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_rates, parent, false);
        MyHolder vh = new MyHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int position) {

        Rate rate;
        rate = rates.get(position);

        holder.titleTextView.setText(rate.getTitle());

        // The unit text is shown only for a positive rate. -1 shows "not available" and any other
        // non-positive rate shows "no charge".
        if (rate.getRate() > 0) {
            holder.rateTextView.setText(decFormatter.format(rate.getRate()));
            holder.rateDescriptionTextView.setText(rate.getUnit());
        } else {
            // The unit is cleared so that a recycled row does not keep the unit of a previously
            // bound positive rate.
            holder.rateDescriptionTextView.setText("");
            if (rate.getRate() == -1)
                holder.rateTextView.setText(mContext.getString(R.string.not_available));
            else
                holder.rateTextView.setText(mContext.getString(R.string.no_charge));
        }

        // A recycled row may have hidden the pets views; they show unless hidden below.
        holder.petsLabelTextView.setVisibility(View.VISIBLE);
        holder.petsTextView.setVisibility(View.VISIBLE);
        holder.petsDescriptionTextView.setVisibility(View.VISIBLE);
        // A positive pet fee is shown with the text from getRateDescription under it. A fee of -1
        // shows no_pets with a blank description. Any other fee, such as 0, hides the label, the
        // value and the description.
        if (rate.getPetFee() > 0)
        {
            holder.petsTextView.setText(decFormatter.format(rate.getPetFee()));
            holder.petsDescriptionTextView.setText(rate.getRateDescription());
        }
        else
        {
            if (rate.getPetFee() == -1)
            {
                holder.petsTextView.setText(mContext.getString(R.string.no_pets));
                holder.petsDescriptionTextView.setText("");
            }
            else
            {
                holder.petsTextView.setVisibility(View.GONE);
                holder.petsDescriptionTextView.setVisibility(View.GONE);
                holder.petsLabelTextView.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public int getItemCount() {
        // The count comes from the same list that onBindViewHolder indexes, so the positions
        // always fall inside it.
        return rates.size();
    }
}
