/*
 * Shows a date picker dialog that starts on the year, month and day from the arguments bundle and
 * reports the chosen date to the listener given to setCallBack. Both must be set before the dialog
 * is shown, because onCreateDialog only reads the fields they fill. Unless useMinDate is false, no
 * date before the current moment can be picked.
 */
package com.galrodor.resortnavigator.utils;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import java.util.Calendar;

/**
 * Wrapper class to produce a date picker dialog.
 */
public class DatePickerFragment extends DialogFragment {

    private int year, month, day;
    private Boolean useMinDate;
    private DatePickerDialog.OnDateSetListener onDateSet;
    public void setCallBack(DatePickerDialog.OnDateSetListener ondate) {
        onDateSet = ondate;
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        year = args.getInt("year");
        month = args.getInt("month");
        day = args.getInt("day");
        // A missing key counts as true, so past dates stay blocked unless the caller passes false.
        useMinDate = args.getBoolean("useMinDate", true);
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Create a new instance of DatePickerDialog and return it
        DatePickerDialog datePicker = new DatePickerDialog(getActivity(), onDateSet, year, month, day);
        if(useMinDate) {
            datePicker.getDatePicker().setMinDate(Calendar.getInstance().getTimeInMillis());
        }
        return datePicker;
    }
}
