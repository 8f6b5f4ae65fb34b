/*
 * Shows an order form for one campsite delivery item that arrives as a Parcelable intent extra,
 * with fields and buttons tinted in the accent color from StyleUtils. onCreate works out today's
 * latest closing time from the item's hours for the current weekday. It adds the item's minimum
 * delivery minutes both to that cutoff and to the current time, which becomes the default delivery
 * date and time. The date and time picker callbacks write into the shared start* fields, and the
 * time callback refuses times after the cutoff or in the past. The submit handler builds a
 * UserCampsiteDelivery from the form and those fields, checks it, pushes it to the Firebase
 * database and leaves the screen.
 */
package com.galrodor.resortnavigator.delivery;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.galrodor.resortnavigator.R;
import com.galrodor.resortnavigator.model.CampgroundLocation;
import com.galrodor.resortnavigator.model.CampsiteDelivery;
import com.galrodor.resortnavigator.model.Hours;
import com.galrodor.resortnavigator.model.Rate;
import com.galrodor.resortnavigator.model.UserCampsiteDelivery;
import com.galrodor.resortnavigator.user.LoginRequiredActivity;
import com.galrodor.resortnavigator.utils.DatePickerFragment;
import com.galrodor.resortnavigator.utils.FirebaseUtils;
import com.galrodor.resortnavigator.utils.ResortNavigatorUtils;
import com.galrodor.resortnavigator.utils.StyleUtils;
import com.galrodor.resortnavigator.utils.TimePickerFragment;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.gson.Gson;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * All setup happens in onCreate; when the intent carries no CampsiteDelivery the form is only
 * styled and gets no default values, picker listeners or submit handler.
 */
public class CampsiteDeliveryOrderActivity extends LoginRequiredActivity {

    /**
     * Holds this activity so the anonymous listeners can use it as the Context for toasts, string
     * lookups, the spinner adapters and the database reference.
     */
    private Activity mContext;
    /**
     * Parsed from the "currentLocationJson" preference; it stays null when that key is missing,
     * and submit then takes the ID from ResortNavigatorUtils.getLocationID.
     */
    private CampgroundLocation mLocation;
    private StyleUtils su;

    /**
     * The default time or the last accepted picked time, in millis; showTimePicker reads only its
     * hour and minute to seed the picker.
     */
    private long currentSelectedTime;
    /**
     * The latest closing time today plus the minimum delivery minutes, e.g. a 9 PM close with 45
     * minutes gives 9:45 PM; it stays -1 when no hours are found, which turns off the after-hours
     * check.
     */
    private long finalDeliveryTime;
    /**
     * The close string of the latest closing entry, quoted in the after-hours toast; it stays null
     * when the item has no hours for today.
     */
    private String finalTimeString;
    /**
     * Start as the default date and time shown on the form; the picker callbacks change them, and
     * the submit handler turns them into the delivery time.
     */
    private int startYear, startMonth, startDay, startHour, startMinute;

    /**
     * Stores the picked date in the start* fields and shows it as M/D/YYYY; the already chosen
     * time is not checked again against the new date until submit.
     */
    private DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker datePicker, int yearSelected,
                              int monthOfYearSelected, int dayOfMonthSelected) {
            TextView startDateTextView = (TextView) findViewById(R.id.startdatetext);
            startYear = yearSelected;
            startMonth = monthOfYearSelected;
            startDay = dayOfMonthSelected;
            // the picker's month is zero-based
            startDateTextView.setText((monthOfYearSelected + 1) + "/" + dayOfMonthSelected + "/" + yearSelected);

            TextView startTimeTextView = (TextView) findViewById(R.id.starttimetext);

        }
    };

    /**
     * Checks a picked time against the closing cutoff and against now, and stores it only when
     * both checks pass; a refused time leaves the previous one on screen and in the fields.
     */
    private TimePickerDialog.OnTimeSetListener onTimeSetListener = new TimePickerDialog.OnTimeSetListener() {

        @Override
        public void onTimeSet(TimePicker timePicker, int hourOfDay, int minuteOfHour) {
            // The picked clock time on today's date, from an unpadded "H:m" string such as "9:5";
            // it is compared with finalDeliveryTime, which is also built from today's date.
            long selectedTime = ResortNavigatorUtils.getTodayMillisForTime(hourOfDay + ":" + minuteOfHour);
            // The past-time check takes the time on the chosen delivery date, not today.
            Calendar selectedDateTime = Calendar.getInstance();
            selectedDateTime.set(startYear, startMonth, startDay, hourOfDay, minuteOfHour, 0);
            String amPm = "";
            TextView startTimeTextView = (TextView) findViewById(R.id.starttimetext);
            // Keeps the 24-hour value because hourOfDay is rewritten for display below, while
            // startHour must stay 24-hour for the Calendar.set call at submit.
            int selectedHour = hourOfDay;
            // Converts to a 12-hour clock for display: 15 becomes "3" PM, 12 stays "12" PM and 0
            // becomes "12" AM.
            if (hourOfDay >= 12) {
                amPm = "PM";
                if (hourOfDay > 12)
                    hourOfDay -= 12;
            } else {
                amPm = "AM";
                if (hourOfDay == 0)
                    hourOfDay = 12;
            }
            // Skipped when finalDeliveryTime is -1 (no hours today); e.g. with a 9:45 PM cutoff,
            // picking 10:00 PM shows this toast and stores nothing.
            if(selectedTime > finalDeliveryTime && finalDeliveryTime > 0){
                Toast.makeText(mContext, "Your selected time is after hours. Please select a time prior to " +
                        finalTimeString + " today." , Toast.LENGTH_LONG).show();
            }else if(selectedDateTime.getTimeInMillis() < System.currentTimeMillis()){
                Toast.makeText(mContext, "Your selected delivery time is in the past.", Toast.LENGTH_LONG).show();
            }else {
                // Only a time that passed both checks is kept for the order.
                startHour = selectedHour;
                startMinute = minuteOfHour;
                currentSelectedTime = selectedTime;
                // The display uses the converted hour and a two-digit minute, so 15:05 shows as
                // "3:05 PM".
                startTimeTextView.setText(hourOfDay + ":" + String.format(Locale.US, "%02d", minuteOfHour) + " " + amPm);
            }
        }
    };
    @SuppressLint("RestrictedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mContext = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_campsite_delivery_order);
        // A time picker restored after a rotation lost its callback: it gets this screen's again.
        TimePickerFragment shownTime = (TimePickerFragment) getSupportFragmentManager().findFragmentByTag("Time Picker");
        if (shownTime != null) {
            shownTime.setCallBack(onTimeSetListener);
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        StyleUtils su = new StyleUtils(this);
        su.setToolbarAndBackground(toolbar);
        // The same preference file also supplies "campgroundTimeZone" below.
        SharedPreferences preferences = mContext.getSharedPreferences("resort_navigator", MODE_PRIVATE);
        String locationJson = preferences.getString("currentLocationJson", null);
        if (locationJson != null) {
            mLocation = new Gson().fromJson(locationJson, CampgroundLocation.class);
        }

        // The remaining lines up to the intent check only tint the wrappers, edit texts, spinners
        // and submit button with the accent color.
        StyleUtils.setInputTextLayoutColor(su.getColorAccent(), (TextInputLayout)findViewById(R.id.site_number_wrapper));
        AppCompatEditText siteNumberEditText = (AppCompatEditText)findViewById(R.id.site_number);
        siteNumberEditText.setSupportBackgroundTintList(ColorStateList.valueOf(su.getColorAccent()));

        Spinner selectionSpinner = (Spinner)findViewById(R.id.selectionSpinner);
        su.setSpinner(selectionSpinner);

        Spinner rateSpinner = (Spinner) findViewById(R.id.rateSpinner);
        su.setSpinner(rateSpinner);

        StyleUtils.setInputTextLayoutColor(su.getColorAccent(), (TextInputLayout)findViewById(R.id.startdate_wrapper));
        StyleUtils.setInputTextLayoutColor(su.getColorAccent(), (TextInputLayout)findViewById(R.id.starttime_wrapper));

        AppCompatEditText startDateEditText = (AppCompatEditText) findViewById(R.id.startdatetext);
        AppCompatEditText startTimeEditText = (AppCompatEditText) findViewById(R.id.starttimetext);
        startDateEditText.setSupportBackgroundTintList(ColorStateList.valueOf(su.getColorAccent()));
        startTimeEditText.setSupportBackgroundTintList(ColorStateList.valueOf(su.getColorAccent()));

        AppCompatButton submitButton = (AppCompatButton)findViewById(R.id.submit);
        ViewCompat.setBackgroundTintList(submitButton, ColorStateList.valueOf(su.getColorAccent()));

        StyleUtils.setInputTextLayoutColor(su.getColorAccent(), (TextInputLayout)findViewById(R.id.additionalCommentsWrapper));

        AppCompatEditText additionalCommentsEditText =
                (AppCompatEditText)findViewById(R.id.additionalComments);
        additionalCommentsEditText.setSupportBackgroundTintList(ColorStateList.valueOf(su.getColorAccent()));

        StyleUtils.setInputTextLayoutColor(su.getColorAccent(), (TextInputLayout)findViewById(R.id.quantitytext_wrapper));

        AppCompatEditText quantityEditText = (AppCompatEditText) findViewById(R.id.quantitytext);
        quantityEditText.setSupportBackgroundTintList(ColorStateList.valueOf(su.getColorAccent()));

        CampsiteDelivery campsiteDelivery = null;
        // The delivery item is keyed by its model's class name; without it the rest of onCreate is
        // skipped.
        if(getIntent().hasExtra("com.galrodor.resortnavigator.model.CampsiteDelivery"))

            campsiteDelivery = getIntent().getExtras().getParcelable("com.galrodor.resortnavigator.model.CampsiteDelivery");

        if(campsiteDelivery != null){
            getSupportActionBar().setTitle(campsiteDelivery.getTitle());

            long displayTime = System.currentTimeMillis();
            // "EEE" prints the short weekday name in the default locale, which is the key into the
            // hours map; with a stored time zone the weekday is the campground's, otherwise the
            // device's.
            DateTimeFormatter fmt = DateTimeFormat.forPattern("EEE");
            String timeZone = preferences.getString("campgroundTimeZone", "");
            if(!timeZone.equals("")){
                fmt = fmt.withZone(DateTimeZone.forID(timeZone));
            }

            // -1 marks "no closing time found", and it is also the starting value that any real
            // close time beats in the loop.
            long closingTimeMillis = -1;
            if(campsiteDelivery.getHours() != null){
                List<Hours> hours = campsiteDelivery.getHours().get(fmt.print(displayTime));
                if(hours != null) {
                    // Keeps the latest close across the day's entries together with its string;
                    // e.g. entries closing at 2 PM and 9 PM keep 9 PM.
                    for (int i=0; i<hours.size(); i++) {
                        String closeTime = hours.get(i).getClose();
                        System.out.println("DEBUG: " + closeTime);
                        long currentCloseTime = ResortNavigatorUtils.getTodayMillisForTime(closeTime);
                        if(currentCloseTime > closingTimeMillis) {
                            closingTimeMillis = currentCloseTime;
                            finalTimeString = closeTime;
                        }
                    }
                }
            }

            finalDeliveryTime = closingTimeMillis;
            int minDeliveryTime = campsiteDelivery.getMinDeliveryTime();
            if(minDeliveryTime > 0) {
                // Minutes become millis, so 45 minutes adds 2,700,000 ms to now and, when a
                // closing time exists, to the cutoff.
                displayTime += (minDeliveryTime * 60 * 1000);
                if(closingTimeMillis > 0){
                    finalDeliveryTime = closingTimeMillis + (minDeliveryTime * 60 * 1000);
                }
            }

            currentSelectedTime = displayTime;
            // Splits the default time into the start* fields in the device time zone, so submit
            // rebuilds the same minute unless a picker changes them.
            Calendar defaultTime = Calendar.getInstance();
            defaultTime.setTimeInMillis(displayTime);
            startYear = defaultTime.get(Calendar.YEAR);
            startMonth = defaultTime.get(Calendar.MONTH);
            startDay = defaultTime.get(Calendar.DAY_OF_MONTH);
            startHour = defaultTime.get(Calendar.HOUR_OF_DAY);
            startMinute = defaultTime.get(Calendar.MINUTE);

            // These print displayTime in Joda's default zone, not the campground zone used for the
            // weekday key.
            DateTimeFormatter timeFormat = DateTimeFormat.forPattern("h:mm a");
            DateTimeFormatter dateFormat = DateTimeFormat.forPattern("EEEE M/d");
            startDateEditText.setText(dateFormat.print(displayTime));
            startDateEditText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDatePicker();
                }
            });

            startTimeEditText.setText(timeFormat.print(displayTime));
            startTimeEditText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTimePicker();
                }
            });

            // Only the first entry of the selections map is used: its key becomes the label and
            // its rates fill the spinner, so which group shows depends on the map's iteration
            // order.
            Map<String, List<Rate>> selections = campsiteDelivery.getSelections();
            TextView selectionLabel = (TextView) findViewById(R.id.selectionLabel);
            if(selections != null && !selections.isEmpty()){
                Map.Entry<String, List<Rate>> entry = selections.entrySet().iterator().next();
                selectionLabel.setText(entry.getKey());
                selectionLabel.setVisibility(View.VISIBLE);
                selectionSpinner.setVisibility(View.VISIBLE);
                SelectionSpinnerAdapter adapter = new SelectionSpinnerAdapter(mContext, R.layout.spinner_location, entry.getValue());
                adapter.setDropDownViewResource(R.layout.spinner_location);
                selectionSpinner.setAdapter(adapter);
            }else{
                selectionLabel.setVisibility(View.GONE);
                selectionSpinner.setVisibility(View.GONE);
            }

            // A hidden spinner is skipped at submit, so the order then has no package label or
            // price.
            List<Rate> rates = campsiteDelivery.getRates();
            TextView rateLabel = (TextView) findViewById(R.id.rateLabel);
            if(rates != null && !rates.isEmpty()){
                rateLabel.setVisibility(View.VISIBLE);
                rateSpinner.setVisibility(View.VISIBLE);
                SelectionSpinnerAdapter adapter = new SelectionSpinnerAdapter(mContext, R.layout.spinner_location, rates);
                adapter.setDropDownViewResource(R.layout.spinner_location);
                rateSpinner.setAdapter(adapter);
            }else{
                rateLabel.setVisibility(View.GONE);
                rateSpinner.setVisibility(View.GONE);
            }

            // A final copy that the anonymous submit listener can capture.
            final CampsiteDelivery campsiteDeliveryRef = campsiteDelivery;
            findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserCampsiteDelivery userCampsiteDelivery = new UserCampsiteDelivery();
                    FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                    userCampsiteDelivery.setUid(user.getUid());
                    userCampsiteDelivery.setSiteNumber(siteNumberEditText.getText().toString());
                    // The field takes digits only; an empty one is not parsed and is refused below.
                    String quantity = quantityEditText.getText().toString();
                    userCampsiteDelivery.setQuantity(quantity.equals("") ? 0 : Integer.parseInt(quantity));

                    // Calendar.set does not clear milliseconds, so the delivery time keeps the
                    // current millisecond fraction of the second.
                    Calendar c = Calendar.getInstance();
                    c.set(startYear, startMonth, startDay, startHour, startMinute, 0);
                    userCampsiteDelivery.setDeliveryTime(c.getTimeInMillis());

                    // The past-time check runs before the site-number and quantity checks, so only
                    // one toast appears per tap.
                    if(userCampsiteDelivery.getDeliveryTime()<Calendar.getInstance().getTimeInMillis()){
                        // Reached when the default or an accepted time has passed while the form
                        // stayed open, since the time listener checks only when a time is picked.
                        Toast.makeText(mContext, mContext.getString(R.string.time_past), Toast.LENGTH_SHORT).show();
                    }else if(userCampsiteDelivery.getSiteNumber() == null || userCampsiteDelivery.getSiteNumber().equals("")){
                        Toast.makeText(mContext, mContext.getString(R.string.provide_delivery_location), Toast.LENGTH_SHORT).show();
                    }else if(quantity.equals("")){
                        Toast.makeText(mContext, mContext.getString(R.string.provide_quantity), Toast.LENGTH_SHORT).show();
                    }else {
                        userCampsiteDelivery.setAdditionalComments(additionalCommentsEditText.getText().toString());
                        // The visibility checks follow the setup above, where a spinner is shown
                        // only when it has options, so getSelectedItem is read only from a
                        // populated spinner.
                        if(selectionSpinner.getVisibility() == View.VISIBLE) {
                            userCampsiteDelivery.setSelection(((Rate) selectionSpinner.getSelectedItem()).getTitle());
                            userCampsiteDelivery.setSelectionPrice(((Rate) selectionSpinner.getSelectedItem()).getRate());
                        }

                        if(rateSpinner.getVisibility() == View.VISIBLE) {
                            userCampsiteDelivery.setPackageLabel(((Rate) rateSpinner.getSelectedItem()).getTitle());
                            userCampsiteDelivery.setPrice(((Rate) rateSpinner.getSelectedItem()).getRate());
                        }

                        // The key ties the order to the delivery item it was placed for.
                        userCampsiteDelivery.setCampsiteDeliveryKey(campsiteDeliveryRef.getKey());
                        // push() creates a new unique child for each order under
                        // user-written/<location ID>/campsite-deliveries. Without the location's
                        // JSON its stored ID is used.
                        FirebaseUtils.getDatabaseRef(mContext).child("user-written")
                                .child(mLocation != null ? mLocation.getID() : ResortNavigatorUtils.getLocationID(mContext))
                                .child("campsite-deliveries").push().setValue(userCampsiteDelivery);

                        // setValue is not awaited, so the toast appears and the screen closes
                        // without waiting for the database write to finish.
                        Toast.makeText(mContext, mContext.getString(R.string.order_placed), Toast.LENGTH_SHORT).show();
                        onBackPressed();
                    }

                }
            });
        }
    }

    /**
     * Opens a date picker seeded with today's date, not the date already chosen; the result goes
     * to onDateSetListener.
     */
    private void showDatePicker() {
        DatePickerFragment date = new DatePickerFragment();
            /**
             * Set Up Current Date Into dialog
             */
        Calendar calender = Calendar.getInstance();
        Bundle args = new Bundle();
        args.putInt("year", calender.get(Calendar.YEAR));
        args.putInt("month", calender.get(Calendar.MONTH));
        args.putInt("day", calender.get(Calendar.DAY_OF_MONTH));
        date.setArguments(args);
        /**
         * Set Call back to capture selected date
         */
        date.setCallBack(onDateSetListener);
        date.show(getSupportFragmentManager(), "Date Picker");

    }

    /**
     * Opens a time picker seeded from currentSelectedTime under the "Time Picker" tag, which
     * onCreate looks up to re-attach the listener.
     */
    private void showTimePicker() {
        TimePickerFragment time = new TimePickerFragment();
        /**
         * Set Up Current Time Into dialog
         */
        Bundle args = new Bundle();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(currentSelectedTime);
        // TimePickerFragment takes the 24-hour field, so 15:30 passes 15 as the hour.
        args.putInt("hour", c.get(Calendar.HOUR_OF_DAY));
        args.putInt("minute", c.get(Calendar.MINUTE));
        time.setArguments(args);
        /**
         * Set Call back to capture selected time
         */
        time.setCallBack(onTimeSetListener);
        time.show(getSupportFragmentManager(), "Time Picker");
    }
    /**
     * The toolbar's up arrow behaves like the back button; other items go to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
