/*
 * Feeds a spinner from a list of Rate objects and draws each entry with the same custom layout in
 * both the closed spinner and its drop-down. Each entry shows the rate's title and, when the rate
 * is non-zero, its price added in brackets.
 */
package com.galrodor.resortnavigator.delivery;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galrodor.resortnavigator.R;
import com.galrodor.resortnavigator.model.Rate;

import java.text.DecimalFormat;
import java.util.List;

class SelectionSpinnerAdapter extends ArrayAdapter {

    /**
     * The constructor casts the given Context to Activity to reach its layout inflater, so a
     * non-Activity context throws a ClassCastException.
     */
    private Activity mContext;
    /**
     * The same list handed to ArrayAdapter, read here by position to fill each view.
     */
    private List<Rate> rates;
    private DecimalFormat decFormatter = new DecimalFormat("$#,###,###,##0.00");

    SelectionSpinnerAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull List<Rate> objects) {

        super(context, resource, objects);
        mContext = (Activity) context;
        rates = objects;
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {

        return getCustomView(position, convertView, parent);
    }
    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    /**
     * Inflates a new view on every call and ignores convertView; a null or zero rate leaves the
     * price empty, while 2.5 with unit "kg" shows "(+$2.50/kg)".
     */
    private View getCustomView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = mContext.getLayoutInflater();
        View mySpinner = inflater.inflate(R.layout.spinner_selection_item, parent, false);
        Rate current = rates.get(position);
        TextView rateTitleTextView = (TextView) mySpinner.findViewById(R.id.list_rate_title);
        TextView rateTextView = (TextView) mySpinner.findViewById(R.id.list_rate);
        rateTitleTextView.setText(current.getTitle());
        if(current.getRate() != null){
            double rate = current.getRate();
            if(rate != 0) {
                String rateText = "(+" + decFormatter.format(rate);
                if (current.getUnit() != null) {
                    if (!current.getUnit().equals(""))
                        rateText += "/" + current.getUnit();
                }
                rateText += ")";
                rateTextView.setText(rateText);
            }
        }
        return mySpinner;
    }
}
