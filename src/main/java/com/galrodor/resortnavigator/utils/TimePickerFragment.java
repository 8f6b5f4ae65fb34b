package com.galrodor.resortnavigator.utils;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

/**
 * Shows a time picker dialog with specified settings.
 * Call this fragment from one of your activities or fragments and use the following as an
 * example to set the properties of this time picker dialog.
 * <p/>
 * Note: The hour and minute passed to this dialog must be in 24 hour format.
 * <p/>
 * For example:
 * 10:00 AM is 10 hrs and 0 mins
 * 5:30 PM is 17 hrs and 30 mins
 * <p/>
 * <br>
 * Calling example:
 * <br>
 * <b>
 * TimePickerFragment timePickerFragment = new TimePickerFragment();
 * timePickerFragment.setCallBack(onDateSetListener);
 * <br>
 * Bundle bundle = new Bundle();
 * bundle.putInt("hour", 14);
 * bundle.putInt("minute", 35);
 * <br>
 * timePickerFragment.setArguments(bundle);
 * timePickerFragment.show(fragmentManager, "Time Picker");
 * </b>
 */
public class TimePickerFragment extends DialogFragment {

    /**
     * The callback used to indicate the user is done filling in the time.
     */
    private TimePickerDialog.OnTimeSetListener onTimeSet;
    /**
     * hour of the day
     */
    private int hour;
    /**
     * minute of hour
     */
    private int minute;

    /**
     * Sets the callback to the {@link TimePickerDialog}
     *
     * @param onTimeSet the callback you want to set
     */
    public void setCallBack(TimePickerDialog.OnTimeSetListener onTimeSet) {
        // The listener is held only in this field. It is passed to the dialog when the dialog is
        // created. A fragment restored after a rotation has none until its host sets it again.
        this.onTimeSet = onTimeSet;
    }

    /**
     * Set the arguments of the dialog and read the initial hour and minute from them.
     *
     * @param args Bundle object that contains the "hour" and "minute" values
     */
    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // A missing "hour" or "minute" key reads as 0, so the dialog starts at 00:00.
        hour = args.getInt("hour");
        minute = args.getInt("minute");
    }

    /**
     * Creates a dialog to display to the user. This dialog shows the time passed as
     * arguments.
     *
     * @param savedInstanceState the previously saved state of the fragment, if any
     * @return the dialog created to be used within the view
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The last argument is false, so the picker shows 12-hour time with AM/PM. The values
        // passed in are still 24-hour.
        return new TimePickerDialog(getActivity(), onTimeSet, hour, minute, false);
    }
}
