/*
 * Shows the rates passed in the "rates" argument as a vertical list in a dialog titled
 * dialog_rates_title, with RateAdapter binding each row. The caller must supply "rates", because
 * the adapter calls size() on that list. The "ReservationTab" string is read and passed to the
 * adapter's constructor.
 */
package com.galrodor.resortnavigator.reservations;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galrodor.resortnavigator.R;
import com.galrodor.resortnavigator.model.Rate;

import java.util.ArrayList;

public class RateDialog extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final ArrayList<Rate> rates = getArguments().getParcelableArrayList("rates");
        final String tab = getArguments().getString("ReservationTab");

        View rootView = inflater.inflate( R.layout.dialog_rates, container, false);

        getDialog().setTitle(getString(R.string.dialog_rates_title));

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);

        recyclerView.setLayoutManager(new LinearLayoutManager(rootView.getContext()));
        RateAdapter adapter = new RateAdapter(rootView.getContext(), rates, tab);
        recyclerView.setAdapter(adapter);

        return rootView;
    }
}
