/*
 * Reads the current campground from the JSON cached in the resort_navigator preferences and fills
 * the audience spinner. When the event is saved, it builds a map of the form's fields and writes
 * it under events-resort. The start time is converted to epoch milliseconds in the campground's
 * time zone and doubles as the event's key, while the duration in minutes is stored as
 * milliseconds. The toolbar's up arrow behaves like back.
 */
package com.galrodor.resortnavigator.events;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import com.galrodor.resortnavigator.R;
import com.galrodor.resortnavigator.model.CampgroundLocation;
import com.galrodor.resortnavigator.utils.FirebaseUtils;
import com.galrodor.resortnavigator.utils.StyleUtils;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Lets a member add an event of their own. It is written under events-resort, keyed by its start
 * time in epoch milliseconds, in the shape the events list and the detail screen read.
 */
public class AddEventActivity extends AppCompatActivity {
    /**
     * Set in onCreate and read in saveEvent only for its time zone.
     */
    private CampgroundLocation cLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_event);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        new StyleUtils(this).setToolbarAndBackground(toolbar);

        String locationJson = getSharedPreferences("resort_navigator", MODE_PRIVATE).getString("currentLocationJson", null);
        cLocation = new Gson().fromJson(locationJson, CampgroundLocation.class);

        // Entry 0 of audience_array is the filter's "no filter", not an audience.
        String[] audiences = getResources().getStringArray(R.array.audience_array);
        Spinner audience = findViewById(R.id.add_event_audience);
        audience.setAdapter(new ArrayAdapter<>(this, R.layout.spinner_location, Arrays.copyOfRange(audiences, 1, audiences.length)));
    }

    public void saveEvent(View view) {
        String title = ((EditText) findViewById(R.id.add_event_title)).getText().toString().trim();
        String duration = ((EditText) findViewById(R.id.add_event_duration)).getText().toString();
        // The title is trimmed, so a title of only spaces counts as empty; when a field is
        // missing, a toast is shown and nothing is written.
        if (title.equals("") || duration.equals("")) {
            Toast.makeText(this, getString(R.string.add_event_missing), Toast.LENGTH_SHORT).show();
            return;
        }
        DatePicker date = findViewById(R.id.add_event_date);
        // DatePicker months count from 0 and Joda's from 1, hence the +1 below: a picked month
        // index of 2 becomes month 3. The hour is read on the 24-hour scale, and seconds and
        // milliseconds stay zero.
        TimePicker time = findViewById(R.id.add_event_time);
        // The date and time are read on the campground's clock, the one the list shows.
        long start = new DateTime(date.getYear(), date.getMonth() + 1, date.getDayOfMonth(),
                time.getCurrentHour(), time.getCurrentMinute(), DateTimeZone.forID(cLocation.getTimeZone())).getMillis();
        // The stored audience is the spinner's visible text, taken from entries 1 onward of the
        // array.
        String audience = ((Spinner) findViewById(R.id.add_event_audience)).getSelectedItem().toString();

        Map<String, Object> event = new HashMap<>();
        event.put("title", title);
        event.put("description", ((EditText) findViewById(R.id.add_event_description)).getText().toString());
        event.put("location", ((EditText) findViewById(R.id.add_event_location)).getText().toString());
        event.put("audience", audience);
        // Marks the event as member-hosted; the combined key below starts with the same word.
        event.put("type", "member");
        // the combined key FilterDialog queries when both audience and host are picked
        event.put("audience_type", ("member_" + audience).toLowerCase());
        // Minutes become milliseconds in long arithmetic: 90 gives 90 × 60 × 1000 = 5,400,000.
        event.put("endDateDuration", Long.parseLong(duration) * 60 * 1000);
        // setValue replaces the whole node, so an event already saved with the same start minute
        // is overwritten rather than added beside it.
        FirebaseUtils.getDatabaseLocationRef(this).child("events-resort").child(String.valueOf(start)).setValue(event);
        // The screen closes without waiting for the write to complete; the database client applies
        // it locally and sends it on.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow is handled as a back press, returning to the previous screen.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
