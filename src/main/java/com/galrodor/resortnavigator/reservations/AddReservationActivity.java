/*
 * Collects a guest's request for one reservation offering, which arrives as a parcel, and submits
 * it. The date and time pickers report through two shared listeners. datePosition is set by
 * whichever button opened the picker, and it tells those listeners whether the chosen value fills
 * the start fields or the end fields. For lodging the time buttons are hidden and default check-in
 * and check-out labels are shown; the lodging flag comes from an extra and is carried through
 * recreation in the saved state. On submit the start and end are checked, a UserReservation is
 * pushed under the location's reservations node, an email to the resort is offered, and the screen
 * closes.
 */
package com.galrodor.resortnavigator.reservations;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.galrodor.resortnavigator.R;
import com.galrodor.resortnavigator.model.CampgroundLocation;
import com.galrodor.resortnavigator.model.Reservation;
import com.galrodor.resortnavigator.model.UserReservation;
import com.galrodor.resortnavigator.user.LoginRequiredActivity;
import com.galrodor.resortnavigator.utils.DatePickerFragment;
import com.galrodor.resortnavigator.utils.FirebaseUtils;
import com.galrodor.resortnavigator.utils.ResortNavigatorUtils;
import com.galrodor.resortnavigator.utils.StyleUtils;
import com.galrodor.resortnavigator.utils.TimePickerFragment;
import com.google.firebase.database.DatabaseReference;
import com.google.gson.Gson;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AddReservationActivity extends LoginRequiredActivity {

    /**
     * 1 means the start date or time is being picked and 2 means the end. It is set just before a
     * picker opens and read when the picker reports back.
     */
    private int datePosition;
    private StyleUtils su;
    /**
     * Starts true. onCreate replaces it either from the extra, which gives false when the key is
     * missing from the extras, or from the saved state, which gives true when the key is missing.
     */
    private Boolean isLodging = true;
    private CampgroundLocation mLocation;
    private Activity mContext;

    /**
     * The parts of the chosen start and end as the date picker reports them. Month is zero-based,
     * as Calendar.set expects. Any part that is never picked stays 0.
     */
    private int startYear;
    private int startMonth;
    private int startDay;
    private int endYear;
    private int endMonth;
    private int endDay;

    /**
     * 24-hour values from the time picker. For lodging they are never picked and stay 0.
     */
    private int startHour;
    private int startMinute;
    private int endHour;
    private int endMinute;


    private DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            TextView dateText;
            // Any value other than 1 fills the end fields.
            if (datePosition == 1){
                dateText = (TextView) findViewById(R.id.startdatetext);
                startYear = year;
                startMonth = month;
                startDay = dayOfMonth;
            } else {
                dateText = (TextView) findViewById(R.id.enddatetext);
                endYear = year;
                endMonth = month;
                endDay = dayOfMonth;
            }
            // month is zero-based
            dateText.setText((month + 1) + "/" + dayOfMonth + "/" + year);
        }
    };

    private TimePickerDialog.OnTimeSetListener onTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            String AMPM = "AM";
            TextView timeText;
            if (datePosition == 1){
                timeText = (TextView) findViewById(R.id.starttimetext);
                startHour = hourOfDay;
                startMinute = minute;
            } else {
                timeText = (TextView) findViewById(R.id.endtimetext);
                endHour = hourOfDay;
                endMinute = minute;
            }

            // Only the label uses 12-hour form; startHour and endHour keep the 24-hour value. For
            // example, 13:05 shows "1:05 PM", 12:30 shows "12:30 PM" and 0:10 shows "12:10 AM".
            if (hourOfDay >= 12) {
                if (hourOfDay > 12) {
                    hourOfDay -= 12;
                }
                AMPM = "PM";
            } else if (hourOfDay == 0) {
                hourOfDay = 12;
            }

            // Minutes are padded to two digits, so the label reads 9:05 and not 9:5. Locale.US
            // keeps the digits ASCII.
            timeText.setText(hourOfDay + ":" + String.format(Locale.US, "%02d", minute) + " " + AMPM);
        }
    };

    @SuppressLint("RestrictedApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_reservation);
        // A time picker restored after a rotation lost its callback: it gets this screen's again.
        TimePickerFragment shownTime = (TimePickerFragment) getSupportFragmentManager().findFragmentByTag("Time Picker");
        if (shownTime != null) {
            shownTime.setCallBack(onTimeSetListener);
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        Bundle extras = getIntent().getExtras();
        // The offering being reserved; its key, type, title and email are read on submit. The
        // activity must be started with extras, because getParcelable is called on them directly.
        final Reservation reservation = extras.getParcelable("reservationParcel");


        su = new StyleUtils(this);
        su.setToolbarAndBackground(toolbar);

        // Kept as an Activity so that submitReservation can call findViewById and getString
        // through it.
        mContext = this;

        // mLocation stays null when no location JSON is stored. Submitting reads its ID for the
        // database path, or else the stored location ID.
        SharedPreferences prefs = mContext.getSharedPreferences("resort_navigator", Context.MODE_PRIVATE);
        String locJson = prefs.getString("currentLocationJson", null);
        if (locJson != null) {
            mLocation = new Gson().fromJson(locJson, CampgroundLocation.class);
        }


        AppCompatButton startDateButton = (AppCompatButton) findViewById(R.id.startdate);
        ViewCompat.setBackgroundTintList(startDateButton, ColorStateList.valueOf(su.getColorAccent()));
        AppCompatButton startTimeButton = (AppCompatButton) findViewById(R.id.starttime);
        ViewCompat.setBackgroundTintList(startTimeButton, ColorStateList.valueOf(su.getColorAccent()));
        AppCompatButton endDateButton = (AppCompatButton) findViewById(R.id.enddate);
        ViewCompat.setBackgroundTintList(endDateButton, ColorStateList.valueOf(su.getColorAccent()));
        AppCompatButton endTimeButton = (AppCompatButton) findViewById(R.id.endtime);
        ViewCompat.setBackgroundTintList(endTimeButton, ColorStateList.valueOf(su.getColorAccent()));
        AppCompatButton submitButton = (AppCompatButton) findViewById(R.id.submit);
        ViewCompat.setBackgroundTintList(submitButton, ColorStateList.valueOf(su.getColorAccent()));

        TextInputLayout additionalCommentsLayout = (TextInputLayout) findViewById(R.id.additionalCommentsWrapper);
        StyleUtils.setInputTextLayoutColor(su.getColorAccent(), additionalCommentsLayout);
        AppCompatEditText additionalComments = (AppCompatEditText)
                findViewById(R.id.additionalComments);
        additionalComments.setSupportBackgroundTintList(ColorStateList.valueOf(su.getColorAccent()));

        SwitchCompat switchCompat = (SwitchCompat) findViewById(R.id.petsValue);
        // Thumb colors: white when disabled, the accent color when checked, and white otherwise.
        // ColorStateList uses the first state set that matches, so the empty set must come last.
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_enabled}, // disabled
                new int[]{android.R.attr.state_checked}, // checked
                new int[]{}  // enabled
        };

        int[] colors = new int[]{
                Color.WHITE,
                su.getColorAccent(),
                Color.WHITE
        };

        ColorStateList thumbColorStateList = new android.content.res.ColorStateList(states, colors);

        // Track colors: the accent color when disabled, and a translucent black otherwise.
        int[][] states2 = new int[][]{
                new int[]{-android.R.attr.state_enabled}, // disabled
                new int[]{}  // enabled
        };

        int[] colors2 = new int[]{
                su.getColorAccent(),
                Color.parseColor("#4D000000")
        };

        ColorStateList trackColorStateList = new android.content.res.ColorStateList(states2, colors2);
        switchCompat.setTrackTintList(trackColorStateList);
        switchCompat.setThumbTintList(thumbColorStateList);


        // The extra is read only on first creation. After recreation, isLodging comes back from
        // the saved state.
        if (savedInstanceState == null) {
            Bundle extras2 = getIntent().getExtras();
            if (extras2 != null) {
                isLodging = extras2.getBoolean("RESERVATION_LODGING");
            }
        } else {
            isLodging = savedInstanceState.getBoolean("RESERVATION_LODGING", true);
        }

        // For lodging only the date buttons stay visible. The time labels show the default
        // check-in and check-out text, and the times stay 0.
        if (isLodging) {
            startTimeButton.setVisibility(View.INVISIBLE);
            TextView startText = (TextView) findViewById(R.id.starttimetext);
            startText.setText(R.string.default_check_in);
            endTimeButton.setVisibility(View.INVISIBLE);
            TextView endText = (TextView) findViewById(R.id.endtimetext);
            endText.setText(R.string.default_check_out);
        }

        // Each button records which end it edits in datePosition before it opens a picker, because
        // both pickers share one listener per kind.
        startDateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                datePosition = 1;
                showDatePicker();
            }
        });

        endDateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                datePosition = 2;
                showDatePicker();
            }
        });

        startTimeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                datePosition = 1;
                showTimePicker();
            }
        });

        endTimeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                datePosition = 2;
                showTimePicker();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Calendar start = Calendar.getInstance();
                start.setTimeInMillis(0);
                start.set(startYear, startMonth, startDay, startHour, startMinute, 0);

                Calendar end = Calendar.getInstance();
                end.setTimeInMillis(0);
                end.set(endYear, endMonth, endDay, endHour, endMinute, 0);

                submitReservation(reservation);
            }
        });

    }

    /**
     * Builds start and end from the picked fields with seconds set to 0. If the start is before
     * now, or after the end, a toast explains why and nothing is saved. For example, a start of
     * 5/1 10:00 with an end of 4/30 shows the end-before-start message, while an end equal to the
     * start passes.
     */
    private void submitReservation(Reservation reservation){
        Calendar start = Calendar.getInstance();
        start.set(startYear, startMonth, startDay, startHour, startMinute, 0);
        Calendar end = Calendar.getInstance();
        end.set(endYear, endMonth, endDay, endHour, endMinute, 0);

        Boolean valid = true;
        // The past check runs first, so a start in the past reports that message even when the end
        // is also before the start.
        if (start.getTimeInMillis() < Calendar.getInstance().getTimeInMillis()) {
            Toast.makeText(mContext, mContext.getString(R.string.time_past), Toast.LENGTH_SHORT).show();
            valid = false;
        } else if (start.getTimeInMillis() > end.getTimeInMillis()){
            Toast.makeText(mContext, mContext.getString(R.string.end_time_before_start), Toast.LENGTH_SHORT).show();
            valid = false;
        }
        if (valid) {

            UserReservation cr = new UserReservation();

            EditText additionalCommentsEditText = (EditText) mContext.findViewById(R.id.additionalComments);
            cr.setAdditionalComments(additionalCommentsEditText.getText().toString());

            SwitchCompat switchCompat = (SwitchCompat) mContext.findViewById(R.id.petsValue);
            cr.setPetsSection(switchCompat.isChecked());

            cr.setStartDate(start.getTimeInMillis());
            cr.setEndDate(end.getTimeInMillis());
            cr.setReservationKey(reservation.getKey());

            DatabaseReference crdb = FirebaseUtils.getDatabaseRef(mContext);

            // Stored under user-written, then the location ID, then reservations. The ID comes
            // from the parsed location JSON when there is one, and from the helper otherwise.
            DatabaseReference urm = crdb.child("user-written")
                    .child(mLocation != null ? mLocation.getID() : ResortNavigatorUtils.getLocationID(mContext))
                    .child("reservations");
            // push() creates a new unique child key, so each submission is stored as a separate
            // entry.
            urm.push().setValue(cr);

            // setValue returns without waiting for the server, so the email and the toast follow
            // at once.
            sendReservation(reservation, cr);
            Toast.makeText(mContext, mContext.getString(R.string.reservation_submitted), Toast.LENGTH_SHORT).show();

            // Only a valid submit closes the screen; invalid input keeps it open for correction.
            onBackPressed();
        }
    }

    /**
     * Hands the request to the guest's email app, addressed to the resort's email on the
     * reservation. Without an email, or without an app that sends email, only the database copy
     * remains. Lodging is sent as dates only, since its times are the default check-in and
     * check-out.
     */
    private void sendReservation(Reservation reservation, UserReservation cr){
        if (reservation.getEmail() == null || reservation.getEmail().equals(""))
            return;

        // The title joins type and title with " - " only when both are non-empty. Type "Cabin"
        // with title "Lakeview" gives "Cabin - Lakeview", and a null type with that title gives
        // "Lakeview".
        String title = reservation.getType() != null ? reservation.getType() : "";
        if (!(reservation.getTitle() == null || reservation.getTitle().equals("")) &&
                !(reservation.getType() == null || reservation.getType().equals("")))
            title += " - ";
        title += reservation.getTitle() != null ? reservation.getTitle() : "";

        DateFormat format = isLodging ? DateFormat.getDateInstance(DateFormat.SHORT)
                : DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
        // The body resource is filled with five values in order: title, start, end, a yes or no
        // for pets, and the comments.
        String body = getString(R.string.reservation_email_body, title,
                format.format(new Date(cr.getStartDate())), format.format(new Date(cr.getEndDate())),
                getString(cr.isPetsSection() ? R.string.reservation_yes : R.string.reservation_no),
                cr.getAdditionalComments());

        // ACTION_SENDTO with a mailto address offers only apps that send email.
        Intent email = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + reservation.getEmail()));
        email.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.reservation_email_subject, title));
        email.putExtra(Intent.EXTRA_TEXT, body);
        // resolveActivity checks for a handler first, because startActivity throws
        // ActivityNotFoundException when there is none.
        if (email.resolveActivity(getPackageManager()) != null)
            startActivity(email);
    }


    /**
     * The dialog opens on today's date, and the listener receives whatever date the guest picks.
     */
    private void showDatePicker(){
        DatePickerFragment date = new DatePickerFragment();
        /**
         * Set Up Current Date Into dialog
         */
        Calendar calendar = Calendar.getInstance();
        Bundle args = new Bundle();
        args.putInt("year", calendar.get(Calendar.YEAR));
        args.putInt("month", calendar.get(Calendar.MONTH));
        args.putInt("day", calendar.get(Calendar.DAY_OF_MONTH));
        date.setArguments(args);
        /**
         * Set Call back to capture selected date
         */
        date.setCallBack(onDateSetListener);
        // "Date Picker" names the dialog in the fragment manager.
        date.show(getSupportFragmentManager(), "Date Picker");
    }

    private void showTimePicker(){
        TimePickerFragment time = new TimePickerFragment();
        /**
         * Set Up Current Time Into dialog
         */
        Calendar calendar = Calendar.getInstance();
        Bundle args = new Bundle();
        args.putInt("hour", calendar.get(Calendar.HOUR_OF_DAY) + 1); // +1 so start time defaults to next hour
        args.putInt("minute", 0);
        time.setArguments(args);
        /**
         * Set Call back to capture selected time
         */
        time.setCallBack(onTimeSetListener);
        // onCreate looks up this tag to re-attach the listener after recreation.
        time.show(getSupportFragmentManager(), "Time Picker");
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Calling the superclass first keeps the state the framework saves, such as the views and
        // any shown dialog fragment.
        super.onSaveInstanceState(outState);
        // Kept for recreation, which does not read the extra again.
        outState.putBoolean("RESERVATION_LODGING", isLodging);
    }
}
