/*
 * Lets the user pick an audience and, when the stored campground allows member-hosted events, a
 * host type; each pick updates a FilterItems and sends it back through OnCompleteListener. The
 * filter arrives as the "fi" argument and preselects the spinners. onItemSelected changes it in
 * place, then calls onComplete and closes the dialog on every selection. onAttach binds the
 * listener by casting the host context, so the hosting activity must implement OnCompleteListener.
 */
package com.galrodor.resortnavigator.events;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.galrodor.resortnavigator.R;
import com.galrodor.resortnavigator.model.CampgroundLocation;
import com.galrodor.resortnavigator.utils.FirebaseUtils;
import com.google.gson.Gson;

public class FilterDialog extends DialogFragment implements AdapterView.OnItemSelectedListener {
    private OnCompleteListener mListener;
    /**
     * Static, and replaced from the arguments in each onCreateView.
     */
    private static FilterItems fi = new FilterItems();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        fi = getArguments().getParcelable("fi");

        View v = inflater.inflate(R.layout.dialog_filter, container, false);
        getDialog().setTitle(getString(R.string.action_filter));

        FirebaseUtils.getDatabaseLocationRef(v.getContext());

        //load the spinner info
        Spinner spinner1 = (Spinner) v.findViewById(R.id.audience);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(v.getContext(), R.array.audience_array, R.layout.spinner_location);
        adapter.setDropDownViewResource(R.layout.spinner_location);
        String[] filterItems = v.getResources().getStringArray(R.array.audience_array);
        // Stays 0, the first array entry, when the filter has no audience or its value matches no
        // entry; otherwise it is the index of the first match.
        int selected = 0;
        for (int i = 0; i<filterItems.length;i++) {
            if (fi.filterMap.get("audience")!=null && fi.filterMap.get("audience").equals(filterItems[i])) {
                selected = i;
                break;
            }
        }
        spinner1.setAdapter(adapter);
        spinner1.setSelection(selected, false);
        spinner1.setOnItemSelectedListener(this);

        //Show the host filter only if the campground Allows Member Hosted Events
        SharedPreferences sp = v.getContext().getSharedPreferences("resort_navigator",Context.MODE_PRIVATE);
        String locationJson = sp.getString("currentLocationJson",null);
        CampgroundLocation cLocation = null;
        if (locationJson!=null) {
            Gson gson = new Gson();
            cLocation = gson.fromJson(locationJson,CampgroundLocation.class);
        }

        // Without a stored location, or when member hosting is off, the host spinner and its label
        // keep their layout visibility and get no listener.
        if (cLocation!= null && cLocation.getAllowMemberHosted()) {

            Spinner spinner2 = (Spinner) v.findViewById(R.id.host);
            ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(v.getContext(), R.array.host_array, R.layout.spinner_location);
            adapter2.setDropDownViewResource(R.layout.spinner_location);
            // Host positions: 0 clears the type, 1 means "resort" and 2 means "member"; any stored
            // type other than "member" preselects 1.
            int selected2 = 0;
            if (fi.filterMap.get("type")!=null) {
                if (fi.filterMap.get("type").equals("member")) {
                    selected2 = 2;
                } else {
                    selected2 = 1;
                }
            }
            spinner2.setAdapter(adapter2);
            spinner2.setSelection(selected2,false);
            spinner2.setOnItemSelectedListener(this);
            spinner2.setVisibility(View.VISIBLE);

            v.findViewById(R.id.hostlabel).setVisibility(View.VISIBLE);
        }


        return v;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Both spinners share this listener, so the view id tells them apart.
        switch (parent.getId()) {
            case R.id.audience:
                //when removing the audience filter, remove the "all" value rather than adding it
                if (position==0) {
                    fi.filterMap.remove("audience");
                } else {
                    fi.filterMap.put("audience",parent.getItemAtPosition(position).toString());
                }
                break;
            case R.id.host:
                //when removing the type filter, remove the "all" value rather than adding it
                if (position==0) {
                    fi.filterMap.remove("type");
                } else {
                    String type;
                    if (position==2) {
                        type = "member";
                    } else {
                        type = "resort";
                    }
                    fi.filterMap.put("type", type);
                }
                break;

        }
        // Every selection sends the whole filter back and closes the dialog, so one opening
        // changes one spinner.
        mListener.onComplete(fi);
        getDialog().dismiss();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        //do nothing for method to work
    }

    /**
     * EventsActivity implements this and rebuilds its visible list when it receives the filter.
     */
    interface OnCompleteListener {
        void onComplete(FilterItems fi);
    }

    //override onAttach to make sure that the container activity has implemented the callback interface. If not, it throws an exception
    @Override
    public void onAttach (Context context) {
        super.onAttach(context);
        try {
            mListener = (OnCompleteListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()+
                    " must implement OnCompleteListener");
        }
    }
}
