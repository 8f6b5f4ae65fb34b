/*
 * Flattens a map from group name to rate list into one list of rows for a RecyclerView, with each
 * group's header row followed by one row per rate. Every row holds either a title or a rate, and
 * binding decides by which one is set, so one item layout serves both kinds.
 */
package com.galrodor.resortnavigator.delivery;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrodor.resortnavigator.R;
import com.galrodor.resortnavigator.model.Rate;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class SelectionAdapter extends RecyclerView.Adapter<SelectionAdapter.MyHolder> {

    /**
     * Formats a price as dollars with grouping and two decimals, e.g. 1234.5 becomes "$1,234.50".
     */
    private DecimalFormat decFormatter = new DecimalFormat("$#,###,###,##0.00");
    private ArrayList<SelectionList> mSelectionList = new ArrayList<>();
    /**
     * Counts every added row, headers included, so it always equals mSelectionList's size.
     */
    private int count = 0;

    public class MyHolder extends RecyclerView.ViewHolder {
        TextView titleTextView;
        TextView rateTitleTextView;
        TextView rateTextView;
        TextView rateDescriptionTextView;

        public MyHolder(View itemView) {
            super(itemView);
            titleTextView = (TextView) itemView.findViewById(R.id.list_title);
            rateTitleTextView = (TextView) itemView.findViewById(R.id.list_rate_title);
            rateTextView = (TextView) itemView.findViewById(R.id.list_rate);
            rateDescriptionTextView = (TextView) itemView.findViewById(R.id.list_rate_description);
        }
    }
    /**
     * A header row has only a title and a rate row has only a rate; the other field is null.
     */
    private static class SelectionList {
        String title;
        Rate rate;
        SelectionList(String title, Rate rate){
            this.title = title;
            this.rate = rate;
        }

        public String getTitle() {
            return title;
        }

        public Rate getRate() {
            return rate;
        }
    }

    /**
     * Rows follow the map's iteration order; e.g. {"Size": [Small, Large]} yields three rows:
     * "Size", Small, Large.
     */
    SelectionAdapter(Map<String, List<Rate>> map) {
        for(Map.Entry<String, List<Rate>> entry : map.entrySet()) {
            mSelectionList.add(new SelectionList(entry.getKey(), null));
            count += 1;
            List<Rate> rates = entry.getValue();
            for(Rate rate : rates){
                mSelectionList.add(new SelectionList(null, rate));
                count += 1;
            }
        }
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_delivery_selection, parent, false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int position) {
        SelectionList current = mSelectionList.get(position);
        // Group rows fill only the title view, and rate rows fill only the rate views. A recycled
        // holder may still show another row's texts, so all are emptied first.
        holder.titleTextView.setText("");
        holder.rateTitleTextView.setText("");
        holder.rateTextView.setText("");
        holder.rateDescriptionTextView.setVisibility(View.GONE);
        if(current.getTitle() != null){
            holder.titleTextView.setText(current.getTitle());
        }else if(current.getRate() != null){
            holder.rateTitleTextView.setText(current.getRate().getTitle());
            if(current.getRate().getDescription() != null && !current.getRate().getDescription().equals("")){
                holder.rateDescriptionTextView.setText(current.getRate().getDescription());
                holder.rateDescriptionTextView.setVisibility(View.VISIBLE);
            }else {
                holder.rateDescriptionTextView.setVisibility(View.GONE);
            }
            // A null or zero rate leaves the price empty; 2.5 with unit "each" shows
            // "(+$2.50/each)", and an empty or null unit drops the "/unit" part.
            if(current.getRate().getRate() != null){
                double rate = current.getRate().getRate();
                if(rate != 0) {
                    String rateText = "(+" + decFormatter.format(rate);
                    if (current.getRate().getUnit() != null) {
                        if (!current.getRate().getUnit().equals(""))
                            rateText += "/" + current.getRate().getUnit();
                    }
                    rateText += ")";
                    holder.rateTextView.setText(rateText);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return count;
    }

}
