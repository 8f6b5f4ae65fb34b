package com.galrodor.resortnavigator.delivery;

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
import com.galrodor.resortnavigator.model.CampsiteDelivery;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;

import java.text.DecimalFormat;

/**
 * Binds campsite deliveries into the lodging list row, with the sleeps fields hidden and the title
 * centred vertically. Each row shows the lowest of the model's rates as currency, or a no-charge
 * string when that rate is below one cent. Tapping a row opens CampsiteDeliveryDetailActivity with
 * the model as a parcelable extra, under the key that screen reads. mContext is captured when
 * views are created and is used by both binding and clicks.
 */
class CampsiteDeliveryAdapter extends FirebaseRecyclerAdapter<CampsiteDelivery, CampsiteDeliveryAdapter.MyHolder> {

    /**
     * The pattern gives a dollar sign, comma grouping and exactly two decimals. For example,
     * 1234.5 prints as "$1,234.50" and 0.5 as "$0.50".
     */
    private DecimalFormat decFormatter;
    private Context mContext;

    public CampsiteDeliveryAdapter(FirebaseRecyclerOptions<CampsiteDelivery> options) {
        super(options);
        decFormatter = new DecimalFormat("$#,###,###,##0.00");
    }

    @Override
    protected void onBindViewHolder(@NonNull MyHolder holder, int position, @NonNull CampsiteDelivery model) {
        // Keep the database key on the model
        model.setKey(getRef(position).getKey());
        holder.titleTextView.setText(model.getTitle());

        // This reuses the lodging layout, whose sleeps fields do not apply to deliveries.
        holder.sleepsTextView.setVisibility(View.GONE);
        holder.sleepsLabelTextView.setVisibility(View.GONE);

        // The cast requires the title's parent in list_item_lodging to be a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.titleTextView.getLayoutParams();
        // RelativeLayout.TRUE turns the vertical centring rule on.
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        holder.titleTextView.setLayoutParams(layoutParams);

        // -1 marks that no rate has been seen yet, so the first rate is always taken. For rates
        // 12.5, 8 and 10 the loop ends at 8.
        double lowestRate = -1;
        for (int i = 0; i < model.getRates().size(); i++) {
            if ((model.getRates().get(i).getRate() < lowestRate) || (lowestRate == -1)) {
                lowestRate = model.getRates().get(i).getRate();
            }
        }

        // Anything under one cent shows no_charge. That includes 0 and the -1 left when the rates
        // list is empty.
        if (lowestRate < .01)
            holder.rateTextView.setText(mContext.getString(R.string.no_charge));
        else
            holder.rateTextView.setText(decFormatter.format(lowestRate));

        // The listener is replaced on every bind, so a recycled row opens the model it currently
        // shows.
        holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, CampsiteDeliveryDetailActivity.class);
                // This key must match the one CampsiteDeliveryDetailActivity checks for. The model
                // carries the database key set at the top of this method.
                intent.putExtra("com.galrodor.resortnavigator.model.CampsiteDelivery", model);

                mContext.startActivity(intent);
            }
        });
    }

    @NonNull
    @Override
    public CampsiteDeliveryAdapter.MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_lodging, parent, false);
        return new CampsiteDeliveryAdapter.MyHolder(view);
    }

    public static class MyHolder extends RecyclerView.ViewHolder {

        public TextView titleTextView;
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
