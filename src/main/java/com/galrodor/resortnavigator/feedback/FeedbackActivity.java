/*
 * Runs a two-page feedback form for a campground. The activity hosts a ViewPager whose adapter
 * builds two PlaceholderFragment pages: page one collects name, site number and start and end
 * dates, and page two collects three ratings and comments. Every page writes into one static
 * UserFeedback object through text watchers, rating listeners and the date callback, so input made
 * on one page is still there when the other page is shown. Next moves to page two through
 * nextStep. Submit calls submitFeedback, which picks a location, requires a rating or comment,
 * pushes the object to Firebase, resets it and finishes.
 */
package com.galrodor.resortnavigator.feedback;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatRatingBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galrodor.resortnavigator.R;
import com.galrodor.resortnavigator.model.CampgroundLocation;
import com.galrodor.resortnavigator.model.UserFeedback;
import com.galrodor.resortnavigator.utils.DatePickerFragment;
import com.galrodor.resortnavigator.utils.FirebaseUtils;
import com.galrodor.resortnavigator.utils.ResortNavigatorUtils;
import com.galrodor.resortnavigator.utils.StyleUtils;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.gson.Gson;

import java.util.Calendar;
import java.util.TimeZone;

public class FeedbackActivity extends AppCompatActivity {

    /**
     * Says which date button opened the picker, 1 for start and 2 for end; a click sets it just
     * before showDatePicker, and onDateSet reads it later to choose the field.
     */
    private static int datePosition;
    /**
     * Created in onCreate and read by every page in onCreateView, so it must be set before the
     * adapter is attached.
     */
    private static StyleUtils su;
    /**
     * Shared by both pages and by submitFeedback; because it is static, it keeps its values across
     * activity instances until a successful submit replaces it.
     */
    private static UserFeedback userFeedback = new UserFeedback();
    private DatabaseReference mLocationDatabase;
    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if(getSupportActionBar() != null) {
            //display back arrow in Action Bar
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // An optional "menuName" extra replaces the toolbar title.
        if(getIntent().getExtras() != null && getIntent().hasExtra("menuName")) {
            getSupportActionBar().setTitle(getIntent().getExtras().getString("menuName"));
        }
        // Assigned before setAdapter so that the fragments' onCreateView, which styles views
        // through su, never sees it unset.
        su = new StyleUtils(this);
        su.setToolbarAndBackground(toolbar);
        FirebaseAuth auth = FirebaseAuth.getInstance();
        // FirebaseAuth.getUid returns null when no user is signed in, and that null is what the
        // feedback then carries.
        userFeedback.setUid(auth.getUid());
        mLocationDatabase = FirebaseUtils.getDatabaseLocationRef(this);

        // Create the adapter that will return a fragment for each of the two
        // primary sections of the activity.
        SectionsPagerAdapter mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = findViewById(R.id.container);
        ResortNavigatorUtils.displayAd(mViewPager, "feedback", mLocationDatabase, this);
        // Attaching the adapter is what makes the pager create the two pages, so every field above
        // is ready by then.
        mViewPager.setAdapter(mSectionsPagerAdapter);

    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {
        /**
         * The fragment argument representing the section number for a
         * fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";
        /**
         * Set only when page one inflates; onDateSet needs it for preferences and view lookup,
         * which holds because the date buttons live on page one.
         */
        private FragmentActivity fragmentActivity;

        public PlaceholderFragment() {
        }

        /**
         * Builds the chosen date as epoch millis and shows it as month/day/year. The calendar uses
         * the stored campground's time zone when "currentLocationJson" exists in preferences,
         * otherwise the device zone. Example: monthOfYear 0 and dayOfMonth 5 are shown as "1/5/"
         * followed by the year.
         */
        private DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year,  int monthOfYear, int dayOfMonth) {
                TextView date;
                Calendar c = Calendar.getInstance();
                SharedPreferences prefs = fragmentActivity.getSharedPreferences(
                        "resort_navigator", MODE_PRIVATE);
                String currentLocationJson = prefs.getString("currentLocationJson", null);
                if (currentLocationJson != null) {
                    Gson gson = new Gson();
                    CampgroundLocation currentLocation = gson.fromJson(currentLocationJson,
                            CampgroundLocation.class);
                    // The zone is applied before the date fields are set, so the chosen day is
                    // interpreted in the campground's zone.
                    c.setTimeZone(TimeZone.getTimeZone(currentLocation.getTimeZone()));
                }
                // Only year, month and day are replaced; hour, minute, second and millisecond stay
                // at the current time, so the stored millis carry today's time of day.
                c.set(year,monthOfYear, dayOfMonth);

                // Only 1 means start; any other value, in practice 2, updates the end date.
                if (datePosition == 1) {
                    // Looked up through the activity rather than the fragment view, which finds
                    // the text as long as page one is attached.
                    date = fragmentActivity.findViewById(R.id.startdatetext);
                    userFeedback.setStartDate(c.getTimeInMillis());
                }
                else {
                    date = fragmentActivity.findViewById(R.id.enddatetext);
                    userFeedback.setEndDate(c.getTimeInMillis());
                }

                // monthOfYear is zero-based
                date.setText(String.valueOf(monthOfYear + 1) + "/" + String.valueOf(dayOfMonth) + "/" + String.valueOf(year));
            }
        };


        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            // The section number goes into the arguments bundle, which the framework restores when
            // it recreates the fragment, rather than into a field.
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        @SuppressLint("RestrictedApi")
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            final View rootView;
            TextInputEditText text;
            // Section 1 builds the details page; any other number builds the ratings page.
            if (getArguments().getInt(ARG_SECTION_NUMBER) == 1) {
                rootView = inflater.inflate(R.layout.fragment_feedback, container, false);
                // The inflated view's context is the hosting activity; keeping it lets the date
                // callback reach preferences and views later.
                fragmentActivity = (FragmentActivity) rootView.getContext();
                // Final so the click listeners below can pass it to showDatePicker.
                final FragmentManager fm = fragmentActivity.getSupportFragmentManager();
                TextInputLayout name_wrapper = (TextInputLayout) rootView.findViewById(R.id.name_wrapper);
                StyleUtils.setInputTextLayoutColor(su.getColorAccent(), name_wrapper);
                text = rootView.findViewById(R.id.name);
                text.setSupportBackgroundTintList(ColorStateList.valueOf(su.getColorAccent()));
                updateUserFeedbackOnTextChange(text, "name");
                TextInputLayout siteNumber_wrapper = rootView.findViewById(R.id.site_number_wrapper);
                StyleUtils.setInputTextLayoutColor(su.getColorAccent(), siteNumber_wrapper);
                text = rootView.findViewById(R.id.site_number);
                text.setSupportBackgroundTintList(ColorStateList.valueOf(su.getColorAccent()));
                updateUserFeedbackOnTextChange(text, "siteNumber");
                AppCompatButton button = rootView.findViewById(R.id.startdate);
                ViewCompat.setBackgroundTintList(button, ColorStateList.valueOf(su.getColorAccent()));
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Must be set before the picker opens, since the shared callback has no
                        // other way to know which date is being picked.
                        datePosition = 1;
                        showDatePicker(fm);
                    }
                });
                button = rootView.findViewById(R.id.enddate);
                ViewCompat.setBackgroundTintList(button, ColorStateList.valueOf(su.getColorAccent()));
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        datePosition = 2;
                        showDatePicker(fm);
                    }
                });
                button = rootView.findViewById(R.id.next);
                ViewCompat.setBackgroundTintList(button, ColorStateList.valueOf(su.getColorAccent()));
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((FeedbackActivity) getActivity()).nextStep();
                    }
                });
            }
            else {
                rootView = inflater.inflate(R.layout.fragment_feedback2, container, false);
                AppCompatButton button = rootView.findViewById(R.id.submit);
                ViewCompat.setBackgroundTintList(button, ColorStateList.valueOf(su.getColorAccent()));
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((FeedbackActivity) getActivity()).submitFeedback(rootView);
                    }
                });
                TextInputLayout additionalCommentsWrapper = (TextInputLayout) rootView.findViewById(R.id.additionalCommentsWrapper);
                StyleUtils.setInputTextLayoutColor(su.getColorAccent(), additionalCommentsWrapper);
                text = rootView.findViewById(R.id.additionalComments);
                text.setSupportBackgroundTintList(ColorStateList.valueOf(su.getColorAccent()));
                updateUserFeedbackOnTextChange(text,"additionalComments");
                AppCompatRatingBar ratingBar = (AppCompatRatingBar) rootView.findViewById(R.id.cleanlinessRatingBar);
                // Styling comes first; the listener after it records each change.
                su.setRatingBar(ratingBar);
                ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                    @Override
                    public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                        // Reads the bar's current value rather than the v argument; both hold the
                        // new rating, and each change overwrites the earlier one.
                        userFeedback.setCleanliness(ratingBar.getRating());
                    }
                });
                ratingBar = (AppCompatRatingBar) rootView.findViewById(R.id.staffRatingBar);
                su.setRatingBar(ratingBar);
                ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                    @Override
                    public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                        userFeedback.setStaff(ratingBar.getRating());
                    }
                });
                ratingBar = (AppCompatRatingBar) rootView.findViewById(R.id.amenitiesRatingBar);
                su.setRatingBar(ratingBar);
                ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                    @Override
                    public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                        userFeedback.setAmenities(ratingBar.getRating());
                    }
                });
            }
            return rootView;
        }

        /**
         * Opens a DatePickerFragment seeded with today's year, month and day in the device's
         * default zone, with useMinDate false. The result arrives in onDateSetListener, which
         * reads datePosition to pick the field.
         */
        private void showDatePicker(FragmentManager fm) {
            DatePickerFragment date = new DatePickerFragment();
            /**
             * Set Up Current Date Into dialog
             */
            Calendar calender = Calendar.getInstance();
            Bundle args = new Bundle();
            args.putInt("year", calender.get(Calendar.YEAR));
            args.putInt("month", calender.get(Calendar.MONTH));
            args.putInt("day", calender.get(Calendar.DAY_OF_MONTH));
            args.putBoolean("useMinDate", false);
            date.setArguments(args);
            /**
             * Set Call back to capture selected date
             */
            date.setCallBack(onDateSetListener);
            date.show(fm, "Date Picker");
        }

        /**
         * Copies the whole current text into the UserFeedback field named by target on every
         * change, so the object always holds the latest text. An unmatched target is ignored by
         * the switch.
         */
        private void updateUserFeedbackOnTextChange(TextInputEditText text, final String target) {
            text.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    switch (target) {
                        case "name":
                            // charSequence holds the full text after the edit, not only the
                            // changed part, so setting it replaces the previous value.
                            userFeedback.setName(charSequence.toString());
                            break;
                        case "siteNumber":
                            userFeedback.setSiteNumber(charSequence.toString());
                            break;
                        case "additionalComments":
                            userFeedback.setAdditionalComments(charSequence.toString());
                            break;
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // On page two, Up goes back one page without animation and consumes the event; only on
        // page one does the default Up navigation run.
        if (mViewPager.getCurrentItem() != 0) {
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1, false);
            return true;
        }
        return super.onSupportNavigateUp();
    }

    public void nextStep() {
        // Always jumps to index 1, the second page, whatever page is current.
        mViewPager.setCurrentItem(1);
    }
    @Override
    public void onBackPressed() {
        // Same paging as Up, but on the first page the activity finishes directly instead of
        // calling super.
        if (mViewPager.getCurrentItem() != 0) {
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1, false);
        }
        else {
            this.finish();
        }
    }
    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        /**
         * Page position 0 maps to section 1 and position 1 to section 2, matching the branch in
         * onCreateView.
         */
        SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            // Return a PlaceholderFragment (defined as a static nested class above).
            return PlaceholderFragment.newInstance(position + 1);
        }

        /**
         * Fixed at two, so the pager never asks getItem for a position above 1.
         */
        @Override
        public int getCount() {
            // Show 2 total pages.
            return 2;
        }
    }

    /**
     * Saves the shared feedback under the current location and closes the screen. The location
     * comes from the preferences JSON first, then from the "currentLocationParcel" intent extra.
     */
    public void submitFeedback(View view) {
        CampgroundLocation currentLocation = null;
        SharedPreferences prefs = getSharedPreferences(
                "resort_navigator", MODE_PRIVATE);
        String currentLocationJson = prefs.getString("currentLocationJson", null);
        if (currentLocationJson != null) {
            Gson gson = new Gson();
            currentLocation = gson.fromJson(currentLocationJson, CampgroundLocation.class);
        } else {
            // Without a stored location, the one the menu opened this screen for is used.
            currentLocation = getIntent().getParcelableExtra("currentLocationParcel");
        }
        // Only a rating above zero or a non-blank comment counts; name, site number and dates
        // alone are not enough. Example: all three ratings at 0 and a comment of "   " trims to
        // length 0, so the else branch shows a toast and nothing is written.
        if (userFeedback.getAmenities() > 0 ||
                userFeedback.getCleanliness() > 0 ||
                userFeedback.getStaff() > 0 ||
                (userFeedback.getAdditionalComments() != null && userFeedback.getAdditionalComments().trim().length() > 0)) {
            // Get feedback reference for the current location.
            DatabaseReference feedbackRef = FirebaseUtils.getDatabaseRef(view.getContext()).child("user-written")
                    .child(currentLocation.getID()).child("user-feedback");

            // Push new feedback to array.
            feedbackRef.push().setValue(userFeedback);

            Toast.makeText(view.getContext(), getString(R.string.thank_you_for_feedback), Toast.LENGTH_SHORT).show();
            // Replaced only after setValue has been given the old object, so the next time the
            // form opens it starts empty; on the rejected path the object is kept.
            userFeedback = new UserFeedback();
            FeedbackActivity.this.finish();
        }
        else {
            // The activity stays open with all entered values, so the user can add a rating or
            // comment and submit again.
            Toast.makeText(view.getContext(), getString(R.string.add_rating_or_comments), Toast.LENGTH_SHORT).show();
        }
    }
}
